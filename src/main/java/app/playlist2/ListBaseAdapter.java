/*
 * Base adapter over a nullable items list. getView routes through getItemView to createItemView,
 * which subclasses override to build each row; by default it returns null.
 */
package app.playlist2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
   public ArrayList<T> items;

   public View createItemView(T item, int position) {
      return null;
   }

   public View getItemView(ArrayList<T> list, int position) {
      return this.createItemView(list.get(position), position);
   }

   @Override
   public int getCount() {
      ArrayList<T> list = this.items;
      int count;
      // A null list reports zero rows, so the adapter can be attached before items are assigned.
      if (list == null) {
         count = 0;
      } else {
         count = list.size();
      }

      return count;
   }

   @Override
   public Object getItem(int position) {
      return null;
   }

   @Override
   public long getItemId(int position) {
      return 0L;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // The recycled convertView isn't passed on, so every call builds its row view through
      // createItemView.
      return this.getItemView(this.items, position);
   }
}
