// Stand-in for the voice-agent SDK's forecast request (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager.weather.api;

public class KyodoParam {
	private String mPointCode;
	private String mForecastDate;

	public void setPointCode(String pointCode) {
		mPointCode = pointCode;
	}

	public String getPointCode() {
		return mPointCode;
	}

	/** @param forecastDate "TODAY" or "TOMORROW" */
	public void setForecastDate(String forecastDate) {
		mForecastDate = forecastDate;
	}

	public String getForecastDate() {
		return mForecastDate;
	}
}
