// Stand-in for an internal type of the ad SDK: its null check.
package com.google.android.gms.internal.ads;

public final class tf4 {

    public static Object b(Object value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
