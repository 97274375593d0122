package app.music.ui;

import android.app.Dialog;
import android.preference.PreferenceManager;

import app.context.AppContext;
import app.playlist2.ColoredProgressDialog;
import app.playlist2.mail.Session;
import player.videoplayer.xdplayer.R;

/**
 * Base of the PIN screens: "forgot PIN" mails the stored PIN to the recovery address that
 * EmailFragment saved, with a progress dialog while the mail service answers.
 * EmailReportCallback turns the answer into a message and closes the dialog.
 */
public abstract class EmailFragmentBase extends BaseThemedFragment {
    public Dialog progressDialog;

    /**
     * Null until EmailFragment has stored a PIN together with its address.
     */
    public static String getSavedPin() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                .getString("_pin", null);
    }

    /**
     * Mails the stored PIN to the stored address. Without an address nothing is sent and the
     * address error is shown at once.
     */
    public void sendPinByEmail() {
        if (!isAlive()) return;
        EmailReportCallback callback = new EmailReportCallback(this);
        String email = EmailFragment.getSavedEmail();
        String pin = getSavedPin();
        if (email == null || pin == null) {
            callback.showSendError(false);
            return;
        }
        ColoredProgressDialog dialog = new ColoredProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.email_sending));
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
        new Session(getActivity()).sendPin(email, pin, callback);
    }
}
