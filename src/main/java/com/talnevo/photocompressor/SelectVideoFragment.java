/*
 * A fragment that shows one folder's videos as a list. It reloads them from MediaStore on a worker
 * thread and hands the finished list back through a main-thread Handler. onViewCreated sets up the
 * adapter and starts the first load. Later loads happen only in onResume, after an EventBus
 * message has marked the data stale. The adapter always reads the picDatas field, so replacing
 * that list and calling notifyDataSetChanged is the update path. Tapping a row opens
 * VideoChooseActionActivity for that video, and the sort menu reorders picDatas in place.
 */
package com.talnevo.photocompressor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.fragments.BaseImageLoaderFragment;
import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.BaseModel;
import com.talnevo.photocompressor.utils.EventMessage;
import com.talnevo.photocompressor.utils.ImageUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the videos whose parent folder equals the "FolderPath" argument, newest modified first.
 * Thumbnails come through the base class's caches and executor, with loadDrawable as the per-path
 * loader.
 */
public class SelectVideoFragment extends BaseImageLoaderFragment {
    public static final int COLUMN = 3;
    public static final int SPACING = 20;
    /**
     * Example: a 1080-pixel-wide screen gives round((1080 - 80) / 3.0) = round(333.33) = 333.
     */
    public int imgWidth;
    public Context mContext;
    /**
     * Created along with the fragment, so it is bound to the looper of the thread that built the
     * fragment. The worker thread in refreshData posts its result through it.
     */
    public Handler handler = new Handler();
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    public PicsAdapter otherPicsAdapter;
    /**
     * Stops a second load from starting while one is running. It is set in refreshData and cleared
     * in the posted runnable, both on the main thread.
     */
    public volatile boolean isRefreshing = false;
    public List<AlbumItem> picDatas = new ArrayList();
    private String mFolderPath;
    private Menu menu;
    /**
     * Set by onMessage and cleared only when refreshData actually starts a load. A refresh skipped
     * because the permission is missing therefore stays pending.
     */
    private boolean needUpdate;
    /**
     * Index of the last chosen sort option, preselected when the sort dialog opens again.
     */
    public int sortType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.mContext = getContext();
        // The cast requires default_pic to be a bitmap drawable; its bitmap becomes the base
        // class's default image.
        setDefaultBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_pic)).getBitmap());
        // The arguments must be present and carry FolderPath. Only videos whose parent path equals
        // this exact string are listed.
        this.mFolderPath = getArguments().getString("FolderPath");
        this.imgWidth = Math.round((getResources().getDisplayMetrics().widthPixels - 80) / 3.0F);
        // Registered here and unregistered in onDestroy, so messages still arrive while the
        // fragment is paused or its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.video_album_layout, viewGroup, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initView();
        // The first load starts as soon as the view exists, without waiting for a message.
        refreshData();
    }

    private void initView() {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setHasFixedSize(true);
        this.otherPicsAdapter = new PicsAdapter();
        this.recyclerView.setAdapter(this.otherPicsAdapter);
    }

    private void refreshData() {
        // Nothing happens if a load is already running or the activity reports the storage
        // permission as missing. The cast requires the host activity to be a BaseActivity.
        if (!this.isRefreshing && ((BaseActivity) getActivity()).isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.isRefreshing = true;
            this.needUpdate = false;
            new Thread() {
                public void run() {
                    // The MediaStore query and the per-file checks run off the main thread.
                    final List<AlbumItem> list = SelectVideoFragment.this.getNoThumbnailImages();
                    SelectVideoFragment.this.handler.post(new Runnable() {
                        public void run() {
                            // The new list is swapped in just before the adapter is told about it,
                            // and the flag is cleared only after that.
                            SelectVideoFragment.this.picDatas = list;
                            SelectVideoFragment.this.handleData();
                            SelectVideoFragment.this.isRefreshing = false;
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Only notifies the adapter. picDatas must already hold the new list, because the adapter
     * reads that field directly.
     */
    public void handleData() {
        this.otherPicsAdapter.notifyDataSetChanged();
    }

    public void onResume() {
        super.onResume();
        // Any EventMessage only marks the list stale. The reload waits until the fragment is
        // resumed again, and the mark is cleared only when a reload starts.
        if (this.needUpdate) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage eventMessage) {
        this.needUpdate = true;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_sort, menu);
        this.menu = menu;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        if (menuItem.getItemId() == R.id.menu_sort) {
            // The dialog preselects sortType. Choosing an option sorts picDatas in place with
            // BaseModel.sort, redraws, closes the dialog and then records the choice. A later
            // refreshData replaces the list in date-modified order and does not reapply sortType.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_sort).setSingleChoiceItems(R.array.sort_list, this.sortType, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    BaseModel.sort(SelectVideoFragment.this.picDatas, which);
                    SelectVideoFragment.this.otherPicsAdapter.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    SelectVideoFragment.this.sortType = which;
                }
            }).show();
        }
        // Returns true for every item, including items other than menu_sort.
        return true;
    }

    /**
     * Builds the new picDatas on the worker thread. An entry is kept only when its path is
     * non-null, the file exists, it is larger than 10 KB, and its parent path equals mFolderPath.
     * A null or empty cursor yields an empty list.
     */
    public List<AlbumItem> getNoThumbnailImages() {
        ArrayList arrayList = new ArrayList();
        // Asks for every external video's id, file path and duration, newest date_modified first,
        // so the kept entries stay in that order. The folder filter is applied below, in Java.
        Cursor cursor = this.mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "duration"}, null, null, "date_modified desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    if (path != null) {
                        path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
                        File file = new File(path);
                        if (file.exists()) {
                            // Strictly more than 10240 bytes: a file of exactly 10240 bytes is
                            // skipped.
                            if (file.length() > 1024 * 10) {
                                AlbumItem albumItem = new AlbumItem();
                                albumItem.imageId = imageId;
                                albumItem.size = file.length();
                                albumItem.date = file.lastModified();
                                albumItem.appName = file.getName();
                                albumItem.imagePath = path;
                                albumItem.parentPath = file.getParent();
                                albumItem.duration = duration;
                                // Exact string comparison, so mFolderPath must be spelled the way
                                // File.getParent returns it, with no trailing separator.
                                if (albumItem.parentPath.equals(this.mFolderPath)) {
                                    arrayList.add(albumItem);
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The whole list is replaced rather than modified in place, on the main thread by the
        // caller.
        return arrayList;
    }

    /**
     * Scans the current picDatas in order and returns the first item whose imagePath is equal, or
     * null. Every item has a non-null imagePath, because getNoThumbnailImages keeps only non-null
     * paths.
     */
    private AlbumItem getImageItemByPath(String path) {
        for (AlbumItem albumItem : this.picDatas) {
            if (albumItem.imagePath.equals(path)) {
                return albumItem;
            }
        }
        return null;
    }

    /**
     * Returns null when the path is not in picDatas, when no bitmap can be produced, when the
     * fragment is destroyed, or on any exception. A stored thumbnail is preferred and is scaled to
     * the video_width × video_height dimensions. Otherwise a MINI_KIND frame is taken.
     */
    public Drawable loadDrawable(String path) {
        Bitmap bitmap;
        try {
            AlbumItem imageItemByPath = getImageItemByPath(path);
            if (imageItemByPath == null) {
                return null;
            }
            String videoThumbnail = getVideoThumbnailPath(context, imageItemByPath.imageId);
            if (videoThumbnail != null) {
                // Records the found thumbnail path on the item as a side effect of loading.
                imageItemByPath.thumbnailPath = videoThumbnail;
                bitmap = ImageUtils.getScaleBitmap(videoThumbnail, getResources().getDimensionPixelOffset(R.dimen.video_width), getResources().getDimensionPixelOffset(R.dimen.video_height));
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            // The destroyed check comes after decoding, so a load that finishes after teardown is
            // thrown away instead of returned.
            if (bitmap == null || this.destroyed) {
                return null;
            }
            return new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> {
        public PicsAdapter() {
        }

        /**
         * Reads the outer field on every call. After refreshData replaces picDatas, the adapter
         * sees the new list on the next notify.
         */
        private List<AlbumItem> getDatas() {
            return SelectVideoFragment.this.picDatas;
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(SelectVideoFragment.this.getActivity().getLayoutInflater().inflate(R.layout.video_folder_grid_item, viewGroup, false));
        }

        /**
         * The strong cache is checked first. Next comes the weak cache, used only if its bitmap is
         * still referenced and not recycled. Only then is an async load queued.
         */
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            AlbumItem albumItem = getDatas().get(position);
            String path = albumItem.imagePath;
            // Stored on the holder so that its click listener, created once per holder, opens
            // whichever item is bound when the click happens.
            viewHolder.albumItem = albumItem;
            if (SelectVideoFragment.this.memoryCache.get(path) != null) {
                viewHolder.imageView.setImageBitmap(SelectVideoFragment.this.memoryCache.get(path));
            } else if (SelectVideoFragment.this.weakCache.containsKey(path) && SelectVideoFragment.this.weakCache.get(path).get() != null && !SelectVideoFragment.this.weakCache.get(path).get().isRecycled()) {
                viewHolder.imageView.setImageBitmap(SelectVideoFragment.this.weakCache.get(path).get());
            } else {
                // Queues an asynchronous load through the base class for this path and target
                // view.
                SelectVideoFragment.this.loadImageInto(path, viewHolder.imageView);
            }
            viewHolder.tvDuration.setText(ImageUtils.getDuration(albumItem.duration));
            viewHolder.tvSize.setText(AppUtils.getFileSizeDisplay(albumItem.size));
            // Formatted in the default locale on every bind, with the month abbreviation first.
            viewHolder.tvDate.setText(new SimpleDateFormat("MMM dd,yyyy").format(new Date(albumItem.date)));
            viewHolder.tvName.setText(albumItem.appName);

            // The corner radius is applied again on every bind by rebuilding the current shape
            // model with all four corners rounded.
            float corner = SelectVideoFragment.this.getResources().getDimension(R.dimen.default_corner_radius);

            viewHolder.imageView.setShapeAppearanceModel(viewHolder.imageView.getShapeAppearanceModel()
                    .toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, corner)
                    .build());

        }

        public int getItemCount() {
            return getDatas().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public AlbumItem albumItem;
            @BindView(R.id.image)
            public ShapeableImageView imageView;
            @BindView(R.id.tvDate)
            public TextView tvDate;
            @BindView(R.id.tvDuration)
            public TextView tvDuration;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.tv_name)
            public TextView tvName;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The extras are read from albumItem at click time. The request code is 0,
                        // and onActivityResult only passes results on to the superclass.
                        SelectVideoFragment.this.startActivityForResult(new Intent(SelectVideoFragment.this.getContext(), VideoChooseActionActivity.class).putExtra("duration", ViewHolder.this.albumItem.duration).putExtra("date", ViewHolder.this.albumItem.date).putExtra("size", ViewHolder.this.albumItem.size).putExtra("videoPath", ViewHolder.this.albumItem.imagePath), 0);
                    }
                });
            }
        }
    }

    /**
     * Computes item offsets for a grid of spanCount columns, splitting the spacing so that the gap
     * between neighbouring columns and at the outer edges is one spacing.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            int column = childAdapterPosition % this.spanCount;
            // Example with spanCount 3 and spacing 20, using integer division: column 0 gets left
            // 20 and right 6, column 1 gets left 14 and right 13, and column 2 gets left 7 and
            // right 20. The inner gaps are 6+14 and 13+7, both 20.
            rect.left = this.spacing - ((this.spacing * column) / this.spanCount);
            rect.right = ((column + 1) * this.spacing) / this.spanCount;
            // Only the first row, positions below spanCount, gets top spacing. Every item gets
            // bottom spacing, so rows are one spacing apart.
            if (childAdapterPosition < this.spanCount) {
                rect.top = this.spacing;
            }
            rect.bottom = this.spacing;
        }
    }

    /**
     * One video row. getNoThumbnailImages fills imageId, imagePath, parentPath, duration and the
     * inherited size, date and appName, while loadDrawable fills thumbnailPath later.
     */
    public class AlbumItem extends BaseModel {
        public long duration;
        public String folderTag;
        public long imageId;
        public String imagePath;
        public String parentPath;
        public String thumbnailPath;

        public AlbumItem() {
        }
    }
}
