/*
 * Shows a finished image read from the file path in the "nombre_archivo" extra and lets the user
 * save it as JPG, share the file, open the store or go back. Two counters kept in the "variables"
 * SharedPreferences decide when to show popups: saves and shares share one counter that triggers
 * the rate-us popup, and screen opens drive another that triggers the store popup. Ads and the
 * store prompts depend on which in-app purchases are owned.
 */
package com.allelix.collectionframes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.cargarguardar.In_CargarImagen;
import com.taltelor.cargarguardar.In_GuardarImagen;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;
import com.taltelor.utilidades.In_UtilidadesGenerales;
import com.taltelor.utilidades.In_UtilidadesViews;

import java.io.File;

/**
 * Save-and-share screen for one image file.
 */
public class Guardar extends Activity {
    /**
     * Decoded once in onCreate and reused by the save button.
     */
    Bitmap bfoto;
    String nombre_archivo;
    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The flag changes above let this status bar colour take effect; requestWindowFeature
        // comes first because it must precede setContentView.
        getWindow().setStatusBarColor(Color.parseColor("#455263"));
        setContentView(R.layout.guardar);

        sp = getSharedPreferences("variables",0);


        if(!In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,this) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this)){


            CommonAds.mostrarInterstitial("1",this,true);
            CommonAds.mostrarBanner(R.id.banner,"1",this);
        }
        // The intent must carry extras with this path, or getExtras() is null and onCreate fails
        // here.
        nombre_archivo =getIntent().getExtras().getString("nombre_archivo");

        ImageView iv = findViewById(R.id.foto);

        // Decoded at full size; decodeFile returns null if the file can't be read, leaving the
        // ImageView empty.
        bfoto = BitmapFactory.decodeFile(nombre_archivo);
        iv.setImageBitmap(bfoto);

        findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_GuardarImagen.guardar(bfoto, In_CargarImagen.Formato_imagen.JPG,Guardar.this);

                // The count is read before it is incremented, so the rate-us popup appears on the
                // 4th, 11th and 21st save or share combined.
                int contador = sp.getInt("contador_guardado", 0);
                if(contador==3 || contador==10 || contador==20){
                    mostrarPopupRateus();

                }
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("contador_guardado",contador+1);
                // commit writes synchronously, so the new count is stored before the next click
                // reads it.
                edit.commit();

            }
        });
        findViewById(R.id.compartir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the file on disk, not the decoded bitmap, but updates the same counter as
                // saving.
                In_GuardarImagen.compartirImagenJPEG(new File(nombre_archivo),Guardar.this);
                int contador = sp.getInt("contador_guardado", 0);
                if(contador==3 || contador==10 || contador==20){
                    mostrarPopupRateus();

                }
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("contador_guardado",contador+1);
                edit.commit();
            }
        });
        findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAds.mostrarInterstitialMoreApps(Guardar.this,"2");
            }
        });
        // The close buttons only hide their popups; the counters decide whether they appear again.
        findViewById(R.id.cerrar_popup_rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_rateus).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonAds.registrarEvento(Guardar.this,"popup_ratus_pantalla_guardar_clickado",1);

                CommonAds.rateUs(Guardar.this);
            }
        });

        findViewById(R.id.cerrar_popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_tienda).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.abrir_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Guardar.this,Tienda.class));
            }
        });

        // Called on every onCreate, so the store popup counts screen opens: it can show on the
        // 2nd, 5th and 11th visit.
        mostrarPopupTiendaSiProcede();

        // With the full purchase owned or the store turned off, the store button is made invisible
        // and gets no click listener.
        if(In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this) || !VariablesGlobales.tienda){
            findViewById(R.id.tienda).setAlpha(0);
        }else{
            findViewById(R.id.tienda).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Guardar.this,Tienda.class);
                    startActivity(intent);
                    // Unlike the popup's store button, this one also closes this screen.
                    finish();
                }
            });

        }

    }
    /**
     * Logs that the popup was shown, then shows it sized from the popup_rate drawable's
     * proportions.
     */
    public void mostrarPopupRateus(){
        CommonAds.registrarEvento(Guardar.this,"popup_ratus_pantalla_guardar_mostrado",1);



        findViewById(R.id.popup_rateus).setVisibility(View.VISIBLE);
        In_UtilidadesViews.ajustarProporcion(findViewById(R.id.contenedor_popup_rateus), R.drawable.popup_rate,this);


        // A click listener makes the overlay clickable, so taps on it are used up and don't reach
        // the buttons beneath.
        findViewById(R.id.popup_rateus).setOnClickListener(In_UtilidadesGenerales.noHacerNadaClickListener());

    }

    public void mostrarPopupTienda(){
        // Shown only if neither the full nor the watermark purchase is owned and the store is on,
        // so the counter can still advance without a popup.
        if(!In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this) && !In_InappManager.isComprado(AAAConfigInApp.ID_WATERMARK,this) && VariablesGlobales.tienda){
            CommonAds.registrarEvento(Guardar.this,"popup_marcaagua_pantalla_guardar_mostrado",1);


            findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);
            In_UtilidadesViews.ajustarProporcion(findViewById(R.id.contenedor_popup_tienda), R.drawable.popup_marca_agua,this);

            findViewById(R.id.popup_tienda).setOnClickListener(In_UtilidadesGenerales.noHacerNadaClickListener());
            findViewById(R.id.popup_tienda).postInvalidate();
        }

    }

    /**
     * Reads, tests and then increments "contador_tienda", stored with commit so the next open sees
     * the new value.
     */
    public void mostrarPopupTiendaSiProcede(){
        int contador = sp.getInt("contador_tienda", 0);
        if(contador==1 || contador==4 || contador==10){
            mostrarPopupTienda();

        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("contador_tienda",contador+1);
        edit.commit();
    }
    /**
     * Back only closes this screen, returning to whatever activity launched it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
