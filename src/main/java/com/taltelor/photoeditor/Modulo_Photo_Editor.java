/*
 * Runs a full-screen photo editor that loads an image from the "ruta_imagen" extra, lets the user
 * adjust brightness, contrast and saturation, rotate or flip the image and apply filters, then
 * saves the result and returns its path. Two bitmaps are kept in step: bm_foto is a reduced
 * preview shown on screen, and bm_foto_original is the full-size image that receives each
 * confirmed edit and is the one saved. Most editing modes first snapshot the preview into
 * bm_foto_temporal and redraw from that snapshot while the user experiments. On confirm the same
 * operation is applied to the full-size image, and on cancel the snapshot is restored. A calling
 * activity calls preparar to register a result launcher and a listener, then lanzarEditor to start
 * the editor; the result comes back as a "url_foto" extra, which is empty when nothing was saved.
 */
package com.taltelor.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.DebugMenu;
import com.ads.server.toptrendingapps.DebugTester;
import com.taltelor.cargarguardar.In_CargarImagen;
import com.taltelor.cargarguardar.In_GuardadoCompletado;
import com.taltelor.cargarguardar.In_GuardarImagen;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements AdsModulo so the debug menu can query the module's name, version and initialisation
 * state.
 */
public class Modulo_Photo_Editor extends Activity implements AdsModulo {

	// Variables del módulo
	private ImageView foto;
	private FrameLayout barra_brillo, barra_contraste, barra_saturacion;
	/**
	 * bm_foto is the on-screen preview and bm_foto_original the full-size image that is saved. The
	 * two _temporal fields are snapshots taken on entering a mode so it can be undone, and
	 * bm_miniatura is the small source for the filter thumbnails.
	 */
	private Bitmap bm_foto, bm_foto_original, bm_foto_temporal, bm_foto_original_temporal, bm_miniatura;
	private View manejador_brillo, manejador_contraste, manejador_saturacion;
	public static String 
			lib_nombre="Photo Editor",
			lib_version = "1.2",
			lib_fecha="19/12/2024";

	/**
	 * Thumbnails are generated for filter numbers 1 through this value, each shown in a view whose
	 * id is "filtro" followed by the number.
	 */
	private int NUM_FILTROS = 9;
	private boolean inicializado = false;

	/**
	 * Resized when the adjust panel opens so that its height equals the brightness bar's width.
	 */
	LinearLayout padre_barra_saturacion;

	public interface PhotoEditorListener {
		/**
		 * nuevoBitmap is null and nuevoBitmapPath is empty when the editor closed without saving.
		 */
		void onPhotoEditResult(Bitmap nuevoBitmap, String nuevoBitmapPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setStatusBarColor(Color.parseColor("#455263"));

		setContentView(R.layout.in_photo_editor);

		foto = (ImageView) findViewById(R.id.foto);
		barra_brillo = (FrameLayout) findViewById(R.id.barra_brillo);
		barra_contraste = (FrameLayout) findViewById(R.id.barra_contraste);
		barra_saturacion = (FrameLayout) findViewById(R.id.barra_saturacion);
		padre_barra_saturacion = (LinearLayout) findViewById(R.id.padre_barra_saturacion);

		manejador_brillo = findViewById(R.id.manejador_brillo);
		manejador_contraste = findViewById(R.id.manejador_contraste);
		manejador_saturacion = findViewById(R.id.manejador_saturacion);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			String ruta_foto = intent.getExtras().getString("ruta_imagen");
			if (ruta_foto != null) {
				try {
					// decodeFile returns null rather than throwing when the file cannot be
					// decoded, and that case is caught by the null check below.
					bm_foto = BitmapFactory.decodeFile(ruta_foto);
					bm_foto_original = bm_foto;
				} catch (Exception e) {
					DebugMenu.addLog(lib_nombre,"Error recuperando la imagen: " + e.toString(), true);
				}
			} else {
				DebugMenu.addLog(lib_nombre,"La ruta de la foto es null", true);
			}
		}

		// A load failure still reports RESULT_OK with an empty "url_foto", so the caller sees the
		// same shape as a cancel. The return stops the rest of setup, which dereferences bm_foto.
		if (bm_foto == null) {
			Toast.makeText(this, "Error Loading image", Toast.LENGTH_LONG).show();
			DebugMenu.addLog(lib_nombre,"El bitmap es null", true);
			Intent retData = new Intent();
			retData.putExtra("url_foto", "");
			setResult(RESULT_OK, retData);
			finish();
			return;
		}

