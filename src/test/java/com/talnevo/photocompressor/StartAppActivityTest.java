/*
 * Drives StartAppActivity under Robolectric with and without the write-storage permission granted
 * beforehand. With it, the activity must start MenuMainActivity at once, finish itself and show
 * its version label; without it, it must request the permission, start only the system permission
 * screen, start nothing on a denial and open home only once the result callback reports a grant.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J1: the launcher screen and its storage permission. */
@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {

    @Test
    public void withPermissionOpensHomeAtOnce() {
        // Only WRITE_EXTERNAL_STORAGE is granted, and that alone must be enough for the activity
        // to skip its request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();

        assertEquals(MenuMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertEquals("version: 1.2.3", ((TextView) start.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void withoutPermissionAsksAndOpensHomeOnlyAfterGrant() {
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();

        // Robolectric records the request instead of showing a dialog, so its code and permission
        // can be checked and fed back into the callback below.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(StartAppActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The system's permission screen is the only thing started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        // getNextStartedActivity consumes one intent per call, so null here proves that nothing
        // else, MenuMainActivity included, was started.
        assertNull(shadowOf(start).getNextStartedActivity());

        // The callback is called directly with the recorded code and permissions in place of the
        // user's answer.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial must leave the activity without starting home.
        assertNull(shadowOf(start).getNextStartedActivity());

        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(MenuMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
