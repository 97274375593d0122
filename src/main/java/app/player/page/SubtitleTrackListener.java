/*
 * Reacts to a track choice by clearing the shown text and then switching between the embedded
 * track and the external subtitle, keeping the external forced flag opposite to the embedded
 * choice.
 */
package app.player.page;

import app.subtitle.SubtitleCache;
import app.subtitle.SubtitleTrackManager;

public class SubtitleTrackListener implements SubtitleTrackManager.SubtitleListener {
    public final DialogHost controller;

    public SubtitleTrackListener(DialogHost controller) {
        this.controller = controller;
    }

    @Override
    public void onTrackSelected(boolean trackSelected, int selectedIndex) {
        // Choices that arrive after the host has finished are ignored.
        if (!this.controller.finished) {
            this.controller.subtitleView.setText(null);
            DialogHost dialogHost = this.controller;
            int trackIndex = selectedIndex;
            // With no embedded track chosen, the external subtitle is forced on; a cached one is
            // applied directly and returns, while any other case selects track -1.
            if (!trackSelected) {
                if (dialogHost.currentSubtitle != null && !this.controller.currentSubtitle.isForced()) {
                    this.controller.currentSubtitle.setForced(true);
                }
                if (this.controller.currentSubtitle instanceof SubtitleCache) {
                    ((SubtitleCache) this.controller.currentSubtitle).applyTrack(this.controller.videoView);
                    return;
                }
                trackIndex = -1;
            } else if (dialogHost.currentSubtitle != null && this.controller.currentSubtitle.isForced()) {
                this.controller.currentSubtitle.setForced(false);
            }
            this.controller.selectSubtitleTrack(trackIndex, true);
        }
    }
}
