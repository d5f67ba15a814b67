/*
 * Binds the stone view layout; it looks up no children, so it keeps only the root, and every path,
 * inflate or bind, ends in the private constructor.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.selrivio.threemenmorris.R;

/** View binding of layout/stone_view.xml, written by hand in the shape of a generated one. */
public final class StoneViewBinding {
    private final View rootView;

    private StoneViewBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static StoneViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StoneViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent while inflating lets the layout's size attributes resolve against it
        // even when the root is not attached.
        View root = inflater.inflate(R.layout.stone_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StoneViewBinding bind(View rootView) {
        return new StoneViewBinding(rootView);
    }
}
