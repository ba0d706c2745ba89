/*
 * Registers this utilities library with the ads framework through the AdsModulo contract,
 * reporting its name, version and date from static fields, and adds a debug-menu test for
 * automatic text sizing.
 */
package com.taltelor.utilidades;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.DebugMenu;
import com.ads.server.toptrendingapps.DebugTester;

import java.util.ArrayList;

public class Modulo_Utilidades implements AdsModulo {
    public static String lib_nombre = "Utilidades";
    public static String lib_version = "2.1.1";
    public static String lib_fecha = "18/10/2024";

    @Override
    public String getNombreModulo() {
        return Modulo_Utilidades.lib_nombre;
    }

    @Override
    public String getVersionModulo() {
        return Modulo_Utilidades.lib_version;
    }

    @Override
    public String getFechaModulo() {
        return Modulo_Utilidades.lib_fecha;
    }

    @Override
    public boolean isModuloInicializado() {
        // Always reports ready, since inicializarModulo has nothing to set up.
        return true;
    }

    @Override
    public void inicializarModulo(Activity activity) {

    }

    @Override
    public void onClickMenuDebug(final Activity activity, final FrameLayout submenu, final int color) {
        // Each tap adds a new container of random height, 100 to 499 pixels, puts a long sample
        // text in it and passes the TextView to In_UtilidadesViews.ajustarTamanyoTexto, so text
        // fitting can be checked at different sizes.
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Añadir TextView autoajustable", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout fl = DebugMenu.addFrameLayoutSubmenuDebug(submenu, (int)((Math.random()*400)+100));
                TextView tw = new TextView(activity);
                tw.setText("De vuelta al castillo, mientras cenaban con La Bestia,  Bella le propuso un trato: Que dejase partir a su padre y a cambio ella ocuparía su lugar. La Bestia aceptó. Al principio la muchacha le tenía miedo, pero él le trataba bien y era muy amable con ella.");
                fl.addView(tw);
                In_UtilidadesViews.ajustarTamanyoTexto(activity, tw);
            }
        });
    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        return new DebugMenu.LibreriaExterna[0];
    }

    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
