/*
 * Plays the YouTube video whose id arrives in the "videoId" intent extra. onCreate initialises the
 * player view with the string read from google_play_services_version, and a successful
 * initialisation cues the video. A recoverable failure shows the library's error dialog under
 * RECOVERY_REQUEST; when that returns, onActivityResult initialises the same view again. Other
 * failures show a toast.
 */
package com.evvilor.starthubnation.ui.customviews

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.evvilor.starthubnation.R

class YoutubeActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Request code that links the recovery dialog to onActivityResult.
     */
    private val RECOVERY_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_youtube)

        val youTubePlayerView: YouTubePlayerView? = findViewById<YouTubePlayerView>(R.id.youtubeView)

        youTubePlayerView?.initialize(getString(R.string.google_play_services_version), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Initialisation is retried for this request code whatever resultCode the recovery action
        // returned.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getString(R.string.google_play_services_version), this)
        }
    }

    /**
     * YouTubePlayerView implements YouTubePlayer.Provider, so the view itself is returned as the
     * provider.
     */
    protected fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtubeView)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {

        if (!wasRestored) {
                // cueVideo loads the video without starting playback. Skipping it on restore keeps
                // the restored player's state, and a missing extra passes null.
                player?.cueVideo(this.intent.getStringExtra("videoId"))
        }

    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        if (result != null && result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_REQUEST).show()
        } else {
            // result can be null on this branch, in which case toString puts the text "null" into
            // the sww_error format.
            val errorMessage = String.format(getString(R.string.sww_error), result.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

}
