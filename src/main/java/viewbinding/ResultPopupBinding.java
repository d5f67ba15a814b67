/*
 * Binds the round result popup: inflating or binding a root view looks up its round text and
 * result image once, so callers reach them as fields and do not look them up again. Both inflate
 * overloads end in bind, which only wraps the view it is given.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.selrivio.threemenmorris.R;

/** View binding of layout/round_result_popup.xml, written by hand in the shape of a generated one. */
public final class ResultPopupBinding {
    private final View rootView;
    public final TextView tvRound;
    public final ImageView ivRoundResult;

    private ResultPopupBinding(View rootView) {
        this.rootView = rootView;
        this.tvRound = rootView.findViewById(R.id.tvRound);
        this.ivRoundResult = rootView.findViewById(R.id.ivRoundResult);
    }

    public View getRoot() {
        return rootView;
    }

    public static ResultPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with the parent but without attaching gives the root the parent's layout
     * parameters, and attaching, when asked, is a separate addView.
     */
    public static ResultPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.round_result_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ResultPopupBinding bind(View rootView) {
        return new ResultPopupBinding(rootView);
    }
}
