package com.ads.server.toptrendingapps;

import java.util.ArrayList;

/**
 * Una ubicación de anuncios del JSON de la app: su id (acaba en "px-<bloque>"), su tipo (Banner,
 * Interstitial, Nativo o Incentivado), su resolución y el orden de redes. Gson la guarda y la lee por los
 * nombres de estos campos, así que no deben cambiar; ignorarTiempos es primitivo para que siempre se escriba.
 */
public class AuxiliarUbicacion {

    private String id_ubicacion;
    private String nombre_ubicacion;
    private String resolucion_ubicacion;
    private ArrayList<String> orden_redes;
    private boolean ignorarTiempos;

    public AuxiliarUbicacion(String id_ubicacion, String nombre_ubicacion, String resolucion_ubicacion, ArrayList<String> orden_redes, boolean ignorarTiempos) {
        this.id_ubicacion = id_ubicacion;
        this.nombre_ubicacion = nombre_ubicacion;
        this.resolucion_ubicacion = resolucion_ubicacion;
        this.orden_redes = orden_redes;
        this.ignorarTiempos = ignorarTiempos;
    }

    public AuxiliarUbicacion(String id_ubicacion, String nombre_ubicacion, String resolucion_ubicacion, ArrayList<String> orden_redes) {
        this(id_ubicacion, nombre_ubicacion, resolucion_ubicacion, orden_redes, false);
    }

    public String getId_ubicacion() {
        return id_ubicacion;
    }

    public String getNombre_ubicacion() {
        return nombre_ubicacion;
    }

    public ArrayList<String> getOrden_redes() {
        return orden_redes;
    }

    public boolean isIgnorarTiempos() {
        return ignorarTiempos;
    }

    @Override
    public String toString() {
        return "AuxiliarUbicacion{" +
                "id_ubicacion='" + id_ubicacion + '\'' +
                ", nombre_ubicacion='" + nombre_ubicacion + '\'' +
                ", orden_redes=" + orden_redes +
                '}';
    }
}
