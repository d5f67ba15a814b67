// Stand-in for the SelriVio game-services SDK (not served here): what the SDK asks of the app; the stand-in keeps it
// (SelriVioSDK.getClientCallback()) so a test can call it as the SDK would.
package com.selrivio.sdk.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

public interface ClientCallback {
    boolean debugMode();

    String appShareText();

    SDKTheme sdkTheme();

    int appVersion();

    int notificationIconId(String path);

    int notificationSmallIconId(String path);

    String gameVariantTitle(int index);

    int gameVariantImage(int index);

    void onSignInSuccess(boolean isNewUser, int mode);

    void onSignOut();

    TaskStackBuilder parseDeeplink(PushNotification pushNotification, Bundle bundle);

    void onAvatarPurchaseClick(String avatarId, Activity activity, ViewGroup rootView, CommonCallback callback);

    List<AvatarData> getAvatarList(boolean purchasedOnly);

    AvatarData getAvatarById(String avatarId);

    LoginRewardData loginRewardData();

    boolean handleBackPressInPurchaseFlow(View purchaseView);

    boolean showAdaptiveBannerAd();

    void logException(String url, Exception e);

    boolean canShowAds();

    void handleFirebasePushNotification(String url, String messageId);
}
