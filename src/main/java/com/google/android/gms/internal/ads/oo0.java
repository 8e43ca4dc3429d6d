/*
 * Declares the whole surface of an ad web view. This covers the standard WebView and View calls it
 * mirrors, such as loading data or URLs, back navigation, measuring, layout and listeners. It also
 * covers getters and setters for overlays and other attached objects, plus boolean switches. It
 * extends many listener and host interfaces, so a single object can be handed to each of them, and
 * several members restate methods of those parents. Only method signatures are declared, so any
 * call order or shared state is left to implementers.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import overlay.ViewOverlay;

/**
 * The wrapper for an ad webview.
 */
public interface oo0 extends events.AdEventListener, le1, fo0, b60, vp0, zp0, n60, oo, cq0, host.HostListener, fq0, gq0, fl0, hq0 {
    @Override
    void A(String name, um0 value);

    void C0();

    void E0();

    @Override
    mq0 F();

    void F0(boolean enabled);

    void G0(int value);

    boolean H0();

    @Override
    zk I();

    void I0(boolean enabled);

    void J0(boolean enabled);

    kq0 K();

    void K0(Context context);

    void L0(yu2 request, bv2 requestInfo);

    @Override
    View M();

    void M0(cz config);

    boolean N0();

    void O0();

    ViewOverlay P();

    void P0(int value);

    @Override
    yu2 Q();

    boolean Q0();

    ViewOverlay R();

    void R0(ViewOverlay overlay);

    void S0(aq value);

    WebViewClient T();

    /**
     * Returns a raw List with no declared element type, so callers receive Object elements and
     * must cast them.
     */
    List T0();

    void U0();

    void V0(String name, i30 listener);

    void W();

    void W0(boolean enabled);

    String X();

    void X0(String name, filter.ListenerFilter filter);

    yv2 Y0();

    void Z0(ez value);

    s42 a0();

    void a1();

    q42 b0();

    void b1(q42 value);

    @Override
    bv2 c0();

    void c1(String data, String mimeType, String encoding);

    boolean canGoBack();

    WebView d0();

    boolean d1();

    void destroy();

    aq e0();

    void e1();

    reference.ViewReference f0();

    void f1(boolean enabled);

    void g1(String name, i30 listener);

    @Override
    Context getContext();

    int getHeight();

    ViewGroup.LayoutParams getLayoutParams();

    /**
     * Takes the same argument as View.getLocationOnScreen, which writes the x and y position into
     * the first two slots, so pass an array of at least two ints.
     */
    void getLocationOnScreen(int[] location);

    int getMeasuredHeight();

    int getMeasuredWidth();

    ViewParent getParent();

    int getWidth();

    void goBack();

    @Override
    Activity h();

    boolean h1(boolean flag, int value);

    boolean i1();

    boolean isAttachedToWindow();

    @Override
    host.HostConfig j();

    void j1(boolean enabled);

    void k1(mq0 value);

    void l1();

    void loadData(String data, String mimeType, String encoding);

    /**
     * Keeps the argument order of WebView.loadDataWithBaseURL: base URL, data, MIME type,
     * encoding, then history URL.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    @Override
    ow m();

    void m1(boolean enabled);

    /**
     * Takes MeasureSpec-packed values as View.measure does, not plain pixel sizes.
     */
    void measure(int widthSpec, int heightSpec);

    @Override
    info.HostDetails n();

    void n1(ViewOverlay overlay);

    Context o0();

    void o1(s42 value);

    void onPause();

    void onResume();

    boolean p1();

    @Override
    tp0 q();

    @Override
    void setBackgroundColor(int color);

    void setOnClickListener(View.OnClickListener listener);

    void setOnTouchListener(View.OnTouchListener listener);

    void setWebChromeClient(WebChromeClient client);

    void setWebViewClient(WebViewClient client);

    ez u();

    @Override
    void w(tp0 value);
}
