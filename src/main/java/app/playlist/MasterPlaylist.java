/*
 * Immutable description of a multivariant playlist: its variants and its video, audio, subtitle
 * and closed-caption renditions, plus muxed formats, session data and session keys. The
 * constructor also derives mediaPlaylistUrls, the distinct URLs of all variants and renditions in
 * first-seen order. copy rebuilds the playlist from a list of stream keys through filterSelected,
 * keeping only the selected variants, audios and subtitles.
 */
package app.playlist;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DrmInitData;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.offline.StreamKey;

public class MasterPlaylist extends BasePlaylist {
  /**
   * Shared empty instance with an empty base URI, no variants or renditions, no muxed audio format
   * and the live flag off.
   */
  public static final MasterPlaylist EMPTY =
      new MasterPlaylist(
          "",
          Collections.emptyList(),
          Collections.emptyList(),
          Collections.emptyList(),
          Collections.emptyList(),
          Collections.emptyList(),
          Collections.emptyList(),
          /* muxedAudioFormat= */ null,
          Collections.<Format>emptyList(),
          /* hasIndependentSegments= */ false,
          Collections.<String, String>emptyMap(),
          Collections.<DrmInitData>emptyList());

  /**
   * Distinct URLs gathered in the constructor. Variant URLs come first, then video, audio,
   * subtitle and closed-caption rendition URLs, each kept only on its first appearance.
   */
  public final List<Uri> mediaPlaylistUrls;

  public final List<Variant> variants;

  public final List<Rendition> videos;

  public final List<Rendition> audios;

  public final List<Rendition> subtitles;

  public final List<Rendition> closedCaptions;

  public final Format muxedAudioFormat;

  public final List<Format> muxedCaptionFormats;

  public final Map<String, String> sessionData;

  public final List<DrmInitData> sessionKeys;

  public MasterPlaylist(
      String baseUri,
      List<String> tags,
      List<Variant> variants,
      List<Rendition> videos,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions,

      Format muxedAudioFormat,

      List<Format> muxedCaptionFormats,
      boolean hasIndependentSegments,
      Map<String, String> sessionData,
      List<DrmInitData> sessionKeys) {
    super(baseUri, tags, hasIndependentSegments);
    List<Uri> urlsList = new ArrayList<>();
    // Variants are scanned first, so their URLs lead the list. contains() compares by Uri
    // equality, so a URL repeated across variants is kept once; for example, variants a, b, a give
    // [a, b].
    for (int i = 0; i < variants.size(); i++) {
      Uri uri = variants.get(i).url;
      if (!urlsList.contains(uri)) {
        urlsList.add(uri);
      }
    }
    addUniqueUrls(videos, urlsList);
    addUniqueUrls(audios, urlsList);
    addUniqueUrls(subtitles, urlsList);
    addUniqueUrls(closedCaptions, urlsList);

    this.mediaPlaylistUrls = Collections.unmodifiableList(urlsList);
    // These are read-only views over the caller's lists, not copies, so later changes to those
    // lists show through.
    this.variants = Collections.unmodifiableList(variants);
    this.videos = Collections.unmodifiableList(videos);
    this.audios = Collections.unmodifiableList(audios);
    this.subtitles = Collections.unmodifiableList(subtitles);
    this.closedCaptions = Collections.unmodifiableList(closedCaptions);
    this.muxedAudioFormat = muxedAudioFormat;
    // muxedCaptionFormats may be null and stays null. Every other list and map must be non-null,
    // or wrapping it throws NullPointerException.
    this.muxedCaptionFormats =
        muxedCaptionFormats != null ? Collections.unmodifiableList(muxedCaptionFormats) : null;
    this.sessionData = Collections.unmodifiableMap(sessionData);
    this.sessionKeys = Collections.unmodifiableList(sessionKeys);
  }

  /**
   * Appends each non-null rendition URL not yet in out, keeping first-seen order. The linear
   * contains check makes the work grow with the square of the list sizes.
   */
  public static void addUniqueUrls(List<Rendition> renditions, List<Uri> out) {
    for (int i = 0; i < renditions.size(); i++) {
      Uri uri = renditions.get(i).url;
      if (uri != null && !out.contains(uri)) {
        out.add(uri);
      }
    }
  }

  public static final class Variant {

    public final Uri url;

    public final Format format;

    public final String videoGroupId;

    public final String audioGroupId;

    public final String subtitleGroupId;

    public final String captionGroupId;

    public Variant(
        Uri url,
        Format format,
        String videoGroupId,
        String audioGroupId,
        String subtitleGroupId,
        String captionGroupId) {
      this.url = url;
      this.format = format;
      this.videoGroupId = videoGroupId;
      this.audioGroupId = audioGroupId;
      this.subtitleGroupId = subtitleGroupId;
      this.captionGroupId = captionGroupId;
    }
  }

  public static final class Rendition {

    public final Uri url;
    public final Format format;

    public final String groupId;

    public Rendition(Uri url, Format format, String name, String groupId) {
      this.url = url;
      this.format = format;
      this.groupId = groupId;
    }
  }

  @Override
  public MasterPlaylist copy(List list) {
    // Stream key group 0 selects variants, 1 selects audios and 2 selects subtitles. Video and
    // closed-caption renditions are dropped entirely, and every other field carries over
    // unchanged.
    return new MasterPlaylist(
        baseUri,
        tags,
        filterSelected(variants, 0, list),
        Collections.emptyList(),
        filterSelected(audios, 1, list),
        filterSelected(subtitles, 2, list),
        Collections.emptyList(),
        muxedAudioFormat,
        muxedCaptionFormats,
        isLive,
        sessionData,
        sessionKeys);
  }

  /**
   * Keeps item i when any key has groupIndex equal to trackType and streamIndex equal to i. Source
   * order is kept, duplicate keys add an item only once, and indexes past the end are ignored.
   * Example: keys (1,0), (1,2), (0,0) with trackType 1 keep items 0 and 2.
   */
  public static <T> List<T> filterSelected(
      List<T> urls, int trackType, List<StreamKey> streamKeys) {
    // The initial capacity is the key count, which bounds the result because each kept item needs
    // its own matching key.
    List<T> outputList = new ArrayList<>(streamKeys.size());
    for (int i = 0; i < urls.size(); i++) {
      T variant = urls.get(i);
      for (int j = 0; j < streamKeys.size(); j++) {
        StreamKey streamKey = streamKeys.get(j);
        if (streamKey.groupIndex == trackType && streamKey.streamIndex == i) {
          outputList.add(variant);
          break;
        }
      }
    }
    return outputList;
  }
}
