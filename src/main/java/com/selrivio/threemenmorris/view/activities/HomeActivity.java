/*
 * Runs the game's main menu: each button starts a game mode, opens the store, shares an invite, or
 * shows the settings and rate popups inside one shared overlay. onCreate wires every view.
 * onResume refreshes the signed-in user and may show a rate or more-games popup. Sign-in,
 * Bluetooth permission and deep-link results come back through onActivityResult,
 * onRequestPermissionsResult and onNewIntent. The overlay's visibility is the state these methods
 * share: hidePopups clears it, and the back handler and the launch popup check it. A preloaded
 * interstitial ad is shown on the confirmed exit press, and its close callback finishes the back
 * navigation.
 */
package com.selrivio.threemenmorris.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.SignInCallback;
import com.selrivio.sdk.entity.User;
import com.selrivio.threemenmorris.R;
import ui.TextStyler;
import util.SoundManager;
import app.session.AsyncExecutors;
import app.session.Logger;
import app.session.ImageCache;
import analytics.Analytics;
import config.FeatureFlags;
import config.PreferenceKey;
import config.SoundSetting;
import app.prefs.PreferencesStore;
import bluetooth.SocketHolder;
import app.session.AppUtils;
import callback.Callback;
import com.selrivio.threemenmorris.model.Deeplink;
import com.selrivio.threemenmorris.model.GameMode;
import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.SoundType;
import com.selrivio.threemenmorris.model.Turn;
import app.animation.PopupManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;

/**
 * HomeActivity
 * <p>
 * It contains main menu with single player, multiplayer and exit option
 */
public class HomeActivity extends BaseActivity {

    /**
     * Banner ad view, paused, resumed and destroyed in step with the activity lifecycle below.
     */
    private AdView adView;
    TextView singlePlayerButton;
    TextView multiPlayerButton;
    TextView bluetoothButton;
    ImageView settingsButton;
    /**
     * Overlay that hosts every popup. Its VISIBLE state is what onBackPressed and
     * showFirstLaunchPopup test to decide whether a popup is open, so every code path that shows a
     * popup must set it VISIBLE and hidePopups must reset it.
     */
    private FrameLayout popupRoot;
    TextView playOnlineButton;
    TextView moreGamesButton;
    /**
     * Current sound setting. setupMusicToggle loads it from preferences and the music icon flips
     * it between ON and OFF.
     */
    SoundSetting soundState;
    ImageView moreGamesIcon;
    ImageView rateButton;
    ImageView shareButton;
    /**
     * Stays null until the interstitial load succeeds; if it never loads, the second back press
     * exits directly without an ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Request code passed with the Bluetooth permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int bluetoothPermissionRequestCode = 98;
    /**
     * Silences the click sound for the first toggle of this activity instance. Only a later switch
     * to ON plays SoundType.PUT.
     */
    boolean isFirstSoundToggle = true;
    /**
     * Set to false after the settings layout has been resized once, so repeated openings don't
     * shrink it again.
     */
    private boolean settingsLayoutNeedsSizing = true;
    /**
     * True only until the end of the first onResume; it tells showFirstLaunchPopup whether this is
     * the first resume.
     */
    private boolean isFirstResume = true;
    /**
     * First half of the two-press exit. Every menu action resets it, so a back press after using
     * the menu starts the sequence over.
     */
    private boolean backPressedOnce = false;

