/*
 * Holds a subtitle search dialog and the colored progress dialog given at construction, as a
 * SkipDirRegistry callback; it adds no behavior.
 */
package app.subtitle;

import app.playlist2.ColoredProgressDialog;

public class DownloadCallback implements SkipDirRegistry.Callback {

    /**
     * 进度对话框。
     */
    public final ColoredProgressDialog dialog;
    /**
     * 拥有者对象。
     */
    public final SubtitleSearchDialog owner;

    public DownloadCallback(SubtitleSearchDialog owner, ColoredProgressDialog listener) {
        this.owner = owner;
        this.dialog = listener;
    }
}
