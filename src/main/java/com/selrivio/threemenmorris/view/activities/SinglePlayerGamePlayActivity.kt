/*
 * Runs a single-player match in which the human plays PLAYER_ONE against a computer playing
 * PLAYER_TWO. onBoardReady creates the game controller once the board has a height and picks the
 * opening side at random. Turns then alternate: onPlayerOneTurn enables touch input, and
 * onPlayerTwoTurn disables it and computes the computer's move on a background thread. After a
 * move, onMoveApplied hands control to the next turn, the round result or the match popup. The
 * shared state is game, inputEnabled and selectedNode, which this class uses but does not declare.
 * Every exit, restart and pause goes through the numbered actions of handleAction.
 */
package com.selrivio.threemenmorris.view.activities

import android.animation.Animator
import android.content.Intent
import android.graphics.Canvas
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
import nativead.NativeAdAssets
import app.binding.HintArrowBinding
import app.binding.HintPopupBinding
import app.binding.ResultPopupBinding
import app.game.BoardView
import app.game.GameController
import app.game.SinglePlayerController
import app.prefs.PreferencesStore
import com.selrivio.threemenmorris.R
import app.session.AppUtils
import app.session.AsyncExecutors
import app.session.GameDataStore
import app.session.Logger
import util.SoundManager
import ui.TextStyler
import callback.Callback
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.model.SoundType
import java.security.SecureRandom

/**
 * The human side is always PLAYER_ONE and the computer side PLAYER_TWO. Which of them opens a game
 * is decided once per activity instance.
 */
class SinglePlayerGamePlayActivity : BaseGamePlayActivity() {

    /**
     * Fixed to SINGLE_PLAYER for every instance of this activity.
     */
    override val gameMode: GameMode
        get() = GameMode.SINGLE_PLAYER

    /**
     * onCreate sets this while fewer than 3 hints are stored under PREF_MOVE_HINT_COUNT.
     * showMoveHintAnimation clears it, so each activity instance shows the hint at most once.
     */
    private var moveHintEnabled = false

    /** Game over state. */
    private fun showResultPopup() {
        // Inflated without attaching, so text, images and listeners are all set before the view
        // joins popupContainer.
        val resultBinding = ResultPopupBinding.inflate(
            layoutInflater,
            binding.popupContainer,
            false
        )
        val resultText = resultBinding.resultText
        val beatingPoints =  resultBinding.beatingPoints
        val playAgain = resultBinding.btnPlayAgain as Button
        val resultSubText = resultBinding.resultSubText
        val resultImageStatus = resultBinding.ivResultStatus
        TextStyler.applyTextStyle(resultText, this)
        // INVISIBLE keeps the image's layout space even though it is never shown, although
        // drawables are still assigned to it below.
        resultImageStatus.visibility = View.INVISIBLE
        playAgain.text = resources.getString(R.string.play_again)
        TextStyler.applyButtonStyle(playAgain, this)
        TextStyler.applyTextStyle(resultSubText, this)
        TextStyler.applyTextStyle(beatingPoints, this)
        playAgain.setOnClickListener { view ->
            hidePopup()
            // Play again goes through handleAction(3), which requests action 4 and relaunches the
            // activity.
            handleAction(3)
        }

        // Every matchResult other than PLAYER_ONE_WIN takes the defeat branch, with its own sound,
        // image and strings.
        if (game!!.matchResult == GameResult.PLAYER_ONE_WIN) {
            SoundManager.play(SoundType.WIN_GAME)
            resultImageStatus.setImageDrawable(resources.getDrawable(R.drawable.winner_new))
            resultText.text = resources.getString(R.string.win)
            // Both branches show the score as playerOneScore - playerTwoScore.
            resultSubText.text = "${resources.getString(R.string.beating_computer_at)} ${game!!.playerOneScore} - ${game!!.playerTwoScore}"
        } else {
            SoundManager.play(SoundType.LOOSE_GAME)
            resultImageStatus.setImageDrawable(resources.getDrawable(R.drawable.defeat_img))
            resultText.text = resources.getString(R.string.message_defeated)
            resultSubText.text = "${resources.getString(R.string.message_defeated_by)} ${game!!.playerOneScore} - ${game!!.playerTwoScore}"
        }

        // The order is attach to popupContainer, start the scale-in animation, then make the
        // container visible.
        binding.popupContainer.addView(resultBinding.root)
        PopupManager.showPopupScaleIn(resultBinding.clResultViewRoot)
        binding.popupContainer.visibility = View.VISIBLE
        // Exit calls handleAction(2), which passes 1, the finishing action number, to
        // showActionInterstitial.
        resultBinding.btnExit.setOnClickListener { view ->
            hidePopup()
            handleAction(2)
        }
    }

