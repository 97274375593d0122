/*
 * Runs the page's overflow menu actions by item id: delete, properties, help, feedback, cast help
 * and share, logging each one to analytics first. Actions that show a dialog first pause through
 * the page, and the delete and feedback paths pass the pause result to their listeners. Help pages
 * open in a web view activity chosen by a content key. Unknown ids, and clicks after the page has
 * finished, do nothing.
 */
package app.player.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridania.xdplayer.activities.SettingWebViewActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.ads.PromoAds;
import app.playlist2.Analytics;
import app.playlist2.AppUtils;
import app.playlist2.FileFormatter;
import app.playlist2.FileUtils;
import app.popup.ListPopup;

import player.videoplayer.xdplayer.R;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class OptionsMenuListener implements ListPopup.OnMenuItemClickListener {
    public OptionsMenuListener(DialogHost host) {
        page = host;
    }

    @Override
    public void onMenuItemClick(int position, int itemId) {
        if (page.finished)
            return;

        switch (itemId) {
            case 10:
                Analytics.logEvent("PlayPage", "Delete");
                // The pause result goes to all three delete dialog listeners. The path is read
                // now, so confirming deletes the file that was current when the dialog opened.
                boolean wasPlaying = page.pauseForDialog();
                final String path = page.path;
                new AlertDialog.Builder(page.activity).setTitle(R.string.delete_video_dialog_title)
                        .setMessage(R.string.delete_video_dialog_desc)
                        .setPositiveButton(R.string.delete, new DeleteConfirmListener(page, path, wasPlaying))
                        .setNegativeButton(R.string.cancel, new FinishOnClickListener(page, wasPlaying))
                        .setOnCancelListener(new FinishOnCancelListener(page, wasPlaying)).show();
                break;

            case 0: {
                Analytics.logEvent("PlayPage", "Property");
                // Returns before building anything when there is no live activity to inflate views
                // or show a dialog in.
                if (page.activity == null || page.activity.isFinishing())
                    return;

                String info;
                File file = null;
                View view = LayoutInflater.from(page.activity)
                        .inflate(R.layout.layout_property, null, false);
                ((TextView) view.findViewById(R.id.value_name)).setText(page.title);
                // In private mode the location row shows a fixed label and file stays null, so the
                // size and date rows are hidden below.
                if (page.isPrivateMode()) {
                    info = page.activity.getString(R.string.private_videos);
                } else {
                    file = new File(page.path);
                    // A path that is not an existing file is shown as is. Clearing file then hides
                    // the size and date rows.
                    if (file.exists()) {
                        info = file.getParent();
                    } else {
                        info = page.path;
                        file = null;
                    }
                }

                ((TextView) view.findViewById(R.id.value_location)).setText(info);
                if (file != null) {
                    // Combines the short size text with the exact byte count grouped in US style.
                    // For example, a 1048576-byte file ends in "(1,048,576 bytes)".
                    info = String.format(Locale.ENGLISH, "%s (%s bytes)", AppUtils.formatFileSize(file.length()),
                            NumberFormat.getNumberInstance(Locale.US).format(file.length()));
                    ((TextView) view.findViewById(R.id.value_size)).setText(info);
                    // Shows the last-modified date in the default locale's full date style.
                    info = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(file.lastModified()));
                    ((TextView) view.findViewById(R.id.value_date)).setText(info);
                } else {
                    view.findViewById(R.id.size_layout).setVisibility(View.GONE);
                    view.findViewById(R.id.date_layout).setVisibility(View.GONE);
                }

                info = FileFormatter.formatDuration(page.getDuration());
                ((TextView) view.findViewById(R.id.value_length)).setText(info);
                // When no extension is found in the title, the format row is hidden.
                info = FileUtils.getExtension(page.title);
                if (info == null) {
                    view.findViewById(R.id.format_layout).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.value_format)).setText(info);
                }

                // The resolution row is hidden in every case.
                view.findViewById(R.id.resolution_layout).setVisibility(View.GONE);

                // Each track gets its own row, numbered from 1 by the pre-increment, so three
                // tracks read "Stream #1" to "Stream #3". A null track array adds no rows.
                ITrackInfo[] trackInfo = page.videoView.getTrackInfo();
                if (trackInfo != null) {
                    TableLayout layout = view.findViewById(R.id.property_layout);
                    int i = 0;
                    for (ITrackInfo ti : trackInfo) {
                        View contentView = LayoutInflater.from(page.activity)
                                .inflate(R.layout.item_property, layout, false);
                        TextView title = contentView.findViewById(R.id.key);
                        TextView content = contentView.findViewById(R.id.value);
                        title.setText(String.format(Locale.ENGLISH, "Stream #%d", ++i));
                        content.setText(ti.getInfoInline());
                        layout.addView(contentView);
                    }
                }

                // The dismiss listener takes only the page, so the pause result is not passed on
                // here.
                page.pauseForDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(page.activity)
                        .setTitle(R.string.properties)
                        .setView(view)
                        .setPositiveButton(R.string.ok, null);
                builder.setOnDismissListener(new ExitOnDismissListener(page));
                builder.show();
                break;
            }

            case 2:
                Analytics.logEvent("PlayPage", "FAQ");
                link("Help");
                break;

            case 4: {
                Analytics.logEvent("PlayPage", "Feedback");
                boolean paused = page.pauseForDialog();
                // The cancel callback reads the captured pause result. It calls the close hook
                // with code 0 only when that pause call returned true and the page has not
                // finished.
                FileUtils.showFeedbackDialog(page.activity, page, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (page.finished)
                            return;
                        if (paused)
                            page.onDialogClosed(0);
                    }
                });
                break;
            }

            case 3:
                Analytics.logEvent("PlayPage", "Help/Cast");
                link("CastHelp");
                break;

            case 1:
                Analytics.logEvent("PlayPage", "Share");
                PromoAds.shareFiles(page.activity, Collections.singleton(new File(page.path).getPath()), null, "video/*");
                break;
        }
    }

    /**
     * Starts the settings web view activity with the help topic name in the "content" extra. It
     * needs a live page activity.
     */
    private void link(String content) {
        Intent intent = new Intent();
        intent.setClass(page.activity, SettingWebViewActivity.class);
        intent.putExtra("content", content);
        page.activity.startActivity(intent);
    }

    public final DialogHost page;
}
