/*
 * Wraps one Activity so that, when given lifecycle callbacks, it reports that activity to them as
 * resumed.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.app.Application;

final class ll implements ql {

    final Activity a;
    
    ll(rl owner, Activity activity) {
        this.a = activity;
    }
    
    @Override
    public final void a(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityResumed(this.a);
    }
}
