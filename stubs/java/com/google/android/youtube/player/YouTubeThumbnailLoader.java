// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader and its listener / ErrorReason.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    enum ErrorReason { NETWORK_ERROR, INTERNAL_ERROR }
}
