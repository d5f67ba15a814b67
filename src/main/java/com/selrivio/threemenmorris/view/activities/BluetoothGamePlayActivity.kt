/*
 * Runs one side of a two-device game over a Bluetooth socket kept in SocketHolder, on top of the
 * shared play screen from BaseGamePlayActivity. The local player acts as PLAYER_ONE: touches
 * become moves, and after each move onMoveApplied decides whether to send it and whether to show
 * the match result, the round result or the next turn. Each exchange goes through
 * sendGameDataAsync. On a pool thread it writes optional JSON data, blocks for one reply, and
 * passes that reply to handleGameDataResponse on the main executor. There the opponent's move is
 * animated, or the game ends as a leave. Popups, callbacks and the back button all route through
 * the numbered cases of handleAction.
 */
package com.selrivio.threemenmorris.view.activities

import ads.consent.AdManager
import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import app.animation.ButtonAnimator
import app.animation.PopupManager
import bluetooth.SocketHolder
import callback.Callback
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.threemenmorris.model.BluetoothGameData
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.model.SoundType
import com.google.gson.Gson
import app.session.AsyncExecutors
import app.session.Logger
import app.binding.ResultPopupBinding
import app.game.BluetoothGame
import app.game.GameController
import util.SoundManager
import ui.TextStyler
import nativead.NativeAdAssets
import com.selrivio.threemenmorris.R
import java.nio.charset.Charset
import java.util.Optional

/**
 * game, inputEnabled, selectedNode, binding, popupBinding and adManager are not declared here and
 * are inherited. This class adds only the opponent countdown.
 */
class BluetoothGamePlayActivity : BaseGamePlayActivity() {

    /**
     * Counts down the opponent's time to move. It stays null until the first opponent turn, starts
     * in onPlayerTwoTurn, and is cancelled in onPlayerOneTurn, before each restart, and in
     * onDestroy.
     */
    private var opponentTimer: CountDownTimer? = null

    /**
     * Shows the back button, hides the extra action and wires both header buttons to companion
     * helpers. The game itself is built later in onBoardReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreen("Bluetooth")
        binding.ivBack.visibility = View.VISIBLE
        binding.ivExtraAction.visibility = View.GONE
        binding.ivBack.setOnClickListener { onBackButtonClick(this) }
        binding.ivPanelHide.setOnClickListener { onPauseButtonClick(this) }
    }

    override fun onDestroy() {
        // A running opponent ring must not tick on the views of a closed screen.
        opponentTimer?.cancel()
        super.onDestroy()
    }

    override val gameMode: GameMode
        get() = GameMode.BLUETOOTH

    /**
     * The controller is created against the board view, so it is built only once the board has a
     * nonzero height. Until then this retries every 20 ms through retryStartGame.
     */
    override fun onBoardReady() {
        if (binding.boardView.height > 0) {
            // Our seat comes from the launching intent's user_position, defaulting to PLAYER_ONE's
            // id. Player.valueOf must yield a value here or the !! throws.
            val userPosition =
                Player.valueOf(intent.getIntExtra("user_position", Player.PLAYER_ONE.id()))!!
            game = GameController.GameFactory.create(
                this,
                binding.boardView,
                GameMode.BLUETOOTH,
                GameType.TYPE_ONE,
                userPosition
            )
            // player_two_name must be in the intent. Names longer than 7 characters are cut to
            // their first 6: a 9-letter name shows 6 letters, while a 7-letter name stays whole.
            var opponentName = intent.getStringExtra("player_two_name")!!
            if (opponentName.length > 7) {
                opponentName = opponentName.substring(0, 6)
            }
            (game!!).setPlayerOneName(resources.getString(R.string.localPlayerName))
            (game!!).setPlayerTwoName(opponentName)
            (game as BluetoothGame).setOpponentMacAddress(
                SocketHolder.socket!!.remoteDevice.address)
            (game!!).startGame()

            // If the game opens on the opponent's turn, an exchange with no data is queued, so
            // this side only waits for the opponent's first move.
            if ((game!!).currentPlayer == Player.PLAYER_TWO) {
                sendGameDataAsync(null)
            }
            showRound((game!!).roundNumber)
            showScores()
        } else {
            binding.boardView.postDelayed({ retryStartGame(this) }, 20)
        }
    }

