package hk.com.lanberel;

import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.user_setting_response;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the encrypted data strings sent to the outside services (PPS payment, DZHI quote
 * meter) and the auth codes of the market-data web services. The cipher is Blowfish in ECB mode
 * without padding, keyed by the UTF-8 bytes of the key: callers pad the plain text with spaces
 * to a multiple of 8 bytes. encode gives upper-case hexadecimal.
 */
public class PpsDataBuilder {

    private static final PpsDataBuilder instance = new PpsDataBuilder();

    public static PpsDataBuilder getInstance() {
        return instance;
    }

    private PpsDataBuilder() {
    }

    /** Encrypts data, a multiple of 8 bytes long, with key. */
    public byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return cipher.doFinal(data);
    }

    public String encode(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The PPS payment data: "merchantId|clientId|ccy|amount|lang|yyyyMMddHHmmss" (GMT+8), padded,
     * encrypted with the merchant password and encoded, after the merchant id and a '-':
     * "M001-4F1A...". Null when the password cannot key the cipher.
     */
    public String buildData(String merchantId, String merchantPassword, String clientId, String ccy,
                            String amount, String lang) {
        String plain = String.format("%s|%s|%s|%s|%s|%s", merchantId, clientId, ccy, amount, lang, gmt8Timestamp());
        try {
            return merchantId + "-" + encode(encrypt(padToBlock(plain), merchantPassword));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The market-data (FD) web service token, which the price feed keeps in the user setting.
     */
    public String getLanberelWebServiceAuthCode() {
        try {
            String token = SessionManager.getInstance().getUserSetting().LanberelFDServiceV2Token();
            return token == null ? "" : token;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The quote meter auth code: "siteCode|userCode|yyyyMMddHHmmss" (GMT+8), padded, encrypted with
     * the quote meter secret key and encoded.
     */
    public String getNVQuoteWebServiceAuthCode() throws GeneralSecurityException {
        user_setting_response setting = SessionManager.getInstance().getUserSetting();
        String plain = String.format("%s|%s|%s", setting.QuoteMeterSiteCode,
                SessionManager.getInstance().getUserCode(), gmt8Timestamp());
        return encode(encrypt(padToBlock(plain), setting.QuoteMeterSecretKey));
    }

    /** The language parameter of the web services: en, tc or sc. */
    public String getLanberelWebServiceLanguage() {
        return AppLanguage.getInstance().getXMLMessageLanguageKeyForRedirection();
    }

    private static byte[] padToBlock(String plain) {
        StringBuilder padded = new StringBuilder(plain);
        int length = plain.getBytes(StandardCharsets.UTF_8).length;
        for (int i = 0; i < 8 - length % 8; i++) {
            padded.append(' ');
        }
        return padded.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String gmt8Timestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return formatter.format(new Date());
    }
}
