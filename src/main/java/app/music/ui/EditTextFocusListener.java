/*
 * Opens the soft keyboard for the wrapped edit text each time it gains focus; losing focus does
 * nothing.
 */
package app.music.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.playlist2.FileUtils;

public class EditTextFocusListener implements View.OnFocusChangeListener {
   public final AppCompatEditText editText;

   public EditTextFocusListener(PlaylistFragment fragment, AppCompatEditText editText) {
      this.editText = editText;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
         // Posting defers the keyboard request until the view's already queued work has run.
         this.editText.post(new Runnable() {
            @Override
            public final void run() {
               FileUtils.toggleKeyboard(editText, true);
            }
         });
      }

   }
}
