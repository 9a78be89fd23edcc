/*
 * Shows a three-column grid of photos taken either from the URI strings passed under
 * "compressed_pics" or from media store rows whose parent folder equals the "FolderPath" argument.
 * startLoad runs loadPhotos on a background thread and posts the result through handler, where it
 * replaces items and refreshes PicsAdapter; the loading flag keeps a second load from starting in
 * between. loadDrawable decodes thumbnails and records each photo's pixel size, which
 * onImageLoaded then writes into the cell. A long press or the edit menu opens an action mode in
 * which cells can be selected, shared or deleted, and an IntHolder event sets needReload so the
 * next onResume reloads.
 */
package com.talnevo.photocompressor.photos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.Nullable;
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

public class CompressedPhotoFragmentFolder
  extends BaseImageLoaderFragment
{
  public PicsAdapter adapter;
  public ActionMode actionMode;
  /**
   * Captured once in onCreate and used from the loader thread as well as the main thread.
   */
  public Context context;
  @BindView(R.id.recyclerView)
  protected RecyclerView recyclerView;
  
  /**
   * loadPhotos builds a new list off the main thread; it is swapped in with one assignment on the
   * main thread just before the adapter is notified.
   */
  public List<MediaImageInfo> items = new ArrayList();
  /**
   * True from the moment startLoad starts the loader thread until the main-thread refresh has run.
   * While it is true, startLoad does nothing.
   */
  public volatile boolean loading = false;
  /**
   * Bound to the looper of the thread that constructs the fragment; startLoad posts each finished
   * list through it.
   */
  public Handler handler = new Handler();
  
  /**
   * Returned in grid order, so the adapter position passed to PlayActivity.start indexes straight
   * into this list.
   */
  public ArrayList<String> getUriStrings()
  {
    ArrayList<String> list = new ArrayList<String>();
    for (int i = 0; i < items.size(); i++)
    {
      list.add(items.get(i).uri.toString());
    }
    return list;
  }
  
  /**
   * One shared instance is used both by the edit menu and by a long press on a cell.
   */
  public ActionMode.Callback actionModeCallback = new ActionModeCallback();
  /**
   * Read only when compressedPaths is null; loadPhotos keeps just the images whose parent
   * directory equals it exactly.
   */
  private String folderPath;
  /**
   * Set by onMessage and cleared by onResume once it has started a reload.
   */
  private boolean needReload;
  /**
   * When present, loadPhotos builds the grid from these URI strings and never queries the media
   * store.
   */
  private ArrayList<String> compressedPaths;
  
  /**
   * Linear search over the current items; returns the first item with that exact path, or null.
   */
  private MediaImageInfo findItemByPath(String path)
  {
    for (MediaImageInfo item : items)
    {
      if (item.path.equals(path))
      {
        return item;
      }
    }
    return null;
  }
  
  /**
   * Linear search by exact path; loadPhotos uses the match to carry an already measured width and
   * height into the new list.
   */
  private MediaImageInfo findExistingItem(String path)
  {
    for (MediaImageInfo item : items)
    {
      if (item.path.equals(path))
      {
        return item;
      }
    }
    return null;
  }
  
  class ActionModeCallback
    implements ActionMode.Callback
  {
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
      mode.getMenuInflater().inflate(R.menu.menu_photo_actions, menu);
      return true;
    }
    
    /**
     * Returning false tells the framework the menu was not changed.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      return false;
    }
    
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
      if (items != null)
      {
        switch (item.getItemId())
        {
        case R.id.action_delete: 
          if (getSelectedCount() > 0)
          {
            showDeleteConfirm();
          }
          return true;
        case R.id.action_select_all: 
          // The select-all item's checked state works as a toggle: an unchecked item selects every
          // cell and shows the marked icon, a checked one clears them all.
          if (!item.isChecked())
          {
            setAllSelected(true);
            item.setChecked(true);
            item.setIcon(R.drawable.ic_checkbox_marked_outline_white_24dp);
          }
          else
          {
            setAllSelected(false);
            item.setChecked(false);
            item.setIcon(R.drawable.ic_checkbox_blank_outline_white_24dp);
          }
          // The title is the bare selection count, for example "12" after select-all on a grid of
          // twelve photos.
          actionMode.setTitle("" + getSelectedCount());
          
          return true;
        case R.id.action_share: 
          if (getSelectedCount() > 0)
          {
            sharePhotos();
          }
          return true;
        }
        // Item ids not handled here return false.
        return false;
      }
      return true;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
      // actionMode is cleared before setAllSelected notifies the adapter, so the rebind also hides
      // every cell's checkbox.
      actionMode = null;
      setAllSelected(false);
    }
  }
  
  /**
   * Counts items whose selected flag is set; an empty list gives 0.
   */
  public int getSelectedCount()
  {
    int selected = 0;
    for (int index = 0; index < items.size(); index++)
    {
      if (items.get(index).selected)
      {
        selected++;
      }
    }
    return selected;
  }
  
  /**
   * Paths come out in grid order; the delete listener works on this list.
   */
  public ArrayList<String> getSelectedPaths()
  {
    ArrayList<String> selectedItems = new ArrayList<String>();
    for (int index = 0; index < items.size(); index++)
    {
      if (items.get(index).selected)
      {
        selectedItems.add(items.get(index).path);
      }
    }
    return selectedItems;
  }
  
  public void refreshAdapter()
  {
    adapter.notifyDataSetChanged();
  }
  
  public int itemSize;
  
  /**
   * The 3 columns and 20 pixel spacing must match the values onCreate uses to compute itemSize, or
   * the cells will not fill a row.
   */
  private void setupRecyclerView()
  {
    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(
      3, 20);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setAddStatesFromChildren(true);
    // With no item animator, notifyDataSetChanged redraws cells without animating them.
    recyclerView.setItemAnimator(null);
    adapter = new PicsAdapter();
    recyclerView.setAdapter(adapter);
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    context = getContext();
    BitmapDrawable defaultBitmap = (BitmapDrawable)getResources().getDrawable(R.drawable.default_pic);
    setDefaultBitmap(defaultBitmap.getBitmap());
    // The presence of the "compressed_pics" key chooses the mode; without it the "FolderPath"
    // string is read instead.
    if ((null != getArguments()) && (getArguments().containsKey("compressed_pics")))
    {
      compressedPaths = getArguments().getStringArrayList("compressed_pics");
    } else
    {
      folderPath = getArguments().getString("FolderPath");
    }
    int width = getResources().getDisplayMetrics().widthPixels;
    int spacing = 20;
    // The 80 pixels removed equal the decoration's total horizontal offsets across one row, so
    // three square cells fill the screen width; for a 1080 pixel screen, (1080 - 80) / 3 = 333.33,
    // which rounds to 333.
    itemSize = Math.round((width - spacing * 2 * (3 - 1)) / 3f);
    // Registered for the whole fragment lifetime and unregistered in onDestroy.
    EventBus.getDefault().register(this);
  }
  
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.video_album_layout, container, false);
    ButterKnife.bind(this, view);
    return view;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    setupRecyclerView();
    startLoad();
  }
  
  /**
   * Runs on the main thread; it only marks the data as stale, and the reload waits for onResume.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessage(IntHolder intHolder)
  {
    needReload = true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Opens the action mode only when none is active, then rebinds every cell so the checkboxes
    // appear.
    if ((item.getItemId() == R.id.menu_edit) && (actionMode == null))
    {
      actionMode = getActivity().startActionMode(actionModeCallback);
      adapter.notifyDataSetChanged();
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_edit, menu);
    this.menu = menu;
  }
  
  private Menu menu;
  
  @Override
  public void onResume()
  {
    super.onResume();
    // needReload is cleared only when a load is actually started here, so a request made while
    // loading stays pending.
    if (needReload && !loading)
    {
      startLoad();
      needReload = false;
    }
  }
  
  /**
   * Does nothing while a load is running or when the activity reports that the storage write
   * permission is not granted; in the second case loading stays false.
   */
  public void startLoad()
  {
    if ((!loading)
      && (((BaseActivity)getActivity()).isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
    {
      // The flag is set before the thread starts, so a second call made straight afterwards sees
      // it and returns.
      loading = true;
      new Thread()
      {
        public void run()
        {
          // The new list is built apart from items, so the adapter's list is not modified from
          // this thread.
          final List<MediaImageInfo> list = loadPhotos();
          handler.post(new Runnable()
          {
            public void run()
            {
              // Swapping the list and notifying in the same main-thread message keeps getItemCount
              // and onBindViewHolder reading the same list; loading is cleared only after that.
              items = list;
              refreshAdapter();
              loading = false;
            }
          });
        }
      }.start();
    }
  }
  
  /**
   * Sets or clears every item's selected flag and rebinds all cells so covers and checkboxes
   * follow.
   */
  public void setAllSelected(boolean isSelectAll)
  {
    for (int index = 0; index < items.size(); index++)
    {
      items.get(index).selected = isSelectAll;
    }
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Builds a fresh list for one of two modes, copies width and height from the current item with
   * the same path so sizes already measured stay visible after a reload, and finally sorts the
   * list with MediaItem.sort.
   */
  public List<MediaImageInfo> loadPhotos()
  {
    List<MediaImageInfo> list = new ArrayList<MediaImageInfo>();
    if (compressedPaths != null)
    {
      for (String uriString : compressedPaths)
      {
        Uri uri = Uri.parse(uriString);
        final String filePath = StorageUtils.getPathFromUri(context, uri);
        // URIs that do not resolve to a path, or whose file no longer exists, are dropped from the
        // grid.
        if (filePath != null)
        {
          final File file = new File(filePath);
          if (file.exists())
          {
            MediaImageInfo info = new MediaImageInfo();
            info.uri = uri;
            info.size = file.length();
            info.dateModified = file.lastModified();
            info.name = file.getName();
            info.path = filePath;
            info.folderPath = file.getParent();
            MediaImageInfo existing = findExistingItem(info.path);
            if (existing != null)
            {
              info.width = existing.width;
              info.height = existing.height;
            }
            list.add(info);
          }
        }
      }
    } else
    {
      // Scan the media store and keep only the images of the given folder
      Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { "_id", MediaStore.Images.Media.DATA }, null, null,
        MediaStore.Images.Media.DATE_MODIFIED + " desc");
      // A null cursor or one with no rows gives an empty list.
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          do
          {
            MediaImageInfo info = new MediaImageInfo();
            info.mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            if (null != filePath)
            {
              String extension = (filePath.substring(filePath.lastIndexOf(".") + 1,
                filePath.length())).toLowerCase();
              final File file = new File(filePath);
              // Rows whose file is missing or zero bytes long are skipped.
              if ((file.exists()) && (file.length() > 0))
              {
                // The content URI is built from the row id, for example id 42 gives the images
                // collection URI followed by "/42".
                info.uri = Uri.withAppendedPath(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
                    + info.mediaId);
                info.size = file.length();
                info.dateModified = file.lastModified();
                info.name = file.getName();
                info.path = filePath;
                info.folderPath = file.getParent();
                // The comparison is on the whole parent path, so with folderPath "/a/b" the file
                // "/a/b/x.jpg" is kept but "/a/b/c/x.jpg" is not.
                if (info.folderPath.equals(folderPath))
                {
                  list.add(info);
                  MediaImageInfo item = findExistingItem(info.path);
                  if (item != null)
                  {
                    info.width = item.width;
                    info.height = item.height;
                  }
                }
              }
            }
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
    }
    MediaItem.sort(list, 0);
    return list;
  }
  
  /**
   * Returns at once with nothing selected; otherwise each selected path first goes through
   * getImageUri, falls back to a FileProvider URI under the package name plus ".fileprovider", and
   * all of them are shared as image/jpeg.
   */
  public void sharePhotos()
  {
    if (getSelectedCount() < 1)
    {
      return;
    }
    ArrayList<Uri> uris = new ArrayList<>();
    for (int index = 0; index < items.size(); index++)
    {
      if (items.get(index).selected)
      {
        Uri uri = getImageUri(items.get(index).path);
        if (uri == null)
        {
          uri = FileProvider.getUriForFile(context,
            context.getPackageName() + ".fileprovider",
            new File(items.get(index).path));
        }
        uris.add(uri);
      }
    }
    shareFiles(uris, "image/jpeg");
  }
  
  /**
   * Cancel only closes the dialog; OK runs DeleteConfirmListener on the current selection.
   */
  public void showDeleteConfirm()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.delete);
    builder.setMessage(R.string.delete_photo_message);
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener());
    builder.create().show();
  }
  
  class DeleteConfirmListener
    implements DialogInterface.OnClickListener
  {
    public void onClick(DialogInterface dialog, int which)
    {
      ArrayList<String> selectedPaths = getSelectedPaths();
      for (String item : selectedPaths)
      {
        File file = new File(item);
        // When File.delete fails, it retries through DocumentFile, but only for files that sit
        // directly in the photo directory.
        if (!file.delete())
        {
          DocumentFile pictureDir = StorageUtils.getPhotoDir(context);
          if ((pictureDir != null) && (file.getParent().equals(StorageUtils.getFilePath(pictureDir))))
          {
            DocumentFile pictureFile = pictureDir.findFile(file.getName());
            if (pictureFile != null)
            {
              pictureFile.delete();
            }
          }
        }
      }
      // This fragment is itself subscribed to IntHolder, so the post also sets its needReload.
      EventBus.getDefault().post(new IntHolder(0));
      try
      {
        // Finishing the action mode runs onDestroyActionMode, which clears the selection before
        // startLoad reloads the grid.
        if (null != actionMode)
        {
          actionMode.finish();
        }
        actionMode = null;
        startLoad();
      } catch (Exception e)
      {
      }
    }
  }
  
  /**
   * Decodes bounds only to store the photo's width and height on its item, then asks
   * BaseMediaFragment.getThumbnail for the bitmap; from Android Q on, an item with a URI is read
   * through the content resolver instead of by file path. Returns null when no thumbnail is
   * produced, when the fragment is destroyed, or when any step throws.
   */
  @Override
  public Drawable loadDrawable(final String filePath)
  {
    try
    {
      MediaImageInfo item = findItemByPath(filePath);
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (item.uri != null))
      {
        ParcelFileDescriptor pfd = context.getContentResolver()
          .openFileDescriptor(item.uri, "r");
        BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
        pfd.close();
      } else
      {
        BitmapFactory.decodeFile(filePath, options);
      }
      // These sizes feed the "W x H" label in onImageLoaded and survive reloads through
      // loadPhotos.
      item.width = options.outWidth;
      item.height = options.outHeight;
      final Bitmap bmp = BaseMediaFragment.getThumbnail(context, item);
      if ((null != bmp) && (!destroyed))
      {
        return new BitmapDrawable(getResources(), bmp);
      }
    } catch (final Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The image view's tag holds its ViewHolder, set in onBindViewHolder, so the size label can be
   * refreshed once the measured dimensions exist.
   */
  @Override
  public void onImageLoaded(ImageView imageView)
  {
    super.onImageLoaded(imageView);
    PicsAdapter.ViewHolder holder = (PicsAdapter.ViewHolder)imageView
      .getTag();
    holder.tvDuration.setText(holder.item.width + " x "
      + holder.item.height);
  }
  
  /**
   * Reads the fragment's items field each time, so replacing that field and notifying is all a
   * reload needs.
   */
  class PicsAdapter
    extends RecyclerView.Adapter<PicsAdapter.ViewHolder>
  {
    public PicsAdapter()
    {
    }
    
    private List<MediaImageInfo> getItems()
    {
      return items;
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
      MediaImageInfo item = getItems().get(position);
      String filePath = item.path;
      holder.item = item;
      // Looks first in the memory cache, then in the weak cache if the bitmap is still reachable
      // and not recycled, and only otherwise starts an asynchronous load.
      if (null != memoryCache.get(filePath))
      {
        holder.imageView.setImageBitmap(memoryCache.get(filePath));
      } else if ((weakCache.containsKey(filePath))
        && (weakCache.get(filePath).get() != null)
        && (!(weakCache.get(filePath).get()).isRecycled()))
      {
        holder.imageView.setImageBitmap(weakCache.get(filePath).get());
      } else
      {
        loadImage(filePath, holder.imageView);
      }
      // onImageLoaded reads this tag to find the holder and its item.
      holder.imageView.setTag(holder);
      holder.tvDuration.setText(item.width + " x " + item.height);
      String fileSize = FormatUtils.formatFileSize(item.size);
      holder.tvSize.setText(fileSize);
      
      holder.imageCover.setVisibility(item.selected ? View.VISIBLE
        : View.INVISIBLE);
      holder.imgSelect.setImageResource(item.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
      // Checkboxes are shown only while the action mode is active; the cover alone marks selection
      // state.
      if (actionMode == null)
      {
        holder.imgSelect.setVisibility(View.GONE);
      } else
      {
        holder.imgSelect.setVisibility(View.VISIBLE);
      }
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View convertView = getActivity().getLayoutInflater().inflate(
        R.layout.photo_folder_grid_item, parent, false);
      ViewGroup.LayoutParams params = convertView.getLayoutParams();
      // Every cell is made a square of itemSize pixels.
      params.width = itemSize;
      params.height = itemSize;
      convertView.setLayoutParams(params);
      return new ViewHolder(convertView);
    }
    
    @Override
    public int getItemCount()
    {
      return getItems().size();
    }
    
    public class ViewHolder
      extends RecyclerView.ViewHolder
    {
      public MediaImageInfo item;
      @BindView(R.id.image)
      public ImageView imageView;
      @BindView(R.id.imgSelect)
      public ImageView imgSelect;
      @BindView(R.id.tvDuration)
      public TextView tvDuration;
      @BindView(R.id.tvSize)
      public TextView tvSize;
      @BindView(R.id.imageCover)
      public View imageCover;
      
      public ViewHolder(View itemView)
      {
        super(itemView);
        ButterKnife.bind(this, itemView);
        
        itemView.setOnClickListener(new PicClickListener(PicsAdapter.this));
        
        itemView.setOnLongClickListener(new PicLongClickListener(
          PicsAdapter.this));
      }
      
      class PicClickListener
        implements View.OnClickListener
      {
        
        PicClickListener(PicsAdapter adapter)
        {
        
        }
        
        /**
         * In action mode a tap toggles this item and updates only this cell and the title; outside
         * it, the tap opens PlayActivity with every URI and this cell's position.
         */
        public void onClick(View v)
        {
          if (actionMode != null)
          {
            item.selected = !item.selected;
            imageCover.setVisibility(item.selected ? View.VISIBLE
              : View.INVISIBLE);
            imgSelect.setImageResource(item.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
            actionMode.setTitle("" + getSelectedCount());
          } else
          {
            PlayActivity.start(getActivity(), getUriStrings(),
              getAdapterPosition());
          }
        }
      }
      
      class PicLongClickListener
        implements View.OnLongClickListener
      {
        
        PicLongClickListener(PicsAdapter adapter)
        {
          
        }
        
        /**
         * Ignored while an action mode is active; otherwise selects this item, starts the action
         * mode, sets the title to the selection count and rebinds all cells so their checkboxes
         * appear.
         */
        public boolean onLongClick(View v)
        {
          if (actionMode != null)
          {
            return false;
          }
          item.selected = true;
          imageCover.setVisibility(View.VISIBLE);
          imgSelect.setImageResource(item.selected ? R.drawable.ic_checkbox_marked_outline_white_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp);
          actionMode = getActivity().startActionMode(actionModeCallback);
          actionMode.setTitle("" + getSelectedCount());
          adapter.notifyDataSetChanged();
          return true;
        }
      }
    }
  }
  
  class LoadThread
    extends Thread
  {
    List<MediaImageInfo> list;
    
    @Override
    public void run()
    {
      loading = true;
      list = loadPhotos();
      handler.post(new RefreshRunnable());
    }
    
    class RefreshRunnable
      implements Runnable
    {
      public void run()
      {
        items = list;
        refreshAdapter();
        loading = false;
      }
    }
  }
  
  /**
   * Gives each column a share of the spacing so that all gaps come out equal: with 3 columns and
   * 20 pixels, columns 0, 1 and 2 get left and right offsets of 20 and 6, 14 and 13, and 7 and 20,
   * which makes each gap between cells about 20 pixels.
   */
  private class GridSpacingItemDecoration
    extends RecyclerView.ItemDecoration
  {
    private int spanCount;
    private int spacing;
    
    public GridSpacingItemDecoration(int spanCount, int spacing)
    {
      this.spanCount = spanCount;
      this.spacing = spacing;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view,
      RecyclerView parent, RecyclerView.State state)
    {
      int position = parent.getChildAdapterPosition(view);
      int column = position % spanCount;
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;
      // Only the first row gets a top margin; every row gets a bottom one, so rows are also
      // separated by one spacing.
      if (position < spanCount)
      {
        outRect.top = spacing;
      }
      outRect.bottom = spacing;
    }
  }
  
  public CompressedPhotoFragmentFolder()
  {
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
}
