// Sustituto de MediaView de Google Mobile Ads: pinta el color liso del MediaContent de prueba.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {
        if (mediaContent != null) {
            setBackgroundColor(mediaContent.getColor());
        }
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
