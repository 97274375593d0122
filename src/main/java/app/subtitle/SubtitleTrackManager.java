/*
 * Tracks the embedded subtitle tracks of an XVideoView and whether subtitles are on. loadTracks
 * scans the player's track list once. It keeps tracks of type 3 whose codec is in a shared
 * accepted set and names each with a running number and its language. A selected track of that
 * type with any other codec is deselected instead. enabled starts as null, meaning undecided;
 * applyDefaultEnabled fills it once, and setEnabled sets it and updates the selected-track name.
 */
package app.subtitle;

import com.bridania.inplayer.widget.XVideoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.context.AppContext;
import app.playlist2.MediaInfoUtils;
import player.meta.IjkMediaFormat;
import player.videoplayer.xdplayer.R;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class SubtitleTrackManager {
    public boolean initialized = false;
    /**
     * Null until decided, so isEnabled treats null as off while applyDefaultEnabled can tell
     * undecided from off.
     */
    public Boolean enabled = null;
    /**
     * Stays null until the player returns track info; each entry keeps its position in the
     * player's full track list.
     */
    public List<SubtitleTrack> tracks;
    public boolean tracksLoaded;
    public String selectedTrackName;
    public XVideoView videoView;

    public class SubtitleTrack {
        public String name;
        public int index;
    }

    public interface SubtitleListener {
        void onTrackSelected(boolean trackSelected, int index);
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(this.enabled);
    }

    /**
     * An index at or past getRealTrackCount becomes -1, the value applyDefaultEnabled treats as no
     * selection. Example: with 4 real tracks, a selected index of 5 gives -1.
     */
    public int getSubtitleTrackIndex() {
        int index = this.videoView.getSelectedTrack(3);
        return index >= this.videoView.getRealTrackCount() ? -1 : index;
    }

    public final void loadTracks() {
        // Runs once. If getTrackInfo returns null the flag stays false, so a later call tries
        // again.
        if (!this.tracksLoaded) {
            ITrackInfo[] trackInfos = this.videoView.getTrackInfo();
            if (trackInfos != null) {
                int selectedSubTrack = getSubtitleTrackIndex();
                // The 2 is only an initial capacity; more tracks still fit.
                this.tracks = new ArrayList<>(2);
                String subtitleStr = AppContext.application.getString(R.string.subtitle);
                int subNumber = 0;
                int trackIndex = 0;
                for (ITrackInfo info : trackInfos) {
                    if (info.getTrackType() == 3) {
                        String codecName = ((IjkMediaFormat) info.getFormat()).streamMeta.mCodecName;
                        // codecs accepted as subtitle tracks, filled on first use
                        if (SubtitleUtils.textCodecs == null) {
                            HashSet<String> codecs = new HashSet<>();
                            SubtitleUtils.textCodecs = codecs;
                            codecs.add("text");
                            codecs.add("ssa");
                            codecs.add("srt");
                            codecs.add("realtext");
                            codecs.add("subrip");
                            codecs.add("ass");
                            codecs.add("hdmv_pgs_subtitle");
                            codecs.add("dvd_subtitle");
                            codecs.add("dvb_subtitle");
                            codecs.add("mov_text");
                        }
                        // Matching uses the lowercased codec name, so "SRT" is accepted; a null
                        // codec name is treated like an unaccepted one.
                        if (codecName != null && SubtitleUtils.textCodecs.contains(codecName.toLowerCase(Locale.ENGLISH))) {
                            SubtitleTrack subtitleTrack = new SubtitleTrack();
                            subNumber += 1;
                            // Numbers count only accepted tracks. With tracks 0 video, 1 audio, 2
                            // srt and 3 ass, the names end "#1 - <lang>" at index 2 and "#2 -
                            // <lang>" at index 3.
                            subtitleTrack.name = String.format(Locale.ENGLISH, "%s #%d - %s", new Object[]{subtitleStr, Integer.valueOf(subNumber), MediaInfoUtils.getLanguageName(info.getLanguage())});
                            subtitleTrack.index = trackIndex;
                            this.tracks.add(subtitleTrack);
                            if (selectedSubTrack == trackIndex) {
                                this.selectedTrackName = subtitleTrack.name;
                            }
                        } else if (selectedSubTrack == trackIndex) {
                            // A selected track that the list cannot show is turned off, so the
                            // player's selection matches the list.
                            this.videoView.deselectTrack(selectedSubTrack);
                        }
                    }
                    // Counts every track, not only subtitles, so index follows the player's
                    // numbering.
                    trackIndex += 1;
                }
                this.tracksLoaded = true;
            }
        }
    }

    public SubtitleTrackManager(XVideoView vw) {
        this.videoView = vw;
    }

    public void setEnabled(boolean enable) {
        String trackName;
        if (enable) {
            this.enabled = Boolean.TRUE;
            loadTracks();
            // With no tracks or several, the name is left unchanged; only a single track is named
            // here.
            if (this.tracks == null || this.tracks.size() != 1) {
                return;
            }
            trackName = this.tracks.get(0).name;
        } else {
            trackName = AppContext.application.getString(R.string.none);
        }
        this.selectedTrackName = trackName;
    }

    public void applyDefaultEnabled() {
        // Runs only on the first call, and a value already set through setEnabled is kept.
        if (!this.initialized) {
            boolean enable = true;
            this.initialized = true;
            if (this.enabled == null) {
                // A selected track means on. Otherwise it is on only if at least one accepted
                // track was found; if track info is not ready, tracks stays null and the result is
                // off.
                if (getSubtitleTrackIndex() == -1) {
                    loadTracks();
                    if (this.tracks == null || this.tracks.isEmpty()) {
                        enable = false;
                    }
                }
                this.enabled = enable;
            }
        }
    }
}