    /**
     * Runs one of five numbered actions, logging any exception instead of throwing. 1 leaves the
     * screen. 2 and 3 send a leave for an unfinished game and then pass 1 or 4 to
     * showActionInterstitial. 4 opens BluetoothDashboardActivity and closes this screen. 5 treats
     * a finished game as 2 and otherwise opens the action popup. Other values do nothing.
     */
    override fun handleAction(action: Int) {
        when (action) {
            1 -> try {
                clearKeepScreenOn()
                finish()
            } catch (ex: Exception) {
                logRoundError(ex)
            }
            2 -> try {
                // The leave message goes out only while there is no match result, so leaving after
                // the end sends nothing. quitGame runs before the message is queued.
                if ((game!!).matchResult == null) {
                    (game!!).quitGame()
                    sendGameDataAsync(
                        BluetoothGameData.Builder().setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                            .setLeave(true).build()
                    )
                }
                showActionInterstitial(1)
            } catch (ex: Exception) {
                logRoundError(ex)
            }
            3 -> try {
                // Same leave step as action 2; only the value given to showActionInterstitial
                // differs.
                if ((game!!).matchResult == null) {
                    (game!!).quitGame()
                    sendGameDataAsync(
                        BluetoothGameData.Builder().setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                            .setLeave(true).build()
                    )
                }
                showActionInterstitial(4)
            } catch (ex: Exception) {
                logRoundError(ex)
            }
            4 -> try {
                clearKeepScreenOn()
                startActivity(Intent(this, BluetoothDashboardActivity::class.java))
                finish()
            } catch (ex: Exception) {
                logRoundError(ex)
            }
            5 -> try {
                // A finished game skips the confirmation popup and leaves at once.
                if ((game!!).matchResult != null) {
                    handleAction(2)
                } else {
                    showActionPopup()
                }
            } catch (ex: Exception) {
                logRoundError(ex)
            }
        }
    }

    private fun logRoundError(ex: Exception) {
        Logger.logException(
            BluetoothGamePlayActivity::class.java.simpleName,
            ex
        )
    }

    /**
     * Lets the screen sleep again when this screen is left.
     */
    private fun clearKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * exchangeGameData blocks on the socket read, so every exchange runs on the shared thread
     * pool. Null data writes nothing, and the call only waits for the next message.
     */
    private fun sendGameDataAsync(data: BluetoothGameData?) {
        AsyncExecutors.threadPool.execute { exchangeGameData(data, this@BluetoothGamePlayActivity) }
    }

