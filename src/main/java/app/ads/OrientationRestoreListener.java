/*
 * Puts the activity back to the requested orientation given at construction when the popup it
 * listens to is dismissed, undoing any orientation set while it showed.
 */
package app.ads;

import android.app.Activity;
import android.widget.PopupWindow;

public final class OrientationRestoreListener implements PopupWindow.OnDismissListener {
  public final Activity activity;
  public final int orientation;

  public OrientationRestoreListener(Activity activity, int orientation) {
    this.activity = activity;
    this.orientation = orientation;
  }

  @Override
  public void onDismiss() {
    activity.setRequestedOrientation(orientation);
  } // OrientationRestoreListener.onDismiss() ends.
} // class OrientationRestoreListener ends.
