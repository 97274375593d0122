package app.subtitle;

/**
 * The external subtitle loaded for the current video. The host keeps it as currentSubtitle; the
 * subtitle menu turns it on and off (forced), the sync panel shifts it (delay in milliseconds) and
 * the file browser starts at its path. SubtitleCache is the kind the native player renders as one
 * of its own tracks (isSupported() true).
 */
public interface MediaInfo2 {
    /**
     * True when the native player renders this subtitle itself, so the ASS font-scale popup is
     * used instead of the text style panel.
     */
    boolean isSupported();

    String getPath();

    /**
     * True while this subtitle is switched on in place of an embedded track.
     */
    boolean isForced();

    void setForced(boolean forced);

    /**
     * The current delay in milliseconds.
     */
    int getOffset();

    /**
     * Shifts the subtitle by ms milliseconds (positive shows it later).
     */
    void setDelay(int ms);

    /**
     * Told the new playback position in milliseconds after a seek.
     */
    void onSeek(int time);
}