    /**
     * nextInt(100) yields 0 to 99, which holds 50 even and 50 odd values, so each side opens half
     * the time. For example, 42 gives PLAYER_ONE and 17 gives PLAYER_TWO. A new SecureRandom is
     * created on each call.
     */
    private fun chooseRandomFirstPlayer(): Player {
        val rand = SecureRandom()
        return if (rand.nextInt(100) % 2 == 0) Player.PLAYER_ONE else Player.PLAYER_TWO
    }

    // ---------------- Turn overrides ----------------
    override fun onPlayerOneTurn() {
        // Setting inputEnabled is what lets onTouchBoard accept the human's taps and drags. The
        // score cards and avatars switch to mark PLAYER_ONE as active.
        inputEnabled = true
        binding.playerOneCard.background = resources.getDrawable(R.drawable.white_score_card_bg)
        binding.playerTwoCard.background = resources.getDrawable(R.drawable.red_score_card_bg_deactive)
        binding.ivPlayerOne.setImageDrawable(resources.getDrawable(R.drawable.board_man_active))
        binding.ivPlayerTwo.setImageDrawable(resources.getDrawable(R.drawable.board_woman_deactive))
    }

    override fun onPlayerTwoTurn() {
        // Input is cleared before startAiMove, so touches made while the computer thinks are
        // dropped.
        inputEnabled = false
        binding.playerOneCard.background = resources.getDrawable(R.drawable.red_score_card_bg_deactive)
        binding.playerTwoCard.background = resources.getDrawable(R.drawable.red_score_card_bg)
        binding.ivPlayerOne.setImageDrawable(resources.getDrawable(R.drawable.board_man_deactive))
        binding.ivPlayerTwo.setImageDrawable(resources.getDrawable(R.drawable.board_woman_active))
        // Returns at once, and the chosen move is animated later on the main thread.
        startAiMove()
    }

    /**
     * Called directly after game!!.makeMove in the drag path of onTouchBoard. It reads the
     * controller's results to decide whether a popup, a round result or the next turn follows.
     */
    override fun onMoveApplied(move: Move) {
        when {
            // matchResult is checked before roundResult. Only matchResult opens the play-again
            // popup, while roundResult goes to showResult.
            game!!.matchResult != null -> {
                // The scores are refreshed before the popup opens, so the score line already
                // includes the deciding point.
                updateScoreTexts()
                showResultPopup()
            }
            game!!.roundResult != null -> {
                updateScoreTexts()
                showResult()
            }
            else -> {
                // After a move, game!!.currentPlayer holds the side to move next. PLAYER_ONE is the
                // human, and anything else hands the turn to the computer.
                if (game!!.currentPlayer == Player.PLAYER_ONE) {
                    onPlayerOneTurn()
                    // The hint plays only when PLAYER_ONE has no stones left to place, so it
                    // demonstrates moving rather than placing. It also needs moveHintEnabled to be
                    // set.
                    if (game!!.countPieces(Player.PLAYER_ONE) == 0 && moveHintEnabled) {
                        showMoveHintAnimation()
                    }
                } else {
                    onPlayerTwoTurn()
                }
            }
        }
    }

