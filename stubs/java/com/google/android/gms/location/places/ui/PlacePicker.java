// Stand-in for Play services Places' PlacePicker: IntentBuilder makes the picker intent (action ACTION_PICK_PLACE);
// whoever answers it returns the place as the host's activity result, read back by PlaceAutocomplete.getPlace.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
