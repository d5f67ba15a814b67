/*
 * Base activity for the game screens. It inflates the game layout, styles its text, loads banner
 * and interstitial ads, and calls onBoardReady once the board frame has been laid out. Subclasses
 * supply the mode and the turn and action hooks. animateMove animates a temporary stone and
 * changes game state only when the animation ends, then calls onMoveApplied. After a round,
 * showResult leads through a chain of animations to startGame, then to showRound, and finally to
 * the current player's turn hook; game must be set before any of these run, since each uses
 * game!!.
 */
package com.selrivio.threemenmorris.view.activities

import android.animation.Animator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ads.consent.AdManager
import adcallbacks.AdCloseListener
import dialogcallbacks.AdDismissListener
import anim.animateScale
import anim.fadeOut
import app.animation.PopupManager
import app.binding.ActionPopupBinding
import app.binding.GameLayoutBinding
import viewbinding.ResultPopupBinding
import viewbinding.RoundPopupBinding
import viewbinding.StoneViewBinding
import app.game.GameController
import com.selrivio.threemenmorris.R
import util.SoundManager
import ui.TextStyler
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.model.SoundType

abstract class BaseGamePlayActivity : BaseActivity() {
    /**
     * Assigned first thing in onCreate; adView and every method below read it, so touching them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: GameLayoutBinding

    var inputEnabled = false

    /**
     * Only inflatePopup replaces this, and the private setter keeps it that way; it is styled but
     * never added to popupView here.
     */
    var popupBinding: ActionPopupBinding? = null
        private set

    /**
     * Nullable, yet every method below dereferences it with !!, so a subclass must assign it
     * before moves, results or rounds are shown.
     */
    var game: GameController? = null

    /**
     * Holds the action that the ad callbacks run. It stays -1 until showActionInterstitial runs.
     */
    var pendingAction: Int = -1
        private set

    var selectedNode = -1

    /**
     * Reads binding, so it is valid only after onCreate has inflated the layout.
     */
    override val adView: View
        get() = binding.loading.appopenAdLoaderView

