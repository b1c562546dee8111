/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: the reward a rewarded video ad gives.
 */
package com.google.android.gms.ads.f;

public class b_2 {
}
