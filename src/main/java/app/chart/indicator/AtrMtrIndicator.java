/*
 * Computes a true-range series and an average-true-range series from a list of kline bars, then
 * answers minimum and maximum queries over index ranges of either series. The constructor and
 * setKlineData both store the bars and rebuild both lists in one pass. The min/max getters read
 * those lists through ThemeUtils.findMin and findMax. The averaging period is element 0 of the
 * static periods array, which every instance shares. Prices are divided by priceUnit while the
 * lists are rebuilt, so setPriceUint only changes results at the next setKlineData.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;
import app.theme.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AtrMtrIndicator {

    /**
     * Static and shared by all instances; recompute reads only element 0, as the averaging period.
     */
    public static int[] periods={26};
    private List<KlineBar> bars=null;

    private List<Float> atrValues;
    private List<Float> trueRanges;
    /**
     * Each raw high, low and close is divided by this before ranges are computed.
     */
    private float priceUnit=1000f;

	public static void setParam(int[] swith) {
		if(swith==null||swith.length<0)
			return ;
		if(Arrays.equals(swith, periods)){
			return;
		}else{
			periods = swith;
		}
	}
    
	public AtrMtrIndicator(List<KlineBar> k){
		this.bars=k;
		recompute();
    }
	
	//atr
    public float minAtr(int start,int end){
    	if(atrValues!=null&&atrValues.size()>0)
    		return ThemeUtils.findMin(atrValues, start, end).floatValue();
    	return 0f;
    }
    
    public float maxAtr(int start,int end){
    	if(atrValues!=null&&atrValues.size()>0)
    		return ThemeUtils.findMax(atrValues, start, end).floatValue();
    	return 0f;
    }
    
    //mtr
    public float minTr(int start,int end){
    	if(trueRanges!=null&&trueRanges.size()>0)
    		return ThemeUtils.findMin(trueRanges, start, end).floatValue();
    	return 0f;
    }
    
    public float maxTr(int start,int end){
    	if(trueRanges!=null&&trueRanges.size()>0)
    		return ThemeUtils.findMax(trueRanges, start, end).floatValue();
    	return 0f;
    }
    
    /**
     * Covers every bar, including the leading placeholder zeros that recompute stores before the
     * first full window.
     */
    public float getATRBottomValue(){
    	if(bars==null||bars.size()==0){
			return 0;
    	}
		float min=minAtr(0, bars.size()-1);
		return min;
    }
    
	
	public float getATRTopValue() {
		if(bars==null||bars.size()==0){
			return 0;
    	}
		float max=maxAtr(0, bars.size()-1);
		return max;
	}
	
	public float getMTRBottomValue(){
		if(bars==null||bars.size()==0){
			return 0;
    	}
		float min=minTr(0, bars.size()-1);
		return min;
    }
    
	
	public float getMTRTopValue() {
		if(bars==null||bars.size()==0){
			return 0;
    	}
		float max=maxTr(0, bars.size()-1);
		return max;
	}
	
	
	public void setKlineData(List<KlineBar> k){
		this.bars=k;
		recompute();
    }
	
	
	public void setPriceUint(float uint){
		this.priceUnit = uint;
	}
	
	/**
	 * Rebuilds both lists in place with one entry per bar, so list indexes match bar indexes; a
	 * null bar list leaves the previous lists unchanged.
	 */
	private void recompute(){
		if(bars==null)
			return;
		int n=bars.size();
		if(atrValues==null)
			atrValues=new ArrayList<Float>(n);
		atrValues.clear();
		if(trueRanges==null)
		     trueRanges=new ArrayList<Float>(n);
		trueRanges.clear();
		for (int i = 0; i < bars.size(); i++) {
		    float high=(float)bars.get(i).getMaxPrice()/priceUnit;
		    float low=(float)bars.get(i).getMinPrice()/priceUnit;
		    float close=(float)bars.get(i>0?i-1:i).getClosePrice()/priceUnit;
		    // True range uses the previous bar's close (this bar's own close for the first bar).
		    // For example, high 10, low 8, previous close 11 gives max(2, -1, 3) = 3.
		    float t1 = high - low, t2 = high - close, t3 = close - low;
		    float tr;
		    tr = t2 > t1 ? t2 : t1;
		    tr = t3 > tr ? t3 : tr;
		    trueRanges.add(tr);
		    //atr参数周期
		    int length=periods[0];
		    // ATR at bar i is the plain mean of the period true ranges before it, not including
		    // bar i; with period 26, bar 26 averages ranges 0 to 25. Earlier bars get 0 so the
		    // list stays aligned with the bars.
		    if(i >= length){
		    	float ttr = 0;
		    	for (int j = i-periods[0]; j < i; ++j){
		    		ttr+= trueRanges.get(j);
		    	}
		    	float atr = ttr / periods[0];
		    	atrValues.add(atr);
		    }else {
		    	atrValues.add(0f);
			}
		}
	}
}
