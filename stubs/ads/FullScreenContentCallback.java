// Stand-in for the ad SDK's full-screen ad callback.
package ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdShowError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