    /**
     * The user's answer arrives in onRequestPermissionsResult with the same request code.
     */
    private void askForPermissions(String[] missingPermissions, int bluetoothPermissionRequestCode) {
        ActivityCompat.requestPermissions(this, missingPermissions, bluetoothPermissionRequestCode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nine_disk);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs on every creation of this screen, before any view is wired: the SDK singleton
        // reschedules its alarms and checks leaderboard sync for this context.
        SelriVioSDK.getInstance().rescheduleAlarms();
        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync();
        // Each text view is looked up and then given the app font through TextStyler. This must
        // come after setContentView, or findViewById returns null.
        singlePlayerButton = findViewById(R.id.single_player);
        TextStyler.INSTANCE.applyFont(singlePlayerButton, this);
        popupRoot = findViewById(R.id.fl_popup_root);
        multiPlayerButton = findViewById(R.id.multi_player);
        adView = findViewById(R.id.adView);
        TextStyler.INSTANCE.applyFont(multiPlayerButton, this);
        playOnlineButton = findViewById(R.id.play_online);
        TextStyler.INSTANCE.applyFont(playOnlineButton, this);
        moreGamesButton = findViewById(R.id.more_games);
        moreGamesIcon = findViewById(R.id.iv_more_games);
        TextStyler.INSTANCE.applyFont(moreGamesButton, this);
        TextStyler.INSTANCE.applyFont((TextView) findViewById(R.id.tv_more_games), this);
        TextStyler.INSTANCE.applyFont((TextView) findViewById(R.id.tv_user_name), this);

        bluetoothButton = findViewById(R.id.play_on_bluetooth);
        TextStyler.INSTANCE.applyFont(bluetoothButton, this);
        settingsButton = findViewById(R.id.iv_settings);
        rateButton = findViewById(R.id.rate);
        shareButton = findViewById(R.id.share);
        // The stats icon opens the career screen.
        findViewById(R.id.iv_stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressedOnce = false;
                Intent i = new Intent(HomeActivity.this, SinglePlayerCareerActivity.class);
                startActivity(i);
            }
        });
        // consume clicks so they do not reach the views behind the popup
        popupRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (AppUtils.INSTANCE.isInvalidOperator()) {
            findViewById(R.id.ivIndia).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivIndia).setVisibility(View.GONE);
        }
        // Clears any open popup first so that only the rate popup fills ll_bottom_popup. The
        // callback closes everything when the popup reports it is done.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressedOnce = false;
                hidePopups();
                popupRoot.setVisibility(View.VISIBLE);
                PopupManager.INSTANCE.showRatePopup(HomeActivity.this, findViewById(R.id.ll_bottom_popup), "btnRate", new Callback() {
                    @Override
                    public void call(Object... result) {
                        hidePopups();
                    }
                });
            }
        });
        // Sends a plain-text invite through ACTION_SEND and leaves the choice of target app to the
        // system.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressedOnce = false;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "I am Inviting you to download our favorite childhood board game BEAD 3(3 Goti game), Download and play with me Online  - https://threebead.studio.example/share");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                Analytics.INSTANCE.logEvent("AppShareClick","AppShareClick","AppShareClick");
            }
        });

        // The ad and analytics setup is wrapped so that a failure here is only logged, and
        // onCreate still reaches the click listeners wired below.
        try {
            getAdManager().showBannerAd(this, adView);
            Analytics.INSTANCE.logScreen("MainScreen");

            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads the interstitial ad asynchronously. The field is set only in onAdLoaded; on
            // failure it stays null and back-press exit skips the ad.
            InterstitialAd.load(this, getResources().getString(R.string.full_screen_ad_unit_id), adRequest
                    , new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            HomeActivity.this.interstitialAd = interstitialAd;
                            if (HomeActivity.this.interstitialAd != null) {
                                HomeActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Analytics.INSTANCE.logEvent("HomeScreen_Interstitial_onAdOpened", "HomeScreen_Interstitial_onAdOpened", "HomeScreen_Interstitial_onAdOpened");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Analytics.INSTANCE.logEvent("HomeScreen_Interstitial_onAdClosed", "HomeScreen_Interstitial_onAdClosed", "HomeScreen_Interstitial_onAdClosed");
                                        // Closing the ad finishes the exit the user asked for.
                                        // Calling the superclass's handler directly skips this
                                        // class's onBackPressed, which would otherwise try to show
                                        // the ad again.
                                        HomeActivity.super.onBackPressed();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // If the ad can't be shown, the exit still goes through.
                                        HomeActivity.super.onBackPressed();
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        Analytics.INSTANCE.logEvent("HomeScreen_Interstitial_onAdImpression", "HomeScreen_Interstitial_onAdImpression", "HomeScreen_Interstitial_onAdImpression");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    });
        } catch (Exception e) {
            Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
        }

        // One listener serves both the avatar and the name label. Passing false requests the
        // interactive sign-in screen rather than a silent attempt.
        View.OnClickListener loginOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.INSTANCE.logEvent("DashboardLoginClicked", "DashboardLoginClicked", "DashboardLoginClicked");
                signInUser(false);
            }
        };
        findViewById(R.id.iv_user).setOnClickListener(loginOnClickListener);
        findViewById(R.id.tv_user_name).setOnClickListener(loginOnClickListener);
        // Wires the settings popup's contents once, while that popup is still hidden.
        setupMusicToggle();
        singlePlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressedOnce = false;
                Intent i = new Intent(HomeActivity.this, GameModeSelectionActivity.class);
                i.putExtra("game_mode", GameMode.SINGLE_PLAYER.id());
                // The first mover for single player is chosen at random on each click and passed
                // as an extra.
                int turn = randomFirstTurn();
                i.putExtra("first_turn", turn);
                startActivity(i);
                Analytics.INSTANCE.logEvent("SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick");
            }
        });

        multiPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    backPressedOnce = false;
                    Intent i = new Intent(HomeActivity.this, GameModeSelectionActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing
                    // GameModeSelectionActivity in the task and clear everything above it, instead
                    // of stacking a new copy. Only multiplayer sets this flag.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("game_mode", GameMode.MULTI_PLAYER.id());
                    i.putExtra("game_type", GameType.TYPE_ONE.id());
                    startActivity(i);

                    Analytics.INSTANCE.logEvent("MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick");
                } catch (Exception e) {
                    Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
                }
            }
        });

        // Three views (this button, the text label and the icon below) open the same store page.
        // The label and icon listeners wrap the same intent in try/catch.
        moreGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressedOnce = false;
                Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3Dtm%26utm_medium%3Dmgc%26utm_campaign%3Dhp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                Analytics.INSTANCE.logEvent("MoreGameClick", "MoreGameClick", "MoreGameClick");
            }
        });

        findViewById(R.id.tv_more_games).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    backPressedOnce = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3Dtm%26utm_medium%3Dmgc%26utm_campaign%3Dhp"));
                                startActivity(intent);
                                Analytics.INSTANCE.logEvent("MoreGameClick", "MoreGameClick", "MoreGameClick");
                } catch (Exception e) {
                    Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
                }
            }
        });

        moreGamesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    backPressedOnce = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3Dtm%26utm_medium%3Dmgc%26utm_campaign%3Dhp"));
                    startActivity(intent);
                    Analytics.INSTANCE.logEvent("MoreGameClick", "MoreGameClick", "MoreGameClick");
                } catch (Exception e) {
                    Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
                }
            }
        });

        playOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressedOnce = false;
                // Marks online mode as requested on the shared SocketHolder before the online
                // dashboard starts.
                SocketHolder.INSTANCE.setOnlineModeRequested(true);
                Intent i = new Intent(HomeActivity.this, OnlineDashboardActivity.class);
                i.putExtra("game_mode", GameMode.ONLINE.id());
                i.putExtra("game_type", GameType.TYPE_ONE.id());
                startActivity(i);
                Analytics.INSTANCE.logEvent("OnlineModeClick", "OnlineModeClick", "OnlineModeClick");
            }
        });

        // When the Bluetooth permissions are already held, the Bluetooth screen starts at once.
        // Otherwise only the missing permissions are requested, and onRequestPermissionsResult
        // continues the flow.
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressedOnce = false;
                if (FeatureFlags.INSTANCE.hasBluetoothPermissions()) {
                    Intent i = new Intent(HomeActivity.this, BluetoothActivity.class);
                    i.putExtra("game_mode", GameMode.BLUETOOTH.id());
                    i.putExtra("game_type", GameType.TYPE_ONE.id());
                    startActivity(i);
                    Analytics.INSTANCE.logEvent("BluetoothModeClick", "BluetoothModeClick", "BluetoothModeClick");
                } else {
                    Analytics.INSTANCE.logEvent("BluetoothModeClickAskPermission", "BluetoothModeClickAskPermission", "BluetoothModeClickAskPermission");
                    try {
                        List<String> missingPermissions = FeatureFlags.INSTANCE.getMissingBluetoothPermissions();
                        // A null or empty list sends no request, so no permission result callback
                        // follows.
                        if (missingPermissions != null && missingPermissions.size() > 0) {
                            String[] permissionsArray = new String[missingPermissions.size()];
                            missingPermissions.toArray(permissionsArray);
                            askForPermissions(permissionsArray, bluetoothPermissionRequestCode);
                        }
                    } catch (Exception e) {
                        Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
                    }
                }
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressedOnce = false;
                showSettingsPopup();
                Analytics.INSTANCE.logEvent("SettingsClick", "SettingsClick", "SettingsClick");
            }
        });

        // Handles a deep link carried by the launching intent; links delivered later arrive
        // through onNewIntent.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            handleDeepLink(data);
        }
    }

    /**
     * Shows the settings panel inside the overlay, after first clearing any other popup.
     */
    private void showSettingsPopup() {
        hidePopups();

        popupRoot.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        final ConstraintLayout settingsLayout = findViewById(R.id.settings_layout);
        settingsLayout.setVisibility(View.VISIBLE);
        if (settingsLayoutNeedsSizing) {
            // post() defers the resize until after the layout pass; before that pass, getWidth and
            // getHeight return 0.
            settingsLayout.post(new Runnable() {
                @Override
                public void run() {
                    // keep the measured height and shrink the width to 6/7 of its measured width
                    ViewGroup.LayoutParams layoutParams = settingsLayout.getLayoutParams();
                    layoutParams.height = settingsLayout.getHeight();
                    // Integer math multiplies first. For example, a width of 700 gives 4200 / 7 =
                    // 600, and 701 gives 4206 / 7 = 600.
                    layoutParams.width = settingsLayout.getWidth() * 6 / 7;
                    settingsLayout.setLayoutParams(layoutParams);
                    // don't resize the layout params again
                    settingsLayoutNeedsSizing = false;
                }
            });
        }
    }

    /**
     * nextInt(100) returns 0 to 99, of which 50 values are even and 50 odd, so each player has an
     * equal chance. For example, 42 gives PLAYER_ONE and 17 gives PLAYER_TWO.
     */
    private int randomFirstTurn() {
        SecureRandom secureRandom = new SecureRandom();
        int nextInt = secureRandom.nextInt(100);
        if ((nextInt % 2) == 0) {
            return Turn.PLAYER_ONE.id();
        } else {
            return Turn.PLAYER_TWO.id();
        }
    }

    /**
     * Resets every popup container to hidden and removes the views added to the two LinearLayout
     * hosts, so the next popup starts in an empty container. Setting popupRoot INVISIBLE is what
     * lets onBackPressed and showFirstLaunchPopup treat the screen as popup-free.
     */
    private void hidePopups() {
        popupRoot.setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.ll_subscription_popup)).removeAllViews();
        findViewById(R.id.ll_subscription_popup).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.ll_bottom_popup)).removeAllViews();
        findViewById(R.id.ll_bottom_popup).setVisibility(View.GONE);
        findViewById(R.id.rl_popup_window).setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_popup).setVisibility(View.INVISIBLE);
        findViewById(R.id.settings_layout).setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the settings popup's close button, privacy link and music toggle, and sets the music
     * icon from the stored setting. Any exception is logged and leaves the rest of onCreate
     * running.
     */
    private void setupMusicToggle() {
        try {
            findViewById(R.id.setting_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopups();
                }
            });

            // Reads the stored sound code and falls back to ON when nothing has been saved yet.
            soundState = SoundSetting.Companion.fromCode(PreferencesStore.INSTANCE.getIntOrDefault(this, PreferenceKey.SOUND.key(), SoundSetting.ON.code()));
            ImageView music = (ImageView) findViewById(R.id.iv_music);
            TextStyler.INSTANCE.applyFont(((TextView) findViewById(R.id.tv_heading)), this);
            TextStyler.INSTANCE.applyFont(((TextView) findViewById(R.id.tv_music)), this);
            TextView privacy = (TextView) findViewById(R.id.tv_privacy);
            TextStyler.INSTANCE.applyFont(privacy, this);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri
                                .parse("http://www.studio.example/policy.html"));
                        startActivity(emailIntent);
                        Analytics.INSTANCE.logEvent("PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick");
                    } catch (Exception e) {
                        Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
                    }
                }
            });
            // Each click flips between ON and OFF, saves the new code at once so other screens
            // read the same preference, and swaps the icon.
            music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundState == SoundSetting.OFF) {
                        soundState = SoundSetting.ON;
                        PreferencesStore.INSTANCE.putInt(HomeActivity.this, PreferenceKey.SOUND.key(), soundState.code());
                        music.setImageDrawable(getResources().getDrawable(R.drawable.music));
                        // Plays the confirmation sound only when sound is being turned ON and this
                        // is not the first toggle.
                        if (!isFirstSoundToggle) {
                            SoundManager.INSTANCE.play(SoundType.PUT);
                        }
                        isFirstSoundToggle = false;
                    } else {
                        soundState = SoundSetting.OFF;
                        PreferencesStore.INSTANCE.putInt(HomeActivity.this, PreferenceKey.SOUND.key(), soundState.code());
                        music.setImageDrawable(getResources().getDrawable(R.drawable.music_mute));
                        isFirstSoundToggle = false;
                    }
                }
            });

            // The initial icon follows the stored state; any setting other than ON shows the muted
            // icon.
            if (soundState == SoundSetting.ON) {
                music.setImageDrawable(getResources().getDrawable(R.drawable.music));
            } else {
                music.setImageDrawable(getResources().getDrawable(R.drawable.music_mute));
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(HomeActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Acts only when no user is signed in; otherwise it only logs an event. A silent attempt
     * updates the header on success and ignores failure. The interactive path starts the sign-in
     * screen with request code 9006, which onActivityResult matches.
     */
    private void signInUser(boolean silent) {
        if (SelriVioSDK.getInstance().getUser() == null) {
            if (silent) {
                SelriVioSDK.getInstance().userClient(this).silentSignIn(this, new SignInCallback() {
                    @Override
                    public void onSignInSuccess() {
                        User user = SelriVioSDK.getInstance().getUser();
                        updateUserInfo(user);
                    }

                    @Override
                    public void onSignInFailure() {

                    }
                });
            } else {
                Intent signInIntent = SelriVioSDK.getInstance().userClient(this).getSignInIntent();
                startActivityForResult(signInIntent, 9006);
            }
        } else {
            Analytics.INSTANCE.logEvent("DashboardAfterLoginClick", "DashboardAfterLoginClick", "DashboardAfterLoginClick");
        }
    }

    /**
     * Parses the query options once. It then tries each path segment in order until
     * Deeplink.parseDeeplink returns a builder, so the first segment that matches wins. For
     * example, for a path with segments a and b where a gives null, b is tried. If nothing
     * matches, or the parsing throws before any match, no activity is started.
     */
    private void handleDeepLink(Uri data) {
        List<String> path = data.getPathSegments();
        TaskStackBuilder taskStackBuilder = null;
        Bundle args = Deeplink.parseOptions(data);
        try {
            if (path != null && path.size() > 0) {
                for (String segment : path) {
                    taskStackBuilder = Deeplink.parseDeeplink(HomeActivity.this, segment, args, -1);
                    if (taskStackBuilder != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(SplashActivity.class.getSimpleName(), e);
        }

        if (taskStackBuilder != null) {
            taskStackBuilder.startActivities();
        }
    }

    /**
     * Handles a deep link delivered to this existing instance instead of through onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            Uri data = intent.getData();
            handleDeepLink(data);
        }
    }

    /**
     * Request code 9006 pairs with the interactive sign-in. Only RESULT_OK refreshes the header; a
     * cancelled sign-in leaves it showing "Login".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9006 && resultCode == RESULT_OK) {
            updateUserInfo(SelriVioSDK.getInstance().getUser());
        }
    }

    /**
     * Downloads the avatar on the shared thread pool and uses postValue to hand the bitmap back to
     * the main thread. The observer is tied to this activity's lifecycle, so the image is set only
     * while the activity is active, and a null bitmap is ignored. Each call creates a new LiveData
     * and a new observer.
     */
    private void loadUserAvatar(final String userImageUrl) {
        if (userImageUrl != null && !userImageUrl.equals("")) {
            final MutableLiveData<Bitmap> bitmapLiveData = new MutableLiveData<>();
            bitmapLiveData.observe(this, new Observer<Bitmap>() {
                @Override
                public void onChanged(Bitmap bitmap) {
                    if (bitmap != null) {
                        Bitmap circleBitmap = bitmap; // ImageCache.downloadBitmap crops it to a circle
                        ImageView iv_user = findViewById(R.id.iv_user);
                        iv_user.setImageBitmap(circleBitmap);
                    }
                }
            });
            AsyncExecutors.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = ImageCache.INSTANCE.downloadBitmap(userImageUrl);
                    bitmapLiveData.postValue(bitmap);
                }
            });
        }
    }

    /**
     * With a user, shows the name and loads the avatar if it has a non-empty URL. Without a user,
     * clears the avatar, shows "Login" and tries a silent sign-in when the SDK allows one; a
     * successful attempt calls back into this method with the user. onResume calls this method on
     * every resume.
     */
    private void updateUserInfo(User user) {
        if (user != null) {
            ((TextView) findViewById(R.id.tv_user_name)).setText(user.getUserName());
            if (user.getUserImageUrl() != null && !user.getUserImageUrl().equals("")) {
                loadUserAvatar(user.getUserImageUrl());
            }
        } else {
            ImageView imageView = findViewById(R.id.iv_user);
            imageView.setImageBitmap(null);
            ((TextView) findViewById(R.id.tv_user_name)).setText("Login");
            if (SelriVioSDK.getInstance().userClient(this).canSilentSignIn()) {
                signInUser(true);
            }
        }
    }

    /**
     * Re-checks the permissions through FeatureFlags instead of reading grantResults, then either
     * opens the Bluetooth screen or logs the denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == bluetoothPermissionRequestCode) {
            if (FeatureFlags.INSTANCE.hasBluetoothPermissions()) {
                Intent i = new Intent(this, BluetoothActivity.class);
                i.putExtra("game_mode", GameMode.BLUETOOTH.id());
                startActivity(i);

                Analytics.INSTANCE.logEvent("BluetoothModeClick", "BluetoothModeClick", "BluetoothModeClick");
                Analytics.INSTANCE.logEvent("BluetoothModeClickPermissionAllowed", "BluetoothModeClickPermissionAllowed", "BluetoothModeClickPermissionAllowed");
            } else {
                Analytics.INSTANCE.logEvent("BluetoothModeClickPermissionDenied", "BluetoothModeClickPermissionDenied", "BluetoothModeClickPermissionDenied");
            }
        }
    }

    /**
     * Returns early when a popup is already open, so it never replaces one the user is viewing. On
     * the first resume of a fresh install, it records the first-launch flag and the first open
     * time and shows nothing. Otherwise it tries the rate popup first and the more-games popup
     * second, so at most one appears.
     */
    private void showFirstLaunchPopup(boolean checkPopupShown) {
        if (popupRoot.getVisibility() == View.VISIBLE) {
            return;
        }
        hidePopups();
        final Callback popupCallback = new Callback() {
            @Override
            public void call(Object... result) {
                // The popup passes a code as result[0]. A missing code or 0 closes all popups; any
                // other value leaves them open.
                int i = 0;
                if (result != null && result.length > 0) {
                    i = (int) result[0];
                }
                if (i == 0) {
                    hidePopups();
                }
            }
        };
        SharedPreferences sharedpreferences = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        // Example: on a fresh install the first resume sees both conditions true, saves the flag
        // and shows no popup. Later resumes pass false and go to the popups, and so does the first
        // resume of each later launch, because the flag is already false.
        if (checkPopupShown && sharedpreferences.getBoolean("FirstLaunch", true)) {
            SharedPreferences.Editor editor = getSharedPreferences("FirstTime", Context.MODE_PRIVATE).edit();
            editor.putBoolean("FirstLaunch", false);
            editor.apply();
            PreferencesStore.INSTANCE.putLong(this, "PREF_FIRST_APP_OPEN_TIME", Calendar.getInstance().getTimeInMillis());
        } else {
            // A true return from PopupManager is taken to mean the popup was placed, so only then
            // is the overlay made visible.
            if (PopupManager.INSTANCE.maybeShowRatePopup(this, findViewById(R.id.ll_bottom_popup), popupCallback)) {
                popupRoot.setVisibility(View.VISIBLE);
            } else if (PopupManager.INSTANCE.showMoreGamesPopup(this, findViewById(R.id.rl_popup), popupCallback)) {
                popupRoot.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A back press first closes any open popup. Otherwise exit takes two presses: the first sets
     * the flag and shows a toast. The second shows the interstitial when one is loaded, and its
     * close callback completes the exit; without an ad, it exits at once.
     */
    @Override
    public void onBackPressed() {
        if (popupRoot.getVisibility() == View.VISIBLE) {
            hidePopups();
            return;
        }
        if (backPressedOnce) {
            if (interstitialAd != null) {
                interstitialAd.show(HomeActivity.this);
            } else {
                Analytics.INSTANCE.logEvent("ExitConfirmClick", "ExitConfirmClick", "ExitConfirmClick");
                super.onBackPressed();
            }
        } else {
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause runs.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume: it resumes the banner, asks the SDK to delete expired rooms,
        // refreshes the user header and checks for a launch popup.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        SelriVioSDK.getInstance().deleteExpiredRooms();
        updateUserInfo(SelriVioSDK.getInstance().getUser());
        showFirstLaunchPopup(isFirstResume);
        // Cleared only after the popup check, so that check is the only one to see the first
        // resume as first.
        isFirstResume = false;
    }

    /**
     * Supplies BaseActivity with the view registered as appopen_ad_loader_view.
     */
    @Override
    public View getAdView() {
        return findViewById(R.id.appopen_ad_loader_view);
    }

    @Override
    public void onDestroy() {
        // The banner is released before the superclass teardown runs.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
