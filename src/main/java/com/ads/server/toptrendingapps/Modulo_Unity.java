/*
 * Connects the Unity Ads SDK to the app's ad-module interfaces for banners, interstitials and
 * rewarded ads, and passes load-screen ads on down the cascade. inicializarModulo must run first,
 * because only its success callback starts the first interstitial and rewarded loads. Both loads
 * report back to this same object through onUnityAdsAdLoaded, which tells them apart by placement
 * id and sets static ready flags. The failure and completion callbacks of every show start a new
 * load. The flags and the rewarded listener are static, so all instances share them, and the debug
 * menu and the configured check read them.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;

/**
 * Implements the SDK load listener itself, so one pair of load callbacks serves both the
 * interstitial and the rewarded placement.
 */
public class Modulo_Unity implements AdsModuloPubli, AdsModulo, IUnityAdsLoadListener {
    private static String NOMBRE_MODULO = "UnityAds";
    private static String VERS_MODULO = "1.2.1";
    private static String FECHA_MODULO = "19/09/2024";
    /**
     * Cleared when an interstitial load starts and set only when the SDK confirms that placement,
     * so a failed load leaves it false; in this class only the debug check reads it.
     */
    private static boolean interCargado;
    /**
     * Same cycle as interCargado for the rewarded placement; isIncentivadoReady returns it as is.
     */
    private static boolean incentivadoCargado;
    /**
     * A single slot: setIncentivadoListener overwrites it, so only the last registered listener
     * gets ready and reward events, and the null checks make an unset slot harmless.
     */
    private static IncentivadoListener incentivadoListener;

    @Override
    public String getNombreModulo() {
        return NOMBRE_MODULO;
    }

    @Override
    public String getVersionModulo() {
        return VERS_MODULO;
    }

    @Override
    public String getFechaModulo() {
        return FECHA_MODULO;
    }

