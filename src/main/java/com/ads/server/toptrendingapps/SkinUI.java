package com.ads.server.toptrendingapps;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Aspecto del menú de debug (AAAConfig.skin). DebugMenu llama a cada método justo después de crear esas
 * vistas, para que la skin las pueda cambiar.
 */
public interface SkinUI {

    // Botón flotante que abre el menú
    void skinear_boton_lanzador(ImageView boton);

    // Popup del menú: barra superior con sus iconos y zona de los submenús
    void skinear_menu_principal(LinearLayout ll_padre, LinearLayout menu_superior, FrameLayout zona_menus,
                                ImageView cerrar, ImageView atras, ImageView info, ImageView test, ImageView versiones);

    // Fila de la lista de módulos, con su separador
    void skinear_boton_sin_marco(TextView tv, View separador);

    // Lista de módulos ya rellena
    void inicializarClickMenuDebug_RellenarListaLibrerias(ScrollView sv);

    // Botón de un submenú ("[texto]"), con su separador
    void skinear_boton_con_marco(TextView tv, View separador);

    // Panel de versiones ya relleno
    void MenuDebug_GetVersiones(ScrollView sv);

    // Panel del log: filtro y botón para limpiarlo
    void MenuDebug_MostrarLog(LinearLayout ll_padre_log, ScrollView sv_log, EditText filtro, ImageView limpiar);
}
