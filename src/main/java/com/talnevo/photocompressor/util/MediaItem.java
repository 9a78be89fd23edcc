/*
 * Holds the name, size, modification time and selection flag of a media entry. It sorts lists of
 * entries by a numeric code that picks one of six comparators: date, size or name, each descending
 * or ascending. Name order ignores case.
 */
package com.talnevo.photocompressor.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaItem implements Serializable {
    public String name;
    public long size;
    public long dateModified;
    /**
     * Starts false for every new item.
     */
    public boolean selected = false;

    /**
     * Codes: 0 date newest first, 1 date oldest first, 2 size largest first, 3 size smallest
     * first, 4 name Z to A, 5 name A to Z.
     */
    public static void sort(List<? extends MediaItem> items, int sortBy) {
        Comparator<MediaItem> c = null;
        switch (sortBy) {
            case 0:
                c = new DateDescComparator();
                break;
            case 1:
                c = new DateAscComparator();
                break;
            case 2:
                c = new SizeDescComparator();
                break;
            case 3:
                c = new SizeAscComparator();
                break;
            case 4:
                c = new NameDescComparator();
                break;
            case 5:
                c = new NameAscComparator();
                break;
        }
        // Collections.sort is stable, so items that compare equal keep their earlier relative
        // order.
        Collections.sort(items, c);
    }

    /**
     * Compares with < and > instead of subtracting, because the difference of two long values does
     * not fit the int result; the size comparators do the same.
     */
    public static class DateDescComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            if (object1.dateModified > object2.dateModified) {
                return -1;
            } else if (object1.dateModified < object2.dateModified) {
                return 1;
            }
            return 0;
        }
    }

    public static class DateAscComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            if (object1.dateModified > object2.dateModified) {
                return 1;
            } else if (object1.dateModified < object2.dateModified) {
                return -1;
            }
            return 0;
        }
    }

    public static class SizeDescComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            if (object1.size > object2.size) {
                return -1;
            } else if (object1.size < object2.size) {
                return 1;
            }
            return 0;
        }
    }

    public static class SizeAscComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            if (object1.size > object2.size) {
                return 1;
            } else if (object1.size < object2.size) {
                return -1;
            }
            return 0;
        }
    }

    public static class NameDescComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            // Swapping the arguments reverses the ascending name order.
            return object2.name.compareToIgnoreCase(object1.name);
        }
    }

    public static class NameAscComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            return object1.name.compareToIgnoreCase(object2.name);
        }
    }

}
