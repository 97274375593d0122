/*
 * Keeps the dialog host so the subtitle file browser's listener can reach it.
 */
package app.player.page;

import app.subtitle.SubtitleFileBrowser;

public class SubtitleCallback implements SubtitleFileBrowser.FileBrowserListener {
    public final DialogHost controller;

    public SubtitleCallback(DialogHost controller) {
        this.controller = controller;
    }
}
