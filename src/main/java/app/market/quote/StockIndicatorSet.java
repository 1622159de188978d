/*
 * Holds the K-line bars returned for one quote request, along with one result object per
 * indicator, and answers price, volume and indicator queries either at an explicit position or at
 * the inherited current index. The constructor registers a PeriodRecord with the packet, and the
 * setReq* methods then fill in that same record. The static setParam_* methods forward periods to
 * the indicator classes, so they affect every instance; the MA periods are kept here and must line
 * up with the per-period lists in maValues. The range helpers scan bars between two inclusive
 * positions to find extreme prices, their index, or extreme volumes, and prices are divided by
 * priceUnit on the way out.
 */
package app.market.quote;

import app.chart.indicator.AdxIndicator;
import app.chart.indicator.AsiData;
import app.chart.indicator.AtrMtrIndicator;
import app.chart.indicator.BiasIndicator;
import app.chart.indicator.BollData;
import app.chart.indicator.CciData;
import app.chart.indicator.DmaData;
import app.chart.indicator.KdjData;
import app.chart.indicator.MacdData;
import app.chart.indicator.MovingAverageIndicator;
import app.chart.indicator.ObvData;
import app.chart.indicator.PsyData;
import app.chart.indicator.RsiData;
import app.chart.indicator.SarData;
import app.chart.indicator.StochasticIndicator;
import app.chart.indicator.TrixData;
import app.chart.indicator.VolhsData;
import app.chart.indicator.VrData;
import app.protocol.SecurityCode;
import app.quote.bar.KlineBar;
import app.quote.bar.PeriodRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 走势列表数据包
 */

public class StockIndicatorSet extends QuotePacket {

    /**
     * Every position-based getter checks its position against this list's size, through
     * getDataSize, before reading a bar.
     */
    protected List<KlineBar> stockDayDataList = new ArrayList<KlineBar>();
    /**
     * Moving-average series, one list per entry of maPeriods and in the same order: getMAValueAt
     * pairs maPeriods[i] with maValues.get(i).
     */
    private List<List<Float>> maValues;
	/** 均线周期参数 */
	private static int []maPeriods = {5 ,10 , 30};
	/** 5周期成交量平均 */
	protected List<Float> mavol5Values;
	/** 10周期成交量平均 */
	protected List<Float> mavol10Values;
	/**
	 * Starts as the shared two-decimal format; setAnsCodeInfo replaces it per security, and every
	 * *Str getter that formats a price goes through it.
	 */
	protected DecimalFormat priceFormat = MarketInfoPacket.twoDecimalFormat;
	@Deprecated
    protected SecurityCode codeInfo;
    protected PeriodRecord request2 = new PeriodRecord();
	/**MACD 数据 */
	private MacdData macdData;
	/** ATR 数据 */
	private AtrMtrIndicator atrData;
	/** WR 数据 */
	private StochasticIndicator wrData;
	/** PSY 数据 */
	private PsyData psyData;
	/** DMA 数据 */
	private DmaData dmaData;
	/** VOLHS 数据 */
	private VolhsData volhsData;
	/** CCI 数据 */
	private CciData cciData;
	/** RSI 数据 */
	private RsiData rsiData;
	/** KDJ 数据 */
	private KdjData kdjData;
	/** DMI 数据 */
	private AdxIndicator dmiData;
	/** SAR 数据 */
	private SarData sarData;
	/** BBI 数据 */
	private MovingAverageIndicator bbiData;
	/** TRIX 数据 */
	private TrixData trixData;
	/** BIAS 数据 */
	private BiasIndicator biasData;
	/** ASI 数据 */
	private AsiData asiData;
	/** VR 数据 */
	private VrData vrData;
	/** OBV 数据 */
	private ObvData obvData;
	/** BOLL 数据 */
	private BollData bollData;

	static {
		(new int[1])[0] = 26;
	}
	
	public StockIndicatorSet() {
        super(109, 1026, 1026);
		// Registering request2 ties setReqBeginPosition, setReqDay, setReqPeriod and
		// setReqCodeInfo to this packet's request, since those setters only change the record.
		addReqItem(request2);
    }

