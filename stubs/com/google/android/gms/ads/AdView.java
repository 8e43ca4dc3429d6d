// Stand-in for the ad SDK's banner view (ads are not rebuilt): its load answers at once with a
// placeholder ad, a plain grey strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import ads.AdRequest;
import h3.AdListener;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * No-op; the SDK's AdView pauses its ad here.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
