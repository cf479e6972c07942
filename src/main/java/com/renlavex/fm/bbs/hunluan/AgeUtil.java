/*
 * Computes the years, months and days between two date strings written as yyyy-MM-dd or
 * yyyy/MM/dd, and counts the calendar days between two dates. getAge splits each string on its own
 * separator and subtracts field by field, borrowing a month or a year when needed; isHave tells it
 * how long the borrowed month is. getYearAndMonth runs getAge against today's date from DateUtil
 * and cuts the label after "月". countDays parses both dates with SimpleDateFormat and divides the
 * millisecond difference by one day.
 */
package com.renlavex.fm.bbs.hunluan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取与当前时间的年龄工具
 */
public class AgeUtil {

	/**
	 * Linear scan that stops at the first match; an empty array gives false.
	 */
	public static boolean isHave(int[] values, int value) {
		boolean isHave = false;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}
	/**
	 * 
	 * @param birthday
	 *            传入方式 yyyy-MM-dd yyyy/MM/dd
	 * @param currentTime
	 *            传入方式 yyyy-MM-dd yyyy/MM/dd
	 * @return 年龄字符串、天数、年数、月数
	 */
	@SuppressWarnings("static-access")
	public static Object[] getAge(String birthday, String currentTime) {
		// age\day_time\year\month_time
		Object[] obj = new Object[4];
		int day = 0;
		int month = 0;
		int year = 0;
		String age = "";
		int day_time = 0;
		int month_time = 0;
		// da holds the 31-day months and xiao the 30-day months; February is handled by the
		// leap-year test below.
		int[] da = { 1, 3, 5, 7, 8, 10, 12 };
		int[] xiao = { 4, 6, 9, 11 };
		String str_birth[] = null;
		String str_current[] = null;
		// Each string picks its own separator, so the two inputs may mix "-" and "/". Fields are
		// read by position as year, month, day; fewer than three parts or non-numeric text throws.
		if (birthday.indexOf("/") == -1) {
			str_birth = birthday.split("-");
		} else {
			str_birth = birthday.split("/");
		}
		if (currentTime.indexOf("/") == -1) {
			str_current = currentTime.split("-");
		} else {
			str_current = currentTime.split("/");
		}

		int birth_day = Integer.parseInt(str_birth[2].trim());
		int birth_month = Integer.parseInt(str_birth[1].trim());
		int birth_year = Integer.parseInt(str_birth[0].trim());
		int current_day = Integer.parseInt(str_current[2].trim());
		int current_month = Integer.parseInt(str_current[1].trim());
		int current_year = Integer.parseInt(str_current[0].trim());
		// Only a birth date after the current date counts as unborn; equal dates fall through with
		// day 0.
		if ((birth_year > current_year)
				|| (birth_year == current_year && birth_month > current_month)
				|| birth_year == current_year && birth_month == current_month
				&& birth_day > current_day) {
			age = "未出生";
			obj[0] = age;
			obj[1] = 0;
			obj[2] = 0;
			obj[3] = 0;
			return obj;
		}

		// No day borrowing is needed. If the birth month is later in the year, a year is borrowed
		// instead: 2019-11-05 to 2020-03-08 gives day 3, month 3+12-11=4, year 0.
		if (birth_day <= current_day) {
			day = current_day - birth_day;
			if (birth_month <= current_month) {
				month = current_month - birth_month;
				year = current_year - birth_year;
			} else {
				month = current_month + 12 - birth_month;
				year = current_year - 1 - birth_year;
			}
		} else {
			// Borrow a month: the days come from the month before the current one, with January
			// wrapping to December. Example: 2019-05-20 to 2020-03-10 borrows February 2020 (29
			// days), giving day 19, month 9, year 0; 2019-01-31 to 2019-03-01 gives day 1, month 1.
			int mth = current_month - 1;
			if (mth == 0) {
				mth = 12;
			}
			if (isHave(da, mth)) {
				day = current_day + 31 - birth_day;
			} else if (isHave(xiao, mth)) {
				day = current_day + 30 - birth_day;
			} else if (mth == 2) {
				if ((current_year % 4 == 0 && current_year % 100 != 0)
						|| (current_year % 400 == 0)) {
					// 闰年
					day = current_day + 29 - birth_day;
				} else {
					// 不为闰年
					day = current_day + 28 - birth_day;
				}
			}
			// 借来的月份没有出生的那一天（如 31 日）时，那个月的最后一天算满月
			if (day < current_day) {
				day = current_day;
			}
			// The borrowed month comes off the month count. For example, 2019-03-20 to 2020-03-10
			// takes the else branch: month 3+12-1-3=11, year 0, and day 10+29-20=19.
			if (birth_month < current_month) {
				month = current_month - 1 - birth_month;
				year = current_year - birth_year;
			} else {
				month = current_month + 12 - 1 - birth_month;
				year = current_year - 1 - birth_year;
			}
		}
		// Under one month the label counts the start day as well, so equal dates show "1天". A
		// month count with zero days leaves out "天".
		if (year == 0) {
			if (month == 0)
				age = (day + 1) + "天";
			else if (day == 0)
				age = month + "月";
			else
				age = month + "月" + day + "天";
		} else
			age = year + "岁" + month + "月" + day + "天";
		// day_time is an estimate that uses 365-day years and 31-day months. For 1 year 2 months 3
		// days it is 365+62+3=430, and month_time is 14.
		month_time = year * 12 + month;
		if (year == 0 && month == 0) {
			day_time = day + 1;
		} else {
			day_time = year * 365 + month * 31 + day;
		}
		obj[0] = age;
		obj[1] = day_time;
		obj[2] = year;
		obj[3] = month_time;
		return obj;
	}

	/**
	 * 计算当前时间和传入日期之间的年龄，只保留到“月”，比如 7月3天 取 7月，2岁2月3天 取 2岁2月
	 * 
	 * @param birthDay
	 * @return
	 */
	public static String getYearAndMonth(String birthDay) {
		// Splitting "2岁2月3天" on "月" gives "2岁2" and "3天", so the result is "2岁2月". "7月" gives a
		// single part because String.split drops trailing empty strings, so it is kept whole, as
		// are "15天" and "未出生".
		String currentDay = DateUtil.getFormateCreatedDate3();
		String yearOfMonth = getAge(birthDay, currentDay)[0].toString();
		String value = "";
		if (yearOfMonth != null && !yearOfMonth.equals("")) {
			if (yearOfMonth.split("月").length > 1) {
				value = yearOfMonth.split("月")[0].toString() + "月";
			} else {
				value = yearOfMonth;
			}
		}
		return value;
	}

	/**
	 * 计算天数（包含起止两天）
	 */
	public static int countDays(String startDate, String endDate) {
		// Each date picks its own pattern. The difference is truncated to whole days and one is
		// added: 2020-03-01 to 2020-03-03 gives 2+1=3. If parsing fails, day stays 0 and the
		// result is 1. An end date before the start gives a negative or zero count.
		Long day = 0L;
		SimpleDateFormat startDateFormatter = null;
		SimpleDateFormat endDateFormatter = null;
		if (startDate.indexOf("/") == -1) {
			startDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			startDateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		}
		if (endDate.indexOf("/") == -1) {
			endDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			endDateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		}
		try {
			Date date1 = startDateFormatter.parse(startDate);
			Date date2 = endDateFormatter.parse(endDate);
			Long time = date2.getTime() - date1.getTime();
			day = time / (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return day.intValue() + 1;
	}


}
