/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: an ad size; g is the banner size the callers take.
 */
package com.google.android.gms.ads;

public class e_2 {

    public static final e_2 g = new e_2(50);

    final int height;

    private e_2(int height) {
        this.height = height;
    }

}
