// Stand-in for the ad SDK's interstitial (ads are not rebuilt): a load answers with a blank
// placeholder ad; show() reports it shown, then dismissed.
package interstitial;

import android.app.Activity;
import android.content.Context;

import ads.AdRequest;
import ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
