/*
 * Fingerprint authentication callback that holds its email fragment host and overrides no callback
 * methods.
 */
package app.music.ui;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class HostRef extends FingerprintManagerCompat.AuthenticationCallback {
    public final EmailFragmentBase host;

    public HostRef(EmailFragmentBase host) {
        this.host = host;
    }
}
