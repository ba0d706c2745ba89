// Sustituto de AdView de Google Mobile Ads (banner). Sólo lo que llama Modulo_Admob: la carga acaba bien
// y muestra un recuadro liso marcado "Ad" del tamaño pedido; luego avisa de la carga y de la impresión.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.enHiloPrincipal(new Runnable() {
            @Override
            public void run() {
                float densidad = getResources().getDisplayMetrics().density;
                TextView marca = new TextView(getContext());
                marca.setText("Ad");
                marca.setGravity(Gravity.CENTER);
                marca.setTextColor(Color.BLACK);
                marca.setBackgroundColor(Color.rgb(255, 213, 79));
                int ancho = adSize != null ? (int) (adSize.anchoDp * densidad) : LayoutParams.MATCH_PARENT;
                int alto = adSize != null ? (int) (adSize.altoDp * densidad) : LayoutParams.MATCH_PARENT;
                removeAllViews();
                addView(marca, new LayoutParams(ancho, alto));
                if (adListener != null) {
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }
        });
    }
}
