// Stand-in for the ad SDK's interstitial load callback.
package interstitial;

import ads.AdError;

public abstract class InterstitialLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(AdError error) {
    }
}
