/*
 * Caches child views of a root view by id in a SparseArray, so repeated lookups skip findViewById.
 */
package app.playlist2;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {
   public View root;
   public SparseArray<View> views;

   public ViewHolder(View root) {
      if (this.views == null) {
         this.views = new SparseArray<>();
      }

      this.root = root;
   }

   public <T extends View> T findCachedView(int id) {
      // Non-positive ids return null without any lookup.
      if (id <= 0) {
         return null;
      } else {
         View view = this.views.get(id);
         if (view == null) {
            view = this.root.findViewById(id);
            // Ids not found are not cached, so they are searched again on each call.
            if (view != null) {
               this.views.put(id, view);
            }
         }

         // Unchecked cast; a mismatched type fails with ClassCastException at the caller's
         // assignment.
         return (T) view;
      }
   }

   public TextView findTextView(int id) {
      return (TextView)this.findCachedView(id);
   }
}
