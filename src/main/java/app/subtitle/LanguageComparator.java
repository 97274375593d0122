package app.subtitle;

import androidx.core.util.Pair;

import java.util.Comparator;

/**
 * 按 pair 第二项字符串升序排序的比较器。
 */
public final class LanguageComparator implements Comparator {
    @Override
    public int compare(Object obj_1, Object obj_2) {
        // Case-sensitive ordering. A null second throws NullPointerException.
        return ((String) ((Pair) obj_1).second).compareTo(((String) ((Pair) obj_2).second));
    }
}
