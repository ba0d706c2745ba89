package com.allelix.collectionframes;

import com.ads.server.toptrendingapps.AdsModulo;
import com.talrerel.fotos.viewport.Modulo_DrawingViewPort;
import com.taltelor.cargarguardar.Modulo_Cargar_Guardar_Imgs;
import com.taltelor.fechas.ModuloKT_Fechas;
import com.taltelor.inapp.Modulo_InAppManager;
import com.taltelor.notificaciones.Modulo_Notificaciones;
import com.taltelor.photoeditor.Modulo_Photo_Editor;
import com.taltelor.utilidades.Modulo_Utilidades;

/**
 * Datos compartidos por todas las pantallas.
 */
public class VariablesGlobales {

    // Tienda activa. Splash la refresca desde la preferencia "tienda" mientras sea false
    public static boolean tienda = true;
    // Abre todos los marcos y stickers premium sin compra
    public static boolean ABRIR_TODO = false;

    // Categorías 1...31, AnyadirTema las desordena
    public static int[] ORDEN_CATEGORIAS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};

    // Categorías cuyos marcos llevan textos predefinidos (24 a 28)
    public static boolean[] CATEGORIAS_EDITABLES = {false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, true, true, true, true, true, false, false, false};

    // Marcos m_<c>_<i> de cada categoría
    public static int[] FRAMES_POR_CATEGORIA = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

    // Los primeros FRAMES_NUEVOS[c-1] marcos llevan la etiqueta de nuevo
    public static int[] FRAMES_NUEVOS = {1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

    // Stickers s_<c>_<i> de cada categoría
    public static int[] num_stickers = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};

    // Indexado por el marco empezando en 1: el marco 3 de las categorías 1 a 22 es premium
    public static boolean[][] MARCOS_PREMIUM = new boolean[31][];
    static {
        for (int i = 0; i < MARCOS_PREMIUM.length; i++) {
            MARCOS_PREMIUM[i] = new boolean[]{false, false, false, true};
        }
    }

    // Colores de los marcos de la categoría 30
    public static String[] colores_marcos = {"#ffffff", "#e53935", "#1e88e5", "#43a047", "#fdd835", "#212121"};

    // Módulos de las librerías; AAAConfig añade los de anuncios y analíticas
    public static AdsModulo[] MODULOS = {
            new Modulo_InAppManager(),
            new Modulo_Notificaciones(),
            new Modulo_Utilidades(),
            new Modulo_Cargar_Guardar_Imgs(),
            new Modulo_Photo_Editor(),
            new Modulo_DrawingViewPort(),
            new ModuloKT_Fechas()
    };

    public static final int ID_NOTIFICACION_FECHA = 1;
    public static final int ID_NOTIFICACION_RECORDATORIO = 2;
}