		// The preview can only be sized once the ImageView has been measured, so scaling waits for
		// the first layout pass. Removing the listener first keeps later layouts from shrinking
		// bm_foto again.
		foto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				foto.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Reducir escala de calidad
				float proporcion = (float) bm_foto.getWidth() / bm_foto.getHeight();

				// The preview matches the view's width and keeps the image's aspect ratio, then
				// both sides are divided by CALIDAD_EDITOR. For a 4000x3000 photo in a view 1080
				// pixels wide, proporcion is 1.333 and the target before division is 1080x810.
				int ancho_imagen_historial_reducido = foto.getWidth();
				int alto_imagen_historial_reducido = (int) ((float) foto.getWidth() / proporcion);

				// Only bm_foto is replaced; bm_foto_original keeps the full-size decoded pixels
				// that every confirmed edit is applied to.
				bm_foto = Bitmap.createScaledBitmap(bm_foto,
						(int) (ancho_imagen_historial_reducido / AAAPhotoeditorConfig.CALIDAD_EDITOR),
						(int) (alto_imagen_historial_reducido / AAAPhotoeditorConfig.CALIDAD_EDITOR), false);

				foto.setImageBitmap(bm_foto);
				DebugMenu.addLog(lib_nombre,"Foto cargada");
			}
		});

		findViewById(R.id.finalizar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Saves the full-size bitmap, not the preview, as a JPG, and finishes only once
		        // the save callback delivers the file path.
		        In_GuardarImagen.guardarPrivado(bm_foto_original, In_CargarImagen.Formato_imagen.JPG, Modulo_Photo_Editor.this, "In_Photo_Editor", new In_GuardadoCompletado(){

					@Override
					public void guardadoCompletado(String url) {
						DebugMenu.addLog(lib_nombre,"Edición finalizada, devolviendo la foto modificada.", true);
			        	Intent retData = new Intent();
			        	retData.putExtra("url_foto", url);
			        	setResult(RESULT_OK, retData);
			        	finish();
					}
		        	
		        });
			}
		});

		findViewById(R.id.volver).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling returns an empty path, which getResultadoImagenEditadaBitmap turns
				// into a null bitmap.
				Intent retData = new Intent();
	        	retData.putExtra("url_foto", "");
	        	setResult(RESULT_OK, retData);
	        	finish();
			}
		});

		findViewById(R.id.volver_ajustes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the values to neutral and redrawing from the snapshot discards the
				// preview adjustments; bm_foto_original was never touched while the sliders moved.
				brillo = 0;
				contraste = 1;
				saturacion = 1;
				bm_foto = cambiarTodo(bm_foto_temporal, brillo, contraste, saturacion);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));
				ocultarTodo();
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_general).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.finalizar_ajustes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This must run before ocultarTodo, which resets brillo, contraste and saturacion
				// to neutral. bm_foto already shows the same values applied to the preview.
				bm_foto_original = cambiarTodo(bm_foto_original, brillo, contraste, saturacion);
				ocultarTodo();
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_general).setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.ajustes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sliders always redraw from this snapshot, so moving a handle back and forth
				// never stacks adjustments.
				bm_foto_temporal = bm_foto;
				ocultarTodo();
				findViewById(R.id.interfaz_ajustes).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_ajustes).setVisibility(View.VISIBLE);
				findViewById(R.id.interfaz_ajustes).setVisibility(View.VISIBLE);
				// The handle positions depend on the bar sizes, which are known only after the
				// panel, just made visible, has been laid out.
				findViewById(R.id.interfaz_ajustes).getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						findViewById(R.id.interfaz_ajustes).getViewTreeObserver().removeOnGlobalLayoutListener(this);

						// The container of the horizontal saturation bar takes the vertical
						// brightness bar's width as its height.
						padre_barra_saturacion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barra_brillo.getWidth()));

						// These starting positions match the neutral values that ocultarTodo set.
						// The brightness handle at half height gives about 0.5*255-127 = 0.5. The
						// contrast and saturation handles near one third give about 0.333*1.5+0.5
						// = 1.0 and 0.333*3 = 1.0.
						manejador_brillo.setY(barra_brillo.getHeight()/2 - manejador_brillo.getHeight()/2);
						manejador_contraste.setY(barra_contraste.getHeight()/3 - manejador_contraste.getHeight()/2);
						manejador_saturacion.setX(barra_saturacion.getWidth()/3 - manejador_saturacion.getWidth()/2);
					}
				});
			}
		});
		

		cargarFuncionalidadSeekBarBrillo();
		cargarFuncionalidadSeekBarContraste();
		cargarFuncionalidadSeekBarSaturacion();
		
		
		findViewById(R.id.rotar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshots of both bitmaps, so that volver_rotar can undo the rotations.
				bm_foto_temporal = bm_foto;
				bm_foto_original_temporal = bm_foto_original;
				ocultarTodo();
				findViewById(R.id.menu_superior_rotar).setVisibility(View.VISIBLE);
				findViewById(R.id.submenu_rotar).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.rotar_derecha).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview and the full-size image are rotated together on every tap, so the
				// confirm button needs no replay step. postRotate(90) turns the image a quarter
				// turn clockwise in screen coordinates.
				bm_foto = rotar(bm_foto);
				bm_foto_original = rotar(bm_foto_original);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));
			}
		});
		
		findViewById(R.id.voltear_horizontal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bm_foto = voltear_horizontal(bm_foto);
				bm_foto_original = voltear_horizontal(bm_foto_original);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));
			}
		});
		
		findViewById(R.id.voltear_vertical).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bm_foto = voltear_vertical(bm_foto);
				bm_foto_original = voltear_vertical(bm_foto_original);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));
			}
		});
		
		findViewById(R.id.volver_rotar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores both snapshots, undoing every rotation and flip made since entering the
				// rotate mode.
				bm_foto = bm_foto_temporal;
				bm_foto_original = bm_foto_original_temporal;
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));
				ocultarTodo();
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_general).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.finalizar_rotar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full-resolution snapshot is no longer needed once the rotations are kept.
				bm_foto_original_temporal = null;
				ocultarTodo();
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_general).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.filtro).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 means no filter has been chosen yet, so confirming without tapping a thumbnail
				// leaves the full-size image unchanged.
				ultimo_filtro_seleccionado = 0;
				bm_foto_temporal = bm_foto;
				cargarMiniaturasFiltros();
				ocultarTodo();
				findViewById(R.id.menu_superior_filtros).setVisibility(View.VISIBLE);
				findViewById(R.id.submenu_filtros).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.volver_filtros).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bm_foto still holds the unfiltered preview, because thumbnail taps only write
				// bm_foto_temporal.
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));
				ocultarTodo();
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_general).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.finalizar_filtros).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen filter is applied once to the full-size image, and the filtered
				// preview from the last thumbnail tap becomes the new bm_foto.
				if (ultimo_filtro_seleccionado > 0) {
					bm_foto_original = aplicarFiltro(bm_foto_original, ultimo_filtro_seleccionado);
				}
				bm_foto = bm_foto_temporal;
				ocultarTodo();
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_superior_general).setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Alineación de la barra y mover el manejador de brillo.
	 */
	private void cargarFuncionalidadSeekBarBrillo() {
		barra_brillo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {

				// The handle is centred on the touch point, then clamped so it stays inside the
				// bar.
				float manejador_y = e.getY()-manejador_brillo.getHeight()/2;
				manejador_y = Math.max(0, manejador_y);
				manejador_y = Math.min(barra_brillo.getHeight()-manejador_brillo.getHeight(), manejador_y);

				manejador_brillo.setY(manejador_y);

				// porcentaje runs from 0 at the top to 1 at the bottom, giving brillo from -127 to
				// 128. A touch at three quarters gives 0.75*255-127 = 64.25, which is added to
				// each color channel.
				float porcentaje = manejador_y/(barra_brillo.getHeight()-manejador_brillo.getHeight());
				brillo = (porcentaje*255) - 127;

				// Each move event builds a new full-preview bitmap from the snapshot, using all
				// three current values.
				bm_foto = cambiarTodo(bm_foto_temporal, brillo, contraste, saturacion);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));

                // Returning true until the finger lifts keeps the move events of this gesture
                // coming to the bar.
                return (e.getAction() != MotionEvent.ACTION_UP);
			}
		});
	}
	
	/**
	 * Alineación de la barra y mover el manejador de contraste.
	 */
	private void cargarFuncionalidadSeekBarContraste() {
		barra_contraste.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {

				float manejador_y = e.getY()-manejador_contraste.getHeight()/2;
				manejador_y = Math.max(0, manejador_y);
				manejador_y = Math.min(barra_contraste.getHeight()-manejador_contraste.getHeight(), manejador_y);

				manejador_contraste.setY(manejador_y);

				float porcentaje = manejador_y/(barra_contraste.getHeight()-manejador_contraste.getHeight());
				// Contrast runs from 0.5 at the top to 2.0 at the bottom; halfway gives
				// 0.5*1.5+0.5 = 1.25.
				contraste = (porcentaje*1.5f)+.5f;

				bm_foto = cambiarTodo(bm_foto_temporal, brillo, contraste, saturacion);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));

                return (e.getAction() != MotionEvent.ACTION_UP);
			}
		});
	}
	
	/**
	 * Alineación de la barra y mover el manejador de saturacion.
	 */
	private void cargarFuncionalidadSeekBarSaturacion() {
		barra_saturacion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {

				float manejador_x = e.getX()-manejador_saturacion.getWidth()/2;
				manejador_x = Math.max(0, manejador_x);
				manejador_x = Math.min(barra_saturacion.getWidth()-manejador_saturacion.getWidth(), manejador_x);

				manejador_saturacion.setX(manejador_x);

				float porcentaje = manejador_x/(barra_saturacion.getWidth()-manejador_saturacion.getWidth());
				// Saturation runs from 0 at the left, which is grayscale, to 3 at the right; a
				// value of 1 leaves the colors unchanged.
				saturacion = porcentaje*3;

				bm_foto = cambiarTodo(bm_foto_temporal, brillo, contraste, saturacion);
				foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto));

                return (e.getAction() != MotionEvent.ACTION_UP);
			}
		});
	}
	
	/* --------------------------------------------
	 * METODOS ESTATICOS PARA EDITAR IMAGENES
	 * ------------------------------------------*/

	/**
	 * Aplica todas las funciones de color al bitmap.
	 * @param src_bitmap Imagen origen.
	 * @param brillo Brillo a aplicar.
	 * @param contraste Contraste a aplicar.
	 * @param saturacion Saturación a aplicar.
	 * @return Bitmap con todos los cambios aplicados.
	 */
	private static Bitmap cambiarTodo( Bitmap src_bitmap, float brillo, float contraste, float saturacion) {
		
	    // The matrix multiplies R, G and B by contraste and adds brillo, leaving alpha alone. With
	    // contraste 1.5 and brillo 20, a channel of 100 becomes 170, and results above 255 or
	    // below 0 are clamped by the color filter.
	    ColorMatrix colorMatrix = new ColorMatrix();
	    colorMatrix.set(new float[]{
	    		contraste,0,0,0,brillo,
	    		0,contraste,0,0,brillo,
	    		0,0,contraste,0,brillo,
	    		0,0,0,1,0
	    });

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
	    
	    Paint paint = new Paint();
	    paint.setColorFilter(filter);
	    
		// The result is drawn into a fresh ARGB_8888 bitmap, so the source is never changed and
		// callers can keep redrawing from the same snapshot.
		Bitmap alteredBitmap = Bitmap.createBitmap(src_bitmap.getWidth(), src_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(alteredBitmap);
		canvas.drawBitmap(src_bitmap, 0, 0, paint);
		
		// Saturation is applied as a second full draw into another bitmap rather than being folded
		// into the first matrix.
		alteredBitmap = cambiarSaturacion(alteredBitmap, saturacion);

		return alteredBitmap;
	}
	
	/**
	 * Aplica saturación al bitmap.
	 * @param src_bitmap Imagen origen.
	 * @param saturacion Saturación a aplicar.
	 * @return Bitmap con la saturación aplicada.
	 */
	private static Bitmap cambiarSaturacion( Bitmap src_bitmap, float saturacion) {
		
	    ColorMatrix colorMatrix = new ColorMatrix();
	    // setSaturation(0) maps every pixel to gray, 1 is the identity, and larger values push
	    // colors further from gray.
	    colorMatrix.setSaturation(saturacion);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
	    
	    Paint paint = new Paint();
	    paint.setColorFilter(filter);
	    
		Bitmap alteredBitmap = Bitmap.createBitmap(src_bitmap.getWidth(), src_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(alteredBitmap);
		canvas.drawBitmap(src_bitmap, 0, 0, paint);
	    
		return alteredBitmap;
	}
	
	/**
	 * Aplica rotación al bitmap.
	 * @param src_bitmap Imagen origen.
	 * @return Bitmap con rotación aplicada.
	 */
	private static Bitmap rotar( Bitmap src_bitmap) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(90);
	    // Passing the matrix to createBitmap builds a new bitmap with width and height swapped and
	    // leaves the source as it is.
	    Bitmap res = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), matrix, true);
		DebugMenu.addLog(lib_nombre,"Rotación aplicada");

		return res;
	}
	
	private static Bitmap voltear_vertical( Bitmap src_bitmap) {
		Matrix matrix = new Matrix();
		// A y scale of -1 mirrors the image top to bottom, and createBitmap shifts the mirrored
		// result back into positive coordinates, so the size is unchanged.
		matrix.setScale(1, -1);
		Bitmap res = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), matrix, true);
		DebugMenu.addLog(lib_nombre,"Volteo vertical aplicado");

		return res;
	}
	
	private static Bitmap voltear_horizontal( Bitmap src_bitmap) {
		Matrix matrix = new Matrix();
		// An x scale of -1 mirrors the image left to right, with the same size kept.
		matrix.setScale(-1, 1);
		Bitmap res = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), matrix, true);
		DebugMenu.addLog(lib_nombre,"Volteo horizontal aplicado");

		return res;
	}

	private static Bitmap aplicarFiltro( Bitmap src_bitmap, int num_filtro) {
		DebugMenu.addLog(lib_nombre,"Aplicando filtro " + num_filtro);

		// The thumbnails offer numbers 1 to 9. Any number without a case, including 0, returns the
		// same bitmap object rather than a copy.
		switch (num_filtro) {
			case 1:
				return filtroSepia(src_bitmap);
			case 2:
				return filtroGrises(src_bitmap);
			case 3:
				return filtroInvertir(src_bitmap);
			case 4:
				return filtroBN(src_bitmap);
			case 5:
				return filtroComic(src_bitmap);
			case 6:
				return filtroVinyeta(src_bitmap, Color.BLACK);
			case 7:
				return filtroVinyeta(src_bitmap, Color.WHITE);
			case 8:
				return filtroPixelar(src_bitmap, 25);
			case 9:
				return filtroPixelarComic(src_bitmap);
			case 10:
				return filtroRuido(src_bitmap);
		}

		return src_bitmap;
	}

	private static Bitmap filtroSepia( Bitmap src_bitmap) {
		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight();
		int[] pixels = new int[width * height];
		src_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int a = Color.alpha(pixel);
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			// Each output channel is a weighted mix of all three inputs; for (100,150,200) this
			// gives (192,171,133). The red and green weights sum to more than 1, so bright pixels
			// are clamped, and white becomes (255,255,238).
			int tr = (int) ((0.393 * r) + (0.769 * g) + (0.189 * b));
			int tg = (int) ((0.349 * r) + (0.686 * g) + (0.168 * b));
			int tb = (int) ((0.272 * r) + (0.534 * g) + (0.131 * b));
			tr = Math.min(255, tr);
			tr = Math.max(0, tr);
			tg = Math.min(255, tg);
			tg = Math.max(0, tg);
			tb = Math.min(255, tb);
			tb = Math.max(0, tb);
			pixels[i] = Color.argb(a, tr, tg, tb);
		}
		Bitmap res = Bitmap.createBitmap(width, height, src_bitmap.getConfig());
		res.setPixels(pixels, 0, width, 0, 0, width, height);

		return res;
	}
	
	private static Bitmap filtroGrises( Bitmap src_bitmap) {
		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight();
		int[] pixels = new int[width * height];
		src_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int pixel;
		for (int i = 0; i < pixels.length; i++) {
			pixel = pixels[i];
			int a = Color.alpha(pixel);
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			// Uses a plain average, so (100,150,200) becomes 150 in every channel; alpha is kept.
			r = (r + g + b) / 3;
			pixel = Color.argb(a, r, r, r);
			pixels[i] = pixel;
		}
		Bitmap res = Bitmap.createBitmap(width, height, src_bitmap.getConfig());
		res.setPixels(pixels, 0, width, 0, 0, width, height);

		return res;
	}
	
	private static Bitmap filtroInvertir( Bitmap src_bitmap) {
		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight();
		int[] pixels = new int[width * height];
		src_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int pixel;
		for (int i = 0; i < pixels.length; i++) {
			pixel = pixels[i];
			int a = Color.alpha(pixel);
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			// Alpha is kept, so transparent areas stay transparent.
			pixels[i] = Color.argb(a, 255 - r, 255 - g, 255 - b);
		}
		Bitmap res = Bitmap.createBitmap(width, height, src_bitmap.getConfig());
		res.setPixels(pixels, 0, width, 0, 0, width, height);

		return res;
	}
	
	private static Bitmap filtroBN( Bitmap src_bitmap) {
		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight();
		int[] pixels = new int[width * height];
		src_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The first pass averages luma over the whole image. The sum is held in a long because
		// width*height values of up to 255 can exceed an int on large images.
		long promedio = 0;
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			promedio += (int) ((0.299 * r) + (0.587 * g) + (0.114 * b));
		}
		promedio = promedio / pixels.length;
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int a = Color.alpha(pixel);
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			int v = (int) ((0.299 * r) + (0.587 * g) + (0.114 * b));
			// Pixels at or above the average become white and the rest black, so the threshold
			// adapts to each image. Color.WHITE and Color.BLACK serve only to read out 255 or 0
			// per channel.
			if (v >= promedio) v = Color.WHITE;
			else
				v = Color.BLACK;
			pixels[i] = Color.argb(a, Color.red(v), Color.green(v), Color.blue(v));
		}
		Bitmap res = Bitmap.createBitmap(width, height, src_bitmap.getConfig());
		res.setPixels(pixels, 0, width, 0, 0, width, height);

		return res;
	}

	private static Bitmap filtroComic( Bitmap src_bitmap) {
		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight();
		int[] pixels = new int[width * height];
		src_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int gx = 0;
		int gy = 0;
		int val[] = new int[9];
		int[] pixels2 = new int[pixels.length];
		// Applies a 3x3 Sobel operator to the red channel only. The loop skips the outer ring of
		// pixels, whose entries in pixels2 stay 0 and so come out fully transparent.
		for (int i = 1; i < height - 1; i++) {
			for (int j = 1; j < width - 1; j++) {
				val[0] = Color.red(pixels[(i - 1) * width + j - 1]);
				val[1] = Color.red(pixels[(i - 1) * width + j]);
				val[2] = Color.red(pixels[(i - 1) * width + j + 1]);
				val[3] = Color.red(pixels[i * width + j - 1]);
				val[4] = Color.red(pixels[i * width + j]);
				val[5] = Color.red(pixels[i * width + j + 1]);
				val[6] = Color.red(pixels[(i + 1) * width + j - 1]);
				val[7] = Color.red(pixels[(i + 1) * width + j]);
				val[8] = Color.red(pixels[(i + 1) * width + j + 1]);
				// gx compares the row above with the row below, and gy the left column with the
				// right. For a left column of 0 and a right column with red 255, gy = 255+510+255
				// = 1020.
				gx = -val[0] - 2 * val[1] - val[2] + val[6] + 2 * val[7] + val[8];
				gy = -val[0] - 2 * val[3] - val[6] + val[2] + 2 * val[5] + val[8];
				int suma_cuadrados = (gx * gx + gy * gy);
				int magnitud = (int) Math.sqrt(suma_cuadrados);
				// Strong edges, with a magnitude above 128, are drawn black and everything else
				// white, which gives a line-drawing look; the example above becomes black.
				if (magnitud > 128) magnitud = 0;
				else
					magnitud = 255;
				pixels2[i * width + j] = Color.argb(255, magnitud, magnitud, magnitud);
			}
		}
		Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		res.setPixels(pixels2, 0, width, 0, 0, width, height);

		return res;
	}
	
	private static Bitmap filtroVinyeta( Bitmap src_bitmap, int color) {

		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight();
		// Half the diagonal, so the gradient reaches the corners: a 1000x800 image gives about
		// 640.
		float radio_vinyeta = (float) Math.sqrt(width * width + height * height) / 2;

		Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(res);
		canvas.drawBitmap(src_bitmap, 0, 0, null);

		// The overlay is fully transparent out to 40% of the radius, blends to the solid color by
		// 90% and is clamped beyond that. For the 1000x800 case it is clear within about 256
		// pixels of the centre and solid past about 576, which includes the corners.
		RadialGradient gradient = new RadialGradient((float) width / 2, (float) height / 2, radio_vinyeta, new int[] {
				Color.TRANSPARENT, color }, new float[] { 0.4f, 0.9f }, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setShader(gradient);
		canvas.drawRect(0, 0, width, height, paint);

		return res;
	}
	
	private static Bitmap filtroPixelar( Bitmap src_bitmap, int factor_pixel) {
		try {
			int width = src_bitmap.getWidth();
			int height = src_bitmap.getHeight();
			// factor_pixel is roughly the number of blocks across. With a width of 1000 and 25
			// blocks, factor is 40. An image narrower than factor_pixel would give 0, so it is
			// forced to 1 to avoid dividing by zero.
			int factor = width / factor_pixel;
			if (factor <= 0) factor = 1;
			// For a 1000x750 image with a factor of 40, the small bitmap is 25x18.
			int scaleWValue = width / factor;
			int scaleHValue = height / factor;
			Bitmap image_pixel = Bitmap.createBitmap(scaleWValue, scaleHValue, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image_pixel);
			Matrix matrix = new Matrix();
			float v = 1.0f / factor;
			matrix.setScale(v, v);
			Paint paint = new Paint();
			// Drawing at 1/factor shrinks the image, so each small pixel stands for a block of
			// factor by factor pixels.
			canvas.drawBitmap(src_bitmap, matrix, paint);
			// Scaling back by size ratios rather than by factor restores roughly the original size
			// even when the division dropped a remainder: 750/18 = 41.67, so 18 rows grow back to
			// 750.
			float scaleWidth = (float) width / scaleWValue;
			float scaleHeight = (float) height / scaleHValue;
			matrix.setScale(scaleWidth, scaleHeight);
			// Filtering is off, so each small pixel becomes a hard-edged block.
			return Bitmap.createBitmap(image_pixel, 0, 0, scaleWValue, scaleHValue, matrix, false);
		} catch (Exception e) {
			// Returns null if any step throws, so callers receive null instead of a bitmap.
			return null;
		}
	}
	
	private static Bitmap filtroPixelarComic( Bitmap src_bitmap) {
		// Pixelates to about 50 blocks across, then runs edge detection on the blocks.
		return filtroComic(filtroPixelar(src_bitmap, 50));
	}
	
	private static Bitmap filtroRuido( Bitmap src_bitmap) {
	    int width = src_bitmap.getWidth();
	    int height = src_bitmap.getHeight();
	    int []pixeles = new int[width * height];
	    src_bitmap.getPixels(pixeles, 0, width, 0, 0, width, height);
	    
	    Random random = new Random();

	    for(int x = 0; x < height; x++){
	      for(int y = 0; y < width; y++){
	        int index = x * width + y;    
	          
	        // nextInt(255) gives 0 to 254 per channel, and Color.rgb sets alpha to 255.
	        int randColor = Color.rgb(random.nextInt(255),
	                                  random.nextInt(255), 
	                                  random.nextInt(255));
	        // OR can only set bits, so every pixel gets brighter or stays the same and becomes
	        // fully opaque.
	        pixeles[index] |= randColor;
	      }
	    }
	    Bitmap res = Bitmap.createBitmap(width, height, src_bitmap.getConfig());
	    res.setPixels(pixeles, 0, width, 0, 0, width, height);
	    // The source is recycled here, so the caller must not draw or read the bitmap it passed in
	    // afterwards.
	    src_bitmap.recycle();
	    
	    return res;
	}

	/* --------------------------------------------
	 * MENUS DE LA INTERFAZ
	 * --------------------------------------------*/

	private float brillo = 0, contraste = 1, saturacion = 1;
	/**
	 * Holds the filter number last tapped in the filter mode; 0 means none.
	 */
	private int ultimo_filtro_seleccionado = 0;

	/**
	 * Oculta todos los menus de edición de la imagen
	 */
	private void ocultarTodo() {
		// Hides every panel; each caller then shows the one it needs.
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.menu_superior_general).setVisibility(View.GONE);
		findViewById(R.id.menu_superior_ajustes).setVisibility(View.GONE);
		findViewById(R.id.interfaz_ajustes).setVisibility(View.GONE);
		findViewById(R.id.menu_superior_rotar).setVisibility(View.GONE);
		findViewById(R.id.submenu_rotar).setVisibility(View.GONE);
		findViewById(R.id.menu_superior_filtros).setVisibility(View.GONE);
		findViewById(R.id.submenu_filtros).setVisibility(View.GONE);
		// Every mode change resets the sliders to neutral, so the adjust panel always opens at no
		// change, matching the handle positions set when it opens.
		brillo = 0;
		contraste = 1;
		saturacion = 1;
	}

	/**
	 * Genera las miniaturas e instala las preview de los filtros en lista.
	 */
	private void cargarMiniaturasFiltros() {
		// The thumbnail is 100 pixels high and keeps the preview's aspect ratio; a 540x405 preview
		// gives 133x100.
		bm_miniatura = In_CargarImagen.getResizedBitmap(bm_foto, (int) (((float) bm_foto.getWidth() / bm_foto.getHeight()) * 100),
				100);
		// The filters run off the main thread because they build the thumbnails pixel by pixel.
		// Each result is handed to the UI thread, which alone may touch views.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 1; i <= NUM_FILTROS; i++) {
					final Bitmap bm_filtrado = aplicarFiltro(bm_miniatura, i);
					final int indice = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Finds the views named filtro1 to filtro9 by name instead of by a
							// fixed id.
							int id = getResources().getIdentifier("filtro" + indice, "id", getPackageName());
							((ImageView) findViewById(id)).setImageBitmap(bm_filtrado);
							findViewById(id).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ultimo_filtro_seleccionado = indice;
									// A tap filters the whole preview on the UI thread and keeps
									// the result only in bm_foto_temporal until it is confirmed.
									bm_foto_temporal = aplicarFiltro(bm_foto, indice);
									foto.setImageDrawable(new BitmapDrawable(getResources(), bm_foto_temporal));
								}
							});
						}
					});
				}
			}
		});
		t.start();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like volver: nothing is saved and the path is empty.
		Intent retData = new Intent();
		retData.putExtra("url_foto", "");
		setResult(RESULT_OK, retData);
		finish();
	}

