/*
 * Shows a dropdown panel of quote details for one instrument: a bid/ask range, volume, three rows
 * that are relabelled by quote type, one-month and 52-week ranges, and an optional tenth row.
 * Values arrive in three ways. The setters store bid, ask, volume and turnover, and
 * setDisplayValues also pushes them to the texts at once. setCurrentQuote stores a quote that
 * notifyAllChildWillAppear renders. onResults applies streamed price messages. The text views are
 * looked up in onActivityCreated, so the methods that use them without null checks rely on that
 * having run first; updateQuoteTexts checks for null views itself.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.OrderTypeRegistry;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;

import java.util.HashMap;

public class MarketInfoDropdownFragment extends ExtendedFragment implements ResultHandler{

    /**
     * Raw strings from the setters: volume is shown with trailing decimal zeros stripped, and
     * turnover is shown in row five only for type 2 quotes.
     */
    protected String turnover;
    protected String volume;
    protected double bidPrice;

    /**
     * Stored by setCurrentQuote and drawn on appear; onResults also reads its isc and type, so it
     * must be set before streamed results arrive.
     */
    protected Quote currentQuote;

    protected TextView volumeText;

    protected TextView changeText;

    protected TextView changePercentText;

    protected TextView marketCapText;

    protected TextView month1HighText;

    protected TextView month1LowText;

    protected TextView week52LowText;

    protected TextView week52HighText;

    protected TextView egRatioText;

    protected TextView priceRangeText;
    protected double askPrice;
    /**
     * Decides in updateQuoteTexts whether the change rows are written from the stored values.
     */
    protected String exchangeCode;
    protected String symbol;
    /**
     * onResults compares board and symbol with each message's market and symbol tags and ignores
     * the message unless both match.
     */
    protected String board;
    protected TextView title3Text;
    protected TextView title4Text;
    protected TextView title5Text;
    protected TextView title10Text;

    protected double change;

    /**
     * Unlike setBasicValues, this also stores the change figures and redraws them immediately
     * through updateQuoteTexts.
     */
    public void setDisplayValues(String turnover, String volume, double bidPrice, double askPrice,
                                 double change, double changePercent, String exchangeCode) {
        this.turnover = turnover;
        this.volume = volume;
        this.bidPrice = bidPrice;
        this.askPrice = askPrice;
        this.change = change;
        this.changePercent = changePercent;
        this.exchangeCode =exchangeCode;
        updateQuoteTexts();
    }

    @Override
    public void onFragmentAttached(Fragment newFragment)
    {

    }

    public MarketInfoDropdownFragment() {
        setFragmentLiveCycle(true);
    }

    protected double changePercent;

    @Override
    public void notifyAllChildWillAppear() {
        // Runs before the volume branch on purpose: for type 2, updateFromQuote writes market cap
        // into row five, and the branch below then overwrites it with turnover.
        if (currentQuote != null) {
            updateFromQuote(currentQuote);
        }
        if(volume!=null){
            priceRangeText.setText(String.format("%s/%s", NumberFormatter.formatPrice(bidPrice), NumberFormatter.formatPrice(askPrice)));
            // drop a trailing run of decimal zeros
            volumeText.setText(volume.replaceAll("\\.0*$", ""));
            // Only type 2 quotes show turnover in row five; for types 3 and 4 that row holds days
            // to expiry and is left alone.
            if(((Stock)currentQuote).type==2){
                marketCapText.setText(String.valueOf(turnover));
            }
        }





    }

    @Override
    public void onUpdate(PriceMessage message, int markdid, int instrumentId) {

    }

    public void updateQuoteTexts() {
        // For markets that are not streaming, the change rows show the stored change and
        // changePercent, with "%" appended to the percent; for streaming markets those rows are
        // left untouched here.
        if (!SessionManager.getInstance().isStreamingMarket(exchangeCode))
        {
            if (changeText != null && changePercentText != null) {
                changeText.setText(NumberFormatter.formatChange(change));
                changePercentText.setText(NumberFormatter.formatChange(changePercent) + "%");
            }
        }

        // The range reads bid then ask, each passed through formatPrice and joined by a slash.
        if (priceRangeText != null) {
            priceRangeText.setText(String.format("%s/%s", NumberFormatter.formatPrice(bidPrice), NumberFormatter.formatPrice(askPrice)));
        }
    }

    @Override
    public void notifyAllChildWillHidden() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows one and two are price range and volume, rows three to five are reused per quote
        // type, rows six to nine are the one-month high and low and the 52-week low and high, and
        // row ten is egRatio.
        this.priceRangeText = (TextView)getView().findViewById(R.id.dropdowncontent1);

        this.volumeText = (TextView)getView().findViewById(R.id.dropdowncontent2);

        this.changeText = (TextView)getView().findViewById(R.id.dropdowncontent3);
        this.changePercentText = (TextView)getView().findViewById(R.id.dropdowncontent4);
        this.marketCapText =  (TextView)getView().findViewById(R.id.dropdowncontent5);
        this.month1HighText  = (TextView)getView().findViewById(R.id.dropdowncontent6);
        this.month1LowText = (TextView)getView().findViewById(R.id.dropdowncontent7);
        this.week52LowText  = (TextView)getView().findViewById(R.id.dropdowncontent8);
        this.week52HighText  = (TextView)getView().findViewById(R.id.dropdowncontent9);
        this.egRatioText  = (TextView)getView().findViewById(R.id.dropdowncontent10);

        // Only titles three, four, five and ten are kept, because those are the ones relabelled or
        // hidden per quote type.
        title3Text= (TextView)getView().findViewById(R.id.dropdowntitle3);
        title4Text= (TextView)getView().findViewById(R.id.dropdowntitle4);
        title5Text= (TextView)getView().findViewById(R.id.dropdowntitle5);
        title10Text= (TextView)getView().findViewById(R.id.dropdowntitle10);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cell_cn_market_dropdown_info, container, false);

        return rootView;

    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Only stores the quote; nothing is redrawn until notifyAllChildWillAppear runs.
     */
    public void setCurrentQuote(Quote q) {
        this.currentQuote=q;
    }

    /**
     * Stores the values without redrawing and leaves the change fields as they were.
     */
    public void setBasicValues(String turnover, String volume, double bidPrice, double askPrice) {
        this.turnover =turnover;
        this.volume =volume;
        this.bidPrice =bidPrice;
        this.askPrice =askPrice;

    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        getActivity();

    }

    /**
     * The same numbered rows are reused per quote type. Type 2 labels rows three to five P/E, yield
     * and market cap and hides the tenth row. Types 3 and 4 relabel them for warrant-style fields.
     * Other types update only the ranges.
     */
    public void updateFromQuote(Quote quote) {

        // The four range rows are written for every quote type before the type branch.
        month1LowText.setText(NumberFormatter.formatPrice(quote.month1Low));
        month1HighText.setText(NumberFormatter.formatPrice(quote.month1High));
        week52LowText.setText(NumberFormatter.formatPrice(quote.week52Low));
        week52HighText.setText(NumberFormatter.formatPrice(quote.week52High));

        if(quote.type ==2){
            title3Text.setText(R.string.quote_property_name_p_e);
            title4Text.setText(R.string.quote_property_name_yield);
            title5Text.setText(R.string.quote_property_name_market_cap);
            changeText.setText(String.valueOf(quote.p_e));
            changePercentText.setText(quote.yield+"%");
            marketCapText.setText(String.valueOf(quote.getMarketCap()));


            // The tenth row is hidden for type 2 and made visible again by types 3 and 4, because
            // the same views are reused across quotes.
            title10Text.setVisibility(View.GONE);
            egRatioText.setVisibility(View.GONE);

        }else if (quote.type ==3 ){

            // Types 3 and 4 differ only in row three, which shows quote.i_v here and
            // quote.callPrice for type 4.
            title3Text.setText(R.string.quote_property_name_i_v);
            title4Text.setText(R.string.quote_property_name_e_price);
            title5Text.setText(R.string.quote_property_name_days_to_exp);
            changeText.setText(String.valueOf(quote.i_v));
            changePercentText.setText(String.valueOf(quote.e_price));
            marketCapText.setText(String.valueOf(quote.daysToExp));
            egRatioText.setText(String.valueOf(quote.egRatio));
            title10Text.setVisibility(View.VISIBLE);
            egRatioText.setVisibility(View.VISIBLE);
            String logMessage = "reloadUIFromModel: go warrant f "+ quote.daysToExp;



        }else  if (quote.type ==4 ){
            title3Text.setText(R.string.quote_property_name_call_price);
            title4Text.setText(R.string.quote_property_name_e_price);
            title5Text.setText(R.string.quote_property_name_days_to_exp);

            changeText.setText(String.valueOf(quote.callPrice));
            changePercentText.setText(String.valueOf(quote.e_price));
            marketCapText.setText(String.valueOf(quote.daysToExp));
            egRatioText.setText(String.valueOf(quote.egRatio));
            title10Text.setVisibility(View.VISIBLE);
            egRatioText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResults(HashMap<Integer, String> contents) {
        String turnover = contents.get(PriceStreamingManager.TAG_TURNOVER);
        String market = contents.get(PriceStreamingManager.TAG_MARKET);
        String symbol = contents.get(PriceStreamingManager.TAG_SYMBOL);
        String newVolume=contents.get(PriceStreamingManager.TAG_VOLUME);
        String askPrice = contents.get(PriceStreamingManager.TAG_ASK_PRICE);
        String bidPrice = contents.get(PriceStreamingManager.TAG_BID_PRICE);

        String displayTurnover=null;
        // Turnover is multiplied by isc before formatting; for example, turnover "1500" with isc
        // 10 gives formatTurnover(15000.0). A missing turnover or an isc of zero or below gives an
        // empty string.
        long issc = currentQuote.isc;
        if(issc>0&&turnover!=null){
            displayTurnover=NumberFormatter.formatTurnover(Double.parseDouble(turnover)*issc);
        }else{
            displayTurnover="";
        }
        // Both price tags are parsed without a check, so each message is expected to carry numeric
        // ask and bid values; they are converted for the market through OrderTypeRegistry before
        // display.
        Double showAskPrice =
                OrderTypeRegistry.getInstance().toDisplayAskPrice(market, Double.parseDouble(askPrice));

        Double showBidPrice =
                OrderTypeRegistry.getInstance().toDisplayBidPrice(market, Double.parseDouble(bidPrice));

        // only update when the message belongs to the shown instrument
        if(market.equals(this.board)&&symbol.equals(this.symbol)){

            priceRangeText.setText(String.format("%s/%s", NumberFormatter.formatPrice(showBidPrice), NumberFormatter.formatPrice(showAskPrice)));
            // For example, "1200.00" becomes "1200", while "1200.50" is unchanged because the dot
            // must be followed only by zeros up to the end.
            volumeText.setText(newVolume.replaceAll("\\.0*$",""));

            // For type 2 quotes, row five shows the computed turnover in place of market cap.
            if(((Stock)currentQuote).type==2){
                marketCapText.setText(String.valueOf(displayTurnover));
            }
        }
    }
}
