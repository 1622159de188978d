/*
 * Keeps one process-wide watchlist of exchange and product codes. When DzhiEntitlementManager
 * holds an entitlement, reads return the in-memory model that parseWatchlistFromJson fills from
 * the web settings JSON, and every save also sends the list as JSON through
 * PriceFeedManager.SaveSettingTask. In both modes saveWatchlistModel then writes the model as XML
 * into the default SharedPreferences under the key from getWatchlistKey. Add, remove and clear
 * each load the list, change it and save it. watchlistToJson builds on the JSON last given to
 * parseWatchlistFromJson, so that parse should run first for the server's market layout to be
 * kept.
 */
package hk.com.lanberel.util;

import android.content.SharedPreferences;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistModel;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

import common.util.debug.log.DebugLog;

public class WatchlistManager
{
	/**
	 * Created eagerly when the class loads; the private constructor means getInstance is the only
	 * way to reach it.
	 */
	private static final WatchlistManager instance = new WatchlistManager();
	/**
	 * Joined with the list id and the application key suffix in getWatchlistKey to form the
	 * preferences key.
	 */
	public static String watchlistKeyPrefix = DebugLog.prefixedKey(new StringBuilder(), ".watchlist_");
	public static String defaultWatchlistId = "1";
	
	/**
	 * Only a threshold for the "max length exceeded" alert; adding is not refused when it is
	 * reached.
	 */
	private int maxCount = 20;
	/**
	 * The last JSON passed to parseWatchlistFromJson; watchlistToJson edits this same object in
	 * place, so it holds the latest sent lists after a save.
	 */
	private JSONObject cachedJson = null;
	/**
	 * Web-backed list returned by loadWatchlist while an entitlement exists; its item list is
	 * replaced on every parseWatchlistFromJson call.
	 */
	public WatchlistModel watchlistModel = new WatchlistModel();
	
	private WatchlistManager()
	{
		// The Simple XML Persister turns WatchlistModel into the XML string stored in preferences
		// and reads it back.
		this.serializer = new Persister();
	}
	
	public static WatchlistManager getInstance() {
		return instance;
	}
	
	public Persister serializer;
	/**
	 * For list id "1" the key is the prefix, then "1", then the application's keySuffix; with
	 * prefixLoginIdToKey set it becomes "<login id>_" in front of that, so each login gets its own
	 * stored list.
	 */
	private String getWatchlistKey(String watchlistId) {
		
		String key = WatchlistManager.watchlistKeyPrefix + watchlistId + ExtendedApplication.getInstance().keySuffix;
		if (ExtendedApplication.prefixLoginIdToKey) {
			key = String.format("%s_%s", SessionManager.getInstance().get__phillip_login_id(), key);
		}
		return key;
	}
	
	/**
	 * Returns the list for a preferences key, and never returns null: with no stored data or on
	 * any failure it returns a freshly emptied model.
	 */
	public WatchlistModel loadWatchlist(String key) {
		
		try{

            // In the entitled branch the key argument is not used; a settings fetch is requested
            // and the in-memory model is returned as it stands when this returns.
            if(DzhiEntitlementManager.getInstance().entitlement != null) {
                PriceFeedManager.getInstance().getUserSettingFromWebApi();
                return getModelFromWeb();
                
            } else {
            
                SharedPreferences sharedPreferences = AppPreferences.store.getDefaultSharedPreferences();
                
                WatchlistModel watchlistModel;
                String watchlistXml = sharedPreferences.getString(key, null);
                if (watchlistXml != null) {
                    watchlistModel = this.serializer.read(WatchlistModel.class, watchlistXml);
                    
                } else {
                    // No XML stored under this key yet, so an empty list is created instead of
                    // passing null to the serializer.
                    watchlistModel  = new WatchlistModel();
                    watchlistModel.initEmpty();
                }
                return watchlistModel;
            }

		}catch (Throwable e) {
			// Malformed XML or any other failure also ends here; the stored string is left as it
			// is, so the next load fails the same way until a save overwrites it.
			e.printStackTrace();
			WatchlistModel emptyWatchlist = new WatchlistModel();
			emptyWatchlist.initEmpty();
			return emptyWatchlist;
		}
	}
	
