/*
 * Runs the online match screen for a two-player board game against a remote opponent, driving a
 * board controller from touch input and from the multiplayer SDK's game callbacks. onBoardReady
 * waits until the board view has a height, creates the controller, and only then calls
 * startOnlineGame. startOnlineGame joins the room named by the match_room_id extra and sets up
 * names, scores, timers and turn order from the returned manager. Local moves come from
 * onTouchBoard and remote ones from onMoveReceived; onMoveApplied sends a move when currentPlayer
 * is PLAYER_TWO and then picks the next turn, round or match screen. The controller, the manager,
 * inputEnabled, selectedNode, the two-message chat history and the opponent countdown are shared
 * by these paths, and screen exits go through numbered handleAction codes, apart from the early
 * finish when no manager is returned.
 */
package com.selrivio.threemenmorris.view.activities

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import ads.consent.AdManager
import analytics.Analytics
import app.animation.ButtonAnimator
import app.animation.PopupManager
import callback.Callback
import chat.ChatMessage
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.GamePlayCallback
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.entity.EmojiChat
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.threemenmorris.common.remoteconfig.RemoteConfigHelper
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.OnlineGameData
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.model.SoundType
import com.bumptech.glide.Glide
import app.game.GameController
import app.game.OnlineGameController
import databinding.LoaderBinding
import app.binding.ResultPopupBinding
import json.JsonConverter
import nativead.NativeAdAssets
import app.session.LeaderboardReporter
import app.session.Logger
import com.selrivio.threemenmorris.R
import util.SoundManager
import ui.TextStyler

/**
 * Builds on BaseGamePlayActivity, using its binding, game, inputEnabled, selectedNode and popup
 * helpers, and is the click listener for the chat and turn-message views wired in onCreate.
 */
class OnlineGamePlayActivity : BaseGamePlayActivity(), View.OnClickListener {

    /**
     * Created on first use by scheduleHideChatBubble and used for the right-side bubble timer
     * alone, so clearing its queue cannot cancel the left-side timer held by chatHandler.
     */
    private var handler: Handler? = null
    /**
     * Move time limits read from the manager in startOnlineGame; they become the maxProgress of
     * the two timer bars, whose progress is later set to milliseconds remaining, so both values
     * are treated as milliseconds.
     */
    private var ownMoveWaitingTime: Long = 0
    private var opponentMoveWaitingTime: Long = 0
    /**
     * Counts down the opponent's move time on this device; it is created in onPlayerTwoTurn,
     * cancelled and cleared on each turn change, and cancelled in onDestroy so its ticks stop
     * touching views.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * True when onCreate found KEY_ACTIVITY_RESTART set to true in the saved state;
     * startOnlineGame uses it to decide whether a missing manager is logged and shown as a
     * game-over popup or answered with a toast and finish.
     */
    private var activityRestarted = false
    /**
     * Null until startGame returns one; when it stays null, startOnlineGame stops before any
     * manager-based setup.
     */
    private var gamePlayManager: GamePlayManager? = null
    /**
     * The panel view returned by openChat while the SDK's reaction panel is open in
     * popupContainer; every place that closes the panel calls closeChat and then sets this back to
     * null.
     */
    private var chatView: View? = null
    /**
     * Toggled by btnBlockChat; while true, incoming chat messages and emoji are dropped and
     * outgoing ones are refused with a toast.
     */
    private var chatBlocked: Boolean = false
    /**
     * Together with currentMessage this is the whole chat history: a new message moves the current
     * one here, so at most the last two messages are redrawn by showChatInput.
     */
    private var previousMessage: ChatMessage? = null
    /**
     * Newest message, either sent by the local side as PLAYER_ONE or received as PLAYER_TWO.
     */
    private var currentMessage: ChatMessage? = null
    /**
     * Second handler for the left-side bubble timer in scheduleHideEmojiBubble, kept apart from
     * handler so the two bubbles hide on independent 3-second timers.
     */
    private var chatHandler: Handler? = null
    /**
     * Next reminder threshold in seconds for the local move timer: onPlayerOneTurn sets 30, onTick
     * steps it to 15, 5 and then 0; the initial -1 and the final 0 match no threshold, so no
     * reminder shows for them.
     */
    private var countdownSeconds: Int = -1

    /**
     * Casts game on every read, so it throws if game is still null or holds a controller of
     * another type.
     */
    private val onlineGame: OnlineGameController
        get() = game as OnlineGameController

    /**
     * Fixed as ONLINE; showActionPopup puts its id into the analytics label when the player quits.
     */
    override val gameMode: GameMode
        get() = GameMode.ONLINE

