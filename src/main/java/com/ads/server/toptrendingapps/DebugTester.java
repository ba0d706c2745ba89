/*
 * Runs one debug check, given an Activity and a TextView.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.widget.TextView;

public interface DebugTester {
    void iniciarComprobacion(Activity a, TextView text);
}
