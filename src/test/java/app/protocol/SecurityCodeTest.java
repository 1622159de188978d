package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** SecurityCode from "type-code" text and from its 8-byte wire form (type LE + 6 code bytes). */
public class SecurityCodeTest {

    @Test
    public void hexTypeIsParsedInRadix16() {
        SecurityCode sh = new SecurityCode("0x1301-600000");
        assertEquals(0x1301, sh.getCodeType());
        assertEquals("600000", sh.getCode());
        // a-f digits used to fail and fall back to 4353
        assertEquals(0x120d, new SecurityCode("0x120D-000001").getCodeType());
    }

    @Test
    public void decimalAndUnparseableTypes() {
        assertEquals(4609, new SecurityCode("4609-000001").getCodeType());
        assertEquals(4353, new SecurityCode("abc-000001").getCodeType());
        assertNull(new SecurityCode("600000").getCode());
    }

    @Test
    public void textCodeIsCutAtNul() {
        byte[] data = {0x55, 0x03, 0x21, '0', '0', '7', '0', '0', 0};
        SecurityCode code = new SecurityCode(data, 1);
        assertEquals(0x2103, code.getCodeType());
        assertEquals(0x2000, code.getMarket());
        assertEquals(3, code.getKind());
        assertEquals("00700", code.getCode());
    }

    @Test
    public void numericAndCachedCodes() {
        // 0x7xxx markets carry the code as a little-endian int
        byte[] numeric = {0x01, 0x71, 0x40, (byte) 0xE2, 0x01, 0x00, 0, 0};
        assertEquals("123456", new SecurityCode(numeric, 0).getCode());
        // futures option markets 0x73..0x76: the six bytes in hex look up the code cache
        SecurityCode.codeCache.put("414243000000", "HSI2406C18000");
        byte[] option = {0x00, 0x73, 'A', 'B', 'C', 0, 0, 0};
        assertEquals("HSI2406C18000", new SecurityCode(option, 0).getCode());
    }

    @Test
    public void shortInputLeavesDefaults() {
        SecurityCode code = new SecurityCode("0012345".getBytes(StandardCharsets.US_ASCII), 0);
        assertNull(code.getCode());
        assertEquals(0, code.getCodeType());
        assertEquals(8, code.getLength());
    }
}