    /**
     * Hooks for subclasses: onBoardReady runs after the first layout pass, handleAction after an
     * ad closes, onMoveApplied after makeMove, and the two turn hooks after a round popup fades.
     */
    abstract val gameMode: GameMode
    abstract fun onBoardReady()
    abstract fun handleAction(action: Int)
    abstract fun onMoveApplied(move: Move)
    abstract fun onTouchBoard(event: MotionEvent): Boolean
    abstract fun onPlayerOneTurn()
    abstract fun onPlayerTwoTurn()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before anything else, because the ad setup, the styling and the popup all look
        // up views through binding.
        binding = GameLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Ads
        setupBannerAd()
        TextStyler.styleText(binding.tvPlayerOneName, this)
        TextStyler.styleText(binding.tvPlayerOneScore, this)
        TextStyler.styleText(binding.tvPlayerTwoName, this)
        TextStyler.styleText(binding.tvPlayerTwoScore, this)
        TextStyler.styleText(binding.tvHelperText, this)
        TextStyler.styleText(binding.tvBlockChatCTA, this)
        TextStyler.styleEditText(binding.etTextChat, this)
        TextStyler.styleText(binding.tvEmojiChatP1, this)
        TextStyler.styleText(binding.tvEmojiChatP2, this)
        binding.tvPlayerOneScore.visibility = View.GONE
        binding.tvPlayerTwoScore.visibility = View.GONE
        // Queued on the view's message loop so it runs after layout, when frameProgress has the
        // size and position that the node coordinates are measured against.
        binding.frameProgress.post { notifyBoardReady(this) }
        binding.popupView.setOnClickListener { ignoreClick() }
        // Needs binding.popupView as the parent for layout params, so it must come after
        // setContentView.
        inflatePopup()
    }


    /**
     * The interstitial is requested here, at screen start, so one may already be loaded when
     * showActionInterstitial asks isInterstitialReady.
     */
    private fun setupBannerAd() {
        adManager.loadBanner(this, binding.bannerAdContainerGamePlay)
        adManager.initialize(this)
        adManager.loadInterstitial()
    }

    fun showActionInterstitial(action: Int) {
        // Both callbacks read this field when they fire, not when they were created. A second call
        // before the ad closes changes which action runs.
        pendingAction = action
        if (adManager.isInterstitialReady()) {
            // The listener is set before showInterstitialAd so that the close callback is in place
            // when the ad starts.
            adManager.setInterstitialCloseListener(object : AdCloseListener {
                override fun onAdClosed() {
                    handleAction(pendingAction)
                }
            })
            adManager.showInterstitialAd(this)
        } else {
            // Used when no interstitial is ready. Either way the action runs only after the ad is
            // dismissed.
            adManager.showNoNetworkAd(this, binding.noNetworkAdView, object : AdDismissListener {
                override fun onDismiss() {
                    handleAction(pendingAction)
                }
            }, "GameFinish")
        }
    }

    /**
     * A fromPosition of -1 means a placement, which flies a stone from a badge; any other value
     * slides a copy between nodes. In both cases makeMove and onMoveApplied run only in
     * onAnimationEnd, so the game state stays unchanged while the stone is moving.
     */
    fun animateMove(move: Move) {
        // PLACE MOVE → Fly from badge to board
        if (move.fromPosition == -1) {
            // The badge depends on the current player's countPieces before the move. For example,
            // a count of 2 picks badgeSecond for player one and badgeFifth for player two; any
            // count other than 3 or 2 picks the third or sixth badge.
            val badge: ImageView = if (game!!.currentPlayer == Player.PLAYER_ONE) {
                if (game!!.countPieces(game!!.currentPlayer) == 3) {
                    binding.badgeFirst
                } else if (game!!.countPieces(game!!.currentPlayer) == 2) {
                    binding.badgeSecond
                } else {
                    binding.badgeThird
                }
            } else {
                if (game!!.countPieces(game!!.currentPlayer) == 3) {
                    binding.badgeFourth
                } else if (game!!.countPieces(game!!.currentPlayer) == 2) {
                    binding.badgeFifth
                } else {
                    binding.badgeSixth
                }
            }
            // Hidden so the stone seems to leave it; showResult makes all six badges visible
            // again.
            badge.visibility = View.INVISIBLE

            val player = game!!.currentPlayer
            val playerView = game!!.createPlayerView(player, binding.clGamePlayRoot)

            // Get screen position of badge
            val startLocation = IntArray(2)
            badge.getLocationOnScreen(startLocation)
            // Add stone view above board
            binding.clGamePlayRoot.addView(playerView)

            // Get target node position
            val node = game!!.getNode(move.toPosition)
            // The stone is sized to stoneSize in both directions before it is positioned, so the
            // later centring offsets match its size.
            val layoutParams: ViewGroup.LayoutParams = playerView.layoutParams
            layoutParams.width = game!!.stoneSize.toInt()
            layoutParams.height = game!!.stoneSize.toInt()
            playerView.layoutParams = layoutParams

            // Position stone at badge initially
            playerView.x = startLocation[0].toFloat() - (badge.width / 2)
            playerView.y = startLocation[1].toFloat() - (badge.height / 2)

            // Compute destination
            val targetX = node.x - game!!.stoneSize / 2 + binding.frameProgress.x
            val targetY = node.y - game!!.stoneSize / 2 + binding.frameProgress.y

            // Compute duration based on distance
            val distance =
                game!!.distance(playerView.x, targetX, playerView.y, targetY)
            // The duration scales with distance as a fraction of the board height: a distance
            // equal to the height takes 300 ms, and 450 px on a 900 px board takes 150 ms.
            val speed =
                distance / binding.frameProgress.height * 300

            // The stone starts at half size and grows to full size as it flies.
            playerView.scaleX = 0.5f
            playerView.scaleY = 0.5f

            // Animate stone from badge → board
            playerView.animate().x(targetX).y(targetY).scaleX(1f).scaleY(1f).setDuration(speed.toLong())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The temporary view is removed before the move is applied, so only one
                        // stone view for the move remains on the board.
                        binding.clGamePlayRoot.removeView(playerView)
                        // Apply move to the game
                        game!!.makeMove(move)
                        onMoveApplied(move)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                }).start()
        } else {
            // SLIDE MOVE → Normal node to node

            val fromNode = game!!.getNode(move.fromPosition)
            val toNode = game!!.getNode(move.toPosition)

            // Prepare a temporary stone view for animation
            val stoneBinding = StoneViewBinding.inflate(layoutInflater, binding.clGamePlayRoot, false)

            binding.clGamePlayRoot.addView(stoneBinding.root)
            val params = stoneBinding.root.layoutParams
            // The sliding copy is drawn at 1.5 times stoneSize.
            params.width = (game!!.stoneSize * 1.5).toInt()
            params.height = (game!!.stoneSize * 1.5).toInt()

            val startX = fromNode.x - game!!.stoneSize / 2 + binding.frameProgress.x
            val startY = fromNode.y - game!!.stoneSize / 2 + binding.frameProgress.y
            val endX = toNode.x - game!!.stoneSize / 2 + binding.frameProgress.x
            val endY = toNode.y - game!!.stoneSize / 2 + binding.frameProgress.y

            stoneBinding.root.layoutParams = params
            stoneBinding.root.x = startX
            stoneBinding.root.y = startY

            // Hide real node stone temporarily
            fromNode.stoneView()?.visibility = View.INVISIBLE

            stoneBinding.root.animate()
                .x(endX)
                .y(endY)
                .setDuration(500) // Slide duration
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.clGamePlayRoot.removeView(stoneBinding.root)
                        fromNode.stoneView()?.visibility = View.VISIBLE

                        // Now apply logic
                        game!!.makeMove(move)
                        onMoveApplied(move)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                .start()
        }
    }

    fun showResult() {
        // All badges are restored here, including those hidden by placements, ready for the next
        // round.
        binding.badgeFirst.visibility = View.VISIBLE
        binding.badgeSecond.visibility = View.VISIBLE
        binding.badgeThird.visibility = View.VISIBLE

        binding.badgeFourth.visibility = View.VISIBLE
        binding.badgeFifth.visibility = View.VISIBLE
        binding.badgeSixth.visibility = View.VISIBLE

        val dialogView: ResultPopupBinding = ResultPopupBinding.inflate(layoutInflater, binding.popupView, false)
        val tvRound = dialogView.tvRound
        val ivRound = dialogView.ivRoundResult

        // The win image and sound play for PLAYER_ONE_WIN, PLAYER_TWO_BLOCKED, or any result in
        // multi player mode. In single player, PLAYER_TWO_WIN takes the lose branch.
        val resultText: String = if (game!!.roundResult == GameResult.PLAYER_ONE_WIN || game!!.roundResult == GameResult.PLAYER_TWO_BLOCKED || gameMode == GameMode.MULTI_PLAYER) {
            ivRound.setImageDrawable(resources.getDrawable(R.drawable.resultWin))
            SoundManager.play(SoundType.WIN_GAME)
            resources.getString(R.string.youWin)
        } else {
            ivRound.setImageDrawable(resources.getDrawable(R.drawable.resultLose))
            SoundManager.play(SoundType.LOOSE_GAME)
            resources.getString(R.string.youLose)
        }
        var overText = resultText
        if (gameMode == GameMode.MULTI_PLAYER) {
            // Player one's round (a mill, or player two left without a move) is a player one win.
            overText = if (game!!.roundResult == GameResult.PLAYER_ONE_WIN || game!!.roundResult == GameResult.PLAYER_TWO_BLOCKED) {
                resources.getString(R.string.playerOneWins)
            } else {
                resources.getString(R.string.playerTwoWins)
            }
        }
        tvRound.text = overText
        ivRound.visibility = View.INVISIBLE
        TextStyler.styleResultText(tvRound, this)
        // Clearing the overlay first keeps only one popup shown at a time.
        binding.popupView.removeAllViews()
        binding.popupView.visibility = View.VISIBLE
        binding.popupView.addView(dialogView.root)

        val tvRoundRef = tvRound
        // After a 200 ms delay this starts the result animation chain. The activity is passed in
        // because the companion functions have no instance of their own.
        tvRoundRef.postDelayed({ animateResultIcon(ivRound, dialogView, this) }, 200L)
    }

    fun showRound(round: Int) {
        val dialogView = RoundPopupBinding.inflate(layoutInflater, binding.popupView, false)
        val tvRound = dialogView.tvRound
        // The round string resource, a newline, then the number; for round 2 the number appears as
        // "2" on the second line.
        tvRound.text = resources.getString(R.string.round) + "\n" + round
        tvRound.visibility = View.INVISIBLE
        SoundManager.play(SoundType.ROUND)
        TextStyler.styleText(tvRound, this)
        // This replaces whatever popup is showing, including the result popup that leads here.
        binding.popupView.removeAllViews()
        binding.popupView.visibility = View.VISIBLE
        binding.popupView.addView(dialogView.root)
        val tvRoundRef = tvRound
        tvRoundRef.postDelayed({ animateRoundText(tvRound, dialogView, this) }, 200L)
    }

    /**
     * The popup is inflated against popupView for its layout params but left detached; calling
     * this again replaces popupBinding with a fresh, newly styled copy.
     */
    fun inflatePopup() {
        popupBinding =
            ActionPopupBinding.inflate(layoutInflater, binding.popupView, false)
        popupBinding?.let { popupBinding ->
            TextStyler.styleText(popupBinding.tvActionMsg, this)
            TextStyler.styleText(popupBinding.tvPauseCTA, this)
            TextStyler.styleText(popupBinding.tvQuitCTA, this)
        }
    }

    /**
     * Animated by default; the popup chains below pass false so the popup vanishes at once after
     * their own fade.
     */
    fun hidePopup(animated: Boolean = true) {
        PopupManager.hidePopup(binding.popupView, animated)
    }

    companion object {
        /**
         * Scales the icon over 700 ms, then fades the popup over 1200 ms, then hides it, calls
         * startGame and shows the new roundNumber. This runs the chain from result to round to
         * turn.
         */
        private fun animateResultIcon(ivRound: ImageView, dialogView: ResultPopupBinding, activity: BaseGamePlayActivity) {
            ivRound.animateScale(0, 1, 0, 1, 700, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    dialogView.root.fadeOut(1200, object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            activity.hidePopup(false)
                            activity.game!!.startGame()
                            activity.showRound(activity.game!!.roundNumber)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }

        /**
         * Uses the same 700 ms scale and 1200 ms fade as the result popup. After the fade it hands
         * control to the hook for whichever player game.currentPlayer names.
         */
        private fun animateRoundText(tvRound: TextView, dialogView: RoundPopupBinding, activity: BaseGamePlayActivity) {
            tvRound.animateScale(0, 1, 0, 1, 700, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }


                override fun onAnimationEnd(animation: Animator) {
                    dialogView.root.fadeOut(1200, object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            activity.hidePopup(false)
                            if (activity.game!!.currentPlayer == Player.PLAYER_ONE) {
                                activity.onPlayerOneTurn()
                            } else {
                                activity.onPlayerTwoTurn()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }

        /**
         * Called through binding.frameProgress.post in onCreate.
         */
        private fun notifyBoardReady(activity: BaseGamePlayActivity) {
            activity.onBoardReady()
        }

        // Swallows clicks on the popup overlay so they don't reach the views beneath
        private fun ignoreClick() {
        }
    }
}
