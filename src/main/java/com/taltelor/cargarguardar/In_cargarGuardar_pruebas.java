/*
 * Test screen for the image loader: camera and gallery buttons ask In_CargarImagen for a picture
 * sized to the ImageView's width, and the listener registered in onCreate shows the loaded bitmap
 * in it. The status bar is drawn in white.
 */
package com.taltelor.cargarguardar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class In_cargarGuardar_pruebas extends AppCompatActivity {
    ImageView foto;
    Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = this.getWindow();

        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // A custom status bar colour only applies with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // the translucent flag cleared, as done above.
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        setContentView(R.layout.pruebas);




        // The ImageView is looked up before the listener is registered, because the listener
        // writes into it.
        foto = findViewById(R.id.foto);

        // Cargamos la imagen de la cámara o galeria.
        In_CargarImagen.inicializar(this, new In_FotoSeleccionadaListener() {
            @Override
            public void onFotoSeleccionada(Bitmap imagen) {
                foto.setImageBitmap(imagen);
            }
        });

        // Cargar de la camara.
        findViewById(R.id.camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is read at click time, after layout, so it reflects the ImageView's
                // real on-screen size.
                In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Camara, foto.getWidth());
            }
        });
        // Cargar de la galeria.
        findViewById(R.id.galeria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Galeria, foto.getWidth());
            }
        });

        // Salir.
        findViewById(R.id.salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

}
