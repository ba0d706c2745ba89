/*
 * Receives a link intent, shows its action and full link in a plain vertical layout, then starts
 * the app's start activity and finishes. The start activity's simple class name comes from the
 * "adsPrefs" preferences under "activity_inicial", defaults to "Splash" and is resolved inside the
 * app's own package. Each link query parameter is copied as a string extra. If that path throws,
 * the error is logged and the same activity is started again without extras.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ******************************************************** Capturador_deeplinks ****************************************************
 * Captura los deeplinks y abre la activity inicial pasándole los parámetros GET del enlace.
 * *****************************************************************************************************************
 */

public class Capturador_deeplinks extends Activity {

    SharedPreferences sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Quitar Título y poner pantalla completa activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout lila = new LinearLayout(this);
        lila.setOrientation(LinearLayout.VERTICAL);
        // Content is set only after requestWindowFeature, which Android requires to be called
        // before any content is set.
        this.setContentView(lila);

        sp = getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        TextView tv_accion = new TextView(this);
        tv_accion.setText(action);
        lila.addView(tv_accion);

        TextView tv_enlace = new TextView(this);
        tv_enlace.setText(data.toString());
        lila.addView(tv_enlace);

        // Parses the text just set, which is data.toString(), so this is the same link.
        Uri uri = Uri.parse(tv_enlace.getText().toString());

        try {
            // The class name is the package name joined to the stored simple name, so the class
            // must sit directly in that package. Otherwise forName throws, and the catch branch
            // repeats the same lookup.
            Class claseInicial = Class.forName(getPackageName() + "." + sp.getString("activity_inicial", "Splash"));
            Intent intentInicial = new Intent(this, claseInicial);
            Map<String, String> parametros = getParametrosGET(uri);

            for (Map.Entry<String, String> entry : parametros.entrySet()) {
                intentInicial.putExtra(entry.getKey(), entry.getValue());
            }

            // This is set after the link parameters, so a parameter named deeplink is replaced by
            // the boolean true.
            intentInicial.putExtra("deeplink", true);

            startActivity(intentInicial);
            finish();

        } catch (Exception e) {

            DebugMenu.addLog("Ads:CapturadorDeeplinks", "Error al abrir la activity: " + e.toString());

            try {
                // If this second attempt also throws, the exception is ignored and this activity
                // stays open showing the action and link.
                Class claseInicial = Class.forName(getPackageName() + "." + sp.getString("activity_inicial", "Splash"));
                Intent intentInicial = new Intent(this, claseInicial);
                startActivity(intentInicial);
                finish();
            } catch (Exception ex) {

            }

        }

    }

    /**
     * Keeps the parameters in link order, and a repeated key keeps its last value. Keys and values
     * are decoded as UTF-8. A pair without "=" is kept with an empty value.
     */
    private static Map<String, String> getParametrosGET (Uri uri) {
        try {
            Map<String, String> queryPairs = new LinkedHashMap<String, String>();
            String query = uri.getQuery();
            // With no query, getQuery returns null, this split throws and the method returns null.
            // The loop in onCreate then throws, and the fallback without extras runs.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    pair = pair + "=";
                    idx = pair.length() - 1;
                }
                queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
            return queryPairs;
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public void onBackPressed() {
       // A cerrarlo
        this.finish();
    }

}
