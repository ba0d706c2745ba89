package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Anuncio de inicio de publicidad nuestra (lo abre Modulo_PubliNuestra, en una tarea nueva): la página
 * del extra "url" a pantalla completa y debajo una pestaña con el icono y el nombre de la app para volver
 * a ella.
 */
public class Modulo_PubliNuestra_Inicio extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.inicio);

        WebView wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(getIntent().getStringExtra("url"));
        DebugMenu.addLog("Ads:PubliNuestra:Inicio", "Mostrando " + getIntent().getStringExtra("url"));

        ((ImageView) findViewById(R.id.icono)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        findViewById(R.id.cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
