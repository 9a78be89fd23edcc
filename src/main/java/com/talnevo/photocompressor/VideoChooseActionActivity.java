/*
 * Shows one video's thumbnail, duration, size, date and path, and builds a set of compression
 * options from the file's metadata. onCreate binds the views and reads the launching intent's
 * extras. It then calls initVideoParameter to read dimensions, duration and bit rates, and
 * initCompressItems to turn them into CompressItem presets. Those presets fill the Small, Medium,
 * Large and suggested rows and the resolution picker list. The checked radio row decides which
 * preset the compress action sends to VideoCompressActivity. The other buttons store a view id in
 * clickId and call clickBtns, which starts the matching screen or dialog.
 */
package com.talnevo.photocompressor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.EventMessage;
import com.talnevo.photocompressor.utils.ImageUtils;
import com.talnevo.photocompressor.utils.LogEvents;
import com.talnevo.photocompressor.utils.LogUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * The fields below are filled once in onCreate, in this order: the intent extras, then
 * initVideoParameter, then initCompressItems. The click handlers only read them afterwards.
 */
public class VideoChooseActionActivity extends BaseActivity {

    /**
     * Holds the id of the view that was clicked, from the moment a handler sets it until clickBtns
     * switches on it and resets it to 0. A value of 0 matches no case.
     */
    private int clickId = 0;
    public String videoPath;
    /**
     * Holds the intent's duration extra at first; initVideoParameter then overwrites it with the
     * retriever's duration in milliseconds. The button guards test it against 0, and
     * initCompressItems multiplies it into each size estimate.
     */
    private long duration = 0;
    /**
     * Holds the fast-forward ratio picked in the dialog; both dialog entry points reset it to
     * ff_20 before showing it.
     */
    VideoController.FF_RATIO ff_ratio = VideoController.FF_RATIO.ff_20;
    @BindView(R.id.image)
    protected ShapeableImageView imageView;
    @BindView(R.id.tvDuration)
    protected TextView tvDuration;
    @BindView(R.id.tvSize)
    protected TextView tvSize;
    @BindView(R.id.tv_date)
    protected TextView tvDate;
    @BindView(R.id.tvPath)
    protected TextView tvPath;
    /**
     * Milliseconds since the epoch, taken from the intent; 0 means no date is shown.
     */
    public long date;
    private Button btnHigh;
    private Button btnLow;
    private Button btnCustom;
    private TextView tvOr;
    private TextView tvQuality;
    private LinearLayout llCompress;
    private ImageView imgEdit;
    //
    private CompressItem compressItemSmall = new CompressItem();
    /**
     * Each preset starts as an empty item whose fields are all 0. initCompressItems replaces
     * Medium with the 50% item, Large with the 90% item and Small with the 240 item, each only
     * when that item is created. The suggested item is replaced whenever a picker entry is created
     * or chosen.
     */
    private CompressItem compressItemLarge = new CompressItem();
    private CompressItem compressItemMedium = new CompressItem();
    private CompressItem compressItemSuggest = new CompressItem();
    //
    private LinearLayout llSmall,llMedium,llLarge,llSuggest;
    private TextView tvLarge,tvMedium,tvSmall,tvSuggest;
    private TextView tvLargeMB,tvMediumMB,tvSmallMB,tvSuggestMB;
    private TextView tvSuggestP;
    private RadioButton radSmall,radMedium,radLarge,radSuggest;
    /**
     * These cache the size and dimensions of the 90%, 50% and 240 items, so the rows can be filled
     * after the loop; the matching isPercent flags tell whether each was set.
     */
    private int tempW50,tempW90,tempWLow,tempH50,tempH90,tempHLow;
    /**
     * Estimated output sizes in bytes, as computed into CompressItem.size.
     */
    private long size50,size90,sizeLow;
    //
    private boolean isPercentLow, isPercent50, isPercent90,isSuggest;

    //
    protected ArrayList<CompressItem> listItems = new ArrayList<CompressItem>();
    /**
     * listItems gathers every preset and is searched by hasCompressItem. listItemsP holds only the
     * named resolutions (240/360/480/720) that back the picker dialog, and is sorted by descending
     * percent.
     */
    protected ArrayList<CompressItem> listItemsP = new ArrayList<CompressItem>();

