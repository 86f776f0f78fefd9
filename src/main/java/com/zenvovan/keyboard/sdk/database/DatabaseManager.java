/*
 * Keeps the keyboard SDK's persistent state in SQLite through a DatabaseHelper. ApplicationInfo,
 * AdInfo and UserInfo are each treated as one-row tables, and CustomTheme holds many rows. Most
 * public methods wrap an anonymous DatabaseQuery or DatabaseTask and pass it to
 * withReadableDatabase or withWritableDatabase, which open a handle, run the callback and close
 * the handle. Writes run inside a transaction. When setCurrentCustomTheme runs, registered theme
 * listeners are posted to the main thread. One shared instance is built on the first call to
 * sharedInstance.
 */
package com.zenvovan.keyboard.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that holds the helper, a main-thread handler and the theme listener list
 * used by the theme-selection write.
 */
public class DatabaseManager {

	/**
	 * Created lazily by sharedInstance and then kept; later calls return this object unchanged.
	 */
	private static DatabaseManager instance;

	private final Context context;
	private final DatabaseHelper databaseHelper;
	/**
	 * Bound to the main looper, so theme callbacks always run on the main thread, whatever thread
	 * called setCurrentCustomTheme.
	 */
	private final Handler handler;
	/**
	 * Plain list with no duplicate check. It is read on the main thread when callbacks are
	 * delivered.
	 */
	private final List<OnChangeThemeListener> themeListeners;

	/**
	 * Receives the theme that setCurrentCustomTheme has just marked as selected. The callback is
	 * posted from inside the write task and runs later on the main looper.
	 */
	public interface OnChangeThemeListener {

		void onChangeTheme(CustomTheme customTheme);
	}

	private DatabaseManager(Context context) {
		this.context = context;
		databaseHelper = new DatabaseHelper(context);
		handler = new Handler(Looper.getMainLooper());
		themeListeners = Lists.newArrayList();
	}

