package com.taltelor.cargarguardar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ads.server.toptrendingapps.CommonAds;
import com.ads.server.toptrendingapps.DebugMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class In_CargarImagen {

    //Modo de carga de imagen
    public enum Modo {
        Camara, Galeria
    }

    //Formato de imagen
    public enum Formato_imagen {
        PNG, JPG
    }

    protected static AppCompatActivity actividad;
    private static String ruta_ultima_foto_camara;
    private static String ruta_ultima_foto;
    private static int tamMax = 100;

    private static In_FotoSeleccionadaListener fsl;
    private static ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private static ActivityResultLauncher<Uri> camMedia;

    public static void inicializar(AppCompatActivity actividad, In_FotoSeleccionadaListener fsl) {
        In_CargarImagen.actividad = actividad;
        In_CargarImagen.fsl = fsl;
        prepararLaCarga(actividad);

        //Genera nuevo implementador de selector de galería - reemplaza startActivityForResult para galería
        //Que difiere en que no pide permisos (toma y selecciona) y devuelve el resultado en una variable en vez de llamar onActivityResult
        pickMedia = actividad.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Every result, including a cancelled pick, releases the start-up ad lock that
            // cargarImagen took before opening the picker.
            CommonAds.desbloquearPubliInicio();
            if (uri != null) {
                // The path is stored before decoding, so getRutaUltimaFotoCargada returns it even
                // if the decode below fails.
                ruta_ultima_foto = getRealPathFromURI(In_CargarImagen.actividad, uri);
                DebugMenu.addLog("CargarImagen", "Selected URI: " + uri);
                //Intenar cargar el bitmap
                try {

                    Bitmap bitmap = decodeUri(uri, In_CargarImagen.actividad);

                    In_CargarImagen.fsl.onFotoSeleccionada(bitmap);
                } catch (Exception e) {
                    DebugMenu.addLog("CargarImagen", "Error cargando imagen de galería > " + e.toString(), true);
                    // null tells the listener that the load failed.
                    In_CargarImagen.fsl.onFotoSeleccionada(null);
                }

            } else {
                DebugMenu.addLog("CargarImagen", "No media selected (1)", true);
            }
        });

        //Genera nuevo implementador de cámara - reemplaza startActivityForResult para cámara
        //Que difiere en que el parámetro es la Uri del destino donde guardar la imagen
        //Y devuelve el resultado en una variable en vez de llamar onActivityResult
        camMedia =
                actividad.registerForActivityResult(
                        new ActivityResultContracts.TakePicture(),
                        new ActivityResultCallback<Boolean>() {
                            @Override
                            public void onActivityResult(Boolean result) {
                                CommonAds.desbloquearPubliInicio();

                                if (result) {
                                    DebugMenu.addLog("CargarImagen", "Carga desde camara result =>" + result);
                                    //Tomó la imagen, ahora cargar el bitmap
                                    try {

                                        //cargar en bitmap
                                        Bitmap bitmap = decodeUri(Uri.fromFile(new File(ruta_ultima_foto_camara)), In_CargarImagen.actividad);
                                        // The last-photo path is set only after a successful
                                        // decode, unlike the gallery branch.
                                        ruta_ultima_foto = ruta_ultima_foto_camara;

                                        In_CargarImagen.fsl.onFotoSeleccionada(bitmap);
                                    } catch (Exception e) {
                                        DebugMenu.addLog("CargarImagen", "Carga desca camara fail (1)", true);
                                        In_CargarImagen.fsl.onFotoSeleccionada(null);
                                    }
                                } else {
                                    DebugMenu.addLog("CargarImagen", "Carga desca camara fail (2)", true);
                                }
                            }
                        });

    }

    //Despues de llamar al cargar imagen o al cargar imagen con recortador, es posible que el usuario haya seleccionado una foto, y que
    //necesitemos obtener la ruta de la imagen en el telefono en este punto.
    public static String getRutaUltimaFotoCargada(AppCompatActivity actividad) {
        // null until a photo has been loaded through one of the launchers.
        DebugMenu.addLog("CargarImagen", "ruta_ultima_foto >" + ruta_ultima_foto);
        return ruta_ultima_foto;
    }

    //Permite seleccionar la imagen principal, desde la cámara o la galería.
    //modoCarga: Modo, origen de la imagen
    //tam_max: Dimensión mín. a conservar al reducir la imagen (se conserva la proporción)
    public static void cargarImagen(Modo modoCarga, int tam_max) {
        CommonAds.bloquearPubliInicio();
        // tamMax is static and is read by decodeUri when the result arrives, so the most recent
        // call's value is the one applied.
        tamMax = tam_max;
        if (modoCarga == Modo.Galeria) {
            cargarDesdeGaleria();
            CommonAds.registrarEvento(actividad, Modulo_Cargar_Guardar_Imgs.lib_nombre + "_img_galeria_cargada", 1.0f);
        } else {
            cargarDesdeCamara();
            CommonAds.registrarEvento(actividad, Modulo_Cargar_Guardar_Imgs.lib_nombre + "_img_camara_cargada", 1.0f);
        }
    }

    //Igual que cargarImagen (la proporción no se usa); después es posible recuperar la ruta con getRutaUltimaFotoCargada
    public static void cargarImagenConRecortador(Modo modoCarga, int tam_max, float proporcion) {
        // The same flow as cargarImagen. proporcion is accepted but not read.
        CommonAds.bloquearPubliInicio();
        tamMax = tam_max;
        if (modoCarga == Modo.Galeria) {
            cargarDesdeGaleria();
            CommonAds.registrarEvento(actividad, Modulo_Cargar_Guardar_Imgs.lib_nombre + "_img_galeria_cargada", 1.0f);
        } else {
            cargarDesdeCamara();
            CommonAds.registrarEvento(actividad, Modulo_Cargar_Guardar_Imgs.lib_nombre + "_img_camara_cargada", 1.0f);
        }
    }

    //Método para usar desde la app, para obtener el bitmap de la imagen tomada en cámara
    public static Bitmap getImagenTomadaEnCamara() {
        try {
            // Returns null if no camera photo has been taken yet or the file can't be decoded.
            Bitmap bitmap = decodeUri(Uri.fromFile(new File(ruta_ultima_foto_camara)), actividad);

            DebugMenu.addLog("CargarImagen", "Imagen de cámara > " + ruta_ultima_foto_camara);
            return bitmap;
        } catch (Exception e) {
            DebugMenu.addLog("CargarImagen", "Error getImagenTomadaEnCamara > " + e.toString(), true);
            return null;
        }
    }

    //Este método no tiene ningún condicionante ni optimización, simplemente estira el bitmap al tamaño
    //Dado.
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // resize the bitmap
        matrix.postScale((float) width / (float) originalWidth, (float) height / (float) originalHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, false);

        // The logged size is the source size, not the requested one.
        DebugMenu.addLog("CargarImagen", "Imagen reescalada a > " + originalWidth + "x" + originalHeight);

        return resizedBitmap;

    }

    //Ontener ruta real desde URI (galería)
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Three outcomes are possible: the DATA column value, a cache copy when that value is
            // null, or contentUri.getPath() when the column is unknown. Any other failure logs and
            // returns "".
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String salida = cursor.getString(column_index);
            if (salida == null)
                salida = copiarEnTemporal(context, contentUri, "jpg");

            DebugMenu.addLog("CargarImagen", "Real path from uri >" + salida);
            return salida;

        } catch (IllegalArgumentException ile) {
            String salida = contentUri.getPath();
            DebugMenu.addLog("CargarImagen", "Error getRealPathFromUri > " + ile.toString(), true);
            return salida;
        } catch (Exception e) {
            DebugMenu.addLog("CargarImagen", "Error getRealPathFromUri" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DebugMenu.addLog("CargarImagen", "No es posible obtener la ruta real de la imagen", true);
        return "";
    }

    //Método para recortar cualquier bitmap (desde la cámara y galería) a bitmap cuadrado
    public static Bitmap cropToSquare(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // This is a centered crop to the shorter side. For example, 300x200 gives a 200x200 crop
        // with cropW 50 and cropH clamped from -50 to 0.
        int newWidth = (height > width) ? width : height;
        // height - (height - width) equals width when the image is taller, so both sides always
        // end up equal.
        int newHeight = (height > width) ? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);

        DebugMenu.addLog("CargarImagen", "cropToSquare > " + newWidth + "x" + newHeight);

        return cropImg;
    }

    //Este método devuelve un array con referencia a las imágenes en la carpeta/subcarpeta creadas por tu aplicación
    //Por ej: Miraplicacion
    //      >> MyImage
    //El nombre de la carpeta MyImage es lo que debes pasar por parámetro en subcarpeta, al ser una carpeta hija.
    public static File[] getListaImagenes(String subcarpeta, Activity actividad) {
        String ruta;
        File[] files;

        ruta = android.os.Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath() + "/" + actividad.getString(R.string.app_name);
        // An empty subcarpeta lists Pictures/<app_name> itself. Otherwise it lists that child
        // folder.
        if (!subcarpeta.equals(""))
            ruta = android.os.Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getPath() + "/" + actividad.getString(R.string.app_name) + "/" + subcarpeta;
        File auxFile = new File(ruta);
        files = auxFile.listFiles();
        // A folder not created yet gives an empty list.
        if (files == null)
            files = new File[0];

        DebugMenu.addLog("CargarImagen", "Obteniendo lista de imágenes. Imágenes totales: " + files.length);
        return files;
    }

    //Lo mismo que el método anterior pero para imagenes guardadas en carpetas privadas
    public static File[] getListaImagenesPrivadas(String subcarpeta, Activity actividad) {
        String ruta;
        File[] files;

        ruta = actividad.getFilesDir().getPath();
        // An empty subcarpeta lists the files directory itself.
        if (!subcarpeta.equals(""))
            ruta = actividad.getFilesDir() + "/" + subcarpeta;

        File auxFile = new File(ruta);
        files = auxFile.listFiles();
        // A folder not created yet gives an empty list.
        if (files == null)
            files = new File[0];

        DebugMenu.addLog("CargarImagen", "Obteniendo lista de imágenes privadas. Imágenes totales: " + files.length);
        return files;
    }

    //Copiar a temporal
    public static String copiarEnTemporal(Context context, Uri uri, String outputFileType) {
        try {
            File carpetaTemp = new File(context.getCacheDir().getAbsolutePath() + File.separator + "In_CargarImagen" + File.separator + "temp");
            if (!carpetaTemp.exists())
                carpetaTemp.mkdirs();

            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // The file name uses the current time in milliseconds. The extension is whatever the
            // caller passes, even if it doesn't match the content.
            String outPath = context.getCacheDir() + File.separator + "In_CargarImagen" + File.separator + "temp" + File.separator + "res_" + System.currentTimeMillis() + '.' + outputFileType;
            FileOutputStream outputStream = new FileOutputStream(outPath);
            int read = 0;
            int bufferSize = 1024;
            byte[] buffers = new byte[bufferSize];
            try {
                // read() returns -1 at end of stream, which ends the loop.
                while ((read = inputStream.read(buffers)) > 0) {
                    outputStream.write(buffers, 0, read);
                }
                DebugMenu.addLog("CargarImagen", "Archivo copiado al temporal > " + outPath);
                return outPath;

            } finally {
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception ex) {
            DebugMenu.addLog("CargarImagen", "Error copiando al temporal " + ex.toString(), true);
            // On any failure "" is returned instead of null, so callers should check for an empty
            // path.
            return "";
        }
    }

    //Solicitar permisos
    public static boolean solicitarPermisos(Activity actividad) {

        DebugMenu.addLog("CargarImagen", "Solicitando permisos");

        String[] permlist = {};
        // From API 33 reading images needs READ_MEDIA_IMAGES. Up to API 32, WRITE_EXTERNAL_STORAGE
        // is asked instead. CAMERA is checked on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            if (actividad.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED)
                permlist = concatArrays(permlist, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES});
        if (actividad.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            permlist = concatArrays(permlist, new String[]{android.Manifest.permission.CAMERA});

        if (Build.VERSION.SDK_INT <= 32)
            if (actividad.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                permlist = concatArrays(permlist, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        // false means a request (code 1) was issued and the answer arrives through
        // onRequestPermissionsResult. true means everything is already granted.
        if (permlist.length > 0) {
            ActivityCompat.requestPermissions(actividad,
                    permlist,
                    1);
            return false;
        } else
            return true;
    }

    //Chequer permisos
    public static boolean onRequestPermissionsResult(int requestCode,
                                                     String permissions[], int[] grantResults) {

        // requestCode is not checked, so any permission result is judged here.
        boolean granted = true;
        for (int permiso : grantResults) {
            if (permiso != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }

        // An empty grantResults, which happens when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && granted) {
            DebugMenu.addLog("CargarImagen", "Permisos concedidos");
            return true;
        } else {
            DebugMenu.addLog("CargarImagen", "Permisos denegados");
            return false;
        }
    }

    //Abrir imagen desde carpeta privada
    public static Bitmap abrirImagenDesdePrivado(Activity activity, String nombreImg) {

        return BitmapFactory.decodeFile(In_GuardarImagen.getRutaCarpetaPrivada(activity) + File.separator + nombreImg);
    }

    //Obtener/crear carpetas necesarias
    private static void prepararLaCarga(AppCompatActivity activity) {
        // mkdir creates only the last level, so this depends on Pictures already existing. A
        // sibling folder with the "_temp" suffix is also created.
        String rutaCarpetaApp = android.os.Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath() + "/" + activity.getString(R.string.app_name);
        File dir = new File(rutaCarpetaApp);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File dirTemp = new File(rutaCarpetaApp + "_temp");
        if (!dirTemp.exists())
            dirTemp.mkdir();

    }

    //Cargar desde galería
    private static void cargarDesdeGaleria() {
        DebugMenu.addLog("CargarImagen", "Cargando imagen desde galería");
        String[] permlist = {};
        // Before API 33 the photo picker needs no permission, so the list stays empty and the
        // picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            if (actividad.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED)
                permlist = concatArrays(permlist, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES});


        if (permlist.length > 0) {
            ActivityCompat.requestPermissions(actividad,
                    permlist,
                    1);
            // No picker result will arrive to release the lock taken in cargarImagen.
            CommonAds.desbloquearPubliInicio();
            return;
        }

        //Lanzar intent
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    /**
     * Returns a new array with src1 first and src2 after it. Null arguments are rejected.
     */
    private static String[] concatArrays(String[] src1, String[] src2) {

        // Check for null
        if (src1 == null) {
            throw new IllegalArgumentException("src1 is required.");
        }

        if (src2 == null) {
            throw new IllegalArgumentException("src2 is required.");
        }

        // Concat the two arrays
        String[] result = new String[src1.length + src2.length];
        System.arraycopy(src1, 0, result, 0, src1.length);
        System.arraycopy(src2, 0, result, src1.length, src2.length);

        return result;
    }

    //Cargar desde cámara
    private static void cargarDesdeCamara() {
        DebugMenu.addLog("CargarImagen", "Cargando imagen desde cámara");
        String[] permlist = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            if (actividad.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED)
                permlist = concatArrays(permlist, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES});
        if (actividad.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            permlist = concatArrays(permlist, new String[]{android.Manifest.permission.CAMERA});
        if (Build.VERSION.SDK_INT <= 32)
            if (actividad.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                permlist = concatArrays(permlist, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        // When a permission is missing, only the request (code 1) is issued and the camera is not
        // opened. The caller has to start the load again after the user answers.
        if (permlist.length > 0) {
            ActivityCompat.requestPermissions(actividad,
                    permlist,
                    1);
            // No camera result will arrive to release the lock taken in cargarImagen.
            CommonAds.desbloquearPubliInicio();
            return;
        }

        try {

            String dirPath = android.os.Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + actividad.getString(R.string.app_name);

            File dirFile = new File(dirPath);
            // If the app folder under DCIM can't be created, the photo is saved in the DCIM root
            // instead.
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                DebugMenu.addLog("CargarImagen", "No se puede crear la carpeta en DCIM");
                dirPath = android.os.Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath();
            }

            // Política vacía para permitir pasar una Uri file:// a la cámara
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            String file = dirPath + File.separator + System.currentTimeMillis() + ".jpg";
            // The path is stored before launching. The camera callback and getImagenTomadaEnCamara
            // read it later to decode the photo. The file name is the current time in
            // milliseconds.
            ruta_ultima_foto_camara = file;
            File newfile = new File(file);
            Uri outputFileUri = Uri.fromFile(newfile);

            DebugMenu.addLog("CargarImagen", "Lanzada cámara");
            camMedia.launch(outputFileUri);

        } catch (Exception e) {
            try {
                Toast.makeText(actividad, e.toString(), Toast.LENGTH_LONG).show();
                DebugMenu.addLog("CargarImagen", "Error lanzando cámara > " + e.toString(), true);
            } catch (Exception ex) {
                Toast.makeText(actividad, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Dercodificar bitmap a partir de Uri
    private static Bitmap decodeUri(Uri selectedImage, Context ct) throws IOException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();

        // The bounds-only pass reads just the header to fill outWidth and outHeight and returns no
        // bitmap. That pass consumes its stream, so the real decode below opens a second stream on
        // the same Uri. Each stream is closed after its pass.
        o.inJustDecodeBounds = true;
        try (InputStream is = ct.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(is, null, o);
        }

        // The new size we want to scale to
        final int REQUIRED_SIZE = tamMax;

        // Find the correct scale value. It should be the power of 2.

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // The loop halves both sides while the halves would still be at least tamMax, so the
        // shorter side never drops below tamMax unless the source is already smaller. For example,
        // 4000x3000 with tamMax 100 goes 2000x1500, 1000x750, 500x375, 250x187 and stops because
        // 187/2 < 100, giving scale 16.
        while (true) {

            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize is kept a power of two, so the decoder subsamples by exactly this factor.
        o2.inSampleSize = scale;
        Bitmap bmp;
        try (InputStream is = ct.getContentResolver().openInputStream(selectedImage)) {
            bmp = BitmapFactory.decodeStream(is, null, o2);
        }

        // If the EXIF orientation can't be read, the bitmap is returned as decoded, without
        // rotation.
        try {
            bmp = applyOrientation(bmp, resolveBitmapOrientation(selectedImage, ct));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bmp;
    }

    //Leer la orientación EXIF de la imagen (para arreglar su rotación)
    private static int resolveBitmapOrientation(File image) throws IOException {
        return new ExifInterface(image.getAbsolutePath()).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
    }

    private static int resolveBitmapOrientation(Uri image, Context ct) throws IOException {
        // A file Uri (camera photo) is read from its own path. Otherwise the EXIF data is read
        // through the file path resolved from the Uri. For gallery items with no DATA column, that
        // path can be a copy in the cache.
        if (ContentResolver.SCHEME_FILE.equals(image.getScheme()))
            return resolveBitmapOrientation(new File(image.getPath()));
        return new ExifInterface(getRealPathFromURI(ct, image)).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
    }

    private static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        int rotate = 0;
        // Only the three pure rotations are handled. Mirrored or transposed EXIF values fall to
        // default and return the same bitmap.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        // Filtering is on here, unlike getResizedBitmap, so the rotated pixels are smoothed. Width
        // and height swap for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

}
