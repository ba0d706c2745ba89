/*
 * Adds an in-app debug overlay, run as an Android Service, that appears while the music stream
 * volume is zero. A once-a-second poll on the main thread places a small launcher icon on the
 * current activity's decor view; tapping it opens a panel with a top bar (close, back, log, tests,
 * versions) above a stacked content area. Static registries filled by other code (menu items,
 * testers, and every entry written through addLog) feed the panel's pages, and static helpers let
 * item callbacks build their own pages. The open log and test views are kept in static fields so
 * static calls can update them live. The versions page can POST a JSON summary of app, SDK and
 * module versions from a worker thread.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that owns the launcher icon and builds the panel; most state is static so code
 * without a service instance can register items, testers and log entries.
 */
public class DebugMenu extends Service {
    /**
     * Launcher icon currently attached to an activity, or null after the close button removes it.
     */
    private ImageView boton = null;
    /**
     * Launcher position in pixels; -1 in either coordinate means not yet placed, and the poll
     * fills both once the root view has a height.
     */
    private int x_boton = -1;
    private int y_boton = -1;
    /**
     * Built in onCreate and attached to every launcher icon the poll creates.
     */
    private View.OnClickListener clickMenuDebug;
    /**
     * Activity hosting the launcher; the panel, its pages and the log and test rows are all built
     * with it.
     */
    private static Activity actual;
    /**
     * Set only while the log or tests page has been built, so the static addTvLog and addTvTest
     * can add rows to it; null until then.
     */
    private static LinearLayout ll_log;
    private static LinearLayout ll_test;
    private static EditText edit_text_filtro;
    public ImageView debug_atras;
    public ImageView debug_cerrar;
    public ImageView debug_info;
    public ImageView debug_test;
    public ImageView debug_versiones;
    /**
     * Text sizes in pixels; zero or less means not set, and onCreate then fills them from
     * dimension resources, so a host can set them first.
     */
    public static int tam_texto_grande = 0;
    public static int tam_texto_normal = 0;
    public static int tam_texto_pequenyo = 0;
    /**
     * -999 means "not set". A colour int with a high alpha byte is negative, so only the -999
     * marker is replaced and any real colour set by the host is kept.
     */
    public static int debug_color_texto = -999;
    /**
     * Read each time the panel or a page is built, so a change applies to views built afterwards.
     */
    public static int debug_color_fondo = -999;
    /**
     * Background resource id, used instead of debug_color_fondo only when greater than zero.
     */
    public static int recurso_color_fondo = -999;
    /**
     * Colours stamped on each log entry when it is created; changing them later does not recolour
     * existing entries.
     */
    public static int color_log_error = Color.RED;
    public static int color_log_info = Color.GREEN;
    public static Typeface fuente = Typeface.DEFAULT;


    /**
     * Registered menu items, one per distinct title, listed in registration order on the panel's
     * base page.
     */
    private static ArrayList<ItemMenu> ListaItemsMenu = new ArrayList<>();
    /**
     * Static so the close button's listener can raise the volume; set in onCreate before the poll
     * first reads it.
     */
    private static AudioManager audio;
    /**
     * Main-looper handler that drives the polling loop, so all view work from the poll runs on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tests run each time the tests page is opened; duplicates are not filtered.
     */
    private static ArrayList<DebugTester> TESTERS = new ArrayList<>();
    /**
     * Every entry written through addLog since the class loaded, replayed whenever the log page is
     * opened.
     */
    private static ArrayList<CommonLog> LOG = new ArrayList<CommonLog>();

    /**
     * Public no-argument constructor, which the system needs to instantiate a Service.
     */
    public DebugMenu() {
    }

