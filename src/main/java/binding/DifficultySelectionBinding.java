/*
 * Holds the views of the difficulty and game-mode picker. These are two game-type buttons and
 * three difficulty buttons, each a ConstraintLayout with its own check image, plus their labels,
 * headings, a select button, a banner ad container and the nested ad-loader binding. All are
 * looked up once when bind wraps a FrameLayout root, so the fields stay fixed for the life of the
 * binding. inflate first builds that root from layout/difficulty_selection and can add it to a
 * parent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.binding.AppopenAdLoaderBinding;
import com.selrivio.threemenmorris.R;

/** View binding of layout/difficulty_selection.xml, written by hand in the shape of a generated one. */
public final class DifficultySelectionBinding {
    private final FrameLayout rootView;
    /**
     * The choice buttons are ConstraintLayouts, so their ids must name ConstraintLayout views or
     * the generic lookup throws ClassCastException.
     */
    public final ConstraintLayout btnTypeOne;
    public final ConstraintLayout btnTypeTwo;
    public final ConstraintLayout btnEasy;
    public final ConstraintLayout btnMedium;
    public final ConstraintLayout btnHard;
    public final Button btnSelectGameMode;
    public final TextView tvThreeMen;
    public final TextView tvUcTas;
    public final TextView tvEasy;
    public final TextView tvMedium;
    public final TextView tvHard;
    public final TextView tvGameMode;
    public final TextView tvDifficultyLevel;
    /**
     * Each check image pairs with the button of the same name, one per option. The binding only
     * finds them and keeps no selected state.
     */
    public final ImageView ivTypeOneCheck;
    public final ImageView ivTypeTwoCheck;
    public final ImageView ivEasyCheck;
    public final ImageView ivMediumCheck;
    public final ImageView ivHardCheck;
    public final FrameLayout bannerAdDifficultySelectionContainer;
    public final AppopenAdLoaderBinding layoutAppopenAdLoader;

    private DifficultySelectionBinding(FrameLayout rootView) {
        this.rootView = rootView;
        btnTypeOne = rootView.findViewById(R.id.btnTypeOne);
        btnTypeTwo = rootView.findViewById(R.id.btnTypeTwo);
        btnEasy = rootView.findViewById(R.id.btnEasy);
        btnMedium = rootView.findViewById(R.id.btnMedium);
        btnHard = rootView.findViewById(R.id.btnHard);
        // btnSelectGameMode is the one real Button here, separate from the five layout-based
        // choices.
        btnSelectGameMode = rootView.findViewById(R.id.btnSelectGameMode);
        tvThreeMen = rootView.findViewById(R.id.tvThreeMen);
        tvUcTas = rootView.findViewById(R.id.tvUcTas);
        tvEasy = rootView.findViewById(R.id.tvEasy);
        tvMedium = rootView.findViewById(R.id.tvMedium);
        tvHard = rootView.findViewById(R.id.tvHard);
        tvGameMode = rootView.findViewById(R.id.tvGameMode);
        tvDifficultyLevel = rootView.findViewById(R.id.tvDifficultyLevel);
        ivTypeOneCheck = rootView.findViewById(R.id.ivTypeOneCheck);
        ivTypeTwoCheck = rootView.findViewById(R.id.ivTypeTwoCheck);
        ivEasyCheck = rootView.findViewById(R.id.ivEasyCheck);
        ivMediumCheck = rootView.findViewById(R.id.ivMediumCheck);
        ivHardCheck = rootView.findViewById(R.id.ivHardCheck);
        bannerAdDifficultySelectionContainer = rootView.findViewById(R.id.bannerAdDifficultySelectionContainer);
        // AppopenAdLoaderBinding.bind casts the included view to FrameLayout; if the id is absent,
        // the nested binding holds null views.
        layoutAppopenAdLoader = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.layoutAppopenAdLoader));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DifficultySelectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DifficultySelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.difficulty_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DifficultySelectionBinding bind(View rootView) {
        // A root that is not a FrameLayout makes this cast throw before any lookup runs.
        return new DifficultySelectionBinding((FrameLayout) rootView);
    }
}
