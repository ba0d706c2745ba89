/*
 * Schedules local notifications through WorkManager and shows them when the delay ends. A caller
 * passes either a delay in seconds or a "dd-MM-yyyy HH:mm" date to programarNotificacion. The date
 * form turns the date into seconds and calls the seconds form, which packs title, text, handler
 * class name, ids and string extras into WorkManager Data tagged with the notification id. When
 * the delay ends, InfoNotificacion rebuilds those values and calls lanzarNotificacion, which posts
 * a notification whose tap opens the handler activity with "id_notificacion" as an extra. That
 * activity calls manejarNotificacion, which passes the id to a listener; a flag in the
 * "INP_config" preferences, on by default, gates both scheduling overloads.
 */
package com.taltelor.notificaciones;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ads.server.toptrendingapps.CommonAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class In_NotificacionesProgramadas {
    /**
     * Set to true by manejarNotificacion, and Modulo_Notificaciones reports it as the module's
     * initialized state.
     */
    public static boolean inicializada = false;
    public static void quitarNotificaciones(Activity activity) {
        try {
            // cancelAllWork cancels every WorkManager request of the app, not only the ones tagged
            // here, and any failure is ignored.
            WorkManager.getInstance(activity).cancelAllWork();
        } catch (Exception e){}
    }
    public static boolean notificacionesActivadas(Context c){
        SharedPreferences preferences = c.getSharedPreferences("INP_config", Context.MODE_PRIVATE);
        // Defaults to true, so notifications stay enabled until setNotificacionesActivadas(c,
        // false) has been stored.
        return preferences.getBoolean("notificaciones_activadas", true);
    }
    public static boolean setNotificacionesActivadas(Context c, boolean activadas){
        SharedPreferences preferences = c.getSharedPreferences("INP_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notificaciones_activadas", activadas);
        // commit() writes synchronously, so a programarNotificacion call right after sees the new
        // value; the method returns the value it was given, not the commit result.
        editor.commit();
        return activadas;
    }
    public static void programarNotificacion(int segundos, Activity activity, Class clase_manejadora,String titulo,String texto, int id_notificacion, int id_drawable_icono,Bundle intent_extras) {
        try {

            SharedPreferences preferences = activity.getSharedPreferences("INP_config", Context.MODE_PRIVATE);
            boolean activadas = preferences.getBoolean("notificaciones_activadas", true);
            if (!activadas) return;
            WorkManager wm = WorkManager.getInstance(activity);
            // The tag is the id as text, so scheduling id 5 again first cancels any pending
            // request tagged "5" and only the latest one fires.
            wm.cancelAllWorkByTag(id_notificacion+"");
            String nombre_clase = clase_manejadora.getName();
            Data.Builder builder = new Data.Builder();
            builder.putString("titulo", titulo)
                .putString("texto", texto)
                .putString("clase_manejadora", nombre_clase)
                .putInt("id_notificacion", id_notificacion)
                .putInt("id_drawable_icono", id_drawable_icono);
            // Each extra is read with getString and stored under its own key after the fixed keys,
            // so an extra named "titulo" or "texto" replaces that fixed value.
            if (intent_extras != null) {
                for (String key : intent_extras.keySet()) {
                    builder.putString(key, intent_extras.getString(key));
                }
            }
            Data data = builder.build();
            // Multiplying by 1000L makes the delay a long, so 300 seconds becomes 300000 ms.
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(InfoNotificacion.class)
                            .setInputData(data)
                            .setInitialDelay(segundos*1000L, TimeUnit.MILLISECONDS)
                            .addTag(id_notificacion+"")
                            .build();
            wm.enqueue(workRequest);
            // The event value is whole hours by integer division: 7200 seconds gives 2, while 3599
            // gives 0.
            CommonAds.registrarEvento(activity,"lib_notif_id"+id_notificacion+"_programada",segundos/60/60);
            CommonAds.addLog("Notificaciones", "Notificación con id " + id_notificacion + " programada para dentro de " + segundos + "s.");
            
        }catch (Exception ex){
            CommonAds.addLog("Notificaciones", "Error programando notificación: " + ex.toString(), true);
        }
    }
    /**
     * The date string is parsed as "dd-MM-yyyy HH:mm" in local time. Dates already in the past
     * are skipped.
     */
    public static void programarNotificacion(String fecha_ddMMyyyy_HHmm, Activity activity, Class clase_manejadora,String titulo,String texto, int id_notificacion, int id_drawable_icono,Bundle intent_extras) {
        try {
            SharedPreferences preferences = activity.getSharedPreferences("INP_config", Context.MODE_PRIVATE);
            boolean activadas = preferences.getBoolean("notificaciones_activadas", true);
            if (!activadas) return;
            Date txt_date = null;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            try {
                // If parsing fails, txt_date stays null and the outer catch drops the request
                // and logs it.
                txt_date = sdf.parse(fecha_ddMMyyyy_HHmm);
            } catch (Exception e) { }

            // A date 90.5 seconds ahead gives 90500 ms and 90 seconds after truncation; a zero or
            // negative difference schedules nothing and writes no log entry.
            long diferenciaMilis =  txt_date.getTime() - System.currentTimeMillis();
            int segundosHastaDia = (int) (diferenciaMilis / 1000L);
            if (diferenciaMilis > 0) {
                programarNotificacion(segundosHastaDia, activity, clase_manejadora, titulo, texto, id_notificacion, id_drawable_icono, intent_extras);
            }

        }catch (Exception ex){
            CommonAds.addLog("Notificaciones", "Error programando notificación: " + ex.toString(), true);
        }
    }
    public static void lanzarNotificacion(Context c, Class claseManejadora, int id_notificacion, String titulo, String texto, int id_drawable_icono, Bundle intent_extras){
        try {
            // Only the id and the string extras reach the activity, and manejarNotificacion reads
            // the id back from this intent.
            Intent intent = new Intent(c, claseManejadora);
            intent.putExtra("id_notificacion", id_notificacion);
            if (intent_extras != null) {
                for (String key : intent_extras.keySet()) {
                    intent.putExtra(key, intent_extras.getString(key));
                }
            }
            // Construimos el PendingIntent
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            // The notification id doubles as the request code, so different ids get separate
            // PendingIntents, and a new launch with the same id updates its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, id_notificacion, intent, flags);

            // Construimos nuestra notificación
            String CHANNEL_ID = c.getString(R.string.app_name); // Creamos un id unico para nuestro channel

            // Obtenemos nuestro NotificationManager
            NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creamos el "Notification Channel"
            CharSequence channelName = c.getString(R.string.app_name);
            String description = c.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // Tipo de importancia

            // The channel id and name both come from the app_name string, so every notification
            // shares one channel, and creating it again with the same id does not add a second
            // one.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mChannel.setDescription(description);
            mNotificationManager.createNotificationChannel(mChannel);

            // Preparamos los datos dentro de la notificación
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c, CHANNEL_ID)
                .setSmallIcon(id_drawable_icono)
                .setContentTitle(titulo)
                .setAutoCancel(true)
                .setContentText(texto)
                .setContentIntent(pendingIntent) // Pasamos el PendingIntent
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Creamos un NotificationManagerCompat
            if (ContextCompat.checkSelfPermission(c, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
                // Posting with the same id replaces a notification with that id that is still
                // shown.
                notificationManager.notify(id_notificacion, builder.build());
            }else{
                // The worker thread has no Looper, so the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(c,"No hay permisos",Toast.LENGTH_LONG).show();
                    }
                });
            }
            
            // The event is registered whether the notification was posted or only the toast was
            // shown.
            CommonAds.registrarEvento(CommonAds.getCurrentActivity(),"lib_notif_" + id_notificacion + "_lanzada",1);
        }catch (Exception ex){
            CommonAds.addLog("Notificaciones", "Error lanzando notificación: " + ex.toString(), true);
        }
    }
    public static void solicitarPermisosNotificaciones(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // Request code 1 is what the activity's onRequestPermissionsResult receives; the
                // dialog is only asked for on Android 13 or later, where this runtime permission
                // exists.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }
    public static boolean permisosNotificacionesConcedidas(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    // # Se debe llamar este método al abrir el activitiy que reciba la notificación.
    public static void manejarNotificacion(Activity activity, NotificacionListener onNotificacionRecibida){
        // On Android 13 and later, a missing permission is requested each time the handling
        // activity runs this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!permisosNotificacionesConcedidas(activity)) {
                solicitarPermisosNotificaciones(activity);
            }
        }
        // An intent built by lanzarNotificacion carries this extra; without it the listener is not
        // called, and when it is present the listener must not be null.
        if (activity.getIntent().hasExtra("id_notificacion")) {
            int id_notif = activity.getIntent().getExtras().getInt("id_notificacion");
            onNotificacionRecibida.onNotificacionAbierta(id_notif);
            CommonAds.registrarEvento(activity,"lib_notif_id"+id_notif+"_abierta",1);
        }
        // Set even when no notification opened the activity.
        inicializada = true;
    }
    public interface OnNotificationClicked{
        Intent onNotificationOpened();
    }
    public interface NotificacionListener{
        void onNotificacionAbierta(int id_notificacion);
    }

    /*  Worker que espera el tiempo programado para lanzar la notificación  */

    public static class InfoNotificacion extends Worker {

        Context c; // Contexto con el que se llamó al worker
        String titulo; // Título de la notificación
        String texto; // Texto descriptivo de la notificación con más información
        String clase_manejadora; // Clase abierta al pulsar la notificación
        int id_drawable_icono; // Resource del icono a mostrar en la autobar
        int id_notificacion; // Id de la notificación
        Bundle intent_extras;

        /**
         * Reads back the values programarNotificacion stored; a missing id becomes 240131 and a
         * missing icon becomes -1.
         */
        public InfoNotificacion(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
            c = context;
            titulo = workerParams.getInputData().getString("titulo");
            texto = workerParams.getInputData().getString("texto");
            clase_manejadora = workerParams.getInputData().getString("clase_manejadora");
            id_drawable_icono = workerParams.getInputData().getInt("id_drawable_icono", -1);
            id_notificacion = workerParams.getInputData().getInt("id_notificacion", 240131);

            // Inicializamos los bundles usados para los intents
            intent_extras = new Bundle();
            // Every String entry is copied, so besides the caller's extras the opened activity
            // also receives titulo, texto and clase_manejadora as extras.
            Map<String, Object> valores = workerParams.getInputData().getKeyValueMap();
            for (Map.Entry mapentry : valores.entrySet()) {
                if (mapentry.getValue() instanceof String) {
                    intent_extras.putString((String) mapentry.getKey(), (String) mapentry.getValue());
                }
            }
        }


        @NonNull
        @Override
        public Result doWork() {
            try {
                // Class.forName resolves the stored class name, and an unknown name returns
                // failure with no notification; lanzarNotificacion catches its own errors, so
                // those still end in success.
                Class<?> clase = Class.forName(clase_manejadora);
                lanzarNotificacion(c, clase, id_notificacion, titulo, texto,id_drawable_icono, intent_extras);
                return Result.success();
            }catch (Exception ex){
                return Result.failure();
            }
        }
    }
}
