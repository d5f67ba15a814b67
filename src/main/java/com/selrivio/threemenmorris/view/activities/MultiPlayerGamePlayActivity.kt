/*
 * Runs a two-player game on one device. Once the board view has a height, it creates a
 * GameController, turns touches on the board into placements or drags, and reacts to each applied
 * move by updating the scores, handing over the turn or showing a result. The touch handler and
 * the turn callbacks share two fields: inputEnabled, which gates the board, and selectedNode,
 * which holds the picked-up stone. Every touch path reads game!!, so a controller must exist
 * first. The restart and quit popups, the back button and the result popup all end in handleAction
 * codes, which close the screen, show an interstitial or relaunch the activity.
 */
package com.selrivio.threemenmorris.view.activities

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import analytics.Analytics
import app.animation.ButtonAnimator
import app.animation.PopupManager
import app.binding.ResultPopupBinding
import callback.Callback
import app.game.GameController
import com.selrivio.threemenmorris.R
import app.session.GameDataStore
import app.session.Logger
import util.SoundManager
import ui.TextStyler
import nativead.NativeAdAssets
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Node
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.model.SoundType

class MultiPlayerGamePlayActivity : BaseGamePlayActivity() {

    /**
     * Reports multi-player to the base class, while onBoardReady passes GameMode.MULTI_PLAYER to
     * the controller directly.
     */
    override val gameMode: GameMode
        get() = GameMode.MULTI_PLAYER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreen("Multi Player")

