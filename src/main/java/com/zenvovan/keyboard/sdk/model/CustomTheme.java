/*
 * Describes a custom keyboard theme row. getColumns and Column give the table schema to the
 * database layer, and the Cursor constructor reads one row back into an immutable object. Type
 * maps stored integer ids to the image kind, and Sort gives the SQL keyword for an ordering.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;

import java.util.Date;
import java.util.List;

/**
 * キーボードのカスタムテーマ. 画像ファイルはCustomThemeUtilがIDのフォルダに置きます.
 */
public class CustomTheme {
    public static final String TABLE_NAME = "CustomTheme";

    /**
     * These ids are what the type column stores, so changing one makes rows already saved map to a
     * different type or to null.
     */
    public enum Type {
        /** ユーザが選んだ画像のテーマ */
        USER_IMAGE(1),
        /** アプリが用意した壁紙のテーマ */
        PRESET_IMAGE(2);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * An unknown stored id gives null.
         */
        public static Type of(int id) {
            // Linear search over the values: 2 gives PRESET_IMAGE, while 3 or 0 gives null.
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum Sort {
        ASCENDING("ASC"),
        DESCENDING("DESC");

        private final String sort;

        Sort(String sort) {
            this.sort = sort;
        }

        public String getSort() {
            return sort;
        }
    }

    public static List<ColumnInfo> getColumns() {
        // Guava builds a new ArrayList on each call, so a caller may change the returned list
        // without affecting others.
        return Lists.newArrayList(
                Column.ID,
                Column.SELECTED,
                Column.TEXT_COLOR,
                Column.LINE_COLOR,
                Column.TYPE,
                Column.CREATED,
                Column.MODIFIED
        );
    }

    public interface Column {
        /**
         * Text primary key; the other columns default to 0, with 0L for the two time columns.
         */
        ColumnInfo ID = ColumnInfo.primaryOf("id", ColumnInfo.Type.TEXT);
        ColumnInfo SELECTED = ColumnInfo.of("selected", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo TEXT_COLOR = ColumnInfo.of("text_color", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo LINE_COLOR = ColumnInfo.of("line_color", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo TYPE = ColumnInfo.of("type", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo CREATED = ColumnInfo.of("created", ColumnInfo.Type.INTEGER, 0L);
        /**
         * DatabaseManager.getCustomThemes orders by this name literally.
         */
        ColumnInfo MODIFIED = ColumnInfo.of("modified", ColumnInfo.Type.INTEGER, 0L);
    }

    private final String id;
    private final boolean selected;
    private final int textColor;
    private final int lineColor;
    private final Type type;
    private final Date created;

    /**
     * Reads the cursor's current row; each column read below must be in the cursor's projection,
     * and MODIFIED is not read into any field.
     */
    public CustomTheme(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(Column.ID.getName()));
        // Stored as 0 or 1; any non-zero value counts as selected.
        selected = cursor.getInt(cursor.getColumnIndex(Column.SELECTED.getName())) != 0;
        textColor = cursor.getInt(cursor.getColumnIndex(Column.TEXT_COLOR.getName()));
        lineColor = cursor.getInt(cursor.getColumnIndex(Column.LINE_COLOR.getName()));
        // An unknown stored id leaves type null, so users of getType must expect null.
        type = Type.of(cursor.getInt(cursor.getColumnIndex(Column.TYPE.getName())));
        // Stored as epoch milliseconds; the column default 0 gives the epoch itself.
        created = new Date(cursor.getLong(cursor.getColumnIndex(Column.CREATED.getName())));
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Type getType() {
        return type;
    }

    public Date getCreated() {
        return created;
    }
}
