/*
 * Static helpers for the Android client. They cover text normalization and checks, rounding,
 * formatting numbers with magnitude units, density conversion, local IP lookup, reading a bundled
 * keystore asset, app_type checks, bit-mask and market checks, and one shared alert dialog. Static
 * fields read the Application's resources and files directory when the class loads, so
 * CommonApplication.init must run first. The app-type checks also need AppContext.init, and
 * showAlert always does its UI work on the main thread.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import app.common.CommonApplication;
import app.config.AppContext;
import common.util.debug.log.DebugLog;
import app.protocol.SecurityCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

public class CommonUtil {
	public static String toHalfWidth(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		char c[] = text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 becomes a plain space, and chars strictly between 65280
			// and 65375 shift down by 65248, so full-width 'Ａ' (65313) becomes 'A' (65). All other
			// chars are kept, and null or empty input gives "".
			if (c[i] == 12288) {
				// 空格
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);// 差距
			}
		}
		return new String(c);
	}

	/**
	 * These remember the dialog that showAlert last opened and the Context it was opened with, so
	 * a repeat call for the same context while that dialog still shows is ignored.
	 */
	static AlertDialog alertDialog = null;
	static Context alertContext = null;

	/**
	 * Whitespace-only text counts as empty, so "  " gives true.
	 */
	public static boolean isEmptyText(String text) {
		return (text == null || text.trim().equals(""));
	}

	public static boolean isInteger(String str) {
		if (str == null || str.length() <= 0 || str.equals("-")) {
			return false;
		}
		byte[] bytes = str.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			// A '-' is accepted only at index 0, and every other byte must be an ASCII digit. So
			// "-12" passes, while "1-2", "+5" and "1.0" fail.
			if (i != 0 || (bytes[i] != '-')) {
				if (bytes[i] < '0' || bytes[i] > '9') {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * This runs at class load. Before CommonApplication.init, getApplication throws, which
	 * surfaces as ExceptionInInitializerError, and later uses of CommonUtil then fail too.
	 */
	private static Resources resources = CommonApplication.getApplication()
			.getResources();
	static String fontPath = CommonApplication.getApplication().getFilesDir()
			.getAbsolutePath() + File.separator;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 获取_width的值
	 */
	public static int getWidth() {
		return 1000;
	}

	/**
	 * 获取_height的值
	 */
	public static int getHeight() {
		return 1000;
	}

	/**
	 * 屏幕的密度
	 */
	public static float getDensity() {
		return resources.getDisplayMetrics().density;
	}

	/**
	 * 获取本机第一个非回环的ip地址
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr
						.hasMoreElements();) {
					InetAddress inetAddress = ipAddr.nextElement();
					// Returns the first non-loopback address in enumeration order, which can be
					// IPv6 or link-local. Null means none was found or the interfaces could not be
					// listed.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			DebugLog.log("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	private static byte[] readStream(InputStream inputStream) {
		// Copies the input in 100-byte chunks until read returns -1, and gives null on
		// IOException. Only the output buffer is closed here; the caller closes inputStream.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		int len = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			return bout.toByteArray();
		} catch (IOException e) {
			DebugLog.log("HSEXCEPTION", e.getMessage());
		} finally {
			try {
				bout.close();
			} catch (IOException e) {
				DebugLog.log("HSEXCEPTION", e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 获取licence
	 */
	public static byte[] getLicenseBytes() {
		byte[] license = new byte[100];
		return license;
	}

	/**
	 * 读取 assets 中的 tt.bks
	 * 
	 * @return 文件的字节内容，读取失败时为 null
	 */
	public static byte[] getSSLBytes() {
		InputStream is;
		byte[] sslKey = null;
		try {
			is = resources.getAssets().open("tt.bks");
			// A failed open or a failed read both leave the result null. After an open, the stream
			// is closed whatever the read returned.
			sslKey = readStream(is);

			try {
				is.close();
			} catch (IOException e) {
				DebugLog.log("HSEXCEPTION", e.getMessage());
			}
		} catch (IOException e) {
			DebugLog.log("HSEXCEPTION", e.getMessage());
		}
		return sslKey;
	}

	/**
	 * 是否是 htzq 版本
	 */
	public static boolean isHTZQ() {
		// Each app-type check is an exact, case-sensitive match on the app_type config value, and
		// it throws NullPointerException if AppContext.init has not run.
		if (AppContext.getInstance().getAppType().equals("htzq")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是 ajzq 版本
	 */
	public static boolean isAJZQ() {
		if (AppContext.getInstance().getAppType().equals("ajzq")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是 zxzq 版本
	 */
	public static boolean isZXZQ() {
		if (AppContext.getInstance().getAppType().equals("zxzq")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是 sxzq 版本
	 */
	public static boolean isSXZQ() {
		if (AppContext.getInstance().getAppType().equals("sxzq")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是 xsdzq 版本
	 */
	public static boolean isXSD() {
		if (AppContext.getInstance().getAppType().equals("xsdzq")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是 sczq 版本
	 */
	public static boolean isSCZQ() {
		if (AppContext.getInstance().getAppType().equals("sczq")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是港股通版本
	 */
	public static boolean isHKTrade() {
		if (AppContext.getInstance().getAppType().equals("hk")) {
			return true;
		}
		return false;
	}

	/**
	 * The getters return these shared instances rather than copies, so a pattern change made by
	 * one caller is seen by every later caller.
	 */
	private static final DecimalFormat twoDecimalFormat = new DecimalFormat(
			"0.00");
	private static final DecimalFormat onePointFormat = new DecimalFormat(
			"0.0");

	public static DecimalFormat getOnePointDecimalFormat() {
		return onePointFormat;
	}

	public static DecimalFormat getPersentDecimalFormat() {
		return twoDecimalFormat;
	}

	public static boolean isMask16384(int k) {
		// Only bits 12–15 of k take part. For example, 16400 & 61440 = 16384 gives true, while
		// 20480 & 61440 = 20480 gives false.
		if (16384 == (k & 61440)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isMask8960(int k) {
		// Only bits 8–15 of k take part, so 9000 & 0xFF00 = 8960 gives true.
		if (8960 == (k & 0xFF00)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMask28672(int k) {
		// Uses the same bits as isMask16384, so 28690 & 61440 = 28672 gives true.
		if (28672 == (k & 61440)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 市场类型是否为 8192
	 */
	public static boolean isMarketType8192(SecurityCode sc) {
		// A null code gives false instead of throwing.
		return (sc != null && 8192 == sc.getMarket());
	}
	/**
	 * 市场类型是否为 16384
	 */
	public static boolean isMarketType16384(SecurityCode sc) {
		return (sc != null && 16384 == sc.getMarket());
	}

	/**
	 * 返回dp对应的px数值（四舍五入）
	 * 
	 * @param dp
	 */
	public static int dpToPx(float dp) {
		float scale = resources.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive halves up: dp 3 at density 1.5 gives 4.5
		// + 0.5, which is 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 返回dp对应的px数值
	 * 
	 * @param dp
	 */
	public static float dpToPxFloat(float dp) {
		float scale = resources.getDisplayMetrics().density;
		return dp * scale;
	}

	public static boolean isNearZero(float f) {
		// Both bounds are exclusive, so exactly ±0.00001 is not treated as zero.
		return f < 0.00001f && f > -0.00001f;
	}

	public static String formatPercent(double percent) {
		// The pattern multiplies by 100, so 0.1234 gives "12.34%".
		return percentFormat.format(percent);
	}

	private static DecimalFormat percentFormat = new DecimalFormat("0.00%");

	public static double roundScale(double value, int scale) {
		try {
			// new BigDecimal(double) keeps the exact binary value. So roundScale(2.675, 2) gives
			// 2.67, because 2.675 is stored slightly below that. NaN or infinite input throws here
			// and the method returns 0.
			BigDecimal b = new BigDecimal(value);
			return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatNumber(String value, int scale) {
		String number = value;
		String unit = "";
		// Scientific notation is first rewritten as a plain decimal with eight fraction digits, so
		// that the position of '.' found below counts integer digits.
		if (number.contains("E") || number.contains("e")) {
			DecimalFormat formatBig_1 = new DecimalFormat("0.00000000");
			number = DebugLog.newBuilder("")
					.append(
							formatBig_1.format(new BigDecimal(number)))
					.toString();
		}
		// Values ending in '-' are returned unchanged. A null value already throws
		// NullPointerException at contains above.
		if (!number.endsWith("-")) {
			long param = 10000;
			int index = number.indexOf(".");
			if (index < 0) {
				index = number.length();
			}
			// index is the number of chars before '.'. For example, "123456.78" has 6, so it is
			// divided by 10000 and, with scale 2, becomes "12.35" plus the first unit. Fewer than
			// 5 chars forces scale 0 with no unit, 9 to 11 chars divides by 10^8, and 12 or more
			// divides by 10^11.
			if (index < 5) {
				param = 1;
				scale = 0;
			} else if (index < 9) {
				param = 10000;
				unit = '\u4E07'+"";
			} else if (index < 12) {
				param = 100000000;
				unit  = '\u4EBF'+"";
			} else {
				param = 100000000000L;
				unit  = ('\u5343'+"" + '\u4EBF');
			}
			// If parsing fails, the text stays as it was but still goes to appendUnit with the
			// chosen unit.
			try {
				double D = Double.parseDouble(number);
				D = D / param;
				number = String.format("%." + scale + "f", D);
			} catch (Exception e) {
			}
			number = DebugLog.appendUnit(number, unit);
		}
		return number;
	}

	public static void showAlert(final Context context, final String message) {
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// A dialog is built only when none is recorded, the recorded one is no longer
					// showing, or the context differs from the one it was opened with. Otherwise
					// the call is dropped, so repeated messages do not stack.
					if (alertDialog == null || !alertDialog.isShowing()
							|| alertContext != context) {
						// A null context shows nothing.
						if (context == null) {
							return;
						}
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								context)
								.setTitle("提示")
								.setMessage(message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialog = null;
												if (alertDialog != null
														&& alertDialog
																.isShowing()) {
													alertDialog.dismiss();
												}
												alertDialog = null;
												alertContext = null;
											}
										});
						// Back press cannot close the dialog, so OK is the normal way out, and its
						// handler clears the shared fields.
						builder.setCancelable(false);
						alertDialog = builder.show();
						alertContext = context;
					}
				} catch (WindowManager.BadTokenException e) {
					// 有可能传入的context为只有一个OnCreate，尚未创立Window。在某些手机上会出现异常。
					DebugLog.log("HSEXCEPTION", e.getMessage());
				}
			}
		};
		// On the main thread the runnable runs at once. From any other thread it is posted to the
		// main looper and runs later, after showAlert has returned.
		if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
