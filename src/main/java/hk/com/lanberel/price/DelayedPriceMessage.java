/*
 * Builds the text payload for a price registration request and stores it as bytes with a refreshed
 * header. isValid chooses one of three forms: a ranking request ("EF="), the format-102 form
 * ("EI="), or a REGISTER variant. It saves the text it built as codeStringRaw, so a later
 * buildRawPayload call can send the same text again without rebuilding it. The copy constructor
 * carries every field of this class over to the copy.
 */
package hk.com.lanberel.price;

import hk.com.lanberel.util.DzhiEntitlementManager;

public class DelayedPriceMessage extends PriceMessage {

    private String codeString="";
    private String codeStringRaw="";
    private boolean useLE = false;
    private boolean delayed = false;
    private boolean rankingRequest = false;

    /**
     * Replacing ":*" with ":" before replacing ":" with ":*" puts exactly one asterisk after every
     * colon, whether or not one was already there. For example, "HK:700" becomes "HK:*700", and
     * "HK:*700" also becomes "HK:*700" instead of "HK:**700".
     */
    public String getFormattedCode()
    {
        return codeString.replace(":*",":").replace(":",":*");
    }

    /**
     * Sends codeStringRaw as it is. It holds text only after isValid or setCodeStringRaw has run;
     * before that it is the empty default, and the payload is empty.
     */
    public boolean buildRawPayload()
    {
        setMessageTimeout(8);
        StringBuilder sb = new StringBuilder();
        sb.append(codeStringRaw);

        byteContent = sb.toString().getBytes();
        updateByteHeader();
        return true;
    }

    @Override
    public boolean isValid() {
        setMessageTimeout(8);
        StringBuilder sb = new StringBuilder();

        // The ranking flag is checked before messageFormat, so a ranking request uses the "EF="
        // form under any format. Its fields are the code, 9999 and the username, separated by
        // pipes.
        if (rankingRequest)
        {
            sb.append("EF=");
            if (delayed)
                sb.append(getFormattedCode());
            else
                sb.append(codeString);
            sb.append("|9999");
            sb.append("|");
            sb.append(DzhiEntitlementManager.getInstance().getUsername());
        }

        else
        if (messageFormat == 102)
        {
            sb.append("EI=");
            // In this branch delayed is checked before useLE, so delayed wins when both are set.
            // The delayed form leaves an empty field between the two pipes, giving for example
            // "EI=HK:*700||name".
            if (delayed)
            {
                sb.append(getFormattedCode());
                sb.append("|");
                sb.append("|");
                sb.append(DzhiEntitlementManager.getInstance().getUsername());
            }
            else if (useLE)
            {
                sb.append(codeString);
                sb.append("|");
                sb.append("LITE");
            } else {
                sb.append(codeString);
            }
        } else {

            // Here useLE is checked before delayed, which is the reverse of the format-102 branch,
            // so the same flags can pick different variants depending on the format.
            if (useLE) {
                sb.append("REGISTER_LE=");
            } else if (delayed) {
                sb.append("REGISTER_DLY=");
            } else {
                sb.append("REGISTER=");
            }
            sb.append(codeString);
        }
        String log = "test : " + sb;
        // Saving the built text is what lets buildRawPayload resend this exact request later.
        setCodeStringRaw(sb.toString());
        byteContent = sb.toString().getBytes();
        updateByteHeader();
        return true;
    }

    /**
     * Returns the text before the first colon, and only when the code contains a colon; for
     * example, "HK:700" gives "HK". A code with no colon, or an empty code, returns null.
     */
    public String getCodePrefix() {
        try {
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

    public String getCodeStringRaw() {
        return codeStringRaw;
    }

    public boolean getDelayed() {
        return delayed;
    }

    public boolean isRankingRequestMessage() {
        return rankingRequest;
    }

    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }

    public void setCodeStringRaw(String codeStringRaw) {
        this.codeStringRaw = codeStringRaw;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public void setRankingRequestMessage(boolean rankingRequest) {
        this.rankingRequest = rankingRequest;
    }

    public void setUseLE(boolean useLE) {
        this.useLE = useLE;
    }

    public DelayedPriceMessage() {

    }

    @Override
    public DelayedPriceMessage copy() {
        return new DelayedPriceMessage(this);
    }

    public DelayedPriceMessage(DelayedPriceMessage o) {
        super(o);
        this.codeString = o.codeString;
        this.codeStringRaw = o.codeStringRaw;
        this.useLE = o.useLE;
        this.delayed = o.delayed;
        this.rankingRequest = o.rankingRequest;
    }
}
