/*
 * Dialog fragment that shows a message, a progress bar, a count "current/max" and a bold
 * percentage. Setters may run before the dialog exists: they only store values until
 * onCreateDialog builds the views and applies them. After that, each setter also updates the views
 * directly.
 */
package com.talnevo.photocompressor.photos;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnevo.photocompressor.R;

import java.text.NumberFormat;

public class ProgressDialogFragment extends DialogFragment {

    private ProgressBar progressBar;
    private TextView messageView, countView, percentView;

    private String message;
    private int max, current;
    private String countFormat;
    private NumberFormat percentFormat;

    private void initFormats() {
        // The widths pad each number, for example current 3 and max 10 gives "3/10", and max 5
        // gives "3/ 5".
        countFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * The percent is current divided by max with no fraction digits in the default locale, for
     * example 3 of 5 gives "60%", shown in bold.
     */
    private void updateViews() {
        if (countFormat != null) {
            countView.setText(String.format(countFormat, current, max));
        } else {
            countView.setText("");
        }

        if (percentFormat != null) {
            double percent = (double) current / (double) max;
            SpannableString tmp = new SpannableString(percentFormat.format(percent));
            tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            percentView.setText(tmp);
        } else {
            percentView.setText("");
        }
    }

    /**
     * The count and percent text advance by one per call, while the bar advances by addStep.
     */
    public void incrementProgress(int addStep) {
        current++;
        // Before the dialog is created the bar is null, so only the field changes; onCreateDialog
        // later applies it.
        if (progressBar != null) {
            progressBar.incrementProgressBy(addStep);
            updateViews();
        }
    }

    public void setMax(int maxV) {
        max = maxV;
        if (progressBar != null) {
            progressBar.setMax(max);
            updateViews();
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setProgress(int currentV) {
        current = currentV;
        if (progressBar != null) {
            progressBar.setProgress(currentV);
            updateViews();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        // initFormats must run before updateViews, or updateViews would show empty count and
        // percent text.
        initFormats();
        View view = getActivity().getLayoutInflater().inflate(R.layout.backup_app_progress, null);
        messageView = view.findViewById(R.id.tvMessage);
        messageView.setText(message);
        countView = view.findViewById(R.id.progress_number);
        percentView = view.findViewById(R.id.progress_percent);
        progressBar = view.findViewById(R.id.progress);
        // Values set before creation are copied into the new views here.
        progressBar.setMax(max);
        progressBar.setProgress(current);
        updateViews();
        builder.setView(view);

        return builder.create();
    }

    /**
     * Shows another dialog fragment through this fragment's activity, so this fragment must be
     * attached when it is called.
     */
    public void show(DialogFragment dialogFragment, String tag) {
        dialogFragment.show(getActivity().getSupportFragmentManager(), tag);
    }
}
