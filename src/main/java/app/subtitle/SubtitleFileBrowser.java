/*
 * Shows a folder list, inflated from subtitle_selector, for picking a subtitle file. loadDirectory
 * fills entries in one of two ways. It lists the storage roots, or it lists a folder's
 * subdirectories and subtitle files sorted by name, with a go-up row first. It then gives the list
 * to a single FileAdapter. Clicking a folder row reloads the list. Clicking a file opens it
 * through the DialogHost reached via the listener, dismisses the dialog if one is set and logs an
 * analytics event. onDismiss reports the close to the owner only when closeOnDismiss is set.
 */
package app.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.context.AppContext;
import app.player.page.DialogHost;
import app.player.page.SubtitleCallback;
import app.playlist2.Analytics;
import app.playlist2.MediaInfoUtils;
import app.playlist2.SystemUiCompat;
import app.playlist2.ThemeUtils;
import app.utils.PreferenceUtils;

import player.videoplayer.xdplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubtitleFileBrowser implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {
    /**
     * Case-insensitive by name; it never sees a null name because the go-up row is inserted only
     * after sorting.
     */
    public final static Comparator<FileItem> NAME_ORDER = new Comparator<FileItem>() {

        @Override
        public int compare(FileItem first, FileItem second) {
            return first.name.compareToIgnoreCase(second.name);
        }
    };
    /**
     * The constructor does not set this, so it is null-checked before dismiss.
     */
    public Dialog dialog;
    /**
     * Current rows, indexed by position in onItemClick; the adapter is pointed at this list after
     * every load.
     */
    public List<FileItem> entries;
    public View rootView;
    /**
     * Defaults to false; only when true does onDismiss call owner.onDialogClosed(0).
     */
    public boolean closeOnDismiss;
    public Context context;
    public ListView listView;
    public TextView pathText;
    /**
     * Storage roots, built on the first fallback and reused by every later one.
     */
    public List<FileItem> rootEntries;
    public DialogHost owner;
    public FileBrowserListener listener;
    public FileAdapter adapter;

    public SubtitleFileBrowser(Context context, String path, FileBrowserListener listener, DialogHost listener2) {
        this.context = context;
        this.listener = listener;
        this.owner = listener2;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.subtitle_selector, null);
        this.listView = (ListView) this.rootView.findViewById(android.R.id.list);
        this.pathText = (TextView) this.rootView.findViewById(R.id.mPath);
        this.listView.setOnItemClickListener(this);
        // An invalid start path falls back to the default subtitle directory from preferences.
        if (!PreferenceUtils.isValidPath(path)) {
            path = PreferenceUtils.getDefaultSubtitleDir();
        }
        this.loadDirectory(path);
    }

    public final void loadDirectory(String path) {
        // A null path leaves the list as it was.
        if (path != null) {
            File file = new File(path);
            // A file path is reduced to its parent, so passing a subtitle's own path opens its
            // folder.
            if (!file.isDirectory()) {
                file = file.getParentFile();
            }
            // The filesystem root and any unreadable or missing folder show the storage-roots list
            // instead, so going up to '/' lands on the roots.
            if (file == null || file.getAbsolutePath().equals("/") || !file.canRead() || !file.exists() || !file.isDirectory()) {
                if (this.rootEntries == null) {
                    ArrayList<String> list = SystemUiCompat.getStorageRoots();
                    // Capacity leaves one slot for the internal storage row, which is added ahead
                    // of the volumes.
                    this.rootEntries = new ArrayList(list.size() + 1);
                    FileItem item = new FileItem();
                    item.name = AppContext.application.getString(R.string.internal_sd);
                    item.path = SystemUiCompat.INTERNAL_ROOT_PATH;
                    this.rootEntries.add(item);
                    for (String volume : list) {
                        // Null volume entries and volumes whose directory does not exist are
                        // skipped.
                        if (volume != null) {
                            File volumeFile = new File(volume);
                            if (volumeFile.exists()) {
                                FileItem volumeItem = new FileItem();
                                volumeItem.name = volumeFile.getName();
                                volumeItem.path = volumeFile.getAbsolutePath();
                                this.rootEntries.add(volumeItem);
                            }
                        }
                    }
                }
                // A copy, so a later clear() in the folder branch can't empty rootEntries.
                this.entries = new ArrayList(this.rootEntries);
                this.pathText.setText(R.string.directories);
            } else {
                // The existing list is cleared and refilled rather than replaced.
                if (this.entries == null) {
                    this.entries = new ArrayList<>();
                } else {
                    this.entries.clear();
                }
                this.pathText.setText(file.getAbsolutePath());
                // Only directories and names accepted by MediaInfoUtils.isSubtitleFile are listed.
                File[] listFiles = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file == null) {
                            return false;
                        }
                        if (file.isDirectory()) {
                            return true;
                        }
                        return MediaInfoUtils.isSubtitleFile(file.getName());
                    }
                });
                // listFiles returns null on an I/O error; the folder then shows only its go-up
                // row.
                if (listFiles != null) {
                    for (File subFile : listFiles) {
                        FileItem fileItem = new FileItem();
                        fileItem.name = subFile.getName();
                        fileItem.path = subFile.getAbsolutePath();
                        fileItem.isFile = !subFile.isDirectory();
                        this.entries.add(fileItem);
                    }
                }
                // Folders and files are mixed and ordered only by name, e.g. 'a.srt', 'Movies',
                // 'z.ass'.
                Collections.sort(this.entries, NAME_ORDER);
                file = file.getParentFile();
                if (file != null) {
                    FileItem item4 = new FileItem();
                    // A null name marks the go-up row: FileAdapter draws it with folder_up, and
                    // onItemClick treats it as a folder because isFile is false.
                    item4.name = null;
                    item4.path = file.getAbsolutePath();
                    this.entries.add(0, item4);
                }
            }
            // The first load creates and attaches the adapter; later loads only swap its items
            // without notifyDataSetChanged, which is why onItemClick sets the adapter again.
            if (this.adapter == null) {
                this.adapter = new FileAdapter(this.context, this.entries);
                this.listView.setAdapter(this.adapter);
                return;
            }
            this.adapter.items = this.entries;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View cardView, int position, long id) {
        // Position maps straight into entries, which is the list the adapter was last given.
        FileItem path = this.entries.get(position);
        if (!path.isFile) {
            this.loadDirectory(path.path);
            if (this.adapter != null) {
                // Re-setting the adapter forces the ListView to rebind to the swapped rows.
                this.listView.setAdapter(this.adapter);
            }
        } else if (this.listener != null) {
            String selectedPath = path.path;
            // The listener must be an app.player.page.SubtitleCallback, otherwise this cast throws.
            DialogHost host = ((SubtitleCallback) this.listener).controller;
            // When the host has finished, no subtitle is opened, but the dialog is still dismissed
            // and the event logged.
            if (!host.finished) {
                host.openSubtitle(selectedPath, false, true, 0);
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            Analytics.logEvent("Subtitle", "OpenFrom/Ok");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (closeOnDismiss) {
            if (this.owner != null) {
                ((DialogHost) this.owner).onDialogClosed(0);
            }
        }
    }

    /**
     * Has no methods; onItemClick casts the listener to SubtitleCallback to reach its controller.
     */
    public interface FileBrowserListener {
    }

    /**
     * One row: a null name means the go-up link, and isFile is false for folders and storage
     * roots.
     */
    public static class FileItem {
        public String name;
        public String path;
        public boolean isFile;

        public FileItem() {
        }
    }

    public static class FileAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<FileItem> items;

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's name, which is null for the go-up row; onItemClick reads entries
            // instead.
            return this.items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        public FileAdapter(Context context, List<FileItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Row views are inflated once and recycled; the holder in the tag caches the label and
            // icon lookups.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.subtitle_selector_item, parent, false);
                holder = new ItemViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            FileItem fileItem = this.items.get(position);
            if (fileItem.name == null) {
                holder.label.setText(R.string.folder_up);
                // Normal rows set their color again below, so a recycled view does not keep the
                // accent color.
                holder.label.setTextColor(ThemeUtils.resolveThemeColor(this.inflater.getContext(), R.attr.colorAccent));
                holder.icon.setImageResource(R.drawable.ic_return_parent);
            } else {
                holder.label.setText(fileItem.name);
                // White at alpha 0xcc (204 of 255), about 80% opaque.
                holder.label.setTextColor(0xccffffff);
                holder.icon.setImageResource(fileItem.isFile ? R.drawable.ic_srt_file : R.drawable.ic_subtitle_folder);
            }
            return convertView;
        }

        public class ItemViewHolder {

            public TextView label;
            public ImageView icon;

        }
    }
}
