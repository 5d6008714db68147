package bind;

import android.util.Log;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.model.ScreenModeResBody;
import com.eltezo.kooping.ui.code.CodeActivity;

import app.storage.PlaybackConfig;
import io.reactivex.functions.Consumer;

/**
 * 0: the screen mode arrived; 1: asking the screen mode failed; 2: asking a bind code failed.
 */
public final class CodeCallback implements Consumer<Object> {

    private static final String TAG = "CodeCallback";

    public final CodePresenter presenter;

    /**
     * Set by the constructor; it decides how accept casts its argument: ScreenModeResBody for 0,
     * Throwable otherwise.
     */
    public final int kind;

    public CodeCallback(CodePresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // The mode is kept as the default, so a later start without the server opens the
                // same screen.
                int mode = ((ScreenModeResBody) obj).getShowType();
                PlaybackConfig config = PlaybackConfig.getInstance();
                config.editor.putInt("default_mode", mode);
                config.editor.apply();
                presenter.view.navigateToTarget(mode);
                return;
            case 1:
                Log.w(TAG, "screen mode request failed", (Throwable) obj);
                // Falls back to the last mode the server sent and kind 0 saved.
                presenter.view.navigateToTarget(PlaybackConfig.getInstance().getDefaultMode());
                return;
            default:
                Log.w(TAG, "bind code request failed", (Throwable) obj);
                // With the network panel shown, the next network event asks for a code again.
                CodeActivity activity = (CodeActivity) presenter.view;
                activity.findViewById(R.id.layout_network_unavailable).setVisibility(View.VISIBLE);
        }
    }
}
