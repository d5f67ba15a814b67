// Stand-in for Google Mobile Ads (no ad network here): interstitial load result; here always onAdFailedToLoad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
