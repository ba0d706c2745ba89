// Sustituto de BannerView del SDK de Unity Ads (banner). Sólo lo que llama Modulo_Unity: la carga acaba
// bien y muestra un recuadro liso marcado "Ad" del tamaño pedido; luego avisa de la carga.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private final UnityBannerSize tamanyo;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize tamanyo) {
        super(activity);
        this.tamanyo = tamanyo;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Unity Ads, which requests a banner for the placement and can report
     * onBannerFailedToLoad, this stub ignores the placement id, never fails, draws a grey "Ad" box
     * sized in dp, and reports it loaded.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                float densidad = getResources().getDisplayMetrics().density;
                TextView marca = new TextView(getContext());
                marca.setText("Ad");
                marca.setGravity(Gravity.CENTER);
                marca.setTextColor(Color.WHITE);
                marca.setBackgroundColor(Color.rgb(55, 71, 79));
                removeAllViews();
                addView(marca, new LayoutParams((int) (tamanyo.ancho * densidad), (int) (tamanyo.alto * densidad)));
                if (listener != null) {
                    listener.onBannerLoaded(BannerView.this);
                    listener.onBannerShown(BannerView.this);
                }
            }
        });
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);

        void onBannerShown(BannerView bannerView);
    }
}
