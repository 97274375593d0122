/*
 * Process-wide singleton created on first access to InstanceHolder. Its manager field caches the
 * MoPub PersonalInfoManager, which GdprConsentTask fills in on first use.
 */
package app.playlist2;

import com.mopub.common.privacy.PersonalInfoManager;

public class ConsentManager {
   public PersonalInfoManager manager;

   public ConsentManager() {
   }

   public interface ConsentCallback {
   }

   public static final class InstanceHolder {
      public static final ConsentManager instance = new ConsentManager();
   }
}
