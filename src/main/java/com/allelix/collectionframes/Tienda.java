/*
 * Store screen listing six in-app products. onCreate styles the status bar, shows the info popup
 * on the first visit, registers a purchase listener that redraws the price rows, and wires the
 * close and info buttons. prepararBotonesTienda fills in prices and purchase states first, then
 * binds each buy button to In_InappManager.comprar with its product ID; when ABRIR_TODO is set,
 * the designs and resources rows are hidden. Leaving through Back or the close button turns ad pro
 * mode on if no-ads or full is owned.
 */
package com.allelix.collectionframes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;
import com.taltelor.utilidades.In_UtilidadesGenerales;
import com.taltelor.utilidades.In_UtilidadesViews;

public class Tienda extends Activity {
    SharedPreferences sp;
    SharedPreferences.Editor ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to apply, and clearing
        // translucent status lets the solid colour show; it is the same colour Splash restores.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.parseColor("#455263"));
        setContentView(R.layout.activity_tienda);

        // Uses a separate "variables" file, not Splash's "preferencias"; its flag makes the info
        // popup open automatically only until it has been shown once.
        sp = getSharedPreferences("variables",MODE_PRIVATE);
        if(!sp.getBoolean("popup_tienda_mostrado",false))abrirInfo();

        // Purchase updates redraw prices and button states here; this listener does not touch pro
        // mode, which is set on leaving.
        In_InappManager.setComprasListener(new In_InappManager.ComprasListener() {
            @Override
            public void actualizarInterfaz() {
                actualizarInterfazTienda();
            }
        });