	public boolean isProductInWatchlist(String exchangeCode, String productCode) {
		
		return isProductInWatchlistByKey(exchangeCode, productCode, getWatchlistKey(defaultWatchlistId));	
	}
    public ArrayList<String> getExchangeInWatchlist() {

        ArrayList<String> exchangeInWatchList = getWatchList().getExchange();


        // Sorts, in place, the list that getExchange returns, giving exchanges in alphabetical
        // order.
        Collections.sort(exchangeInWatchList);
        return exchangeInWatchList;
    }
    public WatchlistModel getModelFromWeb()
    {
        return watchlistModel;
    }

	public WatchlistModel getWatchList() {

		
		return loadWatchlist(getWatchlistKey(defaultWatchlistId));
	}

    public void setMaxCount(int max)
    {
        maxCount = max;
    }
	
	public WatchlistModel getWatchlistByExchange(String exchangeCode) {
		 
		try {
			WatchlistModel model = getWatchList();
			
			return model.filterProductByExchange(exchangeCode);
			
		}
		catch (Throwable e) {
			
			// Any failure in loading or filtering gives an empty model rather than an exception.
			WatchlistModel model = new WatchlistModel();
			
			model.initEmpty();
			
			return model;
		}
	}
	
	public boolean removeProductFromWatchlist(String exchangeCode, String productCode) {
        return removeProductFromWatchlistKey(exchangeCode, productCode, getWatchlistKey(defaultWatchlistId));
    }
	
	public boolean isProductInWatchlistByKey(String exchangeCode, String productCode, String watchlistkey) {
		
		// Loads the list again on each call, so the answer reflects the latest save under that
		// key.
		WatchlistModel model = loadWatchlist(watchlistkey);
		
		return model.productExist(exchangeCode, productCode);
	}
	
