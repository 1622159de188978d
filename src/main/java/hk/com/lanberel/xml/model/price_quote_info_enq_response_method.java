/*
 * Holds market-data connection details from a "method" XML element and builds a login URL from
 * them. The URL is the connection info followed by "?ac=" and an auth code. The auth code is made
 * by joining broker code, login and password, adding a clock-offset timestamp, padding, encrypting
 * with the key from the user settings, then encoding through PpsDataBuilder. Each builder returns
 * null if a needed part is missing or the encryption throws.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.PpsDataBuilder;
import hk.com.lanberel.price.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "method", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class price_quote_info_enq_response_method extends XMLApiResponseMessage {
	public String md_brokercode = null;
	public String md_exchange_code = null;

	public String md_iv_distributor_id = null;

	public String md_iv_conn_info = null;
	public String md_mob_conn_info = null;
	public String md_login = null;
	public String md_password = null;
	public String md_offset_time = null;
	public String md_ivcode = null;
	public String md_gts_acc = null;

	public String md_brokername = null;

	public String getDZHILoginBaseURL() {
		if (md_iv_conn_info != null) {
			String s = String.format("%s?ac=", md_iv_conn_info);
			return s;
		}

		return null;
	}

	public String getDZHILoginURL() {
		String baseURL = getDZHILoginBaseURL();
		String authCode = getDZHIQuoteLoginWebServiceAuthCode();

		// Both parts must be present; a null md_iv_conn_info or md_login gives null.
		if ((baseURL != null) && (authCode != null)) {
			String url = String.format("%s%s", baseURL, authCode);
			return url;
		}
		return null;
	}

	public String getDZHIQuoteLoginWebServiceAuthCode() {

		String md_login = this.md_login;
		String md_passowrd = this.md_password;
		if (md_login != null) {

			String secretKey = SessionManager.getInstance().getUserSetting().QuoteMeterSecretKey;

			// The final field is empty, so the string ends in "|" and the timestamp appended below
			// follows it directly.
			String loginData = String.format("%s|%s|%s|%s|%s", this.md_brokercode, md_login, md_passowrd, "1", "");
			int offsetTime = 0;
			try {
				// md_offset_time is a number of seconds added to the device clock; if it is null
				// or not an integer, the offset stays 0.
				offsetTime = Integer.parseInt(this.md_offset_time);
			} catch (Throwable t) {

			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
			// The timestamp is always taken in the GMT+8 zone, whatever the device's own time
			// zone.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			Date date = new Date(System.currentTimeMillis() + (offsetTime * 1000));
			String formattedDate = formatter.format(date);
			loginData = loginData + formattedDate;
			// Pad with spaces to a multiple of 8 characters
			int blankLength = 8 - (loginData.length() % 8);
			for (int i = 0; i < blankLength; i++) {
				loginData = loginData + " ";
			}
			try {
				byte[] encryptedData = PpsDataBuilder.getInstance().encrypt(loginData.getBytes("UTF-8"), secretKey);
				String s = PpsDataBuilder.getInstance().encode(encryptedData);
				return s;

			} catch (Throwable t) {
			}

		}

		return null;

	}

	public String password() {
		return this.md_password;
	}

	public String username() {
		return this.md_login;
	}

	@Override
	public void validate() {
		String message = "XMLApiResponseMessage " + String.valueOf(price_quote_info_enq_response_method.class);
	}

}
