// Sustituto de UnityAdsShowOptions del SDK de Unity Ads: opciones vacías.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
