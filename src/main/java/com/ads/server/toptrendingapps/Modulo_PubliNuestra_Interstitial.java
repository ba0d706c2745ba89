/*
 * Sets up a full-screen window with no title before any content exists. It then loads the intent's
 * url extra into a WebView with JavaScript on, logs that url, and ends the screen when the close
 * button is tapped.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Interstitial de publicidad nuestra (lo abre Modulo_PubliNuestra): la página del extra "url" a pantalla
 * completa, con un botón para cerrarla.
 */
public class Modulo_PubliNuestra_Interstitial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if window
        // features are requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.interstitial);

        WebView wb = findViewById(R.id.wb);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.loadUrl(getIntent().getStringExtra("url"));
        DebugMenu.addLog("Ads:PubliNuestra:Interstitial", "Mostrando " + getIntent().getStringExtra("url"));

        findViewById(R.id.cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends only this screen, so the user goes back to the activity that
                // launched it.
                finish();
            }
        });
    }
}