    //
    public class CompressItem {
        public int percent; // target percent
        /**
         * Output frame size in pixels, always rounded up to an even number by the code that builds
         * the item.
         */
        public int resultWidth;
        public int resultHeight;
        /**
         * Target video bit rate in bit/s; size is the estimated output in bytes for the video plus
         * audio bit rates over the full duration; sizeP is the picker label (240, 360, 480 or 720)
         * and stays 0 for plain percentage items.
         */
        public int bitRate;
        public long size;
        public int sizeP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_choose_action);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // From API 21 the status bar is drawn black, not translucent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        ButterKnife.bind(this);
        tvMedium = findViewById(R.id.tv_medium);
        tvLarge = findViewById(R.id.tv_large);
        tvLargeMB = findViewById(R.id.tv_large_mb);
        tvMediumMB = findViewById(R.id.tv_medium_mb);
        llMedium = findViewById(R.id.ll_medium);
        llLarge = findViewById(R.id.ll_large);
        llSuggest = findViewById(R.id.ll_suggest);
        llSmall = findViewById(R.id.ll_small);
        llCompress = findViewById(R.id.ll_compress);
        tvOr = findViewById(R.id.tv_or);
        tvQuality = findViewById(R.id.tv_quality_video);
        btnHigh = findViewById(R.id.btn_high);
        btnCustom = findViewById(R.id.btn_custom);
        btnLow = findViewById(R.id.btn_low);
        tvSmall = findViewById(R.id.tv_small);
        tvSmallMB = findViewById(R.id.tv_small_mb);
        tvSuggest = findViewById(R.id.tv_suggestion);
        tvSuggestMB = findViewById(R.id.tv_suggestion_mb);
        tvSuggestP = findViewById(R.id.tv_p);
        radSmall = findViewById(R.id.rad_small);
        radMedium = findViewById(R.id.rad_medium);
        radLarge = findViewById(R.id.rad_large);
        radSuggest = findViewById(R.id.rad_suggest);

