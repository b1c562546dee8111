/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: the rewarded video listener. C is the close, I the opening, L the load, a(int) the failed
 * load, a(reward) the reward, i and j the video's start and end, w the click.
 */
package com.google.android.gms.ads.f;

public interface d {

    void C();

    void I();

    void L();

    void a(int error);

    void a(b_2 reward);

    void i();

    void j();

    void w();

}
