/*
 * Shows the images of one folder in a three-column grid and lets the user toggle them singly or
 * all at once, re-sort them, and hand the chosen ones to PhotoCompressSetActivity. onViewCreated
 * builds the grid and starts a LoadThread, which runs loadPhotos off the main thread. The thread
 * posts the result back through handler, where it replaces the photos field and refreshes
 * PicsAdapter. Thumbnails come from the base class's loadImage, which calls back into loadDrawable
 * and then onImageLoaded. Selection lives in each MediaImageInfo.selected flag, so counting,
 * select-all and the outgoing lists all scan photos.
 */
package com.talnevo.photocompressor.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.fragments.BaseImageLoaderFragment;
import com.talnevo.photocompressor.util.BitmapUtils;
import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.IntHolder;
import com.talnevo.photocompressor.util.MediaItem;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectPhotoFragment extends BaseImageLoaderFragment {

    /**
     * Gives equal gaps between columns and at both outer edges. For column c of n, left is spacing
     * - c*spacing/n and right is (c+1)*spacing/n, so one column's right plus the next column's
     * left is one spacing. With n = 3 and spacing 20, the columns get (20,6), (14,13) and (7,20),
     * which gives inner gaps of 20 and 80 pixels of horizontal spacing in all.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            rect.left = this.spacing - ((this.spacing * column) / this.spanCount);
            rect.right = ((column + 1) * this.spacing) / this.spanCount;
            // Only the first row gets a top gap while every row gets a bottom one, so rows are
            // separated by exactly one spacing.
            if (position < this.spanCount) {
                rect.top = this.spacing;
            }
            rect.bottom = this.spacing;
        }
    }

    /**
     * Background loader that marks the fragment busy, builds the list on its own thread, and hands
     * the list to the main thread for the swap.
     */
    class LoadThread extends Thread {

        class RefreshRunnable implements Runnable {
            RefreshRunnable() {
            }

            @Override
            public void run() {
                // Runs on the handler's thread, which is the thread the fragment was created on,
                // so the list swap and the adapter notification happen together there. The loading
                // flag is cleared last.
                SelectPhotoFragment.this.photos = LoadThread.this.result;
                SelectPhotoFragment.this.refreshAdapter();
                SelectPhotoFragment.this.loading = false;
            }
        }

        List<MediaImageInfo> result;

        LoadThread() {
        }

        @Override
        public void run() {
            // loadPhotosAsync reads this flag on the main thread, which is why the field is
            // volatile.
            SelectPhotoFragment.this.loading = true;
            this.result = SelectPhotoFragment.this.loadPhotos();
            SelectPhotoFragment.this.handler.post(new RefreshRunnable());
        }
    }

    /**
     * Adapter over the fragment's photos list. Each cell shows a thumbnail, the image dimensions,
     * the file size, a relative date and a selection overlay.
     */
    class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> {

        public class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            @BindView(R.id.imageCover)
            public View imageCover;
            @BindView(R.id.image)
            public ImageView imageView;
            public MediaImageInfo photo;
            @BindView(R.id.imgSelect)
            public ImageView imgSelect;
            @BindView(R.id.tvDate)
            public TextView tvDate;
            @BindView(R.id.tvDuration)
            public TextView tvDuration;
            @BindView(R.id.tvSize)
            public TextView tvSize;

            class ItemClickListener implements View.OnClickListener {
                ItemClickListener() {
                }

                @Override
                public void onClick(View view) {
                    // Toggles the bound photo's flag and updates only this cell's overlay and
                    // checkbox icon instead of rebinding it. It then rewrites the title with the
                    // recounted selection; for example, with two already selected, tapping a third
                    // shows "(3)".
                    ViewHolder viewHolder = ViewHolder.this;
                    MediaImageInfo mediaImageInfo = viewHolder.photo;
                    boolean selected = true;
                    if (mediaImageInfo.selected) {
                        selected = false;
                    }
                    mediaImageInfo.selected = selected;
                    viewHolder.imageCover.setVisibility(viewHolder.photo.selected ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.imgSelect.setImageResource(viewHolder.photo.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
                    SelectPhotoFragment.this.getActivity().setTitle(SelectPhotoFragment.this.getString(R.string.select_photos) + "(" + SelectPhotoFragment.this.getSelectedCount() + ")");
                }
            }

            public ViewHolder(View view) {
                super(view);
                // Fills the annotated fields before the click listener can read them.
                ButterKnife.bind(this, view);
                view.setOnClickListener(new ItemClickListener());
            }
        }

        public PicsAdapter() {
        }

        /**
         * Reads the field on every call because a load swaps in a new list rather than filling the
         * old one.
         */
        private List<MediaImageInfo> getPhotos() {
            return SelectPhotoFragment.this.photos;
        }

        @Override
        public int getItemCount() {
            return getPhotos().size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            MediaImageInfo mediaImageInfo = getPhotos().get(position);
            String path = mediaImageInfo.path;
            viewHolder.photo = mediaImageInfo;
            // Thumbnails are looked up in order. The strong memory cache comes first, then the
            // weak cache if its reference still holds an unrecycled bitmap, and only then an
            // asynchronous load through the base class.
            if (SelectPhotoFragment.this.memoryCache.get(path) != null) {
                viewHolder.imageView.setImageBitmap(SelectPhotoFragment.this.memoryCache.get(path));
            } else if (SelectPhotoFragment.this.weakCache.containsKey(path) && SelectPhotoFragment.this.weakCache.get(path).get() != null && !SelectPhotoFragment.this.weakCache.get(path).get().isRecycled()) {
                viewHolder.imageView.setImageBitmap(SelectPhotoFragment.this.weakCache.get(path).get());
            } else {
                SelectPhotoFragment.this.loadImage(path, viewHolder.imageView);
            }
            // The tag lets onImageLoaded get from the ImageView back to this holder and its photo.
            viewHolder.imageView.setTag(viewHolder);
            // The width and height are filled in by loadDrawable, so a cell served from a cache
            // shows whatever an earlier decode stored on the photo.
            viewHolder.tvDuration.setText(mediaImageInfo.width + " x " + mediaImageInfo.height);
            viewHolder.tvSize.setText(FormatUtils.formatFileSize(mediaImageInfo.size));
            viewHolder.tvDate.setText(FormatUtils.formatRelativeDate(SelectPhotoFragment.this.context, mediaImageInfo.dateModified));
            // The overlay and icon are set on every bind because holders are recycled and may
            // still show another photo's state.
            viewHolder.imageCover.setVisibility(mediaImageInfo.selected ? View.VISIBLE : View.INVISIBLE);
            viewHolder.imgSelect.setImageResource(mediaImageInfo.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = SelectPhotoFragment.this.getActivity().getLayoutInflater().inflate(R.layout.photo_folder_grid_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Cells are square, with the size computed in onCreate so that three columns plus the
            // decoration's spacing fill the screen width.
            layoutParams.width = SelectPhotoFragment.this.itemSize;
            layoutParams.height = SelectPhotoFragment.this.itemSize;
            view.setLayoutParams(layoutParams);
            return new ViewHolder(view);
        }
    }

    class SortDialogClickListener implements DialogInterface.OnClickListener {
        SortDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // which is the index chosen in R.array.sort_list and is passed to MediaItem.sort
            // unchanged. It is kept in sortMode so the dialog opens with it checked next time.
            MediaItem.sort(SelectPhotoFragment.this.photos, which);
            SelectPhotoFragment.this.adapter.notifyDataSetChanged();
            dialogInterface.dismiss();
            SelectPhotoFragment.this.sortMode = which;
        }
    }

    public PicsAdapter adapter;
    @BindView(R.id.adView)
    protected AdView mAdView;
    public Context context;
    private String folderPath;
    public Handler handler = new Handler();
    public int itemSize;
    /**
     * Written by LoadThread and read on the main thread, which is why it is volatile.
     */
    public volatile boolean loading = false;
    private Menu optionsMenu;
    /**
     * Each load replaces this list as a whole rather than filling it in place. It starts empty so
     * the adapter has something to count before the first load finishes.
     */
    public List<MediaImageInfo> photos = new ArrayList<>();
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    /**
     * onResume checks this flag, and each true value triggers at most one reload.
     */
    private boolean needsReload;
    /**
     * Index into R.array.sort_list of the last chosen sort; it stays 0 until the user picks one.
     */
    public int sortMode = 0;

    /**
     * Linear scan by exact path. It returns the first match, or null when the path is not in the
     * current list.
     */
    private MediaImageInfo findPhoto(String path) {
        for (MediaImageInfo mediaImageInfo : this.photos) {
            if (mediaImageInfo.path.equals(path)) {
                return mediaImageInfo;
            }
        }
        return null;
    }

    private void loadPhotosAsync() {
        // Skips the load when one is already running or storage permission is missing. The cast
        // requires the host to be a BaseActivity.
        if (!this.loading && ((BaseActivity) getActivity()).hasStoragePermission()) {
            new LoadThread().start();
        }
    }

    private void setAllSelected(boolean selected) {
        for (int i = 0; i < this.photos.size(); i++) {
            this.photos.get(i).selected = selected;
        }
        this.adapter.notifyDataSetChanged();
        // Selecting all shows the count in the title, while clearing all restores the bare title
        // rather than showing "(0)".
        if (selected) {
            getActivity().setTitle(getString(R.string.select_photos) + "(" + getSelectedCount() + ")");
        } else {
            getActivity().setTitle(getString(R.string.select_photos));
        }
    }

    private void setupRecyclerView() {
        // The span count 3 must match the decoration's span and the divisor used for itemSize in
        // onCreate.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 20));
        // The adapter is created before any load starts, because RefreshRunnable notifies it.
        this.adapter = new PicsAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < this.photos.size(); i++) {
            if (this.photos.get(i).selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * This method and getSelectedUris walk photos in the same order. The two lists sent to the
     * next screen are therefore parallel: index i of each refers to the same photo.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < this.photos.size(); i++) {
            if (this.photos.get(i).selected) {
                arrayList.add(this.photos.get(i).path);
            }
        }
        return arrayList;
    }

    private ArrayList<String> getSelectedUris() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < this.photos.size(); i++) {
            if (this.photos.get(i).selected) {
                arrayList.add(this.photos.get(i).uri.toString());
            }
        }
        return arrayList;
    }

    // Collects the existing images larger than 10 KB that lie directly in the chosen folder.
    public List<MediaImageInfo> loadPhotos() {
        // Runs off the main thread. Builds into a local list and returns it; LoadThread swaps it
        // in on the main thread just before the refresh.
        List<MediaImageInfo> arrayList = new ArrayList<>();
        // Queries every image in shared storage, newest modification first, and filters the rows
        // in Java. Appending rows in cursor order keeps that newest-first order.
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, null, null, "date_modified desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    if (filePath != null) {
                        filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
                        File file = new File(filePath);
                        // The size and the date both come from the file on disk rather than from
                        // the MediaStore row.
                        if (file.exists() && file.length() > 10240) {
                            MediaImageInfo mediaImageInfo = new MediaImageInfo();
                            mediaImageInfo.mediaId = id;
                            // A content URI built from the row id; loadDrawable opens the image
                            // through it.
                            mediaImageInfo.uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + mediaImageInfo.mediaId);
                            mediaImageInfo.size = file.length();
                            mediaImageInfo.dateModified = file.lastModified();
                            mediaImageInfo.name = file.getName();
                            mediaImageInfo.path = filePath;
                            mediaImageInfo.folderPath = file.getParent();
                            // The parent path is compared as an exact string. A folderPath ending
                            // in a separator, or a null folderPath, matches nothing and gives an
                            // empty list.
                            if (mediaImageInfo.folderPath.equals(this.folderPath)) {
                                arrayList.add(mediaImageInfo);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return arrayList;
    }

    // Reads the image dimensions first, then loads a thumbnail for the grid.
    @Override
    public Drawable loadDrawable(String path) {
        try {
            MediaImageInfo photo = findPhoto(path);
            if (photo == null) {
                return null;
            }
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. Those
            // values are stored on the photo for onImageLoaded to display.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ParcelFileDescriptor pfd = this.context.getContentResolver().openFileDescriptor(photo.uri, "r");
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            pfd.close();
            int width = options.outWidth;
            int height = options.outHeight;
            photo.width = width;
            photo.height = height;
            if (photo.uri != null) {
                ContentResolver contentResolver = this.context.getContentResolver();
                Resources resources = this.context.getResources();
                // The thumbnail size comes from dimension resources. Before Android Q the file
                // path is decoded through BitmapUtils; from Q on, the platform thumbnail is
                // requested through the content URI.
                width = resources.getDimensionPixelOffset(R.dimen.video_width);
                height = resources.getDimensionPixelOffset(R.dimen.video_height);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    bitmap = BitmapUtils.decodeScaledBitmap(options, path, width, height);
                } else {
                    Size size = new Size(width, height);
                    bitmap = contentResolver.loadThumbnail(photo.uri, size, null);
                }
            } else {
                Resources resources = this.context.getResources();
                bitmap = BitmapUtils.decodeScaledBitmap(options, path, resources.getDimensionPixelOffset(R.dimen.video_width), resources.getDimensionPixelOffset(R.dimen.video_height));
            }
            // No drawable is returned if the bitmap is null or the fragment was destroyed during
            // the decode. Any exception, such as a missing file, is logged and also gives null.
            if (bitmap == null || this.destroyed) {
                return null;
            }
            return new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onImageLoaded(ImageView imageView) {
        super.onImageLoaded(imageView);
        // Uses the tag set in onBindViewHolder. Once the base class has handled the load, the
        // cell's dimension text is refreshed from the width and height that loadDrawable just
        // stored.
        PicsAdapter.ViewHolder viewHolder = (PicsAdapter.ViewHolder) imageView.getTag();
        viewHolder.tvDuration.setText(viewHolder.photo.width + " x " + viewHolder.photo.height);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.context = getContext();
        setDefaultBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_pic)).getBitmap());
        // SelectPhotoActivity sets this from its launching intent, and loadPhotos keeps only
        // images whose parent folder equals it.
        this.folderPath = getArguments().getString("FolderPath");
        // The 80 is the total horizontal spacing of GridSpacingItemDecoration(3, 20). For example,
        // a 1080-pixel-wide screen gives round(1000 / 3.0) = 333 pixels per cell.
        this.itemSize = Math.round((getResources().getDisplayMetrics().widthPixels - 80) / 3.0f);
        // Registered here and unregistered in onDestroy, so the registration spans the fragment's
        // whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_select_photo, menu);
        this.optionsMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_album_layout, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            case R.id.menu_ok:
                // Does nothing when nothing is selected. Otherwise the next screen receives the
                // content URIs under "PhotoUris" and the file paths under "Photos".
                if (getSelectedCount() > 0) {
                    startActivity(new Intent(getContext(), PhotoCompressSetActivity.class).putStringArrayListExtra("PhotoUris", getSelectedUris()).putStringArrayListExtra("Photos", getSelectedPaths()));
                    break;
                }
                break;
            case R.id.menu_select_all:
                // The item's checked state follows the last select-all action, not taps on single
                // cells.
                if (!menuItem.isChecked()) {
                    setAllSelected(true);
                    menuItem.setChecked(true);
                    menuItem.setIcon(R.drawable.ic_checkbox_marked_outline_white_24dp);
                    break;
                } else {
                    setAllSelected(false);
                    menuItem.setChecked(false);
                    menuItem.setIcon(R.drawable.ic_checkbox_blank_outline_white_24dp);
                    break;
                }
            case R.id.menu_sort:
                // Opens a single-choice dialog with the current sortMode preselected. The listener
                // applies the choice and dismisses the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_sort).setSingleChoiceItems(R.array.sort_list, this.sortMode, new SortDialogClickListener()).show();
                break;
        }
        // Every item is reported as handled, including ids not listed here.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IntHolder intHolder) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once and then clears the flag.
        if (this.needsReload) {
            loadPhotosAsync();
            this.needsReload = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid and adapter must exist before loading starts, because the refresh posted by
        // LoadThread notifies the adapter.
        setupRecyclerView();
        loadPhotosAsync();
    }

    public void refreshAdapter() {
        // Rebinds every visible cell from the current photos list.
        this.adapter.notifyDataSetChanged();
    }
}
