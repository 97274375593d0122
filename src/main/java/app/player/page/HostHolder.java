/*
 * Holds the dialog host for subtitle search and adds no methods of its own.
 */
package app.player.page;

import app.subtitle.SubtitleSearchDialog;

public class HostHolder implements SubtitleSearchDialog.SearchListener {
    public final DialogHost host;

    public HostHolder(DialogHost host) {
        this.host = host;
    }
}