    /**
     * Shows both points labels, hides the hint and wires the leave and chat buttons; game setup is
     * not done here but in onBoardReady and startOnlineGame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreen("Single Player")

        binding.tvMyPoints?.visibility = View.VISIBLE
        binding.tvOpponentPoints?.visibility = View.VISIBLE
        binding.ivHint?.visibility = View.INVISIBLE

        // The leave button plays its press animation and then runs onBackPressed, so it follows
        // the same loader, popup and confirmation rules as the back key.
        binding.ivLeaveGame?.setOnClickListener {
            ButtonAnimator.playThenRun(binding.ivLeaveGame, this@OnlineGamePlayActivity, object : Callback {
                override fun call(vararg params: Any?) {
                    onBackPressed()
                }
            })
        }

        binding.ivReactions?.visibility = View.VISIBLE
        binding.ivChat?.visibility = View.VISIBLE
        binding.chatBox?.setOnClickListener {
            // Prevent event to pass to underlying view
        }
        // Both conditions must hold; since onSaveInstanceState writes true, a recreation from
        // saved state sets activityRestarted, while a first launch with no bundle leaves it false.
        if ((savedInstanceState?.containsKey(KEY_ACTIVITY_RESTART) == true)
            && savedInstanceState.getBoolean(KEY_ACTIVITY_RESTART)) {
            activityRestarted = savedInstanceState.getBoolean(KEY_ACTIVITY_RESTART)
        }

        // All six listeners go to onClick, which dispatches on the clicked view's id.
        binding.ivCloseChat?.setOnClickListener(this)
        binding.ivSendMessage?.setOnClickListener(this)
        binding.ivReactions?.setOnClickListener(this)
        binding.ivChat?.setOnClickListener(this)
        binding.btnBlockChat?.setOnClickListener(this)
        binding.ivCloseTurnMessage?.setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before the super call so the bundle handed back to onCreate marks the screen as
        // recreated rather than freshly launched.
        outState.putBoolean(KEY_ACTIVITY_RESTART, true)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Stops the opponent countdown before the views go away; the manager's own onDestroy is
        // called from handleAction(8), not from here.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onBoardReady() {
        // Creating the controller needs a board with a measured height; until then the method
        // reposts itself every 20 ms, so a board that gets its height 45 ms later is picked up on
        // the third retry, at about 60 ms.
        if (binding.boardView!!.height > 0) {
            // Player.NONE is passed here; startOnlineGame later calls onTurnChanged with the toss
            // winner.
            game = GameController.create(
                this,
                binding.boardView!!,
                GameMode.ONLINE,
                GameType.TYPE_ONE,
                Player.NONE
            )
            // Runs only after game is assigned, because its setup dereferences game and
            // onlineGame.
            startOnlineGame()
        } else {
            binding.boardView!!.postDelayed({ onBoardReady() }, 20)
        }
    }

    private fun startOnlineGame() {
        // Joins the room named by the match_room_id extra and registers the handlers below for
        // remote moves, chat, emoji and connection events.
        gamePlayManager = SelriVioSDK.getInstance().multiplayerClient(this).startGame(
            intent.getStringExtra(
                "match_room_id"
            ), object : GamePlayCallback {
                // Once a result exists, this is ignored. A started game is closed
                // with the opponent-left result; otherwise the screen leaves through action 2.
                override fun opponentLeft() {
                    if(game!!.matchResult == null) {
                        if (game!!.isStarted) {
                            // Marks the manager finished before the controller records the
                            // opponent's departure; showGameOverPopup then picks its branch from
                            // whatever matchResult that leaves.
                            gamePlayManager?.setGameFinished(true)
                            game!!.onOpponentLeft()
                            showGameOverPopup()
                        } else {
                            // Before the game starts there is no result popup, so action 2 leaves
                            // through interstitial 1.
                            handleAction(2)
                        }
                    }
                }

                // Quits the controller and shows the result popup with true, which gives the
                // message_timeout title; unlike opponentLeft it does not check for an existing
                // result first.
                override fun quitGame() {
                    game!!.quitGame()
                    showResultPopup(true)
                }

                // Fires when the opponent is ready: logs the start, removes the waiting loader
                // through hidePopup(false), starts the controller, shows the round number and a
                // turn message, then refreshes the score labels.
                override fun opponentReady() {
                    Analytics.logEvent(
                        "OnlineModeGameStarted",
                        "OnlineModeGameStarted",
                        "OnlineModeGameStarted"
                    )
                    hidePopup(false)
                    game!!.startGame()
                    showRound(game!!.roundNumber)
                    // PLAYER_ONE is the local side, so message code 2 appears when this device
                    // holds the first turn and code 3 when the opponent does.
                    if (game!!.currentPlayer == Player.PLAYER_ONE) {
                        showRoundMessage(2)
                    } else {
                        showRoundMessage(3)
                    }
                    updateScoreTexts()
                }

                // This is handled the same way as onError. Once a result exists it is ignored;
                // otherwise a started game shows the connection-lost popup, and any other state
                // goes to action 2.
                override fun onNetworkLost() {
                    if(game!!.matchResult == null) {
                        if (game!!.isStarted) {
                            onlineGame.onConnectionLost()
                            // With false, the result popup shows the game-over title and the
                            // better-luck message.
                            showResultPopup(false)
                        } else {
                            handleAction(2)
                        }
                    }
                }

                override fun onError() {
                    if(game!!.matchResult == null) {
                        if (game!!.isStarted) {
                            onlineGame.onConnectionLost()
                            showResultPopup(false)
                        } else {
                            handleAction(2)
                        }
                    }
                }

                override fun onMoveReceived(data: String?) {
                    // Null or empty payloads are dropped before parsing.
                    if (data.isNullOrEmpty()) return

                    // onMoveApplied sends moves in this same OnlineGameData form, so a placement
                    // sent as Move(-1, 4) arrives with prePosition -1 and currentPosition 4 and is
                    // rebuilt as that same Move before animateMove plays it.
                    val dataClass =
                        JsonConverter().fromJson(data, OnlineGameData::class.java)
                    val move = Move(dataClass.prePosition, dataClass.currentPosition)
                    animateMove(move)
                }

                override fun onTick(milliSecondsRemaining: Long) {
                    // The local timer bar's progress is the milliseconds left against the
                    // ownMoveWaitingTime maximum; with a 60,000 ms limit and 45,000 ms left, the
                    // bar is three-quarters full.
                    if (milliSecondsRemaining >= 10000) {
                        binding.myTimerProgress!!.setProgress(milliSecondsRemaining.toInt())
                    } else {
                        binding.myTimerProgress!!.setProgress(milliSecondsRemaining.toInt())
                    }

                    // Remind the player as the move timer runs down
                    if (countdownSeconds == 30 && milliSecondsRemaining <= 30000) {
                        // Each reminder advances countdownSeconds one step, and the else-if chain
                        // lets at most one reminder fire per tick. With ticks at 31,000, 29,500,
                        // 14,800 and 4,900 ms the toasts show at 29,500, 14,800 and 4,900; if the
                        // first tick already reads 4,000 ms, the three toasts come on three
                        // successive ticks.
                        Toast.makeText(
                            this@OnlineGamePlayActivity,
                            resources.getString(R.string.txt_time_half_reminder), Toast.LENGTH_SHORT
                        ).show()
                        countdownSeconds = 15
                    } else if (countdownSeconds == 15 && milliSecondsRemaining <= 15000) {
                        Toast.makeText(
                            this@OnlineGamePlayActivity,
                            resources.getString(R.string.txt_time_quarter_reminder), Toast.LENGTH_SHORT
                        ).show()
                        countdownSeconds = 5
                    } else if (countdownSeconds == 5 && milliSecondsRemaining <= 5000) {
                        Toast.makeText(
                            this@OnlineGamePlayActivity,
                            resources.getString(R.string.txt_time_end_reminder), Toast.LENGTH_SHORT
                        ).show()
                        // Zero matches no branch, so later ticks in this turn only move the bar.
                        countdownSeconds = 0
                    }
                }

                override fun onEmojiReceived(chat: EmojiChat?) {
                    // Events arriving after the activity is destroyed are ignored, because the
                    // code below touches views and starts Glide loads.
                    if (isDestroyed) return

                    if (!chatBlocked && chat != null) {
                        // Type 1 carries an image, loaded with Glide into the opponent's emoji
                        // view with the text hidden; any other type shows chat() as text and hides
                        // the image.
                        if (chat.type() == 1) {
                            binding.tvOpponentEmojiText!!.visibility = View.INVISIBLE
                            Glide.with(this@OnlineGamePlayActivity).load(chat.drawable())
                                .into(binding.ivOpponentEmoji!!)
                            binding.ivOpponentEmoji!!.visibility = View.VISIBLE
                        } else {
                            binding.tvOpponentEmojiText!!.text = chat.chat()
                            binding.tvOpponentEmojiText!!.visibility = View.VISIBLE
                            binding.ivOpponentEmoji!!.visibility = View.INVISIBLE
                        }
                        SoundManager.play(SoundType.CHAT)
                        Analytics.logEvent(
                            "EmojiMessageReceived",
                            "type " + chat.type(),
                            "id " + chat.id()
                        )
                        // The opponent bubble is shown and the right-side layout is scheduled to
                        // go GONE after 3 seconds through handler.
                        binding.opponentEmojiBubble!!.visibility = View.VISIBLE
                        scheduleHideChatBubble()

                        // A received emoji also closes the local reaction panel and slides the
                        // chat box away.
                        if (chatView != null) {
                            gamePlayManager?.closeChat(binding.popupContainer!!, false)
                            chatView = null
                        }
                        // hideChatBox returns at once if the box is already GONE.
                        hideChatBox()
                    }
                }

                override fun onEmojiSent(chat: EmojiChat?) {
                    // A null chat is ignored; when chat is blocked the player's own emoji is
                    // neither shown nor sent, and only the toast appears.
                    if (chat != null) {
                        if (chatBlocked) {
                            Toast.makeText(
                                this@OnlineGamePlayActivity,
                                resources.getString(R.string.txt_screen_online_game_play_blocked_message),
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // Same image-or-text split as onEmojiReceived, shown in the player's
                            // own bubble on the left with its own 3-second timer on chatHandler.
                            if (chat.type() == 1) {
                                binding.tvMyEmojiText!!.visibility = View.INVISIBLE
                                Glide.with(this@OnlineGamePlayActivity).load(chat.drawable())
                                    .into(binding.ivMyEmoji!!)
                                binding.ivMyEmoji!!.visibility = View.VISIBLE
                            } else {
                                binding.tvMyEmojiText!!.text = chat.chat()
                                binding.tvMyEmojiText!!.visibility = View.VISIBLE
                                binding.ivMyEmoji!!.visibility = View.INVISIBLE
                            }
                            binding.myEmojiBubble!!.visibility = View.VISIBLE
                            scheduleHideEmojiBubble()
                            // The emoji reaches the opponent as a chat message carrying
                            // description(), through the same sendChatMessage call used for typed
                            // text.
                            gamePlayManager!!.sendChatMessage(chat.description())
                            SoundManager.play(SoundType.CHAT)
                            Analytics.logEvent(
                                "EmojiMessageSent",
                                "type " + chat.type(),
                                "id " + chat.id()
                            )
                        }
                    }
                }

                override fun onMoveSent() {}

                override fun onDrawRequestReceived(drawMethod: SDKGameResultMethod) {

                }

                override fun onDrawRequestDeclined() {

                }

                override fun onChatMessageReceived(chatMessage: String) {
                    if (isDestroyed) return

                    // While blocked the message is discarded entirely, so it is not kept in the
                    // two-message history either.
                    if (!chatBlocked) {
                        Analytics.logEvent(
                            "ChatMessageReceived",
                            "ChatMessageReceived",
                            "ChatMessageReceived"
                        )
                        SoundManager.play(SoundType.CHAT)
                        // The older message moves to previousMessage and the new one is stored as
                        // PLAYER_TWO; showChatInput then draws it with the right-side layout and
                        // the opponent's avatar.
                        if (currentMessage != null) {
                            previousMessage = currentMessage
                        }
                        currentMessage = ChatMessage(Player.PLAYER_TWO, chatMessage)
                        // The reaction panel is closed before the chat box is opened.
                        if (chatView != null) {
                            gamePlayManager?.closeChat(binding.popupContainer!!, false)
                            chatView = null
                        }
                        // Redraws both stored messages and slides the box in if it was not already
                        // open.
                        showChatInput()
                    }
                }
            })
        // Without a manager nothing below can run. After a recreation the failure is logged with
        // the room id and a game-over popup is shown; on a fresh launch the player sees the quit
        // toast and the screen finishes.
        if (gamePlayManager == null) {
            if (activityRestarted) {
                Logger.logException(
                    OnlineGamePlayActivity::class.java.simpleName,
                    Exception(
                        "gamePlayManager is NULL ROOM ID:" + intent.getStringExtra(
                            "match_room_id"
                        ) + " activityRestarted:" + activityRestarted
                    )
                )
                showResultPopup(false)
            } else {
                Toast.makeText(
                    this,
                    resources.getString(R.string.txt_screen_multiplayer_waiting_you_quit),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
            // Returns so the setup below, which dereferences gamePlayManager with !!, is skipped.
            return
        }
        // The controller keeps its own reference to the manager.
        onlineGame.gamePlayManager = gamePlayManager
        var playerName = gamePlayManager!!.opponentInfo().playerName
        // The toss winner moves first: a won toss gives the turn to PLAYER_ONE, the local side,
        // otherwise to the opponent as PLAYER_TWO; opponentReady later reads currentPlayer to
        // choose its turn message.
        game!!.onTurnChanged(
            if (gamePlayManager!!.isTossWon) {
                Player.PLAYER_ONE
            } else {
                Player.PLAYER_TWO
            }
        )
        // A missing name falls back to a placeholder string; names longer than 10 characters are
        // cut to their first 9, so a 12-character name keeps 9 while a name of exactly 10 is left
        // as it is.
        if (playerName == null) {
            playerName = resources.getString(
                R.string.txt_screen_multiplayer_waiting_opponent_name
            )
        }
        if (playerName.length > 10) {
            playerName = playerName.substring(0, 9)
        }

        // The opponent is PLAYER_TWO and the local player PLAYER_ONE throughout this screen; the
        // local name is a fixed string resource.
        game!!.setPlayerTwoName(playerName)
        game!!.setPlayerOneName(
            resources.getString(R.string.txt_screen_create_room_scale_five)
        )

        // My score and the opponent's score are kept in myPoints and opponentPoints, which
        // updateScoreTexts shows as points.
        onlineGame.myPoints = gamePlayManager!!.myInfo().score
        onlineGame.opponentPoints = gamePlayManager!!.opponentInfo().score

        updateScoreTexts()

        // Both avatars are loaded through the SDK from the opponent and local player infos.
        SelriVioSDK.getInstance().setPlayerImage(
            this,
            gamePlayManager!!.opponentInfo(), binding.ivOpponentImage, true
        )

        SelriVioSDK.getInstance().setPlayerImage(
            this,
            gamePlayManager!!.myInfo(), binding.ivMyImage, true
        )
        // The limits are fetched once here; onPlayerTwoTurn fetches the opponent limit again for
        // its countdown.
        ownMoveWaitingTime = gamePlayManager!!.ownMoveWaitingTime()
        opponentMoveWaitingTime = gamePlayManager!!.opponentMoveWaitingTime()

        // The bar maximums are the limits as Int, matching the Int progress values set later.
        binding.myTimerProgress!!.maxProgress = ownMoveWaitingTime.toInt()
        binding.opponentTimerProgress!!.maxProgress = opponentMoveWaitingTime.toInt()

        // The waiting loader stays in popupContainer until opponentReady calls hidePopup(false).
        showLoader()
    }

    private fun showLoader() {
        // Inflated without attaching, then added explicitly; making popupContainer visible is what
        // shows it.
        val loaderBinding = LoaderBinding.inflate(layoutInflater, binding.popupContainer, false)
        loaderBinding.tvLoaderMsg!!.text = getString(R.string.txt_screen_game_play_chat_wait_for_opponent)
        TextStyler.apply(loaderBinding.tvLoaderMsg, this)
        binding.popupContainer!!.addView(loaderBinding.root)
        binding.popupContainer!!.visibility = View.VISIBLE
    }

    private fun clearKeepScreenOn() {
        // Removes the keep-screen-on window flag; actions 1, 4 and 9 call this before finish so
        // the display may sleep again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Remove the bubble views after 3 seconds delay.
     */
    fun scheduleHideChatBubble() {
        // A new received emoji inside the window restarts it: removeCallbacksAndMessages(null)
        // drops the pending hide, so emoji at 0 s and 2 s hide the right-side layout at 5 s, not
        // at 3 s.
        if (handler == null) {
            handler = Handler()
        }
        handler!!.removeCallbacksAndMessages(null)
        // The layout is looked up when the hide runs, not when it is posted.
        handler!!.postDelayed({
            findViewById<ConstraintLayout>(R.id.rlRightViewConstraintLayout)
                .visibility = View.GONE
        }, 3000)
    }

