/*
 * Immutable snapshot of a media playlist: its ordered segments, trailing partial segments,
 * sequence numbers, target durations, server control attributes and preload hints. The constructor
 * copies lists and maps into Guava immutable collections. It then derives durationUs from the end
 * of the last trailing part, or else the last segment, and clamps the requested start offset into
 * that duration. Segment and Part share SegmentBase, whose compareTo compares an entry against a
 * start time. copy ignores its stream keys and returns the same instance.
 */
package app.playlist;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.List;
import java.util.Map;

public final class MediaPlaylist extends BasePlaylist {
  public final int playlistType;

  public final int version;
  public final long startTimeUs;
  public final boolean hasProgramDateTime;
  /**
   * End of the last trailing part, or else of the last segment, measured from the playlist start;
   * 0 when both lists are empty.
   */
  public final long durationUs;
  public final List<Segment> segments;
  public final List<Part> trailingParts;

  public final int discontinuitySequence;

  public final long mediaSequence;

  public final long targetDurationUs;
  public final long partTargetDurationUs;
  public final boolean hasIndependentSegments;
  /**
   * Kept within [0, durationUs] by the constructor, except that the value -9223372036854775807
   * passes through unchanged.
   */
  public final long startOffsetUs;
  /**
   * True when the requested offset was non-negative, even if clamping lowered it.
   */
  public final boolean hasPositiveStartOffset;

  public final boolean startOffsetPrecise;
  public final boolean hasEndListTag;
  public final Map<Uri, InitSegment> preloadHints;
  public final DrmInitData drmInitData;

  public MediaPlaylist(
      int playlistType,
      String baseUri,
      List<String> tags,
      long startOffsetUs,
      boolean startOffsetPrecise,
      long startTimeUs,
      boolean hasProgramDateTime,
      int discontinuitySequence,
      long mediaSequence,
      int version,
      long targetDurationUs,
      long partTargetDurationUs,
      boolean isLive,
      boolean hasIndependentSegments,
      boolean hasEndListTag,
      DrmInitData drmInitData,
      List<Segment> segments,
      List<Part> trailingParts,
      ServerControl serverControl,
      Map<Uri, InitSegment> preloadHints) {
    super(baseUri, tags, isLive);
    this.playlistType = playlistType;
    this.startTimeUs = startTimeUs;

    this.hasProgramDateTime = hasProgramDateTime;

    this.discontinuitySequence = discontinuitySequence;
    this.mediaSequence = mediaSequence;

    this.version = version;
    this.targetDurationUs = targetDurationUs;
    this.partTargetDurationUs = partTargetDurationUs;
    this.hasIndependentSegments = hasIndependentSegments;
    this.hasEndListTag = hasEndListTag;
    this.drmInitData = drmInitData;
    // Guava copyOf makes immutable copies and rejects null elements, so later changes to the
    // caller's collections do not reach this object.
    this.segments = ImmutableList.copyOf(segments);
    this.trailingParts = ImmutableList.copyOf(trailingParts);
    this.preloadHints = ImmutableMap.copyOf(preloadHints);
    // Stored as given with no copy or null check.
    this.serverControl = serverControl;

    // Trailing parts take precedence over segments. For example, a last part starting at
    // 10_000_000 with duration 2_000_000 gives durationUs 12_000_000.
    if (!trailingParts.isEmpty()) {
      Part lastPart = Iterables.getLast(trailingParts);
      durationUs = lastPart.relativeStartTimeUs + lastPart.durationUs;
    } else if (!segments.isEmpty()) {
      Segment lastSegment = Iterables.getLast(segments);
      durationUs = lastSegment.relativeStartTimeUs + lastSegment.durationUs;
    } else {
      durationUs = 0;
    }
    // A non-negative offset is capped at the duration, and a negative one counts back from the end
    // with a floor of 0. With duration 30_000_000: offset 50_000_000 gives 30_000_000, -5_000_000
    // gives 25_000_000, and -40_000_000 gives 0.
    this.startOffsetUs =
        startOffsetUs == -9223372036854775807L
            ? -9223372036854775807L
            : startOffsetUs >= 0
                ? Math.min(durationUs, startOffsetUs)
                : Math.max(0, durationUs + startOffsetUs);
    // Reads the requested offset rather than the clamped one, so the special value
    // -9223372036854775807, being negative, yields false.
    this.hasPositiveStartOffset = startOffsetUs >= 0;
    this.startOffsetPrecise = startOffsetPrecise;
  }

  @Override
  public MediaPlaylist copy(List list) {
    // Stream keys do not filter a media playlist, so the same instance is returned.
    return this;
  }

  
  public final ServerControl serverControl;

  public long getEndTimeUs() {
    return startTimeUs + durationUs;
  }

  /** Media segment reference. */
  public static class SegmentBase implements Comparable<Long> {

    public final Segment initSegment;
    public final String url;
    public final long durationUs;
    /**
     * The short Segment constructor sets this to -1.
     */
    public final int relativeDiscontinuitySequence;

    public final long relativeStartTimeUs;

    public final DrmInitData drmInitData;

    public final String encryptionKeyUri;

    public final String encryptionIv;

    public final long byteRangeOffset;
    public final long byteRangeLength;

