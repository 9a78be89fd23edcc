/*
 * Covers a source video outside compression: playing, sharing and deleting it from
 * VideoChooseActionActivity, taking a video shared in from another app, and the reminder posted
 * when the camera records a new one. It reuses the clip from VideoTestBase and registers the test
 * on EventBus to collect the events a delete posts.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.talnevo.photocompressor.photos.NewVideoReceiver;
import com.talnevo.photocompressor.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J12 (play, delete, share a source), J14 (share into the app) and J15 (the new-video reminder). */
@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest extends VideoTestBase {
    /**
     * The event code of each EventMessage, in arrival order, once register(this) has run.
     */
    final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onMessage(EventMessage message) {
        events.add(message.getMessageEvent());
    }

    Uri mediaUri() {
        // The media store URI of the test clip, as TestMediaProvider reports it.
        return media.uriOf(source);
    }

    @Test
    public void sourceIsPlayedSharedAndDeletedAfterConfirming() throws Exception {
        // Only videoPath, duration and size are passed; there is no date extra.
        VideoChooseActionActivity screen = Robolectric.buildActivity(VideoChooseActionActivity.class,
                new Intent(app, VideoChooseActionActivity.class).putExtra("videoPath", source.getPath())
                        .putExtra("duration", DURATION_MS).putExtra("size", source.length())).setup().get();
        screen.findViewById(R.id.btnPlay).performClick();
        assertEquals(source.getPath(), next(screen, VideoPlayActivity.class).getStringExtra("videoPath"));
        idle();
        screen.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, and the ACTION_SEND inside it carries the source's media store
        // URI.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(mediaUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        idle();

        // Registered only now, so only events from the delete are counted.
        EventBus.getDefault().register(this);
        screen.findViewById(R.id.btnDelete).performClick();
        // Delete only asks first; the file stays until the dialog's yes.
        assertTrue(source.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(source.exists());
        // Exactly one event, EVENT_VIDEO_DELETED.
        assertEquals(List.of(EventMessage.EVENT_VIDEO_DELETED), events);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    Activity share(String type, Uri uri) {
        // The receiver gets an ACTION_SEND of the given type with the URI as EXTRA_STREAM, and
        // must finish at once whatever the type.
        Activity receiver = Robolectric.buildActivity(ShareReceiverActivity.class, new Intent(Intent.ACTION_SEND)
                .setType(type).putExtra(Intent.EXTRA_STREAM, uri)).setup().get();
        assertTrue(receiver.isFinishing());
        return receiver;
    }

    @Test
    public void aSharedVideoOpensTheChooserAndOtherTypesAreRefused() {
        // A shared video opens the choose screen with the path, duration and size looked up from
        // its URI.
        Intent choose = next(share("video/mp4", mediaUri()), VideoChooseActionActivity.class);
        assertEquals(source.getPath(), choose.getStringExtra("videoPath"));
        assertEquals(DURATION_MS, choose.getLongExtra("duration", 0));
        assertEquals(source.length(), choose.getLongExtra("size", 0));

        // A shared image ends with no screen started and no toast.
        Activity refused = share("image/jpeg", mediaUri());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aNewVideoPostsAReminderThatOpensTheChooser() {
        // NEW_VIDEO is the broadcast sent after a camera records a video; the manifest query must
        // return NewVideoReceiver first.
        Intent broadcast = new Intent("android.hardware.action.NEW_VIDEO").setDataAndType(mediaUri(), "video/mp4");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(NewVideoReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // The system hands the broadcast to the receiver the manifest names.
        new NewVideoReceiver().onReceive(app, broadcast);
        // The reminder is posted without starting CompressService.
        assertFalse(CompressService.isRunning());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(CompressService.NOTIFY_RESULT_ID);
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(VideoChooseActionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(source.getPath(), open.getStringExtra("videoPath"));
        assertEquals(DURATION_MS, open.getLongExtra("duration", 0));
    }
}