    /**
     * Remove the bubble views after 3 seconds delay.
     */
    fun scheduleHideEmojiBubble() {
        // Same restart rule for the player's own emoji on the left, on chatHandler so it does not
        // cancel the right-side timer.
        if (chatHandler == null) {
            chatHandler = Handler()
        }
        chatHandler!!.removeCallbacksAndMessages(null)
        chatHandler!!.postDelayed({
            findViewById<ConstraintLayout>(R.id.rlLeftViewConstraintLayout)
                .visibility = View.GONE
        }, 3000)
    }

    private fun addChatBubble(message: ChatMessage) {
        // Messages from PLAYER_ONE use the left layout and the local avatar; any other sender uses
        // the right layout and the opponent's avatar, which needs a non-null gamePlayManager.
        val layout = if (message.first === Player.PLAYER_ONE) {
            layoutInflater.inflate(R.layout.layout_chat_left_view, binding.chatMessagesContainer, false)
        } else {
            layoutInflater.inflate(R.layout.layout_chat_right_view, binding.chatMessagesContainer, false)
        }
        // Both layouts must contain tv_msg and civ_icon, filled with the message text and the
        // sender's avatar.
        val viewById = layout.findViewById<TextView>(R.id.tv_msg)
        TextStyler.apply(viewById, this)
        viewById.text = message.second
        val playerInfo: PlayerInfo = if (message.first === Player.PLAYER_ONE) {
            gamePlayManager!!.myInfo()
        } else {
            gamePlayManager!!.opponentInfo()
        }
        SelriVioSDK.getInstance().setPlayerImage(
            this,
            playerInfo, layout.findViewById<View>(R.id.civ_icon) as ImageView, true
        )
        // Bubbles are appended in call order, so showChatInput adds previousMessage before
        // currentMessage.
        binding.chatMessagesContainer!!.addView(layout)
    }

