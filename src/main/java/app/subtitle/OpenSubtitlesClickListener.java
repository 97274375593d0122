/*
 * On click, opens the subtitle website in whatever app handles a view intent, started from the
 * search dialog's context.
 */
package app.subtitle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 打开 OpenSubtitles 网站的点击监听器。
 */
public class OpenSubtitlesClickListener implements View.OnClickListener {
    public final SubtitleSearchDialog owner;

    public OpenSubtitlesClickListener(SubtitleSearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.owner.context;
        Uri uri = Uri.parse("https://www.opensubtitles.org");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.setData(uri);
        // A failure to start, such as no app able to handle the address, is swallowed, so the
        // click then has no effect.
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