	/**
	 * 设置Params BBI 参数
	 */
	public static void setParam_BBI(int[] params) {
		// Like the other setParam_* methods, this only forwards to a static setter, so the new
		// parameters apply to every StockIndicatorSet, not just one instance.
		MovingAverageIndicator.setParamValue(params);
    }

	/**
	 * 设置Params 乖离率 参数
	 */
	public static void setParam_BIAS(int[] params){
		BiasIndicator.setParam(params);	
	}
	
	/**
	 * 设置Params BOLL 参数
	 */
	public static void setParam_BOLL(int[] params){
		BollData.setParam(params);	
	}
	
	/**
	 * 设置Params 顺势指标 参数
	 */
	public static void setParam_CCI(int[] params){
		CciData.setParam(params);	
	}
	
	/**
	 * 设置Params DMA 参数
	 */
	public static void setParam_DMA(int[] params){
		DmaData.setParam(params);	
	}
	
	/**
	 * 设置Params DMI 参数
	 */
	public static void setParam_DMI(int[] params){
		AdxIndicator.setParam(params);	
	}
	
	/**
	 * 设置Params KDJ 参数
	 */
	public static void setParam_KDJ(int[] params){
		KdjData.setParam(params);	
	}
	
	/**
	 * 设置Params MA 参数
	 */
	public static void setParam_MA(int[] params){
		// A null array is ignored and the previous periods stay in effect.
		if (null == params) {
			return;
		}
		// The caller's array is stored by reference and shared by all instances; its order must
		// match the order of the lists in maValues, otherwise a period is paired with the wrong
		// series.
		StockIndicatorSet.maPeriods = params;
	}
	
	/**
	 * 设置Params MACD 参数
	 */
	public static void setParam_MACD(int[] params){
		MacdData.setParam(params);	
	}
	
	/**
	 * 设置Params PSY 参数
	 */
	public static void setParam_PSY(int[] params){
		PsyData.setParam(params);	
	}

	/**
	 * 设置Params RSI 参数
	 */
	public static void setParam_RSI(int[] params){
		RsiData.setParam(params);	
	}
	
	/**
	 * 设置Params SAR 参数
	 */
	public static void setParam_SAR(int[] params){
		SarData.setParam(params);	
	}
	
	/**
	 * 设置Params TRIX 参数
	 */
	public static void setParam_TRIX(int[] params){
		TrixData.setParamValue(params);	
	}
	
	/**
	 * 设置Params VOLHS 参数
	 */
	public static void setParam_VOLHS(int[] params){
		VolhsData.setParam(params);	
	}
	
	/**
	 * 设置Params VR 参数
	 */
	public static void setParam_VR(int[] params){
		VrData.setParam(params);	
	}

	/**
	 * 设置Params WR 参数
	 */
	public static void setParam_WR(int[] params){
		StochasticIndicator.setParam(params);	
	}
	
	/**
	 * 设置Params ATR 参数
	 */
	public static void setParam_ATR(int[] params){

	}

	/**
	 * 设置Params EXPMA 参数
	 */
	public static void setParam_EXPMA(int[] params){

	}
	
	public void setBigTag(boolean bigTag) {
	}

	/**
	 * 获取指定点
	 * @return > size返回0,索引值位置不能小于0
	 * @throws IndexOutOfBoundsException
	 */
	public float getClosePriceAt(int pos) throws IndexOutOfBoundsException{
		// Positions out of range, including -1 from getPreClosePrice at index 0, yield 0 instead
		// of an exception.
		if (pos < 0 || pos >= getDataSize()) {
			return 0;
		}
		// The stored close is divided by priceUnit to give the display price.
		return stockDayDataList.get(pos).getClosePrice()/priceUnit;
	}
	/**
	 * 获取指定点
	 */
	public long getDateAt(int pos){
		if (pos < 0 || pos >= getDataSize())
			return 0;
		return (long) stockDayDataList.get(pos).getDate();
	}
	
	/**
	 * 获取均线值
	 */
	public float getMAValue(int period){
		return getMAValueAt(period, index);
	}
	
