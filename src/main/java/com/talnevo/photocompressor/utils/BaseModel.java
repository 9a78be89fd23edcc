/*
 * Base record for listed items: a path, display name, timestamp, byte size, transfer count and
 * selection flag, and it implements Serializable. sort maps one of six SORT_ constants to a
 * comparator over appName, size or date and sorts the caller's list in place. getDuration is a
 * standalone helper that reads a media file's duration through MediaMetadataRetriever.
 */
package com.talnevo.photocompressor.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseModel implements Serializable {

    /**
     * Values accepted by sort. Each selects one comparator below.
     */
    public static final int SORT_DATE_DESCEND = 0;
    public static final int SORT_DATE_ASCEND = 1;
    public static final int SORT_SIZE_DESCEND = 2;
    public static final int SORT_SIZE_ASCEND = 3;
    public static final int SORT_NAME_DESCEND = 4;
    public static final int SORT_NAME_ASCEND = 5;

    public String path;
    public String appName;
    public long date;
    public long size;
    public long transferred;
    public boolean isChecked = false;

    /**
     * The video's duration in ms, from its metadata; 0 when it cannot be read.
     */
    public static long getDuration(Context context, String path) {
        // The retriever is released in the finally block on every path. An exception from release
        // itself is ignored, so it cannot replace the returned value.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key gives 0. A non-numeric value throws NumberFormatException,
            // which the catch also turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Collections.sort is stable, so items that compare equal keep their existing relative order.
     */
    public static void sort(List<? extends BaseModel> list, int sortType) {
        Comparator c;
        switch (sortType) {
            case SORT_DATE_DESCEND: {
                c = new DateDescendComparator();
                break;
            }
            case SORT_DATE_ASCEND: {
                c = new DateAscendComparator();
                break;
            }
            case SORT_SIZE_DESCEND: {
                c = new SizeDescendComparator();
                break;
            }
            case SORT_SIZE_ASCEND: {
                c = new SizeAscendComparator();
                break;
            }
            case SORT_NAME_DESCEND: {
                c = new NameDescendComparator();
                break;
            }
            case SORT_NAME_ASCEND: {
                c = new NameAscendComparator();
                break;
            }
            default: {
                c = null;
            }
        }

        Collections.sort(list, c);
    }

    /**
     * Case-insensitive, so "apple" sorts before "Banana". A null appName on either side throws
     * NullPointerException.
     */
    public static class NameAscendComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel first, BaseModel second) {
            return first.appName.compareToIgnoreCase(second.appName);
        }
    }

    /**
     * Arguments are swapped relative to the ascending version to reverse the order.
     */
    public static class NameDescendComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel first, BaseModel second) {
            return second.appName.compareToIgnoreCase(first.appName);
        }
    }

    /**
     * Explicit comparisons avoid returning a long difference, which could not be narrowed to int
     * without losing sign or magnitude.
     */
    public static class SizeAscendComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel first, BaseModel second) {
            if(first.size > second.size) {
                return 1;
            }else{
                if(first.size < second.size) {
                    return -1;
                }else{
                    return 0;
                }
            }
        }
    }

    /**
     * Larger sizes come first: sizes 10 and 5 give -1, putting 10 ahead.
     */
    public static class SizeDescendComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel first, BaseModel second) {
            if(first.size > second.size) {
                return -1;
            }else{
                if(first.size < second.size) {
                    return 1;
                }else{
                    return 0;
                }
            }
        }
    }

    /**
     * Earlier timestamps come first, compared in the same three-way way as the size comparators.
     */
    public static class DateAscendComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel first, BaseModel second) {
            if(first.date > second.date) {
                return 1;
            }else{
                if(first.date < second.date) {
                    return -1;
                }else{
                    return 0;
                }
            }
        }
    }

    /**
     * Newest first. This is the order chosen for SORT_DATE_DESCEND, constant value 0.
     */
    public static class DateDescendComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel first, BaseModel second) {
            if(first.date > second.date) {
                return -1;
            }else{
                if(first.date < second.date) {
                    return 1;
                }else{
                    return 0;
                }
            }
        }
    }
}
