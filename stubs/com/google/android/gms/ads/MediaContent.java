// Sustituto de MediaContent de Google Mobile Ads: la imagen principal de un nativo, aquí un color liso.
package com.google.android.gms.ads;

public class MediaContent {
    final int color;

    public MediaContent(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
