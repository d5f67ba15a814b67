/*
 * Wraps the more-games promotion popup: an icon, title, description, call-to-action text and a
 * close text, all found once by id under a ConstraintLayout root. inflate builds the tree from
 * layout/more_games and passes its root to bind, which casts it and runs the private constructor.
 * Every field is therefore set before any caller sees the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/more_games.xml, written by hand in the shape of a generated one. */
public final class MoreGamesBinding {
    private final ConstraintLayout rootView;
    public final ImageView icon;
    public final TextView tvMoreGamesTitle;
    public final TextView tvMoreGamesDesc;
    public final TextView tvMoreGamesCTA;
    /**
     * close is typed TextView, so the close view in the layout must be a TextView or subclass.
     */
    public final TextView close;
    public final ConstraintLayout clMoreGamesRoot;

    private MoreGamesBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        icon = rootView.findViewById(R.id.icon);
        tvMoreGamesTitle = rootView.findViewById(R.id.tvMoreGamesTitle);
        tvMoreGamesDesc = rootView.findViewById(R.id.tvMoreGamesDesc);
        tvMoreGamesCTA = rootView.findViewById(R.id.tvMoreGamesCTA);
        close = rootView.findViewById(R.id.close);
        // clMoreGamesRoot is the root itself, the same object getRoot returns.
        clMoreGamesRoot = rootView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MoreGamesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MoreGamesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.more_games, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MoreGamesBinding bind(View rootView) {
        return new MoreGamesBinding((ConstraintLayout) rootView);
    }
}
