// Stand-in for an internal type of the ad SDK.
package com.google.android.gms.internal.ads;

public interface zp0 {
    yu2 Q();
}
