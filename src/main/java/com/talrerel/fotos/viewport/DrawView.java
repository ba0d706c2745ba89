package com.talrerel.fotos.viewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

// vista de dibujo a mano alzada sobre un bitmap, con soporte de texturas, borrado y deshacer

public class DrawView extends View {
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;
    private Path path;
    private Paint paint;
    /**
     * paths, paints and indices_texturas are parallel: entry i of each describes the same finished
     * stroke, and deshacer drops the last entry of all three together.
     */
    private ArrayList<Path> paths = new ArrayList<Path>();
    private ArrayList<Paint> paints = new ArrayList<Paint>();
    private ArrayList<Boolean> auxiliares = new ArrayList<Boolean>();
    private ArrayList<Integer> indices_texturas = new ArrayList<Integer>();
    float pointX, pointY;
    float size, sizeFloat;
    int color;
    public static final int HERRAMIENTA_DIBUJO = 0;
    public static final int HERRAMIENTA_TINTA = 1;
    int herramienta = HERRAMIENTA_DIBUJO;

    int texture = -1; // si >=0 indica el indice de textura que se está usando; si no se usa textura es -1
    /**
     * Ten texture slots; setTexture ignores an index of 10 or more.
     */
    BitmapShader shaders_texturas[] = new BitmapShader[10];

    // bmReturn es el bmFixed con lo que hay ahora mismo
    Bitmap  bmReturn, bmFixed, bmReplicant;
    Canvas c, replicant;

    Boolean eraseMode = false;

    int height = 0;
    int width = 0;

    boolean enabled = true;

    private In_DrawViewPort padre;   // usado para obtener el width y height maximos

    boolean forceRedraw = false; // usado para repintar todos los trazos (paths y paints) en caso de cambiar la textura

    public DrawView(Context context) {
        super(context);
        inicializar();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializar();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inicializar();
    }

    public DrawView(Context context, In_DrawViewPort padre) {
        super(context);
        this.padre = padre;
        inicializar();
    }


    public void inicializar(){
        color = Color.BLACK;
        size = 5f;


    }

    /**
     * Only affects strokes started afterwards, because nuevoPath reads these fields on
     * ACTION_DOWN.
     */
    public void eraserMode() {
        eraseMode = true;
        texture = -1;
        color = Color.parseColor("#00000000");
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    // sobreescribir un bitmap
    public void setBitmap(Bitmap bitmap, int width, int height) {

        this.width = width;     // reconfigurando tamaño
        this.height = height;


        Bitmap bitmap_escalado = Bitmap.createScaledBitmap(bitmap, width, height, false);

        // Three independent mutable copies. bmFixed is never drawn on and stays the base, bmReturn
        // takes strokes as they are drawn, and bmReplicant is the scratch surface for replaying
        // strokes on undo.
        bmFixed = bitmap_escalado.copy(bitmap_escalado.getConfig(), true);
        bmReturn = bitmap_escalado.copy(bitmap_escalado.getConfig(), true);
        bmReplicant = bitmap_escalado.copy(bitmap_escalado.getConfig(), true);


        // Needed so strokes in erase mode (CLEAR) leave transparent pixels instead of an opaque
        // fill.
        bmReturn.setHasAlpha(true);
        bmFixed.setHasAlpha(true);
        bmReplicant.setHasAlpha(true);

        c = new Canvas(bmReturn);
        replicant = new Canvas(bmReplicant);


    }


    public void setTamanyo(float size) {
        this.size = size;
    }

    public void setColor(String color_hexa) {
        texture = -1;
        eraseMode = false;
        color = Color.parseColor(color_hexa);
    }

    public void setColor(int color) {
        texture = -1;
        eraseMode = false;
        this.color = color;
    }

    public void setColorMagico() {
        setColorMagico(0);
    }

    /**
     * The slot index must be below 10 or nuevoPath fails reading shaders_texturas. An empty slot
     * gives a null shader, so the stroke uses the plain colour.
     */
    public void setColorMagico(int textura) {
        texture = textura;
        eraseMode = false;
    }


    /**
     * After this, deshacer returns false until a new stroke is finished. bmReturn goes back to a
     * copy of bmFixed, so the strokes drawn into it disappear too.
     */
    public void borrar() {
        paths = new ArrayList<Path>();
        paints = new ArrayList<Paint>();
        indices_texturas = new ArrayList<Integer>();
        path = null;
        if (bmFixed != null) {
            bmReturn = bmFixed.copy(bmFixed.getConfig(), true);
            c = new Canvas(bmReturn);
        }
        invalidate();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }



    /* -------------- ON DRAW -------------*/
    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap first, then the live stroke. The live stroke is also drawn into bmReturn through
        // c on every frame, so the bitmap keeps it once the gesture ends.
        if (bmReturn != null) {
            canvas.drawBitmap(bmReturn, 0, 0, null);
        }
        if (path != null && paint != null) {
            canvas.drawPath(path, paint);
            // sin bitmap todavía no hay canvas donde guardar el trazo
            if (c != null) c.drawPath(path, paint);
        }
        // One-shot replay of every stored stroke after a shader change, then the flag is cleared.
        if (forceRedraw) {

            for (int i = 0; i < paints.size(); i++) {

                canvas.drawPath(paths.get(i), paints.get(i));
                if (c != null) c.drawPath(paths.get(i), paints.get(i));

            }
            forceRedraw = false;

        }

    }