    /**
     * Inflates a new result popup into popupContainer on each call and fills it from matchResult.
     * PLAYER_TWO_LEFT and PLAYER_ONE_WIN show the win texts. Any other value, null included, shows
     * the lose texts with the score line highlighted. The status icon is set but left invisible.
     */
    private fun showResultView() {
        val resultBinding = ResultPopupBinding.inflate(layoutInflater, binding.popupContainer, false)
        val tvResult = resultBinding.resultText
        val tvBP = resultBinding.beatingPoints
        TextStyler.applyTextStyle(tvResult, this)
        val tvStatusMsg = resultBinding.resultSubText
        val ivResult = resultBinding.ivResultStatus
        ivResult.visibility = View.INVISIBLE
        val btnNewGame = resultBinding.btnResultAction
        btnNewGame.text = resources.getString(R.string.resultActionText)
        TextStyler.applyButtonStyle(btnNewGame, this)
        TextStyler.applyTextStyle(tvStatusMsg, this)
        TextStyler.applyTextStyle(tvBP, this)
        btnNewGame.setOnClickListener { onResultNewGameClick(this) }

        // An opponent leave counts as a win but shows the left message instead of the score.
        if ((game!!).matchResult == GameResult.PLAYER_TWO_LEFT) {
            SoundManager.play(SoundType.WIN_GAME)
            ivResult.setImageDrawable(resources.getDrawable(R.drawable.resultWinIcon))
            tvResult.text = resources.getString(R.string.resultWinTitle)
            tvStatusMsg.text = resources.getString(R.string.opponentLeftMessage)
        } else if ((game!!).matchResult == GameResult.PLAYER_ONE_WIN) {
            SoundManager.play(SoundType.WIN_GAME)
            ivResult.setImageDrawable(resources.getDrawable(R.drawable.resultWinIcon))
            tvResult.text = resources.getString(R.string.resultWinTitle)
            // With scores 3 and 1 this gives the win prefix followed by " 3 - 1", local score
            // first.
            tvStatusMsg.text =
                resources.getString(R.string.winScorePrefix) + " " + (game!!).playerOneScore + " - " + (game!!).playerTwoScore
        } else {
            SoundManager.play(SoundType.LOOSE_GAME)
            ivResult.setImageDrawable(resources.getDrawable(R.drawable.resultLoseIcon))
            tvResult.text = resources.getString(R.string.resultLoseTitle)
            tvStatusMsg.setTextColor(resources.getColor(R.color.scoreHighlight))
            tvStatusMsg.text =
                resources.getString(R.string.loseScorePrefix) + " " + (game!!).playerOneScore + " - " + (game!!).playerTwoScore
        }
        // The popup is added first, then scaled in, then its container is made visible.
        binding.popupContainer.addView(resultBinding.root)
        PopupManager.showPopupScaleIn(resultBinding.clResultViewRoot)
        binding.popupContainer.visibility = View.VISIBLE
        resultBinding.ivResultMenu.setOnClickListener {
            onResultMenuClick(this)
        }
    }

