/*
 * Keeps one comparator per sort method and returns the one for the current method, which is name
 * by default. Each comparator is an inner AudioComparator bound to this helper. It first separates
 * directories from files, using the helper's reverseOrder flag, and only items of the same kind
 * reach compareItems.
 */
package com.pelvovik.demo.musicvideo.utils;

import com.pelvovik.demo.musicvideo.mode.Audio;

import java.util.Comparator;
import java.util.HashMap;

public class FileSortHelper {
    public Comparator sizeComparator;
    public Comparator dateComparator;
    public Comparator nameComparator;
    private HashMap<SortMethod, Comparator> comparators = new HashMap();
    private SortMethod sortMethod;
    private String tag = "FileSortHelper";
    private boolean reverseOrder;

    public FileSortHelper() {
        this.nameComparator = new NameComparator(this);
        this.sizeComparator = new SizeComparator(this);
        this.dateComparator = new DateComparator(this);
        this.sortMethod = SortMethod.name;
        this.comparators.put(SortMethod.name, this.nameComparator);
        this.comparators.put(SortMethod.size, this.sizeComparator);
        this.comparators.put(SortMethod.date, this.dateComparator);
    }

    public Comparator getComparator() {
        // The constructor maps only name, size and date, so after setSortMethod(SortMethod.type)
        // this returns null.
        return (Comparator) this.comparators.get(this.sortMethod);
    }

    public void setSortMethod(SortMethod sort) {
        this.sortMethod = sort;
    }

    /**
     * Reduces a difference to its sign, e.g. 300 gives 1 and -5 gives -1.
     */
    final int compareLong(long result) {
        return result > 0L ? 1 : (result < 0L ? -1 : 0);
    }

    public enum SortMethod {
        name,
        size,
        date,
        type
    }

    abstract class AudioComparator implements Comparator<Audio> {
        @Override
        public int compare(Audio lhs, Audio rhs) {
            // With reverseOrder false a directory on the left returns -1, so directories come
            // before files; with it true they come after.
            if (lhs.isDir() == rhs.isDir()) {
                return this.compareItems(lhs, rhs);
            } else if (FileSortHelper.this.reverseOrder) {
                return lhs.isDir() ? 1 : -1;
            } else {
                return !lhs.isDir() ? 1 : -1;
            }
        }

        protected abstract int compareItems(Audio lhs, Audio rhs);
    }
}
