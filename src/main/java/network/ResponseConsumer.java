package network;

import android.util.Log;

import io.reactivex.functions.Consumer;
import select.SelectPresenter;

/**
 * Takes the server's answer to the device info update the select screen sends; nothing on the
 * screen depends on it, so it is logged.
 */
public final class ResponseConsumer implements Consumer<String> {
    /**
     * Tagged like the presenter, so these lines appear with its logs.
     */
    private static final String TAG = "SelectPresenter";
    public final SelectPresenter presenter;

    public ResponseConsumer(SelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(String response) {
        Log.i(TAG, "device info updated: " + response);
    }
}
