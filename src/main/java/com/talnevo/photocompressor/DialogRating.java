/*
 * Shows a five-star rating dialog whose choice both records a "RATED_IN_STORE" flag in the
 * "COMPP_PASS" preferences and decides what happens next. The constructor inflates the layout, and
 * initViews wires the listeners. Each star click lands in onClick, which fills the stars up to the
 * one tapped. One to four stars route to sendFeedback, which shows a toast and asks the
 * ExitAppCallBack to exit; five stars route to launchMarket, which opens the app's store page. The
 * ask button sets the same flag and closes the dialog, while the remind button only closes it.
 */
package com.talnevo.photocompressor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DialogRating extends AlertDialog implements View.OnClickListener {

    /**
     * Host activity that supplies the preferences, package name, toast context and startActivity
     * used by every action in this dialog.
     */
    private Activity mActivity;

    private View rootView;

    /*Rating stars*/
    private ImageView ivRate_star_1;
    private ImageView ivRate_star_2;
    private ImageView ivRate_star_3;
    private ImageView ivRate_star_4;
    private ImageView ivRate_star_5;

    /**
     * May be null; sendFeedback then only shows its toast.
     */
    private ExitAppCallBack mExitAppCallBack;

    public DialogRating(Activity activity, ExitAppCallBack callBack) {
        super(activity);
        // The view is inflated with a null parent and passed to setView before initViews, which
        // looks up every star and button inside it.
        rootView = LayoutInflater.from(activity).
                inflate(R.layout.dialog_rating_app, null);
        setView(rootView);
        this.mActivity = activity;
        mExitAppCallBack = callBack;
        initViews();
    }

    /*init views*/
    private void initViews() {
        ivRate_star_1 = rootView.findViewById(R.id.iv_start_1);
        ivRate_star_2 = rootView.findViewById(R.id.iv_start_2);
        ivRate_star_3 = rootView.findViewById(R.id.iv_start_3);
        ivRate_star_4 = rootView.findViewById(R.id.iv_start_4);
        ivRate_star_5 = rootView.findViewById(R.id.iv_start_5);

        // All five stars share this dialog's onClick, which tells them apart by view id.
        ivRate_star_1.setOnClickListener(this);
        ivRate_star_2.setOnClickListener(this);
        ivRate_star_3.setOnClickListener(this);
        ivRate_star_4.setOnClickListener(this);
        ivRate_star_5.setOnClickListener(this);

        TextView btn_ask = rootView.findViewById(R.id.btn_ask);
        btn_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same flag as a star click, then closes without opening the store or
                // calling the exit callback.
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("COMPP_PASS", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("RATED_IN_STORE", true).apply();
                dismiss();
            }
        });

        TextView btn_remid = rootView.findViewById(R.id.btn_remid);
        btn_remid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the flag, so no answer is recorded here.
                dismiss();
            }
        });

    }

    /*go to app store*/
    public void launchMarket() {
        // The market: scheme only resolves when a store app is installed. Without one,
        // startActivity throws ActivityNotFoundException, and the catch opens the same package's
        // page as a web address instead. A failure of that second start is not caught here.
        try {
            Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }

    /*Thank the user and exit the app*/
    public void sendFeedback() {
        Toast.makeText(mActivity, "Thanks you!", Toast.LENGTH_SHORT).show();
        if (mExitAppCallBack != null) {
            mExitAppCallBack.exitApp();
        }
    }

    @Override
    public void onClick(View view) {
        // The flag is written before the switch, so every star sets it, including low ratings.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("COMPP_PASS", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("RATED_IN_STORE", true).apply();
        // Each case marks the stars up to the one tapped with ic_star_true and the rest with
        // ic_star_false; for example, tapping star 3 fills stars 1 to 3 and clears stars 4 and 5.
        switch (view.getId()) {
            case R.id.iv_start_1:
                ivRate_star_1.setImageResource(R.drawable.ic_star_true);
                ivRate_star_2.setImageResource(R.drawable.ic_star_false);
                ivRate_star_3.setImageResource(R.drawable.ic_star_false);
                ivRate_star_4.setImageResource(R.drawable.ic_star_false);
                ivRate_star_5.setImageResource(R.drawable.ic_star_false);
                // Ratings of one to four stars thank the user and trigger the exit callback
                // instead of opening the store.
                sendFeedback();
                dismiss();
                break;
            case R.id.iv_start_2:
                ivRate_star_1.setImageResource(R.drawable.ic_star_true);
                ivRate_star_2.setImageResource(R.drawable.ic_star_true);
                ivRate_star_3.setImageResource(R.drawable.ic_star_false);
                ivRate_star_4.setImageResource(R.drawable.ic_star_false);
                ivRate_star_5.setImageResource(R.drawable.ic_star_false);
                sendFeedback();
                dismiss();
                break;
            case R.id.iv_start_3:
                ivRate_star_1.setImageResource(R.drawable.ic_star_true);
                ivRate_star_2.setImageResource(R.drawable.ic_star_true);
                ivRate_star_3.setImageResource(R.drawable.ic_star_true);
                ivRate_star_4.setImageResource(R.drawable.ic_star_false);
                ivRate_star_5.setImageResource(R.drawable.ic_star_false);
                sendFeedback();
                dismiss();
                break;
            case R.id.iv_start_4:
                ivRate_star_1.setImageResource(R.drawable.ic_star_true);
                ivRate_star_2.setImageResource(R.drawable.ic_star_true);
                ivRate_star_3.setImageResource(R.drawable.ic_star_true);
                ivRate_star_4.setImageResource(R.drawable.ic_star_true);
                ivRate_star_5.setImageResource(R.drawable.ic_star_false);
                sendFeedback();
                dismiss();
                break;
            case R.id.iv_start_5:
                ivRate_star_1.setImageResource(R.drawable.ic_star_true);
                ivRate_star_2.setImageResource(R.drawable.ic_star_true);
                ivRate_star_3.setImageResource(R.drawable.ic_star_true);
                ivRate_star_4.setImageResource(R.drawable.ic_star_true);
                ivRate_star_5.setImageResource(R.drawable.ic_star_true);
                // Only a five-star rating sends the user to the store page.
                launchMarket();
                dismiss();
                break;
            default:
        }
    }
}
