package app.playlist2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.TimeZone;

import app.context.AppContext;
import player.videoplayer.xdplayer.R;

/**
 * Builds a feedback email from the typed text plus app and device details, then closes the dialog.
 */
public final class FeedbackClickListener implements View.OnClickListener {
    public final Activity $activity;
    public final DialogInterface.OnCancelListener $cancelListener;
    public final AlertDialog $dialog;
    public final EditText $editText;
    public final NamedItem $provider;

    public FeedbackClickListener(EditText editText, Activity activity, NamedItem namedItem, AlertDialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        this.$editText = editText;
        this.$activity = activity;
        this.$provider = namedItem;
        this.$dialog = dialog;
        this.$cancelListener = onCancelListener;
    }

    @Override
    public void onClick(View view) {
        String providerTitle;
        String feebackContent = this.$editText.getText().toString();
        Activity activity = this.$activity;
        // Subject starts with the text length, e.g. "(12)" followed by the subject resource.
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        sb.append(feebackContent.length());
        sb.append(')');
        sb.append(this.$activity.getResources().getString(R.string.feedback_subject));
        String subject = sb.toString();
        NamedItem namedItem = this.$provider;
        if (namedItem != null) {
            providerTitle = namedItem.getPlaybackInfo();
        } else {
            providerTitle = null;
        }
        String versionName = AppUtils.getVersionName(AppContext.application);
        int versionCode = AppUtils.getVersionCode(AppContext.application);
        StringBuilder sb2 = new StringBuilder();
        // Empty feedback skips the text and the blank lines, so the body starts with the app
        // version.
        if (!feebackContent.equals("")) {
            sb2.append(feebackContent);
            sb2.append("\n\n\n\n\n");
        }
        // Version line reads name, underscore, code, e.g. "1.2.0_120".
        sb2.append("XPlayer ");
        sb2.append(versionName);
        sb2.append("_");
        sb2.append(versionCode);
        sb2.append("\n\n");
        // The provider title, when given, comes before the device details.
        if (providerTitle != null) {
            sb2.append(providerTitle);
            sb2.append(',');
        }
        sb2.append("Model:");
        sb2.append(Build.MODEL);
        sb2.append(",OS:v");
        sb2.append(Build.VERSION.RELEASE);
        sb2.append(",CPU:");
        // Every ABI is followed by a comma, e.g. "[arm64-v8a,armeabi-v7a,]".
        if (Build.SUPPORTED_ABIS != null) {
            sb2.append('[');
            for (String abi : Build.SUPPORTED_ABIS) {
                sb2.append(abi);
                sb2.append(',');
            }
            sb2.append(']');
        }
        sb2.append(",ScreenSize:");
        sb2.append(activity.getResources().getDisplayMetrics().widthPixels);
        sb2.append("x");
        sb2.append(activity.getResources().getDisplayMetrics().heightPixels);
        sb2.append(",Screen density:");
        sb2.append(activity.getResources().getDisplayMetrics().densityDpi);
        sb2.append(",Total Memory:");
        // Memory figures are in mebibytes as floats, e.g. 268435456 bytes gives 256.0.
        sb2.append(((float) Runtime.getRuntime().totalMemory()) / 1024.0f / 1024.0f);
        sb2.append(",Free Memory:");
        sb2.append(((float) Runtime.getRuntime().freeMemory()) / 1024.0f / 1024.0f);
        sb2.append("M,");
        sb2.append(TimeZone.getDefault().getDisplayName(false, 0));
        String content = sb2.toString();
        Intent i = new Intent("android.intent.action.SEND_MULTIPLE");
        i.setType("application/octet-stream");
        i.putExtra("android.intent.extra.EMAIL", new String[]{"support@app.example"});
        StringBuilder sb3 = new StringBuilder();
        sb3.append(subject);
        sb3.append(" ");
        sb3.append(versionName);
        // Final subject appends the version name, e.g. "(12)Feedback 1.2.0".
        String subject2 = sb3.toString();
        i.putExtra("android.intent.extra.SUBJECT", subject2);
        i.putExtra("android.intent.extra.TEXT", content);
        // Targets the named mail package only if it is enabled; otherwise any app accepting the
        // intent may be offered.
        if (AppUtils.isAppEnabled(activity, "com.google.android.gm")) {
            i.setPackage("com.google.android.gm");
            i.setFlags(268435456);
        }
        activity.startActivity(Intent.createChooser(i, subject2));
        // Dismissing does not fire cancel listeners, so the cancel listener is invoked here by
        // hand.
        this.$dialog.dismiss();
        DialogInterface.OnCancelListener onCancelListener = this.$cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(this.$dialog);
        }
    }
}
