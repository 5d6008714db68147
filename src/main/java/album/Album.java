package album;

/**
 * One picture of an album: the remote url (thumbnails are resized from it), the picture to show
 * (the cached file) and its name.
 */
public class Album {
    public final String url;
    /**
     * Set by AlbumPresenter to the cache path from getCachedFilePath; the file exists once
     * setAlbums runs.
     */
    public final String imageUrl;
    public final String name;

    public Album(String url, String imageUrl, String name) {
        this.url = url;
        this.imageUrl = imageUrl;
        this.name = name;
    }
}
