/*
 * Shows the warrants (type 3) or CBBCs (type 4) tied to one stock code, as list rows that each
 * pair up to three left-side codes (calls or bulls) with three right-side codes (puts or bears). A
 * new code from setStockCode, or becoming visible, runs refreshMarketInfo, which takes one of two
 * paths chosen by an app setting. One is a direct HTTP fetch of field 204 or 205. The other is a
 * RoboSpice CoInfoRelatesRequest that also updates the parent's stock. Both paths clear and refill
 * the shared items list and hand it to the adapter through reloadData. setRelatedType must run
 * before the view is created, because onViewCreated picks the labels from it.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.ApiWrapper;
import hk.com.lanberel.util.HttpClient;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoRelatesRequest;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.CoInfoRelatedAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives stock-code changes from the parent MarketInfoFragment and reloads the related list for
 * each new code.
 */
public class CoInfoRelatedFragment extends BaseMarketFragment implements 	MarketInfoFragment.StockCodeListener{

	private TextView titleView;
	private TextView leftView;
	private TextView rightView;
	private ListView listView;
	private CoInfoRelatedAdapter adapter;

	private CoInfoRelates relates;
	/**
	 * The same list object is handed to the adapter in onViewCreated and again in reloadData;
	 * every refresh clears and refills it in place rather than replacing it.
	 */
	private ArrayList<CoInfoRelatedItem> items = new ArrayList<CoInfoRelatedItem>();
	// 3 = warrants, 4 = CBBCs
	private int relatedType;
	
	private String stockCode;

