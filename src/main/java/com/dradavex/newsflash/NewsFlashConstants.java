/*
 * Holds the base addresses for fetching ads, downloading assets and sending reports.
 */
package com.dradavex.newsflash;

public class NewsFlashConstants {
	
	public static String baseURL = "https://api.adservice.example/prod/native/ad";
	
	public static String assetURL = "https://assets.adservice.example/";
	
	public static String reportingURL = "https://api.adservice.example/prod/native/report";
	

}
