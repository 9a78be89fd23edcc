/*
 * Lists the device's image folders as albums and lets the user open one or pick photos to
 * compress. LoadAlbumsThread runs loadAlbums against the MediaStore, then posts to the main thread
 * through handler, which swaps in the new albums list and refreshes the RecyclerView while the
 * loading flag blocks a second load. Loads start when the view is created and again on resume
 * after an EventBus IntHolder event has marked the list stale. Row thumbnails come from the base
 * class's caches or from loadImageInto, and loadDrawable here turns an album's cover path into a
 * thumbnail. The picker button sends the chosen images' paths and URIs to
 * PhotoCompressSetActivity.
 */
package com.talnevo.photocompressor.photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.fragments.BaseMediaFragment;
import com.talnevo.photocompressor.fragments.BaseImageLoaderFragment;
import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.StorageUtils;
import com.talnevo.photocompressor.util.IntHolder;
import com.talnevo.photocompressor.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoAlbumFragment extends BaseImageLoaderFragment {

    @BindView(R.id.empty)
    protected TextView empty;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    /**
     * Replaced by reassignment rather than edited, on the main thread with the list loadAlbums
     * returns, just before updateList tells the adapter.
     */
    protected ArrayList<MediaFileInfo> albums = new ArrayList<MediaFileInfo>();
    /**
     * Created in a field initializer, so it posts to the looper of the thread that builds the
     * fragment; results from LoadAlbumsThread come back through it.
     */
    public Handler handler = new Handler();
    private PicsAdapter picsAdapter;
    private AppPreferences settings;
    /**
     * Maps a folder path to the entry for the first image met in that folder, which also
     * accumulates the folder's count and size; cleared at the start of every loadAlbums call and
     * used only inside it.
     */
    private LinkedHashMap<String, MediaFileInfo> folderMap = new LinkedHashMap<String, MediaFileInfo>();
    /**
     * Set by every IntHolder event and consumed by onResume.
     */
    private boolean needsRefresh;
    /**
     * Set when startLoadingIfReady starts the loader thread and cleared on the main thread once the
     * list is shown; startLoadingIfReady skips starting a load while it is true.
     */
    public volatile boolean loading = false;

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row size doesn't depend on adapter contents, so changes to the items need not re-measure
        // the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        picsAdapter = new PicsAdapter();
        recyclerView.setAdapter(picsAdapter);
    }

    /**
     * Searches by the cover image path, not the folder path; returns null when no album uses that
     * path, for example after albums was replaced by a newer load.
     */
    private MediaFileInfo findAlbumByPath(String albumPath) {
        for (MediaFileInfo album : albums) {
            if (album.path.equals(albumPath)) {
                return album;
            }
        }
        return null;
    }

    /**
     * Called from LoadAlbumsThread. Images come newest-modified first, so the first qualifying
     * image in each folder becomes that folder's entry and cover, and later ones only raise its
     * count and folderSize. Example: a folder with qualifying images of 20 KB, 30 KB and 50 KB
     * ends with count 3 and folderSize 100 KB, showing the newest image. Folders named
     * PhotoCompressor are flagged compressed and placed before all others, with each group keeping
     * that date order.
     */
    public ArrayList<MediaFileInfo> loadAlbums() {
        folderMap.clear();
        ArrayList<MediaFileInfo> normalFolders = new ArrayList<MediaFileInfo>();
        ArrayList<MediaFileInfo> compressedFolders = new ArrayList<MediaFileInfo>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new
                String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
                    String filePath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (filePath == null) {
                        continue;
                    }
                    // The extension is the text after the last dot, lower-cased, so JPG and jpg
                    // are both accepted.
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length())
                            .toLowerCase();
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals
                            ("jpeg") || extension.equals("bmp")) {
                        File file = new File(filePath);
                        // Files missing on disk, or of 10 KB (10,240 bytes) or less, are skipped
                        // and count toward no folder.
                        if (file.exists() && file.length() > 10 * 1024) {
                            MediaFileInfo media = new MediaFileInfo();
                            media.mediaId = id;
                            media.folderSize = file.length();
                            media.dateModified = file.lastModified();
                            media.name = file.getName();
                            media.path = filePath;
                            media.folderPath = file.getParent();
                            media.uri = Uri.withAppendedPath(MediaStore.
                                    Images.Media.EXTERNAL_CONTENT_URI, "" + media.mediaId);
                            // Store the album to the hashmap
                            if (!folderMap.containsKey(media.folderPath)) {
                                media.count = 1;
                                // Only the name of the immediate parent folder is checked, so any
                                // folder called PhotoCompressor is treated as compressed output
                                // wherever it lives.
                                if (file.getParentFile().getName().equals("PhotoCompressor")) {
                                    media.compressed = true;
                                    compressedFolders.add(media);
                                } else {
                                    normalFolders.add(media);
                                }
                                folderMap.put(media.folderPath, media);
                            } else {
                                MediaFileInfo album = folderMap.get(media.folderPath);
                                album.count++;
                                album.folderSize += file.length();
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        if (compressedFolders.size() > 0) {
            normalFolders.addAll(0, compressedFolders);
        }
        return normalFolders;
    }

    /**
     * Touches views and the adapter, so it must run on the main thread after albums has been
     * assigned.
     */
    public void updateList() {
        if (albums.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        picsAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while a load is running, when the fragment has no activity, or when the
     * activity lacks storage permission.
     */
    public void startLoadingIfReady() {
        if (!loading) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null && activity.hasStoragePermission()) {
                // start loading
                loading = true;
                new LoadAlbumsThread().start();
            }
        }
    }

    /**
     * result is written on this thread before the post and read afterwards by UpdateUiRunnable on
     * the handler's thread; the post is what hands it over.
     */
    class LoadAlbumsThread extends Thread {
        ArrayList<MediaFileInfo> result;

        public void run() {
            result = loadAlbums();
            handler.post(new UpdateUiRunnable());
        }

        class UpdateUiRunnable implements Runnable {
            public void run() {
                // Swapping the list and notifying the adapter in the same main-thread step keeps
                // getItemCount and onBindViewHolder reading the same list.
                albums = result;
                updateList();
                loading = false;
            }
        }
    }

    /**
     * hasShowRate is set before the dialog shows, so later calls skip it, and nothing shows once
     * the user has rated.
     */
    public void showDialogIfNeeded() {
        if (!settings.hasRate() && !settings.hasShowRate()) {
            settings.setHasShowRate(true);
            RateDialog rateDialog = new RateDialog(getActivity());
            rateDialog.show();
        }
    }

    class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> {

        private int backgroundResId;

        /**
         * Resolves the theme's selectable item background once, so onBindViewHolder can reset
         * normal rows to it after a holder has shown the compressed folder's background.
         */
        public PicsAdapter() {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            backgroundResId = outValue.resourceId;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.image)
            public ImageView imageView;
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.tvSize)
            public TextView tvSize;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                v.setOnClickListener(new ItemClickListener());
            }

            class ItemClickListener implements View.OnClickListener {

                public void onClick(View v) {
                    // The position can be -1 while the adapter is updating, and albums may have
                    // been replaced since binding, so it is range-checked before use.
                    int currentPos = getAdapterPosition();
                    if (currentPos >= 0 && currentPos < albums.size()) {
                        MediaFileInfo mediaFileInfo = albums.get(currentPos);
                        // Compressed-output folders open the viewer for compressed photos and any
                        // other folder opens photo selection; both receive the folder path as
                        // FolderPath.
                        if (mediaFileInfo.compressed) {
                            startActivity(new Intent(getContext(), CompressedPhotoActivity.class)
                                    .putExtra("FolderPath", mediaFileInfo.folderPath));
                        } else {
                            startActivity(new Intent(getContext(), SelectPhotoActivity.class)
                                    .putExtra("FolderPath", mediaFileInfo.folderPath));
                        }
                    }
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.
                    video_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MediaFileInfo album = albums.get(position);
            holder.tvName.setText(new File(album.folderPath).getName() + " (" + album.count + ")");
            holder.tvSize.setText(FormatUtils.formatFileSize(album.folderSize));
            String path = album.path;
            // Tries the strong memory cache first, then a weak reference that still holds an
            // unrecycled bitmap, and only then starts a load; the key is the album's cover image
            // path.
            if (memoryCache.get(path) != null) {
                holder.imageView.setImageBitmap(memoryCache.get(path));
            } else if (weakCache.containsKey(path) && weakCache.get(path).get() != null && !weakCache.get(path).get().isRecycled()) {
                holder.imageView.setImageBitmap(weakCache.get(path).get());
            } else {
                loadImageInto(path, holder.imageView);
            }
            // Both branches set the background and typeface because holders are reused; without
            // this, a row once bound to the compressed folder would keep its bold name and custom
            // background.
            if (album.compressed) {
                holder.itemView.setBackgroundResource(R.drawable.btn_compress_folder_bg);
                // For the compressed folder, the folder name set above is replaced by a fixed
                // label followed by the count.
                holder.tvName.setText(getString(R.string.compressed_photo) + " (" + album.count + ")");
                holder.tvName.setTypeface(null, Typeface.BOLD);
            } else {
                holder.itemView.setBackgroundResource(backgroundResId);
                holder.tvName.setTypeface(null, Typeface.NORMAL);
            }
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    @Override
    public Drawable loadDrawable(String path) {
        try {
            Drawable drawable = null;
            MediaFileInfo album = findAlbumByPath(path);
            if (album != null) {
                Bitmap bitmap = BaseMediaFragment.getThumbnail(context, album);
                if (bitmap != null && !destroyed) {
                    drawable = new BitmapDrawable(getResources(), bitmap);
                }
            }
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @OnClick(R.id.btnSelectVideo)
    public void onBtnSelectVideo() {
        // Without storage permission this only asks for it, so once permission is granted the user
        // must tap again to get the picker.
        if (!((BaseActivity) getActivity()).hasStoragePermission()) {
            ((BaseActivity) getActivity()).checkOrRequestStoragePermission();
        } else {
            Intent intent = new Intent();
            // Opens the system document picker for images with multiple selection allowed; the
            // result comes back to onActivityResult under request code 101.
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "ACTION_OPEN_DOCUMENT"), 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    ArrayList<String> pathList = new ArrayList<>();
                    ArrayList<String> uriList = new ArrayList<>();
                    // A result without ClipData is read from getData; otherwise every ClipData
                    // item is read.
                    ClipData clipData = data.getClipData();
                    if (clipData == null) {
                        Uri fileUri = data.getData();
                        Logger.logError("Photo", "fileUri = " + fileUri);
                        if (fileUri != null) {
                            String path = StorageUtils.getPathFromUri(context, fileUri);
                            Logger.logError("Photo", "path = " + path);
                            if (path != null) {
                                pathList.add(path);
                                uriList.add(fileUri.toString());
                            }
                        }
                    } else {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            if (uri != null) {
                                String path = StorageUtils.getPathFromUri(context, uri);
                                // A URI is kept only if it resolves to a file path, and its string
                                // is added in the same step, so pathList and uriList stay
                                // index-aligned.
                                if (path != null) {
                                    pathList.add(path);
                                    uriList.add(uri.toString());
                                }
                            }
                        }
                    }
                    // If no selected item resolved to a path, including a result with no items, an
                    // error toast is shown instead.
                    if (pathList.size() > 0) {
                        startActivity(new Intent(getContext(), PhotoCompressSetActivity.class)
                                .putStringArrayListExtra("PhotoUris", uriList)
                                .putStringArrayListExtra("Photos", pathList));
                    } else {
                        Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        settings = AppPreferences.getInstance(context);
        Drawable drawable = getResources().getDrawable(R.drawable.default_pic);
        Bitmap defaultBitmap = ((BitmapDrawable) drawable).getBitmap();
        setDefaultBitmap(defaultBitmap);
        // Paired with the unregister in onDestroy, so events arrive for the fragment's whole life,
        // including while it is in the background or its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_layout, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IntHolder messageEvent) {
        needsRefresh = true;
        // A value of 1 also offers the rating dialog, on top of marking the list stale.
        if (1 == messageEvent.getValue()) {
            showDialogIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload waits for onResume, so events received in the background cause one load when
        // the screen returns and no load is running.
        if (needsRefresh && !loading) {
            startLoadingIfReady();
            // Cleared even when startLoadingIfReady started nothing, for example without storage
            // permission.
            needsRefresh = false;
        }
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupRecyclerView uses recyclerView, and the adapter must
        // exist before a load's result reaches updateList.
        ButterKnife.bind(this, view);
        setupRecyclerView();
        startLoadingIfReady();
    }
}
