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
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_video);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_status));
        }
        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second copy in the same container.
        if (bundle == null) {
            this.fragment = new SelectPhotoFragment();
            // The folder goes through fragment arguments so it survives recreation. A missing
            // extra arrives as null.
            String stringExtra = getIntent().getStringExtra("FolderPath");
            Bundle bundle2 = new Bundle();
            bundle2.putString("FolderPath", stringExtra);
            this.fragment.setArguments(bundle2);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.fragment, this.fragment);
            beginTransaction.commit();
            return;
        }
        // Re-fetches the restored instance so the field is not left null.
        this.fragment = (SelectPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
