/*
 * Follows a location from entry to display. The editor opens MapEditActivity once the location
 * permission is granted. The typed coordinates come back as the activity result and are saved with
 * the diary. The list's location button then opens MapViewActivity, whose open-map button sends a
 * geo URI. Results are delivered by hand, so the editor is paused and stopped before receiveResult
 * and restarted afterwards, as the system would do.
 */
package com.sydalor.momentdiary.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivityTest;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapEditActivityTest {

    @Test
    public void placePickedInTheEditorIsSavedAndShownFromTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front, so the only request the editor makes is the location one
        // that grantAsked checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class,
                new Intent(app, AddActivity.class)).setup();
        ((EditText) add.get().findViewById(R.id.edit_diary)).setText("lunch at the harbour");
        // The first tap asks for the location permission; granting it opens the place screen.
        add.get().findViewById(R.id.map_miniBtn).performClick();
        AddActivityTest.grantAsked(add.get(), Manifest.permission.ACCESS_FINE_LOCATION);
        // The place screen is started for a result; its intent is reused to build MapEditActivity.
        ShadowActivity.IntentForResult request = shadowOf(add.get()).getNextStartedActivityForResult();
        assertEquals(MapEditActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<MapEditActivity> map = Robolectric.buildActivity(MapEditActivity.class, request.intent).setup();
        ((EditText) map.get().findViewById(R.id.map_edit_latitude)).setText("35.45");
        ((EditText) map.get().findViewById(R.id.map_edit_longitude)).setText("139.64");
        map.get().findViewById(R.id.map_edit_ok).performClick();
        assertTrue(map.get().isFinishing());
        // The editor is stopped while the place screen is in front, then receives the result code
        // and intent that MapEditActivity set before finishing.
        add.pause().stop();
        shadowOf(add.get()).receiveResult(request.intent, shadowOf(map.get()).getResultCode(),
                shadowOf(map.get()).getResultIntent());
        add.restart().resume().pause().stop().destroy();
        // The diary is read only after the editor has gone through destroy; DESCEND puts the diary
        // just written first.
        Diary saved = DiaryBizLogic.getInstance().findDiaries(DBUtils.Order.DESCEND, 0).get(0);
        // The coordinates are doubles, so they are compared with a 1e-9 tolerance.
        assertEquals(35.45, saved.getLatitude(), 1e-9);
        assertEquals(139.64, saved.getLongitude(), 1e-9);

        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ListView listView = list.get().findViewById(android.R.id.list);
        // getView builds row 0 directly, without relying on laid-out children.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.button_location).performClick();
        Intent show = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), show.getComponent().getClassName());
        ActivityController<MapViewActivity> view = Robolectric.buildActivity(MapViewActivity.class, show).setup();
        assertEquals("35.45", ((TextView) view.get().findViewById(R.id.map_view_latitude)).getText().toString());
        assertEquals("139.64", ((TextView) view.get().findViewById(R.id.map_view_longitude)).getText().toString());
        view.get().findViewById(R.id.map_view_open_map).performClick();
        // The URI names the point both as the geo location and in the q query.
        assertEquals("geo:35.45,139.64?q=35.45,139.64", shadowOf(view.get()).getNextStartedActivity().getDataString());
    }
}
