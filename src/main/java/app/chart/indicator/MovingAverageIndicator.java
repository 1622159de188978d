/*
 * Builds two per-bar series from closing prices: the raw close, and the mean of several moving
 * averages, one for each period in the static periods array. Each moving average keeps a running
 * sum, adding the new close and subtracting the close that leaves its window. recompute runs from
 * the constructor and from setKlineData. setParamValue changes the shared periods, which take
 * effect at the next recompute.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

public class MovingAverageIndicator {

   private List<KlineBar> bars = null;

   private List<Float> renew_average;
   private List<Float> renew_close;
   /**
    * Shared by all instances; setParamValue accepts only arrays of four or more periods.
    */
   private static int[] periods = new int[] {3,6,12,24};

   public MovingAverageIndicator(List<KlineBar> klin) {
      this.bars = klin;
      this.recompute();
   }

   private void recompute() {
   	   float[] sum_close = null;
       float[] average = null;
          
      
      if(this.bars == null ){
          return;
      }
    
      
      if(this.renew_close == null){
     	 this.renew_close = new ArrayList();
      }
      
      if(this.renew_average == null){
     	 this.renew_average = new ArrayList();
      }
      // Each recompute starts over, as the other indicators do.
      this.renew_close.clear();
      this.renew_average.clear();
      
       int i = 0;
       int n = this.bars.size();
       int periods_len = this.periods.length;
       sum_close = new float[periods_len];
       average = new float[periods_len];
       
      
       for(;i < n;i++){
    	   renew_close.add((float)bars.get(i).getClosePrice());
           // The first bar has only its own close, so its combined average is that close and every
           // running sum starts from it.
           if(i == 0 ){
               renew_average.add((float)bars.get(i).getClosePrice());
               for (int j = 0; j < periods_len; j++) {
                  sum_close[j] = bars.get(i).getClosePrice();
               }
           }else{
              float total = 0.0f;
              for (int j = 0; j < periods_len; j++) {
                	 sum_close[j] += bars.get(i).getClosePrice();
                	 // Until the window is full, the average is over the i+1 closes seen so far.
                	 // After that, the close that falls out is subtracted: period 3 at i=3 adds
                	 // close 3, removes close 0 and divides closes 1 to 3 by 3.
                	 if(i < this.periods[j]){
                		 average[j] =(float)sum_close[j] /(i+ 1);
                	 }else{
                		 sum_close[j] -= bars.get(i - this.periods[j]).getClosePrice();
                		 average[j] = (float)sum_close[j] / this.periods[j];
                	 }
                    total += average[j];
              }
              // Unweighted mean across periods: averages 10, 12, 11 and 13 give 11.5.
              renew_average.add(total / periods_len);
           }
       }
   }

   public static void setParamValue(int[] src) {
      if((src != null)&&(src.length >= 4)){
          periods = src;
      }
   }

   /**
    * Returns the shared array itself, so writing into it changes the periods for every instance.
    */
   public int[] getParamValue() {
      return periods;
   }

   public void setKlineData(List<KlineBar> src) {
      this.bars = src;
      this.recompute();
   }
}
