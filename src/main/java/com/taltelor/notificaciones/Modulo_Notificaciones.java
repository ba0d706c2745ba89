/*
 * Plugs the notification scheduler into the CommonAds module system through AdsModulo. Five
 * seconds after inicializarModulo, it reads the notif_* special variables and, when notif_id is
 * set, schedules a notification that opens the current activity. It also adds two debug-menu
 * buttons that post or schedule a test notification. It reports initialization through
 * In_NotificacionesProgramadas.inicializada and supplies one tester that shows whether
 * POST_NOTIFICATIONS is granted.
 */
package com.taltelor.notificaciones;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.CommonAds;
import com.ads.server.toptrendingapps.DebugMenu;
import com.ads.server.toptrendingapps.DebugTester;

import java.util.ArrayList;

public class Modulo_Notificaciones implements AdsModulo {

    public static String VERS_MODULO = "3.1.5";
    public static String FECHA_MODULO = "07/06/2024";
    public static String NOMBRE_MODULO = "Notificaciones";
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
    public void inicializarModulo(Activity act) {
        // The no-argument Handler posts to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                comprobarNotificacionesTTA();
            }
        }, 5000);
    }
    private void comprobarNotificacionesTTA(){
        try{
            // An empty notif_id skips everything; a non-numeric value throws and is swallowed by
            // the empty catch, so nothing is scheduled.
            if (CommonAds.getVariableEspecial("notif_id").length() > 0) {
                int id_notificacion = Integer.parseInt(CommonAds.getVariableEspecial("notif_id"));
                Class clase_manejadora = CommonAds.getCurrentActivity().getClass();
                String titulo = CommonAds.getCurrentActivity().getString(R.string.app_name);
                // The defaults are 300 seconds, the app name as title and empty text, and each is
                // replaced by its special variable when that variable is non-empty.
                int segundos = 300;
                int drawable = 0;
                String fecha24h = "01-01-1970 10:00";
                String texto = "";
                if (CommonAds.getVariableEspecial("notif_seg").length() > 0) segundos = Integer.parseInt(CommonAds.getVariableEspecial("notif_seg"));
                if (CommonAds.getVariableEspecial("notif_fecha").length() > 0) fecha24h = CommonAds.getVariableEspecial("notif_fecha");
                if (CommonAds.getVariableEspecial("notif_titulo").length() > 0) titulo = CommonAds.getVariableEspecial("notif_titulo");
                if (CommonAds.getVariableEspecial("notif_texto").length() > 0) texto = CommonAds.getVariableEspecial("notif_texto");
                // Looks up a drawable named ic_launcher in the app's package; getIdentifier
                // returns 0 when there is none, which falls back to a system icon.
                drawable = CommonAds.getCurrentActivity().getResources().getIdentifier("ic_launcher", "drawable", CommonAds.getCurrentActivity().getPackageName());
                if (drawable <= 0) drawable = android.R.drawable.ic_notification_overlay;

                // A non-empty notif_fecha wins over notif_seg: with both set, the date form is
                // used and the seconds value is ignored.
                if (CommonAds.getVariableEspecial("notif_fecha").length() > 0) {
                    In_NotificacionesProgramadas.programarNotificacion(fecha24h, CommonAds.getCurrentActivity(), clase_manejadora, titulo, texto, id_notificacion, drawable, null);
                } else {
                    In_NotificacionesProgramadas.programarNotificacion(segundos, CommonAds.getCurrentActivity(), clase_manejadora, titulo, texto, id_notificacion, drawable, null);
                }
            }
        }catch (Exception ex){

        }
    }
    @Override
    public void onClickMenuDebug(Activity act, FrameLayout content, int color) {
        final Activity activity = act;
        DebugMenu.addItemBotonSubmenuDebug(content, "Lanzar notificación", new View.OnClickListener() {
            public void onClick(View v) {
                // Posts at once with id 123 and no scheduling, so it does not check the enabled
                // flag.
                In_NotificacionesProgramadas.lanzarNotificacion(activity,activity.getClass(),123,"Notificación de prueba","Texto de notificación de prueba",android.R.drawable.sym_def_app_icon,null);
            }
        });
        DebugMenu.addItemBotonSubmenuDebug(content, "Programar notificación 10s", new View.OnClickListener() {
            public void onClick(View v) {
                // Uses id 1, so pressing it again within 10 seconds cancels the previous pending
                // request and restarts the delay.
                In_NotificacionesProgramadas.programarNotificacion(10,activity,activity.getClass(),"Notificación de prueba","Texto de notificación de prueba",1,android.R.drawable.sym_def_app_icon,null);
            }
        });
    }

    @Override
    public boolean isModuloInicializado() {
        return In_NotificacionesProgramadas.inicializada;
    }

    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        ArrayList<DebugTester> comprobaciones = new ArrayList<>();
        final DebugTester t1 = new DebugTester() {
            @Override
            public void iniciarComprobacion(Activity activity, TextView text_estado) {

                // Only the denied case turns the text red; a granted result leaves the current
                // color.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    text_estado.setText("[" + NOMBRE_MODULO + "] Permiso POST_NOTIFICATIONS concedido.");
                } else {
                    text_estado.setText("[Notificaciones] Permiso POST_NOTIFICATIONS rechazado.");
                    text_estado.setTextColor(Color.RED);
                }

            }
        };
        comprobaciones.add(t1);
        return comprobaciones;
    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        return new DebugMenu.LibreriaExterna[0];
    }
}
