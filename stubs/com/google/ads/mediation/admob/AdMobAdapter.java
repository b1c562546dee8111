/*
 * Stand-in for Google's mobile ads SDK, which no registry serves: the adapter class that names the
 * extras bundle of an ad request.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