        findViewById(R.id.cerrar_popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, so the pro mode update runs here too.
                Tienda.this.onBackPressed();
            }
        });

        findViewById(R.id.abrir_popup_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirInfo();
            }
        });

        prepararBotonesTienda();
    }

    /**
     * Prices and owned states are drawn before the listeners are attached, so owned buttons are
     * already disabled when they become tappable.
     */
    public void prepararBotonesTienda(){
        actualizarInterfazTienda();

        findViewById(R.id.boton_compra_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_InappManager.comprar(Tienda.this,AAAConfigInApp.ID_FULL);
            }
        });

        // With ABRIR_TODO the designs row is hidden and its button gets no listener;
        // actualizarInterfazTienda still updates its text and button.
        if(VariablesGlobales.ABRIR_TODO){
            findViewById(R.id.compra_disenyos).setVisibility(View.GONE);
        }else{
            findViewById(R.id.boton_compra_disenyos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    In_InappManager.comprar(Tienda.this,AAAConfigInApp.ID_DESIGNS);
                }
            });
        }

        findViewById(R.id.boton_compra_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_InappManager.comprar(Tienda.this,AAAConfigInApp.ID_FILTERS);
            }
        });

        findViewById(R.id.boton_compra_noads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_InappManager.comprar(Tienda.this,AAAConfigInApp.ID_NOADS);
            }
        });

        findViewById(R.id.boton_compra_marcaagua).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_InappManager.comprar(Tienda.this,AAAConfigInApp.ID_WATERMARK);
            }
        });

        if(VariablesGlobales.ABRIR_TODO){
            findViewById(R.id.compra_recursos).setVisibility(View.GONE);
        }else{
            findViewById(R.id.boton_compra_recursos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    In_InappManager.comprar(Tienda.this,AAAConfigInApp.ID_RESOURCES);
                }
            });
        }

    }

    /**
     * Runs from onCreate on the first visit and from the info button; each call re-binds the close
     * listener and writes the same true flag again.
     */
    public void abrirInfo(){
        findViewById(R.id.popup_info).setVisibility(View.VISIBLE);
        In_UtilidadesViews.ajustarProporcion(findViewById(R.id.contenido_popup_info),R.drawable.tienda_info_base,this);
        findViewById(R.id.cerrar_popup_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_info).setVisibility(View.GONE);
            }
        });

        // The overlay gets its own click listener, so taps on it are handled by the overlay rather
        // than by the store views beneath; only cerrar_popup_info closes it.
        findViewById(R.id.popup_info).setOnClickListener(In_UtilidadesGenerales.noHacerNadaClickListener());

        ed = sp.edit();
        ed.putBoolean("popup_tienda_mostrado",true);
        // commit writes synchronously, so the flag is stored before this method returns.
        ed.commit();
    }

    /**
     * For each of the six products the price text is always set; owned products also get their buy
     * button dimmed to half alpha and disabled. Nothing here re-enables a button, so a call only
     * ever moves buttons into the owned state.
     */
    public void actualizarInterfazTienda(){
        TextView txtPrecioFull = findViewById(R.id.texto_compra_full);
        TextView txtPrecioDisenyos = findViewById(R.id.texto_compra_disenyos);
        TextView txtPrecioEditor = findViewById(R.id.texto_compra_editor);
        TextView txtPrecioNoAds = findViewById(R.id.texto_compra_noads);
        TextView txtPrecioMarcaAgua = findViewById(R.id.texto_compra_marcaagua);
        TextView txtPrecioRecursos = findViewById(R.id.texto_compra_recursos);

        String precioFull = In_InappManager.getPrecio(AAAConfigInApp.ID_FULL,this);
        String precioDisenyos = In_InappManager.getPrecio(AAAConfigInApp.ID_DESIGNS,this);
        String precioEditor = In_InappManager.getPrecio(AAAConfigInApp.ID_FILTERS,this);
        String precioNoAds = In_InappManager.getPrecio(AAAConfigInApp.ID_NOADS,this);
        String precioRecursos = In_InappManager.getPrecio(AAAConfigInApp.ID_RESOURCES,this);
        String precioMarcaAgua = In_InappManager.getPrecio(AAAConfigInApp.ID_WATERMARK,this);

        //compra FULL
        if(In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this)){
            txtPrecioFull.setText(precioFull);
            findViewById(R.id.boton_compra_full).setAlpha(0.5f);
            findViewById(R.id.boton_compra_full).setEnabled(false);
        }else{
            txtPrecioFull.setText(precioFull);
        }

        //compra disenyos
        if(In_InappManager.isComprado(AAAConfigInApp.ID_DESIGNS,this)){
            txtPrecioDisenyos.setText(precioDisenyos);
            findViewById(R.id.boton_compra_disenyos).setAlpha(0.5f);
            findViewById(R.id.boton_compra_disenyos).setEnabled(false);
        }else{
            txtPrecioDisenyos.setText(precioDisenyos);
        }

        //compra_editor
        if(In_InappManager.isComprado(AAAConfigInApp.ID_FILTERS,this)){
            txtPrecioEditor.setText(precioEditor);
            findViewById(R.id.boton_compra_editor).setAlpha(0.5f);
            findViewById(R.id.boton_compra_editor).setEnabled(false);
        }else{
            txtPrecioEditor.setText(precioEditor);
        }

        //compra_noads
        if(In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,this)){
            txtPrecioNoAds.setText(precioNoAds);
            findViewById(R.id.boton_compra_noads).setAlpha(0.5f);
            findViewById(R.id.boton_compra_noads).setEnabled(false);
        }else{
            txtPrecioNoAds.setText(precioNoAds);
        }

        //compra_recursos
        if(In_InappManager.isComprado(AAAConfigInApp.ID_RESOURCES,this)){
            txtPrecioRecursos.setText(precioRecursos);
            findViewById(R.id.boton_compra_recursos).setAlpha(0.5f);
            findViewById(R.id.boton_compra_recursos).setEnabled(false);
        }else{
            txtPrecioRecursos.setText(precioRecursos);
        }

        //compra_marcaagua
        if(In_InappManager.isComprado(AAAConfigInApp.ID_WATERMARK,this)){
            txtPrecioMarcaAgua.setText(precioMarcaAgua);
            findViewById(R.id.boton_compra_marcaagua).setAlpha(0.5f);
            findViewById(R.id.boton_compra_marcaagua).setEnabled(false);
        }else{
            txtPrecioMarcaAgua.setText(precioMarcaAgua);
        }

    }

    /**
     * Pro mode is only switched on here, never off; finishing returns to the screen underneath,
     * which is Splash, since Splash stays open when it starts the store.
     */
    @Override
    public void onBackPressed() {
        if(In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,this) || In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this)){
            CommonAds.setProMode(true);
        }
        finish();
    }
}
