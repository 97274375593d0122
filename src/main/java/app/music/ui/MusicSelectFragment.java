/*
 * Shows a checkable list of media to add to the selection kept by MusicSelectActivity. The list
 * holds either the all-videos folder (videoTab) or scanned audio files. Items whose path is
 * already in the activity's selectedIds are left out of filteredList. visibleItems is either
 * filteredList or a name-filtered subset built by filterByQuery. Row checkboxes and the select-all
 * checkbox both write to the activity's selectedTracks set, keep selectedCount in step, and ask
 * the activity to update its count. Each time the code calls setChecked itself, it first detaches
 * the listener so the change does not run the selection logic again.
 */
package app.music.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.activities.MusicSelectActivity;
import com.bridania.xdplayer.content.MediaFileInfo;

import app.playlist.FolderItem;
import app.playlist2.MediaInfoUtils;
import app.playlist2.MediaScanner;
import app.playlist2.MediaUtils;
import app.storage.MediaStore2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import player.videoplayer.xdplayer.R;

public class MusicSelectFragment extends BaseThemedFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public RecyclerView recyclerView;
    public MusicSelectAdapter adapter;
    /**
     * Starts as an empty list so getItemCount can run before any data arrives; the adapter always
     * reads this field, never a copy.
     */
    public List<VideoPlayListBean> visibleItems = Collections.emptyList();
    /**
     * Comes from the "videoTab" argument; it picks the data source in onViewCreated and hides the
     * subtitle in rows.
     */
    public boolean videoTab;

    /**
     * The activity's selectedTracks set, assigned in onViewCreated; rows show as checked when
     * their bean is in it.
     */
    public LinkedHashSet<VideoPlayListBean> selectedSet;
    /**
     * Adjusted by each checkbox change in this fragment and compared with visibleItems.size() to
     * set the select-all box, so it need not equal selectedSet.size().
     */
    public int selectedCount;
    public CheckBox selectAllCheckBox;
    public View selectAllRow;

    /**
     * Does nothing for a dead fragment or a null or empty list, so the current list stays.
     * Example: 3 songs with one path in selectedIds give a filteredList of 2.
     */
    public void showMedia(ArrayList<MediaFileInfo> files) {
        if (!isAlive() || files == null || files.size() == 0) {
            return;
        }
        ArrayList<VideoPlayListBean> songs = MediaUtils.toPlayListBeans(files);

        // Assumes the host is MusicSelectActivity; a null selectedIds means nothing is excluded.
        Set<String> ignoreItems = ((MusicSelectActivity) getActivity()).selectedIds;

        if (ignoreItems == null) {
            filteredList = new ArrayList<>(songs);
        } else {
            filteredList = new ArrayList<>(songs.size());

            for (VideoPlayListBean song : songs) {
                if (ignoreItems.contains(song.path)) {
                    continue;
                }
                filteredList.add(song);
            }
        }
        visibleItems = filteredList;
        // Setting the adapter again makes the RecyclerView rebind from the new visibleItems.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Missing arguments mean the audio mode.
        videoTab = arguments != null && arguments.getBoolean("videoTab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_select,
                container, false);
        return view;
    }

    public String query;

    /**
     * No-op when the query is unchanged (TextUtils.equals treats two nulls as equal). An empty
     * query restores filteredList and shows the select-all row. Otherwise names are matched as
     * case-insensitive substrings, so "lo" matches "Hello", and the select-all row is hidden.
     */
    public void filterByQuery(String query) {
        if (!TextUtils.equals(this.query, query)) {
            this.query = query;
            if (TextUtils.isEmpty(query)) {
                if (visibleItems != filteredList) {
                    // filteredList is still null when nothing has loaded yet.
                    if (filteredList == null) {
                        visibleItems = Collections.emptyList();
                    } else {
                        visibleItems = filteredList;
                    }
                }
                selectAllRow.setVisibility(View.VISIBLE);
            } else {
                ArrayList<VideoPlayListBean> tempList = new ArrayList<>();
                if (filteredList != null) {
                    for (VideoPlayListBean song : filteredList) {
                        if (song.name.toLowerCase().contains(query.toLowerCase())) {
                            tempList.add(song);
                        }
                    }
                }
                visibleItems = tempList;
                selectAllRow.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Re-syncs the select-all box against the new visible size using selectedCount only,
            // not by checking which visible items are selected.
            if (selectAllCheckBox.isChecked() && selectedCount < visibleItems.size()) {
                // Detaching first stops setChecked from reaching onCheckedChanged, which would add
                // or remove every visible item.
                selectAllCheckBox.setOnCheckedChangeListener(null);
                selectAllCheckBox.setChecked(false);
                selectAllCheckBox.setOnCheckedChangeListener(this);
            } else if (!selectAllCheckBox.isChecked() && visibleItems.size() > 0 && selectedCount >= visibleItems.size()) {
                selectAllCheckBox.setOnCheckedChangeListener(null);
                selectAllCheckBox.setChecked(true);
                selectAllCheckBox.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Source list for filterByQuery, built by showMedia or the video branch of onViewCreated; null
     * until then.
     */
    public ArrayList<VideoPlayListBean> filteredList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        selectedSet = ((MusicSelectActivity) getActivity()).selectedTracks;
        adapter = new MusicSelectAdapter(getActivity(), null);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectAllCheckBox = view.findViewById(R.id.select_all_checkbox);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        selectAllRow = view.findViewById(R.id.select_all);
        selectAllRow.setOnClickListener(this);
        // Video mode reads the cached folders from MediaStore2 and uses only the folder flagged
        // isAllVideos; if either is missing, the list stays empty.
        if (videoTab) {
            List<FolderItem> list = MediaStore2.folders;
            if (list == null) {
                return;
            }
            FolderItem selectedFolder = null;
            for (FolderItem folder : list) {
                if (folder.isAllVideos) {
                    selectedFolder = folder;
                    break;
                }
            }
            if (selectedFolder == null) {
                return;
            }
            List<MediaFileInfo> files = selectedFolder.files;
            Set<String> selectedMap = ((MusicSelectActivity) getActivity()).selectedIds;
            // bufLen is only the initial capacity; excluded files leave spare room.
            int bufLen;
            if (selectedMap != null) {
                bufLen = files.size();
                filteredList = new ArrayList<>(bufLen);
                for (MediaFileInfo file : files) {
                    if (selectedMap.contains(file.path)) {
                        continue;
                    }
                    filteredList.add(MediaInfoUtils.toPlayListBean(file));
                }
            } else {
                bufLen = selectedFolder.files.size();
                filteredList = new ArrayList<>(bufLen);
                for (MediaFileInfo file : files) {
                    filteredList.add(MediaInfoUtils.toPlayListBean(file));
                }
            }
            visibleItems = filteredList;
            recyclerView.setAdapter(adapter);
        } else {
            // Audio mode uses the scanner's cached files, or starts a scan whose SongScanCallback
            // later calls showMedia.
            ArrayList<MediaFileInfo> files = MediaScanner.instance.getMediaFiles();
            if (files == null || files.size() == 0) {
                MediaScanner.instance.startScan(new SongScanCallback(this));
                return;
            }
            showMedia(files);
        }
    }

    /**
     * Binds visibleItems rows and acts as the listener for every row checkbox and every row click,
     * writing selections into the outer fragment's state.
     */
    public class MusicSelectAdapter extends RecyclerView.Adapter implements
            View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public LayoutInflater inflater;

        public MusicSelectAdapter(Context context, SongScanCallback callback) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            SelectItemHolder vh = (SelectItemHolder) holder;
            VideoPlayListBean bean = visibleItems.get(position);
            vh.title.setText(bean.name);
            if (!videoTab) {
                vh.subtitle.setText(bean.artist);
            }
            // Recycled holders still carry the previous bean as the checkbox tag, so setChecked
            // with the listener attached would toggle that old item.
            vh.checkBox.setOnCheckedChangeListener(null);
            vh.checkBox.setChecked(selectedSet.contains(bean));
            vh.checkBox.setOnCheckedChangeListener(this);
            // Checkbox tag holds the bean and row tag holds the checkbox, so a row click toggles
            // the box and goes through onCheckedChanged.
            vh.checkBox.setTag(bean);
            vh.itemView.setTag(vh.checkBox);
            vh.itemView.setOnClickListener(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return new SelectItemHolder(inflater.inflate(
                    R.layout.music_select_item, parent, false));
        }

        /**
         * Adds or removes the row's bean and moves selectedCount by one, then syncs select-all.
         * Example: with 4 visible rows and a count of 3, checking a fourth gives 4 >= 4, so
         * select-all becomes checked; unchecking any row while it is checked clears it.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            VideoPlayListBean bean = (VideoPlayListBean) buttonView.getTag();
            // A checkbox never bound to a bean has no tag, so there is nothing to select.
            if (bean == null) {
                return;
            }
            int count = selectedCount;
            if (isChecked) {
                ++count;
                selectedSet.add(bean);
            } else {
                --count;
                selectedSet.remove(bean);
            }
            selectedCount = count;
            if (!isChecked && selectAllCheckBox.isChecked() && selectedCount < visibleItems.size()) {
                selectAllCheckBox.setOnCheckedChangeListener(null);
                selectAllCheckBox.setChecked(false);
                selectAllCheckBox.setOnCheckedChangeListener(MusicSelectFragment.this);
            } else if (isChecked
                    && !selectAllCheckBox.isChecked()
                    && selectedCount >= visibleItems.size()) {
                selectAllCheckBox.setOnCheckedChangeListener(null);
                selectAllCheckBox.setChecked(true);
                selectAllCheckBox.setOnCheckedChangeListener(MusicSelectFragment.this);
            }
            ((MusicSelectActivity) getActivity()).updateSelectedCount();
        }

        @Override
        public void onClick(View v) {
            // The row's tag is its checkbox, set in onBindViewHolder.
            CheckBox cb = (CheckBox) v.getTag();
            cb.toggle();
        }
    }

    /**
     * In video mode the subtitle is hidden and the title is centered vertically; this cast
     * requires the title's parent to be a RelativeLayout.
     */
    public class SelectItemHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final CheckBox checkBox;

        public SelectItemHolder(View itemView) {
            super(itemView);
            View view = itemView;
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            checkBox = view.findViewById(R.id.music_check);
            if (videoTab) {
                subtitle.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Handles the select-all box. selectedCount moves by how much the set actually grew or shrank,
     * so items selected earlier are not counted twice. Example: 2 of 5 visible already selected,
     * so checking adds 3 and the count rises by 3.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int selectedBefore = selectedSet.size();
        if (isChecked) {
            selectedSet.addAll(visibleItems);
            selectedCount += selectedSet.size() - selectedBefore;
        } else {
            selectedSet.removeAll(visibleItems);
            selectedCount -= selectedBefore - selectedSet.size();
        }
        // Rebinds every row so each checkbox reflects the set.
        adapter.notifyDataSetChanged();
        ((MusicSelectActivity) getActivity()).updateSelectedCount();
    }

    /**
     * Clicks on the select-all row toggle its checkbox, which then runs onCheckedChanged.
     */
    @Override
    public void onClick(View v) {
        selectAllCheckBox.toggle();
    }
}