    /**
     * This runs after a move has been applied to the board, whether it was local or replayed from
     * the network. The move goes out only when currentPlayer is PLAYER_TWO at this point. After that,
     * a game result takes precedence over a round result, which takes precedence over the turn
     * switch.
     */
    override fun onMoveApplied(move: Move) {
        if (game!!.currentPlayer == Player.PLAYER_TWO) {
            // fromPosition is -1 for a placement, so placements and slides share one payload form.
            val onlineGameData =
                OnlineGameData.Builder()
                    .prePosition(move.fromPosition)
                    .currentPosition(move.toPosition)
                    .build()
            // The move is serialised and sent before the result checks below, so the opponent also
            // receives the move that ends a round or the match.
            gamePlayManager!!.sendMove(JsonConverter().toJsonObject(onlineGameData))
        }

        // In this method the manager is marked finished only for a match result; a round result
        // just refreshes the scores and calls showResult.
        if (game!!.matchResult != null) {
            updateScoreTexts()
            gamePlayManager?.setGameFinished(true)
            showGameOverPopup()
        } else if (game!!.roundResult != null) {
            updateScoreTexts()
            showResult()
        } else if (game!!.currentPlayer == Player.PLAYER_ONE) {
            // With neither result set, the turn handler follows currentPlayer.
            onPlayerOneTurn()
        } else {
            onPlayerTwoTurn()
        }
    }

