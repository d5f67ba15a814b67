/*
 * Online-play menu screen: onCreate styles the buttons and wires them to SDK screens. These are
 * the opponent picker, invitation inbox, quick match, leaderboard, match results and profile
 * editor, each started under its own request code, and all but the profile button behind a
 * connectivity check. It also shows a banner ad, and a deeplink extra can send it straight to the
 * inbox or a shared room. onResume fills the player card from the SDK's current user.
 * onActivityResult routes results by request code: a match room id returned from the picker, inbox
 * or quick match starts OnlineGamePlayActivity under 9007, and that activity's result 104 goes
 * back to the SDK's play-again handling.
 */
package com.selrivio.threemenmorris.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.selrivio.threemenmorris.R;
import app.session.ImageCache;
import ui.TextStyler;
import analytics.Analytics;
import com.selrivio.threemenmorris.model.GameType;
import com.google.android.gms.ads.AdView;

public class OnlineDashboardActivity extends BaseActivity {
    /**
     * Banner ad view, kept so the lifecycle callbacks can resume, pause and destroy it; their null
     * checks cover findViewById having returned null.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the layout is set, so the screen is built in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achivements_layout);
        Analytics.INSTANCE.logScreen("OnlineModeScreen");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        adView = findViewById(R.id.adView);

        TextView quickGameTextView=findViewById(R.id.quick_game);
        TextStyler.INSTANCE.styleText(quickGameTextView,OnlineDashboardActivity.this);
        TextView leaderBoardTextView=findViewById(R.id.leaderboard);
        TextView matchResultsTextView=findViewById(R.id.match_results);
        TextStyler.INSTANCE.styleText(leaderBoardTextView,OnlineDashboardActivity.this);
        TextStyler.INSTANCE.styleText(matchResultsTextView,OnlineDashboardActivity.this);
        TextView editProfileButton=findViewById(R.id.btn_play);
        TextStyler.INSTANCE.styleText(editProfileButton,OnlineDashboardActivity.this);
        // The player card stays hidden until showUserInfo, run from onResume, gets a non-null
        // user.
        findViewById(R.id.cl_user).setVisibility(View.INVISIBLE);

        TextView createGameTextView=findViewById(R.id.invite_game);
        TextView joinGameTextView=findViewById(R.id.check_invitations);
        TextStyler.INSTANCE.styleText(createGameTextView,OnlineDashboardActivity.this);
        TextStyler.INSTANCE.styleText(joinGameTextView,OnlineDashboardActivity.this);

        createGameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection a long toast is shown and nothing is launched; the other
                // buttons repeat this check, apart from the profile editor.
                if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                    Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                    return;
                }
                // Request code 9001 marks the opponent picker; onActivityResult treats it, 9002
                // and 9003 alike as sources of a match room.
                Intent i = SelriVioSDK.getInstance().multiplayerClient(OnlineDashboardActivity.this).getSelectOpponentsIntent();
                startActivityForResult(i, 9001);
                Analytics.INSTANCE.logEvent("PlayWithFriendsClick","PlayWithFriendsClick","PlayWithFriendsClick");
            }
        });
        joinGameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                    Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                    return;
                }
                // Both deeplink branches below also use 9003, so their results take the same path
                // as the inbox's.
                Intent i = SelriVioSDK.getInstance().multiplayerClient(OnlineDashboardActivity.this).getInvitationInboxIntent();
                startActivityForResult(i, 9003);
                Analytics.INSTANCE.logEvent("CheckInvitationClick","CheckInvitationClick","CheckInvitationClick");
            }
        });

        leaderBoardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                    Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                    return;
                }
                Intent leaderBoardIntent= SelriVioSDK.getInstance().leaderboardClient(OnlineDashboardActivity.this).getLeaderBoardIntent();
                // Neither 9004 nor the match results code 9008 has a branch in onActivityResult,
                // so their results are ignored unless the result code is 103.
                startActivityForResult(leaderBoardIntent, 9004);
                Analytics.INSTANCE.logEvent("LeaderboardClick","LeaderboardClick","LeaderboardClick");
            }
        });

        quickGameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                    Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                    return;
                }
                Intent quickIntent = SelriVioSDK.getInstance().multiplayerClient(OnlineDashboardActivity.this).getQuickMatchRoomIntent();
                startActivityForResult(quickIntent, 9002);
                Analytics.INSTANCE.logEvent("QuickGameClick","QuickGameClick","QuickGameClick");
            }
        });
        matchResultsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                    Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                    return;
                }
                Intent onlineResultIntent = SelriVioSDK.getInstance().onlineMatchResultClient(OnlineDashboardActivity.this).getMatchResultsIntent();
                startActivityForResult(onlineResultIntent, 9008);
                Analytics.INSTANCE.logEvent("OnlineMatchResultsClick","OnlineMatchResultsClick","OnlineMatchResultsClick");
            }
        });

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched with no connectivity check; like any request here, a result code of 103
                // from it hides the player card.
                Intent editProfileIntent = SelriVioSDK.getInstance().userClient(OnlineDashboardActivity.this).getProfileEditIntent();
                startActivityForResult(editProfileIntent, 9009);

            }
        });
        getAdManager().showBannerAd(this, adView);

        // deeplink 1 opens the invitation inbox, 2 opens a shared room given by "rid"
        if(getIntent().hasExtra("deeplink") && getIntent().getIntExtra("deeplink", 1)==1){
            // Returning here skips nothing else, since the deeplink handling is the last step of
            // onCreate.
            if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                return;
            }
            Intent i = SelriVioSDK.getInstance().multiplayerClient(OnlineDashboardActivity.this).getInvitationInboxIntent();
            startActivityForResult(i, 9003);
            Analytics.INSTANCE.logEvent("CheckInvitationDeeplink","CheckInvitationDeeplink","CheckInvitationDeeplink");
        } else if(getIntent().hasExtra("deeplink") &&
                getIntent().getIntExtra("deeplink", 1)==2 &&
                getIntent().hasExtra("rid")){
            if(!ImageCache.INSTANCE.isNetworkConnected(OnlineDashboardActivity.this)){
                Toast.makeText(OnlineDashboardActivity.this,getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                return;
            }
            // A deeplink of 2 with no rid extra matches neither branch and opens nothing; the
            // shared room reuses 9003, so a returned match room id starts play just as from the
            // inbox.
            Intent i = SelriVioSDK.getInstance().multiplayerClient(OnlineDashboardActivity.this).getSharedRoomIntent(getIntent().getStringExtra("rid"));
            startActivityForResult(i, 9003);
            Analytics.INSTANCE.logEvent("CheckInvitationDeeplink","CheckInvitationDeeplink","CheckInvitationDeeplink");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null){adView.resume();}
        // Refreshed on every resume, so the card reflects the SDK's current user whenever the
        // screen returns to the front.
        showUserInfo(SelriVioSDK.getInstance().getUser());
    }

    @Override
    public void onPause() {
        // The banner is paused before, and destroyed before, the activity's own pause and destroy.
        if(adView != null){adView.pause();}
        super.onPause();
    }

    @Override
    public View getAdView() {
        // Hands the base class the appopen_ad_loader_view from the layout; the banner adView is
        // handled separately.
        return findViewById(R.id.appopen_ad_loader_view);
    }

    @Override
    public void onDestroy() {
        if(adView != null){adView.destroy();}
        super.onDestroy();

    }

    private void showUserInfo(User user){
        if(user != null){
            findViewById(R.id.cl_user).setVisibility(View.VISIBLE);
            // leaderBoardData(true) is fetched on each call; when it is null the score line is
            // hidden rather than shown empty, and with a score of 120 it reads the online_score
            // string, a space, then 120.
            LeaderBoardData leaderBoardData = SelriVioSDK.getInstance().leaderboardClient(OnlineDashboardActivity.this).leaderBoardData(true);
            ((TextView) findViewById(R.id.tv_user_name)).setText(user.getPlayerName());
            TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_user_name),OnlineDashboardActivity.this);
            SDKUiUtils.loadPlayerImage((ImageView) findViewById(R.id.iv_player), OnlineDashboardActivity.this, user.getPlayerImg());
            if(leaderBoardData != null) {
                findViewById(R.id.tv_user_score).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_user_score)).setText(getResources().getString(R.string.online_score) + " " + leaderBoardData.getScore());
            }else{
                findViewById(R.id.tv_user_score).setVisibility(View.INVISIBLE);
            }
        }else{
            findViewById(R.id.cl_user).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 103 is checked first and for any request code, and it only hides the player
        // card instead of routing the result.
        if(resultCode == 103){
            showUserInfo(null);
        }else if(requestCode == 9001 || requestCode == 9003 || requestCode == 9002){
            // Play starts only for RESULT_OK with match_room_id; the returned extras are copied
            // before game_type and Provider are set, so those two override any same-named extras
            // from the SDK.
            if (resultCode == Activity.RESULT_OK && intent.hasExtra("match_room_id")) {
                Intent i = new Intent(OnlineDashboardActivity.this, OnlineGamePlayActivity.class);
                i.putExtras(intent.getExtras() != null ? intent.getExtras() : new Bundle());
                i.putExtra("game_type", GameType.TYPE_ONE.id());
                i.putExtra("Provider", 1);
                // Started for a result under 9007 so the play-again branch below can catch its
                // result code 104.
                startActivityForResult(i, 9007);
            }
        }else if(requestCode == 9007 && resultCode == 104){
            // The game activity's returned intent is passed to the SDK as it is, to settle the
            // play-again request.
            SelriVioSDK.getInstance().multiplayerClient(OnlineDashboardActivity.this).resolvePlayAgainRequest(intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
