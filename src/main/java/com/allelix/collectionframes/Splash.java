/*
 * Entry screen of the app. On creation it restores the store flag from the "preferencias"
 * preferences, sets up the shared ad module and the purchase listener, and picks a seasonal image
 * for the category button. It then wires every button of the main view and of the settings popup:
 * both start buttons open AnyadirTema and close this screen, and the store button opens Tienda
 * unless the full product is owned. The popup and Back share the status bar colour handling. It
 * ends by scheduling two local notifications, one tied to the next special date and a weekly
 * reminder.
 */
package com.allelix.collectionframes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.ads.server.toptrendingapps.CargandoListener;
import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.fechas.ModuloKT_Fechas;
import com.taltelor.fechas.ModuloKT_FechasKt;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;
import com.taltelor.notificaciones.In_NotificacionesProgramadas;

public class Splash extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Opened on the "preferencias" file in onCreate; here it is only read, for the "tienda" flag.
     */
    SharedPreferences sp;
    SharedPreferences.Editor ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so title removal and fullscreen
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_nuevo);

        sp = getSharedPreferences("preferencias", MODE_PRIVATE);
        ed = sp.edit();

        // A true value already in memory is kept; otherwise the flag is reloaded from preferences,
        // defaulting to false, so the store stays hidden until true has been stored.
        if(!VariablesGlobales.tienda){
            VariablesGlobales.tienda = sp.getBoolean("tienda",false);
        }

        // The callback is empty, so opening a notification adds nothing on this screen beyond what
        // manejarNotificacion does itself.
        In_NotificacionesProgramadas.manejarNotificacion(this, new In_NotificacionesProgramadas.NotificacionListener() {
            @Override
            public void onNotificacionAbierta(int ID_notificacion) {

            }
        });

        // On the first creation this initialises the ad module; on later creations of this screen
        // it shows an interstitial instead.
        inicializarCommonAds();
        inicializarInAppManager();

        // Alpha 0 hides the store button without removing it, so its click listener still runs,
        // and that listener checks only the full purchase.
        if(In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this) || !VariablesGlobales.tienda){
            findViewById(R.id.btn_tienda).setAlpha(0);
        }else{
            findViewById(R.id.btn_tienda).setAlpha(1);
            // Pulses the exclamation badge between 100% and 70% of its size around its centre, one
            // second each way, repeating forever.
            ScaleAnimation anim = new ScaleAnimation(1,0.7f,1,0.7f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
            anim.setRepeatMode(ScaleAnimation.REVERSE);
            anim.setDuration(1000);
            anim.setRepeatCount(ScaleAnimation.INFINITE);
            findViewById(R.id.exclamacion_noads).startAnimation(anim);
        }

        findViewById(R.id.btn_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!In_InappManager.isComprado(AAAConfigInApp.ID_FULL,Splash.this)){
                    Intent intentTienda = new Intent(Splash.this,Tienda.class);
                    startActivity(intentTienda);
                }
            }
        });

        //absorbe los clics sobre el popup
        findViewById(R.id.popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cargarCategoriaSplash();

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both start buttons read the alpha of R.id.start, so any alpha below 1 on that
                // view blocks both of them.
                if(findViewById(R.id.start).getAlpha() < 1) return;
                Intent intent = new Intent(Splash.this,AnyadirTema.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack once the user moves on to
                // AnyadirTema.
                finish();
            }
        });

        findViewById(R.id.start_categoria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.start).getAlpha() < 1) return;
                Intent intent = new Intent(Splash.this,AnyadirTema.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.configuracion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad-settings entry is hidden when the consent variable reads "false"; nothing
                // here shows it again, so it stays gone until the activity is recreated.
                if(CommonAds.getVariableEspecial("consent").equals("false"))findViewById(R.id.adsettings).setVisibility(View.GONE);

                findViewById(R.id.popup).setVisibility(View.VISIBLE);
                // The status bar turns white while the popup is open; configuracion_salir and Back
                // restore the dark colour also used by Tienda.
                getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
            }
        });

        findViewById(R.id.configuracion_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup).setVisibility(View.GONE);
                getWindow().setStatusBarColor(Color.parseColor("#455263"));
            }
        });

        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAds.mostrarInterstitialMoreApps(Splash.this, "2");
            }
        });

        findViewById(R.id.rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAds.rateUs(Splash.this);
            }
        });

        findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAds.privacy(Splash.this);
            }
        });

        findViewById(R.id.adsettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAds.loadConsent(Splash.this);
            }
        });

        findViewById(R.id.account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market scheme first; if no activity handles it, the same
                // developer listing is opened as a web page.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Studio")));
                }catch (ActivityNotFoundException a){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                }
            }
        });

        findViewById(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while sharing is swallowed, so the tap simply does nothing.
                try {
                    CommonAds.shareApp(Splash.this,getString(R.string.app_name));
                }catch (Exception e){}
            }
        });

        // Runs on every creation of this screen, so the schedule is rebuilt each time the splash
        // opens.
        programarNotificaciones();
    }

    private void programarNotificaciones() {
        In_NotificacionesProgramadas.manejarNotificacion(this, new In_NotificacionesProgramadas.NotificacionListener() {
            @Override
            public void onNotificacionAbierta(int ID_notificacion) {

            }
        });

        // The next special date sets the text of the first notification; a date with no matching
        // branch below leaves the message empty.
        ModuloKT_Fechas.Fecha_senyalada festividad = ModuloKT_FechasKt.fechas_proximaFechaSenyalada();
        int diasParaLaFecha = (int) ModuloKT_FechasKt.fechas_dias_hasta_fecha(festividad);

        String mensajeFestividad = "";
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA)mensajeFestividad = getString(R.string.mensaje_notificacion_nochevieja);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.NAVIDAD)mensajeFestividad = getString(R.string.mensaje_notificacion_navidad);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.SAN_VALENTIN)mensajeFestividad = getString(R.string.mensaje_notificacion_san_valentin);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.HALLOWEEN)mensajeFestividad = getString(R.string.mensaje_notificacion_halloween);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.ACCION_DE_GRACIAS)mensajeFestividad = getString(R.string.mensaje_notificacion_accion_de_gracias);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.ST_PATRICKS)mensajeFestividad = getString(R.string.mensaje_notificacion_st_patricks);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA_CHINA)mensajeFestividad = getString(R.string.mensaje_notificacion_nochevieja_china);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.USA_DAY)mensajeFestividad = getString(R.string.mensaje_notificacion_usa_day);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.PASCUA)mensajeFestividad = getString(R.string.mensaje_notificacion_pascua);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.DIA_DE_LA_MADRE)mensajeFestividad = getString(R.string.mensaje_notificacion_dia_madre);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.DIA_DEL_PADRE)mensajeFestividad = getString(R.string.mensaje_notificacion_dia_padre);
        if(festividad == ModuloKT_Fechas.Fecha_senyalada.DIA_LGTB)mensajeFestividad = getString(R.string.mensaje_notificacion_dia_lgtb);

        // Delay is the days left minus one day at 86400 per day: a date 3 days away gives
        // 3*86400-86400 = 172800, two days from now.
        In_NotificacionesProgramadas.programarNotificacion(diasParaLaFecha*86400-86400, //un dia antes de la fecha
                this,
                Splash.class,
                getString(R.string.app_name),
                mensajeFestividad,
                VariablesGlobales.ID_NOTIFICACION_FECHA,
                R.drawable.ic_launcher,
                null);

        // The second notification fires after 604800 (7 days) with the generic reminder text,
        // under its own ID, separate from the date notification.
        In_NotificacionesProgramadas.programarNotificacion(86400*7, //a la semana
                this,
                Splash.class,
                getString(R.string.app_name),
                getString(R.string.notificacion_recordatorio),
                VariablesGlobales.ID_NOTIFICACION_RECORDATORIO,
                R.drawable.ic_launcher,
                null);
    }

    /**
     * Called from onCreate on every creation, so the branch depends on whether the ad module was
     * already set up in this process.
     */
    public void inicializarCommonAds() {
        if (!CommonAds.isInicialized()) {
            // Runs when the ad module shows its loading screen; that activity's R.id.cargando
            // image must hold an AnimationDrawable or the cast fails.
            CommonAds.inicializar(this, VariablesGlobales.MODULOS, new CargandoListener() {
                @Override
                public void onPantallaCargaMostrada(Activity activity) {
                    AnimationDrawable animation = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.cargando)).getDrawable();
                    animation.start();
                }
            });
        } else {
            // Already initialised, so the splash is being opened again; an interstitial with key
            // "1" is shown instead.
            CommonAds.mostrarInterstitial("1", this);
        }
    }

    /**
     * Registers the refresh callback of the purchase module: pro mode turns on when either the
     * full or the no-ads product is owned, and off otherwise.
     */
    public void inicializarInAppManager(){
        In_InappManager.setComprasListener(new In_InappManager.ComprasListener() {
            @Override
            public void actualizarInterfaz() {
                if(In_InappManager.isComprado(AAAConfigInApp.ID_FULL,Splash.this) || In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,Splash.this)){
                    CommonAds.setProMode(true);
                }else{
                    CommonAds.setProMode(false);
                }
            }
        });
    }

    /**
     * Each matching special-date check overwrites the image, so later lines win when several
     * periods match at once; if none matches, the layout's image stays.
     */
    public void cargarCategoriaSplash(){
        ImageView start_categoria = findViewById(R.id.start_categoria);

        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.SAN_VALENTIN,6,1)){start_categoria.setImageResource(R.drawable.now_1);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NAVIDAD,25,1)){start_categoria.setImageResource(R.drawable.now_7);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA,4,1)){start_categoria.setImageResource(R.drawable.now_8);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.HALLOWEEN,6,1)){start_categoria.setImageResource(R.drawable.now_9);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.ACCION_DE_GRACIAS,6,1)){start_categoria.setImageResource(R.drawable.now_10);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.ST_PATRICKS,6,1)){start_categoria.setImageResource(R.drawable.now_13);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA_CHINA,6,1)){start_categoria.setImageResource(R.drawable.now_14);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.USA_DAY,6,1)){start_categoria.setImageResource(R.drawable.now_16);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.PASCUA,6,1)){start_categoria.setImageResource(R.drawable.now_17);}
        // NOCHEVIEJA is checked again with other arguments, and this later check overrides the
        // earlier one whenever both match.
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA,-1,15)){start_categoria.setImageResource(R.drawable.now_23);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.DIA_DE_LA_MADRE,6,1)){start_categoria.setImageResource(R.drawable.now_11);}
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.DIA_LGTB,27,2)){start_categoria.setImageResource(R.drawable.now_31);}
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings popup and restores the dark status bar, the same as
        // configuracion_salir does.
        if(findViewById(R.id.popup).getVisibility() == View.VISIBLE){
            findViewById(R.id.popup).setVisibility(View.GONE);
            getWindow().setStatusBarColor(Color.parseColor("#455263"));
            return;
        }

        // Otherwise a cancellable confirm dialog opens; Yes finishes the screen and No only
        // dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.quit);
        alertDialogBuilder.setMessage(R.string.salir_qm).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