    /**
     * Fills only unset defaults, stores the audio manager, builds the click listener and then
     * starts the poll; the listener must exist before the poll attaches it to a new icon.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The "<= 0" and "== -999" checks keep any value the host set before the service started.
        if(tam_texto_grande <= 0) tam_texto_grande              = getResources().getDimensionPixelSize(R.dimen.tam20);
        if(tam_texto_normal <= 0) tam_texto_normal              = getResources().getDimensionPixelSize(R.dimen.tam16);
        if(tam_texto_pequenyo <= 0) tam_texto_pequenyo          = getResources().getDimensionPixelSize(R.dimen.tam10);
        if(debug_color_texto == -999) debug_color_texto         = getColor(R.color.debug_color_texto);
        if(debug_color_fondo == -999) debug_color_fondo         = getColor(R.color.debug_color_fondo);

        DebugMenu.audio = (AudioManager)getSystemService(AUDIO_SERVICE);

        inicializarClickMenuDebug();

        // Starts the self-rescheduling loop; the first check runs at once and then about every
        // second.
        comprobarAudioApagado();
    }

    /**
     * Each run makes sure that, while music volume is zero, the current activity carries exactly
     * one launcher icon, and then schedules the next run.
     */
    public void comprobarAudioApagado() {
        try{
            // At any volume above zero the run does nothing but reschedule, and an icon already
            // shown stays in place.
            if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0){
                Activity act = CommonAds.getCurrentActivity();
                // The current activity comes from CommonAds; with none available the run only logs
                // and waits for the next poll.
                if(act == null) {
                    Log.d("aaa", "aaa: activity is null");
                } else if(this.actual == null || !this.actual.equals(act) || this.boton == null) {
                    // Reached when the activity changed or the icon is gone; any old icon is
                    // detached from its parent first, and a failure there is ignored so the new
                    // one is still built.
                    actual = act;

                    if(boton != null) {
                        try{
                            ((FrameLayout)boton.getParent()).removeView(boton);
                        }catch(Exception ex) {}
                    }

                    // The icon is sized tam25 square and added to the activity's decor root, which
                    // is cast to FrameLayout.
                    boton = new ImageView(act);
                    FrameLayout fl = (FrameLayout) act.getWindow().getDecorView().getRootView();


                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            act.getResources().getDimensionPixelSize(R.dimen.tam25),
                            act.getResources().getDimensionPixelSize(R.dimen.tam25)
                    );

                    this.boton.setLayoutParams(params);
                    // On first creation these are -1 until a measured height is known; afterwards
                    // a rebuilt icon reuses the stored position.
                    this.boton.setX(x_boton);
                    this.boton.setY(y_boton);
                    this.boton.setImageResource(android.R.drawable.ic_menu_view);
                    fl.addView(this.boton);
                    this.boton.setOnClickListener(this.clickMenuDebug);

                    addLog("Ads:DebugMenu", "Creado boton para abrir menú debug.");
                    // Hands the attached icon to the configured skin.
                    AAAConfig.skin.skinear_boton_lanzador(boton);
                }
                if(boton != null) {
                    FrameLayout fl = (FrameLayout) act.getWindow().getDecorView().getRootView();
                    // Auto-placement runs once: after it sets both coordinates to zero or more
                    // they are never reset here. For a root 1920 px high the icon lands at x 0, y
                    // 960.
                    if(x_boton < 0 || y_boton < 0) {
                        if(fl.getHeight() > 0) {
                            x_boton = 0;
                            y_boton = (fl.getHeight() / 2);
                            this.boton.setX(x_boton);
                            this.boton.setY(y_boton);
                        }
                    }
                }
            }

        }catch(Exception ex) {
            // Any failure, such as the decor root not being a FrameLayout, is logged as an error
            // and the poll keeps going.
            addLog("Ads:DebugMenu", "Error añadiendo botón debug: " + ex.toString(), true);

        }

        // Scheduled outside the try so the loop continues after errors; onDestroy removes the
        // pending run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                comprobarAudioApagado();
            }
        }, 1000);//1s
    }

    @Override
    public void onDestroy() {
        // Stops the polling loop started in onCreate.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binding is not supported; returning null leaves starting the service as the only way to run
     * it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the listener shared by every launcher icon; each tap builds a new panel on the
     * current activity.
     */
    public void inicializarClickMenuDebug() {
        this.clickMenuDebug = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in this order because the top bar needs the panel and returns the
                // content area, whose first child, the item list, becomes the base page that back
                // and the page buttons keep.
                try {
                    //Crear popup padre de menú debug.
                    LinearLayout ll_padre = inicializarClickMenuDebug_CrearPopupPadre();

                    //Rellenar información superior del padre.
                    FrameLayout zona_menus = inicializarClickMenuDebug_RellenarPopupPadre(ll_padre);

                    //Rellenar información inferior del padre.
                    inicializarClickMenuDebug_RellenarListaLibrerias(zona_menus);
                } catch (Exception ex) {
                    addLog("Ads:DebugMenu", "Error al inicializar funcionalidad menu debug: " + ex.toString(), true);
                }
            }
        };
    }

    /**
     * Plain entry: info colour and Log.d.
     */
    public static void addLog(String prefijo, String mensaje) {
        addLog(prefijo, mensaje, ColorLog.COLOR_NORMAL, false);
    }

    /**
     * The flag chooses both the entry colour (COLOR_ERROR or COLOR_NORMAL) and whether Logcat gets
     * Log.e or Log.d.
     */
    public static void addLog(String prefijo, String mensaje, boolean error) {
        if(error) addLog(prefijo, mensaje, ColorLog.COLOR_ERROR, error);
        else addLog(prefijo, mensaje, ColorLog.COLOR_NORMAL, error);

    }
    /**
     * Writes to Logcat as "prefijo: mensaje" under the tag "CommonAds:", then stores the entry and
     * shows it in the log page if that page is visible.
     */
    protected static void addLog(String prefijo, String mensaje, ColorLog c, boolean error) {
        if(error) Log.e("CommonAds:", prefijo + ": " + mensaje);
        else Log.d("CommonAds:", prefijo + ": " + mensaje);
        // The colour is fixed here from the enum: COLOR_ERROR takes color_log_error, anything else
        // color_log_info.
        CommonLog cl = new CommonLog(prefijo, mensaje, getColorEnum(c), error);
        // LOG and the log views are only touched on the main thread; other threads post the entry.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LOG.add(cl);
                    addTvLog(cl);
                }
            });
            return;
        }
        LOG.add(cl);
        addTvLog(cl);
    }

    /**
     * Adds an empty vertical panel to the decor root, inset from its edges, and returns it.
     */
    private LinearLayout inicializarClickMenuDebug_CrearPopupPadre() {
        FrameLayout fl = (FrameLayout) this.actual.getWindow().getDecorView().getRootView();

        // For example, with tam25 at 50 px and tam50 at 100 px, a 1080 by 1920 root gives a 980 by
        // 1720 panel placed at (50, 50).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                fl.getWidth() - (actual.getResources().getDimensionPixelSize(R.dimen.tam25) * 2),
                fl.getHeight() - (actual.getResources().getDimensionPixelSize(R.dimen.tam50) * 2)
        );

        LinearLayout ll_padre = new LinearLayout(actual);
        // Consume los clics para que no lleguen a la vista de debajo.
        ll_padre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ll_padre.setOrientation(LinearLayout.VERTICAL);
        ll_padre.setLayoutParams(params);
        ll_padre.setBackgroundColor(debug_color_fondo);
        // A positive resource id replaces the plain colour set just before; the -999 default never
        // does.
        if (recurso_color_fondo > 0) ll_padre.setBackgroundResource(recurso_color_fondo);
        ll_padre.setX(actual.getResources().getDimensionPixelSize(R.dimen.tam25));
        ll_padre.setY(actual.getResources().getDimensionPixelSize(R.dimen.tam25));
        fl.addView(ll_padre);

        return ll_padre;
    }

    /**
     * Builds the top bar with its five icons and the content area below, adds both to the panel,
     * and returns the content area that the pages stack into.
     */
    private FrameLayout inicializarClickMenuDebug_RellenarPopupPadre(LinearLayout ll_padre) {
        LinearLayout menu_superior = new LinearLayout(actual);
        // The bar is tam50 high with a tam3 gap below and tam3 padding on every side.
        LinearLayout.LayoutParams params_menu_superior = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actual.getResources().getDimensionPixelSize(R.dimen.tam50));
        params_menu_superior.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tam3));
        menu_superior.setLayoutParams(params_menu_superior);
        menu_superior.setPadding(getResources().getDimensionPixelSize(R.dimen.tam3), getResources().getDimensionPixelSize(R.dimen.tam3), getResources().getDimensionPixelSize(R.dimen.tam3), getResources().getDimensionPixelSize(R.dimen.tam3));
        menu_superior.setBackgroundColor(getColor(R.color.debug_color_fondo_menu_superior));

        FrameLayout zona_menus = new FrameLayout(actual);
        // Height 0 with weight 100 and no other weighted sibling, so the content area takes all
        // height left under the bar.
        zona_menus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 100));
        debug_cerrar = new ImageView(actual);
        // This one params object is shared by all five icons, so changing it for one changes every
        // icon.
        LinearLayout.LayoutParams params_debug_cerrar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        debug_cerrar.setLayoutParams(params_debug_cerrar);
        debug_cerrar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        debug_cerrar.setAdjustViewBounds(true);
        debug_cerrar.setId(R.id.debug_cerrar);
        menu_superior.addView(debug_cerrar);
        // Close removes the panel and the launcher icon from the same root.
        debug_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising music volume to 1 ends the zero-volume state, so the next poll does not
                // rebuild the icon at once; lowering the volume to zero again brings it back.
                DebugMenu.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                FrameLayout fl = (FrameLayout)ll_padre.getParent();

                fl.removeView(ll_padre);
                fl.removeView(boton);
                // Cleared so the next zero-volume poll builds a fresh icon instead of reusing the
                // detached one.
                boton = null;
            }
        });

        debug_atras = new ImageView(actual);
        debug_atras.setLayoutParams(params_debug_cerrar);
        debug_atras.setImageResource(android.R.drawable.ic_media_play);
        // The play icon turned half a turn points left and serves as a back arrow; it stays hidden
        // until a page is stacked.
        debug_atras.setRotation(-180);
        debug_atras.setAdjustViewBounds(true);
        debug_atras.setVisibility(View.GONE);
        debug_atras.setId(R.id.debug_atras);
        menu_superior.addView(debug_atras);
        debug_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only the top page; child 0, the item list, is never removed, and the arrow
                // hides once only that list is left.
                if(zona_menus.getChildCount() > 1) {
                    zona_menus.removeView(zona_menus.getChildAt(zona_menus.getChildCount() - 1));
                    if(zona_menus.getChildCount() <= 1) {
                        debug_atras.setVisibility(View.GONE);
                    }
                }
            }
        });

        debug_info = new ImageView(actual);
        debug_info.setLayoutParams(params_debug_cerrar);
        debug_info.setImageResource(android.R.drawable.ic_dialog_info);
        debug_info.setAdjustViewBounds(true);
        // The log icon uses the id R.id.debug_log.
        debug_info.setId(R.id.debug_log);
        debug_info.setPadding(getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2));
        menu_superior.addView(debug_info);
        debug_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDebug_MostrarLog(zona_menus);
            }
        });

        debug_test = new ImageView(actual);
        debug_test.setLayoutParams(params_debug_cerrar);
        debug_test.setImageResource(android.R.drawable.checkbox_on_background);
        debug_test.setAdjustViewBounds(true);
        debug_test.setId(R.id.debug_test);
        debug_test.setPadding(getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2));
        menu_superior.addView(debug_test);
        debug_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDebug_IniciarTest(zona_menus);
            }
        });

        debug_versiones = new ImageView(actual);
        debug_versiones.setLayoutParams(params_debug_cerrar);
        debug_versiones.setImageResource(android.R.drawable.ic_menu_agenda);
        debug_versiones.setAdjustViewBounds(true);
        debug_versiones.setId(R.id.debug_versiones);
        debug_versiones.setPadding(getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2), getResources().getDimensionPixelSize(R.dimen.tam2));
        menu_superior.addView(debug_versiones);
        debug_versiones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDebug_GetVersiones(zona_menus);
            }
        });


        // Bar first, then content area, so the bar sits on top in the vertical panel.
        ll_padre.addView(menu_superior);
        ll_padre.addView(zona_menus);

        // Hands the panel, bar, content area and all five icons to the configured skin once they
        // are attached.
        AAAConfig.skin.skinear_menu_principal(ll_padre, menu_superior, zona_menus, debug_cerrar, debug_atras, debug_info, debug_test, debug_versiones);

        return zona_menus;
    }


    /**
     * Builds the base page: a scrolling list with one row per registered item, each followed by a
     * tam1 separator line; with no items the list is empty.
     */
    private void inicializarClickMenuDebug_RellenarListaLibrerias(FrameLayout zona_menus) {
        ScrollView sv = new ScrollView(actual);
        LinearLayout ll = new LinearLayout(actual);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);
        for(int i = 0; i < ListaItemsMenu.size(); i++) {
            TextView tv = new TextView(actual);
            tv.setTypeface(fuente);
            tv.setText(ListaItemsMenu.get(i).titulo + " >");
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setPadding(actual.getResources().getDimensionPixelSize(R.dimen.tam8), 0,0,0);
            tv.setTextColor(debug_color_texto);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_grande);

            ll.addView(tv);


            View separador = new View(actual);
            separador.setBackgroundColor(debug_color_texto);

            separador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actual.getResources().getDimensionPixelSize(R.dimen.tam1)));
            ll.addView(separador);

            // The item is handed in through setIM because the loop index changes and is not
            // effectively final, so the anonymous class cannot capture it.
            tv.setOnClickListener(new View.OnClickListener() {
                ItemMenu im;
                @Override
                public void onClick(View v) {
                    FrameLayout fl = new FrameLayout(actual);
                    // The back arrow is found by id in the current activity's views rather than
                    // through the field.
                    actual.findViewById(R.id.debug_atras).setVisibility(View.VISIBLE);
                    zona_menus.addView(fl);
                    fl.setBackgroundColor(debug_color_fondo);
                    if(recurso_color_fondo > 0) fl.setBackgroundResource(recurso_color_fondo);
                    fl.setPadding(getResources().getDimensionPixelSize(R.dimen.tam3), getResources().getDimensionPixelSize(R.dimen.tam3), getResources().getDimensionPixelSize(R.dimen.tam3), getResources().getDimensionPixelSize(R.dimen.tam3));
                    // The item's callback gets a fresh padded frame stacked above the other pages,
                    // plus the text colour, and fills it itself, often with the static helpers
                    // below.
                    im.ocim.itemClick(fl, debug_color_texto);
                }

                public View.OnClickListener setIM(ItemMenu im) {
                    this.im = im;
                    return this;
                }
            }.setIM(ListaItemsMenu.get(i)));
            AAAConfig.skin.skinear_boton_sin_marco(tv, separador);
        }
        // Added last among the content area's children at this point, making the list child 0,
        // which later page switches keep.
        zona_menus.addView(sv);

        AAAConfig.skin.inicializarClickMenuDebug_RellenarListaLibrerias(sv);
    }

    /**
     * Shows the tests page: each registered tester gets its own row, built and run when the page
     * opens.
     */
    private void MenuDebug_IniciarTest(FrameLayout zona_menus) {
        // Keeps child 0, the item list, and removes any page above it so pages do not pile up;
        // with only the list present nothing is removed.
        if (zona_menus.getChildCount() > 1) {
            View tv_titulo = zona_menus.getChildAt(0);
            zona_menus.removeAllViews();
            zona_menus.addView(tv_titulo);
        }
        try {
            debug_atras.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.toString();
        }

        ScrollView sv = new ScrollView(actual);
        sv.setBackgroundColor(debug_color_fondo);
        if (recurso_color_fondo > 0) sv.setBackgroundResource(recurso_color_fondo);
        ll_test = new LinearLayout(actual);
        ll_test.setOrientation(LinearLayout.VERTICAL);

        sv.addView(ll_test);

        // addTvTest inserts at index 0, so rows show in reverse order: testers A, B, C appear as
        // C, B, A.
        for (int i = 0; i < TESTERS.size(); i++) {
            addTvTest(TESTERS.get(i));
        }

        zona_menus.addView(sv);
        addLog("Ads:DebugMenu", "Inciando Tests");
    }

    /**
     * Shows the versions page: a sync button, the app id, name and version, target SDK, and every
     * module with its external libraries, while collecting the same data into a Bundle for
     * sending.
     */
    private void MenuDebug_GetVersiones(FrameLayout zona_menus) {
        if (zona_menus.getChildCount() > 1) {
            View tv_titulo = zona_menus.getChildAt(0);
            zona_menus.removeAllViews();
            zona_menus.addView(tv_titulo);
        }
        try {
            debug_atras.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.toString();
        }

        // The sync listener captures this Bundle; every put below finishes on the main thread
        // before this method returns, so a tap always sends the full set.
        Bundle versiones = new Bundle();

        ScrollView sv = new ScrollView(actual);
        sv.setBackgroundColor(debug_color_fondo);
        if (recurso_color_fondo > 0) sv.setBackgroundResource(recurso_color_fondo);
        int margin = zona_menus.getContext().getResources().getDimensionPixelSize(R.dimen.tam10);
        sv.setPadding(margin, margin, margin, margin);

        LinearLayout ll = new LinearLayout(actual);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);


        // Sent as the keys plataforma, app_id and app_version.
        versiones.putString("plataforma", "Android");
        versiones.putInt("app_id", AAAConfig.id_app);
        versiones.putInt("app_version", AAAConfig.version_app);

        TextView tv_atta = new TextView(zona_menus.getContext());
        tv_atta.setTypeface(fuente);
        tv_atta.setText("[Sincronizar con BD]");
        tv_atta.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_grande);
        tv_atta.setTextColor(debug_color_texto);

        ll.addView(tv_atta);
        tv_atta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarATTA(zona_menus.getContext(), versiones, ((TextView)v));
            }
        });

        TextView tv_id = new TextView(zona_menus.getContext());
        tv_id.setTypeface(fuente);
        tv_id.setText(AAAConfig.id_app + " - " + zona_menus.getContext().getString(R.string.app_name) + " v" + AAAConfig.version_app);
        tv_id.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_grande);
        tv_id.setTextColor(debug_color_texto);

        ll.addView(tv_id);

        View separador = new View(actual);
        separador.setBackgroundColor(debug_color_texto);
        separador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actual.getResources().getDimensionPixelSize(R.dimen.tam1)));
        ll.addView(separador);
        // The sync label and the separator after the app id row go to the skin as a framed button.
        AAAConfig.skin.skinear_boton_con_marco(tv_atta, separador);


        // The target SDK comes from this app's package info; if the package is not found, an error
        // is logged and both the row and the key are left out.
        try{
            PackageInfo packageInfo;
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int targetSDK = packageInfo.applicationInfo.targetSdkVersion;

            versiones.putInt("Android Target API", targetSDK);

            TextView tv_TargetAPI = new TextView(zona_menus.getContext());
            tv_TargetAPI.setTypeface(fuente);
            tv_TargetAPI.setText("ANDROID SDK API " + targetSDK);
            tv_TargetAPI.setTextColor(debug_color_texto);

            ll.addView(tv_TargetAPI);
        }catch (PackageManager.NameNotFoundException e) {
            addLog("DebugMenu", "Error obteniendo Target SDK: " + e.toString(), true);
            e.printStackTrace();
        }

        for(int i = 0; i < CommonAds.modulos.size(); i++) {
            TextView tv_lib = new TextView(zona_menus.getContext());
            tv_lib.setTypeface(fuente);
            tv_lib.setText(CommonAds.modulos.get(i).getNombreModulo() + " v" + CommonAds.modulos.get(i).getVersionModulo());
            // Modules are keyed "Módulo " plus their name, but libraries by bare name, so the same
            // library name in two modules leaves only the later version in the Bundle.
            versiones.putString("Módulo " + CommonAds.modulos.get(i).getNombreModulo(), CommonAds.modulos.get(i).getVersionModulo());
            tv_lib.setTextColor(debug_color_texto);

            ll.addView(tv_lib);


            for(int j = 0; j < CommonAds.modulos.get(i).getLibreriasExternas().length; j++) {
                TextView tv_libraria = new TextView(zona_menus.getContext());
                tv_libraria.setTypeface(fuente);
                tv_libraria.setText(" > " + CommonAds.modulos.get(i).getLibreriasExternas()[j].toString());
                versiones.putString(CommonAds.modulos.get(i).getLibreriasExternas()[j].nombre, CommonAds.modulos.get(i).getLibreriasExternas()[j].version);
                tv_libraria.setTextColor(debug_color_texto);
                ll.addView(tv_libraria);
            }
        }

        zona_menus.addView(sv);
        addLog("Ads:DebugMenu", "Inciando Tests");

        AAAConfig.skin.MenuDebug_GetVersiones(sv);
    }

    /**
     * Shows the Bundle in a toast, converts it to JSON on the main thread, then POSTs it from a
     * new thread and writes the reply into the tapped label.
     */
    private void enviarATTA(Context context, Bundle bundle, TextView tv) {
        Toast.makeText(context, bundle.toString(), Toast.LENGTH_LONG).show();
        tv.setText("Enviando...");
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // JSONObject.wrap converts each value; a key that fails gets its own error toast
                // and is skipped while the rest are still sent.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch(JSONException ex) {
                Toast.makeText(context, "Error: " + ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
        String jsonString  = json.toString();
        // Network calls must run off the main thread on Android, which would otherwise throw
        // NetworkOnMainThreadException.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Create URL
                    URL endpoint = new URL("https://versiones.example/modificar_versiones_librerias_app.php");
                    HttpURLConnection myConnection =
                            (HttpURLConnection) endpoint.openConnection();
                    //POST request
                    String body = URLEncoder.encode("json", "UTF-8") + "=" + URLEncoder.encode(jsonString, "UTF-8");
                    // Form-encoded body: for the JSON {"plataforma":"Android"} it becomes
                    // json=%7B%22plataforma%22%3A%22Android%22%7D, sent as UTF-8 bytes.
                    byte[] outputInBytes = body.getBytes("UTF-8");

                    myConnection.setRequestMethod("POST");
                    // Connect timeout of 5 seconds; the body is written before the response code
                    // is read.
                    myConnection.setConnectTimeout(5000);
                    myConnection.setUseCaches(false);
                    myConnection.setDoOutput(true);

                    OutputStream os = myConnection.getOutputStream();
                    os.write(outputInBytes);
                    os.close();

                    myConnection.connect();
                    // Only status 200 updates the label; any other status leaves it at
                    // "Enviando..." without a log entry.
                    if(myConnection.getResponseCode() == 200) {
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                myConnection.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // A newline is added after every line, so the shown result always ends
                            // with one.
                            sb.append(line+"\n");
                        }
                        br.close();
                        String result = sb.toString();
                        // Las vistas solo se pueden tocar desde el hilo principal.
                        tv.post(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText("Actualizado: " + result);
                            }
                        });
                    }
                    myConnection.disconnect();
                } catch(Exception ex) {
                    // addLog from this worker thread posts the entry to the main thread through
                    // its Looper check.
                    DebugMenu.addLog("Ads:EnviarVersiones", ex.toString(), true);
                }
            }

        });

        thread.start();
    }

    /**
     * Shows the log page: a filter row above a scrolling list of every stored entry, newest first,
     * that keeps growing while the page is open.
     */
    private void MenuDebug_MostrarLog(FrameLayout zona_menus) {
        if(zona_menus.getChildCount() > 1) {
            View tv_titulo = zona_menus.getChildAt(0);
            zona_menus.removeAllViews();
            zona_menus.addView(tv_titulo);
        }
        try{
            debug_atras.setVisibility(View.VISIBLE);
        }catch (Exception ex) {
            ex.toString();
        }
        LinearLayout ll_padre_log = new LinearLayout(actual);
        ll_padre_log.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv_log = new ScrollView(actual);
        sv_log.setBackgroundColor(debug_color_fondo);
        if(recurso_color_fondo > 0) sv_log.setBackgroundResource(recurso_color_fondo);
        // Stored in the static field so entries logged from now on are added to this list as they
        // arrive.
        ll_log = new LinearLayout(actual);
        ll_log.setOrientation(LinearLayout.VERTICAL);
        sv_log.addView(ll_log);

        sv_log.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 90));

        edit_text_filtro = new EditText(actual);
        edit_text_filtro.setBackgroundColor(debug_color_fondo);
        edit_text_filtro.setTypeface(fuente);
        edit_text_filtro.setTextColor(color_log_info);


        sv_log.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10));

        // Each replayed entry is inserted at index 0, so the newest ends up on top, matching how
        // live entries are added.
        for(int i = 0; i < LOG.size(); i++) {
            addTvLog(LOG.get(i));
        }

        // Every text change reapplies the filter to the rows currently in the list.
        edit_text_filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filtrarResultadosLog(ll_log, edit_text_filtro.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        LinearLayout ll_padre_filtro = new LinearLayout(actual);


        // The filter field and the clear icon split the row width 90 to 10.
        edit_text_filtro.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 90));
        ImageView limpiar = new ImageView(actual);
        limpiar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        limpiar.setBackgroundColor(debug_color_fondo);
        limpiar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10));
        limpiar.setAdjustViewBounds(true);
        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty filter is shorter than three characters, so the watcher shows every row
                // again.
                edit_text_filtro.setText("");
            }
        });




        ll_padre_filtro.addView(edit_text_filtro);
        ll_padre_filtro.addView(limpiar);
        ll_padre_log.addView(ll_padre_filtro);
        ll_padre_log.addView(sv_log);



        // Follows the kept item list in the content area's children, so it draws above it.
        zona_menus.addView(ll_padre_log);
        addLog("Ads:DebugMenu", "Mostrando Log");

        AAAConfig.skin.MenuDebug_MostrarLog(ll_padre_log, sv_log, edit_text_filtro, limpiar);
    }

    /**
     * Case-insensitive substring match on each row's full text; filters under three characters
     * show everything. "ad" shows all rows, while "ADS" keeps only rows containing "ads" in any
     * case.
     */
    private static void filtrarResultadosLog(LinearLayout ll_log, String cadena) {
        for(int i = 0; i < ll_log.getChildCount(); i++) {
            if(ll_log.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView)ll_log.getChildAt(i);
                if(cadena.length() < 3 || tv.getText().toString().toLowerCase().contains(cadena.toLowerCase())) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds one entry as a row only while the log page's list exists and is visible; otherwise the
     * entry stays only in LOG until the page is next opened. Any error is ignored.
     */
    private static void addTvLog(CommonLog cl) {
        try {
            if (ll_log != null && ll_log.getVisibility() == View.VISIBLE) {
                TextView tv = new TextView(actual);
                tv.setTypeface(fuente);
                tv.setText(cl.fecha + " > [" + cl.prefijo + "] " + cl.mensaje);
                tv.setTextColor(cl.color);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setPadding(actual.getResources().getDimensionPixelSize(R.dimen.tam8), 0, 0, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_pequenyo);

                // Index 0 puts the newest entry at the top.
                ll_log.addView(tv, 0);

                // Pulsación larga: usa el prefijo del mensaje como filtro.
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Turns both brackets into "~" and takes the second piece: "12:00 >
                        // [Ads:DebugMenu] Mostrando Log" splits into "12:00 > ", "Ads:DebugMenu"
                        // and " Mostrando Log", so the filter becomes "Ads:DebugMenu".
                        String aux = tv.getText().toString().replace("[", "~").replace("]", "~");
                        String[] cad = aux.split(Pattern.quote("~"));
                        if(cad.length > 1) {
                            aux = cad[1];
                            if(edit_text_filtro != null) {
                                edit_text_filtro.setText(aux);
                            }
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }catch (Exception ex) {
        }
    }

    /**
     * Builds one row for a tester and runs it only while the tests list exists and is visible; an
     * exception from building or running is logged as an error.
     */
    private static void addTvTest(DebugTester debugger) {
        try {
            if(ll_test != null && ll_test.getVisibility() == View.VISIBLE) {
                TextView tv = new TextView(actual);
                tv.setTypeface(fuente);
                tv.setTextColor(debug_color_texto);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setPadding(actual.getResources().getDimensionPixelSize(R.dimen.tam8), 0, 0, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_pequenyo);

                ll_test.addView(tv, 0);

                // The tester gets the current activity and its own row view.
                debugger.iniciarComprobacion(actual, tv);
            }
        }catch (Exception ex) {
            addLog("Ads:DebugMenu", "Error en comprobación: " + ex.toString(), true);
        }
    }

    /**
     * Titles are compared with equals; a later item with a title already listed is dropped without
     * a log entry, so the first registration wins.
     */
    public static void addItemMenuDebug(ItemMenu item) {
        for(int i = 0; i < ListaItemsMenu.size(); i++) {
            if(ListaItemsMenu.get(i).titulo.equals(item.titulo)) {
                return;
            }
        }

        ListaItemsMenu.add(item);
        addLog("Ads:DebugMenu", "Item debug añadido > " + item.titulo);
    }

    /**
     * Makes sure the frame's child 0 is a ScrollView wrapping a vertical LinearLayout, inserting
     * one at index 0 if not, and returns that LinearLayout. A ScrollView already at index 0 must
     * hold a LinearLayout as its first child, or the cast fails.
     */
    public static LinearLayout getLinearLayoutSuperior(FrameLayout fl) {
        if(fl.getChildCount() <= 0 || !(fl.getChildAt(0) instanceof ScrollView)) {
            ScrollView sv = new ScrollView(fl.getContext());
            LinearLayout ll = new LinearLayout(fl.getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            sv.addView(ll);
            fl.addView(sv, 0);
        }
        ScrollView sv = (ScrollView)fl.getChildAt(0);
        return (LinearLayout)sv.getChildAt(0);
    }

    /**
     * Appends a text line in normal size followed by a tam1 separator to the frame's scrolling
     * list.
     */
    public static void addItemTextoSubmenuDebug(FrameLayout fl, String cadena) {
        LinearLayout ll = getLinearLayoutSuperior(fl);
        TextView tv_titulo = new TextView(fl.getContext());
        tv_titulo.setTypeface(fuente);
        tv_titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_normal);
        tv_titulo.setTextColor(debug_color_texto);
        tv_titulo.setText(cadena);
        ll.addView(tv_titulo);

        View separador = new View(fl.getContext());
        separador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fl.getContext().getResources().getDimensionPixelSize(R.dimen.tam1)));
        separador.setBackgroundColor(debug_color_texto);
        ll.addView(separador);

    }


    /**
     * Appends a centred tappable line and a separator, then hands both to the skin as a framed
     * button.
     */
    public static void addItemBotonSubmenuDebug(FrameLayout fl, String cadena, View.OnClickListener onClickListener) {
        LinearLayout ll = getLinearLayoutSuperior(fl);
        TextView tv_boton = new TextView(fl.getContext());
        tv_boton.setTypeface(fuente);
        tv_boton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_texto_normal);
        tv_boton.setTextColor(debug_color_texto);
        tv_boton.setGravity(Gravity.CENTER);
        // The label is wrapped in brackets: "Reset" shows as "[Reset]".
        tv_boton.setText("[" + cadena + "]");
        // A null listener leaves the line as plain text with no click handler.
        if(onClickListener != null) {
            tv_boton.setOnClickListener(onClickListener);
        }
        ll.addView(tv_boton);

        View separador = new View(fl.getContext());
        separador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fl.getContext().getResources().getDimensionPixelSize(R.dimen.tam1)));
        separador.setBackgroundColor(debug_color_texto);
        ll.addView(separador);

        AAAConfig.skin.skinear_boton_con_marco(tv_boton, separador);
    }

    /**
     * Appends an empty frame of fixed height alto in pixels, plus a separator, and returns the
     * frame so the caller can fill it.
     */
    public static FrameLayout addFrameLayoutSubmenuDebug(FrameLayout fl, int alto) {
        LinearLayout ll = getLinearLayoutSuperior(fl);
        FrameLayout fl_debug = new FrameLayout(fl.getContext());
        fl_debug.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, alto));
        ll.addView(fl_debug);

        View separador = new View(fl.getContext());
        separador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fl.getContext().getResources().getDimensionPixelSize(R.dimen.tam1)));
        separador.setBackgroundColor(debug_color_texto);
        ll.addView(separador);
        return fl_debug;
    }



    /**
     * Registered testers run only when the tests page is opened, once per opening.
     */
    public static void addTester(DebugTester debugger) {
        TESTERS.add(debugger);
    }

    /**
     * Callback for a menu item: gets the empty frame stacked for its page and the text colour to
     * use.
     */
    public interface OnClickItemMenu {
        void itemClick(FrameLayout zona_padre, int color_fuente);
    }

    /**
     * Menu entry: the title shown in the list and used for duplicate checks, and the callback run
     * when it is tapped.
     */
    public static class ItemMenu {
        String titulo;
        OnClickItemMenu ocim;

        public ItemMenu(String titulo, OnClickItemMenu ocim) {
            this.titulo = titulo;
            this.ocim = ocim;
        }
    }

    /**
     * Colour class for a log entry; getColorEnum maps it to the current colour value.
     */
    public enum ColorLog {
        COLOR_NORMAL,
        COLOR_ERROR;
    };

    /**
     * Any value other than COLOR_ERROR, including null, maps to the info colour.
     */
    private static int getColorEnum(ColorLog c) {
        if (c == ColorLog.COLOR_ERROR) {
            return color_log_error;
        }
        return color_log_info;
    }

    /**
     * Name and version pair for an external library, shown under its module on the versions page.
     */
    public static class LibreriaExterna {
        String nombre;
        String version;
        public LibreriaExterna(String nombre, String version) {
            this.nombre = nombre;
            this.version = version;
        }

        /**
         * Shown as name, " v", then version: "lib" with "1.2" gives "lib v1.2".
         */
        @Override
        public String toString() {
            return nombre + " v" + version;
        }
    }
}
