/*
 * Told when a rewarded ad gives its reward or becomes ready.
 */
package com.ads.server.toptrendingapps;

public interface IncentivadoListener {
    void onRewarded();
    void onIncentivadoReady();
}
