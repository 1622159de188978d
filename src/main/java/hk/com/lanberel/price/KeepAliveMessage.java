/*
 * Builds a keep-alive payload with a timeout of 0: the fixed text "UH=01:02:03" for message format
 * 102 and "KA=API" for any other format, stored as bytes with a refreshed header.
 */
package hk.com.lanberel.price;

public class KeepAliveMessage extends PriceMessage {
    @Override
    public boolean isValid() {
        setMessageTimeout(0);
        StringBuilder sb = new StringBuilder();

        if (messageFormat == 102) {
            sb.append("UH=01:02:03");
        } else {
            sb.append("KA=API");
        }

        byteContent = sb.toString().getBytes();
        updateByteHeader();
        return true;
    }

    public KeepAliveMessage(KeepAliveMessage o) {
        super(o);
    }

    public KeepAliveMessage() {
    }

    @Override
    public KeepAliveMessage copy() {
        return new KeepAliveMessage(this);
    }
}
