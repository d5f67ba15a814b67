/*
 * Looks up each view of the action popup once, by id in the inflated root, and keeps it in a
 * public field. The inflate forms inflate the layout first and then call bind. The fields include
 * the popup's message and buttons, a NativeAdView and views for a native ad's assets.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/action_popup.xml, written by hand in the shape of a generated one. */
public final class ActionPopupBinding {
    /**
     * Exposed only through getRoot.
     */
    private final View rootView;
    public final ConstraintLayout clActionPopupRoot;
    public final TextView tvActionMsg;
    public final TextView tvPauseCTA;
    public final TextView tvQuitCTA;
    public final TextView ivActionClose;
    public final NativeAdView nativeAdView;
    public final MediaView adMedia;
    public final TextView adHeadline;
    public final Button adCallToAction;
    public final ImageView adAppIcon;
    public final RatingBar adStars;
    public final TextView adAdvertiser;

    /**
     * findViewById returns null for an id the layout lacks, so any field can be null; nothing here
     * checks for it.
     */
    private ActionPopupBinding(View rootView) {
        this.rootView = rootView;
        this.clActionPopupRoot = rootView.findViewById(R.id.clActionPopupRoot);
        this.tvActionMsg = rootView.findViewById(R.id.tvActionMsg);
        this.tvPauseCTA = rootView.findViewById(R.id.tvPauseCTA);
        this.tvQuitCTA = rootView.findViewById(R.id.tvQuitCTA);
        this.ivActionClose = rootView.findViewById(R.id.ivActionClose);
        this.nativeAdView = rootView.findViewById(R.id.nativeAdView);
        this.adMedia = rootView.findViewById(R.id.adMedia);
        this.adHeadline = rootView.findViewById(R.id.adHeadline);
        this.adCallToAction = rootView.findViewById(R.id.adCallToAction);
        this.adAppIcon = rootView.findViewById(R.id.adAppIcon);
        this.adStars = rootView.findViewById(R.id.adStars);
        this.adAdvertiser = rootView.findViewById(R.id.adAdvertiser);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActionPopupBinding inflate(LayoutInflater inflater) {
        // Without a parent the root is inflated with no parent's layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    public static ActionPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the root passed to bind is the layout's own
        // root. When attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.action_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Needs no inflate and works on any root that holds these ids.
     */
    public static ActionPopupBinding bind(View rootView) {
        return new ActionPopupBinding(rootView);
    }
}
