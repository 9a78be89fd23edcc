/*
 * Hosts ExtractedMp3Fragment under a toolbar with an up arrow, and adds the fragment only on first
 * creation.
 */
package com.talnevo.photocompressor;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

public class ExtractedMp3Activity extends BaseActivity {


    private ExtractedMp3Fragment extractedMp3Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extracted_mp3);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment itself, so adding another would
        // stack a second copy; the existing one is looked up by its container id instead.
        if (savedInstanceState == null) {
            extractedMp3Fragment = new ExtractedMp3Fragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment, extractedMp3Fragment);
            ft.commit();
        } else {
            extractedMp3Fragment = (ExtractedMp3Fragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
    }


}
