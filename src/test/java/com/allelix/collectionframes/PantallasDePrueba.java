package com.allelix.collectionframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ads.server.toptrendingapps.CommonAds;
import com.android.billingclient.api.ComprasDePrueba;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.taltelor.fechas.In_Fecha_Senyalada;
import com.taltelor.fechas.ModuloKT_Fechas;
import com.taltelor.inapp.In_InappManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sólo para los tests de las pantallas. Robolectric no recarga las clases de la app entre tests, así que el
 * estado estático (CommonAds, compras, fechas señaladas) se deja aquí como en un arranque nuevo.
 */
class PantallasDePrueba {

    private static final Map<ModuloKT_Fechas.Fecha_senyalada, In_Fecha_Senyalada> FECHAS =
            new EnumMap<>(ModuloKT_Fechas.Fecha_senyalada.class);

    /** App recién arrancada: CommonAds sin inicializar ni modo pro, tienda activa, nada comprado, fechas reales. */
    static void arranqueNuevo() throws Exception {
        // En el móvil lo inicia el ContentProvider de facebook-core que declara el manifest
        if (!FacebookSdk.isInitialized()) Robolectric.setupContentProvider(FacebookInitProvider.class);
        estatico(CommonAds.class, "inicializado", false);
        // Robolectric da carpetas nuevas en cada prueba: las raíces que el FileProvider guardó de otra ya no valen
        ((Map<?, ?>) campo(androidx.core.content.FileProvider.class, "sCache")).clear();
        CommonAds.setProMode(false);
        for (int i = 0; i < VariablesGlobales.MODULOS.length; i++) {
            VariablesGlobales.MODULOS[i] = VariablesGlobales.MODULOS[i].getClass().getDeclaredConstructor().newInstance();
        }
        VariablesGlobales.tienda = true;
        restaurarFechas();
        sinComprasSalvo();
    }

    /** Play sólo da por comprados estos productos (ninguno si no se dice); el gestor de compras los vuelve a leer. */
    static void sinComprasSalvo(String... productos) {
        ComprasDePrueba.limpiar();
        for (String p : productos) ComprasDePrueba.marcarComprado(p);
        In_InappManager.inicializar(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowLooper.idleMainLooper();
    }

    /** Hoy es esta fecha señalada (con null, ninguna) y ninguna otra está cerca. */
    static void hoyEs(ModuloKT_Fechas.Fecha_senyalada hoy) throws Exception {
        Field f = ModuloKT_Fechas.Fecha_senyalada.class.getDeclaredField("fechas");
        f.setAccessible(true);
        for (ModuloKT_Fechas.Fecha_senyalada fecha : ModuloKT_Fechas.Fecha_senyalada.values()) {
            if (!FECHAS.containsKey(fecha)) FECHAS.put(fecha, (In_Fecha_Senyalada) f.get(fecha));
            f.set(fecha, fecha == hoy ? new In_Fecha_Senyalada() {
                @Override
                public LocalDate getProximaFecha() {
                    return LocalDate.now();
                }
            } : null);
        }
    }

    static void restaurarFechas() throws Exception {
        Field f = ModuloKT_Fechas.Fecha_senyalada.class.getDeclaredField("fechas");
        f.setAccessible(true);
        for (Map.Entry<ModuloKT_Fechas.Fecha_senyalada, In_Fecha_Senyalada> e : FECHAS.entrySet()) {
            f.set(e.getKey(), e.getValue());
        }
    }

    /** Eventos que la app ha enviado a las analíticas (CommonAds.registrarEvento los anota en el log). */
    static List<String> eventos() {
        String prefijo = "Ads:Evento: Enviando evento > ";
        List<String> eventos = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CommonAds:")) {
            if (l.msg.startsWith(prefijo)) eventos.add(l.msg.substring(prefijo.length()));
        }
        return eventos;
    }

    /** Clases de las actividades que ha abierto una actividad, en orden. */
    static List<String> abiertas(Activity a) {
        List<String> clases = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            clases.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return clases;
    }

    /** El drawable es la imagen de recursos con ese nombre. */
    static boolean muestra(Drawable d, String recurso) {
        Context c = RuntimeEnvironment.getApplication();
        int id = c.getResources().getIdentifier(recurso, "drawable", c.getPackageName());
        return d instanceof BitmapDrawable
                && ((BitmapDrawable) d).getBitmap().sameAs(BitmapFactory.decodeResource(c.getResources(), id));
    }

    private static void estatico(Class<?> clase, String nombre, Object valor) throws Exception {
        Field f = clase.getDeclaredField(nombre);
        f.setAccessible(true);
        f.set(null, valor);
    }

    private static Object campo(Class<?> clase, String nombre) throws Exception {
        Field f = clase.getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(null);
    }
}
