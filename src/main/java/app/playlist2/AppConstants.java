/*
 * Holds one shared, mutable static domain string for the app.
 */
package app.playlist2;

public class AppConstants {
   public static String domain = "videoapp.example";
}
