/*
 * Wraps the Mobile Ads SDK for the app's ad layer. It loads and shows banners, native ads,
 * interstitials, rewarded ads and app open ads, and hands control to CommonAds' next-in-cascade
 * methods whenever its own ad is missing or fails. Interstitial, rewarded and app open ads are
 * cached in fields after an asynchronous load, used up when shown, and requested again on
 * dismissal. Banners and natives are requested fresh into a container the caller supplies, and
 * that container should already have a measured size. inicializarModulo should run first so the
 * SDK is ready and the first interstitial and rewarded ads are requested; a debug side builds
 * configuration checks from AAAConfig and a submenu that tries each format.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements both AdsModuloPubli and AdsModulo, so one object serves the app open flow as well as
 * the banner, native, interstitial and rewarded calls.
 */
public class Modulo_Admob implements AdsModuloPubli, AdsModulo {
    //ANUNCIOS DE TEST
    public static String ADMOB_BANNER_ID_TEST="ca-app-pub-3940256099942544/6300978111";
    /**
     * These test unit ids replace the configured AAAConfig ids whenever test mode is on, read from
     * CommonAds.modo_test or CommonAds.isModoTest depending on the method; inicializarModulo also
     * compares the configured rewarded id against ADMOB_INCENTIVADO_ID_TEST.
     */
    public static String ADMOB_NATIVO_ID_TEST="ca-app-pub-3940256099942544/2247696110";
    public static String ADMOB_INTERSTITIAL_ID_TEST="ca-app-pub-3940256099942544/8691691433";
    public static String ADMOB_INICIO_ID_TEST="ca-app-pub-3940256099942544/9257395921";
    public static String ADMOB_INCENTIVADO_ID_TEST="ca-app-pub-3940256099942544/5224354917";
    /**
     * Holds the loaded interstitial. Null means none is ready, and mostrarInterstitial then falls
     * through to the next network; it is set by the load callback and cleared on load failure,
     * dismissal or show failure.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so the loaded rewarded ad is shared by every instance of this class; null until
     * RewardedAd.load succeeds, and null again while a new load runs or after dismissal or show
     * failure.
     */
    private static RewardedAd anuncioIncentivado;
    /**
     * Set only through setIncentivadoListener; receives onIncentivadoReady after a rewarded load
     * and onRewarded after a reward, and every use checks it for null first.
     */
    private static IncentivadoListener il;
    /**
     * Becomes true only inside the SDK initialization callback, so isModuloInicializado reports
     * false until that callback has fired.
     */
    private boolean inicializado=false;

        /**
         * Prefixes every debug check message and is what getNombreRed returns; getNombreModulo
         * returns its own literal instead.
         */
        private static String NOMBRE_MODULO="AdMob";
    private static String FECHA_MODULO="26/03/2024";
    private static String VERSION_PLAY_SERVICE_ADS="23.3.0";
    private static String VERS_MODULO="1.2";


    public String getNombreModulo() {
        return "Admob";
    }

    public String getVersionModulo() {
        return VERS_MODULO;
    }

    public String getFechaModulo() {
        return FECHA_MODULO;
    }

    public boolean isModuloInicializado() {
        return inicializado;
    }

