/*
 * Looks up each view of the single-player statistics screen once by id and keeps it in a public
 * field. Two game types each get a title, three difficulty labels, and a win count and a lost
 * count for every difficulty. There is also a match-history button and text, a banner container
 * and a nested app-open loader binding. The inflate forms inflate the layout unattached, add it to
 * the parent only when asked, then call bind. The root must be a FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/activity_single_player_career.xml, written by hand in the shape of a generated one. */
public final class ActivitySinglePlayerCareerBinding {
    /**
     * Exposed through getRoot as a FrameLayout, which the cast in bind enforces.
     */
    private final FrameLayout rootView;
    public final TextView btnMatchHistory;
    public final TextView tvOnlineMatchHistory;
    public final TextView tvPlayWithComputerStats;
    /**
     * The three-men group: a title, a label for each of easy, medium and hard, and a win and a
     * lost count per difficulty.
     */
    public final TextView tvThreeMenGameType;
    public final TextView tvThreeMenEasy;
    public final TextView tvThreeMenMedium;
    public final TextView tvThreeMenHard;
    public final TextView tvThreeMenEasyWinCount;
    public final TextView tvThreeMenEasyLostCount;
    public final TextView tvThreeMenMediumWinCount;
    public final TextView tvThreeMenMediumLostCount;
    public final TextView tvThreeMenHardWinCount;
    public final TextView tvThreeMenHardLostCount;
    /**
     * The UcTas group has the same shape as the three-men group above, field for field.
     */
    public final TextView tvUcTasGameType;
    public final TextView tvUcTasEasy;
    public final TextView tvUcTasMedium;
    public final TextView tvUcTasHard;
    public final TextView tvUcTasEasyWinCount;
    public final TextView tvUcTasEasyLostCount;
    public final TextView tvUcTasMediumWinCount;
    public final TextView tvUcTasMediumLostCount;
    public final TextView tvUcTasHardWinCount;
    public final TextView tvUcTasHardLostCount;
    /**
     * A plain container where the banner can be placed.
     */
    public final FrameLayout bannerAdSinglePlayerStatsContainer;
    /**
     * A nested binding for the included loader, reached through this field.
     */
    public final AppopenAdLoaderBinding appopenAdLoader;

    /**
     * A missing id leaves its field null, with no check.
     */
    private ActivitySinglePlayerCareerBinding(FrameLayout rootView) {
        this.rootView = rootView;
        btnMatchHistory = rootView.findViewById(R.id.btnMatchHistory);
        tvOnlineMatchHistory = rootView.findViewById(R.id.tvOnlineMatchHistory);
        tvPlayWithComputerStats = rootView.findViewById(R.id.tvPlayWithComputerStats);
        tvThreeMenGameType = rootView.findViewById(R.id.tvThreeMenGameType);
        tvThreeMenEasy = rootView.findViewById(R.id.tvThreeMenEasy);
        tvThreeMenMedium = rootView.findViewById(R.id.tvThreeMenMedium);
        tvThreeMenHard = rootView.findViewById(R.id.tvThreeMenHard);
        tvThreeMenEasyWinCount = rootView.findViewById(R.id.tvThreeMenEasyWinCount);
        tvThreeMenEasyLostCount = rootView.findViewById(R.id.tvThreeMenEasyLostCount);
        tvThreeMenMediumWinCount = rootView.findViewById(R.id.tvThreeMenMediumWinCount);
        tvThreeMenMediumLostCount = rootView.findViewById(R.id.tvThreeMenMediumLostCount);
        tvThreeMenHardWinCount = rootView.findViewById(R.id.tvThreeMenHardWinCount);
        tvThreeMenHardLostCount = rootView.findViewById(R.id.tvThreeMenHardLostCount);
        tvUcTasGameType = rootView.findViewById(R.id.tvUcTasGameType);
        tvUcTasEasy = rootView.findViewById(R.id.tvUcTasEasy);
        tvUcTasMedium = rootView.findViewById(R.id.tvUcTasMedium);
        tvUcTasHard = rootView.findViewById(R.id.tvUcTasHard);
        tvUcTasEasyWinCount = rootView.findViewById(R.id.tvUcTasEasyWinCount);
        tvUcTasEasyLostCount = rootView.findViewById(R.id.tvUcTasEasyLostCount);
        tvUcTasMediumWinCount = rootView.findViewById(R.id.tvUcTasMediumWinCount);
        tvUcTasMediumLostCount = rootView.findViewById(R.id.tvUcTasMediumLostCount);
        tvUcTasHardWinCount = rootView.findViewById(R.id.tvUcTasHardWinCount);
        tvUcTasHardLostCount = rootView.findViewById(R.id.tvUcTasHardLostCount);
        bannerAdSinglePlayerStatsContainer = rootView.findViewById(R.id.bannerAdSinglePlayerStatsContainer);
        // The id here is appopenAdLoader, spelled differently from the dashboard's
        // appOpenAdLoader, so each layout must use its own spelling.
        appopenAdLoader = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.appopenAdLoader));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySinglePlayerCareerBinding inflate(LayoutInflater inflater) {
        // With no parent, nothing is attached and no parent layout params apply.
        return inflate(inflater, null, false);
    }

    public static ActivitySinglePlayerCareerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so bind gets the layout's own root. A true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_single_player_career, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySinglePlayerCareerBinding bind(View rootView) {
        // Throws ClassCastException when the root is not a FrameLayout.
        return new ActivitySinglePlayerCareerBinding((FrameLayout) rootView);
    }
}
