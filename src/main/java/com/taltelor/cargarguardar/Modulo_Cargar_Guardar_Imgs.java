/*
 * Plugs the image load/save library into a debug framework through AdsModulo. It reports its name,
 * version and date, and adds three submenu buttons: one opens a test activity, one saves a capture
 * of the submenu and one shares it. It also supplies a list of status checkers for initialization,
 * media and camera permissions, and a manifest reminder. The static lanzarRecortador entry point
 * keeps the caller's listener and launch notice in protected static fields, visible to the
 * package, rather than in the Intent. Only the mode and the crop proportion go into the Intent
 * extras.
 */
package com.taltelor.cargarguardar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.DebugMenu;
import com.ads.server.toptrendingapps.DebugTester;
import com.taltelor.cargarguardar.In_CargarImagen.Modo;

import java.util.ArrayList;

public class Modulo_Cargar_Guardar_Imgs implements AdsModulo{

    /**
     * Reported as the module name, and used as the bracketed prefix on every checker result below.
     */
    public static String lib_nombre = "Cargar Guardar Imgs";
    public static String lib_version = "2.2.1";
    public static String lib_fecha = "13/09/2024";

    @Override
    public String getNombreModulo (){
        return lib_nombre;
    }

    @Override
    public String getVersionModulo (){
        return lib_version;
    }

    @Override
    public String getFechaModulo (){
        return lib_fecha;
    }

    @Override
    public void inicializarModulo (Activity activity){

    }

