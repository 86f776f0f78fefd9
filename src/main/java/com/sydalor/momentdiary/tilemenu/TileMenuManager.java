/*
 * Lists the tile menu's tiles and keeps two id sets in the private "tilemenu" preferences: the ids
 * present when the menu was last opened (seen) and the ids tapped at least once (opened).
 * getTileMenuItems builds new item objects on each call, with three tiles always and a fourth when
 * ProductManager.isVanillaType is true.
 */
package com.sydalor.momentdiary.tilemenu;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.export.ExternalPictureExportActivity;
import com.sydalor.momentdiary.imageviewer.DeleteImageActivity;
import com.sydalor.momentdiary.tolot.TolotActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tiles of the tile menu and their "new" marks. The header's badge shows while the menu has a
 * tile the user has not seen in it yet (updateBadge is called when the menu is opened); a tile's
 * own mark shows until the tile is tapped once.
 */
public class TileMenuManager {
    private static final String PREF_NAME = "tilemenu";
    private static final String KEY_SEEN_TILES = "seen_tiles";
    private static final String KEY_OPENED_TILES = "opened_tiles";

    public static List<AbstractTileMenuItem> getTileMenuItems() {
        List<AbstractTileMenuItem> items = new ArrayList<>();
        items.add(new ActivityTileMenuItem("export_picture", R.drawable.tilemenu_icon_export,
                ExternalPictureExportActivity.class).setTitleId(R.string.tilemenu_title_export_picture));
        items.add(new ActivityTileMenuItem("delete_picture", R.drawable.tilemenu_icon_delete,
                DeleteImageActivity.class).setTitleId(R.string.tilemenu_title_delete_picture));
        items.add(new TolotActivityTileMenuItem("tolot", R.drawable.tilemenu_icon_tolot,
                TolotActivity.class).setTitleId(R.string.tilemenu_title_tolot));
        if (ProductManager.isVanillaType()) {
            items.add(new ImobileTileMenuItem("imobile"));
        }
        return items;
    }

    public static boolean showBadge() {
        // With nothing stored yet the set is empty, so the header badge shows on first run; it
        // shows again whenever a new tile id is added to getTileMenuItems.
        Set<String> seen = getPreferences().getStringSet(KEY_SEEN_TILES, new HashSet<String>());
        for (AbstractTileMenuItem item : getTileMenuItems()) {
            if (!seen.contains(item.getId())) {
                return true;
            }
        }
        return false;
    }

    public static void updateBadge() {
        // The stored set is replaced, not merged, so ids of tiles no longer listed are dropped.
        Set<String> seen = new HashSet<>();
        for (AbstractTileMenuItem item : getTileMenuItems()) {
            seen.add(item.getId());
        }
        getPreferences().edit().putStringSet(KEY_SEEN_TILES, seen).apply();
    }

    static boolean isNewTile(String id) {
        return !getPreferences().getStringSet(KEY_OPENED_TILES, new HashSet<String>()).contains(id);
    }

    static void setTileOpened(String id) {
        // The set returned by getStringSet must not be changed in place, so a copy gets the new
        // id. apply writes to disk in the background, but later reads in this process already see
        // the change.
        Set<String> opened = new HashSet<>(getPreferences().getStringSet(KEY_OPENED_TILES, new HashSet<String>()));
        opened.add(id);
        getPreferences().edit().putStringSet(KEY_OPENED_TILES, opened).apply();
    }

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
