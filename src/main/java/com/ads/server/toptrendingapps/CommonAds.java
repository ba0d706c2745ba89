/*
 * Static entry point of an ad library. inicializar builds the module list (this class first, then
 * the modules added by AAAConfig.anyadirModulos, then any the caller passes), loads the per-app
 * configuration and starts each module. The configuration is an AuxiliarApp parsed from JSON kept
 * in the "adsPrefs" SharedPreferences. It is refreshed from the server in an AsyncTask whenever
 * renewData reports it stale, and the show methods that pass their early checks ask again. Each
 * mostrar* method reads the ordered list of network names for a placement and hands the ad to the
 * module whose network name matches. The mostrarSiguiente* methods walk further down that list
 * after a network fails. All state is static, and modulos, sp, ed and app_data are only set by
 * inicializar, so it must run before most other calls.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Implements AdsModulo so the library itself can be registered as the first module, report its own
 * name, version and consent library, and add its own controls and checks to the debug menu.
 */
public class CommonAds implements AdsModulo {

    /**
     * Registered modules in insertion order; null until inicializar runs, and isInicialized treats
     * null as not initialized. Dispatch loops visit every entry, so if two modules report the same
     * network name, both receive the call.
     */
    protected static ArrayList<AdsModulo> modulos;
    /**
     * Set only at the end of the first successful inicializar; later calls skip setup and only
     * handle the deeplink extras. It is also what this module reports from isModuloInicializado.
     */
    protected static boolean inicializado;
    /**
     * Derived from the FLAG_DEBUGGABLE bit of the application info. It gates the addLog wrappers,
     * makes renewData request a refresh on every check and replaces every event name in
     * registrarEvento.
     */
    protected static boolean debug;
    /**
     * Epoch milliseconds of the last interstitial attempt that counted for spacing. It starts at
     * 0, so the first spacing check passes as soon as app_data is loaded.
     */
    private static long tiempo_ultimo_inter;
    public static AuxiliarApp app_data;
    /**
     * Starts blocked, so mostrarSiguienteAnuncioDeCarga does nothing until desbloquearPubliInicio
     * is called.
     */
    private static boolean publi_inicio_bloqueada = true;
    /**
     * When true, banners, natives, startup ads and interstitials are suppressed; interstitials
     * still show if ignorarBloqueo is passed. Only setProMode changes it, and it is not persisted
     * here.
     */
    protected static boolean pro_mode;
    protected static MyApplication myApplication;
    public static AppOpenManager appOpenManager;
    /**
     * In-memory copy of the rate-us counter; setContadorRateUs also writes it to the preferences.
     */
    private static int contador_rateus;
    protected static SharedPreferences.Editor ed;
    /**
     * Last activity passed to most public entry points; primerAnuncioDeCargaListo and
     * getComprobacionesConfiguradas read it later, so it is null until one of those entry points
     * has run.
     */
    private static Activity currentActivity;
    /**
     * Replaced on every consent request; the 8-second fallback task reads whichever instance is
     * current when it fires.
     */
    private static ConsentInformation consentInformation;
    protected static SharedPreferences sp;
    private static String LIB_CONSENT_VERSION = "2.2.0";
    /**
     * Defaults to false. inicializar turns it on for debuggable builds, and a stored "modo_test"
     * preference overrides both.
     */
    protected static boolean modo_test = false;


    /**
     * Stores the Cargador listener before initialization so that it is already in place when
     * inicializar starts the Cargador activity.
     */
    public static void inicializar(final Activity activity, AdsModulo[] modulos, CargandoListener listener) {
        setCargadorListener(listener);
        inicializar(activity, modulos);
    }

