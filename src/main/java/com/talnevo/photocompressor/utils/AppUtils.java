/*
 * Static helpers that read package and APK metadata through PackageManager, walk DocumentFile
 * trees for .apk files, copy content into files, turn URIs into paths, and format sizes and dates
 * for display. Results come back as AppInfo and ApkInfo records, which extend BaseModel so lists
 * of them can be sorted with BaseModel.sort. getPath and parseDocUri turn file or document URIs
 * into filesystem paths, and the APK helpers rely on them because getPackageArchiveInfo and
 * FileProvider.getUriForFile take paths or Files. Several helpers catch and print exceptions,
 * returning null, an empty value or a partly filled record instead of throwing.
 */
package com.talnevo.photocompressor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.talnevo.photocompressor.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Only static members; the private constructor keeps the class from being instantiated.
 */
public class AppUtils {
    public static final String YEAR_FORMAT = "yyyy-MM-dd";

    private AppUtils() {
    }

    /**
     * NameNotFoundException is rethrown wrapped in a RuntimeException, so callers need no checked
     * handling.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return info;
    }

    /**
     * When the activity declares no parent, upIntent is null, nothing is started, and the activity
     * is only finished. Any extras are copied onto the parent intent before either launch path.
     */
    public static void navigateUp(Activity activity, Bundle extras) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            if (extras != null) upIntent.putExtras(extras);
            // When up-navigation must leave this task, a synthetic back stack is built from the
            // parent chain so Back behaves as if the user had come through the parents.
            if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                TaskStackBuilder.create(activity).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                // CLEAR_TOP brings an existing parent instance forward and removes the activities
                // above it, instead of stacking a new copy.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(upIntent);
            }
        }
        activity.finish();
    }

    public static void navigateUp(Activity activity) {
        navigateUp(activity, null);
    }

    public static void setActionBarDisplayUp(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Unboxes each element in list order. A null element throws NullPointerException, and an empty
     * list gives an empty array.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] ints = new int[list.size()];
        int i = 0;
        for (Integer n : list) {
            ints[i++] = n;
        }
        return ints;
    }

    /**
     * An unknown package makes getPackageInfo throw, and the outer catch then returns null. A
     * failure while filling the fields, as in loading the label or icon, returns the record with
     * whatever was set before the failure.
     */
    public static AppInfo getAppInfo(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            AppInfo info = new AppInfo();
            try {
                info.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                info.packageName = packageInfo.packageName;
                info.versionName = packageInfo.versionName;
                info.versionCode = packageInfo.versionCode;
                info.icon = packageInfo.applicationInfo.loadIcon(pm);
                String apkPath = packageInfo.applicationInfo.publicSourceDir;
                info.appPath = apkPath;
                // FLAG_SYSTEM is tested as a bit mask, so isSysApp is true for apps in the system
                // image.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    info.isSysApp = true;
                }
                info.size = new File(apkPath).length();
                info.appSize = getFileSizeDisplay(info.size);
                // The APK file's modification time is the fallback. On API 9 and above,
                // firstInstallTime replaces it.
                long installDate = new File(apkPath).lastModified();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    installDate = packageInfo.firstInstallTime;
                }
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                info.date = installDate;
                info.installTime = dateFormat.format(new Date(installDate));
                return info;
            } catch (Exception e) {
                e.printStackTrace();
                return info;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Case-insensitive substring match on appName, so an empty query matches every app. Matches
     * are new AppInfo objects. size, date, pids and BaseModel.path are not copied and keep their
     * defaults.
     */
    public static List<AppInfo> searchAppsByName(CharSequence query, List<AppInfo> apps) {
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.appName.toUpperCase().contains(query.toString().toUpperCase())) {
                AppInfo copy = new AppInfo();
                copy.appName = app.appName;
                copy.packageName = app.packageName;
                copy.versionName = app.versionName;
                copy.icon = app.icon;
                copy.appSize = app.appSize;
                copy.installTime = app.installTime;
                copy.isSysApp = app.isSysApp;
                copy.appPath = app.appPath;
                copy.versionCode = app.versionCode;
                result.add(copy);
            }
        }
        return result;
    }

    /**
     * Creates the target when missing, then copies in 1 KB chunks. FileOutputStream truncates any
     * existing content. Both streams are closed in the finally block even if a read or write
     * throws.
     */
    public static boolean copyFile(Context context, Uri from, File to) throws IOException {
        InputStream in;
        OutputStream out;
        if (!to.exists()) {
            to.createNewFile();
        }
        in = context.getContentResolver().openInputStream(from);
        // When the resolver yields no stream, false is returned, but the target may already have
        // been created as an empty file.
        if (in == null) {
            return false;
        }
        out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
        return true;
    }


    public static boolean copyFile(Context context, Uri from, DocumentFile to) throws IOException {
        return false;
    }

    // --------------APK FILE TOOLS -------------------------------------------

    public static String removeApkPathSuffix(String path) {
        // Drops the last three characters, so "app.apk" becomes "app.".
        return path.substring(0, path.length() - 3);
    }

    /**
     * Exceptions are caught and printed, never thrown to the caller. When the standard app-details
     * action cannot be started, the explicit settings component is tried next.
     */
    public static void openAppDetails(Context context, String pkgName) {
        try {
            //Open the specific App Info page:
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkgName));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                //Fall back to the legacy app details component:
                Intent intent = new Intent();
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.setComponent(cn);
                // The package name goes under a different extra key before and after API 8,
                // depending on the platform version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    intent.putExtra("com.android.settings.ApplicationPkgName", pkgName);
                } else {
                    intent.putExtra("pkg", pkgName);
                }
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Resolves the HOME intent with MATCH_DEFAULT_ONLY and returns the package of the activity
     * that would handle it. Returns an empty string when nothing resolves.
     */
    public static String getCurrentDefaultLauncherPkgName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return "";
    }

    /**
     * The DocumentFile is turned into a filesystem path through getPath and wrapped in a content
     * URI under the authority package name plus ".fileprovider". getUriForFile throws
     * IllegalArgumentException when the path lies outside the provider's configured paths. The
     * read-permission flag lets the installer open that URI.
     */
    public static void installApk(Context context, DocumentFile docFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(getPath(docFile)));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Edge length in pixels that large bitmap icons are scaled down to.
     */
    private static final int ICON_MAX_SIZE = 192;

    public static Drawable getApkFileDrawable(Context c, String path) {
        Drawable d = null;
        try {
            PackageManager pm = c.getPackageManager();
            // The ApplicationInfo from an uninstalled archive has no source paths. Setting both to
            // the archive lets loadIcon and loadLogo read the archive's resources. A null result
            // from getPackageArchiveInfo throws here and ends in the outer catch with d still
            // null.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            d = info.applicationInfo.loadIcon(pm);

            if (d == null) {
                try {
                    d = info.applicationInfo.loadLogo(pm);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {

                }
            }

            // Only BitmapDrawable icons are size-checked. Other drawable types are returned as
            // loaded.
            if (d == null || !(d instanceof BitmapDrawable)) {
                return d;
            }

            // Downscale icons larger than a 192x192 ARGB bitmap
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // Bytes held, compared with a 192x192 ARGB_8888 bitmap: 192*192*4 = 147,456. A 256x256
            // ARGB_8888 icon holds 1024*256 = 262,144 bytes and is scaled. A 192x192 one equals
            // the limit and is kept.
            int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
            if (bitmapSize <= (ICON_MAX_SIZE * ICON_MAX_SIZE * 4)) {
                return d;
            }

            // Scaled to exactly 192x192 without filtering, so a non-square icon loses its aspect
            // ratio.
            Bitmap scaled = Bitmap.createScaledBitmap(
                    bitmap, ICON_MAX_SIZE, ICON_MAX_SIZE, false);

            d = new BitmapDrawable(c.getResources(), scaled);
        } catch (Exception | OutOfMemoryError e) {
        }
        // An exception or OutOfMemoryError above leaves d as last assigned, which may be null or
        // the unscaled icon.
        return d;
    }

    /**
     * Depth-first walk that appends to the caller's list. Files whose names end in ".apk" in any
     * letter case are added, and files with empty or null names are skipped.
     */
    public static void getApkFiles(DocumentFile folder, List<DocumentFile> list) {
        DocumentFile[] files = folder.listFiles();
        if (files == null || files.length == 0) return;
        for (DocumentFile f : files) {
            if (f.isDirectory()) {
                getApkFiles(f, list);
            } else {
                String name = f.getName();
                if (TextUtils.isEmpty(name)) continue;
                if (name.toLowerCase().endsWith(".apk")) {
                    list.add(f);
                }
            }
        }
    }

    /**
     * Collects all APKs first, then builds one ApkInfo per file. A file that fails, for instance
     * when getPackageArchiveInfo returns null, is printed and skipped, and the loop goes on.
     */
    public static void getApkFilesInfo(DocumentFile folder, Context context, OnApkListAddListener callback) {
        PackageManager packageManager = context.getPackageManager();
        List<DocumentFile> apks = new ArrayList<>();
        getApkFiles(folder, apks);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            for (DocumentFile apk : apks) {
                try {
                    String path = getPath(apk);
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
                    ApkInfo info = new ApkInfo();
                    info.appName = "";
                    info.packageName = packageInfo.packageName;
                    info.versionCode = packageInfo.versionCode;
                    info.versionName = packageInfo.versionName;
                    info.documentFile = apk;
                    info.date = apk.lastModified();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    info.installTime = dateFormat.format(new Date(info.date));
                    info.size = apk.length();
                    info.appSize = getFileSizeDisplay(info.size);

                    // The callback gets the record before the label is loaded, so appName is "" at
                    // that moment. It is filled in afterwards on the same object the callback
                    // received.
                    if (callback != null) {
                        callback.onAddOne(info);
                    }

                    packageInfo.applicationInfo.sourceDir = path;
                    packageInfo.applicationInfo.publicSourceDir = path;
                    CharSequence name = packageInfo.applicationInfo.loadLabel(packageManager);
                    if (name != null) {
                        info.appName = name.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boundaries use 1000-based cut-offs with 1024-based division. 999 gives "999 B". 1500 gives
     * 1.46, shown as "1 KB". 5,000,000 gives 4.77, shown as "4.8 MB". 2,147,483,648 gives "2.00
     * GB".
     */
    public static String getFileSizeDisplay(long size) {
        if (size < 1000) { // bytes
            return size + " B";
        } else if(size >= 1000 && size < 1024000){ // K
            return new DecimalFormat("#").format(size / 1024.0) + " KB";
        } else if(size >= 1024000 && size < 1048576000){ // M
            return new DecimalFormat("#.0").format(size / 1048576.0) + " MB";
        } else { // G
            return new DecimalFormat("#.00").format(size / 1073741824.0) + " GB";
        }
    }

    /**
     * Lowercased text after the last dot. "photo.JPG" gives "jpg". ".hidden" (dot at index 0) and
     * "file." (trailing dot) both give "", and so does a null file.
     */
    public static String getFileExtension(File f) {
        if(f == null) {
            return "";
        }
        String ext;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        } else {
            ext = "";
        }
        return ext;
    }

    /**
     * Descends into the first directory whose path is a prefix of the target and returns that
     * search's result, null included, without trying later siblings.
     */
    private static DocumentFile findFile(DocumentFile folder, String path) {
        DocumentFile[] files = folder.listFiles();
        if (files == null) return null;
        for (DocumentFile f : files) {
            String p = getPath(f);
            if (p.equals(path)) {
                return f;
            } else if (f.isDirectory() && path.startsWith(getPath(f))) {
                return findFile(f, path);
            }
        }
        return null;
    }

    /**
     * Splits the document id on ':'. A "primary" volume maps onto the external storage directory,
     * and any other volume onto MainApplication.ext_sdcard. The part after the colon, when
     * present, is appended as a relative path: "primary:DCIM/a.jpg" becomes the storage root +
     * "/DCIM/a.jpg".
     */
    private static String parseDocUri(Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] parts = docId.split(":");
        if ("primary".equalsIgnoreCase(parts[0])) {
            return parts.length > 1 ?
                    Environment.getExternalStorageDirectory() + "/" + parts[1] :
                    Environment.getExternalStorageDirectory().getPath();
        }
        return parts.length > 1 ?
                MainApplication.ext_sdcard + "/" + parts[1] :
                MainApplication.ext_sdcard;
    }

    /**
     * null gives "". A file: URI gives its path directly. On API 21 and above, other URIs go
     * through parseDocUri, which expects a document URI. Below that, the raw URI path is returned.
     */
    public static String getPath(DocumentFile file) {
        if (file == null) {
            return "";
        } else if ("file".equalsIgnoreCase(file.getUri().getScheme())) {
            return file.getUri().getPath();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return parseDocUri(file.getUri());
        }

        return file.getUri().getPath();
    }

    /**
     * getApkFilesInfo calls onAddOne once per APK it reads.
     */
    public interface OnApkListAddListener {
        void onAddOne(ApkInfo info);
        void onRemoveOne();
    }

    public static class BaseInfo extends BaseModel {
        public Drawable icon;
        public String packageName;
        public String versionName;
        public int versionCode;
        public String appSize;
        public String installTime;
    }

    public static class AppInfo extends BaseInfo {
        /**
         * Process ids whose memory getMemory sums.
         */
        public List<Integer> pids = new ArrayList<>();
        public String appPath;
        public boolean isSysApp;

        private ActivityManager mActivityManager;
        private int memory;

        /**
         * The sum is cached only once it is positive, so a zero result is recomputed on the next
         * call. Without a Context and a cached value, it returns 0. With an empty pids list it
         * queries no processes and returns 0.
         */
        public int getMemory(Context c) {
            if (memory > 0) {
                return memory;
            }

            if (c == null) {
                return 0;
            }
            if (mActivityManager == null) {
                mActivityManager = (ActivityManager) c.getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
            }
            // getTotalPrivateDirty reports kilobytes, so memory is a total in KB across all listed
            // pids.
            Debug.MemoryInfo[] info = mActivityManager.getProcessMemoryInfo(toIntArray(pids));
            for (Debug.MemoryInfo i : info) {
                memory += i.getTotalPrivateDirty();
            }
            return memory;
        }
    }

    public static class ApkInfo extends BaseInfo {
        public static final int IDLE = 0;
        public static final int RUNNING = 1;
        public static final int FINISHED = 2;
        public DocumentFile documentFile;
    }


    /**
     * A string starting with "/" is taken as a path as is. file: URIs give their path, and
     * document URIs go through parseDocUri. Empty input and any other URI give null.
     */
    public static String getPathFromUriString(Context context, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) return null;
        if (uriStr.startsWith("/")) {
            return uriStr;
        }
        Uri uri = Uri.parse(uriStr);
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            return parseDocUri(uri);
        }

        return null;
    }

    /**
     * Mirrors getPathFromUriString but returns a DocumentFile. Paths and file: URIs are wrapped as
     * raw files. Document URIs need API 21 and above. Everything else, or a failure in
     * fromSingleUri, gives null.
     */
    public static DocumentFile getDocFileFromUriString(Context context, String uriStr) {

        if (TextUtils.isEmpty(uriStr)) return null;
        if (uriStr.startsWith("/")) {
            return DocumentFile.fromFile(new File(uriStr));
        }
        Uri uri = Uri.parse(uriStr);

        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return DocumentFile.fromFile(new File(uri.getPath()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                DocumentsContract.isDocumentUri(context, uri)) {
            try {
                // fromSingleUri wraps one document, not a tree, so listFiles on the result does
                // not walk children.
                return DocumentFile.fromSingleUri(context, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


     /**
      * The day-of-year values are computed but do not affect the result.
      */
     public static String getDateString(Context context, long dateMills){
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMills);

        int currYear = today.get(Calendar.YEAR);
        int dateYear = date.get(Calendar.YEAR);

        int currDay = today.get(Calendar.DAY_OF_YEAR);
        int dateDay = date.get(Calendar.DAY_OF_YEAR);

        // Dates from an earlier year show as a numeric date. Dates in the current or a later year
        // show the abbreviated month and day without the year.
        if (currYear > dateYear){
            return DateUtils.formatDateTime(context, dateMills, DateUtils.FORMAT_NUMERIC_DATE);
        }
        return DateUtils.formatDateTime(context, dateMills, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Always formats date and time together, whatever the year.
     */
    public static String getTimeString(Context context, long dateMills){
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMills);

        int currYear = today.get(Calendar.YEAR);
        int dateYear = date.get(Calendar.YEAR);

        int currDay = today.get(Calendar.DAY_OF_YEAR);
        int dateDay = date.get(Calendar.DAY_OF_YEAR);

        return DateUtils.formatDateTime(context, dateMills,
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

}
