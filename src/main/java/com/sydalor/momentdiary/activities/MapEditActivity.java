/*
 * Fills two text fields with a latitude and a longitude, which the user can type or take from the
 * device's last known fix, and on OK checks, stores and returns them. Preferences holds the shared
 * state: onCreate reads the stored pair, and onOkClick writes it back only after both numbers
 * parse and fall within range. The Android location calls are made only when the current-location
 * button is tapped.
 */
package com.sydalor.momentdiary.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.AbstractMomentdiaryActivity;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * Picks the place of a diary. No map library is available, so the place is edited as latitude
 * and longitude, starting from the last place picked (or the product's default place). OK returns
 * the extras "latitude" and "longitude" as doubles; Cancel and Back return nothing.
 */
public class MapEditActivity extends AbstractMomentdiaryActivity {

    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    private EditText latitudeTxt;
    private EditText longitudeTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_edit_activity);
        setTitle(R.string.map_edit_title);

        latitudeTxt = (EditText) findViewById(R.id.map_edit_latitude);
        longitudeTxt = (EditText) findViewById(R.id.map_edit_longitude);

        // On recreation, such as after a rotation, the fields keep the text the user typed, so the
        // stored place is loaded only on the first creation.
        if (savedInstanceState == null) {
            Preferences pref = Preferences.getInstance();
            showLocation(pref.getLastLatitude(), pref.getLastLongitude());
        }

        findViewById(R.id.map_edit_current_location).setOnClickListener(v -> onCurrentLocationClick());
        findViewById(R.id.map_edit_ok).setOnClickListener(v -> onOkClick());
        findViewById(R.id.map_edit_cancel).setOnClickListener(v -> finish());
    }

    private void showLocation(double latitude, double longitude) {
        // String.valueOf prints Java's double format, such as 35.0, or 1.0E-4 for very small
        // values; Double.parseDouble in onOkClick reads both forms back.
        latitudeTxt.setText(String.valueOf(latitude));
        longitudeTxt.setText(String.valueOf(longitude));
    }

    /**
     * The editor asks for ACCESS_FINE_LOCATION before it opens this screen. The newest of the
     * last fixes known to the GPS and network providers is shown.
     */
    private void onCurrentLocationClick() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // The GPS fix is checked first, then the network fix. A later fix replaces an earlier
            // one only when its time is strictly newer, so on a tie the GPS fix stays.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission, or a provider this device lacks, counts the same as
            // having no fix.
            best = null;
        }
        if (best == null) {
            Toast.makeText(this, R.string.map_edit_toast_msg_no_location, Toast.LENGTH_SHORT).show();
        } else {
            showLocation(best.getLatitude(), best.getLongitude());
        }
    }

    private void onOkClick() {
        double latitude;
        double longitude;
        try {
            // trim lets stray spaces through. An empty field throws NumberFormatException and is
            // reported like any other unreadable number.
            latitude = Double.parseDouble(latitudeTxt.getText().toString().trim());
            longitude = Double.parseDouble(longitudeTxt.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.map_edit_toast_msg_bad_coordinates, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: a latitude of 91 or a longitude of -200 is refused, while 90 and -180 pass.
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            Toast.makeText(this, R.string.map_edit_toast_msg_bad_coordinates, Toast.LENGTH_SHORT).show();
            return;
        }

        Preferences pref = Preferences.getInstance();
        // The place is stored only after both checks pass, so a refused entry never changes where
        // the next opening starts.
        pref.setLastLatitude(latitude);
        pref.setLastLongitude(longitude);

        Intent data = new Intent();
        data.putExtra(EXTRA_LATITUDE, latitude);
        data.putExtra(EXTRA_LONGITUDE, longitude);
        // The caller reads the two doubles back under EXTRA_LATITUDE and EXTRA_LONGITUDE.
        setResult(RESULT_OK, data);
        finish();
    }
}
