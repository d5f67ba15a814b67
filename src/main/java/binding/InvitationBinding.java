/*
 * Wraps an inflated invitation layout and gives callers three text views: the message and the play
 * and dismiss texts. All three are looked up once, when the binding is built. Callers either
 * inflate a new layout, optionally attaching it to a parent, or bind a view that already exists,
 * then read the fields and getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/invitation.xml, written by hand in the shape of a generated one. */
public final class InvitationBinding {
    private final LinearLayout rootView;
    public final TextView tvInvitationMessage;
    public final TextView tvInvitationPlayCTA;
    public final TextView tvInvitationDismissCTA;

    private InvitationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvInvitationMessage = rootView.findViewById(R.id.tvInvitationMessage);
        tvInvitationPlayCTA = rootView.findViewById(R.id.tvInvitationPlayCTA);
        tvInvitationDismissCTA = rootView.findViewById(R.id.tvInvitationDismissCTA);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static InvitationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static InvitationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach false and added by hand, so bind always receives the
        // layout's own LinearLayout root rather than the parent. When attachToParent is true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.invitation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InvitationBinding bind(View rootView) {
        return new InvitationBinding((LinearLayout) rootView);
    }
}
