/*
 * Shows the name, code, latest price and percentage change of one stock, and swaps to detail
 * panels when a chart reports a touched intraday point or candle. setCodeInfo must come first: it
 * stores the stock that the handler and the push path read, sets the code label, and hides the
 * amount and average fields for some code types. A reply with function id 1039 that the handler
 * receives sets the price unit and previous close and marks data as received. Only after that can
 * pushed trend updates through setAutoPushData refresh the price. setPressData switches between
 * the default, intraday and candle panels, and pushed updates are ignored while the intraday panel
 * is shown.
 */
package hk.com.lanberel.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.util.ThemeUtils;
import app.config.AppContext;
import app.util.CommonUtil;
import app.protocol.OptionInfo;
import app.protocol.SecurityCode;
import protocol.request.BizMessage;
import app.market.quote.CodeTrendSeries;
import app.market.quote.MarketInfoPacket;
import app.market.quote.StockListRequest;
import hk.com.lanberel.ColorRes;
import hk.com.lanberel.util.MessageHandler;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.xml.model.LanberelStock;

import java.util.ArrayList;
import java.util.List;

public class QuoteObjectStockView extends LinearLayout {
	/**
	 * Reacts only to replies with function id 1039, and only when selectStock finds the stock set
	 * by setCodeInfo.
	 */
	private Handler handler = new MessageHandler() {
		@Override
		public void onSuccess(Message msg) {
			BizMessage bizMessage = (BizMessage) msg.obj;
			if (1039 == bizMessage.getFunctionId()) {
				StockListRequest stockListRequest = new StockListRequest(bizMessage.getMessageBody());
				if (stockListRequest.getAnsDataObj() != null) {
					if(stockListRequest.selectStock(stock.getCodeInfo())){
						// field codes: 117 option info, 49 new price, 2 previous close, 1 stock name
						OptionInfo optionInfo = (OptionInfo) stockListRequest.findFieldValue((byte) 117);
						// A unit of 0 keeps the previous unit, which is 1000 by default, so this
						// field is never 0. Example: a raw price of 12345 with a unit of 1000
						// gives 12.345.
						if(optionInfo.getOptionUnit()!=0)
							priceUnit = optionInfo.getOptionUnit();
						float stockPrice= Float.parseFloat(stockListRequest.findFieldValue((byte) 49).toString())/priceUnit;
						previousClose = Float.parseFloat(stockListRequest.findFieldValue((byte) 2).toString())/priceUnit;
						// From here on, setAutoPushData may update the price.
						dataReceived = true;
						// The name comes from field 1; an empty name leaves the current label
						// unchanged.
						updateStockPrice(stockListRequest.findFieldValue((byte) 1).toString(),stockPrice,previousClose);
					}
				}
			}
		}
		@Override
		public void onFinished() {}
	};
	private List<SecurityCode> subscribedCodes;
	private ImageView refreshIv;
	private TextView stockNameTv;
	private TextView stockCodeTv;
	private TextView newPriceTv;
	private TextView upDownPercentTv;
	private TextView timeTv;
	/**
	 * -1 means no previous close has arrived yet, and updateStockPrice draws nothing while it is
	 * -1.
	 */
	private float previousClose = -1;
	private boolean dataReceived = false;
	private LanberelStock stock ; 
	private View defaultLayout;
	private LinearLayout klineFocusLayout;
	private TextView klineOpenTv;
	private TextView klineHighTv;
	private TextView klineLowTv;
	private TextView klineCloseTv;
	private TextView klineUpDownTv;
	private TextView klineTimeTv;
	private LinearLayout fenshiLayout;
	private TextView fenshiPriceTv;
	private TextView fenshiUpDownTv;
	private TextView fenshiAmountTv;
	private TextView fenshiAverageTv;
	private TextView fenshiTimeTv;
	/**
	 * Divisor that turns raw integer prices into decimals; a 1039 reply replaces it with the
	 * option unit when that unit is non-zero.
	 */
	private int priceUnit = 1000;
	/**
	 * False while the intraday panel is shown; pushed prices are ignored until setPressData gets
	 * 9998 or an unlisted code.
	 */
	private boolean autoPushEnabled = true;
	private String lastTime = "";
	public QuoteObjectStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public QuoteObjectStockView(Context context) {
		super(context);
		initViews();
	}
	
	public ImageView getRefreshView(){
		if(refreshIv != null)
			return refreshIv;
		return null;
	}


