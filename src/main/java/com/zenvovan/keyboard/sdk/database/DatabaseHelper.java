package com.zenvovan.keyboard.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvovan.keyboard.sdk.config.DatabaseConfig;
import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import java.util.List;

/**
 * SDKのDB. 各テーブルはモデルのgetColumns()から作ります.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private boolean first = false;

    DatabaseHelper(Context context) {
        super(context, DatabaseConfig.FILENAME, null, DatabaseConfig.VERSION);
    }

    /**
     * True when this process created the database file, i.e. on the SDK's first use.
     */
    boolean isFirst() {
        return first;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // The keyboard reads the application row without a null check, so a row of column
        // defaults exists from the start; initialize and the config fetch update it.
        db.insert(ApplicationInfo.TABLE_NAME, ApplicationInfo.Column.NOTICE_LIST_URL.getName(), new ContentValues());
        first = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Older schemas are not known here; the tables are built again from scratch.
        db.execSQL("DROP TABLE IF EXISTS " + AdInfo.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ApplicationInfo.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + UserInfo.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CustomTheme.TABLE_NAME);
        onCreate(db);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(createTableSql(AdInfo.TABLE_NAME, AdInfo.getColumns()));
        db.execSQL(createTableSql(ApplicationInfo.TABLE_NAME, ApplicationInfo.getColumns()));
        db.execSQL(createTableSql(UserInfo.TABLE_NAME, UserInfo.getColumns()));
        db.execSQL(createTableSql(CustomTheme.TABLE_NAME, CustomTheme.getColumns()));
    }

    /**
     * For example "CREATE TABLE AdInfo (symbol TEXT NOT NULL DEFAULT '', media_id TEXT, ...)".
     */
    static String createTableSql(String table, List<ColumnInfo> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo column = columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(column.getName()).append(' ').append(column.getType().name());
            if (column.isPrimary()) {
                sql.append(" PRIMARY KEY");
            }
            if (!column.isNullable()) {
                sql.append(" NOT NULL");
            }
            Object defaultValue = column.getDefaultValue();
            if (defaultValue instanceof String) {
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString((String) defaultValue));
            } else if (defaultValue != null) {
                sql.append(" DEFAULT ").append(defaultValue);
            }
        }
        return sql.append(')').toString();
    }
}