    /**
     * Turns touches into PLAYER_ONE moves. While countPieces for the current player is above zero,
     * a tap on an empty node places a stone. After that, a press on an own stone selects it, a
     * drag moves its view and a release tries the move. Every event is consumed, and any exception
     * is logged.
     */
    override fun onTouchBoard(event: MotionEvent): Boolean {
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Any press hides the bottom panel if it is showing.
                    slideOutOpponentPanel()
                    // Input is accepted only when currentPlayer is PLAYER_ONE and inputEnabled is set.
                    // onPlayerOneTurn sets inputEnabled, and it is cleared as soon as a move
                    // starts, so a second tap cannot start another move.
                    if ((game!!).currentPlayer == Player.PLAYER_ONE && inputEnabled && (game!!).matchResult == null) {
                        // -1 means the touch hit no node; such a press is still consumed and
                        // leaves selectedNode as it was.
                        val index = game!!.findNodeIndex(event.x, event.y)
                        if (index != -1) {
                            val stonesInHand = (game!!).countPieces((game!!).currentPlayer)
                            if (stonesInHand > 0) {
                                if ((game!!).getNode(index).player == Player.NONE) {
                                    inputEnabled = false
                                    // A from position of -1 marks a placement, the same shape
                                    // isLegalOpponentMove accepts from the opponent.
                                    animateMove(Move(-1, index))
                                }
                                // While pieces remain, a tap on an occupied node does nothing but
                                // is still consumed.
                                return true
                            }
                            // Otherwise, touching one of the player's own stones selects it for
                            // dragging. selectedNode holds the selected node index.
                            if ((game!!).getPlayerAt(index) == Player.PLAYER_ONE) {
                                selectedNode = index
                                return true
                            }
                        }
                        return true
                    }
                    // Outside our turn, or after the match has ended, any selection is dropped.
                    selectedNode = -1
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Dragging follows the finger only during our turn, with input on and a stone
                    // selected.
                    if ((game!!).currentPlayer == Player.PLAYER_ONE && inputEnabled && selectedNode >= 0 && (game!!).matchResult == null) {
                        val stoneView = game!!.getNodeView(selectedNode)!!
                        // The stone is centred on the finger, as a node centres its stone.
                        stoneView.x = event.x - (game!!).stoneSize / 2
                        stoneView.y = event.y - (game!!).stoneSize / 2
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A release matters only when a stone was selected, and the selection is
                    // cleared afterwards on every path.
                    if (selectedNode != -1 && (game!!).matchResult == null) {
                        val index = (game!!).findNodeIndex(event.x, event.y)
                        // The move is rejected when the release hits no node, the same node, or a
                        // move the game refuses. For example, selectedNode 2 released on node 2
                        // gives an empty Optional.
                        val moveOpt = if (index == -1 || index == selectedNode ||
                            !(game!!).isValidMove(Move(selectedNode, index))
                        ) Optional.empty<Move>() else Optional.of(
                            Move(
                                selectedNode,
                                index
                            )
                        )

                        if (moveOpt.isPresent) {
                            // A valid move is applied directly, without animation, and only onto
                            // an empty node. onMoveApplied then sends it and updates the turn
                            // views.
                            if ((game!!).getPlayerAt(index) == Player.NONE) {
                                inputEnabled = false
                                (game!!).makeMove(moveOpt.get())
                                onMoveApplied(moveOpt.get())
                            } else {
                                val node = (game!!).getNode(selectedNode)
                                val view = node.stoneView()!!
                                // This sets the view's top-left corner to half a board scale
                                // before the node centre. For example, node.x 300 with stoneSize
                                // 80 gives view.x 260.
                                view.x = node.x - (game!!).stoneSize / 2
                                view.y = node.y - (game!!).stoneSize / 2
                            }
                        } else {
                            // A rejected drop puts the stone view back, centred on its node with
                            // the same offset as above.
                            val node = (game!!).getNode(selectedNode)
                            val view = node.stoneView()!!
                            view.x = node.x - (game!!).stoneSize / 2
                            view.y = node.y - (game!!).stoneSize / 2
                        }
                        selectedNode = -1
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(
                BluetoothGamePlayActivity::class.java.simpleName,
                e
            )
        }
        return true
    }

    /**
     * Back is ignored while an ad view or the loading view is showing, and before the game exists.
     */
    override fun onBackPressed() {
        if (!isAdViewVisible && binding.loadingView.visibility != View.VISIBLE) {
            if (game == null) {
                return
            }

            // A finished game leaves the screen, through handleAction(2) when a popup is up or
            // handleAction(1) otherwise. An unfinished game closes the popup first, then asks for
            // confirmation.
            if ((game!!).matchResult != null) {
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
    }

    /**
     * Enables input and stops the opponent countdown, then marks the local card and icon active
     * and the opponent's inactive.
     */
    override fun onPlayerOneTurn() {
        inputEnabled = true
        opponentTimer?.cancel()
        binding.playerOneCard.background = resources.getDrawable(R.drawable.playerOneActiveBackground)
        binding.playerTwoCard.background = resources.getDrawable(R.drawable.playerInactiveBackground)
        binding.ivPlayerOne.setImageDrawable(resources.getDrawable(R.drawable.playerOneActiveIcon))
        binding.ivPlayerTwo.setImageDrawable(resources.getDrawable(R.drawable.playerTwoInactiveIcon))
    }

    /**
     * Blocks input for the opponent's turn and starts a countdown whose length comes from remote
     * config. The progress maximum and each tick both use milliseconds, so a 30000 ms wait sets
     * the maximum to 30000 and shows about 29000 after one second. onFinish is empty, so the timer
     * alone never ends the turn.
     */
    override fun onPlayerTwoTurn() {
        inputEnabled = false
        binding.playerOneCard.background = resources.getDrawable(R.drawable.playerInactiveBackground)
        binding.playerTwoCard.background = resources.getDrawable(R.drawable.playerTwoActiveBackground)
        binding.ivPlayerOne.setImageDrawable(resources.getDrawable(R.drawable.playerOneInactiveIcon))
        binding.ivPlayerTwo.setImageDrawable(resources.getDrawable(R.drawable.playerTwoActiveIcon))

        // The status view gives way to the timer ring for the opponent's turn.
        binding.opponentStatusView.visibility = View.INVISIBLE
        binding.opponentTimerProgress.visibility = View.VISIBLE
        val waitTime = SDKRemoteConfigHelper.opponentMoveWaitingTime()
        binding.opponentTimerProgress.maxProgress = waitTime.toInt()
        // Cancelling first keeps a single countdown running when this is called twice in a row.
        opponentTimer?.cancel()
        opponentTimer = object : CountDownTimer(waitTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding.opponentTimerProgress.setProgress(millisUntilFinished.toInt())
            }

            override fun onFinish() {}
        }
        opponentTimer!!.start()
    }

    /**
     * Runs after a move has been applied. It sends the move if the turn passed to the opponent.
     * Then it shows the match result, or else the round result, or else the next turn's views, in
     * that order of priority.
     */
    override fun onMoveApplied(move: Move) {
        // The move is sent only when currentPlayer is PLAYER_TWO after it was applied. The same call
        // then blocks for the opponent's reply.
        if ((game!!).currentPlayer == Player.PLAYER_TWO) {
            // Only the from and to positions are sent, so a placement goes out with -1 as
            // prePosition.
            sendGameDataAsync(
                BluetoothGameData.Builder().setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                    .setPrePosition(move.fromPosition)
                    .setCurrentPosition(move.toPosition).build()
            )
        }

        // A match result wins over a round result, and both win over a plain turn change.
        if ((game!!).matchResult != null) {
            showScores()
            showResultView()
        } else if ((game!!).roundResult != null) {
            showScores()
            // When roundResult is set and both players read PLAYER_ONE, this side sends nothing
            // and just waits for the opponent's data.
            if ((game!!).startingPlayer == Player.PLAYER_ONE && (game!!).currentPlayer == Player.PLAYER_ONE) {
                sendGameDataAsync(null)
            }
            showResult()
        } else {
            if ((game!!).currentPlayer == Player.PLAYER_ONE) onPlayerOneTurn() else onPlayerTwoTurn()
        }
    }

    /**
     * Writes "name : score" for each player and colours everything after the name. For a 5-letter
     * name and score 2, the span runs from index 5 to 9 and covers " : 2".
     */
    fun showScores() {
        var status = (game!!).playerOneName + " : " + (game!!).playerOneScore
        var ss: Spannable = SpannableString(status)
        ss.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.scoreHighlight)), (game!!).playerOneName.length, ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvScorePlayerOne.text = ss

        status = (game!!).playerTwoName + " : " + (game!!).playerTwoScore
        ss = SpannableString(status)
        ss.setSpan(ForegroundColorSpan(resources.getColor(R.color.scoreHighlight)), (game!!).playerTwoName.length,
            ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvScorePlayerTwo.text = ss
    }

    /**
     * slides the bottom panel down out of view and hides it
     */
    private fun slideOutOpponentPanel() {
        // Only a visible panel is animated, so later presses do nothing once it is gone.
        if (binding.bottomPanel.visibility == View.VISIBLE) {
            // Moves the panel down by its own full height (Y delta 1.0 relative to self) over 500
            // ms.
            val tAni = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                1.0f
            )
            tAni.duration = 500
            // fillAfter holds the panel in its moved place until the end listener sets it GONE and
            // clears the animation.
            tAni.fillAfter = true
            tAni.isFillEnabled = true
            binding.bottomPanel.startAnimation(tAni)
            tAni.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    binding.bottomPanel.visibility = View.GONE
                    binding.bottomPanel.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Runs after the quit button's press animation. It closes the popup and logs a LeftInMiddle
     * event. It sends a leave if the game is unfinished, then leaves through handleAction(2).
     */
    class QuitConfirmCallback(private val activity: BluetoothGamePlayActivity) : Callback {
        override fun call(vararg params: Any?) {
            activity.hidePopup()
            // The label joins the two ids as text: a type id 1 and level id 2 give LIM12.
            Analytics.logEvent(
                "BluetoothResult",
                "BluetoothResult",
                "LeftInMiddle",
                "LIM" + (activity.game!!).gameType.id() + activity.game!!.level.id()
            )
            // A leave is sent only if the game has no result yet. handleAction(2) then repeats the
            // same check, which is then already satisfied.
            if ((activity.game!!).matchResult == null) {
                (activity.game!!).quitGame()
                activity.sendGameDataAsync(
                    BluetoothGameData.Builder().setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                        .setLeave(true).build()
                )
            }
            activity.handleAction(2)
        }
    }

    /**
     * Closes the popup only; the game state is left as it was.
     */
    class PauseCallback(private val activity: BluetoothGamePlayActivity) : Callback {
        override fun call(vararg params: Any?) {
            activity.hidePopup()
        }
    }

    /**
     * Same as PauseCallback: it closes the popup and nothing else.
     */
    class CloseActionCallback(private val activity: BluetoothGamePlayActivity) : Callback {
        override fun call(vararg params: Any?) {
            activity.hidePopup()
        }
    }

    /**
     * Builds and shows the quit-or-pause popup with a native ad bound into it. Any exception is
     * logged instead of thrown.
     */
    private fun showActionPopup() {
        try {
            hidePopup()
            // A root that still has a parent cannot be added to popupContainer again, so a fresh
            // binding is inflated in that case.
            if (popupBinding == null || popupBinding!!.root.parent != null) {
                inflatePopup()
            }
            adManager.bind(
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
            popupBinding!!.tvActionMsg.text =
                resources.getString(R.string.actionPopupMessage)
            popupBinding!!.tvQuitCTA.text = resources.getString(R.string.quitCtaText)
            popupBinding!!.tvPauseCTA.text = resources.getString(R.string.pauseCtaText)

            popupBinding!!.tvQuitCTA.setOnClickListener { onQuitCtaClick(this) }
            popupBinding!!.ivActionClose.setOnClickListener { onActionCloseClick(this) }
            popupBinding!!.tvPauseCTA.setOnClickListener { onPauseCtaClick(this) }

            binding.popupContainer.addView(popupBinding!!.root)
            PopupManager.showPopupScaleIn(popupBinding!!.clActionPopupRoot)
            binding.popupContainer.visibility = View.VISIBLE
        } catch (e: Exception) {
            Logger.logException(
                BluetoothGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    companion object {
        /**
         * New game from the result popup maps to action 3.
         */
        private fun onResultNewGameClick(activity: BluetoothGamePlayActivity) {
            activity.hidePopup()
            activity.handleAction(3)
        }

        /**
         * Menu from the result popup maps to action 2.
         */
        private fun onResultMenuClick(activity: BluetoothGamePlayActivity) {
            activity.hidePopup()
            activity.handleAction(2)
        }

        /**
         * Called from the board's postDelayed until the board has a height.
         */
        private fun retryStartGame(activity: BluetoothGamePlayActivity) {
            activity.onBoardReady()
        }

        private fun onBackButtonClick(activity: BluetoothGamePlayActivity) {
            activity.onBackPressed()
        }

        /**
         * Only slides the bottom panel out.
         */
        private fun onPauseButtonClick(activity: BluetoothGamePlayActivity) {
            activity.slideOutOpponentPanel()
        }

        /**
         * Each popup button first plays its press animation through ButtonAnimator and then runs
         * its callback.
         */
        private fun onQuitCtaClick(activity: BluetoothGamePlayActivity) {
            ButtonAnimator.playThenRun(
                activity.popupBinding!!.tvQuitCTA,
                activity,
                QuitConfirmCallback(activity)
            )
        }

        private fun onActionCloseClick(activity: BluetoothGamePlayActivity) {
            ButtonAnimator.playThenRun(
                activity.popupBinding!!.ivActionClose,
                activity,
                CloseActionCallback(activity)
            )
        }

        private fun onPauseCtaClick(activity: BluetoothGamePlayActivity) {
            ButtonAnimator.playThenRun(
                activity.popupBinding!!.tvPauseCTA,
                activity,
                PauseCallback(activity)
            )
        }

        // Sends the given data (if any) to the opponent, then blocks until a reply is read.
        private fun exchangeGameData(data: BluetoothGameData?, activity: BluetoothGamePlayActivity) {
            // These defaults reach the main thread unchanged if the socket work throws before a
            // read: no data, zero bytes, and opponentLeft set by the catch.
            var responseData: BluetoothGameData? = null
            var byteCount = 0
            var opponentLeft = false
            try {
                val inputStream = SocketHolder.socket!!.inputStream
                val outputStream = SocketHolder.socket!!.outputStream

                if (data != null) {
                    // The data is serialised and sent as one UTF-8 JSON write, with no length
                    // prefix or delimiter.
                    val jsonRequestData = Gson().toJson(data)
                    outputStream.write(jsonRequestData.toByteArray(Charsets.UTF_8))
                }

                // Whatever a single read returns is taken as the whole reply, up to 1 MiB.
                val buffer = ByteArray(1024 * 1024)
                // Repeats while a read returns no byte; the end of the stream (-1) ends the wait
                // and counts as the opponent leaving. The call blocks this pool thread, which is
                // why it runs through sendGameDataAsync and never on the main thread.
                while ((inputStream.read(buffer).also { byteCount = it }) == 0) {
                }
                // Only a positive count is parsed; -1 leaves responseData null and byteCount
                // negative.
                if (byteCount > 0) {
                    val jsonStr = String(buffer.copyOf(byteCount), Charset.forName("UTF-8"))
                    responseData =
                        Gson().fromJson(jsonStr, BluetoothGameData::class.java)
                    // A parsed reply flagged as a leave is recorded as the opponent leaving.
                    if (responseData.isLeave) {
                        opponentLeft = true
                    }
                }
            } catch (e: Exception) {
                // Any socket, stream or JSON error is logged and treated as the opponent leaving.
                Logger.logException(
                    BluetoothGamePlayActivity::class.java.simpleName,
                    e
                )
                opponentLeft = true
            }
            // handleGameDataResponse touches views and game state, so it is posted to the main
            // executor.
            AsyncExecutors.mainExecutor.execute {
                handleGameDataResponse(
                    opponentLeft,
                    activity,
                    byteCount,
                    responseData
                )
            }
        }

        /**
         * Checks an incoming move against the local board before it is shown. The target must be a
         * non-negative empty node. A from position of -1 is a placement and passes. Otherwise from
         * must be non-negative, differ from the target, and pass isValidMove. A missing game or
         * any exception means not legal. For example, Move(-1, 4) with node 4 empty passes.
         */
        private fun isLegalOpponentMove(activity: BluetoothGamePlayActivity, move: Move): Boolean {
            val game = activity.game ?: return false
            return try {
                val from = move.fromPosition
                val to = move.toPosition
                if (to < 0 || game.getPlayerAt(to) != Player.NONE) {
                    false
                } else if (from == -1) {
                    true
                } else {
                    from >= 0 && from != to && game.isValidMove(move)
                }
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Runs on the main thread. A leave, a failed or empty read, and a missing or illegal move
         * all end the game the same way: input off, onOpponentLeft, result popup, socket closed.
         * Only a legal move with bytes read is animated.
         */
        private fun handleGameDataResponse(
            opponentLeft: Boolean,
            activity: BluetoothGamePlayActivity,
            byteCount: Int,
            responseData: BluetoothGameData?
        ) {
            try {
                // A move is built from any reply, even a leave, but it is used only on the
                // legal-move branch.
                val move = responseData?.let { Move(it.prePosition, it.currentPosition) }
                if (opponentLeft) {
                    activity.inputEnabled = false
                    (activity.game!!).onOpponentLeft()
                    activity.showResultView()
                    // Closing the shared socket ends further exchanges; the safe call skips close
                    // when the holder is empty.
                    SocketHolder.socket?.close()
                } else if (byteCount > 0 && move != null && isLegalOpponentMove(activity, move)) {
                    activity.animateMove(move)
                } else {
                    activity.inputEnabled = false
                    (activity.game!!).onOpponentLeft()
                    activity.showResultView()
                    SocketHolder.socket?.close()
                }
            } catch (e: Exception) {
                Logger.logException(
                    BluetoothGamePlayActivity::class.java.simpleName,
                    e
                )
            }
        }
    }
}