        // Set click listeners
        binding.ivLeaveGame.setOnClickListener { onLeaveGameClick() }
        binding.ivRestart.setOnClickListener { onRestartGameClick() }
        binding.ivPanelToggle.setOnClickListener { onHidePanelClick() }
    }

    private fun onLeaveGameClick() {
        // playThenRun lets the press animation play before the callback runs.
        ButtonAnimator.playThenRun(
            binding.ivLeaveGame, this,
            Callback { onBackPressed() }
        )
    }

    private fun onRestartGameClick() {
        // Opens the restart confirmation, whose quit button ends the game and leads to
        // handleAction(3).
        ButtonAnimator.playThenRun(
            binding.ivRestart, this,
            Callback { showActionPopup() }
        )
    }

    private fun onHidePanelClick() {
        // The toggle only hides the panel, and no path in this class shows it again.
        slideOutStatusPanel()
    }

    /**
     * A height of 0 means layout has not finished, so the method reposts itself every 20 ms with
     * no retry limit until the board is measured. Player one always moves first. game is assigned
     * before startGame, so touch handling, which reads game!!, finds a controller from then on.
     */
    override fun onBoardReady() {
        val boardH = binding.boardView.height
        if (boardH > 0) {
            val firstPlayer = Player.PLAYER_ONE
            val controller = GameController.create(
                this, binding.boardView, GameMode.MULTI_PLAYER, GameDataStore.getGameType(this), firstPlayer)
            this.game = controller
            controller.setPlayerOneName(getString(R.string.playerOneLabel))
            controller.setPlayerTwoName(getString(R.string.playerTwoLabel))
            controller.startGame()

            // The round label and both score labels are drawn once from the new controller's
            // values.
            showRound(controller.roundNumber)
            updateScoreLabels()

        } else {
            // The board has not been laid out yet; try again shortly
            binding.boardView.postDelayed({ onBoardReady() }, 20)
        }
    }

    /**
     * Every event is consumed, and any exception is logged and swallowed. selectedNode holds
     * the node picked up on ACTION_DOWN, and -1 means nothing is held.
     */
    override fun onTouchBoard(ev: MotionEvent): Boolean {
        try {
            when (ev.action) {

                MotionEvent.ACTION_DOWN -> {
                    // Any touch-down hides the status panel, even while input is disabled.
                    slideOutStatusPanel()

                    // inputEnabled gates board input. The turn callbacks set it to true, and it
                    // goes false as soon as a move starts, so a second move cannot begin while one
                    // is being applied.
                    if (!inputEnabled) {
                        // Dropping the held node here means a later MOVE or UP in the same gesture
                        // does nothing.
                        selectedNode = -1

                    } else {
                        // Once the match has a result, every touch-down is consumed without
                        // acting.
                        if (game!!.matchResult != null) {
                            selectedNode = -1
                            return true
                        }
                        // findNodeIndex gives -1 for a touch that lands on no node, and such
                        // touches fall through without effect.
                        val boardIndex = game!!.findNodeIndex(ev.x, ev.y)
                        if (boardIndex != -1) {
                            // While countPieces for the side to move is above zero, a tap places a
                            // stone. On an empty node it becomes Move(-1, index), with -1 as the
                            // origin, and animateMove runs it. A tap on an occupied node is
                            // consumed and changes nothing.
                            if (game!!.countPieces(game!!.currentPlayer) > 0) {
                                if (game!!.getNode(boardIndex).player == Player.NONE) {
                                    inputEnabled = false
                                    animateMove(Move(-1, boardIndex))
                                }
                                return true
                            }
                            // Otherwise a touch on one of the current player's own stones picks it
                            // up for dragging. A touch on any other node leaves selectedNode as it
                            // was.
                            if (game!!.getPlayerAt(boardIndex) == game!!.currentPlayer) {
                                selectedNode = boardIndex
                                return true
                            }
                        }
                    }

                }

                MotionEvent.ACTION_MOVE-> {
                    // Drags only while input is enabled, a node is held and that node still
                    // belongs to the side to move.
                    if (inputEnabled && selectedNode >= 0) {
                        val piece = game!!.getPlayerAt(selectedNode)
                        if (piece == game!!.currentPlayer) {
                            if (game!!.matchResult != null) {
                                return true
                            }
                            // The stone stays centred under the finger until it is released.
                            val view: View = game!!.getNodeView(selectedNode)!!
                            // For example, a finger at x 500 with stoneSize 80 puts view.x at 460.
                            view.x = ev.x - game!!.stoneSize / 2
                            view.y = ev.y - game!!.stoneSize / 2
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // A touch-up with nothing held ends the gesture here.
                    if (selectedNode == -1) {
                        return true
                    }
                    if (game!!.matchResult != null) {
                        return true
                    }
                    val nodeIndex = game!!.findNodeIndex(ev.x, ev.y)
                    // A drop outside any node, or back on the origin, snaps the stone to its
                    // node's centre. For example, node.x 300 with stoneSize 80 gives view.x 260.
                    if (nodeIndex == -1 || nodeIndex == selectedNode) {
                        val node: Node = game!!.getNode(selectedNode)
                        val view: View = node.stoneView()!!
                        view.x = node.x - game!!.stoneSize / 2
                        view.y = (node.y - game!!.stoneSize / 2).toFloat()
                        selectedNode = -1
                        return true
                    }
                    val move = Move(selectedNode, nodeIndex)
                    // Only a valid move onto an empty node is applied. inputEnabled is cleared
                    // before makeMove, and onMoveApplied then either hands over the turn or shows
                    // the result.
                    if (game!!.isValidMove(move)) {
                        // isValidMove can pass while the target still holds a stone. That case
                        // only snaps the stone back and applies nothing.
                        val player = game!!.getPlayerAt(nodeIndex)
                        if (player == Player.NONE) {
                            inputEnabled = false
                            game!!.makeMove(move)
                            onMoveApplied(move)
                        } else {
                            val node: Node = game!!.getNode(selectedNode)
                            val view: View = node.stoneView()!!
                            view.x = node.x - game!!.stoneSize / 2
                            view.y = (node.y - game!!.stoneSize / 2).toFloat()
                        }
                    } else {
                        // An invalid move also returns the stone to the centre of its own node.
                        val node: Node = game!!.getNode(selectedNode)
                        val view: View? = node.stoneView()
                        view!!.x = (node.x - game!!.stoneSize / 2).toFloat()
                        view.y = (node.y - game!!.stoneSize / 2).toFloat()
                    }
                    // The held node is cleared after every drop that reaches this point, whether
                    // or not a move was applied.
                    selectedNode = -1
                }
            }
        } catch (e: Exception) {
            // The exception is logged under this class's simple name, and the event is still
            // reported as consumed.
            Logger.logException(this::class.java.simpleName, e)
        }
        return true
    }

    /**
     * Builds and shows the end-of-match popup and plays the win sound each time it is called. The
     * primary button hides the popup and calls handleAction(3), and the secondary button hides it
     * and calls handleAction(2).
     */
    private fun showResultPopup() {
        val resultBinding = ResultPopupBinding.inflate(this.layoutInflater, binding.popupContainer, false)
        val resultText = resultBinding.resultText
        val beatingPoints = resultBinding.beatingPoints
        TextStyler.styleText(resultText, this)

        val resultSubText = resultBinding.resultSubText
        val ivResultStatus = resultBinding.ivResultStatus
        // INVISIBLE keeps the status image's space in the layout even though the image is hidden.
        ivResultStatus.visibility = View.INVISIBLE

        val primaryButton = resultBinding.primaryButton as Button
        primaryButton.text = resources.getString(R.string.resultPrimaryCta)
        TextStyler.styleButton(primaryButton, this)

        TextStyler.styleText(resultSubText, this)
        TextStyler.styleText(beatingPoints, this)

        primaryButton.setOnClickListener {
            hidePopup()
            handleAction(3)
        }

        SoundManager.play(SoundType.WIN_GAME)
        ivResultStatus.setImageDrawable(resources.getDrawable(R.drawable.resultStatus))

        // Any non-null result other than PLAYER_ONE_WIN shows the player-two text.
        if (game!!.matchResult == GameResult.PLAYER_ONE_WIN) {
            resultText.text = resources.getString(R.string.playerOneWins)
        } else {
            resultText.text = resources.getString(R.string.playerTwoWins)
            // The subtitle is set only when player two wins. It shows playerTwoScore, then playerOneScore,
            // the same values shown in playerTwoScore and playerOneScore.
            val playerTwoScore = game!!.playerTwoScore
            resultSubText.text = resources.getString(R.string.scoreLabel) + " " + playerTwoScore + " - " + game!!.playerOneScore
        }

        // The popup is attached to the container before the scale-in starts, and the container
        // becomes visible afterwards.
        binding.popupContainer.addView(resultBinding.root)
        val container = resultBinding.clResultViewRoot
        PopupManager.showPopupScaleIn(container)
        binding.popupContainer.visibility = View.VISIBLE
        resultBinding.secondaryButton.setOnClickListener {
            hidePopup()
            handleAction(2)
        }
    }

    /**
     * Slides the panel down by its own height over 500 ms. fillAfter holds it at the end position
     * until onAnimationEnd sets GONE and clears the animation. A second call during those 500 ms
     * restarts the slide, because the panel stays VISIBLE until the end callback runs.
     */
    private fun slideOutStatusPanel() {
        if (binding.statusPanel.visibility == View.VISIBLE) {
            val anim = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
            )

            anim.duration = 500
            anim.fillAfter = true
            anim.isFillEnabled = true
            binding.statusPanel.startAnimation(anim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    binding.statusPanel.visibility = View.GONE
                    binding.statusPanel.clearAnimation()
                }
            })
        }
    }

    /**
     * Shows the restart confirmation. If the old popup root still has a parent, a new popup is
     * inflated so that a detached view can be added to the container. The native ad is refilled
     * each time the popup opens.
     */
    private fun showActionPopup() {
        hidePopup()
        if (popupBinding!!.root.parent != null) {
            inflatePopup()
        }
        adManager.populateNativeAd(
            popupBinding!!.nativeAdView, NativeAdAssets(
                popupBinding!!.adMedia,
                popupBinding!!.adHeadline,
                popupBinding!!.adCallToAction,
                popupBinding!!.adAppIcon,
                popupBinding!!.adStars,
                popupBinding!!.adAdvertiser
            )
        )
        TextStyler.styleText(popupBinding!!.tvActionMsg, this)
        TextStyler.styleText(popupBinding!!.tvQuitCTA, this)
        TextStyler.styleText(popupBinding!!.tvPauseCTA, this)

        popupBinding!!.tvPauseCTA.visibility = View.VISIBLE

        popupBinding!!.tvActionMsg.text = resources.getString(R.string.restartConfirmMessage)
        popupBinding!!.tvQuitCTA.text = resources.getString(R.string.quitCta)
        popupBinding!!.tvPauseCTA.text = resources.getString(R.string.pauseCta)

        // Quit ends the game, logs a "Restarted" event whose label is "RS" followed by the game
        // type id and the level id, and then takes action 3. This order means quitGame runs before
        // the ids are read for the label.
        popupBinding!!.tvQuitCTA.setOnClickListener { v: View ->
            ButtonAnimator.playThenRun(popupBinding!!.tvQuitCTA, this, Callback {
                try {
                    hidePopup()
                    game!!.quitGame()
                    Analytics.logEvent(
                        "MultiPlayerResult",
                        "MultiPlayerResult", "Restarted", "RS" + game!!.gameType.id() + game!!.level.id()
                    )
                    handleAction(3)
                } catch (ex: Exception) {
                    Logger.logException(SinglePlayerGamePlayActivity::class.java.simpleName, ex)
                }
            })
        }

        // Close and pause both only hide the popup and leave the game running.
        popupBinding!!.ivActionClose.setOnClickListener { v: View ->
            ButtonAnimator.playThenRun(popupBinding!!.ivActionClose, this, Callback { hidePopup() })
        }

        popupBinding!!.tvPauseCTA.setOnClickListener { v: View? ->
            ButtonAnimator.playThenRun(
                popupBinding!!.tvPauseCTA, this, Callback { this.hidePopup() })
        }

        binding.popupContainer.addView(popupBinding!!.root)
        PopupManager.showPopupScaleIn(popupBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Shows the quit confirmation. It inflates the popup when none exists yet or when the old root
     * is still attached, and any exception is logged instead of thrown.
     */
    private fun showActionPopupSafely() {
        try {
            hidePopup()
            if(popupBinding == null) {
                inflatePopup()
            } else if (popupBinding!!.root.parent != null) {
                inflatePopup()
            }
            adManager.populateNativeAd(
                popupBinding!!.nativeAdView, NativeAdAssets(
                    popupBinding!!.adMedia,
                    popupBinding!!.adHeadline,
                    popupBinding!!.adCallToAction,
                    popupBinding!!.adAppIcon,
                    popupBinding!!.adStars,
                    popupBinding!!.adAdvertiser
                )
            )

            TextStyler.styleText(popupBinding!!.tvActionMsg, this)
            TextStyler.styleText(popupBinding!!.tvPauseCTA, this)
            TextStyler.styleText(popupBinding!!.tvQuitCTA, this)

            popupBinding!!.tvPauseCTA.visibility = View.VISIBLE
            popupBinding!!.tvActionMsg.text = resources.getString(R.string.quitConfirmMessage)
            popupBinding!!.tvQuitCTA.text = resources.getString(R.string.quitCta)
            popupBinding!!.tvPauseCTA.text = resources.getString(R.string.pauseCta)
            // Here the "LeftInMiddle" event is logged before quitGame, with the "LIM" prefix
            // before the type and level ids, and then action 2 follows.
            popupBinding!!.tvQuitCTA.setOnClickListener { v ->
                ButtonAnimator.playThenRun(popupBinding!!.tvQuitCTA, this, Callback {
                    hidePopup()
                    Analytics.logEvent(
                        "MultiPlayerResult",
                        "MultiPlayerResult", "LeftInMiddle", "LIM" + game!!.gameType.id() + game!!.level.id()
                    )
                    game!!.quitGame()
                    handleAction(2)
                })
            }
            popupBinding!!.ivActionClose.setOnClickListener { v ->
                ButtonAnimator.playThenRun(popupBinding!!.ivActionClose, this, Callback { hidePopup() })
            }
            popupBinding!!.tvPauseCTA.setOnClickListener { v ->
                ButtonAnimator.playThenRun(popupBinding!!.tvPauseCTA, this, Callback { hidePopup() })
            }
            binding.popupContainer.addView(popupBinding!!.root)
            PopupManager.showPopupScaleIn(popupBinding!!.clActionPopupRoot)
            binding.popupContainer.visibility = View.VISIBLE
        } catch (e: Exception) {
            Logger.logException(this::class.java.simpleName, e)
        }
    }

    private fun clearKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Action codes: 1 clears keep-screen-on and finishes. Actions 2 and 3 show an interstitial
     * with arguments 1 and 4. Action 4 relaunches this screen. Action 5 handles back during play.
     * Any other value does nothing.
     */
    override fun handleAction(action: Int) {
        try {
            when (action) {
                1 -> {
                    clearKeepScreenOn()
                    finish()
                }

                2 -> showActionInterstitial(1)

                3 -> showActionInterstitial(4)

                4 -> {
                    clearKeepScreenOn()
                    // Relaunching starts a fresh instance, which builds a new controller in its
                    // own onBoardReady, before this instance finishes.
                    val intent = Intent(this, MultiPlayerGamePlayActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                5 -> {
                    // With a finished match, back goes to action 2. Otherwise the quit
                    // confirmation is shown.
                    if (game!!.matchResult != null) {
                        handleAction(2)

                    } else {
                        showActionPopupSafely()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(this::class.java.simpleName, e)
        }
    }

    /**
     * Back is ignored while an ad or the overlay is visible, or before onBoardReady has created
     * the controller.
     */
    override fun onBackPressed() {
        if(isAdViewVisible || binding.overlayView.visibility == View.VISIBLE) {
            return
        }
        if (game == null) {
            return
        }
        // After the match, back with a popup open leads to action 2 and without one finishes
        // through action 1. During play, back first closes an open popup and otherwise asks to
        // quit.
        if (game!!.matchResult != null) {
            if (binding.popupContainer.visibility == View.VISIBLE) {
                handleAction(2)
            } else {
                handleAction(1)
            }

        } else {
            if (binding.popupContainer.visibility == View.VISIBLE) {
                hidePopup()
            } else {
                handleAction(5)
            }
        }
    }

    override fun onPlayerOneTurn() {
        // In this class, only the two turn callbacks set inputEnabled back to true. Each one also
        // swaps the active and inactive background and icon between the two sides.
        inputEnabled = true
        binding.playerOneBackground.background = resources.getDrawable(R.drawable.playerOneActiveBackground)
        binding.playerTwoBackground.background = resources.getDrawable(R.drawable.inactiveBackground)
        binding.playerOneIcon.setImageDrawable(resources.getDrawable(R.drawable.playerOneIconActive))
        binding.playerTwoIcon.setImageDrawable(resources.getDrawable(R.drawable.playerTwoIconInactive))
    }

    override fun onPlayerTwoTurn() {
        inputEnabled = true
        binding.playerOneBackground.background = resources.getDrawable(R.drawable.inactiveBackground)
        binding.playerTwoBackground.background = resources.getDrawable(R.drawable.playerTwoActiveBackground)
        binding.playerOneIcon.setImageDrawable(resources.getDrawable(R.drawable.playerOneIconInactive))
        binding.playerTwoIcon.setImageDrawable(resources.getDrawable(R.drawable.playerTwoIconActive))
    }

    /**
     * matchResult is checked before roundResult, so the result popup wins when both are set.
     * currentPlayer holds the side to move, and it decides which turn highlight is shown.
     */
    override fun onMoveApplied(move: Move) {
        // Neither result branch re-enables input, so the board stays locked after a finished round
        // or match unless other code turns input back on.
        if (game!!.matchResult != null) {
            updateScoreLabels()
            showResultPopup()

        } else if (game!!.roundResult != null) {
            updateScoreLabels()
            showResult()

        } else if (game!!.currentPlayer == Player.PLAYER_ONE) {
            onPlayerOneTurn()
        } else {
            onPlayerTwoTurn()
        }
    }

    /**
     * Only the " : count" suffix is coloured, because the span starts at the label length. For
     * example, "P1" with playerOneScore 3 gives "P1 : 3", and the span covers indices 2 to 6.
     */
    fun updateScoreLabels() {
        // run scopes player one's locals so that the same names can be declared again for player
        // two below. Prefixing the text with "" makes it a String before the name and score are
        // appended.
        run {
            val text = "" + game!!.playerOneName + " : " + game!!.playerOneScore
            val ssbuilder = SpannableString(text)
            var color = resources.getColor(R.color.scoreHighlight)
            var fcs = ForegroundColorSpan(color)
            ssbuilder.setSpan(fcs, game!!.playerOneName.length, ssbuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.playerOneScore.text = ssbuilder
        }

        var text = "" + game!!.playerTwoName + " : " + game!!.playerTwoScore
        var ssbuilder = SpannableString(text)
        var color = resources.getColor(R.color.scoreHighlight)
        val fcs = ForegroundColorSpan(color)
        // The span starts at the name length, so only the " : score" part is coloured, for example
        // indices 2 to 6 for "P2 : 4".
        ssbuilder.setSpan(fcs, game!!.playerTwoName.length, ssbuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.playerTwoScore.text = ssbuilder
    }

}
