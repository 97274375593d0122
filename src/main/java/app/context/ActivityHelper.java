package app.context;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bridania.xdplayer.activities.SimpleFragmentActivity;
import com.bridania.xdplayer.application.XPlayerApplication;

import app.billing.CloseDialogClickListener;
import app.billing.DelegatingClickListener;
import app.billing.DialogClickListener;
import app.billing.DismissClickListener;
import app.billing.DismissOrientationListener;
import app.billing.FileExplorerClickListener;
import app.billing.PurchaseChoiceListener;
import app.billing.PurchaseController;
import app.billing.ThemeDialogClickListener;
import app.playlist2.Analytics;
import app.playlist2.PermissionUtils;

import player.videoplayer.xdplayer.R;

/**
 * The app's own statics that many screens call: the per-activity setup, the storage permission
 * gate, the remove-ads ("VIP") dialog and the purchase-failed dialog. None of them grants
 * anything: buying and restoring go through PurchaseController.
 */
public final class ActivityHelper {

    /**
     * Per-activity setup, run right after super.onCreate. It puts the language chosen in the app's
     * settings on the activity's resources, so a screen that is not a BaseActivity (the splash,
     * the music player) shows its texts in that language too.
     */
    public static void applyLanguage(Activity activity) {
        XPlayerApplication application = XPlayerApplication.instance;
        if (activity != null && application != null) {
            XPlayerApplication.applyLocale(activity.getResources(), application.appLocale);
        }
    }

    /**
     * Storage permission gate. Returns true when write access to storage is held. Otherwise it
     * opens the permission screen (SimpleFragmentActivity, mode 2) for a result and returns false;
     * the screen answers RESULT_OK under requestCode once access has been granted.
     */
    public static boolean ensureStoragePermission(Activity activity, int requestCode) {
        if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("_mode", 2);
        activity.startActivityForResult(intent, requestCode);
        return false;
    }

    /**
     * Shows the remove-ads ("VIP") dialog. Its buy button (id btn_iab) runs onBuy, which starts
     * the purchase; the dialog itself changes nothing. With premium true the user already has ad
     * removal: the buy button is hidden and the dialog offers the themes page instead. The screen
     * keeps its current orientation while the dialog is up.
     */
    public static void showVipDialog(Activity activity, View.OnClickListener onBuy, boolean premium) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Saved before the lock so the dismiss listener can put it back.
        int oldOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_vip, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogLight).setView(view).create();
        dialog.setOnDismissListener(new DismissOrientationListener(activity, oldOrientation));

        TextView title = (TextView) view.findViewById(R.id.vip_title);
        TextView buyButton = (TextView) view.findViewById(R.id.btn_iab);
        View themesButton = view.findViewById(R.id.vip_themes);
        if (premium) {
            title.setText(R.string.vip_title_premium);
            buyButton.setVisibility(View.GONE);
            // The themes page lives in the explorer's body; other hosts get no shortcut.
            if (activity instanceof SingleFragmentActivity) {
                themesButton.setVisibility(View.VISIBLE);
                themesButton.setOnClickListener(new ThemeDialogClickListener((FragmentActivity) activity, dialog, FileExplorerActivity.lastTitle));
            } else {
                themesButton.setVisibility(View.GONE);
            }
        } else {
            title.setText(R.string.vip_title);
            themesButton.setVisibility(View.GONE);
            // The store's price is shown once the price query has answered.
            String price = PurchaseController.skuPrice;
            if (price != null) {
                buyButton.setText(activity.getString(R.string.vip_remove_ads_price, price));
            } else {
                buyButton.setText(R.string.vip_remove_ads);
            }
            buyButton.setOnClickListener(new DialogClickListener(activity, onBuy, dialog));
        }
        view.findViewById(R.id.vip_close).setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
        Analytics.logEvent(FileExplorerActivity.lastTitle, premium ? "VIPDialog/ShowPremium" : "VIPDialog/Show");
    }

    /**
     * Shows the purchase-failed dialog: try again (starts the purchase flow once more through the
     * controller), restore purchases (only on the explorer screen, whose controller it uses) and
     * close. forThemes picks the message of the theme page, where the locked themes stay locked.
     */
    public static void showPurchaseFailedDialog(Activity activity, PurchaseController controller, boolean forThemes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_purchase_failed, null);
        ((TextView) view.findViewById(R.id.purchase_failed_message))
                .setText(forThemes ? R.string.purchase_failed_themes : R.string.purchase_failed_ads);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight).setView(view);
        if (controller != null) {
            // Retry starts the flow again under the request code of the flow that failed.
            final int requestCode = controller.requestCode;
            final PurchaseChoiceListener retry = new PurchaseChoiceListener(activity, controller);
            builder.setPositiveButton(R.string.retry, new DelegatingClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    retry.onClick(dialogInterface, requestCode);
                }
            }));
        }
        AlertDialog dialog = builder.create();
        View restore = view.findViewById(R.id.purchase_failed_restore);
        if (activity instanceof FileExplorerActivity) {
            // Results show as a snackbar inside the dialog; it closes once ad removal is restored.
            restore.setOnClickListener(new FileExplorerClickListener(activity, dialog, view));
        } else {
            restore.setVisibility(View.GONE);
        }
        view.findViewById(R.id.purchase_failed_close).setOnClickListener(new CloseDialogClickListener(dialog));
        dialog.show();
    }
}
