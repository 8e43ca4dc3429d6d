// Stand-in for the ad SDK's load error of a full-screen ad.
package ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
