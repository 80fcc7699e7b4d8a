// Stand-in for Play services Places' PlaceAutocomplete.getPlace: reads the picked place from a picker result
// intent with the extras "name", "address" (strings), "latitude" and "longitude" (doubles).
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null) return null;
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }
}
