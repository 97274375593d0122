/*
 * Fragment that lists the internal storage root followed by each existing removable storage root,
 * for the user to pick and open in the file explorer. Loading runs on a worker thread through
 * DirectoryLoadTask, which posts the built list back through the handler. The handler swaps in the
 * list, refreshes the adapter only while a view exists, and stops the pull-to-refresh spinner. A
 * load starts in onCreate and again on each swipe-to-refresh. Tapping a row calls the activity's
 * openFolder with that row's path.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.context.AppContext;
import app.util.ViewInflater;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import java.util.List;

import player.videoplayer.xdplayer.R;

/**
 * Shows a list of directories available for browsing.
 * This will be the internal storage root and all detected removable paths.
 */
public class DirectoryListFragment extends BaseThemedFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created on the current thread's looper in onCreate; DirectoryLoadTask sends its result here,
     * so the list is replaced on that thread rather than on the worker.
     */
    public Handler handler;

    /**
     * Null until the first load completes; each load replaces the whole list instead of editing
     * it.
     */
    public List<DirectoryItem> directories;

    public DirectoryAdapter adapter;

    public SwipeRefreshLayout refreshLayout;

    public ActionBar actionBar;

    /**
     * True only between onCreateView and onDestroyView; the handler checks it before notifying the
     * adapter.
     */
    public boolean viewCreated;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // Results that arrive after the fragment is no longer alive are dropped.
                if (!isAlive()) {
                    return;
                }
                super.handleMessage(msg);
                // A message without an object is ignored, leaving the current list and the spinner
                // untouched.
                if (msg.obj != null) {
                    directories = (List<DirectoryItem>) msg.obj;
                    if (viewCreated) {
                        adapter.notifyDataSetChanged();
                    }
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        };

        // Init adapter
        adapter = new DirectoryAdapter();

        // Load
        if (directories == null) {
            // The label is resolved from resources here and handed to the worker as a plain
            // string.
            final String internalLabel = getString(R.string.internal_sd);
            new Thread(new DirectoryLoadTask(this, internalLabel)).start();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list_refresh, container, false);

        // Refresh
        refreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        // Enabled explicitly so the swipe gesture reaches onRefresh through the listener set next.
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);

        // Adapter
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.application));
        recyclerView.setAdapter(adapter);

        // Toolbar
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Sets the host activity's action bar to a back-arrow bar titled with the directories
        // string and no subtitle; the cast above requires the host to be an AppCompatActivity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.directories);

        // Set options menu visibility
        setHasOptionsMenu(true);
        viewCreated = true;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared together with the refresh view, so later load results only update the list data.
        // The next onCreateView binds the same adapter, which then reads the latest list.
        viewCreated = false;
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Starts a fresh load; the spinner stays on until the handler receives the new list.
        final String internalLabel = getString(R.string.internal_sd);
        new Thread(new DirectoryLoadTask(this, internalLabel)).start();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (!isAlive()) {
            return false;
        }
        // Home acts as back unless the fragment is inactive; false is returned in every case, so
        // the event is never reported as consumed here.
        if (item.getItemId() == android.R.id.home) {
            if (!inactive) {
                getActivity().onBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null once the view is destroyed; otherwise any running spinner is stopped so it is not
        // still spinning when the page returns.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        // Hides the explorer's bottom tabs while this page shows and records this page's name in
        // the activity's static lastTitle before calling super.
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(true);
        }
        FileExplorerActivity.lastTitle = "StorageChooserPage";
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Do not inflate any menu
    }

    /**
     * One row: a storage root path, its display label, and whether it is a removable root. It is
     * an inner class, so instances are created through a fragment instance, as DirectoryLoadTask
     * does.
     */
    public class DirectoryItem {

        public String path;

        public String label;

        public boolean isSdCard;

        public DirectoryItem(final String path, final String label, final boolean isSdCard) {
            this.path = path;
            this.label = label;
            this.isSdCard = isSdCard;
        }
    }

    public class DirectoryViewHolder extends RecyclerView.ViewHolder {

        public DirectoryViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
            iconView = itemView.findViewById(R.id.icon);
        }

        /**
         * Display name of the directory.
         */
        public final TextView nameView;

        /**
         * Second line, showing the label of an SD card.
         */
        public final TextView countView;

        /**
         * Folder icon.
         */
        public final ImageView iconView;
    }

    public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * Reports zero rows before the first load, so the adapter can be attached before any data
         * exists.
         */
        @Override
        public int getItemCount() {
            return directories != null ? directories.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new DirectoryViewHolder(ViewInflater.inflate(parent, R.layout.item_explorer_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final DirectoryItem item = directories.get(position);
            final DirectoryViewHolder dirHolder = (DirectoryViewHolder) holder;
            // Removable roots show a fixed SD card title with the root's folder name on the second
            // line; the internal root shows its label alone with the second line hidden. Both
            // branches set visibility because holders are recycled.
            if (item.isSdCard) {
                dirHolder.countView.setVisibility(View.VISIBLE);
                dirHolder.nameView.setText(R.string.sd_card);
                dirHolder.countView.setText(item.label);
            } else {
                dirHolder.nameView.setText(item.label);
                dirHolder.countView.setVisibility(View.GONE);
            }
            dirHolder.iconView.setImageResource(item.isSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder);
            // The row's item is stored as the tag so the one shared click listener can tell which
            // root was tapped.
            dirHolder.itemView.setTag(item);
            dirHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (!isAlive()) {
                return;
            }
            // Opens the tapped path in the explorer activity with both flags true; this cast
            // requires the host to be a FileExplorerActivity.
            if (view.getTag() instanceof DirectoryItem) {
                ((FileExplorerActivity) getActivity()).openFolder(((DirectoryItem) view.getTag()).path, true, true);
            }
        }
    }
}
