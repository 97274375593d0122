/*
 * Send handler for a feedback dialog. It builds a subject and a body holding the typed text, app
 * version, optional item info and device details. It then opens a chooser for a multi-send intent
 * addressed to the support mailbox. Afterwards it dismisses the dialog and calls the cancel
 * listener by hand, so a caller's follow-up, such as finishing the activity, also runs after
 * sending.
 */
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

public final class FeedbackClickListener implements View.OnClickListener {
    public final Activity activity;
    public final DialogInterface.OnCancelListener cancelListener;
    public final AlertDialog dialog;
    public final EditText editText;
    public final NamedItem provider;

    public FeedbackClickListener(EditText editText, Activity activity, NamedItem namedItem, AlertDialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        this.editText = editText;
        this.activity = activity;
        this.provider = namedItem;
        this.dialog = dialog;
        this.cancelListener = onCancelListener;
    }

    @Override
    public void onClick(View view) {
        String providerTitle;
        String feebackContent = this.editText.getText().toString();
        Activity activity = this.activity;
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        // The subject starts with the typed length in parentheses: 12 typed characters give "(12)"
        // followed by the feedback subject string.
        sb.append(feebackContent.length());
        sb.append(')');
        sb.append(this.activity.getResources().getString(R.string.feedback_subject));
        String subject = sb.toString();
        NamedItem namedItem = this.provider;
        if (namedItem != null) {
            providerTitle = namedItem.getPlaybackInfo();
        } else {
            providerTitle = null;
        }
        // The lookups go through the application context and can yield null and -1 if package info
        // cannot be loaded.
        String versionName = AppUtils.getVersionName(AppContext.application);
        int versionCode = AppUtils.getVersionCode(AppContext.application);
        StringBuilder body = new StringBuilder();
        // Typed text comes first, followed by blank lines; an empty entry leaves only the
        // diagnostics.
        if (!feebackContent.equals("")) {
            body.append(feebackContent);
            body.append("\n\n\n\n\n");
        }
        body.append("XPlayer ");
        body.append(versionName);
        body.append("_");
        body.append(versionCode);
        body.append("\n\n");
        // Item info appears only when a provider was given and it returned non-null.
        if (providerTitle != null) {
            body.append(providerTitle);
            body.append(',');
        }
        body.append("Model:");
        body.append(Build.MODEL);
        body.append(",OS:v");
        body.append(Build.VERSION.RELEASE);
        body.append(",CPU:");
        if (Build.SUPPORTED_ABIS != null) {
            body.append('[');
            // Each ABI is followed by a comma, so two ABIs read as "[arm64-v8a,armeabi-v7a,]".
            for (String abi : Build.SUPPORTED_ABIS) {
                body.append(abi);
                body.append(',');
            }
            body.append(']');
        }
        body.append(",ScreenSize:");
        body.append(activity.getResources().getDisplayMetrics().widthPixels);
        body.append("x");
        body.append(activity.getResources().getDisplayMetrics().heightPixels);
        body.append(",Screen density:");
        body.append(activity.getResources().getDisplayMetrics().densityDpi);
        body.append(",Total Memory:");
        // These Runtime figures are this process's heap sizes in megabytes as floats, not device
        // RAM.
        body.append(((float) Runtime.getRuntime().totalMemory()) / 1024.0f / 1024.0f);
        body.append(",Free Memory:");
        body.append(((float) Runtime.getRuntime().freeMemory()) / 1024.0f / 1024.0f);
        body.append("M,");
        body.append(TimeZone.getDefault().getDisplayName(false, 0));
        String content = body.toString();
        Intent i = new Intent("android.intent.action.SEND_MULTIPLE");
        i.setType("application/octet-stream");
        i.putExtra("android.intent.extra.EMAIL", new String[]{"support@app.example"});
        String fullSubject = subject + " " + versionName;
        i.putExtra("android.intent.extra.SUBJECT", fullSubject);
        i.putExtra("android.intent.extra.TEXT", content);
        // The mail package named here is pinned only when it is installed and enabled; otherwise
        // the chooser offers any app that matches the intent.
        if (AppUtils.isAppEnabled(activity, "com.google.android.gm")) {
            i.setPackage("com.google.android.gm");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(Intent.createChooser(i, fullSubject));
        this.dialog.dismiss();
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            // dismiss() does not fire OnCancelListener, so the listener is invoked directly with
            // this dialog.
            onCancelListener.onCancel(this.dialog);
        }
    }
}
