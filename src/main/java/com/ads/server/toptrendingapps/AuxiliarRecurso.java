package com.ads.server.toptrendingapps;

/**
 * Un recurso de una campaña nuestra: la url de su html (o de su carpeta, si es un Nativo) y su tipo
 * (Banner, Interstitial o Nativo).
 */
public class AuxiliarRecurso {

    private String id;
    private String url;
    private String tipo;

    public AuxiliarRecurso(String id, String url, String tipo) {
        this.id = id;
        this.url = url;
        this.tipo = tipo;
    }

    public String getUrl() {
        return url;
    }

    public String getTipo() {
        return tipo;
    }
}