	public float getMAValueAt(int period, int pos){
		// The first series must cover pos; later series are checked again inside the loop.
		// Example: with periods {5, 10, 30}, period 10 at pos 3 reads maValues.get(1).get(3) /
		// priceUnit.
		if (null==maPeriods || maPeriods.length <= 0 || null == maValues || maValues.size()<=0 || pos<0 || maValues.get(0)==null || pos>= maValues.get(0).size())
			return 0;
		for (int i = 0; i < maPeriods.length; i++) {
			if (period == maPeriods[i] && maValues.get(i)!=null && pos>=0 && pos<maValues.get(i).size())
				return (float) maValues.get(i).get(pos)/priceUnit;
		}
		// A period not in maPeriods, such as 20 or 60 with the default {5, 10, 30}, ends here with
		// 0.
		return 0;		
	}
	
	public int getMaxMAValue(int pos) {
		// Returns the largest MA value across all series at pos, unscaled and truncated to int, so
		// getTopPrice can compare it with unscaled bar prices. Example: 1234.6, 1250.2 and 1199.0
		// give 1250.
		if(null!=maPeriods &&  maPeriods.length > 0 && null!=maValues && maValues.size()>0 && pos>=0 && maValues.get(0)!=null && pos<maValues.get(0).size()){
			// Starting at 0 means that if no series has a positive value, the result is 0.
			float maxvalue = 0;
			for(int i = 0; i < maPeriods.length; i++){
				if(null!=maValues.get(i) && pos<maValues.get(i).size()){
					float curvalue = (float) maValues.get(i).get(pos);
					if(curvalue > maxvalue){
						maxvalue = curvalue;
					}
				}
			}
			int maxPriceValue = (int)maxvalue;
			return maxPriceValue;
		}else{
			return 0;
		}
	}
	
	public int getMinMAValue(int pos){
		if(null!=maPeriods &&  maPeriods.length > 0 && null!=maValues && maValues.size()>0 &&  pos>=0 && maValues.get(0)!=null && pos<maValues.get(0).size()){
			float minvalue = 0;
			for(int i = 0; i < maPeriods.length; i++){
				if(null!=maValues.get(i) && pos<maValues.get(i).size()) {
					float curvalue = (float) maValues.get(i).get(pos);
					// Zero values count as missing and are skipped, and minvalue 0 means nothing
					// has been found yet. Example: 0, 1210.5 and 1190.2 give 1190; all zeros give
					// 0.
					if (curvalue!=0 && (curvalue < minvalue || minvalue == 0)) {
						minvalue = curvalue;
					}
				}
			}
			int minPriceValue = (int)minvalue; 
			return minPriceValue;
		}else{
			return 0;
		}
	}
	
	/**
	 * 计算时段内的最高价，返回其索引
	 */
	public int findTopPriceIndex(int prevDays, int currDays) {
		// Scans close, high and open of each bar in the inclusive range, skipping positions
		// outside the list. Only a strictly larger price moves the index, so ties keep the
		// earliest bar; an empty range, or one with no price above 0, returns -1.
		int pos = prevDays;
		int priceIndex = -1;
		float maxPrice = 0;
		KlineBar stockCompDayDataEx = null;
		for (pos = prevDays; pos <= currDays; pos++) {
			if(pos >= 0 && pos < getDataSize()){
				stockCompDayDataEx = (KlineBar) stockDayDataList.get(pos);
				if (maxPrice < stockCompDayDataEx.getClosePrice()) {
					maxPrice = stockCompDayDataEx.getClosePrice();
					priceIndex = pos;	
				}
				if (maxPrice < stockCompDayDataEx.getMaxPrice()) {
					maxPrice = stockCompDayDataEx.getMaxPrice();
					priceIndex = pos;
				}
				if (maxPrice < stockCompDayDataEx.getOpenPrice()) {
					maxPrice = stockCompDayDataEx.getOpenPrice();
					priceIndex = pos;	
				}
			}
		}
		return priceIndex;
	}
	
	/**
	 * 获得ATR数据变量
	 * @return ATR数据变量
	 */
	public AtrMtrIndicator getATRData() {
		return atrData;
	}
	
	/**
	 * 获得ASI数据变量
	 * @return ASI数据变量
	 */
	public AsiData getAsiData() {
		return asiData;
	}
	
	/**
	 * 获得BBI数据变量
	 * @return BBI数据变量
	 */
	public MovingAverageIndicator getBbiData() {
		return bbiData;
	}
	
