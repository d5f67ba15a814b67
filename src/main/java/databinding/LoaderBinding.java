/*
 * Wraps an inflated loader layout: a LinearLayout with one message text, found once when the
 * binding is built. inflate creates the layout, optionally attaching it to a parent, and bind
 * wraps a view that already exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/loader.xml, written by hand in the shape of a generated one. */
public final class LoaderBinding {
    private final LinearLayout rootView;
    public final TextView tvLoaderMsg;

    private LoaderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvLoaderMsg = rootView.findViewById(R.id.tvLoaderMsg);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false here and done by hand, so the binding wraps the layout root, not the
        // parent. parent must not be null when attaching.
        View root = inflater.inflate(R.layout.loader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoaderBinding bind(View rootView) {
        return new LoaderBinding((LinearLayout) rootView);
    }
}
