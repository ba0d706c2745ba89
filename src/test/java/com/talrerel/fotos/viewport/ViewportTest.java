/*
 * Robolectric tests of In_DrawViewPort layers as AnyadirMarco stacks them: a photo viewport that
 * cannot be selected, under a viewport for stickers and text with 22 fonts, in a 600×900 dp mdpi
 * window. tocar builds real multi-pointer MotionEvents and sends them from the root, so
 * hit-testing through both layers runs as on a device; arrastrar and dosDedos build drags, pinches
 * and rotations from it. Results are read from each Layer's matrix (valores, caja) or from the
 * root drawn into a bitmap (pantalla). Most steps run esperar first, because new views have no
 * size until the looper has run layout.
 */
package com.talrerel.fotos.viewport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/**
 * El visor de capas tal como lo monta AnyadirMarco: idvp con la foto (no seleccionable) debajo e
 * idvp2 con pegatinas, textos y las 22 tipografías encima.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp-mdpi")
public class ViewportTest {

    /**
     * Font assets added to idvp2 in this order, with fuente1 last.
     */
    private static final String[] FUENTES = {"fuente2.ttf", "fuente3.ttf", "fuente4.otf", "fuente5.ttf",
            "fuente6.ttf", "fuente7.otf", "fuente8.ttf", "fuente9.otf", "fuente10.ttf", "fuente11.otf",
            "fuente12.ttf", "fuente13.ttf", "fuente14.ttf", "fuente15.ttf", "fuente16.otf", "fuente17.ttf",
            "fuente18.ttf", "fuente19.otf", "fuente20.otf", "fuente21.ttf", "fuente22.ttf", "fuente1.ttf"};

    /**
     * FrameLayout draws and hit-tests its children last-added first, so capaTexto (idvp2) gets
     * touches before img (idvp).
     */
    AppCompatActivity act;
    FrameLayout raiz;
    In_DrawViewPort idvp, idvp2;
    /**
     * tiempo is the fake event clock, advanced 50 ms per event; inicio keeps the down time of the
     * gesture in progress.
     */
    long inicio, tiempo = SystemClock.uptimeMillis();

    @Before
    public void montar() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        raiz = new FrameLayout(act);
        FrameLayout img = new FrameLayout(act), capaTexto = new FrameLayout(act);
        raiz.addView(img);
        raiz.addView(capaTexto);
        act.setContentView(raiz);
        // The activity gets a layout pass before the viewports are added.
        esperar();

        idvp = new In_DrawViewPort(act);
        // The photo viewport is made non-selectable, as the photo layer is in AnyadirMarco.
        idvp.setSeleccionable(false);
        img.addView(idvp);
        idvp2 = new In_DrawViewPort(act);
        // Paths are relative to the assets folder.
        for (String f : FUENTES) idvp2.texto_add_fuente("fonts/" + f);
        capaTexto.addView(idvp2);
        esperar();
    }

    private void esperar() {
        // Runs 50 ms of fake time on the main looper, so posted layout and draw callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Bitmap bitmap(int ancho, int alto, int color) {
        Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private Bitmap pantalla() {
        esperar();
        // Draws the whole stack into a bitmap the size of the root after layout settles, so
        // asserts see what the screen would show.
        Bitmap b = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(b));
        return b;
    }

    /** Envía un evento a la pantalla; xy son las coordenadas de cada dedo. */
    private void tocar(int accion, float... xy) {
        // xy holds x,y pairs, so four floats make two fingers; an odd trailing value is dropped by
        // the division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Finger i always keeps id i, so moves are matched to the same finger across events.
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        // Events are 50 ms apart, so two down/up pairs fall well within the platform's double-tap
        // timeout.
        tiempo += 50;
        if (accion == MotionEvent.ACTION_DOWN) {
            // antes de tocar, el layout de lo añadido (los ViewPort nuevos aún no tienen tamaño)
            esperar();
            // The down time stays fixed for every later event of the gesture, as MotionEvent
            // expects.
            inicio = tiempo;
        }
        // Sent to the root, so the FrameLayout's own dispatch decides which viewport receives it.
        raiz.dispatchTouchEvent(MotionEvent.obtain(inicio, tiempo, accion, n, pp, pc, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void arrastrar(float x0, float y0, float dx, float dy) {
        tocar(MotionEvent.ACTION_DOWN, x0, y0);
        // A half-way move gives the handler an intermediate step before the final position.
        tocar(MotionEvent.ACTION_MOVE, x0 + dx / 2, y0 + dy / 2);
        tocar(MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy);
        tocar(MotionEvent.ACTION_UP, x0 + dx, y0 + dy);
    }

    /** Dos dedos en (cx, cy) ± r·(cos a, sin a), pasando por los ángulos y radios dados. */
    private void dosDedos(float cx, float cy, float[] radios, float[] grados) {
        // Step i puts the fingers symmetrically about (cx, cy). For example, radius 110 at 0°
        // gives x = cx−110 and cx+110 at height cy. The first step presses finger 0 and then
        // finger 1, and the last step lifts finger 1 and then finger 0.
        for (int i = 0; i < radios.length; i++) {
            double a = Math.toRadians(grados[i]);
            float dx = (float) (radios[i] * Math.cos(a)), dy = (float) (radios[i] * Math.sin(a));
            if (i == 0) {
                tocar(MotionEvent.ACTION_DOWN, cx - dx, cy - dy);
                // The pointer index shifted into the action says which finger went down: index 1,
                // the second one.
                tocar(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - dx, cy - dy, cx + dx, cy + dy);
            } else tocar(MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
            if (i == radios.length - 1) {
                tocar(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - dx, cy - dy, cx + dx, cy + dy);
                tocar(MotionEvent.ACTION_UP, cx - dx, cy - dy);
            }
        }
    }

    /**
     * The nine matrix values, indexed with constants such as MTRANS_X and MSCALE_X.
     */
    private static float[] valores(Layer l) {
        float[] v = new float[9];
        l.getMatrix().getValues(v);
        return v;
    }

    /**
     * On-screen box: the layer's own bounds mapped through its matrix.
     */
    private static RectF caja(Layer l) {
        RectF r = new RectF(l.getBounds());
        l.getMatrix().mapRect(r);
        return r;
    }

    private ArrayList<LayerTexto> textos() {
        // Text layers of the top viewport only, in layer order, skipping stickers.
        ViewPort vp = idvp2.getUpperViewPort();
        ArrayList<LayerTexto> lista = new ArrayList<LayerTexto>();
        for (int i = 0; i < vp.getNumLayers(); i++) if (vp.getLayerAt(i) instanceof LayerTexto) lista.add((LayerTexto) vp.getLayerAt(i));
        return lista;
    }

    /** Como AnyadirMarco.cambiarMarco. */
    private void cambiarMarco(int[] anterior, int[] nuevo) {
        // Stores the current frame's text layers under its ids, empties the viewport, then loads
        // the new frame's texts, including any stored for it earlier.
        In_ViewPort_gestorTextosPredefinidos.guardarInfoLayersTexto(anterior[0], anterior[1], idvp2);
        idvp2.vaciarTextos();
        In_ViewPort_gestorTextosPredefinidos.cargarInfoLayersTexto(nuevo[0], nuevo[1], idvp2, act);
        esperar();
    }

    /**
     * Scans categories 1–31 and frames 1–20 for the first frame whose first-text x resource exists
     * (or does not), which tells frames with predefined texts from those without.
     */
    private int[] marco(boolean conTextos) {
        for (int c = 1; c <= 31; c++)
            for (int f = 1; f <= 20; f++)
                if ((act.getResources().getIdentifier("marco_" + c + "_" + f + "_0_x", "integer", act.getPackageName()) > 0) == conTextos)
                    return new int[]{c, f};
        throw new AssertionError("no hay marco " + (conTextos ? "con" : "sin") + " textos");
    }

    private int entero(int[] m, String clave) {
        // Reads the first text's integer resource for a frame; for example frame {3, 2} and key x
        // read marco_3_2_0_x.
        return act.getResources().getInteger(act.getResources().getIdentifier("marco_" + m[0] + "_" + m[1] + "_0_" + clave, "integer", act.getPackageName()));
    }

    @Test
    public void laPegatinaYLaFotoRellenandoSeDibujan() {
        // A 40×30 photo filled and centred in the lower viewport, with a 100×60 sticker on top.
        idvp.addLayerFillCenter(bitmap(40, 30, Color.RED));
        idvp2.addLayer(bitmap(100, 60, Color.BLUE));
        Bitmap p = pantalla();
        int cx = raiz.getWidth() / 2, cy = raiz.getHeight() / 2;

        // la pegatina ocupa medio ancho (300 px) centrada; alrededor y en las esquinas, la foto
        assertEquals(Color.BLUE, p.getPixel(cx, cy));
        // The sticker keeps its 100:60 shape, so 300 px wide makes it 180 px high (cx±150, cy±90):
        // 148 px is inside it, 153 px and 92 px are outside.
        assertEquals(Color.BLUE, p.getPixel(cx - 148, cy));
        assertEquals(Color.RED, p.getPixel(cx - 153, cy));
        assertEquals(Color.RED, p.getPixel(cx, cy - 92));
        assertEquals(Color.RED, p.getPixel(1, 1));
        assertEquals(Color.RED, p.getPixel(raiz.getWidth() - 2, raiz.getHeight() - 2));
    }

    @Test
    public void arrastrarPellizcarYGirarCambianLaMatrizDelLayerTocado() {
        Layer l = idvp2.addLayer(bitmap(100, 60, Color.BLUE));
        int cx = raiz.getWidth() / 2, cy = raiz.getHeight() / 2;
        float[] antes = valores(l);

        // Dragging from the layer's centre moves its translation by exactly the finger movement,
        // within half a pixel.
        arrastrar(cx, cy, 40, -30);
        assertEquals(antes[Matrix.MTRANS_X] + 40, valores(l)[Matrix.MTRANS_X], 0.5f);
        assertEquals(antes[Matrix.MTRANS_Y] - 30, valores(l)[Matrix.MTRANS_Y], 0.5f);

        float escala = valores(l)[Matrix.MSCALE_X];
        // A pinch centred where the layer now sits, with the fingers spreading from 110 to 190 px:
        // the scale must grow by more than 20%.
        dosDedos(cx + 40, cy - 30, new float[]{110, 130, 150, 170, 190}, new float[]{0, 0, 0, 0, 0});
        assertTrue(valores(l)[Matrix.MSCALE_X] > escala * 1.2f);

        // Turning from 0° to 30° at a constant radius. For a rotated and scaled matrix,
        // atan2(skewY, scaleX) is the angle, which must be 30 within a degree.
        dosDedos(cx + 40, cy - 30, new float[]{110, 110, 110, 110, 110, 110, 110}, new float[]{0, 5, 10, 15, 20, 25, 30});
        float[] v = valores(l);
        assertEquals(30, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 1);
    }

    @Test
    public void unToqueEnZonaVaciaOTransparentePasaAlViewportDeDebajo() {
        idvp.addLayerFillCenter(bitmap(40, 30, Color.RED));
        Layer foto = idvp.getUpperViewPort().getLayerAt(0);
        // pegatina con la mitad izquierda transparente
        Bitmap b = bitmap(100, 60, Color.BLUE);
        // Blanks the left half of the sticker, leaving blue only in columns 50–99.
        for (int x = 0; x < 50; x++) for (int y = 0; y < 60; y++) b.setPixel(x, y, Color.TRANSPARENT);
        Layer pegatina = idvp2.addLayer(b);
        float fotoX = valores(foto)[Matrix.MTRANS_X], pegatinaX = valores(pegatina)[Matrix.MTRANS_X];

        // The first drag is at a corner outside the sticker; the second is 100 px left of centre,
        // on the sticker's transparent half (the sticker spans cx±150). Both reach the photo,
        // moving it 80 px in total, and the sticker stays put.
        arrastrar(20, 20, 40, 0);
        arrastrar(raiz.getWidth() / 2 - 100, raiz.getHeight() / 2, 40, 0);
        assertEquals(fotoX + 80, valores(foto)[Matrix.MTRANS_X], 0.5f);
        assertEquals(pegatinaX, valores(pegatina)[Matrix.MTRANS_X], 0f);

        // The same drag on the opaque right half moves the sticker instead.
        arrastrar(raiz.getWidth() / 2 + 100, raiz.getHeight() / 2, 40, 0);
        assertEquals(pegatinaX + 40, valores(pegatina)[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void textosDelFormularioYPredefinidosEnSuCajaSobrevivenAlCambioDeMarcoYSeVacian() {
        int[] conTextos = marco(true), sinTextos = marco(false);
        // One entry for each of the 31 categories that marco scans.
        In_ViewPort_gestorTextosPredefinidos.inicializar(new int[]{20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
                20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20});
        // Added first, so the end of the test can check that vaciarTextos keeps non-text layers.
        Layer pegatina = idvp2.addLayer(bitmap(100, 60, Color.BLUE));
        In_ViewPort_gestorTextosPredefinidos.cargarInfoLayersTexto(conTextos[0], conTextos[1], idvp2, act);
        esperar();

        // el primer texto predefinido, dentro de su caja (milésimas del visor) y pegado a su alineación
        LayerTexto predefinido = textos().get(0);
        // Box resources are in thousandths of the viewport: x = 100 on a 600 px viewport is 60 px.
        // Integer division truncates, hence the 1 px tolerances.
        float x = entero(conTextos, "x") * idvp2.getWidth() / 1000, w = entero(conTextos, "w") * idvp2.getWidth() / 1000;
        float y = entero(conTextos, "y") * idvp2.getHeight() / 1000, h = entero(conTextos, "h") * idvp2.getHeight() / 1000;
        RectF r = caja(predefinido);
        assertTrue(r.toString(), r.left >= x - 1 && r.right <= x + w + 1 && r.top >= y - 1 && r.bottom <= y + h + 1);
        // The text is scaled to fit, so it fills its box in either width or height.
        assertTrue(r.toString(), Math.abs(r.width() - w) < 1 || Math.abs(r.height() - h) < 1);
        assertEquals(entero(conTextos, "alineamiento"), predefinido.alineamiento);
        int alineamiento = entero(conTextos, "alineamiento");
        // The expected left edge is the box start for VIEW_START, the box end minus the text width
        // for VIEW_END, and centred otherwise. For example, a 60–360 box with a 200 px centred
        // text gives 110.
        float esperado = alineamiento == View.TEXT_ALIGNMENT_VIEW_START ? x : alineamiento == View.TEXT_ALIGNMENT_VIEW_END ? x + w - r.width() : x + (w - r.width()) / 2;
        assertEquals(esperado, r.left, 1);

        // texto escrito en el formulario: centrado en el visor
        int predefinidos = textos().size();
        // Opens the text form, types into it, and accepts through the form's own button; this adds
        // a text layer and hides the form.
        idvp2.texto_mostrarOcultar();
        idvp2.input.setText("Hola");
        idvp2.root_fullscreen.findViewById(R.id.aceptarTexto).performClick();
        esperar();
        assertEquals(predefinidos + 1, textos().size());
        assertEquals(View.GONE, idvp2.root_fullscreen.getVisibility());
        LayerTexto escrito = textos().get(predefinidos);
        assertEquals("Hola", escrito.texto);
        // Typed text is placed at the centre of the viewport.
        assertEquals(idvp2.getWidth() / 2f, caja(escrito).centerX(), 1);
        assertEquals(idvp2.getHeight() / 2f, caja(escrito).centerY(), 1);

        // otro marco sin textos y vuelta: vuelven los mismos textos donde estaban
        ArrayList<float[]> matrices = new ArrayList<float[]>();
        // Each text's x translation is saved before leaving, to compare on return.
        for (LayerTexto t : textos()) matrices.add(valores(t));
        // A frame without texts leaves no text layers. Returning brings back the predefined texts
        // and the typed one, in the same order and at exactly the same x.
        cambiarMarco(conTextos, sinTextos);
        assertEquals(0, textos().size());
        cambiarMarco(sinTextos, conTextos);
        assertEquals(predefinidos + 1, textos().size());
        assertEquals("Hola", textos().get(predefinidos).texto);
        for (int i = 0; i < matrices.size(); i++) assertEquals(matrices.get(i)[Matrix.MTRANS_X], valores(textos().get(i))[Matrix.MTRANS_X], 0f);

        idvp2.vaciarTextos();
        assertEquals(0, textos().size());
        // vaciarTextos removes only the text layers; the sticker remains at index 0.
        assertEquals(pegatina, idvp2.getUpperViewPort().getLayerAt(0));
    }

    @Test
    public void dobleToqueEnUnTextoLoEditaYAlAceptarLoSustituye() {
        // Text "Hola" in font 3, red and centred, placed at 100,100 with size 200×50, so the taps
        // below at (200,125) land inside it.
        idvp2.addLayerTexto(act, bitmap(200, 50, Color.BLACK), "Hola", idvp2.getFuente(3), Color.RED, View.TEXT_ALIGNMENT_CENTER, 100, 100, 200, 50);
        float[] antes = valores(textos().get(0));

        // Two down/up pairs 100 ms apart make a double tap, which opens the form filled with the
        // layer's text, colour and typeface.
        tocar(MotionEvent.ACTION_DOWN, 200, 125);
        tocar(MotionEvent.ACTION_UP, 200, 125);
        tocar(MotionEvent.ACTION_DOWN, 200, 125);
        tocar(MotionEvent.ACTION_UP, 200, 125);
        assertTrue(idvp2.texto_isVisible());
        assertEquals("Hola", idvp2.input.getText().toString());
        assertEquals(Color.RED, idvp2.input.getCurrentTextColor());
        assertEquals(idvp2.getFuente(3), idvp2.input.getTypeface());

        idvp2.input.setText("Adiós");
        // Accepting replaces the layer in place: there is still one text, at the same position.
        idvp2.root_fullscreen.findViewById(R.id.aceptarTexto).performClick();
        esperar();
        assertEquals(1, textos().size());
        assertEquals("Adiós", textos().get(0).texto);
        assertEquals(antes[Matrix.MTRANS_X], valores(textos().get(0))[Matrix.MTRANS_X], 0f);
    }

    @Test
    public void borrarQuitaElLayerSeleccionado() {
        idvp.addLayerFillCenter(bitmap(40, 30, Color.RED));
        Layer foto = idvp.getUpperViewPort().getLayerAt(0);
        idvp2.addLayer(bitmap(100, 60, Color.BLUE));
        Layer pegatina = idvp2.addLayer(bitmap(100, 60, Color.GREEN));
        // A drag at the centre selects the top sticker, the green one added last.
        arrastrar(raiz.getWidth() / 2, raiz.getHeight() / 2, 10, 10);
        esperar();
        assertEquals(pegatina, idvp2.getLayerseleccionada());
        // The selected layer shows the close button, which deletes it.
        assertEquals(View.VISIBLE, idvp2.cerrar.getVisibility());

        idvp2.cerrar.performClick();
        ViewPort vp = idvp2.getUpperViewPort();
        // Only the selected sticker is removed; the blue one stays and the photo in the other
        // viewport is untouched.
        assertEquals(1, vp.getNumLayers());
        assertNotEquals(pegatina, vp.getLayerAt(0));
        assertEquals(foto, idvp.getUpperViewPort().getLayerAt(0));
    }

    @Test
    public void unTrazoConElTamanyoElegidoYDeshacer() {
        // el tamaño se elige antes de pintar, como en ZActivityDebug: 40 → trazo de 40·600·0,25 % = 60 px
        idvp2.setTamanyoTrazo(40f);
        // Paint mode returns the DrawView whose bitmap holds the strokes.
        DrawView dv = idvp2.activarModoPintar();
        esperar();
        tocar(MotionEvent.ACTION_DOWN, 100, 300);
        // A horizontal stroke at y = 300 from x 100 to 500, in 50 px steps.
        for (int x = 150; x <= 500; x += 50) tocar(MotionEvent.ACTION_MOVE, x, 300);
        tocar(MotionEvent.ACTION_UP, 500, 300);
        pantalla();
        assertEquals(255, Color.alpha(dv.getBitmap().getPixel(300, 300)));
        // A 60 px stroke has a 30 px half-width, so a point 22 px below the line is still painted.
        assertEquals(255, Color.alpha(dv.getBitmap().getPixel(300, 322)));

        // Undo removes the whole stroke.
        idvp2.deshacer();
        pantalla();
        assertEquals(0, Color.alpha(dv.getBitmap().getPixel(300, 300)));
    }

    @Test
    public void loBorradoConLaGomaSigueBorradoAlCambiarLaTextura() {
        DrawView dv = idvp2.activarModoPintar();
        esperar();
        // Paints with a green texture in magic-colour mode.
        idvp2.setTexturaMagicaPinta(bitmap(10, 10, Color.GREEN));
        idvp2.setColorMagico();
        tocar(MotionEvent.ACTION_DOWN, 100, 200);
        tocar(MotionEvent.ACTION_MOVE, 300, 200);
        tocar(MotionEvent.ACTION_UP, 500, 200);
        pantalla();
        // The eraser stroke runs down x = 300 and crosses the painted line at (300, 200).
        idvp2.eraseMode();
        tocar(MotionEvent.ACTION_DOWN, 300, 100);
        tocar(MotionEvent.ACTION_MOVE, 300, 300);
        tocar(MotionEvent.ACTION_UP, 300, 500);
        pantalla();
        // Paint away from the eraser stays opaque, while the crossing point is cleared.
        assertEquals(255, Color.alpha(dv.getBitmap().getPixel(200, 200)));
        assertEquals(0, Color.alpha(dv.getBitmap().getPixel(300, 200)));

        // A new texture must not repaint the erased crossing or add paint where nothing was drawn,
        // such as (300, 400).
        idvp2.setTexturaMagicaPinta(bitmap(10, 10, Color.YELLOW));
        pantalla();
        assertEquals(0, Color.alpha(dv.getBitmap().getPixel(300, 200)));
        assertEquals(0, Color.alpha(dv.getBitmap().getPixel(300, 400)));
    }

    @Test
    public void conLaTintaSePintaYBorrarLoQuitaTodo() {
        DrawView dv = idvp2.activarModoPintar();
        // Switches to the ink tool before drawing.
        dv.cambiarHerramienta(DrawView.HERRAMIENTA_TINTA);
        tocar(MotionEvent.ACTION_DOWN, 100, 300);
        tocar(MotionEvent.ACTION_MOVE, 300, 300);
        tocar(MotionEvent.ACTION_MOVE, 500, 300);
        tocar(MotionEvent.ACTION_UP, 500, 300);
        pantalla();
        assertEquals(255, Color.alpha(dv.getBitmap().getPixel(300, 300)));

        // borrar clears everything that was drawn.
        dv.borrar();
        pantalla();
        assertEquals(0, Color.alpha(dv.getBitmap().getPixel(300, 300)));
    }

    @Test
    public void unDrawViewSinPadreNiBitmapPintaYTomaLaTextura() {
        // como inflado desde un layout: sin In_DrawViewPort y sin bitmap
        DrawView dv = new DrawView(act);
        // Added last, so it sits on top of the root and receives the touches.
        raiz.addView(dv);
        tocar(MotionEvent.ACTION_DOWN, 100, 100);
        tocar(MotionEvent.ACTION_MOVE, 200, 100);
        pantalla();

        dv.setTexture(bitmap(10, 10, Color.GREEN));
        // After setTexture, the bitmap is as wide as the view.
        assertEquals(dv.getWidth(), dv.getBitmap().getWidth());
    }

    @Test
    public void unLayerDePictureSeArrastra() {
        // A 100×60 layer backed by a Picture instead of a bitmap, added directly to the top
        // viewport.
        Picture p = new Picture();
        p.beginRecording(100, 60).drawColor(Color.BLUE);
        p.endRecording();
        ViewPort vp = idvp2.getUpperViewPort();
        Layer l = vp.addLayer(act, new Layer(act, vp, p, 100, 60));
        float x = valores(l)[Matrix.MTRANS_X];

        // Dragging from the centre of its on-screen box moves it 40 px.
        arrastrar(caja(l).centerX(), caja(l).centerY(), 40, 0);
        assertEquals(x + 40, valores(l)[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void unStickerGuardadoConUnRecursoQueNoExisteNoSeCarga() {
        // Saved-sticker JSON written with single quotes and naming a drawable that does not exist;
        // loading must skip it and add no layer.
        idvp2.cargarStickersJson("{'stickers':[{'matrix0':'0.001','matrix1':'0','matrix2':'0','matrix3':'0','matrix4':'0.001',"
                + "'matrix5':'0','volteado':'false','resource':'no_existe'}]}");
        pantalla();
        assertEquals(0, idvp2.getUpperViewPort().getNumLayers());
    }

    @Test
    public void laPantallaDePruebasPoneUnaPegatinaYPinta() {
        // On the debug screen, the sticker button adds one layer and the paint button shows the
        // paint submenu.
        ZActivityDebug z = Robolectric.buildActivity(ZActivityDebug.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        z.findViewById(R.id.sticker).performClick();
        assertEquals(1, z.idvp.getUpperViewPort().getNumLayers());
        z.findViewById(R.id.pintar).performClick();
        assertEquals(View.VISIBLE, z.findViewById(R.id.submenu_pinta).getVisibility());
    }
}
