/*
 * Holds SQLite table and column names for three stamp tables: tags with their URIs, extra stamps
 * with a name and charge, and categories with a charge.
 */
package com.sydalor.momentdiary.database;

public class DiaryV8Table {
	
	public static final String TAG_TABLE_NAME = "stamptable";
	/**
	 * The tag table keys on SQLite's built-in rowid, while the other two tables use an _id column.
	 */
	public static final String TAG_COL_ID = "rowid";
	public static final String TAG_COL_CATEGORY = "category";
	public static final String TAG_COL_STAMP_TAG = "stamptag";
	public static final String TAG_COL_URI = "uri";
	
	public static final String EX_TABLE_NAME = "extrastamptable";
	public static final String EX_COL_ID = "_id";
	public static final String EX_COL_STAMP_NAME = "stampname";
	public static final String EX_COL_STAMP_TAG = "stamptag";
	public static final String EX_COL_CATEGORY = "category";
	public static final String EX_COL_CHARGE = "charge";
	
	public static final String CAT_TABLE_NAME = "stampcategorytable";
	public static final String CAT_COL_ID = "_id";
	public static final String CAT_COL_CATEGORY = "category";
	public static final String CAT_COL_CHARGE = "charge";
}
