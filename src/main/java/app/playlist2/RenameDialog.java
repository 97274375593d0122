package app.playlist2;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.io.File;

import app.context.AppContext;
import player.videoplayer.xdplayer.R;

/**
 * Asks for a new name for a video file or a video folder and renames it on a worker thread. The
 * listener hears about each step on the main thread. When the file sits on an SD card that cannot
 * be written without a granted document tree, the listener is asked to get that grant (through
 * permissionHelper, with this dialog as its callback), and the rename is tried once more.
 */
public class RenameDialog implements SdCardPermissionHelper.Callback {

    public final String path;
    /**
     * The MediaFileInfo or FolderItem being renamed, handed back with the result.
     */
    public final Object item;
    public final RenameListener listener;
    public SdCardPermissionHelper permissionHelper;
    /**
     * The path that needs SD-card access; set before onRenameRequested.
     */
    public String target;
    public String newName;
    public AlertDialog dialog;

    public RenameDialog(String path, Object item, RenameListener listener) {
        this.path = path;
        this.item = item;
        this.listener = listener;
    }

    public void show(Fragment fragment) {
        if (fragment.getActivity() == null || path == null) {
            return;
        }
        final File source = new File(path);
        View content = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_rename, null, false);
        final EditText editText = content.findViewById(R.id.rename_edit);
        String oldName = source.getName();
        editText.setText(oldName);
        // A file keeps its extension selected out, so typing replaces only the base name.
        int dot = oldName.lastIndexOf('.');
        editText.setSelection(0, item instanceof MediaFileInfo && dot > 0 ? dot : oldName.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.rename);
        builder.setView(content);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.show();
        editText.addTextChangedListener(new DialogButtonTextWatcher(dialog));
        // The button's own listener keeps the dialog open while the name is refused.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString().trim();
                if (name.isEmpty() || name.contains("/")) {
                    editText.setError(editText.getContext().getString(R.string.rename_invalid));
                    return;
                }
                if (name.equals(source.getName())) {
                    dialog.dismiss();
                    return;
                }
                if (new File(source.getParentFile(), name).exists()) {
                    editText.setError(editText.getContext().getString(R.string.rename_exists));
                    return;
                }
                dialog.dismiss();
                newName = name;
                listener.onRenameStarted();
                startRename(true);
            }
        });
    }

    /**
     * askPermission is false on the retry after the SD-card grant, so a second failure is final.
     */
    public void startRename(final boolean askPermission) {
        new Thread() {
            @Override
            public void run() {
                final File source = new File(path);
                final File renamed = new File(source.getParentFile(), newName);
                // A plain rename works on internal storage; the SD card needs the granted tree.
                final boolean done = !renamed.exists()
                        && (source.renameTo(renamed) || FileUtils.renameFile(AppContext.application, source, newName));
                AppContext.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.onRenamed(path, renamed.getAbsolutePath(), item);
                        } else if (askPermission && source.exists() && MediaInfoUtils.isSdCardPath(path)) {
                            target = path;
                            listener.onRenameRequested();
                        } else {
                            listener.onRenameFailed();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onGranted() {
        listener.onRenameStarted();
        startRename(false);
    }

    @Override
    public void onDenied() {
        listener.onRenameFailed();
    }

    @Override
    public void onSkipped() {
        listener.onRenameFailed();
    }

    /**
     * The steps of one rename, always called on the main thread.
     */
    public interface RenameListener {
        void onRenameStarted();

        void onRenamed(String oldPath, String newPath, Object item);

        void onRenameFailed();

        /**
         * The rename needs SD-card access for target; the listener shows the grant prompt.
         */
        void onRenameRequested();
    }
}
