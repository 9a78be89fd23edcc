/*
 * Each test opens the home screen, presses Back and answers the DialogRating that appears. rated
 * reads the RATED_IN_STORE flag in the COMPP_PASS preferences; the tests check it after the
 * dialog's answer, and one test sets it by hand to show that Back then skips the dialog.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2: the home screen's Back and its exit rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuMainActivityTest {

    private MenuMainActivity openHome() {
        return Robolectric.buildActivity(MenuMainActivity.class).setup().get();
    }

    private static boolean rated(Context context) {
        return context.getSharedPreferences("COMPP_PASS", Context.MODE_PRIVATE).getBoolean("RATED_IN_STORE", false);
    }

    @Test
    public void backAsksForRatingAndFewStarsThankAndLeave() {
        MenuMainActivity home = openHome();
        home.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogRating);
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());

        // Three stars shows a thank-you toast, closes the dialog, finishes home and records the
        // app as rated.
        dialog.findViewById(R.id.iv_start_3).performClick();
        assertEquals("Thanks you!", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(rated(home));
    }

    @Test
    public void fiveStarsOpenTheStoreWithoutLeaving() {
        MenuMainActivity home = openHome();
        home.onBackPressed();
        // Five stars opens the store page as an ACTION_VIEW market link and leaves home running.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_start_5).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talnevo.photocompressor", store.getDataString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void laterKeepsAskingAndRatedLeavesAtOnce() {
        MenuMainActivity home = openHome();
        home.onBackPressed();
        // The remind-later button leaves the flag false and home open, so the next Back asks
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remid).performClick();
        assertFalse(rated(home));
        assertFalse(home.isFinishing());

        home.getSharedPreferences("COMPP_PASS", Context.MODE_PRIVATE).edit().putBoolean("RATED_IN_STORE", true).commit();
        // Resetting the dialog record makes the null check below prove that this Back opened no
        // dialog at all.
        ShadowDialog.reset();
        home.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }
}
