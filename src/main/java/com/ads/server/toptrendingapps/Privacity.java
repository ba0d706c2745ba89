package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Política de privacidad (la abre CommonAds.privacy): la página de AAAConfig.privacy, o el html de assets
 * AAAConfig.urlPrivacyAssets si está configurado. Sin conexión muestra el aviso privacy_error_conexion.
 */
public class Privacity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacity);

        WebView wv = findViewById(R.id.wv);
        if (AAAConfig.urlPrivacyAssets != null) {
            wv.loadUrl("file:///android_asset/" + AAAConfig.urlPrivacyAssets);
        } else if (CommonAds.isOnline(this)) {
            wv.loadUrl(AAAConfig.privacy);
        } else {
            DebugMenu.addLog("Ads:Privacity", "Sin conexión", true);
            wv.loadData(getString(R.string.privacy_error_conexion), "text/html; charset=utf-8", "UTF-8");
        }
    }
}
