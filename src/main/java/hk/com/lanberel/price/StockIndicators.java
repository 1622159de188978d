/*
 * Holds a list of K-line bars for one security, derives technical indicator series from it, and
 * answers price, volume and indicator queries for a cursor bar or for a range of bars. A caller
 * fills the bar list and then calls calcIndicators. That call builds the moving-average lists, the
 * volume-average lists and the EMA map itself, and creates or refreshes each indicator object from
 * the app.chart.indicator package on the same list. The setParam_ methods are static, so they
 * change class-wide settings rather than one object, and the locally held periods take effect at
 * the next calcIndicators call. Most single-bar getters read the bar at the inherited index and
 * divide raw prices by the inherited priceUnit, returning 0 when the index is outside the list.
 * The constructor also registers a period request record with the inherited request items.
 */
package hk.com.lanberel.price;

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
import app.market.quote.MarketInfoPacket;
import app.market.quote.QuotePacket;
import app.protocol.SecurityCode;
import app.quote.bar.KlineBar;
import app.quote.bar.PeriodRecord;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockIndicators extends QuotePacket {
	    /**
	     * Periods of the moving averages built in calcIndicators. maLists holds one series per
	     * entry in the same order, so lookups match a period by its position in this array.
	     */
	    private static int[] maPeriods= {5, 10, 30};
	    /**
	     * Periods handed to AtrMtrIndicator.setParam just before the ATR object is built or
	     * refreshed in calcIndicators.
	     */
	    private static int[] atrPeriods={26};
	    /**
	     * Periods used by calcEma; each value yields one entry in emaValues keyed by that period.
	     */
	    private static int[] emaPeriods= {5, 10, 30};
	    private VolhsData volhsData;
	    private CciData cciData;
	    private MovingAverageIndicator bbiData;
	    private TrixData trixData;
	    private SarData sarData;
	   private AtrMtrIndicator atrData;

	    /**
	     * Simple moving averages of the close, not divided by priceUnit, with one list per
	     * maPeriods entry and one value per bar. Bars before the period fills hold 0.
	     */
	    private List<List<Float>> maLists;
	    /**
	     * Five- and ten-bar averages of each bar's getTotal, aligned with stockDataList and not
	     * scaled.
	     */
	    protected List<Float> mavol5Values;
	    protected List<Float> mavol10Values;
	    /**
	     * Close-price EMAs already divided by priceUnit, one list per emaPeriods value; each
	     * calcEma call rebuilds the whole map.
	     */
	    private HashMap<Integer, ArrayList<Double>> emaValues;

	    /**
	     * Bars in the order every getter indexes them; each indicator object is given this same
	     * list reference.
	     */
	    protected List<KlineBar> stockDataList= new ArrayList();
	    @Deprecated
	    protected SecurityCode codeInfo;
	    /**
	     * Formatter for the *Str getters; setAnsCodeInfo replaces it with a code-specific format
	     * when it gets a non-null code.
	     */
	    protected DecimalFormat priceFormat =  MarketInfoPacket.twoDecimalFormat;
	    /**
	     * Request record for the period query; the protected constructor registers it once with
	     * addReqItem, and the setReq* methods write into it.
	     */
	    protected PeriodRecord request3 = new PeriodRecord();
	    private KdjData kdjData;
	    private MacdData macdData;
	    private PsyData psyData;
	    private RsiData rsiData;
	    private  StochasticIndicator  wrData;

	    private BiasIndicator biasData;
	    private AsiData asiData;
	    private VrData vrData;
	    private BollData bollData;
	    private ObvData obvData;
	    private DmaData dmaData;
	    private AdxIndicator dmiData;

	    /**
	     * Delegates to the protected constructor with fixed message ids and row count, so the
	     * request record is registered on this path too.
	     */
	    public StockIndicators() {
	        this(109, 1026, 1026);
	    }


	    // Exponential moving averages of the close price, one series per EXPMA period
	    private void calcEma() {
	        // Each series starts at the first close and then applies ema = ema*(1-a) + close*a
	        // with a = 2/(n+1); for n = 5, a = 1/3, so a start of 10 and a next close of 13 give
	        // 10*2/3 + 13/3 = 11. Bar 0 is read without a check, so this relies on calcIndicators
	        // returning early on an empty list.
	        int len = emaPeriods.length;
	        emaValues = new HashMap();
	        for (int i = 0; i < len; i++)
	        {
	            ArrayList dataList = new ArrayList();
	            double a = 2.0D / (emaPeriods[i] + 1.0D);
	            double ema = ((KlineBar)this.stockDataList.get(0)).getClosePrice() / this.priceUnit;

	            dataList.add(Double.valueOf(ema));

	            for (int j = 1; j < this.stockDataList.size(); j++)
	            {
	                double clsPrice = ((KlineBar)this.stockDataList.get(j)).getClosePrice() / this.priceUnit;
	                ema = ema * (1.0D - a) + clsPrice * a;
	                dataList.add(Double.valueOf(ema));
	            }
	            emaValues.put(Integer.valueOf(emaPeriods[i]), dataList);
	        }
	    }

	    /**
	     * Finds the MA list whose maPeriods slot equals p. Returns null when p is not configured,
	     * or when maLists is shorter than maPeriods, as happens if setParam_MA grew the array
	     * after the last calcIndicators.
	     */
	    private List<Float> getMaValues(int p) {
	        if ((maPeriods == null) || (maLists == null)) {
	            return null;
	        }
	        for (int i = 0; i < maPeriods.length; i++)
	            if ((p == maPeriods[i]) && (i < maLists.size()))
	            {
	                return (List)maLists.get(i);
	            }
	        return null;
	    }

	    /**
	     * A null param leaves the current periods in place; a non-null array is kept by reference.
	     */
	    public static void setParam_ATR(int[] param)
	    {
	        if (param != null)
	            atrPeriods = param;
	    }

	    /**
	     * Each delegating setter forwards param to a static setter of the indicator class, so the
	     * change goes through the class and not through this object's indicator instance.
	     */
	    public static void setParam_BBI(int[] param)
	    {
	        MovingAverageIndicator.setParamValue(param);
	    }

	    public static void setParam_BIAS(int[] param)
	    {
	        BiasIndicator.setParam(param);
	    }

	    public static void setParam_BOLL(int[] param)
	    {
	        BollData.setParam(param);
	    }

	    public static void setParam_CCI(int[] param)
	    {
	        CciData.setParam(param);
	    }

	    public static void setParam_DMA(int[] param)
	    {
	        DmaData.setParam(param);
	    }

	    public static void setParam_DMI(int[] param)
	    {
	        AdxIndicator.setParam(param);
	    }

	    /**
	     * Takes effect only at the next calcIndicators, which calls calcEma.
	     */
	    public static void setParam_EXPMA(int[] param)
	    {
	        if (param != null)
	            emaPeriods = param;
	    }

	    public static void setParam_KDJ(int[] param)
	    {
	        KdjData.setParam(param);
	    }

	    /**
	     * Changing the periods does not rebuild maLists; until calcIndicators runs again, lookups
	     * match the new periods by position against the old lists.
	     */
	    public static void setParam_MA(int[] param)
	    {
	        if (param != null)
	            maPeriods = param;
	    }

	    public static void setParam_MACD(int[] param)
	    {
	        MacdData.setParam(param);
	    }

	    public static void setParam_PSY(int[] param)
	    {
	        PsyData.setParam(param);
	    }

	    public static void setParam_RSI(int[] param)
	    {
	        RsiData.setParam(param);
	    }

	    public static void setParam_SAR(int[] param)
	    {
	        SarData.setParam(param);
	    }

	    public static void setParam_TRIX(int[] param)
	    {
	        TrixData.setParamValue(param);
	    }

	    public static void setParam_VOLHS(int[] param)
	    {
	        VolhsData.setParam(param);
	    }

	    public static void setParam_VR(int[] param)
	    {
	        VrData.setParam(param);
	    }

	    public static void setParam_WR(int[] param)
	    {
	        StochasticIndicator.setParam(param);
	    }

	    /**
	     * Minimum of the p-period MA over the range, divided by priceUnit. Begin is first raised
	     * to p-1, the first bar holding a real average, so the leading 0 placeholders cannot win;
	     * for p = 5 and a range of 0..20 the scan covers 4..20. If begin then exceeds end, only
	     * the end bar is read. Returns 0 for an unknown period or an end outside the list.
	     */
	    public float getMinMaInRange(int p, int begPosition, int endPosition)
	    {
	        if (begPosition < p - 1) {
	            begPosition = p - 1;
	        }
	        List l = getMaValues(p);

	        float min = 0.0F;
	        if ((l != null) && (begPosition >= 0) && (endPosition >= 0) && (endPosition <= l.size() - 1))
	        {
	            if (begPosition > endPosition) {
	                begPosition = endPosition;
	            }
	            for (int i = begPosition; i <= endPosition; i++) {
	                if (i == begPosition)
	                {
	                    min = ((Float)l.get(i)).floatValue();
	                }
	                else {
	                    float f = ((Float)l.get(i)).floatValue();
	                    if (f < min) {
	                        min = f;
	                    }
	                }
	            }
	            return min / this.priceUnit;
	        }

	        return 0.0F;
	    }

	    /**
	     * Rebuilds all derived data from stockDataList; synchronized, so two refreshes on one
	     * object cannot interleave. A null or empty list returns at once and leaves earlier
	     * results in place.
	     */
	    public synchronized void calcIndicators()
	    {
	        if ((this.stockDataList == null) || (this.stockDataList.size() <= 0)) {
	            return;
	        }

	        // Each indicator is created once and afterwards handed the current list through
	        // setKlineData, so the object a getter returned earlier remains the one in use.
	        if (this.kdjData == null)
	            this.kdjData = new KdjData(this.stockDataList);
	        else {
	            this.kdjData.setKlineData(this.stockDataList);
	        }

	        if (this.macdData == null)
	            this.macdData = new MacdData(this.stockDataList);
	        else {
	            this.macdData.setKlineData(this.stockDataList);
	        }
	        // The price unit is pushed after the list so the MACD values follow the current unit;
	        // DMA gets the same treatment below.
	        this.macdData.setPriceUint(getPriceUint());

	        // The MA and volume-average lists are replaced with new lists on each call rather than
	        // cleared.
	        int maLen = maPeriods.length;
	        this.maLists = new ArrayList();
	        for (int i = 0; i < maLen; i++) {
	            this.maLists.add(new ArrayList());
	        }

	        this.mavol5Values = new ArrayList();
	        this.mavol10Values = new ArrayList();

	        long sum = 0L;
	        for (int i = 0; i < getDataSize(); i++)
	        {
	            for (int j = 0; j < maLen; j++)
	            {
	                int p = maPeriods[j];
	                List maList = (List)this.maLists.get(j);

	                // Bars before the period fills get a 0 placeholder, which keeps every list the
	                // same length as stockDataList.
	                if ((getDataSize() <= 0) || (i < p - 1))
	                {
	                    maList.add(Float.valueOf(0.0F));
	                }
	                else
	                {
	                    // Sums the raw closes of bars i-p+1..i. For p = 5 and closes 100, 102,
	                    // 104, 106, 108 at bars 0..4, bar 4 gets 520 / 5 = 104, while bars 0..3
	                    // hold 0. Each close is cast to long before it is added.
	                    sum = 0L;
	                    for (int k = 0; k < p; k++) {
	                        sum += (long)((KlineBar)this.stockDataList.get(i - k)).getClosePrice();
	                    }
	                    float avgValue_temp = (float)sum / p;
	                    maList.add(Float.valueOf(avgValue_temp));
	                }
	            }
	            // The volume averages use the fixed periods 5 and 10, independent of maPeriods.
	            this.mavol5Values.add(Float.valueOf(getAverageTotal(5, i)));
	            this.mavol10Values.add(Float.valueOf(getAverageTotal(10, i)));
	        }

	      calcEma();
	      if (this.rsiData == null)
              this.rsiData = new RsiData(this.stockDataList);
          else {
              this.rsiData.setKlineData(this.stockDataList);
          }
	      if (this.wrData == null)
              this.wrData = new StochasticIndicator(this.stockDataList);
          else {
              this.wrData.setKlineData(this.stockDataList);
          }
	      if (this.psyData == null)
              this.psyData = new PsyData(this.stockDataList);
          else {
              this.psyData.setKlineData(this.stockDataList);
          }
	      if (this.biasData == null)
              this.biasData = new BiasIndicator(this.stockDataList);
          else {
              this.biasData.setKlineData(this.stockDataList);
          }

	      if (this.bollData == null)
              this.bollData = new BollData(this.stockDataList);
          else {
              this.bollData.setKlineData(this.stockDataList);
          }
	      if (this.dmaData == null)
              this.dmaData = new DmaData(this.stockDataList);
          else {
              this.dmaData.setKlineData(this.stockDataList);
          }
	      this.dmaData.setPriceUint(getPriceUint());

	      if (this.asiData == null)
              this.asiData = new AsiData(this.stockDataList);
          else {
              this.asiData.setKlineData(this.stockDataList);
          }
	      if (this.vrData == null)
              this.vrData = new VrData(this.stockDataList);
          else {
              this.vrData.setKlineData(this.stockDataList);
          }
	      if (this.obvData == null)
              this.obvData = new ObvData(this.stockDataList);
          else {
              this.obvData.setKlineData(this.stockDataList);
          }
	      if (this.volhsData == null)
              this.volhsData = new VolhsData(this.stockDataList);
          else {
              this.volhsData.setKlineData(this.stockDataList);
          }
	      if (this.dmiData == null)
              this.dmiData = new AdxIndicator(this.stockDataList);
          else {
              this.dmiData.setKlineData(this.stockDataList);
          }
	      if (this.cciData == null)
              this.cciData = new CciData(this.stockDataList);
          else {
              this.cciData.setKlineData(this.stockDataList);
          }

	      if (this.bbiData == null)
              this.bbiData = new MovingAverageIndicator(this.stockDataList);
          else {
              this.bbiData.setKlineData(this.stockDataList);
          }

	      if (this.trixData == null)
              this.trixData = new TrixData(this.stockDataList);
          else {
              this.trixData.setKlineData(this.stockDataList);
          }
	     // Prints the TRIX object's string form to standard output on every recalculation.
	     System.out.println("-------trixData------>"+this.trixData.toString());

	      if (this.sarData == null)
              this.sarData = new SarData(this.stockDataList);
          else {
              this.sarData.setKlineData(this.stockDataList);
          }

	      // The ATR periods are set on the class right before the object is built or refreshed, so
	      // the value from setParam_ATR reaches it.
	      AtrMtrIndicator.setParam(atrPeriods);
	      if (this.atrData == null)
              this.atrData = new AtrMtrIndicator(this.stockDataList);
          else {
              this.atrData.setKlineData(this.stockDataList);
          }
	    }

	    public void setBigTag(boolean bTag) {
	    }

	    /**
	     * Reads the MA for the given period at the cursor bar, scaled by priceUnit.
	     */
	    public float getMaValue(int maPeriod) {
	        return getMaValueAt(maPeriod, super.index);
	    }

	    /**
	     * Largest raw MA across all configured periods at one bar, truncated to int. The seed of 0
	     * means the leading placeholders never raise it. Returns 0 when the bar is past the end of
	     * the first MA list.
	     */
	    public int getMaxMaValue(int beginIndex) {
	        if ((maPeriods == null) || (maPeriods.length <= 0) || (this.maLists == null) || (this.maLists.size() <= 0) || (beginIndex < 0) || (this.maLists.get(0) == null) || (beginIndex >= this.maLists.get(0).size()))
	        {
	            return 0;
	        }

	        float maxValue = 0.0F;
	        for (int i = 0; (i < maPeriods.length) && (i < this.maLists.size()); i++) {
	            if ((this.maLists.get(i) != null) && (beginIndex < this.maLists.get(i).size()))
	            {
	                float f = ((Float)this.maLists.get(i).get(beginIndex)).floatValue();
	                if (f > maxValue) {
	                    maxValue = f;
	                }
	            }
	        }
	        return (int)maxValue;
	    }

	    /**
	     * Smallest nonzero raw MA across all periods at one bar, truncated to int. Zero entries
	     * are skipped, so the placeholders before a long period fills are ignored; with MAs of 0,
	     * 104.6 and 98.2 it returns 98. Returns 0 when every value is 0.
	     */
	    public int getMinMaValue(int beginIndex)
	    {
	        if ((maPeriods == null) || (maPeriods.length <= 0) || (this.maLists == null) || (this.maLists.size() <= 0) || (beginIndex < 0) || (this.maLists.get(0) == null) || (beginIndex >= this.maLists.get(0).size()))
	        {
	            return 0;
	        }

	        float minValue = 0.0F;
	        for (int i = 0; (i < maPeriods.length) && (i < this.maLists.size()); i++) {
	            if ((this.maLists.get(i) != null) && (beginIndex < this.maLists.get(i).size())) {
	                float f = ((Float)this.maLists.get(i).get(beginIndex)).floatValue();
	                if ((f != 0.0F) && (
	                    (f < minValue) || (minValue == 0.0F)))
	                {
	                    minValue = f;
	                }
	            }
	        }
	        return (int)minValue;
	    }

	    /**
	     * Unlike getNationalDebtsRatio, this divides by priceUnit and takes an explicit index; an
	     * index out of range gives 0 rather than an exception.
	     */
	    public float getNationalDebtRatioAt(int index)
	            throws IndexOutOfBoundsException
	    {
	        if ((index >= 0) && (index < getDataSize())) {
	            return ((KlineBar)this.stockDataList.get(index)).getNationalDebtRatio() / this.priceUnit;
	        }

	        return 0.0F;
	    }

	    public AtrMtrIndicator getATRData()
	    {
	        return this.atrData;
	    }

	    public AsiData getAsiData() {
	        return this.asiData;
	    }

	    public MovingAverageIndicator getBbiData() {
	        return this.bbiData;
	    }

	    public BiasIndicator getBiasData() {
	        return this.biasData;
	    }

	    public BollData getBollData() {
	        return this.bollData;
	    }

	    /**
	     * The DuringPointedDays methods and the price-index variants run their range helpers over
	     * the whole list, from 0 to size-1.
	     */
	    public float getBottomDealAmountDuringPointedDays()
	    {
	        return getMinDealAmountInRange(0, getDataSize() - 1);
	    }


	    public double getBottomPriceDuringPointedDays()
	    {
	        return getMinPriceInRange(0, getDataSize() - 1);
	    }


	    public int getButtonPriceIndex()
	    {
	        return getMinPriceIndexInRange(0, getDataSize() - 1);
	    }


	    public CciData getCciData()
	    {
	        return this.cciData;
	    }


	    public float getClosePrice()
	    {
	        return getClosePriceAt(super.index);
	    }


	    public String getClosePriceStr()
	    {
	        return this.priceFormat.format(getClosePrice());
	    }


	    @Deprecated
	    public SecurityCode getCodeInfo()
	    {
	        return this.codeInfo;
	    }

	    /**
	     * The deprecated single-value getters read the cursor bar from the indicator object and
	     * give 0 before calcIndicators has created it.
	     */
	    @Deprecated
	    public float getDData() {
	        return this.kdjData == null ? 0.0F : this.kdjData.getD(super.index);
	    }

	    @Deprecated
	    public float getDIFF() {
	        // The MACD values are divided by priceUnit here, while the KDJ, PSY and RSI getters
	        // return the indicator value as it is.
	        return this.macdData == null ? 0.0F : this.macdData.getDiff(super.index) / this.priceUnit;
	    }

	    @Override
	    public int getDataSize() {
	        return this.stockDataList == null ? 0 : this.stockDataList.size();
	    }


	    public long getDate()
	    {
	        return getDateAt(super.index);
	    }

	    @Deprecated
	    public float getDea() {
	        return this.macdData == null ? 0.0F : this.macdData.getDea(super.index) / this.priceUnit;
	    }

	    public DmaData getDmaData() {
	        return this.dmaData;
	    }

	    public AdxIndicator getDmiData() {
	        return this.dmiData;
	    }

	    @Deprecated
	    public float getJData() {
	        return this.kdjData == null ? 0.0F : this.kdjData.getJ(super.index);
	    }

	    @Deprecated
	    public float getKData()
	    {
	        return this.kdjData == null ? 0.0F : this.kdjData.getK(super.index);
	    }

	    public KdjData getKdjData() {
	        return this.kdjData;
	    }

	    @Deprecated
	    public float getMA10() {
	        return getMaValue(10);
	    }

	    @Deprecated
	    public String getMA10Str() {
	        return this.priceFormat.format(getMA10());
	    }

	    /**
	     * Periods 20 and 60 are not in the default maPeriods, so these return 0 unless setParam_MA
	     * added them.
	     */
	    @Deprecated
	    public float getMA20() {
	        return getMaValue(20);
	    }

	    @Deprecated
	    public String getMA20Str()
	    {
	        return this.priceFormat.format(getMA20());
	    }

	    @Deprecated
	    public float getMA30() {
	        return getMaValue(30);
	    }

	    @Deprecated
	    public String getMA30Str()
	    {
	        return this.priceFormat.format(getMA30());
	    }

	    @Deprecated
	    public float getMA5() {
	        return getMaValue(5);
	    }

	    @Deprecated
	    public String getMA5Str() {
	        return this.priceFormat.format(getMA5());
	    }

	    @Deprecated
	    public float getMA60() {
	        return getMaValue(60);
	    }

	    @Deprecated
	    public String getMA60Str() {
	        return this.priceFormat.format(getMA60());
	    }

	    @Deprecated
	    public float getMACD() {
	        return this.macdData == null ? 0.0F : this.macdData.getMacd(super.index) / this.priceUnit;
	    }

	    public float getMAVOL10() {
	        // Raw volume average at the cursor; 0 when the cursor is outside the list or
	        // calcIndicators has not run.
	        return (this.mavol10Values == null) || (this.mavol10Values.size() <= 0) || (super.index < 0) || (super.index >= this.mavol10Values.size()) ? 0.0F : ((Float)this.mavol10Values.get(super.index)).floatValue();
	    }

	    public String getMAVOL10Str()
	    {
	        return this.priceFormat.format(getMAVOL10());
	    }

	    public float getMAVOL5() {
	        return (this.mavol5Values == null) || (this.mavol5Values.size() <= 0) || (super.index < 0) || (super.index >= this.mavol5Values.size()) ? 0.0F : ((Float)this.mavol5Values.get(super.index)).floatValue();
	    }

	    public String getMAVOL5Str() {
	        return this.priceFormat.format(getMAVOL5());
	    }

	    public MacdData getMacdData() {
	        return this.macdData;
	    }

	    public float getMaxPrice() {
	        return (super.index < 0) || (super.index >= getDataSize()) ? 0.0F : ((KlineBar)this.stockDataList.get(super.index)).getMaxPrice() / this.priceUnit;
	    }

	    public String getMaxPriceStr()
	    {
	        return this.priceFormat.format(getMaxPrice());
	    }

	    public float getMinPrice() {
	        return (super.index < 0) || (super.index >= getDataSize()) ? 0.0F : ((KlineBar)this.stockDataList.get(super.index)).getMinPrice() / this.priceUnit;
	    }

	    public String getMinPriceStr()
	    {
	        return this.priceFormat.format(getMinPrice());
	    }

	    public int getNationalDebtsRatio()
	    {
	        // Returns the bar's raw ratio without dividing by priceUnit.
	        return (super.index < 0) || (super.index >= getDataSize()) ? 0 : ((KlineBar)this.stockDataList.get(super.index)).getNationalDebtRatio();
	    }

	    public String getNationalDebtsRatioStr()
	    {
	        return "" + getNationalDebtsRatio();
	    }

	    public ObvData getObvData() {
	        return this.obvData;
	    }

	    public float getOpenPrice() {
	        return (super.index < 0) || (super.index >= getDataSize()) ? 0.0F : ((KlineBar)this.stockDataList.get(super.index)).getOpenPrice() / this.priceUnit;
	    }

	    public String getOpenPriceStr()
	    {
	        return this.priceFormat.format(getOpenPrice());
	    }

	    @Deprecated
	    public float getPSY() {
	        return this.psyData == null ? 0.0F : this.psyData.getPsy(super.index);
	    }

	    @Deprecated
	    public float getPSYMA() {
	        return this.psyData == null ? 0.0F : this.psyData.getPsyMa(super.index);
	    }

	    public float getPreClosePrice() {
	        // At cursor 0 this asks for index -1 and so returns 0.
	        return getClosePriceAt(super.index - 1);
	    }

	    public String getPreClosePriceStr()
	    {
	        return this.priceFormat.format(getClosePriceAt(super.index - 1));
	    }

	    public PsyData getPsyData() {
	        return this.psyData;
	    }

	    /**
	     * The fixed RSI periods 6, 12 and 24 are passed whatever periods were set through
	     * setParam_RSI.
	     */
	    @Deprecated
	    public float getRSI12() {
	        return this.rsiData == null ? 0.0F : this.rsiData.getRsi(12, super.index);
	    }

	    @Deprecated
	    public float getRSI24() {
	        return this.rsiData == null ? 0.0F : this.rsiData.getRsi(24, super.index);
	    }

	    @Deprecated
	    public float getRSI6() {
	        return this.rsiData == null ? 0.0F : this.rsiData.getRsi(6, super.index);
	    }

	    public RsiData getRsiData() {
	        return this.rsiData;
	    }

	    public SarData getSarData() {
	        return this.sarData;
	    }

	    public float getTopDealAmountDuringPointedDays()
	    {
	        return getMaxDealAmountInRange(0, getDataSize() - 1);
	    }

	    public double getTopPriceDuringPointedDays()
	    {
	        return getMaxPriceInRange(0, getDataSize() - 1);
	    }

	    public int getTopPriceIndex()
	    {
	        return getTopPriceIndexInRange(0, getDataSize() - 1);
	    }

	    public long getTotalDealAmount() {
	        return (super.index >= 0) && (super.index < getDataSize()) ? ((KlineBar)this.stockDataList.get(super.index)).getTotal() : 0L;
	    }

	    public long getTotalDealAmountOfMoney()
	    {
	        return (super.index >= 0) && (super.index < getDataSize()) ? ((KlineBar)this.stockDataList.get(super.index)).getMoney() : 0L;
	    }

	    public String getTotalDealAmountOfMoneyStr()
	    {
	        return "" + getTotalDealAmountOfMoney();
	    }

	    public String getTotalDealAmountStr()
	    {
	        return "" + getTotalDealAmount();
	    }

	    public TrixData getTrixData() {
	        return this.trixData;
	    }

	    public float getUpDown()
	    {
	        // Close minus the previous close, divided by priceUnit; 0 for the first bar or for a
	        // cursor outside the list.
	        return (super.index < 0) || (super.index >= getDataSize()) || (super.index <= 0) ? 0.0F : (((KlineBar)this.stockDataList.get(super.index)).getClosePrice() - ((KlineBar)this.stockDataList.get(super.index - 1)).getClosePrice()) / this.priceUnit;
	    }

	    public double getUpDownPercent()
	    {
	        // Computes close*10000/previous close - 10000 and then divides by 100 to get a
	        // percent; with a previous close of 200 and a close of 210 this is 500 / 100 = 5.0. At
	        // index 0 the percent stays 0. A previous close of 0 makes the double division yield
	        // infinity or NaN rather than throw.
	        double percent = 0.0D;
	        if ((super.index >= 0) && (super.index < getDataSize())) {
	            if (super.index > 0)
	                percent = ((KlineBar)this.stockDataList.get(super.index)).getClosePrice() * 10000.0D / ((KlineBar)this.stockDataList.get(super.index - 1)).getClosePrice() - 10000.0D;
	            percent /= 100.0D;
	        }
	        return percent;
	    }


	    public String getUpDownPercentStr()
	    {
	        // Only index 0 shows --; a cursor outside the list formats the 0 that getUpDownPercent
	        // returns.
	        return super.index == 0 ? "--" : this.priceFormat.format(getUpDownPercent());
	    }

	    public String getUpDownStr()
	    {
	        return super.index == 0 ? "--" : this.priceFormat.format(getUpDown());
	    }

	    public VolhsData getVolhsData() {
	        return this.volhsData;
	    }

	    public VrData getVrData() {
	        return this.vrData;
	    }

	    public StochasticIndicator getWrData() {
	        return this.wrData;
	    }

	    /**
	     * Returns the list held in the field itself, so changes through it change this object's
	     * bars.
	     */
	    public List<KlineBar> getmStockCompDayDataExList() {
	        return this.stockDataList;
	    }

	    @Deprecated
	    public void setAnsCodeInfo(SecurityCode codeInfo)
	    {
	        // A null code is still stored, but the previous price format is kept.
	        this.codeInfo = codeInfo;
	        if (codeInfo != null)
	            this.priceFormat = MarketInfoPacket.getPriceFormat(codeInfo);
	    }

	    public void setReqBeginPosition(int begPos)
	    {
	        this.request3.setBeginPosition(begPos);
	    }

	    /**
	     * Writes the code into the request record and also passes it to the inherited setReqInfo.
	     */
	    public void setReqCodeInfo(SecurityCode codeInfo) {
	        this.request3.setCodeInfo(codeInfo);
	        setReqInfo(codeInfo);
	    }

	    public void setReqDay(short day)
	    {
	        this.request3.setDay(day);
	    }

	    // Maps related cycle types onto the base period that is requested
	    public void setReqPeriod(short cycType) {
	        // Types not listed leave the request period unchanged. 49 maps to 48, 112 to 114 map
	        // to 96, 145 and 146 map to 144, and 193 maps to 192.
	        switch (cycType)
	        {
	        case 16:
	            this.request3.setPeriod((short)16);
	            break;
	        case 64:
	            this.request3.setPeriod((short)64);
	            break;
	        case 80:
	            this.request3.setPeriod((short)80);
	            break;
	        case 112:
	        case 113:
	        case 114:
	        case 96:
	            this.request3.setPeriod((short)96);
	            break;
	        case 128:
	            this.request3.setPeriod((short)128);
	            break;
	        case 144:
	        case 145:
	        case 146:
	            this.request3.setPeriod((short)144);
	            break;
	        case 192:
	        case 193:
	            this.request3.setPeriod((short)192);
	            break;
	        case 49:
	            this.request3.setPeriod((short)48);
	            break;
	        case 48:
	            this.request3.setPeriod((short)48);
	        }
	    }

	    /**
	     * Stores the list by reference; the indicators and averages keep describing the old data
	     * until calcIndicators is called.
	     */
	    public void setmStockCompDayDataExList(List<KlineBar> stockDataList)
	    {
	        this.stockDataList = stockDataList;
	    }

	    /**
	     * Registers request3 with the inherited request items once; the setReq* methods later
	     * change that same object.
	     */
	    protected StockIndicators(int reqMsgId, int ansMsgId, int resultRows) {
	        super(reqMsgId, ansMsgId, resultRows);

	        addReqItem(this.request3);
	    }

	    /**
	     * Scans maPeriods for p and returns that list's value at index divided by priceUnit. The
	     * first guard checks the index only against the first list, and each match is
	     * bounds-checked again. An unknown period gives 0.
	     */
	    public float getMaValueAt(int p, int index)
	    {
	        if ((maPeriods == null) || (maPeriods.length <= 0) || (this.maLists == null) || (this.maLists.size() <= 0) || (index < 0) || (this.maLists.get(0) == null) || (index >= this.maLists.get(0).size()))
	        {
	            return 0.0F;
	        }

	        for (int i = 0; (i < maPeriods.length) && (i < this.maLists.size()); i++) {
	            float f;
	            if ((p == maPeriods[i]) && (this.maLists.get(i) != null) && (index >= 0) && (index < this.maLists.get(i).size()))
	            {
	                f = ((Float)this.maLists.get(i).get(index)).floatValue() / this.priceUnit;
	                return f;
	            }
	        }
	        return 0.0F;
	    }

	    /**
	     * Index of the bar whose close, high or open is largest across the range; indexes outside
	     * the list are skipped. Ties keep the earlier bar because the comparisons are strict, and
	     * -1 comes back when no bar in range has a positive price.
	     */
	    public int getTopPriceIndexInRange(int begPosition, int endPosition) {
	        int result = -1;
	        float max = 0.0F;
	        for (int i = begPosition; i <= endPosition; i++) {
	            if ((i < 0) || (i >= getDataSize()))
	                continue;
	            KlineBar tmp = (KlineBar)this.stockDataList.get(i);
	            if (max < tmp.getClosePrice()) {
	                max = tmp.getClosePrice();
	                result = i;
	            }
	            if (max < tmp.getMaxPrice()) {
	                max = tmp.getMaxPrice();
	                result = i;
	            }
	            if (max < tmp.getOpenPrice()) {
	                max = tmp.getOpenPrice();
	                result = i;
	            }
	        }
	        return result;
	    }

	    /**
	     * Average of getTotal over bars pos-p+1..pos, or 0 before the window fills; p = 10 gives 0
	     * for bars 0..8. The caller must pass a pos inside the list.
	     */
	    private float getAverageTotal(int p, int pos) {
	        if (getDataSize() <= 0) {
	            return 0.0F;
	        }
	        if (pos < p - 1) {
	            return 0.0F;
	        }
	        long sum = 0L;

	        for (int i = 0; i < p; i++) {
	            sum += ((KlineBar)this.stockDataList.get(pos - i)).getTotal();
	        }
	        float avgValue = (float)sum / p;
	        return avgValue;
	    }

	    /**
	     * Seeded with 0 and skipping indexes outside the list, so an empty list or range gives 0.
	     */
	    public float getMaxDealAmountInRange(int begPosition, int endPosition)
	    {
	        float max = 0.0F;
	        for (int i = begPosition; i <= endPosition; i++) {
	            if ((i < 0) || (i >= getDataSize()))
	                continue;
	            KlineBar tmp = (KlineBar)this.stockDataList.get(i);
	            if (max < tmp.getTotal()) {
	                max = tmp.getTotal();
	            }
	        }
	        return max;
	    }

	    /**
	     * A begin or end outside the list is reset, begin to 0 and end to the last bar. The
	     * maximum covers the close, high and open plus the largest MA of each bar, all raw, so the
	     * result bounds both the candles and the MA lines before the final division by priceUnit.
	     */
	    public double getMaxPriceInRange(int begPosition, int endPosition)
	    {
	        if ((this.stockDataList == null) || (this.stockDataList.size() <= 0))
	            return 0.0D;
	        if ((begPosition < 0) || (begPosition >= this.stockDataList.size()))
	            begPosition = 0;
	        if ((endPosition < 0) || (endPosition >= this.stockDataList.size())) {
	            endPosition = this.stockDataList.size() - 1;
	        }

	        double max = 0.0D;
	        for (int i = begPosition; i <= endPosition; i++) {
	            if ((i < 0) || (i >= getDataSize()))
	                continue;
	            KlineBar tmp = (KlineBar)this.stockDataList.get(i);
	            if (max < tmp.getClosePrice()) {
	                max = tmp.getClosePrice();
	            }
	            if (max < tmp.getMaxPrice()) {
	                max = tmp.getMaxPrice();
	            }
	            if (max < tmp.getOpenPrice()) {
	                max = tmp.getOpenPrice();
	            }
	            if (max < getMaxMaValue(i)) {
	                max = getMaxMaValue(i);
	            }
	        }

	        return max / this.priceUnit;
	    }

	    /**
	     * Begin is clamped into the list and its total seeds the minimum; the loop stops at the
	     * list end. If end is below begin, the begin bar's total is returned. Unlike the price
	     * helpers, the result is not divided by priceUnit.
	     */
	    public float getMinDealAmountInRange(int begPosition, int endPosition)
	    {
	        if (getDataSize() <= 0) return 0.0F;
	        if (begPosition < 0) begPosition = 0;
	        if (begPosition >= getDataSize()) {
	            begPosition = getDataSize() - 1;
	        }

	        float min = ((KlineBar)this.stockDataList.get(begPosition)).getTotal();
	        for (int i = begPosition; (i <= endPosition) && (i < getDataSize()); i++)
	        {
	            KlineBar tmp = (KlineBar)this.stockDataList.get(i);
	            if (min > tmp.getTotal()) {
	                min = tmp.getTotal();
	            }
	        }
	        return min;
	    }
	    public long getDateAt(int index) {
	        return (index >= 0) && (index < getDataSize()) ? ((KlineBar)this.stockDataList.get(index)).getDate() : 0L;
	    }

	    /**
	     * On an empty list, begPosition is returned unchanged. Otherwise the minimum is seeded
	     * from the low of the begin bar, and only strictly lower prices move the index off the
	     * begin bar.
	     */
	    public int getMinPriceIndexInRange(int begPosition, int endPosition)
	    {
	        // begPosition is read without a bounds check, so on a non-empty list it must satisfy 0
	        // <= begPosition < size. The scan compares the close, low, high and open of each bar.
	        if (getDataSize() <= 0) return begPosition; KlineBar tmp;
	        float min = ((KlineBar)this.stockDataList.get(begPosition)).getMinPrice();
	        int result = begPosition;
	        for (int i = begPosition; i <= endPosition; i++) {
	            if ((i < 0) || (i >= getDataSize()))
	                continue;
	            tmp = (KlineBar)this.stockDataList.get(i);
	            if (min > tmp.getClosePrice()) {
	                min = tmp.getClosePrice();
	                result = i;
	            }
	            if (min > tmp.getMinPrice()) {
	                min = tmp.getMinPrice();
	                result = i;
	            }
	            if (min > tmp.getMaxPrice()) {
	                min = tmp.getMaxPrice();
	                result = i;
	            }
	            if (min > tmp.getOpenPrice()) {
	                min = tmp.getOpenPrice();
	                result = i;
	            }
	        }
	        return result;
	    }

	    /**
	     * Returns 0 for an index outside the list, even though the signature declares
	     * IndexOutOfBoundsException.
	     */
	    public float getClosePriceAt(int index)
	            throws IndexOutOfBoundsException
	    {
	        float result = 0.0F;
	        if ((index >= 0) && (index < getDataSize())) {
	            result = ((KlineBar)this.stockDataList.get(index)).getClosePrice() / this.priceUnit;
	        }
	        return result;
	    }

	    /**
	     * Unlike getMinMaInRange, begin is not raised to p-1; the 0 placeholders do no harm
	     * because the maximum is seeded with 0. A begin past end runs no iterations and returns 0.
	     */
	    public float getMaxMaInRange(int p, int begPosition, int endPosition)
	    {
	        List l = getMaValues(p);
	        float max = 0.0F;

	        if ((l == null) || (begPosition < 0) || (endPosition < 0) || (endPosition > l.size() - 1))
	        {
	            return 0.0F;
	        }

	        for (int i = begPosition; i <= endPosition; i++) {
	            float f = ((Float)l.get(i)).floatValue();
	            if (f > max)
	                max = f;
	        }
	        return max / this.priceUnit;
	    }

	    /**
	     * Uses the same range reset as getMaxPriceInRange. The minimum is seeded from the begin
	     * bar's low; only positive prices can lower it, along with the smallest nonzero MA of each
	     * bar as an int, and the result is divided by priceUnit. With lows of 95 and 0, MAs of 0
	     * and 97, and every other price at least 95, the raw minimum is 95.
	     */
	    public double getMinPriceInRange(int begPosition, int endPosition) {
	        if (getDataSize() <= 0) {
	            return 0.0D;
	        }

	        if ((this.stockDataList == null) || (this.stockDataList.size() <= 0))
	            return 0.0D;
	        if ((begPosition < 0) || (begPosition >= this.stockDataList.size()))
	            begPosition = 0;
	        if ((endPosition < 0) || (endPosition >= this.stockDataList.size())) {
	            endPosition = this.stockDataList.size() - 1;
	        }

	        double min = ((KlineBar)this.stockDataList.get(begPosition)).getMinPrice();
	        for (int i = begPosition; i <= endPosition; i++) {
	            if ((i < 0) || (i >= getDataSize()))
	                continue;
	            KlineBar tmp = (KlineBar)this.stockDataList.get(i);
	            if ((min > tmp.getClosePrice()) && (tmp.getClosePrice() > 0.0D)) {
	                min = tmp.getClosePrice();
	            }
	            if ((min > tmp.getMinPrice()) && (tmp.getMinPrice() > 0.0D)) {
	                min = tmp.getMinPrice();
	            }
	            if ((min > tmp.getMaxPrice()) && (tmp.getMaxPrice() > 0.0D)) {
	                min = tmp.getMaxPrice();
	            }
	            if ((min > tmp.getOpenPrice()) && (tmp.getOpenPrice() > 0.0D)) {
	                min = tmp.getOpenPrice();
	            }
	            if ((getMinMaValue(i) > 0) && (min > getMinMaValue(i)))
	            {
	                min = getMinMaValue(i);
	            }
	        }
	        return min / this.priceUnit;
	    }
	}
