package bind;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.code.CodeActivity;

/**
 * A click selects its tab (0 code, 1 activate); the activate tab also shows the privacy policy.
 */
public final class CodeClickListener implements View.OnClickListener {

    /**
     * The activity holds the tab selection and the privacy dialog this listener shows.
     */
    public final CodeActivity activity;

    public final int index;

    public CodeClickListener(CodeActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        activity.selectTab(index);
        // Index 1 is the activate tab. The dialog text is read once, when the dialog is first
        // built.
        if (index == 1) {
            // One dialog at a time; it is kept so a later click shows the same one again.
            if (activity.alertDialog == null) {
                activity.alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.code_privacy_title)
                        .setMessage(Html.fromHtml(activity.readPrivacyHtml()))
                        .setPositiveButton(R.string.code_privacy_ok, null)
                        .create();
            }
            // show() runs on every click of the activate tab, also when the dialog already exists.
            activity.alertDialog.show();
        }
    }
}
