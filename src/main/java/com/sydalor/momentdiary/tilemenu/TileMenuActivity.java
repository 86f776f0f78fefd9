/*
 * Lays the tiles from TileMenuManager out as a grid of square tiles in horizontal rows, and tags
 * each tile view with its item id so onTileClick can map a tapped view back to its item. Each
 * tile's "new" mark is kept in badges and hidden on the first tap. isButtonLocked is shared by
 * onTileClick and unlockButton, and onResume clears it.
 */
package com.sydalor.momentdiary.tilemenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.thirdparty.Imobile;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "etc" menu: the tiles of TileMenuManager, COLUMNS to a row. A tapped tile does its job;
 * further taps are ignored until unlockButton, which the tile calls when its job is dropped and
 * this screen calls when it comes back to the front.
 */
public class TileMenuActivity extends SimpleHeaderUIActivity {
    private static final int COLUMNS = 3;

    private List<AbstractTileMenuItem> items;
    private final Map<String, ImageView> badges = new HashMap<>();
    private boolean isButtonLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tilemenu_activity);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.tilemenu_title);

        items = TileMenuManager.getTileMenuItems();
        LinearLayout container = (LinearLayout) findViewById(R.id.tileContainer);
        // Integer division, so a 1080-pixel-wide screen gives 360-pixel square tiles.
        int tileSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Rows start at indexes 0, 3, 6 and so on, so with four tiles the second row holds
            // one. Index 0 always makes a row first, so row is never null at addView.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row);
            }
            row.addView(makeTile(items.get(i)), new LinearLayout.LayoutParams(tileSize, tileSize));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unlockButton();
    }

    @Override
    protected void onDestroy() {
        Injection.getBean(Imobile.class).activityDestory();
        super.onDestroy();
    }

    private View makeTile(AbstractTileMenuItem item) {
        RelativeLayout tile = (RelativeLayout) getLayoutInflater().inflate(R.layout.tilemenu_tile, null);
        tile.setTag(item.getId());
        ImageView badge = (ImageView) tile.findViewById(R.id.tileBadge);
        // A tile with the same id as an earlier one replaces that tile's entry in badges.
        badge.setVisibility(TileMenuManager.isNewTile(item.getId()) ? View.VISIBLE : View.GONE);
        badges.put(item.getId(), badge);

        if (item.useCustomView()) {
            tile.findViewById(R.id.tileContent).setVisibility(View.GONE);
            View custom = item.generateView(this, badge, item.getId());
            tile.addView(custom);
            // The custom view was added after the badge and would otherwise cover it.
            badge.bringToFront();
        } else {
            ((ImageView) tile.findViewById(R.id.tileIcon)).setImageResource(item.getIconId());
            if (item.getTitleId() != 0) {
                ((TextView) tile.findViewById(R.id.tileTitle)).setText(item.getTitleId());
            }
            // Custom tiles get no listener here; their view must call onTileClick with the tag it
            // was given.
            tile.setOnClickListener(this::onTileClick);
        }
        return tile;
    }

    /**
     * @param view a view tagged with the id of the tapped tile
     */
    public void onTileClick(View view) {
        if (isButtonLocked || !(view.getTag() instanceof String)) {
            return;
        }
        String id = (String) view.getTag();
        for (AbstractTileMenuItem item : items) {
            if (item.getId().equals(id)) {
                // The lock is set before execute, so a quick second tap does not run the job
                // twice; an unknown id leaves the lock off.
                isButtonLocked = true;
                TileMenuManager.setTileOpened(id);
                // makeTile put every item id into badges, so this lookup finds the mark.
                badges.get(id).setVisibility(View.GONE);
                item.execute(this);
                return;
            }
        }
    }

    public void unlockButton() {
        isButtonLocked = false;
    }
}