	/**
	 * The argument bundle is left empty; the type and the code arrive later through setRelatedType
	 * and setStockCode.
	 */
	public static CoInfoRelatedFragment newInstance() {
		CoInfoRelatedFragment f = new CoInfoRelatedFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	public int getRelatedType() {
		return relatedType;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_cn_coinfo_related, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (TextView)view.findViewById(R.id.title_textview);
		leftView = (TextView)view.findViewById(R.id.left_textview);
		rightView = (TextView)view.findViewById(R.id.right_textview);
		
		// Any other type keeps the layout's default title and column texts.
		if (relatedType == 3) {
			titleView.setText(R.string.coinfo_related_warrants);
			leftView.setText(R.string.derivativeselect_product_sub_type_c);
			rightView.setText(R.string.derivativeselect_product_sub_type_p);
		}
		else if (relatedType == 4) {
			titleView.setText(R.string.coinfo_related_cbbcs);
			leftView.setText(R.string.coinfo_related_bull);
			rightView.setText(R.string.coinfo_related_bear);
		}
		
		listView = (ListView)view.findViewById(R.id.listview);
		adapter = new CoInfoRelatedAdapter(items);
		listView.setAdapter(adapter);
	}


	@Override
	public void refreshMarketInfo() {

		if (StringUtils.isNotEmpty(stockCode))
		{
			if(AppSettings.getInstance().isForcePriceStreamingV2())
			{
				try
				{
					// The field itself is rewritten, so "5" becomes "00005". A later
					// setStockCode("5") no longer matches the field, so it refreshes again. A
					// non-numeric code fails to parse and is used unchanged.
					stockCode = String.format("%05d",Integer.parseInt(stockCode));
				}
				catch (Throwable e)
				{
				}

				// The query names the product as HKEX:<code> and asks only for fields 204 and 205
				// in JSON form.
				final String s = String.format("%s%s", ApiWrapper.getWrapperInstance().getWebApiServerDomain(), "/api/MarketData/Product?uid=" +
						AppSettings.getInstance().userId + "&P=" + "HKEX" +":"+ stockCode + "&k="+AppSettings.getInstance().getFd2Token()+"&fmt=j&f=204,205");
				try {
					// Only one request may be in flight. A call made while one is pending is
					// dropped, not queued; if the code changed meanwhile, the callback refreshes
					// again. Both callbacks clear the flag.
					if(loading)
						return;
					loading = true;
					// The code is captured so each callback can tell whether the user has moved to
					// another code before the reply arrived.
					final String requestedCode = stockCode;

					HttpClient.getInstance().get(s,new Callback() {
						@Override
						public void onFailure(Call httpCall, IOException e) {
							loading = false;
							// If the code is unchanged, a failure leaves the rows already shown in
							// place.
							refreshIfStale(requestedCode);
						}

						@Override
						public void onResponse(Call httpCall, Response httpResponse) throws IOException {
							loading = false;
							if (refreshIfStale(requestedCode))
								return;
							boolean success = httpResponse.isSuccessful();
							try {
								// The body is decoded as UTF-8. Any read or JSON error falls into
								// the catch below and leaves the shown rows untouched.
								String result = new String(httpResponse.body().bytes(),"UTF-8");
								JSONObject jobj = new JSONObject(result);
								final ArrayList<CoInfoRelatedItem> newItems = new ArrayList<CoInfoRelatedItem>();
								String pValue = "";
								// Type 3 reads field 204 and type 4 reads field 205, the two
								// fields the request asks for. Any other type stops here.
								if(relatedType == 3)
								{
									pValue = getTagFromObject(jobj, "204");

								}
								else if(relatedType == 4)
								{
									pValue = getTagFromObject(jobj, "205");

								}else
								{
									return;
								}

								// A missing field (an unknown code) gives no rows.
								if (pValue == null)
									pValue = "";
								if(pValue != null)
								{
									ArrayList<String> l_call_array =  new ArrayList<String>();
									ArrayList<String> l_put_array =  new ArrayList<String>();
									// Each entry is a code followed by a 'c' or a 'p' marker. The
									// text before the first marker goes to the matching list, and
									// entries with neither are dropped. 'c' is checked first. For
									// example, "11111c,22222p" gives calls ["11111"] and puts
									// ["22222"].
									String[] splitValues = pValue.split(",");
									for(int i = 0;i < splitValues.length;i++)
									{
										String tag = splitValues[i];
										if(tag.indexOf('c') != -1)
										{
											tag = tag.substring(0, tag.indexOf('c')) ;
											l_call_array.add(tag);
										}else if(tag.indexOf('p') != -1)
										{
											tag = tag.substring(0, tag.indexOf('p')) ;
											l_put_array.add(tag);
										}
									}

									String sizeMessage = "---- l_call_array l_put_array : " + l_call_array.size() + " " + l_put_array.size();

									int i = 0;
									// Rows take three codes from each list, and blanks fill the
									// gaps. With 4 calls and 2 puts, row 0 is c0,c1,c2,p0,p1,""
									// and row 1 is c3 followed by five blanks.
									while(i < l_call_array.size() || i < l_put_array.size())
									{
										CoInfoRelatedItem relatedItem = new CoInfoRelatedItem(
												(i < l_call_array.size())?l_call_array.get(i):"" ,
												(i+1) < l_call_array.size()?l_call_array.get(i+1):"",
												(i+2) < l_call_array.size()?l_call_array.get(i+2):"",
												i < l_put_array.size()? l_put_array.get(i):"",
												(i+1) < l_put_array.size()?l_put_array.get(i+1):"",
												(i+2) < l_put_array.size()?l_put_array.get(i+2):""
										);
										newItems.add(relatedItem);
										i+= 3;
									}

									String itemsMessage = "---- l_call_array l_put_array relatedItems : " + newItems.size();
									// The items list and the adapter are updated on the UI thread.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											// The code is checked again on the UI thread, since it
											// may change between parsing and this posted task
											// running.
											if (!requestedCode.equals(stockCode))
												return;
											items.clear();
											items.addAll(newItems);
											reloadData();
										}
									});
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}else
			{

				// This path has no loading guard. Failure empties the list, and success replaces
				// it with rows built three at a time from the response's left and right sides.
				getSpiceManager().execute(new CoInfoRelatesRequest(relatedType, stockCode), new RequestListener() {

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						items.clear();
						reloadData();
					}

					@Override
					public void onRequestSuccess(Object result) {
						CoInfoRelates relates = (CoInfoRelates) result;
						CoInfoRelatedFragment.this.relates = relates;

						items.clear();
						int i = 0;
						while(i < relates.arr0.size() || i < relates.arr1.size()) {
							CoInfoRelatedItem relatedItem = new CoInfoRelatedItem(
									relates.getLeft(i),
									relates.getLeft(i+1),
									relates.getLeft(i+2),
									relates.getRight(i),
									relates.getRight(i+1),
									relates.getRight(i+2)
							);
							i+= 3;
							items.add(relatedItem);
						}
						reloadData();

						// The response also carries the stock itself, which is pushed up so the
						// parent screen shows the same product.
						updateParentStock(relates.getStock());
					}
				});
			}

		}
		else {
			relates = null;
			items.clear();
			reloadData();
		}
	}

	@Override
	public void reloadData() {
		// Relies on the adapter that onViewCreated creates.
		adapter.setItems(items);
	}
	
	public void setRelatedType(int relatedType) {
		this.relatedType = relatedType;
	}
	
	@Override
	public void setStockCode(String stockCode) {
		// A refresh happens when either code is null or the two differ, so repeating the same
		// non-null code does nothing.
		if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)){
			this.stockCode = stockCode;
			refreshMarketInfo();
		}
	}

	@Override
	public void onVisible() {
		// Unlike setStockCode, this refreshes even when the code is unchanged.
		refreshMarketInfo();
		
	}
	
	/**
	 * Only the streaming path sets or clears this flag. It is written from HTTP callbacks as well
	 * as the UI thread.
	 */
	boolean loading = false;
	
	/**
	 * Does nothing when this fragment is not hosted inside a MarketInfoFragment.
	 */
	public void updateParentStock(Stock stock) {
		if (getParentFragment() instanceof MarketInfoFragment) {
			((MarketInfoFragment)getParentFragment()).setStock(stock);
		}
	}

	/**
	 * Returns false when the reply still matches the current code. Otherwise it posts a fresh
	 * refresh to the UI thread, if the fragment is still attached to an activity, and returns true
	 * so the caller discards the stale reply.
	 */
	private boolean refreshIfStale(String requestedCode) {
		if (requestedCode.equals(stockCode))
			return false;
		if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
			public void run() {
				refreshMarketInfo();
			}
		});
		return true;
	}


	/**
	 * Expects {"p":[{"pid":...,"d":{key:...}}]} and reads only the first entry of "p". An empty
	 * array, a missing key or any JSON error yields null.
	 */
	private String getTagFromObject(JSONObject jobj,String key)
	{
		try
		{
			JSONArray jsonArray = jobj.getJSONArray("p");
			if(jsonArray != null && jsonArray.length() > 0)
			{
				String pid = jsonArray.getJSONObject(0).getString("pid");
				String ex = null;
				String code = pid;
				if(pid.contains(":"))
				{
					String[] temp = pid.split(":");
					ex = temp[0];
					code = temp[1];
				}

				return jsonArray.getJSONObject(0).getJSONObject("d").getString(key);
			}else
			{
				return null;
			}
		}
		catch (Throwable e)
		{
			return null;
		}
	}
	
}
