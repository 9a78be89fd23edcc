/*
 * Resolves where the app reads and writes files on shared storage, and converts between URIs,
 * DocumentFile handles and plain file-system paths. Output folders come from a tree URI or folder
 * saved in AppPreferences when usable, and otherwise fall back to fixed locations under external
 * storage. The photo and video folders are cached in static fields after the first lookup. Paths
 * are recovered from content URIs through document ids of the form volume:relative/path, or from
 * MediaStore's _data column. Non-primary volume ids resolve against lastExternalRoot, which only
 * getStorageVolumes sets, so that must run first for removable storage.
 */
package com.talnevo.photocompressor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import com.talnevo.photocompressor.photos.AppPreferences;

import java.io.File;
import java.util.ArrayList;

public class StorageUtils {
    /**
     * Filled lazily by getVideoDir and getPhotoDir, then reused for the rest of the process even
     * if the saved root folder changes later.
     */
    public static DocumentFile videoDir = null;
    public static DocumentFile photoDir = null;

    /**
     * True on API 30 and above only, since the comparison with Q (29) is strict.
     */
    public static final boolean isScopedStorage = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;

    /**
     * Beyond the exists and canWrite flags, it proves write access by creating a temporary text
     * file named tmp and deleting it again. It returns false if that file cannot be created.
     */
    public static boolean isWritable(Context context, DocumentFile documentFile) {
        if (documentFile.exists() && documentFile.canWrite()) {
            DocumentFile file = documentFile.createFile("text/plain", "tmp");
            boolean ret = file != null && file.exists();
            if (ret) {
                file.delete();
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Prefers the saved tree URI on API 21 and above. Otherwise it uses the saved backup folder
     * path, defaulting to the external storage root, and creates that folder if missing. If the
     * result is not an existing writable directory, it falls back to the public Movies folder
     * under scoped storage, or to the external storage root otherwise.
     */
    public static DocumentFile getDefaultStorageDir(Context context) {
        String defaultPath = AppPreferences.getInstance(context).getBackupFolder(Environment.getExternalStorageDirectory().getPath());
        String defaultTreeUri = AppPreferences.getInstance(context).getRootFolderUri("");
        Logger.logError("Common", defaultTreeUri);

        DocumentFile ret;
        if (Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(defaultTreeUri)) {
            ret = DocumentFile.fromTreeUri(context, Uri.parse(defaultTreeUri));
        } else {
            File file = new File(defaultPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            ret = DocumentFile.fromFile(file);
        }
        if (ret != null && ret.exists() && ret.canWrite() && ret.isDirectory()) {
            return ret;
        } else {
            if (isScopedStorage) {
                return DocumentFile.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
            } else {
                return DocumentFile.fromFile(Environment.getExternalStorageDirectory());
            }
        }
    }

    /**
     * Looks in the saved tree for a child named appName and creates it if absent. Without a tree
     * URI it uses <external root>/appName. Any unusable result falls back to <external
     * root>/appName, created if needed and returned without a further check.
     */
    public static DocumentFile getAppDir(Context context, String appName) {
        String rootPathFile = Environment.getExternalStorageDirectory().getPath();
        String defaultPath = rootPathFile + File.separator + appName;
        String defaultTreeUri = AppPreferences.getInstance(context).getRootFolderUri("");
        Logger.logError("Common", defaultTreeUri);
        DocumentFile ret;
        if (Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(defaultTreeUri)) {
            DocumentFile treeDir = DocumentFile.fromTreeUri(context, Uri.parse(defaultTreeUri));
            ret = treeDir.findFile(appName);
            if (ret == null) {
                ret = treeDir.createDirectory(appName);
            }
        } else {
            File file = new File(defaultPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            ret = DocumentFile.fromFile(file);
        }

        if (ret != null && ret.exists() && ret.canWrite() && ret.isDirectory()) {
            return ret;
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), appName);
            if (!file.exists()) {
                file.mkdirs();
            }
            return DocumentFile.fromFile(file);
        }
    }

    /**
     * Accepts an absolute path, a file URI, or, on API 21 and above, a document URI. It returns
     * null for empty input, for other URI kinds, or when wrapping the document URI throws.
     */
    public static DocumentFile getDocumentHandle(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (path.startsWith("/")) {
            return DocumentFile.fromFile(new File(path));
        } else {
            if ("file".equalsIgnoreCase(Uri.parse(path).getScheme())) {
                return DocumentFile.fromFile(new File(Uri.parse(path).getPath()));
            } else if (Build.VERSION.SDK_INT >= 21) {
                if (DocumentsContract.isDocumentUri(context, Uri.parse(path))) {
                    try {
                        return DocumentFile.fromSingleUri(context, Uri.parse(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Only "file" and "content" schemes are handled; other content authorities give null, and so
     * do media documents that are not an image, video or audio.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        String result = null;
        String scheme = uri.getScheme();

        if (scheme.equals("file")) {
            result = uri.getPath();
        } else if (scheme.equalsIgnoreCase("content")) {
            if (isExternalStorageUri(uri)) {
                // For external-storage documents, the path is rebuilt from the document id by
                // getDocumentPath instead of being queried.
                result = getPathFromString(context, uri.toString());
            } else if (isMediaDocumentUri(uri)) {
                Uri contentUri;
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id looks like image:1234. The type picks the MediaStore
                // collection, and the number is appended as the row id.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else
                    contentUri = null;
                if (contentUri != null && split.length > 1)
                    result = getDataColumn(context, Uri.withAppendedPath(contentUri, split[1]));
            } else if (isMediaUri(uri)) {
                result = getDataColumn(context, uri);
            }

        }
        return result;
    }

    /**
     * Returns an empty string, not null, for a null handle. On API 21 and above, non-file URIs are
     * read as document URIs by getDocumentPath.
     */
    public static String getFilePath(DocumentFile documentFile) {
        if (documentFile == null) {
            return "";
        } else if ("file".equalsIgnoreCase(documentFile.getUri().getScheme())) {
            return documentFile.getUri().getPath();
        } else if (Build.VERSION.SDK_INT >= 21) {
            return getDocumentPath(documentFile.getUri());
        } else {
            return documentFile.getUri().getPath();
        }
    }

    /**
     * Unlike getDocumentHandle, this returns the path string itself and has no API level check;
     * document URIs go through getDocumentPath.
     */
    private static String getPathFromString(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (path.startsWith("/")) {
            return path;
        } else {
            if ("file".equalsIgnoreCase(Uri.parse(path).getScheme())) {
                return Uri.parse(path).getPath();
            } else {
                if (DocumentsContract.isDocumentUri(context, Uri.parse(path))) {
                    return getDocumentPath(Uri.parse(path));
                }
            }
            return null;
        }
    }

    /**
     * Returns the first row's _data value, or null if the query gives no cursor or no rows. Any
     * cursor obtained is closed after reading.
     */
    public static String getDataColumn(Context context, Uri uri) {
        String result = null;
        String column = "_data";
        String[] projection = {
                MediaStore.Images.Media._ID,
                column
        };

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndex(column);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Builds the folder directly under the external storage root and ignores saved preferences,
     * unlike getVideoDir.
     */
    public static DocumentFile createVideoDir(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "IdeaVideoCompressor");
        if (!file.exists()) {
            file.mkdirs();
        }
        return DocumentFile.fromFile(file);
    }

    public static DocumentFile getPhotoDir(Context context) {
        if (photoDir == null) {
            photoDir = getAppDir(context, "PhotoCompressor");
        }
        return photoDir;
    }

    public static DocumentFile getVideoDir(Context context) {
        if (videoDir == null) {
            videoDir = getAppDir(context, "IdeaVideoCompressor");
        }
        return videoDir;
    }

    public static ArrayList<String> storageVolumes = null;
    // Root of the last removable volume found, used to resolve non-primary document ids
    public static String lastExternalRoot = null;

    /**
     * Lists the primary external storage root first, then each app-specific files directory that
     * does not lie under it. The result is cached and stored in the field before it is filled, so
     * later calls get the same list object.
     */
    public static ArrayList<String> getStorageVolumes(Context context) {
        if (storageVolumes != null) {
            return storageVolumes;
        }

        ArrayList<String> ret = new ArrayList<>();
        storageVolumes = ret;
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            ret.add(rootPath);
            final File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File file : dirs) {
                    if (file != null) {
                        // The canonical path is checked too, so a directory that reaches the
                        // primary root through a symbolic link is not counted as a separate
                        // volume.
                        boolean b = file.getAbsolutePath().startsWith(rootPath);
                        try {
                            if (file.getCanonicalPath().startsWith(rootPath)) {
                                b = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!b) {
                            ret.add(file.getAbsolutePath());
                            // App files directories sit at <volume>/Android/data/<package>/files,
                            // so four parent steps reach the volume root. With several extra
                            // volumes, the last one found wins.
                            lastExternalRoot = file.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
                        }
                    }
                }
            }
        }

        // When storage is not mounted, the primary root is still returned, so the list never comes
        // back empty.
        if (ret.size() == 0) {
            ret.add(rootPath);
        }
        return ret;
    }

    /**
     * These authority checks compare the URI authority exactly and case-sensitively against the
     * platform provider names.
     */
    public static boolean isMediaUri(Uri uri) {
        return "media".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocumentUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Splits the document id at ':'. For primary:DCIM/a.jpg this gives <external root>/DCIM/a.jpg,
     * and an id with no relative part gives the root itself. Other volume ids use lastExternalRoot
     * when it is set, and the primary root otherwise. Only the first two pieces of the split are
     * used, so a relative path containing ':' is cut at that point.
     */
    private static String getDocumentPath(Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] splits = docId.split(":");
        if ("primary".equalsIgnoreCase(splits[0])) {
            if (splits.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + splits[1];
            } else {
                return Environment.getExternalStorageDirectory().getPath();
            }
        } else {
            if (lastExternalRoot != null) {
                if (splits.length > 1) {
                    return lastExternalRoot + "/" + splits[1];
                } else {
                    return lastExternalRoot;
                }
            } else {
                if (splits.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + splits[1];
                } else {
                    return Environment.getExternalStorageDirectory().getPath();
                }
            }
        }
    }
}
