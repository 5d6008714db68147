package app.playlist;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Supplies parsers whose output may be either a master or a media playlist.
 */
public interface PlaylistParserFactory {
    /** Creates a playlist parser for the given master and media playlist. */
    ParsingLoadable.Parser<BasePlaylist> createParser(
            MasterPlaylist masterPlaylist, MediaPlaylist previousMediaPlaylist);

    /** Creates a fallback playlist parser. */
    ParsingLoadable.Parser<BasePlaylist> createFallbackParser();
}
