package com.taltelor.utilidades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The bar containers take touches through OnTouchListener without calling performClick, which is
 * the lint check suppressed here.
 */
@SuppressWarnings("ALL")
@SuppressLint("ClickableViewAccessibility")
public class In_UtilidadesViews {

    /**
     * Ajusta las proporciones de un View
     * @param v View a ajustar
     * @param prop Proporción deseada
     */
    public static void ajustarProporcion(final View v, final float prop){
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so it runs only once. The setLayoutParams below
                // triggers another layout pass, which would otherwise call it again.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A zero height makes this ratio infinite or NaN. The tolerance test then fails,
                // the else branch runs, and the new width is 0.
                float prop_actual = (float)v.getWidth()/v.getHeight();
                //Relación entre proporción esperara y proporción actual
                if(prop/prop_actual > 0.99f && prop/prop_actual < 1.01f)
                    return;
                // When the target is wider than the current ratio, the width is kept and the
                // height shrinks. Width 300, height 400 and prop 1.5 give nuevo_y 200, and
                // setY(400/2 - 200/2) = 100 centres the view in its old box. Ratios within 1% were
                // left alone above; for example, 1.5 against 1.49 gives a quotient of about 1.007.
                if(prop > prop_actual){
                    int area_y = v.getHeight();
                    int area_x = v.getWidth();
                    int nuevo_y = (int)((float)v.getWidth()/prop);
                    // A new LayoutParams replaces the old one, so the view's margins, weight and
                    // gravity are reset. Under any parent other than LinearLayout or FrameLayout
                    // the params stay as they were and only the position changes.
                    if(v.getParent() instanceof LinearLayout)
                        v.setLayoutParams(new LinearLayout.LayoutParams(area_x,nuevo_y));
                    if(v.getParent() instanceof FrameLayout)
                        v.setLayoutParams(new FrameLayout.LayoutParams(area_x,nuevo_y));
                    v.setY(area_y/2-nuevo_y/2);
                }
                else
                {
                    // When the target is narrower or equal, the height is kept and the width
                    // shrinks, centring horizontally. Height 300 and prop 0.5 give a width of 150.
                    int area_x = v.getWidth();
                    int area_y = v.getHeight();
                    int nuevo_x = (int)((float)v.getHeight()*prop);
                    if(v.getParent() instanceof LinearLayout)
                        v.setLayoutParams(new LinearLayout.LayoutParams(nuevo_x,area_y));
                    if(v.getParent() instanceof FrameLayout)
                        v.setLayoutParams(new FrameLayout.LayoutParams(nuevo_x,area_y));
                    v.setX(area_x/2-nuevo_x/2);
                }
            }
        });

    }

    /**
     * Ajusta las proporciones de un View según una imagen de recursos
     * @param v View a ajustar
     * @param id_recurso ID del recurso base
     * @param activity Activity actual
     */
    public static void ajustarProporcion(final View v, final int id_recurso, final Activity activity){
        // The whole bitmap is decoded only to read its width and height. decodeResource returns
        // null for a resource it cannot decode, and the next line then throws.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),id_recurso);
        ajustarProporcion(v,(float)bmp.getWidth()/bmp.getHeight());
    }

    /**
     * Ajusta las proporciones de un View y lo pega al borde de su contenedor
     * Ajusta las proporciones de un View
     * @param v View a ajustar
     * @param prop Proporción deseada
     */
    public static void ajustarProporcionStart(final View v, final float prop){
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float prop_actual = (float)v.getWidth()/v.getHeight();
                //Relación entre proporción esperara y proporción actual
                if(prop/prop_actual > 0.99f && prop/prop_actual < 1.01f)
                    return;
                if(prop > prop_actual){
                    int area_y = v.getHeight();
                    int area_x = v.getWidth();
                    int nuevo_y = (int)((float)v.getWidth()/prop);
                    if(v.getParent() instanceof LinearLayout)
                        v.setLayoutParams(new LinearLayout.LayoutParams(area_x,nuevo_y));
                    if(v.getParent() instanceof FrameLayout)
                        v.setLayoutParams(new FrameLayout.LayoutParams(area_x,nuevo_y));
                    // Sizing is the same as in ajustarProporcion, but the view is pinned to the
                    // top instead of centred.
                    v.setY(0);
                }
                else
                {
                    int area_x = v.getWidth();
                    int area_y = v.getHeight();
                    int nuevo_x = (int)((float)v.getHeight()*prop);
                    if(v.getParent() instanceof LinearLayout)
                        v.setLayoutParams(new LinearLayout.LayoutParams(nuevo_x,area_y));
                    if(v.getParent() instanceof FrameLayout)
                        v.setLayoutParams(new FrameLayout.LayoutParams(nuevo_x,area_y));
                    // The view is pinned to the left edge instead of centred.
                    v.setX(0);
                }
            }
        });

    }


    /**
     * Centra una vista dentro de un FrameLayout
     * @param id_hijo ID del hijo
     * @param id_framelayout_padre ID del FrameLayout
     * @param a Activity actual
     */
    public static void centrarVistaEnPadre(final int id_hijo, final int id_framelayout_padre, final Activity a){
        final FrameLayout padre = (FrameLayout) a.findViewById(id_framelayout_padre);
        final View hijo = a.findViewById(id_hijo);
        // The listener is on the parent and runs once after its layout, when both sizes are known.
        // Both ids must exist in the activity's layout.
        a.findViewById(id_framelayout_padre).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                a.findViewById(id_framelayout_padre).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int ancho_padre = padre.getWidth();
                int alto_padre = padre.getHeight();
                int ancho_hijo = hijo.getWidth();
                int alto_hijo = hijo.getHeight();
                // Only one axis is centred. If the parent is relatively wider than the child, the
                // child moves horizontally; otherwise it moves vertically. A 1000x500 parent (2.0)
                // and a 400x400 child (1.0) give setX(300).
                if(((float)ancho_padre/alto_padre)>((float)ancho_hijo/alto_hijo))
                {
                    hijo.setX((ancho_padre-ancho_hijo)/2);
                }
                else
                {
                    hijo.setY((alto_padre-alto_hijo)/2);
                }
            }
        });
    }

    /**
     * Posiciona un elemento en un FrameLayout por su ancho, respetando su relación de aspecto
     * @param a Activity actual
     * @param padre FrameLayout
     * @param hijo Elemento
     * @param porcentaje_x Posición en el eje X
     * @param porcentaje_y Posición En el eje Y
     * @param porcentaje_ancho Ancho del elemento
     * @param relacion_aspecto_w_h Aspect Ratio
     */
    public static void posicionarElementoEnFrameLayoutPorAncho(Activity a, final FrameLayout padre, final View hijo, final float porcentaje_x, final float porcentaje_y, final float porcentaje_ancho, final float relacion_aspecto_w_h){
        padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float ancho_padre = padre.getWidth();
                float alto_padre = padre.getHeight();

                // Position and width are fractions of the parent, and the height follows from the
                // width. A 1000x800 parent with x 0.1, y 0.25, width 0.3 and ratio 1.5 gives X
                // 100, Y 200 and a size of 300x200 px.
                hijo.setX(porcentaje_x*ancho_padre);
                hijo.setY(alto_padre*porcentaje_y);
                int ancho_final_pixeles = (int)(ancho_padre*porcentaje_ancho);
                // Truncation to int happens twice, first on the width and then on the height
                // derived from it.
                int alto_final_pixeles = (int)(ancho_final_pixeles/relacion_aspecto_w_h);
                FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(ancho_final_pixeles, alto_final_pixeles);
                hijo.setLayoutParams(l);
            }
        });
    }

    /**
     * Carga la funcionalidad de una barra preparada para 2 imágenes, una vacía o gris, y otra llena y de color, usando ambas lados del FrameLayout
     * @param a Activity actual
     * @param id_contenedor_vista ID del FrameLayout a implementar
     * @param id_recurso_barra_vacia Barra base (Vacía)
     * @param id_recurso_barra_llena Barra base (Llena)
     * @param id_recurso_imagen_manejador Imagen del manejador
     * @param valor_minimo Valor mínimo (Lado izquierdo)
     * @param valor_maximo Valor máximo (Lado derecho)
     * @param porcentaje_valor_inicial Porcentaje inicial de la barra (de 0 a 1)
     * @param mbl Listener
     */
    public static void cargarFuncionalidadBarraDobleEstado(Activity a, int id_contenedor_vista, final int id_recurso_barra_vacia, final int id_recurso_barra_llena, final int id_recurso_imagen_manejador, float valor_minimo, float valor_maximo, float porcentaje_valor_inicial, ManejadorBarraListener mbl){
        FrameLayout contenedor = (FrameLayout) a.findViewById(id_contenedor_vista);
        cargarFuncionalidadBarraDobleEstado(a, contenedor, id_recurso_barra_vacia, id_recurso_barra_llena, id_recurso_imagen_manejador, valor_minimo, valor_maximo, porcentaje_valor_inicial, mbl);
    }

    /**
     * Carga la funcionalidad de una barra preparada para 2 imágenes, una vacía o gris, y otra llena y de color, usando ambas lados del FrameLayout
     * @param a Activity actual
     * @param contenedor FrameLayout a implementar
     * @param id_recurso_barra_vacia Barra base (Vacía)
     * @param id_recurso_barra_llena Barra base (Llena)
     * @param id_recurso_imagen_manejador Imagen del manejador
     * @param valor_minimo Valor mínimo (Lado izquierdo)
     * @param valor_maximo Valor máximo (Lado derecho)
     * @param porcentaje_valor_inicial Porcentaje inicial de la barra (de 0 a 1)
     * @param mbl Listener
     */
    public static void cargarFuncionalidadBarraDobleEstado(Activity a, FrameLayout contenedor, final int id_recurso_barra_vacia, final int id_recurso_barra_llena, final int id_recurso_imagen_manejador, final float valor_minimo, final float valor_maximo, final float porcentaje_valor_inicial, final ManejadorBarraListener mbl){
        final ImageView vacia = new ImageView(a);
        vacia.setImageResource(id_recurso_barra_vacia);
        final ImageView llena = new ImageView(a);
        llena.setImageResource(id_recurso_barra_llena);
        final ImageView manejador = new ImageView(a);
        manejador.setImageResource(id_recurso_imagen_manejador);
        manejador.setAdjustViewBounds(true);
        // The handle fills the bar's height, and setAdjustViewBounds lets its width follow the
        // image's aspect ratio.
        manejador.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        final FrameLayout contenedor_barra_vacia = new FrameLayout(a);
        // Z-order matters here. The full "vacia" image goes first (bottom), then "llena" wrapped
        // in contenedor_barra_vacia, then the handle on top. Narrowing contenedor_barra_vacia
        // crops llena, so the filled image shows only to the left of the handle.
        contenedor_barra_vacia.addView(llena);
        contenedor.addView(vacia);
        contenedor.addView(contenedor_barra_vacia);

        contenedor.addView(manejador);
        final FrameLayout final_contenedor = contenedor;
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final_contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                vacia.setLayoutParams(new FrameLayout.LayoutParams(final_contenedor.getWidth(),final_contenedor.getHeight()));
                llena.setLayoutParams(new FrameLayout.LayoutParams(final_contenedor.getWidth(),final_contenedor.getHeight()));
                // In the initial state the fill container is porcentaje_valor_inicial of the full
                // width and the handle is centred on its right edge. A 500 px container at 0.4
                // gives 200 px of fill, with the handle at 200 minus half its width.
                contenedor_barra_vacia.setLayoutParams(new FrameLayout.LayoutParams((int)(final_contenedor.getWidth()*porcentaje_valor_inicial),final_contenedor.getHeight()));
                manejador.setX((int)(final_contenedor.getWidth()*porcentaje_valor_inicial)-(manejador.getWidth()/2));
                // The initial value is reported once through onEndMove as a linear map of the
                // fraction. For example, 0.4 with min 10 and max 60 gives 0.4*50+10 = 30.
                mbl.onEndMove(porcentaje_valor_inicial*(valor_maximo-valor_minimo)+valor_minimo);
            }
        });
        // Every touch event moves the fill and the handle to the finger's x, wherever the touch
        // starts inside the container.
        contenedor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                // The fill follows the raw touch x and is clamped only at 0.
                contenedor_barra_vacia.setLayoutParams(new FrameLayout.LayoutParams(Math.max((int)x,0),final_contenedor.getHeight()));
                // The handle's left edge is clamped to [0, width - handle width] so it stays on
                // the bar. With a 500 px container and a 50 px handle, a touch at 10 gives 0 and a
                // touch at 490 gives 450.
                float x_final = Math.min(Math.max(0f, x - (manejador.getWidth() / 2)), final_contenedor.getWidth() - manejador.getWidth());
                manejador.setX(x_final);
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // The reported value divides by the handle's travel (width minus handle
                    // width), not the full width, so the far right gives exactly valor_maximo.
                    // With 500 and 50, x_final 225 gives 225/450 = 0.5. The initial placement
                    // above uses the full width instead. If the handle is as wide as the
                    // container, this is 0/0 and the float result is NaN.
                    mbl.onEndMove((x_final/(float)(final_contenedor.getWidth()-manejador.getWidth()))*(valor_maximo-valor_minimo)+valor_minimo);
                    // Returning true for the other actions keeps the rest of the gesture coming to
                    // this listener. A value is reported only on ACTION_UP, so an ACTION_CANCEL
                    // moves the handle without a report.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Carga la funcionalidad de una barra preparada para 2 imágenes, una vacía o gris, y otra llena y de color, usando ambas lados del FrameLayout
     * @param a Activity actual
     * @param id_contenedor_vista ID del FrameLayout a implementar
     * @param id_recurso_barra_vacia Barra base (Vacía)
     * @param id_recurso_barra_llena Barra base (Llena)
     * @param id_recurso_imagen_manejador Imagen del manejador
     * @param valor_minimo Valor mínimo (Lado inferior)
     * @param valor_maximo Valor máximo (Lado superior)
     * @param porcentaje_valor_inicial Porcentaje inicial de la barra (de 0 a 1)
     * @param mbl Listener
     */
    public static void cargarFuncionalidadBarraDobleEstadoVertical(Activity a, int id_contenedor_vista, final int id_recurso_barra_vacia, final int id_recurso_barra_llena, final int id_recurso_imagen_manejador, float valor_minimo, float valor_maximo, float porcentaje_valor_inicial, ManejadorBarraListener mbl){
        FrameLayout contenedor = (FrameLayout) a.findViewById(id_contenedor_vista);
        cargarFuncionalidadBarraDobleEstadoVertical(a, contenedor, id_recurso_barra_vacia, id_recurso_barra_llena, id_recurso_imagen_manejador, valor_minimo, valor_maximo, porcentaje_valor_inicial, mbl);
    }

    /**
     * Carga la funcionalidad de una barra preparada para 2 imágenes, una vacía o gris, y otra llena y de color, usando ambas lados del FrameLayout
     * @param a Activity actual
     * @param contenedor FrameLayout a implementar
     * @param id_recurso_barra_vacia Barra base (Vacía)
     * @param id_recurso_barra_llena Barra base (Llena)
     * @param id_recurso_imagen_manejador Imagen del manejador
     * @param valor_minimo Valor mínimo (Lado inferior)
     * @param valor_maximo Valor máximo (Lado superior)
     * @param porcentaje_valor_inicial Porcentaje inicial de la barra (de 0 a 1)
     * @param mbl Listener
     */
    public static void cargarFuncionalidadBarraDobleEstadoVertical(Activity a, FrameLayout contenedor, final int id_recurso_barra_vacia, final int id_recurso_barra_llena, final int id_recurso_imagen_manejador, final float valor_minimo, final float valor_maximo, final float porcentaje_valor_inicial, final ManejadorBarraListener mbl){
        final ImageView llena = new ImageView(a);
        llena.setImageResource(id_recurso_barra_llena);
        final ImageView vacia = new ImageView(a);
        vacia.setImageResource(id_recurso_barra_vacia);
        final ImageView manejador = new ImageView(a);
        manejador.setImageResource(id_recurso_imagen_manejador);
        manejador.setAdjustViewBounds(true);
        // The handle fills the bar's width, and its height follows the image's aspect ratio.
        manejador.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        final FrameLayout contenedor_barra_vacia = new FrameLayout(a);
        // The layers are swapped compared with the horizontal bar. "llena" is the full background
        // and "vacia" sits in the cropping container anchored at the top, so the empty image
        // covers everything above the handle and the fill shows below it.
        contenedor_barra_vacia.addView(vacia);
        contenedor.addView(llena);
        contenedor.addView(contenedor_barra_vacia);

        contenedor.addView(manejador);
        final FrameLayout final_contenedor = contenedor;
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final_contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                llena.setLayoutParams(new FrameLayout.LayoutParams(final_contenedor.getWidth(),final_contenedor.getHeight()));
                vacia.setLayoutParams(new FrameLayout.LayoutParams(final_contenedor.getWidth(),final_contenedor.getHeight()));
                // The cropping container's height is the unfilled share, (1 - fraction) of the
                // height. For 400 px at 0.25, that is 300 px of empty bar, with the handle centred
                // on y = 300.
                contenedor_barra_vacia.setLayoutParams(new FrameLayout.LayoutParams(final_contenedor.getWidth(),(int)(final_contenedor.getHeight()*(1f-porcentaje_valor_inicial))));
                manejador.setY((int)(final_contenedor.getHeight()*(1f-porcentaje_valor_inicial))-(manejador.getHeight()/2));
                mbl.onEndMove(porcentaje_valor_inicial*(valor_maximo-valor_minimo)+valor_minimo);
            }
        });
        contenedor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float y = event.getY();
                contenedor_barra_vacia.setLayoutParams(new FrameLayout.LayoutParams(final_contenedor.getWidth(),Math.max((int)y,0)));
                float y_final = Math.min(Math.max(0f, y - (manejador.getHeight() / 2)), final_contenedor.getHeight() - manejador.getHeight());
                manejador.setY(y_final);
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // The top of the track maps to valor_maximo, because the handle's offset over
                    // its travel is inverted. With height 400, handle 40 and y_final 90, 90/360 =
                    // 0.25, so the fraction is 0.75, giving 75 for a 0..100 range.
                    mbl.onEndMove((1f-(y_final/(float)(final_contenedor.getHeight()-manejador.getHeight())))*(valor_maximo-valor_minimo)+valor_minimo);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Carga un RecyclerView en modo colores, para seleccionar por ID de color
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param id_recurso_base Recurso base
     * @param id_recurso_seleccionado Recurso seleccionado
     * @param lista_colores Lista de colores
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerColores(Activity a, int id_recyclerView, int id_recurso_base, int id_recurso_seleccionado, String[] lista_colores, RecyclerColoresListener rcl){
        // This short form gives no shadow layer and an untinted selection marker.
        return cargarRecyclerColores(a,id_recyclerView,id_recurso_base,-1,id_recurso_seleccionado,false,lista_colores,rcl);
    }

    /**
     * Carga un RecyclerView en modo colores, para seleccionar por ID de color
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param id_recurso_base Recurso base
     * @param id_recurso_sombra Recurso con la sombra del aro
     * @param id_recurso_seleccionado Recurso seleccionado
     * @param recurso_seleccionado_tintado Si el recurso de seleccionado es imagen o vector dibuja, establecer en true.
     * @param lista_colores Lista de colores
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerColores(Activity a, int id_recyclerView, int id_recurso_base, int id_recurso_sombra, int id_recurso_seleccionado, boolean recurso_seleccionado_tintado, String[] lista_colores, RecyclerColoresListener rcl){
        // This uses the default RecyclerColoresOpciones: horizontal, no margins and no magic item.
        return cargarRecyclerColores(a,id_recyclerView,id_recurso_base,id_recurso_sombra,id_recurso_seleccionado,recurso_seleccionado_tintado,lista_colores, new RecyclerColoresOpciones(), rcl);
    }
    /**
     * Carga un RecyclerView en modo colores, para seleccionar por ID de color
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param id_recurso_base Recurso base
     * @param id_recurso_sombra Recurso con la sombra del aro
     * @param id_recurso_seleccionado Recurso seleccionado
     * @param recurso_seleccionado_tintado Si el recurso de seleccionado es imagen o vector dibuja, establecer en true.
     * @param lista_colores Lista de colores
     * @param rco Opciones de personalización del RecyclerView de Colores
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerColores(Activity a, int id_recyclerView, int id_recurso_base, int id_recurso_sombra, int id_recurso_seleccionado, boolean recurso_seleccionado_tintado, String[] lista_colores, final RecyclerColoresOpciones rco, RecyclerColoresListener rcl){
        RecyclerView rv = (RecyclerView) a.findViewById(id_recyclerView);
        return cargarRecyclerColores(a,rv,id_recurso_base,id_recurso_sombra,id_recurso_seleccionado,recurso_seleccionado_tintado,lista_colores,rco,rcl);
    }
    /**
     * Carga un RecyclerView en modo colores, para seleccionar por ID de color
     * @param a Activity actual
     * @param rv RecyclerView
     * @param id_recurso_base Recurso base
     * @param id_recurso_sombra Recurso con la sombra del aro
     * @param id_recurso_seleccionado Recurso seleccionado
     * @param recurso_seleccionado_tintado Si el recurso de seleccionado es imagen o vector dibuja, establecer en true.
     * @param lista_colores Lista de colores
     * @param rco Opciones de personalización del RecyclerView de Colores
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerColores(final Activity a, final RecyclerView rv, final int id_recurso_base, final int id_recurso_sombra, final int id_recurso_seleccionado, final boolean recurso_seleccionado_tintado, final String[] lista_colores, final RecyclerColoresOpciones rco, final RecyclerColoresListener rcl){
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size.
        rv.setHasFixedSize(true);
        // A null rco means horizontal, no margins, no magic item and no initial report.
        int orientacion_adaptada = rco!=null?rco.orientacion:LinearLayoutManager.HORIZONTAL;
        rv.setLayoutManager(new LinearLayoutManager(a,orientacion_adaptada,false));

        RecyclerView.Adapter adaptador = new RecyclerView.Adapter() {
            // The selection starts at the options' start index (item 0 without options), so its
            // marker shows before any click.
            int color_seleccionado = rco!=null?rco.indice_seleccionado_inicio:0;
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                FrameLayout frameLayout = new FrameLayout(a);
                return new MyViewHolder(frameLayout);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                final MyViewHolder vh = (MyViewHolder) viewHolder;
                // Holders are recycled, so all layers are removed and rebuilt on every bind.
                vh.padre.removeAllViews();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
                int orientacion_adaptada = 0;
                if(rco!=null)
                    orientacion_adaptada = rco.orientacion;
                else
                    orientacion_adaptada = LinearLayoutManager.HORIZONTAL;
                if(orientacion_adaptada == LinearLayoutManager.VERTICAL){
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                if(rco!=null)
                    layoutParams.setMargins(rco.margen_left,rco.margen_top,rco.margen_right,rco.margen_bottom);
                vh.padre.setLayoutParams(layoutParams);
                ImageView iv = new ImageView(a);
                Bitmap bmp = BitmapFactory.decodeResource(a.getResources(),id_recurso_base);
                Drawable drawable = new BitmapDrawable(a.getResources(), bmp);
                // MULTIPLY tints the base bitmap with the entry's color. Each entry must be a
                // string Color.parseColor accepts, such as "#RRGGBB", or this throws
                // IllegalArgumentException.
                drawable.setColorFilter(Color.parseColor(lista_colores[position]), PorterDuff.Mode.MULTIPLY);
                iv.setImageDrawable(drawable);
                iv.setAdjustViewBounds(true);
                // The listener keeps the index it was bound with. A click reports that index,
                // moves the selection there and rebinds every item so the marker follows.
                iv.setOnClickListener(new View.OnClickListener() {
                    int indice;
                    @Override
                    public void onClick(View view) {
                        rcl.onColorSelected(indice,lista_colores[indice]);
                        color_seleccionado = indice;
                        notifyDataSetChanged();
                    }
                    View.OnClickListener setIndice(int indice) {
                        this.indice = indice;
                        return this;
                    }
                }.setIndice(position));
                vh.padre.addView(iv);
                // Values of 0 or below, such as the -1 from the short overload, skip the shadow
                // layer.
                if(id_recurso_sombra>0) {
                    ImageView iv_aro = new ImageView(a);
                    iv_aro.setImageResource(id_recurso_sombra);
                    iv_aro.setAdjustViewBounds(true);
                    vh.padre.addView(iv_aro);
                }

                // The layer order is tinted base, then shadow, then the selection marker on top.
                // When recurso_seleccionado_tintado is true, the marker is tinted with the same
                // color.
                if(position==color_seleccionado && id_recurso_seleccionado>0) {
                    ImageView iv_seleccion = new ImageView(a);
                    if(recurso_seleccionado_tintado){
                        Bitmap bmp2 = BitmapFactory.decodeResource(a.getResources(),id_recurso_seleccionado);
                        Drawable drawable2 = new BitmapDrawable(a.getResources(), bmp2);
                        drawable2.setColorFilter(Color.parseColor(lista_colores[position]), PorterDuff.Mode.MULTIPLY);
                        iv_seleccion.setImageDrawable(drawable2);
                    }
                    else
                        iv_seleccion.setImageResource(id_recurso_seleccionado);
                    iv_seleccion.setAdjustViewBounds(true);
                    vh.padre.addView(iv_seleccion);
                }
                if(rco!=null){
                    if(rco.magico){
                        // With magico set, item 0 shows id_recurso_magico untinted, and its click
                        // goes to onClickListenerMagico instead of onColorSelected. That listener
                        // must be set. The shadow and marker layers still apply.
                        if(position==0){
                            iv.setImageResource(rco.id_recurso_magico);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rco.onClickListenerMagico.onClick(view);
                                    color_seleccionado = position;
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public int getItemCount() {
                return lista_colores.length;
            }
        };
        rv.setAdapter(adaptador);
        rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(rco!=null){
                    // An indice_seleccionado_inicio of 0 or more reports that item once after the
                    // first layout, and a negative value reports nothing. It must be an index of
                    // lista_colores.
                    if(rco.indice_seleccionado_inicio>=0)
                        rcl.onColorSelected(rco.indice_seleccionado_inicio,lista_colores[rco.indice_seleccionado_inicio]);
                }
            }
        });
        return adaptador;
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param num_elementos Número de elementos
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, int num_elementos, int id_recurso_fondo, int id_recurso_premium, String prefijo_recursos, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl) {
        // The default start index is 1, so prefix-based names begin at prefix followed by "_1".
        return cargarRecyclerElementos(a,id_recyclerView, num_elementos,1,id_recurso_fondo,id_recurso_premium,prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param rv RecyclerView
     * @param num_elementos Número de elementos
     * @param indice_inicio Índice de inicio
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(Activity a, RecyclerView rv, int num_elementos, int indice_inicio, int id_recurso_fondo, int id_recurso_premium, String prefijo_recursos, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl) {
        // This passes an empty background color and no dataset, so resources come from the prefix.
        return cargarRecyclerElementos(a,rv, num_elementos,indice_inicio,"",id_recurso_fondo,id_recurso_premium,null,prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param num_elementos Número de elementos
     * @param indice_inicio Índice de inicio
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, int num_elementos, int indice_inicio, int id_recurso_fondo, int id_recurso_premium, String prefijo_recursos, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl) {
        return cargarRecyclerElementos(a,id_recyclerView, num_elementos,indice_inicio,"",id_recurso_fondo,id_recurso_premium,null,prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param num_elementos Número de elementos
     * @param color_fondo Color de fondo (Tipo #000000)
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    private static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, int num_elementos, String color_fondo, int id_recurso_fondo, int id_recurso_premium, String prefijo_recursos, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl) {
        return cargarRecyclerElementos(a,id_recyclerView, num_elementos,1,color_fondo,id_recurso_fondo,id_recurso_premium,null,prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param num_elementos Número de elementos
     * @param color_fondo Color de fondo (Tipo #000000)
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, int num_elementos, String color_fondo, int id_recurso_premium, String prefijo_recursos, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl) {
        // The -1 background resource means no background layer is added.
        return cargarRecyclerElementos(a,id_recyclerView, num_elementos,1,color_fondo,-1,id_recurso_premium,null,prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param id_recyclerView ID del RecyclerView
     * @param num_elementos Número de elementos
     * @param indice_inicio Índice de inicio
     * @param color_fondo Color de fondo (Tipo #000000)
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param dataset_recursos Dataset de recursos, en lugar de usar un prefijo de recurso, puedes crear un array con los IDs de los recursos a usar y esta función los distribuirá en el RecyclerView. (Si usas null, se usará cualquier recurso estipulado arriba, de lo contrario debe usar "")
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    private static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, int num_elementos, int indice_inicio, String color_fondo, int id_recurso_fondo, int id_recurso_premium, ArrayList<Integer> dataset_recursos, String prefijo_recursos, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl) {
        RecyclerView rv = (RecyclerView) a.findViewById(id_recyclerView);
        return cargarRecyclerElementos(a,rv, num_elementos,indice_inicio,color_fondo,id_recurso_fondo,id_recurso_premium,dataset_recursos,prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Activity actual
     * @param rv RecyclerView
     * @param num_elementos Número de elementos
     * @param indice_inicio Índice de inicio
     * @param color_fondo Color de fondo (Tipo #000000)
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param dataset_recursos Dataset de recursos, en lugar de usar un prefijo de recurso, puedes crear un array con los IDs de los recursos a usar y esta función los distribuirá en el RecyclerView. (Si usas null, se usará cualquier recurso estipulado arriba, de lo contrario debe usar "")
     * @param prefijo_recursos Prefijo de los elementos en los recursos (Sin su número final ni con su "_")
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    private static RecyclerView.Adapter cargarRecyclerElementos(final Activity a, final RecyclerView rv, final int num_elementos, final int indice_inicio, final String color_fondo, final int id_recurso_fondo, final int id_recurso_premium, final ArrayList<Integer> dataset_recursos, final String prefijo_recursos, final int margen_entre_elementos, final boolean[] elementos_premium, final float proporcion, final RecyclerElementosListener rcl) {
        rv.setHasFixedSize(true);
        // Elements always scroll horizontally.
        rv.setLayoutManager(new LinearLayoutManager(a,LinearLayoutManager.HORIZONTAL,false));
        RecyclerView.Adapter adaptador = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                FrameLayout frameLayout = new FrameLayout(a);
                return new MyViewHolder(frameLayout);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int posicion) {
                final MyViewHolder vh = (MyViewHolder) viewHolder;
                vh.padre.removeAllViews();
                FrameLayout frameLayout = new FrameLayout(a);
                ImageView iv = new ImageView(a);
                // With proporcion > 0, the image height is the RecyclerView height minus both
                // margins, and the width follows from it. Height 200, margin 10 and proporcion
                // 0.75 give 135x180 px. Otherwise the image sizes itself.
                if(proporcion>0)
                    iv.setLayoutParams(new FrameLayout.LayoutParams((int)(((float)(rv.getHeight()-margen_entre_elementos*2)*proporcion)),rv.getHeight()-margen_entre_elementos*2));
                int id_recurso = 0;
                // A non-empty prefix with no dataset looks up a drawable named prefix, "_" and
                // indice_inicio+posicion; prefix "img", start 1 and position 2 give "img_3". An
                // empty prefix with a dataset uses that dataset entry.
                // Any other combination leaves the id at 0. getIdentifier also returns 0 when no
                // drawable has that name.
                if(prefijo_recursos.length()>0 && dataset_recursos==null)
                    id_recurso = a.getResources().getIdentifier(prefijo_recursos+"_"+(indice_inicio+posicion),"drawable",a.getPackageName());
                else
                if(prefijo_recursos.length()<=0 && dataset_recursos!=null)
                    id_recurso = dataset_recursos.get(posicion);
                iv.setImageResource(id_recurso);
                // Values of 0 or below, such as the -1 from the colour-string overload, skip the
                // background layer. When present, that layer sits under the image.
                if(id_recurso_fondo>0) {
                    ImageView iv_aro = new ImageView(a);
                    iv_aro.setImageResource(id_recurso_fondo);
                    iv_aro.setAdjustViewBounds(true);
                    frameLayout.addView(iv_aro);
                }
                // An empty color string skips the background, and a string parseColor rejects is
                // ignored. color_fondo and prefijo_recursos must not be null.
                if(color_fondo.length()>0){
                    try {
                        iv.setBackgroundColor(Color.parseColor(color_fondo));
                    }
                    catch (Exception e){}
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(margen_entre_elementos,margen_entre_elementos,margen_entre_elementos,margen_entre_elementos);
                frameLayout.setLayoutParams(layoutParams);
                iv.setAdjustViewBounds(true);
                frameLayout.addView(iv);
                // An element is premium only if the array has a true flag at this position; a null
                // or shorter array makes the remaining elements non-premium. The premium image
                // goes on top, and clicks go to onPremiumElementSelected.
                if(elementos_premium!=null && posicion<elementos_premium.length && elementos_premium[posicion]){
                    ImageView iv_premium = new ImageView(a);
                    iv_premium.setImageResource(id_recurso_premium);
                    iv_premium.setAdjustViewBounds(true);
                    frameLayout.addView(iv_premium);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        int indice;
                        @Override
                        public void onClick(View view) {
                            rcl.onPremiumElementSelected(vh, indice);
                        }
                        View.OnClickListener setIndice(int indice) {
                            this.indice = indice;
                            return this;
                        }
                    }.setIndice(indice_inicio+posicion));
                }
                else{
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        int indice;
                        @Override
                        public void onClick(View view) {
                            rcl.onElementSelected(vh,indice);
                        }
                        View.OnClickListener setIndice(int indice) {
                            this.indice = indice;
                            return this;
                        }
                    }.setIndice(indice_inicio+posicion));
                }

                vh.padre.addView(frameLayout);
                // This is called on every bind, so the same index can be reported many times as
                // views scroll and recycle.
                rcl.onElementCreated(vh,posicion+indice_inicio);
            }

            @Override
            public int getItemCount() {
                return num_elementos;
            }
        };
        rv.setAdapter(adaptador);
        return adaptador;
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Actividad actual
     * @param id_recyclerView ID del RecyclerView
     * @param lista_recursos Lista con los IDs de los recursos a usar.
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, ArrayList<Integer> lista_recursos, int id_recurso_fondo, int id_recurso_premium, int margen_entre_elementos, boolean[] elementos_premium, float proporcion, RecyclerElementosListener rcl){
        // The start index is 0 and the prefix is empty, so the list is used in order and indices
        // equal list positions.
        return cargarRecyclerElementos(a,id_recyclerView, lista_recursos.size(),0,"",id_recurso_fondo,id_recurso_premium,lista_recursos,"",margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Carga un RecyclerView en modo elementos, ideal para imagenes
     * @param a Actividad actual
     * @param id_recyclerView ID del RecyclerView
     * @param lista_recursos Lista con los IDs de los recursos a usar.
     * @param id_recurso_fondo ID del recurso de fondo para entregar de fondo al elemento
     * @param id_recurso_premium ID del recurso premium a mostrar sobre aquellos que estén etiquetados como premium, usar 0 para no usar
     * @param margen_entre_elementos Margen entre cada elemento
     * @param elementos_premium Array con el mismo tamaño que "num_elementos" y una flag p/cada uno marcando si es premium (true) o no (false)
     * @param proporcion Proporción del ancho de los elementos, 0 pa que sea fijo
     * @param rcl Listener
     * @return Adapter del RecyclerView cargado
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(Activity a, int id_recyclerView, ArrayList<Integer> lista_recursos, int id_recurso_fondo, int id_recurso_premium, int margen_entre_elementos, ArrayList<Boolean> elementos_premium, float proporcion, RecyclerElementosListener rcl){
        // The Boolean list is copied into an array; a null element throws on unboxing.
        boolean[] lista_premium = new boolean[elementos_premium.size()];
        for(int x=0;x<lista_premium.length;x++)
            lista_premium[x] = elementos_premium.get(x);
        return cargarRecyclerElementos(a,id_recyclerView, lista_recursos.size(),0,"",id_recurso_fondo,id_recurso_premium,lista_recursos,"",margen_entre_elementos,lista_premium,proporcion,rcl);
    }

    /**
     * Intenta ajustar los textos dentro de los TextView a un tamaño igual
     * @param a Activity actual
     * @param ids_tv IDs de los TextView
     */
    public static  void igualarTamTextos(final Activity a, final int[] ids_tv){
        try {
            // An empty ids_tv, or an id that is missing or is not a TextView, throws, and the
            // catches swallow it, so no sizes are applied. The listener is on the first id only,
            // and all the TextViews must be laid out by the time it fires.
            a.findViewById(ids_tv[0]).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    a.findViewById(ids_tv[0]).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        ArrayList<TextView> tvs = new ArrayList<>();
                        // 999 px is only a starting bound, so the smallest real text size replaces
                        // it.
                        float tam_min = 999.0f;
                        for(int x=0;x<ids_tv.length;x++){
                            TextView tv = (TextView)a.findViewById(ids_tv[x]);
                            tvs.add(tv);
                            tam_min = Math.min(tam_min,tv.getTextSize());
                        }
                        for(int x=0;x<ids_tv.length;x++){
                            TextView tv = tvs.get(x);
                            // Every TextView gets uniform autosize from one pixel below the
                            // smallest size up to the smallest size itself, with a 10 px step. A
                            // smallest size of 42.5 px gives the range 41 to 42.
                            tv.setAutoSizeTextTypeUniformWithConfiguration((int) tam_min - 1, (int) tam_min, 10, TypedValue.COMPLEX_UNIT_PX);
                        }
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){}
    }

    /**
     * Ajusta el tamaño del texto de un TextView para que quepa en sus límites alto y ancho
     * @param a Activity actual
     * @param tv TextView
     */
    public static  void ajustarTamanyoTexto(final Activity a, final TextView tv){
        final String str = tv.getText().toString();
        ajustarTamanyoTexto(a, tv, str);
    }

    /**
     * Ajusta el tamaño del texto de un TextView para que quepa en sus límites alto y ancho
     * @param a Activity actual
     * @param tv TextView
     * @param str Texto a ajustar
     */
    public static  void ajustarTamanyoTexto(final Activity a, final TextView tv, final String str){
        ViewTreeObserver.OnGlobalLayoutListener o = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup rootView = (ViewGroup) a.findViewById(android.R.id.content).getRootView();
                // An invisible FrameLayout with the TextView's current size is attached to the
                // root view, so the text can be measured without changing the visible TextView.
                FrameLayout padre = new FrameLayout(a);
                padre.setAlpha(0f);
                padre.setLayoutParams(new ViewGroup.LayoutParams(tv.getWidth(), tv.getHeight()));
                rootView.addView(padre);

                TextView hijo = new TextView(a);
                hijo.setText(str);
                // Only the typeface is copied to the probe, so every other text setting is judged
                // at its default.
                hijo.setTypeface(tv.getTypeface());
                // This first size is in the default unit (sp), while every later probe and the
                // final result are in pixels.
                hijo.setTextSize(1f);
                hijo.setLayoutParams(new ViewGroup.LayoutParams(tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                padre.addView(hijo);
                // Búsqueda binaria del tamaño de texto que cabe en el alto del TextView
                hijo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    float tam_min = 1f;
                    float tam_max = 999.0f;

                    @Override
                    public void onGlobalLayout() {
                        float actual = hijo.getTextSize();
                        // Only the height is tested. hijo has the TextView's fixed width and wraps
                        // its height, so a larger size adds wrapped lines until the text no longer
                        // fits in padre.
                        if (hijo.getHeight() < padre.getHeight())
                            tam_min = actual;
                        else
                            tam_max = actual;
                        // Each step sets the next probe to the midpoint of the current bounds.
                        // Starting from 1 and 999 px, the first probe is 500 px. If that
                        // overflows, tam_max becomes 500 and the next probe is 250.5, and so on
                        // until the bounds are under 2 px apart, which takes about ten layout
                        // passes.
                        hijo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_max / 2f - tam_min / 2f + tam_min);
                        hijo.postInvalidate();
                        if (tam_max - tam_min < 2f) {
                            hijo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // tam_min is the largest size seen to fit. It is applied in pixels to
                            // the real TextView before the probe container is taken off the root
                            // view.
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_min);
                            rootView.removeView(padre);
                        }

                    }
                });

            }
        };
        tv.getViewTreeObserver().addOnGlobalLayoutListener(o);
    }


    /**
     * Options for cargarRecyclerColores. The defaults mean horizontal, no margins and no magic
     * item. magico needs both id_recurso_magico and onClickListenerMagico to be set.
     */
    public static class RecyclerColoresOpciones{
        public View.OnClickListener onClickListenerMagico;
        public int margen_left = 0;
        public int margen_right = 0;
        public int margen_top = 0;
        public int margen_bottom = 0;
        public int orientacion = LinearLayoutManager.HORIZONTAL;
        public boolean magico = false;
        public int id_recurso_magico = 0;
        public int indice_seleccionado_inicio = 0;
    }
    /**
     * Every item view must be a FrameLayout, since the cast fails for anything else. padre is the
     * container that is cleared and refilled on each bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout padre;

        public MyViewHolder(View v) {
            super(v);
            padre = (FrameLayout) v;
        }
    }

    /**
     * This receives the clicked index and its string from lista_colores.
     */
    public interface RecyclerColoresListener{
        void onColorSelected(int indice, String str);
    }

    /**
     * indice is indice_inicio plus the adapter position.
     */
    public interface RecyclerElementosListener{
        void onElementSelected(MyViewHolder vh, int indice);
        void onPremiumElementSelected(MyViewHolder vh, int indice);
        void onElementCreated(MyViewHolder vh, int indice);
    }

    /**
     * valor is the bar fraction mapped linearly onto valor_minimo..valor_maximo. It is sent once
     * after the first layout and again on each ACTION_UP.
     */
    public interface ManejadorBarraListener {
        void onEndMove(float valor);
    }
}