	/**
	 * 获得BIAS数据变量
	 * @return BIAS数据变量
	 */
	public BiasIndicator getBiasData() {
		return biasData;
	}
	
	/**
	 * 获得BOLL数据变量
	 * @return BOLL数据变量
	 */
	public BollData getBollData() {
		return bollData;
	}
	
	/**
	 * Whole-list helpers: each passes 0 and size-1 as the inclusive range.
	 */
	public float getBottomDealAmountDuringPointedDays() {
		return getMinDealAmount(0,getDataSize()-1);
	}
	
	public double getBottomPriceDuringPointedDays() {
		return getBottomPrice(0,getDataSize()-1);
	}
	
	/**
	 * On an empty list findBottomPriceIndex hands back its prevDays, so this returns 0.
	 */
	public int getButtonPriceIndex() {
		return findBottomPriceIndex(0,getDataSize()-1);
	}
	
	/**
	 * 获得CCI数据变量
	 * @return CCI数据变量
	 */
	public CciData getCciData() {
		return cciData;
	}
	
	/**
     * 获取当前索引收盘价格
     */
	public float getClosePrice() {
		return getClosePriceAt(index);
	}
	
    public String getClosePriceStr() {
		return priceFormat.format(getClosePrice());
	}
    
    @Deprecated
    public SecurityCode getCodeInfo() {
		return codeInfo;
	}

    /**
     * 获取KDJ指标值之D值
     */
	@Deprecated
	public float getDData(){
		// Returns 0 until kdjData has been set; the KDJ values are returned without dividing by
		// priceUnit, unlike the MACD getters.
		if (kdjData == null) {
			return 0;
		}
		return kdjData.getD(index);
	}

	/**
     * 获取MACD指标值之DIF值
     */
	@Deprecated
	public float getDIFF(){
		if (macdData == null) {
			return 0;
		}
		// The MACD values are divided by priceUnit, like prices.
		return macdData.getDiff(index) / priceUnit;
	}

	/**
     * 获取总数据量
     */
	@Override
	public int getDataSize(){
		// A null list counts as empty, so every bounds check built on this method treats it as
		// size 0.
		if( null == stockDayDataList )
			return 0 ;
		return stockDayDataList.size() ;
	}

	/**
	 * 获取当前日期
	 */
	public long getDate() {
		return getDateAt(index);
	}
	
	/**
     * 获取MACD指标值之DEA值
     */
	@Deprecated
	public float getDea(){
		if (macdData == null) {
			return 0;
		}
		return macdData.getDea(index) / priceUnit;
	}

	/**
	 * 获得DMA数据变量
	 * @return DMA数据变量
	 */
	public DmaData getDmaData() {
		return dmaData;
	}
	
	/**
	 * 获得DMI数据变量
	 * @return DMI数据变量
	 */
	public AdxIndicator getDmiData() {
		return dmiData;
	}
	
	/**
	 * 获取KDJ指标值之J值
	 */
	@Deprecated
	public float getJData(){
		if (kdjData == null) {
			return 0;
		}
		return kdjData.getJ(index);
	}
	
	/**
     * 获取KDJ指标值之K值
     */
	@Deprecated
	public float getKData(){
		if (kdjData == null) {
			return 0;
		}
		return kdjData.getK(index);
	}
	
    /**
	 * 获得KDJ数据变量
	 * @return KDJ数据变量
	 */
	public KdjData getKdjData() {
		return kdjData;
	}
	
	/**
     * 获取MA10指标值
     */
	@Deprecated
	public float getMA10(){
		return getMAValue(10);
	}
	@Deprecated
	public String getMA10Str(){	
		return priceFormat.format(getMA10());
	}
	
	/**
     * 获取MA20指标值
     */
	@Deprecated
	public float getMA20(){
		// Returns a non-zero value only if 20 has been added to maPeriods through setParam_MA; the
		// default periods do not include it.
		return getMAValue(20);
	}
	@Deprecated
	public String getMA20Str(){	
		return priceFormat.format(getMA20());
	}
	
	/**
     * 获取MA30指标值
     */
	@Deprecated
	public float getMA30(){
		return getMAValue(30);
	}
	@Deprecated
	public String getMA30Str(){
		return priceFormat.format(getMA30());
	}
	