    @Override
    public void inicializarModulo(Activity activity) {
        // Passed to the SDK as its test-mode flag; the success callback reads the mode again only
        // to pick the log text.
        boolean modo_test = CommonAds.isModoTest(activity);

        //Cargar anuncios al inicializar la app (el SDK solo carga una vez inicializado)
        UnityAds.initialize(activity, AAAConfig.unity_app_id, modo_test, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                if (CommonAds.isModoTest(activity)) {
                    DebugMenu.addLog("Ads:UnityAds:Inicializar", "Unity Ads inicializado Correctamente en MODO TEST");
                } else {
                    DebugMenu.addLog("Ads:UnityAds:Inicializar", "Unity Ads inicializado Correctamente");
                }

                //Cargar el interstitial si se ha especificado
                cargarInterstitial(activity);
                //Y el incentivado, también tras la inicialización
                if (AAAConfig.unity_incentivado_id.length() > 1) {
                    cargarIncentivado(activity);
                }
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                DebugMenu.addLog("Ads:UnityAds:Inicializar", "Error inicializando Unity Ads: " + s + " => " + unityAdsInitializationError.toString(), true);
            }
        });
    }

    @Override
    public void onClickMenuDebug(Activity activity, FrameLayout submenu, int color) {
        //Este método es para mostrar posibles opciones de debug (menú de desarrollador)
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Banner", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates a banner host inside the submenu, sized to the banner dimension
                // resource.
                FrameLayout zona_banner = DebugMenu.addFrameLayoutSubmenuDebug(submenu, activity.getResources().getDimensionPixelSize(R.dimen.banner));
                //Activar ID manualmente
                zona_banner.setId(View.generateViewId());

                //Añadir listener para cuando cargue
                zona_banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //Remover listener después de usarlo, siempre una vez
                        zona_banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The index arguments are placeholders; mostrarBanner, mostrarInterstitial
                        // and mostrarIncentivado never read them.
                        mostrarBanner(activity, zona_banner, "1", 0);
                    }
                });
            }
        });

        DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Inter", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarInterstitial(activity, "1", 0);
            }
        });


        DebugMenu.addItemBotonSubmenuDebug(submenu, "Cargar Anuncio Incentivado", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView boton = (TextView) view;
                boton.setText("Cargando Incentivado...");
                // Registered before any load starts, so the ready callback can reach this button;
                // it replaces whatever listener was set before.
                setIncentivadoListener(new IncentivadoListener() {
                    @Override
                    public void onRewarded() {
                        boton.setText("Premio conseguido!");
                    }

                    @Override
                    public void onIncentivadoReady() {
                        boton.setText("Incentivado cargado! => [Mostrar]");
                        // Swapping the click handler makes later taps show the ad instead of
                        // starting another load.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boton.setText("Mostrando Incentivado");
                                mostrarIncentivado(activity, "1", 0);
                            }
                        });
                    }
                });

                // An ad that is already loaded fires no new ready callback, so this branch
                // switches the button directly.
                if (isIncentivadoReady(activity)) {
                    boton.setText("Incentivado cargado! => [Mostrar]");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boton.setText("Mostrando Incentivado");
                            mostrarIncentivado(activity, "1", 0);
                        }
                    });
                } else {
                    cargarIncentivado(activity);
                }
            }
        });
    }

    @Override
    public boolean isModuloInicializado() {
        // Asks the SDK for its state instead of keeping a flag here.
        return UnityAds.isInitialized();
    }

    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        // Holds one check, which reports only the interstitial flag.
        ArrayList<DebugTester> comprobaciones = new ArrayList<>();

        comprobaciones.add(new DebugTester() {
            @Override
            public void iniciarComprobacion(Activity activity, TextView texto) {
                //Imprimir primero un identificador de módulos para saber que componente es en el Log
                texto.setText("[" + NOMBRE_MODULO + "] ");

                //Imprimir aquí si queremos el estado del inter o banner (por ejemplo) para ver si está cargado
                if (interCargado) {
                    texto.append("Inter cargado correctamente");
                } else {
                    texto.append("El inter no está correctamente cargado");
                    texto.setTextColor(Color.RED);
                }
            }
        });

        return comprobaciones;
    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        // Reads the SDK version at run time for the debug menu's library list.
        return new DebugMenu.LibreriaExterna[] {
                new DebugMenu.LibreriaExterna("Unity Ads", UnityAds.getVersion())
        };
    }

    @Override
    public String getNombreRed() {
        return "Unity";
    }

    @Override
    public void mostrarBanner(Activity activity, ViewGroup zona_banner, String indice_tta, int indice_cascada) {
        //Crear banner y mostrarlo
        BannerView banner = new BannerView(activity, AAAConfig.unity_banner_id, new UnityBannerSize(320, 50));
        banner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                DebugMenu.addLog("Ads:UnityAds:Banner", "Banner Mostrado!");
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
                DebugMenu.addLog("Ads:UnityAds:Banner", "Banner Clickado!");
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                DebugMenu.addLog("Ads:UnityAds:Banner", "Error (" + bannerErrorInfo.errorCode + "): " + bannerErrorInfo.errorMessage, true);
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
                DebugMenu.addLog("Ads:UnityAds:Banner", "Se ha salido de la app del banner.");
            }

            @Override
            public void onBannerShown(BannerView bannerView) {

            }
        });

        // The banner goes into the container whether or not its load succeeds; results arrive only
        // through the listener above, and a failure is just logged.
        banner.load();
        zona_banner.addView(banner);
    }

    /**
     * Empty: this network adds no native ad to zona_nativo.
     */
    @Override
    public void mostrarNativo(Activity activity, ViewGroup zona_nativo, int indice_cascada, String indice_tta) {
    }

    @Override
    public void cargarInterstitial(Activity activity) {
        // Cleared before the request, so the flag reads false until onUnityAdsAdLoaded confirms
        // this placement.
        interCargado = false;
        UnityAds.load(AAAConfig.unity_interstitial_id, this);
    }

    @Override
    public void onUnityAdsAdLoaded(String s) {
        // Two independent checks rather than else-if; each sets only the flag of the placement
        // whose id matches.
        if (s.equals(AAAConfig.unity_interstitial_id)) {
            DebugMenu.addLog("Ads:UnityAds:Interstitial", "Cargado Correctamente.");
            interCargado = true;
        }

        //Hemos cargado un Rewarded
        if (s.equals(AAAConfig.unity_incentivado_id)) {
            DebugMenu.addLog("Ads:UnityAds:Incentivado", "Cargado Correctamente.");
            incentivadoCargado = true;
            // A rewarded ad that loads before any listener is set shows up only through
            // isIncentivadoReady.
            if (incentivadoListener != null) {
                incentivadoListener.onIncentivadoReady();
            }
        }
    }

    @Override
    public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
        // A failure for either placement is only logged; the flag stays false from the start of
        // the load, and nothing here retries.
        DebugMenu.addLog("Ads:UnityAds", "Error cargando " + s + ": " + s1 + " --- " + unityAdsLoadError.toString(), true);
    }

    @Override
    public void mostrarInterstitial(Activity activity, String indice_tta, int indice_cascada) {
        // Shows without checking interCargado; the SDK reports a missing ad through
        // onUnityAdsShowFailure.
        UnityAds.show(activity, AAAConfig.unity_interstitial_id, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                DebugMenu.addLog("Ads:UnityAds:Interstitial", "Fallo al cargar Inter: " + s1, true);
                // Reloads after a failed show so that a later call has an ad to use.
                cargarInterstitial(activity);
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                DebugMenu.addLog("Ads:UnityAds:Interstitial", "Iniciando inter.");
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                DebugMenu.addLog("Ads:UnityAds:Interstitial", "Inter clickado!");
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                DebugMenu.addLog("Ads:UnityAds:Interstitial", "Inter Mostrado!");
                // Reloads after every completion, skipped or finished, so the next show gets a
                // fresh ad.
                cargarInterstitial(activity);
            }
        });
    }

    @Override
    public void cargarIncentivado(Activity activity) {
        incentivadoCargado = false;
        // Skips loading when rewards are disabled or the id has 5 characters or fewer.
        // incentivadoCargado is already false, so isIncentivadoReady reports false after a skip.
        if (!AAAConfig.INCENTIVADOS_ACTIVOS || AAAConfig.unity_incentivado_id.length() <= 5) {
            if (CommonAds.debug) {
                Toast.makeText(activity, "Incentivados no activos => Revisar archivo de configuración", Toast.LENGTH_LONG).show();
            }
            return;
        }
        UnityAds.load(AAAConfig.unity_incentivado_id, this);
    }

    @Override
    public boolean isIncentivadoReady(Activity activity) {
        // True from the load callback until the next cargarIncentivado call, which both show
        // callbacks make.
        return incentivadoCargado;
    }

    @Override
    public void setIncentivadoListener(IncentivadoListener listener) {
        incentivadoListener = listener;
    }

    /**
     * Shows without checking incentivadoCargado. A show failure logs and starts a new load.
     */
    @Override
    public void mostrarIncentivado(Activity activity, String indice_tta, int indice_cascada) {
        //Mostrar rewarded
        UnityAds.show(activity, AAAConfig.unity_incentivado_id, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                DebugMenu.addLog("Ads:UnityAds", "Error mostrando " + s + ": " + s1 + " --- " + unityAdsShowError.toString(), true);
                cargarIncentivado(activity);
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                DebugMenu.addLog("Ads:UnityAds", "Mostrando " + s);
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                DebugMenu.addLog("Ads:UnityAds", "Click en " + s);
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // Only the COMPLETED state grants the reward; any other completion state is logged
                // as skipped and calls no listener.
                if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    DebugMenu.addLog("Ads:UnityAds", "Anuncio Completado " + s + " => Recomplensa conseguida");
                    if (incentivadoListener != null) {
                        incentivadoListener.onRewarded();
                    }
                } else {
                    DebugMenu.addLog("Ads:UnityAds", "Anuncio omitido " + s);
                }

                //Volver a cargar después de mostrar
                cargarIncentivado(activity);
            }
        });
    }

    @Override
    public void cargarAnuncioCarga(MyApplication application) {
        //Los anuncios de carga no se cargan, si no que se hace en el momento
    }

    @Override
    public void mostrarAnuncioCarga(Context context, int indice_cascada) {
        // Passes the turn straight to the next cascade entry: called with index 2, it asks for
        // index 3.
        CommonAds.mostrarSiguienteAnuncioDeCarga(context, indice_cascada + 1);
    }

    @Override
    public boolean isAnuncioCargaListo(Context context) {
        // Always false, because cargarAnuncioCarga never preloads anything.
        return false;
    }
}
