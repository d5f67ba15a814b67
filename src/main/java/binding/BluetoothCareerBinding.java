/*
 * Holds the views of the Bluetooth career screen: four heading texts with their four counts (total
 * games, wins, losses, draws), a results heading and list, a banner ad container and the nested
 * ad-loader binding. Everything is looked up once when bind wraps a FrameLayout root; inflate
 * builds that root from layout/bluetooth_career first. The class sits in package binding but
 * reuses AppopenAdLoaderBinding from app.binding for the included loader.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.binding.AppopenAdLoaderBinding;
import com.selrivio.threemenmorris.R;

/** View binding of layout/bluetooth_career.xml, written by hand in the shape of a generated one. */
public final class BluetoothCareerBinding {
    private final FrameLayout rootView;
    public final TextView tvBTTotalGamesHeading;
    public final TextView tvBTWinCountHeading;
    public final TextView tvBTLostCountHeading;
    public final TextView tvBTDrawCountHeading;
    public final TextView tvBTTotalGames;
    public final TextView tvBTWinCount;
    public final TextView tvBTLostCount;
    public final TextView tvBTDrawCount;
    public final TextView tvBTResultsHeading;
    public final RecyclerView rvBTResults;
    public final FrameLayout bannerAdBluetoothCareerContainer;
    public final AppopenAdLoaderBinding layoutAppopenAdLoader;

    private BluetoothCareerBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Every field maps to its own id with no aliases, so writing a count never touches its
        // heading text.
        tvBTTotalGamesHeading = rootView.findViewById(R.id.tvBTTotalGamesHeading);
        tvBTWinCountHeading = rootView.findViewById(R.id.tvBTWinCountHeading);
        tvBTLostCountHeading = rootView.findViewById(R.id.tvBTLostCountHeading);
        tvBTDrawCountHeading = rootView.findViewById(R.id.tvBTDrawCountHeading);
        tvBTTotalGames = rootView.findViewById(R.id.tvBTTotalGames);
        tvBTWinCount = rootView.findViewById(R.id.tvBTWinCount);
        tvBTLostCount = rootView.findViewById(R.id.tvBTLostCount);
        tvBTDrawCount = rootView.findViewById(R.id.tvBTDrawCount);
        tvBTResultsHeading = rootView.findViewById(R.id.tvBTResultsHeading);
        rvBTResults = rootView.findViewById(R.id.rvBTResults);
        bannerAdBluetoothCareerContainer = rootView.findViewById(R.id.bannerAdBluetoothCareerContainer);
        // The included loader view is cast to FrameLayout inside AppopenAdLoaderBinding.bind. A
        // missing id yields a nested binding that holds null views.
        layoutAppopenAdLoader = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.layoutAppopenAdLoader));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static BluetoothCareerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BluetoothCareerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bluetooth_career, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, since addView is called on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    public static BluetoothCareerBinding bind(View rootView) {
        return new BluetoothCareerBinding((FrameLayout) rootView);
    }
}