    /**
     * This closes the chat, hides both timers, reports the result to the leaderboard and match
     * history, and builds the popup. Request code 9012 also gets a new-game button that goes to
     * action 8.
     */
    private fun showGameOverPopup() {
        // The result popup is inflated fresh on each call, unlike the action popup, whose binding
        // is reused.
        val popupBinding = ResultPopupBinding.inflate(layoutInflater, binding.popupContainer, false)
        // The reaction panel, chat box and both timers are put away before the popup is built.
        if (chatView != null) {
            gamePlayManager?.closeChat(binding.popupContainer!!, false)
            chatView = null
        }
        hideChatBox()
        // The timers stay INVISIBLE until a turn handler shows one again.
        binding.myTimerProgress!!.visibility = View.INVISIBLE
        binding.opponentTimerProgress!!.visibility = View.INVISIBLE
        val tvTitle = popupBinding.resultText!!
        val tvBeatingPoints = popupBinding.beatingPoints!!
        TextStyler.apply(tvTitle, this)
        val tvMessage = popupBinding.resultSubText!!
        val ivIcon = popupBinding.ivResultStatus!!
        // The icon gets a trophy in each branch below but stays INVISIBLE.
        ivIcon.visibility = View.INVISIBLE
        // The play-again button starts with the rematch label and keeps it only when the branch
        // below hides the button.
        val btnPlayAgain = popupBinding.btnPlayAgain as Button
        val btnNewGame = popupBinding.btnNewMatchCTA as Button
        btnPlayAgain.text = resources.getString(R.string.txt_screen_multiplayer_waiting_rematch)
        TextStyler.click(btnPlayAgain, this)
        TextStyler.apply(tvMessage, this)
        TextStyler.apply(tvBeatingPoints, this)
        TextStyler.click(btnNewGame, this)
        // When the extra is absent, the request code defaults to 9007. Only callers that pass 9012
        // get the opponent SDK version check below and the new-game button.
        val requestCode = intent.getIntExtra("extra_request_code", 9007)
        // A rematch is only offered when the SDK supports it for this opponent
        if (requestCode != 9012
                || (SelriVioSDK.getInstance().getClient().minSupportedSDKVersionRematch()
                        <= onlineGame.getOpponentSdkVersion())) {
            // When shown, the button is relabelled with the result-menu string and leads to action
            // 3, which opens interstitial 4.
            btnPlayAgain.text = resources.getString(R.string.txt_screen_multiplayer_result_menu)
            btnPlayAgain.setOnClickListener {
                ButtonAnimator.playThenRun(btnPlayAgain, this@OnlineGamePlayActivity, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup()
                        Analytics.logDetailedEvent(
                            "OnlineGamePlayAgainClicked",
                            "OnlineGamePlayAgainClicked",
                            "OnlineGamePlayAgainClicked_$requestCode",
                            "OnlineGamePlayAgainClicked_$requestCode"
                        )
                        handleAction(3)
                    }
                })
            }
        } else {
            // With request code 9012 and an opponent SDK below minSupportedSDKVersionRematch(), no
            // play-again option is shown.
            btnPlayAgain.visibility = View.GONE
        }
        // Only request code 9012 reveals the new-game button, whose handler goes to action 8: the
        // manager's onDestroy, then showActionInterstitial(9).
        if (requestCode == 9012) {
            btnNewGame.visibility = View.VISIBLE
            btnNewGame.text = resources.getString(R.string.txt_screen_game_play_new_game)
            btnNewGame.setOnClickListener {
                ButtonAnimator.playThenRun(btnNewGame, this@OnlineGamePlayActivity, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup()
                        Analytics.logDetailedEvent(
                            "OnlineGameNewGameClicked",
                            "OnlineGameNewGameClicked",
                            "OnlineGameNewGameClicked",
                            "OnlineGameNewGameClicked"
                        )
                        handleAction(8)
                    }
                })
            }
        }

        if (game!!.matchResult === GameResult.PLAYER_TWO_LEFT) {
            // Points are online_mode_min_points times player one's score, and a score of 0 or below
            // counts as 1. With min points 10 and score 5 this gives 50; with score 0 it gives 10.
            val winPoints =
                RemoteConfigHelper.getInt("online_mode_min_points") * (if (game!!.playerOneScore > 0) game!!.playerOneScore else 1)
            // The win points go to the leaderboard under PLAYER_TWO_LEFT; the match history below
            // also keeps the opponent's score, name and image.
            LeaderboardReporter.submitLeaderboardScore(
                this,
                GameResult.PLAYER_TWO_LEFT,
                winPoints
            )
            val playerInfo = gamePlayManager!!.opponentInfo()
            // An opponent-left win is saved with both scores 0.
            LeaderboardReporter.saveMatchResult(
                SDKGameResult.WIN, winPoints, SDKGameResultMethod.OPPONENT_LEFT,
                0,
                0, playerInfo.score, playerInfo.playerName, playerInfo.imgUri
            )
            SoundManager.play(SoundType.WIN_GAME)
            ivIcon.setImageDrawable(resources.getDrawable(R.drawable.trophy_win))
            tvTitle.text = resources.getString(R.string.txt_dialog_title_you_win)
            tvMessage.text =
                resources.getString(R.string.txt_opponent_quit_message_match)
            tvBeatingPoints.text =
                resources.getString(R.string.txt_screen_online_game_play_opponent_surrender_points) + " " + winPoints
            tvBeatingPoints.visibility = View.VISIBLE
        } else if (game!!.matchResult === GameResult.PLAYER_ONE_WIN) {
            // Same points formula as the opponent-left branch; with min points 10 and a round
            // score of 3 this gives 30.
            val winPoints =
                RemoteConfigHelper.getInt("online_mode_min_points") * (if (game!!.playerOneScore > 0) game!!.playerOneScore else 1)
            LeaderboardReporter.submitLeaderboardScore(
                this,
                GameResult.PLAYER_ONE_WIN,
                winPoints
            )
            val score = game!!.playerOneScore
            val opponentScore = game!!.playerTwoScore
            val playerInfo = gamePlayManager!!.opponentInfo()
            // A normal win stores both round scores, unlike the opponent-left entry.
            LeaderboardReporter.saveMatchResult(
                SDKGameResult.WIN, winPoints, SDKGameResultMethod.NORMAL, score, opponentScore,
                playerInfo.score, playerInfo.playerName, playerInfo.imgUri
            )
            SoundManager.play(SoundType.WIN_GAME)
            ivIcon.setImageDrawable(resources.getDrawable(R.drawable.trophy_win))
            tvTitle.text = resources.getString(R.string.txt_dialog_title_you_win)
            tvMessage.text = resources.getString(
                R.string.txt_result_win_score
            ) + " " + game!!.playerOneScore + " - " + game!!.playerTwoScore
            tvBeatingPoints.text =
                resources.getString(R.string.txt_screen_online_game_play_opponent_surrender_points) + " " + winPoints
            tvBeatingPoints.visibility = View.VISIBLE
        } else {
            // Any other matchResult, including null, is recorded as a loss with 0 points.
            LeaderboardReporter.submitLeaderboardScore(this, GameResult.PLAYER_TWO_WIN, 0)
            val score = game!!.playerOneScore
            val opponentScore = game!!.playerTwoScore
            val playerInfo = gamePlayManager!!.opponentInfo()
            // The loss entry keeps both round scores; no points line is set in this branch, so
            // beatingPoints keeps its layout state.
            LeaderboardReporter.saveMatchResult(
                SDKGameResult.LOSE, 0, SDKGameResultMethod.NORMAL, score, opponentScore,
                playerInfo.score, playerInfo.playerName, playerInfo.imgUri
            )
            SoundManager.play(SoundType.LOOSE_GAME)
            ivIcon.setImageDrawable(resources.getDrawable(R.drawable.trophy_loss))
            tvTitle.text = resources.getString(R.string.txt_dialog_title_you_lose)
            tvMessage.text = resources.getString(
                R.string.txt_result_lose_score
            ) + " " + game!!.playerOneScore + " - " + game!!.playerTwoScore
        }
        // Added to the container, scaled in, and made visible; the close icon hides it and goes to
        // action 2.
        binding.popupContainer!!.addView(popupBinding.root)
        PopupManager.showPopupScaleIn(popupBinding.clResultViewRoot)
        binding.popupContainer!!.visibility = View.VISIBLE
        popupBinding.ivResultClose!!.setOnClickListener { hidePopup(); handleAction(2) }
    }

    private fun hideKeyboard() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the chat input's window token; hideChatBox calls this when its slide-out ends.
        imm.hideSoftInputFromWindow(binding.etChatMessage!!.windowToken, 0)
    }

    fun showChatInput() {
        // Redraws from scratch: the container is cleared and at most two bubbles, previous then
        // current, are added.
        binding.chatMessagesContainer!!.removeAllViews()
        if (previousMessage != null) {
            addChatBubble(previousMessage!!)
        }
        if (currentMessage != null) {
            addChatBubble(currentMessage!!)
        }

        // When the box is already open only the bubbles change, so a half-typed message survives;
        // opening it clears the input.
        if (binding.chatBox!!.visibility != View.VISIBLE) {
            binding.etChatMessage!!.setText("")
            // Y goes from 1 to 0 of the box's own height, so it slides up from just below its
            // resting place over 500 ms.
            val slideAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f
            )
            slideAnimation.duration = 500
            slideAnimation.fillAfter = true
            slideAnimation.isFillEnabled = true
            binding.chatBox!!.startAnimation(slideAnimation)
            // Made visible right after the slide starts; fillAfter holds the end position until
            // onAnimationEnd clears the animation.
            binding.chatBox!!.visibility = View.VISIBLE
            slideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    binding.chatBox!!.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    private fun hideChatBox() {
        // Already GONE means nothing to do; an INVISIBLE box still passes this check and is
        // animated out.
        if (binding.chatBox!!.visibility == View.GONE) {
            return
        }
        // Y goes from 0 to 1 of the box's own height, sliding it down out of place over 500 ms.
        val slideAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f
        )
        slideAnimation.duration = 500
        slideAnimation.fillAfter = true
        slideAnimation.isFillEnabled = true
        binding.chatBox!!.startAnimation(slideAnimation)
        slideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Visibility changes only when the slide ends, so a second call during the 500 ms
                // restarts the slide; the keyboard is hidden at the same moment.
                binding.chatBox!!.visibility = View.GONE
                binding.chatBox!!.clearAnimation()
                hideKeyboard()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    override fun onClick(v: View) {
        // Dispatches on the clicked view's id; ids not listed below do nothing.
        val i = v.id
        if (i == R.id.ivClose) {
            hideChatBox()
        } else if (i == R.id.ivSendMsg) {
            // Blocked chat refuses to send and an empty input does nothing; otherwise the box is
            // closed, the message joins the two-message history as PLAYER_ONE, and its text is
            // sent.
            if (chatBlocked) {
                Toast.makeText(this, getString(R.string.txt_screen_online_game_play_blocked_message), Toast.LENGTH_LONG).show()
            } else if (binding.etChatMessage!!.text != null && binding.etChatMessage!!.text.length > 0) {
                try {
                    hideChatBox()
                    if (currentMessage != null) {
                        previousMessage = currentMessage
                    }
                    // The sent message becomes the newest history entry before the network call.
                    currentMessage = ChatMessage(Player.PLAYER_ONE, binding.etChatMessage!!.text.toString())
                    SoundManager.play(SoundType.MOVE)
                    gamePlayManager!!.sendChatMessage(currentMessage!!.second)
                } catch (e: Exception) {
                    // An exception from sending is logged, not thrown, and the message stays
                    // stored as currentMessage.
                    Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
                }
            }
        } else if (i == R.id.ivReactions) {
            // The chat box is closed and the SDK's reaction panel opens in popupContainer; the
            // returned view is kept so other paths can close it.
            hideChatBox()
            if (gamePlayManager != null) {
                chatView = gamePlayManager!!.openChat(binding.popupContainer!!)
            }
        } else if (i == R.id.btnBlockChat) {
            // The flag toggles with a toast and a new button label, and the change is logged; an
            // open chat box or reaction panel is left as it is.
            if (chatBlocked) {
                Toast.makeText(
                    this,
                    getString(R.string.txt_screen_online_game_play_chat_unblock_toast),
                    Toast.LENGTH_LONG
                ).show()
                binding.btnBlockChat!!.text =
                    getString(R.string.txt_screen_online_game_play_chat)
                chatBlocked = false
                Analytics.logEvent("ChatUnBlocked", "ChatUnBlocked", "ChatUnBlocked")
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.txt_screen_online_game_play_chat_block_toast),
                    Toast.LENGTH_LONG
                ).show()
                binding.btnBlockChat!!.text =
                    getString(R.string.txt_screen_online_game_play_chat_unblock)
                chatBlocked = true
                Analytics.logEvent("ChatBlocked", "ChatBlocked", "ChatBlocked")
            }
        } else if (i == R.id.btnPredefinedMessages) {
            // Switching from reactions to typed chat closes the panel and opens the chat box with
            // the history redrawn.
            if (chatView != null) {
                gamePlayManager?.closeChat(binding.popupContainer!!, false)
                chatView = null
            }
            showChatInput()
        } else if (i == R.id.ivAnimActionClose) {
            // The turn message slides away.
            hideActionPopupSlide()
        }
    }

    /**
     * Each case maps an action code to what it does: 1 finishes, 2 calls showActionInterstitial(1), 3 calls
     * showActionInterstitial(4), 4 finishes with result 104, 5 asks for confirmation, 8 releases the manager
     * then calls showActionInterstitial(9), and 9 finishes. Exceptions are logged instead of thrown, and other
     * values do nothing.
     */
    override fun handleAction(action: Int) {
        when (action) {
            1 -> try {
                clearKeepScreenOn()
                finish()
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }

            2 -> try {
                showActionInterstitial(1)
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }

            3 -> try {
                showActionInterstitial(4)
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }

            4 -> try {
                clearKeepScreenOn()
                // Result 104 goes back to the caller with the launching intent as data.
                setResult(104, intent)
                finish()
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }

            5 -> try {
                // A finished match skips the confirmation and goes straight to action 2.
                if (game!!.matchResult != null) {
                    handleAction(2)
                } else {
                    showActionPopup()
                }
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }

            8 -> try {
                // The manager's onDestroy runs before interstitial 9 is shown.
                gamePlayManager?.onDestroy()
                showActionInterstitial(9)
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }

            9 -> try {
                clearKeepScreenOn()
                // A missing extra defaults to 9007, so only callers that pass 9012 get result 106;
                // all others get 104.
                if (intent.getIntExtra("extra_request_code", 9007)
                    == 9012
                ) {
                    setResult(106, intent)
                } else {
                    setResult(104, intent)
                }
                finish()
            } catch (e: Exception) {
                Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
            }
        }
    }

    /**
     * This is the leave-game confirmation. Quit marks the game as quit and goes to action 2, while
     * Continue and close only hide the popup.
     */
    private fun showActionPopup() {
        try {
            // Any open popup is cleared before the action popup is set up.
            hidePopup()
            // The binding is reused when its root has no parent; a null binding or a root still
            // attached is inflated again, since addView below throws for a view that already has a
            // parent.
            if (popupBinding != null) {
                if (popupBinding!!.root.parent != null) {
                    inflatePopup()
                }
            } else {
                inflatePopup()
            }
            // A native ad is loaded into the popup's ad views each time the popup opens.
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
            TextStyler.apply(popupBinding!!.tvActionMsg, this)
            TextStyler.apply(popupBinding!!.tvPauseCTA, this)
            TextStyler.apply(popupBinding!!.tvQuitCTA, this)
            // Continue is made visible, and the message and both button labels are set below.
            popupBinding!!.tvPauseCTA!!.visibility = View.VISIBLE
            popupBinding!!.tvActionMsg.text = resources.getString(R.string.leave_game_message)
            popupBinding!!.tvQuitCTA.text = resources.getString(R.string.opponent_quit_points_message_2)
            popupBinding!!.tvPauseCTA.text = resources.getString(R.string.txt_screen_game_play_continue)
            // Quit logs the abandoned game, quits the controller and goes to action 2.
            popupBinding!!.tvQuitCTA.setOnClickListener {
                ButtonAnimator.playThenRun(popupBinding!!.tvQuitCTA, this@OnlineGamePlayActivity, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup()
                        // The event label is "LIM" followed by the mode id and the game type id.
                        val modeId = gameMode.id()
                        Analytics.logDetailedEvent(
                            "SinglePlayerResult",
                            "SinglePlayerResult",
                            "LeftInMiddle",
                            "LIM" + modeId + game!!.gameType.id()
                        )
                        game!!.quitGame()
                        handleAction(2)
                    }
                })
            }
            popupBinding!!.ivActionClose.setOnClickListener {
                ButtonAnimator.playThenRun(popupBinding!!.ivActionClose, this@OnlineGamePlayActivity, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup()
                    }
                })
            }
            popupBinding!!.tvPauseCTA.setOnClickListener {
                ButtonAnimator.playThenRun(popupBinding!!.tvPauseCTA, this@OnlineGamePlayActivity, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup()
                    }
                })
            }

            // Shown by adding the root to popupContainer, scaling it in and making the container
            // visible; an exception during setup is logged and the popup may not appear.
            binding.popupContainer!!.addView(popupBinding!!.root)
            PopupManager.showPopupScaleIn(popupBinding!!.clActionPopupRoot)
            binding.popupContainer!!.visibility = View.VISIBLE
        } catch (e: Exception) {
            Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
        }
    }

    private fun hideActionPopupSlide() {
        // A turn message that is not VISIBLE is left alone, so calls from every board touch-down
        // do nothing while it is hidden.
        if (binding.turnMessageView!!.visibility == View.VISIBLE) {
            val slideAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f
            )
            slideAnimation.duration = 500
            slideAnimation.fillAfter = true
            slideAnimation.isFillEnabled = true
            // Slides down over 500 ms and goes GONE when the slide ends.
            binding.turnMessageView!!.startAnimation(slideAnimation)
            slideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    binding.turnMessageView!!.visibility = View.GONE
                    binding.turnMessageView!!.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * isDrawMatch true gives the message_timeout title, otherwise game over. Play-again goes to
     * action 3 and close goes to action 2.
     */
    private fun showResultPopup(isDrawMatch: Boolean) {
        try {
            // Like showGameOverPopup, this first puts away the reaction panel, the chat box and
            // both timers.
            if (chatView != null) {
                gamePlayManager?.closeChat(binding.popupContainer!!, false)
                chatView = null
            }
            hideChatBox()
            binding.myTimerProgress!!.visibility = View.INVISIBLE
            binding.opponentTimerProgress!!.visibility = View.INVISIBLE
            // Inflated fresh for each call.
            val popupBinding = ResultPopupBinding.inflate(layoutInflater, binding.popupContainer, false)
            val tvTitle = popupBinding.resultText!!
            val tvBeatingPoints = popupBinding.beatingPoints!!
            TextStyler.apply(tvTitle, this)
            val tvMessage = popupBinding.resultSubText!!
            val ivIcon = popupBinding.ivResultStatus!!
            // The loss trophy is set below, but the icon stays INVISIBLE.
            ivIcon.visibility = View.INVISIBLE
            val btnPlayAgain = popupBinding.btnPlayAgain as Button
            btnPlayAgain.text = resources.getString(R.string.txt_screen_multiplayer_waiting_rematch)
            TextStyler.click(btnPlayAgain, this)
            TextStyler.apply(tvMessage, this)
            TextStyler.apply(tvBeatingPoints, this)
            ivIcon.setImageDrawable(resources.getDrawable(R.drawable.trophy_loss))
            // Play-again goes straight to action 3, without the press animation used by the other
            // buttons.
            btnPlayAgain.setOnClickListener {
                handleAction(3)
            }
            if (isDrawMatch) {
                tvTitle.text = resources.getString(R.string.message_timeout)
            } else {
                tvTitle.text = resources.getString(R.string.txt_dialog_title_game_over)
            }
            tvMessage.text = resources.getString(R.string.better_luck_next_time)
            // The manager may be null here, because startOnlineGame shows this popup when
            // startGame returned none; the points line is then empty.
            val playerInfo = if (gamePlayManager != null) {
                gamePlayManager!!.myInfo()
            } else {
                null
            }
            if (playerInfo != null && playerInfo.score > 0) {
                // The points line appears only for a positive local score, with the number
                // appended straight after the string, so a score of 120 adds "120" with no space.
                tvBeatingPoints.text =
                    resources.getString(R.string.txt_screen_multiplayer_result_points_not_deducted) + playerInfo.score
            } else {
                tvBeatingPoints.text = ""
            }
            popupBinding.ivResultClose!!.setOnClickListener { hidePopup(); handleAction(2) }
            binding.popupContainer!!.addView(popupBinding.root)
            PopupManager.showPopupScaleIn(popupBinding.clResultViewRoot)
            binding.popupContainer!!.visibility = View.VISIBLE
        } catch (e: Exception) {
            Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
        }
    }

    private fun showRoundMessage(
        startResource: Int
    ) {
        // Slides the turn message up from below over 500 ms.
        val slideAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        slideAnimation.duration = 500
        slideAnimation.fillAfter = true
        slideAnimation.isFillEnabled = true
        binding.turnMessageView!!.startAnimation(slideAnimation)
        // Codes 1 to 3 pick the message text; any other code leaves the previous text in place.
        when (startResource) {
            1 -> binding.tvTurnMessage!!.text = resources.getString(R.string.context_help_decision_title)
            2 -> binding.tvTurnMessage!!.text = resources.getString(R.string.txt_screen_online_game_play_opponent_move)
            3 -> binding.tvTurnMessage!!.text = resources.getString(R.string.txt_screen_game_play_chat_opponent_move)
        }
        binding.turnMessageView!!.visibility = View.VISIBLE
        slideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.turnMessageView!!.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * This is the local player's turn. It unlocks board input through inputEnabled = true, which
     * onTouchBoard checks, cancels any opponent countdown, and rearms the reminders.
     */
    override fun onPlayerOneTurn() {
        inputEnabled = true

        try {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
        } catch (e: Exception) {
            Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
        }

        countdownSeconds = 30
        // Highlights the local avatar and stone and shows the local bar, which the SDK's onTick
        // drives; the opponent's bar is hidden.
        binding.ivMyImage!!.background = resources.getDrawable(R.drawable.current_player_bg)
        binding.ivOpponentImage!!.background = resources.getDrawable(R.drawable.opponent_player_bg_dark)
        binding.ivPlayerOneStone!!.setImageDrawable(resources.getDrawable(R.drawable.ic_player_one_blue))
        binding.ivPlayerTwoStone!!.setImageDrawable(resources.getDrawable(R.drawable.ic_player_two_black_light))
        binding.myTimerProgress!!.visibility = View.VISIBLE
        binding.opponentTimerProgress!!.visibility = View.INVISIBLE
    }

    override fun onPlayerTwoTurn() {
        // Board input is locked for the opponent's turn, and the old countdown is cancelled before
        // a new one starts.
        inputEnabled = false

        try {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
        } catch (e: Exception) {
            Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
        }

        binding.ivMyImage!!.background = resources.getDrawable(R.drawable.opponent_player_bg_dark)
        binding.ivOpponentImage!!.background = resources.getDrawable(R.drawable.opponent_current_player_bg)
        binding.ivPlayerOneStone!!.setImageDrawable(resources.getDrawable(R.drawable.ic_player_one_black_light))
        binding.ivPlayerTwoStone!!.setImageDrawable(resources.getDrawable(R.drawable.ic_player_two_black))
        binding.myTimerProgress!!.visibility = View.INVISIBLE
        binding.opponentTimerProgress!!.visibility = View.VISIBLE

        // The opponent limit is fetched again and counted down here in 1000 ms steps; a 30,000 ms
        // limit gives about 30 ticks that shrink the opponent bar, and onFinish takes no action.
        val seconds: Long = gamePlayManager!!.opponentMoveWaitingTime()
        countDownTimer = object : CountDownTimer(seconds, 1000) {
            override fun onTick(milliSecondsRemaining: Long) {
                binding.opponentTimerProgress!!.setProgress(milliSecondsRemaining.toInt())
            }

            override fun onFinish() {}
        }
        countDownTimer!!.start()
    }

    /**
     * Rebuilds both score labels from the controller's names and round scores, then the two points
     * labels; it runs in opponentReady, in startOnlineGame, and in onMoveApplied when a round or
     * match result exists.
     */
    fun updateScoreTexts() {
        // The colour span runs from the end of the label to the end of the text. If message
        // is "You" and player one's round score is 5, the text is "You : 5" and " : 5" is coloured.
        var spannableString = SpannableString(game!!.playerOneName + " : " + game!!.playerOneScore)
        var foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.txt_score2))
        spannableString.setSpan(
            foregroundColorSpan,
            (game!!.playerOneName).length, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvScorePlayerOne!!.text = spannableString
        // Same span layout for the opponent's label.
        spannableString = SpannableString(game!!.playerTwoName + " : " + game!!.playerTwoScore)
        foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.txt_score2))
        spannableString.setSpan(
            foregroundColorSpan,
            (game!!.playerTwoName).length, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvScorePlayerTwo!!.text = spannableString
        // myPoints and opponentPoints hold my score and the opponent's score from startOnlineGame.
        // Each is shown only when above zero.
        if (onlineGame.myPoints > 0) {
            binding.tvMyPoints!!.visibility = View.VISIBLE
            binding.tvMyPoints!!.text = (resources.getString(
                R.string.txt_screen_online_game_play_points)
                    + " " + onlineGame.myPoints)
        } else {
            binding.tvMyPoints!!.visibility = View.INVISIBLE
        }
        if (onlineGame.opponentPoints > 0) {
            binding.tvOpponentPoints!!.visibility = View.VISIBLE
            binding.tvOpponentPoints!!.text = (resources.getString(
                R.string.txt_screen_online_game_play_points)
                    + " " + onlineGame.opponentPoints)
        } else {
            binding.tvOpponentPoints!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Only the local side's turn, with input unlocked and no game result, can place or drag a
     * stone. selectedNode holds the node being dragged, or -1 when no drag is active.
     */
    override fun onTouchBoard(event: MotionEvent): Boolean {
        // Exceptions from any branch are caught and logged rather than thrown.
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A press on the board first closes the chat box and the turn message,
                    // whatever the turn.
                    if (binding.chatBox!!.visibility == View.VISIBLE) {
                        hideChatBox()
                    }
                    hideActionPopupSlide()
                    // The press is acted on only in the local side's turn with input unlocked;
                    // otherwise it falls through to clear selectedNode.
                    if (game!!.currentPlayer == Player.PLAYER_ONE && inputEnabled) {
                        if (game!!.matchResult == null) {
                            // findNodeIndex gives -1 when the touch is not on a node.
                            val pressedMove = game!!.findNodeIndex(event.x, event.y)
                            if (pressedMove != -1) {
                                // While countPieces(currentPlayer) is above zero, a tap on an empty
                                // node becomes Move(-1, node) and no drag starts. Every tap in
                                // this phase is consumed, including taps on occupied nodes.
                                if (game!!.countPieces(game!!.currentPlayer) > 0) {
                                    // With countPieces above zero, a tap on empty node 4 animates
                                    // Move(-1, 4); a tap on an occupied node is consumed and input
                                    // stays unlocked.
                                    if (game!!.getNode(pressedMove).player == Player.NONE) {
                                        // Input is locked before the placement is animated, so a
                                        // second tap cannot place another stone until
                                        // onPlayerOneTurn unlocks it.
                                        inputEnabled = false
                                        animateMove(
                                            Move(
                                                -1,
                                                pressedMove
                                            )
                                        )
                                    }
                                    return true
                                }
                                // A press on the local player's own stone starts a drag by
                                // remembering its node.
                                if (game!!.getPlayerAt(pressedMove) === Player.PLAYER_ONE) {
                                    selectedNode = pressedMove
                                    return true
                                }
                            }
                            // A press on an opponent's stone or away from any node is consumed
                            // without starting a drag, and selectedNode keeps its value.
                            return true
                        }
                    }
                    // When a press starts no drag, selectedNode is reset so that the following UP
                    // changes nothing.
                    selectedNode = -1
                }

                MotionEvent.ACTION_UP -> {
                    // A drop is handled only while a drag is active and the match is undecided.
                    if (selectedNode != -1 && game!!.matchResult == null) {
                        val targetNode = game!!.findNodeIndex(event.x, event.y)
                        // A drop on the starting node, off the board, or as an invalid move fails
                        // this check and snaps back below.
                        if (targetNode != -1 && targetNode != selectedNode
                            && game!!.isValidMove(
                                Move(
                                    selectedNode,
                                    targetNode
                                )
                            )
                        ) {
                            val move = Move(selectedNode, targetNode)
                            // A valid move onto an empty node locks input and is applied directly
                            // with makeMove and onMoveApplied, not through animateMove.
                            if (game!!.getPlayerAt(targetNode) === Player.NONE) {
                                inputEnabled = false
                                game!!.makeMove(move)
                                onMoveApplied(move)
                                selectedNode = -1
                                return true
                            }
                            // A valid move onto an occupied node puts the stone back on its
                            // starting node's centre; with stoneSize 60 and a node at (200, 300)
                            // the view goes to (170, 270).
                            val node = game!!.getNode(selectedNode)
                            val view = node.stoneView()
                            view!!.x = (
                                    node.x -
                                            game!!.stoneSize / 2.0f)
                            view.y = (
                                    node.y -
                                            game!!.stoneSize / 2.0f)
                            selectedNode = -1
                            return true
                        }
                        // Any other drop snaps back the same way.
                        val node = game!!.getNode(selectedNode)
                        val view = node.stoneView()
                        view!!.x = (
                                node.x -
                                        game!!.stoneSize / 2.0f)
                        view.y = (
                                node.y -
                                        game!!.stoneSize / 2.0f)
                        selectedNode = -1
                    }
                }

                // During a drag, the stone view stays centred under the touch position.
                MotionEvent.ACTION_MOVE -> {
                    // With stoneSize 60, a touch at (250, 400) moves the dragged view to (220,
                    // 370).
                    if (game!!.currentPlayer == Player.PLAYER_ONE && inputEnabled && selectedNode >= 0) {
                        if (game!!.matchResult == null) {
                            val view = game!!.getNodeView(selectedNode)
                            view!!.x = (
                                    event.x -
                                            game!!.stoneSize / 2.0f)
                            view.y = (
                                    event.y -
                                            game!!.stoneSize / 2.0f)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(OnlineGamePlayActivity::class.java.simpleName, e)
        }
        // Every event is reported as handled.
        return true
    }

    /**
     * Back presses are ignored while an ad or the loading view is shown, or before game exists.
     * After a result, back closes the popup (action 2) or, with no popup open, finishes (action 1).
     * Mid-game it closes an open popup or else asks for confirmation.
     */
    public override fun onBackPressed() {
        if (isAdViewVisible || binding.loadingView!!.visibility == View.VISIBLE) {
            return
        }
        if (game == null) {
            return
        }
        // The result check comes first, so after a match a visible popup leads to action 2 rather
        // than just closing.
        if (game!!.matchResult != null) {
            if (binding.popupContainer!!.visibility == View.VISIBLE) {
                handleAction(2)
            } else {
                handleAction(1)
            }
        } else if (binding.popupContainer!!.visibility == View.VISIBLE) {
            hidePopup()
        } else {
            // Mid-game with nothing open, action 5 shows the leave confirmation.
            handleAction(5)
        }
    }

    companion object {
        /**
         * Bundle key written by onSaveInstanceState and read in onCreate.
         */
        const val KEY_ACTIVITY_RESTART = "extra_activity_restart"
    }
}
