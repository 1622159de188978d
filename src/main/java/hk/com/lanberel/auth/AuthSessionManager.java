/*
 * Holds the state of the password and second-OTP flows in one shared instance and turns PINs into
 * RSA-encrypted blocks. The pre-auth reply supplies the session id, public key and random code
 * through the setters. encryptPin or encryptChangePin then encrypts the random code with the PIN
 * or PINs and passes the result to the registered AuthResponseListener. Every setter turns null
 * into "", so the getters never return null. reset clears the flow fields between attempts.
 */
package hk.com.lanberel.auth;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * State of the password and second-factor flows (change password, first login, second OTP): the
 * pre-auth end-to-end session, the passwords typed so far and the encrypted PIN blocks sent to
 * the server. PINs are encrypted with the RSA public key of the pre-auth reply.
 */
public class AuthSessionManager {

    /** Receives the encrypted PIN blocks. */
    public interface AuthResponseListener {
        /**
         * Gets the base64 block built by encryptPin, or "" when the public key or text could not
         * be encrypted.
         */
        void onEncryptPinForAM(String encryptedPin);

        /** "e2ee session id,encrypted old and new PIN" */
        void onEcryptChangePinForAM(String encryptedChangePin);

        void onMessageReceived(String message);
    }

    /**
     * Created on first getInstance; that method is synchronized, so concurrent first calls still
     * share one object.
     */
    private static AuthSessionManager instance;

    /**
     * Only one listener is held: setCallback replaces the previous one, and while it is null the
     * encrypted results are built and then dropped.
     */
    private AuthResponseListener callback;

    private String e2ee_sid = "";
    private String public_key = "";
    private String random_code = "";
    private String posang_client_acc_code = "";
    private String loginPwd = "";
    private String oldPassword = "";
    private String newPassword = "";
    private String confirmNewPassword = "";
    private String encryptChangePinForAM_oldAndNew = "";
    private String encryptChangePinForAM_confirm = "";
    private String encryptPinForAM = "";
    /**
     * These second-OTP flags are strings that start as "N", and reset puts them back to "N" rather
     * than "".
     */
    private String secondOTPBackpress = "N";
    private String secondOTPWrongPassword = "N";
    private String secondOTPWrongPasswordError = "";
    /**
     * reset leaves otp_success and isFirstLogin unchanged, so they keep their values across
     * password flows.
     */
    private String otp_success = "N";
    private String isFirstLogin = "";

    public static synchronized AuthSessionManager getInstance() {
        if (instance == null) {
            instance = new AuthSessionManager();
        }
        return instance;
    }

    public void setCallback(AuthResponseListener callback) {
        this.callback = callback;
    }

    /** Encrypts the random code and a PIN; the result goes to onEncryptPinForAM. */
    public void encryptPin(String sid, String publicKey, String randomCode, String pin) {
        // The random code comes first, then '|' and the PIN: random code "R1" with PIN "1234"
        // encrypts "R1|1234"; sid plays no part in this block.
        String encrypted = encryptBlock(publicKey, randomCode + "|" + pin);
        if (callback != null) {
            callback.onEncryptPinForAM(encrypted);
        }
    }

    /** Encrypts the random code with the old and new PIN; the result goes to onEcryptChangePinForAM. */
    public void encryptChangePin(String sid, String publicKey, String randomCode, String oldPin, String newPin) {
        // The session id stays in clear text before the comma, so sid "S9" gives "S9," followed by
        // the base64 block; on failure the result is just "S9,".
        String encrypted = sid + "," + encryptBlock(publicKey, randomCode + "|" + oldPin + "|" + newPin);
        if (callback != null) {
            callback.onEcryptChangePinForAM(encrypted);
        }
    }

    public void encryptPinForAM(String sid, String publicKey, String randomCode, String pin) {
        encryptPin(sid, publicKey, randomCode, pin);
    }

