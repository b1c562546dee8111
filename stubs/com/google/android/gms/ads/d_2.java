/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short names its callers
 * use: the ad request and its builder a_2. With no ad server behind it, the adapters' extras
 * bundles go nowhere.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class d_2 {

    public static class a_2 {

        public a_2 a(Class<?> adapter, Bundle extras) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }

    }

}
