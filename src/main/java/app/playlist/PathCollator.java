package app.playlist;

import android.os.Handler;

import com.bridania.xdplayer.content.MediaFileInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Orders names and paths the way a person reads them (locale order, case ignored, runs of digits
 * by value: "ep2" before "ep10"), sorts media lists, and holds the video library's loader hooks:
 * the executor PlaylistLoader runs on, the handler that receives its result (message 294) and the
 * paths of every folder holding videos (hidden ones too, for the scan-list editor).
 */
public class PathCollator {
    public static final int SORT_NAME = 0;
    public static final int SORT_DATE = 1;
    public static final int SORT_SIZE = 2;
    public static final int SORT_LENGTH = 3;

    /** Runs PlaylistLoader off the main thread, one load at a time. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Receives message 294 with the loaded List<FolderItem>; null when nobody waits. */
    public static Handler handler;

    /** Every folder with videos the last load found, hidden ones included. */
    private static final Set<String> folderPaths = new TreeSet<>();

    private static final Collator collator = Collator.getInstance(Locale.getDefault());

    static {
        collator.setStrength(Collator.SECONDARY);
    }

    /**
     * Natural order of two names or paths; null sorts first. Digit runs compare by value, the
     * rest with the default locale's collator, ignoring case.
     */
    public static int compare(String a, String b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        int i = 0;
        int j = 0;
        final int la = a.length();
        final int lb = b.length();
        while (i < la && j < lb) {
            final boolean da = Character.isDigit(a.charAt(i));
            final boolean db = Character.isDigit(b.charAt(j));
            int ei = i;
            while (ei < la && Character.isDigit(a.charAt(ei)) == da) {
                ei++;
            }
            int ej = j;
            while (ej < lb && Character.isDigit(b.charAt(ej)) == db) {
                ej++;
            }
            final String ca = a.substring(i, ei);
            final String cb = b.substring(j, ej);
            int result;
            if (da && db) {
                result = compareNumbers(ca, cb);
            } else {
                synchronized (collator) {
                    result = collator.compare(ca, cb);
                }
            }
            if (result != 0) {
                return result;
            }
            i = ei;
            j = ej;
        }
        if (i < la) {
            return 1;
        }
        if (j < lb) {
            return -1;
        }
        // Equal for the collator (e.g. only case differs): fall back to plain order so the sort
        // is stable across runs.
        return a.compareTo(b);
    }

    /** Digit strings by value, whatever their length; "007" and "7" are equal here. */
    private static int compareNumbers(String a, String b) {
        String x = stripZeros(a);
        String y = stripZeros(b);
        if (x.length() != y.length()) {
            return x.length() < y.length() ? -1 : 1;
        }
        return x.compareTo(y);
    }

    private static String stripZeros(String s) {
        int k = 0;
        while (k < s.length() - 1 && s.charAt(k) == '0') {
            k++;
        }
        return s.substring(k);
    }

    /**
     * Sorts in place by sortBy (SORT_NAME, SORT_DATE, SORT_SIZE, SORT_LENGTH); equal keys fall
     * back to the name. descending reverses the whole order.
     */
    public static void sort(List<MediaFileInfo> list, int sortBy, boolean descending) {
        if (list == null || list.size() < 2) {
            return;
        }
        Comparator<MediaFileInfo> byName = new Comparator<MediaFileInfo>() {
            @Override
            public int compare(MediaFileInfo x, MediaFileInfo y) {
                return PathCollator.compare(x.name, y.name);
            }
        };
        Comparator<MediaFileInfo> comparator;
        switch (sortBy) {
            case SORT_DATE:
                comparator = new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo x, MediaFileInfo y) {
                        return Long.compare(x.dateModified, y.dateModified);
                    }
                };
                break;
            case SORT_SIZE:
                comparator = new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo x, MediaFileInfo y) {
                        return Long.compare(x.size, y.size);
                    }
                };
                break;
            case SORT_LENGTH:
                comparator = new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo x, MediaFileInfo y) {
                        return Long.compare(x.duration, y.duration);
                    }
                };
                break;
            default:
                comparator = byName;
                break;
        }
        final Comparator<MediaFileInfo> first = comparator;
        Comparator<MediaFileInfo> full = first == byName ? byName : new Comparator<MediaFileInfo>() {
            @Override
            public int compare(MediaFileInfo x, MediaFileInfo y) {
                int result = first.compare(x, y);
                return result != 0 ? result : PathCollator.compare(x.name, y.name);
            }
        };
        Collections.sort(list, descending ? Collections.reverseOrder(full) : full);
    }

    /** Sorts in place by full path in natural order. */
    public static void sortByPath(List<MediaFileInfo> list, boolean descending) {
        if (list == null || list.size() < 2) {
            return;
        }
        Comparator<MediaFileInfo> byPath = new Comparator<MediaFileInfo>() {
            @Override
            public int compare(MediaFileInfo x, MediaFileInfo y) {
                return PathCollator.compare(x.path, y.path);
            }
        };
        Collections.sort(list, descending ? Collections.reverseOrder(byPath) : byPath);
    }

    /** Replaces the known video folders with those of a new load. */
    public static void setFolderPaths(List<String> paths) {
        synchronized (folderPaths) {
            folderPaths.clear();
            if (paths != null) {
                folderPaths.addAll(paths);
            }
        }
    }

    /**
     * Keeps the known folder list in step with a change on disk: with removed false the path is
     * (again) a video folder, e.g. after a rename; with removed true it is dropped.
     */
    public static void refreshPath(String folderPath, boolean removed) {
        if (folderPath == null) {
            return;
        }
        synchronized (folderPaths) {
            if (removed) {
                folderPaths.remove(folderPath);
            } else {
                folderPaths.add(folderPath);
            }
        }
    }

    /**
     * The video folders the last load found that still exist (a renamed or deleted folder drops
     * out), in natural order; empty before the first load.
     */
    public static List<String> getFolderPaths() {
        ArrayList<String> result = new ArrayList<>();
        synchronized (folderPaths) {
            for (String path : folderPaths) {
                if (new File(path).isDirectory()) {
                    result.add(path);
                }
            }
        }
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return PathCollator.compare(x, y);
            }
        });
        return result;
    }
}
