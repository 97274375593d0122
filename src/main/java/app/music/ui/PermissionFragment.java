package app.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import app.context.AppContext;
import app.playlist2.FileUtils;
import app.playlist2.Flag;
import app.playlist2.PermissionUtils;
import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.SimpleFragmentActivity;
import player.videoplayer.xdplayer.R;

/**
 * Asks for storage write permission, and lets the host activity continue once it is granted.
 */
public class PermissionFragment extends BaseThemedFragment implements View.OnClickListener {

    public TextView descView;
    public TextView buttonView;
    public ImageView iconView;
    public boolean askedBefore;
    public boolean proceeded;
    public boolean needsPermission;
    /**
     * Set by newInstance. Mode 2 is a permission screen pushed over the screen that needed the
     * permission: once granted, it goes back to that screen instead of finishing the activity.
     */
    public int mode;

    /**
     * Whether storage write permission is held now.
     */
    public static boolean isGranted() {
        return PermissionUtils.hasPermission(AppContext.application, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static PermissionFragment newInstance(int mode) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * needsPermission is true only when askedBefore is false and either there is no host or
     * shouldShowRequestPermissionRationale returns false for the permission. In that case the
     * button opens app settings instead of requesting.
     */
    public final void updatePermissionViews() {
        boolean needed;
        if (!askedBefore) {
            needed = !shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            needed = false;
        }
        this.needsPermission = needed;
        if (this.needsPermission) {
            this.descView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(R.mipmap.permission_setting);
            this.buttonView.setText(R.string.open_setting);
            return;
        }
        this.descView.setVisibility(View.GONE);
        this.iconView.setImageResource(R.drawable.permission_icon);
        this.buttonView.setText(R.string.allow);
    }

    /**
     * proceeded is set first, so later onRequestPermissionsResult and onResume calls do nothing
     * more.
     */
    public final void proceedAfterPermission() {
        this.proceeded = true;
        Activity activity = getActivity();
        if (mode == 2 && activity instanceof FragmentActivity) {
            // Back to the screen below, which keeps its pending work; the Flag tells it (and the
            // lists) that the storage can now be read and written.
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            EventBus.getDefault().post(new Flag(true));
            return;
        }
        // FileExplorerActivity rebuilds its views in place. SimpleFragmentActivity finishes with
        // result -1 (RESULT_OK). Any other activity just finishes.
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).initViews();
        } else if (activity instanceof SimpleFragmentActivity) {
            Activity activity1 = (SimpleFragmentActivity) activity;
            activity1.setResult(-1);
            activity1.finish();
        } else if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled, the code sent from onClick.
        if (!proceeded && requestCode == 2) {
            // 设置之前未请求过.
            askedBefore = false;
            // False is stored after any answer, so later view updates may switch to the settings
            // button.
            FileUtils.savePrefBoolean("oe4G9f5C", askedBefore);

            // Every requested permission must have been granted
            boolean result = false;
            String failure;
            // Granted only when the array is non-empty and every entry is 0 (PERMISSION_GRANTED).
            // An empty or null array counts as denied.
            if (grantResults != null && grantResults.length > 0) {
                failure = null;
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        failure = "verifyPermissions-failed: result != PackageManager.PERMISSION_GRANTED.";
                        break;
                    }
                }
                if (failure == null) {
                    Log.e("PermissionUtils", "verifyPermissions-success.");
                    result = true;
                }
            } else {
                failure = "verifyPermissions-failed: grantResults == null || grantResults.length <= 0.";
            }
            if (failure != null) {
                Log.e("PermissionUtils", failure);
            }
            if (result) {
                proceedAfterPermission();
            } else {
                updatePermissionViews();
            }
        }
    }

    @Override
    public void onResume() {
        FileExplorerActivity.lastTitle = "Permission";
        super.onResume();
        // Checked again on each onResume call, since the permission may have been granted from the
        // settings screen meanwhile.
        if (!proceeded) {
            if (PermissionUtils.hasPermission(AppContext.application, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                proceedAfterPermission();
            } else {
                updatePermissionViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isAlive() && v.getId() == R.id.permission_button) {
            if (needsPermission) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                // If starting the settings screen throws, the exception is only printed and the
                // screen stays.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String[] permissions = PermissionUtils.WRITE_STORAGE_PERMISSION;
                // Throws IllegalStateException when not attached to an activity.
                requestPermissions(permissions, 2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so before any answer the Allow button is shown, not the settings one.
        askedBefore = FileUtils.getPrefBoolean("oe4G9f5C", true);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setSubtitle(null);
        supportActionBar.setTitle(R.string.app_name);
        setHasOptionsMenu(true);
        descView = view.findViewById(R.id.permission_desc);
        buttonView = view.findViewById(R.id.permission_button);
        iconView = view.findViewById(R.id.permission_icon);
        buttonView.setOnClickListener(this);
        return view;
    }
}
