/*
 * Looks up every view of the game screen once: the board, popup and overlay layers, ad containers,
 * top-bar actions, both player cards with timers and points, six reserve badges, the help panel,
 * and the online turn banner, emoji bubbles and chat box. Several fields are aliases set by
 * chained assignment, so two or three names share one view. A change made through any alias, such
 * as to visibility or text, shows through all of them. Unlike most bindings here, bind accepts any
 * root type, because no cast is done on it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selrivio.threemenmorris.R;
import com.selrivio.threemenmorris.view.utils.CircleProgressBar;

/**
 * View binding of layout/game_layout.xml, written by hand in the shape of a generated one.
 * The game screens name some views in several ways; each such name is a field here that points
 * at the same view (one line per view).
 */
public final class GameLayoutBinding {
    /**
     * Kept as a plain View because the constructor never casts it; the typed root is
     * clGamePlayRoot, found by id.
     */
    private final View rootView;
    public final ConstraintLayout clGamePlayRoot;
    public final AppopenAdLoaderBinding loading;
    // board: nodes are laid out in it, stones fly over it
    public final FrameLayout boardView, frameProgress;
    // popup layer
    public final FrameLayout popupView, popupContainer, hintContainer;
    public final View overlayView, loadingView;
    public final FrameLayout noNetworkAdView;
    public final FrameLayout bannerAdContainerGamePlay;
    // top bar
    public final TextView ivLeaveGame, ivBack;
    public final TextView ivRestart, ivExtraAction, ivHint;
    public final TextView ivChat;
    public final TextView ivReactions;
    // player cards
    public final LinearLayout playerOneCard, playerOneBackground;
    public final LinearLayout playerTwoCard, playerTwoBackground;
    public final ImageView ivPlayerOne, playerOneIcon, ivPlayerOneStone;
    public final ImageView ivPlayerTwo, playerTwoIcon, ivPlayerTwoStone;
    public final TextView tvPlayerOneScore, tvScorePlayerOne, playerOneScore, tvPlayerOneName;
    public final TextView tvPlayerTwoScore, tvScorePlayerTwo, playerTwoScore, tvPlayerTwoName;
    public final ImageView ivMyImage;
    public final ImageView ivOpponentImage;
    public final CircleProgressBar myTimerProgress;
    public final CircleProgressBar opponentTimerProgress;
    public final ImageView opponentStatusView;
    public final TextView tvMyPoints;
    public final TextView tvOpponentPoints;
    // stones in reserve
    public final ImageView badgeFirst, badgeSecond, badgeThird, badgeFourth, badgeFifth, badgeSixth;
    // help panel
    public final LinearLayout slidePanel, statusPanel, bottomPanel;
    public final TextView tvHelperText;
    public final TextView ivPanelToggle, ivPanelHide;
    // online: turn banner, emoji bubbles, chat box
    public final LinearLayout turnMessageView;
    public final TextView tvTurnMessage;
    public final TextView ivCloseTurnMessage;
    public final ConstraintLayout myEmojiBubble;
    public final ImageView ivMyEmoji;
    public final TextView tvMyEmojiText, tvEmojiChatP1;
    public final ConstraintLayout opponentEmojiBubble;
    public final ImageView ivOpponentEmoji;
    public final TextView tvOpponentEmojiText, tvEmojiChatP2;
    public final LinearLayout chatBox;
    public final LinearLayout chatMessagesContainer;
    public final EditText etChatMessage, etTextChat;
    public final TextView ivSendMessage;
    public final TextView btnBlockChat, tvBlockChatCTA;
    public final TextView ivCloseChat;

