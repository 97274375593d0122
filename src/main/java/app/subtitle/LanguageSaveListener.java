/*
 * On OK, hands the picker's working code and name sets to the search dialog as its new selection.
 * It refreshes the dialog's language label when one exists and stores the codes in default shared
 * preferences under subSearchLan. The sets are assigned, not copied, so the dialog now holds the
 * same objects the picker edited.
 */
package app.subtitle;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import app.context.AppContext;
import app.playlist2.Analytics;

import player.videoplayer.xdplayer.R;

public class LanguageSaveListener implements DialogInterface.OnClickListener {
    /**
     * 拥有者对象。
     */
    public final SubtitleSearchDialog owner;
    /**
     * 由外界传入，再保存回外界。
     */
    public final HashSet codes;
    /**
     * 由外界传入，再保存回外界。
     */
    public final TreeSet names;

    public LanguageSaveListener(SubtitleSearchDialog owner, HashSet codes, TreeSet names) {
        this.owner = owner;
        this.codes = codes;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        SubtitleSearchDialog dialog_ = owner;
        dialog_.selectedCodes = codes;
        dialog_.selectedNames = names;
        // The label may not exist yet; the selection and the preference are saved either way.
        if (dialog_.languageText != null) {
            dialog_.languageText.setText(R.string.subtitle_search_language);
            dialog_.languageText.setSpanText(dialog_.joinSelectedLanguages());
            //统计数据
            Analytics.logEvent("Subtitle", "Language/Change");
        }
        Set<String> selected = dialog_.selectedCodes;
        if (dialog_ == null) {
            throw null;
        }
        // 保存变更至SharedPreferences
        PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                .edit().putStringSet("subSearchLan", selected).apply();
    }
}
