package com.ads.server.toptrendingapps;

import java.util.ArrayList;

/**
 * Una campaña de publicidad nuestra, tal como la da el servidor de campañas, con sus recursos.
 */
public class AuxiliarCampana {

    private String _id;
    private int id_app;
    private String nombre;
    private String user;
    private String version_app;
    private String plataforma;
    private int mostrar_porcentaje;
    private String activa;
    private ArrayList<String> paises;
    private ArrayList<String> idiomas;
    private ArrayList<String> categorias;
    private ArrayList<AuxiliarRecurso> recursos;

    public AuxiliarCampana(String _id, int id_app, String nombre, String user, String version_app, String plataforma, int mostrar_porcentaje, String activa, ArrayList<String> paises, ArrayList<String> idiomas, ArrayList<String> categorias, ArrayList<AuxiliarRecurso> recursos) {
        this._id = _id;
        this.id_app = id_app;
        this.nombre = nombre;
        this.user = user;
        this.version_app = version_app;
        this.plataforma = plataforma;
        this.mostrar_porcentaje = mostrar_porcentaje;
        this.activa = activa;
        this.paises = paises;
        this.idiomas = idiomas;
        this.categorias = categorias;
        this.recursos = recursos;
    }

    //** Devuelve las urls de los recursos de ese tipo (vacía si no tiene ninguno)
    public ArrayList<String> getUrlsByType(String tipo) {
        ArrayList<String> urls = new ArrayList<>();
        for (AuxiliarRecurso r : recursos) {
            if (r.getTipo().equals(tipo)) {
                urls.add(r.getUrl());
            }
        }
        return urls;
    }
}