    public final boolean hasGapTag;

    private SegmentBase(
        String url,
        Segment initSegment,
        long durationUs,
        int relativeDiscontinuitySequence,
        long relativeStartTimeUs,
        DrmInitData drmInitData,
        String encryptionKeyUri,
        String encryptionIv,
        long byteRangeOffset,
        long byteRangeLength,
        boolean hasGapTag) {

      this.url = url;
      this.initSegment = initSegment;
      this.durationUs = durationUs;
      this.relativeDiscontinuitySequence = relativeDiscontinuitySequence;
      this.relativeStartTimeUs = relativeStartTimeUs;
      this.drmInitData = drmInitData;
      this.encryptionKeyUri = encryptionKeyUri;
      this.encryptionIv = encryptionIv;
      this.byteRangeOffset = byteRangeOffset;
      this.byteRangeLength = byteRangeLength;
      this.hasGapTag = hasGapTag;
    }

    /**
     * Orders an entry against a start time by relativeStartTimeUs, so a binary search can run over
     * entries sorted by start time. For example, an entry at 4_000_000 compared with 6_000_000
     * returns -1.
     */
    @Override
    public int compareTo(Long startTimeUs) {
      return relativeStartTimeUs > startTimeUs ? 1 : (relativeStartTimeUs < startTimeUs ? -1 : 0);
    }
  }

  /** Identifies a byte range on a resource. */
  public static final class InitSegment {

    public final Uri uri;

    public final long byteRangeOffset;

    /**
     * Stored as an int, unlike the long byte range fields of segments.
     */
    public final int byteRangeLength;

    public InitSegment(Uri uri, long byteRangeOffset, int byteRangeLength) {
      this.uri = uri;
      this.byteRangeOffset = byteRangeOffset;
      this.byteRangeLength = byteRangeLength;
    }
  }

  /** Media segment. */
  public static final class Segment extends SegmentBase {

    public final String title;

    public final List<Part> parts;

    public Segment(
        String uri, long byteRangeOffset, long byteRangeLength, String encryptionKeyUri, String encryptionIv) {
      // Fills the remaining fields with fixed values: empty title, zero duration, discontinuity
      // sequence -1, start time -9223372036854775807, no init segment or DRM data, no gap and no
      // parts.
      this(
          uri,
          null,
          /* title= */ "",
          /* durationUs= */ 0,
          /* relativeDiscontinuitySequence= */ -1,
          /* relativeStartTimeUs= */ -9223372036854775807L,
          null,
          encryptionKeyUri,
          encryptionIv,
          byteRangeOffset,
          byteRangeLength,
          /* hasGapTag= */ false,
          ImmutableList.of());
    }

    public Segment(
        String url,
        Segment initSegment,
        String title,
        long durationUs,
        int relativeDiscontinuitySequence,
        long relativeStartTimeUs,
        DrmInitData drmInitData,
        String encryptionKeyUri,
        String encryptionIv,
        long byteRangeOffset,
        long byteRangeLength,
        boolean hasGapTag,
        List<Part> parts) {
      super(
          url,
          initSegment,
          durationUs,
          relativeDiscontinuitySequence,
          relativeStartTimeUs,
          drmInitData,
          encryptionKeyUri,
          encryptionIv,
          byteRangeOffset,
          byteRangeLength,
          hasGapTag);
      this.title = title;
      // Copied into an immutable list, so a null parts list or a null element throws.
      this.parts = ImmutableList.copyOf(parts);
    }
  }

  /** Media part. */
  public static final class Part extends SegmentBase {

    public final boolean isIndependent;

    public final boolean isGap;

    public Part(
        String url,
        Segment initSegment,
        long durationUs,
        int relativeDiscontinuitySequence,
        long relativeStartTimeUs,
        DrmInitData drmInitData,
        String encryptionKeyUri,
        String encryptionIv,
        long byteRangeOffset,
        long byteRangeLength,
        boolean hasGapTag,
        boolean isIndependent,
        boolean isGap) {
      super(
          url,
          initSegment,
          durationUs,
          relativeDiscontinuitySequence,
          relativeStartTimeUs,
          drmInitData,
          encryptionKeyUri,
          encryptionIv,
          byteRangeOffset,
          byteRangeLength,
          hasGapTag);
      this.isIndependent = isIndependent;
      this.isGap = isGap;
    }
  }

  /** Server control attributes. */
  public static final class ServerControl {

    public final long partHoldBackUs;

    public final boolean canSkipDateRanges;

    public final boolean canBlockReload;

    public final long canSkipUntilUs;

    public final long holdBackUs;

    /**
     * The parameter order differs from the field order: canBlockReload comes second and
     * canSkipDateRanges last.
     */
    public ServerControl(
        long partHoldBackUs,
        boolean canBlockReload,
        long canSkipUntilUs,
        long holdBackUs,
        boolean canSkipDateRanges) {
      this.partHoldBackUs = partHoldBackUs;
      this.canBlockReload = canBlockReload;
      this.canSkipUntilUs = canSkipUntilUs;
      this.holdBackUs = holdBackUs;
      this.canSkipDateRanges = canSkipDateRanges;
    }
  }
}
