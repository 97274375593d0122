/*
 * Background thread that saves a bitmap as a JPEG in a "Screenshot" folder under the storage root,
 * named by the current time to the second. It rotates the image first when the rotation is
 * nonzero. After saving, it requests a media scan and posts a success toast with the path to the
 * main thread. A null bitmap does nothing.
 */
package app.playlist2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.context.AppContext;
import app.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import player.videoplayer.xdplayer.R;

public final class ScreenshotSaver extends Thread {
   public final Bitmap bitmap;
   public final int rotation;

   public ScreenshotSaver(Bitmap bitmap, int rotation) {
      this.bitmap = bitmap;
      this.rotation = rotation;
   }

   @Override
   public void run() {
      if (this.bitmap != null) {
         File dir = new File(PreferenceUtils.getStorageRoot(), "Screenshot");
         if (dir.exists() || dir.mkdirs()) {
            // The 14-digit timestamp means two captures within the same second share a name, and
            // the second overwrites the first.
            String name = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)).format(new Date());
            final File file = new File(dir, name + ".jpg");
            Bitmap output;
            FileOutputStream stream;
            try {
               // With rotation 0 the original bitmap is written as is; otherwise, for example 90,
               // the matrix yields a new bitmap with width and height swapped, smoothed by the
               // true filter flag.
               if (this.rotation == 0) {
                  output = this.bitmap;
               } else {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(this.rotation);
                  output = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
               }

               stream = new FileOutputStream(file);
            } catch (Exception e) {
               e.printStackTrace();
               return;
            } catch (OutOfMemoryError e) {
               e.printStackTrace();
               return;
            }

            try {
               // Compresses at quality 95 straight into the file stream.
               output.compress(Bitmap.CompressFormat.JPEG, 95, stream);
               // Only the rotated copy is recycled; the bitmap passed in is left for its owner.
               if (output != this.bitmap) {
                  output.recycle();
               }

               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }

               // The scan makes the new file visible to media listings, and the toast is posted
               // because this runs on a worker thread.
               if (file.exists()) {
                  MediaInfoUtils.scanMediaFile(AppContext.application, file.getPath());
                  AppContext.instance.runOnMainThread(new Runnable() {
                     @Override
                     public void run() {
                        FileUtils.showToastMessage(AppContext.application, AppContext.instance.getString(R.string.save_success_hint) + " " + file.getPath());
                     }
                  });
               }
            } catch (Exception e) {
               e.printStackTrace();
            } catch (OutOfMemoryError e) {
               e.printStackTrace();
            } catch (Throwable ignored) {
               // any other error is swallowed
            }
         }
      }

   }
}
