package com.talrerel.fotos.viewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.ads.server.toptrendingapps.DebugMenu;

import org.json.JSONObject;

// La clase Layer mantiene una referencia a un bitmap y una matriz para
// realizar un seguimiento de su posición y tamaño. También incluye los
// detectores de gestos necesarios para detectar y responder a varios
// gestos táctiles para mover, escalar y rotar la capa.

public class Layer {

	Bitmap bitmap;
	Picture picture;
	In_DrawViewPort parent;
	/**
	 * mgl, sgl and rgl are field initializers, so they already exist when any constructor body
	 * passes them to the detectors.
	 */
	MoveGestureDetector mgd;
	ScaleGestureDetector sgd;
	RotateGestureDetector rgd;
	Matrix matrix = new Matrix();
	Matrix inverse = new Matrix();
	RectF bounds;
	RectF rectPicture;
	public ViewPort vp_parent;
	String url;
	int resource;
	Matrix matriz_normalizada = new Matrix();
	String uuid;
	String nombre_recurso;

	boolean bitodraw = false; // Indica que el layer lleva un Picture, no un Bitmap

	boolean undeleteable = false; // Si está a true el layer no se puede borrar

	// transparencia del layer al transparentizarlo
	int transparencia = 255;
	boolean volteado = false;

	/**
	 * Permite crear un layer a partir de un bitmap.
	 * @param context Context: contexto para los detectores de gestos
	 * @param vp_parent ViewPort: viewPort que contiene la capa
	 * @param bm Bitmap: Bitmap del contenido de la capa
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm) {

		// Any exception here, including one from a parent with no size yet, is only logged, so the
		// layer can be left without detectors.
		try {
			bitodraw = false;

			this.vp_parent = vp_parent;

			parent = vp_parent.parent;

			bitmap = bm;

			// Centres the layer in the parent, then shifts it 25 px up and left so the random 0–50
			// px offset below spreads it ±25 px around the centre. Example: parent 1080 wide,
			// bitmap 400 gives 340, then 315, and a final x between 315 and 365.
			int izquierda = (parent.getWidth() - bm.getWidth()) / 2;
			int superior = (parent.getHeight() - bm.getHeight()) / 2;

			// El layer aparece algo descuadrado con respecto al centro al crearlo
			izquierda -= 25;
			superior -= 25;

			bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());

			// CONTROLADOR DE MOVIMIENTO TÁCTIL
			// inicializar los detectores que escuchan los diferentes
			// gestos (moveGD se instancia de la clase ejectuada
			// SimpleOnMoveGestureListener)
			mgd = new MoveGestureDetector(context, mgl, this);
			sgd = new ScaleGestureDetector(context, sgl);
			rgd = new RotateGestureDetector(context, rgl);

			// Preestablecer una posición aleatoria, cerca del centro, para
			// cada layer cuando se crea.
			this.matrix.postTranslate(
					izquierda + (float) Math.random() * (float) 50,
					superior + (float) Math.random() * (float) 50);

		} catch (Exception e) {
			Log.d("", "aaa: " + e.toString());
		}
	}

	public Layer(Context context, final ViewPort vp_parent, Bitmap bm, int ancho, int alto) {

		// If ancho or alto is not positive, createScaledBitmap throws. The catch only logs,
		// leaving bitmap, bounds and the detectors null.
		try {

			bitodraw = false;
			Bitmap thumb = Bitmap.createScaledBitmap(bm, ancho, alto, false);
			this.vp_parent = vp_parent;

			parent = vp_parent.parent;

			bitmap = thumb;

			bounds = new RectF(0, 0, thumb.getWidth(), thumb.getHeight());

			// CONTROLADOR DE MOVIMIENTO TÁCTIL
			// inicializar los detectores que escuchan los diferentes
			// gestos (moveGD se instancia de la clase ejectuada
			// SimpleOnMoveGestureListener)
			mgd = new MoveGestureDetector(context, mgl, this);
			sgd = new ScaleGestureDetector(context, sgl);
			rgd = new RotateGestureDetector(context, rgl);

		} catch (Exception e) {
			Log.e("", "aaa: El ViewPort no tiene tamaño todavía" + e.toString());
		}
	}

	/**
	 * Permite crear un sticker a partir de un layer
	 * Usado para cargar los stickers desde los recursos
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm, int ancho, int alto,
				 int recurso) {


		// There is no try block here, so a failing createScaledBitmap propagates to the caller.
		// The matrix stays identity, so the sticker starts at the parent's top-left corner.
		bitodraw = false;
		Bitmap thumb = Bitmap.createScaledBitmap(bm, ancho, alto, false);
		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = thumb;

		bounds = new RectF(0, 0, thumb.getWidth(), thumb.getHeight());

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);

		resource = recurso;


	}

	/**
	 * Permite crear un sticker con el tamaño y la posición indicados
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 int ancho, int alto, int x, int y) {

		bitodraw = false;

		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = bm;

		bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());

		// These scale factors make the bitmap show at ancho x alto pixels, e.g. a 200 px
		// bitmap with ancho = 300 gives 1.5. The bitmap itself keeps its size; only the matrix
		// changes.
		float escalaX = (float) ancho / bm.getWidth();
		float escalaY = (float) alto / bm.getHeight();

		// TRANSFORMAR LA MATRIZ A LA POSICIÓN Y TAMAÑO INDICADO
		matrix.postScale(escalaX, escalaY);
		// Translating after scaling keeps x/y in view pixels; a pre-translate would be
		// multiplied by the scale.
		matrix.postTranslate(x, y);


		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);

	}

	/**
	 * Permite crear un sticker con el tamaño indicado, guardando su url
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 int ancho, int alto, String url) {

		bitodraw = false;

		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = bm;

		bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());

		float escalaX = (float) ancho / bm.getWidth();
		float escalaY = (float) alto / bm.getHeight();

		// TRANSFORMAR LA MATRIZ AL TAMAÑO INDICADO
		matrix.postScale(escalaX, escalaY);

		this.url = url;

		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);

	}

	/**
	 * Permite crear un layer a partir de un bitmap y con el flag "undelete" puesto
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 int ancho, int alto, boolean undeleteable) {

		bitodraw = false;

		Bitmap thumb = Bitmap.createScaledBitmap(bm, ancho, alto,
				false);
		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = thumb;

		bounds = new RectF(0, 0, thumb.getWidth(), thumb.getHeight());

		this.undeleteable = undeleteable;

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);


	}

	/**
	 * Permite crear un layer a partir de un bitmap y datos en el array de floats de cómo ponerlo en el viewPort
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 int ancho, int alto, float[] valores, int recurso) {
		bitodraw = false;

		Bitmap thumb = Bitmap.createScaledBitmap(bm, ancho, alto,
				false);
		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = thumb;

		bounds = new RectF(0, 0, thumb.getWidth(), thumb.getHeight());

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);

		// guardar el recurso
		resource = recurso;
		// guardar los datos de la foto
		matrix.setValues(valores);

	}

	/**
	 * Permite crear un layer a partir de un bitmap y datos en el array de floats de cómo ponerlo en el viewPort
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 int ancho, int alto, float[] valores, String url) {
		bitodraw = false;

		Bitmap thumb = Bitmap.createScaledBitmap(bm, ancho, alto,
				false);
		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = thumb;

		bounds = new RectF(0, 0, thumb.getWidth(), thumb.getHeight());

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);


		this.url = url;
		// guardar los datos de la foto
		matrix.setValues(valores);

	}

	/**
	 * Permite crear un layer a partir de un bitmap y de una uuid
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 String uuid) {

		bitodraw = false;

		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = bm;

		bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);

		this.uuid = uuid;


	}

	/**
	 * Permite crear un layer a partir de un bitmap, una uuid y los datos de cómo se adapta al viewport
	 */
	public Layer(Context context, final ViewPort vp_parent, Bitmap bm,
				 float[] valores, String uuid) {

		bitodraw = false;

		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		bitmap = bm;

		bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);

