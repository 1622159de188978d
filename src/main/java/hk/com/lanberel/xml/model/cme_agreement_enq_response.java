package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to cme_agreement_enq: which CME agreements (4A, 7) the client still has to accept.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cme_agreement_enq_response extends XMLApiResponseMessage {
    public String prompt_4a;
    public String prompt_7;

    public boolean shouldPromptForAcceptAgreement4A() {
        return "Y".equals(prompt_4a);
    }

    public boolean shouldPromptForAcceptAgreement7() {
        return "Y".equals(prompt_7);
    }

}
