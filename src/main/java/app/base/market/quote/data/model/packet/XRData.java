package app.base.market.quote.data.model.packet;

/** Ex-rights (除权) data of a security, as KLineView.setXRData takes it; the view reads none of it. */
public class XRData {
}
