package com.bridania.xdplayer;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.context.AppContext;

/**
 * The app's FileProvider: files handed to other apps (share, edit) go out as content URIs under
 * this authority, with the paths of res/xml/share_paths.xml.
 */
public class ShareProvider extends FileProvider {

    /**
     * Must match the provider's android:authorities in the manifest.
     */
    public static final String AUTHORITY = "player.videoplayer.xdplayer.share";

    /**
     * A content URI for the file that the receiving app can read once the intent grants it.
     */
    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(AppContext.application, AUTHORITY, file);
    }
}
