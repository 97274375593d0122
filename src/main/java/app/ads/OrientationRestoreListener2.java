/*
 * On popup dismissal, sets the activity's requested orientation to the value stored at
 * construction, so an orientation lock applied while the popup was showing is lifted.
 */
package app.ads;

import android.app.Activity;
import android.widget.PopupWindow;

public final class OrientationRestoreListener2 implements PopupWindow.OnDismissListener {
  public final Activity activity;
  public final int orientation;

  public OrientationRestoreListener2(Activity activity, int orientation) {
    this.activity = activity;
    this.orientation = orientation;
  }// OrientationRestoreListener2.OrientationRestoreListener2() ends.

  @Override
  public void onDismiss() {
    activity.setRequestedOrientation(orientation);
  } // OrientationRestoreListener2.onDismiss() ends.
} // class OrientationRestoreListener2 ends.
