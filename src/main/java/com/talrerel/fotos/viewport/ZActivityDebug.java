/*
 * Debug screen that places a drawing viewport inside a FrameLayout and links the toolbar buttons
 * to it. The viewport is built once, after the container's first global layout, so the click
 * handlers reach idvp only from then on. Most tool buttons first call ocultarSubmenus and then one
 * viewport method. The colour and size buttons inside the paint submenu skip that call, so the
 * submenu stays open. Stroke size lives in tam_trazo and is sent to the viewport on each change.
 */
package com.talrerel.fotos.viewport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ZActivityDebug extends AppCompatActivity {
	FrameLayout contenedor;

	In_DrawViewPort idvp;
	/**
	 * Stroke width kept by the activity, starting at 10. Growing multiplies it by 1.5 and
	 * shrinking by 0.75, so grow then shrink gives 10 → 15 → 11.25, not 10 again.
	 */
	float tam_trazo = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The bar-background flag is needed for setStatusBarColor to take effect, and translucent
		// status is cleared so the colour shows.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setStatusBarColor(Color.parseColor("#455263"));

		setContentView(R.layout.z_activity_debug);

		// Hides whichever action bar exists. An exception, such as a missing bar, is only logged
		// so startup goes on.
		try {
			this.getSupportActionBar().hide();
		} catch (Exception e) {
			Log.d("", e.toString());
		}

		try {
			this.getActionBar().hide();
		} catch (Exception e) {
			Log.d("", e.toString());
		}

		//Inicializamos el contenedor
		contenedor = findViewById(R.id.contenedor);
		// Waits for the container's layout pass so the viewport is created once the container has
		// been measured.
		contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Unregistering first makes this run once. Otherwise each later layout, including
				// the one caused by addView, would add another viewport.
				contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				//Creamos una instancia del viewport
				idvp = new In_DrawViewPort(ZActivityDebug.this);
				idvp.setTamanyoTrazo(tam_trazo);
				//Añadimos el viewport al contenedor
				contenedor.addView(idvp);
			}
		});

		findViewById(R.id.pintar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();

				idvp.activarModoPintar();

				// The submenu is shown after ocultarSubmenus has hidden it, so only this button
				// leaves it visible.
				findViewById(R.id.submenu_pinta).setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.sticker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();

				//Recuperamos un sticker
				int id = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);

				//Lo añadimos
				idvp.addLayer(bmp);
			}
		});

		findViewById(R.id.texto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();
				idvp.texto_mostrarTexto();
			}
		});

		findViewById(R.id.deshacer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();
				idvp.deshacer();
			}
		});

		findViewById(R.id.papelera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();
				idvp.papelera();
			}
		});

		findViewById(R.id.pinta_rojo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idvp.setColor(Color.parseColor("#ff0000"));
			}
		});

		findViewById(R.id.pinta_verde).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idvp.setColor(Color.parseColor("#00ff00"));
			}
		});

		findViewById(R.id.pinta_azul).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idvp.setColor(Color.parseColor("#0000ff"));
			}
		});

		findViewById(R.id.pinta_mas_tam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tam_trazo = tam_trazo * 1.5f;
				idvp.setTamanyoTrazo(tam_trazo);
			}
		});

		findViewById(R.id.pinta_menos_tam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tam_trazo = tam_trazo * 0.75f;
				idvp.setTamanyoTrazo(tam_trazo);
			}
		});

		findViewById(R.id.escalar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();

				//Cambiamos el botón
				if (idvp.activarDesactivarEscalar()) {
					((Button) findViewById(R.id.escalar)).setTextColor(Color.RED);
				} else {
					((Button) findViewById(R.id.escalar)).setTextColor(Color.BLACK);
				}
			}
		});

	}

	/**
	 * Oculta todos los submenus
	 */
	private void ocultarSubmenus() {
		//Ocultar el submenú de pintar
		findViewById(R.id.submenu_pinta).setVisibility(View.GONE);

		//Restablecer el color del botón de escalar
		((Button) findViewById(R.id.escalar)).setTextColor(Color.BLACK);
	}
}
