/*
 * Runs one three-round match of Three Men's Morris on a 3x3 board, in single-player mode against a
 * minimax engine, in two-player mode on one device, or in Bluetooth mode against another device.
 * onCreate finds the views and calls readIntentAndSetup, which fills the shared GameData and calls
 * startGame; each round begins with runStep(INITIAL_SETUP) and a round-start popup. Board touches,
 * engine moves (runComputerMoveAsync into AiListener) and Bluetooth messages (BluetoothSendTask)
 * all lead to runStep, which updates GameData, animates stones and calls endRound on a mill or
 * when a player is blocked. endRound scores the round and, after the third round or a leave, shows
 * the match result. Leaving and restarting go through handleAction, which may show an interstitial
 * ad first and then resume through pendingAction.
 */
package com.selrivio.threemenmorris.view.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.threemenmorris.R;
import bluetooth.SocketHolder;
import app.prefs.BluetoothScoreStore;
import com.selrivio.threemenmorris.model.BluetoothGameScore;
import ai.minimax.Board;
import com.selrivio.threemenmorris.engine.MoveListener;
import com.selrivio.threemenmorris.engine.MoveRules;
import ai.minimax.MinimaxPlayer;
import com.selrivio.threemenmorris.model.BluetoothGameData;
import com.selrivio.threemenmorris.model.GameData;
import com.selrivio.threemenmorris.model.GameMode;
import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.Move;
import com.selrivio.threemenmorris.model.SoundType;
import com.selrivio.threemenmorris.model.ThreeDicesRunData;
import com.selrivio.threemenmorris.model.Turn;
import app.session.Logger;
import app.session.GameDataStore;
import app.session.AsyncExecutors;
import app.session.AppUtils;
import ui.TextStyler;
import util.SoundManager;
import analytics.Analytics;
import com.selrivio.threemenmorris.view.utils.CandyColor;
import com.selrivio.threemenmorris.view.utils.DiceHighlightView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Implements View.OnClickListener only for the help board's close button; every other click
 * handler is set as a lambda where its view is set up.
 */
