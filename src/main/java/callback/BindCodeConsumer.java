package callback;

import android.widget.TextView;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.model.BindCodeResBody;
import com.eltezo.kooping.ui.code.CodeActivity;

import bind.CodePresenter;
import io.reactivex.functions.Consumer;

/**
 * Handles a bind code answer (getBindCode and each checkBinding): with a token the code has been
 * bound and the bound session starts; without one the code is shown and polled for.
 */
public final class BindCodeConsumer implements Consumer<BindCodeResBody> {

    public final CodePresenter presenter;

    public final String sessionId;

    public BindCodeConsumer(CodePresenter presenter, String sessionId) {
        this.presenter = presenter;
        this.sessionId = sessionId;
    }

    @Override
    public final void accept(BindCodeResBody body) {
        // Without a token, a null code is shown as empty text and pollBinding starts nothing.
        String bindCode = body.getBindCode();
        if (body.getToken() != null) {
            // Only the code still waited for counts, so a check still in flight after stop()
            // cannot start the session twice.
            if (bindCode != null && bindCode.equals(presenter.pollingCode)) {
                presenter.stop();
                presenter.view.startBoundSession(body.getToken());
            }
            return;
        }
        // presenter.view must be a CodeActivity for this cast to hold.
        TextView codeView = ((CodeActivity) presenter.view).findViewById(R.id.tv_bind_code);
        codeView.setText(bindCode);
        // pollBinding ignores a code it already polls for, so the running timer keeps its
        // schedule.
        presenter.pollBinding(sessionId, bindCode);
    }
}
