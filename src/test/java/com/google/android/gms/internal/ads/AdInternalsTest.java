/*
 * Two Robolectric tests check behaviour that can be seen from outside. The first uses a dynamic
 * proxy listener to record which activity lifecycle callbacks reach the listener passed to ll's a.
 * The second checks what ll1's b returns when its supplier yields an il1, a String or null.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdInternalsTest {

    @Test
    public void llReplaysOnlyTheResumeOfItsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> calls = new ArrayList<>();
        // The proxy handles every callback by recording the method name plus whether its first
        // argument is this same activity. Both branches of the conditional return null, which
        // suits the void callback methods.
        Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> calls.add(method.getName() + (args[0] == activity)) ? null : null);
        new ll(new rl(), activity).a(callbacks);
        // A single entry means exactly one callback arrived, onActivityResumed, and it was for
        // this activity.
        assertEquals(List.of("onActivityResumedtrue"), calls);
    }

    @Test
    public void ll1GivesTheProvidersComponentAndRejectsOthers() {
        il1 component = new il1();
        // assertSame requires b to return the supplier's own object, not merely an equal one.
        assertSame(component, new ll1(new kl1(), () -> component).b());
        // A supplier that yields a String makes b fail with ClassCastException, and one that
        // yields null makes it fail with NullPointerException.
        assertThrows(ClassCastException.class, () -> new ll1(new kl1(), () -> "not a component").b());
        assertThrows(NullPointerException.class, () -> new ll1(new kl1(), () -> null).b());
    }
}
