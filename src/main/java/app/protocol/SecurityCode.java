/*
 * Identifies a security by an integer type and a code string, with an 8-byte wire form: two type
 * bytes low byte first, then six code bytes. Instances come from a "type-code" string, from
 * separate parts, or from a buffer. When ClientConfig's code filter is on, every path except the
 * string constructor passes the code through ThemeUtils.normalizeCode with the current type.
 * Futures-option codes are not stored as text; they are looked up in the shared codeCache by the
 * hex of their six bytes.
 */
package app.protocol;

import app.theme.util.ThemeUtils;
import client.config.ClientConfig;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 证券代码
 */

public class SecurityCode implements app.protocol.SizedElement, Serializable {
    private int codeType;
    private String code;
    /**
     * Keys are the 12-character lowercase hex of six code bytes; a key missing from the map leaves
     * the decoded code null.
     */
    public static Map<String, String> codeCache = new ConcurrentHashMap();

    public SecurityCode() {
    }

    public int maskCodeType(int mask) {
        return this.codeType & mask;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            SecurityCode other = (SecurityCode) obj;
            // With a null code only the other code is checked and the types are ignored; otherwise
            // both code and type must match.
            if (this.code == null) {
                if (other.code != null) {
                    return false;
                }
            } else if (!this.code.equals(other.code) || this.codeType != other.getCodeType()) {
                return false;
            }

            return true;
        }
    }

    public String getCode() {
        return this.code;
    }

    public int getCodeType() {
        return this.codeType;
    }

    /**
     * Kind is the low byte of the type, so 0x1101 gives 0x01.
     */
    public int getKind() {
        return this.codeType & 255;
    }

    public int getMarket() {
        // 61440 is 0xF000, so the market keeps only the top nibble; 0x1101 gives 0x1000.
        return this.maskCodeType(61440);
    }

    public int hashCode() {
        // Hashes only the code, which stays consistent with equals because equal instances always
        // share a code.
        int result = 31 + (this.code == null ? 0 : this.code.hashCode());
        return result;
    }

    public boolean isFuturesOptionMarket() {
        // Compares the whole high byte, so 0x7301 matches but 0x7001 does not.
        int market = this.codeType & 0xff00;
        return market == 0x7300 || market == 0x7400 || market == 0x7500 || market == 0x7600;
    }

    public void setCode(String code) {
        this.code = code;
        if (ClientConfig.getInstance().isOpenCodeFilter()) {
            code = ThemeUtils.normalizeCode(code, this.codeType);
            this.code = code;
        }

    }

    public void setCodeType(short codeType) {
        // Re-normalizes the existing code with the new type, so calling setCode before setCodeType
        // leaves the code normalized with the final type.
        this.codeType = codeType;
        if (ClientConfig.getInstance().isOpenCodeFilter()) {
            String normalizedCode = ThemeUtils.normalizeCode(this.code, codeType);
            this.code = normalizedCode;
        }

    }

    /**
     * 由 "类型-代码" 形式的字符串构造，类型无法解析时取 4353
     */
    public SecurityCode(String securityStr) {
        if (securityStr != null) {
            // Only the first two dash-separated parts are used. "0x1101-XYZ" gives type 4353,
            // "17-XYZ" parses decimal 17, and a blank or unparsable type falls back to 4353; with
            // fewer than two parts both fields stay default.
            String[] imsArray = securityStr.split("-");
            if (imsArray != null && imsArray.length >= 2) {
                this.code = imsArray[1];
                String kind = imsArray[0];
                int codeType = 4353;
                if (kind != null && kind.trim().length() != 0) {
                    kind = kind.trim().toLowerCase(Locale.US);
                    if (kind.length() != 0 && !kind.equals("0x")) {
                        try {
                            if (kind.startsWith("0x")) {
                                codeType = Integer.parseInt(kind.substring(2), 16);
                            } else {
                                codeType = Integer.parseInt(kind);
                            }
                        } catch (Exception e) {
                            codeType = 4353;
                        }
                    }
                }

                this.codeType = codeType;
            }
        }
    }

    public boolean isSameCode(SecurityCode other) {
        // Same rule as equals without the class check; other must not be null.
        if (this.code == null) {
            return other.getCode() == null;
        } else {
            return this.code.equals(other.getCode()) && this.codeType == other.getCodeType();
        }
    }

    public SecurityCode(String code, int codeType) {
        this.code = code;
        this.codeType = codeType;
        if (ClientConfig.getInstance().isOpenCodeFilter()) {
            String normalizedCode = ThemeUtils.normalizeCode(code, codeType);
            this.code = normalizedCode;
        }

    }

    public SecurityCode(byte[] data, int index) {
        if (data != null && data.length >= index + 8) {
            // data[index + 1] * 256 is sign-extended, so the result is masked to 16 bits; bytes
            // 0x01, 0xF0 give -4095, masked to 0xF001.
            this.codeType = data[index] & 255 | data[index + 1] * 256;
            this.codeType &= 65535;
            int pos = index + 2;
            // The futures-option test runs first because types 0x73xx to 0x76xx also have top
            // nibble 7 and would otherwise be read as an int.
            if (this.isFuturesOptionMarket()) {
                byte[] bytes = new byte[6];
                System.arraycopy(data, pos, bytes, 0, bytes.length);
                this.code = codeCache.get(this.bytesToHexString(bytes));
            } else if (0x7000 == (this.codeType & 0xf000)) {
                // Other 0x7xxx types carry the code as a 4-byte integer rendered in decimal.
                this.code = String.valueOf(ThemeUtils.readInt(data, pos));
            } else {
                // Otherwise the six bytes are platform-charset text, cut at the first NUL
                // character.
                this.code = new String(data, pos, 6);
                int index2 = this.code.indexOf(0);
                if (index2 >= 0) {
                    this.code = this.code.substring(0, index2);
                }
            }

            if (ClientConfig.getInstance().isOpenCodeFilter()) {
                this.code = ThemeUtils.normalizeCode(this.code, this.codeType);
            }
        }

    }

    private String bytesToHexString(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");

            for (int i = 0; i < bytes.length; ++i) {
                // Each byte is masked to 0–255 and zero-padded to two hex digits, so six bytes
                // give twelve characters.
                int v = bytes[i] & 255;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }

                stringBuilder.append(hv);
            }

            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    public int getLength() {
        // Two type bytes plus six code bytes.
        return 8;
    }

}
