/*
 * Supplies in-house ads to the ads framework: it downloads a campaign list as JSON once, then
 * serves banners, interstitials, load-screen ads and natives from it, falling back to fixed
 * default URLs. inicializarModulo reads the device language and country and the app categories,
 * builds the campaign query and starts DownloadJsonFile, whose onPostExecute either stores the
 * parsed campaigns in campanasNuestras and sets inicializada, or sets failMode. Each show method
 * reads that shared state: a null list means the download is still pending, and an empty list or
 * failMode means defaults. urlToLoad rotates across campaigns with per-instance counters, and the
 * selectorDeRecursos methods rotate across one campaign's URLs with static counters. A banner
 * requested before the download ends gets the default and is reloaded later by
 * esperarAInicializacion.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/** En esta clase cargaremos los datos de las campañas desde el JSON directamente de la web.
 * 
 */
public class Modulo_PubliNuestra implements AdsModuloPubli, AdsModulo{
	
	/**
	 * Uppercase codes sent in the campaign query; inicializarModulo overwrites them before it
	 * builds the query, so EN and US remain only if that method is never called.
	 */
	private String languageCode = "EN", countryCode = "US";
	/**
	 * App categories, each sent as a separate categorias[] parameter and also handed to every
	 * AuxiliarCampana built in readJsonAppData.
	 */
	private ArrayList<String> categorias = new ArrayList<String>();

	/**
	 * Fallback pages used whenever no campaign resource can be chosen; the native one is a folder
	 * prefix ending in a slash, because populateResponsive appends file names such as titulo.txt
	 * to it.
	 */
	private static String DEFAULT_BANNER_URL = "https://publi-host.example/publi/htmls/defaultBannerAndroid.html";
	private static String DEFAULT_INTER_URL = "https://publi-host.example/publi/htmls/defaultInterAndroid.html";
	private static String DEFAULT_NATIVO_URL = "https://publi-host.example/publi/htmls/nativos/default/";
	private static String VERS_MODULO = "1.2";
	private static String FECHA_MODULO = "24/04/2024";
	
	/**
	 * Set when the download or the parse fails; from then on banners and natives go straight to
	 * their defaults and esperarAInicializacion stops waiting.
	 */
	private boolean failMode = false;
	/**
	 * Null until DownloadJsonFile finishes successfully, so null means still loading, while an
	 * empty list means the server returned no campaigns.
	 */
	private ArrayList<AuxiliarCampana> campanasNuestras;
	/**
	 * Static round-robin positions within the chosen campaign's resource list, shared by every
	 * instance of the module; each grows by one every time its selector picks a URL.
	 */
	private static int indice_banners_mostrados = 0;
	private static int indice_inters_mostrados = 0;
	private static int indice_nativos_mostrados = 0;
	/**
	 * Per-instance campaign rotation counters that urlToLoad reads modulo the campaign count; each
	 * show method bumps its counter once per display, and urlToLoad bumps it again for every
	 * campaign skipped for lacking URLs of that type. contadorDeInters is shared by interstitials
	 * and load-screen ads.
	 */
	private int contadorDeBanners = 0, contadorDeInters = 0 , contadorDeIncentivados = 0, contadorDeNativos = 0;
	
	/**
	 * Becomes true only after campaigns are parsed; it stays false after a failed download.
	 */
	private boolean inicializada = false;
	
	
	//*********************************************************************************************
	//MÉTODOS DE INFORMACIÓN DEL MÓDULO
	//*********************************************************************************************
	@Override
	public String getNombreRed() {
		return "Nuestra";
	}
	
	@Override
	public String getNombreModulo() {
		return "Publicidad Nuestra";
	}
	
	@Override
	public String getVersionModulo() {
		return VERS_MODULO ;
	}
	
	@Override
	public String getFechaModulo() {
		return FECHA_MODULO;
	}
		
