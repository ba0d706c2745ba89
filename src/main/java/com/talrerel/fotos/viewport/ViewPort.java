package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// Vista que contiene los layers (stickers, fotos y textos) de un In_DrawViewPort. Los dibuja de
// abajo arriba y pasa cada toque al layer de más arriba que está bajo el dedo.

public class ViewPort extends View {

	In_DrawViewPort parent;

	// layers en orden de dibujado: el último es el de más arriba
	private ArrayList<Layer> layers = new ArrayList<Layer>();

	// layer que recibe el gesto en curso (el tocado en el ACTION_DOWN)
	private Layer layerTocado;

	private GestureDetector gd;

	public ViewPort(Activity actividad, In_DrawViewPort parent) {
		super(actividad);
		this.parent = parent;

		gd = new GestureDetector(actividad, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (layerTocado != null) ViewPort.this.parent.onDoubleTapListener(layerTocado);
				return true;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).draw(canvas);
		}
	}

	/**
	 * El gesto es del layer de más arriba que contiene el punto del ACTION_DOWN (sus píxeles
	 * transparentes no cuentan). Si no hay ninguno se devuelve false, y el toque sigue hacia las
	 * vistas de debajo.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			layerTocado = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i).contains(event)) {
					layerTocado = layers.get(i);
					break;
				}
			}
		}
		if (layerTocado == null) return false;

		// el layer no acepta toques mientras el In_DrawViewPort está bloqueado
		if (layerTocado.onTouchEvent(event) == false) return false;

		gd.onTouchEvent(event);
		return true;
	}

	/**
	 * Foto que rellena el In_DrawViewPort manteniendo su proporción, centrada.
	 */
	public Layer addLayerFillCenter(Context context, Bitmap bm, In_DrawViewPort idvp) {
		float escala = Math.max((float) idvp.getWidth() / bm.getWidth(), (float) idvp.getHeight() / bm.getHeight());
		int ancho = Math.round(bm.getWidth() * escala);
		int alto = Math.round(bm.getHeight() * escala);
		Layer l = new Layer(context, this, bm, ancho, alto, (idvp.getWidth() - ancho) / 2, (idvp.getHeight() - alto) / 2);
		layers.add(l);
		return l;
	}

	public Layer addLayer(Context context, String json) {
		Layer l = new Layer(context, this, json);
		layers.add(l);
		return l;
	}

	public Layer addLayer(Context context, Bitmap bm, int ancho, int alto) {
		Layer l = new Layer(context, this, bm, ancho, alto);
		layers.add(l);
		return l;
	}

	public Layer addLayer(Context context, Bitmap bm, int ancho, int alto, int x, int y) {
		Layer l = new Layer(context, this, bm, ancho, alto, x, y);
		layers.add(l);
		return l;
	}

	/**
	 * Pone encima de todo un layer que ya existe (por ejemplo, quitado de otro ViewPort).
	 */
	public Layer addLayer(Context context, Layer l) {
		l.vp_parent = this;
		layers.add(l);
		invalidate();
		return l;
	}

	/**
	 * Texto centrado, a su tamaño o reducido para que quepa entero en el viewport.
	 */
	public Layer addLayerTexto(Context context, Bitmap bm, String texto, Typeface fuente, int color, int alineamiento) {
		LayerTexto l = new LayerTexto(context, this, bm, texto, fuente, color, alineamiento);
		float escala = Math.min(1, Math.min((float) parent.getWidth() / bm.getWidth(), (float) parent.getHeight() / bm.getHeight()));
		l.matrix.postScale(escala, escala);
		l.matrix.postTranslate((parent.getWidth() - bm.getWidth() * escala) / 2, (parent.getHeight() - bm.getHeight() * escala) / 2);
		layers.add(l);
		return l;
	}

	/**
	 * Texto dentro de la caja x, y, w, h (píxeles): lo más grande que quepa sin deformarlo, centrado
	 * en vertical y en horizontal pegado al lado de su alineación.
	 */
	public Layer addLayerTexto(Context context, Bitmap bm, String texto, Typeface fuente, int color, int alineamiento, int x, int y, int w, int h) {
		LayerTexto l = new LayerTexto(context, this, bm, texto, fuente, color, alineamiento);
		float escala = Math.min((float) w / bm.getWidth(), (float) h / bm.getHeight());
		float ancho = bm.getWidth() * escala;
		float alto = bm.getHeight() * escala;

		float izquierda = x + (w - ancho) / 2;
		if (alineamiento == View.TEXT_ALIGNMENT_VIEW_START || alineamiento == View.TEXT_ALIGNMENT_TEXT_START) izquierda = x;
		if (alineamiento == View.TEXT_ALIGNMENT_VIEW_END || alineamiento == View.TEXT_ALIGNMENT_TEXT_END) izquierda = x + w - ancho;

		l.matrix.postScale(escala, escala);
		l.matrix.postTranslate(izquierda, y + (h - alto) / 2);
		layers.add(l);
		return l;
	}

	public ArrayList<LayerTextoInfo> getInfoLayersTexto() {
		ArrayList<LayerTextoInfo> lista = new ArrayList<LayerTextoInfo>();
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i) instanceof LayerTexto) lista.add(((LayerTexto) layers.get(i)).getInfo());
		}
		return lista;
	}

	public void vaciarTextos() {
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i) instanceof LayerTexto) layers.remove(i);
		}
		invalidate();
	}

	public int getNumLayers() {
		return layers.size();
	}

	public Layer getLayerAt(int i) {
		return layers.get(i);
	}

	public void removeLayer(Layer l) {
		layers.remove(l);
		invalidate();
	}

	// deja a media transparencia todos los layers menos el que se está moviendo
	public void transparentizarTodo(Layer excepcion) {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i) != excepcion) layers.get(i).transparentizar();
		}
	}

	public void transparentizarNada() {
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).desTransparentizar();
		}
	}
}
