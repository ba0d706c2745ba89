// Sustituto de RewardItem de Google Mobile Ads (la recompensa; nadie lee sus datos).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
