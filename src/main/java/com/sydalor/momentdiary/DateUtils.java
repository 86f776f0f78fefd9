package com.sydalor.momentdiary;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the app. Every method returns a new DateFormat, because DateFormat is not
 * thread-safe.
 *
 * The machine formats (diary date, universal, the UTC variants) share one pattern with the zone
 * offset, e.g. "2014-10-01T21:30:00+0900". So any text written by one of them reads back to the
 * same instant with any other: the diary date stored in core_records.diary_time, the "DATE" extra of
 * the add screen (written with the universal, UTC or diary-date format, read with the universal
 * one) and the old preference strings ("1900-01-01T00:00:00+0000"). The text keeps the writer's
 * local date and time in its first 16 characters (TolotInfo cuts them out).
 */
public final class DateUtils {

	private static final String PATTERN_UNIVERSAL = "yyyy-MM-dd'T'HH:mm:ssZ";

	/** 1900-01-01T00:00:00+0000: "never", the lower end of every date range. */
	private static final long MIN_DATE = -2208988800000L;

	/** 2100-12-31T23:59:59+0000: the upper end of every date range. */
	private static final long MAX_DATE = 4133980799000L;

	private DateUtils() {
	}

	/**
	 * The format of diary dates (core_records.diary_time), in the device's time zone.
	 */
	public static DateFormat getDateTimeForDiaryDate() {
		return new SimpleDateFormat(PATTERN_UNIVERSAL, Locale.US);
	}

	/**
	 * The same format as getDateTimeForDiaryDate, for Joda-Time.
	 */
	public static DateTimeFormatter getDateTimeFormatterForDiaryDate() {
		return DateTimeFormat.forPattern(PATTERN_UNIVERSAL).withLocale(Locale.US);
	}

	/**
	 * The diary date text for cal, in cal's own time zone.
	 */
	public static String getDateStringForSave(Calendar cal) {
		DateFormat df = getDateTimeForDiaryDate();
		df.setTimeZone(cal.getTimeZone());
		return df.format(cal.getTime());
	}

	public static DateFormat getDateTimeForUniversal() {
		return new SimpleDateFormat(PATTERN_UNIVERSAL, Locale.US);
	}

	public static DateFormat getDateTimeForUniversalUtc() {
		DateFormat df = new SimpleDateFormat(PATTERN_UNIVERSAL, Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df;
	}

	/**
	 * The format of dates kept as text in the preferences.
	 */
	public static DateFormat getDateTimeForPreferencesUtc() {
		return getDateTimeForUniversalUtc();
	}

	/**
	 * The date as shown to the user, in the user's locale.
	 */
	public static DateFormat getDateForDisplay() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	/**
	 * Hour and minute of a diary, 24-hour.
	 */
	public static DateFormat getTimeForCalendarDisplay() {
		return new SimpleDateFormat("HH:mm", Locale.US);
	}

	/**
	 * Date and time as shown to the user, without a zone (e.g. the last sync time).
	 */
	public static DateFormat getDateTimeForDisplayWithoutTimeZone() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
	}

	/**
	 * Year and month in the calendar header.
	 */
	public static DateFormat getYearMonthForCalendarHeader() {
		return new SimpleDateFormat("yyyy/MM", Locale.US);
	}

	public static Date getMinDate() {
		return new Date(MIN_DATE);
	}

	public static Date getMaxDate() {
		return new Date(MAX_DATE);
	}

	/**
	 * "yyyy/MM/dd", year first and zero-padded, so two such texts compare like the dates.
	 */
	public static String formatToLocalyyyyMMdd(Calendar cal) {
		return formatToLocalyyyyMMdd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * month is 0-based, as in Calendar and DatePicker.
	 */
	public static String formatToLocalyyyyMMdd(int year, int month, int dayOfMonth) {
		return String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, dayOfMonth);
	}

	/**
	 * "HH:mm", zero-padded, so two such texts compare like the times.
	 */
	public static String formatToHHmm(int hourOfDay, int minute) {
		return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
	}
}
