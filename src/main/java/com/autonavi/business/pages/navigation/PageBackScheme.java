/*
 * Holds the back-navigation scheme constants and a fixed table that maps native page schemes to
 * ajx schemes carrying a URL-encoded page path.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.Nullable;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PageBackScheme {
	/** 定位反馈页 */
	public static final String FEEDBACK_LOCATION = "xiangyuecheyyd://feedback/location";
	/** 车牌选择页 */
	public static final String CAR_SELECT = "xiangyuecheyyd://drive/vehicleSelect";
	/** 扫码页 */
	public static final String QR_SCAN = "xiangyuecheyyd://qrscan/mainView";

	public static final String AJX_SCHEME = "xiangyuecheyyd://ajx?path=";

	/**
	 * Any scheme starting with this prefix is treated as ajx, and everything after it is read as
	 * '&'-separated parameters.
	 */
	public static final String AJX_SCHEME_HEAD = "xiangyuecheyyd://ajx?";
	public static final String AJX_SCHEME_PAGEID = "xiangyuecheyyd://ajx?pageid=";

	/**
	 * Filled once in the static block; only the two entries put there resolve.
	 */
	private static Map<String, String> sScheme = new HashMap<>();
	static {
		sScheme.put(CAR_SELECT, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js"));
		sScheme.put(FEEDBACK_LOCATION, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/feedback/FeedbackLocation.page.js"));
	}

	@Nullable
	public static String getAjxSchemeByNativeScheme(String scheme) {
		if(scheme == null) {
			return null;
		}
		return sScheme.get(scheme);
	}

}
