// Stand-in for an internal type of the ad SDK.
package com.google.android.gms.internal.ads;

public interface cq0 {
    android.app.Activity h();
}
