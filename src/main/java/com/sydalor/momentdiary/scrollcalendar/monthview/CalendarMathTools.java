/*
 * Maps between calendar dates and integer positions for a scrolling month view. The constructor
 * widens the range from minDate to maxDate out to whole weeks, from the Sunday on or before
 * minDate to the Saturday on or after maxDate. Most methods then count day or week offsets from
 * the stored firstSunday, which is position 0. A separate scheme converts dates to positions and
 * back through the static index table, which starts at year 1900 and keeps seven spare slots
 * around each month. The stored Calendars are shared by all methods, so changing one through a
 * getter shifts every result.
 */
package com.sydalor.momentdiary.scrollcalendar.monthview;

import java.util.Calendar;

public class CalendarMathTools {

    private static final long MILLIS_IN_DAY = 1000L * 60L * 60L * 24L;
    private static final long MILLIS_IN_WEEK = MILLIS_IN_DAY * 7;
    private static final int DAYS_PER_WEEK = 7;

    private Calendar minDate;
    private Calendar maxDate;
    /**
     * Day 0 of the absolute day index used by dayIndex, getCalendarByIndex, dateString and the
     * getDay, getMonth and getYear methods.
     */
    private Calendar firstSunday;
    private Calendar lastSaturday;

    public CalendarMathTools(Calendar minDate, Calendar maxDate) {
        // The inputs are cloned, so later changes to the caller's Calendars do not move the range.
        this.minDate = (Calendar) minDate.clone();

        setMaxDate((Calendar) maxDate.clone());
        
        this.firstSunday = (Calendar) minDate.clone();
        // Calendar.SUNDAY is 1, so going back DAY_OF_WEEK - 1 days lands on the Sunday on or
        // before minDate. A Wednesday (4) goes back 3 days, and a Sunday stays put. The time of
        // day of minDate is kept.
        int dayToFirstEverSunday = minDate.get(Calendar.DAY_OF_WEEK) - 1;
        this.firstSunday.add(Calendar.DAY_OF_MONTH, -dayToFirstEverSunday);

        this.lastSaturday = (Calendar) maxDate.clone();
        // Calendar.SATURDAY is 7, so a Wednesday (4) moves forward 3 days and a Saturday stays
        // put.
        int dayToLastEverSaturday = 7 - maxDate.get(Calendar.DAY_OF_WEEK);
        this.lastSaturday.add(Calendar.DAY_OF_MONTH, dayToLastEverSaturday);
    }
    
    public CalendarMathTools getInstance(Calendar minDate, Calendar maxDate) {
        return null;
        
        
    }
    
    public Calendar getFirstSundayEver() {
    
        return firstSunday;
    }
    
    public Calendar getLastSaturdayEver(Calendar maxDate) {
    
        return lastSaturday;
    }
    
    
    /**
     * Used only by the two new* methods. A position up to index[i] belongs to year 1900 + i, and
     * index[year - 1901] is the base that is subtracted to get the position inside a later year.
     */
    private final static int[] index =
{442,891,1340,1789,2239,2688,3137,3586,4036,4485,4934,5383,5833,6282,6731,7180,7630,8079,8528,8977,9427,9876,10325,10774,11224,11673,12122,12571,13021,13470,13919,14368,14818,15267,15716,16165,16615,17064,17513,17962,18412,18861,19310,19759,20209,20658,21107,21556,22006,22455,22904,23353,23803,24252,24701,25150,25600,26049,26498,26947,27397,27846,28295,28744,29194,29643,30092,30541,30991,31440,31889,32338,32788,33237,33686,34135,34585,35034,35483,35932,36382,36831,37280,37729,38179,38628,39077,39526,39976,40425,40874,41323,41773,42222,42671,43120,43570,44019,44468,44917,45367,45816,46265,46714,47164,47613,48062,48511,48961,49410,49859,50308,50758,51207,51656,52105,52555,53004,53453,53902,54352,54801,55250,55699,56149,56598,57047,57496,57946,58395,58844,59293,59743,60192,60641,61090,61540,61989,62438,62887,63337,63786,64235,64684,65134,65583,66032,66481,66931,67380,67829,68278,68728,69177,69626,70075,70525,70974,71423,71872,72322,72771,73220,73669,74119,74568,75017,75466,75916,76365,76814,77263,77713,78162,78611,79060,79510,79959,80408,80857,81307,81756,82205,82654,83104,83553,84002,84451,84901,85350,85799,86248,86698,87147,87596,88045,88495,88944,89393,89842,90291};
        
