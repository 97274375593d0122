/*
 * Keeps the picker's working language selection in step with a multi-choice list. Each tick or
 * untick at position i adds or removes the code and the name at index i of the shared locale
 * arrays, then redraws the strip of chosen languages. The three collections are the editing copies
 * made by the click listener that opens the picker, so nothing reaches the search dialog until
 * they are saved.
 */
package app.subtitle;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

public class LanguageChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    //临时变量存储当前打算选择的语言列表
    public final HashSet selectedCodes;
    public final TreeSet selectedLanguages;
    public final ArrayList selectedLabels;
    public final RecyclerView languageList;

    public LanguageChoiceListener(SubtitleSearchDialog dialog, HashSet selectedCodes, TreeSet selectedLanguages,
                                  ArrayList selectedLabels, RecyclerView languageList) {
        this.selectedCodes = selectedCodes;
        this.selectedLanguages = selectedLanguages;
        this.selectedLabels = selectedLabels;
        this.languageList = languageList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isSelected) {
        if (isSelected) {
            selectedCodes.add(SubtitleSearchDialog.localeCodes[i]);
            selectedLanguages.add(SubtitleSearchDialog.localeNames[i]);
            // The list keeps the order in which languages were picked, for the strip;
            // remove(Object) drops only the first equal label.
            selectedLabels.add(SubtitleSearchDialog.localeNames[i]);
        } else {
            selectedCodes.remove(SubtitleSearchDialog.localeCodes[i]);
            selectedLanguages.remove(SubtitleSearchDialog.localeNames[i]);
            selectedLabels.remove(SubtitleSearchDialog.localeNames[i]);
        }
        // Relies on the strip's adapter being set, which happens before the picker is shown.
        languageList.getAdapter().notifyDataSetChanged();
    }
}