    /**
     * Returns true in every case, including after a logged exception, so the board consumes every
     * touch event.
     */
    override fun onTouchBoard(event: MotionEvent): Boolean {
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Any new touch first closes the slide panel if it is open.
                    slideOutPanel()

                    // Touches count only while game!!.currentPlayer is PLAYER_ONE and inputEnabled is
                    // set. onPlayerOneTurn sets inputEnabled and onPlayerTwoTurn clears it, so
                    // taps during the computer's turn are dropped here and any picked-up stone is
                    // released.
                    if (!(game!!.currentPlayer == Player.PLAYER_ONE && inputEnabled)) {
                        selectedNode = -1
                        return@onTouchBoard true
                    }
                    // Once a match has ended, a tap falls through and clears selectedNode instead
                    // of acting.
                    if (game!!.matchResult == null) {
                        // findNodeIndex returns -1 for a touch that is on no node. That tap is
                        // consumed and nothing changes.
                        val index = game!!.findNodeIndex(event.x, event.y)
                        if (index != -1) {
                            // A count above zero for the side to move means the placing phase: a
                            // tap on an empty node becomes Move(-1, index), where -1 is the
                            // from-slot for a new stone. At zero, the tap must pick up one of
                            // PLAYER_ONE's stones, which selectedNode then tracks.
                            val phaseTurn = game!!.countPieces(game!!.currentPlayer)
                            if (phaseTurn > 0) {
                                if (game!!.getNode(index).player == Player.NONE) {
                                    // Input is switched off before animateMove, so a second tap
                                    // cannot place another stone while the first one is still
                                    // animating.
                                    inputEnabled = false
                                    val move = Move(-1, index)
                                    animateMove(move)
                                    return@onTouchBoard true
                                }
                            } else {
                                if (game!!.getPlayerAt(index) == Player.PLAYER_ONE) {
                                    selectedNode = index
                                    return@onTouchBoard true
                                }
                            }
                        }
                        return@onTouchBoard true
                    }
                    selectedNode = -1
                }

                // A drag moves only the stone's view. The game state does not change until
                // ACTION_UP.
                MotionEvent.ACTION_MOVE -> {
                    if (game!!.currentPlayer == Player.PLAYER_ONE && inputEnabled) {
                        // selectedNode >= 0 means a stone is held. Its view stays centred under the
                        // finger.
                        if (selectedNode >= 0) {
                            if (game!!.matchResult == null) {
                                game!!.getNodeView(selectedNode)!!.let {
                                    // Subtracting half of stoneSize keeps the finger at the
                                    // stone's centre. For example, a touch at (150, 90) with
                                    // stoneSize 60 puts the view at (120, 60).
                                    it.x = event.x - game!!.stoneSize / 2
                                    it.y = event.y - game!!.stoneSize / 2
                                }
                            }
                        }
                    }
                }

