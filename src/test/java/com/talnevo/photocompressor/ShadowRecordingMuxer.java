/*
 * Replaces MediaMuxer's native sample write with one that appends {track, presentation time in µs,
 * size} to a static list and then passes the call to ShadowMediaMuxer. Tests can then check which
 * samples were written while the output file is still produced.
 */
package com.talnevo.photocompressor;

import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ShadowMediaMuxer that also keeps each written sample's {track, presentation time, size}.
 */
@Implements(MediaMuxer.class)
public class ShadowRecordingMuxer extends ShadowMediaMuxer {
    /**
     * Static and shared by every muxer, so a test clears it before use; the synchronized wrapper
     * guards appends against concurrent reads.
     */
    public static final List<long[]> samples = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static void nativeWriteSampleData(long nativeObject, int trackIndex, ByteBuffer byteBuf, int offset, int size, long presentationTimeUs, int flags) {
        samples.add(new long[]{trackIndex, presentationTimeUs, size});
        // Forwarding keeps the parent's write, so the output file still grows with each sample.
        ShadowMediaMuxer.nativeWriteSampleData(nativeObject, trackIndex, byteBuf, offset, size, presentationTimeUs, flags);
    }
}
