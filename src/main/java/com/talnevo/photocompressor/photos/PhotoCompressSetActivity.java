/*
 * Lets the user choose a JPEG quality and either the original size or a custom width and height,
 * then compresses a batch of photos and opens the result screen. The intent supplies two parallel
 * lists: file paths and content URIs. CompressTask reads the settings on the UI thread in
 * onPreExecute. doInBackground then creates one output per photo, compresses into it, and reports
 * each finished path. onProgressUpdate advances the dialog and media-scans the file. onPostExecute
 * forwards the totals and output URIs to PhotoCompressResultActivity and finishes this activity.
 */
package com.talnevo.photocompressor.photos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;
import androidx.documentfile.provider.DocumentFile;
import com.talnevo.photocompressor.util.ImageCompressor;
import com.talnevo.photocompressor.util.IntHolder;
import com.talnevo.photocompressor.util.Logger;
import com.talnevo.photocompressor.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PhotoCompressSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

   @BindView(R.id.adBannerContainer)
    protected RelativeLayout adBannerContainer;
   @BindView(R.id.adContainer)
    protected LinearLayout adContainer;
   @BindView(R.id.etHeight)
    protected EditText etHeight;
   @BindView(R.id.etWidth)
    protected EditText etWidth;
   @BindView(R.id.radioCustom)
    protected RadioButton radioCustom;
   @BindView(R.id.radioOriginal)
    protected RadioButton radioOriginal;
   @BindView(R.id.seekBar)
    protected SeekBar seekBar;
   @BindView(R.id.tvQualityPercent)
    protected TextView tvQualityPercent;
   /**
    * Index i of photoPaths pairs with index i of photoUris, and photoPaths decides how many photos
    * are processed, so photoUris needs at least as many entries.
    */
   public ArrayList<String> photoPaths;
   public ArrayList<String> photoUris;

    /**
     * These are copies of the task's totals. onPostExecute sets them only when both sizes are
     * positive and differ.
     */
    private ArrayList<String> compressedPaths;
    private long compressedSize;
    private long originalSize;

    /**
     * Checking one option unchecks the other. The unchecked button calls back here with isChecked
     * false, which does nothing, so the two calls do not loop.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.radioOriginal) {
                this.radioCustom.setChecked(false);
            } else if (buttonView.getId() == R.id.radioCustom) {
                this.radioOriginal.setChecked(false);
            }
        }
    }

   @OnClick({R.id.btnCompress})
    public void onClickCompress() {
        new CompressTask().execute(new Void[0]);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compress_set);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_status));
        }
        ButterKnife.bind(this);
        this.photoPaths = getIntent().getStringArrayListExtra("Photos");
        this.photoUris = getIntent().getStringArrayListExtra("PhotoUris");
        // The title adds the photo count in parentheses; three photos give "(3)". The intent must
        // carry the "Photos" list.
        setTitle(getString(R.string.compress_photo) + "(" + this.photoPaths.size() + ")");
        this.seekBar.setOnSeekBarChangeListener(new QualitySeekListener());
        // Custom size is checked before the listeners are attached, so setting this default does
        // not trigger onCheckedChanged.
        this.radioCustom.setChecked(true);
        this.radioOriginal.setOnCheckedChangeListener(this);
        this.radioCustom.setOnCheckedChangeListener(this);
    }

    public String getToken() {
        return "YOUR_AD_UNIT_ID";
    }

    /**
     * Uses the totals that onPostExecute stored in compressedPaths, originalSize and compressedSize.
     * If called before that, it passes null and zeros.
     */
    public void onInterstitalAdDismissed() {
        startActivity(new Intent(this.mContext, PhotoCompressResultActivity.class).putStringArrayListExtra("compressed_pics", this.compressedPaths).putExtra("count", this.photoPaths.size()).putExtra("before_size", this.originalSize).putExtra("after_size", this.compressedSize));
        finish();
    }

    /**
     * Mirrors the seek position as a percentage label, e.g. progress 75 shows "75%". The value
     * itself is read only when compression starts.
     */
    class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {
        QualitySeekListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PhotoCompressSetActivity.this.tvQualityPercent.setText(progress + "%");
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Each task keeps its own totals and output list, so a second click starts a fresh count
     * instead of adding to the first.
     */
    class CompressTask extends AsyncTask<Void, String, Boolean> {
        private ArrayList<String> compressedPaths;
        private long compressedSize;
        private long originalSize;
        private int quality;
        private int targetHeight;
        private int targetWidth;

      private ProgressDialogFragment progressDialog;

        class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
            MediaScanListener() {
            }

            public void onScanCompleted(String path, Uri uri) {
                // uri is null when the scan added no media entry.
                Logger.logError("PhotoCompressed", String.valueOf(uri));
            }
        }

        /**
         * If "name.jpg" already exists in the photo directory, the current time in milliseconds is
         * used as the name to avoid a clash. It returns whatever createFile gives, which can be
         * null.
         */
        private DocumentFile createOutputDocument(String name) {
            DocumentFile baseDir = StorageUtils.getPhotoDir(PhotoCompressSetActivity.this.mContext);
            String requestedName = name;
            DocumentFile existing = baseDir.findFile(requestedName + ".jpg");
            if (existing != null && !existing.isVirtual() && existing.exists()) {
                requestedName = System.currentTimeMillis() + "";
            }
            return baseDir.createFile("image/jpeg", requestedName);
        }

        /**
         * Inserts a pending image entry under Pictures/PhotoCompressor. If the first insert
         * returns null, it retries once with a millisecond name, and it returns null if that also
         * fails.
         */
        private Uri insertMediaStoreImage(String name) {
            ContentValues values = new ContentValues();
            values.put("_display_name", name + ".jpg");
            values.put("mime_type", "image/jpeg");
            values.put("relative_path", Environment.DIRECTORY_PICTURES + "/PhotoCompressor");
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = PhotoCompressSetActivity.this.mContext.getContentResolver();
            Uri uri = contentResolver.insert(contentUri, values);
            Logger.logError("compressVideo", "insert uri=" + uri);
            if (uri == null) {
                values.put("_display_name", System.currentTimeMillis() + ".jpg");
                uri = contentResolver.insert(contentUri, values);
            }
            return uri;
        }

        public Boolean doInBackground(Void... voids) {
            String baseTempPath = AppPreferences.getInstance(PhotoCompressSetActivity.this.mContext).getRootFolderUri("");
            int i = 0;
            while (i < PhotoCompressSetActivity.this.photoPaths.size()) {
                String compressedPath;
                Uri compressedUri = null;
                Uri sourceUri = Uri.parse(PhotoCompressSetActivity.this.photoUris.get(i));
                File file = new File(PhotoCompressSetActivity.this.photoPaths.get(i));
                // The original size is added before any output exists, so a photo that is skipped
                // later still counts toward originalSize.
                this.originalSize += file.length();
                String photoName = file.getName();
                // Drops the last extension: "IMG_1.png" becomes "IMG_1", and a name with no dot
                // stays whole.
                if (photoName.lastIndexOf('.') >= 0) {
                    photoName = photoName.substring(0, photoName.lastIndexOf('.'));
                }
                DocumentFile documentFile;
                // With scoped storage and a stored root folder, a document in that folder is tried
                // first. Otherwise, or if it cannot be created, the MediaStore is tried.
                if (StorageUtils.isScopedStorage) {
                    if (!TextUtils.isEmpty(baseTempPath)) {
                        documentFile = createOutputDocument(photoName);
                        if (documentFile != null) {
                            compressedPath = StorageUtils.getFilePath(documentFile);
                            compressedUri = documentFile.getUri();
                        } else {
                            documentFile = null;
                            compressedPath = null;
                        }
                    } else {
                        documentFile = null;
                        compressedPath = null;
                    }
                    // Fall back to a MediaStore entry when no document could be created
                    if (compressedUri == null) {
                        compressedUri = insertMediaStoreImage(photoName);
                        if (compressedUri != null) {
                            compressedPath = StorageUtils.getDataColumn(PhotoCompressSetActivity.this.mContext, compressedUri);
                            // Wraps the resolved path in a file so that documentFile.length()
                            // below can measure the output.
                            documentFile = DocumentFile.fromFile(new File(compressedPath));
                        }
                    }
                } else {
                    documentFile = createOutputDocument(photoName);
                    compressedPath = StorageUtils.getFilePath(documentFile);
                    if (documentFile != null) {
                        compressedUri = documentFile.getUri();
                    }
                }
                // A photo for which no output could be created is skipped: it is neither compressed
                // nor listed.
                if (compressedUri == null) {
                    i++;
                    continue;
                }
                try {
                    // Width and height of 0 come from the original-size option. An IOException is
                    // printed and the loop goes on, so the output is still measured and listed.
                    ImageCompressor.compressImage(PhotoCompressSetActivity.this.mContext, file, sourceUri, this.targetHeight, this.targetWidth, compressedUri, this.quality, Bitmap.CompressFormat.JPEG, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The compressed size is read from the output after writing, e.g. 2 MB in and 400
                // KB out adds 400 KB here.
                this.compressedSize += documentFile.length();
                this.compressedPaths.add(compressedUri.toString());
                // Runs onProgressUpdate on the UI thread with the output path.
                publishProgress(new String[]{compressedPath});
                i++;
            }
            return null;
        }

        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Any exception from dismiss is printed and ignored, so the result screen still
                // opens.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A finished job refreshes the photo lists and lets the album ask for a rating once.
            EventBus.getDefault().post(new IntHolder(1));
            // If either total is zero or below, or the two are equal, the result screen opens at
            // once with no toast, and the activity's fields keep their earlier values.
            if (this.originalSize == this.compressedSize || this.originalSize <= 0 || this.compressedSize <= 0) {
                PhotoCompressSetActivity.this.startActivity(new Intent(PhotoCompressSetActivity.this.mContext, PhotoCompressResultActivity.class).putStringArrayListExtra("compressed_pics", this.compressedPaths).putExtra("count", PhotoCompressSetActivity.this.photoPaths.size()).putExtra("before_size", this.originalSize).putExtra("after_size", this.compressedSize));
                PhotoCompressSetActivity.this.finish();
                return;
            }
            // Stored so that onInterstitalAdDismissed can send the same totals.
            PhotoCompressSetActivity.this.originalSize = this.originalSize;
            PhotoCompressSetActivity.this.compressedSize = this.compressedSize;
            PhotoCompressSetActivity.this.compressedPaths = this.compressedPaths;
            Toast.makeText(PhotoCompressSetActivity.this.getApplicationContext(), PhotoCompressSetActivity.this.getString(R.string.compress_finished), Toast.LENGTH_LONG).show();
            PhotoCompressSetActivity.this.startActivity(new Intent(PhotoCompressSetActivity.this.mContext, PhotoCompressResultActivity.class).putStringArrayListExtra("compressed_pics", this.compressedPaths).putExtra("count", PhotoCompressSetActivity.this.photoPaths.size()).putExtra("before_size", this.originalSize).putExtra("after_size", this.compressedSize));
            PhotoCompressSetActivity.this.finish();
        }

        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Adds one step for each compressed photo. The maximum is the full photo count, so
            // skipped photos leave the bar short of its end.
            progressDialog.incrementProgress(1);
            // With null MIME types, the scanner works out the type from the file extension.
            MediaScannerConnection.scanFile(PhotoCompressSetActivity.this.mContext, new String[]{values[0]}, null, new MediaScanListener());
        }

        public void onPreExecute() {
            super.onPreExecute();
            // The list is created here on the UI thread before doInBackground starts adding output
            // URIs to it.
            this.compressedPaths = new ArrayList<>();
            this.progressDialog = new ProgressDialogFragment();
            progressDialog.setMessage(PhotoCompressSetActivity.this.getString(R.string.compressing));
            progressDialog.setMax(PhotoCompressSetActivity.this.photoPaths.size());
            progressDialog.setProgress(0);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show(PhotoCompressSetActivity.this.getSupportFragmentManager().beginTransaction(), "ProgressDialog");
            // Quality is the raw seek progress, e.g. 80 passes 80 to the compressor.
            this.quality = PhotoCompressSetActivity.this.seekBar.getProgress();
            try {
                if (PhotoCompressSetActivity.this.radioOriginal.isChecked()) {
                    this.targetHeight = 0;
                    this.targetWidth = 0;
                } else {
                    // Width is parsed before height, so "800" and an empty height give width 800,
                    // leave height at 0, and print the parse error.
                    this.targetWidth = Integer.parseInt(PhotoCompressSetActivity.this.etWidth.getText().toString());
                    this.targetHeight = Integer.parseInt(PhotoCompressSetActivity.this.etHeight.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