		sgd = new ScaleGestureDetector(context, sgl);

		rgd = new RotateGestureDetector(context, rgl);

		this.uuid = uuid;

		// guardar los datos de la foto
		matrix.setValues(valores);


	}

	/////////////////////////////////////////////////////////////////
	//
	// CREAR DESDE UN PICTURE, NO DE BITMAP
	//
	/////////////////////////////////////////////////////////////////
	public Layer(Context context, final ViewPort vp_parent, Picture picture,
				 int ancho, int alto) {


		bitodraw = true;

		this.vp_parent = vp_parent;

		parent = vp_parent.parent;

		this.picture = picture;
		// el bitmap del picture sirve para tocarlo (contains) y para los botones de selección
		bitmap = pictureDrawable2Bitmap(picture);

		// This is the same centring as the bitmap constructor but without the 25 px shift, so the
		// random offset leaves the picture 0–50 px right of and below centre.
		int izquierda = (parent.getWidth() - picture.getWidth()) / 2;
		int superior = (parent.getHeight() - picture.getHeight()) / 2;


		bounds = new RectF(0, 0, picture.getWidth(), picture.getHeight());

		// CONTROLADOR DE MOVIMIENTO TÁCTIL
		// inicializar los detectores que escuchan los diferentes
		// gestos (moveGD se instancia de la clase ejectuada
		// SimpleOnMoveGestureListener)
		mgd = new MoveGestureDetector(context, mgl, this);
		sgd = new ScaleGestureDetector(context, sgl);
		rgd = new RotateGestureDetector(context, rgl);

		// Preestablecer una posición aleatoria, cerca del centro, para
		// cada layer cuando se crea.
		this.matrix.postTranslate(
				izquierda + (float) Math.random() * (float) 50,
				superior + (float) Math.random() * (float) 50);

		rectPicture = new RectF();

	}

	/**
	 * Constructor para cargar a partir de una cadena json de los datos de la foto
	 */
	public Layer(Context context, final ViewPort vp_parent, String cadena) {


		// Reads the text produced by getInfoStickerJSON. org.json accepts its single quotes, and
		// getDouble and getBoolean convert the quoted numbers and true/false. A missing key or an
		// unknown resource ends in the catch, which logs it and throws, so no half-built layer
		// (without bitmap or detectors) is returned.
		bitodraw = false;

		this.vp_parent = vp_parent;

		parent = vp_parent.parent;


		// la cadena de texto es en JSON

		try {

			JSONObject json = new JSONObject(cadena);

			String recursodrawable = json.getString("resource");

			// obtener el drawable a partir de su nombre
			int idRecurso = context.getResources().getIdentifier(
					recursodrawable, "drawable", context.getPackageName());
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					idRecurso);

			bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

			// Translations are stored as fractions of the parent size, e.g. 0.3 on a 2000 px wide
			// view gives 600 px.
			float traslacionX = (float) json.getDouble("matrix2")
					* parent.getWidth();
			float traslacionY = (float) json.getDouble("matrix5")
					* parent.getHeight();

			/* escalados de la imagen, se deben calcular a partir de su resolucion real en el movil */
			float anchoEscalado = (float) json.getDouble("matrix0")
					* parent.getWidth() // escalado horizontal por lo que se ha escrito en el JSON
					* bitmap.getWidth(); //escalado real necesario calculado
			// The bitmap size multiplied in here is divided out again in escalaX/escalaY, so the
			// resulting scale is matrix0 times the parent width. Example: a scale of 1.5 saved on
			// a 1000 px view is stored as 0.0015 and loads as 3.0 on a 2000 px view, so the
			// sticker keeps its share of the background.
			float altoEscalado = (float) json.getDouble("matrix4")
					* parent.getHeight()
					* bitmap.getHeight();

			//valores sesgados a introducir en un dibujo
			float sesgoY = (float) json.getDouble("matrix3");
			// Skew entries are saved unnormalized and are written straight into indices 1 and 3
			// after scale and translate. matrix6 to matrix8 are never read, so the loaded matrix
			// is always affine.
			float sesgoX = (float) json.getDouble("matrix1");


			boolean volteadoGuardado = json.getBoolean("volteado");

			float escalaX = anchoEscalado / bitmap.getWidth();
			float escalaY = altoEscalado / bitmap.getHeight();

			// TRANSFORMAR LA MATRIZ A LA POSICIÓN Y TAMAÑO INDICADO

			matrix.postScale(escalaX, escalaY);
			matrix.postTranslate(traslacionX, traslacionY);

			// Los valores de sesgado se introducen directamente en los
			// valores de la matriz

			float[] valores = new float[9];

			matrix.getValues(valores);
			// rotar
			valores[1] = sesgoX;
			valores[3] = sesgoY;

			matrix.setValues(valores);

			// voltear mirrors the bitmap pixels, not the matrix, so it must run after the bitmap
			// is decoded. It also toggles volteado back to the saved value.
			if (volteadoGuardado == true)
				voltear();

			// CONTROLADOR DE MOVIMIENTO TÁCTIL
			// inicializar los detectores que escuchan los diferentes
			// gestos (moveGD se instancia de la clase ejectuada
			// SimpleOnMoveGestureListener)
			mgd = new MoveGestureDetector(context, mgl, this);
			sgd = new ScaleGestureDetector(context, sgl);
			rgd = new RotateGestureDetector(context, rgl);


		} catch (Exception e) {
			DebugMenu.addLog("Drawview:Layer", "Error creando Layer: "
					+ e.toString(), true);
			throw new IllegalArgumentException("Error creando Layer", e);
		}

	}

	/**
	 * Maps the touch back into bitmap pixel space through the inverse matrix, so hits follow any
	 * move, scale or rotation. A touch inside the bounds still misses when it lands on a fully
	 * transparent pixel, so touches pass through empty areas of a sticker.
	 */
	public boolean contains(MotionEvent event) {
		matrix.invert(inverse);
		float[] touchPoint = new float[] { event.getX(), event.getY() };
		inverse.mapPoints(touchPoint);
		// RectF.contains requires non-negative coordinates and excludes the right and bottom
		// edges, so the truncated indices below stay inside getPixel's range.
		if (bounds.contains(touchPoint[0], touchPoint[1])) {

			if (Color.alpha(bitmap.getPixel((int) touchPoint[0],
					(int) touchPoint[1])) != 0x00) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public Matrix getMatrix()
    {
		return matrix;
	}

	/**
	 * This keeps the passed object, not a copy, so later gestures modify the caller's Matrix.
	 * getMatrix likewise returns the live matrix.
	 */
	public void setMatrix(Matrix mats)
    {
		matrix = mats;
	}

	public String getUrl() {
		return url;
	}

	public String getUuid() {
		return uuid;
	}

	public int getResource()
	{
		return resource;
	}

	/**
	 * Every event goes to all three detectors, and each posts onto the same matrix, so moving,
	 * pinching and twisting combine in one gesture. It returns true even when no detector reacts.
	 * While parent.bloqueado is set, touches are ignored.
	 */
	public boolean onTouchEvent(MotionEvent event) {

        if (parent.bloqueado)
		    return false;

		// pasar el evento a los detectores de movimiento, escalado y rotación
		mgd.onTouchEvent(event);
		sgd.onTouchEvent(event);
		rgd.onTouchEvent(event);

		// dibujar la vista, invalidando el onDraw
		parent.invalidate();
		return true;

	}

	public void draw(Canvas canvas) {

		// transparencia applies only to bitmap layers. A Picture layer is rasterized into a new
		// ARGB_8888 bitmap at its intrinsic size on every draw and drawn without the layer's
		// alpha.
		if (!bitodraw) {
			// dibujar el bitmap con el efecto de matriz creado.
			Paint paint = new Paint();
			paint.setAlpha(transparencia);
			canvas.drawBitmap(bitmap, matrix, paint);
		} else {

            // layer dibujado desde objeto Picture
			Bitmap bitmapPicture;

			bitmapPicture = pictureDrawable2Bitmap(picture);

			// dibujar el picture con el efecto de matriz creado.
			canvas.drawBitmap(bitmapPicture, matrix, null);

		}

	}

	public RectF getBounds() {
		return bounds;
	}

	// voltear un sticker horizontalmente
	public void voltear() {

		// crear una matriz en horizontal
		Matrix mat1 = new Matrix();

		// Only entries 0 and 4 are used: a scale of (-1, 1) mirrors horizontally. createBitmap
		// moves the result back to the origin, so width, height and bounds stay the same and the
		// matrix keeps the on-screen position.
		float[] myMatrix = { (float) -1.0, (float) 0.0, (float) 0.0,
				(float) 0.0, (float) 1.0, (float) 0.0, (float) 0.0,
				(float) 0.0, (float) 1.0 };

		// cargar la matriz con esos valores antes del bitmap
		mat1.preScale(myMatrix[0], myMatrix[4]);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mat1, false);

		// actualizar el viewport
		vp_parent.invalidate();

		// volteado tracks whether the number of flips is odd. getInfoStickerJSON saves it, and the
		// JSON constructor replays it.
		volteado = !volteado;

	}

	/////////////////////////////////////////////////////////////////
	//
	// BORRAR LA CAPA
	//
	/////////////////////////////////////////////////////////////////
	public void remove() {
		vp_parent.removeLayer(this);
	}

	/////////////////////////////////////////////////////////////////
	//
	// CONVERTIR UN PICTURE A BITMAP
	//
	///////////////////////////////////////////////////////////////////
	private static Bitmap pictureDrawable2Bitmap(Picture picture) {
		PictureDrawable pictureDrawable = new PictureDrawable(picture);
		Bitmap bitmap = Bitmap.createBitmap(
				pictureDrawable.getIntrinsicWidth(),
				pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		return bitmap;
	}

	public In_DrawViewPort getParent() {
		return parent;
	}

	/////////////////////////////////////////////////////////////////
	//
	// TRANSPARENTIZAR EL STICKER
	//
	///////////////////////////////////////////////////////////////////
	public void transparentizar() {
		// ALPHA_TRANSPARENTIZAR is used as a fraction of full opacity; e.g. 0.5 gives 127 after
		// truncation.
		transparencia = (int) (Config.ALPHA_TRANSPARENTIZAR * 255);
	}

	/////////////////////////////////////////////////////////////////
	//
	// DESTRANSPARENTIZAR EL STICKER
	//
	///////////////////////////////////////////////////////////////////
	public void desTransparentizar() {
		transparencia = 255;
	}

	/**
	 * Devuelve la información de un layer en un string con formato JSON
	 */
	public String getInfoStickerJSON() {

		// Antes de crear el texto, normalizar la matriz segun las
		// dimensiones del fondo actual

		float[] valores = new float[9];

		// This reverses the normalization in the JSON constructor: translations and scales are
		// divided by the parent size, while skew and perspective entries are written unchanged. If
		// the parent width or height is zero, float division yields Infinity or NaN, so the view
		// must already have a size. matriz_normalizada is overwritten as a side effect.
		matrix.getValues(valores);

		valores[2] = valores[2] / parent.getWidth();
		valores[5] = valores[5] / parent.getHeight();

		valores[0] = valores[0] / parent.getWidth();
		valores[4] = valores[4] / parent.getHeight();

		// Every value, volteado included, is written as a single-quoted string. A null
		// nombre_recurso is written as the text null.
		matriz_normalizada.setValues(valores);


		// Formar la cadena de texto para guardar los datos de la foto
		return "{" +
				"'matrix0':'" + valores[0] +
				"','matrix1':'" + valores[1] +
				"','matrix2':'" + valores[2] +
				"','matrix3':'" + valores[3] +
				"','matrix4':'" + valores[4] +
				"','matrix5':'" + valores[5] +
				"','matrix6':'" + valores[6] +
				"','matrix7':'" + valores[7] +
				"','matrix8':'" + valores[8] +
				"', 'volteado':'" + volteado +
				"', 'resource':'" + nombre_recurso +
			"'}";

	}

    public void setNombreRecurso(String s) {
        this.nombre_recurso = s;
    }

    /////////////////////////////////////////////////////////////////
	//
	// CLASES PARA GESTIONAR EL MOVIMIENTO, ESCALADO Y ANGULOS
	// DE LOS CONTROLES TACTILES
	//
	///////////////////////////////////////////////////////////////////

	// Clase de gestor de movimiento
	MoveGestureDetector.SimpleOnMoveGestureListener mgl = new MoveGestureDetector.SimpleOnMoveGestureListener(this) {

		// getFocusDelta is zero when the finger count changed since the previous event, so adding
		// or lifting a finger does not make the sticker jump.
		public boolean onMove(MoveGestureDetector detector) {

			PointF d = detector.getFocusDelta();

			matrix.postTranslate(d.x, d.y);

			parent.invalidate();
			return true;
		}
	};

	// Clase de gestor de escalado
	ScaleGestureDetector.SimpleOnScaleGestureListener sgl = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		// Scaling about the focus keeps the point between the fingers fixed on screen. Each factor
		// is relative to the previous event, so successive postScale calls compound.
		public boolean onScale(ScaleGestureDetector detector) {
			float s = detector.getScaleFactor();
			matrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
			parent.invalidate();
			return true;
		}
	};

	// Clase de gestor de rotacion angular
	RotateGestureDetector.SimpleOnRotateGestureListener rgl = new RotateGestureDetector.SimpleOnRotateGestureListener() {
		public boolean onRotate(RotateGestureDetector detector) {

			float degrees = detector.getRotationDegreesDelta();
			// The delta is negated before rotating. Removing the sign would reverse the sticker's
			// turn relative to the fingers.
			matrix.postRotate(-degrees, detector.getFocusX(),
					detector.getFocusY());
			parent.invalidate();
			return true;
		}
	};

}
