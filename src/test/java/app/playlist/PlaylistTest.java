/*
 * Robolectric tests for the HLS playlist models. They check how a master playlist merges the URLs
 * of its variants and renditions, and which streams a copy keeps for a list of stream keys. They
 * also check how a media playlist works out its duration, end time and start offset from its
 * segments and parts.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * A variant built from a URL alone, with every other field null.
     */
    private static MasterPlaylist.Variant variant(String url) {
        return new MasterPlaylist.Variant(Uri.parse(url), null, null, null, null, null);
    }

    private static MasterPlaylist.Rendition rendition(String url) {
        // A null URL gives a rendition without a URL, which the merge has to skip.
        return new MasterPlaylist.Rendition(url == null ? null : Uri.parse(url), null, "name", "g");
    }

    /**
     * Each URL in the given order becomes one rendition, with null allowed.
     */
    private static List<MasterPlaylist.Rendition> renditions(String... urls) {
        MasterPlaylist.Rendition[] list = new MasterPlaylist.Rendition[urls.length];
        for (int i = 0; i < urls.length; i++) list[i] = rendition(urls[i]);
        return Arrays.asList(list);
    }

    @Test
    public void masterMergesUrlsInOrderAndCopyKeepsTheChosenStreams() {
        // v0 appears twice, so the third variant is a duplicate URL.
        List<MasterPlaylist.Variant> variants = Arrays.asList(variant("v0"), variant("v1"), variant("v0"));
        MasterPlaylist master = new MasterPlaylist("base", Collections.emptyList(), variants,
                renditions("v1", null, "video"), renditions("a0", "a1"), renditions("s0", "video"),
                renditions("cc"), null, null, true, Collections.emptyMap(), Collections.emptyList());

        // URLs are merged in order (variants, then each rendition list) with duplicates and nulls
        // dropped. The variants give v0, v1. The next list skips v1 and null and adds video. Then
        // come a0, a1, then s0 (its "video" is a repeat), then cc.
        assertEquals(Arrays.asList(Uri.parse("v0"), Uri.parse("v1"), Uri.parse("video"), Uri.parse("a0"),
                Uri.parse("a1"), Uri.parse("s0"), Uri.parse("cc")), master.mediaPlaylistUrls);

        // Group 0 picks from variants, group 1 from audios and group 2 from subtitles. The
        // repeated key (1, 1) keeps one copy, and (2, 5) is past the two subtitles, so it adds
        // nothing.
        MasterPlaylist copy = master.copy(Arrays.asList(new StreamKey(0, 2), new StreamKey(1, 1),
                new StreamKey(1, 1), new StreamKey(2, 0), new StreamKey(2, 5)));
        assertEquals(Collections.singletonList(variants.get(2)), copy.variants);
        assertEquals(Collections.singletonList(master.audios.get(1)), copy.audios);
        assertEquals(Collections.singletonList(master.subtitles.get(0)), copy.subtitles);
        assertTrue(copy.videos.isEmpty());
        assertTrue(copy.closedCaptions.isEmpty());
        // Lists that no key names come out empty, while the copy keeps the live flag.
        assertTrue(copy.isLive);
    }

    /**
     * Every field is fixed except the start offset, segments and parts. The 1_000 is the playlist
     * start time in microseconds, which getEndTimeUs adds.
     */
    private static MediaPlaylist media(long startOffsetUs, List<MediaPlaylist.Segment> segments,
                                       List<MediaPlaylist.Part> parts) {
        return new MediaPlaylist(0, "base", Collections.emptyList(), startOffsetUs, false, 1_000L, false,
                0, 0, 3, 10_000_000L, 0, false, false, true, null, segments, parts, null,
                Collections.emptyMap());
    }

    /**
     * A segment that starts at startUs and lasts durationUs, with the other fields left empty.
     */
    private static MediaPlaylist.Segment segment(long startUs, long durationUs) {
        return new MediaPlaylist.Segment("s.ts", null, "", durationUs, 0, startUs, null, null, null, 0,
                -1, false, Collections.emptyList());
    }

    @Test
    public void mediaDurationAndStartOffset() {
        List<MediaPlaylist.Segment> segments = Arrays.asList(segment(0, 10_000_000L), segment(10_000_000L, 4_000_000L));
        // The duration runs to the end of the last segment: it starts at 10 s and lasts 4 s, which
        // gives 14 s.
        assertEquals(14_000_000L, media(0, segments, Collections.emptyList()).durationUs);
        // The end time is the start time plus the duration: 1_000 + 14_000_000.
        assertEquals(14_001_000L, media(0, segments, Collections.emptyList()).getEndTimeUs());
        MediaPlaylist.Part part = new MediaPlaylist.Part("p.ts", null, 500_000L, 0, 14_000_000L, null, null,
                null, 0, -1, false, true, false);
        // A trailing part that starts at 14 s and lasts 0.5 s extends the duration to 14.5 s.
        assertEquals(14_500_000L, media(0, segments, Collections.singletonList(part)).durationUs);
        // With no segments and no parts, the duration is 0.
        assertEquals(0L, media(0, Collections.emptyList(), Collections.emptyList()).durationUs);

        List<MediaPlaylist.Segment> thirty = Collections.singletonList(segment(0, 30_000_000L));
        // An offset past the end is clamped to the 30 s duration.
        assertEquals(30_000_000L, media(50_000_000L, thirty, Collections.emptyList()).startOffsetUs);
        // A negative offset counts back from the end: 30 s - 5 s = 25 s.
        assertEquals(25_000_000L, media(-5_000_000L, thirty, Collections.emptyList()).startOffsetUs);
        // Counting back from the end by more than the duration is clamped at 0: 30 s - 40 s gives
        // 0.
        assertEquals(0L, media(-40_000_000L, thirty, Collections.emptyList()).startOffsetUs);
        // This value is ExoPlayer's C.TIME_UNSET. It is kept as it is and does not count as a
        // positive offset.
        MediaPlaylist unset = media(-9223372036854775807L, thirty, Collections.emptyList());
        assertEquals(-9223372036854775807L, unset.startOffsetUs);
        assertFalse(unset.hasPositiveStartOffset);
        // An offset of zero still counts as positive.
        assertTrue(media(0, thirty, Collections.emptyList()).hasPositiveStartOffset);
    }
}
