// Stand-in for Google Mobile Ads (no ad network here): the reward a watched rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
