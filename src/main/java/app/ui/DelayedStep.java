package app.ui;

import android.content.Intent;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.SplashActivity;
import com.eltezo.kooping.ui.code.CodeActivity;
import com.eltezo.kooping.ui.player.pano.NativePanoActivity;

/**
 * A delayed step of one screen; the constructor picks which: the splash moves on to the binding
 * screen and closes, a screen refreshes its touch menu, the panorama hides its download bar once
 * the faces are shown.
 */
public final class DelayedStep implements Runnable {

    /**
     * Set only by the constructor: 0 splash, 1 BaseActivity, 2 panorama. run casts owner by it.
     */
    public final int kind;

    public final Object owner;

    public DelayedStep(SplashActivity splashActivity) {
        this.kind = 0;
        this.owner = splashActivity;
    }

    public DelayedStep(BaseActivity<?, ?> activity) {
        this.kind = 1;
        this.owner = activity;
    }

    public DelayedStep(NativePanoActivity activity) {
        this.kind = 2;
        this.owner = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SplashActivity splashActivity = (SplashActivity) this.owner;
                splashActivity.startActivity(new Intent(splashActivity, CodeActivity.class));
                // The splash is not kept, so back from binding leaves the app.
                splashActivity.finish();
                return;
            case 1:
                ((BaseActivity<?, ?>) this.owner).updateTouchModeViews();
                return;
            // Only kind 2 reaches here.
            default:
                View progressView = ((NativePanoActivity) this.owner).findViewById(R.id.pano_progress);
                // findViewById gives null when the layout has no such view.
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
        }
    }
}
