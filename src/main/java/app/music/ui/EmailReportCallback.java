/*
 * Shows the user the outcome of an email send made from an email fragment. Both callbacks first
 * dismiss the fragment's progress dialog, then show an alert only while the fragment is alive. A
 * successful send shows the saved address and a sent notice. A failure shows a server, network or
 * address error. For an address error the button opens a mail composer prefilled with the saved
 * email and a derived user ID, so the user can report the problem.
 */
package app.music.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import app.playlist2.AppUtils;
import app.playlist2.mail.Session;
import player.videoplayer.xdplayer.R;

public class EmailReportCallback implements Session.Callback {

    public final EmailFragmentBase fragment;

    public EmailReportCallback(EmailFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSendResult(boolean result) {
        // The progress dialog is dismissed even when the fragment is no longer alive, so it is
        // closed whatever happens next.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        // The alert is built on the fragment's activity, so it is shown only while the fragment is
        // alive.
        if (fragment.isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(result ? R.string.email_sent_title: R.string.email_wrong_server);
            String msg;
            if (!result) {
                msg = fragment.getString(R.string.email_wrong_server_desc);
            } else {
                // The success text is the pin_has_sent string filled with the saved email, a blank
                // line, then email_sent_desc. Locale.ENGLISH keeps the format independent of the
                // device locale.
                msg = String.format(Locale.ENGLISH, "%s\n\n%s", fragment.getString(R.string.pin_has_sent, EmailFragment.getSavedEmail()), fragment.getString(R.string.email_sent_desc));
            }
            builder.setMessage(msg);
            // The alert is not cancelable, so it closes only through its OK button.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    @Override
    public void showSendError(final boolean networkError) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (fragment.isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(networkError ? R.string.email_wrong_net: R.string.email_wrong_email);
            builder.setMessage(networkError ? R.string.email_wrong_net_desc: R.string.email_wrong_email_desc);
            // On a network error the button reads OK and its listener does nothing. Otherwise it
            // reads contact_us and builds the report below.
            builder.setPositiveButton(networkError ? R.string.ok : R.string.contact_us, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (!networkError) {
                        Activity activity = fragment.getActivity();
                        String preDeviceId = EmailFragment.getSavedEmail();
                        String email = EmailFragment.getSavedEmail();
                        StringBuilder stringBuilder = new StringBuilder();
                        // The saved email is used twice: prefixed with "email=" as the first
                        // argument to buildUserId, and as its second argument. The User ID line is
                        // added only when buildUserId returns non-null.
                        String deviceId = "email=" + preDeviceId;
                        stringBuilder.append("Email:");
                        stringBuilder.append(preDeviceId);
                        stringBuilder.append('\n');
                        String userIdInfo = Session.buildUserId(deviceId, email);
                        if (userIdInfo != null) {
                            stringBuilder.append("User ID:");
                            stringBuilder.append(userIdInfo);
                            stringBuilder.append('\n');
                        }
                        // 构建意图
                        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                        intent.setType("application/octet-stream");
                        intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                        intent.putExtra("android.intent.extra.SUBJECT", "Can not send email successfully");
                        intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString());
                        // If the Gmail app is enabled, the intent is pinned to that package with
                        // FLAG_ACTIVITY_NEW_TASK. It is still wrapped in a chooser below.
                        if (AppUtils.isAppEnabled(activity, "com.google.android.gm")) {
                            intent.setPackage("com.google.android.gm");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Started from the fragment's activity, with the chooser titled the same
                        // as the subject.
                        activity.startActivity(Intent.createChooser(intent, "Can not send email successfully"));
                    }
                }
            });
            builder.show();
        }
    }
}
