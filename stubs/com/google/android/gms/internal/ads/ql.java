// Stand-in for an internal type of the ad SDK.
package com.google.android.gms.internal.ads;

public interface ql {
    void a(android.app.Application.ActivityLifecycleCallbacks callbacks);
}
