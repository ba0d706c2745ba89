/*
 * Holds one app's ad settings (ids, name, version, platform, interstitial timing, categories and a
 * list of AuxiliarUbicacion placements) and answers lookups against that list. getOrdenRedes,
 * getIdUbicacion and getIgnorarUbicacion each scan the placements in order. They match a placement
 * name plus the text after the last "px-" in the placement id, and return data from the first hit,
 * or a fixed fallback when nothing matches or the scan throws. getVariableEspecial reads one named
 * value out of the variables_especiales text.
 */
package com.ads.server.toptrendingapps;

import java.util.ArrayList;

public class AuxiliarApp {

    private String _id;
    private int id;
    private String nombre;
    private String user;
    private String version;
    private String plataforma;
    /**
     * Packed name/value text read by getVariableEspecial, where each value ends at the next "***";
     * null means there are no special variables.
     */
    private String variables_especiales;
    private int tiempo_entre_inter;
    private ArrayList<Integer> tiempo_entre_inters;
    private ArrayList<String> categories;
    private ArrayList<AuxiliarUbicacion> ubicaciones;

    /**
     * The list arguments are stored as given, so later changes made to those lists show through
     * the getters.
     */
    public AuxiliarApp(String _id, int id, String nombre, String user, String version, String plataforma, String variables_especiales, int tiempo_entre_inter, ArrayList<Integer> tiempo_entre_inters, ArrayList<String> categories, ArrayList<AuxiliarUbicacion> ubicaciones) {

        this._id = _id;
        this.id = id;
        this.nombre = nombre;
        this.user = user;
        this.version = version;
        this.plataforma = plataforma;
        this.variables_especiales = variables_especiales;
        this.tiempo_entre_inter = tiempo_entre_inter;
        this.tiempo_entre_inters = tiempo_entre_inters;
        this.categories = categories;
        this.ubicaciones = ubicaciones;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public int getTiempo_entre_inter() {
        return tiempo_entre_inter;
    }

    public void setTiempo_entre_inter(int tiempo_entre_inter) {
        this.tiempo_entre_inter = tiempo_entre_inter;
    }

    public ArrayList<Integer> getTiempo_entre_inters() {
        return tiempo_entre_inters;
    }

    public void setTiempo_entre_inters(ArrayList<Integer> tiempo_entre_inters) {
        this.tiempo_entre_inters = tiempo_entre_inters;
    }

    //** CONFIGURACIÓN PERSONALIZADA **
    public String getVariableEspecial(String nombre_variable) {
        // Returns "" when there is no text or the name is absent. The search is a plain substring
        // match on the last occurrence, so a name that is the tail of a longer name can match
        // there.
        if (variables_especiales == null || variables_especiales.lastIndexOf(nombre_variable) == -1) return "";
        // Skips the name plus one separator character. Example: for "a=1***b=2" and name "a", the
        // match is at 0 and the value starts at 2, reading "1***b=2" before the cut below turns it
        // into "1". With name "b" the value starts at 7 and gives "2".
        String resultado = variables_especiales.substring(variables_especiales.lastIndexOf(nombre_variable) + nombre_variable.length() + 1);
        if (resultado.indexOf("***") != -1) {
            resultado = resultado.substring(0, resultado.indexOf("***"));
        }
        return resultado;
    }
    //** CONFIGURACIÓN PERSONALIZADA **

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public ArrayList<AuxiliarUbicacion> getUbicaciones() {
        return ubicaciones;
    }

    public void setUbicaciones(ArrayList<AuxiliarUbicacion> ubicaciones) {
        this.ubicaciones = ubicaciones;
    }

    @Override
    public String toString() {
        // _id and variables_especiales are left out of this text.
        return "AuxiliarApp{" +
                "id=" + id +
                ", nombre='" + nombre + '\'' +
                ", user='" + user + '\'' +
                ", version='" + version + '\'' +
                ", plataforma='" + plataforma + '\'' +
                ", tiempo_entre_inter=" + tiempo_entre_inter +
                ", tiempo_entre_inters=" + tiempo_entre_inters +
                ", categories=" + categories +
                ", ubicaciones=" + ubicaciones +
                '}';
    }

    //** Devuelve el orden de las redes según ubicación y resolución
    public ArrayList<String> getOrdenRedes(String ubicacion, String resolucion) {

        // Nothing in the loop assigns this, so it is still null afterwards. The one-entry
        // "Nuestra" list below is what a non-match, a null placement list or a thrown exception
        // gets.
        ArrayList<String> retorno = null;

        try {

            for (AuxiliarUbicacion auxU : ubicaciones) {
                // The greedy regex strips everything up to the last "px-", so the id
                // "4906-36-Interstitial-720x1080px-2" compares as "2". The resolucion argument is
                // therefore matched against that trailing part, not against the size text. The
                // first match wins, and its list is returned as is.
                if (auxU.getNombre_ubicacion().compareTo(ubicacion) == 0 &&
                        auxU.getId_ubicacion().replaceAll(".*px-", "").compareTo(resolucion) == 0)
                    return auxU.getOrden_redes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (retorno == null) {
            retorno = new ArrayList<>();
            retorno.add("Nuestra");
        }

        return retorno;
    }

    //** Devuelve el ID de ubicación
    public String getIdUbicacion(String ubicacion, String resolucion) {

        // "-1" is returned when no placement matches or the scan throws.
        String retorno = "-1";

        try {
            for (AuxiliarUbicacion auxU : ubicaciones) {
                if (auxU.getNombre_ubicacion().compareTo(ubicacion) == 0 &&
                        auxU.getId_ubicacion().replaceAll(".*px-", "").compareTo(resolucion) == 0)
                    return auxU.getId_ubicacion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }

    //** Devuelve ignorarTiempos para ubicación Interstitial
    public boolean getIgnorarUbicacion(String resolucion) {

        // Only placements named exactly "Interstitial" are checked, and the result is false when
        // none of them matches.
        boolean retorno = false;

        try {
            for (AuxiliarUbicacion auxU : ubicaciones) {
                if (auxU.getNombre_ubicacion().compareTo("Interstitial") == 0 &&
                        auxU.getId_ubicacion().replaceAll(".*px-", "").compareTo(resolucion) == 0)
                    return auxU.isIgnorarTiempos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }
}
