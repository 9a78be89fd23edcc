/*
 * Lists the folders that hold video files in shared storage, one row per folder showing its name
 * with the video count, the total size and a thumbnail of its most recently modified video.
 * refreshData runs getNoThumbnailImages on a new thread, which groups MediaStore rows by parent
 * directory. The finished list is posted back through handler, where it replaces listItems before
 * PicsAdapter is notified. Any EventBus message marks the list stale so it is rebuilt on the next
 * resume. Tapping a row opens SelectVideoActivity for that folder, and loadDrawable supplies row
 * thumbnails looked up by an item's imagePath.
 */
package com.talnevo.photocompressor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.photocompressor.fragments.BaseImageLoaderFragment;
import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.BaseModel;
import com.talnevo.photocompressor.utils.EventMessage;
import com.talnevo.photocompressor.utils.ImageUtils;
import com.talnevo.photocompressor.photos.RateDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAlbumFragment extends BaseImageLoaderFragment {
    private static final int MENU_SHARE = 1;
    private static final int MENU_VIEW = 2;
    protected TextView empty;
    /**
     * Set by any EventMessage and cleared when a rescan starts, so a rescan waits until the
     * fragment is visible again and a resume during a running scan retries on the next one.
     */
    private boolean needUpdate;
    /**
     * Read only by showRateDlg, to keep the rate prompt from reappearing once its flags are set.
     */
    private Pref mPref;
    protected RecyclerView recyclerView;

    /**
     * Reads listItems directly, so it must be notified after every swap of that list.
     */
    private PicsAdapter picsAdapter;

    /**
     * Bound to the thread that constructs the fragment, normally the main one, so posted results
     * run where views may be touched.
     */
    public Handler handler = new Handler();
    /**
     * Set on the main thread before the scan thread starts and cleared by a Runnable on the main
     * thread.
     */
    public volatile boolean isRefreshing = false;

    /**
     * Replaced as a whole on the main thread, never edited in place; the adapter, row clicks and
     * getImageItemByPath all read it by position or path.
     */
    protected ArrayList<AlbumItem> listItems = new ArrayList<>();

    /**
     * Maps a parent directory to the first item found for it during a scan so later files in that
     * folder fold into it; cleared at the start of each scan and used only by the scan thread.
     */
    private LinkedHashMap<String, AlbumItem> mData = new LinkedHashMap<>();

    /**
     * Registers with EventBus here and unregisters in onDestroy, so events keep arriving while the
     * fragment is stopped and only set needUpdate. The default bitmap cast requires default_pic to
     * resolve to a BitmapDrawable.
     */
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPref = Pref.getInstance(context);
        setDefaultBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_pic)).getBitmap());
        EventBus.getDefault().register(this);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.video_layout, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must precede refreshData: handleData uses empty and picsAdapter, which exist only after
        // bindView.
        bindView(view);
        refreshData();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onResume() {
        super.onResume();
        // Rescans only when an event arrived since the last scan began; a plain resume keeps the
        // current list.
        if (needUpdate) {
            refreshData();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs on the main thread, so needUpdate and the dialog are touched only there.
     * EVENT_COMPRESS_FINISHED also asks for the rate prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage event) {
        needUpdate = true;
        if (EventMessage.EVENT_COMPRESS_FINISHED == event.getMessageEvent()) {
            showRateDlg();
        }
    }

    private void bindView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        empty = view.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is the vertical constant, matching the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                context, 1));
        picsAdapter = new PicsAdapter();
        recyclerView.setAdapter(picsAdapter);
    }


    public void refreshData() {
        // Skips the scan when one is already running or storage permission is missing; in the
        // latter case needUpdate stays as it was, so the next resume tries again.
        if (!isRefreshing && ((BaseActivity) getActivity()).isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            isRefreshing = true;
            needUpdate = false;
            new Thread() {

                public void run() {
                    final ArrayList<AlbumItem> items = getNoThumbnailImages();
                    handler.post(new Runnable() {
                        public void run() {
                            listItems = items;
                            // handleData runs before the flag is cleared, so a refreshData call
                            // made in between is still ignored.
                            handleData();
                            isRefreshing = false;
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * An empty result shows the "empty" label. The adapter is notified in both cases, so rows of an
     * earlier scan go away.
     */
    public void handleData() {
        if (listItems.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        picsAdapter.notifyDataSetChanged();
    }

    /**
     * Walks MediaStore videos newest first by modification date, so the first file met in each
     * folder becomes that folder's item and supplies its thumbnail path. Rows with no path, files
     * missing on disk and files of 10240 bytes or less are skipped. For a folder holding a 5 MB
     * video (newer) and a 3 MB video (older), the result has one item for that folder with
     * imagePath at the 5 MB file, count 2 and size 8 MB. A null cursor yields an empty list, which
     * shows the empty label.
     */
    public ArrayList<AlbumItem> getNoThumbnailImages() {
        mData.clear();
        ArrayList<AlbumItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "duration"}, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    if (data != null) {
                        String type = data.substring(data.lastIndexOf(".") + 1, data.length()).toLowerCase();
                        File file = new File(data);
                        // 10 * 1024 is 10240 bytes; a file of exactly that size is left out.
                        if (file.exists() && file.length() > 10 * 1024) {
                            AlbumItem item = new AlbumItem();
                            item.imageId = imageId;
                            item.size = file.length();
                            item.date = file.lastModified();
                            item.appName = file.getName();
                            item.imagePath = data;
                            item.parentPath = file.getParent();
                            // The first file of a folder starts its count at 1 and its size at its
                            // own length; every further file adds 1 and its length to that same
                            // object.
                            if (!mData.containsKey(item.parentPath)) {
                                item.count = 1;
                                items.add(item);
                                mData.put(item.parentPath, item);
                            } else {
                                AlbumItem tmpItem = mData.get(item.parentPath);
                                tmpItem.count++;
                                tmpItem.size += file.length();
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Returned whole rather than filled in place; the main thread swaps it in just before it
        // notifies the adapter, so the adapter never reads a partly built or unannounced list.
        return items;
    }

    /**
     * Linear search over the current listItems; returns null when the path belongs to no current
     * item, such as after a rescan replaced the list.
     */
    private AlbumItem getImageItemByPath(String filePath) {
        for (AlbumItem item : listItems) {
            if (item.imagePath.equals(filePath)) {
                return item;
            }
        }
        return null;
    }

    /**
     * One row per AlbumItem in listItems, in scan order.
     */
    class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView imageView;
            public TextView tvName, folderName;
            public TextView tvSize;
            public TextView tvDate;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                tvName = itemView.findViewById(R.id.tvName);
                folderName = itemView.findViewById(R.id.tv_name);
                tvSize = itemView.findViewById(R.id.tvSize);
                tvDate = itemView.findViewById(R.id.tv_date);
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // No position while the adapter is updating; the tap is dropped.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        {
                            Intent i = new Intent();
                            i.setClass(context, SelectVideoActivity.class);
                            // Sends the folder path of the tapped row and the folder name shown in
                            // that row's label.
                            i.putExtra("FolderPath", listItems.get(getAdapterPosition()).parentPath);
                            i.putExtra("FOLDER_NAME", folderName.getText().toString());
                            context.startActivity(i);
                        }
                    }
                });
                // Rounds all four corners of the thumbnail to default_corner_radius.
                float cornerSize = VideoAlbumFragment.this.getResources().getDimension(R.dimen.default_corner_radius);
                imageView.setShapeAppearanceModel(imageView.getShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, cornerSize).build());
            }
        }

        public PicsAdapter() {
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.video_list_item, parent, false));
        }

        /**
         * tvName shows the folder's name followed by the count in brackets, such as "Camera (3)",
         * where Camera stands for the folder's last path segment. The date shown is the
         * last-modified time of the folder itself, not of any video in it.
         */
        public void onBindViewHolder(ViewHolder holder, int position) {
            AlbumItem item = listItems.get(position);
            File file = new File(item.parentPath);
            holder.tvName.setText(file.getName() + " (" + item.count + ")");
            holder.tvSize.setText(AppUtils.getFileSizeDisplay(item.size));
            holder.folderName.setText(file.getName());
            String imagePath = item.imagePath;
            // Checks the strong cache first, then the weak cache, skipping cleared or recycled
            // bitmaps. Only a miss in both starts a background load.
            if (memoryCache.get(imagePath) != null) {
                holder.imageView.setImageBitmap(memoryCache.get(imagePath));
            } else if (weakCache.containsKey(imagePath) && weakCache.get(imagePath).get() != null && !weakCache.get(imagePath).get().isRecycled()) {
                holder.imageView.setImageBitmap(weakCache.get(imagePath).get());
            } else {
                loadImageInto(imagePath, holder.imageView);
            }
            // The pattern gives a month abbreviation, a two-digit day, a comma and a four-digit
            // year with no space after the comma.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
            long fileTime = file.lastModified();
            Date myDate = new Date(fileTime);
            holder.tvDate.setText(sdf.format(myDate));
        }

        public int getItemCount() {
            return listItems.size();
        }
    }

    /**
     * Prefers the stored MediaStore thumbnail for the item's imageId, scaled to the video_width by
     * video_height dimensions, and records its path on the item. Without one it decodes a mini
     * frame straight from the video. It returns null when the path matches no current item, when
     * no bitmap results, when the fragment is already destroyed, or when any exception is thrown.
     */
    public Drawable loadDrawable(String imagePath) {
        try {
            Bitmap bitmap;
            AlbumItem imageItem = getImageItemByPath(imagePath);
            if (imageItem == null) {
                return null;
            }
            String imageSmallPath = getVideoThumbnailPath(context, imageItem.imageId);
            if (imageSmallPath != null) {
                imageItem.thumbnailPath = imageSmallPath;
                bitmap = ImageUtils.getScaleBitmap(imageSmallPath, getResources().getDimensionPixelOffset(R.dimen.video_width), getResources().getDimensionPixelOffset(R.dimen.video_height));
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            if (bitmap == null || destroyed) {
                return null;
            }
            return new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The shown flag is set before the dialog opens, so later calls skip the prompt while either
     * flag holds.
     */
    public void showRateDlg() {
        if (!mPref.hasRate() && !mPref.hasShowRate()) {
            mPref.setShowRate(true);
            new RateDialog(getActivity()).show();
        }
    }

    public boolean handleBackPressed() {
        // false leaves back handling to the caller.
        return false;
    }

    /**
     * One folder entry: imagePath is its newest qualifying video, count and size are totals over
     * its qualifying files, and thumbnailPath is filled only once loadDrawable finds a stored
     * thumbnail.
     */
    public class AlbumItem extends BaseModel {
        public String imagePath;
        public String parentPath;
        public String thumbnailPath;
        public int count;
        public long imageId;
        public long size;
    }

}
