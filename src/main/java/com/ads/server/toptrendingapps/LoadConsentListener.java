/*
 * Gets the outcome of a consent load: error flag, message and response code.
 */
package com.ads.server.toptrendingapps;

public interface LoadConsentListener {
    void onLoaded(boolean error, String message, int responseCode);
}
