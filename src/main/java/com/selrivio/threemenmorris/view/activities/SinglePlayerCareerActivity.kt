/*
 * Shows the player's win and loss counts against the computer for two game types and three levels,
 * and offers a button that opens online match results. onCreate inflates the binding, loads a
 * banner ad and logs a screen view. It then fills both stat tables from GameDataStore and wires
 * the button. Each populate method styles its views with TextStyler before writing the counts. The
 * match results path checks the network first, launches the SDK intent, and records a first-time
 * analytics event only once per stored preference.
 */
package com.selrivio.threemenmorris.view.activities

import analytics.Analytics
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameType
import app.binding.ActivitySinglePlayerCareerBinding
import com.selrivio.threemenmorris.R
import app.session.GameDataStore
import app.session.ImageCache
import ui.TextStyler

class SinglePlayerCareerActivity : BaseActivity() {

    /**
     * Assigned in onCreate before anything else reads it, so the adView getter and both populate
     * methods must not run before onCreate.
     */
    private lateinit var binding: ActivitySinglePlayerCareerBinding

    /**
     * Gives the base class the app-open ad loader view that is nested inside this screen's layout.
     */
    override val adView: View get() = binding.appopenAdLoader.appopenAdLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySinglePlayerCareerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView so the banner container is already part of the shown layout.
        adManager.loadBannerAd(this, binding.bannerAdSinglePlayerStatsContainer)

        Analytics.sendScreenView("SinglePlayerLeader")
        // Both tables are read once at creation, so counts changed elsewhere show only when the
        // activity is created again.
        populateTypeOneStats()
        populateTypeTwoStats()

        binding.btnMatchHistory.setOnClickListener {
            onMatchResultsClick()
        }
    }

    /**
     * Styles the TYPE_ONE table, plus the match history header and button, then writes one win and
     * one loss count per level.
     */
    private fun populateTypeOneStats() {
        TextStyler.applyStyle(binding.tvOnlineMatchHistory, this)
        TextStyler.applyStyle(binding.btnMatchHistory, this)
        TextStyler.applyStyle(binding.tvPlayWithComputerStats, this)
        TextStyler.applyStyle(binding.tvThreeMenGameType, this)
        TextStyler.applyStyle(binding.tvThreeMenEasy, this)
        TextStyler.applyStyle(binding.tvThreeMenMedium, this)
        TextStyler.applyStyle(binding.tvThreeMenHard, this)
        TextStyler.applyStyle(binding.tvThreeMenEasyWinCount, this)
        TextStyler.applyStyle(binding.tvThreeMenEasyLostCount, this)
        TextStyler.applyStyle(binding.tvThreeMenMediumWinCount, this)
        TextStyler.applyStyle(binding.tvThreeMenMediumLostCount, this)
        TextStyler.applyStyle(binding.tvThreeMenHardWinCount, this)
        TextStyler.applyStyle(binding.tvThreeMenHardLostCount, this)

        // Populate values
        val type = GameType.TYPE_ONE

        // Each cell is a separate store lookup for a type and level pair, converted with toString,
        // so a stored count of 3 shows as "3".
        binding.tvThreeMenEasyWinCount.text = GameDataStore.getWinCount(this, type, GameLevel.EASY).toString()
        binding.tvThreeMenEasyLostCount.text = GameDataStore.getLoseCount(this, type, GameLevel.EASY).toString()

        binding.tvThreeMenMediumWinCount.text = GameDataStore.getWinCount(this, type, GameLevel.MEDIUM).toString()
        binding.tvThreeMenMediumLostCount.text = GameDataStore.getLoseCount(this, type, GameLevel.MEDIUM).toString()

        binding.tvThreeMenHardWinCount.text = GameDataStore.getWinCount(this, type, GameLevel.HARD).toString()
        binding.tvThreeMenHardLostCount.text = GameDataStore.getLoseCount(this, type, GameLevel.HARD).toString()
    }

    /**
     * Mirrors populateTypeOneStats for TYPE_TWO, using the tvUcTas views, with no shared header
     * views.
     */
    private fun populateTypeTwoStats() {
        TextStyler.applyStyle(binding.tvUcTasGameType, this)
        TextStyler.applyStyle(binding.tvUcTasEasy, this)
        TextStyler.applyStyle(binding.tvUcTasEasyWinCount, this)
        TextStyler.applyStyle(binding.tvUcTasEasyLostCount, this)
        TextStyler.applyStyle(binding.tvUcTasMedium, this)
        TextStyler.applyStyle(binding.tvUcTasMediumWinCount, this)
        TextStyler.applyStyle(binding.tvUcTasMediumLostCount, this)
        TextStyler.applyStyle(binding.tvUcTasHard, this)
        TextStyler.applyStyle(binding.tvUcTasHardWinCount, this)
        TextStyler.applyStyle(binding.tvUcTasHardLostCount, this)

        // Populate values
        val type = GameType.TYPE_TWO

        binding.tvUcTasEasyWinCount.text = GameDataStore.getWinCount(this, type, GameLevel.EASY).toString()
        binding.tvUcTasEasyLostCount.text = GameDataStore.getLoseCount(this, type, GameLevel.EASY).toString()

        binding.tvUcTasMediumWinCount.text = GameDataStore.getWinCount(this, type, GameLevel.MEDIUM).toString()
        binding.tvUcTasMediumLostCount.text = GameDataStore.getLoseCount(this, type, GameLevel.MEDIUM).toString()

        binding.tvUcTasHardWinCount.text = GameDataStore.getWinCount(this, type, GameLevel.HARD).toString()
        binding.tvUcTasHardLostCount.text = GameDataStore.getLoseCount(this, type, GameLevel.HARD).toString()
    }

    private fun onMatchResultsClick() {
        // check for internet connection
        if (!ImageCache.isNetworkConnected(this)) {
            Toast.makeText(this, resources.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
            return
        }

        // The result comes back to this activity tagged with request code 9008.
        startActivityForResult(
            SelriVioSDK.getInstance()
                .onlineMatchResultClient(this)
                .getMatchResultsIntent(),
            9008
        )

        Analytics.sendEvent("OnlineMatchResultsClick", "OnlineMatchResultsClick", "OnlineMatchResultsClick", "OnlineMatchResultsClick")

        // The stored flag makes the first-time event fire on the first online-results click only;
        // later clicks find it true and skip it.
        if (!Analytics.getBooleanPref(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
            Analytics.sendEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Result", "Result")
            Analytics.setBooleanPref(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
        }
    }
}
