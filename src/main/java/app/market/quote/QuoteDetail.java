/*
 * Wraps a quote request and its reply, and turns the decoded snapshot into numeric and
 * display-string values for a quote screen. Most numeric getters first check snapshot or
 * realTimeData for null. They then test the snapshot's runtime type in a fixed order, divide
 * prices by the inherited priceUnit and quantities by getPerHandAmount, and fall back to a fixed
 * default when the type lacks the field. The matching Str getters format through numberFormat but
 * show "--" while ThemeUtils.allZero holds for the open, new, buy-1 and sell-1 prices. Order-book
 * totals add raw level quantities before scaling, and getTime maps a minute count onto
 * timeSections.
 */
package app.market.quote;

import app.protocol.SecurityCode;
import app.protocol.SizedElement;
import app.protocol.TradeStatus;
import app.protocol.session.TradingHours;
import app.quote.snapshot.DerivativeQuote;
import app.quote.snapshot.FiveLevelQuote;
import app.quote.snapshot.FuturesBookQuote;
import app.quote.snapshot.FuturesQuote;
import app.quote.snapshot.IndexBundle;
import app.quote.snapshot.LongLevelQuote;
import app.quote.snapshot.MarketBreadth;
import app.quote.snapshot.OptionQuote;
import app.quote.snapshot.QuoteSnapshot;
import app.quote.snapshot.StockBundle;
import app.quote.snapshot.StockQuote;
import app.theme.util.ThemeUtils;
import client.config.ClientConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明:行情的请求与应答
 */

public class QuoteDetail extends QuotePacket
{
	/**
	 * Passes a fixed set of three codes to QuotePacket for the send, answer and sort slots,
	 * matching the parameter names of the protected constructor below.
	 */
	public QuoteDetail() {
		super(109,513,513);
	}

	/**
	 * Lets a subclass reuse every getter in this class while supplying its own send, answer and
	 * sort codes to QuotePacket.
	 */
	protected QuoteDetail(int iSend,int iAns,int iSort){
		super(iSend,iAns,iSort);
	}

	/**
	 * getCodeInfo falls back to this code when quotePacket is null. getPerHandAmount reads its
	 * code type when the snapshot reports a zero hand size, and its market alone can force a hand
	 * size of 1.
	 */
	protected SecurityCode defaultCodeInfo;//没有行情包时返回的代码信息
	/**
	 * When present, its code info takes precedence over defaultCodeInfo. getHand also reads the
	 * hand size from its data when neither snapshot type check matches.
	 */
	protected app.quote.snapshot.QuotePacket quotePacket;// 行情包
	/**
	 * Only its size is read here, through getDataSize; it starts as an empty list, so that count
	 * is 0 before anything is added.
	 */
	protected List<app.quote.snapshot.QuotePacket> dataItems = new ArrayList<app.quote.snapshot.QuotePacket>();
	/**
	 * Almost every getter reads from this. Its runtime type decides which fields are available:
	 * MarketBreadth, IndexBundle, FuturesQuote, StockQuote, OptionQuote, DerivativeQuote,
	 * FuturesBookQuote, LongLevelQuote, FiveLevelQuote or StockBundle. When it is null, the
	 * numeric getters return their defaults.
	 */
	protected QuoteSnapshot snapshot;// 行情数据
	/**
	 * Every price-style Str getter shares this formatter. Because the field holds a reference to
	 * MarketInfoPacket.twoDecimalFormat, any change to that formatter's settings shows up here
	 * too.
	 */
	protected DecimalFormat numberFormat = MarketInfoPacket.twoDecimalFormat;
	/**
	 * Holds minutes since midnight as open/close pairs: 570 to 690 and 780 to 900, that is 09:30
	 * to 11:30 and 13:00 to 15:00. getTime reads only the first three entries, so any replacement
	 * array must hold at least three.
	 */
	protected  short[] timeSections = new short[]{(9 * 60 + 30),(11 * 60 + 30),(13 * 60 + 00),(15* 60 + 00)};
	/**
	 * Supplies the minute count for getTime and getMinute, plus the inside, outside, current,
	 * second, data1 and data2 values. Each of those getters returns 0, or "00:00" for getTime,
	 * while it is null.
	 */
	protected TradeStatus realTimeData;

