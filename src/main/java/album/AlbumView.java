package album;

import java.util.List;

import app.ui.BaseView;

/**
 * Screen contract of the album player.
 */
public interface AlbumView extends BaseView {

    /**
     * Called once, with at least one album, when every picture is cached.
     */
    void setAlbums(List<Album> albums);

    /**
     * A null message shows the default one.
     */
    void onLoadFailed(String msg);

    /**
     * Percent from 0 to 100; loadAlbums first calls it with null text and 0.
     */
    void showProgress(String totalSizeStr, float progressValue);
}
