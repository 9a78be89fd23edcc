/*
 * Carries one integer event code, such as compress-finished or video-deleted, fixed at
 * construction and read back unchanged.
 */
package com.talnevo.photocompressor.utils;

public class EventMessage {

    public static final int EVENT_COMPRESS_FINISHED = 1;
    public static final int EVENT_VIDEO_DELETED = 2;

    private final int eventType;

    public EventMessage(int eventType) {
        this.eventType = eventType;
    }

    public int getMessageEvent() {
        return eventType;
    }
}