    /**
     * 获取MA5指标值
     */
	@Deprecated
	public float getMA5(){
		return getMAValue(5);
	}
	@Deprecated
	public String getMA5Str(){
		return priceFormat.format(getMA5());		
	}
	
	/**
     * 获取MA60指标值
     */
	@Deprecated
	public float getMA60(){
		return getMAValue(60);
	}
	@Deprecated
	public String getMA60Str(){
		return priceFormat.format(getMA60());	
	}
	
	/**
     * 获取MACD
     */
	@Deprecated
	public float getMACD(){
		if (macdData == null) {
			return 0;
		}
		return macdData.getMacd(index) / priceUnit;
	}
	
	/**
     * 获取当前索引MAVOL10成交量10周期平均线
     */
	public float getMAVOL10() {	
		// The volume averages are returned as stored, without dividing by priceUnit.
		if (null==mavol10Values || mavol10Values.size()<=0 || index<0 || index>=mavol10Values.size())
			return 0;
		return (float) mavol10Values.get(index);
	}
	
	public String getMAVOL10Str(){
		return priceFormat.format(getMAVOL10());
	}

	/**
     * 获取当前索引MAVOL5成交量5周期平均线
     */
	public float getMAVOL5() {
		if (null==mavol5Values || mavol5Values.size()<=0 || index<0 || index>=mavol5Values.size())
			return 0;
		return (float) mavol5Values.get(index);
	}	
	public String getMAVOL5Str(){
		return priceFormat.format(getMAVOL5());
	}
	
	/**
	 * 获得MACD数据变量
	 * @return MACD数据变量
	 */
	public MacdData getMacdData() {
		return macdData;
	}
	
	/**
     * 获取当前索引最高价
     */
	public float getMaxPrice() {
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		return stockDayDataList.get(index).getMaxPrice() / priceUnit;
	}
	
	public String getMaxPriceStr(){
		return priceFormat.format(getMaxPrice());
	}

	/**
     * 获取当前索引最低价
     */
	public float getMinPrice() {		
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		return stockDayDataList.get(index).getMinPrice() / priceUnit;
	}
	
	public String getMinPriceStr(){
		return priceFormat.format(getMinPrice());
	}
	
    public int getNationalDebtsRatio(){
    	if (index < 0||index>=getDataSize()) {
			return 0;
		}
		// The raw int from the bar, with no priceUnit scaling.
		return  stockDayDataList.get(index).getNationalDebtRatio();
    }
    
    public String getNationalDebtsRatioStr(){
		return "" + getNationalDebtsRatio();
	}
	
	/**
	 * 获得OBV数据变量
	 * @return OBV数据变量
	 */
	public ObvData getObvData() {
		return obvData;
	}
   
	/**
     * 获取当前索引开盘价
     */
	public float getOpenPrice() {
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		return stockDayDataList.get(index).getOpenPrice() / priceUnit;
	}
	
	public String getOpenPriceStr() {
		return priceFormat.format(getOpenPrice());
	}

	/**
     * 获取PSY指标值
     */
	@Deprecated
	public float getPSY(){
		if (psyData == null) {
			return 0;
		}
		return psyData.getPsy(index);
	}
	
	/**
     * 获取PSY指标值之MA值
     */
	@Deprecated
	public float getPSYMA(){
		if (psyData == null) {
			return 0;
		}
		return psyData.getPsyMa(index);
	}
	
	/**
     * 获取当前索引前收盘价格
     */
	public float getPreClosePrice() {
		// At index 0 the position is -1, so getClosePriceAt returns 0.
		return getClosePriceAt(index-1);
	}
	
	public String getPreClosePriceStr() {
		return priceFormat.format(getClosePriceAt(index-1));
	}
	
	/**
	 * 获得PSY数据变量
	 * @return PSY数据变量
	 */
	public PsyData getPsyData() {
		return psyData;
	}
	
	/**
     * 获取RSI12指标值
     */
	@Deprecated
	public float getRSI12(){
		if (rsiData == null) {
			return 0;
		}
		// The period passed to getRsi is fixed at 12 here, and at 24 and 6 in the two getters
		// below.
		return rsiData.getRsi(12, index);
	}

