package app.playlist;

import android.net.Uri;

import java.io.IOException;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/**
 * Tracks the master playlist and the media playlists it lists, taking refresh, selection and
 * exclusion requests per playlist URL. Listeners are told of changes and of load errors.
 */
public interface PlaylistTracker {
    /** A primary playlist listener. */
    interface PrimaryPlaylistListener {}

    /** A listener for playlist changes. */
    interface PlaylistListener {
        /** Called when a playlist changed. */
        void onPlaylistChanged();

        /** Called when a playlist load error occurs. */
        boolean onPlaylistError(Uri playlistUrl, LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo, boolean forceRetry);
    }

    /** Signals a playlist reset. */
    final class PlaylistResetException extends IOException {
        /**
         * The URL argument is not stored, and no message is set.
         */
        public PlaylistResetException(Uri uri) {}
    }

    /** Signals a stuck playlist. */
    final class PlaylistStuckException extends IOException {
        /**
         * The URL argument is not stored, and no message is set.
         */
        public PlaylistStuckException(Uri uri) {}
    }

    /**
     * Marker interface with no members.
     */
    interface PlaylistMarker {}

    /** Adds a playlist listener. */
    void addListener(PlaylistListener listener);

    /** Removes a playlist listener. */
    void removeListener(PlaylistListener listener);

    /**
     * Starts the tracker.
     *
     * @param initialPlaylistUri Uri of the initial playlist.
     * @param eventDispatcher A dispatcher for playlist events.
     * @param listener A listener for the primary playlist.
     */
    void start(
            Uri initialPlaylistUri, MediaSourceEventListener.EventDispatcher eventDispatcher, PrimaryPlaylistListener listener);

    /** Stops the tracker. */
    void stop();

    /** Returns the media playlist snapshot for {@code playlistUri}. */
    MediaPlaylist getPlaylistSnapshot(Uri playlistUri, boolean isForPlayback);

    /** Requests a refresh of the media playlist specified by {@code playlistUri}. */
    void refreshPlaylist(Uri playlistUri);

    /** Excludes the specified media playlist for the given duration. */
    boolean excludeMediaPlaylist(Uri playlistUri, long blacklistDuration);

    /** Selects the media playlist specified by {@code playlistUri}. */
    void selectPlaylist(Uri playlistUri);

    /** Returns the initial start time in microseconds. */
    long getInitialStartTimeUs();

    /** Returns whether the playlist is live. */
    boolean isLive();

    /** Returns the master playlist. */
    MasterPlaylist getMasterPlaylist();

    /** Returns whether the snapshot of {@code playlistUri} is valid. */
    boolean isSnapshotValid(Uri playlistUri);

    /** Throws the error encountered while refreshing the primary playlist, if any. */
    void maybeThrowPrimaryPlaylistRefreshError();
}