	private void initViews() {
		subscribedCodes = new ArrayList<SecurityCode>();
		LinearLayout.inflate(getContext(), R.layout.stock_object_view, this);
		defaultLayout = (View) findViewById(R.id.default_layout);
		refreshIv     = (ImageView) findViewById(R.id.refresh_iv);
		defaultLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
		}});
		klineFocusLayout = (android.widget.LinearLayout) findViewById(R.id.kline_foucus_layout);
		stockNameTv = (TextView) findViewById(R.id.stock_name);
		stockCodeTv = (TextView) findViewById(R.id.stock_code);
		newPriceTv = (TextView) findViewById(R.id.new_price);
		upDownPercentTv = (TextView) findViewById(R.id.up_down_persent);
		timeTv = (TextView) findViewById(R.id.time);
		TextView mtradeStatusTV 	= (TextView) findViewById(R.id.trade_status_tv);
		Button closeDetailButton  = (Button) findViewById(R.id.close);
		klineOpenTv = (TextView) findViewById(R.id.kline_open);
		klineHighTv = (TextView) findViewById(R.id.kline_high);
		klineLowTv = (TextView) findViewById(R.id.kline_low);
		klineCloseTv = (TextView) findViewById(R.id.kline_close);
		klineUpDownTv = (TextView) findViewById(R.id.kline_up_down_persent);
		klineTimeTv = (TextView) findViewById(R.id.kline_time);
		fenshiLayout = (android.widget.LinearLayout) findViewById(R.id.fenshi_foucus_layout);
		fenshiPriceTv = (TextView) findViewById(R.id.fenshi_price);
		fenshiUpDownTv = (TextView) findViewById(R.id.fenshi_up_down_persent);
		fenshiAmountTv = (TextView) findViewById(R.id.fenshi_amount);
		fenshiAverageTv = (TextView) findViewById(R.id.fenshi_average_price);
		fenshiTimeTv = (TextView) findViewById(R.id.fenshi_time);
		// Assumes the view sits in an Activity context, because the close button finishes that
		// Activity.
		closeDetailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}
	
	/**
	 * Must be called before any reply or push arrives, since both read stock directly.
	 */
	public void setCodeInfo(LanberelStock stock){
		this.stock = stock;
		stockCodeTv.setText("("+stock.getCode()+")");
		MarketInfoPacket.getPriceFormat(stock.getCodeInfo());
		// Each call appends the code, so calling this twice lists the code twice.
		subscribedCodes.add(this.stock.getCodeInfo());
//		Hide the amount field when the subscribed code is mask8960.
		if (CommonUtil.isMask8960(stock.getCodeType())) {
			findViewById(R.id.fenshi_amount_label).setVisibility(View.GONE);
			fenshiAmountTv.setVisibility(View.GONE);
		}
		TextView mAverageLabel = (TextView) findViewById(R.id.fenshi_average_price_tv);
		SecurityCode code = stock.getCodeInfo();
		// The composite_index setting is a comma-separated list of codes. A stock matches when its
		// code ends with a listed code and the code types are equal, and a match changes the
		// average field's caption instead of hiding it.
		String ss = AppContext.getInstance().getParamConfig().getConfigValue("composite_index");
		boolean mIsCompositeIndexEnabled = false;
		if (ss != null) {
			String[] arrStr = ss.split(",");
			if (arrStr != null && arrStr.length > 0) {
				SecurityCode mPreCodeInfo = null;
				for (String mStr: arrStr) {
					mPreCodeInfo = new SecurityCode(mStr);
					if (code.getCode().endsWith(mPreCodeInfo.getCode()) 
							&& code.getCodeType() == mPreCodeInfo.getCodeType()) {
						mIsCompositeIndexEnabled = true;
						break;
					}
				}
			}
		}
		//compositeIndex
		if (mIsCompositeIndexEnabled) {
			((TextView)findViewById(R.id.fenshi_average_price_tv)).setText("领先");
		} else {
			int codeType = stock.getCodeInfo().getCodeType();
			// market is the code type masked with 0xf000. Example: 0x1000 gives market 0x1000 and
			// a low byte of 0, so the average field is hidden; 0x5180 is hidden through the 0x5100
			// to 0x52ff range.
			int market = codeType & 0xf000;
			if ((market == 0x1000 && (codeType & 0xff) == 0)
					|| (market == 0x3000 && (codeType & 0xff) == 0)
					|| (codeType >= 0x5100 && codeType <= 0x52ff)
					|| (codeType != 0x2200 && market == 0x2000 && (codeType & 0xff) == 0)
					|| CommonUtil.isMask8960(stock.getCodeInfo().getCodeType())) {
				mAverageLabel.setVisibility(View.GONE);
				fenshiAverageTv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Posts to the handler, so the labels change on the thread of that handler's looper. A
	 * lastClose of -1, meaning no 1039 reply yet, skips the update.
	 */
	public void updateStockPrice(final String name, final float price, final float lastClose){
		handler.post(new Runnable() {
			@Override
            public void run() {
				if(lastClose == -1)
					return;
				if(!TextUtils.isEmpty(name)){
					stockNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					stockNameTv.setText(name);
				} 
				// The price is shown unrounded through String.valueOf; for example, 12.345f prints
				// as 12.345.
				String newPriceString = String.valueOf(price);
				int newPriceColor = ColorRes.getPriceColor(price,lastClose);
				newPriceTv.setText(newPriceString);
				newPriceTv.setTextColor(newPriceColor);
				String upDownPercentString = "";
				// The change is (price - lastClose) * 100 / lastClose, formatted with
				// twoDecimalFormat and prefixed with + for a gain; for example, 11 against 10
				// gives 10 before formatting. A near-zero previous close or a zero price shows
				// 0.00%.
				if(!ThemeUtils.isNearZero(lastClose) && price !=0){
					upDownPercentString = (price -lastClose>0?"+":"") + MarketInfoPacket.twoDecimalFormat.format((price - lastClose) * 100 / lastClose) +"%";
				} else {
					upDownPercentString = "0.00%";
				}
				upDownPercentTv.setText(upDownPercentString);
				upDownPercentTv.setTextColor(newPriceColor);
            }
        });
	}
	/**
	 * Ignored until a 1039 reply has arrived and while the intraday panel is shown, and applied
	 * only when setAnsCodeInfo with this stock's code returns true.
	 */
	public void setAutoPushData(CodeTrendSeries codeTrendSeries){
		if(dataReceived && autoPushEnabled){
			if(codeTrendSeries.setAnsCodeInfo(stock.getCodeInfo()))
				updateStockPrice(null, codeTrendSeries.getNewPrice(), previousClose);
		}
	}

	/**
	 * 987 fills and shows the intraday panel, 9997 fills and shows the candle panel, 9998 hides
	 * the candle panel, and any other code hides the intraday panel; the last two restore the
	 * default panel and re-enable pushed updates.
	 */
	public void setPressData(Message msg) {
		switch (msg.what) {
		case 987:// fenshi
			autoPushEnabled = false;
			fenshiLayout.setVisibility(View.VISIBLE);
			defaultLayout.setVisibility(View.GONE);
			Bundle fenshiData = msg.getData();
			fenshiPriceTv.setText(fenshiData.getString("fenshi_price"));
			fenshiPriceTv.setTextColor(fenshiData.getInt("fenshi_price_color"));
			fenshiUpDownTv.setText(fenshiData.getString("fenshi_up_down_persent"));
			fenshiUpDownTv.setTextColor(fenshiData.getInt("fenshi_up_down_persent_color"));
			fenshiAmountTv.setText(fenshiData.getString("fenshi_amount"));
			fenshiAverageTv.setText(fenshiData.getString("fenshi_average_price"));
			fenshiAverageTv.setTextColor(fenshiData.getInt("fenshi_average_price_color"));
			fenshiTimeTv.setText(fenshiData.getString("fenshi_time"));
			break;
		case 9997:
			Bundle klineData = msg.getData();
			klineOpenTv.setText(klineData.getString("openPrice"));
			klineOpenTv.setTextColor(klineData.getInt("openPriceColor"));
			klineHighTv.setText(klineData.getString("maxPrice"));
			klineHighTv.setTextColor(klineData.getInt("maxPriceColor"));
			klineLowTv.setText(klineData.getString("minPrice"));
			klineLowTv.setTextColor(klineData.getInt("minPriceColor"));
			klineCloseTv.setText(""+klineData.getString("closePrice"));
			klineCloseTv.setTextColor(klineData.getInt("closePriceColor"));
			klineUpDownTv.setText(klineData.getString("range"));
			klineUpDownTv.setTextColor(klineData.getInt("rangeColor"));
			
			String time = klineData.getString("time");
			// An 8-character time becomes its first four, next two and last two characters joined
			// by dashes; other lengths are shown as they are.
			if(!TextUtils.isEmpty(time) && time.length() == 8){
				time = "" + time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
			}
			klineTimeTv.setText(time);
			defaultLayout.setVisibility(View.GONE);
			klineFocusLayout.setVisibility(View.VISIBLE);
			break;
		// Hides only the candle panel, so an intraday panel that is still visible stays visible.
		case 9998:
			klineFocusLayout.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);
			autoPushEnabled = true;
			if(!TextUtils.isEmpty(lastTime)){
				timeTv.setText(lastTime);
			}
			break;
		// Hides only the intraday panel, so a candle panel that is still visible stays visible.
		default:
			fenshiLayout.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);
			autoPushEnabled = true;
			if(!TextUtils.isEmpty(lastTime)){
				timeTv.setText(lastTime);
			}
		}
	}
}
