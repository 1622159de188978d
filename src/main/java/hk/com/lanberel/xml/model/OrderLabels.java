/*
 * Maps order-side flags and status codes to display text. side and status each match their input
 * against fixed codes and, on a match, ask text for the localized resource string, passing the raw
 * code as the fallback. A null input yields an empty string, and an unmatched code is returned as
 * given.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppLanguage;

/**
 * Display texts of the order rows: "B"/"S" become the localized buy/sell words and order
 * status codes the localized status names. Unknown codes are shown as they came.
 */
public final class OrderLabels {

	private OrderLabels() {
	}

	public static String side(String bsFlag) {
		if ("B".equals(bsFlag)) {
			return text(R.string.orderhistory_buy_text, bsFlag);
		} else if ("S".equals(bsFlag)) {
			return text(R.string.orderhistory_sell_text, bsFlag);
		}
		return bsFlag == null ? "" : bsFlag;
	}

	public static String status(String status) {
		if (status == null) {
			return "";
		}
		// The null check above is needed because switching on a null String throws.
		switch (status) {
		case "NEW":
			return text(R.string.orderhistory_filter_new, status);
		case "WA":
			return text(R.string.orderhistory_filter_wa, status);
		case "PRO":
			return text(R.string.orderhistory_filter_pro, status);
		case "Q":
			return text(R.string.orderhistory_filter_q, status);
		case "PEX":
			return text(R.string.orderhistory_filter_pex, status);
		case "FEX":
			return text(R.string.orderhistory_filter_fex, status);
		case "CAN":
			return text(R.string.orderhistory_filter_can, status);
		case "REJ":
			return text(R.string.orderhistory_filter_rej, status);
		default:
			return status;
		}
	}

	/**
	 * A lookup that throws or returns null falls back to the raw code, so a non-null code always
	 * yields non-null text.
	 */
	private static String text(int resId, String fallback) {
		try {
			String s = AppLanguage.getInstance().getStringResource(resId);
			return s == null ? fallback : s;
		} catch (Throwable t) {
			return fallback;
		}
	}
}
