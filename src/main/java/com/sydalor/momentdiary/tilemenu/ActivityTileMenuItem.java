package com.sydalor.momentdiary.tilemenu;

import android.app.Activity;
import android.content.Intent;

/**
 * A tile that opens the activity class given as action.
 */
public class ActivityTileMenuItem extends AbstractTileMenuItem {

    private Class<?> action;

    public ActivityTileMenuItem(String id, int iconId, Class<?> action) {
        super(id, iconId);
        this.action = action;
    }

    @Override
    public void execute(Activity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, action));
    }
}