    /**
     * Performs the one-time setup in a fixed order: preferences, debug and test flags, a possible
     * server refresh, module list, app_data, module start and debug hooks, consent, startup ads
     * and delayed version events. The deeplink handling at the end runs on every call.
     */
    public static void inicializar(final Activity activity, AdsModulo[] modulos) {
        if (!CommonAds.inicializado) {
            currentActivity = activity;
            if (appOpenManager == null) {
                // Built with myApplication, so setMyApplication must be called first; it is
                // created only once, even across activities.
                appOpenManager = new AppOpenManager(myApplication);
            }
            // The shared editor ed is opened here, and many later writes through ed depend on this
            // having run.
            sp = activity.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
            ed = sp.edit();

            if (ed != null) {
                ed.putString("activity_inicial", activity.getClass().getSimpleName());
                ed.commit();
            }
            // Example: an app built with debuggable set has the bit set, so debug and, unless a
            // preference says otherwise, modo_test become true.
            CommonAds.debug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (CommonAds.debug) {
                modo_test = true;
            }
            // A stored value wins over the debug default. For example, a debuggable build with
            // "modo_test" stored as false runs with modo_test false.
            if (sp.contains("modo_test")) {
                modo_test = sp.getBoolean("modo_test", false);
            }

            // The download is asynchronous: app_data below is built from whatever JSON is already
            // stored, or from AAAConfig.defaultJson, and is replaced later when DownloadJsonFile
            // finishes and calls recargar.
            try {
                if (renewData(activity.getApplicationContext())) {
                    getJsonAppData(activity.getApplicationContext());
                }
            } catch (Exception e) {
                DebugMenu.addLog("Ads:CommonAds:mostrarBanner", "Error recuperando JSON del Server", true);
            }

            // Order matters: this class, then the config modules, then the caller's. Every
            // dispatch loop below follows this order.
            CommonAds.modulos = new ArrayList<AdsModulo>();
            CommonAds.modulos.add(new CommonAds());

            CommonAds.modulos = AAAConfig.anyadirModulos(CommonAds.modulos);

            //Modulo creado manualmente
            if (modulos != null) {
                for (int i = 0; i < modulos.length; i++) {
                    CommonAds.modulos.add(modulos[i]);
                }
            }

            // fileToObject is not guarded here. If the stored JSON is malformed, the exception
            // leaves inicializar, inicializado stays false, and the next call repeats the whole
            // setup.
            app_data = fileToObject(activity.getApplicationContext());

            //Inicio modulos
            for (int i = 0; i < CommonAds.modulos.size(); i++) {
                // For each module: start it, add a debug menu entry, add an initialization tester
                // and register the module's own testers.
                final AdsModulo am = CommonAds.modulos.get(i);
                DebugMenu.addLog("CommonAds", "Inicializando " + am.getNombreModulo() + " (v" + am.getVersionModulo() + ")");
                am.inicializarModulo(activity);
                // When clicked, the entry shows name, version and date, lists each external
                // library and then lets the module add its own controls.
                DebugMenu.addItemMenuDebug(new DebugMenu.ItemMenu(am.getNombreModulo() + " v" + am.getVersionModulo(), new DebugMenu.OnClickItemMenu() {
                    @Override
                    public void itemClick(FrameLayout submenu, int color) {
                        DebugMenu.addItemTextoSubmenuDebug(submenu, am.getNombreModulo() + " v" + am.getVersionModulo() + " (" + am.getFechaModulo() + ")");
                        for (int i = 0; i < am.getLibreriasExternas().length; i++) {
                            DebugMenu.addItemTextoSubmenuDebug(submenu, am.getLibreriasExternas()[i].toString());
                        }
                        am.onClickMenuDebug(activity, submenu, color);
                    }
                }));

                // The tester turns the text red only when the module reports it is not
                // initialized; the status line is written either way.
                DebugMenu.addTester(new DebugTester() {
                    @Override
                    public void iniciarComprobacion(Activity a, TextView text) {
                        if (!am.isModuloInicializado()) {
                            text.setTextColor(Color.RED);
                        }
                        text.setText("[" + am.getNombreModulo() + "] inicializada: " + am.isModuloInicializado());
                    }
                });

                // A module may return null here, which is why the list is checked before its
                // testers are added.
                ArrayList<DebugTester> tests = am.getComprobacionesConfiguradas();
                if (tests != null) {
                    for (int j = 0; j < tests.size(); j++) {
                        DebugMenu.addTester(tests.get(j));
                    }
                }
            }

            // The listener can be called from either the 8-second fallback timer or the consent
            // form result. Either way it reloads interstitial and rewarded ads in every
            // AdsModuloPubli.
            if (AAAConfig.SOLICITAR_CONSENTIMIENTO) {
                solicitarConsentimientoGDPR(activity, new LoadConsentListener() {
                    @Override
                    public void onLoaded(boolean error, String message, int responseCode) {
                        DebugMenu.addLog("CommonAds:Consent", "Response Code: " + responseCode + " Message: " + message, error);
                        recargarAnuncios(activity);
                    }
                });
            }

            // The startup ad screen is opened only when startup ads are enabled in AAAConfig and
            // pro mode is off at this moment.
            if (AAAConfig.ANUNCIOS_DE_INICIO_ACTIVADOS && !pro_mode) {
                activity.startActivity(new Intent(activity, Cargador.class));
            }
            if (debug) {
                activity.startService(new Intent(activity, DebugMenu.class));
            }

            // The version events go out 5 seconds later through a Handler bound to the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enviarEventosVersiones(activity);
                }
            }, 5000);
            // Set last, so an exception earlier in setup leaves the library uninitialized.
            inicializado = true;
        }

        //Abre DeepLink
        if (activity.getIntent().hasExtra("deeplink") && activity.getIntent().hasExtra("activity")) {
            try {
                // The event is named after the "id" extra, or "unknown" when that extra is absent.
                registrarEvento(activity, "deeplink_" + (activity.getIntent().hasExtra("id") ? activity.getIntent().getStringExtra("id") : "unknown"), 1);
                String activityName = activity.getIntent().getExtras().getString("activity");
                // Solo las activities de AAAConfig.activitiesDeeplink; el resto no se abre desde fuera
                if (!Arrays.asList(AAAConfig.activitiesDeeplink).contains(activityName)) {
                    return;
                }
                // The target is resolved relative to the package name. For example, activityName
                // "Detalle" loads class packageName + ".Detalle"; a missing class throws and ends
                // up in the catch below.
                Class<?> c = Class.forName(activity.getPackageName() + "." + activityName);
                final Bundle extras = activity.getIntent().getExtras();
                final Intent intent = new Intent(activity, c);
                // Every extra from the launching intent is forwarded, including the deeplink
                // markers themselves.
                intent.putExtras(extras);
                activity.startActivity(intent);
                // The launching activity is finished unless the intent carries "popup" with the
                // exact value "false". A missing popup extra, or any other value, finishes it.
                if ((activity.getIntent().hasExtra("popup") && !activity.getIntent().getExtras().getString("popup").equals("false")) || !activity.getIntent().hasExtra("popup")) {
                    activity.finish();
                }
            } catch (Exception e) {
                // Failures such as an unknown class or missing extras are only logged; the
                // launching activity stays open.
                DebugMenu.addLog("Ads:DeepLink", "Error al abrir la activity: " + e.toString());
            }
        }
    }

    /**
     * Returns an empty string before app_data is loaded; after that, the lookup is delegated to
     * AuxiliarApp.
     */
    public static String getVariableEspecial(String nombre_variable) {
        if (app_data != null) {
            return app_data.getVariableEspecial(nombre_variable);
        }
        return "";
    }

    /**
     * Can be called before inicializar because it opens the preferences itself when needed.
     * Without a stored value it falls back to debug, which is still false before inicializar has
     * run.
     */
    public static boolean isModoTest(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        }
        if (sp.contains("modo_test")) {
            return sp.getBoolean("modo_test", false);
        } else {
            if (debug) {
                return true;
            }
            return false;
        }
    }

    /**
     * Sends one "lib_<name>_v<version>" event per module, only while "primera_vez" is unset or
     * true. The flag is cleared afterwards, so this happens once per install. It relies on sp and
     * modulos from inicializar.
     */
    public static void enviarEventosVersiones(Activity activity) {
        if (!sp.getBoolean("primera_vez", true)) {
            return;
        }
        for (int i = 0; i < CommonAds.modulos.size(); i++) {
            try {
                final AdsModulo am = CommonAds.modulos.get(i);
                registrarEvento(activity, "lib_" + am.getNombreModulo() + "_v" + am.getVersionModulo(), 1);
            } catch (Exception e) {
                DebugMenu.addLog("CommonAds:Versiones", "Error al enviar evento versión módulo: " + e.toString(), true);
            }
        }
        if (ed != null) {
            ed.putBoolean("primera_vez", false);
            ed.commit();
        }
    }

    /**
     * Normalizes the event name and forwards it to every AdsModuloAnalytics module. In debug
     * builds, the passed name is replaced entirely by "debug_<id>_v<version>". Any exception,
     * including a null module list before inicializar, is swallowed.
     */
    public static void registrarEvento(Activity activity, String log, float cantidad) {
        try {
            DebugMenu.addLog("Ads:Evento", "Enviando evento > " + log);
            if (CommonAds.debug == true) {
                log = "debug_" + AAAConfig.id_app + "_v" + AAAConfig.version_app;
            }
            currentActivity = activity;
            // Example: "v1.2 beta,x" becomes "v1_2_beta_x".
            log = log.replace(".", "_").replace(",", "_").replace(" ", "_");
            for (int i = 0; i < CommonAds.modulos.size(); i++) {
                if (CommonAds.modulos.get(i) instanceof AdsModuloAnalytics) {
                    ((AdsModuloAnalytics) CommonAds.modulos.get(i)).enviarEvento(activity, log, cantidad);
                }
            }
        } catch (Exception e) {
        }
    }


    public static void privacy(Activity activity) {
        currentActivity = activity;
        activity.startActivity(new Intent(activity, Privacity.class));
        DebugMenu.addLog("Ads:CommonAds", "Privacy abierta");
    }

    /**
     * Resets the rate-us counter first, then tries the market: scheme. If no app handles it, the
     * same page is opened through its web URL; that second start is not wrapped in a catch.
     */
    public static void rateUs(Activity activity) {
        currentActivity = activity;
        setContadorRateUs(0);
        try {
            activity.startActivity(new
                    Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + activity.getPackageName())
            ));
            DebugMenu.addLog("Ads:CommonAds", "Rate us Abierto");
        } catch (ActivityNotFoundException anf) {
            activity.startActivity(new
                    Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())
            ));
            DebugMenu.addLog("Ads:CommonAds", "rateus: " + anf.toString(), true);
        }
    }

    /**
     * Opens a chooser with the recommendation text followed by the store link. The share event is
     * recorded only if starting the chooser did not throw.
     */
    public static void shareApp(Activity activity, String title) {
        currentActivity = activity;
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            String shareBody =
                    "\n" + activity.getString(R.string.recomend) + "\n\n";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody +
                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n\n");
            activity.startActivity(Intent.createChooser(sharingIntent, "choose one"));
            registrarEvento(activity, "ads_app_shared", 1);
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds", "ShareApp" + e.toString(), true);
        }
    }

    /**
     * Listener-less variant, so no 8-second fallback timer is scheduled.
     */
    public static void loadConsent(Activity activity) {
        currentActivity = activity;
        loadConsent(activity, null);
    }

    /**
     * Clears the stored consent state through ConsentInformation.reset before asking again, so the
     * consent form can appear again even if the user already answered.
     */
    public static void loadConsent(Activity activity, LoadConsentListener listener) {
        currentActivity = activity;
        try {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.reset();
            solicitarConsentimientoGDPR(activity, listener);
            DebugMenu.addLog("Ads:CommonAds:loadConsent", "Consent solicitado");
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds", "loadConsent" + e.toString(), true);
        }
    }

    /**
     * Both two-argument overloads take the same values in opposite order and keep both the spacing
     * and the pro-mode checks.
     */
    public static void mostrarInterstitial(Activity activity, String indice_bloque_tta) {
        mostrarInterstitial(indice_bloque_tta, activity, false);
    }

    public static void mostrarInterstitial(String indice_bloque_tta, Activity activity) {
        mostrarInterstitial(indice_bloque_tta, activity, false);
    }

    public static void mostrarInterstitial(String indice_bloque_tta, Activity activity, boolean ignorarEspera) {
        mostrarInterstitial(indice_bloque_tta, activity, ignorarEspera, false);
    }

    /**
     * The checks run in order: pro mode (skipped by ignorarBloqueo), spacing (skipped by
     * ignorarEspera), then loaded data. The first network in the placement's order gets index 0,
     * which the module passes back to mostrarSiguienteInterstitial if it fails.
     */
    public static void mostrarInterstitial(String indice_bloque_tta, Activity activity, boolean ignorarEspera, boolean ignorarBloqueo) {
        currentActivity = activity;
        if (pro_mode && !ignorarBloqueo) {
            DebugMenu.addLog("Ads:CommonAds:mostrarInter", "Modo Pro: Lanzamiento detenido.");
            return;
        }

        if (!tiempoCompletado() && !ignorarEspera) {
            DebugMenu.addLog("Ads:CommonAds:mostrarInter", "Tiempo entre inters no transcurrido: Lanzamiento detenido.");
            return;
        }
        // The timestamp is recorded before the app_data check and before any module shows
        // anything. A call that then fails still starts a new spacing window, while an
        // ignorarEspera call leaves the window untouched.
        if (!ignorarEspera) {
            registrarTiempoUltimoInter();
        }
        if (app_data == null) {
            DebugMenu.addLog("Ads:CommonAds:mostrarInter", "Error al mostrar inter, ads no inicializado.", true);
            return;
        }
        String red_a_cargar = app_data.getOrdenRedes("Interstitial", indice_bloque_tta).get(0);
        for (int i = 0; i < CommonAds.modulos.size(); i++) {
            if (CommonAds.modulos.get(i) instanceof AdsModuloPubli) {
                AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(i);
                if (red_a_cargar.equals(am.getNombreRed())) {
                    am.mostrarInterstitial(activity, indice_bloque_tta, 0);
                }
            }
        }
        // Refreshing after dispatch means a stale configuration is still used for this ad and only
        // affects later ones.
        try {
            if (renewData(activity.getApplicationContext())) {
                getJsonAppData(activity.getApplicationContext());
            }
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds:mostrarInter", "Error recuperando JSON del Server", true);
        }
    }

    public static void recargarAnuncios(Activity activity) {
        for (int i = 0; i < CommonAds.modulos.size(); i++) {
            if (CommonAds.modulos.get(i) instanceof AdsModuloPubli) {
                AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(i);
                am.cargarInterstitial(activity);
                am.cargarIncentivado(activity);
            }
        }
    }

    /**
     * indice_red is the index of the network that just failed. With order [A, B], a failure at 0
     * tries B at 1; a failure at 1 gives 2, which is not below the size 2, so nothing more is
     * shown.
     */
    protected static void mostrarSiguienteInterstitial(Activity activity, String indice_bloque_tta, int indice_red) {
        indice_red++;
        DebugMenu.addLog("Ads:CommonAds", "Mostrando el siguiente inter > " + indice_bloque_tta);
        if (indice_red < app_data.getOrdenRedes("Interstitial", indice_bloque_tta).size()) {
            String red_a_cargar = app_data.getOrdenRedes("Interstitial", indice_bloque_tta).get(indice_red);
            for (int j = 0; j < CommonAds.modulos.size(); j++) {
                if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                    AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                    if (red_a_cargar.equals(am.getNombreRed())) {
                        am.mostrarInterstitial(activity, indice_bloque_tta, indice_red);
                    }
                }
            }
        }
    }

    /**
     * Unlike interstitials, rewarded ads ignore pro mode and the spacing timer; only loaded data
     * is required.
     */
    public static void mostrarIncentivado(String indice_bloque_tta, Activity activity) {
        currentActivity = activity;
        if (app_data == null) {
            DebugMenu.addLog("Ads:CommonAds:MostrarIncentivado", "Error al mostrar incentivado, ads no inicializado.", true);
            return;
        }
        String red_a_cargar = app_data.getOrdenRedes("Incentivado", indice_bloque_tta).get(0);
        for (int i = 0; i < CommonAds.modulos.size(); i++) {
            if (CommonAds.modulos.get(i) instanceof AdsModuloPubli) {
                AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(i);
                if (red_a_cargar.equals(am.getNombreRed())) {
                    am.mostrarIncentivado(activity, indice_bloque_tta, 0);
                }
            }
        }
        try {
            if (renewData(activity.getApplicationContext())) {
                getJsonAppData(activity.getApplicationContext());
            }
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds:mostrarIncentivado", "Error recuperando JSON del Server", true);
        }
    }

    /**
     * Networks whose rewarded ad is not ready are skipped by recursing with the advanced index.
     * For example, with order [A, B, C] and a failure at 0: if B is not ready, the recursion moves
     * on from 1 and shows C at 2. Exceptions, including app_data being null, are only logged.
     */
    protected static void mostrarSiguienteIncentivado(Activity activity, String indice_bloque_tta, int indice_red) {
        try {
            indice_red++;
            DebugMenu.addLog("Ads:CommonAds", "Mostrando el siguiente incentivado > " + indice_bloque_tta);
            if (indice_red < app_data.getOrdenRedes("Incentivado", indice_bloque_tta).size()) {
                String red_a_cargar = app_data.getOrdenRedes("Incentivado", indice_bloque_tta).get(indice_red);
                for (int j = 0; j < CommonAds.modulos.size(); j++) {
                    if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                        AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                        if (red_a_cargar.equals(am.getNombreRed())) {
                            if (am.isIncentivadoReady(activity)) {
                                am.mostrarIncentivado(activity, indice_bloque_tta, indice_red);
                            } else {
                                mostrarSiguienteIncentivado(activity, indice_bloque_tta, indice_red);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds", "Error mostrando Incentivado: " + e.toString(), true);
        }
    }

    /**
     * Counts the ready rewarded ads across every ad module, not only the networks listed for the
     * block, and returns true if at least one is ready. It needs app_data to be loaded.
     */
    protected static boolean isAlgunIncentivadoPreparado(Activity activity, String bloque) {
        DebugMenu.addLog("Ads:CommonAds", "Comprobando si hay incentivados disponibles:");
        int size = app_data.getOrdenRedes("Incentivado", bloque).size();
        int cont = 0;
        for (int j = 0; j < CommonAds.modulos.size(); j++) {
            if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                if (am.isIncentivadoReady(activity)) {
                    DebugMenu.addLog("Ads:CommonAds", "Incentivado de " + am.getNombreRed() + " preparado");
                    cont++;
                } else {
                    DebugMenu.addLog("Ads:CommonAds", "Incentivado de " + am.getNombreRed() + " NO preparado");
                }
            }
        }
        if (cont > 0) {
            //Algun incentivado preparado
            return true;
        } else {
            //Ningun incentivado preparado
            return false;
        }
    }

    /**
     * Stops in pro mode or before data is loaded. A null container is logged once for each
     * matching module instead of aborting.
     */
    public static void mostrarNativo(ViewGroup vg, String indice_bloque_tta, Activity activity) {
        DebugMenu.addLog("Ads:CommonAds:MostrarNativo", "Iniciando lanzamiento.");
        currentActivity = activity;
        if (pro_mode) {
            DebugMenu.addLog("Ads:CommonAds:MostrarNativo", "Modo Pro: Lanzamiento detenido.");
            return;
        }
        if (app_data == null) {
            DebugMenu.addLog("Ads:CommonAds:MostrarNativo", "Error al mostrar banner, ads no inicializado.", true);
            return;
        }
        String red_a_cargar = app_data.getOrdenRedes("Nativo", indice_bloque_tta).get(0);
        for (int i = 0; i < CommonAds.modulos.size(); i++) {
            if (CommonAds.modulos.get(i) instanceof AdsModuloPubli) {
                AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(i);
                if (red_a_cargar.equals(am.getNombreRed())) {
                    if (vg != null) {
                        am.mostrarNativo(activity, vg, 0, indice_bloque_tta);
                    } else {
                        DebugMenu.addLog("Ads:CommonAds:MostrarNativo", "El viewgroup no existe", true);
                    }
                }
            }
        }
        try {
            if (renewData(activity.getApplicationContext())) {
                getJsonAppData(activity.getApplicationContext());
            }
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds:MostrarNativo", "Error recuperando JSON del Server", true);
        }
    }

    /**
     * Defers the dispatch to the container's first global layout pass so the container has its
     * measured size when the module places the banner. The listener removes itself, so it runs
     * once. app_data is read inside the callback, at layout time.
     */
    public static void mostrarBanner(final int viewContainerId, final String indice_bloque_tta, final Activity activity) {
        DebugMenu.addLog("Ads:CommonAds:MostrarBanner", "Iniciando lanzamiento.");
        CommonAds.currentActivity = activity;
        if (pro_mode) {
            DebugMenu.addLog("Ads:CommonAds:MostrarBanner", "Modo Pro: Lanzamiento detenido.");
            return;
        }
        if (app_data == null) {
            DebugMenu.addLog("Ads:CommonAds:MostrarBanner", "Error al mostrar banner, ads no inicializado.", true);
            return;
        }
        final ViewGroup vg = (ViewGroup) activity.findViewById(viewContainerId);
        if (vg == null) {
            // The message shows the block index, not the resource id that was actually looked up.
            DebugMenu.addLog("Ads:CommonAds:MostrarBanner", "R.id." + indice_bloque_tta + " no existe.", true);
            return;
        }
        vg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This runs on the UI thread during layout; if the placement order is empty or
                // app_data was cleared, the exception escapes the callback.
                final String red_a_cargar = app_data.getOrdenRedes("Banner", indice_bloque_tta).get(0);
                for (int i = 0; i < CommonAds.modulos.size(); i++) {
                    if (CommonAds.modulos.get(i) instanceof AdsModuloPubli) {
                        AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(i);
                        if (red_a_cargar.equals(am.getNombreRed())) {
                            if (vg != null) {
                                am.mostrarBanner(activity, vg, indice_bloque_tta, 0);
                            } else {
                                DebugMenu.addLog("Ads:CommonAds:MostrarBanner", "R.id." + indice_bloque_tta + " no existe.", true);
                            }
                        }
                    }
                }
                try {
                    if (renewData(activity.getApplicationContext())) {
                        getJsonAppData(activity.getApplicationContext());
                    }
                } catch (Exception e) {
                    DebugMenu.addLog("Ads:CommonAds:mostrarBanner", "Error recuperando JSON del Server", true);
                }
            }
        });
    }

    /**
     * Unlike the rewarded fallback, there is no readiness check: the next listed network is asked
     * directly, and the list ends after its last index.
     */
    protected static void mostrarSiguienteBanner(Activity activity, ViewGroup vg, String indice_bloque_tta, int indice_red) {
        indice_red++;
        DebugMenu.addLog("Ads:CommonAds", "Mostrando el siguiente banner > " + indice_bloque_tta);
        if (indice_red < app_data.getOrdenRedes("Banner", indice_bloque_tta).size()) {
            String red_a_cargar = app_data.getOrdenRedes("Banner", indice_bloque_tta).get(indice_red);
            for (int j = 0; j < CommonAds.modulos.size(); j++) {
                if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                    AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                    if (red_a_cargar.equals(am.getNombreRed())) {
                        if (vg != null) {
                            am.mostrarBanner(activity, vg, indice_bloque_tta, indice_red);
                        } else {
                            DebugMenu.addLog("Ads:CommonAds:MostrarBanner", "R.id." + indice_bloque_tta + " no existe.", true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as the banner fallback, but note that the module's mostrarNativo takes the index
     * before the block, the reverse of mostrarBanner. Exceptions are only logged.
     */
    protected static void mostrarSiguienteNativo(Activity activity, ViewGroup vg, String indice_bloque_tta, int indice_red) {
        try {
            indice_red++;
            DebugMenu.addLog("Ads:CommonAds", "Mostrando el siguiente nativo > " + indice_bloque_tta);
            if (indice_red < app_data.getOrdenRedes("Nativo", indice_bloque_tta).size()) {
                String red_a_cargar = app_data.getOrdenRedes("Nativo", indice_bloque_tta).get(indice_red);
                for (int j = 0; j < CommonAds.modulos.size(); j++) {
                    if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                        AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                        if (red_a_cargar.equals(am.getNombreRed())) {
                            if (vg != null) {
                                am.mostrarNativo(activity, vg, indice_red, indice_bloque_tta);
                            } else {
                                DebugMenu.addLog("Ads:CommonAds:MostrarNativo", "R.id." + indice_bloque_tta + " no existe.", true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds:mostrarNativo", "Error mostrando nativo: " + e.toString(), true);
        }
    }

    /**
     * Passes both ignorarEspera and ignorarBloqueo, so it shows even in pro mode and neither
     * checks nor updates the spacing timestamp.
     */
    public static void mostrarInterstitialMoreApps(final Activity activity, String indice_bloque_tta) {
        mostrarInterstitial(indice_bloque_tta, activity, true, true);
    }

    /**
     * Does nothing in pro mode, when startup ads are disabled or while blocked. The index selects
     * an entry of AAAConfig.ordenAnunciosInicio; an index past its end matches no module, so the
     * chain just stops. Exceptions are swallowed.
     */
    public static void mostrarSiguienteAnuncioDeCarga(Context context, int indice_anuncio) {
        try {
            if (pro_mode) {
                return;
            }
            if (!AAAConfig.ANUNCIOS_DE_INICIO_ACTIVADOS) {
                return;
            }
            if (publi_inicio_bloqueada) {
                return;
            }
            DebugMenu.addLog("Ads:CommonAds", "Mostrando el siguiente anuncio de inicio");
            for (int j = 0; j < CommonAds.modulos.size(); j++) {
                if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                    AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                    if (AAAConfig.ordenAnunciosInicio.length > indice_anuncio && am.getNombreRed().equals(AAAConfig.ordenAnunciosInicio[indice_anuncio])) {
                        am.mostrarAnuncioCarga(context, indice_anuncio);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * bloquearPubliInicio and desbloquearPubliInicio flip the single flag that
     * mostrarSiguienteAnuncioDeCarga checks.
     */
    public static void bloquearPubliInicio() {
        publi_inicio_bloqueada = true;
    }

    public static void desbloquearPubliInicio() {
        publi_inicio_bloqueada = false;
    }

    public static boolean isPubliInicioBloqueada() {
        return publi_inicio_bloqueada;
    }

    /**
     * Must be called before inicializar, which passes this value to the AppOpenManager it creates.
     */
    public static void setMyApplication(MyApplication myApp) {
        myApplication = myApp;
    }

    /**
     * Only the first network of AAAConfig.ordenAnunciosInicio is checked, using currentActivity.
     * The result is false when nothing matches, when it is not ready or when anything throws, such
     * as an empty array or modulos still null.
     */
    public static boolean primerAnuncioDeCargaListo() {
        try {
            for (int j = 0; j < CommonAds.modulos.size(); j++) {
                if (CommonAds.modulos.get(j) instanceof AdsModuloPubli) {
                    AdsModuloPubli am = (AdsModuloPubli) CommonAds.modulos.get(j);
                    if (am.getNombreRed().equals(AAAConfig.ordenAnunciosInicio[0])) {
                        if (am.isAnuncioCargaListo(getCurrentActivity())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when every registered module, CommonAds included, reports itself initialized.
     */
    public static boolean isInicialized() {
        if (modulos == null) {
            return false;
        }
        for (int i = 0; i < modulos.size(); i++) {
            if (!modulos.get(i).isModuloInicializado()) {
                return false;
            }
        }
        return true;
    }

    public static void setProMode(boolean b) {
        pro_mode = b;
    }

    public static boolean getProMode() {
        return pro_mode;
    }

    /**
     * These wrappers forward only in debug builds; the calls inside this class go to
     * DebugMenu.addLog directly and do not pass through this gate.
     */
    public static void addLog(String modulo, String mensaje) {
        if (!debug) {
            return;
        }
        DebugMenu.addLog(modulo, mensaje);
    }

    public static void addLog(String modulo, String mensaje, boolean error) {
        if (!debug) {
            return;
        }
        DebugMenu.addLog(modulo, mensaje, error);
    }

    public static void addLog(String modulo, String mensaje, DebugMenu.ColorLog color, boolean error) {
        if (!debug) {
            return;
        }
        DebugMenu.addLog(modulo, mensaje, color, error);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Estimates a text size as the square root of the view area per character, with integer
     * division first. For example, a 300x100 view with 30 characters gives sqrt(1000), which is
     * 31. Empty text or a null view throws, and the default 10 is returned.
     */
    protected static int tamTextoPx(TextView c, String texto) {
        int result = 10;
        try {
            result = (int) Math.sqrt(c.getWidth() * c.getHeight() / texto.length());

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reports only whether the active network has a Wi-Fi, cellular, Ethernet or Bluetooth
     * transport; it does not test whether any server is reachable. Any other transport, or no
     * capabilities, yields false.
     */
    protected static boolean isOnline(Activity activity) {
        currentActivity = activity;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return true;
                }
            }

        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds:isOnline", "Error comprobando conectividad " + e.toString(), true);
            return false;
        }
        return false;
    }

    /**
     * Blocks the calling thread until a helper thread has tried a TCP connection. The one-element
     * array lets the lambda write the result, and the latch makes the caller wait for it.
     */
    protected static boolean isInternetAvailable() {
        final boolean[] result = {false};
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            try {
                Socket sock = new Socket();
                try {
                    SocketAddress socketAddress = new InetSocketAddress("8.8.8.8", 53);

                    // Success means the connection completed within 3500 ms; a timeout or refusal
                    // throws IOException and leaves false.
                    sock.connect(socketAddress, 3500);
                    result[0] = true;

                } catch (IOException e) {
                    DebugMenu.addLog("ads:CommonAds:isInternetAvailable", "Error comprobando conexión: " + e.toString(), true);
                    result[0] = false;
                } finally {
                    sock.close();
                }
            } catch (IOException e) {
                DebugMenu.addLog("Ads:CommonAds:isInternetAvailable", "Error comprobando conexión: " + e.toString(), true);
                result[0] = false;
                e.printStackTrace();
            } finally {
                // Counting down in finally releases the waiting caller on every path, including
                // close failures.
                latch.countDown();
            }
        }).start();
        try {
            // If the wait is interrupted, the current value is returned, which is false unless the
            // helper thread has already finished.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Writes synchronously through the shared editor; before inicializar, ed is null and only the
     * in-memory value changes.
     */
    protected static void setContadorRateUs(int i) {
        contador_rateus = i;
        if (ed != null) {
            ed.putInt("contador_rateus", i);
            ed.commit();
        }
    }

    protected static void solicitarConsentimientoGDPR(Activity activity) {
        currentActivity = activity;
        solicitarConsentimientoGDPR(activity, null);
    }

    /**
     * With a listener, an 8-second timer reports the current consent status on the UI thread as a
     * fallback. Only a result from the consent form cancels that timer. The request itself updates
     * the consent information, and on success shows the form if it is required, reporting any form
     * error or "Ok!" with code 99.
     */
    protected static void solicitarConsentimientoGDPR(final Activity activity, final LoadConsentListener listener) {
        currentActivity = activity;
        try {

            final Timer timer = new Timer();
            if (listener != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // consentInformation is assigned further down, synchronously,
                                // before the request starts, so by the time this runs 8 seconds
                                // later it holds the instance from this call.
                                int consentStatus = consentInformation.getConsentStatus();
                                // The branch is chosen by the integer status reported by
                                // ConsentInformation, and that status is passed on as the response
                                // code. Values above 3 match no branch, and the listener is not
                                // called.
                                if (consentStatus <= 0) {

                                    listener.onLoaded(true, "Ads settings not loaded, check your internet connection.", consentStatus);

                                }
                                if (consentStatus == 1) {

                                    listener.onLoaded(false, "User consent is not required. Ads settings not loaded, check your internet connection.", consentStatus);

                                }
                                if (consentStatus == 2) {

                                    listener.onLoaded(false, "User consent is required but not loaded, check your internet connection. ", consentStatus);

                                }
                                if (consentStatus == 3) {

                                    listener.onLoaded(false, "Consent cannot be modified until there is no internet connection. ", consentStatus);

                                }
                            }
                        });

                    }
                }, 8000);
            }

            // Set tag for under age of consent. false means users are not under age
            // of consent.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation =
                    UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        // The form callback is the only success path to the listener; if no form
                        // is required, it is still invoked, with a null error.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                loadAndShowError -> {
                                    // Con respuesta del formulario el aviso de las 8 s ya no hace falta
                                    timer.cancel();
                                    try {
                                        if (loadAndShowError != null) {
                                            DebugMenu.addLog("Ads:CommonAds:solicitarConsent", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()), true);
                                            // Consent gathering failed.
                                            listener.onLoaded(true, loadAndShowError.getMessage(), loadAndShowError.getErrorCode());
                                        } else {
                                            if (listener != null) {
                                                listener.onLoaded(false, "Ok!", 99);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                        );
                    },
                    requestConsentError -> {
                        // Consent gathering failed.
                        DebugMenu.addLog("Ads:CommonAds", requestConsentError.getErrorCode() + " --- " + requestConsentError.getMessage(), true);
                    });

        } catch (Exception e) {
            // Exceptions thrown while setting up the request are reported with code -99 so callers
            // can tell them apart from status codes.
            if (listener != null) {
                listener.onLoaded(true, "Error", -99);
            }
        }
    }

    /**
     * Rebuilds AuxiliarApp from the stored JSON, or from AAAConfig.defaultJson when none is
     * stored. The root must be an object. Every field except variables_especiales is required and
     * throws if it is missing. Because objectToFile writes a Gson dump, AuxiliarApp's field names
     * must match the keys read here.
     */
    protected static AuxiliarApp fileToObject(Context c) {
        SharedPreferences sp = c.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        final JsonElement jElement = new JsonParser().parse(sp.getString("auxiliarApp", AAAConfig.defaultJson));
        DebugMenu.addLog("Ads:CommonAds:fileToObject", "Json de info app TTA leida > (" + jElement.toString().length() + " chars.)");

        final JsonObject jAuxiliarApp = jElement.getAsJsonObject();
        String _id = jAuxiliarApp.get("_id").getAsString();
        int id = jAuxiliarApp.get("id").getAsInt();
        String nombre = jAuxiliarApp.get("nombre").getAsString();
        String user = jAuxiliarApp.get("user").getAsString();
        String version = jAuxiliarApp.get("version").getAsString();
        String plataforma = jAuxiliarApp.get("plataforma").getAsString();

        String variables_especiales = "";
        try {
            variables_especiales = jAuxiliarApp.get("variables_especiales").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            DebugMenu.addLog("Ads:CommonAds:fileToObject", "Error al leer variables especiales");
        }

        int tiempo_entre_inter = jAuxiliarApp.get("tiempo_entre_inter").getAsInt();
        ArrayList<Integer> tiempo_entre_inters = new ArrayList<Integer>();
        try {
            // Only NumberFormatException is caught. Values before the bad one are kept, for
            // example [30, "x"] yields [30], while a missing array throws out of the method.
            for (final JsonElement jTiempo_entre_inters : jAuxiliarApp.get("tiempo_entre_inters").getAsJsonArray()) {
                tiempo_entre_inters.add(jTiempo_entre_inters.getAsInt());
            }
        } catch (java.lang.NumberFormatException e) {
            DebugMenu.addLog("Ads:CommonAds:fileToObject", "Tiempo entre inters no válido", true);
        }

        ArrayList<String> categories = new ArrayList<String>();
        for (final JsonElement jCategories : jAuxiliarApp.get("categories").getAsJsonArray()) {
            categories.add(jCategories.getAsString());
        }
        ArrayList<AuxiliarUbicacion> ubicaciones = new ArrayList<AuxiliarUbicacion>();
        for (final JsonElement jUbicaciones : jAuxiliarApp.get("ubicaciones").getAsJsonArray()) {
            String id_ubicacion = jUbicaciones.getAsJsonObject().get("id_ubicacion").getAsString();
            String nombre_ubicacion = jUbicaciones.getAsJsonObject().get("nombre_ubicacion").getAsString();
            String resolucion_ubicacion = jUbicaciones.getAsJsonObject().get("resolucion_ubicacion").getAsString();
            ArrayList<String> orden_redes = new ArrayList<String>();
            for (final JsonElement jOrdenRedes : jUbicaciones.getAsJsonObject().get("orden_redes").getAsJsonArray()) {
                orden_redes.add(jOrdenRedes.getAsString());
            }
            AuxiliarUbicacion u;
            // Only placements named exactly "Interstitial" must carry the boolean
            // "ignorarTiempos"; the other placements use the shorter constructor.
            if (nombre_ubicacion.compareTo("Interstitial") == 0) {
                boolean ignorarTiempos = jUbicaciones.getAsJsonObject().get("ignorarTiempos").getAsBoolean();
                u = new AuxiliarUbicacion(id_ubicacion, nombre_ubicacion, resolucion_ubicacion, orden_redes, ignorarTiempos);
            } else {
                u = new AuxiliarUbicacion(id_ubicacion, nombre_ubicacion, resolucion_ubicacion, orden_redes);
            }
            ubicaciones.add(u);
        }
        return new AuxiliarApp(_id, id, nombre, user, version, plataforma, variables_especiales, tiempo_entre_inter, tiempo_entre_inters, categories, ubicaciones);
    }

    /**
     * Returns true when more than AAAConfig.hoursToRenew hours have passed since the saved date,
     * and also on every check in debug builds. For example, a difference of 7,200,000 ms gives 2.0
     * hours. When no date is stored, the hard-coded fallback string is parsed instead, and a parse
     * error returns false.
     */
    protected static boolean renewData(Context app) {
        SharedPreferences sp = app.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        String date = sp.getString("date", "2012/01/01 10:31:48");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date fecha_actual = new Date();
        try {
            Date fecha_json = sdf.parse(date);
            long diff = fecha_actual.getTime() - fecha_json.getTime();
            float horas = (float) diff / (float) (1000 * 60 * 60);
            DebugMenu.addLog("Ads:CommonAds:renewData", horas + " horas desde la última recarga de datos");
            if (horas > AAAConfig.hoursToRenew) {
                return true;
            }
            if (debug) {
                return true;
            }
        } catch (Exception e) {
            DebugMenu.addLog("Ads:CommonAds:renewData", e.toString(), true);
        }
        return false;
    }

    /**
     * Starts an asynchronous download whose query carries the app id, version and user from
     * AAAConfig. The stored configuration is replaced only when onPostExecute succeeds.
     */
    protected static void getJsonAppData(Context c) {
        new DownloadJsonFile(c).execute("https://ads-server.example/get_app_cliente?id=" + AAAConfig.id_app + "&version=" + AAAConfig.version_app + "&user=" + AAAConfig.user);
    }


    /**
     * The three metadata getters report the library's own name, version and date from AAAConfig;
     * they are shown in the debug menu and used for the version events.
     */
    @Override
    public String getNombreModulo() {
        return AAAConfig.lib_nombre;
    }

    @Override
    public String getVersionModulo() {
        return AAAConfig.lib_version;
    }

    @Override
    public String getFechaModulo() {
        return AAAConfig.lib_fecha;
    }

    @Override
    public void onClickMenuDebug(final Activity activity, final FrameLayout submenu, final int color) {

        if (CommonAds.modo_test) {
            DebugMenu.addItemBotonSubmenuDebug(submenu, "Modo test ON > QUITAR", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modo_test = false;
                    ed.putBoolean("modo_test", false);
                    ed.commit();
                    ((TextView) v).setText("Modo test OFF (Reinicia la app)*");
                    ((TextView) v).setTextColor(Color.YELLOW);
                }
            });
        } else {
            DebugMenu.addItemBotonSubmenuDebug(submenu, "Modo test OFF > ACTIVAR", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modo_test = true;
                    if (ed != null) {
                        ed.putBoolean("modo_test", true);
                        ed.commit();
                    }
                    ((TextView) v).setText("Modo test ON (Reinicia la app)*");
                    ((TextView) v).setTextColor(Color.YELLOW);
                }
            });
        }

        // Toggles pro mode in memory only; it is not saved to the preferences.
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Set Modo PRO: " + getProMode(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProMode(!getProMode());
                ((TextView) v).setText("Set Modo PRO: " + getProMode());
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Cargar Banner 1", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a container of banner height and gives it a generated id so that
                // mostrarBanner can find it with findViewById.
                FrameLayout botton_menu = DebugMenu.addFrameLayoutSubmenuDebug(submenu, activity.getResources().getDimensionPixelSize(R.dimen.banner));
                int id = View.generateViewId();
                botton_menu.setId(id);
                mostrarBanner(id, "1", activity);
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Cargar Inter 1 (Con espera)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarInterstitial(activity, "1");
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Cargar Inter 1 (Sin espera)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarInterstitial("1", activity, true, false);
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Cargar Anuncio de Inicio", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarSiguienteAnuncioDeCarga(activity, 0);
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Nativo Grande", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sizes fall between half the submenu width and the full width; for an 800 px
                // wide submenu, that is 400 to 800. The height is also derived from the width.
                int w = (int) (Math.random() * submenu.getWidth() / 2.0 + (submenu.getWidth() / 2));
                int h = (int) (Math.random() * submenu.getWidth() / 2.0 + (submenu.getWidth() / 2));
                FrameLayout botton_menu = DebugMenu.addFrameLayoutSubmenuDebug(submenu, h);

                final FrameLayout zona_interna = new FrameLayout(submenu.getContext());
                // Shifts the inner area so it sits horizontally centered in the submenu.
                zona_interna.setX((submenu.getWidth() / 2) - (w / 2));
                zona_interna.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                int id = View.generateViewId();
                botton_menu.addView(zona_interna);
                zona_interna.setId(id);

                // Waits for the first layout so the area has its size. Passing 0 makes
                // mostrarSiguienteNativo try the network at index 1 of the order.
                zona_interna.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        zona_interna.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mostrarSiguienteNativo(activity, zona_interna, "1", 0);
                    }
                });
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Nativo Pequenyo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each size is tam50 plus a random fraction of tam200 pixels, so it falls between
                // tam50 and tam50 + tam200.
                int w = (int) (Math.random() * activity.getResources().getDimensionPixelSize(R.dimen.tam200) + activity.getResources().getDimensionPixelSize(R.dimen.tam50));
                int h = (int) (Math.random() * activity.getResources().getDimensionPixelSize(R.dimen.tam200) + activity.getResources().getDimensionPixelSize(R.dimen.tam50));
                FrameLayout botton_menu = DebugMenu.addFrameLayoutSubmenuDebug(submenu, h);

                final FrameLayout zona_interna = new FrameLayout(submenu.getContext());
                zona_interna.setX((submenu.getWidth() / 2) - (w / 2));
                zona_interna.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                int id = View.generateViewId();
                botton_menu.addView(zona_interna);
                zona_interna.setId(id);
                zona_interna.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        zona_interna.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mostrarSiguienteNativo(activity, zona_interna, "1", 0);
                    }
                });
            }
        });

        // Readiness is checked once when the submenu is built; the button is not added or removed
        // later.
        if (isAlgunIncentivadoPreparado(activity, "1")) {
            DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Incentivado", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrarIncentivado("1", activity);
                }
            });
        } else {
            DebugMenu.addItemTextoSubmenuDebug(submenu, "No hay ningún incentivado preparado. Cargalos desde sus propios menús de debug.");
        }
    }

    @Override
    public boolean isModuloInicializado() {
        return CommonAds.inicializado;
    }

    /**
     * Stores the listener in Cargador's static field, where the startup ad screen reads it.
     */
    public static void setCargadorListener(CargandoListener cl) {
        Cargador.cl = cl;
    }

    /**
     * Builds this module's configuration checks. The first is added only if the installed
     * versionCode differs from AAAConfig.version_app; it needs currentActivity, and any exception
     * silently drops it. The second always runs.
     */
    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        ArrayList<DebugTester> tests = new ArrayList<DebugTester>();

        try {
            final int version = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionCode;
            if (AAAConfig.version_app != version) {
                tests.add(new DebugTester() {
                    @Override
                    public void iniciarComprobacion(Activity a, TextView text) {
                        text.setText("[" + AAAConfig.lib_nombre + "] ");
                        text.append("El código de versión de la app y el código configurado para AdsServer no coinciden");
                        text.setTextColor(Color.RED);
                    }
                });
            }
        } catch (Exception e) {

        }

        tests.add(new DebugTester() {
            @Override
            public void iniciarComprobacion(Activity a, TextView text) {
                // Compares the version string from the server data with the configured version
                // code. A non-numeric value or a null app_data makes the check throw.
                if (Integer.parseInt(app_data.getVersion()) != AAAConfig.version_app) {
                    text.setText("[" + AAAConfig.lib_nombre + "] ");
                    text.append("Parece que la versión " + AAAConfig.version_app + " no está registrada en AdsServer.");
                    text.setTextColor(Color.RED);
                } else if (app_data.getTiempo_entre_inter() != 60) {
                    text.append("El tiempo entre inters es " + app_data.getTiempo_entre_inter());
                    text.setTextColor(Color.YELLOW);
                } else {
                    text.setText("[" + AAAConfig.lib_nombre + "] ");
                    text.append("La configuración de ads-server.example parece correcta.");
                }
            }
        });

        return tests;
    }

    /**
     * Nothing to do here, because inicializar itself sets the flag that this module reports.
     */
    @Override
    public void inicializarModulo(Activity a) {

    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        return new DebugMenu.LibreriaExterna[]{
                new DebugMenu.LibreriaExterna("User Messaging Platform", LIB_CONSENT_VERSION)
        };

    }

    /**
     * Reparses the stored JSON into app_data. Only IllegalStateException is caught, which leaves
     * the old app_data in place; other exceptions reach the caller.
     */
    protected static void recargar(Context c) {
        try {
            app_data = fileToObject(c);
            DebugMenu.addLog("Ads:CommonAds:recargar", "app_data (" + app_data.toString().length() + " chars)");
        } catch (java.lang.IllegalStateException e) {
            DebugMenu.addLog("Ads:CommonAds:recargar", e.toString(), true);
            e.printStackTrace();
        }
    }

    /**
     * Stores the Gson form of the data together with the current time, in the format renewData
     * parses, and commits both synchronously in one edit.
     */
    protected static void objectToFile(AuxiliarApp auxiliar_app, Context c) {
        Gson gson = new Gson();
        SharedPreferences sp = c.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("auxiliarApp", gson.toJson(auxiliar_app));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        e.putString("date", sdf.format(new Date()));
        e.commit();
    }

    /**
     * The server answers with a JSON array, and only its first element is read; the field rules
     * match fileToObject. Here a failure to read variables_especiales is logged as an error, and a
     * bad tiempo_entre_inters entry is dropped silently.
     */
    protected static AuxiliarApp readJsonAppData(String result) {
        final JsonElement jElement = new JsonParser().parse(result);
        DebugMenu.addLog("Ads:CommonAds:readJsonAppData", "jelement (" + jElement.toString().length() + " chars)");
        final JsonObject jAuxiliarApp = jElement.getAsJsonArray().get(0).getAsJsonObject();
        String _id = jAuxiliarApp.get("_id").getAsString();
        int id = jAuxiliarApp.get("id").getAsInt();
        String nombre = jAuxiliarApp.get("nombre").getAsString();
        String user = jAuxiliarApp.get("user").getAsString();
        String version = jAuxiliarApp.get("version").getAsString();
        String plataforma = jAuxiliarApp.get("plataforma").getAsString();
        String variables_especiales = "";


        try {
            variables_especiales = jAuxiliarApp.get("variables_especiales").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            DebugMenu.addLog("Ads:CommonAds:readJsonAppData", "Error al leer variables especiales", true);
        }

        int tiempo_entre_inter = jAuxiliarApp.get("tiempo_entre_inter").getAsInt();
        ArrayList<Integer> tiempo_entre_inters = new ArrayList<Integer>();
        try {
            for (final JsonElement jTiempo_entre_inters : jAuxiliarApp.get("tiempo_entre_inters").getAsJsonArray()) {
                tiempo_entre_inters.add(jTiempo_entre_inters.getAsInt());
            }

        } catch (java.lang.NumberFormatException e) {
        }

        ArrayList<String> categories = new ArrayList<String>();
        for (final JsonElement jCategories : jAuxiliarApp.get("categories").getAsJsonArray()) {
            categories.add(jCategories.getAsString());
        }
        ArrayList<AuxiliarUbicacion> ubicaciones = new ArrayList<AuxiliarUbicacion>();
        for (final JsonElement jUbicaciones : jAuxiliarApp.get("ubicaciones").getAsJsonArray()) {
            String id_ubicacion = jUbicaciones.getAsJsonObject().get("id_ubicacion").getAsString();
            String nombre_ubicacion = jUbicaciones.getAsJsonObject().get("nombre_ubicacion").getAsString();
            String resolucion_ubicacion = jUbicaciones.getAsJsonObject().get("resolucion_ubicacion").getAsString();
            ArrayList<String> orden_redes = new ArrayList<String>();
            for (final JsonElement jOrdenRedes : jUbicaciones.getAsJsonObject().get("orden_redes").getAsJsonArray()) {
                orden_redes.add(jOrdenRedes.getAsString());
            }
            AuxiliarUbicacion u;
            if (nombre_ubicacion.compareTo("Interstitial") == 0) {
                boolean ignorarTiempos = jUbicaciones.getAsJsonObject().get("ignorarTiempos").getAsBoolean();
                u = new AuxiliarUbicacion(id_ubicacion, nombre_ubicacion, resolucion_ubicacion, orden_redes, ignorarTiempos);
            } else {
                u = new AuxiliarUbicacion(id_ubicacion, nombre_ubicacion, resolucion_ubicacion, orden_redes);
            }
            ubicaciones.add(u);
        }
        return new AuxiliarApp(_id, id, nombre, user, version, plataforma, variables_especiales, tiempo_entre_inter, tiempo_entre_inters, categories, ubicaciones);
    }

    /**
     * Called only for interstitials that respect spacing; the timestamp lives in memory, so every
     * process starts with no recorded interstitial.
     */
    protected static void registrarTiempoUltimoInter() {
        tiempo_ultimo_inter = (new Date()).getTime();
    }

    /**
     * True once strictly more than tiempo_entre_inter seconds have passed. For example, with 60
     * and a last attempt at T, it is true only after T + 60000 ms.
     */
    protected static boolean tiempoCompletado() {
        try {
            long ahora = (new Date()).getTime();
            long limite = tiempo_ultimo_inter + (app_data.getTiempo_entre_inter()) * 1000;
            if (ahora > limite) {
                return true;
            }
        } catch (Exception e) {
            // Sin datos de la app no se limita el tiempo entre inters
            return true;
        }
        return false;
    }

    /**
     * Holds the context weakly so a pending download does not keep it alive; getJsonAppData passes
     * an application context here.
     */
    protected static class DownloadJsonFile extends AsyncTask<String, Void, String> {
        private WeakReference<Context> contextRef;

        DownloadJsonFile(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * The \A delimiter makes the whole response a single token. On any error, an empty string
         * is returned, because the return sits in finally.
         */
        protected String doInBackground(String... url) {
            String result = "";
            URL url_json = null;
            try {
                url_json = new URL(url[0]);
                Scanner s = new Scanner(url_json.openStream(), "UTF8");
                s.useDelimiter("\\A");
                result = s.hasNext() ? s.next() : "";
                s.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                return result;
            }

        }

        /**
         * Runs on the main thread. An empty or malformed response fails to parse and is only
         * logged, so the stored data and date stay unchanged and renewData keeps asking for a
         * refresh. Otherwise the data is parsed, stored with a fresh date, then reloaded into
         * app_data, in that order.
         */
        protected void onPostExecute(String result) {
            DebugMenu.addLog("Ads:CommonAds:downloadJson", "JSON (" + result.length() + " chars)");
            try {
                if (contextRef != null && contextRef.get() != null) {
                    AuxiliarApp o = readJsonAppData(result);
                    objectToFile(o, contextRef.get());
                    recargar(contextRef.get());
                } else {
                    DebugMenu.addLog("Ads:CommonAds:downloadJson", "El context ya no existe");
                }
            } catch (Exception e) {
                DebugMenu.addLog("Ads:CommonAds:downloadJson", e.toString(), true);
            }

        }
    }

}
