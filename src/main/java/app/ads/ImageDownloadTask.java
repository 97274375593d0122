/*
 * Downloads an image over HTTP on a background thread and, back on the main thread, hands it to a
 * cover loader callback. doInBackground returns the raw bytes or null; onPostExecute stores them
 * on the callback's item as icon or cover data and writes a copy to the app cache directory, in a
 * file named from the loader's id. The callback must be a CoverLoader.ImageCallback, since
 * onPostExecute casts it to that type.
 */
package app.ads;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.playlist2.CoverLoader;
import app.playlist2.FileFormatter;

public class ImageDownloadTask extends AsyncTask<String, Void, byte[]> {

    public interface ImageDownloadCallback {
    }

    public ImageDownloadCallback callback;

    public ImageDownloadTask(ImageDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * params[0] is the URL. Returns null for any status other than 200 and for any thrown error,
     * so callers see a failed download as a null result.
     */
    @Override
    public byte[] doInBackground(String... params) {//url
        byte[] bytes = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Waits at most 10 s to connect and 30 s between reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                InputStream is = conn.getInputStream();
                try {
                    // Copies the body in 1 KB chunks until read returns -1 at end of stream; a
                    // 2,500-byte image takes reads of 1024, 1024 and 452 bytes.
                    while ((len = is.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                bytes = out.toByteArray();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnects on every path, including errors and non-200 responses.
                conn.disconnect();
            }
        }
        return bytes;
    }

    @Override
    public void onPostExecute(byte[] result) {
        if (callback != null) {
            CoverLoader.ImageCallback imageCallback = (CoverLoader.ImageCallback) callback;
            // A null result leaves the item and the cache file untouched.
            if (result != null) {
                // Keep the downloaded image in memory and cache it to a file
                String fileName;
                if (imageCallback.isIcon) {
                    imageCallback.item.iconData = result;
                    fileName = "icon_cache_data" + imageCallback.loader.id;
                } else {
                    imageCallback.item.coverData = result;
                    fileName = "cover_cache_data" + imageCallback.loader.id;
                }
                String dirPath = FileFormatter.getCacheDirPath(imageCallback.loader.context);
                OutputStream out = null;
                try {
                    File file = new File(dirPath + "/" + fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream truncates an existing file, so the cache holds only the
                    // newest bytes for this loader id.
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    out.write(result);
                    out.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
