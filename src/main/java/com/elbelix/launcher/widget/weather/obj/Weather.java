/*
 * Describes one weather condition and maps its icon code to an image, either a remote URL built
 * from a template or a bundled drawable resource. The background getters return fixed resources
 * whatever the condition.
 */
package com.elbelix.launcher.widget.weather.obj;

import com.melvitia.dogwowcutegraytheme.one.R;

public class Weather {
	private String id;
	private String main;
	private String description;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Puts the icon code in place of the template's placeholder. A null icon throws, because
	 * replace rejects a null replacement.
	 */
	public String getIconString() {
		return "http://openweathermap.org/img/wn/xxxxxx@2x.png".replace("xxxxxx", icon);
	}

	public int getIcon() {
		// Switching on a null icon throws NullPointerException, and any code not listed falls back
		// to the 02d drawable.
		switch (icon) {
			case "01d":
				return R.drawable.weather_01d;
			case "01n":
				return R.drawable.weather_01n;
			case "02d":
				return R.drawable.weather_02d;
			case "02n":
				return R.drawable.weather_02n;
			case "03d":
				return R.drawable.weather_03d;
			case "03n":
				return R.drawable.weather_03n;
			case "04d":
				return R.drawable.weather_04d;
			case "04n":
				return R.drawable.weather_04n;
			case "09d":
				return R.drawable.weather_09d;
			case "09n":
				return R.drawable.weather_09n;
			case "10d":
				return R.drawable.weather_10d;
			case "10n":
				return R.drawable.weather_10n;
			case "11d":
				return R.drawable.weather_11d;
			case "11n":
				return R.drawable.weather_11n;
			case "13d":
				return R.drawable.weather_13d;
			case "13n":
				return R.drawable.weather_13n;
			case "50d":
				return R.drawable.weather_50d;
			case "50n":
				return R.drawable.weather_50n;
			default:
				return R.drawable.weather_02d;
		}
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns the same resource for every condition and ignores the icon.
	 */
	public int getBG(){
		return R.drawable.transparent;
	}

	public int getBGImage(){
		return R.drawable.ic_launcher;
	}

	public int getBGImageSmall(){
		return R.drawable.ic_launcher;
	}
}
