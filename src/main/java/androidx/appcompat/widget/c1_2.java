package androidx.appcompat.widget;

import android.content.Intent;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.SplashActivity;
import com.eltezo.kooping.ui.code.CodeActivity;
import com.eltezo.kooping.ui.player.pano.NativePanoActivity;

import app.ui.BaseActivity;

/**
 * A delayed step of one screen; the constructor picks which: the splash moves on to the binding
 * screen and closes, a screen refreshes its touch menu, the panorama hides its download bar once
 * the faces are shown.
 */
public final class c1_2 implements Runnable {

    public final int i;

    public final Object v;

    public c1_2(SplashActivity splashActivity) {
        this.i = 0;
        this.v = splashActivity;
    }

    public c1_2(BaseActivity<?, ?> activity) {
        this.i = 1;
        this.v = activity;
    }

    public c1_2(NativePanoActivity activity) {
        this.i = 2;
        this.v = activity;
    }

    @Override
    public final void run() {
        switch (this.i) {
            case 0:
                SplashActivity splashActivity = (SplashActivity) this.v;
                splashActivity.startActivity(new Intent(splashActivity, CodeActivity.class));
                // The splash is not kept, so back from binding leaves the app.
                splashActivity.finish();
                return;
            case 1:
                ((BaseActivity<?, ?>) this.v).updateTouchModeViews();
                return;
            default:
                View progressView = ((NativePanoActivity) this.v).findViewById(R.id.pano_progress);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
        }
    }
}
