package app.base.market.quote.data.model.packet.xr;

import app.base.market.quote.data.model.packet.XRData;

/** Ex-rights data of a Hong Kong security (KLineView.setXRHKData). */
public class XRHKData extends XRData {
}