    private GameLayoutBinding(View rootView) {
        this.rootView = rootView;
        clGamePlayRoot = rootView.findViewById(R.id.clGamePlayRoot);
        // The included loader is wrapped by AppopenAdLoaderBinding, which casts it to FrameLayout.
        // An absent id leaves that nested binding with null views.
        loading = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.loading));
        // frameProgress is not a separate view: both names hold the view with id boardView.
        boardView = frameProgress = rootView.findViewById(R.id.boardView);
        // All three popup names resolve to the single view with id popupView, so a hint and a
        // popup placed through different names land in the same container.
        popupView = popupContainer = hintContainer = rootView.findViewById(R.id.popupView);
        // loadingView and overlayView are one view, so showing one shows the other.
        overlayView = loadingView = rootView.findViewById(R.id.overlayView);
        noNetworkAdView = rootView.findViewById(R.id.noNetworkAdView);
        bannerAdContainerGamePlay = rootView.findViewById(R.id.bannerAdContainerGamePlay);
        // ivBack and ivLeaveGame are one view, so a click listener set through one replaces a
        // listener set through the other.
        ivLeaveGame = ivBack = rootView.findViewById(R.id.ivLeaveGame);
        // ivExtraAction and ivHint share the view with id ivRestart, so only the last click
        // listener set through any of the three runs.
        ivRestart = ivExtraAction = ivHint = rootView.findViewById(R.id.ivRestart);
        // Field names here do not follow the ids: ivChat reads btnPredefinedMessages. Below,
        // ivCloseTurnMessage, the two emoji bubbles, ivSendMessage and ivCloseChat also read ids
        // with other names.
        ivChat = rootView.findViewById(R.id.btnPredefinedMessages);
        ivReactions = rootView.findViewById(R.id.ivReactions);
        playerOneCard = playerOneBackground = rootView.findViewById(R.id.playerOneCard);
        playerTwoCard = playerTwoBackground = rootView.findViewById(R.id.playerTwoCard);
        // A player's icon and stone names are the same ImageView, so setting a stone image through
        // one replaces the icon image.
        ivPlayerOne = playerOneIcon = ivPlayerOneStone = rootView.findViewById(R.id.ivPlayerOne);
        ivPlayerTwo = playerTwoIcon = ivPlayerTwoStone = rootView.findViewById(R.id.ivPlayerTwo);
        // tvScorePlayerOne and playerOneScore hold the name view, not tvPlayerOneScore, which is a
        // separate view found on the next line. Text set through either alias replaces the shown
        // name.
        tvScorePlayerOne = playerOneScore = tvPlayerOneName = rootView.findViewById(R.id.tvPlayerOneName);
        tvPlayerOneScore = rootView.findViewById(R.id.tvPlayerOneScore);
        // The same holds for player two: both score aliases point at tvPlayerTwoName.
        tvScorePlayerTwo = playerTwoScore = tvPlayerTwoName = rootView.findViewById(R.id.tvPlayerTwoName);
        tvPlayerTwoScore = rootView.findViewById(R.id.tvPlayerTwoScore);
        ivMyImage = rootView.findViewById(R.id.ivMyImage);
        ivOpponentImage = rootView.findViewById(R.id.ivOpponentImage);
        myTimerProgress = rootView.findViewById(R.id.myTimerProgress);
        opponentTimerProgress = rootView.findViewById(R.id.opponentTimerProgress);
        opponentStatusView = rootView.findViewById(R.id.opponentStatusView);
        tvMyPoints = rootView.findViewById(R.id.tvMyPoints);
        tvOpponentPoints = rootView.findViewById(R.id.tvOpponentPoints);
        badgeFirst = rootView.findViewById(R.id.badgeFirst);
        badgeSecond = rootView.findViewById(R.id.badgeSecond);
        badgeThird = rootView.findViewById(R.id.badgeThird);
        badgeFourth = rootView.findViewById(R.id.badgeFourth);
        badgeFifth = rootView.findViewById(R.id.badgeFifth);
        badgeSixth = rootView.findViewById(R.id.badgeSixth);
        // statusPanel and bottomPanel are the slidePanel view itself.
        slidePanel = statusPanel = bottomPanel = rootView.findViewById(R.id.slidePanel);
        tvHelperText = rootView.findViewById(R.id.tvHelperText);
        // One view serves as both toggle and hide, so both names share a single click listener
        // slot.
        ivPanelToggle = ivPanelHide = rootView.findViewById(R.id.ivPanelToggle);
        turnMessageView = rootView.findViewById(R.id.turnMessageView);
        tvTurnMessage = rootView.findViewById(R.id.tvTurnMessage);
        ivCloseTurnMessage = rootView.findViewById(R.id.ivAnimActionClose);
        myEmojiBubble = rootView.findViewById(R.id.rlLeftViewConstraintLayout);
        ivMyEmoji = rootView.findViewById(R.id.ivMyEmoji);
        tvMyEmojiText = tvEmojiChatP1 = rootView.findViewById(R.id.tvMyEmojiText);
        opponentEmojiBubble = rootView.findViewById(R.id.rlRightViewConstraintLayout);
        ivOpponentEmoji = rootView.findViewById(R.id.ivOpponentEmoji);
        tvOpponentEmojiText = tvEmojiChatP2 = rootView.findViewById(R.id.tvOpponentEmojiText);
        chatBox = rootView.findViewById(R.id.chatBox);
        chatMessagesContainer = rootView.findViewById(R.id.chatMessagesContainer);
        // etTextChat and etChatMessage are one EditText, so they always hold the same text.
        etChatMessage = etTextChat = rootView.findViewById(R.id.etChatMessage);
        ivSendMessage = rootView.findViewById(R.id.ivSendMsg);
        btnBlockChat = tvBlockChatCTA = rootView.findViewById(R.id.btnBlockChat);
        ivCloseChat = rootView.findViewById(R.id.ivClose);
    }

    public View getRoot() {
        return rootView;
    }

    public static GameLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GameLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.game_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No cast is made, so any root works, but the ids must exist under it for the fields to be
     * non-null.
     */
    public static GameLayoutBinding bind(View rootView) {
        return new GameLayoutBinding(rootView);
    }
}
