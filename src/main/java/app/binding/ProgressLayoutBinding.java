/*
 * Wraps the progress layout, a FrameLayout that only contains the shared ad-loader overlay,
 * exposed as a nested binding under loading. bind casts the root to FrameLayout, then wraps the
 * child with id loading through AppopenAdLoaderBinding.bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/progress_layout.xml, written by hand in the shape of a generated one. */
public final class ProgressLayoutBinding {
    private final FrameLayout rootView;
    public final AppopenAdLoaderBinding loading;

    private ProgressLayoutBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // If the loading id is absent, the nested binding is still built and holds null views
        // rather than throwing.
        loading = AppopenAdLoaderBinding.bind(rootView.findViewById(R.id.loading));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ProgressLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProgressLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProgressLayoutBinding bind(View rootView) {
        return new ProgressLayoutBinding((FrameLayout) rootView);
    }
}
