/*
 * Shows a refreshable list of folders whose entries can be toggled in or out of a stored per-type
 * scan list. onCreate builds a main-thread Handler and the adapter, then starts a FileListLoader
 * thread; a list arriving in a message replaces folderItems and, once onCreateView has set
 * viewReady, refreshes the RecyclerView. Each tap in the adapter edits the SharedPreferences set
 * "scanList" under "audioList" or "blackList" (chosen by isMusic) and sets listChanged. When the
 * view is destroyed with listChanged set, music mode marks a rescan as needed and other modes post
 * a Flag event.
 */
package app.music.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import org.greenrobot.eventbus.EventBus;

import app.context.AppContext;
import app.playlist.PathCollator;
import app.playlist2.Flag;
import app.playlist2.ThemeManager;
import app.playlist2.ThemeUtils;

import player.videoplayer.xdplayer.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HideListFragment extends BaseThemedFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Starts empty and is never filled here; each loader gets its own HashMap copy, so nothing a
     * loader puts in its map reaches this field.
     */
    public static final Map<String, String> scanDefaults;
    public ActionBar actionBar;
    public HideListAdapter adapter;
    public List<FolderItem> folderItems;

    public Handler handler;
    public boolean isMusic;
    public boolean listChanged;
    public SwipeRefreshLayout refreshLayout;
    public boolean viewReady;
    public boolean darkThemeEnabled;
    /**
     * Not read or written anywhere else in this class.
     */
    public Set<String> knownFolders = null;
    static {
        Map<String, String> map = new HashMap<>(3);
        scanDefaults = map;
    }

    /**
     * Returns null, not an empty set, when the key has never been stored, so every caller must
     * check for null before reading or copying.
     */
    public static Set<String> getScanList(boolean isMusic) {
        return AppContext.application.getSharedPreferences("scanList", 0).getStringSet(isMusic ? "audioList" : "blackList", null);
    }

    /**
     * Reads only the non-music "blackList" key, whatever mode a fragment instance is in, and
     * matches against the English-lowercased folder, because stored entries are lowercased on
     * write.
     */
    public static boolean isHidden(String folder) {
        if (folder == null) {
            return false;
        }
        Set<String> list = getScanList(false);
        if (list == null || !list.contains(folder.toLowerCase(Locale.ENGLISH))) {
            return false;
        }
        return true;
    }

    /**
     * Merges into the stored set rather than replacing it; for example, stored {"/a"} plus {"/B"}
     * saves {"/a", "/b"}. A null argument writes nothing.
     */
    public static void saveScanList(Set<String> listItems, boolean isAudio) {
        if (listItems != null) {
            Set<String> existing = getScanList(isAudio);
            // Copies into a new set before adding, because the set returned by getStringSet must
            // not be modified in place.
            Set<String> tmp = existing == null ? new HashSet<>() : new HashSet<>(existing);
            for (String item : listItems) {
                tmp.add(item.toLowerCase(Locale.ENGLISH));
            }
            AppContext.application.getSharedPreferences("scanList", 0).edit().putStringSet(isAudio ? "audioList" : "blackList", tmp).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.isMusic = this.getArguments().getBoolean("isMusic");
        }
        // Receives the folder list produced by the loader thread
        this.handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Skips the message if the fragment is no longer alive, so a loader finishing late
                // never updates a torn-down fragment.
                if (HideListFragment.this.isAlive()) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        HideListFragment hideListFragment = HideListFragment.this;
                        hideListFragment.folderItems = (List) msg.obj;
                        // Before onCreateView has built the view, storing the list is enough, because the
                        // adapter reads folderItems when it binds.
                        if (hideListFragment.viewReady) {
                            HideListFragment.this.adapter.notifyDataSetChanged();
                        }
                        // Clears the spinner that a pull-to-refresh started, since that loader run
                        // has now delivered its list.
                        if (HideListFragment.this.refreshLayout != null && HideListFragment.this.refreshLayout.isRefreshing()) {
                            HideListFragment.this.refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        };
        this.darkThemeEnabled = ThemeManager.isDarkMode();
        this.adapter = new HideListAdapter();
        // folderItems is only set by the handler, so this is true unless a list has already
        // arrived on this instance.
        if (this.folderItems == null) {
            new Thread(new FileListLoader(this, new HashMap((Map) scanDefaults))).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // 1 is LinearLayoutManager.VERTICAL, and false keeps the normal, non-reversed order.
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.application, 1, false));
        recyclerView.setAdapter(this.adapter);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        this.refreshLayout.setEnabled(true);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setDisplayShowHomeEnabled(true);
        this.actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        this.actionBar.setSubtitle(null);
        this.actionBar.setTitle(R.string.manage_scan_list);
        setHasOptionsMenu(true);
        this.listChanged = false;
        // Set last, so the handler only calls notifyDataSetChanged once the adapter is attached to
        // this view.
        this.viewReady = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before anything else, so a list arriving after this point is stored without
        // notifying an adapter whose view is gone.
        this.viewReady = false;
        super.onDestroyView();
        if (!this.listChanged) {
            return;
        }
        // Only reports a change if a row was toggled since onCreateView reset listChanged; music
        // mode sets a stored flag, other modes post a Flag to the default EventBus.
        if (this.isMusic) {
            app.utils.PreferenceUtils.getPreferences(AppContext.application).edit().putBoolean("need_rescan", true).apply();
        } else {
            EventBus.getDefault().post(new Flag());
        }
    }

    @Override
    public void onResume() {
        // Stored in a static field of the host activity, so it lasts beyond this fragment.
        FileExplorerActivity.lastTitle = "HideList";
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Each pull starts a new thread; overlapping pulls can run several loaders, and the
        // handler keeps whichever list arrives last.
        new Thread(new FileListLoader(this, new HashMap((Map) scanDefaults))).start();
    }

    /**
     * Left empty, so no menu items are added even though onCreateView calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false on every path, so the menu event is still passed on after the back
        // navigation.
        if (!isAlive()) {
            return false;
        }
        if (item.getItemId() == android.R.id.home && !inactive) {
            getActivity().onBackPressed();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until onCreateView has run, so pausing before a view exists does nothing here.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
            this.refreshLayout.destroyDrawingCache();
            this.refreshLayout.clearAnimation();
        }
    }

    /**
     * Holds one row's path and toggle state; sorting order comes from PathCollator.compare on the
     * paths.
     */
    public class FolderItem implements Comparable {
        public boolean hidden;
        public String path;

        public FolderItem(String path, boolean hidden) {
            this.path = path;
            this.hidden = hidden;
        }

        @Override
        public int compareTo(Object obj) {
            return PathCollator.compare(this.path, ((FolderItem) obj).path);
        }
    }

    public class HideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        public int accentColor = ThemeUtils.resolveThemeColor(HideListFragment.this.getActivity(), R.attr.colorAccentLight);
        /**
         * ARGB colour int, equal to 0xFF333333; used for the "hide" label only when the dark theme
         * is off.
         */
        public int hiddenTextColor = -13421773;
        public int subTextColor = HideListFragment.this.getResources().getColor(R.color.dark_theme_home_sub_text_color);

        public HideListAdapter() {
        }

        @Override
        public void onClick(View view) {
            // The tag is the Integer position set in onBindViewHolder; the range check below
            // guards against a list replaced by a reload since the row was bound.
            if (HideListFragment.this.isAlive() && (view.getTag() instanceof Integer)) {
                int position = (Integer) view.getTag();
                List<FolderItem> itemList = HideListFragment.this.folderItems;
                if (itemList != null && position >= 0 && position < itemList.size()) {
                    FolderItem item = HideListFragment.this.folderItems.get(position);
                    // Toggle the item and store the change in the scan list
                    boolean hidden = !item.hidden;
                    item.hidden = hidden;
                    // After the flip, hidden false adds the lowercased path to the stored set, and
                    // hidden true removes it; for example, tapping a row with hidden true sets it
                    // false and adds its path.
                    if (!hidden) {
                        boolean isMusic = HideListFragment.this.isMusic;
                        String path = item.path;
                        if (path != null) {
                            Set<String> blackList = HideListFragment.getScanList(isMusic);
                            Set<String> tmp = blackList == null ? new HashSet<>() : new HashSet<>(blackList);
                            tmp.add(path.toLowerCase(Locale.ENGLISH));
                            AppContext.application.getSharedPreferences("scanList", 0).edit().putStringSet((!isMusic) ? "blackList" : "audioList", tmp).apply();
                        }
                    } else {
                        boolean isMusic = HideListFragment.this.isMusic;
                        String path = item.path;
                        if (path != null) {
                            Set<String> blackList = HideListFragment.getScanList(isMusic);
                            // Nothing to remove if the key was never stored, so no write happens
                            // in that case.
                            if (blackList != null) {
                                Set<String> tmp = new HashSet<>(blackList);
                                tmp.remove(path.toLowerCase(Locale.ENGLISH));
                                AppContext.application.getSharedPreferences("scanList", 0).edit().putStringSet((!isMusic) ? "blackList" : "audioList", tmp).apply();
                            }
                        }
                    }
                    RecyclerView.Adapter adapter = HideListFragment.this.adapter;
                    if (adapter != null) {
                        // Rebinds just the tapped row so its label, colour and strike-through
                        // follow the new state.
                        adapter.notifyItemRangeChanged(position, 1);
                    }
                    // Makes onDestroyView publish the change when the view goes away.
                    HideListFragment.this.listChanged = true;
                }
            }
        }

        @Override
        public int getItemCount() {
            List<FolderItem> itemList = HideListFragment.this.folderItems;
            if (itemList != null) {
                return itemList.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Assumes folderItems is non-null here, which holds because getItemCount returns 0
            // while it is null, so no row is bound then.
            FolderItem item = HideListFragment.this.folderItems.get(position);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.nameView.setText(item.path);
            if (item.hidden) {
                viewHolder.hideView.setText(R.string.hide);
                viewHolder.hideView.setTextColor(HideListFragment.this.darkThemeEnabled ? this.subTextColor : this.hiddenTextColor);
                // -17 is every bit except 16, the strike-through flag, so this clears
                // strike-through and keeps the other paint flags.
                viewHolder.nameView.getPaint().setFlags(viewHolder.hideView.getPaint().getFlags() & -17);
            } else {
                viewHolder.hideView.setText(R.string.show);
                viewHolder.hideView.setTextColor(this.accentColor);
                // OR with 16 sets the strike-through paint flag on the name.
                viewHolder.nameView.getPaint().setFlags(viewHolder.hideView.getPaint().getFlags() | 16);
            }
            // The position is saved on the label so onClick can find the row; it is set again on
            // every bind, so it follows recycled views.
            viewHolder.hideView.setTag(Integer.valueOf(position));
            viewHolder.hideView.setOnClickListener(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HideListFragment.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_list, parent, false));
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView hideView;
        public final TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.hideView = (TextView) itemView.findViewById(R.id.hide);
        }
    }
}
