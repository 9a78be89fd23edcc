package com.talnevo.photocompressor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Gives ShadowMediaExtractor's samples times: a sample's time is the track's KEY_DURATION times
 * its byte offset over the track's length (so equal samples are evenly spaced), -1 past the end.
 * Every sample is a sync sample.
 */
@Implements(MediaExtractor.class)
public class ShadowTimedExtractor extends ShadowMediaExtractor {

    @Implementation
    protected long getSampleTime() {
        int track = getSampleTrackIndex();
        if (track < 0) return -1;
        int position = ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[track];
        byte[] data = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(this, "tracks").get(track), "sampleData");
        MediaFormat format = getTrackFormat(track);
        if (position >= data.length) return -1;
        return format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) * position / data.length : 0;
    }

    @Implementation
    protected int getSampleFlags() {
        return MediaExtractor.SAMPLE_FLAG_SYNC;
    }
}
