// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player or thumbnail failed to start.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, DEVELOPER_KEY_INVALID, INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).setPositiveButton(android.R.string.ok, null).create();
    }
}