    /**
     * Builds checks that run later, when iniciarComprobacion is given a TextView to write into.
     * The first check is always added and tests, at run time, whether an app open ad is available;
     * every other check is added only when its AAAConfig condition already fails here, at build
     * time, so a correct configuration yields a list of one entry. Each check resets the text to
     * the bracketed module name before appending its message.
     */
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        ArrayList<DebugTester> comprobaciones=new ArrayList<>();
        comprobaciones.add(new DebugTester() {
            @Override
            public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                if (isAnuncioCargaDisponible()){
                    el_log_action_view.append("Anuncio de inicio cargado");
                } else{
                    el_log_action_view.append("Anuncio de inicio no cargado");
                    // Only failing checks turn the text red; the passing branch leaves the view's
                    // current color as it is.
                    el_log_action_view.setTextColor(Color.RED);
                }
            }
        });
        //CONFIGURACION CORRECTA
        if (AAAConfig.admob_app_id.contains("XXX") || AAAConfig.admob_banner_id.contains("XXX") || AAAConfig.admob_interstitial_id.contains("XXX") || AAAConfig.admob_inicio_id.contains("XXX")){
            // Added when any of the four ids still contains "XXX".
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("Códigos de Admob no cambiados");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        // All four ids must be exactly 38 characters long; a single id of 37 or 39 characters is
        // enough to add this check.
        if (AAAConfig.admob_app_id.length() != 38 || AAAConfig.admob_banner_id.length() != 38 || AAAConfig.admob_interstitial_id.length() != 38 || AAAConfig.admob_inicio_id.length() != 38){
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("Algún código no tiene la longitud correcta");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        //COMPROBACIONES ADMOB
        if (!AAAConfig.admob_app_id.contains("~")){
            // The app id must contain "~", while the banner, interstitial and app open unit ids
            // checked below must not; each mismatch adds its own separate check.
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("El APPID no es correcto");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        if (AAAConfig.admob_banner_id.contains("~")){
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("El código del banner no es correcto!");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        if (AAAConfig.admob_interstitial_id.contains("~")){
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("El código del inter no es correcto!");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        if (AAAConfig.admob_inicio_id.contains("~")){
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("El código del anuncio de inicio no es correcto!");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        //COMPROBAR REPETIDOS
        if (!AAAConfig.admob_app_id.equals(AAAConfig.admob_banner_id) && !AAAConfig.admob_app_id.equals(AAAConfig.admob_interstitial_id) && !AAAConfig.admob_app_id.equals(AAAConfig.admob_inicio_id) && !AAAConfig.admob_banner_id.equals(AAAConfig.admob_interstitial_id) && !AAAConfig.admob_banner_id.equals(AAAConfig.admob_inicio_id) && !AAAConfig.admob_interstitial_id.equals(AAAConfig.admob_inicio_id)){

        } else {
            // The empty then-branch runs when all six pairs among the four ids differ; any one
            // equal pair, such as a banner id equal to the interstitial id, reaches this else, and
            // only one check is added however many pairs repeat.
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity currentActivity, TextView el_log_action_view) {
                    el_log_action_view.setText("["+NOMBRE_MODULO+"] ");
                    el_log_action_view.append("Hay algún código repetido");
                    el_log_action_view.setTextColor(Color.RED);
                }
            });
        }
        return comprobaciones;
    }
    /**
     * Reports the ads library with VERSION_PLAY_SERVICE_ADS for the debug menu's list of external
     * libraries.
     */
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        return new DebugMenu.LibreriaExterna[] {new DebugMenu.LibreriaExterna("Google Play Services Ads",VERSION_PLAY_SERVICE_ADS)};
    }

    public String getNombreRed() {
        return NOMBRE_MODULO;
    }


    /**
     * Calls MobileAds.initialize twice, once with the activity and once with
     * CommonAds.myApplication; only the first callback starts loads and sets inicializado, while
     * the second only logs the status it receives.
     */
    public void inicializarModulo(Activity a) {
        MobileAds.initialize(a, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                DebugMenu.addLog("Ads:Admob","Inicializado!");
                // The first interstitial is requested as soon as the SDK reports ready, so a later
                // mostrarInterstitial can find mInterstitialAd set.
                cargarInterstitial(a);
                if (AAAConfig.INCENTIVADOS_ACTIVOS){
                    // A rewarded ad is preloaded only when its configured id differs from the test
                    // id but has the same length; an id equal to ADMOB_INCENTIVADO_ID_TEST or of
                    // another length skips the preload here, though cargarIncentivado can still be
                    // called later.
                    if (!AAAConfig.admob_incentivado_id.equals(ADMOB_INCENTIVADO_ID_TEST) && AAAConfig.admob_incentivado_id.length() == ADMOB_INCENTIVADO_ID_TEST.length()){
                        cargarIncentivado(a);
                    }
                }
                // Set after the loads are started, not after they finish, so true means the SDK is
                // initialized rather than that any ad is ready.
                inicializado=true;
            }
        });
        MobileAds.initialize(CommonAds.myApplication, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                DebugMenu.addLog("Ads:Admob", "Anuncio de carga inicializado: "+initializationStatus.toString());
            }
        });
    }


    /**
     * Adds six buttons to the debug submenu, one per format. The banner and native buttons create
     * a fresh container and wait for its first layout before requesting, because mostrarBanner and
     * populateResponsive read the container's measured width and height.
     */
    public void onClickMenuDebug(final Activity a, FrameLayout submenu, int color) {
        DebugMenu.addItemBotonSubmenuDebug(submenu,"Mostrar Banner", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The banner container is created from the R.dimen.banner pixel size.
                final FrameLayout zona_banner = DebugMenu.addFrameLayoutSubmenuDebug(submenu,a.getResources().getDimensionPixelSize(R.dimen.banner));
                zona_banner.setId(View.generateViewId());

                // Wait for the layout to be measured to get the actual size
                zona_banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener to avoid multiple calls
                        zona_banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // By now the container has been laid out, so mostrarBanner reads its
                        // measured size rather than the zero size of a view that has not been laid
                        // out.
                        mostrarBanner(a, zona_banner,"1",0);
                    }
                });




            }
        });
        DebugMenu.addItemBotonSubmenuDebug(submenu,"Mostrar Nativo Grande", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sides are random between half and the full submenu width, the height also
                // being derived from the width; with a 1000px submenu each side falls in 500..999.
                int ancho=(int)(Math.random()*submenu.getWidth()/2.0+submenu.getWidth()/2);
                int alto=(int)(Math.random()*submenu.getWidth()/2.0+submenu.getWidth()/2);
                final FrameLayout zona_interna = DebugMenu.addFrameLayoutSubmenuDebug(submenu, alto);
                final FrameLayout padre=new FrameLayout(submenu.getContext());
                // Centres the box horizontally: for a 1000px submenu and ancho 600 it sits at x =
                // 500 - 300 = 200.
                padre.setX(submenu.getWidth()/2-ancho/2);
                padre.setLayoutParams(new FrameLayout.LayoutParams(ancho, alto));

                final int id=View.generateViewId();
                zona_interna.addView(padre);
                padre.setId(id);

                // Wait for the layout to be measured to get the actual size
                padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener to avoid multiple calls
                        padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // mostrarNativo takes the cascade index before the tta index, the reverse
                        // of mostrarBanner and mostrarInterstitial, so 0 here is the cascade index
                        // and "1" the tta index.
                        mostrarNativo(a, padre,0,"1");
                    }
                });




            }
        });
        DebugMenu.addItemBotonSubmenuDebug(submenu,"Mostrar Nativo Pequenyo", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each side is a random extra up to tam200 added to tam50; if tam200 were 200px
                // and tam50 50px, the sides would range from 50 to 249 pixels.
                int ancho=(int)(Math.random()*a.getResources().getDimensionPixelSize(R.dimen.tam200))+a.getResources().getDimensionPixelSize(R.dimen.tam50);
                int alto=(int)(Math.random()*a.getResources().getDimensionPixelSize(R.dimen.tam200))+a.getResources().getDimensionPixelSize(R.dimen.tam50);
                final FrameLayout zona_interna = DebugMenu.addFrameLayoutSubmenuDebug(submenu, alto);
                final FrameLayout padre=new FrameLayout(submenu.getContext());
                padre.setX(submenu.getWidth()/2-ancho/2);
                padre.setLayoutParams(new FrameLayout.LayoutParams(ancho, alto));

                final int id=View.generateViewId();
                zona_interna.addView(padre);
                padre.setId(id);

                // Wait for the layout to be measured to get the actual size
                padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener to avoid multiple calls
                        padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mostrarNativo(a, padre,0,"1");
                    }
                });


            }
        });
        DebugMenu.addItemBotonSubmenuDebug(submenu,"Mostrar Inter", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses cascade 0 and tta "1"; if no interstitial is ready the request moves on to
                // CommonAds' next network.
                mostrarInterstitial(a,"1", 0);
            }
        });
        DebugMenu.addItemBotonSubmenuDebug(submenu,"Cargar Anuncio de Inicio", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether anything appears depends on the blocking, PRO, already-showing and
                // availability checks in showAdIfAvailable.
                mostrarAnuncioCarga(a,0);
            }
        });
        DebugMenu.addItemBotonSubmenuDebug(submenu,"Cargar Anuncio Incentivado", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The clicked view doubles as the status display, and its click handler is
                // replaced once an ad is ready, so the next tap shows the ad instead of loading
                // again.
                final TextView el_boton=(TextView)view;
                el_boton.setText("Cargando Incentivado...");
                // The listener is installed before any load so the load callback can rewrite this
                // button; it replaces whatever listener was set before, since only one is kept.
                setIncentivadoListener(new IncentivadoListener() {
                    @Override
                    public void onRewarded() {
                        el_boton.setText("Premio conseguido!");
                    }

                    @Override
                    public void onIncentivadoReady() {
                        el_boton.setText("Incentivado cargado! => [Mostrar]");
                        el_boton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                TextView boton=(TextView)view2;
                                boton.setText("Mostrando Incentivado");
                                mostrarIncentivado(a,"1", 0);
                            }
                        });
                    }
                });
                // If an ad is already cached the button switches straight to show mode without
                // waiting for a callback; otherwise a load starts and the listener above takes
                // over when it finishes.
                if (isIncentivadoReady(a)){
                    el_boton.setText("Incentivado cargado!");
                    el_boton.setText("Incentivado cargado! => [Mostrar]");
                    el_boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            TextView boton=(TextView)view2;
                            boton.setText("Mostrando Incentivado");
                            mostrarIncentivado(a,"1", 0);
                        }
                    });
                } else{
                    cargarIncentivado(a);
                }
            }
        });
    }
    /**
     * Divides by densityDpi / 160, the pixels per density-independent pixel; at 480 dpi a 1080px
     * width gives 1080 / 3 = 360 dp.
     */
    public static float convertPixelsToDp(float px,Activity a){
        Resources resources = a.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
    /**
     * Fills v with an adaptive inline banner as wide as v. A zero width or height only logs an
     * error and does not call CommonAds.mostrarSiguienteBanner, so the request does not move on to
     * another network.
     */
    public void mostrarBanner(final Activity a, final ViewGroup v, final String indice_tta, final int indice_cascada){
        DebugMenu.addLog("Ads:Admob:mostrarBanner", "Lanzando Banner iniciado...");
        if (v.getWidth()>0 && v.getHeight()>0) {

            // Clears whatever the container held, such as a banner from another network, before
            // this one is added at index 0.
            v.removeAllViews();


            final AdView mAdView = new AdView(a);
            // The SDK takes the width in dp, so the pixel width is converted first; the SDK picks
            // the height for the current orientation.
            AdSize adSize=AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(a, (int)convertPixelsToDp(v.getWidth(),a));
            mAdView.setAdSize(adSize);
            // Test mode swaps in the test unit id; otherwise the configured banner id is used.
            if (CommonAds.modo_test){
                mAdView.setAdUnitId(ADMOB_BANNER_ID_TEST);
            } else{
                mAdView.setAdUnitId(AAAConfig.admob_banner_id);
            }
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    DebugMenu.addLog("Ads:Admob:mostrarBanner", "Banner Cerrado!");
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    DebugMenu.addLog("Ads:Admob:mostrarBanner", "Error al cargar el banner de admob, cargando el siguiente. > "+loadAdError.getMessage()+"("+loadAdError.getCode()+")",true);
                    // On load failure the same container and indices are handed to CommonAds,
                    // which picks the next network.
                    CommonAds.mostrarSiguienteBanner(a,v,indice_tta,indice_cascada);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    DebugMenu.addLog("Ads:Admob:mostrarBanner", "Banner Abierto!");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    DebugMenu.addLog("Ads:Admob:mostrarBanner", "Banner Cargado!");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    DebugMenu.addLog("Ads:Admob:mostrarBanner", "Banner Clickado!");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    DebugMenu.addLog("Ads:Admob:mostrarBanner", "Banner Mostrado!");
                }
            });
            // loadAd runs before the view is attached; the ad is filled in asynchronously, and
            // onAdLoaded here only logs.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            v.addView(mAdView, 0);
        } else{
            DebugMenu.addLog("Ads:Admob:mostrarBanner", "Error > Tamaño vista no válido: "+v.getWidth()+"px. x "+v.getHeight()+"px.",true);

        }
    }



    /**
     * Starts an asynchronous load and returns at once; the callback stores the ad in
     * mInterstitialAd or clears it on failure. A failed load is not retried here, so the field
     * stays null until this method is called again.
     */
    @Override
    public void cargarInterstitial(Activity a){


        AdRequest adRequest = new AdRequest.Builder().build();
        String inter_id= AAAConfig.admob_interstitial_id;
        if (CommonAds.modo_test){
            inter_id= ADMOB_INTERSTITIAL_ID_TEST;
        }
        InterstitialAd.load(a, inter_id, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        DebugMenu.addLog("Ads:Admob", "Interstitial listo para mostrar!");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        DebugMenu.addLog("Ads:Admob", "Error cargando Inter: "+loadAdError.getMessage()+"("+loadAdError.getCode()+")");
                        mInterstitialAd = null;
                    }
                });

    }

    /**
     * Shows the cached interstitial or, when none is loaded, passes the unchanged indices to
     * CommonAds.mostrarSiguienteInterstitial. The callback is attached right before show, so it
     * captures this call's activity for the reload.
     */
    @Override
    public void mostrarInterstitial(final Activity a, final String indice_tta, final int indice_cascada) {
        if (mInterstitialAd==null){
            DebugMenu.addLog("Ads:Admob", "Inter de Admob no preparado. Mostrando siguiente...",true);
            CommonAds.mostrarSiguienteInterstitial(a,indice_tta,indice_cascada);
        } else {
            DebugMenu.addLog("Ads:Admob", "Mostrando Interstitial...");
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    DebugMenu.addLog("Ads:Admob", "Interstitial Clickado!");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    DebugMenu.addLog("Ads:Admob", "Interstitial cerrado!");
                    // Dismissal clears the field and requests the next interstitial, so a later
                    // mostrarInterstitial can show again once that load completes.
                    mInterstitialAd = null;
                    cargarInterstitial(a);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    DebugMenu.addLog("Ads:Admob", "Error al mostrar inter: "+adError.getMessage()+"("+adError.getCode()+")",true);
                    mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    DebugMenu.addLog("Ads:Admob", "Interstitial impresión contabilizada!");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    DebugMenu.addLog("Ads:Admob", "Interstitial mostrado!");
                }
            });

            mInterstitialAd.show(a);
        }
    }

    @Override
    public void cargarIncentivado(Activity a){
        // The rewarded ad loads only when rewarded ads are active and the AdMob rewarded id is
        // set. Otherwise a toast appears, and only in debug.
        if (AAAConfig.INCENTIVADOS_ACTIVOS && AAAConfig.admob_incentivado_id.length()>5){
            AdRequest adRequest = new AdRequest.Builder().build();
            String incentivado_id= AAAConfig.admob_incentivado_id;
            // Test mode overrides the id only after the length check above, so it still needs a
            // configured id longer than five characters.
            if (CommonAds.modo_test){
                incentivado_id= ADMOB_INCENTIVADO_ID_TEST;
            }

            // Cleared before the load starts, so isIncentivadoReady returns false while a load is
            // in flight, even if an earlier ad was cached.
            anuncioIncentivado=null;
            RewardedAd.load(a, incentivado_id, adRequest, new RewardedAdLoadCallback(){
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.rewarded.RewardedAd ad) {
                    anuncioIncentivado=ad;
                    // The listener is read when the load finishes, so whichever one is set at that
                    // moment is notified, not necessarily the one set when the load began.
                    if (il!=null){
                        il.onIncentivadoReady();
                    }
                    DebugMenu.addLog("Ads:Admob", "Incentivado listo para mostrar!");
                }

                @Override
                public void onAdFailedToLoad( LoadAdError loadAdError) {
                    anuncioIncentivado = null;
                    DebugMenu.addLog("Ads:Admob", "Error, cargando incentivado: "+loadAdError.toString(),true);
                }
            });
        } else{

            if (CommonAds.debug){
                Toast.makeText(a,"Incentivados no activos => Revisar archivo de configuración",Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Ignores its activity argument and reports only whether the static ad field is non-null.
     */
    @Override
    public boolean isIncentivadoReady(Activity activity) {
        if (anuncioIncentivado!=null){
            return true;
        } else{
            return false;
        }
    }

    @Override
    public void setIncentivadoListener(IncentivadoListener incentivadoListener) {
        il=incentivadoListener;
    }


    /**
     * The callback is attached and the ad shown under two separate null checks on the same field.
     * With no cached ad the first block is skipped and the else of the second passes the unchanged
     * indices to CommonAds.mostrarSiguienteIncentivado.
     */
    @Override
    public void mostrarIncentivado(final Activity a, String indice_tta, int indice_cascada) {
        if (anuncioIncentivado != null) {
            anuncioIncentivado.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    DebugMenu.addLog("Ads:Admob", "Incentivado Clickado!");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    DebugMenu.addLog("Ads:Admob", "Incentivado cerrado!");
                    // After dismissal a fresh rewarded ad is requested, and the listener receives
                    // onIncentivadoReady when that one arrives.
                    anuncioIncentivado = null;
                    cargarIncentivado(a);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    DebugMenu.addLog("Ads:Admob", "Error al mostrar incentivado: "+adError.getMessage()+"("+adError.getCode()+")",true);
                    anuncioIncentivado = null;
                    // A new one is requested and this request passes to the next network.
                    cargarIncentivado(a);
                    CommonAds.mostrarSiguienteIncentivado(a, indice_tta, indice_cascada);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    DebugMenu.addLog("Ads:Admob", "Incentivado impresión contabilizada!");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    DebugMenu.addLog("Ads:Admob", "Incentivado mostrado!");
                }
            });
        }
        if (anuncioIncentivado != null) {
            // The reward is reported from this show callback, separately from dismissal, which is
            // where the field is cleared.
            anuncioIncentivado.show(a, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    DebugMenu.addLog("Ads:Admob", "Incentivado finalizado => Recompensa obtenida!");
                    if (il != null) {
                        il.onRewarded();
                    }

                }
            });
        } else {
            CommonAds.mostrarSiguienteIncentivado(a, indice_tta, indice_cascada);
        }
    }


    /**
     * Requests one native ad; on success populateResponsive builds its view and it replaces v's
     * children, while on load failure the request passes to CommonAds.mostrarSiguienteNativo.
     * Unlike the banner path it reads test mode through CommonAds.isModoTest(a) and does not check
     * v's size before loading, though populateResponsive later reads that size.
     */
    public void mostrarNativo(final Activity a,final ViewGroup v, final int indice_cascada, final String indice_tta) {
        String admob_nativo_id= AAAConfig.admob_nativo_id;
        if (CommonAds.isModoTest(a)){
            admob_nativo_id= ADMOB_NATIVO_ID_TEST;
        }


        AdLoader.Builder builder = new AdLoader.Builder(a, admob_nativo_id);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The view is built before v is cleared; its assets are bound only after
                        // its inflated layout reports a global layout, so here it holds the
                        // unfilled layout.
                        NativeAdView adView= populateResponsive(nativeAd,a,v,indice_cascada,indice_tta);

                        v.removeAllViews();
                        v.addView(adView);

                    }
                });
        // This failure listener covers loading only; errors while binding assets are handled by
        // the catch in populateResponsive.
        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        CommonAds.mostrarSiguienteNativo(a,v,indice_tta,indice_cascada);
                                    }
                                })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();
        adLoader.loadAd(new AdRequest.Builder().build());


    }
    /**
     * Picks a layout from the container's area compared with the screen.
     */
    private NativeAdView populateResponsive(final NativeAd nativeAd, final Activity a, final ViewGroup padre, final int indice_cascada, final String indice_tta) {

        final NativeAdView adView=new NativeAdView(a);

        // Screen area comes from the default display's pixel metrics; a 1080x2400 screen gives
        // 2,592,000 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int superficie_pantalla=height*width;

        int ancho= padre.getWidth();
        int alto= padre.getHeight();
        int super_padre=ancho*alto;
        ViewGroup vista;
        // A container over 20% of the screen area gets the large layout; continuing the example,
        // anything above 518,400 px, such as 1000x600 = 600,000, qualifies.
        if (super_padre>superficie_pantalla*0.2f){
            // Layouts are inflated through CommonAds.getCurrentActivity() rather than the a
            // parameter, with no parent, so the inflated root's own layout params are not kept.
            vista = (ViewGroup) CommonAds.getCurrentActivity().getLayoutInflater().inflate(R.layout.admob_nativo_grande,null);
        } else{
            // Smaller containers choose by aspect ratio: 600x200 (ratio 3) gets the horizontal
            // layout, while 300x200 (1.5) or exactly 2 gets the vertical one. A zero height with
            // non-zero width gives Infinity and the horizontal layout; 0x0 gives NaN and the
            // vertical one.
            float ratio=ancho/(float)alto;
            if (ratio>2){
                vista = (ViewGroup) CommonAds.getCurrentActivity().getLayoutInflater().inflate(R.layout.admob_nativo_pequenyo_horizontal,null);

            } else{
                vista = (ViewGroup) CommonAds.getCurrentActivity().getLayoutInflater().inflate(R.layout.admob_nativo_pequenyo_vertical,null);
            }
        }
        // The background color string from AAAConfig must be in a format Color.parseColor accepts,
        // such as "#RRGGBB".
        vista.setBackgroundColor(Color.parseColor(AAAConfig.nativo_color_fondo));
        adView.addView(vista);

        // Binding waits for the inflated layout's first global layout, so its views are measured
        // before CommonAds.tamTextoPx receives them; the listener removes itself so binding runs
        // once.
        vista.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                vista.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try{
                    // Each asset may be null, and each layout may lack some views, so every
                    // findViewById result is checked before use.
                    String anunciante=nativeAd.getAdvertiser();
                    String body=nativeAd.getBody();
                    String store=nativeAd.getStore();
                    String primary=nativeAd.getHeadline();

                    TextView primaryText=adView.findViewById(R.id.primary);
                    if (primaryText!=null) {
                        // The text size is set before the text and is computed from the headline
                        // string rather than the view's current text.
                        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonAds.tamTextoPx(primaryText, primary));
                        primaryText.setTextColor(Color.parseColor(AAAConfig.nativo_color_texto));
                        primaryText.setText(primary);
                        adView.setHeadlineView(primaryText);

                        adView.setHeadlineView(primaryText);

                    }

                    // Locate the secondary text view.
                    final TextView secondaryText=adView.findViewById(R.id.secondary);
                    if (secondaryText!=null) {
                        secondaryText.setTextColor(Color.parseColor(AAAConfig.nativo_color_texto));
                        // Secondary text takes the first non-null of advertiser, body and store;
                        // if all three are null the view keeps its layout text but is still made
                        // visible.
                        if (anunciante!=null){
                            secondaryText.setText(anunciante);
                            secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonAds.tamTextoPx(secondaryText, anunciante));

                        } else if (body!=null){
                            secondaryText.setText(body);
                            secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonAds.tamTextoPx(secondaryText, body));
                        } else if (store!=null){
                            secondaryText.setText(store);
                            secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonAds.tamTextoPx(secondaryText, store));
                        }
                        secondaryText.setVisibility(View.VISIBLE);
                    }
                    // Locate the call to action button.
                    final Button cta=adView.findViewById(R.id.cta);
                    if (cta!=null) {
                        cta.setBackgroundColor(Color.parseColor(AAAConfig.nativo_color_boton));
                        cta.setTextColor(Color.parseColor(AAAConfig.nativo_color_texto_boton));
                        ViewGroup.LayoutParams l = cta.getLayoutParams();
                        // Margins of 10 px are applied only for frame or linear layout params; a
                        // button under any other parent type keeps its margins.
                        if (l instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) l).setMargins(10, 10, 10, 10);
                        }
                        if (l instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) l).setMargins(10, 10, 10, 10);
                        }


                        cta.setText(nativeAd.getCallToAction());
                        // Registering the button as the call-to-action view lets the SDK handle
                        // clicks on it.
                        adView.setCallToActionView(cta);
                    }

                    // Locate the media.
                    final FrameLayout contenedor_media=adView.findViewById(R.id.contenedor_media_view);
                    if (contenedor_media!=null) {
                        // A MediaView is created in code, placed inside the layout's media
                        // container and registered on adView, then given the ad's media content.
                        MediaView mediacontenido=new MediaView(a);
                        contenedor_media.addView(mediacontenido);
                        adView.setMediaView(mediacontenido);
                        mediacontenido.setMediaContent(nativeAd.getMediaContent());
                        mediacontenido.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                        adView.setMediaView(mediacontenido);
                    }

                    // Locate the app icon.
                    final ImageView icon=adView.findViewById(R.id.icon);
                    if (icon!=null) {
                        icon.setPadding(10, 10, 10, 10);
                        final NativeAd.Image iconito = nativeAd.getIcon();
                        if (iconito != null) {
                            icon.setImageDrawable(iconito.getDrawable());
                        } else {
                            // Without an icon the view is set to GONE, so it takes no space in the
                            // layout.
                            icon.setVisibility(View.GONE);
                        }
                    }

                    // setNativeAd runs last, after the asset views above are registered, binding
                    // the ad to those views.
                    adView.setNativeAd(nativeAd);
                } catch(Exception e){
                    // Any exception while binding passes the request to the next network with the
                    // same container and indices.
                    CommonAds.mostrarSiguienteNativo(a,padre,indice_tta,indice_cascada);
                }

            }
        });






        // Returned before any binding has happened; the caller adds it to the container, and the
        // layout that follows runs the listener above.
        return adView;
    }

    //MODULO AdsPubli
    public void mostrarAnuncioCarga(Context c, int indice_cascada) {
        // Delegates to the cascade-aware overload, which falls through to the next network when
        // nothing can be shown.
        showAdIfAvailable(c,indice_cascada);
    }

    public boolean isAnuncioCargaListo(Context c) {
        // Returns the flag set by the load callback rather than isAnuncioCargaDisponible, so an ad
        // that has been shown or is older than four hours still reads as ready until the next load
        // starts and resets the flag.
        return anuncioInicioListo;
    }

    //ANUNCIO DE INICIO

    private static AppOpenAd anuncioInicio;
    /**
     * Created by the first cargarAnuncioCarga call with the application passed to it, then kept
     * for all later calls.
     */
    public static AppOpenManager appOpenManager;
    /**
     * Per instance, while the app open ad, its load time and its ready flag are static and shared.
     */
    private boolean isShowingAd = false;
    /**
     * Load time in epoch milliseconds, compared against the four-hour window by
     * anuncioDeCargaReciente.
     */
    private static long anuncioCargaCargadoTiempo;
    private static boolean anuncioInicioListo;

    private boolean isAnuncioCargaDisponible() {
        // Only available if loaded within the last 4 hours.
        return anuncioInicio != null && anuncioDeCargaReciente(4);
    }
    private boolean anuncioDeCargaReciente(long horas) {
        // For horas = 4 the limit is 4 × 3,600,000 = 14,400,000 ms; a load time never set stays 0,
        // so the difference is huge and the ad never counts as recent.
        long diferencia=new Date().getTime() - anuncioCargaCargadoTiempo;
        long milisegundoshora= (long) 3.6e6;
        return diferencia<(milisegundoshora*horas);
    }

    /**
     * Loads the app open ad unless a recent one is already available.
     */
    public void cargarAnuncioCarga(final MyApplication application) {
        // The manager is created before the availability check, so it exists even when no new load
        // is needed.
        if (appOpenManager == null) {
            appOpenManager=new AppOpenManager(application);
        }
        if (isAnuncioCargaDisponible()){
            return;
        }
        // The flag is reset only when a new load starts, so a recent ad kept above stays ready.
        anuncioInicioListo=false;

        // Called when an app open ad has loaded.
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {

                        anuncioInicio = ad;
                        anuncioInicioListo=true;
                        // The time is stamped in the callback, so the four-hour window starts when
                        // the ad arrives, not when it was requested.
                        anuncioCargaCargadoTiempo = (new Date()).getTime();
                        DebugMenu.addLog("Ads:Admob:AnuncioCarga","Cargado");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        anuncioInicioListo=false;
                        DebugMenu.addLog("Ads:Admob:AnuncioCarga","Error cargando anuncio inicio: "+loadAdError.getMessage()+" ("+loadAdError.getCode()+")",true);
                    }

                };
        AdRequest request= new AdRequest.Builder().build();

        String id_ad_admob=AAAConfig.admob_inicio_id;
        // Load an ad.
        if (CommonAds.isModoTest(application)){
            id_ad_admob=ADMOB_INICIO_ID_TEST;
        }
        // The load runs on CommonAds.myApplication, while the test-mode check above uses the
        // application argument.
        AppOpenAd.load(
                CommonAds.myApplication, id_ad_admob, request,
                loadCallback);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(Context c,final int indice_cascada) {
        // When any of the four conditions blocks the show, each applicable reason is logged, a
        // missing or stale ad also starts a reload, and the request moves on to
        // CommonAds.mostrarSiguienteAnuncioDeCarga with the cascade index plus one, so 0 becomes
        // 1.
        if (CommonAds.isPubliInicioBloqueada()|| CommonAds.getProMode()|| isShowingAd || !isAnuncioCargaDisponible()) {
            if (CommonAds.isPubliInicioBloqueada()){
                DebugMenu.addLog("Ads:Admob:AppOpenManager","No se ha mostrado el anuncio: Publi de Inicio Bloqueada");
            }
            if (CommonAds.getProMode()){
                DebugMenu.addLog("Ads:Admob:AppOpenManager","No se ha mostrado el anuncio: Publi en modo PRO");
            }
            if (isShowingAd){
                DebugMenu.addLog("Ads:Admob:AppOpenManager","No se ha mostrado el anuncio: Ya se está mostrando un anuncio");
            }
            if (!isAnuncioCargaDisponible()){
                DebugMenu.addLog("Ads:Admob:AppOpenManager","No se ha mostrado el anuncio: El anuncio no está disponible");
                cargarAnuncioCarga(CommonAds.myApplication);
            }
            CommonAds.mostrarSiguienteAnuncioDeCarga(c,indice_cascada+1);

            return;
        }
        DebugMenu.addLog("Ads:Admob:AppOpenManager","Mostrando anuncio de inicio");
        // The show is recorded in CommonAds as the latest interstitial time before show is called.
        CommonAds.registrarTiempoUltimoInter();

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAnuncioCargaDisponible() returns false.
                        anuncioInicio = null;
                        // Dismissal frees the slot for the next show and starts loading the next
                        // app open ad right away.
                        isShowingAd = false;
                        cargarAnuncioCarga(CommonAds.myApplication);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // isShowingAd becomes true only once the SDK reports the ad on screen,
                        // unlike the Activity overload, which sets it before show.
                        isShowingAd = true;
                    }
                };

        anuncioInicio.setFullScreenContentCallback(fullScreenContentCallback);
        // Shown on CommonAds.getCurrentActivity(), not on the Context passed in, which is used
        // only for the fallback call.
        anuncioInicio.show(CommonAds.getCurrentActivity());

    }
    /**
     * Called by the Activity overload once the ad is closed, fails to show, or is not available.
     */
    protected interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Unlike the Context overload, this one does not check blocking or PRO mode, does not start a
     * reload, and reports completion through the listener. If an ad is already showing it returns
     * without calling the listener.
     */
    public void showAdIfAvailable(final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener){
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            DebugMenu.addLog("Ads:Admob:InicioShow","El anuncio no se puede mostrar, ya se está mostrando",true);
            return;
        }

        // If the app open ad is not available yet, invoke the callback.
        if (!isAnuncioCargaDisponible()) {
            DebugMenu.addLog("Ads:Admob:InicioShow","El anuncio no está disponible todavía",true);
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }

        anuncioInicio.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAnuncioCargaDisponible() returns false.
                        anuncioInicio = null;
                        isShowingAd = false;
                        DebugMenu.addLog("Ads:Admob:Inicio","Anuncio de inicio cerrado");

                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAnuncioCargaDisponible() returns false.
                        anuncioInicio = null;
                        isShowingAd = false;
                        DebugMenu.addLog("Ads:Admob:Inicio","Failed al mostrar en fullscreen: "+adError.getMessage()+"("+adError.getCode()+")",true);
                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        DebugMenu.addLog("Ads:Admob:Inicio","El anuncio de inicio se ha mostrado");

                    }
                });
        // Set before show, so a second call made while the ad is opening is rejected by the check
        // at the top.
        isShowingAd = true;
        anuncioInicio.show(activity);
    }

}
