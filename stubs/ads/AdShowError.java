// Stand-in for the ad SDK's error when a full-screen ad cannot be shown.
package ads;

public class AdShowError extends AdError {

    public AdShowError(String message) {
        super(message);
    }
}