///////////////////////////////////////////////////////////////////////////////////////////
//		METODOS PARA EL LANZADO DEL PHOTO EDITOR
///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * El launcher que recibe el resultado del Photo Editor y lo entrega al listener.
	 */
private static ActivityResultLauncher<Intent> launcher;

	/**
	 * Precarga el launcher
	 * @param activity Activity desde la que se llama al preparar
	 */
	public static void preparar ( AppCompatActivity activity, PhotoEditorListener listener) {
		DebugMenu.addLog(lib_nombre, "Activity esperando resultado del Photo Editor");
		// registerForActivityResult must be called before the calling activity reaches the started
		// state, so preparar belongs in its setup code. lanzarEditor reuses this static launcher,
		// so preparar must run first. The lambda decodes the returned path and passes both the
		// bitmap and the path to the listener.
		launcher = activity.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					listener.onPhotoEditResult(getResultadoImagenEditadaBitmap(result), getResultadoImagenEditadaPath(result));
				});
	}

	/**
	 * Lanza el Photo Editor para editar una foto y espera el resultado editado.
	 * @param foto_ruta Ruta de la imagen origina a editar.
	 * @param activity Activity desde la que se llama al editor
	 */
	public static void lanzarEditor(String foto_ruta, Activity activity) {
		// An empty path shows a message instead of starting the editor.
		if (foto_ruta.length()>0) {
			DebugMenu.addLog(lib_nombre, "Lanzando Photo Editor");
			Intent intent = new Intent(activity, Modulo_Photo_Editor.class);
			intent.putExtra("ruta_imagen", foto_ruta);
			// Launching through the registered launcher makes the result reach the listener given
			// to preparar.
			launcher.launch(intent);
		} else {
			DebugMenu.addLog(lib_nombre, "Debes seleccionar una foto antes de abrir el Photo Editor",true);
			Toast.makeText(activity, "You need to pick a photo to edit it.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Obtiene el Bitmap con la nueva imagen editada si viene en el resultado
	 * @param result Resultado de la activity de edición de imagen.
	 * @return Bitmap de la nueva imagen o null si no existe.
	 */
	private static Bitmap getResultadoImagenEditadaBitmap (ActivityResult result) {
		// Each finish() call in the editor sets a result Intent carrying "url_foto", so getData
		// has a value on those paths.
		String imagenEditadaRuta = result.getData().getStringExtra("url_foto");
		// An empty path means the editor was left without saving, so decoding is skipped.
		if ("".equals(imagenEditadaRuta)) {
			return null;
		}
		return BitmapFactory.decodeFile(imagenEditadaRuta);
	}

	/**
	 * Obtiene la ruta del archivo con la nueva imagen editada si viene en el resultado
	 * @param result Resultado de la activity de edición de imagen.
	 * @return Ruta del bitmap de la nueva imagen o null si no existe.
	 */
	private static String getResultadoImagenEditadaPath (ActivityResult result) {
		// Returns the raw extra, so a cancel gives an empty string.
		return result.getData().getStringExtra("url_foto");
	}

/**
 * No debug checks are configured, so this returns null rather than an empty list.
 */
@Override
public ArrayList<DebugTester> getComprobacionesConfiguradas () {return null;}
@Override
public void onClickMenuDebug (Activity activity, FrameLayout view, int color) {}
@Override
public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
// The list is left empty, so the module reports no external libraries, as a zero-length array.
ArrayList<DebugMenu.LibreriaExterna> listaLibrerias = new ArrayList<DebugMenu.LibreriaExterna>();
	return listaLibrerias.toArray(new DebugMenu.LibreriaExterna[listaLibrerias.size()]);
}
@Override
public String getNombreModulo () {return lib_nombre;}
@Override
public String getVersionModulo () {
return lib_version;
}
@Override
public String getFechaModulo () {
return lib_fecha;
}

@Override
public boolean isModuloInicializado () {
// Stays false until inicializarModulo has run on this instance.
return inicializado;
}
@Override
public void inicializarModulo (Activity activity) {
// Only sets the flag that isModuloInicializado reads.
this.inicializado = true;
}
}
