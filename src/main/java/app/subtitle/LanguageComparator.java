package app.subtitle;

import java.util.Comparator;

/**
 * 按 pair 第二项字符串升序排序的比较器。
 */
public final class LanguageComparator implements Comparator {
    @Override
    public int compare(Object obj_1, Object obj_2) {
        // Case-sensitive ordering. A null b throws NullPointerException.
        return ((String) ((e.j.m.b) obj_1).b).compareTo(((String) ((e.j.m.b) obj_2).b));
    }
}
