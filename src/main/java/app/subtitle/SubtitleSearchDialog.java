/*
 * Holds the state of a subtitle search and its dialogs: the process-wide sorted language tables,
 * the user's selected languages, and the active SearchState that background tasks report through.
 * The results adapter tracks one checked row across separately wrapped radio buttons and starts a
 * SubtitleDownloader for it. The language chip adapter keeps a ListView's checks, a flag array and
 * both selection sets in step. cancelSearch and release cut the link to running tasks by flagging
 * cancellation and clearing references, so tasks posted later find no callback.
 */
package app.subtitle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.xdplayer.widget.SpanClickableTextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import app.context.AppContext;
import app.player.page.DialogHost;
import app.playlist2.AppUtils;
import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class SubtitleSearchDialog implements DialogInterface.OnCancelListener {
    /**
     * Parallel arrays, static so every dialog shares them: index i of localeNames is the display
     * name for the code at index i of localeCodes.
     */
    public static String[] localeNames;
    public static String[] localeCodes;

    public SubtitleSearchDialog(Context ctx) {
        context = ctx;
        // Built only on the first construction in the process; later instances reuse the sorted
        // arrays.
        if (localeNames == null || localeCodes == null) {
            final String[] langNames = ctx.getResources().getStringArray(R.array.all_locale_names);
            final String[] langCodes = ctx.getResources().getStringArray(R.array.all_locales);
            // Pairing each code with its name lets one sort reorder both together; the codes array
            // must be at least as long as the names array.
            Pair<String, String>[] languages = new Pair[langNames.length];
            for(int i = 0; i < langNames.length; i++)
                languages[i] = new Pair<>(langCodes[i], langNames[i]);
            Arrays.sort(languages, new LanguageComparator());
            localeNames = new String[langNames.length];
            localeCodes = new String[langNames.length];
            for(int i = 0; i < langNames.length; i++) {
                localeCodes[i] = languages[i].first;
                localeNames[i] = languages[i].second;
            }
        }
    }

    /**
     * Adapter for the results dialog, where each row is a radio button wrapped in its own
     * FrameLayout and the adapter itself enforces a single checked row.
     */
    public class SubtitleChoiceAdapter extends BaseAdapter
            implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public List<SubtitleSearchClient.SubtitleResult> items;
        /**
         * -1 means nothing is chosen; it holds the position stored in the checked radio's tag.
         */
        public int selectedIndex = -1;
        public CompoundButton selectedButton;
        public Button downloadButton;

        public SubtitleChoiceAdapter(List<SubtitleSearchClient.SubtitleResult> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewGroup viewGroup;
            AppCompatRadioButton radio;
            // New rows get a styled radio with 12 dp padding plus 24 dp side margins on the frame;
            // recycled rows reuse the radio as child 0.
            if (view == null) {
                viewGroup = new FrameLayout(context);
                radio = new AppCompatRadioButton(context, null);
                radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                radio.setTextColor(0xCCFFFFFF);
                radio.setSingleLine(false);
                int padding = FileUtils.dpToPx(context, 12);
                radio.setPadding(padding, padding, padding, padding);
                viewGroup.setPadding(padding*2, 0, padding*2, 0);
                viewGroup.addView(radio);
            } else {
                viewGroup = (ViewGroup)view;
                radio = (AppCompatRadioButton)viewGroup.getChildAt(0);
            }

            SubtitleSearchClient.SubtitleResult item = items.get(position);
            radio.setText(item.fileName);
            radio.append(" ");
            // Appends a smaller, faint detail such as "eng, 1.2 MB" after the file name; the size
            // text comes from AppUtils.formatFileSize.
            SpannableString detail = new SpannableString(String.format(Locale.ENGLISH, "%s, %s", item.language, AppUtils.formatFileSize(item.size)));
            detail.setSpan(new RelativeSizeSpan(0.85f), 0, detail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detail.setSpan(new ForegroundColorSpan(0x33FFFFFF), 0, detail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            radio.append(detail);
            radio.setOnCheckedChangeListener(null); // Required to remove listener event on reusable objects
            // Only the row at selectedIndex shows as checked, so the choice survives scrolling and
            // row reuse.
            radio.setChecked(position == selectedIndex);
            radio.setOnCheckedChangeListener(this);
            // The position tag is what onCheckedChanged reads to update selectedIndex.
            radio.setTag(position);
            return viewGroup;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the download button with a selection does anything; the bounds check turns a
            // stale index into a no-op.
            if(which == DialogInterface.BUTTON_POSITIVE && selectedIndex >= 0) {
                SubtitleSearchClient.SubtitleResult selected =
                        selectedIndex < items.size() ? items.get(selectedIndex) : null;
                if(selected != null) {
                    if(listener != null)
                        FileUtils.showCenteredToastResource(R.string.subtitle_downloading);
                    // The download runs on its own thread, and this dialog is passed in so it can
                    // report back.
                    new SubtitleDownloader(SubtitleSearchDialog.this, selected).start();
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only checks count, so the setChecked(false) below and the unbinding in getView do
            // not change the selection.
            if(buttonView.getTag() instanceof Integer && isChecked) {
                selectedIndex = (int)buttonView.getTag();
                // Radios in separate frames are not mutually exclusive on their own, so the
                // previous one is unchecked by hand.
                if(selectedButton != null && selectedButton != buttonView)
                    selectedButton.setChecked(false);
                selectedButton = buttonView;
                if(downloadButton != null)
                    downloadButton.setEnabled(true);
            }
        }
    }

    public Context context;
    public DialogHost playerController;
    public String searchQuery, mediaName;
    public SearchState searchState;
    public SpanClickableTextView languageText;

    /**
     * Codes are only tested for membership; names go in a TreeSet so they join in sorted order.
     */
    public Set<String> selectedCodes = new HashSet<>();
    public Set<String> selectedNames = new TreeSet<>();
    /**
     * When set, cancelling the dialog also tells the player that the dialog closed.
     */
    public boolean stopOnCancel;

    /**
     * Besides cancelling, this drops references so late tasks and callbacks reach nothing.
     * The player stays: a download can end before the results dialog's dismiss resumes playback.
     */
    public void release() {
        cancelSearch();
        searchState = null;
        listener = null;
    }

    /**
     * Setting the shared flag stops the search task between steps, clearing the callback makes
     * tasks already posted do nothing, and the XML-RPC call is cancelled. The field is then
     * nulled, so a second call does nothing.
     */
    public void cancelSearch() {
        if(searchState != null) {
            searchState.cancelled.set(true);
            searchState.callback = null;
            if (searchState.client != null)
                searchState.client.xmlRpcClient.cancel();
            searchState = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelSearch();
        if(stopOnCancel) {
            if(playerController != null)
                playerController.onDialogClosed(0);
        }
    }

    public interface SearchListener {}
    public SearchListener listener;

    /**
     * Shows the selected languages as removable items; a close tap undoes the choice in the list
     * view, the flag array and both sets.
     */
    public class SelectedLanguageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        public final List<String> itemNames;

        public final Set<String> selectedNames;
        public final Set<String> selectedCodes;
        public final boolean[] checkedFlags;
        /**
         * Its item positions must follow the localeNames order, because the same index addresses
         * checks, flags and codes.
         */
        public final ListView listView;

        public SelectedLanguageAdapter(
                    List<String> itemNames,
                    Set<String> selectedNames,
                    Set<String> selectedCodes,
                    boolean[] checkedFlags,
                    ListView listView) {
            this.itemNames = itemNames;
            this.selectedCodes = selectedCodes;
            this.selectedNames = selectedNames;
            this.checkedFlags = checkedFlags;
            this.listView = listView;
        }

        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final LanguageViewHolder languageViewHolder = (LanguageViewHolder)holder;
            final String item = itemNames.get(position);
            languageViewHolder.languageName.setText(item);
            languageViewHolder.close.setTag(item);
            languageViewHolder.close.setOnClickListener(this);
        }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_language, parent, false));
        }

        @Override public int getItemCount() {
            return itemNames.size();
        }

        /**
         * Finds the tapped name in localeNames to get the shared index, clears every view of that
         * choice, and stops at the first match.
         */
        @Override public void onClick(View view) {
            if(view.getTag() instanceof String) {
                final String name = (String)view.getTag();
                for(int i = 0; i < localeNames.length; i++) {
                    if(localeNames[i].equals(name)) {
                        listView.setItemChecked(i, false);
                        checkedFlags[i] = false;
                        selectedCodes.remove(localeCodes[i]);
                        selectedNames.remove(localeNames[i]);
                        // itemNames must be a mutable list, since this removes from it in place.
                        itemNames.remove(localeNames[i]);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public final TextView languageName;
        public final View close;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            languageName = itemView.findViewById(R.id.language);
            close = itemView.findViewById(R.id.close);
        }
    }

    /**
     * Loads the saved choice lazily, then joins the names in sorted order, e.g. "English, French".
     */
    public String joinSelectedLanguages() {
        if(selectedNames.isEmpty())
            loadSubtitleLanguages();
        final StringBuilder joinedLanguages = new StringBuilder();
        for(String language : selectedNames) {
            if(joinedLanguages.length() > 0)
                joinedLanguages.append(", ");
            joinedLanguages.append(language);
        }
        return joinedLanguages.toString();
    }

    /**
     * Rebuilds both selection sets from the "subSearchLan" preference.
     */
    public final void loadSubtitleLanguages() {
        selectedCodes.clear();
        selectedNames.clear();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.application);
        // The set is copied, so adding the fallback below does not modify the one the preferences
        // returned.
        final Set<String> subLans = new HashSet<>(preferences.getStringSet("subSearchLan", new HashSet<>(1)));
        // With nothing saved, it falls back to the device language, e.g. "fr".
        if(subLans.isEmpty())
            subLans.add(context.getResources().getConfiguration().locale.getLanguage());

        // Saved codes that do not appear in localeCodes are ignored.
        for(int i = 0; i < localeCodes.length; i++) {
            if(!subLans.contains(localeCodes[i]))
                continue;

            selectedCodes.add(localeCodes[i]);
            selectedNames.add(localeNames[i]);
        }
        // If no code matched, English is the final default, so the sets are never left empty.
        if(selectedCodes.isEmpty()) {
            selectedCodes.add("en");
            selectedNames.add("English");
        }
    }
}
