/*
 * Shows a swipeable pager of photos given as a list of URI strings, and handles the viewer's
 * toolbar actions on the photo currently shown. The list and the start index come from the
 * fragment arguments in onCreate. onViewCreated then binds the pager and builds the adapter, which
 * keys each page by the list's own string, so removing an entry and calling notifyDataSetChanged
 * drops its page. Details, delete, edit and share all read the current pager item from picList.
 * The next and previous handlers report button states back to the host through OnSendListerner,
 * and a delete stores its entry in pendingDeletePath, which onActivityResult reuses for request
 * code 102.
 */
package com.talnevo.photocompressor.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.R;
import androidx.documentfile.provider.DocumentFile;
import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.IntHolder;
import com.talnevo.photocompressor.util.StorageUtils;
import com.talnevo.photocompressor.util.Logger;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PicGalleryFragment extends BasePlayFragment {

    /**
     * Photo URI strings in pager order. The adapter and every action index into this list, and
     * both deletes remove the entry by value.
     */
    public ArrayList<String> picList;
    public PhotoPagerAdapter adapter;
    /**
     * Entry picked by the last confirmed delete. onActivityResult deletes this same string for
     * request 102, so it must be set before that result arrives.
     */
    public String pendingDeletePath;
    /**
     * Page to open first. setupPager ignores it when it is outside 0..size-1, which leaves the
     * pager on page 0.
     */
    private int startPosition;
    /**
     * One listener shared by every page's image view; a tap toggles the bars through playActivity.
     */
    View.OnClickListener clickListener = new ImageClickListener();
    /**
     * Position last reported by onPageScrolled, which is the leftmost page partly on screen during
     * a drag.
     */
    int posTemp = 0;
    /**
     * Counts onPageSelected calls; as a byte it wraps from 127 to -128.
     */
    byte numberSelected = 0;

    public static PicGalleryFragment newInstance(Bundle args) {
        PicGalleryFragment fragment = new PicGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set from the host activity in onCreateView. The next and previous handlers skip the callback
     * while it is null.
     */
    public OnSendListerner onSendListerner;

    @BindView(R.id.viewPager)
    protected ViewPager mPager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The keys match the extras PlayActivity.start puts. Arguments are required: without
            // them picList stays null, yet setupPager reads its size.
            picList = getArguments().getStringArrayList("vaultItem");
            startPosition = getArguments().getInt("position");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.talnevo.photocompressor.R.layout.fragment_pic_gallery, container, false);

        // The host must implement OnSendListerner or this cast throws ClassCastException;
        // PlayActivity does.
        onSendListerner = (OnSendListerner) getActivity();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come before setupPager, which uses mPager.
        ButterKnife.bind(this, view);
        setupPager();
    }

    private void setupPager() {
        adapter = new PhotoPagerAdapter();
        mPager.setAdapter(adapter);

        // Example: with 4 photos, a start position of 4 or -1 is ignored.
        if (startPosition >= 0 && startPosition < picList.size()) {
            mPager.setCurrentItem(startPosition);
        }
        // Asks playActivity to hide the bars half a second after the pager opens.
        playActivity.postHideControls(500);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                posTemp = position;
            }

            @Override
            public void onPageSelected(int position) {
                numberSelected++;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Page keys are the path strings themselves. Each page view is tagged with the string
     * instantiateItem returns, and lookups compare with ==, so a key matches only the exact String
     * instance held in picList.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Finds the page view by its tag, which is the same String object instantiateItem
            // returned.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() == object) {
                    container.removeView(child);
                }
            }
        }


        public int getPageCount() {
            return picList.size();
        }


        /**
         * Same lookup as getItemPosition.
         */
        public int findItemPosition(Object object) {
            String model = (String) object;
            if (picList.contains(model)) {
                return picList.indexOf(model);
            }
            return POSITION_NONE;
        }


        /**
         * After notifyDataSetChanged, a removed path gets POSITION_NONE and its page is destroyed,
         * while a kept path gets its new index. With duplicates indexOf returns the first match,
         * so in [a, b, a] the key a maps to 0.
         */
        @Override
        public int getItemPosition(Object object) {
            String model = (String) object;
            if (picList.contains(model)) {
                return picList.indexOf(model);
            }
            return POSITION_NONE;
        }


        /**
         * Inflates a page, tags it with its path string, adds it to the pager and has
         * SubsamplingScaleImageView load the image from that string as a URI.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View convertView = inflater.inflate(com.talnevo.photocompressor.R.layout
                    .pic_layout, (ViewGroup) container, false);
            convertView.setTag(picList.get(position));
            SubsamplingScaleImageView photoView = convertView.findViewById(com.talnevo.photocompressor.R
                    .id.wivPhoto);
            ((ViewPager) container).addView(convertView);

            photoView.setImage(ImageSource.uri(picList.get(position)));
            photoView.setOnClickListener(clickListener);
            // The returned key is the same object used as the tag, which isViewFromObject and
            // destroyItem rely on.
            return picList.get(position);
        }


        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view.getTag() == obj;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the whole pager width.
            return 1f;
        }

        public float getPageWeight(int position) {
            return 1f;
        }

    }

    class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playActivity.toggleSystemUi();
        }
    }

    @Override
    public void onHideControls() {

    }

    @Override
    public void onShowControls() {

    }

    /**
     * Cancel just closes the dialog. OK runs DeleteConfirmListener on whichever page is current
     * when it is tapped.
     */
    @Override
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.talnevo.photocompressor.R.string.delete);
        builder.setMessage(com.talnevo.photocompressor.R.string.delete_photo_message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener());
        builder.create().show();
    }

    /**
     * Fills the pic_info layout with the path, size, pixel dimensions and modified time of the
     * current photo, after resolving it to a file path.
     */
    @Override
    public void showDetailsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.talnevo.photocompressor.R.string.details);
        View ref = getActivity().getLayoutInflater().inflate(com.talnevo.photocompressor.R.layout.pic_info, null);
        TextView tvSolution = ref.findViewById(com.talnevo.photocompressor.R.id.tvSolution);
        TextView tvDate = ref.findViewById(com.talnevo.photocompressor.R.id.tvDate);
        Uri uri = Uri.parse(picList.get(mPager.getCurrentItem()));
        String path = StorageUtils.getPathFromUri(context, uri);
        // As in the delete, nothing happens when no path can be resolved.
        if (path == null) return;
        File photo = new File(path);
        TextView tvName = ref.findViewById(com.talnevo.photocompressor.R.id.tvName);
        tvName.setText(photo.getPath());
        ((TextView) ref.findViewById(com.talnevo.photocompressor.R.id.tvSize)).setText(FormatUtils.formatFileSize(photo.length()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read into outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // On API 29 and up the image is opened by its URI through the content resolver; older
        // versions decode the resolved path directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        // Example: a 4000 by 3000 photo shows "4000 x 3000".
        tvSolution.setText(options.outWidth + " x " + options.outHeight);
        // File.lastModified returns 0 when the file cannot be read, which formats as the epoch.
        tvDate.setText(DateFormat.getDateTimeInstance().format(new Date(photo.lastModified())));
        tvDate.setVisibility(View.VISIBLE);
        builder.setView(ref);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * Offers the current photo to an editing app through a chooser.
     */
    @Override
    public void editPhoto() {
        Uri uri = Uri.parse(picList.get(mPager.getCurrentItem()));
        // Only file URIs are rewritten, so the receiving app gets a content URI. A media URI from
        // getImageUri is used when one is found; otherwise a FileProvider URI under this package's
        // .fileprovider authority is used.
        if (uri.getScheme().equalsIgnoreCase("file")) {
            String path = StorageUtils.getPathFromUri(context, uri);
            uri = getImageUri(path);
            if (uri == null) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            }
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        // Lets the chosen app read a content URI without holding its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Skipped once the fragment is detached; a failure to start is only printed.
        if (getContext() != null) {
            try {
                startActivity(Intent.createChooser(intent, getString(com.talnevo.photocompressor.R.string.edit)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves one page forward and reports button states; sendListener enables btnNext from its
     * second argument and btnPrev from its first. Example: with 3 photos on page 1, the pager
     * moves to page 2 and both buttons stay enabled. A further click finds 3 not below 3 and
     * passes (true, false), which disables btnNext. With a single photo it returns at once.
     */
    @Override
    public void sendClickNext() {

        if (picList != null) {
            int count = picList.size();
            if (count == 1) return;


            int item = mPager.getCurrentItem() + 1;
            if (item < count) {
                mPager.setCurrentItem(item);
                if (this.onSendListerner!=null)
                    try {
                        this.onSendListerner.sendListener(true, true);
                    } catch (Exception e) {
                        // a failing listener is ignored
                    }
            } else {
                if (this.onSendListerner!=null)
                    try {
                        this.onSendListerner.sendListener(true, false);
                    }catch (Exception e){
                        // a failing listener is ignored
                    }
            }
        }
    }

    /**
     * Mirror of sendClickNext. On page 0 the target -1 fails the test, and (false, true) disables
     * btnPrev while keeping btnNext enabled.
     */
    @Override
    public void sendClickPrev() {
        if (picList != null) {
            int count = picList.size();
            if (count == 1) return;

            int item = mPager.getCurrentItem() - 1;
            if (item > -1) {
                mPager.setCurrentItem(item);
                if (this.onSendListerner!=null)
                    try {
                        this.onSendListerner.sendListener(true, true);
                    } catch (Exception e) {
                        // a failing listener is ignored
                    }
            } else {
                if (this.onSendListerner!=null)
                    try {
                        this.onSendListerner.sendListener(false, true);
                    }catch (Exception e){
                        // a failing listener is ignored
                    }
            }
        }
    }

    /**
     * Shares the current photo as image/jpeg. A URI that is not a media URI is replaced by the one
     * getImageUri returns, or by a FileProvider URI when that is null.
     */
    @Override
    public void sharePhoto() {
        ArrayList<Uri> files = new ArrayList<>();
        Uri uri = Uri.parse(picList.get(mPager.getCurrentItem()));
        if (!StorageUtils.isMediaUri(uri)) {
            String path = StorageUtils.getPathFromUri(context, uri);
            uri = getImageUri(path);
            if (uri == null) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            }
        }
        // Logs the final URI and whether it now counts as a media URI.
        Logger.logError("ImageShare", "uri=" + uri + "=" + StorageUtils.isMediaUri(uri));
        files.add(uri);
        shareFiles(files, "image/jpeg");
    }

    /**
     * For request 102 with RESULT_OK, the resolver delete of pendingDeletePath is retried. On
     * success the entry leaves the list, the adapter drops its page, and the activity closes only
     * when no photos remain. A zero count shows nothing, while another result code or an exception
     * shows the error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        int delCount = context.getContentResolver().delete(Uri.parse(pendingDeletePath), null, null);
                        if (delCount > 0) {
                            picList.remove(pendingDeletePath);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context, com.talnevo.photocompressor.R.string.delete_completed, Toast.LENGTH_SHORT).show();
                            if (picList.size() == 0) {
                                getActivity().finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, com.talnevo.photocompressor.R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, com.talnevo.photocompressor.R.string.error, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Lets the host update its next and previous buttons; PlayActivity.sendListener enables
     * btnPrev from next and btnNext from prev.
     */
    public interface OnSendListerner {
        public void sendListener(boolean next, boolean prev);
    }

    /**
     * Tries three deletes in order: the plain file, then DocumentFile in the photo folder, then
     * the content resolver on API 29 and up. Any success removes the entry, returns RESULT_OK and
     * closes the viewer.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stored before the attempts so onActivityResult can reuse the same entry. A path that
            // does not resolve does nothing and shows no toast.
            pendingDeletePath = picList.get(mPager.getCurrentItem());
            String path = StorageUtils.getPathFromUri(context, Uri.parse(pendingDeletePath));
            if (path != null) {
                File photo = new File(path);
                // First attempt: a plain file delete on the resolved path.
                boolean result = photo.delete();
                if (!result) {
                    DocumentFile photosDir = StorageUtils.getPhotoDir(context);
                    // The DocumentFile fallback applies only when the file sits directly in the
                    // photo folder, not in a subfolder.
                    if (photosDir != null && photo.getParent().equals(StorageUtils.getFilePath(photosDir))) {
                        DocumentFile file = photosDir.findFile(photo.getName());
                        result = file != null && file.delete();
                    }
                }
                // && binds tighter than ||. So the resolver delete runs only when both file
                // deletes failed, and only on API 29 and up. A photo the app does not own throws
                // there, which counts as a failed delete.
                try {
                    result = result || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && context.getContentResolver().delete(Uri.parse(pendingDeletePath), null, null) > 0;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (result) {
                    picList.remove(pendingDeletePath);
                    Toast.makeText(context, com.talnevo.photocompressor.R.string.delete_completed, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // The photo lists reload on their next resume; only a finished job posts 1.
                    EventBus.getDefault().post(new IntHolder(0));
                    getActivity().finish();
                } else {
                    Toast.makeText(context, com.talnevo.photocompressor.R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