	/**
	 * Only breadth-style snapshots carry this value. MarketBreadth reads it directly and
	 * IndexBundle reads it through its index real-time record; every other type gives 0.
	 */
	public int getAdl(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof MarketBreadth){
			return ((MarketBreadth) snapshot).getAdl();
		}else if (snapshot instanceof IndexBundle){
			return ((IndexBundle) snapshot).getIndexRealTime().getAdl();
		}else {
			return 0;
		}
	}

	/**
	 * Only OptionQuote carries an auction price, and it is returned unscaled, unlike most prices
	 * here, which are divided by priceUnit.
	 */
	public int getAutionPrice(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof OptionQuote){
			return ((OptionQuote) snapshot).getAutionPrice();
		}else return 0;
	}

	public float getAutionQty(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof OptionQuote){
			return ((OptionQuote) snapshot).getAutionQty();
		}else return 0.0f;
	}

	/**
	 * Checking total volume first keeps the fallback branch below from dividing by zero. It also
	 * makes futures and derivative snapshots report 0 until some trade volume exists.
	 */
	public float getAveragePrice(){
		if (getTotalDealAmount() <= 0){
			return 0.0f;
		}
		if (snapshot==null){
			return 0.0f;
		}
		// FuturesQuote uses its nominal-flat field as the average, scaled by priceUnit;
		// getNominalFlat returns the same field unscaled.
		if (snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getNominalFlat()/priceUnit;
		}else if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getAvgPrice()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return ((FuturesBookQuote) snapshot).getAvgPrice()/priceUnit;
		}else {
			// The fallback divides turnover by volume without priceUnit scaling, so 1,000,000 over
			// 50,000 gives 20. For MarketBreadth and IndexBundle, getTotalDealAmountOfMoney first
			// multiplies the turnover by 100.
			return getTotalDealAmountOfMoney()/getTotalDealAmount();
		}
	}
	public String getAveragePriceStr()
	{
		return numberFormat.format(getAveragePrice());
	}

	/**
	 * Reads getPreClose from FuturesQuote or StockQuote, scaled by priceUnit, with FuturesQuote
	 * tested first; any other snapshot type gives 0.
	 */
	public float getBeforeYesterdayClose(){
		if (snapshot==null){
			return  0.0f;
		}
		if (snapshot instanceof FuturesQuote ){
			return ((FuturesQuote) snapshot).getPreClose() / priceUnit;
		}else if (snapshot instanceof StockQuote){
			return ((StockQuote) snapshot).getPreClose()/priceUnit;
		}else return 0.0f;
	}
	public String getBeforeYesterdayCloseStr()
	{
		// While ThemeUtils.allZero holds for the four reference prices, the text is "--" rather
		// than a formatted 0. The same rule guards every Str getter below.
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBeforeYesterdayClose());
	}

	/**
	 * 返回买一量
	 * @return
	 */
	public long getBuyCount1(){
		// Buy-1 comes from the base snapshot type, so no type test is needed. Integer division by
		// getPerHandAmount truncates: 12,345 with a hand of 100 gives 123.
		if (snapshot == null ){
			return 0;
		}else{
			return snapshot.getBuyCount1()/getPerHandAmount();
		}
	}

	public String getBuyCount1Str()
	{
		// Quantities are appended to an empty string instead of going through numberFormat, so
		// they show as plain integers.
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount1()+"");
	}

	/**
	 * Levels 6 to 10 exist only on DerivativeQuote. Every other type returns 0 here, including
	 * FuturesBookQuote even though it has a bid array.
	 */
	public long getBuyCount10(){
		if (snapshot== null){
			return   0;
		}
		if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount10()/getPerHandAmount();
		}else return 0;
	}
	public String getBuyCount10Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount10()+"");
	}

	/**
	 * The type tests run in this order, so a snapshot that is an instance of several listed types
	 * takes the first matching branch. FuturesBookQuote keeps its levels in a bid array where
	 * index 1 is level 2, and that array must hold at least five entries for levels 2 to 5.
	 */
	public long getBuyCount2(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount2()/getPerHandAmount();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyCount2()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount2()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			// The cast applies to the quantity, not to the quotient, so the raw quantity is
			// narrowed to int before it is divided by the hand size.
			return  (int)((FuturesBookQuote) snapshot).getBid()[1].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount2()/getPerHandAmount();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount2()/getPerHandAmount();
		}else {
			return 0;
		}
	}
	public String getBuyCount2Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount2()+"");
	}

	public long getBuyCount3(){
		if (snapshot==null){
			return 0;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount3()/getPerHandAmount();
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getBuyCount3()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount3()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			// Index 2 holds level 3; every FuturesBookQuote level uses the same zero-based offset.
			return  (int)((FuturesBookQuote)snapshot).getBid()[2].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount3()/getPerHandAmount();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount3()/getPerHandAmount();
		}else return  0;
	}
	public String getBuyCount3Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount3()+"");
	}

	public long getBuyCount4(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount4()/getPerHandAmount();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyCount4()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount4()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getBid()[3].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount4()/getPerHandAmount();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount4()/getPerHandAmount();
		}else {
			return 0;
		}
	}
	public String getBuyCount4Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount4()+"");
	}

	public long getBuyCount5(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount5()/getPerHandAmount();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyCount5()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount5()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getBid()[4].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount5()/getPerHandAmount();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount5()/getPerHandAmount();
		}else {
			return 0;
		}
	}
	public String getBuyCount5Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount5()+"");
	}

	/**
	 * The same DerivativeQuote-only rule as level 10 applies here, and the 0 returned for other
	 * types looks the same as an empty level.
	 */
	public long getBuyCount6(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyCount6()/getPerHandAmount();
		}else
			return 0;
	}
	public String getBuyCount6Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount6()+"");
	}

	public long getBuyCount7(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyCount7()/getPerHandAmount();
		}else
			return 0;
	}
	public String getBuyCount7Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount7()+"");
	}

	public long getBuyCount8(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyCount8()/getPerHandAmount();
		}else
			return 0;
	}
	public String getBuyCount8Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount8()+"");
	}

	public long getBuyCount9(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyCount9()/getPerHandAmount();
		}else
			return 0;
	}
	public String getBuyCount9Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getBuyCount9()+"");
	}

	/**
	 * Reads FiveLevelQuote's separate buy-price field, which is distinct from the buy-1 price
	 * below; every other snapshot type gives 0.
	 */
	public float getBuyPrice(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyPrice()/priceUnit;
		}else return  0;
	}

	/**
	 * This comes from the base snapshot type, so every snapshot kind supplies it. It is one of the
	 * four prices whose all-zero state turns every Str getter to "--".
	 */
	public float getBuyPrice1(){
		if (snapshot ==  null){
			return 0;
		}
		return snapshot.getBuyPrice1() /priceUnit;
	}
	public String getBuyPrice1Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice1());
	}

	public float getBuyPrice10(){
		if (snapshot== null){
			return   0.0f;
		}
		if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyPrice10()/priceUnit;
		}else return 0.0f;
	}
	public String getBuyPrice10Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice10());
	}

	/**
	 * The price levels follow the same type order and FuturesBookQuote indexing as the quantity
	 * getters, but divide by priceUnit instead of the hand size.
	 */
	public float getBuyPrice2(){
		if (snapshot ==  null){
			return 0.0f;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyPrice2()/priceUnit;
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyPrice2()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyPrice2()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getBid()[1].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyPrice2()/priceUnit;
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyPrice2()/priceUnit;
		}else {
			return 0.0f;
		}
	}
	public String getBuyPrice2Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice2());
	}

	public float getBuyPrice3(){
		if (snapshot==null){
			return 0.0f;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyPrice3()/priceUnit;
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getBuyPrice3()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyPrice3()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote)snapshot).getBid()[2].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getBuyPrice3()/priceUnit;
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyPrice3()/priceUnit;
		}else return  0.0f;
	}
	public String getBuyPrice3Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice3());
	}

	public float getBuyPrice4(){
		if (snapshot ==  null){
			return 0.0f;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyPrice4()/priceUnit;
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyPrice4()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyPrice4()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getBid()[3].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyPrice4()/priceUnit;
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyPrice4()/priceUnit;
		}else {
			return 0.0f;
		}
	}
	public String getBuyPrice4Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice4());
	}

	public float getBuyPrice5(){
		if (snapshot ==  null){
			return 0.0f;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyPrice5()/priceUnit;
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyPrice5()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyPrice5()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getBid()[4].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyPrice5()/priceUnit;
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyPrice5()/priceUnit;
		}else {
			return 0.0f;
		}
	}
	public String getBuyPrice5Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice5());
	}

	public float getBuyPrice6(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyPrice6()/priceUnit;
		}else
			return 0.0f;
	}
	public String getBuyPrice6Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice6());
	}

	public float getBuyPrice7(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyPrice7()/priceUnit;
		}else
			return 0.0f;
	}
	public String getBuyPrice7Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice7());
	}

	public float getBuyPrice8(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyPrice8()/priceUnit;
		}else
			return 0.0f;
	}
	public String getBuyPrice8Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice8());
	}

	public float getBuyPrice9(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getBuyPrice9()/priceUnit;
		}else
			return 0.0f;
	}
	public String getBuyPrice9Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice9());
	}

	public String getBuyPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuyPrice());
	}

	/**
	 * Only FiveLevelQuote supplies a buy spread; like the prices, it is scaled by priceUnit.
	 */
	public  float getBuySpread(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuySpread()/priceUnit;
		}else return  0;
	}
	public String getBuySpreadStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getBuySpread());
	}

	/**
	 * Each type supplies this from a different field: FuturesQuote's own field, or the position
	 * fields of DerivativeQuote, FuturesBookQuote and StockQuote. The last three are narrowed to
	 * int, which truncates values beyond the int range.
	 */
	public int getChiCangLiang(){
		if (snapshot== null ){
			return 0;
		}
		if (snapshot instanceof FuturesQuote)
		{
			return  ((FuturesQuote) snapshot).getChiCangLiang();
		}else if (snapshot instanceof DerivativeQuote){
			return (int)((DerivativeQuote) snapshot).getPosition();
		}else if (snapshot instanceof FuturesBookQuote){
			return (int)((FuturesBookQuote) snapshot).getPosition();
		}else if(snapshot instanceof StockQuote){
			return (int)((StockQuote) snapshot).getTotalLongPosition();
		}else return 0;
	}
	public String getChiCangLiangStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getChiCangLiang()+"");
	}

	/**
	 * Prefers the code carried by the received quotePacket and otherwise falls back to
	 * defaultCodeInfo, which may itself be null.
	 */
	public SecurityCode getCodeInfo() {
		if (quotePacket != null) {
			return quotePacket.getCodeInfo();
		}
		return this.defaultCodeInfo;
	}

	public long getCurrent(){
		if (realTimeData==null){
			return  0L;
		}
		return realTimeData.getCurrent();
	}
	/**
	 * Only FuturesQuote carries this field; it is scaled by priceUnit.
	 */
	public float getCurrentClose(){
		if (snapshot== null){
			return 0.0f;
		}
		if (snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getCurrentClose()/priceUnit;
		}else return 0.0f;
	}
	public String getCurrentCloseStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getCurrentClose());
	}
	public String getCurrentStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getCurrent()+"");
	}

	/**
	 * data1 and data2 come from realTimeData rather than the snapshot. Their Str getters format
	 * these ints with the price formatter, not as plain integers.
	 */
	public int getData1(){
		if (realTimeData==null){
			return  0;
		}
		return realTimeData.getData1();
	}
	public String getData1Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getData1());
	}

	public int getData2(){
		if (realTimeData==null){
			return  0;
		}
		return realTimeData.getData2();
	}
	public String getData2Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getData2());
	}

	/**
	 * Returns the raw, unscaled level-3 buy quantity. getEntrustBuy and the WeiBi and WeiCha
	 * getters add these raw levels before one final division, so the hand size is applied once to
	 * the total.
	 */
	public long getDataBuyCount3(){
		if (snapshot==null){
			return 0;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount3();
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getBuyCount3();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount3();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getBid()[2].getQty();
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount3();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount3();
		}else return  0;
	}
	public long getDataBuyCount4(){
		if (snapshot==null){
			return 0;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount4();
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getBuyCount4();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount4();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote)snapshot).getBid()[3].getQty();
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount4();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount4();
		}else return  0;
	}
	public long getDataBuyCount5(){
		if (snapshot==null){
			return 0;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount5();
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getBuyCount5();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount5();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote)snapshot).getBid()[4].getQty();
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount5();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount5();
		}else return  0;
	}
	/**
	 * The raw sell getters mirror the raw buy getters, but read FuturesBookQuote's offer array
	 * where the buy side reads its bid array.
	 */
	public long getDataSellCount1(){
		if (snapshot == null ){
			return 0;
		}else{
			return snapshot.getSellCount1();
		}
	}
	public long getDataSellCount2(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount2();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellCount2();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount2();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[1].getQty();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount2();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount2();
		}else {
			return 0;
		}
	}
	public long getDataSellCount3(){
		if (snapshot==null){
			return 0;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount3();
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getSellCount3();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount3();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote)snapshot).getOffer()[2].getQty();
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount3();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount3();
		}else return  0;
	}
	public long getDataSellCount4(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount4();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellCount4();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount4();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[3].getQty();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount4();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount4();
		}else {
			return 0;
		}
	}
	public long getDataSellCount5(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount5();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellCount5();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount5();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[4].getQty();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount5();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount5();
		}else {
			return 0;
		}
	}

	/**
	 * Counts the received data items, and returns 0 if the list has been replaced by null.
	 */
	@Override
	public int getDataSize(){
		if (dataItems== null){
			return  0;
		} else{
			return dataItems.size();
		}
	}

	/**
	 * Returns the position change as text, computed as getChiCangLiang minus getPreChiCangLiang;
	 * 1,200 and 1,000 give "200". Unlike the Str getters it has no "--" placeholder. Types that
	 * report a position but no previous value show the full current value.
	 */
	public String getDayUp(){
		return String.valueOf(getChiCangLiang()-getPreChiCangLiang());
	}

	/**
	 * 未按每手换算的买一量
	 */
	private long rawBuyCount1(){
		// Unscaled counterpart of getBuyCount1, used where several levels are added together
		// before the hand size is applied.
		if (snapshot == null ){
			return 0;
		}
		return snapshot.getBuyCount1();
	}

	/**
	 * 未按每手换算的买二量
	 */
	private long rawBuyCount2(){
		// Uses the same type dispatch as getBuyCount2 but skips the division. It is private
		// because the public raw getters start at level 3.
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getBuyCount2();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getBuyCount2();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getBuyCount2();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getBid()[1].getQty();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getBuyCount2();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getBuyCount2();
		}else {
			return 0;
		}
	}

	/**
	 * Adds the five raw buy levels before dividing, so per-level remainders are not lost. Raw 150
	 * and 150 with a hand of 100 give 300 / 100 = 3, whereas adding the scaled levels would give 1
	 * + 1 = 2.
	 */
	public long getEntrustBuy(){
		return (rawBuyCount1() + rawBuyCount2() + getDataBuyCount3() + getDataBuyCount4() + getDataBuyCount5())/getPerHandAmount();
	}
	/**
	 * Sell-side counterpart of getEntrustBuy: it adds the five raw sell levels and divides once by
	 * getPerHandAmount.
	 */
	public long getEntrustSell(){
		return (getDataSellCount1() + getDataSellCount2() + getDataSellCount3() + getDataSellCount4() + getDataSellCount5())/getPerHandAmount();
	}

	/**
	 * 跌数
	 * @return
	 */
	public int getFallCount(){
		// Only MarketBreadth and IndexBundle carry a falling count, and an IndexBundle is read
		// through its index real-time record.
		if (snapshot == null ){
			return 0;
		}else if (snapshot instanceof MarketBreadth ){
			return ((MarketBreadth) snapshot).getFallCount();
		}else if (snapshot instanceof IndexBundle){
			return  ((IndexBundle) snapshot).getIndexRealTime().getFallCount();
		}else {
			return 0;
		}
	}

	public short getFallTrend(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof MarketBreadth){
			return ((MarketBreadth) snapshot).getFallTrend();
		}else if (snapshot instanceof IndexBundle){
			return ((IndexBundle) snapshot).getIndexRealTime().getFallTrend();
		}else {
			return 0;
		}
	}

	/**
	 * No snapshot null check is needed because instanceof is false for null. The chain then tries
	 * quotePacket's data and defaults to 1. Unlike getPerHandAmount, it never consults
	 * defaultCodeInfo.
	 */
	public int getHand(){
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getHand();
		}else if (snapshot instanceof FuturesBookQuote){
			return ((FuturesBookQuote) snapshot).getHand();
		}else if (null != quotePacket &&
				null != quotePacket.getData()) {
			return quotePacket.getData().getHand();
		}else
			return 1;
	}

	/**
	 * Only FuturesQuote supplies this value; it is scaled by priceUnit, as is getHisLow below.
	 */
	public float getHisHigh(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getHisHigh()/priceUnit;
		}
		else return  0.0f;
	}
	public String getHisHighStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getHisHigh());
	}

	public float getHisLow(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getHisLow()/priceUnit;
		}
		else return  0.0f;
	}
	public String getHisLowStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getHisLow());
	}

	/**
	 * Returns -1 rather than 0 when no type is available, so callers can tell a missing index type
	 * from a type value of 0.
	 */
	public short getIndexType(){
		if (snapshot==null){
			return -1;
		}
		if (snapshot instanceof MarketBreadth){
			return  ((MarketBreadth) snapshot).getType();
		}else if (snapshot instanceof IndexBundle){
			return  ((IndexBundle) snapshot).getIndexRealTime().getType();
		}else {
			return -1;
		}
	}

	/**
	 * Packs two 32-bit fields into one long, with the max price in the high half and the open
	 * price in the low half, both read as unsigned. It returns the decimal text of that long, or
	 * "--" when there is no snapshot.
	 */
	public String getInitBalance(){
		if (snapshot==null){
			return "--";
		}
		// Each int becomes an unsigned long first, so a negative low half cannot sign-extend over
		// the high half during the OR.
		return String.valueOf(toUnsignedLong(snapshot.getMaxPrice())<<32|toUnsignedLong(snapshot.getOpen()));
	}

	/**
	 * Reinterprets the 32 bits of x as unsigned by adding 2^32 to negative values, so -1 becomes
	 * 4,294,967,295; non-negative values pass through unchanged.
	 */
	private static long toUnsignedLong(int x){
		if (x < 0){
			return Long.valueOf(x) + (Long.valueOf(2147483647L) + 1L) * 2L;
		}else return Long.valueOf(x);
	}

	/**
	 * Inside and outside volumes come from realTimeData, not the snapshot, so they stay 0 until
	 * that record exists even when a snapshot is present.
	 */
	public long getInside(){
		if (realTimeData== null){
			return  0L;
		}
		return realTimeData.getInside();
	}
	public String getInsideStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getInside()+"");
	}

	/**
	 * Breadth-only value: MarketBreadth supplies it directly and IndexBundle through its index
	 * real-time record; other types give 0.
	 */
	public short getLead(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof MarketBreadth){
			return  (( MarketBreadth)snapshot).getLead();
		}else if(snapshot instanceof IndexBundle){
			return  (( IndexBundle) snapshot).getIndexRealTime().getLead();
		}else return 0;
	}

	/**
	 * StockQuote's down-price field serves as the lower limit; both branches are scaled by
	 * priceUnit.
	 */
	public float getLowerLim(){
		if (snapshot== null){
			return 0.0f;
		}
		if (snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getLowerLim()/priceUnit;
		}else if (snapshot instanceof StockQuote){
			return ((StockQuote) snapshot).getDownPrice()/priceUnit;
		}else
			return 0.0f;
	}
	public String getLowerLimStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getLowerLim());
	}

	/**
	 * Read from the base snapshot type, so every snapshot kind supplies it.
	 */
	public float getMaxDealPrice(){
		if (snapshot==null){
			return 0.0f;
		}
		return snapshot.getMaxPrice()/priceUnit;
	}
	public String getMaxDealPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getMaxDealPrice());
	}

	public float getMinDealPrice(){
		if (snapshot==null){
			return 0.0f;
		}
		return snapshot.getMinPrice()/priceUnit;
	}
	public String getMinDealPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getMinDealPrice());
	}

	/**
	 * Returns the raw minute counter that getTime converts into a clock time.
	 */
	public int getMinute(){
		if (realTimeData == null ){
			return  0;
		}
		return realTimeData.getTime();
	}

	/**
	 * Returns the unscaled value from the base snapshot; its Str getter appends it as a plain
	 * integer.
	 */
	public int getNationalDebtsRatio(){
		if (snapshot==null){
			return 0;
		}
		return  snapshot.getNationDebtratio();
	}
	public String getNationalDebtsRatioStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":getNationalDebtsRatio()+"";
	}

	/**
	 * Uses the same packing as getInitBalance, with the new price in the high half and the min
	 * price in the low half. New 5 and min 3 give 5 × 2^32 + 3 = 21474836483.
	 */
	public String getNewBalance(){
		if (snapshot==null){
			return "--";
		}
		return String.valueOf(toUnsignedLong(snapshot.getNewPrice())<<32|toUnsignedLong(snapshot.getMinPrice()));
	}

	public float getNewPrice(){
		if (snapshot==null){
			return 0;
		}
		return snapshot.getNewPrice() /priceUnit;
	}
	public String getNewPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getNewPrice());
	}

	/**
	 * Returned unscaled. getNominalFlatStr formats this raw int, while getAveragePrice divides the
	 * same field by priceUnit.
	 */
	public int getNominalFlat(){
		if (snapshot== null ){
			return 0;
		}
		if (snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getNominalFlat();
		}else return 0;
	}
	public String getNominalFlatStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getNominalFlat());
	}

	public int getNominalOpen(){
		if (snapshot==null){
			return   0;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getNominalOpen();
		}else return 0;
	}
	public String getNominalOpenStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getNominalOpen());
	}

	/**
	 * Returns the scaled open price from the base snapshot; it is one of the four values the "--"
	 * check examines.
	 */
	public float getOpenPrice(){
		if (snapshot==null){
			return 0;
		}
		return snapshot.getOpen() /priceUnit;
	}
	public String getOpenPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getOpenPrice());
	}

	/**
	 * Returns 0 without a snapshot but 1 for a non-option snapshot, so the two cases can be told
	 * apart.
	 */
	public int getOptionHand(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof OptionQuote){
			return ((OptionQuote) snapshot).getHand();
		}else return 1;
	}

	/**
	 * Only DerivativeQuote supplies this amount, and it is returned without hand-size scaling.
	 */
	public long getOrderAmount(){
		if (snapshot==null){
			return 0L;
		}
		if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getOrderAmount();
		}else return 0L;
	}

	public long getOutside(){
		if (realTimeData== null){
			return  0L;
		}
		return realTimeData.getOutside();
	}
	public String getOutsideStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getOutside()+"");
	}

	/**
	 *  每手的数量转换
	 */
	public int getPerHandAmount() {
		// Without a snapshot the divisor is 1, which keeps the division in every quantity getter
		// defined.
		if (snapshot == null) {
			return 1;
		}
		// A non-zero hand reported by the snapshot is used as it is, apart from the market
		// override at the end.
		int hand = snapshot.getHand();
		// A zero hand is always replaced, so the result is never 0 and the quantity getters never
		// divide by zero; without defaultCodeInfo the hand becomes 1.
		if (hand == 0) {
			if (defaultCodeInfo != null) {
				hand = 100; // 默认为百
				if (defaultCodeInfo != null) {
					// In effect, 100 survives only when the top hex digit of the code type is 1
					// and its low byte is neither 0 nor 3. So 0x1101 keeps 100, 0x1103 gives 10
					// and 0x1100 gives 1. Any code type with another top digit, such as 0x3301 or
					// 0x2101, meets a condition in the branch below and gives 1.
					if ((defaultCodeInfo.getCodeType() & 0xF000) == 0x1000) {
						if ((defaultCodeInfo.getCodeType() & 0xFF) == 0) {
							hand = 1;
						} else if ((defaultCodeInfo.getCodeType() & 0xFF) == 3) {
							hand = 10;
						}
					} else if ((defaultCodeInfo.getCodeType() & 0xFF00) != 0x3300
							|| ((defaultCodeInfo.getCodeType() & 0xFF) == 0)
							|| (0x3000 == (defaultCodeInfo.getCodeType() & 0xF000))
							) {
						hand = 1;
					}
				}
			} else {
				hand = 1;
			}
		}

		// Market 8192 forces 1 even when the snapshot supplied a non-zero hand. This check runs
		// last, so it overrides every branch above.
		return (defaultCodeInfo != null && defaultCodeInfo.getMarket() == 8192 ? 1 : hand);
	}

	/**
	 * Only FuturesQuote supplies these position fields; their Str getters format the raw ints with
	 * numberFormat.
	 */
	public int getPositionFlat(){
		if (snapshot== null){
			return   0;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getPositionFlat();
		}else return 0;
	}
	public String getPositionFlatStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getPositionFlat());
	}

	public int getPositionOpen(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getPositionOpen();
		}else return 0;
	}
	public String getPositionOpenStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getPositionOpen());
	}

	/**
	 * FuturesBookQuote's previous-position value is narrowed to int. Types other than the two
	 * listed give 0, which getDayUp then subtracts.
	 */
	public int getPreChiCangLiang(){
		if (snapshot==null){
			return  0;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getPreChiCangLiang();
		}else if (snapshot instanceof FuturesBookQuote){
			return (int)((FuturesBookQuote) snapshot).getPrevPosition();
		}else return 0;
	}
	public String getPreChiCangLiangStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getPreChiCangLiang()+"");
	}

	/**
	 * Returns the raw int without priceUnit scaling and covers DerivativeQuote.
	 * getPreSettlementPrice scales by priceUnit and covers FuturesBookQuote instead. OptionQuote
	 * is tested before DerivativeQuote, so an option takes its own branch.
	 */
	public int getPreJieSuanPrice(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getPreSettlementPrice();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getPreJieSuanPrice();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getPreJieSuanPrice();
		}else return 0;
	}

	/**
	 * Option-only value, returned as stored without any scaling.
	 */
	public float getPrePosition(){
		if (snapshot==null){
			return  0.0f;
		}
		if (snapshot instanceof OptionQuote)
		{
			return ((OptionQuote) snapshot).getPrePosition();
		}else return 0.0f;
	}

	/**
	 * 昨结算价
	 * @return
	 */
	public float getPreSettlementPrice(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getPreSettlementPrice()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getPreJieSuanPrice()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getPreJieSuanPrice()/priceUnit;
		}else return 0.0f;
	}
	public String getPreSettlementPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getPreSettlementPrice());
	}

	/**
	 * 涨数
	 * @return
	 */
	public int getRiseCount(){
		// Mirrors getFallCount: MarketBreadth supplies it directly and IndexBundle through its
		// index real-time record.
		if (snapshot == null ){
			return 0;
		}else if (snapshot instanceof MarketBreadth ){
			return ((MarketBreadth) snapshot).getRiseCount();
		}else if (snapshot instanceof IndexBundle){
			return  ((IndexBundle) snapshot).getIndexRealTime().getRiseCount();
		}else {
			return 0;
		}
	}

	public short getRiseTrend(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof MarketBreadth){
			return ((MarketBreadth) snapshot).getRiseTrend();
		}else if (snapshot instanceof IndexBundle){
			return ((IndexBundle) snapshot).getIndexRealTime().getRiseTrend();
		}else {
			return 0;
		}
	}

	public int getSecond(){
		if (realTimeData==null){
			return  0;
		}
		return realTimeData.getSecond();
	}

	/**
	 * The sell-1 quantity comes from the base snapshot type and is divided by the hand size, like
	 * buy-1.
	 */
	public long getSellCount1(){
		if (snapshot == null ){
			return 0;
		}else{
			return snapshot.getSellCount1() /getPerHandAmount();
		}
	}

	public String getSellCount1Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount1()+"");
	}

	/**
	 * As on the buy side, only DerivativeQuote supplies levels 6 to 10.
	 */
	public long getSellCount10(){
		if (snapshot== null){
			return   0;
		}
		if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount10()/getPerHandAmount();
		}else return 0;
	}
	public String getSellCount10Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount10()+"");
	}

	/**
	 * Mirrors getBuyCount2 on the sell side; FuturesBookQuote levels come from the offer array,
	 * where index 1 is level 2.
	 */
	public long getSellCount2(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount2()/getPerHandAmount();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellCount2()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount2()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[1].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount2()/getPerHandAmount();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount2()/getPerHandAmount();
		}else {
			return 0;
		}
	}
	public String getSellCount2Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount2()+"");
	}

	public long getSellCount3(){
		if (snapshot==null){
			return 0;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount3()/getPerHandAmount();
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getSellCount3()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount3()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[2].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount3()/getPerHandAmount();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount3()/getPerHandAmount();
		}else return  0;
	}
	public String getSellCount3Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount3()+"");
	}

	public long getSellCount4(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount4()/getPerHandAmount();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellCount4()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount4()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[3].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount4()/getPerHandAmount();
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount4()/getPerHandAmount();
		}else {
			return 0;
		}
	}
	public String getSellCount4Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount4()+"");
	}

	public long getSellCount5(){
		if (snapshot ==  null){
			return 0;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellCount5()/getPerHandAmount();
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellCount5()/getPerHandAmount();
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellCount5()/getPerHandAmount();
		}else if (snapshot instanceof FuturesBookQuote){
			return  (int)((FuturesBookQuote) snapshot).getOffer()[4].getQty()/getPerHandAmount();
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellCount5()/getPerHandAmount();
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellCount5()/getPerHandAmount();
		}else {
			return 0;
		}
	}
	public String getSellCount5Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount5()+"");
	}

	public long getSellCount6(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof  DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellCount6()/getPerHandAmount();
		}else return 0;
	}
	public String getSellCount6Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount6()+"");
	}

	public long getSellCount7(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof  DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellCount7()/getPerHandAmount();
		}else return 0;
	}
	public String getSellCount7Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount7()+"");
	}

	public long getSellCount8(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellCount8()/getPerHandAmount();
		}else return 0;
	}
	public String getSellCount8Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount8()+"");
	}

	public long getSellCount9(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellCount9()/getPerHandAmount();
		}else return 0;
	}
	public String getSellCount9Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getSellCount9()+"");
	}

	/**
	 * Reads FiveLevelQuote's own sell-price field, which is distinct from the sell-1 price below.
	 */
	public float getSellPrice(){
		if (snapshot==null){
			return 0;
		}
		if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellPrice()/priceUnit;
		}else return  0;
	}

	/**
	 * Returns the sell-1 price from the base snapshot, scaled by priceUnit; it is the last of the
	 * four values the "--" check examines.
	 */
	public float getSellPrice1(){
		if (snapshot==null){
			return 0;
		}
		return snapshot.getSellPrice1() /priceUnit;
	}
	public String getSellPrice1Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice1());
	}

	public float getSellPrice10(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellPrice10()/priceUnit;
		}else return 0.0f;
	}
	public String getSellPrice10Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice10());
	}

	/**
	 * Uses the same type order as the buy-side price getters, but reads FuturesBookQuote's offer
	 * array instead of its bid array.
	 */
	public float getSellPrice2(){
		if (snapshot ==  null){
			return 0.0f;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellPrice2()/priceUnit;
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellPrice2()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellPrice2()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getOffer()[1].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellPrice2()/priceUnit;
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellPrice2()/priceUnit;
		}else {
			return 0.0f;
		}
	}
	public String getSellPrice2Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice2());
	}

	public float getSellPrice3(){
		if (snapshot==null){
			return 0.0f;
		}
		if(snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellPrice3()/priceUnit;
		}else if(snapshot instanceof  FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getSellPrice3()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellPrice3()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote)snapshot).getOffer()[2].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle){
			return ((StockBundle) snapshot).getStockRealTime().getSellPrice3()/priceUnit;
		}else if (snapshot instanceof DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellPrice3()/priceUnit;
		}else return  0.0f;
	}
	public String getSellPrice3Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice3());
	}

	public float getSellPrice4(){
		if (snapshot ==  null){
			return 0.0f;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellPrice4()/priceUnit;
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellPrice4()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellPrice4()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getOffer()[3].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellPrice4()/priceUnit;
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellPrice4()/priceUnit;
		}else {
			return 0.0f;
		}
	}
	public String getSellPrice4Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice4());
	}

	public float getSellPrice5(){
		if (snapshot ==  null){
			return 0.0f;
		}
		if (snapshot instanceof LongLevelQuote){
			return  ((LongLevelQuote) snapshot).getSellPrice5()/priceUnit;
		}else if (snapshot instanceof FiveLevelQuote){
			return  ((FiveLevelQuote) snapshot).getSellPrice5()/priceUnit;
		}else if (snapshot instanceof OptionQuote){
			return  ((OptionQuote) snapshot).getSellPrice5()/priceUnit;
		}else if (snapshot instanceof FuturesBookQuote){
			return  ((FuturesBookQuote) snapshot).getOffer()[4].getPrice()/priceUnit;
		}else if (snapshot instanceof StockBundle ){
			return ((StockBundle) snapshot).getStockRealTime().getSellPrice5()/priceUnit;
		}else if (snapshot instanceof  DerivativeQuote){
			return  ((DerivativeQuote) snapshot).getSellPrice5()/priceUnit;
		}else {
			return 0.0f;
		}
	}
	public String getSellPrice5Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice5());
	}

	public float getSellPrice6(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof  DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellPrice6()/priceUnit;
		}else return 0.0f;
	}
	public String getSellPrice6Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice6());
	}

	public float getSellPrice7(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof  DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellPrice7()/priceUnit;
		}else return 0.0f;
	}
	public String getSellPrice7Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice7());
	}

	public float getSellPrice8(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof  DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellPrice8()/priceUnit;
		}else return 0.0f;
	}
	public String getSellPrice8Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice8());
	}

	public float getSellPrice9(){
		if (snapshot==null){
			return 0.0f;
		}
		if (snapshot instanceof  DerivativeQuote){
			return ((DerivativeQuote) snapshot).getSellPrice9()/priceUnit;
		}else return 0.0f;
	}
	public String getSellPrice9Str()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice9());
	}

	public String getSellPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellPrice());
	}

	/**
	 * Only FiveLevelQuote has a sell spread, and it is scaled by priceUnit.
	 */
	public  float getSellSpread(){
		if (snapshot==null){
			return  0.0f;
		}
		if (snapshot instanceof FiveLevelQuote){
			return ((FiveLevelQuote) snapshot).getSellSpread()/priceUnit;
		}else return 0.0f;
	}
	public String getSellSpreadStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSellSpread());
	}

	/**
	 * 返回结算价
	 * @return
	 */
	public  float getSettlementPrice(){
		// FuturesQuote has its own settlement field, while FuturesBookQuote, DerivativeQuote and
		// StockQuote use their JieSuan price. All branches are scaled by priceUnit.
		if (snapshot==null){
			return 0.0f;
		}
		if ( snapshot instanceof FuturesQuote){
			return ((FuturesQuote) snapshot).getSettlementPrice()/priceUnit;
		}else if ( snapshot instanceof FuturesBookQuote){
			return ((FuturesBookQuote) snapshot).getJieSuanPrice()/priceUnit;
		}else if(snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getJieSuanPrice()/priceUnit;
		}else if(snapshot instanceof StockQuote){
			return ((StockQuote) snapshot).getJieSuanPrice()/priceUnit;
		}
		else return 0.0f;
	}
	public String getSettlementPriceStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getSettlementPrice());
	}

	/**
	 * Turns the minute counter into "HH:MM" using only the first two sessions. A count up to the
	 * first session's length is added to that session's open; a larger count adds the excess to
	 * the second session's open.
	 */
	public String getTime(){
		if(realTimeData== null)
			return "00:00";

		StringBuffer buf=new StringBuffer();
		int time = realTimeData.getTime();
		//将分钟计数转换时间
		int h,m;

		// With the default sections the first session lasts 690 − 570 = 120 minutes, so time 30
		// gives 600, which is 10:00, and time 120 gives 690, which is 11:30.
		if (time<=(timeSections[1]-timeSections[0])) {
			h = (timeSections[0] + time) / 60;
			m = (timeSections[0] + time) % 60;
		}else{//第二个交易时段
			// Time 150 exceeds 120 by 30, so the result is 780 + 30 = 810, which is 13:30. Later
			// sessions in a longer array are never reached.
			h= (timeSections[2] + time - (timeSections[1]-timeSections[0])) / 60;
			m = (timeSections[2] + time - (timeSections[1]-timeSections[0])) % 60;
		}

		// Hours and minutes below 10 get a leading zero, so 9 hours and 5 minutes give "09:05".
		if(h<10) buf.append("0");
		buf.append(h+":");
		if(m<10) buf.append("0");
		buf.append(m);
		return buf.toString();
	}

	/**
	 * Breadth and index snapshots have their turnover multiplied by 100, so 12.5 becomes 1250;
	 * other types return the base value.
	 */
	public float getTotalAmountOfMoney(){
		if (snapshot==null){
			return 0;
		}
		float money = snapshot.getTotalAmount();
		if (snapshot instanceof MarketBreadth || snapshot instanceof IndexBundle)
			money *= 100*1;
		return money;
	}
	public String getTotalAmountOfMoneyStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getTotalAmountOfMoney());
	}

	/**
	 * 返回总成交量
	 * @return
	 */
	public long getTotalDealAmount(){
		// Returns the raw volume, which, unlike the level quantities, is not divided by the hand
		// size.
		if (snapshot == null ){
			return 0;
		}else  return snapshot.getTotal();
	}

	/**
	 * 返回总成交额
	 * @return
	 */
	@Deprecated
	public float getTotalDealAmountOfMoney(){
		// Computes the same value as getTotalAmountOfMoney, including the ×100 for MarketBreadth
		// and IndexBundle; getAveragePrice still relies on this method.
		if (snapshot == null ){
			return 0.0f;
		}
		float totalAmount = snapshot.getTotalAmount();
		if (snapshot instanceof MarketBreadth || snapshot instanceof IndexBundle){
			totalAmount *= 100 * 1;
		}
		return totalAmount;
	}
	@Deprecated
	public String getTotalDealAmountOfMoneyStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getTotalDealAmountOfMoney());
	}

	public String getTotalDealAmountStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":(getTotalDealAmount()+"");
	}

	/**
	 * Only breadth snapshots carry stock counts; getTotalStockCount2 reads a second count from the
	 * same two sources.
	 */
	public int getTotalStockCount(){
		if (snapshot == null ){
			return 0;
		}else if (snapshot instanceof MarketBreadth ){
			return ((MarketBreadth) snapshot).getTotalStock();
		}else if (snapshot instanceof IndexBundle){
			return  ((IndexBundle) snapshot).getIndexRealTime().getTotalStock();
		}else {
			return 0;
		}
	}

	public int getTotalStockCount2(){
		if (snapshot == null ){
			return 0;
		}else if (snapshot instanceof MarketBreadth ){
			return ((MarketBreadth) snapshot).getTotalStock2();
		}else if (snapshot instanceof IndexBundle){
			return  ((IndexBundle) snapshot).getIndexRealTime().getTotalStock2();
		}else {
			return 0;
		}
	}

	/**
	 * When ClientConfig reports protocol type 64 and the snapshot is a DerivativeQuote, the state
	 * comes from the snapshot. Otherwise it comes from realTimeData, or is 0 when that record is
	 * absent.
	 */
	public byte getTradeState(){
		if (ClientConfig.getInstance().getProtocolType() == 64 && snapshot instanceof DerivativeQuote){
			return ((DerivativeQuote) snapshot).getTradeState();
		}
		if (realTimeData == null){
			return 0;
		}
		return realTimeData.getTradeState();
	}

	/**
	 * StockQuote's up-price field serves as the upper limit; both branches are scaled by
	 * priceUnit.
	 */
	public float getUpperLim(){
		if (snapshot == null){
			return 0.0f;
		}
		if (snapshot instanceof FuturesQuote){
			return  ((FuturesQuote) snapshot).getUpperLim()/priceUnit;
		}else if (snapshot instanceof StockQuote){
			return ((StockQuote) snapshot).getUpPrice()/priceUnit;
		}else return 0.0f;
	}
	public String getUpperLimStr()
	{
		return ThemeUtils.allZero(getOpenPrice(),getNewPrice(),getBuyPrice1(),getSellPrice1())?"--":numberFormat.format(getUpperLim());
	}

	/**
	 * Computes (buy − sell) / (buy + sell) × 100 over the five raw levels on each side, so the
	 * hand size cancels out. Buy 600 and sell 400 give 200 / 1000 × 100 = 20, which is then
	 * formatted and given a percent sign.
	 */
	public String getWeiBi(){
		long _temp = (rawBuyCount1() + rawBuyCount2() + getDataBuyCount3() + getDataBuyCount4() + getDataBuyCount5()
				+ getDataSellCount1() + getDataSellCount2() + getDataSellCount3() + getDataSellCount4() + getDataSellCount5());
		// A zero total returns "--" instead of dividing by zero.
		if (_temp != 0){
			// Formats with MarketInfoPacket.twoDecimalFormat directly rather than numberFormat, so
			// reassigning numberFormat does not change this text.
			return MarketInfoPacket.twoDecimalFormat.format(
					(float)((rawBuyCount1() + rawBuyCount2() + getDataBuyCount3() + getDataBuyCount4() + getDataBuyCount5() - getDataSellCount1() -
							getDataSellCount2() - getDataSellCount3() - getDataSellCount4() - getDataSellCount5()))/_temp * 100 ) + '%';
		}
		return "--";
	}

	/**
	 * Subtracts raw sell from raw buy and divides once by the hand size. Java integer division
	 * truncates toward zero, so a difference of −150 with a hand of 100 gives −1.
	 */
	public long getWeiCha(){
		return (rawBuyCount1() + rawBuyCount2() + getDataBuyCount3() + getDataBuyCount4() + getDataBuyCount5() - getDataSellCount1() -
				getDataSellCount2() - getDataSellCount3() - getDataSellCount4() - getDataSellCount5())/getPerHandAmount();
	}

	/**
	 * Ignores a null code. Otherwise it queues the code as a request item and also records it
	 * through setReqInfo. The cast requires the object to implement SizedElement, or a
	 * ClassCastException is thrown.
	 */
	public void setReqCodeInfo(SecurityCode codeInfo) {
		if (codeInfo == null) {
			return;
		}
		addReqItem((SizedElement) codeInfo);
		setReqInfo(codeInfo);
	}

	/**
	 * Queues each code as a request item in list order and ignores a null list. Unlike
	 * setReqCodeInfo, it does not call setReqInfo.
	 */
	public void setReqCodeList(List<SecurityCode> list) {
		if (list == null) {
			return;
		}
		for (SecurityCode ii : list) {
			addReqItem((SizedElement) ii);
		}
	}

	/**
	 * 设置交易时段
	 * @param times
	 */
	public void setTimeArray(short[] times){
		// Stores the caller's array itself, so later changes to that array affect getTime; the
		// array must hold at least three entries.
		timeSections = times;
	}
	/**
	 * 加载交易时段
	 * @param tradeTime
	 */
	protected void loadTimeSections(int tradeTime)
	{
		//加载交易时段
		if(MarketInfoPacket.getInstance() == null || tradeTime ==0)
			return;
		// Nothing changes when MarketInfoPacket has no instance or tradeTime is 0. Otherwise each
		// returned session takes two slots in the new array.
		List<TradingHours> sessions = MarketInfoPacket.getInstance().getTradingSessions(tradeTime);

		// An empty session list keeps the previous timeSections, including the defaults.
		if(sessions.size() >0){
			// Each session fills one open/close pair. A session whose open time is -1 stops the
			// copy and leaves that pair and every later pair at 0.
			timeSections = new short[sessions.size() * 2];
			for (int i = 0; i < sessions.size(); i++) {
				if(sessions.get(i).getOpenTime() != -1){
					timeSections[i * 2] =  sessions.get(i).getOpenTime();
					timeSections[i * 2 + 1] = sessions.get(i).getCloseTime();
				}else
					break;
			}
		}
	}

	/**
	 * Always returns 0 whatever the snapshot holds; getStockExt_Res2 below behaves the same way.
	 */
	public long getStockExt_Ext1(){
		return 0L;
	}

	public long getStockExt_Res2(){
		return 0L;
	}
}
