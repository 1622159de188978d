/*
 * Computes a bias series for each period in the static periods array: the percentage gap between
 * each bar's close and the mean of the closes in that period's window. recompute builds one list
 * per period, in the same order as periods. seriesByPeriod finds a list by matching a period value
 * to its position in that array. getBias and the min/max getters all read through seriesByPeriod.
 * Because periods is static, setParam affects every instance at its next recompute.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;
import app.theme.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BiasIndicator {
	
   private static int[] periods = new int[]{6, 12, 24};
   private List<List<Float>> biasSeries;

   private List<KlineBar> bars = null;
   
   
   public BiasIndicator(List<KlineBar> bar){
      this.bars = bar;
      recompute();
   }

   /**
    * Only arrays of three or more periods are accepted; null or shorter arrays are ignored.
    */
   public static void setParam(int[] swith) {
      if((swith != null) && (swith.length >= 3)){
    	  if(Arrays.equals(swith, periods)){
    		  return;
    	  }
    	  periods = swith;
      }
   }
   
   
   /**
    * Returns the list for the first matching period, so if two periods are equal the later list is
    * never returned. Returns null when nothing has been computed or no period matches.
    */
   public List<Float> seriesByPeriod(int nPeriod){
	   if( this.biasSeries == null || this.biasSeries.isEmpty()) 
		   return null;
	   
	   for(int i = 0;i < periods.length;i++){
		    if(nPeriod == periods[i]){
		        return this.biasSeries.get(i);
		    }
	   }
	   return null;
   }
   
   
   public float getBias(int nPeriod,int position){
	   List<Float> bias = seriesByPeriod(nPeriod);
	   if( bias == null )return 0f;
	   if((position >= 0)&&(position < bias.size())){
		   return bias.get(position);
	   }
	   return 0f;
   }

	//获取bias的最小值
	public float getMinBias(int nPeriod,int s,int e) {
		if(biasSeries != null && biasSeries.size() > 0 ){
			List<Float> bias = seriesByPeriod(nPeriod);
			return ThemeUtils.findMin(bias, s, e).floatValue();
		}
		return 0f;
	}
	
	// 获取bias的最大值
	public float getMaxBias(int nPeriod, int s, int e) {
		if (biasSeries != null && biasSeries.size() > 0) {
			List<Float> bias = seriesByPeriod(nPeriod);
			return ThemeUtils.findMax(bias, s, e).floatValue();
		}
		return 100f;
	}

   public void setKlineData(List<KlineBar> bars){
      this.bars = bars;
      this.recompute();
   }

   private void recompute(){
     if(this.biasSeries == null){
       this.biasSeries = new ArrayList();
     }else{
       this.biasSeries.clear();
     }
     
     if(this.bars == null)
    	 return;
     
     int n = this.bars.size();
     int j = 0;
     int k = 0;
     int m = this.periods.length;
     for(j = 0;j < m;j++){
         this.biasSeries.add(new ArrayList(n));
     }
     
     // closing prices of the bars
     int[] bias = new int[n];
     for(int i = 0;i < n;i++){
         bias[i] = this.bars.get(i).getClosePrice();
         for(j = 0;j < m;j++){
        	 float sum = 0.0f;
             k = this.periods[j];
             List<Float> bia = this.biasSeries.get(j);
             float pv = 0.0f;
             
             if((i >= 0)&&(i < bias.length)){
	             int start;
	             // Until k bars exist, the window is all bars so far and k becomes i+1, so the
	             // mean divides by the real count. For example, period 6 at i=2 averages closes 0
	             // to 2 over 3. The next period resets k.
	             if(i + 1 >= k){
	                 start = i + 1 - k;
	             }else{
	                 k = i + 1;
	                 start = 0;
	             }
	             while(start <= i && start < bias.length){ 
	                  sum += bias[start];
	                  start += 1;
	             }
	             pv = sum / k;
	             // Bias in percent: close 110 against mean 100 gives (110-100)*100/100 = 10.
	             pv = (bias[i] - pv) * 100f / pv;
             }
             // i always equals the list's current size here, so this appends.
             bia.add(i, pv);
         }
     }
   }
}
