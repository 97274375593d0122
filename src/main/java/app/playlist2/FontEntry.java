/*
 * Describes one font file: its sort order, style index and file name, plus whether it can
 * currently be offered.
 */
package app.playlist2;

public class FontEntry {
   public final int sortOrder;
   public boolean available;
   public final String fileName;
   public final int styleIndex;

   public FontEntry(int sortOrder, int reserved, int styleIndex, String fileName, boolean enabled) {
      this.sortOrder = sortOrder;
      this.styleIndex = styleIndex;
      this.fileName = fileName;
      // Available only when no theme preference exists for this file name and the caller passed
      // enabled; the non-short-circuit & evaluates both sides.
      this.available = !ThemeManager.hasThemePref(fileName) & enabled;
   }
}
