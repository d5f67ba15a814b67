/*
 * Shows the player's stored Bluetooth game history as a list, together with total, win, loss and
 * draw counts. onCreate does all the work in one pass: it inflates the layout, logs the screen,
 * loads a banner ad and styles the labels. It then seeds a list with one placeholder score and
 * hands it to BluetoothScoreStore.loadScores. The draw count is not read from the store; it is
 * worked out from the total minus the store's win and loss counters.
 */
package com.selrivio.threemenmorris.view.activities

import adapter.BluetoothScoreAdapter
import analytics.Analytics
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import binding.BluetoothCareerBinding
import com.selrivio.threemenmorris.model.BluetoothGameScore
import app.prefs.BluetoothScoreStore
import ui.TextStyler

/**
 * Bluetooth Career screen.
 * Shows the stored Bluetooth game results and the total, win, loss and draw counts.
 */
class BluetoothCareerActivity : BaseActivity() {
    private lateinit var binding: BluetoothCareerBinding

    /**
     * The ad loader view that BaseActivity uses. It reads the lateinit binding, so accessing it
     * before onCreate assigns binding throws.
     */
    override val adView: View get() = binding.layoutAppopenAdLoader.appopenAdLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BluetoothCareerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.logScreen("BluetoothCareer")

        adManager.loadBannerAd(this, binding.bannerAdBluetoothCareerContainer)

        // Apply text styling
        TextStyler.styleText(binding.tvBTTotalGamesHeading, this)
        TextStyler.styleText(binding.tvBTWinCountHeading, this)
        TextStyler.styleText(binding.tvBTLostCountHeading, this)
        TextStyler.styleText(binding.tvBTDrawCountHeading, this)
        TextStyler.styleText(binding.tvBTTotalGames, this)
        TextStyler.styleText(binding.tvBTWinCount, this)
        TextStyler.styleText(binding.tvBTLostCount, this)
        TextStyler.styleText(binding.tvBTDrawCount, this)
        TextStyler.styleText(binding.tvBTResultsHeading, this)

        // Setup RecyclerView
        binding.rvBTResults.layoutManager = LinearLayoutManager(this)
        binding.rvBTResults.setHasFixedSize(true)

        // Load Bluetooth scores
        val scores = ArrayList<BluetoothGameScore>()
        // The placeholder sits at index 0 of the list passed to loadScores, and the total below
        // subtracts one to leave it out.
        scores.add(BluetoothGameScore()) // First entry is not a played game
        val loadedScores = BluetoothScoreStore.loadScores(scores)

        // The returned list is assumed to still hold the placeholder, so an empty history yields
        // size 1 and a total of 0.
        val totalGames = loadedScores.size - 1 // Exclude the first entry
        val wins = BluetoothScoreStore.wincount
        val losses = BluetoothScoreStore.losscount
        // Draws are not stored but derived. For example, 11 entries give 10 games, and with 4 wins
        // and 3 losses that leaves 3 draws.
        val draws = totalGames - wins - losses

        binding.tvBTTotalGames.text = totalGames.toString()
        binding.tvBTWinCount.text = wins.toString()
        binding.tvBTLostCount.text = losses.toString()
        binding.tvBTDrawCount.text = draws.toString()

        // The adapter gets the full list, placeholder included, so BluetoothScoreAdapter decides
        // how index 0 is shown.
        binding.rvBTResults.adapter = BluetoothScoreAdapter(this, loadedScores)
    }
}