    public void encryptChangePinForAM(String sid, String publicKey, String randomCode, String oldPin, String newPin) {
        encryptChangePin(sid, publicKey, randomCode, oldPin, newPin);
    }

    /** RSA (PKCS#1) with the base64 X.509 public key, as base64; "" when the key is unusable. */
    private static String encryptBlock(String publicKey, String text) {
        try {
            // The key must be base64 of an X.509 SubjectPublicKeyInfo; bad base64 or a key that is
            // not RSA throws, and the catch below handles it.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding limits the text to the key length in bytes minus 11, which is
            // 245 bytes for a 2048-bit key; longer PIN text throws and gives "".
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
            // Callers cannot tell a failed encryption from an empty result except by this ""
            // value.
            return "";
        }
    }

    /** Clears everything a password flow left behind. */
    public void reset() {
        // Leaves posang_client_acc_code, loginPwd, otp_success, isFirstLogin and the callback as
        // they are; only the per-attempt fields and flags are cleared.
        e2ee_sid = "";
        public_key = "";
        random_code = "";
        oldPassword = "";
        newPassword = "";
        confirmNewPassword = "";
        encryptChangePinForAM_oldAndNew = "";
        encryptChangePinForAM_confirm = "";
        encryptPinForAM = "";
        secondOTPBackpress = "N";
        secondOTPWrongPassword = "N";
        secondOTPWrongPasswordError = "";
    }

    public String getE2ee_sid() {
        return e2ee_sid;
    }

    public void setE2ee_sid(String e2ee_sid) {
        this.e2ee_sid = nz(e2ee_sid);
    }

    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(String public_key) {
        this.public_key = nz(public_key);
    }

    public String getRandom_code() {
        return random_code;
    }

    public void setRandom_code(String random_code) {
        this.random_code = nz(random_code);
    }

    public String getPosang_client_acc_code() {
        return posang_client_acc_code;
    }

    public void setPosang_client_acc_code(String posang_client_acc_code) {
        this.posang_client_acc_code = nz(posang_client_acc_code);
    }

    /** The password the user logged in with. */
    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = nz(loginPwd);
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = nz(oldPassword);
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = nz(newPassword);
    }

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    public void setConfirmNewPassword(String confirmNewPassword) {
        this.confirmNewPassword = nz(confirmNewPassword);
    }

    public String getEncryptChangePinForAM_oldAndNew() {
        return encryptChangePinForAM_oldAndNew;
    }

    public void setEncryptChangePinForAM_oldAndNew(String value) {
        this.encryptChangePinForAM_oldAndNew = nz(value);
    }

    public String getEncryptChangePinForAM_confirm() {
        return encryptChangePinForAM_confirm;
    }

    public void setEncryptChangePinForAM_confirm(String value) {
        this.encryptChangePinForAM_confirm = nz(value);
    }

    public void setEncryptPinForAM(String value) {
        this.encryptPinForAM = nz(value);
    }

    public String getSecondOTPBackpress() {
        return secondOTPBackpress;
    }

    public void setSecondOTPBackpress(String value) {
        this.secondOTPBackpress = nz(value);
    }

    public String getSecondOTPWrongPassword() {
        return secondOTPWrongPassword;
    }

    public void setSecondOTPWrongPassword(String value) {
        this.secondOTPWrongPassword = nz(value);
    }

    public String getSecondOTPWrongPasswordError() {
        return secondOTPWrongPasswordError;
    }

    public void setSecondOTPWrongPasswordError(String value) {
        this.secondOTPWrongPasswordError = nz(value);
    }

    public void setOtp_success(String value) {
        this.otp_success = nz(value);
    }

    public void setIsFirstLogin(String value) {
        this.isFirstLogin = nz(value);
    }

    /**
     * Shared by every setter so that stored fields hold "" instead of null.
     */
    private static String nz(String value) {
        return value == null ? "" : value;
    }

}
