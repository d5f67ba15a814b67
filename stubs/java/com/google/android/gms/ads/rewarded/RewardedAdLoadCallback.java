// Stand-in for Google Mobile Ads (no ad network here): rewarded ad load result; here always onAdFailedToLoad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
