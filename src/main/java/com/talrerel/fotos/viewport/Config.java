/*
 * Holds the viewport's tunable settings as public static fields: the colour palette, how a
 * selected layer is drawn, the edit-button resource names, the text form's colours and alignment
 * icons, the free colour and font limits, and the rescaling bounds. None of the fields is final,
 * so any of them can be changed at runtime.
 */
package com.talrerel.fotos.viewport;

import android.graphics.Color;

public class Config {


    /**
     * Hex strings in #rrggbb form, grouped as 22 dark tones, then 45 brighter ones, then 10 greys
     * running from white to black.
     */
    public static String[] COLECCION_COLORES = {
            "#7e2c03","#881800","#710200","#88003f","#7e067e","#60047e","#400188","#150171","#011088",
            "#06347e","#03497e","#007388","#007161","#00884c","#067e25","#3a7e03","#6f8800","#716b00",
            "#887200","#7e5e06","#7e4503","#883400",

            "#db4a06","#e52600","#cf0200","#e50073","#d70bdb","#b706db","#7c00e5","#3300cf",
            "#0009e5","#0b4edb","#0669db","#00abe5","#00cfc9","#00e59a","#0bdb58","#0bdb06","#94cf00",
            "#f5f000","#e8cd0c","#ffb500","#f57300","#ee601e","#ff8b58","#cf5842","#ff5251","#d9458d",
            "#ff44fe","#c65cff","#7845cf","#6555ff","#4862d9","#489aff","#49c6ff","#36c8cf","#42ffd2",
            "#38d984","#35ff5b","#9dff3d","#b6cf2c","#fff336","#d9bd2e","#ffc62a","#ffbe47","#cf8534",
            "#ff8840",

            "#ffffff","#e8e8e8","#d2d2d2","#ababab","#878787","#676767","#545454","#3c3c3c","#202020","#000000"
    };






    public static boolean SUBIR_STICKERS_A_CAPA_SUPERIOR_AL_SELECCIONAR = false;
    public static boolean TRANSPARENTIZAR_AL_SELECCIONAR = true;
    public static float ALPHA_TRANSPARENTIZAR = 0.5f;
    /**
     * Color.parseColor runs once, when the class initialises, so these fields hold ARGB ints
     * rather than strings.
     */
    public static int COLOR_LINEA_SELECCION = Color.parseColor("#00BEBB");
    /**
     * With eight hex digits, parseColor reads the first pair as alpha, so 0x11 gives an almost
     * transparent white.
     */
    public static int COLOR_FONDO_SELECCION = Color.parseColor("#11ffffff");
    public static int TAM_LINEA_SELECCIONADA = 2;
    public static float TAM_BOTONES_EDICION_LAYER = 8.0f;

    public static boolean OCULTAR_BOTONES_AL_MOVER = false;
    public static boolean VOLTEAR_ACTIVO = true;

    public static boolean BOTONES_MULTILINEA_DOBLE_ESTADO = true;



    // Formulario texto
    public static String COLOR_FONDO_FORM_TEXTO = "#3E9095";
    /**
     * Here the alpha is 0x88, so the colour is a black of about half opacity.
     */
    public static String COLOR_ZONA_OSCURA_FORM_TEXTO = "#88000000";

    // indica cuántos colores y tipografías hay gratuitas. El resto se bloquean para usuarios free
    // -1 si NO se quieren limitar
    public static int COLORES_GRATIS = -1;
    public static int TIPOGRAFIAS_GRATIS = -1;

    public static boolean ANYADIR_FUENTES_DEL_SISTEMA = true;    // añade las fuentes del sistema

    public static float PROPORCION_FORM_TECLADO = 0.5f; // proporcion del viewport para el teclado del móvil

    public static String RES_EDICION_ACEPTAR = "edit_ok";
    public static String RES_EDICION_BORRAR = "edit_cancelar";
    public static String RES_EDICION_ROTAR = "edit_rotar";
    public static String RES_EDICION_FLIP = "edit_flip";


    // config alineamientos en formulario escribir texto
    public static String RES_ALINEAMIENTO_IZQ_ON = "texto_izquierda";
    public static String RES_ALINEAMIENTO_IZQ_OFF = "texto_izquierda";
    public static String RES_ALINEAMIENTO_DER_ON = "texto_derecha";
    public static String RES_ALINEAMIENTO_DER_OFF = "texto_derecha";
    public static String RES_ALINEAMIENTO_CENTRADO_ON = "texto_centro";
    public static String RES_ALINEAMIENTO_CENTRADO_OFF = "texto_centro";

    public static String RES_CHECK_ACEPTAR_TEXTO = "texto_aceptar";

    public static String RES_DRAWABLE_BASE_TIPOGRAFIAS = "transparente";
    public static String RES_COLORES_BASE_TINTADO = "texto_color_base";
    public static String RES_COLORES_BASE_SOMBRA_SUPERPUESTA = "texto_borde";
    public static String RES_MARCA_PREMIUM_SUPERPUESTA = "";

    public static String RES_COLOR_SELECCIONADO_IMG_SUPERPUESTA = "texto_borde";
    public static boolean RES_COLOR_SELECCIONADO_IMG_SUPERPUESTA_TINTADO = false;

    public static String RES_TEXTO_SELECCIONADO_IMG_SUPERPUESTA = "texto_borde";



    public static String COLOR_TEXTO_TIPOGRAFIAS = "#FFFFFF";
    public static String COLOR_TEXTO_TIPOGRAFIAS_SELECCIONADAS = "#FFFFFF";


    public static String COLOR_FONDO_INPUT_TEXTO_CLARO = "#ffffff";
    public static String COLOR_FONDO_INPUT_TEXTO_OSCURO = "#666666";


    public static  float ESCALA_MIN_REESCALADO = 1.0f;
    public static  float ESCALA_MAX_REESCALADO = 5.0f;
    /**
     * The array is empty by default, so no additional fonts are listed.
     */
    public static  String[] FUENTES_ADICIONALES = new String[]{
    };



    public static String TEXTO_MUESTRA_TIPOGRAFIAS = "Aa";

    public static int LONGITUD_TEXTO_MUESTRA = 8;
    public static float TAM_TEXTO_MUESTRA = 1.0f;


}
