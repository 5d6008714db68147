/*
 * Common base for playlists. It holds a base URI, a read-only view of the tags and a live flag,
 * and subclasses supply the stream-key copy.
 */
package app.playlist;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.offline.FilterableManifest;

public abstract class BasePlaylist implements FilterableManifest<BasePlaylist> {

  public final String baseUri;
  public final List<String> tags;
  public final boolean isLive;

  public BasePlaylist(String baseUri, List<String> tags, boolean hasIndependentSegments) {
    this.baseUri = baseUri;
    this.tags = Collections.unmodifiableList(tags);
    this.isLive = hasIndependentSegments;
  }
}