        // The four radio buttons are separate views, not one RadioGroup, so each listener checks
        // itself and unchecks the other three by hand to keep exactly one selected.
        radSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radSmall.setChecked(true);
                radMedium.setChecked(false);
                radLarge.setChecked(false);
                radSuggest.setChecked(false);
            }
        });
        radMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radMedium.setChecked(true);
                radSmall.setChecked(false);
                radLarge.setChecked(false);
                radSuggest.setChecked(false);
            }
        });
        radLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radLarge.setChecked(true);
                radSmall.setChecked(false);
                radMedium.setChecked(false);
                radSuggest.setChecked(false);
            }
        });
        radSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radSuggest.setChecked(true);
                radSmall.setChecked(false);
                radMedium.setChecked(false);
                radLarge.setChecked(false);
                // Tapping the suggested row also opens a picker over listItemsP, built from the
                // presets initCompressItems created; an empty list gives an empty dialog with only
                // Cancel.
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(VideoChooseActionActivity.this);
                builderDialog.setTitle(getString(R.string.choose_resolution));
                //Init for action cancel
                builderDialog.setPositiveButton(android.R.string.cancel, null);
                //Create resolution list dialog
                View layoutView = LayoutInflater.from(VideoChooseActionActivity.this).inflate(R.layout.dialog_choose_resolution, null);
                builderDialog.setView(layoutView);
                AlertDialog alert = builderDialog.create();
                alert.show();

                RecyclerView recyclerView = layoutView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                // The adapter reports the tapped row's index into listItemsP. That index selects
                // the item shown in the suggested row, which becomes the preset the compress
                // action will send.
                ChooseResolutionAdapter adapter = new ChooseResolutionAdapter(VideoChooseActionActivity.this, listItemsP, new ChooseResolutionAdapter.OnclickPostion() {
                    @Override
                    public void clickPostion(final int position) {
                        CompressItem compressItem1 = listItemsP.get(position);
                        //update UI compress item 1
                        tvSuggest.setText(compressItem1.resultWidth + "x" + compressItem1.resultHeight);
                        tvSuggestMB.setText(""+AppUtils.getFileSizeDisplay(compressItem1.size));
                        tvSuggestP.setText(compressItem1.sizeP  + "p");
                        compressItemSuggest = compressItem1;

                        // The listener closes the dialog itself once a row is picked; Cancel
                        // closes it through the builder's default handling.
                        if(alert!=null && alert.isShowing()){
                            alert.dismiss();
                        }

                    }
                });
                recyclerView.setAdapter(adapter);
            }
        });


        imgEdit = findViewById(R.id.img_edit);

        // The edit icon opens the same resolution picker. Here the chosen item is stored as
        // compressItemSuggest only while the dialog is still showing, just before it is dismissed.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(VideoChooseActionActivity.this);
                builderDialog.setTitle(getString(R.string.choose_resolution));
                //Init for action cancel
                builderDialog.setPositiveButton(android.R.string.cancel, null);
                //Create resolution list dialog
                View layoutView = LayoutInflater.from(VideoChooseActionActivity.this).inflate(R.layout.dialog_choose_resolution, null);
                builderDialog.setView(layoutView);
                AlertDialog alert = builderDialog.create();
                alert.show();

                RecyclerView recyclerView = layoutView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                ChooseResolutionAdapter adapter = new ChooseResolutionAdapter(VideoChooseActionActivity.this, listItemsP, new ChooseResolutionAdapter.OnclickPostion() {
                    @Override
                    public void clickPostion(final int position) {
                        CompressItem compressItem1 = listItemsP.get(position);
                        //update UI compress item 1
                        tvSuggest.setText(compressItem1.resultWidth + "x" + compressItem1.resultHeight);
                        tvSuggestMB.setText(""+AppUtils.getFileSizeDisplay(compressItem1.size));
                        tvSuggestP.setText(compressItem1.sizeP  + "p");

                        if(alert!=null && alert.isShowing()){
                            compressItemSuggest=compressItem1;
                            alert.dismiss();
                        }

                    }
                });
                recyclerView.setAdapter(adapter);
            }
        });
        // Sends the preset of whichever radio row is checked. startTime and endTime are copied
        // from this screen's own intent, and -1 is sent when they were never set. Audio is always
        // kept.
        llCompress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(radSmall.isChecked()){
                    // For example, with Small checked and the 240 item at 428x240, the extras
                    // carry resultWidth 428, resultHeight 240, and that item's bitRate and size.
                    startActivity(new Intent(VideoChooseActionActivity.this, VideoCompressActivity.class)
                            .putExtra("videoPath", videoPath)
                            .putExtra("resultWidth", compressItemSmall.resultWidth)
                            .putExtra("resultHeight", compressItemSmall.resultHeight)
                            .putExtra("bitRate", compressItemSmall.bitRate)
                            .putExtra("startTime", getIntent().getLongExtra("startTime", -1))
                            .putExtra("endTime", getIntent().getLongExtra("endTime", -1))
                            .putExtra("size", compressItemSmall.size)
                            .putExtra("deleteAudio", false));

                }else if(radMedium.isChecked()){
                    startActivity(new Intent(VideoChooseActionActivity.this, VideoCompressActivity.class)
                            .putExtra("videoPath", videoPath)
                            .putExtra("resultWidth", compressItemMedium.resultWidth)
                            .putExtra("resultHeight", compressItemMedium.resultHeight)
                            .putExtra("bitRate", compressItemMedium.bitRate)
                            .putExtra("startTime", getIntent().getLongExtra("startTime", -1))
                            .putExtra("endTime", getIntent().getLongExtra("endTime", -1))
                            .putExtra("size", compressItemMedium.size)
                            .putExtra("deleteAudio", false));
                }else if(radLarge.isChecked()){
                    startActivity(new Intent(VideoChooseActionActivity.this, VideoCompressActivity.class)
                            .putExtra("videoPath", videoPath)
                            .putExtra("resultWidth", compressItemLarge.resultWidth)
                            .putExtra("resultHeight", compressItemLarge.resultHeight)
                            .putExtra("bitRate", compressItemLarge.bitRate)
                            .putExtra("startTime", getIntent().getLongExtra("startTime", -1))
                            .putExtra("endTime", getIntent().getLongExtra("endTime", -1))
                            .putExtra("size", compressItemLarge.size)
                            .putExtra("deleteAudio", false));
                }else if(radSuggest.isChecked()){
                    startActivity(new Intent(VideoChooseActionActivity.this, VideoCompressActivity.class)
                            .putExtra("videoPath", videoPath)
                            .putExtra("resultWidth", compressItemSuggest.resultWidth)
                            .putExtra("resultHeight", compressItemSuggest.resultHeight)
                            .putExtra("bitRate", compressItemSuggest.bitRate)
                            .putExtra("startTime", getIntent().getLongExtra("startTime", -1))
                            .putExtra("endTime", getIntent().getLongExtra("endTime", -1))
                            .putExtra("size", compressItemSuggest.size)
                            .putExtra("deleteAudio", false));
                }else{
                    // Shown when no row is checked, which is the initial state since no radio
                    // starts checked.
                    Toast.makeText(getApplicationContext(),getString(R.string.choose_option),Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Expected extras: videoPath, duration (0 when absent), date (0 when absent) and size
        // (used only for display). A missing videoPath leaves the field null, and the later
        // startsWith call would throw.
        videoPath = getIntent().getStringExtra("videoPath");
        duration = getIntent().getLongExtra("duration", 0);
        date = getIntent().getLongExtra("date", 0);

        tvDuration.setText(ImageUtils.getDuration(duration));
        tvSize.setText(AppUtils.getFileSizeDisplay(getIntent().getLongExtra("size", 0)));
        // The pattern uses the device's default locale, so the month name follows the system
        // language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy");
        if (date != 0) {
            tvDate.setText(simpleDateFormat.format(new Date(date)));
        }

        float radius = getResources().getDimension(R.dimen.default_corner_radius2);
        imageView.setShapeAppearanceModel(imageView.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, radius)
                .build());
        // A zero duration from the intent hides every compression control up front.
        // initCompressItems runs afterwards and sets the visibility of the rows, tvOr, llCompress,
        // btnLow and btnHigh again from the presets it built.
        if (duration == 0) {
            tvOr.setVisibility(View.GONE);
            llCompress.setVisibility(View.GONE);
            btnLow.setVisibility(View.GONE);
            btnHigh.setVisibility(View.GONE);
            btnLow.setVisibility(View.GONE);
            btnHigh.setVisibility(View.GONE);
            btnCustom.setVisibility(View.GONE);
            llSuggest.setVisibility(View.GONE);
            llSmall.setVisibility(View.GONE);
            llMedium.setVisibility(View.GONE);
            llLarge.setVisibility(View.GONE);
            tvQuality.setVisibility(View.GONE);
        }
        // sdCard comes from BaseActivity; a path under it is shown without that prefix, and any
        // other path is shown in full.
        if (videoPath.startsWith(sdCard)) {
            tvPath.setText(videoPath.substring(sdCard.length()));
        } else {
            tvPath.setText(videoPath);
        }
        // The thumbnail is loaded in the background, so onCreate continues to the metadata read
        // without waiting for it.
        getVideoThumbnail();
        // On a metadata failure the bit rate stays 0, so initCompressItems finds no option row and
        // hides the rows and the compress action.
        try {
            initVideoParameter();
            initCompressItems(false);
        } catch (Exception ex) {
            initCompressItems(false);
        }


    }

    /**
     * Starts a plain Thread per call, with no cancellation, so the bitmap may arrive after the
     * activity has finished.
     */
    private void getVideoThumbnail() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Frame decoding runs off the main thread; the view is touched only via
                // runOnUiThread, and a null bitmap leaves the image unchanged.
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                if (bitmap != null) runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }

    /**
     * Only defers to the base class; this method inflates no menu of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ids with no case here, so no selection is passed on
        // to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Asks VideoCompressActivity to extract audio by passing the extractMp3 flag instead
            // of dimensions.
            case R.id.menu_mp3:
                startActivity(new Intent(this, VideoCompressActivity.class).putExtra("videoPath", videoPath).putExtra("extractMp3", true));
                break;



            case R.id.menu_fast_video:

                // Reset to 2.0x so the stored ratio matches the list's default checked index 1
                // when the user confirms without tapping an entry.
                ff_ratio = VideoController.FF_RATIO.ff_20;

                new AlertDialog.Builder(this)
                        .setTitle(R.string.fast_forward)
                        .setSingleChoiceItems(new String[]{"1.5x", "2.0x", "2.5x", "3.0x", "3.5x", "4.0x"}, 1, new DialogInterface.OnClickListener() {
                            // Maps list indexes 0 to 5 to the six ratios in the same order as the
                            // labels; a tap only stores the choice, and the dialog stays open
                            // until OK or a dismiss.
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) ff_ratio = VideoController.FF_RATIO.ff_15;
                                else if (item == 1) ff_ratio = VideoController.FF_RATIO.ff_20;
                                else if (item == 2) ff_ratio = VideoController.FF_RATIO.ff_25;
                                else if (item == 3) ff_ratio = VideoController.FF_RATIO.ff_30;
                                else if (item == 4) ff_ratio = VideoController.FF_RATIO.ff_35;
                                else if (item == 5) ff_ratio = VideoController.FF_RATIO.ff_40;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The enum is passed as a Serializable extra, read with the isFF
                                // flag by VideoCompressActivity.
                                startActivity(new Intent(mContext, VideoCompressActivity.class).putExtra("videoPath", videoPath).putExtra("isFF", true).putExtra("ffRatio", ff_ratio));

                            }
                        })
                        .show();

                break;


        }
        return true;
    }

    /**
     * High, Low, Custom, Cut, FF and Mp3 run only when duration is positive; all but FF show an
     * error toast otherwise, and FF does nothing.
     */
    @OnClick(R.id.btn_high)
    public void onClickHigh() {
        if (duration > 0) {
            clickId = R.id.btn_high;
            clickBtns();
        } else
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.btn_low)
    public void onClickLow() {
        if (duration > 0) {
            clickId = R.id.btn_low;
            clickBtns();
        } else
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.btn_custom)
    public void onClickCustom() {
        if (duration > 0) {
            clickId = R.id.btn_custom;
            clickBtns();
        } else
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
    }

    /**
     * The analytics event is logged before the duration check, so it is recorded even when the
     * action is refused.
     */
    @OnClick(R.id.btnCut)
    public void onClickCut() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_CUT);
        if (duration > 0) {
            clickId = R.id.btnCut;
            clickBtns();
        } else
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
    }

    /**
     * Play, delete and share have no duration guard, since they do not depend on the metadata.
     */
    @OnClick(R.id.btnPlay)
    public void onClickPlay() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_PLAY);
        clickId = R.id.btnPlay;
        clickBtns();
    }

    @OnClick(R.id.ll_play)
    public void onClickPlayVideo() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_PLAY);
        clickId = R.id.ll_play;
        clickBtns();
    }

    @OnClick(R.id.img_cutting_video)
    public void onClickPlayImgVideo() {
        clickId = R.id.img_cutting_video;
        clickBtns();
    }

    @OnClick(R.id.btnDelete)
    public void onClickDelete() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_DELETE);
        clickId = R.id.btnDelete;
        clickBtns();
    }

    @OnClick(R.id.ll_delete)
    public void onClickDeleteVideo() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_DELETE);
        clickId = R.id.ll_delete;
        clickBtns();
    }

    @OnClick(R.id.btnShare)
    public void onClickShare() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_SHARE);
        clickId = R.id.btnShare;
        clickBtns();
    }

    @OnClick(R.id.ll_share)
    public void onClickShareVideo() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_SHARE);
        clickId = R.id.ll_share;
        clickBtns();
    }





    /**
     * Unlike the other guarded actions, a zero duration here gives no feedback.
     */
    @OnClick(R.id.btnFF)
    public void onClickFF() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_FF);
        if (duration > 0) {
            clickId = R.id.btnFF;
            clickBtns();
        }
    }

    @OnClick(R.id.btnMp3)
    public void onClickMp3() {
        LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_CLICK_MP3);
        if (duration > 0) {
            clickId = R.id.btnMp3;
            clickBtns();
        } else
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
    }

    /**
     * The file is removed only after the user confirms in the dialog; Cancel just closes it.
     */
    public void clickDelete(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_video_message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success: RESULT_OK for the caller, a media rescan of the removed path,
                // EVENT_VIDEO_DELETED on the bus, then close. On failure the screen stays open.
                boolean delete = file.delete();
                if (delete) {
                    setResult(RESULT_OK);
                    MediaScannerConnection.scanFile(mContext, new String[]{videoPath}, null, null);
                    EventBus.getDefault().post(new EventMessage(EventMessage.EVENT_VIDEO_DELETED));
                    finish();
                } else Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Central dispatcher keyed on clickId, so each handler only logs an event and chooses the id.
     * Ids with no case fall through with no action.
     */
    private void clickBtns() {
        switch (clickId) {
            case R.id.btnDelete:
            case R.id.ll_delete:
                clickDelete(new File(videoPath));
                break;
            case R.id.btn_custom:
                // getIntent().setClass redirects this activity's own intent, so every incoming
                // extra (videoPath, duration, size, startTime and others) goes on to
                // SelectRatioActivity. TYPE_COMPRESS is 2 for custom, 0 for high and 1 for low.
                // Because the same intent object is changed, the last TYPE_COMPRESS written stays
                // on it until the next call overwrites it.
                Intent intent2 = getIntent().setClass(mContext, SelectRatioActivity.class);
                intent2.putExtra("TYPE_COMPRESS", 2);
                startActivity(intent2);
                break;
            case R.id.btn_high:
                Intent intent = getIntent().setClass(mContext, SelectRatioActivity.class);
                intent.putExtra("TYPE_COMPRESS", 0);
                startActivity(intent);
                break;
            case R.id.btn_low:

                Intent intent1 = getIntent().setClass(mContext, SelectRatioActivity.class);
                intent1.putExtra("TYPE_COMPRESS", 1);
                startActivity(intent1);
                break;
            case R.id.btnPlay:
            case R.id.ll_play:
                startActivity(new Intent(this, VideoPlayActivity.class).putExtra("videoPath", videoPath));
                break;
            case R.id.img_cutting_video:
                // Request code 115 is matched in onActivityResult together with
                // EditVideoActivity.RESULT_SAVED.
                startActivityForResult(new Intent(this, EditVideoActivity.class).putExtra("edit_video", videoPath), 115);
                break;
            case R.id.btnCut:
                // VideoRangeSelectActivity also gets the original intent and all its extras.
                startActivity(getIntent().setClass(mContext, VideoRangeSelectActivity.class));
                break;
            case R.id.btnMp3:

                startActivity(new Intent(this, VideoCompressActivity.class).putExtra("videoPath", videoPath).putExtra("extractMp3", true));
                break;

            case R.id.btnFF:
                // Same fast-forward dialog as the options-menu entry, with the same reset to the
                // default 2.0x.
                ff_ratio = VideoController.FF_RATIO.ff_20;

                new AlertDialog.Builder(this)
                        .setTitle(R.string.fast_forward)
                        .setSingleChoiceItems(new String[]{"1.5x", "2.0x", "2.5x", "3.0x", "3.5x", "4.0x"}, 1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) ff_ratio = VideoController.FF_RATIO.ff_15;
                                else if (item == 1) ff_ratio = VideoController.FF_RATIO.ff_20;
                                else if (item == 2) ff_ratio = VideoController.FF_RATIO.ff_25;
                                else if (item == 3) ff_ratio = VideoController.FF_RATIO.ff_30;
                                else if (item == 4) ff_ratio = VideoController.FF_RATIO.ff_35;
                                else if (item == 5) ff_ratio = VideoController.FF_RATIO.ff_40;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(mContext, VideoCompressActivity.class).putExtra("videoPath", videoPath).putExtra("isFF", true).putExtra("ffRatio", ff_ratio));
                            }
                        })
                        .show();
                break;

            case R.id.btnShare:
            case R.id.ll_share:
                // Delegates to BaseActivity's shareVideo with the current path.
                shareVideo(videoPath, false);
        }
        // Cleared after every dispatch so a stale id is never acted on again.
        clickId = 0;
    }

    //
    private int videoWidth;
    /**
     * Frame size in pixels; the metadata sets it first, then any track format with width or height
     * keys overwrites it.
     */
    private int videoHeight;
    private int videoBitRate = 0; // bit/s
    private int audioBitRate = 0; // bit/s

    /**
     * Reads size, duration and bit rates of videoPath. Throws if the retriever has no duration or
     * bit rate, since valueOf rejects null; onCreate's catch then runs initCompressItems with the
     * bit rate still 0.
     */
    private void initVideoParameter() {

        // The retriever is released once duration and average bit rate have been read; the values
        // are then copied into fields.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // 2. Set DataSource với đường dẫn tuyệt đối
        retriever.setDataSource(videoPath);
        // 3. Lấy ra các thông số của tệp video
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Missing width or height keys leave the fields at 0 here, but a track format may fill
        // them below.
        if (width != null) {
            videoWidth = Integer.valueOf(width);
        }
        if (height != null) {
            videoHeight = Integer.valueOf(height);
        }
        duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        int avrageBitRate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only used for the log line. For example, 4,000,000 bit/s over 60,000 ms gives 4,000,000
        // × 60,000 / 1000 / 8 = 30,000,000 bytes. The int times long product is done in long.
        long filesize = avrageBitRate * duration / 1000 / 8;
        LogUtils.errorWithTag("SelectRatio", "rotation=" + rotation + " " + videoPath + "x" + videoWidth + " avrageBitRate = " + avrageBitRate + " filesize=" + AppUtils.getFileSizeDisplay(filesize));


        // The extractor supplies the per-track bit rates; if setDataSource fails, trackCount stays
        // 0 and the loop is skipped.
        MediaExtractor mediaExtractor = new MediaExtractor();
        int trackCount = 0;
        try {
            mediaExtractor.setDataSource(videoPath);
            trackCount = mediaExtractor.getTrackCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each track is inspected in order, so with several tracks of one kind, the last one's
        // values remain.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            LogUtils.errorWithTag("SelectRatio", format.toString());
            if (mime.startsWith("video/")) {
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    videoBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
            }
            if (mime.startsWith("audio/")) {
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    audioBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                } else {
                    // An audio track with no bit-rate key is counted as 96000 bit/s so the size
                    // estimates still include audio.
                    audioBitRate = 96000;
                }
            }
            // This check runs for every track, not just video, so any track whose format carries
            // these keys sets the frame size.
            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            }
            if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            }

        }
        mediaExtractor.release();

        // The video bit rate is always derived as container average minus audio, replacing any
        // value read from the video track. With no audio track it equals the full average.
        videoBitRate = avrageBitRate - audioBitRate;

    }

    /**
     * Orders items by percent, largest first, so the picker lists the highest resolution at the
     * top; equal percents keep their relative order, since Collections.sort is stable.
     */
    public static class DescendComparator implements Comparator<CompressItem> {
        @Override
        public int compare(CompressItem item0, CompressItem item1) {
            if (item0.percent > item1.percent) {
                return -1;
            } else if (item0.percent < item1.percent) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    /**
     * Builds presets from 95% of the frame down in 5-point steps, then adds named 240/360/480/720
     * presets where the range of short edges spans them, and finally shows or hides each row. The
     * isLowQuality argument halves every loop bit rate; both calls here pass false.
     */
    private void initCompressItems(boolean isLowQuality) {
        int percent = 95;
        // firstEdge ends up as the short edge of the 95% item, the largest, and lastEdge as the
        // short edge of the last pass, the smallest, even a pass that then breaks on bit rate. Both
        // are always set, since the first pass assigns them before any break.
        int firstEdge = -1;
        int lastEdge = -1;

        // Runs at most for 95, 90 … 20, sixteen passes, and stops earlier once a bit rate drops
        // under 100000. With videoBitRate 0 after a metadata failure the first pass breaks, no
        // items are made, and firstEdge and lastEdge are equal, so no named preset passes its
        // range check.
        while (percent > 15) {
            CompressItem compressItem = new CompressItem();
            compressItem.percent = percent;
            // The int product is divided as float, truncated, then bumped to even. For example,
            // 1920x1080 at 95% gives 1824x1026, while at 45% the width is 1920 × 45 / 100 = 864
            // and the height 1080 × 45 / 100 = 486, both already even.
            compressItem.resultWidth = (int) (videoWidth * percent / 100f);
            compressItem.resultHeight = (int) (videoHeight * percent / 100f);
            if (compressItem.resultWidth % 2 != 0) compressItem.resultWidth += 1;
            if (compressItem.resultHeight % 2 != 0) compressItem.resultHeight += 1;

            if (firstEdge == -1) { // At the first time, maximum edge length
                if (videoWidth > videoHeight) {
                    firstEdge = compressItem.resultHeight;
                } else {
                    firstEdge = compressItem.resultWidth;
                }
            }
            // The short edge is the height for landscape and the width otherwise, so a square
            // frame uses its width.
            if (videoWidth > videoHeight) {
                lastEdge = compressItem.resultHeight;
            } else {
                lastEdge = compressItem.resultWidth;
            }

            // The bit rate scales with the area, the square of the percent. For example, 4,000,000
            // bit/s at 50% gives 4,000,000 × 0.5 × 0.5 = 1,000,000. At that source rate no pass
            // falls below 100000, since 20% still gives 160,000.
            compressItem.bitRate = (int) (videoBitRate * (percent / 100f) * (percent / 100f));
            // avoid too low bit rates
            if (compressItem.bitRate < 100000) break;
            // Halving comes after the minimum check, so a low-quality item can end below 100000.
            if (isLowQuality) {
                compressItem.bitRate = compressItem.bitRate / 2;
            }
            // Milliseconds times bit/s divided by 8000 gives bytes. For example, 60,000 ms at
            // 128,000 audio plus 1,000,000 video is 60,000 × 1,128,000 / 8000 = 8,460,000 bytes.
            compressItem.size = (long) (duration * (audioBitRate + compressItem.bitRate) / 8000f);
            LogUtils.errorWithTag("SelectRatio", "compressItem.bitrate=" + compressItem.bitRate + " size=" + compressItem.size + " duration=" + duration);
            listItems.add(compressItem);
            // Percent is lowered here, but the checks below read compressItem.percent, which still
            // holds the value of this pass.
            percent -= 5;


            // The 50% item fills the Medium row; it joins the resolution picker only when its
            // short edge is exactly 360.
            if (compressItem.percent == 50) {
                isPercent50 = true;
                size50 = compressItem.size;
                tempW50 = compressItem.resultWidth;
                tempH50 = compressItem.resultHeight;

                if(lastEdge==360) {
                    compressItem.sizeP = 360;
                    listItemsP.add(compressItem);
                    compressItemSuggest = compressItem;
                    isSuggest=true;
                }
                compressItemMedium = compressItem;
            }

            // The 90% item fills the Large row; it never joins the picker list.
            if (compressItem.percent == 90) {
                isPercent90 = true;
                size90 = compressItem.size;
                tempW90 = compressItem.resultWidth;
                tempH90 = compressItem.resultHeight;
                compressItemLarge = compressItem;
            }


        }

        // A named preset is added only when no loop item already has that exact short edge and it
        // lies strictly between the largest and smallest short edge. For example, with 1920x1080
        // and loop passes down to 20%, the short edges run 1026 down to 216. No edge is exactly
        // 240, and 1026 > 240 > 216, so a 240 item is made; this is the only source of the Small
        // row.
        if (!hasCompressItem(240)  && firstEdge > 240 && lastEdge < 240) {
            CompressItem compressItem = getCompressItem(240, false);
            compressItem.sizeP = 240;
            listItems.add(compressItem);
            listItemsP.add(compressItem);
            isPercentLow = true;
            sizeLow = compressItem.size;
            tempWLow = compressItem.resultWidth;
            tempHLow = compressItem.resultHeight;
            compressItemSmall = compressItem;
            compressItemSuggest = compressItem;
            isSuggest=true;
            tvSuggest.setText(tempWLow + "x" + tempHLow);
            tvSuggestMB.setText(""+AppUtils.getFileSizeDisplay(sizeLow));
            tvSuggestP.setText("240p");
        }
        // These checks run in ascending order, and each one that adds an item overwrites
        // compressItemSuggest and the suggested row's text. The largest resolution that qualifies
        // therefore ends up as the default suggestion.
        if (!hasCompressItem(360) && firstEdge > 360 && lastEdge < 360) {
            CompressItem compressItem = getCompressItem(360, false);
            compressItem.sizeP = 360;
            listItems.add(compressItem);
            listItemsP.add(compressItem);
            compressItemSuggest = compressItem;
            isSuggest=true;
            tvSuggest.setText(compressItem.resultWidth + "x" + compressItem.resultHeight);
            tvSuggestMB.setText(""+AppUtils.getFileSizeDisplay(compressItem.size));
            tvSuggestP.setText("360p");

        }
        if (!hasCompressItem(480) && firstEdge > 480 && lastEdge < 480) {
            CompressItem compressItem = getCompressItem(480, false);
            compressItem.sizeP = 480;
            compressItemSuggest = compressItem;
            listItems.add(compressItem);
            listItemsP.add(compressItem);
            isSuggest=true;
            tvSuggest.setText(compressItem.resultWidth + "x" + compressItem.resultHeight);
            tvSuggestMB.setText(""+AppUtils.getFileSizeDisplay(compressItem.size));
            tvSuggestP.setText("480p");

        }

        if (!hasCompressItem(720) && firstEdge > 720 && lastEdge < 720) {
            CompressItem compressItem = getCompressItem(720, false);
            compressItem.sizeP = 720;
            listItems.add(compressItem);
            listItemsP.add(compressItem);
            compressItemSuggest = compressItem;
            isSuggest=true;
            tvSuggest.setText(compressItem.resultWidth + "x" + compressItem.resultHeight);
            tvSuggestMB.setText(""+AppUtils.getFileSizeDisplay(compressItem.size));
            tvSuggestP.setText("720p");
        }
        // The sort comes after all additions, since the named presets are appended after the loop
        // and would otherwise be out of order.
        Collections.sort(listItemsP, new DescendComparator());
        // Row visibility comes only from the flags, so a row is visible exactly when its preset
        // was created during this call.
        if (isPercent50) {
            llMedium.setVisibility(View.VISIBLE);
            tvMedium.setText("" + tempW50 + "x" + tempH50);
            tvMediumMB.setText(""+AppUtils.getFileSizeDisplay(size50));
        } else {
            llMedium.setVisibility(View.GONE);
        }
        if (isPercent90) {
            llLarge.setVisibility(View.VISIBLE);
            tvLarge.setText("" + tempW90 + "x" + tempH90);
            tvLargeMB.setText(""+AppUtils.getFileSizeDisplay(size90));
        } else {
            llLarge.setVisibility(View.GONE);
        }

        if (isPercentLow) {
            llSmall.setVisibility(View.VISIBLE);
            tvSmall.setText("" + tempWLow + "x" + tempHLow);
            tvSmallMB.setText(""+AppUtils.getFileSizeDisplay(sizeLow));
        } else {
            llSmall.setVisibility(View.GONE);
        }
        if (isSuggest) {
            llSuggest.setVisibility(View.VISIBLE);
        } else {
            llSuggest.setVisibility(View.GONE);
        }
        // With no preset at all, the compress action and the High and Low buttons are hidden; if
        // any preset exists, all four are shown again.
        if (!isPercentLow&&!isPercent50 && !isPercent90&&!isSuggest) {
            tvOr.setVisibility(View.GONE);
            llCompress.setVisibility(View.GONE);
            btnLow.setVisibility(View.GONE);
            btnHigh.setVisibility(View.GONE);
        } else {
            tvOr.setVisibility(View.VISIBLE);
            llCompress.setVisibility(View.VISIBLE);
            btnLow.setVisibility(View.VISIBLE);
            btnHigh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the short edge of each loop or named item against edge. It uses height unless the
     * frame is portrait, so a square frame is tested on its height.
     */
    private boolean hasCompressItem(int edge) {
        for (CompressItem item : listItems) {
            if (videoWidth < videoHeight) {
                if (item.resultWidth == edge) return true;
            } else {
                if (item.resultHeight == edge) return true;
            }
        }
        return false;
    }

    /**
     * Builds an item whose short edge is exactly edge and whose long edge keeps the aspect ratio.
     * Its bit rate scales with the square of the derived percent, with no minimum check.
     */
    private CompressItem getCompressItem(int edge, boolean isLowQuality) {
        CompressItem compressItem = new CompressItem();
        if (videoWidth > videoHeight) {
            // The percent stays fractional for the bit rate but is truncated when stored. For
            // example, 240 on 1080 gives 22.22, stored as 22, so this item sorts between the 25%
            // and 20% loop items.
            float percent = edge * 100f / videoHeight;
            compressItem.percent = (int) percent;
            // The long edge is rounded up, then made even. For example, 240 × 1920 / 1080 = 426.67
            // becomes 427, then 428, giving 428x240.
            compressItem.resultWidth = (int) (Math.ceil(edge * videoWidth / (float) videoHeight));
            compressItem.resultHeight = edge;

            if (compressItem.resultWidth % 2 != 0) compressItem.resultWidth += 1;
            compressItem.bitRate = (int) (videoBitRate * (percent / 100f) * (percent / 100f));
        } else {
            float percent = edge * 100f / videoWidth;
            compressItem.percent = (int) percent;
            compressItem.resultHeight = (int) (Math.ceil(edge * videoHeight / (float) videoWidth));
            compressItem.resultWidth = edge;

            if (compressItem.resultHeight % 2 != 0) compressItem.resultHeight += 1;

            compressItem.bitRate = (int) (videoBitRate * (percent / 100f) * (percent / 100f));
        }
        if (isLowQuality) {
            compressItem.bitRate = compressItem.bitRate / 2;
        }

        // Uses the same byte estimate as the loop. For example, 197,530 video plus 128,000 audio
        // bit/s over 60,000 ms gives 60,000 × 325,530 / 8000 = 2,441,475 bytes.
        compressItem.size = (long) (duration * (audioBitRate + compressItem.bitRate) / 8000f);
        LogUtils.errorWithTag("SelectRatio", "compressItem.bitrate=" + compressItem.bitRate + " size=" + compressItem.size + " duration=" + duration);
        return compressItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_SAVED is the result EditVideoActivity returns after saving; other results are
        // ignored.
        if (requestCode == 115 && resultCode == EditVideoActivity.RESULT_SAVED) {
            Toast.makeText(getApplicationContext(), getString(R.string.save), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, OutputFolderActivity.class).putExtra("TAB_FOLDER", 2));

        }
    }

    /**
     * Opens the same OutputFolderActivity tab (TAB_FOLDER 2) as onActivityResult does after an
     * edit is saved.
     */
    public void onInterstitalAdDismissed() {
        startActivity(new Intent(this, OutputFolderActivity.class).putExtra("TAB_FOLDER", 2));
    }
}
