/*
 * Wraps the end-of-match result popup: title and subtitle texts, a points text, a status image and
 * its buttons, all looked up once by id. Several button fields are aliases, so screens can use
 * whichever name they prefer while acting on the same view. The root stays a plain View with no
 * cast, so bind takes any root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selrivio.threemenmorris.R;

/** View binding of layout/result_popup.xml, written by hand in the shape of a generated one. */
public final class ResultPopupBinding {
    private final View rootView;
    public final ConstraintLayout clResultViewRoot;
    public final TextView resultText;
    public final TextView resultSubText;
    public final TextView beatingPoints;
    public final ImageView ivResultStatus;
    public final Button btnPlayAgain;
    public final Button btnResultAction;
    public final Button primaryButton;
    public final Button btnNewMatchCTA;
    public final Button btnExit;
    public final Button secondaryButton;
    public final Button ivResultMenu;
    public final Button ivResultClose;

    private ResultPopupBinding(View rootView) {
        this.rootView = rootView;
        this.clResultViewRoot = rootView.findViewById(R.id.clResultViewRoot);
        this.resultText = rootView.findViewById(R.id.resultText);
        this.resultSubText = rootView.findViewById(R.id.resultSubText);
        this.beatingPoints = rootView.findViewById(R.id.beatingPoints);
        this.ivResultStatus = rootView.findViewById(R.id.ivResultStatus);
        // btnPlayAgain, btnResultAction and primaryButton each run findViewById on the same id and
        // so get the same Button. A listener set through one replaces a listener set through
        // another.
        this.btnPlayAgain = rootView.findViewById(R.id.btnPlayAgain);
        this.btnResultAction = rootView.findViewById(R.id.btnPlayAgain);
        this.primaryButton = rootView.findViewById(R.id.btnPlayAgain);
        // btnNewMatchCTA is the only button with its own id apart from the two alias groups.
        this.btnNewMatchCTA = rootView.findViewById(R.id.btnNewMatchCTA);
        // btnExit, secondaryButton, ivResultMenu and ivResultClose all hold the button with id
        // btnExit. That is why ivResultMenu and ivResultClose are Buttons despite their image-like
        // names.
        this.btnExit = rootView.findViewById(R.id.btnExit);
        this.secondaryButton = rootView.findViewById(R.id.btnExit);
        this.ivResultMenu = rootView.findViewById(R.id.btnExit);
        this.ivResultClose = rootView.findViewById(R.id.btnExit);
    }

    public View getRoot() {
        return rootView;
    }

    public static ResultPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ResultPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.result_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ResultPopupBinding bind(View rootView) {
        return new ResultPopupBinding(rootView);
    }
}
