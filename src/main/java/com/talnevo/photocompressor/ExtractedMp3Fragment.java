/*
 * Lists the .mp3 files found in VideoCompressActivity.outputDir, sorted by the sort type kept in
 * Pref and narrowed by a search box in the options menu; tapping a row plays the file in
 * VideoPlayActivity as audio. listItems is the one list shared with PicsAdapter as mTotals.
 * Refilling it in getMp3Files or sorting it in the sort dialog changes what the adapter shows once
 * the adapter is notified. The adapter displays mInfos, which is either that same list or a
 * filtered copy built from searchString. onViewCreated must bind the views, then build the
 * adapter, then load the data, because each step uses the result of the one before.
 */
package com.talnevo.photocompressor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.base.BaseFragment;
import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.BaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtractedMp3Fragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    public PicsAdapter picsAdapter;
    public Context mContext;
    protected ArrayList<ImageItem> listItems = new ArrayList<ImageItem>();
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.empty)
    protected TextView empty;
    /**
     * Set by onQueryTextChange; null or empty means no filtering.
     */
    public String searchString;
    public Pref mPref;

    private Menu menu;
    private SearchView mSearchView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu never runs, and neither search nor
        // sort appears.
        setHasOptionsMenu(true);
        mContext = getContext();
        mPref = Pref.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills recyclerView and empty before bindView uses them; bindView in turn must run before
        // refreshData, which notifies picsAdapter.
        ButterKnife.bind(this, view);
        bindView();
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        this.menu = menu;
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // If the menu item has no action view, search is never wired and searchString stays null,
        // so the full list is shown.
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnCloseListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.menu_sort:
                // The dialog opens with the saved type checked. The list position picked is saved
                // and passed to BaseModel.sort as the sort type, so the order of R.array.sort_list
                // must match the values that getMusicSortType returns.
                AlertDialog sortDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_sort)
                        .setSingleChoiceItems(R.array.sort_list, mPref.getMusicSortType(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Sorts listItems in place, then refilters it so a search in
                                // progress shows its rows in the new order too.
                                BaseModel.sort(listItems, which);
                                picsAdapter.notifyDataSetChanged2();
                                dialogInterface.dismiss();
                                mPref.setMusicSortType(which);
                            }
                        })
                        .show();
                break;
        }
        return true;
    }

    private void bindView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // 1 = vertical orientation
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));

        // The adapter holds listItems itself rather than a copy, so later clear and add calls show
        // up after a notify.
        picsAdapter = new PicsAdapter(listItems);
        recyclerView.setAdapter(picsAdapter);
    }

    private void refreshData() {
        getMp3Files();
        // Also reached when the output directory is missing, because listFiles then returns null
        // and nothing is added.
        if (listItems.size() == 0) {
            empty.setText(R.string.no_mp3_file);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        // A plain notify is enough here because the adapter was just built with mInfos equal to
        // listItems.
        picsAdapter.notifyDataSetChanged();
    }

    public void getMp3Files() {
        // Clearing first means each call rebuilds the list from disk, so repeated calls do not
        // duplicate rows.
        listItems.clear();
        File directory = new File(VideoCompressActivity.outputDir);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file1 : files) {
                String filename = file1.getName();
                // The suffix test is case-sensitive: "song.mp3" is listed, but "SONG.MP3" is not.
                if (filename.endsWith(".mp3")) {
                    ImageItem imageItem = new ImageItem();

                    imageItem.imagePath = file1.getAbsolutePath();
                    imageItem.title = file1.getName();
                    // The name sorts compare appName.
                    imageItem.appName = imageItem.title;
                    // Size and date are read once here; duration and imageId stay 0 for these
                    // entries.
                    imageItem.size = file1.length();

                    imageItem.date = file1.lastModified();
                    listItems.add(imageItem);
                }
            }
        }
        // Applies the saved sort type so that the first display already matches the choice checked
        // in the sort dialog.
        BaseModel.sort(listItems, mPref.getMusicSortType());
    }

    /**
     * Fills listItems from the MediaStore audio table instead of the output directory, keeping
     * only rows flagged as music. The query returns the most recently modified rows first, and
     * BaseModel.sort then reorders the list by the saved type.
     */
    public void getNoThumbnailImages() {
        listItems.clear();
        ContentResolver contentResolver = mContext.getContentResolver();
        String[] mProjection =
                {MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION};
        String mAudioSelectionClause = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mProjection,
                mAudioSelectionClause,
                null,
                MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long imageId = cursor.getLong(cursor
                            .getColumnIndex(mProjection[0]));

                    String imagePath = cursor.getString(cursor
                            .getColumnIndex(mProjection[3]));
                    long duration = cursor.getLong(cursor
                            .getColumnIndex(mProjection[4]));
                    String imageTitle = cursor.getString(cursor
                            .getColumnIndex(mProjection[1]));
                    String artistName = cursor.getString(cursor
                            .getColumnIndex(mProjection[2]));
                    // Drops rows that have no file path, and any row whose path contains this
                    // app's package name.
                    if (imagePath == null || imagePath.contains(mContext.getPackageName()))
                        continue;

                    String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1,
                            imagePath.length()).toLowerCase();
                    File file1 = new File(imagePath);
                    // MediaStore can list files that were already deleted from disk; those rows
                    // are skipped before their size is read.
                    if (!file1.exists())
                        continue;
                    // skip files of 10 KB or less
                    if (file1.length() <= 10 * 1024)
                        continue;

                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = imageId;
                    imageItem.imagePath = imagePath;
                    imageItem.duration = duration;
                    imageItem.title = imageTitle;
                    imageItem.size = file1.length();

                    imageItem.date = file1.lastModified();
                    imageItem.appName = imageTitle;
                    listItems.add(imageItem);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        BaseModel.sort(listItems, mPref.getMusicSortType());
    }

    /**
     * Linear search by exact path over the full list, not the filtered one; returns null when no
     * item matches.
     */
    private ImageItem getImageItemByPath(String path) {
        for (ImageItem imageItem : listItems) {
            if (imageItem.imagePath.equals(path))
                return imageItem;
        }
        return null;
    }

    class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> {

        /**
         * The same list object as listItems.
         */
        private List<ImageItem> mTotals;
        /**
         * The rows actually shown: mTotals itself when no search is active, otherwise a new
         * filtered list.
         */
        public List<ImageItem> mInfos;

        public PicsAdapter(List<ImageItem> results) {
            mTotals = results;
            mInfos = mTotals;
        }

        public void notifyDataSetChanged2() {
            // Rebuilds mInfos from searchString before notifying. Any caller that changes
            // listItems while a search is active needs this method, because plain
            // notifyDataSetChanged would keep showing the old filtered copy.
            mInfos = filterBySearch();
            super.notifyDataSetChanged();
        }

        @Override
        public PicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.audio_list_item, parent, false);
            return new PicsAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PicsAdapter.ViewHolder holder, int position) {
            ImageItem imageItem = mInfos.get(position);
            holder.tvName.setText(imageItem.title);
            holder.tvDate.setText(AppUtils.getTimeString(mContext, imageItem.date));
            File file = new File(imageItem.imagePath);
            // Size comes from the file on disk at bind time rather than from imageItem.size;
            // File.length returns 0 for a file deleted since loading.
            holder.tvSize.setText(AppUtils.getFileSizeDisplay(file.length()));
        }

        private List<ImageItem> filterBySearch() {
            // Case-insensitive substring match on title; for example, searching "rock" keeps
            // "Classic_ROCK.mp3".
            if (TextUtils.isEmpty(searchString))
                return mTotals;
            ArrayList<ImageItem> filteredList = new ArrayList<>();
            for (ImageItem info : mTotals) {
                if (info.title.toUpperCase().contains(searchString.toUpperCase()))
                    filteredList.add(info);
            }
            return filteredList;
        }

        @Override
        public int getItemCount() {
            return mInfos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.tvDate)
            public TextView tvDate;
            @BindView(R.id.tvDuration)
            public TextView tvDuration;
            @BindView(R.id.tvSize)
            public TextView tvSize;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 while the row is detached or awaiting
                        // layout, and mInfos may have shrunk after a new search, so out-of-range
                        // positions are ignored.
                        int position = getAdapterPosition();
                        if (position < 0 || position >= mInfos.size())
                            return;
                        // Plays the file in VideoPlayActivity, with isAudio set to true to mark it
                        // as audio rather than video.
                        startActivity(new Intent(mContext, VideoPlayActivity.class)
                                .putExtra("videoPath", mInfos.get(position).imagePath).putExtra("isAudio", true));
                    }
                });
            }
        }
    }

    /**
     * A non-static inner class, so each item is tied to a fragment instance; the size, date and
     * appName fields set above are inherited from BaseModel.
     */
    public class ImageItem extends BaseModel {
        public String imagePath;
        public String title;
        public String dateStr;
        public long duration;
        public long imageId;
        public String thumbnailPath;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change, so submit adds nothing and leaves the
        // default action to SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Refilters on every keystroke; clearing the box gives an empty string, which restores the
        // full list.
        searchString = newText;
        picsAdapter.notifyDataSetChanged2();

        return false;
    }

}
