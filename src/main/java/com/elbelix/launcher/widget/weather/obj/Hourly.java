/*
 * One hourly forecast entry: its time in epoch seconds, main readings and weather conditions.
 */
package com.elbelix.launcher.widget.weather.obj;

import java.util.ArrayList;

public class Hourly {

	private float pop = 0;

	private long dt = 0;
	private Main main = new Main();
	private ArrayList<Weather> weather = new ArrayList<>();

	public Hourly(long dt, Main main, ArrayList<Weather> weather) {
		this.dt = dt;
		this.main = main;
		this.weather = weather;
	}

	/**
	 * pop is held as a fraction, so 0.35 returns 35, truncated by the int cast.
	 */
	public int getPop() {
		return (int) (pop * 100);
	}

	public ArrayList<Weather> getWeather() {
		return weather;
	}

	public long getDt() {
		return dt;
	}


	public Main getMain() {
		return main;
	}
}
