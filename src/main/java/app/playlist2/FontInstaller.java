/*
 * Background thread that first copies system font files into a "sysFT" folder under the app's
 * files directory, trying alternatives in order for each numbered slot. It then downloads a font
 * archive from a preference-configured URL, falling back to a built-in default, into a cache file.
 * It unzips that archive into the target directory. Preference flags record that the system copy
 * succeeded and that a download was started. The cache archive is deleted at the end whether or
 * not the unzip succeeded.
 */
package app.playlist2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FontInstaller extends Thread {
   public final Context context;
   public final File dir;

   public FontInstaller(Context context, File dir) {
      this.context = context;
      this.dir = dir;
   }

   @Override
   public void run() {
      Context context = this.context;
      File fontDir = new File(context.getFilesDir(), "sysFT");
      boolean exists = fontDir.exists();
      // The copy runs when the folder is missing or the completion flag is unset, and only if the
      // folder is, or can be made, a directory.
      if ((!exists || !FileUtils.hasPref("1dWJ12eR")) && (fontDir.isDirectory() || fontDir.mkdir())) {
         // The || chain stops at the first successful copy, so at most one slot-1 font is copied,
         // and found reports whether any was.
         boolean found = FileUtils.copySystemFont(fontDir, "NotoSerif-Regular.ttf", 1) || FileUtils.copySystemFont(fontDir, "NotoSerif-Bold.ttf", 1) || FileUtils.copySystemFont(fontDir, "Roboto-Medium.ttf", 1) || FileUtils.copySystemFont(fontDir, "Roboto-Bold.ttf", 1) || FileUtils.copySystemFont(fontDir, "DroidSans-Bold.ttf", 1);
         // Slot 2 tries three file names in order and keeps the first that copies.
         if (!FileUtils.copySystemFont(fontDir, "NotoNaskhArabic-Regular.ttf", 2) && !FileUtils.copySystemFont(fontDir, "NotoNaskh-Regular.ttf", 2)) {
            FileUtils.copySystemFont(fontDir, "DroidNaskh-Regular.ttf", 2);
         }

         if (!FileUtils.copySystemFont(fontDir, "NotoSansDevanagari-Regular.ttf", 3)) {
            FileUtils.copySystemFont(fontDir, "NotoSansDevanagari-Regular.otf", 3);
         }

         if (!FileUtils.copySystemFont(fontDir, "NotoSansThai-Regular.ttf", 4)) {
            FileUtils.copySystemFont(fontDir, "NotoSansThai-Regular.otf", 4);
         }

         // If the CJK collection copies, slots 5–7 need nothing more. Otherwise slot 6 tries
         // Korean fallbacks, and slots 5 and 7 take separate SC and JP files only if
         // DroidSansFallback also fails.
         if (!FileUtils.copySystemFont(fontDir, "NotoSansCJK-Regular.ttc", 5)) {
            if (!FileUtils.copySystemFont(fontDir, "DroidSansFallback.ttf", 5)) {
               FileUtils.copySystemFont(fontDir, "NotoSansSC-Regular.otf", 5);
               FileUtils.copySystemFont(fontDir, "NotoSansJP-Regular.otf", 7);
            }

            if (!FileUtils.copySystemFont(fontDir, "NotoSansKR-Regular.otf", 6) && !FileUtils.copySystemFont(fontDir, "SECRobotoLight-Regular.ttf", 6) && !FileUtils.copySystemFont(fontDir, "HYSerif_Regular.ttf", 6) && !FileUtils.copySystemFont(fontDir, "NanumGothic.ttf", 6)) {
               FileUtils.copySystemFont(fontDir, "SamsungSans-Light.ttf", 6);
            }
         }

         // The flag is saved only when a slot-1 font copied, so a device lacking all of them
         // retries the copy on every run.
         if (found) {
            FileUtils.savePrefInt("1dWJ12eR", 1);
         }
      }

      Context appContext = this.context;
      File targetDir = this.dir;
      // This flag is set before the download begins, whatever its outcome.
      FileUtils.savePrefInt("nxrnjTol", 1);
      if (targetDir.exists() || targetDir.mkdir()) {
         File cacheDir = appContext.getCacheDir();
         // The timestamp suffix gives each run its own cache file name.
         StringBuilder builder = new StringBuilder("ttf2181_").append(System.currentTimeMillis());
         File archive = new File(cacheDir, builder.toString());
         try {
            InputStream inputStream = ((HttpURLConnection)(new URL(FileUtils.getPrefString("font_url", "https://videoapp.example/website/XPlayer/asset/ttf2181"))).openConnection()).getInputStream();
            boolean downloaded = false;
            if (inputStream != null) {
               FileOutputStream stream = null;
               try {
                  stream = new FileOutputStream(archive);
               } catch (IOException e) {
                  e.printStackTrace();
                  try {
                     inputStream.close();
                  } catch (IOException ignored) {
                  }
               }

               if (stream != null) {
                  try {
                     byte[] buffer = new byte[8192];
                     // Copies in 8 KB chunks until read returns -1 at end of stream.
                     while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                           break;
                        }

                        stream.write(buffer, 0, read);
                     }

                     // Reached only when the whole stream is copied without an IOException.
                     downloaded = true;
                  } catch (IOException e) {
                     e.printStackTrace();
                  } finally {
                     try {
                        stream.close();
                     } catch (IOException ignored) {
                     }

                     try {
                        inputStream.close();
                     } catch (IOException ignored) {
                     }
                  }
               }
            }

            if (downloaded && FileUtils.unzipFile(archive.getAbsolutePath(), targetDir.getPath())) {
               File[] files = targetDir.listFiles();
               // The unzip counts as complete only if the target directory then holds at least two
               // entries; only then is FileUtils.ftStarted cleared.
               if (files != null && files.length >= 2) {
                  archive.delete();
                  FileUtils.ftStarted = false;
               }
            }
         } catch (IOException e) {
            // Connection or read failures land here, and the archive is still deleted below.
            e.printStackTrace();
         }

         archive.delete();
      }
   }
}
