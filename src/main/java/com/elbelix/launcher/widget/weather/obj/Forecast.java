/*
 * Holds a weather forecast made of a time-zone offset in seconds, daily and hourly entries stamped
 * in epoch seconds, and a timestamp, and toString serialises it to JSON with Gson. init removes
 * entries that have already passed from the front of both lists, so it relies on them being sorted
 * by time. getHourly and getDaily then return new filtered lists and leave the stored ones
 * unchanged.
 */
package com.elbelix.launcher.widget.weather.obj;

import android.text.format.DateFormat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Forecast {

	private int timeZone = 0;
	private ArrayList<Daily> dailies = new ArrayList<>();
	private ArrayList<Hourly> hourlies = new ArrayList<>();
	private long dt = 0;

	public void init(){
		long time = System.currentTimeMillis()/1000;
		// The loop stops at the first entry still in the future, so past entries after it stay in
		// an unsorted list. An exception from any entry also ends the loop.
		while (hourlies.size()>0){
			try {
				if (time >= hourlies.get(0).getDt()) hourlies.remove(0);
				else break;
			}catch (Exception ignored){
				break;
			}
		}
		while (dailies.size()>0){
			try {
				if (time >= dailies.get(0).getDt()) dailies.remove(0);
				else break;
			}catch (Exception ignored){
				break;
			}
		}

	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public ArrayList<Daily> getDailies() {
		if (dailies == null) dailies = new ArrayList<>();
		return dailies;
	}

	public ArrayList<Hourly> getHourlies() {
		if (hourlies == null) hourlies = new ArrayList<>();
		return hourlies;
	}

	public ArrayList<Hourly> getHourly(){
		ArrayList<Hourly> hourly = new ArrayList<>();
		// Keeps entries up to 24 hours ahead: a current time of 1000 gives a cutoff of 87400
		// seconds.
		long tomorrow = System.currentTimeMillis()/1000+86400;
		for (Hourly entry : hourlies) {
			if (entry.getDt() <=tomorrow) hourly.add(entry);
		}
		return hourly;
	}

	public ArrayList<Daily> getDaily(){
		ArrayList<Daily> daily = new ArrayList<>();
		// Skips every entry whose date, in the forecast's offset zone, matches today's date, which
		// leaves today out.
		String date = getTime(new SimpleTimeZone(getTimeZone()*1000, "GMT"), System.currentTimeMillis(), "yyyy-MM-dd");
		for (Daily entry : dailies) {
				if (!getTime(new SimpleTimeZone(getTimeZone()*1000, "GMT"), entry.getDt()*1000, "yyyy-MM-dd").equals(date))
					daily.add(entry);
		}
		return daily;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public static String getTime(TimeZone timeZone, long timestamp, String format){
		Calendar c = Calendar.getInstance(timeZone, Locale.ENGLISH);
		c.setTimeInMillis(timestamp);
		return DateFormat.format(format, c).toString();
	}
}
