// Stand-in for an internal type of the ad SDK.
package com.google.android.gms.internal.ads;

public interface le1 {
    void A(String name, um0 value);
}