    /**
     * 根据1900至2100年的位置索引表格，由位置计算日期
     * @param position
     * @return
     */
    public Calendar newGetCalendarFromPosition(int position) {
        // temp comes from getInstance, so set(year, 0, 1) keeps the current time of day in the
        // returned Calendar.
        Calendar temp = Calendar.getInstance();
        int i = 0;
        // Linear scan for the first entry that is not below position, and i + 1900 becomes the
        // year. If no entry matches, i ends at index.length.
        for(i=0; i < index.length; i++) {
        	if (position <= index[i])
        		break;
        }
        temp.set(i + 1900, 0, 1);
        int positionInYear;
        if (i == 0)
        	positionInYear = position;
        else
        	positionInYear = position - index[i-1];
        
        
        // Year 1900 puts each month's days first, then seven unused slots. Trace position 41: 41 -
        // 31 > 0, so 41 - 31 - 7 = 3 and temp moves to February. Then 3 - 28 <= 0 returns day 3 of
        // month 1. A position that falls in a gap returns null.
        if (i == 0) {
	        for(int j=-1;j<11;j++) {
	        	// getActualMaximum reads the length of the month temp currently points at, which
	        	// is why temp must advance one month on each pass.
	        	if (positionInYear - temp.getActualMaximum(Calendar.DAY_OF_MONTH)  <= 0) {
	        		temp.set(i+1900, j+1, positionInYear);
	        		return temp;
	        	} else {
	        		positionInYear = positionInYear - temp.getActualMaximum(Calendar.DAY_OF_MONTH);
	        		positionInYear -= 7;
	        		if (positionInYear <= 0)
	        			return null;
	        		temp.add(Calendar.MONTH, 1);
	        	}
	        }

        } else {
        	// Later years put the seven unused slots before each month's days. A positionInYear of
        	// 12 drops to 5 and returns day 5 of January, while 3 drops to -4 and returns null.
        	for(int j=-1;j<11;j++) {
        		positionInYear -= 7;
        		if (positionInYear <= 0)
        			return null;
                if (positionInYear - temp.getActualMaximum(Calendar.DAY_OF_MONTH)  <= 0) { //找到了
                	temp.set(i+1900, j+1, positionInYear);
                	return temp;
                } else {	//还没到找到日期的月份
                	positionInYear -= temp.getActualMaximum(Calendar.DAY_OF_MONTH);
                	temp.add(Calendar.MONTH, 1);
                }
            }
        }
        // Reached when the position runs past the last month's slots.
        return null;
    }
    
    
    /**
     * 根据日期计算相对位置（位置索引表格）
     * @param calendar
     * @return
     */
    public int newGetPositionFromCaledar(Calendar calendar ) {
    	int year = calendar.get(Calendar.YEAR);
    	int month= calendar.get(Calendar.MONTH)+1;
    	int dayInYear = calendar.get(Calendar.DAY_OF_YEAR);
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	// Years outside 1900 to 2100 are clamped, but month and dayInYear still come from the real
    	// date.
    	if (year<1900)
    		year = 1900;
    	if (year>2100)
    		year = 2100;
    	if (year == 1900) {
    		// Inverse of the i == 0 branch, with 7 slots for each earlier month. The third of
    		// February gives (2-1)*7 + 34 = 41.
    		return (month-1)*DAYS_PER_WEEK+dayInYear;
    	} else {
    		// month*7 counts the gap before every month up to and including this one. January 5
    		// gives base + 5 + 7, which is positionInYear 12 in the reverse method.
    		return index[year-1901] + dayInYear + month*DAYS_PER_WEEK;
    	}
    }
    
    /**
     * 获取特定日期从第一个星期日到现在所在的周数
     * @param date
     * @return
     */
    public int weekIndex(Calendar date) {

        // firstSunday is never after minDate, so rejecting earlier dates keeps the difference
        // below non-negative.
        if(date.before(minDate)) {
            throw new IllegalArgumentException("fromDate: " + minDate.getTime() + " does not precede toDate: " + date.getTime());
        }

        // Adding each instant's zone offset compares local wall-clock times. A daylight-saving
        // shift between the two dates then does not leave a 7-day span short and truncate it to
        // one week less.
        long endTimeMillis = date.getTimeInMillis() + date.getTimeZone().getOffset(date.getTimeInMillis());
        long startTimeMillis = firstSunday.getTimeInMillis() + firstSunday.getTimeZone().getOffset(firstSunday.getTimeInMillis());
        // Integer division truncates, so a date 10 days after firstSunday is in week 1.
        return (int) ((endTimeMillis - startTimeMillis) / MILLIS_IN_WEEK);
    }
    
