// Stand-in for an internal type of the ad SDK.
package com.google.android.gms.internal.ads;

public class mq0 {}
