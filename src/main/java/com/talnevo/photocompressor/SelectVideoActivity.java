package com.talnevo.photocompressor;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

/**
 * Hosts SelectVideoFragment for one folder: "FolderPath" goes to the fragment as its argument and
 * "FOLDER_NAME" is the title.
 */
public class SelectVideoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_video);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("FOLDER_NAME"));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_status));
        }
        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (bundle == null) {
            SelectVideoFragment fragment = new SelectVideoFragment();
            Bundle arguments = new Bundle();
            arguments.putString("FolderPath", getIntent().getStringExtra("FolderPath"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }
}
