/*
 * Runnable that grants MoPub consent and records "EXPLICIT_YES" under gdpr_status in the consent
 * preferences. It first caches the MoPub PersonalInfoManager in the shared ConsentManager if it
 * isn't already there. Nothing happens when the context is null.
 */
package app.playlist2;

import android.content.Context;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

import app.utils.SettingsHelper;

public class GdprConsentTask implements Runnable {
   public final ConsentManager.ConsentCallback callback;
   public final Context context;
   public final ConsentManager manager;

   public GdprConsentTask(ConsentManager manager, Context context, ConsentManager.ConsentCallback callback) {
      this.manager = manager;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public void run() {
      if (this.context != null) {
         ConsentManager consentManager = this.manager;
         // The manager is fetched once and reused through the ConsentManager field on later runs.
         if (consentManager.manager == null) {
            consentManager.manager = MoPub.getPersonalInformationManager();
         }

         PersonalInfoManager infoManager = this.manager.manager;
         // If MoPub returns no manager, neither consent nor the preference is written.
         if (infoManager != null) {
            infoManager.grantConsent();
            // apply() writes the preference asynchronously, so the value is in memory immediately
            // but reaches disk later.
            SettingsHelper.getConsentPreferences(this.context).edit().putString("gdpr_status", "EXPLICIT_YES").apply();
            ConsentManager.ConsentCallback consentCallback = this.callback;
            // the callback has to be the file explorer's consent listener
            if (consentCallback != null && (FileExplorerActivity.ConsentListener) consentCallback == null) {
               throw null;
            }
         }
      }

   }
}
