/*
 * Runs a full-screen photo viewer that hosts one PicGalleryFragment and wires the toolbar and
 * bottom bar to it. start passes the photo list and index as extras, and createFragment hands them
 * on unchanged as the fragment's arguments. The toolbar and next/previous buttons forward to the
 * fragment, which reports back through sendListener to enable or disable those buttons. One
 * Handler runs three runnables that hide or show the action bar, bottom bar and system bars, and
 * uiVisible records the state the last toggle chose.
 */
package com.talnevo.photocompressor.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;

import java.util.ArrayList;

public class PlayActivity extends BaseActivity implements PicGalleryFragment.OnSendListerner {
    @BindView(R.id.toolbar2)
    protected ActionMenuView actionMenuView;
    @BindView(R.id.fragment)
    protected FrameLayout frameLayout;
    @BindView(R.id.imgDelete)
    protected ImageButton imgDelete;

    /**
     * Looked up by hand in onCreate. btnPrev starts disabled and is enabled again only through
     * sendListener.
     */
    Button btnPrev, btnNext;
    @BindView(R.id.imgDetails)
    protected ImageButton imgMore;
    /**
     * Sends each of the four toolbar buttons to the matching fragment action by view id.
     */
    @OnClick({R.id.imgDetails, R.id.imgDelete, R.id.imgShare, R.id.imgEdit})
    public void onClickMenu(View source) {
        switch (source.getId()) {
            case R.id.imgDetails:
                fragment.showDetailsDialog();
                break;
            case R.id.imgDelete:
                fragment.showDeleteDialog();
                break;
            case R.id.imgShare:
                fragment.sharePhoto();
                break;
            case R.id.imgEdit:
                fragment.editPhoto();
                break;
        }
    }

    @BindView(R.id.llBottom)
    protected LinearLayout llBottom;
    BasePlayFragment fragment;


    /**
     * Created with the activity on the main thread, so every runnable posted here touches views on
     * that thread.
     */
    private final Handler handler = new Handler();


    public ActionBar actionBar;

    /**
     * Set when a toggle is requested, not when its delayed runnable runs, so toggleSystemUi still
     * alternates during the 300 ms delay.
     */
    private boolean uiVisible = true;

    /**
     * Opens with request code 123; the extras keys must match the ones PicGalleryFragment.onCreate
     * reads.
     */
    public static void start(Activity activity, ArrayList<String> vaultItem, int position) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("vaultItem", vaultItem);
        activity.startActivityForResult(intent, 123);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView so that the first layout
        // already draws behind the status bar.
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(com.talnevo.photocompressor.R.layout.pic_view_layout);
        setTitle("");
        ButterKnife.bind(this);
        // Lays the content out under the status and navigation bars without hiding them yet.
        frameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Toolbar toolbar = findViewById(com.talnevo.photocompressor.R.id.toolbar);
        setSupportActionBar(toolbar);

        btnNext = findViewById(com.talnevo.photocompressor.R.id.btn_next);
        btnPrev = findViewById(com.talnevo.photocompressor.R.id.btn_prev);
        btnPrev.setEnabled(false);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.sendClickNext();
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.sendClickPrev();
            }
        });

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself, so only the
        // reference is looked up; adding it again would stack a second fragment.
        if (savedInstanceState == null) {
            fragment = createFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(com.talnevo.photocompressor.R.id.fragment, fragment);
            trans.commit();
        } else {
            fragment = (BasePlayFragment) getSupportFragmentManager().findFragmentById(R
                    .id.fragment);
        }
    }
    /**
     * The arguments are crossed: prev drives btnNext and next drives btnPrev, which matches how
     * the fragment passes them.
     */
    @Override
    public void sendListener(boolean next, boolean prev) {
        btnNext.setEnabled(prev);
        btnPrev.setEnabled(next);
    }
    private BasePlayFragment createFragment() {
        return PicGalleryFragment.newInstance(getIntent().getExtras());
    }

    /**
     * Removing any pending auto-hide first keeps a single timer, so a repeat call restarts the
     * delay.
     */
    public void postHideControls(int delay) {
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, delay);
    }

    /**
     * Hides the action bar and the bottom bar at once, then applies immersive flags 300 ms later.
     */
    public void hideSystemUi() {
        if (actionBar != null) {
            actionBar.hide();
        }
        if (fragment != null)
            fragment.onHideControls();
        llBottom.setVisibility(View.GONE);
        uiVisible = false;
        handler.removeCallbacks(showUiRunnable);
        handler.postDelayed(hideUiRunnable, 300);
    }

    public void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                // On API 21 and up the translucent flag set above is cleared again, and the window
                // draws both bars transparent instead.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * setSystemUiVisibility replaces all flags, so this drops the hide and immersive flags at
     * once; the bars come back 300 ms later through showUiRunnable.
     */
    public void showSystemUi() {
        frameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        uiVisible = true;
        // Each show or hide cancels the other's pending runnable, so a quick double tap ends in
        // the last state asked for.
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(showUiRunnable, 300);
    }

    public void toggleSystemUi() {
        if (uiVisible) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private final Runnable hideUiRunnable = new HideUiRunnable();
    private final Runnable showUiRunnable = new ShowUiRunnable();
    private final Runnable autoHideRunnable = new AutoHideRunnable();

    class HideUiRunnable implements Runnable {
        @Override
        public void run() {
            // Keeps the layout flags so the content does not jump, then dims and hides both system
            // bars. With plain IMMERSIVE, the bars return when the user swipes in from an edge.
            frameLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    class ShowUiRunnable implements Runnable {
        @Override
        public void run() {
            if (actionBar != null) {
                actionBar.show();
            }
            if (fragment != null) {
                fragment.onShowControls();
            }
            llBottom.setVisibility(View.VISIBLE);
        }
    }

    class AutoHideRunnable implements Runnable {
        @Override
        public void run() {
            hideSystemUi();
        }
    }

}
