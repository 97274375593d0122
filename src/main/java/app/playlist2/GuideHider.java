/*
 * Runnable that hides the guide view, detaches it from its parent, and stores true under the
 * "videoGuide" preference.
 */
package app.playlist2;

import android.view.View;
import android.view.ViewGroup;

public final class GuideHider implements Runnable {
   public final ViewGroup parent;
   public final View view;

   public GuideHider(View view, ViewGroup parent) {
      this.view = view;
      this.parent = parent;
   }

   @Override
   public void run() {
      // Only a visible view is handled, so a repeated run neither removes the view again nor
      // rewrites the preference.
      if (this.view.getVisibility() == View.VISIBLE) {
         this.view.setVisibility(View.GONE);
         this.parent.removeView(this.view);
         FileUtils.savePrefBoolean("videoGuide", true);
      }

   }
}