	public boolean addProductToWatchlist(String exchangeCode, String productCode) {
		
		WatchlistModel model = loadWatchlist(getWatchlistKey(defaultWatchlistId));
		
		// The boolean from addProduct is not checked here, unlike in addProductToWatchlistKey, so
		// no "added before" alert is shown and the save still runs.
		model.addProduct(exchangeCode, productCode, null, null);
		
		// The check comes after the add: with maxCount 20 and 19 items, adding the 20th shows the
		// alert, and the list is still saved below.
		if (model.item.size() >= this.maxCount) {
			String length_exceeded_alert = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_max_length_exceeded), this.maxCount);
			AppUtils.instance.showAlert(ExtendedApplication.getCurrentContext(), length_exceeded_alert);
		}
		
		if (saveWatchlistModel(model, getWatchlistKey(defaultWatchlistId))) {
			return true;
		}
		else {
			String failed_alert = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_added_to_watchlist_failed), productCode);
			AppUtils.instance.showAlert(ExtendedApplication.getCurrentContext(), failed_alert);
			
			return false;
		}
	}
	
	public boolean addProductWithInfo(String exchangeCode, String productCode, String exchange_name, String product_name) {
		
		return this.addProductToWatchlistKey(exchangeCode, productCode, exchange_name, product_name, getWatchlistKey(defaultWatchlistId));
	}
	
	public boolean addProductToDefaultWatchlist(String exchangeCode, String productCode) {
		
		return addProductToWatchlistKey(exchangeCode, productCode, null, null, getWatchlistKey(defaultWatchlistId));
	}

	/**
	 * Adds a product from the quote screen with its name; the quote fields are not stored.
	 */
	public boolean addStock(String exchangeCode, String productCode, String productName, String quoteFields) {
		return addProductWithInfo(exchangeCode, productCode, null, productName);
	}

	public boolean addStockCode(String exchangeCode, String productCode) {
		return addProductToDefaultWatchlist(exchangeCode, productCode);
	}
	
	/**
	 * Shared add path: shows one alert for each outcome (already present, saved, or save failed),
	 * plus the size alert when the count is reached.
	 */
	private boolean addProductToWatchlistKey(String exchangeCode, String productCode, String exchange_name, String product_name, String key) {
		
		String y = DebugLog.builderOf("----addToWatchlist|| : ", exchangeCode, " ", productCode, " ").append(exchange_name).append(" ").append(product_name).toString();
		
		WatchlistModel model = loadWatchlist(key);
		
		// A false result is treated as the product already being in the list; nothing is saved.
		if (!model.addProduct(exchangeCode, productCode, exchange_name, product_name)) {
			y = DebugLog.builderOf("----addToWatchlist : failed ", exchangeCode, " ", productCode, " ").append(key).toString();
			
			String alert_product_exist = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_added_to_watchlist_before), productCode);
			AppUtils.instance.showAlert(ExtendedApplication.getCurrentContext(), alert_product_exist);
			
			return false;
		}
		
		if (model.item.size() >= this.maxCount) {
			String length_exceeded_alert = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_max_length_exceeded), this.maxCount);
			AppUtils.instance.showAlert(ExtendedApplication.getCurrentContext(), length_exceeded_alert);
		}
		
		// Only a committed write counts as success and shows the success alert.
		if (saveWatchlistModel(model, key)) {
			String alert_add_success = "";
			alert_add_success = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_added_to_watchlist_success), productCode);
			AppUtils.instance.showAlert(ExtendedApplication.getCurrentContext(), alert_add_success);
			return true;
		}
		else {
            y = DebugLog.builderOf("----addToWatchlist : failed 1 ", exchangeCode, " ", productCode, " ").append(key).toString();
			String alert_add_failed = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_added_to_watchlist_failed), productCode);
			AppUtils.instance.showAlert(ExtendedApplication.getCurrentContext(), alert_add_failed);
			
			return false;
		}
	}

	public boolean removeProductFromWatchlistKey(String exchangeCode, String productCode, String key) {
		
		WatchlistModel model = loadWatchlist(key);
		
		// Nothing is written when the product was not found; false is returned.
		if (model.deleteProduct(exchangeCode, productCode)) {
			return saveWatchlistModel(model, key);	
		}
		else {
			return false;	
		}
	}
	
	/**
	 * Replaces or merges the whole default list from the given entries and sends the web settings
	 * before the local save.
	 */
	public boolean saveWatchlistItems(ArrayList<WatchlistEntryModel> items) {
		WatchlistModel model = new WatchlistModel();
		model.item = items;
		
		boolean _return = false;
		try {
			JSONObject json = watchlistToJson(watchlistModel);
			String str = json.toString();
			String s = "saveWatchlist: " + str;

			new PriceFeedManager.SaveSettingTask().execute(str);

			WatchlistModel existingModel = getWatchList();

			// Equal counts mean the same products, perhaps reordered, so the given order replaces
			// the stored one; e.g. 5 stored and 6 given means the two are merged with
			// mergeProduct.
			if(existingModel.item.size() == model.item.size()) {
				_return = saveWatchlistModel(model, getWatchlistKey(defaultWatchlistId));
			} else {
				_return = saveWatchlistModel(existingModel.mergeProduct(model), getWatchlistKey(defaultWatchlistId));
			}

		} catch(Throwable e) {
			e.printStackTrace();
			// After any failure the given items are saved as they are, without merging.
			_return = saveWatchlistModel(model, getWatchlistKey(defaultWatchlistId));
		}
		
		return _return;
	}
	/**
	 * With an entitlement the list is first sent as JSON, then it is always written to
	 * preferences; the return value reflects only the preferences commit.
	 */
	private boolean saveWatchlistModel(WatchlistModel model, String key) {


        if(DzhiEntitlementManager.getInstance().entitlement != null) {



            JSONObject json = watchlistToJson(model);

            String str = json.toString();
            String s = "saveWatchlist: " + str;


            new PriceFeedManager.SaveSettingTask().execute(str);


            // After 300 ms the list is loaded again, which while entitled asks the web API for the
            // user settings once more.
            hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
                @Override
                public void run() {

                    WatchlistModel wm2 =getWatchList();
                }
            }, 300L);
        }
		try {
			SharedPreferences sharedPreferences = AppPreferences.store.getDefaultSharedPreferences();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            String StringWatchlistModel;
			// The XML is produced into a byte buffer and decoded as UTF-8 to get the stored
			// string.
			serializer.write(model, outstream);
			StringWatchlistModel = outstream.toString("UTF-8");
			editor.putString(key, StringWatchlistModel);
			
			outstream.close();
			// commit writes synchronously and reports success, which is passed back to callers for
			// their alerts.
			boolean commited = editor.commit();
			return commited;
		}
		catch (Exception e) {
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Deletes every product in the response from the default list and saves once at the end.
	 */
	public boolean removeProductsFromWatchlist(product_lite_response profileLiteReponse) {
		
		try {
			WatchlistModel model = getWatchList();
			
			if (profileLiteReponse != null && profileLiteReponse.products != null) {
				
				for (int i = 0; i < profileLiteReponse.products.size(); i++) {
					product_lite_response_product item = profileLiteReponse.products.get(i);
					model.deleteProduct(item.exchange_code, item.product_code);
				}
				return saveWatchlistModel(model, getWatchlistKey(defaultWatchlistId));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}	
		// With a null response or null product list nothing is changed or saved, and true is
		// returned.
		return true;
	}
	
	public boolean clearWatchlist() {
		
		try {
			WatchlistModel model = getWatchList();
			// Empties the loaded model rather than building a new one, then saves it over the
			// stored list.
			model.initEmpty();
			
			return saveWatchlistModel(model, getWatchlistKey(defaultWatchlistId));
			
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

	}
	
	
	/**
	 * Rebuilds the in-memory list from settings JSON shaped as market name to an array whose first
	 * object holds a "product_id" array of "EXCHANGE:CODE" strings, and keeps the JSON for
	 * watchlistToJson.
	 */
	public WatchlistModel parseWatchlistFromJson(JSONObject entireJson) {

        cachedJson = entireJson;
		
		Iterator<String> iter = entireJson.keys();
		watchlistModel.item = new ArrayList<WatchlistEntryModel>();
		
		while (iter.hasNext()) {
			
			String k = iter.next();
			try {
				JSONArray o = entireJson.getJSONArray(k);
				// Only the first object of each market's array is read; a market whose shape does
				// not match is skipped through the JSONException catch.
				JSONObject d = o.getJSONObject(0);
				
				JSONArray product_Id = d.getJSONArray("product_id");
				if (product_Id != null) {
					int arraySize = product_Id.length();
					
					for (int i=0; i<arraySize; i++) {
						String item = product_Id.optString(i);
						WatchlistEntryModel model = new WatchlistEntryModel();
						
						// "HKEX:00005" gives exchange_code "HKEX" and product_code "00005"; an id
						// without a colon is still added, with both codes left null.
						if (item.contains(":")) {
							String[] itemComponent = item.split(":");
							model.exchange_code = itemComponent[0];
							model.product_code = itemComponent[1];
						}
						watchlistModel.item.add(model);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return watchlistModel;
	}
	
	/**
	 * Writes the given model into the cached settings JSON, keeping each market's other fields,
	 * and returns that object for SaveSettingTask.
	 */
	public JSONObject watchlistToJson(WatchlistModel watchlistModel) {

        JSONObject combinedJson = null;
        JSONArray newArray;
        JSONObject newObj;

        try {
            // This is the same object as cachedJson, not a copy, so the changes below also change
            // the cache.
            combinedJson = this.cachedJson;
        } catch(Exception ignored) {}

        if(combinedJson == null) {
            combinedJson = new JSONObject();
        }

        // First empties every market's product list, so a market whose entries were all removed is
        // sent with an empty "product_id" array.
        Iterator<String> marketKeys = combinedJson.keys();
        while(marketKeys.hasNext()) {
            JSONArray marketArray = combinedJson.optJSONArray(marketKeys.next());
            JSONObject marketObj = marketArray == null ? null : marketArray.optJSONObject(0);
            if(marketObj != null && marketObj.has("product_id")) {
                try {
                    marketObj.put("product_id", new JSONArray());
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        newArray = new JSONArray();
        newObj = new JSONObject();

        StringBuilder exchangePool = new StringBuilder();

        String exchangeKey = "";

        // Entries are grouped by market: "HKEX", or "CN" for SHA/SZA
        for(WatchlistEntryModel entry : watchlistModel.item) {

            if(entry.exchange_code == null) {
                continue;
            }

            String productId = (entry.exchange_code + ":" + entry.product_code).trim();

            // HKEX entries go to the "HKEX" array and SHA or SZA entries to "CN"; a missing array
            // is created and attached to the JSON.
            if(entry.exchange_code.equals("HKEX")) {
                try {
                    newArray = combinedJson.getJSONArray("HKEX");
                } catch(Exception e) {
                    newArray = new JSONArray();
                    try {
                        combinedJson.put("HKEX", newArray);
                    } catch(Exception e1) {e1.printStackTrace();}
                }
                exchangeKey = "HKEX";
            } else if(entry.exchange_code.equals("SHA") || entry.exchange_code.equals("SZA")) {
                try {
                    newArray = combinedJson.getJSONArray("CN");
                } catch(Exception e) {
                    newArray = new JSONArray();
                    try {
                        combinedJson.put("CN", newArray);
                    } catch(Exception e1) {e1.printStackTrace();}
                }
                exchangeKey = "CN";
            }

            JSONObject post;

            try {
                // Products are kept in the first object of the market array, created if the array
                // is empty.
                post = newArray.getJSONObject(0);
            } catch(JSONException e) {
                post = new JSONObject();
                newArray.put(post);
            }

            StringBuilder key = new StringBuilder();

            StringBuilder randomKey = new StringBuilder();

            // Builds eight characters drawn from the 62 letters and digits, then "_" and the
            // current timestamp; a new key is written for each entry, so the last one written to a
            // market is kept.
            for(int i=0; i<8; i++) {

                String validChars = DebugLog.newBuilder("ABCDEFGHIJKLMNOPQRSTUVWXYZ").append("ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase()).append("0123456789").toString();
                randomKey.append(validChars.charAt(new Random().nextInt(validChars.length())));
            }

            key.append(randomKey.toString()).append("_").append(new Timestamp(System.currentTimeMillis()).toString());

            try {
                post.put("key", key.toString());
            } catch(JSONException e) {
                e.printStackTrace();
            }

            String n = "Default";

            // Keeps the existing list name; when it is missing, "Default" stays as the name
            // written back.
            try {
                n = post.getString("watchListName");
            } catch(JSONException e) {
                e.printStackTrace();
            }

            try {
                post.put("watchListName", n);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            JSONArray newPostArray = new JSONArray();

            // The first entry of each market resets its product list
            if(!exchangePool.toString().contains(exchangeKey)) {
                // exchangePool records markets already reset in this call, e.g. "|HKEX|CN", so
                // later entries of the same market add to the fresh array.
                try {
                    post.put("product_id", newPostArray);
                    exchangePool.append("|" + exchangeKey);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray productArray;

            try {
                productArray = post.getJSONArray("product_id");
            } catch(JSONException e) {

                productArray = new JSONArray();
                try {
                    post.put("product_id", productArray);
                } catch(JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Scans the market's products so the same "EXCHANGE:CODE" id is never added twice.
            boolean existed = false;

            try {
                for(int i=0; i<productArray.length(); i++) {

                    String productID = productArray.getString(i);


                    if(productID.equals(productId)) {
                        existed = true;
                        break;
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            String s = "Existed: " + existed;

            if(!existed) {
                productArray.put(productId);
            }

            try {
                // Marks the object with its market key, "HKEX" or "CN".
                post.put("exchange", exchangeKey);
            } catch(JSONException e) {
                e.printStackTrace();
            }

        }

        StringBuilder buffer = DebugLog.newBuilder("jsonObject: ");

        buffer.append(combinedJson.toString());

        String whole = buffer.toString();


        // When a parse has run, this is the cachedJson object itself, now holding the updated
        // lists.
        return combinedJson;
	}
}
