package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

// info de los textos y posiciones (configuradas desde los recursos)
// es estatico, para que sea UNICO


public class In_ViewPort_gestorTextosPredefinidos {



    /**
     * Indexed [categoria-1][frame-1]: categories and frames are 1-based.
     */
    static ArrayList<LayerTextoInfo> [][] textos_guardados;
    public static int[] num_frames_por_categoria;


    /**
     * Must run before loading or saving. Every slot starts null (not loaded yet); once saved it
     * holds a list, empty if the user removed every text.
     */
    public static void inicializar(int[] num_frames_por_categoria){

        In_ViewPort_gestorTextosPredefinidos.num_frames_por_categoria = num_frames_por_categoria;

        textos_guardados = new ArrayList[num_frames_por_categoria.length][];


        for (int f = 0; f < num_frames_por_categoria.length; f++) {

            textos_guardados[f] = new ArrayList[num_frames_por_categoria[f]];

            for (int i = 0; i < num_frames_por_categoria[f]; i++) {

                textos_guardados[f][i] = null;

            }

        }

    }




    public static void cargarInfoLayersTexto(int categoria, int frame, final In_DrawViewPort idvp, final Activity activity){

        idvp.vaciarTextos();
        idvp.getUpperViewPort();

        // miramos si ya hemos cargado la informacion de este frame
        if(textos_guardados[categoria-1][frame-1] != null){
            idvp.cargarTextos( textos_guardados[categoria-1][frame-1], activity);
        }else{
            // si la informacion no se habia cargado
            cargarTextosEnViewport(categoria, frame, idvp, activity);
        }

    }

    public static void guardarInfoLayersTexto( int categoria, int frame, In_DrawViewPort idvp){

        // Keeps the list returned by the viewport as is and replaces what was stored.
        textos_guardados[categoria-1][frame-1] =  idvp.getInfoLayersTexto();
    }

    // metodo para cargar los textos configurados en los strings de Marcos
    private static void cargarTextosEnViewport(int categoria, int frame, final In_DrawViewPort idvp, final Activity activity){

        int id = -1;
        int layer = 0;
        // Layers are read from 0 up to the first missing "_x" integer, because getIdentifier
        // returns 0 when none exists. Every layer that has "_x" needs all the other keys, or
        // getInteger fails on id 0.
        do {

            // recogemos la información configurada en los recursos
            id = activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_x", "integer", activity.getPackageName());

            if (id > 0) {


                // Positions and sizes are in thousandths of the viewport. For example, 250 on a
                // 1080-wide viewport gives 250 * 1080 / 1000 = 270. Multiplying first avoids
                // losing precision to integer division.
                int x = activity.getResources().getInteger(id) * idvp.getWidth() / 1000;
                int y = activity.getResources().getInteger(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_y", "integer", activity.getPackageName()))* idvp.getHeight() / 1000;
                int w = activity.getResources().getInteger(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_w", "integer", activity.getPackageName()))* idvp.getWidth() / 1000;
                int h = activity.getResources().getInteger(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_h", "integer", activity.getPackageName()))* idvp.getHeight() / 1000;
                final int alineamiento = activity.getResources().getInteger(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_alineamiento", "integer", activity.getPackageName()));
                // The typeface number is 1-based, hence t-1 when calling getFuente.
                final int t = activity.getResources().getInteger(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_tipografia", "integer", activity.getPackageName()));
                String color_hexa = activity.getResources().getString(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_color", "string", activity.getPackageName()));

                final String texto = activity.getResources().getString(activity.getResources().getIdentifier("marco_"+categoria+"_"+frame+"_"+layer+"_texto", "string", activity.getPackageName()));

                final int color = Color.parseColor(color_hexa);


                // The layer is added only once the text bitmap is ready, using the values
                // captured by the listener.
                idvp.getBitmapFromString(texto, color, idvp.getFuente( t-1) , activity, alineamiento, new TextCreatorListener() {
                    @Override
                    public void onBitmapReady(Bitmap b) {

                        idvp.addLayerTexto(activity, b, texto, idvp.getFuente( t-1), color, alineamiento, x, y, w, h);

                    }
                });




            }
            layer++;
        } while (id > 0);



    }

}
