package com.elbelix.smartbra.weather;

public class WeatherInfo {

	/*
	 * citycode; //城市编码 city; //城市名称 pinyin; //pinyin ,拼音 weather; //当前天气情况
	 * temp; //当前天气温度 WS; //风速 WD; //风向 sunrise; //日出时间 sunset; // 日落时间 longitude;
	 * //城市中心经度 latitude; // 城市中心维度 altitude; // 城市中心海拔 time; // 发布该信息时的时间 date; //
	 * 发布信息时的日期
	 */

	public String citycode;
	public String city;
	public String pinyin;
	public String weather;
	public String temp;
	public String h_tmp;
	public String l_tmp;
	public String WS;
	public String WD;
	public String sunrise;
	public String sunset;
	/**
	 * Unlike the String fields, which stay null when unset, these doubles default to 0.0.
	 */
	public double longitude;
	public double latitude;
	public String altitude;
	public String time;
	public String date;
	public String postCode;

}
