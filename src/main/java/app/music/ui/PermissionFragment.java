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

import app.context.AppContext;
import app.playlist2.FileUtils;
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
     * needsPermission is true only when askedBefore is false and either there is no host or
     * e.j.e.a.m returns false for the permission. In that case the button opens app settings
     * instead of requesting.
     */
    public final void updatePermissionViews() {
        boolean z;
        if (!askedBefore) {
            e.o.a.h_2 host = this.B;
            z = host == null || !e.j.e.a.m(((e.o.a.d_2.a) host).this$0, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            z = false;
        }
        this.needsPermission = z;
        if (this.needsPermission) {
            this.descView.setVisibility(0);
            this.iconView.setImageResource(R.mipmap.permission_setting);
            this.buttonView.setText(R.string.open_setting);
            return;
        }
        this.descView.setVisibility(8);
        this.iconView.setImageResource(R.drawable.permission_icon);
        this.buttonView.setText(R.string.allow);
    }

    /**
     * proceeded is set first, so later n0 and o0 calls do nothing more.
     */
    public final void proceedAfterPermission() {
        this.proceeded = true;
        Activity activity = n();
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
    public void n0(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled, the low 16 bits of the code sent from onClick.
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
    public void o0() {
        FileExplorerActivity.lastTitle = "Permission";
        super.o0();
        // Checked again on each o0 call, since the permission may have been granted from the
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
        if (N0() && v.getId() == R.id.permission_button) {
            if (needsPermission) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", v().getPackageName(), null));
                // If starting the settings screen throws, the exception is only printed and the
                // screen stays.
                try {
                    K0(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String[] permissions = PermissionUtils.WRITE_STORAGE_PERMISSION;
                e.o.a.h_2 pm = B;
                if (pm == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                e.o.a.d_2 activity = ((e.o.a.d_2.a) pm).this$0;
                if (activity == null) {
                    throw null;
                }
                e.o.a.d_2.v(2);
                try {
                    activity.t_2 = true;
                    // The code packs (activity.u(this) + 1) into the upper 16 bits and 2 into the
                    // lower: index 0 gives 65536 + 2 = 65538.
                    e.j.e.a.l(activity, permissions, ((activity.u(this) + 1) << 16) + 2);
                } finally {
                    activity.t_2 = false;
                }
            }
        }
    }

    @Override
    public void U(Bundle savedInstanceState) {
        super.U(savedInstanceState);
        // Defaults to true, so before any answer the Allow button is shown, not the settings one.
        askedBefore = FileUtils.getPrefBoolean("oe4G9f5C", true);
    }

    @Override
    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        e.b.k.d_2 supportActionBar = ((e.b.k.m_2) n()).B();
        supportActionBar.o(false);
        supportActionBar.p(false);
        supportActionBar.u(null);
        supportActionBar.v(R.string.app_name);
        E0(true);
        descView = view.findViewById(R.id.permission_desc);
        buttonView = view.findViewById(R.id.permission_button);
        iconView = view.findViewById(R.id.permission_icon);
        buttonView.setOnClickListener(this);
        return view;
    }
}
