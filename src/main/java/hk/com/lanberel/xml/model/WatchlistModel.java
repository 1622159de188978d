package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A stored watchlist (Simple XML, kept in the preferences by WatchlistManager): products in the
 * order the user keeps them.
 */
@Root(name = "watchlist", strict = false)
public class WatchlistModel {

	@ElementList(inline = true, entry = "item", required = false)
	public ArrayList<WatchlistEntryModel> item = new ArrayList<WatchlistEntryModel>();

	public void initEmpty() {
		item = new ArrayList<WatchlistEntryModel>();
	}

	private WatchlistEntryModel find(String exchangeCode, String productCode) {
		if (item == null) {
			initEmpty();
		}
		for (WatchlistEntryModel entry : item) {
			if (entry.exchange_code != null && entry.exchange_code.equals(exchangeCode)
					&& entry.product_code != null && entry.product_code.equals(productCode)) {
				return entry;
			}
		}
		return null;
	}

	public boolean productExist(String exchangeCode, String productCode) {
		return find(exchangeCode, productCode) != null;
	}

	/**
	 * Appends the product; false when it is already in the list.
	 */
	public boolean addProduct(String exchangeCode, String productCode, String exchangeName, String productName) {
		if (productExist(exchangeCode, productCode)) {
			return false;
		}
		item.add(new WatchlistEntryModel(exchangeCode, productCode, exchangeName, productName));
		return true;
	}

	public boolean deleteProduct(String exchangeCode, String productCode) {
		WatchlistEntryModel entry = find(exchangeCode, productCode);
		return entry != null && item.remove(entry);
	}

	/**
	 * The entries of one exchange, in list order (the same entry objects).
	 */
	public WatchlistModel filterProductByExchange(String exchangeCode) {
		WatchlistModel model = new WatchlistModel();
		for (WatchlistEntryModel entry : item) {
			if (exchangeCode != null && exchangeCode.equals(entry.exchange_code)) {
				model.item.add(entry);
			}
		}
		return model;
	}

	/**
	 * The exchanges in the list, each once, in order of first appearance.
	 */
	public ArrayList<String> getExchange() {
		ArrayList<String> exchanges = new ArrayList<String>();
		for (WatchlistEntryModel entry : item) {
			if (entry.exchange_code != null && !exchanges.contains(entry.exchange_code)) {
				exchanges.add(entry.exchange_code);
			}
		}
		return exchanges;
	}

	/**
	 * The given entries, in their order, replace this list's entries of the same exchanges; the
	 * entries of other exchanges follow unchanged. Returns this model.
	 */
	public WatchlistModel mergeProduct(WatchlistModel other) {
		ArrayList<String> exchanges = other.getExchange();
		ArrayList<WatchlistEntryModel> merged = new ArrayList<WatchlistEntryModel>(other.item);
		for (WatchlistEntryModel entry : item) {
			if (!exchanges.contains(entry.exchange_code)) {
				merged.add(entry);
			}
		}
		item = merged;
		return this;
	}
}
