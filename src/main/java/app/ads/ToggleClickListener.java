/*
 * An abstract click listener that also reports an on/off state through onStateChanged, leaving
 * onClick to subclasses.
 */
package app.ads;

import android.view.View;

public abstract class ToggleClickListener implements View.OnClickListener {
  public abstract void onStateChanged(boolean on);
}
