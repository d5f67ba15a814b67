/*
 * Wraps the hint-arrow layout, whose root is the only view kept. With no child lookups, the
 * binding is just a typed handle for inflating the arrow and getting its root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.selrivio.threemenmorris.R;

/** View binding of layout/hint_arrow.xml, written by hand in the shape of a generated one. */
public final class HintArrowBinding {
    private final View rootView;

    private HintArrowBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static HintArrowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HintArrowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.hint_arrow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HintArrowBinding bind(View rootView) {
        // Any View is accepted, since no cast or lookup is made.
        return new HintArrowBinding(rootView);
    }
}
