/*
 * Builds and shows the language picker. It marks each locale already in the search dialog's
 * selection as checked and copies that selection into fresh working collections. Those copies are
 * wired to the multi-choice list, to a strip of chosen languages in the custom title, and to the
 * OK handler. Only OK writes the copies back; Cancel has no listener, so the dialog's own sets
 * stay as they were.
 */
package app.subtitle;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import app.playlist2.Analytics;

import player.videoplayer.xdplayer.R;

/**
 * 打开字幕搜索语言多选对话框的点击监听器。
 */
public class LanguageDialogClickListener implements View.OnClickListener {
    public final SubtitleSearchDialog owner;

    public LanguageDialogClickListener(SubtitleSearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        SubtitleSearchDialog dialog = owner;
        if (dialog == null) {
            throw null;
        }
        // 定义了每一项是否已经处于选中状态
        boolean[] checked = new boolean[SubtitleSearchDialog.localeNames.length];
        // The checked array is sized from the names but filled by code index, so both locale
        // arrays must keep the same length and order.
        for (int i = 0; i < SubtitleSearchDialog.localeCodes.length; i++) {
            if (dialog.selectedCodes.contains(SubtitleSearchDialog.localeCodes[i])) {
                checked[i] = true;
            }
        }
        //编辑缓存
        HashSet selectedCodes = new HashSet(dialog.selectedCodes);
        TreeSet selectedLanguages = new TreeSet(dialog.selectedNames);
        ArrayList selectedLabels = new ArrayList(dialog.selectedNames);

        // 初始化语言头部
        View languageOptions = LayoutInflater.from(dialog.context).inflate(R.layout.subtitle_language_header, null);
        RecyclerView languageList = languageOptions.findViewById(R.id.language_selected_list);

        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
        builder.setTitle(R.string.language);
        // This custom title view takes the place of the plain title set just above.
        builder.setCustomTitle(languageOptions);

        String[] languageNameArray = SubtitleSearchDialog.localeNames;
        LanguageChoiceListener choiceListener = new LanguageChoiceListener(dialog, selectedCodes, selectedLanguages, selectedLabels, languageList);
        // 设置为多选
        builder.setMultiChoiceItems(languageNameArray, checked, choiceListener);

        //绑定“确定”按钮的回调函数
        builder.setPositiveButton(R.string.ok, new LanguageSaveListener(dialog, selectedCodes, selectedLanguages));
        //绑定“取消”按钮的回调函数
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dlg = builder.create();
        // 已选语言横向单行排列
        languageList.setLayoutManager(new StaggeredGridLayoutManager(1, 0));
        // Built after create() because it needs the list view of the built dialog. It shares the
        // same working collections and checked array as the choice listener.
        languageList.setAdapter(dialog.new SelectedLanguageAdapter(selectedLabels, selectedLanguages, selectedCodes, checked, dlg.getListView()));
        languageList.addItemDecoration(new SubtitleItemDecoration(dialog));
        dlg.show();
        Analytics.logEvent("Subtitle", "Language");
    }
}