    public void setTexture(Bitmap bm) {
        setTexture(bm, 0);
    }


    // asigna una textura escalada al tamaño de la vista en la posicion indicada
    public void setTexture(Bitmap bm, int index) {

        if (index >= shaders_texturas.length) return;

        // solo si no hay bitmap lo creamos
        if(bmReturn==null){

            // Fit the bitmap inside the parent. Example: a 1000x500 bitmap (ratio 2.0) in a
            // 1080x1920 parent (0.5625) takes the else branch, so w = 1080 and h = 1080 / 2 = 540.
            // Without padre (a view inflated from a layout) the view itself is the reference.
            View referencia = padre != null ? padre : this;
            float ratio = (float) bm.getWidth() / bm.getHeight();
            float ratio_canvas = (float) referencia.getWidth() / referencia.getHeight();

            if (ratio_canvas > ratio) {
                // canvas es más apaisado que el bitmap, ponemos como referencia el canvas (height == referencia.getHeight())
                int w = (int) (((float) referencia.getHeight()) * ratio);
                int h = referencia.getHeight();
                setBitmap(bm, w, h);
            } else {
                // canvas es más alargado que el bitmap, ponemos como referencia el canvas (width == referencia.getWidth())
                int w = referencia.getWidth();
                int h = (int) ((float) referencia.getWidth() / ratio);
                setBitmap(bm, w, h);
            }
        }


        // createScaledBitmap throws IllegalArgumentException for a zero size. Falling back to the
        // bitmap size covers a view that has not been laid out yet.
        try {
            int draw_width = getWidth();
            int draw_height = getHeight();

            if (draw_width == 0) draw_width = getBitmap().getWidth();
            if (draw_height == 0) draw_height = getBitmap().getHeight();

            Bitmap bmp_esc = Bitmap.createScaledBitmap(bm, draw_width, draw_height, false);

            shaders_texturas[index] = new BitmapShader(bmp_esc, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


            // mantener lo textura aunque los paint esten en un Nuevo Path
            for (int i = 0; i < indices_texturas.size(); i++) {
                if (index >= 0 && indices_texturas.get(i) == index) {
                    Paint paint = paints.get(i);
                    paint.setAlpha(255);
                    paint.setXfermode(null);
                    paint.setShader(shaders_texturas[index]);
                }}
            forceRedraw = true;
            invalidate();
        } catch (java.lang.IllegalArgumentException e) {
            Toast.makeText(getContext(), "Error: DrawView has no dimensions yet. Please set texture after the DrawView will be placed on Layout.", Toast.LENGTH_LONG).show();
        }


    }


    /**
     * A 1x1 bitmap with CLAMP extends its single pixel in every direction, so the shader paints
     * that one colour wherever the stroke goes.
     */
    public void transformarTexturaAColor(int index, String color_hex) {

        Rect destination = new Rect(0, 0, 1, 1);

        // convert color to bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                destination.width(),
                destination.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int color = Color.parseColor(color_hex);
        Paint c = new Paint();
        c.setColor(color);
        canvas.drawRect(destination, c);


        BitmapShader bmp_shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // mantener lo textura aunque los paint esten en un Nuevo Path
        for (int i = 0; i < indices_texturas.size(); i++) {
            if (index >= 0 && indices_texturas.get(i) == index) {
                Paint paint = paints.get(i);
                c.setAlpha(255);
                c.setXfermode(null);
                paint.setShader(bmp_shader);
            }
        }
        forceRedraw = true;
        invalidate();

    }


    // cambia la herramienta con la que se dibuja sobre el drawview
    public void cambiarHerramienta(int herramienta) {
        this.herramienta = herramienta;
    }


    public Bitmap getBitmap() {
        return bmReturn;
    }


    /**
     * Replays the remaining strokes onto bmReplicant, which is a clean copy of bmFixed, and makes
     * it the new bmReturn. bmReplicant is then refreshed from bmFixed for the next undo. The
     * canvases are rebuilt because each is bound to a bitmap that was replaced.
     */
    public boolean deshacer() {
        if (paths.size() == 0) return false;

        // Drops the live stroke so onDraw does not paint it again into the new bmReturn.
        if (path != null && paint != null) {
            path = null;
        }

        // We essentially reset our whole path and replay it.
        paths.remove(paths.size() - 1);
        paints.remove(paints.size() - 1);
        indices_texturas.remove(indices_texturas.size() - 1);

        int len = paths.size();
        for (int i = 0; i < len; i++) {


            try {
                replicant.drawPath(paths.get(i), paints.get(i));
            } catch (Exception e) {
            }


        }

        bmReturn = bmReplicant.copy(bmReplicant.getConfig(), true);
        bmReplicant = bmFixed.copy(bmFixed.getConfig(), true);


        c = new Canvas(bmReturn);
        replicant = new Canvas(bmReplicant);




        invalidate();
        return true;

    }


    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Midpoint smoothing: the control point is the previous sample and the curve ends halfway
        // to the new one. For example, going from (10,10) to (20,30) ends the segment at (15,20).
        path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);