	@Override
	public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
		return new DebugMenu.LibreriaExterna[0];
	}
		
	@Override
	public ArrayList<DebugTester> getComprobacionesConfiguradas() {
		// Returns null rather than an empty list, so callers must handle null.
		return null;
	}


	@Override
	public boolean isModuloInicializado() {
		return inicializada;
	}

	//*********************************************************************************************
	//MÉTODOS DE INICIALIZACIÓN DEL MÓDULO
	//*********************************************************************************************
	@Override
	public void inicializarModulo(Activity activity) {
		// Language comes from the default locale while the country comes from the activity's
		// configuration; both are uppercased before going into the query.
		languageCode = Locale.getDefault().getLanguage().toUpperCase();
		countryCode = activity.getResources().getConfiguration().locale.getCountry().toUpperCase();
		categorias = CommonAds.app_data.getCategories();
		// Starts the asynchronous download and returns before campanasNuestras is set, so the
		// first ads shown may be defaults.
		getJsonAppData();
	}

	//*********************************************************************************************
	//MÉTODOS DE TESTEO DEL MÓDULO, ACCIONES DE DEBUG
	//*********************************************************************************************
	@Override
	public void onClickMenuDebug(Activity act, FrameLayout submenu, int color) {
		// Each debug button calls this module directly for one format, with tta index 1 and
		// cascade index 0.
		DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Banner", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The test frame gets the standard banner height and a fresh view id before
				// mostrarBanner fills it.
				FrameLayout banner = DebugMenu.addFrameLayoutSubmenuDebug(submenu, act.getResources().getDimensionPixelSize(R.dimen.banner));
				banner.setId(View.generateViewId());
				mostrarBanner(act, banner, "1", 0);
			}
		});
		
		DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Inter", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mostrarInterstitial(act, "1", 0);
			}
		});
		
		DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Nativo Grande", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Width and height are each drawn between half and the full submenu width; a 600
				// px submenu gives sizes from 300 to just under 600 px. The inner frame is then
				// centred horizontally with setX.
				int w =  (int)(Math.random() * ((submenu.getWidth()/2.0)) + submenu.getWidth()/2);
				int h = (int)(Math.random() * ((submenu.getWidth()/2.0)) + submenu.getWidth()/2);
				FrameLayout fondo = DebugMenu.addFrameLayoutSubmenuDebug(submenu, h);
				final FrameLayout zona_interna = new FrameLayout(submenu.getContext());
				zona_interna.setX(submenu.getWidth()/2 - w/2 );
				zona_interna.setLayoutParams(new FrameLayout.LayoutParams(w, h));
				int id = View.generateViewId();
				fondo.addView(zona_interna);
				zona_interna.setId(id);
				// mostrarNativo is deferred to the first layout pass because populateResponsive
				// picks its layout from getWidth and getHeight, which are zero before layout; the
				// listener removes itself so it runs once.
				zona_interna.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						zona_interna.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						mostrarNativo(act, zona_interna, 0, "1");			
					}
				});
			}
		});
		
		DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Nativo Pequenyo", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each dimension is drawn independently, in pixels, from tam50 up to just under
				// tam50 plus tam200.
				int w =  (int)(Math.random() * act.getResources().getDimensionPixelSize(R.dimen.tam200) + act.getResources().getDimensionPixelSize( R.dimen.tam50));
				int h = (int)(Math.random() * act.getResources().getDimensionPixelSize(R.dimen.tam200) + act.getResources().getDimensionPixelSize( R.dimen.tam50));
				FrameLayout fondo = DebugMenu.addFrameLayoutSubmenuDebug(submenu, h);
				final FrameLayout zona_interna = new FrameLayout(submenu.getContext());
				zona_interna.setX(submenu.getWidth()/2 - w/2 );
				zona_interna.setLayoutParams(new FrameLayout.LayoutParams(w, h));
				int id = View.generateViewId();
				fondo.addView(zona_interna);
				zona_interna.setId(id);
				zona_interna.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						zona_interna.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						mostrarNativo(act, zona_interna, 0, "1");			
					}
				});
			}
		});
		
		DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Inicio", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the load-screen ad directly, passing the activity as the Context.
				mostrarAnuncioCarga(act, 0);	
			}
		});
	}

	//*********************************************************************************************
	//MUESTRA DE BANNERS
	//*********************************************************************************************
	@Override
	public void mostrarBanner(final Activity act, final ViewGroup vg, final String indice_tta, final int indice_cascada) {
		DebugMenu.addLog("Ads:PubliNuestra", "Cargando nuestro banner "+indice_tta);
		// Clearing the host first makes repeated calls, including the retry from
		// esperarAInicializacion, replace the old banner instead of stacking a new one on it.
		vg.removeAllViews();
		
		final WebView wv = new WebView(act);
		wv.getSettings().setAllowFileAccess(false);
		wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout vg_final = new FrameLayout(act);
		vg_final.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		vg_final.addView(wv);
		// After the wrapper's first layout the WebView is resized to a fixed 6.4:1 shape from the
		// wrapper's height and centred horizontally; a 50 px tall, 400 px wide wrapper gives 320
		// by 50 with x = (400 - 320) / 2 = 40. setView injects the wrapper and WebView into the
		// anonymous listener's fields.
		vg_final.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			FrameLayout vg; WebView wv;
            @Override
            public void onGlobalLayout() {
            	// Removing the listener first keeps later layout passes from resizing the WebView
            	// again.
            	vg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(vg.getHeight()*6.4f), vg.getHeight());
                wv.setLayoutParams(layoutParams);
                wv.setX((vg.getWidth() - (int)(vg.getHeight()*6.4f))/2);
            }
            public ViewTreeObserver.OnGlobalLayoutListener setView(FrameLayout vg, WebView wv){
            	this.vg = vg;
            	this.wv = wv;
            	return this;
            }
		}.setView(vg_final, wv));
		wv.getSettings().setJavaScriptEnabled(true);
        try {
            // Defaults are used when the download has failed or has returned no campaigns.
            if ((failMode ) || (campanasNuestras != null && campanasNuestras.size() == 0) ) {
            	wv.loadUrl(DEFAULT_BANNER_URL);
            	// Every navigation inside the ad is diverted: the click event is recorded and the
            	// URL is opened with ACTION_VIEW in another app. Returning true stops the WebView
            	// loading it, and on an exception false lets the WebView load it itself.
            	wv.setWebViewClient(new WebViewClient() {
                	public boolean shouldOverrideUrlLoading(final WebView view, String url) {	
        				try {
        					CommonAds.registrarEvento(act, "pubi_nuestra_click_banner", 1.0f);
        					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            				act.startActivity(intent);
        					return true;
        				}catch(Exception e) {
        					e.printStackTrace();
            				return false;
        				}
                	}
                });
        	}else {
        		// Campaigns still downloading: the default banner is shown now, and an
        		// esperarAInicializacion chain is started to call mostrarBanner again once the
        		// list arrives or failMode is set. Each call made during this period starts its
        		// own chain.
        		if (campanasNuestras == null) {
        			(new esperarAInicializacion(act, vg, indice_tta)).execute("Banner");
        			wv.loadUrl(DEFAULT_BANNER_URL);
        			wv.setWebViewClient(new WebViewClient() {
                    	public boolean shouldOverrideUrlLoading(final WebView view, String url) {	
            				try {
            					CommonAds.registrarEvento(act, "pubi_nuestra_click_banner", 1.0f);
            					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                				act.startActivity(intent);
            					return true;
            				}catch(Exception e) {
            					e.printStackTrace();
                				return false;
            				}
                    	}
                    });
        		}else {
        			if (campanasDisponibles()) {
        				// urlToLoad picks the campaign and its banner URLs, then
        				// selectorDeRecursosBanner picks one of those URLs, or the default if the
        				// list came back empty.
        				wv.loadUrl(selectorDeRecursosBanner(urlToLoad("Banner", 0)));
        				wv.setWebViewClient(new WebViewClient() {
        		         	public boolean shouldOverrideUrlLoading(final WebView view, String url) {	
        		 				try {
        		 					CommonAds.registrarEvento(act, "pubi_nuestra_click_banner", 1.0f);
        		 					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		             		act.startActivity(intent);
        		 					return true;
        		 				}catch(Exception e) {
        		 					DebugMenu.addLog("Ads:PubliNuestra", "Error click banner: "+e.toString(), true);
        		 					e.printStackTrace();
        		             		return false;
        		 				}
        		         	}
        		         });
        			}else {
        				DebugMenu.addLog("Ads:PubliNuestra", "Error, no hay campañas", true);
        				wv.loadUrl(DEFAULT_BANNER_URL);
        				wv.setWebViewClient(new WebViewClient() {
        		         	public boolean shouldOverrideUrlLoading(final WebView view, String url) {	
        		 				try {
        		 					CommonAds.registrarEvento(act, "pubi_nuestra_click_banner", 1.0f);
        		 					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		             		act.startActivity(intent);
        		 					return true;
        		 				}catch(Exception e) {
        		 					DebugMenu.addLog("Ads:PubliNuestra", "Error click banner: "+e.toString(), true);
        		 					e.printStackTrace();
        		             		return false;
        		 				}
        		         	}
        		         });
        			}
        		}
        	}
        }catch(Exception e) {
        	// Any exception from the selection above falls back to the default banner with the
        	// same click handling.
        	e.printStackTrace(System.out);
        	DebugMenu.addLog("Ads:PubliNuestra", "Error banner " + e.getStackTrace(), true);
			wv.loadUrl(DEFAULT_BANNER_URL);
			wv.setWebViewClient(new WebViewClient() {
            	public boolean shouldOverrideUrlLoading(final WebView view, String url) {	
    				try {
    					CommonAds.registrarEvento(act, "pubi_nuestra_click_banner", 1.0f);
    					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        				act.startActivity(intent);
    					return true;
    				}catch(Exception exc) {
    					exc.printStackTrace();
        				return false;
    				}
            	}
            });
        }
		// The wrapper is attached only after the WebView has its URL and client. The banner
		// counter advances on every path, defaults included, so the next banner starts at the
		// following campaign.
		vg.addView(vg_final);
		contadorDeBanners++;
	}

	//*********************************************************************************************
	//MUESTRA DE INTERSTITIALS (ABRE UNA VENTANA NUEVA SOBRE LA APP)
	//*********************************************************************************************
	@Override
	public void mostrarInterstitial(final Activity act, final String indice_tta, final int indice_cascada) {
		DebugMenu.addLog("Ads:PubliNuestra", "Cargando nuestro inter "+indice_tta);
		// Starts as the default and is replaced only when a campaign supplies interstitial URLs;
		// failMode is not checked because a failed download leaves campanasNuestras null, which
		// also yields the default.
		String url = DEFAULT_INTER_URL;
		try{
			if (campanasNuestras == null){
				url = DEFAULT_INTER_URL;
			}else{
				if (campanasDisponibles()){
					url = selectorDeRecursosInterstitial(urlToLoad("Interstitial", 0));
				}else{
					DebugMenu.addLog("Ads:PubliNuestra:MostrarInter","Error, no campañas, mostrando default", true);
					url = DEFAULT_INTER_URL;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			url = DEFAULT_INTER_URL;
			DebugMenu.addLog("Ads:PubliNuestra:MostrarInter","Error absoluto, cargando el inter por defecto", true);
		}
		// The chosen URL goes to Modulo_PubliNuestra_Interstitial as the url extra; the intent is
		// started through the activity, so no new-task flag is set.
		final Intent intent = new Intent( act.getApplicationContext(), Modulo_PubliNuestra_Interstitial.class );
		intent.putExtra("url", url);
		act.startActivity(intent);
		DebugMenu.addLog("Ads:PubliNuestra:MostrarInter","Mostrando Interstitial Nuestro");
		// Counts the display whether or not a campaign URL was used, moving the interstitial
		// rotation on.
		contadorDeInters++;
	}

	//*********************************************************************************************
	//MUESTRA DE INCENTIVADOS
	//*********************************************************************************************
	@Override
	public void mostrarIncentivado(Activity act, String indice_tta, int indice_cascada){
		// isIncentivadoReady always reports false, so the request is handed straight to
		// CommonAds.mostrarSiguienteIncentivado with the same indices.
		CommonAds.mostrarSiguienteIncentivado(act, indice_tta, indice_cascada);
	}

	@Override
	public boolean isIncentivadoReady(Activity act){
		return false;
	}

	//*********************************************************************************************
	//MUESTRA DE NATIVOS
	//*********************************************************************************************
	
	private static void cargarTextoDesdeUrl(final TextView tv, final String str_url) {
		// Fetches the whole resource on a background thread, joining lines without separators, so
		// a multi-line file becomes a single line of text.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String str = "";
					URL url = new URL(str_url);
					BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
					String strTemp = "";
					try {
						while (null != (strTemp = br.readLine())) {
							str += strTemp;
						}
					} finally {
						br.close();
					}
					// Views may only be touched on the UI thread, so the result is posted to the
					// current activity, with setStr passing the text into the anonymous Runnable.
					// The size from CommonAds.tamTextoPx is set before the text, and any error
					// there is silently ignored.
					CommonAds.getCurrentActivity().runOnUiThread(new Runnable() {
						String texto;
						@Override
						public void run() {
							try {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonAds.tamTextoPx(tv, texto));
								tv.setText(texto);
							}catch (Exception ex) {
							}
						}
						public Runnable setStr(String texto) {
							this.texto = texto;
							return this;
						}
					}.setStr(str));
				} catch (Exception ex) {
					// Network or read errors are only logged; the view keeps whatever text it had.
					DebugMenu.addLog("Ads:Admob", "Error recuperando texto '" + str_url + "' : " + ex.toString(), true);
				}
			}
		});
		thread.start();
	}
	
	private static void cargarLinkDesdeUrl(final Button bt, final String link_url) {
		// Fetches the link the same way as cargarTextoDesdeUrl; the button gets its click handler
		// only after the download succeeds, so until then, or if the fetch fails, clicking it does
		// nothing.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String str = "";
					URL url = new URL(link_url);
					BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
					String strTemp = "";
					try {
						while (null != (strTemp = br.readLine())) {
							str += strTemp;
						}
					} finally {
						br.close();
					}
					CommonAds.getCurrentActivity().runOnUiThread(new Runnable() {
						String link;
						@Override
						public void run() {
							bt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The fetched text, with its lines joined, is the URI for an
									// ACTION_VIEW intent started from the button's own context.
									view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
								}
							});
						}
						public Runnable setStr(String link) {
							this.link = link;
							return this;
						}
					}.setStr(str));
				} catch (Exception ex) {
					DebugMenu.addLog("Ads:Admob", "Error recuperando link '" + link_url + "' : " + ex.toString(), true);
				}
			}
		});
		thread.start();
	}
	
	private static void cargarImgDesdeUrl(final ImageView iv, final String str_url) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The image is decoded on the background thread and only the resulting bitmap
					// is handed to the UI thread; on an error it is logged and the view is left
					// unchanged.
					InputStream is = new URL(str_url).openStream();
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					CommonAds.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bm);
						}
					});
				} catch (Exception ex) {
					DebugMenu.addLog("Ads:Admob", "Error recuperando imagen '" + str_url + "' : " + ex.toString(), true);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Builds a native ad inside grupo from a folder URL, choosing the layout by the group's size
	 * relative to the screen, then fills the views once they are laid out. grupo must already be
	 * laid out, since its width and height are read here.
	 */
	private void populateResponsive(final Activity act, final ViewGroup grupo, final int indice_cascada, final String indice_tta, final String url) {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
    	act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	final int alto_pantalla = displayMetrics.heightPixels;
    	final int ancho_pantalla = displayMetrics.widthPixels;
    	final int area_pantalla = ancho_pantalla * alto_pantalla;
    	final ViewGroup padre;
    	final int ancho = grupo.getWidth();
    	final int alto = grupo.getHeight();
    	
		// More than 20% of the screen area selects the large layout. On a 1080x1920 screen the
		// limit is 414720 px²: an 800x600 group (480000) is large, while a 1000x300 group (300000)
		// is small with ratio 3.33 and so horizontal; a ratio of 2.0 or less gives vertical.
		if (ancho*alto > area_pantalla*0.20f) {
			//Formato de grupo grande, que necesitará su colocación de media view
			padre = (ViewGroup)CommonAds.getCurrentActivity().getLayoutInflater().inflate(R.layout.admob_nativo_grande, null);
		}else {
			//Formato de grupo pequeño... Elegimos si horizontal o vertical
			if (((float)ancho/alto)>2.0) {
				padre = (ViewGroup)CommonAds.getCurrentActivity().getLayoutInflater().inflate(R.layout.admob_nativo_pequenyo_horizontal, null);	
			}else{
				padre = (ViewGroup)CommonAds.getCurrentActivity().getLayoutInflater().inflate(R.layout.admob_nativo_pequenyo_vertical, null);
			}
		}
		// Colours in AAAConfig are strings parsed by Color.parseColor.
		padre.setBackgroundColor(Color.parseColor(AAAConfig.nativo_color_fondo));
		grupo.addView(padre);
		// Views are filled after the inflated layout is attached and laid out. Each lookup
		// searches the whole grupo and each piece is optional, so a layout lacking a view simply
		// skips it; every asset is fetched from url plus a fixed file name.
		padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				try {
					// ESTABLECEMOS EL TITULO
					TextView primary_text_view = grupo.findViewById(R.id.primary);
					if (primary_text_view != null) {
						primary_text_view.setTextColor(Color.parseColor(AAAConfig.nativo_color_texto));
						cargarTextoDesdeUrl(primary_text_view, url + "titulo.txt");
					}
					// ESTABLECEMOS EL TEXTO SECUNDARIO
					TextView secondary_text_view = grupo.findViewById(R.id.secondary);
					if (secondary_text_view != null) {
						secondary_text_view.setTextColor(Color.parseColor(AAAConfig.nativo_color_texto));
						cargarTextoDesdeUrl(secondary_text_view, url + "subtitulo.txt");
					}
					// ESTABLECEMOS EL BOTÓN Y SU LINK
					Button button = grupo.findViewById(R.id.cta);
					if (button != null) {
						button.setBackgroundColor(Color.parseColor(AAAConfig.nativo_color_boton));
						//Ponemos algunos márgenes
						ViewGroup.LayoutParams boton_prms = button.getLayoutParams();
						if (boton_prms instanceof FrameLayout.LayoutParams) {
							((FrameLayout.LayoutParams) boton_prms).setMargins(10, 10, 10, 10);	
						}
						if (boton_prms instanceof LinearLayout.LayoutParams) {
							((LinearLayout.LayoutParams) boton_prms).setMargins(10, 10, 10, 10);	
						}
						// The caption and the link of the button are fetched separately, from
						// call_to_action.txt and link.txt.
						cargarTextoDesdeUrl(button, url + "call_to_action.txt");
						cargarLinkDesdeUrl(button, url + "link.txt");
					}
					// ESTABLECEMOS LA IMAGEN MEDIA
					FrameLayout contenedor_media_view = grupo.findViewById(R.id.contenedor_media_view);
					if (contenedor_media_view != null) {
						//Cargamos el media
						ImageView iv = new ImageView(act);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						contenedor_media_view.addView(iv);
						cargarImgDesdeUrl(iv, url + "media.jpg");
					}
					// ESTABLECEMOS EL ICONO
					ImageView icon = grupo.findViewById(R.id.icon);
					if (icon != null) {
						//Ponemos algo de padding
						icon.setPadding(10, 10, 10, 10);
					
						cargarImgDesdeUrl(icon, url + "icon.png");
					}
				} catch (Exception ex) {
					// Only errors raised while wiring the views land here, and they hand the slot
					// to the next native in the cascade; downloads run later on their own threads,
					// so their failures do not reach this catch.
					DebugMenu.addLog("Ads:Admob", "Error mostrando nativo: " + ex.toString(), true);
					CommonAds.mostrarSiguienteNativo(act, grupo, indice_tta, indice_cascada);
				}
			}
		});
	}
	@Override
	public void mostrarNativo(final Activity act, final ViewGroup grupo, final int indice_cascada, final String indice_tta) {
		DebugMenu.addLog("Ads:PubliNuestra", "Cargando nuestro nativo "+indice_tta);
		grupo.removeAllViews();
        try {
            // Same choice as in mostrarBanner, except that a null list (download pending) shows
            // the default with no retry.
            if ((failMode ) || (campanasNuestras != null && campanasNuestras.size() == 0) ) {
            	populateResponsive(act, grupo, indice_cascada, indice_tta, DEFAULT_NATIVO_URL);
        	}else {
        		if (campanasNuestras == null) {
        			populateResponsive(act, grupo, indice_cascada, indice_tta, DEFAULT_NATIVO_URL);
        		}else {
        			if (campanasDisponibles()) {
        				// urlToLoad picks a campaign's native folder URLs and
        				// selectorDeRecursosNativo rotates among them.
        				populateResponsive(act, grupo, indice_cascada, indice_tta, selectorDeRecursosNativo(urlToLoad("Nativo", 0)));
        			}else {
        				populateResponsive(act, grupo, indice_cascada, indice_tta, DEFAULT_NATIVO_URL);
        			}
        		}
        	}
        }catch(Exception e) {
        	e.printStackTrace(System.out);
        	DebugMenu.addLog("Ads:PubliNuestra", "Error nativo " + e.getStackTrace(), true);
        	populateResponsive(act, grupo, indice_cascada, indice_tta, DEFAULT_NATIVO_URL);
		}
	    // Counted on every path, so the next native moves to the following campaign.
	    contadorDeNativos++;
	}

	//*********************************************************************************************
	//MUESTRA DE ANUNCIO DE CARGA
	//*********************************************************************************************
	@Override
	public void cargarAnuncioCarga(MyApplication ma) {
		//No requiere de una cargar, simplemente de mostrarse
	}
	
	
	@Override
	public boolean isAnuncioCargaListo(final Context mc) {
		// Always ready: the load-screen ad needs nothing preloaded, and cargarAnuncioCarga does
		// nothing.
		return true;
	}
	
	@Override
	public void mostrarAnuncioCarga(final Context mc, final int indice_cascada) {
		DebugMenu.addLog("Ads:PubliNuestra:AnuncioInicio", "Mostrando Anuncio de carga Nuestro");
		// URL choice mirrors mostrarInterstitial and shares its rotation counters.
		String url = DEFAULT_INTER_URL;
		try{
			if (campanasNuestras == null){
				url = DEFAULT_INTER_URL;
			}else{
				if (campanasDisponibles()){
					url = selectorDeRecursosInterstitial(urlToLoad("Interstitial", 0));
				}else{
					DebugMenu.addLog("Ads:PubliNuestra:MostrarInter","Error, no campañas, mostrando default", true);
					url = DEFAULT_INTER_URL;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			url = DEFAULT_INTER_URL;
			DebugMenu.addLog("Ads:PubliNuestra:MostrarInter","Error absoluto, cargando el inter por defecto", true);
		}
		try{
			final Intent intent = new Intent(mc, Modulo_PubliNuestra_Inicio.class);
			intent.putExtra("url", url);
			// The caller may pass a non-Activity Context, which needs FLAG_ACTIVITY_NEW_TASK to
			// start an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mc.startActivity(intent);
			DebugMenu.addLog("Ads:PubliNuestra:MostrarInter","Mostrando Interstitial Nuestro");
		}catch(Exception e){
			// Launch failures are swallowed; the counter below is still incremented.
			e.toString();
		}
		contadorDeInters++;
	}

	//*********************************************************************************************
	//FUNCIONES AUXILIARES
	//*********************************************************************************************

	private boolean campanasDisponibles() {
		// Callers must rule out a null list first, and every call site checks for null before
		// reaching here.
		return campanasNuestras.size() != 0;
	}
	
	private void getJsonAppData() {
		// Query parameters are country, language, one categorias[] per category, then platform,
		// user and, when available, app id and version. Spaces are escaped later in
		// DownloadJsonFile; other characters are sent as they are.
		String get_file = "https://campanas-host.example/get_campanas_cliente?pais="+countryCode+"&idioma="+languageCode;
		Iterator<String> cats = categorias.iterator();
		while (cats.hasNext()) {
			get_file += "&categorias[]="+cats.next();
		}
		try {
			get_file += "&plataforma=Android&user=admin&id="+AAAConfig.id_app+"&version="+AAAConfig.version_app;
		} catch (Exception ex) {
			get_file += "&plataforma=Android&user=admin";
		}
		(new DownloadJsonFile()).execute(get_file);	
	}

	/**
	 * Parses the server's JSON array with Gson into AuxiliarCampana objects. Every field read is
	 * required: a missing key makes get return null and the next call throw, which
	 * DownloadJsonFile.onPostExecute turns into failMode. No campaign is filtered out here; the
	 * active flag, countries and languages are only stored.
	 */
	private ArrayList<AuxiliarCampana> readJsonAppData(String json){
		DebugMenu.addLog("Ads:PubliNuestra:readJsonAppData", "Campañas leidas desde TTA =>(" + json.length() + " chars)");
        ArrayList<AuxiliarCampana> campanas_nuestras_total = new ArrayList<>();
        JsonElement jElement = new JsonParser().parse(json);
        JsonArray campanas_publis = jElement.getAsJsonArray();
        for (JsonElement campana : campanas_publis) {
            String _id = campana.getAsJsonObject().get("_id").getAsString();
            String user_tta = campana.getAsJsonObject().get("user").getAsString();
            int id_app = campana.getAsJsonObject().get("id_app").getAsInt();
            String version_app = campana.getAsJsonObject().get("version_app").getAsString();
            String nombre_campana = campana.getAsJsonObject().get("nombre").getAsString();
            String plataforma = campana.getAsJsonObject().get("plataforma").getAsString();
            // La prioridad se lee pero no se usa
            campana.getAsJsonObject().get("prioridad").getAsInt();
            int mostrar_porcentaje = campana.getAsJsonObject().get("objetivo").getAsInt();
            String activa = campana.getAsJsonObject().get("activa").getAsString();
            ArrayList<String> paises = new ArrayList<String>();
            for (JsonElement p : campana.getAsJsonObject().get("paises").getAsJsonArray()) {
                paises.add(p.getAsString());
            }
            ArrayList<String> idiomas = new ArrayList<String>();
            for (JsonElement i : campana.getAsJsonObject().get("idiomas").getAsJsonArray()) {
                idiomas.add(i.getAsString());
            }
            ArrayList<AuxiliarRecurso> recs = new ArrayList<AuxiliarRecurso>();
            for (JsonElement rec : campana.getAsJsonObject().get("recursos").getAsJsonArray()) {
                String idrec = rec.getAsJsonObject().get("id").getAsString();
                String urlrec = rec.getAsJsonObject().get("url").getAsString();
                String tiporec = rec.getAsJsonObject().get("tipo").getAsString();
                recs.add(new AuxiliarRecurso(idrec, urlrec, tiporec));
            }
            // Each campaign receives the module's own category list, not a per-campaign one from
            // the JSON.
            campanas_nuestras_total.add(
                new AuxiliarCampana(_id, id_app, nombre_campana, user_tta, version_app, plataforma, mostrar_porcentaje, activa, paises, idiomas, categorias, recs)
            );
        }
        return campanas_nuestras_total;
	}
	
	/**
	 * Polls for the campaign download on behalf of one banner slot, keeping the activity, the host
	 * view and the tta index for the retry.
	 */
	private class esperarAInicializacion extends AsyncTask<String, Void, String[]> {
			
		Activity a; 
		ViewGroup v; 
		String indice_banner;
		
		public esperarAInicializacion(Activity a, ViewGroup v, String indice_banner) {
				this.a = a;
				this.indice_banner = indice_banner;
				this.v = v;
		}
			
		@Override
		protected String[] doInBackground(String... tipos_publi) {
			Log.d("SDK_INFO", "esperando");
			DebugMenu.addLog("Ads:PubliNuestra:esperarInicialización", "Esperando 5s.");
			// The five-second wait runs on a background thread; an interruption only shortens it.
			try { Thread.sleep(5000); } catch (InterruptedException e) { e.printStackTrace(); }
			DebugMenu.addLog("Ads:PubliNuestra:esperarInicialización", "Fin de la espera.");
			return tipos_publi;
		}
		
		@Override
		protected void onPostExecute(String[] tipos_publi) {
			// This reschedules itself every 5 s for as long as the list is null and the download has
			// not failed, then shows the banner again with cascade index 99.
			if (campanasNuestras == null && !failMode) {
				//Parece que aún no, esperamos otro rato más.
				new esperarAInicializacion(a, v, indice_banner).execute("Banner");
			}else {//Todo está listo para que se muestre el banner
				// By now the list is set or failMode is true, so mostrarBanner takes a branch that
				// does not start another wait.
				mostrarBanner(a, v, indice_banner, 99);
			}
		}		
	}

	/**
	 * Downloads the campaign JSON in the background and hands it to onPostExecute, which updates
	 * the module's state.
	 */
	private class DownloadJsonFile extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String...file){
			String respuesta = "";
			try {
				// Spaces in the query become %20 and the body is read as UTF-8; the start-of-input
				// delimiter makes the whole stream a single token, and an empty body leaves the
				// empty string.
				Scanner s = new Scanner(new URL(file[0].replace(" ", "%20")).openStream(), "UTF8");
				s.useDelimiter("\\A");
				if (s.hasNext()) {
					respuesta = s.next();
				}
				s.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// Returning from finally means every outcome is validated here: a failed
				// connection leaves the empty string, and that or any text that is not a JSON
				// array becomes the marker -1.
				try {
					new JSONArray(respuesta);
					return respuesta;
				}catch (JSONException ex) {
					Log.d("SDK_INFO", "-1 mandando");
					return "-1";
				}
			}
		}
		@Override
		protected void onPostExecute(String json){
			// On "-1", or a campaign that cannot be read, only failMode is set; campanasNuestras
			// stays null and inicializada stays false, so every format falls back to its default URL.
			if (json.compareTo("-1") == 0) {
				failMode = true;
			}else {
				try {
					// The list is assigned only after a full parse, so a campaign that fails
					// midway leaves it null rather than partly filled.
					campanasNuestras = readJsonAppData(json);
					inicializada = true;
				} catch (Exception ex) {
					failMode = true;
				}
			}
		}
	}


	/**
	 * Rotates through one campaign's banner URLs with the static counter: with 3 URLs and the
	 * counter at 4, position 4 % 3 = 1 is returned and the counter becomes 5. An empty list gives
	 * the default and leaves the counter unchanged.
	 */
	private String selectorDeRecursosBanner(ArrayList<String> recursos){
		if (recursos.size() == 0){
			return DEFAULT_BANNER_URL;
		}else{
			int posicion = indice_banners_mostrados % recursos.size();
			indice_banners_mostrados++;
			return recursos.get(posicion);
		}
	}

	/**
	 * Same rotation for native folder URLs, with its own static counter.
	 */
	private String selectorDeRecursosNativo(ArrayList<String> recursos){
		if (recursos.size() == 0){
			return DEFAULT_NATIVO_URL;
		}else{
			int posicion = indice_nativos_mostrados % recursos.size();
			indice_nativos_mostrados++;
			return recursos.get(posicion);
		}
	}

	/**
	 * Same rotation for interstitial URLs; load-screen ads advance this counter too.
	 */
	private String selectorDeRecursosInterstitial(ArrayList<String> recursos){
		if (recursos.size() == 0){
			return DEFAULT_INTER_URL;
		}else{
			int posicion = indice_inters_mostrados % recursos.size();
			indice_inters_mostrados++;
			return recursos.get(posicion);
		}
	}
	
	
	/** Usando los contadores de cada tipo se van turnando las campañas
	 * para elegir las urls de ese tipo
	 * @param tipo: Banner, Interstitial, Incentivado o Nativo
	 * @param iteracion: Para control de bucle
	 * @return las urls de la campaña elegida, vacía si ninguna tiene
	 */
	private ArrayList<String> urlToLoad(String tipo, int iteracion) {
		// campanasNuestras must be non-null and non-empty, since the modulo below would otherwise
		// divide by zero; callers check campanasDisponibles first. With 3 campaigns,
		// contadorDeBanners at 0 and banners only in campaign 2, iterations 0 and 1 skip campaigns
		// 0 and 1, raise the counter to 2 and return campaign 2's URLs. The guard allows size + 1
		// lookups before giving up with an empty list.
		ArrayList<String> urls = new ArrayList<>();
		if (iteracion > campanasNuestras.size()) {
			return urls; //Se han recorrido todas las campañas sin urls de este tipo
		}
		if (tipo.compareTo("Banner") == 0) {
			urls.addAll(campanasNuestras.get(contadorDeBanners % campanasNuestras.size()).getUrlsByType(tipo));
			if (urls.size() == 0) {
				contadorDeBanners++;
				return urlToLoad(tipo, ++iteracion);
			}
		} else if (tipo.compareTo("Interstitial") == 0) {
			urls.addAll(campanasNuestras.get(contadorDeInters % campanasNuestras.size()).getUrlsByType(tipo));
			if (urls.size() == 0) {
				contadorDeInters++;
				return urlToLoad(tipo, ++iteracion);
			}
		} else if (tipo.compareTo("Incentivado") == 0) {
			urls.addAll(campanasNuestras.get(contadorDeIncentivados % campanasNuestras.size()).getUrlsByType(tipo));
			if (urls.size() == 0) {
				contadorDeIncentivados++;
				return urlToLoad(tipo, ++iteracion);
			}
		} else if (tipo.compareTo("Nativo") == 0) {
			urls.addAll(campanasNuestras.get(contadorDeNativos % campanasNuestras.size()).getUrlsByType(tipo));
			if (urls.size() == 0) {
				contadorDeNativos++;
				return urlToLoad(tipo, ++iteracion);
			}
		}
		// A tipo matching none of the four names returns the empty list without touching any
		// counter.
		return urls;
	}

	/**
	 * The listener is discarded; nothing in this module calls it.
	 */
	@Override
	public void setIncentivadoListener(IncentivadoListener listener) {

	}

	/**
	 * Nothing is preloaded; mostrarInterstitial chooses its URL when it is called.
	 */
	@Override
	public void cargarInterstitial(Activity act) {

	}

	/**
	 * Nothing is loaded; rewarded requests are passed on in mostrarIncentivado.
	 */
	@Override
	public void cargarIncentivado(Activity act) {

	}
}
