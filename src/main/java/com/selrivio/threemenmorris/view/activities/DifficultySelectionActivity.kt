/*
 * Lets the player pick a board type and, in single player, a difficulty, then opens the matching
 * gameplay screen. The mode arrives as an int intent extra. The type and the level for each type
 * are kept in GameDataStore, so every tap is saved at once and restored in onResume.
 * selectGameType always ends by calling selectGameLevel, because the level is stored per type and
 * needs the current gameType. Starting a game may first show an interstitial ad. The game screen
 * opens either when the ad closes or straight away when no ad is shown, and this screen then
 * finishes.
 */
package com.selrivio.threemenmorris.view.activities

import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import binding.DifficultySelectionBinding
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameType
import adcallbacks.AdCloseListener
import app.prefs.PreferencesStore
import com.selrivio.threemenmorris.R
import app.session.GameDataStore
import ui.TextStyler

/**
 * Game mode difficulty selection.
 * Handles game type selection (Type 1/Type 2), difficulty (Easy/Medium/Hard),
 * then starts the appropriate GamePlayActivity.
 */
class DifficultySelectionActivity : BaseActivity(), View.OnClickListener {
    /**
     * Screen state mirrored from the intent and GameDataStore. gameType must be set before
     * selectGameLevel runs, since that method dereferences it with !!.
     */
    private var gameMode: GameMode? = null
    private var gameType: GameType? = null
    private var gameLevel: GameLevel? = null
    private lateinit var binding: DifficultySelectionBinding

    override val adView: View get() = binding.layoutAppopenAdLoader.appopenAdLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DifficultySelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the extra is missing, the default id resolves to SINGLE_PLAYER, so the difficulty
        // row stays visible.
        gameMode = GameMode.valueOf(intent.getIntExtra("game_mode", GameMode.SINGLE_PLAYER.id()))

        Analytics.logScreen("GameModeSelection")

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        adManager.loadBannerAd(this, binding.bannerAdDifficultySelectionContainer)

        // Hide difficulty options when not in single player mode
        if (gameMode != GameMode.SINGLE_PLAYER) {
            // INVISIBLE keeps the hidden buttons' layout space, so the rest of the screen does not
            // shift. The level is still loaded and saved in this mode, just not shown.
            binding.btnEasy.visibility = View.INVISIBLE
            binding.btnMedium.visibility = View.INVISIBLE
            binding.btnHard.visibility = View.INVISIBLE
            // GONE, unlike the buttons above, also drops the heading's space.
            binding.tvDifficultyLevel.visibility = View.GONE
        }

        // Style text
        TextStyler.styleText(binding.tvThreeMen, this)
        TextStyler.styleText(binding.tvUcTas, this)
        TextStyler.styleText(binding.tvEasy, this)
        TextStyler.styleText(binding.tvMedium, this)
        TextStyler.styleText(binding.tvHard, this)
        TextStyler.styleText(binding.tvGameMode, this)
        TextStyler.styleText(binding.tvDifficultyLevel, this)
        TextStyler.styleButton(binding.btnSelectGameMode, this)