    /**
     * 获取特定日期从第一个星期日到现在所在的天数
     * @param date
     * @return
     */
    public int dayIndex(Calendar date) {
        if(date.before(minDate)) {
            throw new IllegalArgumentException("fromDate: " + minDate.getTime() + " does not precede toDate: " + date.getTime());
        }
        long endTimeMillis = date.getTimeInMillis() + date.getTimeZone().getOffset(date.getTimeInMillis());
        long startTimeMillis = firstSunday.getTimeInMillis() + firstSunday.getTimeZone().getOffset(firstSunday.getTimeInMillis());
        return (int) ((endTimeMillis - startTimeMillis) / MILLIS_IN_DAY);
    }

    /**
     * Days in the padded range, with both ends counted. If firstSunday and lastSaturday fall in
     * the same week, they are 6 days apart, which gives 7.
     */
    public int noOfDays() {
        long endTimeMillis = lastSaturday.getTimeInMillis() + lastSaturday.getTimeZone().getOffset(lastSaturday.getTimeInMillis());
        long startTimeMillis = firstSunday.getTimeInMillis() + firstSunday.getTimeZone().getOffset(firstSunday.getTimeInMillis());
        return (int) ((endTimeMillis - startTimeMillis) / MILLIS_IN_DAY + 1);
    }

    /**
     * 根据整体天数索引获取日期（第一个星期天算位置0）
     * @param index
     * @return
     */
    public Calendar getCalendarByIndex(int index) {
        // Splits the index into whole weeks and a weekday offset of 0 to 6. For example, 10 gives
        // week 1 and day 3, which is a Wednesday.
        int weekIndex = index / DAYS_PER_WEEK;
        int dayInWeekIndex = index - weekIndex * DAYS_PER_WEEK;

        Calendar temp = (Calendar) firstSunday.clone();
        // add moves by whole weeks and carries into later months and years as needed.
        temp.add(Calendar.WEEK_OF_YEAR, weekIndex);
        temp.add(Calendar.DAY_OF_MONTH, dayInWeekIndex); 
        return temp;
    }

    /**
     * 根据绝对位置获取日期的字符串表达（月份从0开始）
     * @param position
     * @return
     */
    public String dateString(int position) {
        Calendar temp = (Calendar) firstSunday.clone();
        temp.add(Calendar.DAY_OF_MONTH, position);
        // MONTH is zero-based, so a January date reads year_0_day.
        return temp.get(Calendar.YEAR) + "_" + temp.get(Calendar.MONTH) + "_" + temp.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * 根据绝对位置获得日期
     * @param position
     * @return
     */
    public int getDay(int position) {
        Calendar temp = (Calendar) firstSunday.clone();
        temp.add(Calendar.DAY_OF_MONTH, position);
        return temp.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * 根据绝对位置获得月份
     * @param position
     * @return
     */
    public int getMonth(int position) {
        Calendar temp = (Calendar) firstSunday.clone();
        temp.add(Calendar.DAY_OF_MONTH, position);
        return temp.get(Calendar.MONTH);
    }
    
    /**
     * 根据绝对位置获得年份
     * @param position
     * @return
     */
    public int getYear(int position) {
        Calendar temp = (Calendar) firstSunday.clone();
        temp.add(Calendar.DAY_OF_MONTH, position);
        return temp.get(Calendar.YEAR);
    }
    
    /**
     * 计算本月第一个星期天所在的日历绝对位置
     * @param position
     * @return
     */
    public int getFirstSundayOfMonthPosition(int position) {
        // position is an absolute day index with firstSunday at 0, and the result uses the same
        // scale.
        Calendar temp = getCalendarByIndex(position);
        // Steps back to the 1st of the month, then to the Sunday on or before it. dayIndex throws
        // if the result falls before minDate.
        temp.add(Calendar.DAY_OF_MONTH, 1 - temp.get(Calendar.DAY_OF_MONTH));
        // Calendar.SUNDAY is 1, so if the 1st is a Tuesday (3), this goes back 2 days.
        temp.add(Calendar.DAY_OF_MONTH, 1 - temp.get(Calendar.DAY_OF_WEEK));
        return dayIndex(temp);
    }

	/**
	 * Returns the stored instance, not a copy.
	 */
	public Calendar getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Calendar maxDate) {
		this.maxDate = maxDate;
	}

}
