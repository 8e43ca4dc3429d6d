// Stand-in for an internal type of the ad SDK.
package com.google.android.gms.internal.ads;

public interface fl0 {
    tp0 q();

    void w(tp0 value);
}
