/*
 * Rating prompt dialog sized to 80% of the screen width. Each time it is shown, the stars fill
 * from 0 to 5. The store button opens this app's store page and records that the user rated; the
 * feedback button opens an email composer. Both buttons dismiss the dialog first and then pass the
 * click to externalClickListener, and launch failures show an error toast.
 */
package com.talnevo.photocompressor.photos;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.talnevo.photocompressor.R;

public class RateDialog extends Dialog
{
    private Activity activity;
    /**
     * Optional hook set by the caller; it receives the clicked button view, so the caller can tell
     * which button was pressed.
     */
    public View.OnClickListener externalClickListener;
    public RatingBar ratingBar;

    public RateDialog(Activity a)
    {
        super(a, R.style.CustomBtnDialog);
        activity = a;
        // The window exists once the super constructor returns, so its size can be set before the
        // content is attached.
        configureWindow();
        setTitle(R.string.rate_title);
        LayoutInflater inflater = LayoutInflater.from(a);
        View view = inflater.inflate(R.layout.custom_rate_dialog, null);
        setContentView(view);

        ratingBar = view.findViewById(R.id.ratingBar);

        Button btnMarket = view.findViewById(R.id.btn2);
        btnMarket.setOnClickListener(new MarketClickListener());

        Button btnFeedback = view.findViewById(R.id.btn1);
        btnFeedback.setOnClickListener(new FeedbackClickListener());
    }

    private void startRatingAnimation(){
        // Ten steps over one second; each value is halved in the update listener, so the rating
        // rises from 0 to 5 in half-star steps.
        ValueAnimator animator = ValueAnimator.ofInt( 0, 10);
        animator.setDuration(1000);
        animator.addUpdateListener(new AnimationUpdateListener());
        animator.start();
    }

    public void sendFeedback(){
        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; if none is
            // installed, startActivity throws and the catch shows a toast.
            Intent emailIntent= new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
            activity.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity,R.string.error,Toast.LENGTH_LONG).show();
        }
    }

    public void openMarket(String strAppPackageName){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + strAppPackageName));
            activity.startActivity(intent);
            // The rated flag is saved only after the store intent starts without an exception.
            AppPreferences.getInstance(getContext()).setHasRate(true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity,R.string.error,Toast.LENGTH_LONG).show();
        }
    }

    // Dialog takes 80% of the screen width and wraps its content vertically.
    private void configureWindow() {
        // For example, a 1080 px wide display gives a dialog 864 px wide.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 8 / 10;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }


    @Override
    public void show()
    {
        super.show();
        // The animation starts after super.show(), so it replays from zero each time the dialog is
        // shown.
        startRatingAnimation();
    }

    class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener{

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            int value = (int) animation.getAnimatedValue();
            // For example, animated value 7 gives 3.5 stars.
            ratingBar.setRating(value * 0.5f);
        }
    }

    class MarketClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v)
        {
            dismiss();
            openMarket(getContext().getPackageName());
            if(externalClickListener != null){
                externalClickListener.onClick(v);
            }
        }
    }

    class FeedbackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
            sendFeedback();
            if(externalClickListener != null){
                externalClickListener.onClick(v);
            }
        }
    }

}
