/*
 * Stacks freehand drawing surfaces, image stickers and text layers over an optional background
 * image, and adds the controls to select, rotate, scale, flip and delete them. The constructor
 * builds three full-size children: contenedor holds DrawView and ViewPort children in z-order, an
 * optional background ImageView sits above it, and limbo on top carries the selection box, the
 * edit buttons and temporary text-rendering frames. Painting calls reuse the topmost DrawView or
 * create one, while layer calls go through getUpperViewPort, which reuses the topmost ViewPort or
 * creates one, so strokes and layers alternate in stacked children. Text flows from a full-screen
 * form's input through getBitmapFromString, which renders an off-screen TextView inside limbo and
 * hands the bitmap to a listener that adds a text layer. Zoom mode, undo and clear, font and color
 * pickers and sticker JSON export and import all act on contenedor, the selected layer and the
 * static pro-mode flag.
 */
package com.talrerel.fotos.viewport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class In_DrawViewPort extends FrameLayout   {
    /**
     * Static, so one value governs every instance; while false, fonts and colors past the free
     * counts show a premium mark and selecting them goes to the pro listener when one is set.
     */
    private static boolean modo_pro = false;

    private FrameLayout limbo;
    private FrameLayout contenedor;
    /**
     * Stroke width given to each new DrawView; posicionarManejador also reads it to place the size
     * slider's handle.
     */
    private float tamanyoTrazo = 10;
    /**
     * Starts as the first configured palette color; it is the color a newly created DrawView
     * receives.
     */
    private int color_seleccionado = Color.parseColor(Config.COLECCION_COLORES[0]);
    /**
     * Bitmap handed to each new DrawView once that view is laid out; while null, a 1 x 1 bitmap is
     * used instead.
     */
    private Bitmap fondo = null;
    private AppCompatActivity actividad;
    /**
     * When false, double taps select nothing and mostrarCuadroSeleccion shows no controls.
     */
    private boolean vp_seleccionables = true;
    /**
     * When false, the delete button's click does nothing.
     */
    private boolean vp_eliminables = true;
    /**
     * When true, deshacer and papelera keep the first child of contenedor and that child's first
     * layer.
     */
    private boolean primera_capa_bloqueada = false;
    /**
     * Mirrors the last value passed to setBloqueado; it is true while zoom mode is active.
     */
    boolean bloqueado = false;

    private int res_drawableAceptar;
    private int res_drawableBorrar;
    private int res_drawableRotar;
    private int res_drawableFlip;
    private int res_drawable_base_colores_tintado;
    private int res_drawable_base_colores_sombra;
    private int res_drawable_marca_premium_superpuesta;
    private int res_check_aceptar_texto;

    private int res_alineamiento_izq_off;
    private int res_alineamiento_izq_on;
    private int res_alineamiento_centro_off;
    private int res_alineamiento_centro_on;
    private int res_alineamiento_der_off;
    private int res_alineamiento_der_on;

    /**
     * Index order is shared by the font list adapter, fuente_seleccionada and getFuente, so any
     * insertion shifts the meaning of stored indices.
     */
    ArrayList <Typeface> fuentes = new ArrayList<Typeface>();

    private RecyclerView rv_fuentes;
    private int res_drawable_base_tipografias;
    private int res_color_seleccionado_img_superpuesta;
    private int res_texto_seleccionado_img_superpuesta;
    private RecyclerView.Adapter adapter_fuentes;
    private RecyclerView.Adapter adapter_colores;
    private int margen_form_texto=0;
    private View formTexto;
    private FormTextoListener ftl;

    /**
     * These values carry state from a rotate button's ACTION_DOWN to the ACTION_MOVE events that
     * follow: the layer's mapped center, the touch start point, the starting positions of the
     * three moving buttons, the starting touch angle, the layer's starting rotation and the last
     * distance from the center.
     */
    private float[] punto_central = new float[]{0,0};
    private float[] punto_esquina = new float[]{0,0};
    private float[] punto_inicial = new float[]{0f,0f};
    private float[] pos_inicial_boton = new float[]{0,0};
    private float[] pos_inicial_boton2 = new float[]{0,0};
    private float[] pos_inicial_boton3 = new float[]{0,0};
    private double grados_iniciales_evento = 0;

    /**
     * Index into fuentes of the highlighted font; it is -1 only until the constructor selects
     * index 0.
     */
    int fuente_seleccionada = -1;
    /**
     * Index into Config.COLECCION_COLORES of the highlighted text color, compared against each
     * position when the color list binds.
     */
    int color_texto_seleccionado = -1;
    private KeyboardHeightProvider keyboardHeightProvider;
    private double rotacion_inicial;
    private double separacion_anterior;
    private RecyclerView rv_colores;


    /**
     * An empty resource name means no background ImageView is created.
     */
    public In_DrawViewPort(AppCompatActivity actividad){this(actividad,"");}
    /**
     * Resource ids are resolved first because the edit buttons and the text form read them; the
     * text form is built before the edit buttons and the scale detector.
     */
    public In_DrawViewPort(AppCompatActivity _actividad, String _imagenFondo) {
        super(_actividad);
        actividad = _actividad;
        inicializarRecursos();

        // 288 = SOFT_INPUT_ADJUST_PAN | SOFT_INPUT_IS_FORWARD_NAVIGATION
        if (Modulo_DrawingViewPort.adjustpanconfigurado==-1 || Modulo_DrawingViewPort.adjustpanconfigurado==1){
            // The shared flag becomes 1 when the window's soft input mode is exactly 288 and 0
            // otherwise; once it is 0, later instances skip this check.
            if (_actividad.getWindow().getAttributes().softInputMode != 288) Modulo_DrawingViewPort.adjustpanconfigurado=0;
            else Modulo_DrawingViewPort.adjustpanconfigurado = 1;
        }

        // Holds every drawing and layer child in z-order; zoom mode scales and pans this frame.
        contenedor = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        contenedor.setLayoutParams(params);
        addView(contenedor);

        if (_imagenFondo.length()>0){
            // The name is looked up among the app package's drawable resources.
            int resId = _actividad.getResources().getIdentifier(_imagenFondo, "drawable", _actividad.getPackageName());
            vistaFondo = new ImageView(_actividad);
            vistaFondo.setScaleType(ImageView.ScaleType.FIT_START);
            vistaFondo.setImageResource(resId);
            // Added after contenedor, so FrameLayout draws this image above the drawings and
            // layers but below limbo.
            addView(vistaFondo);
        }

        // Added last so it draws on top; it is scaled together with contenedor in zoom mode but
        // never panned.
        limbo = new FrameLayout(getContext());
        FrameLayout.LayoutParams paramsLimbo = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        limbo.setLayoutParams(paramsLimbo);
        addView(limbo);

        //fullscreen
        root_fullscreen = new FrameLayout(actividad);
        // The frame is added to the activity's content rather than to this view, so the text form
        // can cover the whole window and not only this view's bounds.
        actividad.addContentView(root_fullscreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The text form must exist before the edit buttons and any method that touches input or
        // the adapters.
        inicializarMenuTexto(root_fullscreen);
        anyadirBotonesEdicionAlLimbo();
        sgd = inicializarScaleGestureDetector();
    }


    FrameLayout root_fullscreen;



    //MODO PINTAR
    public DrawView activarModoPintar(){
        ocultarCuadroSeleccion();
        desactivarModoEscalar();
        final DrawView dv = new DrawView(getContext(),this);
        if (textura_magico != null) {
            dv.setTexture(textura_magico);
        }
        dv.setTamanyo(tamanyoTrazo);
        dv.setColor(color_seleccionado);

        contenedor.addView(dv);
        ViewTreeObserver vto = dv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            DrawView dv;
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps the bitmap from being reset on every later
                // layout pass.
                dv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The background is sized to this whole view, while the 1 x 1 placeholder is sized
                // to the DrawView itself.
                if (fondo != null) {
                    dv.setBitmap(fondo, getWidth(), getHeight());
                } else {
                    dv.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), dv.getWidth(), dv.getHeight());
                }
            }
            public ViewTreeObserver.OnGlobalLayoutListener setDV(DrawView dv) {
                this.dv = dv;
                return this;
            }
        }.setDV(dv));


        return dv;
    }


    //MODO ESCALAR
    private boolean escalando = false;
    /**
     * Turning the mode on deselects, disables every DrawView and makes onTouchEvent consume
     * touches; turning it off restores scale and position before re-enabling drawing. Returns the
     * new state.
     */
    public boolean activarDesactivarEscalar(){
        if (escalando==true) {
            resetearEscala();
            desactivarModoEscalar();
        }
        else{
            desseleccionar();
            setBloqueado(true);
            escalando = true;
        }
        return escalando;
    }

    public boolean isEscalando(){
        return escalando;
    }
    /**
     * Leaves the current zoom as it is; callers that need scale 1 also call resetearEscala. Since
     * setBloqueado(false) enables every DrawView, each caller of this method re-enables drawing on
     * all of them.
     */
    private void desactivarModoEscalar() {
        setBloqueado(false);
        escalando = false;
    }

    public void setFondo(Bitmap bm) {
        fondo = bm;
    }

    /**
     * The topmost child is reused when it is a DrawView; otherwise a new one is created. On an
     * empty contenedor getChildAt returns null, null is not an instance of DrawView, and a new
     * DrawView is made. Color.parseColor throws IllegalArgumentException for a string it cannot
     * parse, after the DrawView has been obtained.
     */
    public void setColor(String color) {
        desactivarModoEscalar();
        DrawView dv;
        View last = contenedor.getChildAt(contenedor.getChildCount() - 1);
        if (last instanceof DrawView == false) {
            dv = activarModoPintar();
        }
        else{
            dv = (DrawView) last;
            dv.enable();
        }
        color_seleccionado = Color.parseColor(color);
        dv.setColor(color);
    }
    /**
     * Same flow as the string overload, taking an already-resolved color int.
     */
    public void setColor(int color) {
        desactivarModoEscalar();
        DrawView dv;
        View last = contenedor.getChildAt(contenedor.getChildCount() - 1);
        if (last instanceof DrawView == false) {
            dv = activarModoPintar();
        }
        else{
            dv = (DrawView) last;
            dv.enable();
        }
        color_seleccionado = color;
        dv.setColor(color);
    }

    /**
     * Takes or creates the topmost DrawView as setColor does, then puts it into eraser mode.
     */
    public void eraseMode() {
        desactivarModoEscalar();
        DrawView dv;
        View last = contenedor.getChildAt(contenedor.getChildCount() - 1);
        if (last instanceof DrawView == false) {
            dv = activarModoPintar();
        }
        else{
            dv = (DrawView) last;
            dv.enable();
        }
        dv.eraserMode();
    }

    /**
     * The new width goes to every DrawView in contenedor, not only the topmost one, and is stored
     * for DrawViews created later.
     */
    public void setTamanyoTrazo(Float trazoTam) {
        desactivarModoEscalar();
        tamanyoTrazo = trazoTam;
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof DrawView){
                ((DrawView)contenedor.getChildAt(i)).setTamanyo(trazoTam);
            }
        }
    }
    /**
     * Switches every existing DrawView to the textured color; color_seleccionado is left
     * unchanged.
     */
    public void setColorMagico() {
        desactivarModoEscalar();
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof DrawView){
                ((DrawView)contenedor.getChildAt(i)).setColorMagico();
            }
        }
    }
    /**
     * Inverse of the slider formula size = 1 + x / divisor, so x = (size - 1) * divisor; a size of
     * 10 with a divisor of 2 puts the handle at x = 18.
     */
    public void posicionarManejador(FrameLayout container, View manejador, float divisor_tamanyo){
        float recorrido_manejador = (tamanyoTrazo - 1) * divisor_tamanyo;
        manejador.setX(recorrido_manejador);
    }


    /**
     * After the bar's first layout, the handle starts at one fifth of the bar width and the stroke
     * size follows from it. With a bar 500 px wide and a divisor of 4, the handle sits at 100 and
     * the size becomes 1 + 100 / 4 = 26. The integer division runs before the float cast, so a 503
     * px bar also gives 100.
     */
    public void cargarFuncionalidadBarraTamanyo(FrameLayout contenedorBarra, View manejador,  float divisor_tamanyo){
        contenedorBarra.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contenedorBarra.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float recorrido_manejador = (float)(contenedorBarra.getWidth()/5);
                float tamanyoSeleccionado = 1+recorrido_manejador/divisor_tamanyo;

                setTamanyoTrazo(tamanyoSeleccionado);
                manejador.setX(recorrido_manejador);

                contenedorBarra.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View vista, MotionEvent e) {

                        // Keeps the handle inside the bar, between 0 and the bar width minus the
                        // handle width; the stroke size is applied only on ACTION_UP.
                        float acumulado = Math.min(Math.max(e.getX(),0),contenedorBarra.getWidth() - manejador.getWidth());
                        manejador.setX(acumulado);

                        if (e.getAction() == MotionEvent.ACTION_UP){
                            setTamanyoTrazo(1+acumulado/divisor_tamanyo);
                            return false;
                        }
                        else return true;

                    }
                });


            }
        });
    }

    /**
     * oldX and oldY are -1 when no previous point exists, which makes the next event its own
     * reference and its delta zero.
     */
    private int touchX, touchY, oldX = -1, oldY = -1, deltaX, deltaY;

    /**
     * Active only in zoom mode. Multi-pointer events also go to the scale detector, and every
     * event pans contenedor by the change in the first pointer's position.
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (escalando == false) return false;
        if (escalando){
            if (sgd!=null && e.getPointerCount()>1) sgd.onTouchEvent(e);
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN || oldX < 0) {
            oldX = (int) e.getX();
            oldY = (int) e.getY();
        }
        touchX = (int) e.getX();
        touchY = (int) e.getY();
        deltaX = touchX - oldX;
        deltaY = touchY - oldY;

        oldX = touchX;
        oldY = touchY;


        // The pan limit is width * (scale - 1) / 2: at width 1000 and scale 2 it is 500, so X
        // stays within [-500, 500] and the scaled content keeps covering the edges. At scale 1 the
        // limit is 0 and nothing moves; below 1 the limit is negative and the clamp always yields
        // limiteX.
        float limiteX = (contenedor.getWidth()*contenedor.getScaleX()/(float)2 - contenedor.getWidth()/2);
        float limiteY  = (contenedor.getHeight()*contenedor.getScaleY()/(float)2 - contenedor.getHeight()/2);
        float targetX = Math.min(Math.max(contenedor.getX() + deltaX, -limiteX),limiteX);
        float targetY = Math.min(Math.max(contenedor.getY() + deltaY, -limiteY),limiteY);
        contenedor.setX(targetX);
        contenedor.setY(targetY);

        // The background follows contenedor so both stay aligned; limbo is not moved.
        if (vistaFondo!=null) {
            vistaFondo.setX(targetX);
            vistaFondo.setY(targetY);
        }
        // Clearing the previous point makes the next gesture start with a zero delta.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            oldX = -1;
            oldY = -1;
        }

        return true;
    }
    private ImageView vistaFondo;

    ScaleGestureDetector sgd;
    /**
     * Each callback multiplies the current scaleX by the detector's factor and clamps the result
     * to the configured minimum and maximum, for example 1.5 * 1.2 = 1.8 before clamping.
     * contenedor, limbo and the background receive the same value, so they stay aligned at every
     * scale. onScaleBegin and onScaleEnd apply the factor as well.
     */
    private ScaleGestureDetector inicializarScaleGestureDetector(){
        return new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float escala = contenedor.getScaleX()*detector.getScaleFactor();
                float escalaCalculada = Math.min(Config.ESCALA_MAX_REESCALADO,Math.max(Config.ESCALA_MIN_REESCALADO,escala));
                contenedor.setScaleX(escalaCalculada);
                contenedor.setScaleY(escalaCalculada);
                limbo.setScaleX(escalaCalculada);
                limbo.setScaleY(escalaCalculada);

                if (vistaFondo!=null) {
                    vistaFondo.setScaleX(escalaCalculada);
                    vistaFondo.setScaleY(escalaCalculada);
                }

                return true;
            }
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                float escala = contenedor.getScaleX()*detector.getScaleFactor();
                float escalaCalculada = Math.min(Config.ESCALA_MAX_REESCALADO,Math.max(Config.ESCALA_MIN_REESCALADO,escala));
                contenedor.setScaleX(escalaCalculada);
                contenedor.setScaleY(escalaCalculada);
                limbo.setScaleX(escalaCalculada);
                limbo.setScaleY(escalaCalculada);

                if (vistaFondo!=null) {
                    vistaFondo.setScaleX(escalaCalculada);
                    vistaFondo.setScaleY(escalaCalculada);
                }
                return true;
            }
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                float escala = contenedor.getScaleX()*detector.getScaleFactor();
                float escalaCalculada = Math.min(Config.ESCALA_MAX_REESCALADO,Math.max(Config.ESCALA_MIN_REESCALADO,escala));
                contenedor.setScaleX(escalaCalculada);
                contenedor.setScaleY(escalaCalculada);
                limbo.setScaleX(escalaCalculada);
                limbo.setScaleY(escalaCalculada);
                if (vistaFondo!=null) {
                    vistaFondo.setScaleX(escalaCalculada);
                    vistaFondo.setScaleY(escalaCalculada);
                }
            }
        });
    }

    //LAYERS
    public void texto_mostrarOcultar(){
        desactivarModoEscalar();
        activarModoMover();
        if (texto_isVisible()) texto_ocultarTexto();
        else texto_mostrarTexto();
    }
    /**
     * Reads the visibility of formTexto, which is the full-screen frame itself (see
     * inicializarMenuTexto).
     */
    public boolean texto_isVisible(){
        return (formTexto.getVisibility()==View.VISIBLE);
    }

    public void setFormTextoListener(FormTextoListener _ftl){ftl = _ftl;}

    /**
     * Does nothing when the form is already visible; otherwise it clears the selection, focuses
     * the input, asks for the soft keyboard and notifies the form listener.
     */
    public void texto_mostrarTexto(){
        if (texto_isVisible()) return;
        desactivarModoEscalar();
        activarModoMover();
        desseleccionar();
        formTexto.setVisibility(View.VISIBLE);
        input.requestFocus();
        showKeyboard(input);
        if (ftl!=null) ftl.onFormTextoMostrado();
    }
    /**
     * Does nothing when the form is already hidden; otherwise it hides the form, drops focus and
     * the keyboard and notifies the form listener.
     */
    public void texto_ocultarTexto(){
        if (texto_isVisible()==false) return;
        desactivarModoEscalar();
        formTexto.setVisibility(View.GONE);
        input.clearFocus();
        closeKeyboard();
        if (ftl!=null) ftl.onFormTextoOcultado();
    }

    /**
     * Shows the form and focuses the input without asking for the keyboard or notifying the form
     * listener.
     */
    private void mostrarOcultarTexto() {
        desactivarModoEscalar();
        activarModoMover();
        ocultarCuadroSeleccion();
        formTexto.setVisibility(VISIBLE);
        input.requestFocus();
    }

    /**
     * Clears the selection, leaves zoom and painting, then delegates to the top ViewPort, passing
     * this view so the layer can call back into it.
     */
    public void addLayerFillCenter(Bitmap bm) {
        layerseleccionada = null;
        desactivarModoEscalar();
        activarModoMover();
        ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayerFillCenter(getContext(), bm, this);
        invalidate();
        l.vp_parent.invalidate();
    }

    /**
     * The layer gets half the view width and keeps the bitmap's aspect ratio, centered. For a 1080
     * x 1920 view and an 800 x 400 bitmap, resbm is 2, w = 540, h = 270, x = 270 and y = 825.
     * Before this view is laid out its width is 0, so w and h are 0.
     */
    public Layer addLayer(Bitmap bm) {
        layerseleccionada = null;
        desactivarModoEscalar();
        activarModoMover();
        ocultarCuadroSeleccion();
        getUpperViewPort();
        float resbm = (float)bm.getWidth()/(float)bm.getHeight();
        int w = getWidth()/2;
        int h = (int)((float)w/resbm);
        Layer l = addLayer(bm, w, h,getWidth()/2 - w/2,getHeight()/2 - h/2);
        l.vp_parent.invalidate();
        return l;
    }
    /**
     * Delegates the JSON string to the top ViewPort without clearing the selection or hiding the
     * box.
     */
    public Layer addLayerJSON(String json){
        return getUpperViewPort().addLayer(getContext(), json);
    }
    /**
     * The name is resolved among the app's drawables, decoded and added as a centered layer that
     * remembers the resource name.
     */
    public Layer addLayerResourceName(String resourceId){
        int id = getResources().getIdentifier(resourceId, "drawable", getContext().getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(getResources(),id);
        Layer l = addLayer(bm);
        l.setNombreRecurso(resourceId);
        return l;
    }
    /**
     * Fill-center variant of addLayerResourceName; the layer also keeps the resource name.
     */
    public void addLayerFillCenterResourceName(String resourceId){
        layerseleccionada = null;

        int id = getResources().getIdentifier(resourceId, "drawable", getContext().getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(getResources(),id);

        desactivarModoEscalar();
        activarModoMover();
        ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayerFillCenter(getContext(), bm, this);
        l.setNombreRecurso(resourceId);
        invalidate();
        l.vp_parent.invalidate();
    }

    /**
     * Size is given by the caller; placement is left to ViewPort.addLayer.
     */
    public Layer addLayer(Bitmap bm, int w, int h) {
        layerseleccionada = null;
        desactivarModoEscalar();
        activarModoMover();
        ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayer(getContext(), bm, w, h);
        l.vp_parent.invalidate();
        return l;
    }

    /**
     * Size and top-left position are given by the caller in pixels.
     */
    public Layer addLayer(Bitmap bm, int w, int h, int x, int y) {
        layerseleccionada = null;
        desactivarModoEscalar();
        activarModoMover();
        ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayer(getContext(), bm, w, h,x,y);
        l.vp_parent.invalidate();
        return l;
    }


    /**
     * Puts contenedor, limbo and the background back at scale 1 and offset 0, undoing both pinch
     * and pan.
     */
    public void resetearEscala(){
        contenedor.setScaleX(1);
        contenedor.setScaleY(1);
        limbo.setScaleX(1);
        limbo.setScaleY(1);

        contenedor.setX(0);
        contenedor.setY(0);
        limbo.setX(0);
        limbo.setY(0);

        if (vistaFondo!=null) {
            vistaFondo.setScaleX(1);
            vistaFondo.setScaleY(1);
            vistaFondo.setX(0);
            vistaFondo.setY(0);
        }
    }

    /**
     * Restores zoom and disables every DrawView so touches reach the layers; getUpperViewPort also
     * ensures a ViewPort sits on top.
     */
    public void activarModoMover(){
        resetearEscala();
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof DrawView){
                ((DrawView)contenedor.getChildAt(i)).disable();
            }
        }
        getUpperViewPort();
    }

    /**
     * Acts only when a layer is selected.
     */
    public void voltear() {
        if (layerseleccionada!=null) layerseleccionada.voltear();
    }

    /**
     * Each entry is rendered asynchronously, so its layer is added in a later layout pass, not
     * before this method returns. Each listener keeps its own LayerTextoInfo through setTextoInfo,
     * and the stored matrix is assigned after the layer is added.
     */
    public void cargarTextos(ArrayList<LayerTextoInfo> infoTextos, Activity actividad){
        for (int i = 0; i < infoTextos.size() ; i++) {
            LayerTextoInfo lti = infoTextos.get(i);
            getBitmapFromString(lti.texto, lti.color, lti.fuente, actividad, lti.alineamiento, new TextCreatorListener() {
                LayerTextoInfo t;
                @Override
                public void onBitmapReady(Bitmap bm) {
                    Layer l = addLayerTexto(getContext(), bm, t.texto, t.fuente, t.color, t.alineamiento);
                    l.matrix = t.matrix;
                    l.vp_parent.invalidate();
                }
                public TextCreatorListener setTextoInfo(LayerTextoInfo t){
                    this.t = t;
                    return this;
                }
            }.setTextoInfo(lti));
        }
    }

    /**
     * Gathers text info from every ViewPort in z-order; an exception ends the loop and returns
     * whatever was collected so far.
     */
    public ArrayList<LayerTextoInfo> getInfoLayersTexto(){
        ArrayList<LayerTextoInfo> listaResultante = new ArrayList<LayerTextoInfo>();
        try {
            for (int i = 0; i < contenedor.getChildCount() ; i++) {
                if (contenedor.getChildAt(i) instanceof ViewPort){
                    ViewPort h = (ViewPort) contenedor.getChildAt(i);
                    listaResultante.addAll(h.getInfoLayersTexto());
                }
            }
        }
        catch(Exception e){}
        return listaResultante;
    }

    /**
     * Asks every ViewPort to empty its texts; an exception stops the loop silently.
     */
    public void vaciarTextos(){
        try {
            for (int i = 0; i < contenedor.getChildCount() ; i++) {
                if (contenedor.getChildAt(i) instanceof ViewPort){
                    ViewPort h = (ViewPort) contenedor.getChildAt(i);
                    h.vaciarTextos();
                }
            }
        }
        catch(Exception e){
            e.toString();
        }
    }

    /**
     * Index into fuentes; an index out of range throws.
     */
    public Typeface getFuente(int id){ return fuentes.get(id); }

    /**
     * Text layers always go into the topmost ViewPort, which is created when the top child is a
     * DrawView.
     */
    public Layer addLayerTexto(Context context, Bitmap bm, String texto, Typeface fuente, int color, int alineamiento) {
        return getUpperViewPort().addLayerTexto(context, bm, texto, fuente, color, alineamiento);
    }
    public Layer addLayerTexto(Context context, Bitmap bm, String texto, Typeface fuente, int color, int alineamiento, int x, int y, int w, int h) {
        return getUpperViewPort().addLayerTexto(context, bm, texto, fuente, color, alineamiento, x, y, w, h);
    }
    /**
     * One call undoes one step. A top DrawView first tries to undo a stroke; with none left it is
     * removed, and the same call goes on to the child now on top. A top ViewPort loses its last
     * layer, or the whole ViewPort when it holds one. For children [ViewPort with 2 layers,
     * DrawView with no strokes], the DrawView and the ViewPort's second layer both go. An emptied
     * contenedor gives null from getChildAt, so the second check fails and nothing more happens.
     */
    public void deshacer(){
        try {
            ocultarCuadroSeleccion();
            if (contenedor.getChildCount() == 0) return;

            if (contenedor.getChildAt(contenedor.getChildCount() - 1) instanceof DrawView) {
                DrawView dv = ((DrawView)contenedor.getChildAt(contenedor.getChildCount() - 1));
                if (dv.deshacer()) return;
                contenedor.removeView(dv);
            }

            if (contenedor.getChildAt(contenedor.getChildCount() - 1) instanceof ViewPort) {
                ViewPort vp = ((ViewPort)contenedor.getChildAt(contenedor.getChildCount() - 1));

                // With the first layer locked, a lone ViewPort holding one layer is kept.
                if (contenedor.getChildCount() == 1 && primera_capa_bloqueada == true && vp.getNumLayers()==1){
                    return;
                }
                else{
                    if (vp.getNumLayers() > 1) {
                        removeLayer(vp.getLayerAt(vp.getNumLayers() -1));
                        return;
                    }
                    else {
                        contenedor.removeView(vp);
                        return;
                    }
                }
            }
        }
        catch (Exception o){}
    }


    /**
     * Without the lock, every child is removed. With the lock, all children except the first are
     * removed; if that one is a ViewPort it keeps only its first layer, and if it is a DrawView it
     * is removed too. Exceptions are swallowed.
     */
    public void papelera(){
        ocultarCuadroSeleccion();
        try {
            if (primera_capa_bloqueada == true && contenedor.getChildCount()>0) {
                for (int i = contenedor.getChildCount() - 1; i >= 1 ; i--) {
                    contenedor.removeViewAt(i);
                }
                if (contenedor.getChildAt(0) instanceof ViewPort) {
                    ViewPort p = (ViewPort)contenedor.getChildAt(0);
                    while(p.getNumLayers()>1){
                        p.removeLayer(p.getLayerAt(1));
                    }
                }
                else{
                    contenedor.removeAllViews();
                }
            }
            else{
                contenedor.removeAllViews();
            }
        }
        catch (Exception o){}
    }

    /**
     * Only the flag changes; a selection already shown stays visible.
     */
    public void setSeleccionable(boolean b) {
        vp_seleccionables = b;
    }

    public void setEliminable(boolean b) {
        vp_eliminables = b;
    }

    public void setPrimera_capa_bloqueada(boolean b) {
        primera_capa_bloqueada = b;
    }
    public boolean getPrimera_capa_bloqueada() {
        return primera_capa_bloqueada;
    }

    public int getNumFuentes() {
        return fuentes.size();
    }

    /**
     * Loads a font from a font resource id and inserts it at the front of the list.
     */
    public Typeface texto_add_fuente(int miFuente){
        Typeface tf = ResourcesCompat.getFont(actividad, miFuente);
        texto_add_fuente(tf);
        return tf;
    }
    /**
     * Loads a font from a path inside the app's assets and inserts it at the front of the list.
     */
    public Typeface texto_add_fuente(String miFuente){
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), miFuente);
        texto_add_fuente(tf);
        return tf;
    }
    public Typeface texto_add_fuente(Typeface tf){
        // Fonts are inserted at index 0, so fonts already listed move up one position while
        // fuente_seleccionada keeps its number; the input takes the font now at that number, the
        // one highlighted. adapter_fuentes must already exist, which the constructor ensures.
        fuentes.add(0,tf);
        if (fuente_seleccionada >= 0) input.setTypeface(fuentes.get(fuente_seleccionada));
        adapter_fuentes.notifyDataSetChanged();
        return tf;
    }

    /**
     * After the container's first layout, the child gets the largest size with width / height
     * equal to proporcion, centered on the free axis only. A 1080 x 1920 container with proporcion
     * 0.75 has ratio 0.5625 < 0.75, so the child is 1080 x 1440 at y = 960 - 720 = 240. A 2000 x
     * 1000 container with proporcion 1 gives 1000 x 1000 at x = 500.
     */
    public static void ajustarFrameLayoutAProporcion(FrameLayout contenedor, FrameLayout hijo, float proporcion){
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int ancho_contenedor = contenedor.getWidth();
                int altura_contenedor = contenedor.getHeight();

                int ancho, alto;
                if ((float)ancho_contenedor/(float)altura_contenedor > proporcion ){
                    ancho = (int)(altura_contenedor * proporcion);
                    alto = altura_contenedor;
                    hijo.setLayoutParams(new FrameLayout.LayoutParams(ancho, alto));
                    hijo.setX((ancho_contenedor/2) - (ancho/2));
                }
                else{
                    ancho = ancho_contenedor;
                    alto = (int)(ancho_contenedor / proporcion);
                    hijo.setLayoutParams(new FrameLayout.LayoutParams(ancho, alto));
                    hijo.setY((altura_contenedor/2) - (alto/2));
                }
            }
        });
    }

    /**
     * Static, so the change applies to every instance; the lists show it the next time they bind.
     */
    public static void setModoPro(boolean estado) {
        modo_pro = estado;
    }
    public static boolean getModoPro() {
        return modo_pro;
    }

    public interface OnFuncionalidadProClickedListener {
        void onFuncionalidadProClicked();
    }

    /**
     * Static and shared. While it is null, a premium font or color is selected like any other,
     * because the selection methods return early only after calling it.
     */
    private static OnFuncionalidadProClickedListener on_funcionalidad_pro_clicked_listener;
    public static void setProListener(OnFuncionalidadProClickedListener funcionalidadProClickedListener) {
        on_funcionalidad_pro_clicked_listener = funcionalidadProClickedListener;
    }

    /**
     * Builds the selection box as a fill plus an outline whose width is scaled by screen density,
     * then adds the box and the four buttons to limbo, parked at -1000 so nothing shows before a
     * selection. After limbo's first layout each button is sized as a percentage of limbo's
     * shorter side; with a value of 10 and a 1080 x 1920 limbo, each button is 108 px square.
     */
    private void anyadirBotonesEdicionAlLimbo() {

        //FONDO CUADRO SELECCIÓN BITMAP
        ShapeDrawable seleccionado = new ShapeDrawable(new RectShape());
        seleccionado.getPaint().setColor(Config.COLOR_FONDO_SELECCION); // fill

        ShapeDrawable linea_seleccionado = new ShapeDrawable(new RectShape());
        linea_seleccionado.getPaint().setColor(Config.COLOR_LINEA_SELECCION);
        linea_seleccionado.getPaint().setStyle(Paint.Style.STROKE);
        linea_seleccionado.getPaint().setStrokeWidth(Config.TAM_LINEA_SELECCIONADA * getResources().getDisplayMetrics().density);
        Drawable[] seleccionado_drawables = new Drawable[]{ seleccionado, linea_seleccionado};
        LayerDrawable seleccionado_layer = new LayerDrawable(seleccionado_drawables);

        cuadro_seleccion = new View(actividad);
        cuadro_seleccion.setBackgroundColor(Config.COLOR_FONDO_SELECCION);
        cuadro_seleccion.setBackground(seleccionado_layer);
        limbo.addView(cuadro_seleccion);

        cerrar = new ImageView(actividad);
        cerrar.setImageResource(res_drawableBorrar);
        limbo.addView(cerrar);

        rotar = new ImageView(actividad);
        rotar.setImageResource(res_drawableRotar);
        limbo.addView(rotar);

        ok = new ImageView(actividad);
        ok.setImageResource(res_drawableAceptar);
        limbo.addView(ok);

        flip = new ImageView(actividad);
        limbo.addView(flip);
        // The flip button gets an image and a click handler only when its drawable resolved to a
        // nonzero id.
        flip.setX(-1000);
        flip.setY(-1000);
        if (res_drawableFlip>0) flip.setImageResource(res_drawableFlip);

        ViewTreeObserver vto = limbo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                limbo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                limbo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //ESCALAR ICONOS SELECCION
                int tam_linea_layer = (int)(Math.min(limbo.getWidth(), limbo.getHeight()) * Config.TAM_BOTONES_EDICION_LAYER/100);
                cerrar.setLayoutParams(new FrameLayout.LayoutParams(tam_linea_layer, tam_linea_layer));
                rotar.setLayoutParams(new FrameLayout.LayoutParams(tam_linea_layer, tam_linea_layer));
                ok.setLayoutParams(new FrameLayout.LayoutParams(tam_linea_layer, tam_linea_layer));
                flip.setLayoutParams(new FrameLayout.LayoutParams(tam_linea_layer, tam_linea_layer));
            }
        });

        ocultarCuadroSeleccion();

        cerrar.setX(-1000);
        cerrar.setY(-1000);
        cuadro_seleccion.setX(-1000);
        cuadro_seleccion.setY(-1000);
        rotar.setX(-1000);
        rotar.setY(-1000);
        ok.setX(-1000);
        ok.setY(-1000);

        // Respects vp_eliminables, removes the selected layer, clears the selection and hides the
        // controls.
        cerrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vp_eliminables==false) return;
                if (layerseleccionada !=null){
                    layerseleccionada.remove();
                }
                layerseleccionada =null;
                ocultarCuadroSeleccion();
            }
        });
        // Every touch event is consumed and hides the controls; the layer stays selected because
        // layerseleccionada is not cleared.
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ocultarCuadroSeleccion();
                return true;
            }
        });
        rotar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rotarTouch(event);
            }
        });
        if (res_drawableFlip>0) flip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                voltear();
            }
        });




    }

    /**
     * Dragging the rotate button turns and scales the selected layer about its center. Touch
     * points are taken from raw screen coordinates minus limbo's screen position, not from getX,
     * because the button moves under the finger. ACTION_DOWN records the state; each ACTION_MOVE
     * shifts the rotate, ok and flip buttons by the finger's displacement, rotates, scales and
     * redraws. ACTION_UP returns false and any other event returns true.
     */
    private boolean rotarTouch(MotionEvent event) {
        if (layerseleccionada == null) return false;
        Matrix matrix = layerseleccionada.matrix;
        float[] values = new float[9];
        matrix.getValues(values);

        //Coordinates Raw:
        int[] posicionLimbo = new int[2];
        limbo.getLocationOnScreen(posicionLimbo);
        int limbo_x = posicionLimbo[0];
        int limbo_y = posicionLimbo[1];
        float evento_x = event.getRawX() - limbo_x;
        float evento_y = event.getRawY() - limbo_y;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //TOCAR
            float[] aux_central = new float[]{layerseleccionada.bitmap.getWidth() / 2, layerseleccionada.bitmap.getHeight() / 2};
            matrix.mapPoints(punto_central, aux_central);

            float[] aux_esquina = new float[]{layerseleccionada.bitmap.getWidth(), layerseleccionada.bitmap.getHeight()};
            matrix.mapPoints(punto_esquina, aux_esquina);

            punto_inicial[0] = event.getRawX();
            punto_inicial[1] = event.getRawY();
            pos_inicial_boton[0] = rotar.getX();
            pos_inicial_boton[1] = rotar.getY();
            pos_inicial_boton2[0] = ok.getX();
            pos_inicial_boton2[1] = ok.getY();
            pos_inicial_boton3[0] = flip.getX();
            pos_inicial_boton3[1] = flip.getY();

            // At ACTION_DOWN these deltas are 0, so the buttons stay where they are.
            float dx = event.getRawX() - punto_inicial[0];
            float dy  = event.getRawY() - punto_inicial[1];
            rotar.setX(pos_inicial_boton[0] + dx);
            rotar.setY(pos_inicial_boton[1] + dy);
            ok.setX(pos_inicial_boton2[0] + dx);
            ok.setY(pos_inicial_boton2[1] + dy);
            flip.setX(pos_inicial_boton3[0] + dx);
            flip.setY(pos_inicial_boton3[1] + dy);

            double deltaX = evento_x - punto_central[0];
            double deltaY = evento_y - punto_central[1];
            double angleInRadians = Math.atan2(deltaY, deltaX);
            grados_iniciales_evento = Math.toDegrees(angleInRadians);
            // For a matrix made only of rotation and uniform scale, getAngle returns the negated
            // rotation, so this stores the layer's starting rotation.
            rotacion_inicial = -getAngle(layerseleccionada.matrix);

            separacion_anterior = Math.sqrt(Math.pow(punto_central[0] - evento_x, 2) + Math.pow(punto_central[1] - evento_y, 2));

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //MOVER
            double angulo_calculado;

            float dx = event.getRawX() - punto_inicial[0];
            float dy  = event.getRawY() - punto_inicial[1];
            rotar.setX(pos_inicial_boton[0] + dx);
            rotar.setY(pos_inicial_boton[1] + dy);
            ok.setX(pos_inicial_boton2[0] + dx);
            ok.setY(pos_inicial_boton2[1] + dy);
            flip.setX(pos_inicial_boton3[0] + dx);
            flip.setY(pos_inicial_boton3[1] + dy);

            //ROTACION
            double deltaX = evento_x - punto_central[0];
            double deltaY = evento_y - punto_central[1];
            double angleInRadians = Math.atan2(deltaY, deltaX);
            double angulo_desde_inicio = Math.toDegrees(angleInRadians);
            double angle_actual = getAngle(layerseleccionada.matrix);
            // For a matrix of rotation and uniform scale, getAngle gives minus the current
            // rotation R, so the post-rotation is (touch angle - start touch angle) - R + R0. The
            // result is R0 plus the angle the finger has swept around the center. Starting at 30
            // degrees and sweeping 45, the layer ends at 75 whatever came between, up to
            // getAngle's rounding to whole degrees.
            angulo_calculado = angulo_desde_inicio - grados_iniciales_evento + angle_actual;
            layerseleccionada.matrix.postRotate( (float)(angulo_calculado + rotacion_inicial), punto_central[0], punto_central[1]);

            //ESCALADO
            double separacion_actual = Math.sqrt(Math.pow(punto_central[0] - evento_x, 2) + Math.pow(punto_central[1] - evento_y, 2));
            // The ratio to the previous distance is applied incrementally, so the total scale
            // equals the current distance over the starting one: going from 100 px to 150 px from
            // the center scales the layer by 1.5.
            float factorEscala = (float)(separacion_actual / separacion_anterior);
            separacion_anterior = separacion_actual;
            layerseleccionada.matrix.postScale(factorEscala, factorEscala, punto_central[0], punto_central[1]);

            layerseleccionada.vp_parent.invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            return false;
        }

        return true;
    }

    /**
     * atan2(MSKEW_X, MSCALE_X) in whole degrees. For a rotation by t degrees these entries are cos
     * t and -sin t, so the result is -t; a rotation of 30 gives -30.
     */
    private double getAngle(Matrix m) {
        float[] mValues = new float[9];
        m.getValues(mValues);
        float scaleX = mValues[Matrix.MSCALE_X];
        float skewX = mValues[Matrix.MSKEW_X];
        return (float) Math.round(Math.atan2(skewX, scaleX) * (180 / Math.PI));
    }

    /**
     * Empty input is ignored. Alignment is captured now, while text, font and color are read again
     * when the bitmap is ready. When a text layer is selected, its matrix is kept, the old layer
     * is removed and the new one takes its place with the same matrix. Afterwards the input is
     * cleared, its color reset to the first palette color and the form closed.
     */
    private void crearTextoYAnyadir(){
        if (input.getText().length()<1) return;
        final String texto = input.getText().toString();
        final int alineamiento = input.getTextAlignment();

        getBitmapFromString(texto, input.getCurrentTextColor(), input.getTypeface(), actividad, alineamiento, new TextCreatorListener() {
            @Override
            public void onBitmapReady(Bitmap bm) {

                Layer l;
                if (layerseleccionada instanceof LayerTexto == true){
                    Matrix m = layerseleccionada.getMatrix();
                    removeLayer(layerseleccionada);
                    l = addLayerTexto(actividad, bm, input.getText().toString(), input.getTypeface(), input.getCurrentTextColor(),alineamiento);
                    l.setMatrix(m);
                    desseleccionar();
                }
                else{
                    l = addLayerTexto(actividad, bm, input.getText().toString(), input.getTypeface(), input.getCurrentTextColor(),alineamiento);
                }

                input.setText("");
                input.setTextColor(Color.parseColor(Config.COLECCION_COLORES[0]));
                closeKeyboard();
                texto_ocultarTexto();
                l.vp_parent.invalidate();
            }
        });
    }

    /////////////////////

    EditText input;
    /**
     * Edit controls living in limbo; actualizarBotonesSeleccionado places them around the selected
     * layer.
     */
    ImageView cerrar, ok, rotar, flip;
    View cuadro_seleccion;
    Layer layerseleccionada;
    OnLayerSelected onLayerSelected;
    /**
     * Texture handed to DrawViews created later and to existing ones when set.
     */
    Bitmap textura_magico;


    /**
     * Turns configured resource names into drawable ids. getIdentifier returns 0 for an unknown
     * name, and some lookups run only when a configured name is non-empty, so an id can stay 0;
     * the flip button, shadow overlay and color overlay check for ids above 0.
     */
    private void inicializarRecursos() {
        res_alineamiento_centro_off = getResources().getIdentifier(Config.RES_ALINEAMIENTO_CENTRADO_OFF, "drawable", actividad.getPackageName());
        res_alineamiento_centro_on = getResources().getIdentifier(Config.RES_ALINEAMIENTO_CENTRADO_ON, "drawable", actividad.getPackageName());
        res_alineamiento_izq_off = getResources().getIdentifier(Config.RES_ALINEAMIENTO_IZQ_OFF, "drawable", actividad.getPackageName());
        res_alineamiento_izq_on = getResources().getIdentifier(Config.RES_ALINEAMIENTO_IZQ_ON, "drawable", actividad.getPackageName());
        res_alineamiento_der_off = getResources().getIdentifier(Config.RES_ALINEAMIENTO_DER_OFF, "drawable", actividad.getPackageName());
        res_alineamiento_der_on = getResources().getIdentifier(Config.RES_ALINEAMIENTO_DER_ON, "drawable", actividad.getPackageName());

        res_drawableAceptar = getResources().getIdentifier(Config.RES_EDICION_ACEPTAR, "drawable", actividad.getPackageName());
        res_drawableRotar = getResources().getIdentifier(Config.RES_EDICION_ROTAR, "drawable", actividad.getPackageName());
        res_drawableBorrar = getResources().getIdentifier(Config.RES_EDICION_BORRAR, "drawable", actividad.getPackageName());
        if (Config.RES_EDICION_BORRAR.length()>0) res_drawableFlip = getResources().getIdentifier(Config.RES_EDICION_FLIP, "drawable", actividad.getPackageName());
        res_drawable_base_colores_tintado = getResources().getIdentifier(Config.RES_COLORES_BASE_TINTADO, "drawable", actividad.getPackageName());
        if (Config.RES_COLORES_BASE_SOMBRA_SUPERPUESTA.length()>0) res_drawable_base_colores_sombra = getResources().getIdentifier(Config.RES_COLORES_BASE_SOMBRA_SUPERPUESTA, "drawable", actividad.getPackageName());
        res_drawable_marca_premium_superpuesta = getResources().getIdentifier(Config.RES_MARCA_PREMIUM_SUPERPUESTA, "drawable", actividad.getPackageName());
        res_check_aceptar_texto = getResources().getIdentifier(Config.RES_CHECK_ACEPTAR_TEXTO, "drawable", actividad.getPackageName());
        res_drawable_base_tipografias = getResources().getIdentifier(Config.RES_DRAWABLE_BASE_TIPOGRAFIAS, "drawable", actividad.getPackageName());

        res_color_seleccionado_img_superpuesta = getResources().getIdentifier(Config.RES_COLOR_SELECCIONADO_IMG_SUPERPUESTA, "drawable", actividad.getPackageName());
        res_texto_seleccionado_img_superpuesta = getResources().getIdentifier(Config.RES_TEXTO_SELECCIONADO_IMG_SUPERPUESTA, "drawable", actividad.getPackageName());
    }
    /**
     * Has side effects: it leaves zoom mode, resets scale and position and disables all DrawViews.
     * It returns the topmost child when that is a ViewPort, otherwise it adds a new ViewPort on
     * top, so a layer added after drawing lands above the strokes. The context cast holds because
     * the constructor passes an activity.
     */
    protected ViewPort getUpperViewPort() {
        desactivarModoEscalar();
        resetearEscala();
        deshabilitarDrawViews();

        if (contenedor.getChildCount() > 0) {

            if (contenedor.getChildAt(contenedor.getChildCount() - 1) instanceof ViewPort) return (ViewPort)contenedor.getChildAt(contenedor.getChildCount()-1);
        }
        ViewPort vp = new ViewPort((Activity)getContext(), this);
        contenedor.addView(vp);
        return vp;
    }


    /**
     * Turns off touch drawing on every DrawView so touches go to the layers.
     */
    private void deshabilitarDrawViews() {
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof DrawView){
                ((DrawView)contenedor.getChildAt(i)).disable();
            }
        }
    }

    /**
     * Dark text gets the light input background and light text gets the dark one, keeping the
     * typed text readable.
     */
    protected void cambiarFondoTexto(int textColor) {
        if (isColorDark(textColor) == true) {
            input.setBackgroundColor(Color.parseColor(Config.COLOR_FONDO_INPUT_TEXTO_CLARO));
        } else {
            input.setBackgroundColor(Color.parseColor(Config.COLOR_FONDO_INPUT_TEXTO_OSCURO));
        }
    }

    /**
     * Darkness is 1 minus the weighted RGB brightness over 255. White gives 0, which counts as
     * light; a gray of 128 gives about 0.498, which counts as dark. Only colors with weighted
     * brightness above about 239.7 count as light.
     */
    private boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.06) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * Reads the private static system font map of Typeface through reflection and logs each entry.
     * Because the field is static, the instance passed to get is ignored; any failure leaves the
     * result null.
     */
    @SuppressLint("PrivateApi")
    private Map<String, Typeface> getSystemFontMap() {
        Map<String, Typeface> systemFontMap = null;
        try {
            Typeface t = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            Field staticField;
            String sfm = "sSystemFontMap";
            staticField = Typeface.class
                    .getDeclaredField(sfm);
            staticField.setAccessible(true);
            systemFontMap = (Map<String, Typeface>) staticField
                    .get(t);

            for (Map.Entry<String, Typeface> entry : systemFontMap.entrySet()) {
                Log.d("FontMap", entry.getKey() + " ---> " + entry.getValue() + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return systemFontMap;
    }

    /**
     * System fonts come first when enabled: a null map from getSystemFontMap throws inside the try
     * and adds none. The configured font resources follow, then the adapter is built and index 0
     * is selected, which needs input and adapter_fuentes in place.
     */
    private void inicializarListaFuentes() {
        if (Config.ANYADIR_FUENTES_DEL_SISTEMA==true){
            try {
                Map<String, Typeface> mapaTipografiasSistema = getSystemFontMap();
                for (Map.Entry<String, Typeface> entry : mapaTipografiasSistema.entrySet()) {
                    fuentes.add(entry.getValue());
                }
            }
            catch (Exception o){}

        }

        for (int i = 0; i < Config.FUENTES_ADICIONALES.length; i++) {
            int resId = actividad.getResources().getIdentifier(Config.FUENTES_ADICIONALES[i], "font", actividad.getPackageName());
            Typeface tf = ResourcesCompat.getFont(actividad, resId);
            fuentes.add(tf);
        }


        rv_fuentes =  formTexto.findViewById(R.id.rv_fuentes);
        rv_fuentes.setLayoutManager(new LinearLayoutManager(actividad, LinearLayoutManager.HORIZONTAL,false));
        rv_fuentes.setHasFixedSize(true);
        // Each bind clears the holder's frame and inflates a fresh item layout, so text sizes and
        // overlays never carry over from an earlier position.
        RecyclerView.Adapter adaptador =  adapter_fuentes =  new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout layout = new FrameLayout(actividad);
                return new IDVP_Holder(layout);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final IDVP_Holder h = (IDVP_Holder) holder;
                h.padre.removeAllViews();
                LayoutInflater layoutInflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mycardview = layoutInflater.inflate(R.layout.layout_fuente, h.padre, true);
                ImageView base = mycardview.findViewById(R.id.base);
                base.setImageResource(res_drawable_base_tipografias);
                TextView texto = mycardview.findViewById(R.id.texto);
                texto.setTextColor(Color.parseColor(Config.COLOR_TEXTO_TIPOGRAFIAS));
                // Only the selected position shows the overlay and the selected text color.
                if (fuente_seleccionada == position) {
                    mycardview.findViewById(R.id.seleccionado).setVisibility(View.VISIBLE);
                    ((ImageView) mycardview.findViewById(R.id.seleccionado)).setImageResource(res_texto_seleccionado_img_superpuesta);
                    texto.setTextColor(Color.parseColor(Config.COLOR_TEXTO_TIPOGRAFIAS_SELECCIONADAS));
                }


                // The label is the fixed sample text when set. Otherwise it is a shortened,
                // upper-cased resource name where one exists for this position, else "Aa". The
                // additional fonts are the last ones of the list: system fonts go before them and
                // texto_add_fuente inserts at the start.
                int adicional = position - (fuentes.size() - Config.FUENTES_ADICIONALES.length);
                // With 12 fonts of which 4 are configured additional fonts, positions 8 to 11 give
                // adicional 0 to 3. A name such as "my_font" with a sample length of 5 is cut to
                // "my_fo" and shown as "MY FO".
                if (Config.TEXTO_MUESTRA_TIPOGRAFIAS.length() > 0) {
                    texto.setText(Config.TEXTO_MUESTRA_TIPOGRAFIAS);
                }
                else if (adicional >= 0) {
                    String nombre = Config.FUENTES_ADICIONALES[adicional];
                    texto.setText(nombre.substring(0, Math.min(Config.LONGITUD_TEXTO_MUESTRA, nombre.length())).toUpperCase().replace("_"," "));
                    texto.setPadding(getResources().getDimensionPixelSize(R.dimen.tam5),0, getResources().getDimensionPixelSize(R.dimen.tam5),0);
                }
                else {
                    texto.setText("Aa");
                }

                // Because the layout is inflated anew on each bind, getTextSize is always the
                // layout's base size and the multiplier applies once.
                texto.setTextSize(TypedValue.COMPLEX_UNIT_PX,texto.getTextSize() * Config.TAM_TEXTO_MUESTRA);

                texto.setTypeface(fuentes.get(position));

                // The premium mark shows only outside pro mode and for positions at or past the
                // free count.
                if (modo_pro == false && Config.TIPOGRAFIAS_GRATIS >= 0)
                    if (position >= Config.TIPOGRAFIAS_GRATIS) {
                        ((ImageView) mycardview.findViewById(R.id.marca_pro)).setImageResource(res_drawable_marca_premium_superpuesta);
                        mycardview.findViewById(R.id.marca_pro).setVisibility(View.VISIBLE);
                    }

                // The position is copied into the listener through setIndice so the click selects
                // the font of this bound item.
                mycardview.setOnClickListener(new View.OnClickListener() {
                    int i;

                    public View.OnClickListener setIndice(int i) {
                        this.i = i;
                        return this;
                    }

                    @Override
                    public void onClick(View v) {
                        seleccionarFuenteTexto(i);
                    }
                }.setIndice(position));
            }

            @Override
            public int getItemCount() {
                return fuentes.size();
            }


        };

        rv_fuentes.setAdapter(adaptador);
        seleccionarFuenteTexto(0);
    }

    /**
     * Collects every key whose value equals tf; the list is empty when none match.
     */
    private static List<String> getKeyWithValue(Map<String, Typeface> map, Typeface tf)
    {
        Set<Map.Entry<String, Typeface>> entrySet = map.entrySet();
        List<String> resultado = new ArrayList<String>();
        for(Map.Entry<String, Typeface> entry:entrySet)
        {
            if(entry.getValue().equals(tf))
            {
                resultado.add(entry.getKey());
            }
        }
        return resultado;
    }

    /**
     * Holds the bare FrameLayout that each bind fills with a freshly inflated item.
     */
    private class IDVP_Holder extends RecyclerView.ViewHolder {
        FrameLayout padre;

        public IDVP_Holder(@NonNull View itemView) {
            super(itemView);
            padre =  (FrameLayout)itemView;
        }
    }
    /**
     * Outside pro mode, an index at or past a positive free count calls the pro listener and keeps
     * the current selection. Otherwise the index is stored, the input takes that font when the
     * list is not empty, and the whole list rebinds so the highlight moves.
     */
    private void seleccionarFuenteTexto(int i) {
        if (modo_pro == false && Config.TIPOGRAFIAS_GRATIS > 0) {
            if (i >= Config.TIPOGRAFIAS_GRATIS) {
                if (on_funcionalidad_pro_clicked_listener != null) {
                    on_funcionalidad_pro_clicked_listener.onFuncionalidadProClicked();
                    return;
                }
            }

        }
        fuente_seleccionada = i;
        if (fuentes.size()>0) input.setTypeface(fuentes.get(i));
        adapter_fuentes.notifyDataSetChanged();
    }


    //TEXTO
    private void loadColores() {
        rv_colores = formTexto.findViewById(R.id.rv_colores);
        rv_colores.setLayoutManager(new LinearLayoutManager(actividad, LinearLayoutManager.HORIZONTAL,false));
        rv_colores.setHasFixedSize(true);
        RecyclerView.Adapter adaptador =  adapter_colores =  new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout layout = new FrameLayout(actividad);
                return new IDVP_Holder(layout);
            }
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                IDVP_Holder h = (IDVP_Holder) holder;
                h.padre.removeAllViews();
                LayoutInflater layoutInflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mycardview = layoutInflater.inflate(R.layout.layout_color, h.padre, true);
                ImageView base = (ImageView) mycardview.findViewById(R.id.base);
                Bitmap bMap = BitmapFactory.decodeResource(actividad.getResources(), res_drawable_base_colores_tintado);
                Drawable drawable = new BitmapDrawable(actividad.getResources(), bMap);
                drawable.setColorFilter(Color.parseColor(Config.COLECCION_COLORES[position]), PorterDuff.Mode.MULTIPLY);
                base.setImageDrawable(drawable);

                // The selection overlay shows only for the selected index and only when its
                // drawable resolved; it may be tinted with the item's color.
                if (color_texto_seleccionado==position && res_color_seleccionado_img_superpuesta>0) {
                    if (Config.RES_COLOR_SELECCIONADO_IMG_SUPERPUESTA_TINTADO){
                        Bitmap b = BitmapFactory.decodeResource(actividad.getResources(), res_color_seleccionado_img_superpuesta);
                        drawable = new BitmapDrawable(actividad.getResources(), b);
                        drawable.setColorFilter(Color.parseColor(Config.COLECCION_COLORES[position]), PorterDuff.Mode.MULTIPLY);
                        ((ImageView) mycardview.findViewById(R.id.seleccionado)).setImageDrawable(drawable);
                    }
                    else{
                        ((ImageView) mycardview.findViewById(R.id.seleccionado)).setImageResource(res_color_seleccionado_img_superpuesta);
                    }
                    ((ImageView) mycardview.findViewById(R.id.seleccionado)).setVisibility(View.VISIBLE);

                }

                if (modo_pro==false && Config.COLORES_GRATIS>=0) if (position>=Config.COLORES_GRATIS ) {
                    ((ImageView) mycardview.findViewById(R.id.marca_pro)).setImageResource(res_drawable_marca_premium_superpuesta);
                    mycardview.findViewById(R.id.marca_pro).setVisibility(View.VISIBLE);
                }

                // A shadow overlay is added only when its drawable resolved to a nonzero id.
                if (res_drawable_base_colores_sombra>0) {
                    ((ImageView)mycardview.findViewById(R.id.sombra)).setImageResource(res_drawable_base_colores_sombra);
                    mycardview.findViewById(R.id.sombra).setVisibility(View.VISIBLE);
                }

                mycardview.setOnClickListener(new View.OnClickListener() {
                    int i;
                    public View.OnClickListener setIndice(int i){
                        this.i = i;
                        return this;
                    }
                    @Override
                    public void onClick(View v) {
                        seleccionarColorTexto(i);
                    }
                }.setIndice(position));
            }

            @Override
            public int getItemCount() {
                return Config.COLECCION_COLORES.length;
            }
        };

        rv_colores.setAdapter(adaptador);
        seleccionarColorTexto(0);
    }

    /**
     * Sets the input's text color and contrasting background and rebinds the list; the painting
     * color is left unchanged. The same pro gate as for fonts applies, and an index outside the
     * palette throws.
     */
    public void seleccionarColorTexto(int i){
        if (modo_pro==false && Config.COLORES_GRATIS > 0 ) {
            if (i >= Config.COLORES_GRATIS) {
                if (on_funcionalidad_pro_clicked_listener!=null) {
                    on_funcionalidad_pro_clicked_listener.onFuncionalidadProClicked();
                    return;
                }
            }
        }

        int selected_color = Color.parseColor(Config.COLECCION_COLORES[i]);
        input.setTextColor(selected_color);
        color_texto_seleccionado = i;
        cambiarFondoTexto(selected_color);
        adapter_colores.notifyDataSetChanged();
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard only as a hint, so the system may decline.
     */
    private void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard through the form's window token, then calls dismiss on the height
     * provider.
     */
    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)actividad.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(formTexto.getWindowToken(), 0);
        keyboardHeightProvider.dismiss();
    }



    /**
     * Builds the text form inside the full-screen frame: background colors, a keyboard zone sized
     * from the form width, a close button, keyboard height tracking, three alignment buttons and
     * the accept button, then the font and color lists.
     */
    private void inicializarMenuTexto(FrameLayout contenedor_menu) {

        LayoutInflater layoutInflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, so formTexto is contenedor_menu
        // itself; visibility, layout params and findViewById all act on that full-screen frame.
        formTexto = layoutInflater.inflate(R.layout.form_nuevo_texto, contenedor_menu, true);
        formTexto.setVisibility(View.GONE);
        formTexto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        formTexto.findViewById(R.id.zona_form_teclado).setBackgroundColor(Color.parseColor(Config.COLOR_FONDO_FORM_TEXTO));
        formTexto.findViewById(R.id.cerrar_teclado).setBackgroundColor(Color.parseColor(Config.COLOR_ZONA_OSCURA_FORM_TEXTO));

        input = formTexto.findViewById(R.id.input);


        // The listener stays attached until the form reports a positive width, then sets the
        // keyboard zone's height to width times the configured ratio; at 1080 px and a ratio of
        // 0.5 that is 540 px.
        ViewTreeObserver vto = formTexto.findViewById(R.id.zona_form_teclado).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int ancho_informado = formTexto.getWidth();
                if (ancho_informado>0){
                    formTexto.findViewById(R.id.zona_form_teclado).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int ancho = formTexto.getWidth();
                    int alto = (int)(ancho * Config.PROPORCION_FORM_TECLADO);
                    formTexto.findViewById(R.id.zona_form_teclado).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alto));

                }
            }
        });

        formTexto.findViewById(R.id.cerrar_teclado).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                texto_ocultarTexto();
            }
        });

        // Keyboard height changes resize the form through the observer below.
        keyboardHeightProvider = new KeyboardHeightProvider(actividad);
        keyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver(){
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight, int alturaVisible, int orientacion) {
                // The form height becomes margen_form_texto plus alturaVisible on each keyboard change.
                margen_form_texto = Math.min(margen_form_texto,keyboardHeight);
                formTexto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, margen_form_texto+alturaVisible));
            }
        });
        keyboardHeightProvider.start();


        ((ImageView)formTexto.findViewById(R.id.alineamiento_izq)).setImageResource(res_alineamiento_izq_off);
        ((ImageView)formTexto.findViewById(R.id.alineamiento_centrado)).setImageResource(res_alineamiento_centro_on);
        ((ImageView)formTexto.findViewById(R.id.alineamiento_der)).setImageResource(res_alineamiento_der_off);
        ((ImageView)formTexto.findViewById(R.id.aceptarTexto)).setImageResource(res_check_aceptar_texto);

        // The three alignment buttons act as a radio group: each turns its own icon on, the other
        // two off, and sets the input's alignment, which crearTextoYAnyadir later reads.
        formTexto.findViewById(R.id.alineamiento_izq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)formTexto.findViewById(R.id.alineamiento_izq)).setImageResource(res_alineamiento_izq_on);
                ((ImageView)formTexto.findViewById(R.id.alineamiento_centrado)).setImageResource(res_alineamiento_centro_off);
                ((ImageView)formTexto.findViewById(R.id.alineamiento_der)).setImageResource(res_alineamiento_der_off);
                input.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }
        );
        formTexto.findViewById(R.id.alineamiento_centrado).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)formTexto.findViewById(R.id.alineamiento_izq)).setImageResource(res_alineamiento_izq_off);
                ((ImageView)formTexto.findViewById(R.id.alineamiento_centrado)).setImageResource(res_alineamiento_centro_on);
                ((ImageView)formTexto.findViewById(R.id.alineamiento_der)).setImageResource(res_alineamiento_der_off);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
        );

        formTexto.findViewById(R.id.alineamiento_der).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)formTexto.findViewById(R.id.alineamiento_izq)).setImageResource(res_alineamiento_izq_off);
                ((ImageView)formTexto.findViewById(R.id.alineamiento_centrado)).setImageResource(res_alineamiento_centro_off);
                ((ImageView)formTexto.findViewById(R.id.alineamiento_der)).setImageResource(res_alineamiento_der_on);
                input.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            }
        }
        );
        formTexto.findViewById(R.id.aceptarTexto).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                crearTextoYAnyadir();
            }
        }
        );

        // Fonts before colors; both end by selecting index 0, which updates input and notifies the
        // adapter just built.
        inicializarListaFuentes();
        loadColores();
    }

    /**
     * The TextView sits in a frame ten times limbo's width and three times its height, so a long
     * line is laid out at its natural size instead of being squeezed. The result arrives later
     * through tcl, after a layout pass, and the frame is then removed. If the TextView ends with
     * zero width or height, no bitmap is made, the frame is removed and tcl is never called.
     */
    public void getBitmapFromString(String txt, int textColor, Typeface fuente, Activity activity, int alineamiento, TextCreatorListener tcl){
        FrameLayout fl = new FrameLayout(activity);
        fl.setLayoutParams(new FrameLayout.LayoutParams(limbo.getWidth()*10,limbo.getHeight()*3));
        TextView tv = new TextView(activity);
        limbo.addView(fl);
        fl.addView(tv);

        tv.setText(txt);
        tv.setTextColor(textColor);
        tv.setTypeface(fuente);
        // A nearly transparent background gives getBitmapFromView a background drawable to draw,
        // so the bitmap is not filled with white.
        tv.setBackgroundColor(Color.argb(1,255,255,255));
        tv.setTextAlignment(alineamiento);
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.tam30));
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            TextView tv;
            FrameLayout fl;
            TextCreatorListener tcl;
            @Override
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap bitmap = getBitmapFromView(tv);
                if (bitmap == null) {
                    ((FrameLayout)fl.getParent()).removeView(fl);
                    return;
                }
                if (tcl!=null) tcl.onBitmapReady(bitmap);
                ((FrameLayout)fl.getParent()).removeView(fl);
            }
            public ViewTreeObserver.OnGlobalLayoutListener setParams(TextView tv, FrameLayout fl, TextCreatorListener tcl){
                this.fl = fl;
                this.tv = tv;
                this.tcl = tcl;
                return this;
            }

        }.setParams(tv, fl,tcl));
    }


    /**
     * Returns null for a view with zero width or height; otherwise it draws the background, or
     * white when there is none, and then the view into a new ARGB_8888 bitmap of the view's size.
     */
    private static Bitmap getBitmapFromView(View view) {
        if (view.getWidth()>0 && view.getHeight()>0) {
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
            return returnedBitmap;
        }
        else return null;

    }

    /**
     * Disables or enables every DrawView and records the state; zoom mode sets it to true.
     */
    public void setBloqueado(boolean _bloquear) {
        for (int i = contenedor.getChildCount()-1; i >= 0; i--) {
            if (contenedor.getChildAt(i) instanceof DrawView){
                if (_bloquear) ((DrawView)contenedor.getChildAt(i)).disable();
                else ((DrawView)contenedor.getChildAt(i)).enable();
            }
        }
        bloqueado = _bloquear;
    }
    public boolean getBloqueado() {
        return bloqueado;
    }

    /**
     * Moves the controls around the layer without showing them; mostrarCuadroSeleccion makes them
     * visible.
     */
    public void seleccionarLayer(Layer l) {
        this.layerseleccionada = l;
        actualizarBotonesSeleccionado();
        invalidate();
        layerseleccionada.vp_parent.invalidate();
    }

    public void removeLayer(Layer l) {
        l.remove();
    }

    /**
     * Skipped when layers are not selectable. The listener is notified before the selection
     * changes, and a text layer also gets its own seleccionar call.
     */
    public void onDoubleTapListener(Layer l) {
        if (vp_seleccionables==false) return;
        if (onLayerSelected !=null) onLayerSelected.onLayerSelected(l);
        seleccionarLayer(l);
        if (layerseleccionada instanceof LayerTexto) ((LayerTexto)layerseleccionada).seleccionar();
    }

    /**
     * Needs a selected layer. The delete button shows only for deletable layers and the flip
     * button only when flipping is enabled in the config.
     */
    protected void mostrarCuadroSeleccion() {
        if (vp_seleccionables==false) return;
        if (layerseleccionada.undeleteable == false) cerrar.setVisibility(View.VISIBLE);
        rotar.setVisibility(View.VISIBLE);
        ok.setVisibility(View.VISIBLE);
        if (Config.VOLTEAR_ACTIVO)flip.setVisibility(View.VISIBLE);
        cuadro_seleccion.setVisibility(View.VISIBLE);
    }

    /**
     * Besides clearing the selection and hiding the controls, this also resets any zoom.
     */
    public void desseleccionar() {
        layerseleccionada = null;
        ocultarCuadroSeleccion();
        resetearEscala();
    }

    /**
     * Hides the controls but leaves their positions, so showing them again puts them back where
     * they were.
     */
    protected void ocultarCuadroSeleccion() {
        cerrar.setVisibility(View.GONE);
        rotar.setVisibility(View.GONE);
        ok.setVisibility(View.GONE);
        flip.setVisibility(View.GONE);
        cuadro_seleccion.setVisibility(View.GONE);
    }


    /**
     * Runs through runOnUiThread, which runs at once when already on the UI thread. Each button is
     * centered on a mapped corner: delete on the top-left (the matrix translation), rotate on the
     * bottom-right, ok on the top-right and flip on the bottom-left. For a 200 x 100 bitmap at
     * scale 1, no rotation and translation (50, 80), delete is centered at (50, 80), ok at (250,
     * 80), rotate at (250, 180) and flip at (50, 180).
     */
    public void actualizarBotonesSeleccionado(){
        actividad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerseleccionada==null) return;
                Matrix m = layerseleccionada.matrix;
                float[] values = new float[9];
                m.getValues(values);

                cerrar.setX(values[2]-cerrar.getWidth()/2);
                cerrar.setY(values[5]-cerrar.getHeight()/2);

                float[] esquina_inferior = new float[]{layerseleccionada.bitmap.getWidth(),layerseleccionada.bitmap.getHeight()};
                float[] esquina_inferior_nueva = new float[]{0,0};
                float[] esquina_superior = new float[]{layerseleccionada.bitmap.getWidth(),0};
                float[] esquina_volteo_nueva = new float[]{0,layerseleccionada.bitmap.getHeight()};

                // rotar goes on the mapped bottom-right corner, ok on the top-right and flip on
                // the bottom-left.
                m.mapPoints(esquina_inferior_nueva, esquina_inferior);
                m.mapPoints(esquina_superior, esquina_superior);
                m.mapPoints(esquina_volteo_nueva, esquina_volteo_nueva);

                rotar.setX(esquina_inferior_nueva[0]-rotar.getWidth()/2);
                rotar.setY(esquina_inferior_nueva[1]-rotar.getHeight()/2);
                ok.setX(esquina_superior[0]-ok.getWidth()/2);
                ok.setY(esquina_superior[1]-ok.getWidth()/2);
                flip.setX(esquina_volteo_nueva[0]-flip.getWidth()/2);
                flip.setY(esquina_volteo_nueva[1]-flip.getHeight()/2);

                Log.d("","aaa: " + values[0] + " " + values[1] + " " + values[2] + " " + values[3] + " " + values[4] + " " + values[5] + " " + values[6] + " " + values[7] + " " + values[8]);

                // The box starts at the mapped top-left corner; its width is the delete-to-ok
                // distance and its height the ok-to-rotate distance, which match the scaled edge
                // lengths when the buttons are the same size. Each side adds one line width, and
                // the box turns about its own top-left corner by the layer's rotation.
                cuadro_seleccion.setX(values[2]- Config.TAM_LINEA_SELECCIONADA / 2);
                cuadro_seleccion.setY(values[5]- Config.TAM_LINEA_SELECCIONADA / 2);

                double ancho = calcularDistancia(cerrar.getX(), cerrar.getY(), ok.getX(), ok.getY());
                double alto = calcularDistancia(ok.getX(), ok.getY(), rotar.getX(), rotar.getY());
                cuadro_seleccion.setLayoutParams(new FrameLayout.LayoutParams((int)ancho + Config.TAM_LINEA_SELECCIONADA, (int)alto + Config.TAM_LINEA_SELECCIONADA));

                float angulo = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
                cuadro_seleccion.setPivotX(Config.TAM_LINEA_SELECCIONADA / 2);
                cuadro_seleccion.setPivotY(Config.TAM_LINEA_SELECCIONADA / 2);
                cuadro_seleccion.setRotation((-angulo));
            }
        });
    }

    /**
     * Euclidean distance; from (0, 0) to (3, 4) it is 5.
     */
    public double calcularDistancia(double x1, double y1, double x2, double y2) {
        double deltaX = x2 - x1;
        double deltaY = y2 - y1;
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
    public void setOnLayerSelected(OnLayerSelected listener){
        this.onLayerSelected = listener;
    }

    //TRANSPARENTIZAR_AL_SELECCIONAR
    protected void transparentizarTodo(Layer exception) {
        if (Config.TRANSPARENTIZAR_AL_SELECCIONAR==false) return;
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof ViewPort){
                ((ViewPort)contenedor.getChildAt(i)).transparentizarTodo(exception);
                ((ViewPort)contenedor.getChildAt(i)).invalidate();
            }
            if (contenedor.getChildAt(i) instanceof DrawView){
                contenedor.getChildAt(i).setAlpha(Config.ALPHA_TRANSPARENTIZAR);
            }
        }
        if (Config.OCULTAR_BOTONES_AL_MOVER) ocultarCuadroSeleccion();
    }
    /**
     * Undoes transparentizarTodo and shows the controls again, so a layer must be selected.
     */
    protected void transparentizarNada() {
        if (Config.TRANSPARENTIZAR_AL_SELECCIONAR==false) return;
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof ViewPort){
                ((ViewPort)contenedor.getChildAt(i)).transparentizarNada();
                ((ViewPort)contenedor.getChildAt(i)).invalidate();
            }
            if (contenedor.getChildAt(i) instanceof DrawView){
                contenedor.getChildAt(i).setAlpha(1);
            }
        }
        mostrarCuadroSeleccion();
    }

    /**
     * An unknown name resolves to id 0 and is ignored.
     */
    public void setTexturaMagicaPinta(String _textura_magica_pinta) {
        int id = getResources().getIdentifier(_textura_magica_pinta, "drawable", actividad.getPackageName());
        if (id>0) setTexturaMagicaPinta( BitmapFactory.decodeResource(getResources(),id));
    }

    /**
     * Stored for DrawViews created later and applied to every existing one.
     */
    public void setTexturaMagicaPinta(Bitmap _textura_magica_pinta){
        textura_magico = _textura_magica_pinta;
        for (int i = contenedor.getChildCount()-1; i >= 0 ; i--) {
            if (contenedor.getChildAt(i) instanceof DrawView){
                ((DrawView)contenedor.getChildAt(i)).setTexture(textura_magico);
            }
        }
    }

    public Layer getLayerseleccionada() {
        return layerseleccionada;
    }

    /**
     * Concatenates each non-text layer's own JSON across all ViewPorts in z-order. The counter x
     * places a comma before every entry but the first, even across ViewPorts. With no stickers the
     * result is {'stickers':[]}. The key is single-quoted, which org.json's parser accepts when
     * reading it back.
     */
    public String exportarJsonStickers(){
        String salida = "{'stickers':[";

        int x = 0;
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            if (contenedor.getChildAt(i) instanceof ViewPort){
                ViewPort vp = ((ViewPort)contenedor.getChildAt(i));

                for (int j = 0; j < vp.getNumLayers(); j++) {
                    if (vp.getLayerAt(j) instanceof LayerTexto) continue;
                    if (x>0) salida += ",";
                    salida += vp.getLayerAt(j).getInfoStickerJSON();
                    x++;
                }
            }
        }

        return salida+= "]}";
    }

    /**
     * Each array element is turned back into a string and added through addLayerJSON into the top
     * ViewPort. A parse error stops the loop silently, and layers added before it remain.
     */
    public void cargarStickersJson(String json) {
        try {
            JSONObject rootObject = new JSONObject(json);
            JSONArray stickers = rootObject.getJSONArray("stickers");
            for (int i = 0; i < stickers.length(); i++) {
                Object object = stickers.get(i);
                addLayerJSON(object.toString());
            }

        }
        catch (Exception o){}
    }
}
