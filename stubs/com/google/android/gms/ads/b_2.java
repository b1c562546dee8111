/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: the ad listener. E is the click, a() the close, a(int) the failed load, d the load.
 */
package com.google.android.gms.ads;

public abstract class b_2 {

    public void E() {
    }

    public void a() {
    }

    public void a(int error) {
    }

    public void d() {
    }

}
