/*
 * Supplies the debug-menu side of the viewport library through the AdsModulo interface: fixed name
 * and version strings, a no-op setup, one debug button that opens a test activity, and one check
 * that reports the adjustPan manifest status held in the static adjustpanconfigurado flag.
 */
package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.DebugMenu;
import com.ads.server.toptrendingapps.DebugTester;

import java.util.ArrayList;

public class Modulo_DrawingViewPort implements AdsModulo {

	// Nombre del módulo
	public static String lib_nombre = "DrawingViewPort";
	public static String lib_version = "2.3.2";
	public static String lib_fecha = "24/06/2024";

	// Si se ha configurado android:windowSoftInputMode="adjustPan" en los Activities donde se utilice
	protected static int adjustpanconfigurado = -1;  //-1 : pendiente comprobación, 0 = error, 1 = todo bien

	public String getNombreModulo() {
		return lib_nombre;
	}

	public String getVersionModulo() {
		return lib_version;
	}

	public String getFechaModulo() {
		return lib_fecha;
	}

	/**
	 * Does nothing, and isModuloInicializado returns true regardless, so the module counts as
	 * ready without being set up.
	 */
	public void inicializarModulo(Activity activity) {
	}

	public boolean isModuloInicializado() {
		return true;
	}

	public void onClickMenuDebug(final Activity activity, FrameLayout layout, int color) {

		DebugMenu.addItemBotonSubmenuDebug(layout,
				"Lanzar Activity de pruebas", new View.OnClickListener() {

					public void onClick(View arg0) {
						// Starts the test activity from the activity passed to onClickMenuDebug;
						// the anonymous listener captures it, so that parameter must stay final.
						Intent newActivity = new Intent(activity, ZActivityDebug.class);
						activity.startActivity(newActivity);
					}
				});

	}

	public ArrayList<DebugTester> getComprobacionesConfiguradas() {

		ArrayList<DebugTester> listaTest = new ArrayList<DebugTester>();

		listaTest.add(new DebugTester() {

			@Override
			public void iniciarComprobacion(Activity actividad, TextView texto) {

				// COMPROBACION: ¿Tienen los Activities con DrawingViewPort el atributo adjustPan?
				if (adjustpanconfigurado == -1) {

					texto.setText("[" + Modulo_DrawingViewPort.lib_nombre + "] " );
					texto.append("Comprobar en el Manifest del editor esté puesto android:windowSoftInputMode=\"adjustPan\"");
					texto.setTextColor(Color.YELLOW);

				}
				if (adjustpanconfigurado == 0) {

					texto.setText("[" + Modulo_DrawingViewPort.lib_nombre + "] " );
					texto.append("Alguna clase donde se carga un DrawingViewPort no tiene en el manifest" +
						" el atributo android:windowSoftInputMode=\"adjustPan\"");
					texto.setTextColor(Color.RED);

				}
				if (adjustpanconfigurado == 1) {

					texto.setText("[" + Modulo_DrawingViewPort.lib_nombre + "] " );
					// No color is set for the success case, so the text keeps whatever color the
					// TextView already had.
					texto.append("El atributo android:windowSoftInputMode=\"adjustPan\" configurado correctamente.");

				}

			}

		});

		return listaTest;

	}

	public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
		// An empty array means the module declares no external libraries.
		return new DebugMenu.LibreriaExterna[]{ };
	}
}
