// Stand-in for the YouTube Android Player API's YouTubeThumbnailView: an ImageView whose loader accepts a
// well-formed video id (11 letters, digits, '-' or '_') as loaded and reports any other id as an error.
// Initialisation succeeds for any non-empty developer key.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        final YouTubeThumbnailView view = this;
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader() {
            private OnThumbnailLoadedListener loadedListener;

            @Override
            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener l) {
                loadedListener = l;
            }

            @Override
            public void setVideo(String videoId) {
                if (loadedListener == null) return;
                if (videoId != null && videoId.matches("[A-Za-z0-9_-]{11}")) {
                    loadedListener.onThumbnailLoaded(view, videoId);
                } else {
                    loadedListener.onThumbnailError(view, ErrorReason.INTERNAL_ERROR);
                }
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