        mX = x;
        mY = y;


    }


    private float xant, yant;

    @Override
    public boolean onTouchEvent(MotionEvent event) {



        if (!enabled) {
            return false;
        }

        pointX = event.getX();
        pointY = event.getY();


        if (herramienta == HERRAMIENTA_DIBUJO)

        {

            switch (event.getAction()) {

                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
                case MotionEvent.ACTION_DOWN:

                    nuevoPath();

                    path.moveTo(pointX, pointY);
                    mX = pointX;
                    mY = pointY;
                    return true;


                case MotionEvent.ACTION_MOVE:

                    Log.d("urlFoto", "event.getX() " + event.getX() + "  -  event.getY() " + event.getY());

                    if (path != null) {
                        touch_move(pointX, pointY);
                    }


                    break;
                // Only here is the stroke stored for undo and replay. Strokes still in progress
                // live only in path and paint.
                case MotionEvent.ACTION_UP:
                    if (path != null) {
                        paths.add(path);
                        paints.add(paint);
                        indices_texturas.add(texture);
                        auxiliares.add(false);
                    }
                    return false;
            }

        }
        if (herramienta == HERRAMIENTA_TINTA) {


            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    nuevoPath();

                    path.moveTo(pointX, pointY);
                    mX = pointX;
                    mY = pointY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    touch_move(pointX, pointY);
                    break;
                case MotionEvent.ACTION_UP:
                    paths.add(path);
                    paints.add(paint);
                    indices_texturas.add(texture);
                    auxiliares.add(false);
                    path.lineTo(pointX, pointY);
                    return false;
            }

            xant = pointX;
            yant = pointY;

        }

        invalidate();

        return false;

    }


    public void nuevoPath() {

        path = new Path();
        paint = new Paint();


        paint.reset();
        path.reset();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Stroke width scales with view width: size 5 on a 1080 px view gives 5 * 1080 * 0.0025 =
        // 13.5 px. Before layout getWidth() is 0, which gives a hairline.
        sizeFloat = size * getWidth() * 0.25f * 0.01f;

        paint.setStrokeWidth(sizeFloat);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);

        if (texture >= 0) {
            paint.setAlpha(255);
            paint.setXfermode(null);
            paint.setShader(shaders_texturas[texture]);
        }

        // CLEAR ignores the source colour and texture and makes the covered pixels transparent.
        if (eraseMode) {
            paint.setAlpha(255);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // el trazo borra lo que hay debajo

            paint.setColor(Color.parseColor("#000000"));

        } else {
            // sin modo borrado el trazo se pinta normalmente
            paint.setXfermode(null);
        }
    }


}
