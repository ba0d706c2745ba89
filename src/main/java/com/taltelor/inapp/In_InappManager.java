/*
 * Wraps Google Play Billing for one-time products and subscriptions using two separate
 * BillingClient instances. Each client has its own listener, product-ID list, details list and
 * purchase list. inicializar must run first: it connects both clients, and when a setup succeeds
 * it queries product details and then reloads owned purchases, notifying the registered
 * ComprasListener. Purchase results go from the billing listeners into handlePurchase or
 * handleSubs, which record ownership in SharedPreferences under "producto_" or "sub_" keys and
 * acknowledge the purchase. The query methods answer from the loaded lists and fall back to those
 * preferences, while test mode serves everything from a separate preferences file.
 */
package com.taltelor.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ads.server.toptrendingapps.DebugMenu;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class In_InappManager {

	
	//booleanos
	protected static boolean modoTest = false;
	/**
	 * Set to true by either client's successful setup and to false by either client's disconnect,
	 * so it follows whichever client reported last. comprar and suscribirse refuse to launch a
	 * flow while it is false.
	 */
	protected static boolean inicializado = false;
	/**
	 * Persistent ownership cache of "producto_<sku>" and "sub_<sku>" booleans. It is written after
	 * a completed purchase or a positive list lookup, and read while the purchase lists are still
	 * null.
	 */
	private static SharedPreferences sp;
	/**
	 * Test-mode store that uses the same key scheme and also holds the persisted test-mode flag
	 * under "In_InappManager_test".
	 */
	protected static SharedPreferences sp_test;

	//PRODUCTOS
	private static List<String> skuList = new ArrayList<String>();
	/**
	 * Stays null until the INAPP details query answers, so the getters return empty strings before
	 * then.
	 */
	protected static List<SkuDetails> skuDetailList;

	//SUSCRIPCIONES
	private static List<String> skuListSubs = new ArrayList<String>();
	private static List<SkuDetails> skuDetailListSubs;

	//BILLING CLIENT PRODUCTOS
	protected static BillingClient billingClient;
	protected static PurchasesUpdatedListener purchasesUpdatedListener;
	/**
	 * Owned one-time purchases from the last reload. Null means not loaded yet, which isComprado
	 * treats as a cue to read the preference cache instead.
	 */
	protected static List<Purchase> listaCompras;


	//BILLING CLIENT SUSCRIPCIONES
	private static BillingClient billingClientSubs;
	private static PurchasesUpdatedListener purchasesUpdatedListenerSubs;
	private static List<Purchase> listaComprasSubs;

	/**
	 * Callback run after purchases are reloaded or a purchase update arrives, so the caller can
	 * refresh its screen. cl serves products and clSubs serves subscriptions.
	 */
	public interface ComprasListener {
		void actualizarInterfaz();
	}
	protected static ComprasListener cl;
	private static ComprasListener clSubs;

	public static void setComprasListener (ComprasListener cl) {
		In_InappManager.cl = cl;
	}
	public static void setSubsListener (ComprasListener cl) {
		In_InappManager.clSubs = cl;
	}


	//Inicializar el manager.
	public static void inicializar(final Activity activity) {
		//Primero obtener el estado de las compras (productos)
		try {
			// Fetched before any client exists, because handlePurchase and isComprado write to it
			// from the billing callbacks.
			sp = activity.getSharedPreferences("In_InappManager", Context.MODE_PRIVATE);

			//INICIALIZAR COMPRAS:PRODUCTOS
			purchasesUpdatedListener = new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
					// Only successful updates that carry a purchase list are processed;
					// cancellations and errors fall through silently.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
						try {
							// getDisplayLanguage gives the language name in the current locale, so
							// a Spanish device yields "español" and therefore "es". The catch
							// covers names shorter than two characters.
							String idioma = Locale.getDefault().getDisplayLanguage().substring(0,2).toLowerCase();
							if (idioma.equals("es")) {
								Toast.makeText(activity, "Por favor, reinicia la aplicación finalizar la compra.", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(activity, "Please restart the app to complete your purchase.", Toast.LENGTH_LONG).show();
							}
						}catch (Exception ew){
						}
						//La compra se finaliza, limpiamos sección
						if (cl != null) cl.actualizarInterfaz();
						// Every purchase in the update is recorded and acknowledged, and this
						// happens after the listener has already been told to refresh.
						for( Purchase p : purchases) {
							handlePurchase(p);
						}
					}
				}
			};

			//Crear un billingLib
			billingClient = BillingClient.newBuilder(activity)
					.setListener(purchasesUpdatedListener)
					.enablePendingPurchases()
					.build();

			// The connection is asynchronous, so details and purchases are queried only inside
			// this callback once setup reports OK.
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						// The BillingClient is ready. You can query purchases here.
						inicializado = true;

						//compras a realizar, indicar los códigos desde google play
						for (int i = 0; i < AAAConfigInApp.PRODUCTOS.length; i++) {
							// The contains check keeps the static list free of duplicates if
							// inicializar runs more than once.
							if (!skuList.contains(AAAConfigInApp.PRODUCTOS[i])) {
								skuList.add(AAAConfigInApp.PRODUCTOS[i]);
							}
						}
						SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
						params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
						billingClient.querySkuDetailsAsync(params.build(),
								new SkuDetailsResponseListener() {
									@Override
									public void onSkuDetailsResponse(BillingResult billingResult,
																	 List<SkuDetails> skuDetailsList) {
										// Details are stored before recargarCompras runs, so a
										// listener called from the reload can already read prices
										// and titles.
										skuDetailList = skuDetailsList;
										recargarCompras();
									}
								});
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					inicializado = false;
				}
			});

			// Restores the test-mode flag that the debug menu persisted, so the mode survives
			// restarts.
			modoTest = activity.getSharedPreferences("In_InappManager_test", Context.MODE_PRIVATE).getBoolean("In_InappManager_test", false);
			sp_test = activity.getSharedPreferences("In_InappManager_test", Context.MODE_PRIVATE);
		}catch(Exception e){
			Toast.makeText(activity, "InAppManager Error 1 => inicializar()", Toast.LENGTH_LONG).show();
		}

		//INICIALIZAR COMPRAS:SUSCRIPCIONES
		try{
			purchasesUpdatedListenerSubs = new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
						try {
							String idioma = Locale.getDefault().getDisplayLanguage().substring(0,2).toLowerCase();
							if (idioma.equals("es")) {
								Toast.makeText(activity, "Por favor, reinicia la aplicación finalizar la compra.", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(activity, "Please restart the app to complete your purchase.", Toast.LENGTH_LONG).show();
							}
						}catch (Exception ew){
						}
						//La compra se finaliza, limpiamos sección
						if (clSubs != null) clSubs.actualizarInterfaz();
						for( Purchase p : purchases) {
							handleSubs(p);
						}
					}
				}
			};

			//Crear un billingLib
			billingClientSubs = BillingClient.newBuilder(activity)
					.setListener(purchasesUpdatedListenerSubs)
					.enablePendingPurchases()
					.build();

			// Mirrors the product setup with the SUBS type, and it writes the same shared
			// inicializado flag.
			billingClientSubs.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						inicializado = true;

						//compras a realizar, indicar los códigos desde google play
						for (int i = 0; i < AAAConfigInApp.SUSCRIPCIONES.length; i++) {
							if (!skuListSubs.contains(AAAConfigInApp.SUSCRIPCIONES[i])) {
								skuListSubs.add(AAAConfigInApp.SUSCRIPCIONES[i]);
							}
						}

						SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
						params.setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS);


						billingClientSubs.querySkuDetailsAsync(params.build(),
								new SkuDetailsResponseListener() {
									@Override
									public void onSkuDetailsResponse(BillingResult billingResult,
																	 List<SkuDetails> skuDetailsList) {
										skuDetailListSubs = skuDetailsList;
										recargarSuscripciones();
									}
								});

					}

				}
				@Override
				public void onBillingServiceDisconnected() {
					inicializado = false;
				}
			});

		}catch(Exception e){
			Toast.makeText(activity, "InAppManager Error 2 => inicializar()", Toast.LENGTH_LONG).show();
		}
	}






	private static void handlePurchase(Purchase purchase) {
		try{
			DebugMenu.addLog("InAppController","Handle purchase START");

			// Pending purchases are skipped; only the PURCHASED state grants the entitlement.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				try{
					SharedPreferences.Editor editor = sp.edit();
					// One purchase can cover several SKUs, and each gets its own key; for example,
					// SKU "premium" becomes "producto_premium".
					for(String s : purchase.getSkus()) editor.putBoolean("producto_" + s, true);
					editor.commit();
				}catch (Exception e){  }
				// Grant entitlement to the user.
				DebugMenu.addLog("InAppController","Handle purchase PURCHASED");

				// Acknowledge the purchase if it hasn't already been acknowledged.
				if (!purchase.isAcknowledged()) {
					// Acknowledgement is sent only when Play reports it missing. The callback only
					// logs the result.
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams,  result ->  {
							int resposeCode = result.getResponseCode();
							String debugMessage = result.getDebugMessage();
						DebugMenu.addLog("InAppController","Handle purchase response code: " + resposeCode);
						DebugMenu.addLog("InAppController","Handle purchase debugMessage: " + debugMessage);
						});


				}

			}
		}catch(Exception ex){
			DebugMenu.addLog("InAppController","Handle purchase error: " + ex.toString());
		}
	}



	private static void handleSubs(Purchase purchase) {
		try {
			Log.d("", "InAppController aaa: handlePurchase() purchase =>" + purchase.toString());

			// Same flow as handlePurchase, but the keys are written with the "sub_" prefix and the
			// acknowledgement goes through the subscription client.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				try{
					SharedPreferences.Editor editor = sp.edit();
					for(String s : purchase.getSkus()) editor.putBoolean("sub_" + s, true);
					editor.commit();
				}catch (Exception e){}
				// Grant entitlement to the user.
				Log.d("", "InAppController aaa: handlePurchase() PURCHASED");

				// Acknowledge the purchase if it hasn't already been acknowledged.
				if (!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					billingClientSubs.acknowledgePurchase(acknowledgePurchaseParams, result ->  {
						int resposeCode = result.getResponseCode();
						String debugMessage = result.getDebugMessage();
						Log.v("TAG_INAPP", "response code: " + resposeCode);
						Log.v("TAG_INAPP", "debugMessage : " + debugMessage);
					});

				}

			}
		}catch(Exception ex){
			Log.e("", "InAppController aaa: handlePurchase() exception =>" + ex.toString());
		}
	}


	private static void recargarCompras() {

		// Guards against a call before inicializar has built the client.
		if (billingClient == null) {
			return;
		}

		//Recargar compras que el usuario a registrado como activas
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
														 List<Purchase> purchases) {
						// The reloaded list replaces the previous one; from now on isComprado
						// consults it instead of the preference cache.
						listaCompras = purchases;
						//listener
						if (cl != null)
							cl.actualizarInterfaz();
					}
				});
	}

    private static void recargarSuscripciones() {
		if (billingClientSubs == null) {
			return;
		}
		//Recargar compras que el usuario a registrado como activas
		billingClientSubs.queryPurchasesAsync(BillingClient.SkuType.SUBS,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
														 List<Purchase> purchases) {
						listaComprasSubs = purchases;
						//listener
						if (clSubs != null)
							clSubs.actualizarInterfaz();
					}
				});
    }


    /**
     * In test mode the answer comes from sp_test. Otherwise it comes from listaCompras once that
     * is loaded, or from the sp cache before then. A match in the list is also written to sp, so
     * the cache holds it for the next launch. When the list is loaded but lacks the SKU, the
     * result is false without checking sp.
     */
    public static boolean isComprado (String compra, Activity activity){
		// Keeps the latest activity for the debug module, whose buttons and checks have none of
		// their own.
		Modulo_InAppManager.activity = activity;
		sp_test = activity.getSharedPreferences("In_InappManager_test", Context.MODE_PRIVATE);
		if (modoTest) return sp_test.getBoolean("producto_" + compra, false);
		//Buscar compra en listaProductos
		try{

			if (listaCompras == null) {
				if (sp == null)  sp = activity.getSharedPreferences("In_InappManager", Context.MODE_PRIVATE);
				return sp.getBoolean("producto_" + compra, false);
			}
			for (int a = 0; a < listaCompras.size(); a++) {
				ArrayList<String> products = listaCompras.get(a).getSkus();
				for (int b = 0; b < products.size();b++ ) {
					if (products.get(b).equals(compra)) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("producto_" + compra, true);
						editor.commit();
						return true;
					}
				}
			}
		}catch(Exception e){  }
		return false;
	}

	/**
	 * Subscription counterpart of isComprado; unlike it, it loads sp_test only when that is still
	 * null.
	 */
	public static boolean isSuscrito (String compra, Activity activity){
		Modulo_InAppManager.activity = activity;
		if( sp_test == null)	sp_test = activity.getSharedPreferences("In_InappManager_test", Context.MODE_PRIVATE);
		if (modoTest) return sp_test.getBoolean("sub_" + compra, false);
		else{
			try{

				if (listaComprasSubs == null) {
					if (sp == null)  sp = activity.getSharedPreferences("In_InappManager", Context.MODE_PRIVATE);
					return sp.getBoolean("sub_" + compra, false);
				}
				for (int a = 0; a < listaComprasSubs.size(); a++) {
					ArrayList<String> products = listaComprasSubs.get(a).getSkus();
					for (int b = 0; b < products.size();b++ ) {
						if (products.get(b).equals(compra)) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("sub_" + compra, true);
							editor.commit();
							return true;
						}
					}
				}
			}catch(Exception e){ }
		}
		return false;
	}

	/**
	 * Returns Play's formatted price for the SKU, or "" when details are not loaded or the SKU is
	 * unknown. In test mode it shows the ownership status instead of a price.
	 */
	public static String getPrecio (String compra, Activity activity) {
		Modulo_InAppManager.activity = activity;
		if (modoTest) {
			if (isComprado(compra, activity))
				return "Comprado!";
			else
				return "Gratis!";
		}

		if (skuDetailList == null) return "";
		for (int i = 0; i < skuDetailList.size(); i++) {
			if (skuDetailList.get(i).getSku().equals(compra)) {
				return skuDetailList.get(i).getPrice();
			}
		}
		return "";
	}

	public static String getPrecioSub (String compra, Activity activity) {
		Modulo_InAppManager.activity = activity;
		if (modoTest) {
			if (isSuscrito(compra, activity))
				return "Suscrito!";
			else
				return "Gratis!";
		}
		if (skuDetailListSubs == null) return "";
		for (int i = 0; i < skuDetailListSubs.size(); i++) {
			if (skuDetailListSubs.get(i).getSku().equals(compra)) {
				return skuDetailListSubs.get(i).getPrice();
			}
		}
		return "";
	}

	public static String getTitulo (String compra) {
		if (modoTest) return "Título " + compra;
		if (skuDetailList == null) return "";
		for (int i = 0; i < skuDetailList.size(); i++) {
			if (skuDetailList.get(i).getSku().equals(compra)) {
				// Keeps the text before the first "(", so a title such as "Gold (MyGame)" becomes
				// "Gold " with the trailing space kept.
				return skuDetailList.get(i).getTitle().split("\\(")[0];
			}
		}
		return "";
	}

	public static String getTituloSub (String compra) {
		if (modoTest) return "Título " + compra;
		if (skuDetailListSubs == null) return "";
		for (int i = 0; i < skuDetailListSubs.size(); i++) {
			if (skuDetailListSubs.get(i).getSku().equals(compra)) {
				return skuDetailListSubs.get(i).getTitle().split("\\(")[0];
			}
		}
		return "";
	}

	/**
	 * Returns the product description from the loaded details, or "" if none match.
	 */
	public static String getString(String compra) {
		if (modoTest) return "Descripción " + compra;
		if (skuDetailList == null) return "";
		for (int i = 0; i < skuDetailList.size(); i++){
			if (skuDetailList.get(i).getSku().equals(compra)){
				return skuDetailList.get(i).getDescription();
			}
		}
		return "";
	}

	public static String getStringSub(String compra) {
		if (modoTest) return "Descripción " + compra;
		if (skuDetailListSubs == null) return "";
		for (int i = 0; i < skuDetailListSubs.size(); i++){
			if (skuDetailListSubs.get(i).getSku().equals(compra)){
				return skuDetailListSubs.get(i).getDescription();
			}
		}
		return "";
	}

	/**
	 * Checks run in this order: test mode fakes the purchase; otherwise the connection, existing
	 * ownership and known details are checked before launchBillingFlow. The outcome arrives later
	 * in purchasesUpdatedListener, not in the returned code.
	 */
	public static void comprar(final Activity activity, final String compra) {
		Modulo_InAppManager.activity = activity;
		if( sp_test == null)	sp_test = activity.getSharedPreferences("In_InappManager_test", Context.MODE_PRIVATE);
		if (modoTest) {
			SharedPreferences.Editor editor = sp_test.edit();
			editor.putBoolean("producto_" + compra, true); editor.commit();
			Toast.makeText(activity, "Producto comprado en MODO TEST", Toast.LENGTH_LONG).show();
			if (cl != null)
				cl.actualizarInterfaz();
			return;
		}else{
			try {
				if ( !inicializado) {
					Toast.makeText(activity, "InApp Manager not initialized.", Toast.LENGTH_LONG).show();
					return;
				}
				if (isComprado(compra, activity)) {
					Toast.makeText(activity, "Product already bought", Toast.LENGTH_LONG).show();
					return;
				}
				if (modoTest) {

				}
				else {
					//obtener detalle del producto
					SkuDetails compraProducto = null;
					// If the details query has not answered yet, the list is null, the loop
					// throws, and the catch shows the error toast.
					for (int i = 0; i < skuDetailList.size(); i++){
						SkuDetails compraActual = skuDetailList.get(i);
						if (compraActual.getSku().equals(compra)){
							compraProducto = compraActual;
						}
					}
					if (compraProducto == null) {
						Toast.makeText(activity, "Invalid product ID", Toast.LENGTH_LONG).show();
						return;
					}
					BillingFlowParams flowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(compraProducto)
							.build();
					// The response code only tells whether the purchase screen opened; entitlement
					// is recorded by handlePurchase.
					int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
				}
			}catch(Exception e){  Toast.makeText(activity, "InAppManager Error 2=> comprar()", Toast.LENGTH_LONG).show(); }
		}
	}

	/**
	 * Subscription counterpart of comprar, using skuDetailListSubs and billingClientSubs; the
	 * result is handled by handleSubs.
	 */
	public static void suscribirse(final Activity activity, final String compra) {
		Modulo_InAppManager.activity = activity;
		if (modoTest) {
			if( sp_test == null)	sp_test = activity.getSharedPreferences("In_InappManager_test", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_test.edit();
			editor.putBoolean("sub_" + compra, true);
			editor.commit();
			if (clSubs != null)
				clSubs.actualizarInterfaz();
			Toast.makeText(activity, "Suscrito en MODO TEST", Toast.LENGTH_LONG).show();
			return;
		}
		else {
			try {
				if ( !inicializado) {
					Toast.makeText(activity, "InApp Manager not initialized.", Toast.LENGTH_LONG).show();
					return;
				}
				if (isSuscrito(compra, activity)) {
					Toast.makeText(activity, "Product already bought", Toast.LENGTH_LONG).show();
					return;
				}
				//obtener detalle del producto
				SkuDetails compraProducto = null;
				for (int i = 0; i < skuDetailListSubs.size(); i++){
					SkuDetails compraActual = skuDetailListSubs.get(i);
					if (compraActual.getSku().equals(compra)){
						compraProducto = compraActual;
					}
				}
				if (compraProducto == null) {
					Toast.makeText(activity, "Invalid product ID", Toast.LENGTH_LONG).show();
					return;
				}
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(compraProducto)
						.build();
				int responseCode = billingClientSubs.launchBillingFlow(activity, flowParams).getResponseCode();
			}catch(Exception e){ Toast.makeText(activity, "InAppManager Error 2=> comprar()", Toast.LENGTH_LONG).show();}
		}
	}

	
}