	/**
     * 获取RSI24指标值
     */
	@Deprecated
	public float getRSI24(){
		if (rsiData == null) {
			return 0;
		}
		return rsiData.getRsi(24, index);
	}

	/**
     * 获取RSI6指标值
     */
	@Deprecated
	public float getRSI6(){
		if (rsiData == null) {
			return 0;
		}
		return rsiData.getRsi(6, index);
	}

	/**
	 * 获得RSI数据变量
	 * @return RSI数据变量
	 */
	public RsiData getRsiData() {
		return rsiData;
	}
	
	/**
	 * 获得SAR数据变量
	 * @return SAR数据变量
	 */
	public SarData getSarData() {
		return sarData;
	}

	public float getTopDealAmountDuringPointedDays() {
		return getMaxDealAmount(0,getDataSize()-1);
	}
	
	public double getTopPriceDuringPointedDays() {
		return getTopPrice(0,getDataSize()-1);
	}
	
	public int getTopPriceIndex() {
		return findTopPriceIndex(0,getDataSize()-1);
	}
	
	/**
     * 获取当前总成交量
     */
	public long getTotalDealAmount() {
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		// Volume and turnover are returned as raw longs, not scaled by priceUnit.
		return stockDayDataList.get(index).getTotal();
	}
	
	/**
     * 获取当前总成交额
     */
	public long getTotalDealAmountOfMoney() {
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		return stockDayDataList.get(index).getMoney();
	}
	
	public String getTotalDealAmountOfMoneyStr(){
		return "" + getTotalDealAmountOfMoney();
	}

	public String getTotalDealAmountStr(){
		return "" + getTotalDealAmount();
	}
	
	/**
	 * 获得TRIX数据变量
	 * @return TRIX数据变量
	 */
	public TrixData getTrixData() {
		return trixData;
	}

	/**
     * 获取当前涨跌
     */
	public float getUpDown() {
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		// The first bar has no earlier close, so it yields 0; otherwise the result is the scaled
		// difference between this close and the previous one.
		if (index>0) {
			return (stockDayDataList.get(index).getClosePrice() - stockDayDataList.get(index-1).getClosePrice()) / priceUnit;
		}else{
			return 0;
		}
	}
	
	public double getUpDownPercent() {
		double percent = 0;
		if (index < 0||index>=getDataSize()) {
			return 0;
		}
		if (index>0) {
			// Computes the change in hundredths of a percent, and the division by 100 below turns
			// it into a percentage. Example: a close of 1050 after 1000 gives 10500 - 10000 = 500,
			// then 5.0.
			percent = stockDayDataList.get(index).getClosePrice()*10000d  / stockDayDataList.get(index-1).getClosePrice() - 10000;
		}else{
			return 0;
		}
		double up = percent/100d;
		return up;
	}
	
	public String getUpDownPercentStr() {
		// The first bar shows "--" instead of a computed 0; an index out of range still formats 0.
		if (index==0) {
			return "--";
		}
		return priceFormat.format(getUpDownPercent());
	}
	
	public String getUpDownStr() {
		if (index==0) {
			return "--";
		}
		return priceFormat.format(getUpDown());
	}
	/**
	 * 获得VOLHS数据变量
	 * @return VOLHS数据变量
	 */
	public VolhsData getVolhsData() {
		return volhsData;
	}
	
	/**
	 * 获得VR数据变量
	 * @return VR数据变量
	 */
	public VrData getVrData() {
		return vrData;
	}

	/**
	 * 获得WR数据变量
	 * @return WR数据变量
	 */
	public StochasticIndicator getWrData() {
		return wrData;
	}
	
	/**
	 * Returns the list itself, so changes a caller makes are seen by every getter here.
	 */
	public List<KlineBar> getmStockCompDayDataExList() {
		return stockDayDataList;
	}
	
	/**
	 * 设置应答中的股票信息，并据此更新价格格式
	 */
	@Deprecated
	public void setAnsCodeInfo(SecurityCode code) {
		this.codeInfo = code;
		// A null code still overwrites codeInfo but keeps the current priceFormat.
		if (codeInfo!=null) {
			priceFormat = MarketInfoPacket.getPriceFormat(code);
		}		
	}
	
