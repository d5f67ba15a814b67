/*
 * Looks up each view of the dashboard once by id and keeps it in a public field: the text labels
 * and clickable layouts of the menu, the rate and share views, the popup area, two banner ad
 * containers and a sign-in view. The included app-open ad loader gets its own nested binding. The
 * inflate forms inflate the layout without attaching it, add it to the parent only when asked,
 * then call bind. The root must be a FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/activity_dashboard.xml, written by hand in the shape of a generated one. */
public final class ActivityDashboardBinding {
    /**
     * Exposed through getRoot as a FrameLayout, which is the type the cast in bind enforces.
     */
    private final FrameLayout rootView;
    public final TextView tvSinglePlayer;
    public final TextView tvMultiPlayer;
    public final TextView tvMoreGames;
    public final TextView tvQuickGame;
    public final TextView tvPlayWithFriends;
    public final TextView tvPlayOnBluetooth;
    public final TextView tvUser;
    public final TextView tvScore;
    public final TextView tvLeaderboard;
    public final TextView tvInvitation;
    public final TextView tvRemoveAds;
    /**
     * These layouts pair with the text views above by name; the binding itself sets no click
     * handling.
     */
    public final ConstraintLayout clSinglePlayer;
    public final ConstraintLayout clMultiPlayer;
    public final ConstraintLayout clMoreGames;
    public final ConstraintLayout clQuickGame;
    public final ConstraintLayout clPlayWithFriends;
    public final ConstraintLayout clPlayOnBluetooth;
    public final ConstraintLayout clMatchHistory;
    public final ConstraintLayout clUser;
    public final ConstraintLayout clLeaderboard;
    public final ConstraintLayout clInvitation;
    public final ConstraintLayout clRemoveAds;
    public final TextView rate;
    public final TextView share;
    public final TextView invalidOperatorView;
    public final TextView ivSettings;
    public final ImageView ivUser;
    public final FrameLayout popupView;
    /**
     * Both banner containers are plain FrameLayouts that AdManager can fill with a banner or a
     * rectangle banner.
     */
    public final FrameLayout bannerAdContainer;
    public final FrameLayout rectBannerAdContainer;
    public final View signedInView;
    /**
     * A nested binding, so the views of the included loader are reached through this field rather
     * than found here.
     */
    public final AppopenAdLoaderBinding appOpenAdLoader;

    /**
     * A missing id leaves its field null, with no check.
     */
    private ActivityDashboardBinding(FrameLayout rootView) {
        this.rootView = rootView;
        tvSinglePlayer = rootView.findViewById(R.id.tvSinglePlayer);
        tvMultiPlayer = rootView.findViewById(R.id.tvMultiPlayer);
        tvMoreGames = rootView.findViewById(R.id.tvMoreGames);
        tvQuickGame = rootView.findViewById(R.id.tvQuickGame);
        tvPlayWithFriends = rootView.findViewById(R.id.tvPlayWithFriends);
        tvPlayOnBluetooth = rootView.findViewById(R.id.tvPlayOnBluetooth);
        tvUser = rootView.findViewById(R.id.tvUser);
        tvScore = rootView.findViewById(R.id.tvScore);
        tvLeaderboard = rootView.findViewById(R.id.tvLeaderboard);
        tvInvitation = rootView.findViewById(R.id.tvInvitation);
        tvRemoveAds = rootView.findViewById(R.id.tvRemoveAds);
        clSinglePlayer = rootView.findViewById(R.id.clSinglePlayer);
        clMultiPlayer = rootView.findViewById(R.id.clMultiPlayer);
        clMoreGames = rootView.findViewById(R.id.clMoreGames);
        clQuickGame = rootView.findViewById(R.id.clQuickGame);
        clPlayWithFriends = rootView.findViewById(R.id.clPlayWithFriends);
        clPlayOnBluetooth = rootView.findViewById(R.id.clPlayOnBluetooth);
        clMatchHistory = rootView.findViewById(R.id.clMatchHistory);
        clUser = rootView.findViewById(R.id.clUser);
        clLeaderboard = rootView.findViewById(R.id.clLeaderboard);
        clInvitation = rootView.findViewById(R.id.clInvitation);
        clRemoveAds = rootView.findViewById(R.id.clRemoveAds);
        rate = rootView.findViewById(R.id.rate);
        share = rootView.findViewById(R.id.share);
        invalidOperatorView = rootView.findViewById(R.id.invalidOperatorView);
        ivSettings = rootView.findViewById(R.id.ivSettings);
        ivUser = rootView.findViewById(R.id.ivUser);
        popupView = rootView.findViewById(R.id.popupView);
        bannerAdContainer = rootView.findViewById(R.id.bannerAdContainer);
        rectBannerAdContainer = rootView.findViewById(R.id.rectBannerAdContainer);
        signedInView = rootView.findViewById(R.id.signedInView);
        // Binds the view whose id is appOpenAdLoader as the root of the nested binding.
        appOpenAdLoader = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.appOpenAdLoader));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
        // With no parent, nothing is attached and no parent layout params apply.
        return inflate(inflater, null, false);
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching by hand, after inflating with false, keeps bind working on the layout's own
        // root. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDashboardBinding bind(View rootView) {
        // Throws ClassCastException when the root is not a FrameLayout.
        return new ActivityDashboardBinding((FrameLayout) rootView);
    }
}
