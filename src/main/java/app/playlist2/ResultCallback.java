/*
 * Callback for a load that delivers items with a count and signals when loading has finished.
 */
package app.playlist2;

import java.util.ArrayList;

public interface ResultCallback<T> {
    void onItemsLoaded(ArrayList<T> arrayList, int count);

    void onLoadFinished();
}
