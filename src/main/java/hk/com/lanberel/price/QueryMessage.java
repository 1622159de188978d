/*
 * Builds a query payload with a timeout of 8. Format 102 gives "SI=" followed by the code. Any
 * other format gives "REQUEST=" followed by the code, user code and usage type joined by colons;
 * for example, code "HK:700", user "U1" and type 3 give "REQUEST=HK:700:U1:3". A code that was
 * never set is written as "null". getCodePrefix returns the text before the first colon, or null
 * when there is none. The copy constructor carries the three fields over with the superclass
 * state.
 */
package hk.com.lanberel.price;

public class QueryMessage extends PriceMessage {

    private String codeString;
    private String userCode;
    private int usageType;

    @Override
    public boolean isValid() {
        setMessageTimeout(8);
        StringBuilder sb = new StringBuilder();

        if (messageFormat == 102)
        {
            sb.append("SI=");
            sb.append(codeString);
        } else {
            sb.append("REQUEST=");
            sb.append(codeString);
            sb.append(String.format(":%s:%d", userCode, usageType));
        }

        byteContent = sb.toString().getBytes();

        updateByteHeader();
        return true;
    }

    public String getCodePrefix() {
        try {
            // A null code throws NullPointerException here; it is caught and printed, and the
            // method returns null.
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

    public void setUsageType(int usageType) {
        this.usageType = usageType;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public QueryMessage() {

    }

    @Override
    public QueryMessage copy() {
        return new QueryMessage(this);
    }

    public QueryMessage(QueryMessage o) {
        super(o);
        this.codeString = o.codeString;
        this.userCode = o.userCode;
        this.usageType = o.usageType;
    }
}
