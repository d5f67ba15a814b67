/*
 * Wraps the ad-loading overlay layout, whose root is a single FrameLayout with no child lookups.
 * Other bindings reach it by passing an included view to bind, which casts it to FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/appopen_ad_loader.xml, written by hand in the shape of a generated one. */
public final class AppopenAdLoaderBinding {
    private final FrameLayout rootView;
    public final FrameLayout appopenAdLoaderView;

    private AppopenAdLoaderBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The only exposed view is the root itself, so appopenAdLoaderView and getRoot() are the
        // same object.
        appopenAdLoaderView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static AppopenAdLoaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppopenAdLoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.appopen_ad_loader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppopenAdLoaderBinding bind(View rootView) {
        return new AppopenAdLoaderBinding((FrameLayout) rootView);
    }
}
