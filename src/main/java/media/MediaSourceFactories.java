/*
 * Builds ExoPlayer media sources through one lazily created instance per process that keeps the
 * application context. createMediaSource makes a new HTTP factory on each call with the caller's
 * redirect setting. It wraps that factory in a DefaultDataSource factory and then picks an HLS or
 * progressive source from the content type inferred for the URI. No state is shared between calls
 * except the stored context.
 */
package media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Builds ExoPlayer media sources for a URL: HLS playlists get an HLS source, everything else a
 * progressive one.
 */
public class MediaSourceFactories {

    /**
     * Volatile is needed for the double-checked locking in getInstance: a thread that sees a
     * non-null value also sees a fully built object.
     */
    public static volatile MediaSourceFactories instance;

    public final Context context;

    public MediaSourceFactories(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to the
        // activity or service that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static MediaSourceFactories getInstance(Context context) {
        // The first check skips the lock once the instance exists. The context passed on any later
        // call is ignored.
        if (instance == null) {
            synchronized (MediaSourceFactories.class) {
                // This is checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new MediaSourceFactories(context);
                }
            }
        }
        return instance;
    }

    /**
     * overrideExtension, when given, decides the kind instead of the URL's own extension;
     * allowCrossProtocolRedirects lets http and https redirect to each other.
     */
    public MediaSource createMediaSource(String url, String overrideExtension, boolean allowCrossProtocolRedirects) {
        Uri uri = Uri.parse(url);
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
        // DefaultDataSource reads local schemes such as file, asset and content itself, and hands
        // http and https to httpFactory.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        // An override of "m3u8" makes the source HLS even when the URL has no such extension. Any
        // other inferred type, including an unknown one, falls through to the progressive factory.
        if (Util.inferContentType(uri, overrideExtension) == C.CONTENT_TYPE_HLS) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }
}
