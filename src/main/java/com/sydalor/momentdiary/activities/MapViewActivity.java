package com.sydalor.momentdiary.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.AbstractMomentdiaryActivity;

/**
 * Shows the place of a diary, given as the double extras "latitude" and "longitude". No map
 * library is available, so the coordinates are shown as text and a button hands them to a map
 * app through a geo: URI.
 */
public class MapViewActivity extends AbstractMomentdiaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_activity);
        setTitle(R.string.map_edit_title);

        final double latitude = getIntent().getDoubleExtra(MapEditActivity.EXTRA_LATITUDE, 0.0);
        final double longitude = getIntent().getDoubleExtra(MapEditActivity.EXTRA_LONGITUDE, 0.0);

        ((TextView) findViewById(R.id.map_view_latitude)).setText(String.valueOf(latitude));
        ((TextView) findViewById(R.id.map_view_longitude)).setText(String.valueOf(longitude));

        findViewById(R.id.map_view_open_map).setOnClickListener(v -> {
            String point = latitude + "," + longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.map_view_toast_msg_no_map_app, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