	/**
	 * Only the first call builds the instance, and it stores the application context rather than
	 * the caller's context. Context arguments on later calls are ignored.
	 */
	public static DatabaseManager sharedInstance(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext();
			instance = new DatabaseManager(appContext);
		}
		return instance;
	}

	/**
	 * Adding the same listener twice registers it twice, so it will be notified twice.
	 */
	public void addOnChangeThemeListener(OnChangeThemeListener listener) {
		themeListeners.add(listener);
	}

	/**
	 * List.remove drops only the first matching entry, so a listener added twice needs two calls
	 * to remove it fully.
	 */
	public void removeOnChangeThemeListener(OnChangeThemeListener listener) {
		if (themeListeners.contains(listener)) {
			themeListeners.remove(listener);
		}
	}

	public void removeAllOnChangeThemeListener() {
		themeListeners.clear();
	}

	/**
	 * Opens a readable database before asking the helper, so the helper has done its open work by
	 * the time isFirst is read.
	 */
	public boolean isFirst() {
		databaseHelper.getReadableDatabase();
		return databaseHelper.isFirst();
	}

	/**
	 * DatabaseUtils.queryNumEntries returns the row count, so this is true for one or more rows.
	 */
	private boolean hasEntries(SQLiteDatabase database, String table) {
		return DatabaseUtils.queryNumEntries(database, table) > 0;
	}

	// Updates the single row of the table, or inserts it when the table is empty.
	private void upsert(SQLiteDatabase database, String table, ContentValues value) {
		// The update has no where clause and so touches every row; the one-row rule of these
		// tables keeps that to a single row. Columns absent from the values keep their stored
		// contents on update and are not set by this call on insert.
		if (hasEntries(database, table)) {
			database.update(table, value, null, null);
		} else {
			database.insert(table, null, value);
		}
	}

	/**
	 * Returns the first row as an ApplicationInfo. It returns null when the table is empty or when
	 * anything in the query throws.
	 */
	public ApplicationInfo getApplicationInfo() {
		return withReadableDatabase(new DatabaseQuery<ApplicationInfo>() {

            @Override
            public ApplicationInfo query(SQLiteDatabase database) {
                ApplicationInfo applicationInfo = null;
                String table = "ApplicationInfo";
                Cursor cursor = database.query(table, null, null, null, null, null, null);
                // moveToFirst is false for an empty result. The cursor is closed on both branches
                // before the value is returned.
                if (cursor.moveToFirst()) {
                    applicationInfo = new ApplicationInfo(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
                return applicationInfo;
            }});
	}

	/**
	 * Only the three flag columns are written, so notice and stamp columns set by the other
	 * setters survive. Booleans go through ContentValues and are stored by SQLite as 1 or 0.
	 */
	public void setApplicationInfo(final boolean stampSendEnabled, final boolean stampSaveEnabled, final boolean isDebug) {
		withWritableDatabase(new DatabaseTask() {

            @Override
            public void execute(SQLiteDatabase database) {
                ContentValues value = new ContentValues();
                value.put(ApplicationInfo.Column.STAMP_SEND_ENABLED.getName(), stampSendEnabled);
                value.put(ApplicationInfo.Column.STAMP_SAVE_ENABLED.getName(), stampSaveEnabled);
                value.put(ApplicationInfo.Column.IS_DEBUG.getName(), isDebug);
                String table = "ApplicationInfo";
                upsert(database, table, value);
            }});
	}

	/**
	 * The URLs are stored as given, including null. A null date falls back to the column's
	 * declared default value.
	 */
	public void setNoticeInfo(final String noticeListURL, final Date noticeDate, final String noticeURL) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				ContentValues value = new ContentValues();
				value.put(ApplicationInfo.Column.NOTICE_LIST_URL.getName(), noticeListURL);
				// The date is stored as epoch milliseconds; for example, a Date of 1000 ms stores
				// 1000.
				if (noticeDate != null) {
					value.put(ApplicationInfo.Column.NOTICE_DATE.getName(), noticeDate.getTime());
				} else {
					value.put(ApplicationInfo.Column.NOTICE_DATE.getName(), (Long) ApplicationInfo.Column.NOTICE_DATE.getDefaultValue());
				}
				value.put(ApplicationInfo.Column.NOTICE_URL.getName(), noticeURL);
				String table = "ApplicationInfo";
				upsert(database, table, value);
			}
		});
	}

	/**
	 * Marks the current notice as read by copying the stored notice date into the read-notice date
	 * column. Nothing happens when the table has no row.
	 */
	public void readNewNotice() {
        withWritableDatabase(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase database) {
                String table = "ApplicationInfo";
                Cursor cursor = database.query(table, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    ApplicationInfo applicationInfo = new ApplicationInfo(cursor);
                    // The row has already been copied into applicationInfo, so the cursor can be
                    // closed before the update runs.
                    cursor.close();
                    ContentValues values = new ContentValues();
                    values.put(ApplicationInfo.Column.READ_NOTICE_DATE.getName(), applicationInfo.getNoticeDate().getTime());
                    database.update(table, values, null, null);
                } else {
                    cursor.close();
                }
            }
        });
	}

	/**
	 * Writes only the three stamp URL columns through upsert and leaves the other ApplicationInfo
	 * columns as they are.
	 */
	public void setStampInfo(final String stampListURL, final String stampRecommendsURL, final String stampGetURL) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				ContentValues value = new ContentValues();
				value.put(ApplicationInfo.Column.STAMP_LIST_URL.getName(), stampListURL);
				value.put(ApplicationInfo.Column.STAMP_RECOMMENDS_URL.getName(), stampRecommendsURL);
				value.put(ApplicationInfo.Column.STAMP_GET_URL.getName(), stampGetURL);
				String table = "ApplicationInfo";
				upsert(database, table, value);
			}
		});
	}

	/**
	 * Same single-row read as getApplicationInfo, but for the ad table. It returns null when the
	 * table is empty or the query fails.
	 */
	public AdInfo getAdInfo() {
		return withReadableDatabase(new DatabaseQuery<AdInfo>() {

            @Override
            public AdInfo query(SQLiteDatabase database) {
                AdInfo adInfo = null;
                String table = "AdInfo";
                Cursor cursor = database.query(table, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    adInfo = new AdInfo(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
                return adInfo;
            }});
	}

	public void setAdInfo(@NonNull final String symbol, @NonNull final String token, final String mediaId,
						  final String zoneId, final String sdkKey, final String unitId,
						  final String yunitId, final boolean isDebug) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				ContentValues value = new ContentValues();
				value.put(AdInfo.Column.SYMBOL.getName(), symbol);
				value.put(AdInfo.Column.TOKEN.getName(), token);
				value.put(AdInfo.Column.MEDIA_ID.getName(), mediaId);
				value.put(AdInfo.Column.ZONE_ID.getName(), zoneId);
				value.put(AdInfo.Column.SDK_KEY.getName(), sdkKey);
				value.put(AdInfo.Column.UNIT_ID.getName(), unitId);
				value.put(AdInfo.Column.Y_UNIT_ID.getName(), yunitId);
				value.put(AdInfo.Column.IS_DEBUG.getName(), isDebug);
				String table = "AdInfo";
				upsert(database, table, value);
			}
		});
	}

	/**
	 * Writes just the two rate columns through upsert. If it runs before setAdInfo, it creates the
	 * row with only these columns set.
	 */
	public void setAdRate(final int maioRate, final int appLovinRate) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				ContentValues values = new ContentValues();
				values.put(AdInfo.Column.MAIO_RATE.getName(), maioRate);
				values.put(AdInfo.Column.APP_LOVIN_RATE.getName(), appLovinRate);
				String table = "AdInfo";
				upsert(database, table, values);
			}
		});
	}

	/**
	 * Inserts a blank user row only when the table is empty, so repeated calls leave an existing
	 * row untouched. The blank row has no user id or old id, zeroed times and count, no previous
	 * ad, and an activation flag of 0.
	 */
	public void initUserInfo() {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				if (!hasEntries(database, table)) {
					ContentValues value = new ContentValues();
					value.putNull(UserInfo.Column.USER_ID.getName());
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * Returns the single user row, or null when there is none or the query fails.
	 */
	public UserInfo getUserInfo() {
		return withReadableDatabase(new DatabaseQuery<UserInfo>() {

            @Override
            public UserInfo query(SQLiteDatabase database) {
                UserInfo userInfo = null;
                String table = "UserInfo";
                Cursor cursor = database.query(table, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    userInfo = new UserInfo(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
                return userInfo;
            }});
	}

	/**
	 * Handles three cases. Clearing the id moves the current id into the old-id column. Setting an
	 * id clears the old id, and it also resets the bonus and lottery progress unless the new id
	 * equals the stored old id. For example, with id "a", passing "" gives id NULL and old "a";
	 * passing "a" again restores it and keeps progress; passing "b" instead resets progress.
	 */
	public void setUserId(final String userId) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				Cursor cursor = database.query(table, null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					UserInfo u = new UserInfo(cursor);
					cursor.close();
					// TextUtils.equals treats two nulls as equal, so setting the same id, or null
					// over a null id, writes nothing.
					if (!TextUtils.equals(userId, u.getUserId())) {
						ContentValues value = new ContentValues();
						// TextUtils.isEmpty is true for both null and "", so either one logs the
						// user out.
						if (TextUtils.isEmpty(userId)) {
							value.putNull(UserInfo.Column.USER_ID.getName());
							value.put(UserInfo.Column.OLD_USER_ID.getName(), u.getUserId());
						} else {
							value.put(UserInfo.Column.USER_ID.getName(), userId);
							value.putNull(UserInfo.Column.OLD_USER_ID.getName());
							// A returning user, whose id matches the saved old id, keeps login
							// bonus time, lottery data and the activation flag.
							if (!TextUtils.equals(userId, u.getOldUserId())) {
								value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
								value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
								value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
								value.putNull(UserInfo.Column.PREV_AD.getName());
								value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
							}
						}
						database.update(table, value, null, null);
					}
				} else {
					cursor.close();
					ContentValues value = new ContentValues();
					value.put(UserInfo.Column.USER_ID.getName(), userId);
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * Moves the current id into the old-id column. If the id is already empty, nothing is written,
	 * so an earlier old id is kept. An empty table gets the blank default row instead.
	 */
	public void deleteUserId() {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				Cursor cursor = database.query(table, null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					UserInfo u = new UserInfo(cursor);
					cursor.close();
					// Skipping the write when there is no current id prevents an empty value from
					// overwriting the saved old id.
					if (!TextUtils.isEmpty(u.getUserId())) {
						ContentValues value = new ContentValues();
						value.putNull(UserInfo.Column.USER_ID.getName());
						value.put(UserInfo.Column.OLD_USER_ID.getName(), u.getUserId());
						database.update(table, value, null, null);
					}
				} else {
					cursor.close();
					ContentValues value = new ContentValues();
					value.putNull(UserInfo.Column.USER_ID.getName());
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * Stores the next login bonus time computed by UserInfo, but only while isLogin is true. When
	 * the table is empty, it inserts the blank default row and does not set a bonus time.
	 */
	public void updateLoginBonusTime() {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				Cursor cursor = database.query(table, null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					UserInfo u = new UserInfo(cursor);
					cursor.close();
					if (u.isLogin()) {
						ContentValues value = new ContentValues();
						value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), u.nextLoginBonusTime());
						database.update(table, value, null, null);
					}
				} else {
					cursor.close();
					ContentValues value = new ContentValues();
					value.putNull(UserInfo.Column.USER_ID.getName());
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * For a logged-in user, sets the next lottery time from UserInfo and resets the lottery count
	 * to 0 in the same update. An empty table gets the blank default row.
	 */
	public void updateLotteryTime() {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				Cursor cursor = database.query(table, null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					UserInfo u = new UserInfo(cursor);
					cursor.close();
					if (u.isLogin()) {
						ContentValues value = new ContentValues();
						value.put(UserInfo.Column.LOTTERY_TIME.getName(), u.nextLotteryTime());
						value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
						database.update(table, value, null, null);
					}
				} else {
					cursor.close();
					ContentValues value = new ContentValues();
					value.putNull(UserInfo.Column.USER_ID.getName());
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * Read-modify-write inside the transaction opened by withWritableDatabase. For a logged-in
	 * user with count 2, this stores 3 and records ad as the previous ad. An empty table gets the
	 * blank default row, with a count of 0.
	 */
	public void incrementLotteryCount(final String ad) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				Cursor cursor = database.query(table, null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					UserInfo u = new UserInfo(cursor);
					cursor.close();
					if (u.isLogin()) {
						ContentValues value = new ContentValues();
						value.put(UserInfo.Column.PREV_AD.getName(), ad);
						value.put(UserInfo.Column.LOTTERY_COUNT.getName(), u.getLotteryCount() + 1);
						database.update(table, value, null, null);
					}
				} else {
					cursor.close();
					ContentValues value = new ContentValues();
					value.putNull(UserInfo.Column.USER_ID.getName());
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * Sets the activation flag to 1 only for a logged-in user. An empty table gets the blank
	 * default row with the flag at 0.
	 */
	public void doneActivateKeyboard() {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "UserInfo";
				Cursor cursor = database.query(table, null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					UserInfo u = new UserInfo(cursor);
					cursor.close();
					if (u.isLogin()) {
						ContentValues value = new ContentValues();
						value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 1);
						database.update(table, value, null, null);
					}
				} else {
					cursor.close();
					ContentValues value = new ContentValues();
					value.putNull(UserInfo.Column.USER_ID.getName());
					value.putNull(UserInfo.Column.OLD_USER_ID.getName());
					value.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
					value.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
					value.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
					value.putNull(UserInfo.Column.PREV_AD.getName());
					value.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
					database.insert(table, null, value);
				}
			}
		});
	}

	/**
	 * Looks up a theme by id through a bound argument and returns the first match. It returns null
	 * when the id is unknown or the query fails.
	 */
	public CustomTheme getCustomTheme(final String customThemeId) {
		return withReadableDatabase(new DatabaseQuery<CustomTheme>() {

            @Override
            public CustomTheme query(SQLiteDatabase database) {
                CustomTheme customTheme = null;
                String table = "CustomTheme";
                String where = CustomTheme.Column.ID.getName() + "=?";
                String[] whereArgs = {customThemeId};
                Cursor cursor = database.query(table, null, where, whereArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    customTheme = new CustomTheme(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
                return customTheme;
            }});
	}

	/**
	 * Filters by the type's id and orders by the modified column with the direction string from
	 * sort appended. For example, a sort returning "DESC" gives "modified DESC".
	 */
	public List<CustomTheme> getCustomThemes(final CustomTheme.Type type, final CustomTheme.Sort sort) {
		return withReadableDatabase(new DatabaseQuery<List<CustomTheme>>() {
            @Override
            public List<CustomTheme> query(SQLiteDatabase database) {
                List<CustomTheme> customThemes = null;
                String table = "CustomTheme";
                String where = CustomTheme.Column.TYPE.getName() + "=?";
                String[] whereArgs = {String.valueOf(type.getId())};
                Cursor cursor = database.query(table, null, where, whereArgs, null, null, "modified " + sort.getSort());
                // A match count of zero gives an empty list rather than null, so null comes back
                // only when the query throws or the cursor cannot be positioned.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    customThemes = Lists.newArrayList();
                } else if (cursor.moveToFirst()) {
                    customThemes = Lists.newArrayList();
                    do {
                        customThemes.add(new CustomTheme(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                } else {
                    cursor.close();
                }
                return customThemes;
            }});
	}

	/**
	 * Returns the row whose selected flag is 1, or null if none is selected. If several rows were
	 * flagged, only the first is returned.
	 */
	public CustomTheme getCurrentCustomTheme() {
		return withReadableDatabase(new DatabaseQuery<CustomTheme>() {
            @Override
            public CustomTheme query(SQLiteDatabase database) {
                CustomTheme customTheme = null;
                String table = "CustomTheme";
                String where = CustomTheme.Column.SELECTED.getName() + "=?";
                String[] whereArgs = {"1"};
                Cursor cursor = database.query(table, null, where, whereArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    customTheme = new CustomTheme(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
                return customTheme;
            }
		});
	}

	/**
	 * Clears the selected flag on every selected row, then sets it on the row with the given id,
	 * all in one transaction. Because the clear comes first, at most that row ends up selected. If
	 * the id matches no row, no theme is selected afterwards, yet listeners are still posted with
	 * the given theme.
	 */
	public void setCurrentCustomTheme(final CustomTheme customTheme) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "CustomTheme";
				ContentValues value;

				String where = CustomTheme.Column.SELECTED.getName() + "=?";
				String[] whereArgs = {"1"};

				value = new ContentValues();
				value.put(CustomTheme.Column.SELECTED.getName(), 0);
				database.update(table, value, where, whereArgs);

				String where1 = CustomTheme.Column.ID.getName() + "=?";
				String[] whereArgs1 = {customTheme.getId()};

				value = new ContentValues();
				value.put(CustomTheme.Column.SELECTED.getName(), 1);
				database.update(table, value, where1, whereArgs1);

				// The runnable goes onto the main looper's queue and runs after the current
				// message finishes. When the caller is on the main thread, this means after the
				// transaction has been committed and the handle closed.
				if (!themeListeners.isEmpty()) {
					handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<OnChangeThemeListener> it = themeListeners.iterator();
                            while (it.hasNext()) {
                                OnChangeThemeListener listener = (OnChangeThemeListener) it.next();
                                listener.onChangeTheme(customTheme);
                            }
                        }
					});
                }
                }
            });
	}

	/**
	 * Adds a theme in the unselected state, with created and modified both set to the same current
	 * epoch milliseconds. It is a plain insert, so whether a repeated id is accepted depends on
	 * the table's constraints.
	 */
	public void addCustomTheme(final String id, final int textColor, final int lineColor, final CustomTheme.Type type) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				ContentValues value = new ContentValues();
				value.put(CustomTheme.Column.ID.getName(), id);
				value.put(CustomTheme.Column.SELECTED.getName(), 0);
				value.put(CustomTheme.Column.TEXT_COLOR.getName(), textColor);
				value.put(CustomTheme.Column.LINE_COLOR.getName(), lineColor);
				value.put(CustomTheme.Column.TYPE.getName(), type.getId());
				long now = System.currentTimeMillis();
				value.put(CustomTheme.Column.CREATED.getName(), now);
				value.put(CustomTheme.Column.MODIFIED.getName(), now);
				String table = "CustomTheme";
				database.insert(table, null, value);
			}
		});
	}

	/**
	 * Deletes every row with this theme's id. Removing the selected theme leaves no theme
	 * selected, and no listener is notified.
	 */
	public void removeCustomTheme(final CustomTheme customTheme) {
		withWritableDatabase(new DatabaseTask() {
			@Override
			public void execute(SQLiteDatabase database) {
				String table = "CustomTheme";
				String where = CustomTheme.Column.ID.getName() + "=?";
				String[] whereArgs = {customTheme.getId()};
				database.delete(table, where, whereArgs);
			}
		});
	}

	/**
	 * Same delete as the overload above, keyed directly by the id string.
	 */
	public void removeCustomTheme(final String customThemeId) {
		withWritableDatabase(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase database) {
                String table = "CustomTheme";
                String where = CustomTheme.Column.ID.getName() + "=?";
                String[] whereArgs = {customThemeId};
                database.delete(table, where, whereArgs);
            }
        });
	}

	/**
	 * Counts the themes of the given type using COUNT through DatabaseUtils.
	 */
	public long getNumCustomThemes(final CustomTheme.Type type) {
		return withReadableDatabase(new DatabaseQuery<Long>() {
            @Override
            public Long query(SQLiteDatabase database) {
                String table = "CustomTheme";
                String selection = CustomTheme.Column.TYPE.getName() + " = ?";
                String[] selectionArgs = {String.valueOf(type.getId())};
                return Long.valueOf(DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs));
            }}).longValue();
	}

	/**
	 * Counts user-image themes that are not selected and compares the count with removeCount. For
	 * example, with 3 such rows, removeCount 3 gives true and 4 gives false; 0 or a negative count
	 * always gives true.
	 */
	public boolean canRemoveCustomThemes(final int removeCount) {
		return withReadableDatabase(new DatabaseQuery<Boolean>() {
            @Override
            public Boolean query(SQLiteDatabase database) {
                String table = "CustomTheme";
                String selection = CustomTheme.Column.TYPE.getName() + " = ? AND " + CustomTheme.Column.SELECTED.getName() + " = ?";
                String[] selectionArgs = {String.valueOf(CustomTheme.Type.USER_IMAGE.getId()), String.valueOf(0)};
                return Boolean.valueOf(DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs) >= ((long) removeCount));
            }}).booleanValue();
	}

	// Runs the query on a readable database; yields null if the query throws.
	private <Result> Result withReadableDatabase(DatabaseQuery<Result> query) {
		// The handle is closed in the finally block after every query, so each query must build
		// its result and close its cursor before returning.
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		try {
			return query.query(database);
		} catch (Exception e) {
			return null;
		} finally {
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	// Runs the task inside a transaction; any exception rolls it back silently.
	private void withWritableDatabase(DatabaseTask task) {
		// Every write opens its own handle, and the finally block closes it again.
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		// If the handle is already in a transaction, none is started here, and the task's work
		// becomes part of the open one.
		if (!database.inTransaction()) {
            database.beginTransaction();
        }
		try {
			task.execute(database);
			// Reached only when the task returns normally. If the task throws, endTransaction
			// below rolls back all of its writes.
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// Ends whichever transaction is open on the handle: it commits when marked successful
			// and rolls back otherwise.
			if (database.inTransaction()) {
				database.endTransaction();
			}
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Callback that reads from an open database and returns a value. It must not keep the database
	 * or any cursor, because both are closed as soon as it returns.
	 */
	private interface DatabaseQuery<Result> {

		Result query(SQLiteDatabase database);
	}

	/**
	 * Callback for writes. Everything it does runs in one transaction and is undone as a whole if
	 * it throws.
	 */
	private interface DatabaseTask {

		void execute(SQLiteDatabase database);
	}
}
