/*
 * Wraps the settings popup: a heading, music and privacy texts, a close text and the sound icon,
 * found once by id under a ConstraintLayout root. bind casts the root and builds the binding.
 * inflate first creates the tree from layout/settings_popup and, when asked, adds it to the given
 * parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/settings_popup.xml, written by hand in the shape of a generated one. */
public final class SettingsPopupBinding {
    private final ConstraintLayout rootView;
    public final TextView tvSettingsHeading;
    public final TextView tvMusic;
    public final TextView tvPrivacy;
    /**
     * The close control is a TextView, not an ImageView, so the view with this id must be a
     * TextView or subclass.
     */
    public final TextView btnSettingClose;
    public final ImageView ivSound;
    public final ConstraintLayout clSettingsPopupRoot;

    private SettingsPopupBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        tvSettingsHeading = rootView.findViewById(R.id.tvSettingsHeading);
        tvMusic = rootView.findViewById(R.id.tvMusic);
        tvPrivacy = rootView.findViewById(R.id.tvPrivacy);
        btnSettingClose = rootView.findViewById(R.id.btnSettingClose);
        ivSound = rootView.findViewById(R.id.ivSound);
        // clSettingsPopupRoot is the root itself, so it and getRoot() are one object.
        clSettingsPopupRoot = rootView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static SettingsPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsPopupBinding bind(View rootView) {
        return new SettingsPopupBinding((ConstraintLayout) rootView);
    }
}
