package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.models.AHStock;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The A/H pairs known to the app: a company's HKEX (H share) code and its Shanghai/Shenzhen
 * (A share) code. The pairs are learnt from the AH-shares list each time it is loaded.
 */
public class AHMapping {

	private static final AHMapping INSTANCE = new AHMapping();

	private final ConcurrentHashMap<String, String> hToA = new ConcurrentHashMap<String, String>();
	private final ConcurrentHashMap<String, String> aToH = new ConcurrentHashMap<String, String>();

	public static AHMapping getInstance() {
		return INSTANCE;
	}

	/**
	 * Records the pairs of an AH-shares list; rows missing either code are skipped.
	 */
	public void update(List<AHStock> stocks) {
		if (stocks == null) {
			return;
		}
		for (AHStock stock : stocks) {
			String h = stock.gethCode();
			String a = stock.getaCode();
			if (h != null && h.length() > 0 && a != null && a.length() > 0) {
				hToA.put(h, a);
				aToH.put(a, h);
			}
		}
	}

	/**
	 * The A-share code paired with an HKEX code, or null when the code has no A share.
	 */
	public String shaProductCode(String hkexCode) {
		return hkexCode == null ? null : hToA.get(hkexCode);
	}

	/**
	 * The HKEX code paired with an A-share code, or null when the code has no H share.
	 */
	public String hkexProductCode(String shaCode) {
		return shaCode == null ? null : aToH.get(shaCode);
	}
}