	public void setReqBeginPosition(int beginPosition) {
		request2.setBeginPosition(beginPosition);
	}

	/**
	 * 设置请求报文中的股票信息
	 */
	public void setReqCodeInfo(SecurityCode code) {
		request2.setCodeInfo(code);
		// The code also reaches the inherited request state through setReqInfo.
		setReqInfo(code);
	}

    public void setReqDay(short day) {
        request2.setDay(day);
    }

	/** 设置周期，未列出的周期不做设置 */
	public void setReqPeriod(short period){
		// Codes 49 and 193 are folded onto 48 and 192, codes 112 to 114 onto 96, and 145 to 146
		// onto 144. Any code not listed leaves request2's current period unchanged.
		switch (period) {
			case 16:
				request2.setPeriod((short)16);
				break;
			case 64:
				request2.setPeriod((short)64);
				break;
			case 80:
				request2.setPeriod((short)80);
				break;
			case 96:
				request2.setPeriod((short)96);
				break;
			case 128:
				request2.setPeriod((short)128);
				break;
			case 48:
				request2.setPeriod((short)48);
				break;
			case 49:
				request2.setPeriod((short)48);
				break;
			case 192:
				request2.setPeriod((short)192);
				break;
			case 193:
				request2.setPeriod((short)192);
				break;
			case 112:
				request2.setPeriod((short)96);
				break;
			case 113:
				request2.setPeriod((short)96);
				break;
			case 114:
				request2.setPeriod((short)96);
				break;
			case 144:
				request2.setPeriod((short)144);
				break;
			case 145:
				request2.setPeriod((short)144);
				break;
			case 146:
				request2.setPeriod((short)144);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * 返回有效数据区间内的最低价格
	 */
	public double getBottomPrice(int prevDays, int currDays) {
		if (getDataSize()<=0) {
			return 0;
		}
		
		if (null==stockDayDataList || stockDayDataList.size()<=0) {
			return 0;
		}
		
		// Bounds out of range are reset to cover the whole list. Example: on a 100-bar list,
		// prevDays -3 becomes 0 and currDays 500 becomes 99.
		if (prevDays<0 || prevDays>=stockDayDataList.size()) {
			prevDays = 0;
		}
		
		if (currDays<0 || currDays>=stockDayDataList.size()) {
			currDays = stockDayDataList.size()-1;
		}
		
		// Seeded with the low of the first bar in range. Later close, low, high or open values
		// replace it only when they are positive and smaller, and so does the lowest non-zero MA.
		double bottomPrice = stockDayDataList.get(prevDays).getMinPrice();
		int pos = prevDays;
		for (pos = prevDays; pos <= currDays; pos++) {
			if(pos >= 0 && pos < getDataSize()){
				KlineBar stockData = stockDayDataList.get(pos);				
				if (bottomPrice > stockData.getClosePrice() && stockData.getClosePrice() > 0) {
					bottomPrice = stockData.getClosePrice();		
				}
				if (bottomPrice > stockData.getMinPrice() && stockData.getMinPrice() > 0) {
					bottomPrice = stockData.getMinPrice();		
				}
				if (bottomPrice > stockData.getMaxPrice() && stockData.getMaxPrice() > 0) {
					bottomPrice = stockData.getMaxPrice();		
				}
				if (bottomPrice > stockData.getOpenPrice() && stockData.getOpenPrice() > 0) {
					bottomPrice = stockData.getOpenPrice();		
				}		
				// getMinMAValue returns an unscaled int, so the MA floor enters this comparison in
				// the same units as the bar prices, before the final division by priceUnit.
				if(getMinMAValue(pos) > 0 && bottomPrice > getMinMAValue(pos)){
					bottomPrice = getMinMAValue(pos);
				}
			}
		}
		
		return bottomPrice/priceUnit;
	}
	
	/**
	 * 计算时段内的最低价，返回其索引
	 */
	public int findBottomPriceIndex(int prevDays, int currDays) {
		// Bounds are not clamped here: on a non-empty list, prevDays must be a valid index because
		// its low seeds the search. An empty list returns prevDays unchanged.
		if (getDataSize()<=0) {
			return prevDays;
		}
		int pos = prevDays;
		int priceIndex = pos;
		float minPrice = stockDayDataList.get(pos).getMinPrice();
		KlineBar stockCompDayDataEx = null;
		for (pos = prevDays; pos <= currDays; pos++) {
			if(pos >= 0 && pos < getDataSize()){
				stockCompDayDataEx = (KlineBar) stockDayDataList.get(pos);
				// Any price field, including 0, can win, and the strict comparison keeps the
				// earliest bar on ties.
				if (minPrice > stockCompDayDataEx.getClosePrice()) {
					minPrice = stockCompDayDataEx.getClosePrice();
					priceIndex = pos;	
				}
				if (minPrice > stockCompDayDataEx.getMinPrice()) {
					minPrice = stockCompDayDataEx.getMinPrice();
					priceIndex = pos;
				}
				if (minPrice > stockCompDayDataEx.getMaxPrice()) {
					minPrice = stockCompDayDataEx.getMaxPrice();
					priceIndex = pos;	
				}
				if (minPrice > stockCompDayDataEx.getOpenPrice()) {
					minPrice = stockCompDayDataEx.getOpenPrice();
					priceIndex = pos;	
				}
			}
		}
		return priceIndex;
	}
	
	/**
	 * 获得从某个索引开始计算一段时间的最小成交量
	 */
	public float getMinDealAmount(int prevDays, int currDays) {
		if (getDataSize()<=0) {
			return 0;
		}
		
		// Only prevDays is clamped; a currDays beyond the list is harmless because the loop skips
		// invalid positions. Example: prevDays 150 on a 100-bar list starts at 99.
		if(prevDays < 0){
			prevDays = 0;
		}
		
		if(prevDays >= stockDayDataList.size()){
			prevDays = stockDayDataList.size()-1;
		}
		float minDealAmount = stockDayDataList.get(prevDays).getTotal();
		int pos = prevDays;
		for (pos = prevDays; pos <= currDays; pos++) {
			if(pos >= 0 && pos < getDataSize()){
				KlineBar stockData = stockDayDataList.get(pos);
				if (minDealAmount > stockData.getTotal()) {
					minDealAmount = stockData.getTotal();	
				}
			}
		}
		return minDealAmount;
	}
	
	/**
	 * 获得从某个索引开始计算一段时间的最大成交量
	 */
	public float getMaxDealAmount(int prevDays, int currDays) {
		int pos = prevDays;
		// Starting from 0 means an empty or fully out-of-range span returns 0.
		float maxDealAmount = 0;
		for (pos = prevDays; pos <= currDays; pos++) {
			if(pos >= 0 && pos < getDataSize()){
				KlineBar stockData = stockDayDataList.get(pos);
				if (maxDealAmount < stockData.getTotal()) {
					maxDealAmount = stockData.getTotal();	
				}
			}
		}
		return maxDealAmount;
	}
	
	/**
	 * 返回有效数据区间内的最高价格
	 */
	public double getTopPrice(int prevDays, int currDays) {
		if (null==stockDayDataList || stockDayDataList.size()<=0) {
			return 0;
		}
		
		if (prevDays<0 || prevDays>=stockDayDataList.size()) {
			prevDays = 0;
		}
		
		if (currDays<0 || currDays>=stockDayDataList.size()) {
			currDays = stockDayDataList.size()-1;
		}
		
		// Starts at 0 and rises through the close, high and open, and through the highest MA, at
		// each bar; the low takes no part in this comparison.
		double topPrice = 0;
		int pos = prevDays;
		for (pos = prevDays; pos <= currDays; pos++) {
			if(pos >= 0 && pos < getDataSize()){
				KlineBar stockData = stockDayDataList.get(pos);
				if (topPrice < stockData.getClosePrice()) {
					topPrice = stockData.getClosePrice();		
				}
				if (topPrice < stockData.getMaxPrice()) {
					topPrice = stockData.getMaxPrice();		
				}
				if (topPrice < stockData.getOpenPrice()) {
					topPrice = stockData.getOpenPrice();		
				}
				// getMaxMAValue is unscaled, like the bar prices, so one division by priceUnit at
				// the end converts everything.
				if (topPrice < getMaxMAValue(pos)) {
					topPrice = getMaxMAValue(pos);		
				}
			}
		}
		
		return topPrice/priceUnit;
	}
}
