/*
 * Handles clicks on the subtitle menu items. It dismisses any open popup, logs an analytics event,
 * then acts by view id: it opens the track selection dialog, the style panel or a font-scale
 * popup, the subtitle file browser or the download search dialog, shows the sync controller, or
 * turns subtitles off or on. All state is read and written through the shared DialogHost, which
 * also caches the panel, the search dialog and the sync controller once they are created. Most
 * paths call pauseForDialog before showing a dialog and pass its boolean result to the listener
 * that handles dismissal or cancel.
 */
package app.player.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bridania.xdplayer.activities.PlayerActivity;
import com.bridania.xdplayer.widget.SpanClickableTextView;

import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.subtitle.DialogCancelListener;
import app.subtitle.DismissOnClickListener;
import app.subtitle.LanguageDialogClickListener;
import app.subtitle.MediaInfo2;
import app.subtitle.NoneSelectClickListener;
import app.subtitle.OpenSubtitlesClickListener;
import app.subtitle.PopupDismissListener;
import app.player.media.subtitle.SearchConfirmClickListener;
import app.subtitle.SubtitleCache;
import app.subtitle.SubtitleChoiceClickListener;
import app.subtitle.SubtitleDialogCancelListener;
import app.subtitle.SubtitleFileBrowser;
import app.subtitle.SubtitleScaleListener;
import app.subtitle.SubtitleSearchDialog;
import app.subtitle.SubtitleSelectionClickListener;
import app.subtitle.SubtitleStylePanel;
import app.subtitle.SubtitleTrackManager;

import player.overlay.SubtitleSyncController;

import java.util.ArrayList;
import java.util.List;

import player.videoplayer.xdplayer.R;

/**
 * Click listener for the subtitle menu; each action works on the DialogHost it was built with.
 */
public class SubtitleMenuClickListener implements View.OnClickListener {
    public final DialogHost controller;