public class GamePlayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GamePlayActivity.class.getSimpleName();

    /**
     * Root of the playing area; INITIAL_SETUP makes it visible, and endRound posts its delayed
     * result popup through it.
     */
    private RelativeLayout gameLayout;

    /**
     * Stays null until the load callback delivers an ad, and handleAction acts at once instead of
     * showing an ad while it is null.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Reserve-stone containers, one per player, inflated again by setupCandyViews each round;
     * their child disks are keyed 1 to 3 in GameData.
     */
    private View candyPlayerOneView;
    private View candyPlayerTwoView;
    private LinearLayout playerOneCandyLayout;
    private LinearLayout playerTwoCandyLayout;

    private RelativeLayout boardLayout;

    /**
     * Created only in single-player mode as the computer's turn timer; setPlayerOneTurn cancels it
     * when the turn comes back to the user.
     */
    private ScaleAnimation turnAnimation;

    private TextView playerOneNameText;
    private TextView playerTwoNameText;
    private TextView levelText;

    /**
     * Shared state for the whole match: positions, stones in hand, scores, turn and round. The UI
     * thread and BluetoothSendTask's background thread both write to it.
     */
    private GameData gameData;

    private ImageView playerOneTurnIcon;
    private ImageView playerTwoTurnIcon;

    /**
     * True while the stored hint count is below 3. While it is set, the last placement by player
     * two opens a HintTask that teaches moving stones, and HintTask clears it.
     */
    private boolean hintPending = false;

    /**
     * In single-player mode this listener receives both players' moves, so the engine board
     * follows the screen. startGame replaces it each round after stopping the old one.
     */
    private MoveListener aiListener;
    private RelativeLayout threeDicesFullLayout;
    private RelativeLayout pickHelperLayout;
    private TextView pickHelperText;
    /**
     * Minimax search over board; it is rebuilt each round with the current level's depth and time
     * limit.
     */
    private MinimaxPlayer searchEngine;
    private Board board;
    /**
     * The computer's chosen move. A background thread writes it and a runnable posted to the main
     * thread reads it.
     */
    private Move pendingMove;
    private ImageButton helpCloseButton;


    private NativeAd nativeAd;

    /**
     * The action that the interstitial callbacks run after the ad is dismissed or fails to show;
     * handleAction sets it just before show().
     */
    private ExitAction pendingAction;
    /**
     * The board view is laid out as a square about screenWidth wide, and the line width and touch
     * range of the first layout are derived from it.
     */
    private int screenWidth;

    private ImageView optionOneIcon;
    private ImageView optionTwoIcon;
    private ImageView optionThreeIcon;

    private ImageView playerTwoProgress;
    private ImageView playerOneProgress;
    /**
     * A new canvas is made by each runStep call; HintTask hands this same canvas to its markers'
     * draw calls.
     */
    private Canvas canvas;

    /**
     * The back-press confirmation dialog that holds a native ad. handleAction inflates it again if
     * it is still attached to a parent.
     */
    private View popupDialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The portrait request comes before super.onCreate and before the layout is set, so the
        // layout is built for portrait from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nine_disk_onlinegame);
        gameLayout = findViewById(R.id.game_layout);
        adView = findViewById(R.id.adView);
        threeDicesFullLayout = findViewById(R.id.three_dices_full_layout);
        boardLayout = findViewById(R.id.three_dices_view_layout);
        LinearLayout userStatusLayout = findViewById(R.id.user_status_layout);
        playerOneTurnIcon = findViewById(R.id.player_one_turn_status);
        playerTwoTurnIcon = findViewById(R.id.player_two_turn_status);
        playerTwoProgress = findViewById(R.id.player_two_progress);
        playerOneProgress = findViewById(R.id.player_one_progress);
        playerOneNameText = findViewById(R.id.player_one_name);
        TextStyler.INSTANCE.applyFont(playerOneNameText, this);

        playerTwoNameText = findViewById(R.id.player_two_name);
        TextStyler.INSTANCE.applyFont(playerTwoNameText, this);
        levelText = findViewById(R.id.level_display);
        TextStyler.INSTANCE.applyFont(levelText, this);

        RelativeLayout chatLayout = findViewById(R.id.chat_layout);

        // The hint is offered until it has been shown three times: a stored count of 2 gives true,
        // and 3 gives false. HintTask raises the count.
        hintPending = GameDataStore.INSTANCE.getPrefInt(this, "user_data", "PREF_MOVE_HINT_COUNT") < 3;
        pickHelperLayout = findViewById(R.id.pick_helper);
        pickHelperText = findViewById(R.id.pick_helper_text);
        helpCloseButton = findViewById(R.id.help_close);
        helpCloseButton.setOnClickListener(this);
        TextStyler.INSTANCE.applyFont(pickHelperText, this);

        optionOneIcon = findViewById(R.id.option_1);
        optionTwoIcon = findViewById(R.id.option_2);
        optionThreeIcon = findViewById(R.id.option_3);

        // A fresh GameData per activity; restartGame in local modes launches a new activity rather
        // than resetting this one.
        gameData = new GameData();
        AppUtils.INSTANCE.getScreenHeight(this);
        screenWidth = AppUtils.INSTANCE.getScreenWidth(this);

        // All views are found before readIntentAndSetup runs, because it touches the option icons,
        // the turn indicators and the board layout.
        loadInterstitialAd();
        readIntentAndSetup();
        prepareAdDialog();
    }

    /**
     * assign candy colors to Player one and two
     */
    private void assignCandyColors() {
        // Colours follow gameStartTurn, which only readIntentAndSetup sets. The player who starts
        // the match gets green for every round, even though firstTurn alternates between rounds.
        // For example, if PLAYER_TWO starts, player one is red in all three rounds.
        if (gameData.getGameStartTurn() == Turn.PLAYER_ONE) {
            gameData.setPlayerOneType(CandyColor.CANDY_GREEN);
            gameData.setPlayerTwoType(CandyColor.CANDY_RED);
            setupCandyViews(CandyColor.CANDY_GREEN, CandyColor.CANDY_RED);
        } else {
            gameData.setPlayerOneType(CandyColor.CANDY_RED);
            gameData.setPlayerTwoType(CandyColor.CANDY_GREEN);
            setupCandyViews(CandyColor.CANDY_RED, CandyColor.CANDY_GREEN);
        }
        // All four turn and progress indicators are shown once colours exist; which one looks
        // selected is decided later by setPlayerOneTurn or setPlayerTwoTurn.
        playerTwoTurnIcon.setVisibility(View.VISIBLE);
        playerOneProgress.setVisibility(View.VISIBLE);
        playerOneTurnIcon.setVisibility(View.VISIBLE);
        playerTwoProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Called at each round start by assignCandyColors. The old containers are removed first so
     * that reserve stones from the last round do not pile up beside the new ones.
     */
    private void setupCandyViews(CandyColor playerOneCandy, CandyColor playerTwoCandy) {
        if (candyPlayerOneView != null) {
            playerOneCandyLayout.removeView(candyPlayerOneView);
        }
        if (candyPlayerTwoView != null) {
            playerTwoCandyLayout.removeView(candyPlayerTwoView);
        }
        // Both colours are inflated every time, and the pair is then handed out according to
        // player one's colour.
        View viewGreenCandy = getLayoutInflater().inflate(R.layout.green_candy_container, null, false);
        View viewRedCandy = getLayoutInflater().inflate(R.layout.red_candy_container, null, false);
        if (playerOneCandy == CandyColor.CANDY_RED) {
            candyPlayerOneView = viewRedCandy;
            candyPlayerTwoView = viewGreenCandy;
        } else {
            candyPlayerOneView = viewGreenCandy;
            candyPlayerTwoView = viewRedCandy;
        }

        playerOneCandyLayout = findViewById(R.id.ll_player1);
        playerTwoCandyLayout = findViewById(R.id.ll_player2);

        // Each reserve disk is keyed 1 to 3, so the disk at stonesLeft + 1 is the one just used.
        // With 2 stones left after a placement, disk 3 is the one that flew to the board.
        Map<Integer, View> playerOneDisks = new HashMap<>(), playerTwoDisks = new HashMap<>();
        playerTwoDisks.put(1, candyPlayerTwoView.findViewById(R.id.p1));
        playerOneDisks.put(1, candyPlayerOneView.findViewById(R.id.p1));

        playerTwoDisks.put(2, candyPlayerTwoView.findViewById(R.id.p2));
        playerOneDisks.put(2, candyPlayerOneView.findViewById(R.id.p2));

        playerTwoDisks.put(3, candyPlayerTwoView.findViewById(R.id.p3));
        playerOneDisks.put(3, candyPlayerOneView.findViewById(R.id.p3));

        gameData.setPlayerOneDisks(playerOneDisks);
        gameData.setPlayerTwoDisks(playerTwoDisks);

        playerOneCandyLayout.addView(candyPlayerOneView);
        playerTwoCandyLayout.addView(candyPlayerTwoView);
    }

    /**
     * Reads the mode and board type from the intent and sets names, turn order and timers for that
     * mode. Any exception, such as a missing Bluetooth name or socket, is logged and leaves the
     * screen without a started game.
     */
    private void readIntentAndSetup() {
        try {
            Intent intent = getIntent();
            // When the extras are missing, the game defaults to single-player mode and TYPE_ONE.
            gameData.setGameMode(GameMode.valueOf(intent.getIntExtra("game_mode", GameMode.SINGLE_PLAYER.id())));
            gameData.setGameType(GameType.valueOf(intent.getIntExtra("game_type", GameType.TYPE_ONE.id())));
            keepScreenOn();
            // The first option icon behaves exactly like the back key in every mode.
            optionOneIcon.setOnClickListener(v -> onBackPressed());
            // In two-player mode player one always starts, and both players get 30 seconds.
            if (gameData.getGameMode() == GameMode.MULTI_PLAYER) {
                optionTwoIcon.setVisibility(View.GONE);
                optionThreeIcon.setVisibility(View.GONE);
                Analytics.INSTANCE.logScreen("Multi Player");
                gameData.setPlayerOneName("player 1");
                gameData.setPlayerTwoName("Player 2");
                gameData.setFirstTurn(Turn.PLAYER_ONE);

                gameData.setGameStartTurn(Turn.PLAYER_ONE);
                assignCandyColors();
                gameData.setPlayerOneTime(30 * 1000L);
                gameData.setPlayerTwoTime(30 * 1000L);
                startGame(true);
            } else if (gameData.getGameMode() == GameMode.BLUETOOTH) {
                optionTwoIcon.setVisibility(View.GONE);
                optionThreeIcon.setVisibility(View.GONE);
                Analytics.INSTANCE.logScreen("Bluetooth");
                gameData.setFirstTurn(Turn.valueOf(intent.getIntExtra("user_position", Turn.PLAYER_ONE.id())));
                gameData.setGameStartTurn(gameData.firstTurn());
                String tempName = intent.getStringExtra("player_two_name");
                levelText.setVisibility(View.GONE);
                String opponentName;
                // Opponent names longer than 7 characters are cut to their first 6, so
                // "Bluetooth8" becomes "Blueto", while a 7-character name is kept whole. A null
                // name throws here and is caught below.
                if (tempName.length() > 7) {
                    opponentName = tempName.substring(0, 6);
                } else {
                    opponentName = tempName;
                }
                // This requires SocketHolder.socket to be connected before the activity
                // starts; any failure is logged and the screen stays without a game.
                gameData.setPlayerTwoMacAddress(SocketHolder.INSTANCE.getSocket().getRemoteDevice().getAddress());
                gameData.setPlayerTwoName(opponentName);
                gameData.setPlayerOneName("You");
                assignCandyColors();
                gameData.setPlayerOneTime(30 * 1000L);
                gameData.setPlayerTwoTime(30 * 1000L);
                startGame(true);
            } else if (gameData.getGameMode() == GameMode.SINGLE_PLAYER) {
                optionTwoIcon.setVisibility(View.VISIBLE);
                optionTwoIcon.setOnClickListener(v -> {
                    Intent gameLevelIntent = new Intent(GamePlayActivity.this, SinglePlayerCareerActivity.class);
                    startActivity(gameLevelIntent);
                });
                optionThreeIcon.setVisibility(View.GONE);
                Analytics.INSTANCE.logScreen("Single Player");
                gameData.setFirstTurn(Turn.valueOf(intent.getIntExtra("first_turn", Turn.PLAYER_ONE.id())));
                gameData.setGameStartTurn(gameData.firstTurn());
                gameData.setPlayerOneTime(30 * 1000L);
                gameData.setPlayerTwoTime(1500L);
                // The level is loaded for the chosen board type; its depth and time limit set up
                // the search engine in startGame.
                gameData.setLevel(GameDataStore.INSTANCE.getGameLevel(this, gameData.getGameType()));
                gameData.setPlayerTwoName("Computer");
                gameData.setPlayerOneName("You");
                assignCandyColors();
                startGame(true);
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * Starts one round: INITIAL_SETUP resets the board, each mode sets up its turn and state, the
     * round counter goes up, and the round-start popup appears. fitAdBanner is true only for the
     * first round from readIntentAndSetup; later rounds from showRoundResult pass false.
     */
    private void startGame(boolean fitAdBanner) {
        try {
            hidePopup();
            // INITIAL_SETUP clears every stone view and resets both players to 3 stones in hand
            // and both positions to -1, which means no point.
            runStep(BoardStep.INITIAL_SETUP, true);
            // In two-player and Bluetooth modes the turn is set at once. In single-player mode it
            // waits for the round popup to fade, and startTurn then sets it.
            if (gameData.getGameMode() == GameMode.MULTI_PLAYER) {
                if (gameData.firstTurn() == Turn.PLAYER_ONE) {
                    setPlayerOneTurn();
                } else {
                    setPlayerTwoTurn();
                }
                gameData.setGameFinished(false);
                gameData.setGameStarted(true);
                setScoreText(playerOneNameText, gameData.getPlayerOneName() + " : ", gameData.getPlayerOneScore());
                setScoreText(playerTwoNameText, gameData.getPlayerTwoName() + " : ", gameData.getPlayerTwoScore());
                // The counter starts at 0, so the first call shows "Round 1"; endRound ends the
                // match once the counter reaches 3.
                gameData.setCurrentRound(gameData.getCurrentRound() + 1);
                showRoundStart(gameData.getCurrentRound());
            } else if (gameData.getGameMode() == GameMode.BLUETOOTH) {
                gameData.setGameStarted(true);
                setScoreText(playerOneNameText, gameData.getPlayerOneName() + " : ", gameData.getPlayerOneScore());
                setScoreText(playerTwoNameText, gameData.getPlayerTwoName() + " : ", gameData.getPlayerTwoScore());
                gameData.setGameFinished(false);
                if (gameData.firstTurn() == Turn.PLAYER_ONE) {
                    setPlayerOneTurn();
                } else {
                    setPlayerTwoTurn();
                    // When the opponent starts, a task with no request sends nothing and only
                    // waits for the opponent's first move. Its reply flag is true because
                    // setPlayerTwoTurn has already run.
                    new BluetoothSendTask(null).executeOnExecutor(AsyncExecutors.threadPool);
                }
                gameData.setCurrentRound(gameData.getCurrentRound() + 1);
                showRoundStart(gameData.getCurrentRound());
            } else if (gameData.getGameMode() == GameMode.SINGLE_PLAYER) {
                gameData.setGameStarted(true);
                gameData.setGameFinished(false);
                setScoreText(playerOneNameText, gameData.getPlayerOneName() + " : ", gameData.getPlayerOneScore());
                setScoreText(playerTwoNameText, gameData.getPlayerTwoName() + " : ", gameData.getPlayerTwoScore());
                // The old listener is stopped so that its stopped flag makes it ignore any move it
                // receives afterwards.
                if (null != aiListener) {
                    aiListener.stop();
                }
                // A new engine board is built each round with the starting player's id, so the
                // engine and the screen begin from the same empty position.
                board = new Board(gameData.firstTurn().id(), gameData.getGameType());
                aiListener = new AiListener();
                searchEngine = new MinimaxPlayer(board, gameData.getLevel().maxDepth(),
                        gameData.getLevel().maxTime());
                gameData.setCurrentRound(gameData.getCurrentRound() + 1);
                showRoundStart(gameData.getCurrentRound());
            }
            if(fitAdBanner) fitAdBanner();
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * The post defers the measuring until the board layout has been laid out, so getHeight returns
     * real sizes. If the parts plus the banner do not fit, the banner is collapsed and destroyed.
     * If the parts still do not fit without it, the top bar is hidden as well.
     */
    private void fitAdBanner() {
        boardLayout.post(() -> {
            findViewById(R.id.rl_topbar).setVisibility(View.VISIBLE);
            int displayHeight = AppUtils.INSTANCE.getScreenHeight(GamePlayActivity.this);
            int topMargin = getResources().getDimensionPixelSize(R.dimen.game_margin_top);
            int topBarHeight = findViewById(R.id.rl_topbar).getHeight();
            int boardHeight = boardLayout.getHeight();
            int statusLayoutHeight = findViewById(R.id.user_status_layout).getHeight();
            int adHeight = getResources().getDimensionPixelSize(R.dimen.banner_ad_height);
            // Example: a display of 1920 px with parts summing to 1800 and a 150 px banner gives
            // 1950 > 1920, so the banner is removed. The top bar stays because 1800 < 1920.
            if (displayHeight > topMargin + topBarHeight + boardHeight + statusLayoutHeight + adHeight) {
                return;
            }
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);
            adView.destroy();
            if (displayHeight <= topMargin + topBarHeight + boardHeight + statusLayoutHeight) {
                findViewById(R.id.rl_topbar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * start game where first turn depends upon {@link GameData#firstTurn()}
     */
    private void startTurn() {
        // Called only in single-player mode once the round popup has faded. If the computer
        // starts, a random opening point is played after one second.
        if (gameData.firstTurn() == Turn.PLAYER_ONE) {
            setPlayerOneTurn();
        } else {
            setPlayerTwoTurn();
            // The wait runs on the thread pool, and the move is then posted to the main thread.
            // AiListener applies it to the engine board and animates it, because after it
            // board.getCurrentPlayer() is 0 again.
            AsyncExecutors.threadPool.execute(() -> {
                try {
                    Thread.sleep(1000);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        pendingMove = new Move(MoveRules.randomPosition());
                        aiListener.onMove(pendingMove);
                    });

                } catch (InterruptedException e) {
                    Logger.INSTANCE.logException(TAG, e);
                }
            });
        }
    }

    @Override
    public void onPause() {
        if (null != adView) adView.pause();
        super.onPause();
    }

    /**
     * Keep-screen-on is added again here because onStop and handleAction clear it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != adView) adView.resume();
        keepScreenOn();
    }

    @Override
    public void onDestroy() {
        // Both ads are destroyed before super.onDestroy so they stop holding views of this
        // activity.
        if (null != adView) adView.destroy();
        if (null != nativeAd) nativeAd.destroy();
        try {
            clearKeepScreenOn();
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
        super.onDestroy();
    }

    @Override
    public View getAdView() {
        return findViewById(R.id.appopen_ad_loader_view);
    }

    @Override
    public void onStop() {
        try {
            clearKeepScreenOn();
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
        super.onStop();
    }

    private void clearKeepScreenOn() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides a reserve disk after the stone count has been lowered. A count of 3 means nothing has
     * been placed yet. Going 3→2 hides disk 3, 2→1 hides disk 2, and at 0 the whole container is
     * hidden, so disk 1 never needs hiding by itself.
     */
    private void hidePlayerOneStone() {
        if (gameData.getPlayerOneStonesLeft() == 3) return;
        if (gameData.getPlayerOneStonesLeft() == 0) {
            candyPlayerOneView.setVisibility(View.INVISIBLE);
        } else {
            View p = gameData.getPlayerOneDisks().get(gameData.getPlayerOneStonesLeft() + 1);
            p.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rule as hidePlayerOneStone for player two; animateStone calls both methods, and hiding
     * a disk that is already hidden changes nothing.
     */
    private void hidePlayerTwoStone() {
        if (gameData.getPlayerTwoStonesLeft() == 3) return;
        if (gameData.getPlayerTwoStonesLeft() == 0) {
            candyPlayerTwoView.setVisibility(View.INVISIBLE);
        } else {
            View p = gameData.getPlayerTwoDisks().get(gameData.getPlayerTwoStonesLeft() + 1);
            p.setVisibility(View.INVISIBLE);
        }
    }

    private void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * to set current position of current move and compute further
     *
     * @param boardStep sequence of move happening
     */
    public void runStep(BoardStep boardStep, boolean playSound) {
        try {
            canvas = new Canvas();
            switch (boardStep) {
                case INITIAL_SETUP: {
                    boardLayout.removeAllViews();
                    gameLayout.setVisibility(View.VISIBLE);
                    // -1 for both positions marks no selected point; the move steps and the touch
                    // handler test for it.
                    gameData.setCurrentPosition(-1);
                    gameData.setPrePosition(-1);
                    gameData.setPlayerOneStonesLeft(3);
                    gameData.setPlayerTwoStonesLeft(3);
                    // First estimates: for a 1080 px wide screen the line width is 24 and the
                    // touch range is 135. BoardView.onDraw replaces both with values based on the
                    // line bitmap and the stone size.
                    gameData.setLineWidth(screenWidth / 45);
                    Drawable drawable = getResources().getDrawable(R.drawable.candy_green);
                    Bitmap disk = ((BitmapDrawable) drawable).getBitmap();
                    // The stone diameter is taken from the green candy bitmap's height, and every
                    // stone is centred by subtracting half of it.
                    gameData.setCircleSize(disk.getHeight());
                    gameData.setTouchRange(screenWidth / 8);

                    // Both players get the same point layout, so index i names the same board
                    // point in both lists, and a point is free only when neither list marks it
                    // selected.
                    gameData.setPlayerOneMoveInfo(MoveRules.createMoveInfo(gameData.getGameType()));
                    MoveRules.layoutStones(screenWidth, gameData.getPlayerOneMoveInfo(), gameData.getCircleSize());
                    gameData.setPlayerTwoMoveInfo(MoveRules.createMoveInfo(gameData.getGameType()));
                    MoveRules.layoutStones(screenWidth, gameData.getPlayerTwoMoveInfo(), gameData.getCircleSize());
                    BoardView boardView = new BoardView();
                    boardView.draw(canvas);
                    // The board view is screenWidth + 10 px tall, matching the square of points
                    // laid out for screenWidth.
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth + 10);
                    boardView.setLayoutParams(layoutParams);
                    boardLayout.addView(boardView);
                    if (gameData.getGameMode() == GameMode.ONLINE) {
                        levelText.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                // Player one places a stone from hand. The count is lowered before animateStone,
                // which reads disk stonesLeft + 1: 3→2 makes disk 3 fly to the board.
                case PUT_PLAYER_ONE_STONE: {
                    if (gameData.currentPosition() > -1) {
                        SoundManager.INSTANCE.play(SoundType.PUT);
                        gameData.setPlayerOneStonesLeft(gameData.getPlayerOneStonesLeft() - 1);
                        animateStone(1, gameData.currentPosition(), gameData.getPlayerOneType(), true);
                        if (MoveRules.formsMill(gameData.currentPosition(), gameData.getPlayerOneMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_ONE, false, false);
                            gameData.setRoundWinner(Turn.PLAYER_ONE);
                        } else {
                            // A blocked opponent ends the round only once that opponent has no
                            // stones left in hand; while stones remain, placing is still possible.
                            if (gameData.getPlayerTwoStonesLeft() == 0 &&
                                    MoveRules.isBlocked(gameData.getPlayerTwoMoveInfo(), gameData.getPlayerOneMoveInfo(),
                                            gameData.getGameType())) {
                                endRound(Turn.PLAYER_ONE, true, false);
                            } else {
                                // In single-player mode the user's placement is passed to the
                                // engine board first, which does not animate it because it is now
                                // the computer's turn, and then the search starts.
                                if (gameData.getGameMode() == GameMode.SINGLE_PLAYER) {
                                    setPlayerTwoTurn();
                                    aiListener.onMove(new Move(gameData.currentPosition()));
                                    runComputerMoveAsync();
                                } else {
                                    setPlayerTwoTurn();
                                }
                            }
                        }
                        // The local move is sent after gameData holds the new positions. The same
                        // task then waits for and animates the opponent's reply, unless the move ended the round.
                        if (gameData.getGameMode() == GameMode.BLUETOOTH)
                            new BluetoothSendTask(buildBluetoothData()).executeOnExecutor(AsyncExecutors.threadPool);
                    }
                    break;
                }
                // Player two places from hand; this is reached by a touch in two-player mode or
                // through ANIMATE_PLAYER_TWO_MOVE for the computer or a Bluetooth opponent.
                case PUT_PLAYER_TWO_STONE: {
                    if (gameData.currentPosition() > -1) {
                        SoundManager.INSTANCE.play(SoundType.PUT);
                        gameData.setPlayerTwoStonesLeft(gameData.getPlayerTwoStonesLeft() - 1);
                        animateStone(2, gameData.currentPosition(), gameData.getPlayerTwoType(), true);
                        if (MoveRules.formsMill(gameData.currentPosition(), gameData.getPlayerTwoMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_TWO, false, false);
                        } else {
                            // When the hint is pending and player one now has to move stones, the
                            // turn is not handed over here. The HintTask started by animateStone
                            // later runs the blocked check and gives player one the turn.
                            if (hintPending && gameData.getPlayerOneStonesLeft() == 0) {
                                return;
                            }
                            if (gameData.getPlayerOneStonesLeft() == 0 && MoveRules.isBlocked(gameData.getPlayerOneMoveInfo(),
                                    gameData.getPlayerTwoMoveInfo(), gameData.getGameType())) {
                                endRound(Turn.PLAYER_TWO, true, false);
                            } else {
                                setPlayerOneTurn();
                            }
                        }
                    }
                    break;
                }
                // Moves player one's stone from prePosition to currentPosition. The old view is
                // removed and its point is marked free; then a new view is placed at the target
                // without animation.
                case MOVE_PLAYER_ONE_STONE: {
                    if (gameData.currentPosition() > -1 && gameData.getPrePosition() > -1) {
                        SoundManager.INSTANCE.play(SoundType.MOVE);
                        ThreeDicesRunData stoneData = gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition());
                        stoneData.setSelected(false);
                        stoneData.dice().setVisibility(View.GONE);
                        boardLayout.removeView(stoneData.dice());
                        gameData.setPlayerOneMoveInfo(gameData.getPrePosition(), stoneData);
                        animateStone(1, gameData.currentPosition(), gameData.getPlayerOneType(), false);
                        if (MoveRules.formsMill(gameData.currentPosition(), gameData.getPlayerOneMoveInfo(), gameData.getGameType())) {
                            endRound(Turn.PLAYER_ONE, false, false);
                        } else if (MoveRules.isBlocked(gameData.getPlayerTwoMoveInfo(), gameData.getPlayerOneMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_ONE, true, false);
                        } else if (gameData.getGameMode() == GameMode.SINGLE_PLAYER) {
                            setPlayerTwoTurn();
                            // The engine receives the move with its from and to points, so the
                            // engine board stays the same as the screen before the search begins.
                            aiListener.onMove(new Move(gameData.getPrePosition(), gameData.currentPosition()));
                            runComputerMoveAsync();
                        } else {
                            setPlayerTwoTurn();
                        }
                        if (gameData.getGameMode() == GameMode.BLUETOOTH)
                            new BluetoothSendTask(buildBluetoothData()).executeOnExecutor(AsyncExecutors.threadPool);
                    }
                    break;
                }
                case MOVE_PLAYER_TWO_STONE: {
                    if (gameData.currentPosition() > -1 && gameData.getPrePosition() > -1) {
                        // MoveAnimTask passes false because it has already played the move sound
                        // at the start of its slide.
                        if (playSound)
                            SoundManager.INSTANCE.play(SoundType.MOVE);
                        ThreeDicesRunData stoneData = gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition());
                        stoneData.setSelected(false);
                        stoneData.dice().setVisibility(View.GONE);
                        boardLayout.removeView(stoneData.dice());
                        gameData.setPlayerTwoMoveInfo(gameData.getPrePosition(), stoneData);
                        animateStone(2, gameData.currentPosition(), gameData.getPlayerTwoType(), false);
                        if (MoveRules.formsMill(gameData.currentPosition(), gameData.getPlayerTwoMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_TWO, false, false);
                        } else if (MoveRules.isBlocked(gameData.getPlayerOneMoveInfo(), gameData.getPlayerTwoMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_TWO, true, false);
                        } else {
                            setPlayerOneTurn();
                        }
                    }
                    break;
                }
                // Shows an opponent or computer move. A prePosition of -1 marks a placement, which
                // is done at once. A move first slides a marker from source to target, and
                // MoveAnimTask then runs MOVE_PLAYER_TWO_STONE after 1.2 s.
                case ANIMATE_PLAYER_TWO_MOVE:
                    if (gameData.currentPosition() != -1) {
                        if (gameData.getPrePosition() == -1) {
                            runStep(BoardStep.PUT_PLAYER_TWO_STONE, true);
                        } else {
                            new MoveAnimTask(gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).xCoordinat(),
                                    gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).yCoordinat(),
                                    gameData.getPlayerTwoMoveInfo().get(gameData.currentPosition()).xCoordinat(),
                                    gameData.getPlayerTwoMoveInfo().get(gameData.currentPosition()).yCoordinat()).executeOnExecutor(AsyncExecutors.threadPool);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * Creates a view for a stone of the given colour and marks the point selected in that player's
     * list. With animation, the stone flies from its reserve disk into place and scales from 0.5
     * to 1.1 over 300 ms. Without animation it is put straight at the point.
     */
    private void animateStone(int player, int position, CandyColor color, boolean withAnimation) {

        View stone;
        ThreeDicesRunData stoneData;

        if (color == CandyColor.CANDY_GREEN) {
            stone = getLayoutInflater().inflate(R.layout.candy_green, null);
        } else {
            stone = getLayoutInflater().inflate(R.layout.candy_red, null);
        }
        // player 1 selects player one's list; any other value selects player two's.
        stoneData = player == 1 ? gameData.getPlayerOneMoveInfo().get(position) : gameData.getPlayerTwoMoveInfo().get(position);

        int[] location = new int[2];

        if (player == 1) {
            gameData.getPlayerOneMoveInfo().get(position).setSelected(true);
            gameData.getPlayerOneMoveInfo().get(position).setDice(stone);
            // The reserve disk's screen location is the start of the flight. In the move steps
            // stonesLeft is 0, so disk 1 is read, but the location is used only when animating.
            View p = gameData.getPlayerOneDisks().get(gameData.getPlayerOneStonesLeft() + 1);
            p.getLocationOnScreen(location);
        } else {
            gameData.getPlayerTwoMoveInfo().get(position).setSelected(true);
            gameData.getPlayerTwoMoveInfo().get(position).setDice(stone);
            View p = gameData.getPlayerTwoDisks().get(gameData.getPlayerTwoStonesLeft() + 1);
            p.getLocationOnScreen(location);
        }
        if (withAnimation) {
            hidePlayerOneStone();
            hidePlayerTwoStone();
            // During the flight the stone sits in the full-screen layout so that it can cross from
            // the reserve row into the board. At the end it is moved into boardLayout at board
            // coordinates.
            threeDicesFullLayout.addView(stone);
            float toPlaceX = boardLayout.getX() + stoneData.xCoordinat() -
                    gameData.getCircleSize() / 2.0F;
            float toPlaceY = boardLayout.getY() + stoneData.yCoordinat() -
                    gameData.getCircleSize() / 2.0F;
            int fromX = location[0];
            int fromY = location[1];

            AnimatorSet buttonAnimate = new AnimatorSet();

            final ObjectAnimator upDown = ObjectAnimator.ofFloat(stone, "translationY",
                    fromY, toPlaceY);
            final ObjectAnimator leftRight = ObjectAnimator.ofFloat(stone, "translationX",
                    fromX, toPlaceX);
            final ObjectAnimator scaleHeight = ObjectAnimator.ofFloat(stone, "scaleY",
                    0.5f, 1.1f);
            final ObjectAnimator scaleWidth = ObjectAnimator.ofFloat(stone, "scaleX",
                    0.5f, 1.1f);
            buttonAnimate.playTogether(leftRight, upDown, scaleWidth, scaleHeight);
            buttonAnimate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    threeDicesFullLayout.removeView(stone);
                    stone.setX(stoneData.xCoordinat() - gameData.getCircleSize() / 2.0F);
                    stone.setY(stoneData.yCoordinat() - gameData.getCircleSize() / 2.0F);
                    boardLayout.addView(stone);
                    // After player two's placement, if player one has no stones left and that
                    // placement did not make a mill, the hint popup opens. currentPosition is read
                    // when the 300 ms animation ends, not when it starts.
                    if (!gameData.isGameFinished() && color == gameData.getPlayerTwoType() && hintPending) {
                        if (gameData.getPlayerOneStonesLeft() == 0) {
                            if (!MoveRules.formsMill(gameData.currentPosition(),
                                    gameData.getPlayerTwoMoveInfo(), gameData.getGameType())) {
                                new HintTask(gameData.getPlayerOneType()).executeOnExecutor(Executors.newCachedThreadPool());
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            buttonAnimate.setDuration(300);
            buttonAnimate.start();
        } else {
            stone.setX(stoneData.xCoordinat() - gameData.getCircleSize() / 2.0F);
            stone.setY(stoneData.yCoordinat() - gameData.getCircleSize() / 2.0F);
            boardLayout.addView(stone);
        }
    }

    /**
     * Sends only the two points. A prePosition of -1 tells the receiver to place rather than move
     * in ANIMATE_PLAYER_TWO_MOVE.
     */
    private BluetoothGameData buildBluetoothData() {
        return new BluetoothGameData.Builder()
                .setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                .setPrePosition(gameData.getPrePosition())
                .setCurrentPosition(gameData.currentPosition()).build();
    }

    /**
     * Scores one round and decides whether the match is over. The early return on a finished game
     * stops a second result, for example a leave message after the last mill, from scoring again.
     */
    private void endRound(Turn roundResult, boolean blocked, boolean leftGame) {
        if (gameData.isGameFinished()) return;
        gameData.setRoundWinner(roundResult);
        if (gameData.getRoundWinner() == Turn.PLAYER_ONE) {
            gameData.setPlayerOneScore(gameData.getPlayerOneScore() + 1);
        } else {
            gameData.setPlayerTwoScore(gameData.getPlayerTwoScore() + 1);
        }
        // The match ends after the third round or on a leave. Ties go to PLAYER_TWO: 2-1 gives
        // PLAYER_ONE, and a leave at 1-1 gives PLAYER_TWO.
        if (leftGame || gameData.getCurrentRound() >= 3) {
            gameData.setGameFinished(true);
            gameData.setMatchWinner(gameData.getPlayerOneScore() <= gameData.getPlayerTwoScore() ?
                    Turn.PLAYER_TWO :
                    Turn.PLAYER_ONE);
        }
        // The popup waits 600 ms, which gives the 300 ms stone animation time to finish before the
        // result covers the board.
        gameLayout.postDelayed(() -> {
            setScoreText(playerOneNameText, gameData.getPlayerOneName() + " : ", gameData.getPlayerOneScore());
            setScoreText(playerTwoNameText, gameData.getPlayerTwoName() + " : ", gameData.getPlayerTwoScore());
            if (leftGame || gameData.getCurrentRound() >= 3) {
                showMatchResult(blocked, leftGame);
            } else {
                showRoundResult(blocked);
            }
        }, 600);
    }

    /**
     * Called on every touch down on the board. If the pick helper is showing, it slides down by
     * its own height over 500 ms and is then set to GONE.
     */
    public void hideHelpBoard() {
        if (null != pickHelperLayout && pickHelperLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            pickHelperLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    pickHelperLayout.setVisibility(View.GONE);
                    pickHelperLayout.clearAnimation();
                }
            });
        }

    }

    /**
     * Gives the turn to player one and cancels the computer's timer animation; the touch handler
     * accepts player one's input only after currentTurn is set here.
     */
    private void setPlayerOneTurn() {
        try {
            if (null != turnAnimation) {
                turnAnimation.cancel();
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
        playerTwoProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_unselected));
        playerOneProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_selected));

        gameData.setCurrentTurn(Turn.PLAYER_ONE);
    }

    private void setPlayerTwoTurn() {
        playerOneProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_unselected));
        playerTwoProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_selected));

        // The timer shrinks the progress image's width from full to zero, pivoting on its left
        // edge, over the computer's 1500 ms.
        if (gameData.getGameMode() == GameMode.SINGLE_PLAYER) {
            turnAnimation = new ScaleAnimation(
                    1.0f, 0.0f,
                    1.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            turnAnimation.setDuration(gameData.getPlayerTwoTime());
            playerTwoProgress.startAnimation(turnAnimation);
        }
        // currentTurn is set last; BluetoothSendTask reads it when it is built to decide whether
        // to wait for a reply.
        gameData.setCurrentTurn(Turn.PLAYER_TWO);
    }

    /**
     * Like showPopup, but it first resizes the view. The view must already have layout params, as
     * views inflated with a parent do.
     */
    private void showPopupView(final View popupView, int height, int width) {
        ViewGroup.LayoutParams params = popupView.getLayoutParams();
        params.height = height;
        params.width = width;
        final FrameLayout popupContainer = findViewById(R.id.popupView);
        popupContainer.removeAllViews();
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.addView(popupView);
        popupContainer.setOnClickListener(v -> {
            // just to absorb the event
        });
    }

    private void showPopup(final View popupView) {
        final FrameLayout popupContainer = findViewById(R.id.popupView);
        popupContainer.removeAllViews();
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.addView(popupView);
        popupContainer.setOnClickListener(v -> {
            // just to absorb the event
        });
    }

    /**
     * The container is set to INVISIBLE, and onBackPressed tests whether it is VISIBLE to decide
     * what back does.
     */
    private void hidePopup() {
        final FrameLayout popupContainer = findViewById(R.id.popupView);
        popupContainer.removeAllViews();
        popupContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * show round result, then start the next round
     *
     * @param blocked whether the round ended because a player had no move left
     */

    private void showRoundResult(boolean blocked) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(R.layout.round_result_layout, findViewById(R.id.popupView), false);
        TextView resultText = layoutView.findViewById(R.id.tv_round);
        final ImageView resultStatus = layoutView.findViewById(R.id.iv_round_result);
        String result;
        // In two-player mode one of the two local players always won, so the winning picture and
        // sound are used whichever of them won.
        if (gameData.getRoundWinner() == Turn.PLAYER_ONE || gameData.getGameMode() == GameMode.MULTI_PLAYER) {
            resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
            SoundManager.INSTANCE.play(SoundType.WIN_GAME);
            result = gameData.getGameMode() == GameMode.MULTI_PLAYER ? gameData.getRoundWinner() == Turn.PLAYER_ONE ? "Player One won this round." : "Player Two won this round." : "You won this round.";
        } else {
            resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
            SoundManager.INSTANCE.play(SoundType.LOOSE_GAME);
            result = "You lost this round.";
        }
        resultText.setText(result);
        resultStatus.setVisibility(View.INVISIBLE);
        TextStyler.INSTANCE.applyTextStyle(resultText, this);
        showPopup(layoutView);
        // Sequence: wait 200 ms, scale the picture in over 700 ms, fade the popup over 1200 ms,
        // then start the next round.
        resultText.postDelayed(() -> {
            AppUtils.animateScale(resultStatus, 0, 1, 0, 1, 700, new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AppUtils.fadeOut(layoutView, 1200, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hidePopup();
                            // The next round is started by the other player: round 1 begun by
                            // PLAYER_ONE gives round 2 to PLAYER_TWO.
                            gameData.setFirstTurn(gameData.firstTurn().getOpponentTurn());
                            assignCandyColors();
                            // startGame(false) keeps the banner layout that was measured in the
                            // first round.
                            startGame(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }, 200);
    }

    /**
     * show match result
     *
     * @param blocked  whether the match ended because a player had no move left
     * @param leftGame whether the opponent left the game
     */

    private void showMatchResult(boolean blocked, boolean leftGame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(R.layout.match_result_layout, findViewById(R.id.popupView), false);
        TextView resultText = layoutView.findViewById(R.id.result_text);
        TextView resultSubText = layoutView.findViewById(R.id.result_sub_text);
        final TextView beatingPointsText = layoutView.findViewById(R.id.beating_points);
        TextStyler.INSTANCE.applyFont(resultText, this);
        final ImageView resultStatus = layoutView.findViewById(R.id.iv_result_status);

        resultStatus.setVisibility(View.INVISIBLE);

        Button playAgainButton = layoutView.findViewById(R.id.play_again);
        playAgainButton.setText("PLAY AGAIN");
        TextStyler.INSTANCE.applyButtonStyle(playAgainButton, this);
        TextStyler.INSTANCE.applyFont(resultSubText, this);
        TextStyler.INSTANCE.applyFont(beatingPointsText, this);

        playAgainButton.setOnClickListener(v -> {
            // The result of this call is discarded; only hidePopup and the restart through an ad
            // act.
            MoveRules.isBlocked(gameData.getPlayerOneMoveInfo(), gameData.getPlayerTwoMoveInfo(),
                    gameData.getGameType());
            hidePopup();
            handleAction(ExitAction.NEW_GAME_AFTER_AD);
        });
        switch (gameData.getGameMode()) {
            case SINGLE_PLAYER:
                int count;
                if (gameData.getMatchWinner() == Turn.PLAYER_ONE) {
                    SoundManager.INSTANCE.play(SoundType.WIN_GAME);
                    resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    if (blocked) {
                        resultSubText.setText(gameData.getPlayerTwoName() + " not have option to make move.");
                    } else {
                        resultSubText.setText("Won by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                    }
                    // Single-player results add one to the stored win or loss count for this board
                    // type and level.
                    count = GameDataStore.INSTANCE.getWinCount(this, gameData.getGameType(), gameData.getLevel());
                    GameDataStore.INSTANCE.setWinCount(this, gameData.getGameType(), gameData.getLevel(), count + 1);
                } else {
                    SoundManager.INSTANCE.play(SoundType.LOOSE_GAME);
                    resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
                    resultText.setText("You lost this game...");
                    if (blocked) {
                        resultSubText.setText("You not have option to make move.");
                        resultSubText.setTextColor(getResources().getColor(R.color.button_color));
                    } else {
                        resultSubText.setText("Lost by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                    }
                    count = GameDataStore.INSTANCE.getLoseCount(this, gameData.getGameType(), gameData.getLevel());
                    GameDataStore.INSTANCE.setLoseCount(this, gameData.getGameType(), gameData.getLevel(), count + 1);
                }
                break;
            case MULTI_PLAYER:
                SoundManager.INSTANCE.play(SoundType.WIN_GAME);
                resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                if (gameData.getMatchWinner() == Turn.PLAYER_ONE) {
                    resultText.setText("Player One Won...");
                    if (blocked) {
                        resultSubText.setText("Player two not have option to make move.");
                    } else {
                        resultSubText.setText("Won by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                    }
                } else {
                    resultText.setText("Player Two Won...");
                    if (blocked) {
                        resultSubText.setText("Player one not have option to make move.");
                    } else {
                        resultSubText.setText("Won by " + gameData.getPlayerTwoScore() + " - " + gameData.getPlayerOneScore());
                    }
                }
                break;
            // Bluetooth results are saved with the opponent's name and device address. A leave
            // always counts as a win for this device, whatever the score.
            case BLUETOOTH:
                BluetoothGameScore score = new BluetoothGameScore();
                score.setOpponentName(gameData.getPlayerTwoName());
                score.setOpponentMacAddress(gameData.getPlayerTwoMacAddress());
                if (leftGame) {
                    SoundManager.INSTANCE.play(SoundType.WIN_GAME);
                    resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    score.setResult(BluetoothGameScore.USER_WON);
                    score.setResultString("Opponent left game");
                    resultSubText.setText("Opponent left game");
                } else if (gameData.getMatchWinner() == Turn.PLAYER_ONE) {
                    SoundManager.INSTANCE.play(SoundType.WIN_GAME);
                    resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    score.setResult(BluetoothGameScore.USER_WON);
                    score.setResultString("Won by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                    resultSubText.setText("Won by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                } else {
                    SoundManager.INSTANCE.play(SoundType.LOOSE_GAME);
                    resultStatus.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
                    resultText.setText("You lost this game...");

                    score.setResult(BluetoothGameScore.OPPONENT_WON);
                    resultSubText.setTextColor(getResources().getColor(R.color.button_color));
                    resultSubText.setText("Lost by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                    score.setResultString("Lost by " + gameData.getPlayerOneScore() + " - " + gameData.getPlayerTwoScore());
                }
                BluetoothScoreStore.saveScore(score);
                break;
        }
        showPopup(layoutView);
        // The result picture scales in 200 ms after the popup appears.
        resultStatus.postDelayed(() -> AppUtils.animateScale(resultStatus, 0, 1, 0, 1, 500, null), 200);
        ImageView btnCancel = layoutView.findViewById(R.id.button_close);
        btnCancel.setOnClickListener(v -> {
            hidePopup();
            handleAction(ExitAction.LEAVE_GAME_AFTER_AD);
        });
    }

    /**
     * show round starting
     *
     * @param round current round
     */
    private void showRoundStart(int round) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(R.layout.round_start_layout, findViewById(R.id.popupView), false);

        TextView roundText = layoutView.findViewById(R.id.tv_round);
        roundText.setText("Round\n" + round);
        roundText.setVisibility(View.INVISIBLE);
        SoundManager.INSTANCE.play(SoundType.ROUND);
        TextStyler.INSTANCE.applyTextStyle(roundText, this);

        showPopup(layoutView);
        roundText.postDelayed(() -> AppUtils.animateScale(roundText, 0, 1, 0, 1, 700, new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppUtils.fadeOut(layoutView, 1200, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hidePopup();
                        // Only single-player mode starts its turn here; the other modes set their
                        // turn in startGame.
                        if (gameData.getGameMode() == GameMode.SINGLE_PLAYER) {
                            startTurn();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }), 200);
    }

    /**
     * Initialize interstitial ad
     */
    private void loadInterstitialAd() {
        try {
            // The banner is requested first; the interstitial loads in the background and is kept
            // only when loading succeeds.
            getAdManager().showBannerAd(this, adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    this,
                    getResources().getString(R.string.full_screen_ad_unit_id),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            if (interstitialAd != null) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Both dismissal and failure to show run the deferred
                                        // action, so a leave or restart still happens when the ad
                                        // cannot be shown.
                                        handleAction(pendingAction);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        handleAction(pendingAction);
                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // After the match, back leaves the screen; if the result popup is still showing, an
        // interstitial may come first.
        if (null != gameData && gameData.isGameFinished()) {
            if (findViewById(R.id.popupView).getVisibility() == View.VISIBLE) {
                handleAction(ExitAction.LEAVE_GAME_AFTER_AD);
            } else {
                handleAction(ExitAction.LEAVE_GAME);
            }
        } else if (findViewById(R.id.popupView).getVisibility() == View.VISIBLE) {
            hidePopup();
            loadNativeAd();
            keepScreenOn();
        } else handleAction(ExitAction.BACK_PRESSED);
    }

    /**
     * pick action and perform
     *
     * @param action action to perform
     */
    private void handleAction(ExitAction action) {
        try {
            clearKeepScreenOn();
            switch (action) {
                case LEAVE_GAME_AFTER_AD:
                    if (null != interstitialAd) {
                        pendingAction = ExitAction.LEAVE_GAME;
                        interstitialAd.show(this);
                    } else handleAction(ExitAction.LEAVE_GAME);
                    break;
                case LEAVE_GAME:
                    // A started Bluetooth game tells the opponent of the leave before the activity
                    // finishes; the send task closes the socket after writing.
                    if (gameData.getGameMode() == GameMode.BLUETOOTH && gameData.isGameStarted()) {
                        new BluetoothSendTask(new BluetoothGameData.Builder()
                                .setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                                .setLeave(true).build())
                                .executeOnExecutor(AsyncExecutors.threadPool);
                    }
                    finish();
                    break;
                case NEW_GAME_AFTER_AD:
                    if (null != interstitialAd) {
                        pendingAction = ExitAction.NEW_GAME;
                        interstitialAd.show(this);
                    } else restartGame();
                    break;
                case BACK_PRESSED:
                    try {
                        hidePopup();
                        // hidePopup normally detaches the dialog, but if it is still attached it
                        // is inflated again, because a view can have only one parent.
                        if (popupDialogView.getParent() != null) {
                            prepareAdDialog();
                        }
                        TextView message = popupDialogView.findViewById(R.id.message);
                        TextStyler.INSTANCE.applyFont(message, this);
                        TextView okButton = popupDialogView.findViewById(R.id.button_ok);
                        TextView cancelButton = popupDialogView.findViewById(R.id.btn_pause);
                        cancelButton.setVisibility(View.VISIBLE);
                        okButton.setText(getResources().getString(R.string.popup_yes));
                        cancelButton.setText(getResources().getString(R.string.popup_no));
                        TextStyler.INSTANCE.applyFont(okButton, this);
                        TextStyler.INSTANCE.applyFont(cancelButton, this);
                        ImageView close = popupDialogView.findViewById(R.id.button_close);
                        message.setText(getResources().getString(R.string.message_back_press_online));
                        okButton.setOnClickListener(v -> {
                            hidePopup();
                            try {
                                SoundManager.INSTANCE.play(SoundType.PUT);
                                // Leaving an unfinished Bluetooth game sends the leave, records a
                                // loss against the opponent, and marks the game finished.
                                if (gameData.isGameStarted() && gameData.getGameMode() == GameMode.BLUETOOTH) {
                                    try {
                                        if (!gameData.isGameFinished()) {
                                            new BluetoothSendTask(new BluetoothGameData.Builder()
                                                    .setCallCase(BluetoothGameData.CallCase.MOVE_CALL.id())
                                                    .setLeave(true).build())
                                                    .executeOnExecutor(AsyncExecutors.threadPool);
                                            BluetoothGameScore score = new BluetoothGameScore();
                                            score.setOpponentName(gameData.getPlayerTwoName());
                                            score.setOpponentMacAddress(gameData.getPlayerTwoMacAddress());
                                            score.setResult(BluetoothGameScore.OPPONENT_WON);
                                            score.setResultString("You left game");
                                            BluetoothScoreStore.saveScore(score);
                                            // The game is finished, so reads that the closing link breaks score nothing.
                                            gameData.setGameFinished(true);
                                        }
                                    } catch (Exception e) {
                                        Logger.INSTANCE.logException(TAG, e);
                                    }
                                }
                                handleAction(ExitAction.LEAVE_GAME_AFTER_AD);
                            } catch (Exception e) {
                                Logger.INSTANCE.logException(TAG, e);
                            }
                        });
                        close.setOnClickListener(v -> {
                            hidePopup();
                            loadNativeAd();
                            keepScreenOn();
                        });
                        cancelButton.setOnClickListener(v -> {
                            hidePopup();
                            loadNativeAd();
                            keepScreenOn();
                        });

                        showPopup(popupDialogView);
                    } catch (Exception e) {
                        Logger.INSTANCE.logException(TAG, e);
                    }
                    break;
                case NEW_GAME:
                    restartGame();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * Local modes relaunch this activity with the other player moving first and finish this one.
     * Bluetooth hands the restart to the mode's playAgain.
     */
    public void restartGame() {

        if (gameData.getGameMode() == GameMode.SINGLE_PLAYER || gameData.getGameMode() == GameMode.MULTI_PLAYER) {
            Intent intent = new Intent(GamePlayActivity.this, GamePlayActivity.class);
            intent.putExtra("game_mode", gameData.getGameMode().id());
            intent.putExtra("game_type", gameData.getGameType().id());
            intent.putExtra("first_turn", gameData.firstTurn().getOpponentTurn().id());
            startActivity(intent);
            finish();
        } else gameData.getGameMode().playAgain(this, gameData);
    }

    /**
     * popup for hint
     */
    public class HintTask extends AsyncTask<Integer, Void, Integer> {

        RelativeLayout helpLayout;
        DiceHighlightView firstMarker;
        DiceHighlightView secondMarker;
        /**
         * Set by the close button so that onPostExecute does not close the popup or hand over the
         * turn a second time.
         */
        boolean dismissed = false;

        CandyColor candyColor;


        public HintTask(CandyColor candyColor) {
            this.candyColor = candyColor;
        }

        @Override
        public void onPreExecute() {
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.help_board_layout, findViewById(R.id.popupView), false);
                TextView description = popupView.findViewById(R.id.help_text);
                helpLayout = popupView.findViewById(R.id.help_layout);
                ImageView btnCancel = popupView.findViewById(R.id.button_close);
                btnCancel.setOnClickListener(v -> {
                    hidePopup();
                    dismissed = true;
                    if (gameData.getPlayerOneStonesLeft() == 0) {
                        if (MoveRules.isBlocked(gameData.getPlayerOneMoveInfo(), gameData.getPlayerTwoMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_TWO, true, false);
                            return;
                        }
                    }
                    setPlayerOneTurn();
                });
                BoardView boardView = new BoardView();
                boardView.draw(new Canvas());
                helpLayout.addView(boardView);
                TextStyler.INSTANCE.applyFont(description, GamePlayActivity.this);
                description.setText("No stones left. Now start moving stone like this...");
                // The stone-coloured marker starts on point 0, and a second marker of kind 4 sits
                // on point 1, the neighbouring point to its right.
                firstMarker = new DiceHighlightView(GamePlayActivity.this, gameData.getPlayerOneMoveInfo().get(0).xCoordinat(),
                        gameData.getPlayerOneMoveInfo().get(0).yCoordinat(), candyColor.markerType(), gameData.getCircleSize() / 2.0F);
                firstMarker.draw(canvas);
                firstMarker.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                helpLayout.addView(firstMarker);

                secondMarker = new DiceHighlightView(GamePlayActivity.this, gameData.getPlayerOneMoveInfo().get(1).xCoordinat(),
                        gameData.getPlayerOneMoveInfo().get(1).yCoordinat(), 4, gameData.getCircleSize());
                secondMarker.draw(canvas);
                secondMarker.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                helpLayout.addView(secondMarker);

                // The second marker starts shifted left by the distance between the two points and
                // slides back to point 1 over 1.5 s. With x values of 100 and 300, it starts at an
                // offset of -200.
                TranslateAnimation animation = new TranslateAnimation(-(gameData.getPlayerOneMoveInfo().get(1).xCoordinat()
                        - gameData.getPlayerOneMoveInfo().get(0).xCoordinat()), 0, 0, 0);
                animation.setDuration(1500);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        try {
                            firstMarker.setVisibility(View.GONE);
                            // When the slide ends, the stone-coloured marker is redrawn on point 1
                            // and the sliding marker is hidden, so the stone looks as though it
                            // has moved.
                            firstMarker = new DiceHighlightView(GamePlayActivity.this, gameData.getPlayerOneMoveInfo().get(1).xCoordinat(),
                                    gameData.getPlayerOneMoveInfo().get(1).yCoordinat(), candyColor.markerType(), gameData.getCircleSize() / 2.0F);
                            firstMarker.draw(canvas);
                            firstMarker.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            helpLayout.addView(firstMarker);
                            secondMarker.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Logger.INSTANCE.logException(TAG, e);
                        }
                    }
                });
                secondMarker.startAnimation(animation);
                // The popup is half the screen high and four fifths wide: 960 by 864 on a 1920 by
                // 1080 screen.
                showPopupView(popupView, AppUtils.INSTANCE.getScreenHeight(GamePlayActivity.this) / 2, AppUtils.INSTANCE.getScreenWidth(GamePlayActivity.this) * 4 / 5);
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // hintPending is cleared from this background thread and the stored count goes up
                // by one, so three shows disable the hint for good.
                hintPending = false;
                GameDataStore.INSTANCE.setPrefInt(GamePlayActivity.this, "user_data", "PREF_MOVE_HINT_COUNT", GameDataStore.INSTANCE.getPrefInt(GamePlayActivity.this, "user_data", "PREF_MOVE_HINT_COUNT") + 1);
                // The three-second sleep is how long the demonstration stays on screen before
                // onPostExecute closes it.
                Thread.sleep(3000);
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // If the user closed the popup early, the close button has already handed over the
                // turn or ended the round.
                if (!dismissed) {
                    hidePopup();
                    if (gameData.getPlayerOneStonesLeft() == 0) {
                        if (MoveRules.isBlocked(gameData.getPlayerOneMoveInfo(), gameData.getPlayerTwoMoveInfo(),
                                gameData.getGameType())) {
                            endRound(Turn.PLAYER_TWO, true, false);
                            return;
                        }
                    }
                    setPlayerOneTurn();
                }
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
        }
    }

    /**
     * animates player two's move, then applies it after a delay
     */
    public class MoveAnimTask extends AsyncTask<Integer, Void, Integer> {

        DiceHighlightView markerView;
        float fromX;
        float fromY;
        float toX;
        float toY;

        public MoveAnimTask(float fromX, float fromY, float toX, float toY) {
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        public void onPreExecute() {
            markerView = new DiceHighlightView(GamePlayActivity.this, toX, toY,
                    4, gameData.getCircleSize());
            markerView.draw(new Canvas());
            markerView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            boardLayout.addView(markerView);

            // The offsets start the marker over the source point and return it to the target;
            // moving from (100,100) to (300,100) starts the slide at (-200, 0).
            TranslateAnimation animation = new TranslateAnimation(-(toX - fromX), 0, -(toY - fromY), 0);
            animation.setDuration(1000);
            markerView.startAnimation(animation);
            SoundManager.INSTANCE.play(SoundType.MOVE);
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            try {
                Thread.sleep(1200);
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            if (null != markerView) markerView.setVisibility(View.GONE);
            runStep(BoardStep.MOVE_PLAYER_TWO_STONE, false);
        }
    }

    /**
     * Each action carries a numeric code, and BY_CODE maps each code back to its constant.
     */
    private enum ExitAction {
        LEAVE_GAME(0x3, "LEAVE_GAME"),
        LEAVE_GAME_AFTER_AD(0x4, "LEAVE_GAME_AFTER_AD"),
        NEW_GAME_AFTER_AD(0x5, "NEW_GAME_AFTER_AD"),
        NEW_GAME(0x6, "NEW_GAME"),
        BACK_PRESSED(0x7, "BACK_PRESSED");

        private static final Map<Integer, ExitAction> BY_CODE = new HashMap<>();

        static {
            // The static block runs after every constant exists, so values() returns all five when
            // the map is filled.
            for (final ExitAction e : values()) {
                BY_CODE.put(e.code, e);
            }
        }

        private final int code;

        ExitAction(final int code, final String name) {
            this.code = code;
        }
    }

    /**
     * draws the board and handles touch input on it
     */
    public class BoardView extends View {
        private Paint paint;

        public BoardView() {
            super(GamePlayActivity.this);
            paint = new Paint();
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                // The touch range is set to one and a half stone diameters, replacing the estimate
                // from INITIAL_SETUP; a stone 100 px wide gives a range of 150 px.
                gameData.setTouchRange(gameData.getCircleSize() * 3.0F / 2.0F);
                Bitmap lineHorizontal = ((BitmapDrawable) getResources().getDrawable(R.drawable.line)).getBitmap();
                gameData.setLineWidth(lineHorizontal.getHeight() * 3 / 4);
                Bitmap lineVertical = AppUtils.rotateBitmap(lineHorizontal, 90);

                // Only TYPE_ONE boards draw the two diagonals 0-8 and 2-6; all types draw the
                // three rows and the three columns.
                if (gameData.getGameType() == GameType.TYPE_ONE) {
                    paint.setColor(getResources().getColor(R.color.line_color));
                    paint.setStrokeWidth(gameData.getLineWidth());
                    canvas.drawLine(gameData.getPlayerOneMoveInfo().get(0).xCoordinat() + gameData.getLineWidth() / 2.0F,
                            gameData.getPlayerOneMoveInfo().get(0).yCoordinat() + gameData.getLineWidth() / 2.0F,
                            gameData.getPlayerOneMoveInfo().get(8).xCoordinat() - gameData.getLineWidth() / 2.0F,
                            gameData.getPlayerOneMoveInfo().get(8).yCoordinat() - gameData.getLineWidth() / 2.0F,
                            paint);
                    canvas.drawLine(gameData.getPlayerOneMoveInfo().get(2).xCoordinat(),
                            gameData.getPlayerOneMoveInfo().get(2).yCoordinat(),
                            gameData.getPlayerOneMoveInfo().get(6).xCoordinat(),
                            gameData.getPlayerOneMoveInfo().get(6).yCoordinat(),
                            paint);
                }

                // Line bitmaps are stretched over rectangles that reach half a line width past
                // each end point, so the lines cover the point centres.
                canvas.drawBitmap(lineVertical, null, new RectF(
                        gameData.getPlayerOneMoveInfo().get(1).xCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(1).yCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(7).xCoordinat() + gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(7).yCoordinat() + gameData.getLineWidth() / 2.0F), paint);
                canvas.drawBitmap(lineHorizontal, null, new RectF(
                        gameData.getPlayerOneMoveInfo().get(3).xCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(3).yCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(5).xCoordinat() + gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(5).yCoordinat() + gameData.getLineWidth() / 2.0F), paint);
                canvas.drawBitmap(lineVertical, null, new RectF(
                        gameData.getPlayerOneMoveInfo().get(2).xCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(2).yCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(8).xCoordinat() + gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(8).yCoordinat()), paint);
                canvas.drawBitmap(lineVertical, null, new RectF(
                        gameData.getPlayerOneMoveInfo().get(0).xCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(0).yCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(6).xCoordinat() + gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(6).yCoordinat()), paint);
                canvas.drawBitmap(lineHorizontal, null, new RectF(
                        gameData.getPlayerOneMoveInfo().get(6).xCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(6).yCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(8).xCoordinat() + gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(8).yCoordinat() + gameData.getLineWidth() / 2.0F), paint);
                canvas.drawBitmap(lineHorizontal, null, new RectF(
                        gameData.getPlayerOneMoveInfo().get(0).xCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(0).yCoordinat() - gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(2).xCoordinat() + gameData.getLineWidth() / 2.0F,
                        gameData.getPlayerOneMoveInfo().get(2).yCoordinat() + gameData.getLineWidth() / 2.0F), paint);
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            hideHelpBoard();
                            // Input is accepted only on player one's turn, or on player two's turn
                            // in two-player mode. Setting currentTurn to null before runStep
                            // blocks further touches until a turn is handed over again.
                            if (Turn.PLAYER_ONE == gameData.currentTurn()) {
                                gameData.setPrePosition(-1);
                                int touch = MoveRules.findTouchedPosition(event.getX(), event.getY(),
                                        gameData.getPlayerOneMoveInfo(), gameData.getTouchRange());
                                if (gameData != null && gameData.isGameStarted() && touch > -1) {
                                    // While stones remain in hand, a touch on a point free in both
                                    // lists places a stone. Otherwise the touched point is stored
                                    // as the stone picked up, to be checked when the finger lifts.
                                    if (gameData.getPlayerOneStonesLeft() != 0) {
                                        if (!(gameData.getPlayerOneMoveInfo().get(touch).isSelected()) &&
                                                !(gameData.getPlayerTwoMoveInfo().get(touch).isSelected())) {
                                            gameData.setCurrentPosition(touch);
                                            gameData.setCurrentTurn(null);
                                            runStep(BoardStep.PUT_PLAYER_ONE_STONE, true);
                                        }
                                    } else {
                                        gameData.setPrePosition(touch);
                                    }
                                }
                            } else if (Turn.PLAYER_TWO == gameData.currentTurn() && gameData.getGameMode() == GameMode.MULTI_PLAYER) {
                                gameData.setPrePosition(-1);
                                int touch = MoveRules.findTouchedPosition(event.getX(), event.getY(),
                                        gameData.getPlayerTwoMoveInfo(), gameData.getTouchRange());
                                if (gameData.isGameStarted() && touch > -1) {
                                    if (gameData.getPlayerTwoStonesLeft() != 0) {
                                        if (!(gameData.getPlayerOneMoveInfo().get(touch).isSelected()) &&
                                                !(gameData.getPlayerTwoMoveInfo().get(touch).isSelected())) {
                                            gameData.setCurrentTurn(null);
                                            gameData.setCurrentPosition(touch);
                                            runStep(BoardStep.PUT_PLAYER_TWO_STONE, true);
                                        }
                                    } else {
                                        gameData.setPrePosition(touch);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.INSTANCE.logException(TAG, e);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        try {
                            // Nothing was lifted (a placement, or a touch off every point).
                            if (gameData.getPrePosition() < 0) break;
                            if (Turn.PLAYER_ONE == gameData.currentTurn()) {
                                float x = gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).xCoordinat() -
                                        gameData.getCircleSize() / 2.0F;
                                float y = gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).yCoordinat() -
                                        gameData.getCircleSize() / 2.0F;
                                gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).dice().setTranslationX(x);
                                gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).dice().setTranslationY(y);
                                if (gameData.getPlayerOneStonesLeft() == 0 && gameData.getPrePosition() > -1) {
                                    if (!(gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).isSelected())) {
                                        gameData.setPrePosition(-1);
                                        return true;
                                    }
                                    int touch = MoveRules.findTargetPosition(gameData.getPrePosition(), event.getX(),
                                            event.getY(), gameData.getPlayerOneMoveInfo(), gameData.getGameType());
                                    if (touch != -1 && !(gameData.getPlayerOneMoveInfo().get(touch).isSelected()) &&
                                            !(gameData.getPlayerTwoMoveInfo().get(touch).isSelected())) {
                                        gameData.setCurrentTurn(null);
                                        gameData.setCurrentPosition(touch);
                                        runStep(BoardStep.MOVE_PLAYER_ONE_STONE, true);
                                    } else {
                                        gameData.setPrePosition(-1);
                                    }
                                } else {
                                    gameData.setPrePosition(-1);
                                }
                            } else if (Turn.PLAYER_TWO == gameData.currentTurn() && gameData.getGameMode() == GameMode.MULTI_PLAYER) {
                                float x = gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).xCoordinat() -
                                        gameData.getCircleSize() / 2.0F;
                                float y = gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).yCoordinat() -
                                        gameData.getCircleSize() / 2.0F;
                                gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).dice().setTranslationX(x);
                                gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).dice().setTranslationY(y);
                                if (gameData.getPlayerTwoStonesLeft() == 0 && gameData.getPrePosition() != -1) {
                                    if (!(gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).isSelected())) {
                                        gameData.setPrePosition(-1);
                                        return true;
                                    }
                                    int touch = MoveRules.findTargetPosition(gameData.getPrePosition(), event.getX(),
                                            event.getY(), gameData.getPlayerTwoMoveInfo(), gameData.getGameType());
                                    if (touch != -1 && !(gameData.getPlayerOneMoveInfo().get(touch).isSelected()) &&
                                            !(gameData.getPlayerTwoMoveInfo().get(touch).isSelected())) {
                                        gameData.setCurrentTurn(null);
                                        gameData.setCurrentPosition(touch);
                                        runStep(BoardStep.MOVE_PLAYER_TWO_STONE, true);
                                    } else {
                                        gameData.setPrePosition(-1);
                                    }
                                } else {
                                    gameData.setPrePosition(-1);
                                }
                            }
                        } catch (Exception e) {
                            Logger.INSTANCE.logException(TAG, e);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (Turn.PLAYER_ONE == gameData.currentTurn() &&
                                gameData.getPlayerOneStonesLeft() == 0 && gameData.getPrePosition() > -1) {

                            // While dragging, the lifted stone stays centred under the finger in
                            // board coordinates.
                            float x = event.getX() - gameData.getCircleSize() / 2.0F;
                            float y = event.getY() - gameData.getCircleSize() / 2.0F;
                            gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).dice().setTranslationX(x);
                            gameData.getPlayerOneMoveInfo().get(gameData.getPrePosition()).dice().setTranslationY(y);
                        } else if (Turn.PLAYER_TWO == gameData.currentTurn() &&
                                gameData.getGameMode() == GameMode.MULTI_PLAYER && gameData.getPlayerOneStonesLeft() == 0 &&
                                gameData.getPrePosition() > -1) {
                            float x = event.getX() - gameData.getCircleSize() / 2.0F;
                            float y = event.getY() - gameData.getCircleSize() / 2.0F;
                            gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).dice().setTranslationX(x);
                            gameData.getPlayerTwoMoveInfo().get(gameData.getPrePosition()).dice().setTranslationY(y);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
            return true;
        }
    }

    /**
     * Writes one message as Gson JSON and, when built for the opponent's turn, blocks until bytes
     * arrive, then parses them as the opponent's move or leave. Reading and writing run on a pool
     * thread; onPostExecute animates the move or ends the match on the UI thread.
     */
    public class BluetoothSendTask extends AsyncTask<Integer, Void, Integer> {
        BluetoothGameData request;
        BluetoothGameData response;
        boolean leftGame = false;
        int bytesRead = 0;
        /**
         * Evaluated when the task is built on the UI thread: true when the turn has just passed to
         * the opponent, so the task must wait for the opponent's answer.
         */
        private final boolean reply = gameData.currentTurn() == Turn.PLAYER_TWO;

        private InputStream inputStream;
        private OutputStream outputStream;
        private final BluetoothSocket socket;

        BluetoothSendTask(BluetoothGameData request) {
            this.request = request;
            socket = SocketHolder.INSTANCE.getSocket();
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                if (this.request != null) {
                    String json = new Gson().toJson(this.request);
                    byte[] data = json.getBytes();
                    outputStream.write(data);
                    // A leave message closes the link straight after writing, so no read follows
                    // on this socket.
                    if (request.isLeave()) socket.close(); // the link closes once the leave is written
                }
                // One read of up to 1 MiB is parsed as one whole message; only the bytes actually
                // read are decoded.
                byte[] buffer = new byte[1048576];

                boolean waiting = reply;
                // The loop blocks on the socket until a read returns at least one byte, so a task
                // made for the opponent's turn waits for the opponent's next message. A move that
                // ends the round waits for none, so no read outlives the match.
                while (waiting) {
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead > 0) {
                        waiting = false;
                    }
                }
                if (bytesRead > 0) {
                    byte[] bytes = new byte[bytesRead];
                    for (int i = 0; i < bytesRead; i++) {
                        bytes[i] = buffer[i];
                    }
                    String responseJson = new String(bytes, "UTF-8");
                    response = new Gson().fromJson(responseJson, BluetoothGameData.class);
                    if (response.isLeave()) {
                        leftGame = true;
                    } else {
                        // These positions are written from the background thread. runStep reads
                        // them on the UI thread after onPostExecute.
                        gameData.setPrePosition(response.getPrePosition());
                        gameData.setCurrentPosition(response.getCurrentPosition());
                    }
                }


            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
                // Any I/O or parse failure counts as the opponent leaving, which gives this device
                // the match in onPostExecute.
                leftGame = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            try {
                // A leave ends the match in this device's favour and closes the shared socket. A
                // normal reply is animated as player two's move.
                if (leftGame) {
                    endRound(Turn.PLAYER_ONE, false, true);
                    if (SocketHolder.INSTANCE.getSocket() != null) SocketHolder.INSTANCE.getSocket().close();
                } else if (bytesRead > 0 && response != null) {
                    runStep(BoardStep.ANIMATE_PLAYER_TWO_MOVE, true);
                } else if (reply) {
                    endRound(Turn.PLAYER_ONE, false, true);
                }
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
        }
    }

    /**
     * Only the score part is coloured: "You : " plus " 2" gives "You :  2", with the span covering
     * characters 6 to 8.
     */
    private void setScoreText(TextView textView, String direction, int score) {
        SpannableString spannableString = new SpannableString(direction + " " + score);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cyan)), direction.length(),
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        if (v == helpCloseButton) {
            hideHelpBoard();
        }
    }

    /**
     * Applies every move to the engine board in turn order. Once stopped, it ignores further
     * moves, so a listener left over from an earlier round does not change the new board.
     */
    private class AiListener implements MoveListener {
        private boolean stopped = false;

        @Override
        public synchronized void stop() {
            stopped = true;
            // Stopping the engine asks a running search to end, in addition to setting the flag.
            searchEngine.stop();
        }

        @Override
        public synchronized void onMove(final Move move) {
            if (stopped) {
                return;
            }

            board.applyMove(move);

            // Player one's moves also pass through here (from the PUT and MOVE steps), which keeps
            // the engine board in step with the screen. The screen is updated only after player
            // two's moves, when board.getCurrentPlayer() is 0 again.
            if (board.getCurrentPlayer() == 0) {
                gameData.setCurrentPosition(move.getToPosition());
                gameData.setPrePosition(move.getFromPosition());
                runStep(BoardStep.ANIMATE_PLAYER_TWO_MOVE, true);
            }
        }
    }

    /**
     * Searches on a new thread with the level's depth and time limit. A move that would repeat an
     * earlier pattern is replaced by an alternative one. The move is recorded and posted to the
     * main thread after 800 ms, so the reply does not appear instantly.
     */
    private void runComputerMoveAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchEngine.setMaxDepth(gameData.getLevel().maxDepth());
                searchEngine.setTimeLimit(gameData.getLevel().maxTime());
                pendingMove = searchEngine.findBestMove();

                // Check and replace repeat loop pattern of moves
                if (gameData.isRepeatingMove(pendingMove)) {
                    pendingMove = searchEngine.alternativeMove(pendingMove);
                }

                gameData.setComputerMovePattern(pendingMove);
                try {
                    Thread.sleep(800);
                } catch (Exception e) {
                    Logger.INSTANCE.logException(TAG, e);
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    // No move from the engine means the computer cannot move, so the round goes to
                    // player one as a block.
                    if (null != pendingMove) aiListener.onMove(pendingMove);
                    else endRound(Turn.PLAYER_ONE, true, false);
                });
            }
        }).start();
    }

    /**
     * The dialog is inflated with the popup container as parent only for layout params, not
     * attached to it, and a native ad is requested to fill it.
     */
    private void prepareAdDialog() {
        popupDialogView = getLayoutInflater().inflate(R.layout.alert_dialog_with_ad,
                findViewById(R.id.popupView), false);
        loadNativeAd();
    }

    private void loadNativeAd() {
        getAdManager().loadNativeAd(GamePlayActivity.this,
                popupDialogView.findViewById(R.id.native_view),
                os -> onNativeAdLoaded(os));
    }

    /**
     * Only the first element of the callback array is used; the previous ad is destroyed before
     * the new one replaces it.
     */
    private void onNativeAdLoaded(Object[] os) {
        if (os != null && os.length > 0) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = (NativeAd) os[0];
        }
    }

    /**
     * The steps runStep understands, each with a numeric code that BY_CODE maps back to its
     * constant.
     */
    private enum BoardStep {
        INITIAL_SETUP(0x0, "INITIAL_SETUP"),
        PUT_PLAYER_ONE_STONE(0x1, "PUT_PLAYER_ONE_STONE"),
        PUT_PLAYER_TWO_STONE(0x2, "PUT_PLAYER_TWO_STONE"),
        MOVE_PLAYER_ONE_STONE(0x3, "MOVE_PLAYER_ONE_STONE"),
        MOVE_PLAYER_TWO_STONE(0x4, "MOVE_PLAYER_TWO_STONE"),
        ANIMATE_PLAYER_TWO_MOVE(0x5, "ANIMATE_PLAYER_TWO_MOVE");

        private static final Map<Integer, BoardStep> BY_CODE = new HashMap<>();

        static {
            for (final BoardStep e : values()) {
                BY_CODE.put(e.code, e);
            }
        }

        private final int code;

        BoardStep(final int code, final String name) {
            this.code = code;
        }
    }
}
