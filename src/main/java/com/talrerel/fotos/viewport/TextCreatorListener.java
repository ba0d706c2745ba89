package com.talrerel.fotos.viewport;

import android.graphics.Bitmap;

// avisa cuando el texto ya está convertido en bitmap (getBitmapFromString)
public interface TextCreatorListener {
    void onBitmapReady(Bitmap bm);
}
