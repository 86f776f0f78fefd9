/*
 * A tile that asks for confirmation before it opens another activity. execute shows a dialog with
 * a title and message. Yes starts the activity class given to the constructor. No, Back or a touch
 * outside the dialog calls unlockButton on the TileMenuActivity, so baseActivity must be a
 * TileMenuActivity.
 */
package com.sydalor.momentdiary.tilemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sydalor.momentdiary.R;

public class TolotActivityTileMenuItem extends AbstractTileMenuItem {

    /**
     * The activity class that startTolotActivity launches.
     */
    private Class<?> action;

    public TolotActivityTileMenuItem(String id, int iconId, Class<?> action) {
        super(id, iconId);
        this.action = action;
    }

    @Override
    public void execute(final Activity baseActivity) {
        final AlertDialog.Builder tolotOpenDialogBuilder = new AlertDialog.Builder(baseActivity);
        tolotOpenDialogBuilder
                .setTitle(R.string.tolot_title)
                .setMessage(R.string.tolot_msg_what_is_tolot)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startTolotActivity(baseActivity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((TileMenuActivity) baseActivity).unlockButton();
                        // dialog.cancel() also fires the OnCancelListener set below.
                        dialog.cancel();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ((TileMenuActivity) baseActivity).unlockButton();
                        dialog.cancel();
                    }
                });
        
        AlertDialog confirmTolotOpenDialog = tolotOpenDialogBuilder.create();
        confirmTolotOpenDialog.show();
    }

    public void startTolotActivity(Activity baseActivity) {
        // The Intent takes the application context as its package context, while the launch itself
        // goes through baseActivity. The method is public, so callers can start the activity
        // without the dialog.
        baseActivity.startActivity(new Intent(baseActivity.getApplicationContext(), action));
    }
}
