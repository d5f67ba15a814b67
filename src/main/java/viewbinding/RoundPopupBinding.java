/*
 * Binds the round popup, whose only looked-up child is the round text; the root and that view are
 * fixed at construction, so a binding always refers to one inflated view tree.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/round_popup.xml, written by hand in the shape of a generated one. */
public final class RoundPopupBinding {
    private final View rootView;
    public final TextView tvRound;

    private RoundPopupBinding(View rootView) {
        this.rootView = rootView;
        this.tvRound = rootView.findViewById(R.id.tvRound);
    }

    public View getRoot() {
        return rootView;
    }

    public static RoundPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null, since it receives the root through
     * addView after inflation.
     */
    public static RoundPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.round_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RoundPopupBinding bind(View rootView) {
        return new RoundPopupBinding(rootView);
    }
}
