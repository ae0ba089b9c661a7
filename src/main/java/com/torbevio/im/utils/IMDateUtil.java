/*
 * Formats message and service times for display. The relative labels rest on daysFromToday, which
 * compares calendar days at local midnight, and isThisYear, which compares formatted years; the
 * remaining methods parse timestamps or apply fixed patterns.
 */
package com.torbevio.im.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示
 */
public class IMDateUtil {

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/**
	 * 相邻两条消息相隔超过这个时间才显示时间标题
	 */
	private static final long TIME_TITLE_INTERVAL = 5 * MINUTE;

	private static String format(String pattern, Date date) {
		// A fresh SimpleDateFormat per call, since that class is not safe to share between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 与今天相差的天数，昨天为-1，明天为1
	 */
	private static int daysFromToday(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		for (Calendar c : new Calendar[]{day, today}) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Rounding absorbs daylight-saving shifts, where two midnights may be 23 or 25 hours
		// apart: -23/24 rounds to -1.
		return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (double) DAY);
	}

	private static boolean isThisYear(Date date) {
		return format("yyyy", date).equals(format("yyyy", new Date()));
	}

	public static Date getDate(Long time) {
		return new Date(time);
	}

	/**
	 * 聊天中的时间标题：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String getTimeDiffDesc(Date date) {
		if (date == null) {
			return "";
		}
		int days = daysFromToday(date);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == -1) {
			return "昨天 " + format("HH:mm", date);
		}
		return format(isThisYear(date) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", date);
	}

	/**
	 * 问答的时间："刚刚"、"x分钟前"、"x小时前"，更早为日期
	 */
	public static String getAnswerTimeDisplay(Date date) {
		if (date == null) {
			return "";
		}
		// A future date gives a negative diff and shows as 刚刚; a diff of 150000 ms gives 150000 /
		// 60000 = 2, so 2分钟前.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		return format(isThisYear(date) ? "MM-dd HH:mm" : "yyyy-MM-dd", date);
	}

	/**
	 * 会话列表中最后一条消息的时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd"；0 为空
	 */
	public static String getChatTime(long time) {
		if (time <= 0) {
			return "";
		}
		Date date = new Date(time);
		int days = daysFromToday(date);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == -1) {
			return "昨天";
		}
		return format(isThisYear(date) ? "MM-dd" : "yyyy-MM-dd", date);
	}

	/**
	 * 昨天、今天、明天、后天用中文，其他日期返回 "1"
	 */
	public static String getDateToCH(long time) {
		switch (daysFromToday(new Date(time))) {
			case -1:
				return "昨天";
			case 0:
				return "今天";
			case 1:
				return "明天";
			case 2:
				return "后天";
			default:
				return "1";
		}
	}

	public static String getStartDate(Date date) {
		return format("yyyy-MM-dd HH:mm", date);
	}

	public static String getEndDate(Date date) {
		return format("HH:mm", date);
	}

	/**
	 * 时长，秒数转为 "mm:ss"，一小时以上为 "HH:mm:ss"
	 */
	public static String getTime(String seconds) {
		long total;
		try {
			// Null or non-numeric input lands in the catch and gives 00:00.
			total = Long.parseLong(seconds.trim());
		} catch (Exception e) {
			return "00:00";
		}
		// 3725 s gives h=1, m=2, s=5, so 01:02:05; 125 s gives 02:05.
		long h = total / 3600;
		long m = total % 3600 / 60;
		long s = total % 60;
		return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 或毫秒数转为毫秒，不能解析时为当前时间
	 */
	public static long getTimeStamp(String time) {
		Date date = TimeStamp2Date(time);
		return date == null ? System.currentTimeMillis() : date.getTime();
	}

	/**
	 * 毫秒数或 "yyyy-MM-dd HH:mm:ss" 转为时间，不能解析时为null
	 */
	public static Date TimeStamp2Date(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Digits are tried first as milliseconds; only a NumberFormatException leads on to the
			// date pattern.
			return new Date(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			try {
				// Parsing uses the device's time zone, so the same string maps to different
				// instants on differently zoned devices.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time.trim());
			} catch (Exception ex) {
				return null;
			}
		}
	}

	/**
	 * 服务剩余时间，如 "剩余1天3小时"、"剩余2小时5分钟"；已过为 "已到期"
	 */
	public static String getServiceTimeLeft(long now, Date end) {
		if (end == null) {
			return "";
		}
		long left = end.getTime() - now;
		if (left <= 0) {
			return "已到期";
		}
		if (left >= DAY) {
			// Minutes are dropped once a day remains: 90,000,000 ms is one day plus 3,600,000 ms,
			// so 剩余1天1小时.
			return "剩余" + left / DAY + "天" + left % DAY / HOUR + "小时";
		}
		// Under a minute left shows 剩余0小时0分钟 rather than 已到期.
		return "剩余" + left / HOUR + "小时" + left % HOUR / MINUTE + "分钟";
	}

	/**
	 * 第一条消息，或与上一条相隔超过5分钟时显示时间
	 */
	public static boolean needDisplayTime(Date prev, Date current) {
		// A gap of exactly five minutes shows no title; current must be non-null whenever prev is.
		return prev == null || current.getTime() - prev.getTime() > TIME_TITLE_INTERVAL;
	}
}
