/*
 * Supplies an il1 by asking the wrapped cg4 for one on each b() call, then casting it and passing
 * it through tf4.b before returning it.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements lf4 {

    private final cg4 a;
    
    public ll1(kl1 module, cg4 provider) {
        this.a = provider;
    }

    @Override
    public final Object b() {
        il1 component = (il1) this.a.b();
        tf4.b(component);
        return component;
    }
}