                // A selectedNode of -1 means nothing was picked up, as with a placing tap or an
                // ignored touch, so there is nothing to drop.
                MotionEvent.ACTION_UP -> {
                    if (selectedNode == -1) {
                        return@onTouchBoard true
                    }
                    if (game!!.matchResult == null) {
                        // Find nearest node index
                        val fromNodeIdx = game!!.findNodeIndex(event.x, event.y)
                        // Releasing off the board or back on the starting node skips the move and
                        // falls through to the snap-back.
                        if (fromNodeIdx != -1 && fromNodeIdx != selectedNode) {
                            // The move must pass isValidMove and must land on an empty node.
                            // Failing either check also snaps the stone back.
                            if (game!!.isValidMove(Move(selectedNode, fromNodeIdx))) {
                                val move = Move(selectedNode, fromNodeIdx)
                                if (game!!.getPlayerAt(fromNodeIdx) == Player.NONE) {
                                    inputEnabled = false
                                    // Unlike placing, a drag applies the move with makeMove and
                                    // calls onMoveApplied itself, without going through
                                    // animateMove.
                                    game!!.makeMove(move)
                                    onMoveApplied(move)
                                    selectedNode = -1
                                    return@onTouchBoard true
                                }
                            }
                        }

                        // If not valid, snap back to start node
                        val node = game!!.getNode(selectedNode)
                        // Puts the stone's top-left half a stoneSize up and left of the node
                        // point. Stone views are sized stoneSize square, so the stone centres on
                        // the node again. Example: node (300, 200) with stoneSize 80 gives (260,
                        // 160).
                        node.stoneView()!!.x = node.x - game!!.stoneSize / 2
                        node.stoneView()!!.y = node.y - game!!.stoneSize / 2
                        // Clearing the selection after a snap-back means the next ACTION_UP does
                        // nothing until a new stone is picked up.
                        selectedNode = -1
                    }
                }
            }
        } catch (error: Exception) {
            val TAG = SinglePlayerGamePlayActivity::class.java.simpleName
            Logger.logException(TAG, error)
        }
        return true
    }
    
    /**
     * Back presses are ignored while an ad or the overlay is showing, and while game is null.
     */
    override fun onBackPressed() {
        if (isAdViewVisible || binding.overlayView.visibility == View.VISIBLE) return

        if(game==null) return
        // A finished game with its popup open goes through handleAction(2), and one without the
        // popup finishes the activity. An open popup mid-game is just closed, and otherwise the
        // pause popup opens through handleAction(5).
        when {
            game!!.matchResult != null -> {
                //result
                if (binding.popupContainer.visibility == View.VISIBLE) {
                    handleAction(2)
                } else {
                    handleAction(1)
                }
            }
            binding.popupContainer.visibility == View.VISIBLE -> {
                hidePopup()
            }
            else -> {
                handleAction(5)
            }
        }
    }

    /** AI turn: compute and apply move. */
    private fun startAiMove() {
        // chooseMove runs on a pool thread, off the main thread. The 800 ms sleep gives a visible
        // pause before the computer moves. If the sleep is interrupted, the interruption is logged
        // and the move still goes ahead. animateMove is posted to mainExecutor because views are
        // only updated from the main thread. The cast holds for the controller onBoardReady
        // creates with GameMode.SINGLE_PLAYER.
        AsyncExecutors.threadPool.execute {
            val move = (game as SinglePlayerController).chooseMove()
            try { Thread.sleep(800) } catch (error: Exception) {
                val TAG = SinglePlayerGamePlayActivity::class.java.simpleName
                Logger.logException(TAG, error)
            }
            AsyncExecutors.mainExecutor.execute { animateMove(move) }
        }
    }

    /**
     * Opened by the restart button, this popup offers a quit that restarts the match through
     * handleAction(3). popupBinding is inflated again when its root still has a parent, because
     * Android cannot add a view that already has a parent to a second one.
     */
    private fun showActionPopup() {
        hidePopup()
        if (popupBinding!!.root.parent != null) inflatePopup()
        // The native ad slots are filled each time the popup opens.
        adManager.showNativeAd(
            popupBinding!!.nativeAdView,
            NativeAdAssets(
                popupBinding!!.adMedia,
                popupBinding!!.adHeadline,
                popupBinding!!.adCallToAction,
                popupBinding!!.adAppIcon,
                popupBinding!!.adStars,
                popupBinding!!.adAdvertiser
            )
        )

        TextStyler.applyTextStyle(popupBinding!!.tvActionMsg, this)
        TextStyler.applyTextStyle(popupBinding!!.tvQuitCTA, this)
        TextStyler.applyTextStyle(popupBinding!!.tvPauseCTA, this)
        popupBinding!!.tvPauseCTA.visibility = View.VISIBLE
        popupBinding!!.tvActionMsg.text = resources.getString(R.string.game_paused_time_message)
        popupBinding!!.tvQuitCTA.text = resources.getString(R.string.quit)
        popupBinding!!.tvPauseCTA.text = resources.getString(R.string.resume)
        popupBinding!!.tvQuitCTA.setOnClickListener { view ->
            ButtonAnimator.playThenRun(popupBinding!!.tvQuitCTA, this, object : Callback {
                override fun call(vararg args: Any?) {
                    try {
                        hidePopup()
                        // quitGame runs before the analytics event, which reads gameType and level
                        // afterwards. Its label is "RS" joined directly to the two ids, with no
                        // separator.
                        game!!.quitGame()
                        val gameType = game!!.gameType
                        Analytics.logEvent("SinglePlayerResult", "SinglePlayerResult", "Restarted", "RS${gameType.id()}${game!!.level.id()}")
                        handleAction(3)
                    } catch (error: Exception) {
                        val TAG = SinglePlayerGamePlayActivity::class.java.simpleName
                        Logger.logException(TAG, error)
                    }
                }
            })
        }

        // The close icon only hides the popup, and the game continues where it was.
        popupBinding!!.ivActionClose.setOnClickListener {
            ButtonAnimator.playThenRun(popupBinding!!.ivActionClose, this, object : Callback {
                override fun call(vararg args: Any?) {
                    hidePopup()
                }
            })
        }

        // Resume behaves like the close icon: it hides the popup and the game continues.
        popupBinding!!.tvPauseCTA.setOnClickListener {
            ButtonAnimator.playThenRun(popupBinding!!.tvPauseCTA, this, object : Callback {
                override fun call(vararg args: Any?) {
                    hidePopup()
                }
            })
        }
        binding.popupContainer.addView(popupBinding!!.root)
        PopupManager.showPopupScaleIn(popupBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }
    /**
     * Opened through handleAction(5) as the pause popup. It also inflates when popupBinding is
     * null, uses the game_paused_message text, catches and logs every exception, and its quit
     * leaves the game instead of restarting it.
     */
    private fun showActionPopupSafely() {
        try {
            hidePopup()
            if (popupBinding == null || popupBinding!!.root.parent != null) inflatePopup()

            adManager.showNativeAd(
                popupBinding!!.nativeAdView,
                NativeAdAssets(
                    popupBinding!!.adMedia,
                    popupBinding!!.adHeadline,
                    popupBinding!!.adCallToAction,
                    popupBinding!!.adAppIcon,
                    popupBinding!!.adStars,
                    popupBinding!!.adAdvertiser
                )
            )

            TextStyler.applyTextStyle(popupBinding!!.tvActionMsg, this)
            TextStyler.applyTextStyle(popupBinding!!.tvPauseCTA, this)
            TextStyler.applyTextStyle(popupBinding!!.tvQuitCTA, this)
            popupBinding!!.tvPauseCTA.visibility = View.VISIBLE
            popupBinding!!.tvActionMsg.text = resources.getString(R.string.game_paused_message)
            popupBinding!!.tvQuitCTA.text = resources.getString(R.string.quit)
            popupBinding!!.tvPauseCTA.text = resources.getString(R.string.resume)

            // Quit hides the popup, logs the event, ends the game with quitGame, then leaves
            // through handleAction(2).
            popupBinding!!.tvQuitCTA.setOnClickListener {
                ButtonAnimator.playThenRun(popupBinding!!.tvQuitCTA, this, object : Callback {
                    override fun call(vararg args: Any?) {
                        hidePopup()
                        val quitGameGameType = game!!.gameType
                        // Here the "LIM" event is logged before quitGame, and the round then goes
                        // through handleAction(2) rather than restarting.
                        Analytics.logEvent("SinglePlayerResult", "SinglePlayerResult", "LeftInMiddle", "LIM${quitGameGameType.id()}${game!!.level.id()}")
                        game!!.quitGame()
                        handleAction(2)
                    }
                })
            }

            // Close and resume both only hide the popup, and play continues.
            popupBinding!!.ivActionClose.setOnClickListener {
                ButtonAnimator.playThenRun(popupBinding!!.ivActionClose, this, object : Callback {
                    override fun call(vararg args: Any?) {
                        hidePopup()
                    }
                })
            }

            popupBinding!!.tvPauseCTA.setOnClickListener {
                ButtonAnimator.playThenRun(popupBinding!!.tvPauseCTA, this, object : Callback {
                    override fun call(vararg args: Any?) {
                        hidePopup()
                    }
                })
            }

            binding.popupContainer.addView(popupBinding!!.root)
            PopupManager.showPopupScaleIn(popupBinding!!.clActionPopupRoot)
            binding.popupContainer.visibility = View.VISIBLE
        } catch (error: Exception) {
            val TAG = SinglePlayerGamePlayActivity::class.java.simpleName
            Logger.logException(TAG, error)
        }
    }

    /**
     * Builds a small demonstration in a popup: a BoardView of the current nodes, a PLAYER_ONE
     * stone on node 0, and an arrow that slides from node 0 to node 1 over 1500 ms. When the slide
     * ends, the arrow hides and the stone jumps to node 1. The popup closes itself after 3000 ms
     * unless it has already been dismissed.
     */
    private fun showMoveHintAnimation() {
        try {
            // Shared by the dismiss listener and the delayed close. After a manual dismissal, the
            // delayed task skips its own hidePopup(false).
            var isHintCanceled = false
            val hintBinding = HintPopupBinding.inflate(layoutInflater, binding.popupContainer, false)

            TextStyler.applyTextStyle(hintBinding.tvHint, this)

            hintBinding.tvHint.text = resources.getString(R.string.hint_message)
            hintBinding.btnDismiss.setOnClickListener { view ->
                hidePopup(false)
                isHintCanceled = true
            }

            // Nodes 0 and 1 are fixed as the two ends of the demonstration.
            val index1 = 0
            val index2 = 1

            val node1 = game!!.getNode(index1)
            val node2 = game!!.getNode(index2)

            // Same half-stoneSize offset as the stones, shifted by the hint layout's own position
            // so the stone sits over node 0.
            val startX = node1.x - (game!!.stoneSize / 2) + hintBinding.rlHintLayout.x
            val startY = node1.y - (game!!.stoneSize / 2) + hintBinding.rlHintLayout.y

            val endX = node2.x - (game!!.stoneSize / 2) + hintBinding.rlHintLayout.x
            val endY = node2.y - (game!!.stoneSize / 2) + hintBinding.rlHintLayout.y

            val boardNodes = game!!.nodes
            val gameType = game!!.gameType
            val boardView = BoardView(this, boardNodes, gameType)
            // The BoardView is drawn once onto a blank Canvas before it is added to the hint
            // layout.
            boardView.draw(Canvas())
            hintBinding.rlHintLayout.addView(boardView)

            // The stone view is sized stoneSize square, so the half-stoneSize offsets in startX
            // and startY centre it on node 0.
            val nodeView = game!!.createPlayerView(Player.PLAYER_ONE, hintBinding.rlHintLayout)
            val params = nodeView.layoutParams
            params.width = game!!.stoneSize.toInt()
            params.height = game!!.stoneSize.toInt()
            nodeView.layoutParams = params
            nodeView.x = startX
            nodeView.y = startY
            hintBinding.rlHintLayout.addView(nodeView)

            // The arrow takes its layout parameters from hintContainer but is added to
            // rlHintLayout, over the demonstration board.
            val arrowBinding = HintArrowBinding.inflate(layoutInflater, binding.hintContainer, false)

            hintBinding.rlHintLayout.addView(arrowBinding.root)
            val paramsRef = arrowBinding.root.layoutParams
            // The arrow is 1.5 times a stone, e.g. stoneSize 80 gives 120 px.
            paramsRef.width = (game!!.stoneSize * 1.5).toInt()
            paramsRef.height = (game!!.stoneSize * 1.5).toInt()
            nodeView.x = startX
            nodeView.y = startY
            arrowBinding.root.layoutParams = paramsRef
            arrowBinding.root.x = startX
            arrowBinding.root.y = startY
            arrowBinding.root.animate()
                .x(endX)
                .y(endY)
                .setDuration(1500)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        arrowBinding.root.visibility = View.GONE
                        nodeView.x = endX
                        nodeView.y = endY
                    }
                })
                .start()

            // Posted to popupContainer, so it runs on the main thread 3000 ms later, which is 1500
            // ms after the arrow stops.
            binding.popupContainer.postDelayed({
                if (!isHintCanceled) {
                    hidePopup(false)
                }
            }, 3000)

            val layoutParam = hintBinding.root.layoutParams
            // The popup covers half the screen height and four fifths of its width, in integer
            // arithmetic. For example, a 1920 by 1080 screen gives 960 by 864.
            layoutParam.height = AppUtils.getScreenHeight(this)/2
            layoutParam.width =   (AppUtils.getScreenWidth(this)*4/5)
            hintBinding.root.layoutParams = layoutParam
            binding.popupContainer.addView(hintBinding.root)
            binding.popupContainer.visibility = View.VISIBLE
            // The stored count goes up by one for each hint shown. Together with the check in
            // onCreate, this limits hints to three across all launches.
            moveHintEnabled = false
            PreferencesStore.putInt(
                this,
                "PREF_MOVE_HINT_COUNT",
                PreferencesStore.getInt(this, "PREF_MOVE_HINT_COUNT") + 1
            )
        } catch (error: Exception) {
            val TAG = SinglePlayerGamePlayActivity::class.java.simpleName
            Logger.logException(TAG, error)
        }
    }


    /**
     * A stored hint count of 2 still enables the hint, while a count of 3 turns it off for good.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hintCount = PreferencesStore.getInt(this, "PREF_MOVE_HINT_COUNT")
        moveHintEnabled = hintCount < 3
        Analytics.logScreen("Single Player")

        // The leave button goes through onBackPressed, so it follows the same ad, overlay and
        // popup rules as the system back key.
        binding.ivLeaveGame.setOnClickListener { view ->
            ButtonAnimator.playThenRun(binding.ivLeaveGame, this, object : Callback {
                override fun call(vararg args: Any?) {
                    onBackPressed()
                }
            }
            )
        }

        // The restart button opens showActionPopup, whose quit restarts the match.
        binding.ivRestart.setOnClickListener { view ->
            ButtonAnimator.playThenRun(binding.ivRestart, this, object: Callback {
                override fun call(vararg args: Any?) {
                    showActionPopup()
                }
            }
            )
        }

        binding.ivPanelToggle.setOnClickListener { view -> slideOutPanel() }
    }

    /**
     * Polls every 20 ms until boardView has been laid out with a height above zero. Only then is
     * the controller created with that view.
     */
    override fun onBoardReady() {
        if (binding.boardView.height > 0) {
            val gameType = GameDataStore.getGameType(this)
            val firstPlayer = chooseRandomFirstPlayer()

            // The random first player is fixed when the controller is created, and the game type
            // comes from GameDataStore.
            game = GameController.create(this, binding.boardView, GameMode.SINGLE_PLAYER, gameType, firstPlayer)
            // Show turn message
            game!!.setPlayerOneName(resources.getString(R.string.touch_start))
            game!!.setPlayerTwoName(resources.getString(R.string.player_one))
            // startGame runs before the round number and scores are shown.
            game!!.startGame()
            showRound(game!!.roundNumber)
            updateScoreTexts()
        } else {
            binding.boardView.postDelayed({ onBoardReady() }, 20)
        }
    }
    /**
     * Action numbers outside 1 to 5 are ignored. Any exception is logged rather than rethrown.
     */
    override fun handleAction(action: Int) {
        try {
            // 1 finishes and 4 relaunches directly, 2 and 3 go through showActionInterstitial, 5 pauses
            when (action) {
                1 -> {
                    // Both direct exits clear FLAG_KEEP_SCREEN_ON before the activity ends.
                    clearKeepScreenOn()
                    finish()
                }

                2 -> {
                    showActionInterstitial(1)
                }

                3 -> {
                    showActionInterstitial(4)
                }

                4 -> {
                    clearKeepScreenOn()
                    // The relaunch creates a fresh instance, which draws a new random first player
                    // and checks the hint count again.
                    startActivity(Intent(this, SinglePlayerGamePlayActivity::class.java))
                    finish()
                }

                5 -> {
                    // Pausing a finished game leaves through handleAction(2) instead of opening the
                    // pause popup.
                    if (game!!.matchResult != null) {
                        handleAction(2)
                    } else {
                        showActionPopupSafely()
                    }
                }
            }
        } catch (error: Exception) {
            val TAG = SinglePlayerGamePlayActivity::class.java.simpleName
            Logger.logException(TAG, error)
        }
    }

    /** Helpers */
    private fun clearKeepScreenOn() { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    /**
     * Both score lines are built the same way and coloured with R.color.blue.
     */
    fun updateScoreTexts() {
        val textOne = "${game!!.playerOneName} : ${game!!.playerOneScore}"
        val spannableTextOne = SpannableString(textOne)
        val colorOne = resources.getColor(R.color.blue)
        val foregroundColorSpanOne = ForegroundColorSpan(colorOne)
        // The span starts at message.length, so it colours the " : " separator as well as the
        // number. Example: "You" with playerOneScore 2 gives "You : 2", with " : 2" coloured.
        spannableTextOne.setSpan(foregroundColorSpanOne, game!!.playerOneName.length, spannableTextOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvScorePlayerOne.text = spannableTextOne

        val textTwo = "${game!!.playerTwoName} : ${game!!.playerTwoScore}"
        val spannableTextTwo = SpannableString(textTwo)
        val colorTwo = resources.getColor(R.color.blue)
        val foregroundColorSpanTwo = ForegroundColorSpan(colorTwo)
        spannableTextTwo.setSpan(foregroundColorSpanTwo, game!!.playerTwoName.length, spannableTextTwo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvScorePlayerTwo.text = spannableTextTwo
    }

    /**
     * Does nothing unless the panel is visible, so repeated taps do not restart the slide. The
     * panel moves down by its own height over 500 ms. fillAfter holds it off-screen until
     * onAnimationEnd sets it GONE and clears the animation.
     */
    private fun slideOutPanel() {
        if (binding.slidePanel.getVisibility() == View.VISIBLE) {
            val slideOut = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,  // fromXDelta
                Animation.RELATIVE_TO_SELF, 0f,  // toXDelta - stays same
                Animation.RELATIVE_TO_SELF, 0f,  // fromYDelta - top edge
                Animation.RELATIVE_TO_SELF, 1f   // toYDelta - move down by itself
            )
            slideOut.duration = 500
            slideOut.fillAfter = true
            slideOut.setFillEnabled(true)
            binding.slidePanel.startAnimation(slideOut)
            slideOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    binding.slidePanel.setVisibility(View.GONE)
                    binding.slidePanel.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }
}
