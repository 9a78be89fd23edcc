package com.talnevo.photocompressor.base;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the app's plain (non image-loading) fragments.
 */
public class BaseFragment extends Fragment {
}
