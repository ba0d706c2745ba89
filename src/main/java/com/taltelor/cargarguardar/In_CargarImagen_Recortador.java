/*
 * Lets the user frame a photo inside a crop zone of a fixed aspect ratio and returns the framed
 * part as a new bitmap. onCreate reads the ratio from the intent, waits until the photo view is
 * measured, then asks In_CargarImagen for a camera or gallery image sized to that width; the
 * arrival callback stores it in bm_foto and lays out the zone and photo through FotoSeleccionada.
 * Touch handling drags and pinch-scales the photo while keeping it over the rectangle zona.
 * Accepting snapshots the framed view, crops it by the margin sizes and hands the result to the
 * static listener in Modulo_Cargar_Guardar_Imgs, which is cleared before the screen closes.
 */
package com.taltelor.cargarguardar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class In_CargarImagen_Recortador extends AppCompatActivity {
    /**
     * Width-to-height ratio the crop zone must have; replaced in onCreate by the
     * "proporcion_recorte" extra.
     */
    float proporcion = 1f;
    Window window;
    ImageView foto;
    ImageView zona_recorte;
    /**
     * Crop zone edges in the coordinates of the view padre; the photo is clamped against it after
     * each touch event, and it only holds real values once FotoSeleccionada has run.
     */
    Rect zona = new Rect(0,0,100,100);
    /**
     * Gesture state: 0 is idle, 1 is a one-finger drag, 2 is a pinch.
     */
    int modo = 0;
    float distanciaInicial = 0;
    int anchoInicial = 0;
    int altoInicial = 0;
    /**
     * Offset between the photo's translation and the raw touch point at ACTION_DOWN, so a move can
     * set translation to raw point plus offset and the image stays under the finger.
     */
    float translacionX = 0f;
    float translacionY = 0f;

    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before any content is set, since Android rejects window
        // features requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        //Barra superior
        window = this.getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        String nombreLayout = AAAConfigCargarGuardar.RES_LAYOUT;
        // An empty configured name means the module's own layout; any other value is looked up by
        // name as a layout resource of this package.
        if(nombreLayout.equals(""))
            setContentView(R.layout.modulo_cargarguardar_recortador);
        else
            setContentView(getResources().getIdentifier( nombreLayout, "layout", this.getPackageName()));
        Bundle params = getIntent().getExtras();
        proporcion = params.getFloat("proporcion_recorte");
        foto = findViewById(R.id.foto);
        zona_recorte = findViewById(R.id.zona_blanca);
        In_CargarImagen.inicializar(this, new In_FotoSeleccionadaListener() {
            @Override
            public void onFotoSeleccionada(Bitmap foto) {
                bm_foto = foto;
                // null when the photo could not be loaded.
                if (foto != null)
                    FotoSeleccionada(foto);
            }
        });

        // The photo view has no size until its first layout, so the image load waits for it; the
        // listener removes itself on the first call so the image is loaded only once.
        foto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Termina escucha de medidas
                In_CargarImagen_Recortador.this.foto.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Cargar imagen
                boolean camara = getIntent().getExtras().getBoolean("camara");

                // Calcular calidad imagen
                float mult = AAAConfigCargarGuardar.MAX_TAM_IMAGEN_WIDTH_PANTALLA;
                // The requested image width is the view's width times the configured factor, e.g.
                // a 1080 px view and factor 2 ask for 2160 px.
                if(camara)
                    In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Camara,(int)(foto.getWidth()*mult));
                else
                    In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Galeria,(int)(foto.getWidth()*mult));
            }

        });

        findViewById(R.id.aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecorte(new In_FotoSeleccionadaListener() {
                    @Override
                    public void onFotoSeleccionada(Bitmap imagen) {
                        // With no listener registered, accepting does nothing and the screen stays
                        // open.
                        if (Modulo_Cargar_Guardar_Imgs.foto_seleccionada_listener_recortador != null) {
                            Modulo_Cargar_Guardar_Imgs.foto_seleccionada_listener_recortador.onFotoSeleccionada(imagen);
                            // The static listener is cleared after use so a later crop session
                            // does not deliver to an earlier caller.
                            Modulo_Cargar_Guardar_Imgs.foto_seleccionada_listener_recortador = null;
                            finish();
                        }
                    }
                });
            }
        });

        findViewById(R.id.cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.rotar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to rotate until a photo has arrived.
                if (bm_foto == null)
                    return;
                Matrix matrix = new Matrix();

                matrix.postRotate(90);

                // Rotating by 90 degrees yields a new bitmap with width and height swapped, so
                // FotoSeleccionada must run again to fit the zone and photo to the new shape.
                bm_foto = Bitmap.createBitmap(bm_foto, 0, 0, bm_foto.getWidth(), bm_foto.getHeight(), matrix, true);
                FotoSeleccionada(bm_foto);
            }
        });

        cargarFuncionalidadRecortador();

        // Tells the registered launcher hook that this screen is set up, passing the activity
        // itself.
        if (Modulo_Cargar_Guardar_Imgs.recortador_lanzado != null)
            Modulo_Cargar_Guardar_Imgs.recortador_lanzado.recortadorLanzado(this);
    }

    private void getRecorte(final In_FotoSeleccionadaListener listener) {
        // The views are measured and drawn on the UI thread, and the result is delivered through
        // runOnUiThread, so the listener always runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View padre = findViewById(R.id.padre);
                // Margins are turned into fractions of the parent so they can be applied to the
                // snapshot, whose pixel size need not match the view's.
                float proporcion_izq = findViewById(R.id.margen_izq).getWidth() / (float)padre.getWidth();
                float proporcion_sup = findViewById(R.id.margen_sup).getHeight() / (float)padre.getHeight();
                final Bitmap bm = In_GuardarImagen.getBitmapFromView(findViewById(R.id.padre_imagen));
                // The right and bottom edges mirror the left and top margins, so the crop is
                // centred: parent width 1000 and left margin 100 give 0.1, and an 800 px snapshot
                // is cut from x 80 to 720, 640 px wide.
                final Rect recorte = new Rect(
                        (int)(proporcion_izq * bm.getWidth()),
                        (int)(proporcion_sup * bm.getHeight()),
                        (int)((1f - proporcion_izq) * bm.getWidth()),
                        (int)((1f - proporcion_sup) * bm.getHeight()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFotoSeleccionada(Bitmap.createBitmap(bm, recorte.left, recorte.top, recorte.width(), recorte.height()));
                    }
                });
            }
        });
    }

    Bitmap bm_foto;

    private void FotoSeleccionada(Bitmap bitmap) {
        foto.setImageBitmap(bitmap);

        // Poner zonas en posición
        final float proporcion_resultante = zona_recorte.getWidth() / (float)zona_recorte.getHeight();

        View padre = findViewById(R.id.padre);
        // The zone keeps whichever side fits: a zone of 900x1200 (ratio 0.75) with a requested
        // ratio of 1 keeps width 900 and gets height 900; its parent row is given the same height.
        if(proporcion > proporcion_resultante) {
            int ancho = zona_recorte.getWidth();
            int alto = (int) (ancho / proporcion);
            zona_recorte.setLayoutParams(new LinearLayout.LayoutParams(ancho, alto));
            findViewById(R.id.padre_zona_blanca).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alto));
            // The zone is centred in padre: with padre 1080x1920 and a 900x900 zone, left is 540 -
            // 450 = 90 and top is 960 - 450 = 510.
            zona.left = padre.getWidth() / 2 - ancho / 2;
            zona.right = zona.left + ancho;
            zona.top = padre.getHeight() / 2 - alto / 2;
            zona.bottom = zona.top + alto;
        }
        else {
            int alto = zona_recorte.getHeight();
            int ancho = (int) (alto * proporcion);
            zona_recorte.setLayoutParams(new LinearLayout.LayoutParams(ancho, alto));
            zona.left = padre.getWidth() / 2 - ancho / 2;
            zona.right = zona.left + ancho;
            zona.top = padre.getHeight() / 2 - alto / 2;
            zona.bottom = zona.top + alto;
        }

        //Poner medidas en imagen
        final float proporcion_imagen = bitmap.getWidth() / (float)bitmap.getHeight();
        // The image is sized to fill the view on its short side and overflow on the other, then
        // centred on the overflowing axis: a 4000x3000 image (ratio 1.33) in a 1080x1440 view
        // becomes 1920x1440 with x = 540 - 960 = -420.
        if(proporcion_imagen > proporcion_resultante) {
            int alto = foto.getHeight();
            int ancho = (int) (alto * proporcion_imagen);
            foto.setX(foto.getWidth()/2 - ancho/2);
            foto.setLayoutParams(new FrameLayout.LayoutParams(ancho, alto));
        }
        else {
            int ancho = foto.getWidth();
            int alto = (int) (ancho / proporcion_imagen);
            foto.setY(foto.getHeight()/2 - alto/2);
            foto.setLayoutParams(new FrameLayout.LayoutParams(ancho, alto));
        }
    }

    private void cargarFuncionalidadRecortador() {
        foto.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch always starts as a drag; a second finger switches to pinch
                        // in ACTION_POINTER_DOWN.
                        modo = 1;
                        translacionX = foto.getTranslationX() - event.getRawX();
                        translacionY = foto.getTranslationY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture, so after a pinch the remaining
                        // finger moves nothing until a new touch begins.
                        modo = 0;

                        // This stops the image ending a gesture smaller than the zone on either
                        // axis.
                        if (foto.getWidth() < zona_recorte.getWidth())
                            foto.setLayoutParams(new FrameLayout.LayoutParams(zona_recorte.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
                        // The two checks are independent; if both fire, the second layout replaces
                        // the first and only the height is forced.
                        if (foto.getHeight() < zona_recorte.getHeight())
                            foto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, zona_recorte.getHeight()));
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        modo = 2;
                        // The starting finger distance and view size are the base that every later
                        // pinch move scales from.
                        distanciaInicial = calcularDistancia(event);
                        anchoInicial = foto.getWidth();
                        altoInicial = foto.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (modo == 1) {
                            foto.setTranslationX(event.getRawX() + translacionX);
                            foto.setTranslationY(event.getRawY() + translacionY);
                        }
                        else if (modo == 2) {
                            float nuevaDistancia = calcularDistancia(event);
                            // Scale is relative to the pinch start, not to the last move: fingers
                            // going from 200 to 300 px apart give 1.5, so a 1000 px wide start
                            // becomes 1500, before the caps below.
                            float escala = nuevaDistancia / distanciaInicial;
                            escala = Math.min(AAAConfigCargarGuardar.MAX_TAM_IMAGEN_RECORTADOR,escala);

                            int nuevoAncho = (int) (anchoInicial * escala);
                            int nuevoAlto = (int) (altoInicial * escala);

                            // Below the zone size, the size is raised to the zone on that side and
                            // the other side follows the photo's current ratio, so the image
                            // cannot shrink past the crop area.
                            if(nuevoAncho < zona_recorte.getWidth()) {
                                float proporcion_imagen = foto.getWidth() / (float)foto.getHeight();
                                nuevoAncho = zona_recorte.getWidth();
                                nuevoAlto = (int)(zona_recorte.getWidth() / proporcion_imagen);
                            }
                            if(nuevoAlto < zona_recorte.getHeight()) {
                                float proporcion_imagen = foto.getWidth() / (float)foto.getHeight();
                                nuevoAlto = zona_recorte.getHeight();
                                nuevoAncho = (int)(zona_recorte.getHeight() * proporcion_imagen);
                            }

                            // The upper caps limit the photo to the zone size times the configured
                            // maximum, again keeping the current ratio.
                            if(nuevoAncho > zona_recorte.getWidth() * AAAConfigCargarGuardar.MAX_TAM_IMAGEN_RECORTADOR) {
                                float proporcion_imagen = foto.getWidth() / (float)foto.getHeight();
                                nuevoAncho = (int)(zona_recorte.getWidth() * AAAConfigCargarGuardar.MAX_TAM_IMAGEN_RECORTADOR);
                                nuevoAlto = (int)(nuevoAncho / proporcion_imagen);
                            }
                            if(nuevoAlto > zona_recorte.getHeight() * AAAConfigCargarGuardar.MAX_TAM_IMAGEN_RECORTADOR) {
                                float proporcion_imagen = foto.getWidth() / (float)foto.getHeight();
                                nuevoAlto = (int)(zona_recorte.getHeight() * AAAConfigCargarGuardar.MAX_TAM_IMAGEN_RECORTADOR);
                                nuevoAncho = (int)(nuevoAlto * proporcion_imagen);
                            }

                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) foto.getLayoutParams();
                            params.width = nuevoAncho;
                            params.height = nuevoAlto;
                            foto.setLayoutParams(params);
                            // Translation follows the first pointer's raw position with the drag
                            // offset, so the pinch can also move the image.
                            foto.setTranslationX(event.getRawX() + translacionX);
                            foto.setTranslationY(event.getRawY() + translacionY);
                        }
                        break;
                }
                // These clamps run after every event and keep the photo's edges outside the zone:
                // if zona.left is 90 and the photo's x is 120, x is pulled back to 90, so no empty
                // gap shows inside the crop area.
                if(foto.getX() > zona.left)
                    foto.setX(zona.left);
                if(foto.getY() > zona.top)
                    foto.setY(zona.top);
                if(foto.getX() + foto.getWidth() < zona.right)
                    foto.setX(zona.right - foto.getWidth());
                if(foto.getY() + foto.getHeight() < zona.bottom)
                    foto.setY(zona.bottom - foto.getHeight());
                return true;
            }

        });
    }

    /**
     * Straight-line distance between the first two pointers; it is only called at
     * ACTION_POINTER_DOWN and during a pinch, when at least two pointers are down.
     */
    private static float calcularDistancia(MotionEvent event)
    {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void onBackPressed() {
        // Clearing the listener means the caller receives no image when the user backs out.
        Modulo_Cargar_Guardar_Imgs.foto_seleccionada_listener_recortador = null;
        finish();
    }
}
