/*
 * Small helpers that take an Activity: a click listener that does nothing, loaders that read
 * numbered boolean resources into arrays, an event counter stored in the SharedPreferences file
 * IUG_eventos, and the app's version code.
 */
package com.taltelor.utilidades;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;

public class In_UtilidadesGenerales {

    /**
     * Returns a new listener on each call. Setting it makes a view clickable, so the view absorbs
     * taps and does nothing with them.
     */
    public static View.OnClickListener noHacerNadaClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        };
    }

    /**Formato de llamada getIdentifier: "nombre_recurso1","nombre_recurso2","nombre_recursoN"...*/
    public static boolean[] cargarElementosPremiumArray(Activity activity, String Nombre_bool_prefijo, int start_index){
        Resources resources = activity.getResources();

        ArrayList<Boolean> elementos = new ArrayList<>();
        // The scan stops at the first name that getIdentifier returns 0 for. For example, prefix
        // premium_ with start 1 reads premium_1 and premium_2, and stops at a missing premium_3,
        // giving length 2.
        for (int i=0;;i++){
            int id_bool = resources.getIdentifier(Nombre_bool_prefijo + (i+start_index), "bool", activity.getPackageName());
            if (id_bool <= 0) break;
            elementos.add(resources.getBoolean(id_bool));
        }

        boolean array [] = new boolean[elementos.size()];
        for (int i=0;i<array.length; i++){
            array[i] = elementos.get(i);
        }

        return array;
    }
    /**
     * num_filas is the row count. Row j uses prefix + j + "_", and rows may differ in length.
     */
    public static boolean[][] cargarElementosPremiumArray2(Activity activity, String Nombre_bool_prefijo, int num_filas, int start_index){
        boolean array2 [][] = new boolean[num_filas][];

        // For example, prefix p with start 1 reads p0_1, p0_2 and so on for row 0. A row with no
        // matches becomes an empty array.
        for (int j=0; j<array2.length; j++){
            array2[j] = cargarElementosPremiumArray(activity, Nombre_bool_prefijo + j + "_", start_index);
        }
        return array2;
    }




    public static int contarEvento(Activity activity, String clave_evento){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IUG_eventos", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A missing key counts as 0, so the first call for a key returns 1.
        int veces_usadas = sharedPreferences.getInt(clave_evento, 0) + 1;
        editor.putInt(clave_evento, veces_usadas);
        editor.apply();

        return veces_usadas;
    }


    public static int getBuildVersion(Activity activity){
        int versionCode = 0;
        try{
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Any failure in the lookup leaves the result at 0.
            versionCode = packageInfo.versionCode;
        }catch (Exception e){}
        return versionCode;
    }

}
