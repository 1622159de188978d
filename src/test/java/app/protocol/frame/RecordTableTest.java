/*
 * Builds 1039 answers byte by byte and checks three things: RecordTable splits them into per-stock
 * records by the tag list, StockListRequest finds a stock's fields by tag, and short, truncated or
 * miscounted frames are refused. frame writes the head, record writes each stock, concat joins
 * them, and twoStocks gives the two-stock answer the tests share.
 */
package app.protocol.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.market.quote.StockListRequest;
import app.protocol.SecurityCode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * A 1039 answer as QuoteObjectStockView reads it: a 16-byte head, the field count at 0x10, tags
 * from 0x12 (1 name, 49 new price, 2 previous close), then records of an 8-byte code and the fields.
 */
public class RecordTableTest {

    /**
     * The type 1039 goes into bytes 0x00-0x01 low byte first, and fourteen zeros fill the head to
     * 16 bytes, so the count lands at 0x10, a zero at 0x11 and the tags from 0x12; write(int)
     * keeps only the low byte of fieldCount.
     */
    private static byte[] frame(int fieldCount, byte... tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x0F);
        out.write(0x04); // type 1039
        out.write(new byte[14], 0, 14);
        out.write(fieldCount);
        out.write(0);
        out.write(tags, 0, tags.length);
        return out.toByteArray();
    }

    /**
     * The fields follow the code in the tag order 1, 49, 2: a one-byte length with the ASCII name,
     * then the two values; Arrays.copyOf pads the code with zeros to six bytes, so "00700" gains
     * one zero.
     */
    private static byte[] record(String code, String name, int price, int prevClose) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x21); // code type 0x2103
        out.write(Arrays.copyOf(code.getBytes(StandardCharsets.US_ASCII), 6), 0, 6);
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        out.write(text.length);
        out.write(text, 0, text.length);
        writeInt(out, price);
        writeInt(out, prevClose);
        return out.toByteArray();
    }

    /**
     * Writes v low byte first, so 385600 (0x0005E240) becomes 40 E2 05 00.
     */
    private static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write(v >> (8 * i));
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] twoStocks() {
        return concat(frame(3, (byte) 1, (byte) 49, (byte) 2),
                record("00700", "TENCENT", 385600, 380000),
                record("00005", "HSBC", 62350, 61800));
    }

    @Test
    public void decodesRecordsByTag() throws Exception {
        RecordTable table = new RecordTable(twoStocks());
        assertEquals(2, table.getSize());
        // Tag 49 is second in the list 1, 49, 2, so its index is 1.
        assertEquals(1, table.indexOfTag((byte) 49));
        // 8 code bytes + 1 + 7 name bytes + 4 + 4
        assertEquals(24, table.getBeanList().get(0).getLength());
        assertEquals("00700", table.getBeanList().get(0).getCodeInfo().getCode());

        StockListRequest answer = new StockListRequest(twoStocks());
        // The lookup matches both the code and the type 0x2103 that record() wrote, and the
        // findFieldValue calls after it read the selected HSBC record.
        assertTrue(answer.selectStock(new SecurityCode("00005", 0x2103)));
        assertEquals("HSBC", answer.findFieldValue((byte) 1));
        assertEquals(62350, answer.findFieldValue((byte) 49));
        assertEquals(61800, answer.findFieldValue((byte) 2));
        assertNull(answer.findFieldValue((byte) 117));
    }

    @Test
    public void rejectsShortFrameAndBadFieldCounts() {
        // 0x11 bytes end right after the field-count byte, so neither 0x11 nor any tag is present.
        assertThrows(Exception.class, () -> new RecordTable(new byte[0x11]));
        // 100 tags cannot fit in the 3 bytes after 0x12
        assertThrows(Exception.class, () -> new RecordTable(frame(100, (byte) 1, (byte) 49, (byte) 2)));
        // 0x80 reads as a negative count
        assertThrows(Exception.class, () -> new RecordTable(frame(0x80, (byte) 1)));
    }

    @Test
    public void rejectsTruncatedRecord() {
        byte[] data = twoStocks();
        // Dropping two bytes leaves HSBC's previous close short by two bytes.
        assertThrows(Exception.class, () -> new RecordTable(Arrays.copyOf(data, data.length - 2)));
        // the request swallows the error and holds no rows
        assertEquals(0, new StockListRequest(Arrays.copyOf(data, data.length - 2)).getDataSize());
    }
}
