/*
 * Builds the unregister payload. Format 102 sends a bare "DA=" with no code; any other format
 * sends an UNREGISTER variant followed by the code, checking useLE before delayed. isValid does
 * not call setMessageTimeout. PriceSubscriber reacts to any message of this type by unsubscribing
 * every instance, whatever its code.
 */
package hk.com.lanberel.price;

public class UnregisterMessage extends PriceMessage {

    private String codeString="";
    private boolean useLE = false;
    private boolean delayed = false;

    @Override
    public boolean isValid() {
        StringBuilder sb = new StringBuilder();

        if (messageFormat == 102)
        {
            sb.append("DA=");
        } else {
            if (useLE) {
                sb.append("UNREGISTER_LE=");
            } else if (delayed) {
                sb.append("UNREGISTER_DLY=");
            } else {
                sb.append("UNREGISTER=");
            }
            sb.append(codeString);
        }

        byteContent = sb.toString().getBytes();

        updateByteHeader();
        return true;
    }

    public String getCodePrefix() {
        try {
            // Returns the part before the first colon only when the code contains a colon; for
            // example, "HK:700" gives "HK". An empty code yields a single part, so the method
            // returns null.
            String[] ss = codeString.split("\\:");
            if (ss.length > 1) {
                return ss[0];
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCodeString() {
        return codeString;
    }


    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public void setUseLE(boolean useLE) {
        this.useLE = useLE;
    }

    @Override
    public UnregisterMessage copy() {
        return new UnregisterMessage(this);
    }

    public UnregisterMessage() {

    }

    public UnregisterMessage(UnregisterMessage o) {
        super(o);
        this.codeString = o.codeString;
        this.useLE = o.useLE;
        this.delayed = o.delayed;
    }

}
