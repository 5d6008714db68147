package panorama;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.ui.BasePresenter;

import com.panoramagl.PLView;

/**
 * Panorama screen base: the PanoramaGL view with a presenter, a root layout laid over the
 * panorama for the screen's own views, and a loading indicator.
 */
public abstract class MvpActivity<V extends PanoView, P extends BasePresenter> extends PLView {
    public P presenter;
    public ViewGroup rootView;
    public ProgressBar loadingView;

    /**
     * Sets presenter; runs in onCreate before the subclass's own setup.
     */
    public abstract void createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass's onCreate body, so that body can already use presenter.
        createPresenter();
    }

    @Override
    public View onContentViewCreated(View contentView) {
        // Wraps PLView's content, so the screen's own views and the spinner draw above the
        // panorama.
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(contentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(this);
        loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the content, so it draws on top of it.
        layout.addView(loadingView, params);
        rootView = layout;
        // The wrapper, not contentView, becomes the screen content.
        return super.onContentViewCreated(layout);
    }

    public void startLoading() {
        // Works only after onContentViewCreated has set loadingView.
        loadingView.setVisibility(View.VISIBLE);
    }

    public void finishLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the requests still running, as the other screens' base does.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
