/*
 * Gives the debug menu the Diablo look. Each hook only swaps images, backgrounds and typefaces on
 * views it is handed, and leaves layout and behaviour alone. The menu hook also writes DebugMenu's
 * static font and background, so that state is shared with every view DebugMenu builds afterwards.
 * Resources.getFont needs API 26 or later.
 */
package com.ads.server.toptrendingapps;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Skin "Diablo" del menú de debug: fondo de mosaico, barra superior con esquinas, iconos propios y las
 * fuentes diabloskin_diablo (texto) y diabloskin_diablo_bold (botones).
 */
public class SkinDiablo implements SkinUI {

    /**
     * The launcher button shows the eye icon on the icon-button background.
     */
    @Override
    public void skinear_boton_lanzador(ImageView boton) {
        boton.setImageResource(R.drawable.diabloskin_icon_ojo);
        boton.setBackgroundResource(R.drawable.diabloskin_boton_icono);
    }

    /**
     * zona_menus is passed in but left unchanged.
     */
    @Override
    public void skinear_menu_principal(LinearLayout ll_padre, LinearLayout menu_superior, FrameLayout zona_menus,
                                       ImageView cerrar, ImageView atras, ImageView info, ImageView test, ImageView versiones) {
        // Las vistas que DebugMenu cree a partir de ahora usan la fuente y el fondo de la skin
        DebugMenu.fuente = ll_padre.getResources().getFont(R.font.diabloskin_diablo);
        // The value stored here is a drawable resource id, the same tile that ll_padre gets just
        // below.
        DebugMenu.recurso_color_fondo = R.drawable.diabloskin_fondo_mosaico;

        ll_padre.setBackgroundResource(R.drawable.diabloskin_fondo_mosaico);
        menu_superior.setBackgroundResource(R.drawable.diabloskin_boton_grande);

        // cerrar and versiones get the left and right corner pieces at the two ends of the bar,
        // and the three icons between them share the small button background.
        cerrar.setImageResource(R.drawable.diabloskin_icon_cerrar);
        cerrar.setBackgroundResource(R.drawable.diabloskin_esquina_izq);
        // El icono de atrás ya apunta a la izquierda: se quita el giro del icono de play
        atras.setImageResource(R.drawable.diabloskin_icon_atras);
        atras.setRotation(0);
        atras.setBackgroundResource(R.drawable.diabloskin_boton_pequenyo);
        info.setImageResource(R.drawable.diabloskin_icon_info);
        info.setBackgroundResource(R.drawable.diabloskin_boton_pequenyo);
        test.setImageResource(R.drawable.diabloskin_icon_checks);
        test.setBackgroundResource(R.drawable.diabloskin_boton_pequenyo);
        versiones.setImageResource(R.drawable.diabloskin_icon_libreria);
        versiones.setBackgroundResource(R.drawable.diabloskin_esquina_der);
    }

    @Override
    public void skinear_boton_sin_marco(TextView tv, View separador) {
        // Rows get the regular skin font, and the separador gets the small button drawable as its
        // background.
        tv.setTypeface(tv.getResources().getFont(R.font.diabloskin_diablo));
        separador.setBackgroundResource(R.drawable.diabloskin_boton_pequenyo);
    }

    @Override
    public void inicializarClickMenuDebug_RellenarListaLibrerias(ScrollView sv) {
        // Only the ScrollView background changes; its rows keep what the row hook gave them.
        sv.setBackgroundResource(R.drawable.diabloskin_fondo_mosaico);
    }

    @Override
    public void skinear_boton_con_marco(TextView tv, View separador) {
        // Framed buttons use the bold font and the frame drawable.
        tv.setTypeface(tv.getResources().getFont(R.font.diabloskin_diablo_bold));
        tv.setBackgroundResource(R.drawable.diabloskin_boton_marco);
        // INVISIBLE, not GONE, keeps the separador's space, so button spacing stays as it was
        // without the skin.
        separador.setVisibility(View.INVISIBLE);
    }

    @Override
    public void MenuDebug_GetVersiones(ScrollView sv) {
        sv.setBackgroundResource(R.drawable.diabloskin_fondo_mosaico);
    }

    @Override
    public void MenuDebug_MostrarLog(LinearLayout ll_padre_log, ScrollView sv_log, EditText filtro, ImageView limpiar) {
        // ll_padre_log and sv_log are left as given. Only the filter box and the clear button
        // change, and the clear button reuses the close icon.
        filtro.setTypeface(filtro.getResources().getFont(R.font.diabloskin_diablo));
        filtro.setBackgroundResource(R.drawable.diabloskin_boton_marco);
        limpiar.setImageResource(R.drawable.diabloskin_icon_cerrar);
        limpiar.setBackgroundResource(R.drawable.diabloskin_boton_icono);
    }
}
