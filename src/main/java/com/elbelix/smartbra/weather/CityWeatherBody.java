/*
 * Weather reply that adds a WeatherInfo in retData to WeatherCallBack's error fields.
 */
package com.elbelix.smartbra.weather;

public class CityWeatherBody extends WeatherCallBack{
	
	public WeatherInfo retData;

}
