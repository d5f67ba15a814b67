/*
 * Holds the views of the dashboard screen: option texts, the create-room, join-room and
 * name-editor panels with their close buttons, the paired-device list, a banner ad container and a
 * nested ad-loader binding. All lookups happen once in the constructor, which is reached only
 * through bind, so every field is fixed for the life of the binding. inflate builds the view tree
 * from layout/dashboard and hands its root to bind. bind on its own wraps a tree that already
 * exists, and that tree must have a FrameLayout root.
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
import androidx.recyclerview.widget.RecyclerView;
import com.selrivio.threemenmorris.R;
import ui.LoaderView;

/** View binding of layout/dashboard.xml, written by hand in the shape of a generated one. */
public final class DashboardBinding {
    private final FrameLayout rootView;
    public final TextView tvErrorNote;
    public final TextView tvBluetoothCreateRoom;
    public final TextView tvBluetoothJoinRoom;
    public final TextView tvBluetoothLeaders;
    public final TextView tvBluetoothChangeName;
    public final TextView tvBluetoothNameUpdate;
    public final TextView tvPairDeviceNote;
    public final TextView tvPairDevice;
    public final TextView tvPairDeviceNoteCreateRoom;
    public final TextView tvPairDeviceCreateRoom;
    public final LinearLayout dashboardOptionsLayout;
    public final LinearLayout createRoomLayout;
    public final LinearLayout joinRoomLayout;
    public final LinearLayout nameEditorLayout;
    public final View nameEditorOverlay;
    public final EditText etPlayerName;
    public final ImageView btnCreateRoomClose;
    public final ImageView btnJoinRoomClose;
    public final ImageView btnNameEditorClose;
    public final LoaderView loaderView;
    public final RecyclerView rvPairedDevices;
    public final FrameLayout bannerAdBluetoothDashboardContainer;
    public final AppopenAdLoaderBinding layoutAppopenAdLoader;

    /**
     * Each findViewById is generic, so the view with that id must be of the field's type or the
     * assignment throws ClassCastException. An id absent from the tree leaves the field null.
     */
    private DashboardBinding(FrameLayout rootView) {
        this.rootView = rootView;
        tvErrorNote = rootView.findViewById(R.id.tvErrorNote);
        tvBluetoothCreateRoom = rootView.findViewById(R.id.tvBluetoothCreateRoom);
        tvBluetoothJoinRoom = rootView.findViewById(R.id.tvBluetoothJoinRoom);
        tvBluetoothLeaders = rootView.findViewById(R.id.tvBluetoothLeaders);
        tvBluetoothChangeName = rootView.findViewById(R.id.tvBluetoothChangeName);
        tvBluetoothNameUpdate = rootView.findViewById(R.id.tvBluetoothNameUpdate);
        tvPairDeviceNote = rootView.findViewById(R.id.tvPairDeviceNote);
        tvPairDevice = rootView.findViewById(R.id.tvPairDevice);
        tvPairDeviceNoteCreateRoom = rootView.findViewById(R.id.tvPairDeviceNoteCreateRoom);
        tvPairDeviceCreateRoom = rootView.findViewById(R.id.tvPairDeviceCreateRoom);
        dashboardOptionsLayout = rootView.findViewById(R.id.dashboardOptionsLayout);
        createRoomLayout = rootView.findViewById(R.id.createRoomLayout);
        joinRoomLayout = rootView.findViewById(R.id.joinRoomLayout);
        nameEditorLayout = rootView.findViewById(R.id.nameEditorLayout);
        nameEditorOverlay = rootView.findViewById(R.id.nameEditorOverlay);
        etPlayerName = rootView.findViewById(R.id.etPlayerName);
        btnCreateRoomClose = rootView.findViewById(R.id.btnCreateRoomClose);
        btnJoinRoomClose = rootView.findViewById(R.id.btnJoinRoomClose);
        btnNameEditorClose = rootView.findViewById(R.id.btnNameEditorClose);
        loaderView = rootView.findViewById(R.id.loaderView);
        rvPairedDevices = rootView.findViewById(R.id.rvPairedDevices);
        bannerAdBluetoothDashboardContainer = rootView.findViewById(R.id.bannerAdBluetoothDashboardContainer);
        // The included ad-loader view gets its own binding. AppopenAdLoaderBinding.bind casts it
        // to FrameLayout, and if the id is absent the nested binding just holds null views.
        layoutAppopenAdLoader = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.layoutAppopenAdLoader));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DashboardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the parent supply the root's layout params without
        // adding it. The explicit addView below then does the attach, so attachToParent true
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast fails with ClassCastException if rootView is not a FrameLayout, before any lookup
     * runs.
     */
    public static DashboardBinding bind(View rootView) {
        return new DashboardBinding((FrameLayout) rootView);
    }
}
