package com.ads.server.toptrendingapps;

import java.util.ArrayList;

/**
 * *********************************************** AAAConfig ****************************************************
 * Esta clase contiene configuraciones generales sobre los anuncios y el sistema mismo.
 * <p>
 * Configura aquí tus opciones preferidas.
 * ****************************************************************************************************************
 */

public class AAAConfig {

    //*-- Parametros generales del motor
    public static String lib_fecha = "19/09/2024";
    public static String lib_nombre = "Top Trending Ads";
    public static String lib_version = "3.2.13";

    //*-- Esqueletos de comportamiento de la libreria
    public static SkinUI skin = new SkinDiablo();

    // Horas para renovar las respuestas de la API
    public static float hoursToRenew = 0.5f;

    // *********************************************************************************************************************************
    // * PARAMETROS ASOCIADOS CON LOS ANUNCIOS ( DEBES RELLENAR ESTAS VARIABLES PARA QUE TE FUNCIONEN LOS ANUNCIOS EN TU APP )
    // *********************************************************************************************************************************
    // Deben de estar todas definidas si o si
    public static int id_app = 4906; //ID de la app.
    /**
     * defaultJson below carries the same id 4906, version "37" and user "admin"; change them
     * together so the fallback describes this same app.
     */
    public static int version_app = 37; //Version de la app del usuario

    public static String user = "admin";
    public static String admob_app_id = "YOUR_ADMOB_APP_ID";
    public static String admob_banner_id = "YOUR_ADMOB_BANNER_ID";
    public static String admob_interstitial_id = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String admob_incentivado_id = "";
    public static String admob_nativo_id = "YOUR_ADMOB_NATIVE_ID";
    public static String admob_inicio_id = "YOUR_ADMOB_APP_OPEN_ID";

    // * [ Datos de Unity ] **
    // Deben de estar todas definidas si o si
    static String unity_app_id = "YOUR_UNITY_APP_ID";
    static String unity_banner_id = "Android_Banner";
    static String unity_interstitial_id = "Android_Interstitial";
    static String unity_incentivado_id = "";

    // Si defines un valor por defecto (asegurate de no despistarte con los "\") en caso de que
    // no obtengamos respuesta de la API, se mostrará este json
    static String defaultJson = "{\"_id\":\"67654d4279caae725e8d5ff4\",\"user\":\"admin\",\"id\":4906,\"nombre\":\"Nuevos marcos variados de fotos - Fotoeditor\",\"version\":\"37\",\"plataforma\":\"Android\",\"variables_especiales\":null,\"tiempo_entre_inter\":60,\"tiempo_entre_inters\":[\"\"],\"categories\":[\"Adulto\",\"Aplicación\",\"Navidad\"],\"ubicaciones\":[{\"id_ubicacion\":\"4906-36-Banner-728x90px-1\",\"nombre_ubicacion\":\"Banner\",\"resolucion_ubicacion\":\"728 x 90px\",\"orden_redes\":[\"AdMob\",\"Unity\",\"Nuestra\"],\"descripcion\":\"\"},{\"id_ubicacion\":\"4906-36-Interstitial-720x1080px-1\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"AdMob\",\"Unity\",\"Nuestra\"],\"descripcion\":\"\",\"ignorarTiempos\":\"false\"},{\"id_ubicacion\":\"4906-36-Interstitial-720x1080px-2\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"Nuestra\"],\"descripcion\":\"Mas Apps\",\"ignorarTiempos\":\"true\"},{\"id_ubicacion\":\"4906-36-Nativo-720x720px-1\",\"nombre_ubicacion\":\"Nativo\",\"resolucion_ubicacion\":\"720 x 720px\",\"orden_redes\":[\"AdMob\",\"Nuestra\"],\"descripcion\":\"\"}]}";

    // * [ Datos generales APP ( deben ser configuradas por el usuario ) ] **
    static String privacy = "https://apps.example/htmls/privacy.html"; //*** [ Url Privacidad ]
    static String urlPrivacyAssets = null; //*** [ ruta local html privacidad ]
    /**
     * Uses the same network names as orden_redes in defaultJson, such as "AdMob" and "Nuestra",
     * and is listed in order of preference.
     */
    static String[] ordenAnunciosInicio = {"AdMob", "Nuestra"}; //*** [ Orden anuncios al iniciar la app ]
    static String[] activitiesDeeplink = {"AnyadirTema", "Tienda"}; //*** [ Activities que pueden abrir los deeplinks ]
    static String layoutCargando = "cargador"; //*** [ Layout de carga de anuncios ]
    /**
     * Whole seconds only, since the field is an int.
     */
    static int TIEMPO_CARGA = 5; //*** [ Tiempo de segundos de pantalla del layout anterior ]
    static boolean ANUNCIOS_DE_INICIO_ACTIVADOS = true; //*** [ Senha si queremos cargar las redes y mostrar el anuncio al iniciar la app ]
    static boolean SOLICITAR_CONSENTIMIENTO = true; //*** [ Senha si queremos mostrar el formulario de consentimiento para RGPD ]

    //*-- [ Configuración UI del anuncio nativo ]
    public static String nativo_color_fondo = "#FFFFFF";
    /**
     * Colours are kept as "#RRGGBB" text, a hash and six hex digits, like the background value
     * above.
     */
    public static String nativo_color_texto = "#222222";
    public static String nativo_color_boton = "#4285f4";
    public static String nativo_color_texto_boton = "#FFFFFF";

    //*-- Configuración
    // Anuncios incentivados activos
    public static boolean INCENTIVADOS_ACTIVOS = false;


    /**
     * Este metodo lo puedes usar para añadir módulos de anuncios y analíticas.
     *
     * @param listaModulos Lista de modulos anuncios
     *
     * @return Devuelve los módulos modificados
     */
    public static ArrayList<AdsModulo> anyadirModulos(ArrayList<AdsModulo> listaModulos) {

        //*-- Analíticas
        listaModulos.add(new Modulo_Analytics_Firebase());
        // Analytics modules are added before the ad modules, so they come first in the returned
        // list.
        listaModulos.add(new Modulo_Analytics_Facebook());

        //*-- Anuncios
        listaModulos.add(new Modulo_PubliNuestra());
        // Ad modules follow in call order: our own ads, then AdMob, then Unity.
        listaModulos.add(new Modulo_Admob());
        listaModulos.add(new Modulo_Unity());

        // The list passed in is changed in place, and that same instance is returned, so callers
        // may ignore the return value.
        return listaModulos;
    }
    // ****************************************************************************************************************
}
