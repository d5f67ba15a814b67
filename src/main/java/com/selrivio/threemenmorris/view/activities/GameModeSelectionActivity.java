/*
 * Screen where the player picks a game type and, in single-player mode, a difficulty level, then
 * starts GamePlayActivity. Each choice is saved through GameDataStore as soon as it is clicked,
 * with the level kept per game type, so onResume reads the stored type back and selectGameType
 * reloads that type's own level and redraws both highlights. The game mode arrives in the
 * launching intent and decides whether the level row is shown and whether a first-turn extra is
 * passed on. A banner ad is shown in onCreate and paused, resumed and destroyed along with the
 * activity.
 */
package com.selrivio.threemenmorris.view.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrivio.threemenmorris.R;
import ui.TextStyler;
import app.session.Logger;
import app.session.GameDataStore;
import analytics.Analytics;
import com.selrivio.threemenmorris.model.GameLevel;
import com.selrivio.threemenmorris.model.GameMode;
import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.Turn;
import com.google.android.gms.ads.AdView;

public class GameModeSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mirror what GameDataStore holds; gameType and gameLevel stay null until onResume calls
     * selectGameType.
     */
    private GameMode gameMode;
    private GameLevel gameLevel;
    private GameType gameType;
    private AdView adView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // Single player forwards first_turn from this screen's own intent, defaulting to
                // PLAYER_ONE's id 0; the multi-player branch sends no first_turn at all.
                if (gameMode == GameMode.SINGLE_PLAYER) {
                    Analytics.INSTANCE.logEvent("SinglePlayerAfterSelectionClick",
                            "SinglePlayerAfterSelectionClick",
                            "SinglePlayerAfterSelectionClick");
                    Intent intent = new Intent(this, GamePlayActivity.class);
                    // Extras carry enum ids, not the enums, and gameType is already set because
                    // onResume runs selectGameType before the screen takes clicks.
                    intent.putExtra("game_mode", gameMode.id());
                    intent.putExtra("game_type", gameType.id());
                    intent.putExtra("first_turn", getIntent().getIntExtra("first_turn", Turn.PLAYER_ONE.id()));
                    startActivity(intent);
                } else {
                    Analytics.INSTANCE.logEvent("MultiPlayerAfterSelectionClick",
                            "MultiPlayerAfterSelectionClick",
                            "MultiPlayerAfterSelectionClick");
                    Intent intent = new Intent(this, GamePlayActivity.class);
                    intent.putExtra("game_mode", gameMode.id());
                    intent.putExtra("game_type", gameType.id());
                    startActivity(intent);
                }
                break;
            case R.id.cl_three_men:
                selectGameType(GameType.TYPE_ONE);
                break;
            case R.id.cl_uc_tas:
                selectGameType(GameType.TYPE_TWO);
                break;
            case R.id.cl_easy:
                selectGameLevel(GameLevel.EASY);
                break;
            case R.id.cl_medium:
                selectGameLevel(GameLevel.MEDIUM);
                break;
            case R.id.cl_hard:
                selectGameLevel(GameLevel.HARD);
                break;
            default:
        }
    }

    /**
     * Order matters: gameType is assigned and saved first, because both the level lookup and
     * selectGameLevel read and write the level under the current type.
     */
    private void selectGameType(GameType type) {

        gameType = type;
        GameDataStore.INSTANCE.setGameType(this, gameType);
        // Levels are stored per type, so switching from one type to the other restores the level
        // last picked for that type.
        gameLevel = GameDataStore.INSTANCE.getGameLevel(this, gameType);
        if (gameType == GameType.TYPE_ONE) {
            findViewById(R.id.iv_three_selected).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_uc_tas_selected).setVisibility(View.INVISIBLE);
            findViewById(R.id.cl_three_men).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode_selected));
            findViewById(R.id.cl_uc_tas).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode));
        } else {
            findViewById(R.id.iv_three_selected).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_uc_tas_selected).setVisibility(View.VISIBLE);
            findViewById(R.id.cl_three_men).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode));
            findViewById(R.id.cl_uc_tas).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode_selected));
        }

        // Redraws the level row and saves the just-loaded level again under this type.
        selectGameLevel(gameLevel);
    }

    /**
     * Saves the level, then clears all three backgrounds before marking one, so exactly one row
     * keeps the selected background.
     */
    private void selectGameLevel(GameLevel level) {
        GameDataStore.INSTANCE.setGameLevel(this, gameType, level);
        gameLevel = level;
        findViewById(R.id.cl_easy).setBackground(getResources()
                .getDrawable(R.drawable.bg_game_mode));
        findViewById(R.id.cl_medium).setBackground(getResources()
                .getDrawable(R.drawable.bg_game_mode));
        findViewById(R.id.cl_hard).setBackground(getResources()
                .getDrawable(R.drawable.bg_game_mode));

        if (gameLevel == GameLevel.EASY) {
            findViewById(R.id.cl_easy).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode_selected));
            findViewById(R.id.iv_easy_selected).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_medium_selected).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_hard_selected).setVisibility(View.INVISIBLE);
        } else if (gameLevel == GameLevel.MEDIUM) {
            findViewById(R.id.cl_medium).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode_selected));
            findViewById(R.id.iv_easy_selected).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_medium_selected).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_hard_selected).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.cl_hard).setBackground(getResources()
                    .getDrawable(R.drawable.bg_game_mode_selected));
            findViewById(R.id.iv_easy_selected).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_medium_selected).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_hard_selected).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_mode_selection);

        setupActivity(true);

        // A launching intent without game_mode falls back to single player.
        gameMode = GameMode.valueOf(getIntent()
                .getIntExtra("game_mode", GameMode.SINGLE_PLAYER.id()));

        Analytics.INSTANCE.logScreen("GameModeSelection");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adView = (AdView) findViewById(R.id.adView);

        // Any exception from showing the banner is logged and dropped, so the rest of the screen
        // still sets up.
        try {
            getAdManager().showBannerAd(this, adView);
        } catch (Exception e) {
            Logger.INSTANCE.logException(GameModeSelectionActivity.class.getSimpleName(), e);
        }

        // Outside single player the three level rows turn invisible and keep their space, while
        // the heading is removed from the layout entirely.
        if (gameMode != GameMode.SINGLE_PLAYER) {
            findViewById(R.id.cl_easy).setVisibility(View.INVISIBLE);
            findViewById(R.id.cl_medium).setVisibility(View.INVISIBLE);
            findViewById(R.id.cl_hard).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_difficulty_level).setVisibility(View.GONE);
        }

        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_three_men), this);
        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_uc_tas), this);
        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_easy), this);
        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_medium), this);
        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_hard), this);
        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_game_mode), this);
        TextStyler.INSTANCE.styleText((TextView) findViewById(R.id.tv_difficulty_level), this);
        TextStyler.INSTANCE.styleButton((Button) findViewById(R.id.btn_start),
                this);

        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.cl_three_men).setOnClickListener(this);
        findViewById(R.id.cl_uc_tas).setOnClickListener(this);
        findViewById(R.id.cl_easy).setOnClickListener(this);
        findViewById(R.id.cl_medium).setOnClickListener(this);
        findViewById(R.id.cl_hard).setOnClickListener(this);

    }

    @Override
    public View getAdView() {
        // Returns the app-open loader view from this layout, which is a different view from the
        // banner adView.
        return findViewById(R.id.appopen_ad_loader_view);
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy; the null check covers a layout where the
        // view is missing.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // super runs first here, whereas onPause and onDestroy handle the banner before calling
        // super.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Reads the stored type on every resume, so the selection shown matches storage after
        // returning from the game or a restart.
        gameType = GameDataStore.INSTANCE.getGameType(this);
        selectGameType(gameType);
    }
}
