/*
 * Shows the outcome of a compression run from the fragment arguments: the photo count, the total
 * sizes before and after, the save folder, up to four compressed thumbnails and a bar whose width
 * shows the after size as a share of the before size. Thumbnails are requested through the base
 * class's loadImage, and loadDrawable here treats each path as a content URI string. The
 * recompress controls pass the same arguments on to CompressedPhotoActivity and close this screen.
 */
package com.talnevo.photocompressor.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.fragments.BaseMediaFragment;
import com.talnevo.photocompressor.fragments.BaseImageLoaderFragment;
import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.StorageUtils;

import java.util.ArrayList;

public class PhotoCompressResultFragment extends BaseImageLoaderFragment {

    @BindView(R.id.llImages)
    protected LinearLayout llImages;
    @BindView(R.id.adBannerContainer)
    protected RelativeLayout adBannerContainer;
    @BindView(R.id.tvResult)
    protected TextView tvResult;
    @BindView(R.id.adContainer)
    protected LinearLayout adContainer;
    @BindView(R.id.tvBeforeSize)
    protected TextView tvBeforeSize;
    @BindView(R.id.tvAfterSize)
    protected TextView tvAfterSize;
    @BindView(R.id.img1)
    protected ImageView img1;
    @BindView(R.id.img2)
    protected ImageView img2;
    @BindView(R.id.img3)
    protected ImageView img3;
    @BindView(R.id.img4)
    protected ImageView img4;
    @BindView(R.id.tvSavedPath)
    protected TextView tvSavedPath;
    @BindView(R.id.imgBefore)
    protected ImageView imgBefore;
    @BindView(R.id.imgAfter)
    protected ImageView imgAfter;

    private ArrayList<String> compressedPaths;

    @Override
    public Drawable loadDrawable(String path) {
        try {
            MediaFileInfo mediaFileInfo = new MediaFileInfo();
            mediaFileInfo.uri = Uri.parse(path);
            mediaFileInfo.path = StorageUtils.getPathFromUri(context, mediaFileInfo.uri);
            Bitmap bmp = BaseMediaFragment.getThumbnail(context, mediaFileInfo);
            if (bmp != null && !destroyed) {
                return new BitmapDrawable(getResources(), bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @OnClick(value = {R.id.btnRecompress, R.id.llRecompress})
    public void onClickDetail(View view) {
        // The argument bundle is passed on unchanged, so the next screen receives the same keys
        // this one read; finishing removes this result screen from the task.
        startActivity(new Intent(context, CompressedPhotoActivity.class).putExtras(getArguments()));
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_photo_compress_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // compressed_pics must be present, because the loop below reads its size.
        compressedPaths = args.getStringArrayList("compressed_pics");
        tvResult.setText(getString(R.string.compress_photos_count, args.getInt("count", 0)));
        long beforeSize = args.getLong("before_size", 0);
        long afterSize = args.getLong("after_size", 0);
        tvBeforeSize.setText(FormatUtils.formatFileSize(beforeSize));
        tvAfterSize.setText(FormatUtils.formatFileSize(afterSize));
        String savedPath = AppPreferences.getInstance(context).getRootFolderUri(null);
        // With scoped storage and no stored root folder URI, the fixed Pictures/PhotoCompressor
        // location is shown; otherwise the path of the app's photo directory is shown.
        if (StorageUtils.isScopedStorage && savedPath == null) {
            tvSavedPath.setText(getString(R.string.saved_path) + ": /" + Environment.DIRECTORY_PICTURES + "/PhotoCompressor");
        } else {
            tvSavedPath.setText(getString(R.string.saved_path) + ": " + StorageUtils.getFilePath(StorageUtils.getPhotoDir(context)));
        }
        // Posted to the view so the bar is built on the main thread once imgAfter is attached,
        // after this method returns.
        imgAfter.post(new ProgressRunnable(afterSize, beforeSize));
        // Only the first four paths get a thumbnail, one for each fixed image view; any later
        // entries are skipped.
        for (int i = 0; i < compressedPaths.size(); i++) {
            if (i == 0) {
                loadImage(compressedPaths.get(i), img1);
            } else if (i == 1) {
                loadImage(compressedPaths.get(i), img2);
            } else if (i == 2) {
                loadImage(compressedPaths.get(i), img3);
            } else if (i == 3) {
                loadImage(compressedPaths.get(i), img4);
            }
        }
        if (AppPreferences.getInstance(context).isFullScreen()) {
            Point realSize = new Point();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getRealSize(realSize);
        }
    }

    class ProgressRunnable implements Runnable {
        final long afterSize;
        final long beforeSize;

        ProgressRunnable(long afterSize, long beforeSize) {
            this.afterSize = afterSize;
            this.beforeSize = beforeSize;
        }

        @Override
        public void run() {
            Drawable d = getResources().getDrawable(R.drawable.bg_green);
            d.setLevel(1);
            // The horizontal scale is the fraction of width to remove, 1 - after/before, and a
            // height scale of 0 keeps full height. Example: before 1,000,000 bytes and after
            // 400,000 gives 0.6, so at level 1 the bar is drawn about 40% as wide as the drawable,
            // anchored at the start edge.
            ScaleDrawable sd = new ScaleDrawable(d, Gravity.START, 1.0f - ((float) afterSize / (float) beforeSize), 0);
            imgAfter.setImageDrawable(sd);
            // A ScaleDrawable at level 0 draws nothing, so a nonzero level is needed; level 1 out
            // of 10000 applies nearly the full scale reduction.
            sd.setLevel(1);
        }
    }
}
