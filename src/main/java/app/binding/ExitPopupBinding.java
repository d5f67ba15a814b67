/*
 * Wraps the exit-confirmation popup: a LinearLayout root holding the message text and the yes and
 * no texts, all looked up once when bind builds the binding. inflate creates the tree from
 * layout/exit_popup, while bind alone reuses a tree that already exists. In either case the root
 * must be a LinearLayout or the cast throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/exit_popup.xml, written by hand in the shape of a generated one. */
public final class ExitPopupBinding {
    private final LinearLayout rootView;
    public final TextView tvExitMsg;
    public final TextView tvYesCTA;
    public final TextView tvNoCTA;

    private ExitPopupBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvExitMsg = rootView.findViewById(R.id.tvExitMsg);
        tvYesCTA = rootView.findViewById(R.id.tvYesCTA);
        tvNoCTA = rootView.findViewById(R.id.tvNoCTA);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ExitPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExitPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.exit_popup, parent, false);
        if (attachToParent) {
            // addView happens only here, after inflation, so attachToParent true with a null
            // parent throws.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExitPopupBinding bind(View rootView) {
        return new ExitPopupBinding((LinearLayout) rootView);
    }
}
