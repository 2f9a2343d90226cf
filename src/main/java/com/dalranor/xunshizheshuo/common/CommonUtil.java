package com.dalranor.xunshizheshuo.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	public static int Dp2Px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05"; zero or less (a countdown past its end)
	 * gives "00:00:00".
	 */
	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00:00";
		}
		return twoDigits(time / 3600) + ":" + twoDigits(time % 3600 / 60) + ":" + twoDigits(time % 60);
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" time as "HH:mm:ss" when it is today, else as its day "yyyy-MM-dd".
	 * A text in another form is returned unchanged.
	 */
	public static String formatHHmmssDay(String date) {
		try {
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			if (day.format(time).equals(day.format(new Date()))) {
				return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(time);
			}
			return day.format(time);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Puts value into template with String.format and shows it in color, e.g. "还剩%s" with
	 * "00:10:00" shows "还剩00:10:00" with the time coloured.
	 */
	public static void setTextViewStringDidColor(TextView textView, String template, String value, int color) {
		String text = String.format(template, value);
		int index = text.indexOf(value);
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(color), index, index + value.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(style);
	}

	public static void setTextStringDidColor(Button button, String template, String value, int color) {
		setTextViewStringDidColor(button, template, value, color);
	}
}
