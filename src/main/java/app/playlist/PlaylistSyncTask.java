package app.playlist;

/**
 * Copies plist.db out to shared storage (PlaylistSync.exportDatabase). One instance serves every
 * PlaylistSync.scheduleSync call.
 */
public final class PlaylistSyncTask implements Runnable {
    public static final Runnable instance = new PlaylistSyncTask();

    private PlaylistSyncTask() {
    }

    @Override
    public void run() {
        PlaylistSync.exportDatabase();
    }
}
