/*
 * Stand-in for com.google.android.exoplayer.FrameworkSampleSource of ExoPlayer v1 (com.google.android.exoplayer). No JVM build of that library is
 * served, so this plain class lets the video screens compile and run on the JVM (Robolectric).
 * It does no media: nothing is downloaded, extracted, decoded or drawn.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Holds where the media would be read from; nothing is opened.
 */
public class FrameworkSampleSource {

    private final Uri uri;
    private final int downstreamRendererCount;

    /**
     * Context and headers are dropped; the library hands them with the URI to MediaExtractor.
     */
    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers, int downstreamRendererCount) {
        this.uri = uri;
        this.downstreamRendererCount = downstreamRendererCount;
    }

    @Override
    public String toString() {
        return "FrameworkSampleSource(" + uri + ", " + downstreamRendererCount + " renderers)";
    }
}