    public SubtitleMenuClickListener(DialogHost controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        MediaInfo2 cachedSubtitle;
        TextView sizeLabel;
        // Clicks are ignored once the host is marked finished.
        if (this.controller.finished) {
            return;
        }
        // Any popup still showing is dismissed before the id is checked, so this also happens for
        // ids that fall through to default.
        if (this.controller.popupWindow != null) {
            this.controller.popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.subtitle_select:
                Analytics.logEvent("Subtitle", "Select");
                printSubtitleSelection();
                return;
            case R.id.subtitle_personality:
                Analytics.logEvent("Subtitle", "Personality");
                // The editable style panel is used only when no embedded track is enabled and the
                // current external subtitle is absent or not supported; otherwise the font-scale
                // popup in the else branch is shown.
                if ((this.controller.trackManager == null || !this.controller.trackManager.isEnabled())
                        && (this.controller.currentSubtitle == null || !this.controller.currentSubtitle.isSupported())) {
                    // The panel is created once and cached on the host, so its views and listeners
                    // survive between openings.
                    if (this.controller.stylePanel == null) {
                        this.controller.stylePanel = new SubtitleStylePanel(this.controller.settings, this.controller);
                    }
                    SubtitleStylePanel stylePanel = this.controller.stylePanel;
                    PlayerActivity activity = this.controller.activity;
                    ViewGroup viewGroup = this.controller.container;
                    View.OnClickListener onClickListener = this.controller.closeListener;
                    // Views are inflated and wired only on the first opening; later openings skip
                    // straight to refreshing the values below.
                    if (stylePanel.rootView == null) {
                        stylePanel.rootView = LayoutInflater.from(activity).inflate(R.layout.layout_subtitle_personality, viewGroup, false);
                        Point screenSize = FileUtils.getScreenSize(activity);
                        // Panel width is the shorter screen side minus 16dp on each side, the left
                        // shift doubling the margin; for example a 1080x1920 screen at 3x density
                        // gives 1080 - 96 = 984 px.
                        stylePanel.rootView.findViewById(R.id.subtitle_panel_layout).getLayoutParams().width = Math.min(screenSize.x, screenSize.y) - (FileUtils.dpToPx(activity, 16.0f) << 1);
                        stylePanel.sizeLabel = (TextView) stylePanel.rootView.findViewById(R.id.size);
                        stylePanel.sizeLabel.setText(String.valueOf(stylePanel.settings.textSizeSp));
                        stylePanel.sizeSeekBar = (SeekBar) stylePanel.rootView.findViewById(R.id.subtitle_size_seek_bar);
                        // The bar range of 0..45 stands for text sizes of 15..60 sp, because 15 is
                        // subtracted when the progress is set.
                        stylePanel.sizeSeekBar.setMax(45);
                        stylePanel.sizeSeekBar.setOnSeekBarChangeListener(stylePanel);
                        RecyclerView recyclerView = (RecyclerView) stylePanel.rootView.findViewById(R.id.hList);
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 0));
                        recyclerView.setAdapter(stylePanel.colorAdapter);
                        stylePanel.rootView.findViewById(R.id.panel_close).setOnClickListener(onClickListener);
                        stylePanel.previewText = (TextView) stylePanel.rootView.findViewById(R.id.sample);
                        stylePanel.enabledSwitch = (Switch) stylePanel.rootView.findViewById(R.id.cy);
                        stylePanel.alphaLabel = (TextView) stylePanel.rootView.findViewById(R.id.cv);
                        stylePanel.alphaSeekBar = (SeekBar) stylePanel.rootView.findViewById(R.id.cx);
                        stylePanel.enabledSwitch.setOnCheckedChangeListener(stylePanel);
                        stylePanel.alphaSeekBar.setOnSeekBarChangeListener(stylePanel);
                        // The panel is added to the host container only once; later openings only
                        // toggle its visibility.
                        viewGroup.addView(stylePanel.rootView);
                    }
                    // For example, a stored size of 20 sp puts the bar at 5.
                    stylePanel.sizeSeekBar.setProgress(stylePanel.settings.textSizeSp - 15);
                    SubtitleStylePanel.ColorAdapter colorAdapter = stylePanel.colorAdapter;
                    colorAdapter.selectedColor = stylePanel.settings.textColor;
                    // alphaEnabled is cleared while the switch and alpha bar are set from code and
                    // set again afterwards, bracketing updates that reach the panel, which is the
                    // listener for both.
                    stylePanel.alphaEnabled = false;
                    // A positive background opacity turns the switch on and becomes the alpha bar
                    // progress; zero or less only turns the switch off and leaves the bar as it
                    // was.
                    if (stylePanel.settings.backgroundOpacity > 0) {
                        stylePanel.enabledSwitch.setChecked(true);
                        stylePanel.alphaSeekBar.setProgress(stylePanel.settings.backgroundOpacity);
                    } else {
                        stylePanel.enabledSwitch.setChecked(false);
                    }
                    stylePanel.alphaEnabled = true;
                    if (stylePanel.rootView.getVisibility() != 0) {
                        stylePanel.rootView.setVisibility(View.VISIBLE);
                    }
                    // The live subtitle view is hidden while the sample text previews the current
                    // size and color.
                    stylePanel.settings.subtitleView.setVisibility(View.INVISIBLE);
                    // In sp, matching the value stored in settings.
                    stylePanel.previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, stylePanel.settings.textSizeSp);
                    stylePanel.applyColor(stylePanel.settings.textColor);
                    stylePanel.previewText.setVisibility(View.VISIBLE);
                    // The panel's listener is cast to DialogHost, so the panel must have been
                    // built with the host as its listener, as it is on creation above.
                    stylePanel.suppressCallbacks = ((DialogHost) stylePanel.listener).pauseForDialog();
                } else {
                    Activity activity2 = this.controller.activity;
                    float scale = this.controller.videoView.getAssFontScale();
                    boolean paused = this.controller.pauseForDialog();
                    View assView = LayoutInflater.from(activity2).inflate(R.layout.layout_subtitle_personality_ass, null, false);
                    sizeLabel = (TextView) assView.findViewById(R.id.size);
                    SeekBar seekBar = (SeekBar) assView.findViewById(R.id.subtitle_size_seek_bar);
                    // The listener is attached before setProgress, so setting the initial value
                    // can also reach SubtitleScaleListener; a scale of 1.0 gives a progress of
                    // (100 - 50) / 5 = 10.
                    seekBar.setOnSeekBarChangeListener(new SubtitleScaleListener(this.controller, sizeLabel));
                    // Progress steps of 5% starting at a 50% font scale
                    seekBar.setProgress((int) (((100.0f * scale) - 50.0f) / 5.0f));
                    // The popup is 300dp wide, its height is -2 (wrap content), and it is
                    // focusable.
                    PopupWindow assPopup = new PopupWindow(assView, FileUtils.dpToPx(activity2, 300.0f), -2, true);
                    ((ImageView) assView.findViewById(R.id.close)).setOnClickListener(new DismissOnClickListener(assPopup));
                    // Closing by the close icon or by any other dismissal ends in this listener,
                    // which receives the pause result and the host.
                    assPopup.setOnDismissListener(new PopupDismissListener(activity2, paused, this.controller));
                    // A non-null background lets the focusable popup be dismissed by outside
                    // touches and back.
                    assPopup.setBackgroundDrawable(new ColorDrawable());
                    assPopup.showAtLocation(activity2.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                // Both branches close the subtitle menu afterwards.
                this.controller.menuHelper.closeMenu();
                return;
            case R.id.subtitle_open_from:
                Analytics.logEvent("Subtitle", "OpenFrom");
                DialogHost host2 = this.controller;
                PlayerActivity openActivity = host2.activity;
                // Browsing starts at the loaded subtitle's path when hasLoadedSubtitle is true, or
                // at null if currentSubtitle is still null then; otherwise it starts at the media
                // path.
                String startPath = host2.hasLoadedSubtitle() ? host2.currentSubtitle != null ? host2.currentSubtitle.getPath() : null : host2.path;
                SubtitleCallback callback = new SubtitleCallback(host2);
                SubtitleFileBrowser browser = new SubtitleFileBrowser(openActivity, startPath, callback, host2);
                // The owner is cast to DialogHost, and the result of its pauseForDialog is kept as
                // closeOnDismiss; without an owner nothing is paused.
                if (browser.owner != null) {
                    DialogHost dialogHost = (DialogHost) browser.owner;
                    browser.closeOnDismiss = dialogHost.pauseForDialog();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(browser.context);
                builder.setView(browser.rootView);
                // The browser itself handles the dialog's dismissal.
                builder.setOnDismissListener(browser);
                browser.dialog = builder.show();
                Point point2 = FileUtils.getScreenSize(browser.context);
                if (browser.dialog.getWindow() != null) {
                    // The width wraps its content and the height is 95% of the shorter screen
                    // side; for example a 1080x1920 screen gives 1026 px.
                    browser.dialog.getWindow().setLayout(-2, (int) (Math.min(point2.x, point2.y) * 0.95f));
                    return;
                }
                return;
            case R.id.subtitle_download:
                Analytics.logEvent("Subtitle", "Download");
                DialogHost host = this.controller;
                // The search dialog is created once and reused; each opening overwrites its query,
                // name and listeners below.
                if (host.searchDialog == null) {
                    host.searchDialog = new SubtitleSearchDialog(host.activity);
                }
                SubtitleSearchDialog searchDialog2 = host.searchDialog;
                String name = host.title;
                String path = host.path;
                HostHolder holder2 = new HostHolder(host);
                // The query is set to the media path, while the edit field is prefilled with the
                // title.
                searchDialog2.searchQuery = path;
                searchDialog2.mediaName = name;
                searchDialog2.listener = holder2;
                searchDialog2.playerController = host;
                // Languages are loaded before the label text is built from the joined selected
                // languages.
                searchDialog2.loadSubtitleLanguages();
                View content = LayoutInflater.from(searchDialog2.context).inflate(R.layout.subtitle_download, null);
                SpanClickableTextView openSubtitles = (SpanClickableTextView) content.findViewById(R.id.opensubtitles_link);
                openSubtitles.setSpanText("opensubtitles.org");
                openSubtitles.setOnClickListener(new OpenSubtitlesClickListener(searchDialog2));
                searchDialog2.languageText = (SpanClickableTextView) content.findViewById(R.id.search_title);
                EditText editText = (EditText) content.findViewById(R.id.search_text);
                searchDialog2.languageText.setSpanText(searchDialog2.joinSelectedLanguages());
                editText.setText(name);
                // The pause result is kept as stopOnCancel for the cancel handling and the button
                // listeners.
                searchDialog2.stopOnCancel = host.pauseForDialog();
                AlertDialog.Builder searchBuilder = new AlertDialog.Builder(searchDialog2.context);
                searchBuilder.setTitle(R.string.subtitle_download);
                searchBuilder.setView(content);
                searchBuilder.setPositiveButton(R.string.ok, new SearchConfirmClickListener(searchDialog2, editText, name));
                searchBuilder.setNegativeButton(R.string.cancel, new NoneSelectClickListener(searchDialog2));
                searchBuilder.setOnCancelListener(searchDialog2);
                searchBuilder.show();
                // The language label was assigned above; its click listener opens the language
                // choice after the dialog is shown.
                searchDialog2.languageText.setOnClickListener(new LanguageDialogClickListener(searchDialog2));
                return;
            case R.id.subtitle_adjust:
                Analytics.logEvent("Subtitle", "Adjust");
                // The sync controller is created once per host and reused.
                if (this.controller.syncController == null) {
                    this.controller.syncController = new SubtitleSyncController(this.controller.activity);
                }
                SubtitleSyncController syncController = this.controller.syncController;
                MediaInfo2 mediaInfo = this.controller.currentSubtitle;
                // The controller is set to subtitle mode with a step of 100; with no current
                // subtitle nothing is shown.
                syncController.isAudio = false;
                syncController.subtitles = mediaInfo;
                if (syncController.subtitles != null) {
                    syncController.step = 100;
                    // The offset is divided by 1000 for display, so an offset of 1500 is shown as
                    // 1.5.
                    syncController.show(((float) syncController.subtitles.getOffset()) / 1000.0f);
                    return;
                }
                return;
            case R.id.subtitle_turn_off:
                Analytics.logEvent("Subtitle", "TurnOff");
                // The on-screen text is cleared first. An enabled embedded track is then turned
                // off and the player is set to track -1; otherwise the external subtitle loses its
                // forced flag.
                this.controller.subtitleView.setText(null);
                if (this.controller.trackManager != null && this.controller.trackManager.isEnabled()) {
                    this.controller.trackManager.setEnabled(false);
                    this.controller.videoView.setSubtitleTrack(-1);
                    return;
                }
                if (this.controller.currentSubtitle != null) {
                    this.controller.currentSubtitle.setForced(false);
                }
                cachedSubtitle = this.controller.currentSubtitle;
                // A cached subtitle is applied to the video view again after its forced flag
                // changes; other subtitle types only keep the flag.
                if (cachedSubtitle instanceof SubtitleCache) {
                    ((SubtitleCache) cachedSubtitle).applyTrack(this.controller.videoView);
                    return;
                }
                return;
            case R.id.subtitle_turn_on:
                Analytics.logEvent("Subtitle", "TurnOn");
                if (this.controller.trackManager != null) {
                    // Embedded tracks are used when already enabled, or when no external subtitle is loaded and tracks exist
                    boolean hasTracks = true;
                    if (!this.controller.trackManager.isEnabled()) {
                        hasTracks = false;
                        // With no external subtitle loaded, the tracks are refreshed only to test
                        // whether any exist.
                        if (this.controller.currentSubtitle == null) {
                            SubtitleTrackManager manager = this.controller.trackManager;
                            manager.loadTracks();
                            if (manager.tracks != null && !manager.tracks.isEmpty()) {
                                hasTracks = true;
                            }
                        }
                    }
                    if (hasTracks) {
                        this.controller.trackManager.setEnabled(true);
                        SubtitleTrackManager enabledManager = this.controller.trackManager;
                        enabledManager.loadTracks();
                        List<SubtitleTrackManager.SubtitleTrack> tracks = enabledManager.tracks;
                        // The first listed track is selected, or -1 if the list is empty, which
                        // can still happen when tracks were already enabled.
                        this.controller.selectSubtitleTrack(tracks != null && !tracks.isEmpty() ? enabledManager.tracks.get(0).index : -1, false);
                        return;
                    }
                }
                // Reached with no track manager, or when no embedded track was chosen; the
                // external subtitle is then forced on.
                if (this.controller.currentSubtitle != null) {
                    this.controller.currentSubtitle.setForced(true);
                }
                cachedSubtitle = this.controller.currentSubtitle;
                if (cachedSubtitle instanceof SubtitleCache) {
                    ((SubtitleCache) cachedSubtitle).applyTrack(this.controller.videoView);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds the choice list as "none", then each embedded track name, then the external path if
     * there is one, and shows it in a single-choice dialog. Nothing is shown when the host has no
     * track manager.
     */
    private void printSubtitleSelection() {
        DialogHost host = this.controller;
        SubtitleTrackManager trackManager = host.trackManager;
        if (trackManager != null) {
            // The embedded tracks are listed from the player first; while it reports none yet
            // the list is empty, leaving "none" and the external path.
            trackManager.loadTracks();
            if (trackManager.tracks == null) {
                trackManager.tracks = new ArrayList<>();
            }
            Context context = host.activity;
            String path = host.currentSubtitle != null ? host.currentSubtitle.getPath() : null;
            int index = 0;
            // A forced external subtitle with tracks disabled means the external entry is the
            // active source.
            boolean shouldAutoAdd = host.currentSubtitle != null && host.currentSubtitle.isForced();
            SubtitleTrackListener trackListener = new SubtitleTrackListener(host);
            // The extra capacity of two covers the "none" entry and the external path.
            ArrayList<String> names = new ArrayList<>(host.trackManager.tracks.size() + 2);
            names.add(context.getString(R.string.none));
            // index stays 0 ("none") unless a track matches the player's current index; for
            // example, tracks with indexes 2 and 5 and a current index of 5 give index 2.
            int trackIndex = host.trackManager.getSubtitleTrackIndex();
            // Position 0 is "none", tracks start at 1
            int position = 1;
            for (SubtitleTrackManager.SubtitleTrack track : host.trackManager.tracks) {
                if (trackIndex == track.index) {
                    index = position;
                }
                names.add(track.name);
                position++;
            }
            if (path != null) {
                names.add(path);
                // When the forced external subtitle is active, it is preselected as the last
                // entry, and position, which after the loop equals tracks.size() + 1, is exactly
                // that entry's slot.
                if (shouldAutoAdd && !host.trackManager.isEnabled()) {
                    boolean stopOnCancel = host.pauseForDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.select_subtitle);
                    builder.setSingleChoiceItems((CharSequence[]) names.toArray(new String[names.size()]), names.size() - 1, new SubtitleChoiceClickListener(host.trackManager, position, trackListener, path, names, stopOnCancel, host));
                    builder.setOnCancelListener(new DialogCancelListener(host.trackManager, stopOnCancel, host));
                    builder.show();
                    return;
                }
            }
            // Otherwise the matched track, or "none", is preselected and that index goes to the
            // listener; this also covers the case with no external path.
            boolean stopOnCancel2 = host.pauseForDialog();
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
            builder2.setTitle(R.string.select_subtitle);
            builder2.setSingleChoiceItems((CharSequence[]) names.toArray(new String[names.size()]), index, new SubtitleSelectionClickListener(host.trackManager, index, trackListener, path, names, stopOnCancel2, host));
            builder2.setOnCancelListener(new SubtitleDialogCancelListener(host.trackManager, stopOnCancel2, host));
            builder2.show();
        }
    }
}
