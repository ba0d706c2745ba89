/*
 * Tests In_NotificacionesProgramadas against a real WorkManager whose executors run work on the
 * calling thread. iniciar installs a new WorkManager for each test through workManagerDePrueba
 * before building the Activity, so work enqueued by earlier tests is not seen. Scheduling is
 * checked with pendientes, which counts ENQUEUED work by tag; the notification id passed to
 * programarNotificacion is the tag looked up. The last test runs a zero-delay worker and reads the
 * posted notification from the shadow NotificationManager. It then opens its content intent in a
 * new Activity and checks that manejarNotificacion hands back the same id.
 */
package com.taltelor.notificaciones;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notificaciones programadas con WorkManager (real, con ejecutores síncronos): se encolan con su id,
 * el worker publica la notificación y al abrirla vuelve por manejarNotificacion.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    private Context app;
    private Activity activity;

    @Before
    public void iniciar() {
        app = RuntimeEnvironment.getApplication();
        workManagerDePrueba((Application) app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Cada test, un WorkManager nuevo sobre su aplicación, con ejecutores síncronos y base de datos en memoria. */
    public static void workManagerDePrueba(Application app) {
        // Runs every task inline on the caller's thread, so enqueueing and running a worker finish
        // before the calling method returns; otherwise asserts would race background threads.
        Executor sincrono = new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        };
        // Closes the database of the instance left by a previous test before it is replaced by the
        // new delegate.
        if (WorkManagerImpl.getInstance() != null) WorkManagerImpl.getInstance().getWorkDatabase().close();
        // El nombre del proceso lo da la configuración porque Robolectric deja vacío el de ApplicationInfo
        Configuration config = new Configuration.Builder().setExecutor(sincrono).setTaskExecutor(sincrono)
                .setDefaultProcessName(app.getPackageName()).build();
        // setDelegate makes later WorkManager.getInstance calls return this instance, so code
        // under test and pendientes share it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // Grants the notification permission so that posting is not refused on API levels that
        // require it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void seEncolanConSuIdYElMismoIdReemplaza() throws Exception {
        In_NotificacionesProgramadas.programarNotificacion(86400, activity, Activity.class, "Mañana", "Fiesta", 1, android.R.drawable.sym_def_app_icon, null);
        In_NotificacionesProgramadas.programarNotificacion(86400 * 7, activity, Activity.class, "Vuelve", "Recordatorio", 2, android.R.drawable.sym_def_app_icon, null);
        // Reuses id 1 with a different delay, so it must replace the first request rather than add
        // one: tag 1 ends with one enqueued item and tag 2 with one.
        In_NotificacionesProgramadas.programarNotificacion(3600, activity, Activity.class, "Mañana", "Otra", 1, android.R.drawable.sym_def_app_icon, null);

        assertEquals(1, pendientes("1"));
        assertEquals(1, pendientes("2"));
    }

    @Test
    public void noSeProgramanDesactivadasNiConFechaPasada() throws Exception {
        // The date form of programarNotificacion: a date in the past (year 2000) must enqueue
        // nothing, while the far-future one (year 2999) is enqueued.
        In_NotificacionesProgramadas.programarNotificacion("01-01-2000 10:00", activity, Activity.class, "Tarde", "Pasada", 3, android.R.drawable.sym_def_app_icon, null);
        In_NotificacionesProgramadas.programarNotificacion("01-01-2999 10:00", activity, Activity.class, "Futuro", "Lejana", 4, android.R.drawable.sym_def_app_icon, null);
        // Turning notifications off makes later calls enqueue nothing, even for a short delay,
        // while work already enqueued (id 4) stays.
        In_NotificacionesProgramadas.setNotificacionesActivadas(activity, false);
        In_NotificacionesProgramadas.programarNotificacion(60, activity, Activity.class, "Apagadas", "No", 5, android.R.drawable.sym_def_app_icon, null);

        assertEquals(0, pendientes("3"));
        assertEquals(1, pendientes("4"));
        assertEquals(0, pendientes("5"));
    }

    @Test
    public void elWorkerLaPublicaYAlAbrirlaVuelveSuId() {
        Bundle extras = new Bundle();
        extras.putString("categoria", "navidad");
        // Sin espera (la de Splash el día antes de la fecha): WorkManager la lanza ya
        In_NotificacionesProgramadas.programarNotificacion(0, activity, Activity.class, "Mañana es Navidad", "Prepara tus marcos", 6, android.R.drawable.sym_def_app_icon, extras);
        // With inline executors the worker has already run; idling delivers anything it posted to
        // the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the same id (6) that was given to
        // programarNotificacion.
        Notification n = shadowOf(nm).getNotification(6);
        assertNotNull("El worker no publicó la notificación", n);
        assertEquals("Mañana es Navidad", shadowOf(n).getContentTitle());
        assertEquals("Prepara tus marcos", shadowOf(n).getContentText());

        // The saved intent behind the notification carries the extras Bundle passed when
        // scheduling, so "categoria" survives the trip through WorkManager.
        Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("navidad", abrir.getStringExtra("categoria"));
        // Starting a new Activity with that intent mimics the user tapping the notification;
        // manejarNotificacion reads it and reports the id once.
        Activity abierta = Robolectric.buildActivity(Activity.class, abrir).setup().get();
        final List<Integer> recibidas = new ArrayList<>();
        In_NotificacionesProgramadas.manejarNotificacion(abierta, new In_NotificacionesProgramadas.NotificacionListener() {
            @Override
            public void onNotificacionAbierta(int id_notificacion) {
                recibidas.add(id_notificacion);
            }
        });
        assertEquals(List.of(6), recibidas);
    }

    /**
     * Only ENQUEUED items count, so work that was replaced or never scheduled adds nothing; get()
     * returns at once because the executors are synchronous.
     */
    private int pendientes(String tag) throws Exception {
        int n = 0;
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(tag).get())
            if (w.getState() == WorkInfo.State.ENQUEUED) n++;
        return n;
    }
}
