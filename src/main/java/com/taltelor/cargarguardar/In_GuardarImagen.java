/*
 * Saves images to disk and shares them: a view is captured as a bitmap (optionally trimmed to its
 * non-transparent area) or a bitmap is taken as given, then compressed to PNG or JPEG and written
 * either under the app's internal files folder or under a folder named after the app in the public
 * Pictures directory. The view-based save methods put a loading overlay over the screen, do the
 * disk work on a new thread, and post overlay removal, error toasts and the completion callback
 * back to the UI thread. Sharing chains onto a public save, turning the written path into a
 * FileProvider content URI for an ACTION_SEND chooser. Every written file is handed to the media
 * scanner, and saves and shares are reported through DebugMenu logs and CommonAds events.
 */
package com.taltelor.cargarguardar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ads.server.toptrendingapps.CommonAds;
import com.ads.server.toptrendingapps.DebugMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class In_GuardarImagen {

    /**
     * This is the same base folder that guardarPrivado writes into when its subfolder is empty.
     */
    public static String getRutaCarpetaPrivada(Activity activity){
        return activity.getFilesDir().getPath();
    }

    /**
     * Guarda el contenido de una view en la carpeta privada de la App.
     */
    public static void guardarPrivado(View view, In_CargarImagen.Formato_imagen formato, Activity activity, String subcarpeta, String nombre_archivo, In_GuardadoCompletado completado){
        // The capture runs on the calling thread, before any overlay is added by the overload it
        // delegates to.
        Bitmap b = getBitmapFromView(view);
        guardarPrivado(b, formato, activity, subcarpeta, nombre_archivo, completado);
    }
    /**
     * Guarda una imagen en la carpeta privada de la App con un nombre aleatorio.
     */
    public static void guardarPrivado(Bitmap bitmap, In_CargarImagen.Formato_imagen formato, Activity activity, String subcarpeta, In_GuardadoCompletado completado){
        // Two saves in the same millisecond get the same name, and the later write replaces the
        // earlier file's bytes.
        guardarPrivado(bitmap, formato, activity, subcarpeta, "saved_"+System.currentTimeMillis(), completado);
    }
    /**
     * Guarda una imagen en la carpeta privada de la App.
     */
    public static void guardarPrivado(final Bitmap bitmap, final In_CargarImagen.Formato_imagen formato, final Activity activity, final String subcarpeta, final String nombre_archivo, final In_GuardadoCompletado completado){
        // The overlay is inflated from R.layout.cargando and attached to the activity's content
        // root, so it covers the whole content area until the worker thread posts its removal.
        ViewGroup root = activity.findViewById(android.R.id.content);
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = vi.inflate(R.layout.cargando, root, false);
        // Setting a click listener, even an empty one, makes the overlay clickable, so taps on it
        // are consumed instead of reaching the views underneath while the save runs.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Returning false leaves the touch to the view's normal handling, which is what consumes
        // it as a click.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        root.addView(view);
        root.postInvalidate();

        // The Runnable gets its format, overlay and callback through sets() before start(), so the
        // values are in place before run() reads them.
        new Thread(new Runnable() {

            // These fields shadow the method parameters of the same name; inside run() the names
            // refer to what sets() stored.
            In_CargarImagen.Formato_imagen formato;
            View vista_padre;
            In_GuardadoCompletado gc;


            @Override
            public void run() {
                try {
                    String path = activity.getFilesDir().getPath();
                    // An empty subfolder writes straight into the files folder, and a null one
                    // throws, ending in the generic catch and the error toast. mkdir creates only
                    // one level and its result is not checked, so a failure surfaces later when
                    // the file is created.
                    if(!subcarpeta.equals("")) {
                        path = activity.getFilesDir().getPath() + "/"+subcarpeta;

                        File f = new File(path);
                        if(!f.exists())
                            f.mkdir();
                    }

                    // The whole image is compressed into memory first and then written in a single
                    // call.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    String ext = "jpg";
                    // Anything other than PNG is saved as JPEG at quality 95; PNG is lossless, so
                    // the 95 has no effect on it.
                    if(this.formato == In_CargarImagen.Formato_imagen.PNG) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                        ext = "png";
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                        ext = "jpg";
                    }

                    // For example, subfolder "fotos", name "saved_1234" and PNG give
                    // <filesDir>/fotos/saved_1234.png.
                    String fullpath = path + File.separator+ nombre_archivo +"."+ext;
                    File f = new File(fullpath);
                    // If the file already exists, createNewFile returns false and the
                    // FileOutputStream below truncates and overwrites it.
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        fos.write(stream.toByteArray());
                    } finally {
                        fos.close();
                    }


                    // The scan callback runs off the UI thread, so the completion callback is
                    // posted back to it; it receives the path reported by the scanner and fires
                    // only after the scan finishes, independent of the overlay removal below.
                    MediaScannerConnection.scanFile(activity, new String[]{fullpath}, new String[]{"image/jpg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(final String path, Uri uri) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            gc.guardadoCompletado(path);
                                        }
                                    });

                                }
                            });
                    DebugMenu.addLog("GuardarImagen", "Imagen guardada en privado > "+fullpath);

                    // Guardado correcto: solo se quita la vista de carga.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup)vista_padre.getParent()).removeView(vista_padre);
                        }
                    });
                    // Returning here is what keeps the success case out of the shared failure
                    // block that follows.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugMenu.addLog("GuardarImagen", "Error guardando imagen en privado > "+e.toString(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugMenu.addLog("GuardarImagen", "Error guardando imagen en privado > "+e.toString(), true);
                }

                // Both catch branches end here: the overlay is removed and the user gets an error
                // toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)vista_padre.getParent()).removeView(vista_padre);
                        Toast.makeText(activity, "Error saving the image.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Returns the same Runnable so it can be passed straight to the Thread constructor.
            public Runnable sets(In_CargarImagen.Formato_imagen formato, View vista_padre, In_GuardadoCompletado gc){
                this.formato = formato;
                this.vista_padre = vista_padre;
                this.gc = gc;
                return this;
            }

        }.sets(formato, view, completado)).start();
    }
    /**
     * Guarda una imagen en la carpeta privada de la App con un nombre aleatorio.
     */
    public static void guardarPrivado(View view, Activity activity,  final In_GuardadoCompletado completado){
        // Defaults to PNG in the "CargarGuardar" subfolder, with a saved_<millis> name.
        Bitmap bitmap = getBitmapFromView(view);
        guardarPrivado(bitmap, In_CargarImagen.Formato_imagen.PNG, activity,"CargarGuardar", completado);
    }
    /**
     * Guarda una imagen en la carpeta publica de la App con un nombre aleatorio.
     */
    public static void guardar(final View v, final Activity activity, final In_GuardadoCompletado completado){
        // The empty name makes the file name saved_<millis>.jpg through the JPG overload.
        String nombre = "";
        guardar(v, nombre, activity, completado);
    }
    /**
     * Guarda una imagen en la carpeta publica de la App.
     */
    public static void guardar(final View view, final String nombre, final Activity activity, final  In_GuardadoCompletado completado){
        guardar(view, nombre, In_CargarImagen.Formato_imagen.JPG, activity, completado);
    }
    /**
     * Guarda una imagen en la carpeta publica de la App.
     */
    public static void guardar(final Bitmap bitmap, final In_CargarImagen.Formato_imagen formato, final Activity activity){
        // An empty folder name writes directly into Pictures/<app_name>.
        String nombreCarpeta = "";
        guardar(bitmap, formato, activity, nombreCarpeta);
    }
    /**
     * Guarda una imagen en la carpeta publica de la App.
     */
    public static void guardar(final Bitmap bitmap, final In_CargarImagen.Formato_imagen formato, final Activity activity, String nombreCarpeta){
        // Runs entirely on the calling thread, with no overlay and no completion callback.
        try {
            // The base folder is <public Pictures>/<app_name>, created with a single mkdir if
            // missing.
            String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/"+activity.getString(R.string.app_name);

            File f = new File(outputPath);
            if(!f.exists())
                f.mkdir();

            // A folder name such as "editadas" adds one level: Pictures/<app_name>/editadas.
            if(!nombreCarpeta.equals("")) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/"+activity.getString(R.string.app_name)+"/"+nombreCarpeta;

                f = new File(outputPath);
                if(!f.exists())
                    f.mkdir();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            String ext = "jpg";
            if(formato == In_CargarImagen.Formato_imagen.PNG) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                ext = "png";
            } else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);

            // The file name takes the form saved_<millis>.<ext>, for example saved_1234.png in
            // outputPath.
            String fullpath = "";
            if("".equals(""))
                fullpath = outputPath + File.separator+ "saved_" +System.currentTimeMillis()+"."+ext;
            else
                fullpath = outputPath + File.separator+ "_" +System.currentTimeMillis()+"."+ext;

            f = new File(fullpath);
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(stream.toByteArray());
            } finally {
                fos.close();
            }


            MediaScannerConnection.scanFile(activity, new String[]{fullpath}, new String[]{"image/jpg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            DebugMenu.addLog("GuardarImagen", "Imagen guardada > "+fullpath);

            // Two events are recorded on success: this one directly, and one with the lib_nombre
            // prefix posted to the UI thread.
            CommonAds.registrarEvento(activity, "GuardarImagen_img_guardada", 1.0F);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonAds.registrarEvento(activity, Modulo_Cargar_Guardar_Imgs.lib_nombre + "_img_guardada", 1.0F);
                }
            });
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // After requesting permissions the method still falls through to the error toast
            // below.
            In_CargarImagen.solicitarPermisos(activity);
        } catch (Exception e) {
            e.printStackTrace();
            DebugMenu.addLog("GuardarImagen", "Error guardando imagen"+e.toString(), true);
        }

        // The toast is posted to the UI thread, since a Toast cannot be shown from a thread
        // without a Looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error saving the image.", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Guarda una imagen en la carpeta publica de la App.
     */
    public static void guardar(final View view, final String nombre, final In_CargarImagen.Formato_imagen formato, final Activity activity, final In_GuardadoCompletado completado){
        // Capturing before the overlay is added keeps the overlay out of the saved image.
        final Bitmap captura = getBitmapFromView(view);
        // This is the same input-blocking overlay as guardarPrivado. The crop below runs on the
        // background thread.
        ViewGroup root = activity.findViewById(android.R.id.content);
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vista_cargando = vi.inflate(R.layout.cargando, root, false);
        vista_cargando.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        vista_cargando.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        root.addView(vista_cargando);
        root.postInvalidate();

        new Thread(new Runnable() {
            View vista_guardar;
            String nombre;
            In_CargarImagen.Formato_imagen formato;
            View vista_padre;
            In_GuardadoCompletado gc;


            @Override
            public void run() {
                try {
                    Bitmap bitmap = captura;
                    // A fully transparent capture makes this return null, so compress below throws
                    // and control goes to the generic catch, which removes the overlay and shows
                    // the error toast.
                    bitmap = cropBitmapTransparency(bitmap);

                    // The context of the captured view must be an Activity; otherwise the cast
                    // throws and the generic catch handles it.
                    Activity context = (Activity) vista_guardar.getContext();
                    // This overload always saves into Pictures/<app_name> itself, never a
                    // subfolder.
                    String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/"+context.getString(R.string.app_name);

                    File f = new File(outputPath);
                    if(!f.exists())
                        f.mkdir();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    String ext = "jpg";
                    if(formato == In_CargarImagen.Formato_imagen.PNG) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                        ext = "png";
                    } else
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);

                    String fullpath = "";
                    // The name "foto" gives foto_<millis>.<ext>, and an empty name gives
                    // saved_<millis>.<ext>. A null name throws and goes to the error path.
                    if(nombre.equals(""))
                        fullpath = outputPath + File.separator+ "saved_" +System.currentTimeMillis()+"."+ext;
                    else
                        fullpath = outputPath + File.separator+ nombre+"_" +System.currentTimeMillis()+"."+ext;

                    f = new File(fullpath);
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        fos.write(stream.toByteArray());
                    } finally {
                        fos.close();
                    }


                    MediaScannerConnection.scanFile(context, new String[]{fullpath}, new String[]{"image/jpg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                    // Unlike guardarPrivado, the callback gets fullpath right away on the UI
                    // thread, without waiting for the media scan, and only when a callback was
                    // supplied.
                    if(gc != null)
                        context.runOnUiThread(new Runnable() {
                            String res;
                            @Override
                            public void run() {
                                gc.guardadoCompletado(res);
                            }
                            // Stores the path in the posted Runnable and returns it, so the value
                            // is fixed when the task is queued.
                            public Runnable setRes(String res){
                                this.res = res;
                                return  this;
                            }
                        }.setRes(fullpath));
                    DebugMenu.addLog("GuardarImagen", "Imagen guardada > "+fullpath);

                    CommonAds.registrarEvento(activity, "GuardarImagen_img_guardada", 1.0F);

                    // Guardado correcto: solo se quita la vista de carga.
                    ((Activity) vista_padre.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup)vista_padre.getParent()).removeView(vista_padre);
                        }
                    });
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException triggers a permission request and a log entry, then falls
                    // through to the shared failure block.
                    In_CargarImagen.solicitarPermisos(activity);
                    DebugMenu.addLog("GuardarImagen", "Error guardando "+e.toString(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugMenu.addLog("GuardarImagen", "Error guardando "+e.toString(), true);
                }

                // This local shadows the method's activity parameter; it is taken from the
                // overlay's context so the failure block can post to the UI thread.
                Activity activity = (Activity) vista_padre.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)vista_padre.getParent()).removeView(vista_padre);
                        Toast.makeText(vista_padre.getContext(), "Error saving the image.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The "_img_guardado_completado" event is recorded here, while the thread is being set
            // up and before anything is written, so it is counted even when the save fails.
            public Runnable sets(In_CargarImagen.Formato_imagen formato, String nombre, View vista_padre, View vista_guardar, In_GuardadoCompletado gc){
                this.formato = formato;
                this.nombre = nombre;
                this.vista_padre = vista_padre;
                this.vista_guardar = vista_guardar;
                this.gc = gc;

                CommonAds.registrarEvento(activity, Modulo_Cargar_Guardar_Imgs.lib_nombre+"_img_guardado_completado", 1.0F);
                return this;
            }
        }.sets(formato, nombre, vista_cargando, view, completado)).start();
    }


    /**
     * Guarda una imagen en la carpeta publica de la App y la comparte.
     */
    public static void compartir(final View v, final String nombre, final Activity activity, final In_GuardadoCompletado completado){
        // Shares through the JPG public save, so the callback below runs on the UI thread with the
        // path of the written file.
        guardar(v, nombre, activity, new In_GuardadoCompletado() {
            Activity activity;
            In_GuardadoCompletado guardComp;

            @Override
            public void guardadoCompletado(String ruta) {
                try {
                    File imagePath = new File(ruta);
                    // The authority <packageName>.provider must match a FileProvider declared by
                    // the app, and the file must lie in one of its configured paths; otherwise
                    // this throws and the catch shows "Error 47".
                    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imagePath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The type image/jpeg matches the JPG format that this save path uses.
                    shareIntent.setType("image/jpeg");
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share"));

                    // The caller gets the path part of the content URI, not the file system path
                    // of the saved image.
                    if(guardComp != null)
                        guardComp.guardadoCompletado(contentUri.getPath());
                }catch (Exception e){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error 47", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Called before the save starts, so the "_img_compartida_completado" event is recorded
            // even if the save or share later fails.
            public In_GuardadoCompletado setActivity(Activity activity, In_GuardadoCompletado guardComp){
                this.guardComp = guardComp;
                this.activity = activity;
                CommonAds.registrarEvento(activity, Modulo_Cargar_Guardar_Imgs.lib_nombre+"_img_compartida_completado", 1.0F);
                return this;
            }
        }.setActivity(activity, completado));
    }
    /**
     * Copia una imagen PNG a la carpeta externa de la App y la comparte.
     */
    public static void compartirImagenPNG(File imagen, Activity activity){
        // Both wrappers only choose the extension and MIME type for compartirImagen.
        compartirImagen(imagen, activity, "png", "image/png");
    }
    /**
     * Copia una imagen JPEG a la carpeta externa de la App y la comparte.
     */
    public static void compartirImagenJPEG(File imagen, Activity activity){
        compartirImagen(imagen, activity, "jpg", "image/jpeg");
    }
    /**
     * Copia una imagen a la carpeta externa de la App con un nombre aleatorio y la comparte.
     */
    private static void compartirImagen(File imagen, Activity activity, String extension, String mimetype){
        try {
            // The copy goes to the app-specific external Pictures folder under a fresh
            // saved_<millis>.<extension> name, leaving the source file untouched.
            File dest = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved_" +System.currentTimeMillis()+"."+extension);
            FileChannel sourceChannel = null;
            FileChannel destinationChannel = null;
            try {
                destinationChannel = new FileOutputStream(dest).getChannel();
                sourceChannel = new FileInputStream(imagen).getChannel();
                // transferTo copies the source from offset 0 for its full size straight between
                // the two channels.
                sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
                sourceChannel.close();
            } finally {
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
                if (destinationChannel != null) {
                    destinationChannel.close();
                }
            }

            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", dest);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(mimetype);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
            DebugMenu.addLog("GuardarImagen", "Imagen compartida > "+contentUri.toString());

            CommonAds.registrarEvento(activity, "GuardarImagen_img_compartida", 1.0F);
        }catch (Exception e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugMenu.addLog("GuardarImagen", "Error compartiendo > "+e.toString());
                }
            });
        }
    }


    /**
     * Guarda un bitmap como PNG en la carpeta externa de la App con un nombre aleatorio.
     */
    private static Uri saveImageExternalPNG(Bitmap image, Activity activity) {
        Uri uri = null;
        try {
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "saved_" +System.currentTimeMillis()+".png");
            FileOutputStream stream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            uri = Uri.fromFile(file);
            DebugMenu.addLog("GuardarImagen", "Guardado PNG >"+uri.toString());
        } catch (IOException e) {
            DebugMenu.addLog("GuardarImagen", "Error guardando PNG > "+e.toString(), true);
        }
        return uri;
    }
    /**
     * Guarda un bitmap como JPG en la carpeta externa de la App con un nombre aleatorio.
     */
    private static Uri saveImageExternalJPG(Bitmap image, Activity activity) {
        // Same as the PNG version, but JPEG at quality 90; null means the write failed.
        Uri uri = null;
        try {
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "saved_" +System.currentTimeMillis()+".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            uri = Uri.fromFile(file);
            DebugMenu.addLog("GuardarImagen", "Guardado JPG >"+uri.toString());
        } catch (IOException e) {
            DebugMenu.addLog("GuardarImagen", "Error guardando JPG >"+e.toString(), true);
        }
        return uri;
    }



    /**
     * Transparentiza un bitmap del color y tolerancia especificado.
     * @param bmpSrc bitmap de origen
     * @param mColor color a volver transparente
     * @param mTol tolerancia por canal
     * @return copia del bitmap con los pixeles del color transparentes
     */
    public static Bitmap transparentizar(Bitmap bmpSrc, int mColor, int mTol) {
        // Matching reads colours from bmpSrc and writes into this mutable copy, so pixels already
        // cleared in the copy do not change which pixels match.
        Bitmap bitmap = bmpSrc.copy(bmpSrc.getConfig(), true);
        bitmap.setHasAlpha(true);

        for(int x=0; x < bmpSrc.getWidth(); x++) {
            for (int y = 0; y < bmpSrc.getHeight(); y++) {
                // A pixel matches only when each of its red, green and blue values lies strictly
                // within mTol of mColor. For example, red 200 with mTol 10 accepts 191 to 209,
                // while mTol 0 matches nothing. Alpha is not compared.
                int pixel = bmpSrc.getPixel(x, y);
                // check if color fits tolerance
                if (Color.red(pixel) > (Color.red(mColor) - mTol)
                        && Color.red(pixel) < (Color.red(mColor) + mTol)
                        && Color.blue(pixel) > (Color.blue(mColor) - mTol)
                        && Color.blue(pixel) < (Color.blue(mColor) + mTol)
                        && Color.green(pixel) > (Color.green(mColor) - mTol)
                        && Color.green(pixel) < (Color.green(mColor) + mTol)) {
                    // set transparent color
                    if (x > 0)
                        bitmap.setPixel(x - 1, y, 0x00000000);
                    if (x < bmpSrc.getWidth() - 1)
                        bitmap.setPixel(x + 1, y, 0x00000000);
                    if (y > 0)
                        bitmap.setPixel(x, y - 1, 0x00000000);
                    if (y < bmpSrc.getHeight() - 1)
                        bitmap.setPixel(x, y + 1, 0x00000000);

                    // Each match clears itself and its up to eight neighbours; the bounds checks
                    // keep indices inside the image, so a match at (0,0) clears only (0,0), (1,0),
                    // (0,1) and (1,1).
                    if (x > 0 && y > 0)
                        bitmap.setPixel(x - 1, y - 1, 0x00000000);
                    if (x > 0 && y < bmpSrc.getHeight() - 1)
                        bitmap.setPixel(x - 1, y + 1, 0x00000000);
                    if (x < bmpSrc.getWidth() - 1 && y > 0)
                        bitmap.setPixel(x + 1, y - 1, 0x00000000);
                    if (x < bmpSrc.getWidth() - 1 && y < bmpSrc.getHeight() - 1)
                        bitmap.setPixel(x + 1, y + 1, 0x00000000);

                    bitmap.setPixel(x, y, 0x00000000);
                } else if (bitmap.getPixel(x, y) != 0x00000000) {
                    // Un vecino ya aclarado por un pixel anterior no recupera su color.
                    bitmap.setPixel(x, y, pixel);
                }
            }
        }
        // The source bitmap is left unchanged; the caller gets the modified copy.
        DebugMenu.addLog("GuardarImagen", "Transparentizando imagen.");
        return bitmap;
    }


    /**
     * Toma una view y la transforma en un bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {

        // The view is drawn into its drawing cache, which must be enabled and built before
        // getDrawingCache is read.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // createBitmap takes a bitmap from the cache before caching is turned off again on the
        // next line.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        DebugMenu.addLog("GuardarImagen", "getBitmapFromView Imagen recuperada >"+b.getWidth()+"x"+b.getHeight());
        return b;
    }

    /**
     * Crops a bitmap to remove transparent regions.
     * @param bitmap The bitmap to crop.
     * @return A new bitmap cropped to its non-transparent bounds, or null if it is fully transparent.
     */
    public static Bitmap cropBitmapTransparency(Bitmap bitmap) {
        // The minimums start past the last pixel and the maximums at -1, so any non-transparent
        // pixel narrows them. For example, in a 4x3 bitmap with opaque pixels at (1,0) and (2,2)
        // the bounds become x 1..2 and y 0..2, giving a 2x3 crop at (1,0).
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = -1;
        int maxY = -1;

        // Scan for non-transparent pixels
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int; the mask drops sign extension, so
                // 0x80FF0000 gives 128.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 0xff;
                if (alpha > 0) { // Non-transparent pixel found
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }

        // Check for fully transparent bitmap
        if (maxX < minX || maxY < minY) {
            // If no pixel has alpha above zero, or the bitmap has no pixels, the maximums stay
            // below the minimums.
            return null; // Entire bitmap is transparent.
        }

        // Crop bitmap
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
}
