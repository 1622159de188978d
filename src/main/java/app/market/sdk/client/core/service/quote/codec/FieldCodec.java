package app.market.sdk.client.core.service.quote.codec;

import app.protocol.OptionInfo;
import app.theme.util.ThemeUtils;

/**
 * Decodes the tagged fields of a record table (little-endian). Tag 1 (name) is a byte length and
 * that many bytes of text; tag 117 (option info) is an OptionInfo, a 2-byte length and that many
 * bytes; every other tag is a number: 4 bytes in mode 1, 8 bytes in mode 2 (the local mode of the
 * SH/SZ markets under protocol 64).
 */
public final class FieldCodec {
    public static final byte TAG_NAME = 1;
    public static final byte TAG_OPTION_INFO = 117;

    private static byte mode = 1;

    private FieldCodec() {
    }

    /** Set before each record; it applies to the following decode and size calls. */
    public static void setMode(byte value) {
        mode = value;
    }

    /** The value of the field at pos: String, OptionInfo, Integer (mode 1) or Long (mode 2). */
    public static Object decode(byte tag, byte[] data, int pos) {
        checkRoom(data, pos, size(tag, data, pos));
        switch (tag) {
            case TAG_NAME:
                return new String(data, pos + 1, data[pos] & 0xff);
            case TAG_OPTION_INFO:
                return new OptionInfo(data, pos);
            default:
                if (mode == 2) {
                    return ((long) ThemeUtils.readInt(data, pos + 4) << 32) | (ThemeUtils.readInt(data, pos) & 0xffffffffL);
                }
                return ThemeUtils.readInt(data, pos);
        }
    }

    /** Bytes the field at pos takes. */
    public static int size(byte tag, byte[] data, int pos) {
        switch (tag) {
            case TAG_NAME:
                checkRoom(data, pos, 1);
                return 1 + (data[pos] & 0xff);
            case TAG_OPTION_INFO:
                checkRoom(data, pos, 2);
                return 2 + Math.max(0, ThemeUtils.readShort(data, pos));
            default:
                return mode == 2 ? 8 : 4;
        }
    }

    private static void checkRoom(byte[] data, int pos, int length) {
        if (pos < 0 || pos + length > data.length) {
            throw new IllegalArgumentException("field of " + length + " bytes at " + pos + " runs past " + data.length);
        }
    }
}
