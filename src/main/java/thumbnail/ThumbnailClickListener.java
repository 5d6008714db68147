/*
 * A click records the chosen scene as current, shows the loading indicator and starts loading that
 * scene's cube image through the presenter.
 */
package thumbnail;

import android.view.View;

import com.eltezo.kooping.ui.player.pano.NativePanoActivity;
import com.eltezo.kooping.ui.player.pano.PanoPresenter;

/**
 * Click on thumbnail index of the panorama's scene bar: shows that scene.
 */
public class ThumbnailClickListener implements View.OnClickListener {
    public final NativePanoActivity activity;
    public final int index;

    public ThumbnailClickListener(NativePanoActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        PanoPresenter presenter = activity.presenter;
        // The index is stored before loading starts. An index outside scenes throws at the array
        // access below, after the indicator is already showing.
        presenter.currentIndex = index;
        activity.startLoading();
        presenter.loadPano(presenter.scenes[index].getImage().getCube().getUrl());
    }
}
