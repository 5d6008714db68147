package errorhandling;

import android.util.Log;
import android.widget.Toast;

import com.eltezo.kooping.ui.player.pano.NativePanoActivity;
import com.eltezo.kooping.ui.player.pano.PanoPresenter;

import io.reactivex.functions.Consumer;

/**
 * The scene list of a panorama failed to load: the screen has nothing to show, so it says so
 * and closes.
 */
public class ResponseConsumer implements Consumer<Throwable> {
    public final PanoPresenter presenter;

    public ResponseConsumer(PanoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.e("PanoPresenter", "load scenes failed", throwable);
        NativePanoActivity activity = (NativePanoActivity) presenter.view;
        // The answer can arrive after the screen has closed. A destroyed activity gets no toast
        // and is not finished again.
        if (!activity.isDestroyed()) {
            Toast.makeText(activity, "网络错误，全景图加载失败，请重试", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
