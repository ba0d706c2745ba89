package com.talrerel.fotos.viewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;

import androidx.recyclerview.widget.RecyclerView;

// Layer de un texto: además del bitmap guarda el texto, la tipografía, el color y la alineación
// con los que se creó, para poder editarlo y guardarlo.

public class LayerTexto extends Layer {

	String texto;
	Typeface fuente;
	int color;
	int alineamiento;

	public LayerTexto(Context context, final ViewPort vp_parent, Bitmap bitmap, String texto,
					  Typeface fuente, int color, int alineamiento) {
		// la matriz la coloca el ViewPort
		super(context, vp_parent, bitmap, (String) null);
		this.texto = texto;
		this.fuente = fuente;
		this.color = color;
		this.alineamiento = alineamiento;
	}

	public LayerTextoInfo getInfo() {
		// la matriz se copia: la del layer sigue cambiando con los gestos
		return new LayerTextoInfo(texto, color, fuente, alineamiento, new Matrix(matrix));
	}

	/**
	 * Abre el formulario de texto relleno con los datos de este layer. Al aceptarlo, el texto nuevo
	 * sustituye a este layer (crearTextoYAnyadir), que por eso queda seleccionado.
	 */
	public void seleccionar() {
		parent.texto_mostrarTexto();

		parent.input.setText(texto);
		parent.input.setSelection(texto.length());
		parent.input.setTypeface(fuente);
		parent.input.setTextColor(color);
		parent.input.setTextAlignment(alineamiento);
		parent.cambiarFondoTexto(color);

		// marcar en las listas la tipografía y el color del texto (-1 si no están)
		parent.fuente_seleccionada = parent.fuentes.indexOf(fuente);
		parent.color_texto_seleccionado = -1;
		for (int i = 0; i < Config.COLECCION_COLORES.length; i++) {
			if (Color.parseColor(Config.COLECCION_COLORES[i]) == color) parent.color_texto_seleccionado = i;
		}
		((RecyclerView) parent.root_fullscreen.findViewById(R.id.rv_fuentes)).getAdapter().notifyDataSetChanged();
		((RecyclerView) parent.root_fullscreen.findViewById(R.id.rv_colores)).getAdapter().notifyDataSetChanged();

		// texto_mostrarTexto deselecciona: se vuelve a seleccionar este layer
		parent.layerseleccionada = this;
	}
}
