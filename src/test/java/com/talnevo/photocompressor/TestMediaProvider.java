package com.talnevo.photocompressor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media store under Robolectric (authority "media"): every media file under external
 * storage is a row, found by scanning on each call. The collection in the URI (images, video,
 * audio, file) picks the rows by file extension; a trailing number picks one row by _id. Takes
 * MediaStore inserts (a new empty file at relative_path/_display_name) and opens rows' files.
 * Register with Robolectric.setupContentProvider(TestMediaProvider.class, "media").
 */
public class TestMediaProvider extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "_size", "mime_type",
            "date_modified", "date_added", "bucket_display_name", "duration", "width", "height"};
    private static final Map<String, String> MIME = new LinkedHashMap<>();

    static {
        for (String e : new String[]{"jpg", "jpeg"}) MIME.put(e, "image/jpeg");
        MIME.put("png", "image/png");
        MIME.put("bmp", "image/bmp");
        MIME.put("mp4", "video/mp4");
        MIME.put("3gp", "video/3gpp");
        MIME.put("mp3", "audio/mpeg");
    }

    /** Ids stay fixed per path for the provider's life. */
    private final Map<String, Long> ids = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String mimeOf(File f) {
        String n = f.getName().toLowerCase();
        return MIME.get(n.substring(n.lastIndexOf('.') + 1));
    }

    private static String kindOf(Uri uri) {
        for (String s : uri.getPathSegments()) {
            if (s.equals("images")) return "image/";
            if (s.equals("video")) return "video/";
            if (s.equals("audio")) return "audio/";
        }
        return "";
    }

    private void scan(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) scan(f, out);
            else if (mimeOf(f) != null) out.add(f);
        }
    }

    /** The files the URI names, each given an id the first time it is seen. */
    synchronized List<File> rows(Uri uri) {
        List<File> all = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), all);
        String last = uri.getLastPathSegment();
        long only = last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
        List<File> out = new ArrayList<>();
        for (File f : all) {
            if (!ids.containsKey(f.getPath())) ids.put(f.getPath(), (long) ids.size() + 1);
            if (mimeOf(f).startsWith(kindOf(uri)) && (only < 0 || ids.get(f.getPath()) == only)) out.add(f);
        }
        return out;
    }

    /** The row's content URI in the collection that fits its type. */
    public Uri uriOf(File file) {
        Uri base = Uri.parse("content://media/external/" + mimeOf(file).replace("image/", "images/")
                .replaceAll("/.*", "") + "/media");
        rows(base);
        return ContentUris.withAppendedId(base, ids.get(file.getPath()));
    }

    private Object value(File f, String column) {
        switch (column) {
            case "_id": return ids.get(f.getPath());
            case "_data": return f.getPath();
            case "_display_name": return f.getName();
            case "title": return f.getName().replaceAll("\\.[^.]*$", "");
            case "_size": return f.length();
            case "mime_type": return mimeOf(f);
            case "date_modified": case "date_added": return f.lastModified() / 1000;
            case "bucket_display_name": return f.getParentFile().getName();
            default: return null;
        }
    }

    /** Answers selections of the form "column=?" (or "column=value"), sorted newest first on "desc". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] cols = projection != null ? projection : COLUMNS;
        List<File> files = rows(uri);
        if (sortOrder != null && sortOrder.contains("date_modified")) {
            boolean desc = sortOrder.toLowerCase().contains("desc");
            files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()) * (desc ? -1 : 1));
        }
        MatrixCursor cursor = new MatrixCursor(cols);
        for (File f : files) {
            if (selection != null) {
                String[] kv = selection.split("=", 2);
                String want = kv[1].trim().equals("?") ? args[0] : kv[1].trim();
                if (!String.valueOf(value(f, kv[0].trim())).equals(want)) continue;
            }
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) row[i] = value(f, cols[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<File> files = rows(uri);
        return files.size() == 1 ? mimeOf(files.get(0)) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path"));
        String name = values.getAsString("_display_name");
        File file = new File(dir, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, name.replaceAll("(\\.[^.]*)$", " (" + n + ")$1"));
        }
        try {
            dir.mkdirs();
            if (!file.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        rows(uri);
        return ContentUris.withAppendedId(uri, ids.get(file.getPath()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = rows(uri);
        if (files.size() != 1) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(files.get(0), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = 0;
        for (File f : rows(uri)) {
            if (f.delete()) n++;
        }
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