        // All six views share this activity as listener, and onClick tells them apart by view id.
        binding.btnSelectGameMode.setOnClickListener(this)
        binding.btnTypeOne.setOnClickListener(this)
        binding.btnTypeTwo.setOnClickListener(this)
        binding.btnEasy.setOnClickListener(this)
        binding.btnMedium.setOnClickListener(this)
        binding.btnHard.setOnClickListener(this)
    }

    /**
     * Runs after onCreate, so binding is ready. Re-reading the stored type here refreshes the
     * check marks after returning from another screen. This requires getGameType to return a
     * non-null value.
     */
    override fun onResume() {
        super.onResume()
        gameType = GameDataStore.getGameType(this)
        selectGameType(gameType!!)
    }

    override fun onClick(v: View) {
        val id = v.id
        when {
            id == R.id.btnTypeOne -> selectGameType(GameType.TYPE_ONE)
            id == R.id.btnTypeTwo -> selectGameType(GameType.TYPE_TWO)
            id == R.id.btnEasy -> selectGameLevel(GameLevel.EASY)
            id == R.id.btnMedium -> selectGameLevel(GameLevel.MEDIUM)
            id == R.id.btnHard -> selectGameLevel(GameLevel.HARD)
            id == R.id.btnSelectGameMode -> {
                val closeListener = object : AdCloseListener {
                    override fun onAdClosed() {
                        startGamePlay()
                    }
                }
                // The saved play count goes to showInterstitialAd, which decides whether an ad
                // shows now.
                val gameCount = PreferencesStore.getLong(this@DifficultySelectionActivity, "PREF_GAME_PLAY_COUNT")
                // A false result means no ad was shown, so the game starts at once. Otherwise it
                // starts only from onAdClosed, which avoids opening it twice.
                if (!adManager.showInterstitialAd(this@DifficultySelectionActivity, gameCount, closeListener)) {
                    startGamePlay()
                }
            }
        }
    }

    /**
     * Saves the type first, then loads the level saved for that type. Switching from type one to
     * type two can therefore change the highlighted difficulty to whatever was last chosen for
     * type two.
     */
    private fun selectGameType(type: GameType) {
        gameType = type
        GameDataStore.setGameType(this, type)
        gameLevel = GameDataStore.getGameLevel(this, type)

        if (gameType === GameType.TYPE_ONE) {
            binding.ivTypeOneCheck.visibility = View.VISIBLE
            binding.ivTypeTwoCheck.visibility = View.INVISIBLE
            binding.btnTypeOne.background = resources.getDrawable(R.drawable.bgOptionSelected)
            binding.btnTypeTwo.background = resources.getDrawable(R.drawable.bgOptionUnselected)
        } else {
            binding.ivTypeOneCheck.visibility = View.INVISIBLE
            binding.ivTypeTwoCheck.visibility = View.VISIBLE
            binding.btnTypeOne.background = resources.getDrawable(R.drawable.bgOptionUnselected)
            binding.btnTypeTwo.background = resources.getDrawable(R.drawable.bgOptionSelected)
        }
        // Requires getGameLevel to return non-null for this type. The call also re-saves that
        // level under the new type.
        selectGameLevel(gameLevel!!)
    }

    /**
     * Saves the level under the current gameType, then clears all three backgrounds before
     * highlighting one. Without the reset, a previously selected button would stay highlighted.
     */
    private fun selectGameLevel(type: GameLevel) {
        GameDataStore.setGameLevel(this, gameType!!, type)
        gameLevel = type

        binding.btnEasy.background = resources.getDrawable(R.drawable.bgOptionUnselected)
        binding.btnMedium.background = resources.getDrawable(R.drawable.bgOptionUnselected)
        binding.btnHard.background = resources.getDrawable(R.drawable.bgOptionUnselected)

        // Only EASY and MEDIUM are checked explicitly. Any other level falls to the last branch
        // and is shown as hard.
        if (gameLevel === GameLevel.EASY) {
            binding.btnEasy.background = resources.getDrawable(R.drawable.bgOptionSelected)
            binding.ivEasyCheck.visibility = View.VISIBLE
            binding.ivMediumCheck.visibility = View.INVISIBLE
            binding.ivHardCheck.visibility = View.INVISIBLE
        } else if (gameLevel === GameLevel.MEDIUM) {
            binding.btnMedium.background = resources.getDrawable(R.drawable.bgOptionSelected)
            binding.ivEasyCheck.visibility = View.INVISIBLE
            binding.ivMediumCheck.visibility = View.VISIBLE
            binding.ivHardCheck.visibility = View.INVISIBLE
        } else {
            binding.btnHard.background = resources.getDrawable(R.drawable.bgOptionSelected)
            binding.ivEasyCheck.visibility = View.INVISIBLE
            binding.ivMediumCheck.visibility = View.INVISIBLE
            binding.ivHardCheck.visibility = View.VISIBLE
        }
    }

    /**
     * The mode from the intent chooses the activity. Any mode other than SINGLE_PLAYER opens the
     * multiplayer screen.
     */
    private fun startGamePlay() {
        if (gameMode === GameMode.SINGLE_PLAYER) {
            Analytics.logEvent("SinglePlayerAfterSelectionClick", "SinglePlayerAfterSelectionClick", "SinglePlayerAfterSelectionClick")
            startActivity(Intent(this, SinglePlayerGamePlayActivity::class.java))
        } else {
            Analytics.logEvent("MultiPlayerAfterSelectionClick", "MultiPlayerAfterSelectionClick", "MultiPlayerAfterSelectionClick")
            startActivity(Intent(this, MultiPlayerGamePlayActivity::class.java))
        }
        // Finishing removes this screen from the back stack, so Back from the game does not return
        // here.
        finish()
    }
}
