/*
 * Shows the progress of a video compression or MP3 extraction job that runs in CompressService,
 * and opens the result when the job ends. onCreate reads the launch extras, picks the destination
 * path and, on a fresh launch only, starts the service with the matching command. onStart binds to
 * the service and hands it compressListener, whose callbacks update the progress bar, percent and
 * size text and end in VideoPlayActivity or an error message. onStop unbinds, and while unbound a
 * finish event from EventBus closes the screen. Cancelling sets isCanceled and sends the service a
 * cancel command.
 */
package com.talnevo.photocompressor;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.ads.InstertialUtils;
import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.EventMessage;
import com.talnevo.photocompressor.utils.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCompressActivity extends BaseActivity {
    /**
     * Output file path: taken from the "destPath" extra, or built by compressVideo or extractMp3
     * when that extra is absent, then forwarded to the service and the player.
     */
    public String destPath;
    /**
     * Polled by the service through compressListener.isCanceled(); set only in the cancel dialog.
     */
    public boolean isCanceled;
    /**
     * Opened on the destination path; its growing length is read on each progress callback to show
     * the bytes written so far.
     */
    public File destFile;
    /**
     * Computed once when the class loads, from the external storage root; onCreate creates the
     * directory if it is missing.
     */
    public static String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VideoCompress";
    /**
     * The service reports through this listener while bound, so each callback touches views and
     * fields of this activity.
     */
    public CompressListener compressListener = new CompressListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            // Branches on the static InstertialUtils.isShow flag: when set, the result is opened
            // in the player; otherwise an error dialog offers to send an email or just close.
            if(InstertialUtils.isShow) {
                Toast.makeText(getApplicationContext(), getString(R.string.compress_finished), Toast.LENGTH_LONG).show();
                startActivity(new Intent(VideoCompressActivity.this, VideoPlayActivity.class)
                        .putExtra("videoPath", destPath).putExtra("isAudio", extractMp3));
                finish();
            }else {
                AlertDialog.Builder builder = new  AlertDialog.Builder(VideoCompressActivity.this);
                builder.setTitle("Error compress video");
                builder.setMessage("Sorry! Has error during compressing video...Please send feedback via our email! . We will research to fix this bug.");
                builder.setPositiveButton("Send Email", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();

            }


        }

        @Override
        public void onFail() {
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
            finish();
        }

        // The body holds the SDK level and the manufacturer-model pair. On success the chooser
        // opens and the screen finishes; if no app handles ACTION_SEND only a toast shows, but the
        // positive button calls finish after this returns, so the screen closes either way.
        protected void sendEmail() {
            String[] TO = {"support@mail.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Error Compressor");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Fix problem on android version API: " + "\n" + android.os.Build.VERSION.SDK +
                    "\n" + manufacturer + "-" + model + '\n');

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                finish();

            } catch (android.content.ActivityNotFoundException ex) {

                Toast.makeText(VideoCompressActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();

            }

        }

        // The bar gets the truncated integer, while the label keeps two decimals: 42.567 gives
        // round(4256.7) = 4257, then 4257 / 100.0 = 42.57, shown as "42.57%". For MP3 extraction
        // or the isFF mode only the current output size is shown; otherwise it is shown against
        // the input size, as in "current/total".
        @Override
        public void onProgress(float percent) {
            progressBar.setProgress((int) percent);
            tvProgress.setText((Math.round(percent * 100) / 100.0f) + "%");
            if (extractMp3 || isFF)
                tvSize.setText(AppUtils.getFileSizeDisplay(destFile.length()));
            else
                tvSize.setText(AppUtils.getFileSizeDisplay(destFile.length()) + "/" + sizeString);
        }

        @Override
        public boolean isCanceled() {
            return isCanceled;
        }

        @Override
        public void onStartAudio() {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.parse_audio);
        }

        // Refreshes only the size text, using the same format as onProgress.
        @Override
        public void onAudioProgress() {
            if (extractMp3 || isFF)
                tvSize.setText(AppUtils.getFileSizeDisplay(destFile.length()));
            else
                tvSize.setText(AppUtils.getFileSizeDisplay(destFile.length()) + "/" + sizeString);
        }
    };

    @BindView(R.id.adContainer)
    protected FrameLayout adContainer;
    @BindView(R.id.adView)
    protected AdView mAdView;
    @BindView(R.id.progress)
    protected ProgressBar progressBar;
    @BindView(R.id.tvDestPath)
    protected TextView tvDestPath;
    @BindView(R.id.tvHint)
    protected TextView tvHint;
    @BindView(R.id.tvProgress)
    protected TextView tvProgress;
    @BindView(R.id.tvSize)
    protected TextView tvSize;

    /**
     * Read by the listener to choose the size format and passed to the player as "isAudio".
     */
    public boolean extractMp3 = false;
    private boolean deleteAudio;
    private String inputDir = "";
    private int resultWidth, resultHeight;
    private int bitRate;
    private long startTime, endTime;
    public boolean isFF = false;
    private boolean isFromNotify = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the display on while the job runs in the foreground.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnRunBackground = findViewById(R.id.btn_run_background) ;
        // Sends the whole task to the back without finishing; onStop then unbinds, and the service
        // keeps working.
        btnRunBackground.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                moveTaskToBack(true);
            }
        });
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_status));
        }

        // Views must be bound before compressVideo or extractMp3 write the destination path into
        // tvDestPath.
        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        if (!new File(outputDir).exists()) {
            new File(outputDir).mkdirs();
        }
        inputDir = getIntent().getStringExtra("videoPath");
        destPath = getIntent().getStringExtra("destPath");
        // Input size in bytes, 0 when absent; sizeString is the readable form used as the "total"
        // in progress text.
        size = getIntent().getLongExtra("size", 0);
        sizeString = AppUtils.getFileSizeDisplay(size);
        isFromNotify = getIntent().getBooleanExtra("fromNotify", false);
        LogUtils.errorWithTag("VideoCompressActivity", "fromNotify="+isFromNotify);
        extractMp3 = getIntent().getBooleanExtra("extractMp3", false);
        // The service is started only on a first launch that did not come from the notification; a
        // screen restored from saved state or opened from the notification only rebinds to the
        // running job.
        if (!isFromNotify && savedInstanceState == null)
            needStartService = true;
        if (extractMp3) {
            extractMp3();
        } else {
            isFF = getIntent().getBooleanExtra("isFF", false);
            // Width, height, bit rate, trim times and the audio flag are read only in the non-isFF
            // mode, though compressVideo forwards every extra anyway.
            if (!isFF) {
                resultWidth = getIntent().getIntExtra("resultWidth", 0);
                resultHeight = getIntent().getIntExtra("resultHeight", 0);
                bitRate = getIntent().getIntExtra("bitRate", 0);
                startTime = getIntent().getLongExtra("startTime", -1);
                endTime = getIntent().getLongExtra("endTime", -1);
                deleteAudio = getIntent().getBooleanExtra("deleteAudio", false);
            }
            compressVideo();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner becomes visible only once an ad has loaded.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
    }


    private long size;
    public String sizeString;
    private Button btnRunBackground;
    private boolean needStartService = false;

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, CompressService.class);
        // With flags 0 the binding does not create the service; it connects only while the service
        // has been started, and then gives it this screen's listener.
        this.bindService(intent, mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((CompressService.UpdateUIBinder) service).setCompressListener(compressListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the field marks the screen as unbound, which onMessage checks before finishing.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        // EVENT_COMPRESS_FINISHED finishes the activity only while it is unbound, that is, between
        // onStop and the next onStart.
        if (message.getMessageEvent() == EventMessage.EVENT_COMPRESS_FINISHED
                && mServiceConnection == null)
            finish();
    }

    private void compressVideo() {
        // Without a "destPath" extra the output is named after the current time with the
        // "yyyyMMdd_HHmmss" pattern and an .mp4 suffix inside outputDir.
        if (destPath == null) {
            destPath = outputDir + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        }
        destFile = new File(destPath);
        tvDestPath.setText(getString(R.string.saved_path) + ":\n" + destPath.substring(sdCard.length()));
        Intent intent = new Intent(this, CompressService.class);
        // Forwards every original extra. The resolved destPath overrides the incoming one. This
        // method sends COMMAND_COMPRESS; doExtractMp3 sends COMMAND_EXTRACT_MP3.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra(CompressService.COMMAND, CompressService.COMMAND_COMPRESS);
        intent.putExtra("destPath", destPath);
        if (needStartService)
            startService(intent);
    }

    private ServiceConnection mServiceConnection;

    private void extractMp3() {
        if (destPath == null) {
            // Swaps the input's extension for .mp3: "/x/clip.mp4" becomes outputDir plus
            // "clip.mp3". A name with no dot, such as "clip", is kept as is with no .mp3 suffix.
            String mp3 = new File(inputDir).getName();
            if (mp3.lastIndexOf('.') >= 0)
                mp3 = mp3.substring(0, mp3.lastIndexOf('.')) + ".mp3";
            destPath = outputDir + File.separator + mp3;
        }
        if (extractMp3)
            tvHint.setText(R.string.parse_audio);
        destFile = new File(destPath);
        tvDestPath.setText(getString(R.string.saved_path) + ":\n" + destPath.substring(sdCard.length()));
        // The overwrite check runs only when this screen starts the job and a non-empty file
        // already sits at the path; the dialog cannot be dismissed, so the user must either delete
        // the file and continue, or leave.
        if (needStartService) {
            final File file = new File(destPath);
            if (file.exists() && file.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.file_override) + "\n"
                        + getString(R.string.saved_path) + ":\n" + destPath.substring(sdCard.length()));
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        file.delete();
                        doExtractMp3();
                    }
                });
                builder.create().show();
                return;
            }
        }
        doExtractMp3();
    }

    /**
     * Forwards every launch extra plus the resolved destPath, and starts the service only under
     * the same needStartService rule as compressVideo.
     */
    public void doExtractMp3() {
        Intent intent = new Intent(this, CompressService.class);
        intent.putExtras(getIntent().getExtras());
        intent.putExtra(CompressService.COMMAND, CompressService.COMMAND_EXTRACT_MP3);
        intent.putExtra("destPath", destPath);
        if (needStartService)
            startService(intent);
    }

    /**
     * Back and Up both go through the cancel dialog; the run-in-background button is the way to
     * leave without cancelling.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                showCancelDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.cancel_compress);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before finishing; the cancel command reaches the service after this screen
                // has unbound, so the job stops and its partial file is deleted.
                isCanceled = true;
                startService(new Intent(mContext, CompressService.class).putExtra(CompressService.COMMAND, CompressService.COMMAND_CANCEL));
                CompressService.cancelNotification(mContext);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Follows the same path as a successful finish: opens the output in the player with its audio
     * flag, then closes this screen.
     */
    public void onInterstitalAdDismissed() {
        startActivity(new Intent(this, VideoPlayActivity.class)
                .putExtra("videoPath", destPath).putExtra("isAudio", extractMp3));
        finish();
    }

    public String getAdmobId() {
        return "YOUR_ADMOB_AD_UNIT_ID";
    }

    public String getFbId() {
        return "";
    }
}
