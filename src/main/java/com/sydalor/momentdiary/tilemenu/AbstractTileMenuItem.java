package com.sydalor.momentdiary.tilemenu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * One tile of the tile menu: an icon with a title, or a view of its own (useCustomView), and the
 * job it does when tapped (execute).
 */
public abstract class AbstractTileMenuItem {
    private final String id;
    private final int iconId;
    private int titleId;

    /**
     * @param id     names the tile; it is the tag of the tile's view
     * @param iconId drawable of the icon, or -1 for a tile with a view of its own
     */
    public AbstractTileMenuItem(String id, int iconId) {
        this.id = id;
        this.iconId = iconId;
    }

    public String getId() {
        return id;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public AbstractTileMenuItem setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public boolean useCustomView() {
        return false;
    }

    /**
     * The tile's own view, used when useCustomView is true.
     *
     * @param badge the tile's "new" mark
     * @param tag   the tag a click on the view must carry to TileMenuActivity.onTileClick
     */
    public View generateView(TileMenuActivity context, ImageView badge, String tag) {
        return null;
    }

    public abstract void execute(Activity baseActivity);
}