    @Override
    public void onClickMenuDebug (Activity activity, FrameLayout submenu, int color){
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Lanzar Activity pruebas", new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(activity, In_cargarGuardar_pruebas.class);
                activity.startActivity(i);
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Guardar Captura Submenú Debug", new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // The submenu FrameLayout itself is the view passed to be saved, so the capture
                // shows this debug menu. The callback then appends the returned file path to that
                // same submenu.
                In_GuardarImagen.guardar(submenu, activity, new In_GuardadoCompletado() {
                    @Override
                    public void guardadoCompletado (String ruta_imagen){
                        // agregamos esto para feedback y comprobación.
                        DebugMenu.addItemTextoSubmenuDebug( submenu, "Captura guardada => "+ruta_imagen);
                        // añadimos la imagen al submenu para comprobación.
                        FrameLayout fl_imagen = DebugMenu.addFrameLayoutSubmenuDebug( submenu, activity.getResources().getDimensionPixelSize( com.ads.server.toptrendingapps.R.dimen.tam100 ) );
                        ImageView iv_imagen= new ImageView(activity);
                        // The saved file is decoded back from its path, so the thumbnail shows
                        // what was actually written. BitmapFactory.decodeFile returns null if it
                        // cannot decode the file, which leaves the ImageView empty.
                        iv_imagen.setImageBitmap(BitmapFactory.decodeFile(ruta_imagen));
                        fl_imagen.addView( iv_imagen );
                    }
                });
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Compartir Captura Submenú Debug", new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                In_GuardarImagen.compartir(submenu, "prueba", activity, new In_GuardadoCompletado() {
                    @Override
                    public void guardadoCompletado (String ruta_imagen){
                        // agregamos esto para feedback y comprobación.
                        DebugMenu.addItemTextoSubmenuDebug( submenu, "Captura compartida => "+ruta_imagen);
                    }
                });
            }
        });
    }

    @Override
    public boolean isModuloInicializado (){
        // The module counts as initialized only while the static actividad in In_CargarImagen is
        // non-null. The check runs fresh on each call.
        if ( In_CargarImagen.actividad != null ){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas (){
        // Each tester writes one status line into its TextView, and they appear in the order they
        // are added here.
        ArrayList<DebugTester> debug_testers = new ArrayList<>();
        debug_testers.add( new DebugTester() {
            @Override
            public void iniciarComprobacion (Activity activity, TextView pequeno_resultado) {
                // setText and then append put the message straight after the bracketed name, with
                // no separator. Text keeps its default color unless the yellow not-initialized
                // case applies.
                pequeno_resultado.setText( "["+lib_nombre+"]");
                if ( !isModuloInicializado() ){
                    pequeno_resultado.append( "El módulo puede aparecer como no inicializado ya que no se ha llegado todavía a la pantalla de carga de imágenes." );
                    pequeno_resultado.setTextColor( Color.YELLOW);
                }
                else{
                    pequeno_resultado.append( "Modulo esperando carga por parte del usuario..." );
                }
            }
        });

        debug_testers.add(new DebugTester() {
            @Override
            public void iniciarComprobacion (Activity activity, TextView pequeno_resultado){
                // READ_MEDIA_IMAGES exists only from API 33 (TIRAMISU). Below that level, the else
                // branch writes the granted text without calling checkSelfPermission.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                    if (activity.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) {
                        pequeno_resultado.setText("["+lib_nombre+"] READ_MEDIA_IMAGES permisos denegados");
                        pequeno_resultado.setTextColor( Color.RED);
                    } else {
                        pequeno_resultado.setText("["+lib_nombre+"] READ_MEDIA_IMAGES permisos concedidos");
                    }
                }else{
                    pequeno_resultado.setText("["+lib_nombre+"] READ_MEDIA_IMAGES permisos concedidos");
                }
            }
        });

        debug_testers.add(new DebugTester() {
            @Override
            public void iniciarComprobacion (Activity activity, TextView pequeno_resultado){
                if (activity.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    pequeno_resultado.setText("["+lib_nombre+"] CAMERA permisos denegados");
                    pequeno_resultado.setTextColor( Color.RED);
                } else {
                    pequeno_resultado.setText("["+lib_nombre+"] CAMERA permisos concedidos");
                }
            }
        });


        debug_testers.add(new DebugTester() {
            @Override
            public void iniciarComprobacion (Activity activity, TextView pequeno_resultado){
                // This is a fixed yellow reminder; nothing is checked at runtime.
                pequeno_resultado.setText( "["+lib_nombre+"] Ojo! Comprobar el manifest que la activity donde se obtengan las imágenes tenga la configuración: android:configChanges=\"orientation|keyboardHidden|screenSize\"");
                pequeno_resultado.setTextColor( Color.YELLOW);
            }
        });
        return debug_testers;
    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas (){
        // An empty array declares no external libraries for the debug menu.
        return new DebugMenu.LibreriaExterna[0];
    }

    public interface In_RecortadorLanzado{
        void recortadorLanzado (Activity activity);
    }

    protected static In_FotoSeleccionadaListener foto_seleccionada_listener_recortador;
    protected static In_RecortadorLanzado recortador_lanzado;

    /**
     * This overload passes null for aviso_lanzado, so no launch notice is stored.
     */
    public static void lanzarRecortador (Activity actividad, Modo modo, float proporcion, In_FotoSeleccionadaListener listener){
        lanzarRecortador( actividad, modo, proporcion, listener, null );
    }

    /**
     * Lanza la actividad del recortador.
     *
     * @param actividad actividad que lanza el recortador.
     * @param modo galeria o cámara.
     * @param proporcion para el recorte.
     * @param listener lo que se va a hacer con la imagen seleccionada.
     * @param aviso_lanzado aviso de que el recortador se ha lanzado, puede ser null.
     */
    public static void lanzarRecortador (Activity actividad, Modo modo, float proporcion, In_FotoSeleccionadaListener listener, In_RecortadorLanzado aviso_lanzado){
        // Both static fields are set before startActivity. A second launch overwrites them, so
        // only the most recent listener and notice are kept.
        foto_seleccionada_listener_recortador = listener;
        recortador_lanzado = aviso_lanzado;
        Intent i = new Intent( actividad, In_CargarImagen_Recortador.class);
        // The camara extra is true only for Modo.Camara. Any other mode, including a null modo,
        // stores false.
        if ( modo == Modo.Camara ){
            i.putExtra( "camara", true );
        }else{
            i.putExtra( "camara", false );
        }
        // The proportion travels as a float extra under the key proporcion_recorte.
        i.putExtra( "proporcion_recorte", proporcion );
        actividad.startActivity( i );
    }
}
