/*
 * Plugs the billing manager into the shared ads-module framework: it reports module metadata,
 * starts In_InappManager on initialization, and contributes debug-menu controls and checks. The
 * debug menu can toggle and persist test mode, clear test purchases, and trigger a purchase for
 * each configured product. Each configured product also gets a check that passes when a price is
 * available for it.
 */
package com.taltelor.inapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.server.toptrendingapps.AAAConfig;
import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.DebugMenu;
import com.ads.server.toptrendingapps.DebugTester;

import java.util.ArrayList;

public class Modulo_InAppManager implements AdsModulo {

    private static String NOMBRE_MODULO =  "InAppManager";
    private static String VERS_MODULO = "1.8.4";
    private static String FECHA_MODULO = "14/05/2024";
    private static String VERSION_LIBRERIA_BILLING = "6.2.0";

    /**
     * Last activity handed to inicializarModulo or to any In_InappManager entry point. The debug
     * buttons and checks use it for toasts and lookups.
     */
    protected static Activity activity;

    @Override
    public String getNombreModulo() {
        return NOMBRE_MODULO;
    }

    @Override
    public String getVersionModulo() {
        return VERS_MODULO;
    }

    @Override
    public String getFechaModulo() {
        return FECHA_MODULO;
    }

    @Override
    public void inicializarModulo(Activity activity) {
        Modulo_InAppManager.activity = activity;
        //Incializar el modulo
        In_InappManager.inicializar(activity);
    }

    @Override
    public void onClickMenuDebug(final Activity activity, final FrameLayout layout, int color) {

        //INICIAR MODO TEST
        DebugMenu.addItemBotonSubmenuDebug (layout, "Modo Test: " + In_InappManager.modoTest,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flipping the static flag takes effect at once, and persisting it lets
                        // inicializar restore it on the next launch.
                        In_InappManager.modoTest = !In_InappManager.modoTest ;
                        final SharedPreferences spb = activity.getSharedPreferences("In_InappManager_test", activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spb.edit();
                        editor.putBoolean("In_InappManager_test", In_InappManager.modoTest);
                        ((TextView)view).setText("["+"Modo Test: " + In_InappManager.modoTest+"]");
                        editor.commit();
                    }
                });

        //RESETEAR COMPRAS
        DebugMenu.addItemBotonSubmenuDebug (layout, "Resetear compras",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears every test purchase along with the persisted test-mode flag,
                        // because both live in the same preferences file.
                        In_InappManager.sp_test.edit().clear().commit();
                        Toast.makeText(Modulo_InAppManager.activity, "Compras reseteadas, reinicia la app.", Toast.LENGTH_LONG).show();
                    }
                });


        int cantidadProductos =  AAAConfigInApp.PRODUCTOS.length;
        //Comprar sin lanzar interfaz
        for (int i = 0; i < cantidadProductos; i++) {

            // Product i in the config is labelled from skuDetailList entry i by position. The
            // title is cut to min(10, length-1) characters, so 25 characters give 10 and 6 give 5.
            // Products past the loaded count are labelled as not created in Play.
            DebugMenu.addItemBotonSubmenuDebug (layout,
                    In_InappManager.skuDetailList.size() > i ?"Comprar "+In_InappManager.skuDetailList.get(i).getTitle().substring(0,Math.min(10,In_InappManager.skuDetailList.get(i).getTitle().length()-1))+"... (Comprado: " + In_InappManager.isComprado(In_InappManager.skuDetailList.get(i).getSku(), Modulo_InAppManager.activity)+")" :AAAConfigInApp.PRODUCTOS[i].toString() + " (Producto no creado en GP)",

                    new View.OnClickListener() {
                        // setIndice copies the loop index into the anonymous listener, so each
                        // button keeps its own product.
                        int indice;

                        View.OnClickListener setIndice (int i){ this.indice = i; return this; }

                        @Override
                        public void onClick(View view) {
                            TextView textView = (TextView)view;
                            // In test mode comprar succeeds immediately, so the label can say
                            // true; otherwise the result is unknown until Play answers.
                            if (In_InappManager.modoTest)
                                textView.setText("["+"Comprar "+In_InappManager.skuDetailList.get(indice).getTitle().substring(0,Math.min(10,In_InappManager.skuDetailList.get(indice).getTitle().length()-1))+" (Comprado: " + true+")]");
                            else
                                textView.setText("["+"Comprar "+In_InappManager.skuDetailList.get(indice).getTitle().substring(0,Math.min(10,In_InappManager.skuDetailList.get(indice).getTitle().length()-1))+" (Comprado: " + "???"+")]");

                            In_InappManager.comprar(Modulo_InAppManager.activity, In_InappManager.skuDetailList.get(indice).getSku());
                        }
                    }.setIndice(i)
                    );
        }

    }

    @Override
    public boolean isModuloInicializado() {
        return In_InappManager.inicializado;
    }

    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        ArrayList<DebugTester> pruebas = new ArrayList<>();
        //Comprobación activa ?
        for (int i = 0; i < AAAConfigInApp.PRODUCTOS.length; i++) {
            // Builds one check per configured product ID, and setCompra binds that ID to the
            // check.
            pruebas.add(new DebugTester() {
                String compra = "";

                DebugTester setCompra (String c) { compra = c; return this;}

                @Override
                public void iniciarComprobacion(Activity activity, TextView debugTextView) {
                    debugTextView.setText("["+NOMBRE_MODULO+"] ");
                    // A non-empty price is taken as proof that Play returned details for the
                    // product. A missing product is shown in yellow when version_app is above 1
                    // and in red otherwise.
                    if (In_InappManager.getPrecio(compra, Modulo_InAppManager.activity).length() > 0) {
                        debugTextView.append("Compra '"+compra+"' cargada correctamente.");
                    }else{
                        debugTextView.append("Compra '"+compra+"' no existe! ");
                        if (AAAConfig.version_app > 1)
                            debugTextView.setTextColor(Color.YELLOW);
                        else
                            debugTextView.setTextColor(Color.RED);

                    }
                }
            }.setCompra(AAAConfigInApp.PRODUCTOS[i]));
        }
        return pruebas;
    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        DebugMenu.LibreriaExterna lib1 = new DebugMenu.LibreriaExterna("Android Billing", VERSION_LIBRERIA_BILLING);
        return new DebugMenu.LibreriaExterna[]{lib1};
    }



}
