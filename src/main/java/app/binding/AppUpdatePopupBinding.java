/*
 * Inflates or wraps the app-update popup layout and looks up its title, description,
 * call-to-action text and close icon once, so callers reach them as final fields. Every path ends
 * in bind, which casts the root to ConstraintLayout and runs the private constructor. The two
 * inflate overloads differ only in whether a parent is given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/app_update_popup.xml, written by hand in the shape of a generated one. */
public final class AppUpdatePopupBinding {
    private final ConstraintLayout rootView;
    public final TextView tvAppUpdateTitle;
    public final TextView tvAppUpdateDesc1;
    public final TextView tvAppUpdateCTA;
    public final ImageView ivAppUpdateClose;
    public final ConstraintLayout clAppUpdateRoot;

    private AppUpdatePopupBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        tvAppUpdateTitle = rootView.findViewById(R.id.tvAppUpdateTitle);
        tvAppUpdateDesc1 = rootView.findViewById(R.id.tvAppUpdateDesc1);
        tvAppUpdateCTA = rootView.findViewById(R.id.tvAppUpdateCTA);
        ivAppUpdateClose = rootView.findViewById(R.id.ivAppUpdateClose);
        // clAppUpdateRoot is the root itself, not a child lookup, so it and getRoot() return the
        // same object.
        clAppUpdateRoot = rootView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static AppUpdatePopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppUpdatePopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while attach is false lets the parent supply the root's layout params
        // without adding it. The explicit addView below does the attach, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.app_update_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppUpdatePopupBinding bind(View rootView) {
        return new AppUpdatePopupBinding((ConstraintLayout) rootView);
    }
}
