/*
 * Covers the tile menu reached from the diary list's etc button. The list's "new" badge is cleared
 * once the menu has been opened and the list resumes. Tiles are found by view tag, and each shows
 * or hides its own badge. Tapping the photo-book tile asks a question first and clears its badge,
 * and a positive answer starts TolotActivity. While a tile's question is open, other tiles are
 * locked until it is answered no.
 */
package com.sydalor.momentdiary.tilemenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.tolot.TolotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TileMenuActivityTest {

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void etcButtonOpensTheTilesAndThePhotoBookTileAsksThenStartsThePhotoBook() {
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        // A fresh list shows the tile-menu badge.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.tileNewBadge).getVisibility());
        list.get().findViewById(R.id.etcBtn).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(TileMenuActivity.class.getName(), started.getComponent().getClassName());
        // Pausing and resuming re-reads the state, so the badge turns INVISIBLE once the menu has
        // been opened.
        list.pause().resume();
        assertEquals(View.INVISIBLE, list.get().findViewById(R.id.tileNewBadge).getVisibility());

        TileMenuActivity menu = Robolectric.buildActivity(TileMenuActivity.class, started).setup().get();
        // Tiles are found by the tag set on each tile view.
        View tolot = menu.findViewById(R.id.tileContainer).findViewWithTag("tolot");
        assertEquals(menu.getString(R.string.tilemenu_title_tolot),
                ((TextView) tolot.findViewById(R.id.tileTitle)).getText().toString());
        assertNotNull(menu.findViewById(R.id.tileContainer).findViewWithTag("export_picture"));
        assertNotNull(menu.findViewById(R.id.tileContainer).findViewWithTag("delete_picture"));
        // The i-mobile tile is there; the stand-in has no ad for it, so its "new" mark is hidden.
        View imobile = menu.findViewById(R.id.tileContainer).findViewWithTag("imobile");
        assertEquals(View.GONE, imobile.findViewById(R.id.tileBadge).getVisibility());
        // Badge visibility is decided per tile; the photo-book tile's badge shows.
        assertEquals(View.VISIBLE, tolot.findViewById(R.id.tileBadge).getVisibility());

        tolot.performClick();
        assertEquals(menu.getString(R.string.tolot_msg_what_is_tolot),
                shadowOf(latestDialog()).getMessage().toString());
        // The badge is hidden as soon as the tile is tapped, before the question is answered.
        assertEquals(View.GONE, tolot.findViewById(R.id.tileBadge).getVisibility());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run and start the photo book.
        ShadowLooper.idleMainLooper();
        Intent book = shadowOf(menu).getNextStartedActivity();
        assertEquals(TolotActivity.class.getName(), book.getComponent().getClassName());
    }

    @Test
    public void aTappedTileLocksTheMenuUntilItsQuestionIsAnsweredNo() {
        // Built without an intent, the menu still lays out all its tiles.
        TileMenuActivity menu = Robolectric.buildActivity(TileMenuActivity.class).setup().get();
        View tolot = menu.findViewById(R.id.tileContainer).findViewWithTag("tolot");
        View export = menu.findViewById(R.id.tileContainer).findViewWithTag("export_picture");
        tolot.performClick();
        AlertDialog asked = latestDialog();
        export.performClick();
        // The second tile's tap is ignored while the first tile's dialog is open.
        assertNull("locked while the question is open", shadowOf(menu).getNextStartedActivity());

        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(asked.isShowing());
        // Answering no closes the dialog and starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
        export.performClick();
        // The lock is lifted; the export tile now starts its activity, which is checked by its
        // full class name.
        assertEquals("com.sydalor.momentdiary.export.ExternalPictureExportActivity",
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
