/*
 * Wraps the hint popup: the hint text, a dismiss button and the RelativeLayout that holds them,
 * each found once by id when bind builds the binding. The root is kept as a plain View and never
 * cast, so bind accepts any root. Each child id must still be under it, or its field stays null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/hint_popup.xml, written by hand in the shape of a generated one. */
public final class HintPopupBinding {
    private final View rootView;
    public final TextView tvHint;
    public final Button btnDismiss;
    public final RelativeLayout rlHintLayout;

    private HintPopupBinding(View rootView) {
        this.rootView = rootView;
        this.tvHint = rootView.findViewById(R.id.tvHint);
        // The view with this id must be a Button or subclass, or the generic lookup throws
        // ClassCastException.
        this.btnDismiss = rootView.findViewById(R.id.btnDismiss);
        this.rlHintLayout = rootView.findViewById(R.id.rlHintLayout);
    }

    public View getRoot() {
        return rootView;
    }

    public static HintPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HintPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.hint_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HintPopupBinding bind(View rootView) {
        return new HintPopupBinding(rootView);
    }
}
