/*
 * Shows images in a three-column grid and lets the user select, share or delete them in an action
 * mode. The images come either from a list of URI strings passed in the arguments or from
 * MediaStore rows whose parent folder matches a given path. loadPhotos runs scanPhotos on a
 * background thread, then posts the result to the handler, where items is replaced and the adapter
 * is fully rebound; the loading flag stops a second scan from overlapping. Selection lives in each
 * MediaImageInfo.selected flag, which the adapter, the click listeners and the action-mode
 * callback all read and write. Thumbnails are decoded through loadDrawable, and onImageLoaded then
 * shows the pixel size recorded during decoding.
 */
package com.talnevo.photocompressor.photos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;
import androidx.documentfile.provider.DocumentFile;
import com.talnevo.photocompressor.fragments.BaseImageLoaderFragment;
import com.talnevo.photocompressor.fragments.BaseMediaFragment;
import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.MediaItem;
import com.talnevo.photocompressor.util.StorageUtils;
import com.talnevo.photocompressor.util.IntHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompressedPhotoFragment extends BaseImageLoaderFragment {
    public ActionMode actionMode;
    public PicsAdapter adapter;
    /**
     * URI strings passed under the "compressed_pics" argument. When this is non-null, scanPhotos
     * lists these entries and never queries MediaStore, and folderPath stays null.
     */
    private ArrayList<String> compressedPaths;
    public Context context;
    /**
     * Folder whose MediaStore images are listed when no compressedPaths were passed. It is
     * compared with File.getParent() by exact string equality, so only files directly inside it
     * match.
     */
    private String folderPath;
    /**
     * Bound to the looper of the thread that constructs the fragment. loadPhotos posts scan
     * results through it, so items is only swapped on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Side length in pixels of each square grid cell, computed in onCreate and applied in
     * onCreateViewHolder.
     */
    public int itemSize;
    private Menu menu;
    /**
     * Set by any IntHolder event and consumed on the next onResume when no scan is running, so a
     * rescan never starts while the fragment is in the background.
     */
    private boolean needsReload;
    @BindView (R.id.recyclerView)
    protected RecyclerView recyclerView;
    /**
     * Replaced as a whole, on the main thread, by the list scanPhotos returns rather than edited in
     * place. The adapter reads this field on every call.
     */
    public List<MediaImageInfo> items = new ArrayList<>();
    /**
     * loadPhotos sets this before a scan starts, and the posted runnable clears it after the new
     * list is published. loadPhotos and onResume both skip starting a scan while it is true.
     */
    public volatile boolean loading = false;
    /**
     * Keeps list order, so an index into the result equals an adapter position, which is what the
     * click listener passes to PlayActivity.
     */
    public ArrayList<String> getItemUris() {
        ArrayList<String> result = new ArrayList<>();
        for(int i = 0; i < items.size(); i ++){
            result.add(items.get(i).uri.toString());
        }
        return result;
    }

    /**
     * Linear search by exact file path that returns the first match, or null when no item has that
     * path.
     */
    private  MediaImageInfo findItemByPath(String path){
        for(MediaImageInfo item : items){
            if(item.path.equals(path)){
                return item;
            }
        }
        return null;
    }
    /**
     * Same lookup as findItemByPath. scanPhotos calls it on the worker thread to copy width and
     * height from the list still on screen, so sizes already decoded are not lost on a rescan.
     */
    private  MediaImageInfo findCachedItem(String path){
        for(MediaImageInfo item : items){
            if(item.path.equals(path)){
                return item;
            }
        }
        return null;
    }
    /**
     * Counts by a full pass over items. It gates sharing and deleting, and supplies the
     * action-mode title.
     */
    public int countSelected() {
        int count = 0;
        for(int i = 0; i < items.size(); i ++){
            if(items.get(i).selected){
                count ++;
            }
        }
        return count;
    }

    /**
     * Returns file paths, not URIs, in list order. The delete listener uses these to build File
     * objects.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>();
        for(int i = 0; i < items.size(); i ++){
            if(items.get(i).selected){
                result.add (items.get(i).path);
            }
        }
        return  result;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public ActionMode.Callback actionModeCallback = new ActionModeCallback();


    /**
     * Three columns with 20 px spacing. The decoration's offsets add up to 80 px per row, which is
     * the amount onCreate subtracts from the screen width before dividing by three.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 20));
        recyclerView.setAddStatesFromChildren(true);
        // With no item animator, the frequent notifyDataSetChanged calls made on selection changes
        // rebind cells without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new PicsAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing while a scan is running or the write-storage permission is missing. It assumes
     * the host activity is a BaseActivity.
     */
    public void loadPhotos() {
        if(! loading) {
            if(((BaseActivity)getActivity()).isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // Set on the main thread before the worker starts, so a second call in the same
                // turn already sees it.
                loading = true;
                new Thread(){
                    @Override
                    public void run() {
                        final List<MediaImageInfo> result = scanPhotos();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Swap, notify, then clear the flag, all on the handler thread, so
                                // the adapter's count and its data change together.
                                items = result;
                                refreshAdapter();
                                loading = false;
                            }
                        });
                    }
                }.start();

            }
        }
    }

    /**
     * Flags every item and then rebinds all cells so the covers and checkboxes match.
     */
    public void setAllSelected(boolean selected){
        for(int k = 0; k < items.size(); k ++){
            items.get(k).selected = selected;
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Positive-button handler of the delete dialog. It removes every selected file, then ends the
     * action mode and rescans.
     */
    class DeleteClickListener implements DialogInterface.OnClickListener {
        DeleteClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Iterator<String> iterator = getSelectedPaths().iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File file = new File(path);
                // A file removed directly skips the document-tree fallback entirely.
                if (file.delete()) continue;
                // Fall back to the document tree when the file cannot be deleted directly
                DocumentFile documentFile = StorageUtils.getPhotoDir(context);
                if (documentFile != null) {
                    String parent = file.getParent();
                    // The fallback only applies to files whose parent directory equals the path of
                    // the granted photo tree. A failed delete anywhere else is left as it is.
                    if (parent.equals(StorageUtils.getFilePath(documentFile))) {
                        DocumentFile child = documentFile.findFile(file.getName());
                        if (child != null) {
                            child.delete();
                        }
                    }
                }
            }
            // This fragment is subscribed too, so onMessage also sets needsReload here.
            EventBus.getDefault().post(new IntHolder(0));
            try {
                // finish() runs onDestroyActionMode, which clears every selection before the
                // rescan starts.
                if (actionMode != null)
                    actionMode.finish();
                actionMode = null;
                loadPhotos();
                return;
            } catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Called on the worker thread. Results go into a fresh list that the main thread publishes, so
     * findCachedItem can still see the old entries.
     */
    public List<MediaImageInfo> scanPhotos(){
        ArrayList<MediaImageInfo> result = new ArrayList<>();
        if(compressedPaths != null){
            // Each entry is parsed as a URI and resolved to a file path. Entries that cannot be
            // resolved, or whose file no longer exists, are dropped.
            for(String imagePath : this.compressedPaths){
                Uri uri = Uri.parse(imagePath);
                String imageFilePath = StorageUtils.getPathFromUri(this.context, uri);
                if(imageFilePath != null){

                    File file = new File(imageFilePath);
                    if(file.exists()){
                        MediaImageInfo item = new MediaImageInfo();
                        item.uri = uri;
                        item.size = file.length();
                        item.dateModified = file.lastModified();
                        item.name = file.getName();
                        item.path = imageFilePath;
                        item.folderPath = file.getParent();
                        MediaImageInfo cachedInfo = findCachedItem(imageFilePath);
                        if(cachedInfo != null){
                            item.width = cachedInfo.width;
                            item.height = cachedInfo.height;
                        }
                        result.add(item);
                    }
                }
            }
        }else{
            // Queries every external image with only the ID and DATA columns, newest first, then
            // filters by folder in the loop below.
            Cursor cursor = this.context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.DATA
                    }, null,
                    null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        String filePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        if (filePath != null) {
                            String extension = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length()).toLowerCase();
                            File file = new File(filePath);
                            // Files that are missing or zero-length are skipped.
                            if (file.exists() && file.length() > 0) {
                                MediaImageInfo item = new MediaImageInfo();
                                item.mediaId = id;
                                // The content URI is built from the row id; for example, id 42
                                // gives the images collection URI followed by /42.
                                item.uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + item.mediaId);
                                item.size = file.length();
                                item.dateModified = file.lastModified();
                                item.name = file.getName();
                                item.path = filePath;
                                item.folderPath = file.getParent();
                                // Exact match on the parent: with folderPath "/sdcard/DCIM", a
                                // file in "/sdcard/DCIM/Sub" is excluded.
                                if(item.folderPath.equals(this.folderPath)){
                                    result.add(item);
                                    MediaImageInfo cachedInfo = findCachedItem(filePath);
                                    if(cachedInfo != null){
                                        item.width = cachedInfo.width;
                                        item.height = cachedInfo.height;
                                    }
                                }

                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        MediaItem.sort(result, 0);
        // The caller swaps it in on the main thread just before refreshAdapter, so the adapter
        // never sees a new count without a notify.
        return result;
    }

    /**
     * For each selected item, the base class's getImageUri is tried first. A FileProvider URI
     * under the package name plus ".fileprovider" is used when that returns null. Every file is
     * shared with the image/jpeg type.
     */
    public void shareSelected() {
        if (countSelected() >= 1) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int k = 0; k < this.items.size(); k++) {
                if (this.items.get(k).selected) {
                    Uri uri = getImageUri(items.get(k).path);
                    if(uri == null){
                        uri = FileProvider.getUriForFile(this.context, this.context.getPackageName () + ".fileprovider", new File(items.get(k).path));
                    }
                    uris.add(uri);
                }
            }
            shareFiles(uris, "image/jpeg");
        }
    }

    /**
     * The cancel button has no listener and just closes the dialog. Only OK deletes.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_photo_message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DeleteClickListener());
        builder.create().show();
    }

    @Override
    public Drawable loadDrawable(String path) {
        try {
            MediaImageInfo item = findItemByPath(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&  item.uri != null) {
                ParcelFileDescriptor pfd = this.context.getContentResolver().openFileDescriptor(item.uri, "r");
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                pfd.close();
            }else{
                BitmapFactory.decodeFile(path, options);
            }
            // Stored before the thumbnail is built, so onImageLoaded and later rescans can show
            // the size.
            item.width = options.outWidth;
            item.height = options.outHeight;
            Bitmap bitmap = BaseMediaFragment.getThumbnail(this.context, item);
            if (bitmap != null && ! destroyed) {
                return  new BitmapDrawable(getResources(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onImageLoaded(ImageView imageView) {
        super.onImageLoaded(imageView);
        // The tag is the ViewHolder set in onBindViewHolder. Its item now carries the size
        // recorded in loadDrawable.
        PicsAdapter.ViewHolder holder = (PicsAdapter.ViewHolder) imageView.getTag();
        holder.tvDuration.setText(holder.item.width + " x " + holder.item.height);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        this.context = getContext();
        // The placeholder bitmap is handed to the base loader for cells whose thumbnail is not
        // ready yet.
        Drawable drawable = getResources().getDrawable(R.drawable.default_pic);
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        this.setDefaultBitmap(bitmap);
        Bundle arguments = getArguments();
        // The arguments select the mode: either a "compressed_pics" list or a "FolderPath" string.
        if(arguments!= null && arguments.containsKey("compressed_pics")){
            this.compressedPaths = arguments.getStringArrayList("compressed_pics");
        } else {
            this.folderPath = arguments.getString("FolderPath");
        }
        // Screen width minus the 80 px of row spacing, split three ways; for example, (1080 - 80)
        // / 3 = 333.3, which rounds to 333.
        this.itemSize = Math.round((getResources().getDisplayMetrics().widthPixels - 80) / 3.0f);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_album_layout, container, false);
        // Fills recyclerView, which setupRecyclerView needs in onViewCreated.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IntHolder intHolder) {
        needsReload = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the same action mode as a long press, and rebinds all cells so the checkboxes
        // appear.
        if(item.getItemId () == R.id.menu_edit) {
            if(this.actionMode == null) {
                this.actionMode = getActivity().startActionMode(this.actionModeCallback);
                adapter.notifyDataSetChanged();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a scan is still running, the flag stays set and the reload is tried again on a later
        // resume.
        if (this.needsReload && !this.loading) {
            loadPhotos();
            this.needsReload = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadPhotos, because the posted result calls
        // refreshAdapter.
        setupRecyclerView();
        loadPhotos();
    }

    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            if (items == null) return true;
            int itemId = item.getItemId();
            if (itemId == R.id.action_share) {
                if (countSelected() > 0) {
                    shareSelected();
                }
                return true;
            } else if (itemId == R.id.action_delete) {
                if (countSelected() > 0) {
                    confirmDelete();
                }
                return true;
            } else if (itemId == R.id.action_select_all) {
                // The menu item's checked state remembers whether everything is selected, so each
                // tap flips between selecting and clearing all items.
                if (!item.isChecked()) {
                    setAllSelected(true);
                    item.setChecked(true);
                    item.setIcon(R.drawable.ic_checkbox_marked_outline_white_24dp);
                } else {
                    setAllSelected(false);
                    item.setChecked(false);
                    item.setIcon(R.drawable.ic_checkbox_blank_outline_white_24dp);
                }
                CompressedPhotoFragment.this.actionMode.setTitle("" + countSelected());
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_photo_actions, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            setAllSelected(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }

    /**
     * Splits the spacing so every cell loses the same width. With spacing 20 and three columns,
     * the left/right insets are 20/6, 14/13 and 7/20, giving 26, 27 and 27 px per cell and 80 px
     * per row.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            outRect.left = (this.spacing - this.spacing *  column / this.spanCount);
            outRect.right = ((column + 1) * this.spacing / this.spanCount);
            // Only the first row gets a top inset; every row gets a bottom inset, so each gap
            // between rows is one spacing.
            if (position < this.spanCount)
                outRect.top = this.spacing;
            outRect.bottom = this.spacing;
        }
    }

    class LoadThread extends Thread {
        List<MediaImageInfo> result;

        LoadThread() {}

        @Override
        public void run() {
            loading = true;
            result = scanPhotos();
            handler.post(new RefreshRunnable());
        }

        class RefreshRunnable implements Runnable {
            RefreshRunnable() {}

            @Override
            public void run() {
                items = result;
                refreshAdapter();
                loading = false;
            }
        }
    }

    /**
     * getItems reads the fragment field on every call, so after the new list is swapped in, the
     * next notify shows the new data.
     */
    class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> {

        public PicsAdapter() {}

        /**
         * The view fields are filled by ButterKnife in the constructor, and item is set on each
         * bind. The click listeners act on whichever item is bound at the moment.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.image)
            public ImageView imageView;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.tvDuration)
            public TextView tvDuration;
            @BindView(R.id.imgSelect)
            public ImageView imgSelect;
            @BindView(R.id.imageCover)
            public View imageCover;

            public MediaImageInfo item;


            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);

                view.setOnClickListener(new ClickListener());
                view.setOnLongClickListener(new LongClickListener());
            }


            class ClickListener implements View.OnClickListener {
                ClickListener() {
                }

                @Override
                public void onClick(View view) {
                    // In action mode, a tap toggles this item's selection and updates its own
                    // views without a full notify. Otherwise it opens PlayActivity with every URI
                    // and this cell's position.
                    if (actionMode != null) {
                        ViewHolder holder = ViewHolder.this;
                        holder.item.selected = (!holder.item.selected);
                        holder.imageCover.setVisibility(holder.item.selected ? View.VISIBLE : View.INVISIBLE);
                        holder.imgSelect.setImageResource(item.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
                        actionMode.setTitle("" + countSelected());
                    } else {
                        PlayActivity.start(getActivity(), getItemUris(), ViewHolder.this.getAdapterPosition());
                    }
                }
            }

            class LongClickListener implements View.OnLongClickListener {
                LongClickListener() {
                }

                @Override
                public boolean onLongClick(View view) {
                    // Ignored during action mode. Otherwise it selects this item, starts the mode,
                    // and rebinds all cells so their checkboxes become visible.
                    if (actionMode != null) return false;
                    ViewHolder holder = ViewHolder.this;
                    holder.item.selected = true;
                    holder.imageCover.setVisibility(View.VISIBLE);
                    holder.imgSelect.setImageResource(item.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
                    actionMode = getActivity().startActionMode(actionModeCallback);
                    actionMode.setTitle("" + countSelected());
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }

        private List<MediaImageInfo> getItems () {
            return items;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MediaImageInfo item = getItems().get(position);
            String itemPath = item.path;
            holder.item = item;
            // Tries the strong cache first, then the weak cache only if its bitmap still exists
            // and is not recycled, and otherwise starts an asynchronous load.
            if (memoryCache.get(itemPath) != null) {
                holder.imageView.setImageBitmap(memoryCache.get(itemPath));
            } else if (weakCache.containsKey(itemPath) && weakCache.get(itemPath).get() != null && !weakCache.get(itemPath).get().isRecycled()) {
                holder.imageView.setImageBitmap(weakCache.get(itemPath).get());
            } else {
                loadImage(itemPath, holder.imageView);
            }
            // onImageLoaded reads this tag to find the holder and item for the image view.
            holder.imageView.setTag(holder);
            holder.tvDuration.setText(item.width + " x " + item.height);
            holder.tvSize.setText(FormatUtils.formatFileSize(item.size));
            holder.imageCover.setVisibility(item.selected ?  View.VISIBLE : View.INVISIBLE);
            holder.imgSelect.setImageResource(item.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
            // The checkbox is shown only while the action mode is active.
            if (actionMode == null) {
                holder.imgSelect.setVisibility(View.GONE);
            } else {
                holder.imgSelect.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public PicsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.photo_folder_grid_item, viewGroup, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Forces each cell to a square of itemSize by itemSize pixels.
            params.width = itemSize;
            params.height = itemSize;
            view.setLayoutParams(params);
            return new PicsAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount () {
            return getItems().size();
        }

    }
}
