/*
 * Hosts the photo selection screen for one folder. It sets up the toolbar and status bar, then
 * attaches a single SelectPhotoFragment and passes it the folder path from the launching intent's
 * "FolderPath" extra.
 */
package com.talnevo.photocompressor.photos;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;

public class SelectPhotoActivity extends BaseActivity {

    private SelectPhotoFragment fragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The status bar colour only takes effect when the window draws system bar backgrounds and
        // the translucent status flag is off, so both flags are set first. The colour call itself
        // exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_status));
        }
        // On a fresh start the fragment is created with the folder path as its arguments. After
        // recreation the fragment manager has already restored it, so adding another would put a
        // second fragment into R.id.fragment.
        if (savedInstanceState == null) {
            this.fragment = new SelectPhotoFragment();
            String folderPath = getIntent().getStringExtra("FolderPath");
            Bundle arguments = new Bundle();
            arguments.putString("FolderPath", folderPath);
            this.fragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, this.fragment);
            transaction.commit();
            return;
        }
        // In the restored case, this takes back the reference to the fragment the framework
        // re-attached.
        this.fragment = (SelectPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
