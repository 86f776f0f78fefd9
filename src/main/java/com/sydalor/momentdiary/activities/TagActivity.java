/*
 * Keeps the tag table in step with the hashtags written in diary entries and lists the tags. On
 * each resume, and when the reload button is pressed, reloadTags scans the entries for "#word"
 * runs. It deletes stored tags that no entry uses, inserts the ones that are missing, and then
 * binds a TagListAdapter to the stored tags. A long press opens a context menu whose edit item
 * shows a dialog with a name field and an icon button. The icon button in turn opens
 * showIconDialog. The theme and colors come from AppPreferences.
 */
package com.sydalor.momentdiary.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.database.DiaryDatabase;
import com.sydalor.momentdiary.database.SortOrder;
import com.sydalor.momentdiary.model.DiaryEntry;
import com.sydalor.momentdiary.storage.PhotoStorage;
import com.sydalor.momentdiary.tag.Tag;
import com.sydalor.momentdiary.tag.TagDao;
import com.sydalor.momentdiary.pref.AppPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagActivity extends ListActivity implements View.OnClickListener {

    private GoogleAnalyticsTracker tracker;

    // 前の画面のスクロールの位置
    private int savedPosition = 0;

    // 前の画面のスクロールの位置
    private int savedOffset = 0;

    private int lastSelectedPosition = 0;

    private int displayMode = 1;

    private int sortMode = 0;

    private boolean pendingRefresh = false;

    private View pendingView = null;

    Calendar startCalendar = new GregorianCalendar();

    Calendar endCalendar = new GregorianCalendar();

    // 前の画面のスクロール位置を復帰しないようにするフラグ
    private boolean restoreScroll = false;

    // タグアイコンの選択ダイアログを表示する
    static void showIconDialog(final TagActivity inActivity, final Tag inTag, final ImageButton inButton) {
        // Static, so it is given the activity as a context. The dialog's content view is set
        // before show() and before the findViewById calls, so the icon buttons already exist when
        // their listeners are attached.
        final Dialog dialog = new Dialog(inActivity);
        dialog.setTitle("Select Tag Icon");
        dialog.setContentView(R.layout.tag_icon_dialog);
        dialog.show();
        // One listener object serves all six icon buttons. It is handed the tag, the button that
        // opened the dialog and the dialog, so it can tell which button was pressed by the view it
        // receives.
        final IconSelectListener listener = new IconSelectListener(inActivity, inTag, inButton, dialog);
        dialog.findViewById(R.id.btn_tag_default).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_tag_book).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_tag_carrot).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_tag_heart).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_tag_steak).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_tag_suitcase).setOnClickListener(listener);
        dialog.findViewById(R.id.button_select_icon_cancel).setOnClickListener(new IconCancelListener(inActivity, dialog));
    }

    /* (非 Javadoc)
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent inEvent) {
        final int keycode = inEvent.getKeyCode();
        final int action = inEvent.getAction();
        // Only key-down events for the D-pad and Enter are consumed, by returning true before the
        // superclass sees them. Key-up events and all other keys still go through normal dispatch,
        // so the list cannot be moved or activated with these keys.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // 処理済とする
                return true;
            default:
                break;
            }
        }

        return super.dispatchKeyEvent(inEvent);
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View inView) {
        switch (inView.getId()) {
        case R.id.button_close:
            finish();
            break;
        case R.id.button_tag_reload:
            // Reruns the full scan and rebinding, the same work onResume does after
            // TagDao.updateTags.
            reloadTags();
            break;
        default:
            break;
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(final MenuItem inItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) inItem.getMenuInfo();
        final ListView listView = getListView();
        // info.position is the row that was long-pressed, so the menu acts on that row's Tag even
        // if the selection has since moved.
        Tag item = (Tag) listView.getItemAtPosition(info.position);

        switch (inItem.getItemId()) {
        case 1000:
            // edit tag
            final Dialog dialog = new Dialog(this);
            // The dialog's listeners get the object from item.copy() rather than the list's Tag,
            // so the icon and name chosen in the dialog are applied to that object.
            final Tag tag = item.copy();
            dialog.setTitle("Edit Tag");
            dialog.setContentView(R.layout.tag_edit_dialog);
            final EditText edit = (EditText) dialog.findViewById(R.id.edittext_tagname);
            edit.setText(tag.getName());
            final ImageButton button = (ImageButton) dialog.findViewById(R.id.button_icon);
            button.setImageResource(tag.getIconResId());
            button.setOnClickListener(new IconButtonListener(this, tag, button));
            final View ok = dialog.findViewById(R.id.button_edit_ok);
            // The OK listener receives the EditText itself, not its text, so it can read whatever
            // the user typed at the moment OK is pressed.
            ok.setOnClickListener(new EditOkListener(this, tag, edit, dialog));
            final View cancel = dialog.findViewById(R.id.button_edit_cancel);
            cancel.setOnClickListener(new EditCancelListener(this, dialog));
            dialog.show();
            return true;
        case 1001:
            return true;
        default:
            return super.onContextItemSelected(inItem);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-000000-0", this);
        tracker.trackPageView("/" + getClass().getSimpleName());

        // テーマ設定
        // タイトルバーを消す設定
        AppPreferences pref = AppPreferences.getInstance(this);
        int color = pref.getBackgroundColor();
        float[] col = new float[3];
        // colorToHSV fills col with hue, saturation and value, and col[2] is brightness from 0 to
        // 1. Gray 0xFF808080 gives 128/255, about 0.50, which is below 0.6 and gets the black
        // theme. Pure white gives 1.0 and gets the light theme. Any other bright color falls
        // through to the default theme.
        Color.colorToHSV(color, col);
        if (col[2] < 0.6) {
            // setTheme has to run before setContentView inflates the layout, or the inflated views
            // will not use the chosen theme.
            setTheme(android.R.style.Theme_Black_NoTitleBar);
        } else {
            if (pref.getBackgroundColor() == Color.WHITE) {
                setTheme(android.R.style.Theme_Light_NoTitleBar);
            } else {
                setTheme(android.R.style.Theme_NoTitleBar);
            }
        }

        getResources().getConfiguration();

        setContentView(R.layout.tag);
        // Keeps the soft keyboard closed when this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // ボタン関連
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.button_tag_reload).setOnClickListener(this);

        final ListView listView = getListView();
        // リスト選択関連
        registerForContextMenu(listView);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemSelectedListener(new ItemSelectedListener(this));
        // クリック時のリスナーを設定
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /* (非 Javadoc)
     * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(final ContextMenu inMenu, final View inV,
            final ContextMenu.ContextMenuInfo inContextMenuInfo) {
        inMenu.setHeaderTitle(R.string.context_title);
        // Ids 1000 and 1001 are the values onContextItemSelected switches on, so the two must be
        // kept equal.
        inMenu.add(0, 1000, 0, R.string.context_menu1);
        inMenu.add(0, 1001, 0, R.string.context_menu2);
        super.onCreateContextMenu(inMenu, inV, inContextMenuInfo);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu inMenu) {
        super.onCreateOptionsMenu(inMenu);

        inMenu.add(0, 0, 0, R.string.op_menu_new).setIcon(android.R.drawable.ic_menu_edit);
        inMenu.add(0, 1, 1, R.string.op_menu_pref).setIcon(android.R.drawable.ic_menu_preferences);
        inMenu.add(0, 2, 2, R.string.op_menu_cal).setIcon(android.R.drawable.ic_menu_month);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with tracker.start in onCreate.
        tracker.stop();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(final int inFeatureId, final MenuItem inItem) {
        super.onMenuItemSelected(inFeatureId, inItem);
        switch (inItem.getItemId()) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        default:
        }
        return true;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        final ListView listView = getListView();
        // restoreScroll works once: when it is set, the saved position becomes the top of the list
        // and the flag is cleared, so the next pause records the real position again.
        if (restoreScroll) {
            savedPosition = 0;
            savedOffset = 0;
            restoreScroll = false;
        } else {
            // savedOffset is the pixel top of the first visible child, which is negative when that
            // row is partly scrolled off. For example, -30 means 30 px of the row are hidden.
            savedPosition = listView.getFirstVisiblePosition();
            // With an empty list there is no child to measure, so savedOffset keeps whatever value
            // it had before.
            if (listView.getCount() != 0) {
                final View v = listView.getChildAt(0);
                savedOffset = (v != null) ? v.getTop() : 0;
            }
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The toast is only a warning; the screen still loads and shows tags after it.
        if (!PhotoStorage.isReadable()) {
            Toast.makeText(this, R.string.toast_cannot_read_storage, Toast.LENGTH_SHORT).show();
        }

        // ヘッダー、フッターの色を変更
        View header = findViewById(R.id.header);
        View footer = findViewById(R.id.footer);
        final AppPreferences pref = AppPreferences.getInstance(TagActivity.this);
        int headerColor = pref.getHeaderColor();
        int backgroundColor = pref.getBackgroundColor();

        // Colors are reapplied on every resume rather than once in onCreate, so preference changes
        // made on another screen show up on return.
        header.setBackgroundColor(headerColor);
        footer.setBackgroundColor(headerColor);
        findViewById(R.id.main).setBackgroundColor(backgroundColor);

        // タグを更新する
        TagDao.updateTags(this);

        // タグを表示する
        reloadTags();
    }

    /**
     * Tag names found in the text go into a HashSet, so a tag used in many entries is counted
     * once. The steps run in a fixed order: scan, delete unused tags, insert new ones, then read
     * all tags back so the list shows the result of both changes.
     */
    private void reloadTags() {
        final Set<String> tags = new HashSet<String>();
        // データベースを取得
        final DiaryDatabase db = DiaryDatabase.getInstance(this);
        // テーブルのチェック
        db.execSQL("create table if not exists tags (_id integer primary key autoincrement, name text unique not null, icon text, last_used text,created text,updated text)");

        // The date strings span 1900 to 2100, so the date limits do not narrow the search; only
        // the "#" term does.
        List<DiaryEntry> diaries = db.search(new String[] { "#" }, "1900-01-01T00:00:00+0000", "2100-12-31T23:59:59+0000", null,
                SortOrder.DESCEND);

        for (DiaryEntry diary : diaries) {
            String text = diary.getText();
            Log.i("DEBUG", "diary: " + text);
            // Captures everything after a "#" up to a space, ideographic space or newline. For
            // "lunch #food, #日記\n" this yields "food," and "日記". A tab or punctuation mark is kept
            // as part of the tag, and a lone "#" yields nothing because at least one character
            // must follow it.
            String regex = "#([^ \u3000\n]+)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            while (m.find()) {
                Log.i("DEBUG", "m.group(): " + m.group());
                Log.i("DEBUG", "groupCount(): " + m.groupCount());
                String tagStr = m.group(1);
                Log.i("DEBUG", "tagStr: " + tagStr);
                tags.add(tagStr);
            }
        }

        // 日記に使われていない登録済みタグを削除する
        List<Tag> registeredTags = TagDao.findAll(this);
        // Names are compared with equals, which is exact and case-sensitive, so "Food" and "food"
        // count as different tags. A stored tag whose name no entry contains is deleted.
        for (Tag tag : registeredTags) {
            boolean contains = false;
            Iterator<String> iterator = tags.iterator();
            while (iterator.hasNext()) {
                String tagStr = iterator.next();
                if (tag.getName().equals(tagStr)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                TagDao.delete(this, tag);
            }
        }

        // Each name gets its own DatabaseOpenHelper connection, which is closed after its exists
        // check and any insert. The insert only happens when the name is not stored yet, so
        // running the scan again does not add duplicates.
        for (String checkTag : tags) {
            SQLiteDatabase db2 = new DatabaseOpenHelper(this).getWritableDatabase();
            TagDao t = new TagDao(db2);
            Log.i("DEBUG", "check exists tagStr: " + checkTag);
            if (!t.exists(checkTag)) {
                Log.i("DEBUG", "insert tagStr: " + checkTag);
                // The new Tag is created with id -1 and empty strings for its other fields; only
                // the name comes from the text.
                Tag t2 = new Tag(-1, checkTag, "", "", "", "");
                t.insert(t2);
            }
            db2.close();
        }

        // findAll runs after the deletes and inserts, so the adapter gets the table as just
        // updated.
        final TagListAdapter adapter = new TagListAdapter(this, TagDao.findAll(this));
        setListAdapter(adapter);
    }
}
