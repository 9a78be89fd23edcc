/*
 * A start screen that lets the user into MenuMainActivity only when the write-storage permission
 * is granted. checkWriteStoragePermission both tests for the permission and, when it is missing,
 * asks for it, either directly or after an explanation dialog, and then returns false. The grant
 * arrives later in onRequestPermissionsResult, which opens the main menu. The same check runs at
 * creation and on every button press, so a user who declined can try again from the button.
 */
package com.talnevo.photocompressor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talnevo.photocompressor.ads.InstertialUtils;

public class StartAppActivity extends AppCompatActivity {
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 100;
    private Button btnStartApp;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);
        // Initialized with the application context before any navigation, so it runs even when
        // this screen is skipped.
        InstertialUtils.getShareInstance().init(getApplicationContext());
        if (checkWriteStoragePermission()) {
            startActivity(new Intent(this, MenuMainActivity.class));
            // finish does not end onCreate, so the views below are still looked up and wired after
            // this.
            StartAppActivity.this.finish();
        }
        btnStartApp = findViewById(R.id.btn_start_app);
        tvVersion = findViewById(R.id.tv_version);
        btnStartApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWriteStoragePermission()) {
                    Intent intent = new Intent(StartAppActivity.this, MenuMainActivity.class);
                    startActivity(intent);
                    StartAppActivity.this.finish();
                }
            }
        });

        tvVersion.setText(getString(R.string.version) + ": 1.2.3");

    }

    /**
     * Has a side effect: whenever the permission is missing, it starts either the explanation
     * dialog or the system request before returning false.
     */
    public boolean checkWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The platform reports that an explanation should be shown, so the system prompt
                // appears only after Continue is pressed in the dialog.
                String explainMsg = getResources().getString(R.string.request_grant_storage);
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                showExplainPermission(this, getResources().getString(R.string.request_permission), explainMsg, permissions, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(StartAppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
            return false;
        } else {
            return true;
        }
    }

    public void showExplainPermission(Context context, String title, String message, final String[] permissions, final int requestCode) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        // Cancel has no listener. It only closes the dialog, and the user stays on this screen
        // until the button is pressed again.
        alertBuilder.setNegativeButton(getResources().getString(R.string.cancel), null).setPositiveButton(
                getResources().getString(R.string.dialog_continue)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(StartAppActivity.this, permissions, requestCode);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked, which matches the single permission
                    // requested. A denial leaves this screen open.
                    startActivity(new Intent(this, MenuMainActivity.class));
                    StartAppActivity.this.finish();
                }
            }

        }
    }
}
