/*
 * Draws an intraday minute chart for one stock: a price line with a dashed previous-close line and
 * price and percent labels on top, volume bars below, time-axis labels built from trading
 * sessions, and an optional crosshair cursor. setStock builds the sessions, time labels and
 * margins, and setData supplies the PriceVolumeChart series; onDraw reads whichever series
 * getActiveData picks and draws nothing until both a series and a stock are present. The cursor
 * state is the single field cursorIndex, with 0 meaning hidden and otherwise a 1-based minute
 * index. Long press, drag and trackball input change cursorIndex and ask for a redraw. A landscape
 * redraw with the cursor shown sends message 987 with the cursor's time, price, volume, average
 * and change to the handler set by setMsgHandler, and lifting the finger sends 988 and hides the
 * cursor.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.market.quote.MarketInfoPacket;
import app.market.quote.TradingTimeSeries;
import app.market.quote.TrendSeries;
import app.protocol.SecurityCode;
import app.protocol.session.TradingHours;
import app.util.CommonUtil;
import common.util.debug.log.DebugLog;

import hk.com.lanberel.ColorRes;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceVolumeChart;
import hk.com.lanberel.QuoteWrapper;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.LanberelStock;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FenshiView extends View {
   /**
    * Built in the static block from the default typeface with style 0; used both for drawing and
    * for measuring the landscape margins in setStock.
    */
   public static final Typeface normalTypeface;
   private Paint paint;
   /**
    * chartLeft, chartTop, chartWidth and chartHeight are recorded by onDraw before the plot is
    * inset, and indexAtX and isInChartArea map touch coordinates against them; they stay 0 until
    * the first draw with data.
    */
   private int chartHeight;
   private int chartLeft;
   private int chartTop;
   private int chartWidth;
   /**
    * The cursor marker bitmap and its bounds are refreshed on every landscape cursor draw so that
    * isNearCursor can hit-test a long press against the marker.
    */
   private Bitmap cursorBitmap;
   private float cursorBitmapX;
   private float cursorBitmapY;
   private int cursorBitmapHeight;
   private int cursorBitmapWidth;
   /**
    * Created on the constructing thread; it runs longPressRunnable 500 ms after a touch down
    * unless an up, a cancel or a move of more than 30 px removes it first.
    */
   private Handler longPressHandler = new Handler();
   /**
    * Receives message 987 with the cursor details and message 988 when the cursor is dismissed;
    * both sends are skipped while it is null.
    */
   private Handler handler;
   private String exchange;
   private String name;
   private String product;
   /**
    * onDraw only tests this for null; the overlap bounds themselves come from getMaxPrice,
    * getMinPrice and overlapPrevClose.
    */
   private TradingTimeSeries overlapData;
   private int touchX;
   private int touchY;
   private int dotX;
   private int dotY;
   /**
    * A value of 0 means unset, and onDraw then falls back to prev close plus or minus 1%.
    */
   private double maxPrice = 0.0D;
   private double minPrice = 0.0D;
   /**
    * When set, the price line takes its points from here instead of the series, so it needs at
    * least dataCount entries.
    */
   private ArrayList<Double> priceArray = null;
   /**
    * Indexed directly by cursorIndex for the time tooltip; an out-of-range index produces an empty
    * tooltip.
    */
   private ArrayList<String> timeArray = null;
   private final String[] defaultTimeLabels = {"9:30", "12:00/13:00", "16:00"};
   private Context context = null;
   private LanberelStock stock = null;
   private PriceVolumeChart dataSource = null;
   private TrendSeries intradayData = null;
   private TradingTimeSeries cachedData = null;
   /**
    * Dash pattern of 4 px on and 2 px off, used only for the previous-close line.
    */
   private DashPathEffect dashEffect = new DashPathEffect(new float[]{4.0F, 2.0F}, 0.0F);
   /**
    * Number of minute points drawn; it bounds the cursor in indexAtX and the trackball wrap, and
    * setData sets it from the series size.
    */
   private int dataCount = 0;
   /**
    * Horizontal scale: a point at minute index i is drawn at i * width / sessionMinutes. The
    * default sessions 570–720 and 780–960 give 150 + 180 = 330.
    */
   private int sessionMinutes = 330;
   private int textSize = 14;
   /**
    * Set in setStock; it shortens the volume block, offsets volumeTop and places the top price
    * labels at two thirds of its height.
    */
   private int axisTextSize = 0;
   private int leftMargin = 0;
   private int rightMargin = 0;
   /**
    * The value "fragment" turns any touch down into opening the full chart; every other value
    * enables the cursor gestures.
    */
   private String mode = "view";
   private float cursorX = 0.0F;
   /**
    * When true, getActiveData prefers intradayData and onDraw widens the price range to the N-lead
    * bounds; setData resets it to false.
    */
   private boolean nLeadMode = false;
   private String[] timeLabels = null;
   private List<TradingHours> sessions = null;
   /**
    * 0 hides the cursor. Other values are 1-based minute indexes, so drawing code uses cursorIndex
    * - 1 as the series position.
    */
   public int cursorIndex = 0;
   private float overlapPrevClose = 0.0F;
   /**
    * openHour and openMinuteOffset shift minutes in normalizeMinute only while both useOpenOffset
    * and sessionsDefault are true.
    */
   private int openHour = 0;
   private int openMinuteOffset = 1;
   private boolean land = false;
   /**
    * Set by onDraw to the last point of the price line; a circle is drawn there only when dotPaint
    * is non-null.
    */
   private int dotCenterX = -1;
   private int dotCenterY = -1;
   private int dotRadius = 10;
   private Paint dotPaint = null;
   private boolean useOpenOffset = true;
   private boolean sessionsDefault = true;
   /**
    * Down position of the current gesture, read by the long-press runnable and by the 30 px move
    * threshold; lifting the finger resets both to 0.
    */
   float touchDownX = 0.0F;
   float touchDownY = 0.0F;
   /**
    * Fires 500 ms after a touch down. With the cursor hidden it shows it at the pressed column.
    * With the cursor shown, a press near the marker hides it by resetting cursorIndex to 0; any
    * other press moves it to the pressed column.
    */
   private Runnable longPressRunnable = new Runnable() {
      public void run() {
         float downX = FenshiView.this.touchDownX;
         float downY = FenshiView.this.touchDownY;
         FenshiView.this.isInChartArea(downX, downY);
         if(!FenshiView.this.isCursorShow()) {
            FenshiView.this.cursorIndex = FenshiView.this.indexAtX(downX);
         } else if(FenshiView.this.isCursorShow()) {
            if(FenshiView.this.isNearCursor(downX, downY)) {
               FenshiView.this.cursorIndex = 0;
               FenshiView.this.touchX = 0;
               FenshiView.this.touchY = 0;
               FenshiView.this.dotX = 0;
               FenshiView.this.dotY = 0;
            } else {
               int priceMinuteIndex = FenshiView.this.indexAtX(downX);
               FenshiView.this.cursorIndex = priceMinuteIndex;
            }
         }
         // The redraw is requested through postInvalidate.
         FenshiView.this.refresh();
      }
   };

   public FenshiView(Context context) {
      super(context);
      this.context = context;
      this.initView();
   }

   public FenshiView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.initView();
   }

   /**
    * textSize comes from a dimension resource and is truncated to int. It is the base size that
    * fitTextSize shrinks from and that labels are restored to after drawing.
    */
   private void initView() {
      String[] timeLabels = new String[]{"1", "2", "3", "4", "5"};
      this.paint = new Paint();
      this.setClickable(true);
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.textSize = (int)this.getResources().getDimension(R.dimen.default_large_padding);
      this.getResources().getDimension(R.dimen.text_medium_2);
   }

   /**
    * While the cursor is visible, the parent is asked not to intercept touches, so a horizontal
    * drag moves the cursor instead of scrolling an enclosing container; once the cursor is hidden,
    * interception is allowed again.
    */
   public boolean dispatchTouchEvent(MotionEvent ev) {
      if(this.isCursorShow()) {
         this.getParent().requestDisallowInterceptTouchEvent(true);
      } else {
         this.getParent().requestDisallowInterceptTouchEvent(false);
      }

      return super.dispatchTouchEvent(ev);
   }

   public String getExchange() {
      return this.exchange;
   }

   public String getMode() {
      return this.mode;
   }

   public String getName() {
      return this.name;
   }

   public String getProduct() {
      return this.product;
   }

   public LanberelStock getStock() {
      return this.stock;
   }

   /**
    * True whenever cursorIndex is non-zero, including negative values.
    */
   public boolean isCursorShow() {
      boolean bResult = false;
      if(0 != this.cursorIndex) {
         bResult = true;
      }

      return bResult;
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
   }

   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
   }

   /**
    * The height is split into a 70% price area and a 30% volume area, with the axis text band
    * taken off the top of the volume area. Example: with a height of 1000 and axisTextSize 30,
    * priceHeight is 700, the time labels sit at 700, volumeTop is 730 and volumeHeight is 270.
    */
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(this.getActiveData() != null && this.stock != null) {
         int axisTextSize = this.axisTextSize;
         int viewWidth = this.getWidth();
         int viewHeight = this.getHeight();
         this.paint.setAntiAlias(true);
         this.paint.setTextSize((float)this.textSize);
         this.paint.setTypeface(normalTypeface);
         int totalHeight = viewHeight + 0;
         int priceHeight = totalHeight * 7 / 10;
         int timeLabelTop = priceHeight + 0;
         int volumeHeight = totalHeight * 3 / 10 - axisTextSize;
         int volumeTop = priceHeight + axisTextSize;
         // For code types matching this mask, the price area takes the full height minus the axis
         // band, and volumeTop moves to the view's bottom edge, so the volume block starts outside
         // the visible area.
         if(CommonUtil.isMask8960(this.stock.getCodeType())) {
            priceHeight = totalHeight - axisTextSize;
            timeLabelTop = priceHeight + 0;
            volumeTop = totalHeight;
         }

         this.paint.setStrokeWidth(2.0F);
         // In landscape the right margin is reserved for the percent labels; in portrait the chart
         // runs to the view edge.
         int chartRight = this.land ? viewWidth - this.rightMargin : viewWidth;

         // price chart
         Paint pricePaint = this.paint;
         int cursor = this.cursorIndex;
         TradingTimeSeries series = this.getActiveData();
         if(series != null) {
            int leftMargin = this.leftMargin;
            int left = leftMargin + 0;
            // The plot width excludes the left margin plus one pixel for the frame line; the
            // volume section repeats the same calculation so both charts share one x scale.
            int width = chartRight - (leftMargin + 1);
            pricePaint.setColor(-2697511);
            pricePaint.setStyle(Paint.Style.STROKE);
            pricePaint.setStrokeWidth(1.0F);
            pricePaint.setAntiAlias(false);
            if(this.land) {
               float leftX = left;
               float top = 0;
               float bottom = 0 + priceHeight;
               canvas.drawLine(leftX, top, leftX, bottom, pricePaint);
               float rightX = left + width;
               canvas.drawLine(rightX, top, rightX, bottom, pricePaint);
               canvas.drawLine(leftX, top, rightX, top, pricePaint);
            }

            float baseY = priceHeight + 0;
            canvas.drawLine(left, baseY, left + width, baseY, pricePaint);
            // The chart rectangle is stored before the one-pixel inset below, so touch mapping
            // uses the outer frame.
            this.chartLeft = left;
            this.chartTop = 0;
            this.chartWidth = width;
            this.chartHeight = priceHeight;
            // The plot is moved one pixel right and shortened by two pixels so the line does not
            // overwrite the frame; the landscape width loses two pixels for the side lines.
            left++;
            priceHeight -= 2;
            if(this.land) {
               width -= 2;
            }

            double topPrice = this.getMaxPrice();
            double bottomPrice = this.getMinPrice();
            double prevClose = this.stock.getPrevClosePrice();
            // With no max or min set, the range is prev close ±1%. Example: prev close 10 gives a
            // top of 10.1 and a bottom of 9.9.
            if(topPrice == 0.0D) {
               topPrice = prevClose * 0.01D + prevClose;
            }

            if(bottomPrice == 0.0D) {
               bottomPrice = prevClose - prevClose * 0.01D;
            }

            // Keeps priceRange from being 0 when all three values coincide, since priceRange is a
            // divisor in every y mapping below.
            if(topPrice == bottomPrice && topPrice == prevClose) {
               topPrice = prevClose + 0.1D;
            }

            // N-lead bounds are in units of 1/10000 of prev close. Example: a top lead of 150 with
            // prev close 10 gives (150 + 10000) * 10 / 10000 = 10.15. The range only widens and
            // never narrows.
            if(this.nLeadMode) {
               TrendSeries trend = (TrendSeries)series;
               double leadTop = (float)((trend.getTopNLead() + 10000.0F) * prevClose / 10000.0D);
               if(leadTop > topPrice) {
                  topPrice = leadTop;
               }

               double leadBottom = (float)((trend.getBottomNLead() + 10000.0F) * prevClose / 10000.0D);
               if(leadBottom < bottomPrice) {
                  bottomPrice = leadBottom;
               }
            }

            double maxRatio;
            double overlapRatio;
            // When an overlap is set, its relative range from overlapPrevClose (the larger of its
            // up and down distances) is compared with the main series' upward ratio. A larger
            // overlap ratio stretches the main range around prev close. Example: prev close 10,
            // top 10.2 and bottom 9.8 give maxRatio 0.02; an overlapRatio of 0.03 gives scale 1.5,
            // so top becomes 10.3 and bottom 9.7.
            if(this.overlapData != null) {
               double upRange = topPrice - prevClose;
               maxRatio = upRange / prevClose;
               double overlapMax = this.getMaxPrice();
               double overlapMin = this.getMinPrice();
               if(overlapMax == 0.0D) {
                  double closePrice = this.overlapPrevClose;
                  overlapMax = closePrice * 0.01D + closePrice;
               }

               if(overlapMin == 0.0D) {
                  double closePrice = this.overlapPrevClose;
                  overlapMin = closePrice - 0.01D * closePrice;
               }

               if(overlapMax == overlapMin) {
                  double closePrice = this.overlapPrevClose;
                  if(overlapMax == closePrice) {
                     overlapMax = closePrice + 0.1D;
                  }
               }

               double overlapClose = this.overlapPrevClose;
               double downRange = overlapClose - overlapMin;
               double overlapTop = !(overlapMax - overlapClose > downRange) ? downRange + overlapClose : overlapMax;
               double overlapBase = this.overlapPrevClose;
               overlapRatio = (overlapTop - overlapBase) / overlapBase;
               double scale;
               // A zero ratio on either side would make the quotient meaningless, so scale becomes
               // -1 and the range is left unchanged.
               if(maxRatio != 0.0D && overlapRatio != 0.0D) {
                  scale = overlapRatio / maxRatio;
               } else {
                  scale = -1.0D;
               }

               // widen the range so both series fit on the same scale
               if(scale > 1.0D) {
                  bottomPrice = prevClose - (prevClose - bottomPrice) * scale;
                  topPrice = upRange * scale + prevClose;
               }
            } else {
               overlapRatio = 0.0D;
               maxRatio = 0.0D;
            }

            pricePaint.setColor(-12024386);
            pricePaint.setStrokeWidth(2.5F);
            Path trendPath = new Path();
            Path shadowPath = new Path();
            // The first point uses the series price at index 0, or prev close when that price is
            // 0. y = (top - price) * plotHeight / range + 1. Example: top 10.1, bottom 9.9,
            // plotHeight 698 and price 10 give y = 350.
            series.setIndex(0);
            float currentPrice = series.getCurrentPrice();
            float firstPrice = 0.0F == currentPrice ? this.stock.getPrevClosePrice() : currentPrice;
            double topOffset = 1;
            double plotHeight = priceHeight;
            double priceRange = topPrice - bottomPrice;
            float lineY = (float)((topPrice - firstPrice) * plotHeight / priceRange + topOffset);
            float startX = left;
            trendPath.moveTo(startX, lineY);
            shadowPath.moveTo(startX, 1.0F + lineY);
            float lineX = 0.0F;
            for(int index = 1; index < this.dataCount; index++) {
               series.setIndex(index);
               // Example: with width 660 and 330 session minutes, each minute advances 2 px.
               lineX = (float)index * width / this.sessionMinutes + startX;
               ArrayList<Double> prices = this.priceArray;
               double price;
               if(prices != null) {
                  price = prices.get(index).doubleValue();
               } else {
                  price = series.getCurrentPrice();
               }

               float nextY = (float)((topPrice - price) * plotHeight / priceRange + topOffset);
               // a zero price keeps the previous level
               if(0.0D != price) {
                  lineY = nextY;
               }

               trendPath.lineTo(lineX, lineY);
               shadowPath.lineTo(lineX, 1.0F + lineY);
            }

            // The dot marks the last point reached by the loop. With dataCount of 1 or less the
            // loop does not run, and lineX stays 0.
            this.dotCenterX = (int)lineX;
            this.dotCenterY = (int)lineY;
            pricePaint.setAntiAlias(true);
            canvas.drawPath(trendPath, pricePaint);
            shadowPath.lineTo(lineX, this.chartHeight + 0 + 1);
            shadowPath.lineTo(startX, this.chartHeight + 0 + 1);
            pricePaint.setPathEffect(this.dashEffect);
            pricePaint.setColor(ColorRes.prevCloseLineColor);
            // The previous-close line uses the same y mapping as the price line and is dashed
            // across the full plot width.
            float prevCloseY = (float)((topPrice - this.stock.getPrevClosePrice()) * plotHeight / priceRange + topOffset);
            int rightEdge = left + width;
            float endX = rightEdge;
            canvas.drawLine(startX, prevCloseY, endX, prevCloseY, pricePaint);
            pricePaint.setPathEffect(null);
            double lowPrice;
            // When an overlap exists but the main series has no upward range, the labels switch to
            // a range symmetric about prev close by overlapRatio; this only changes the text,
            // because the line is already drawn.
            if(this.overlapData != null && maxRatio == 0.0D) {
               topPrice = (overlapRatio + 1.0D) * prevClose;
               lowPrice = (1.0D - overlapRatio) * prevClose;
            } else {
               lowPrice = bottomPrice;
            }

            pricePaint.setColor(-6447715);
            pricePaint.setTextAlign(Paint.Align.RIGHT);
            pricePaint.setStyle(Paint.Style.FILL);
            String topText = MarketInfoPacket.getPriceFormat(this.stock.getCodeInfo()).format(topPrice);
            String bottomText = MarketInfoPacket.getPriceFormat(this.stock.getCodeInfo()).format(lowPrice);
            if(this.land) {
               pricePaint.setTextSize((float)this.fitTextSize(topText, bottomText));
            }

            // "--" replaces the prev close label when prev close is 0.
            String prevCloseText = 0.0D != prevClose ? MarketInfoPacket.getPriceFormat(this.stock.getCodeInfo()).format(prevClose) : "--";
            int textX = left - 5;
            pricePaint.setTextAlign(Paint.Align.RIGHT);
            // Landscape puts right-aligned labels in the left margin; portrait puts left-aligned
            // labels inside the chart at x = 1.
            if(!this.land) {
               pricePaint.setTextAlign(Paint.Align.LEFT);
               textX = 1;
            }

            if(this.land) {
               canvas.drawText(prevCloseText, textX, priceHeight / 2 + 1, pricePaint);
            }

            pricePaint.setColor(ColorRes.upDownColors[0]);
            float labelX = textX;
            // The top label's baseline sits at two thirds of the axis text size, so its text stays
            // inside the view.
            canvas.drawText(topText, labelX, this.axisTextSize * 2 / 3 + 1, pricePaint);
            pricePaint.setColor(ColorRes.upDownColors[1]);
            if(this.land) {
               canvas.drawText(bottomText, labelX, priceHeight + 1, pricePaint);
            } else {
               // In portrait the bottom label is lifted 3 px so it clears the frame line.
               canvas.drawText(bottomText, labelX, priceHeight + 1 - 3, pricePaint);
            }

            pricePaint.setTextSize((float)this.textSize);
            if(!this.land) {
               pricePaint.setTextAlign(Paint.Align.RIGHT);
            }

            // The percent labels are right-aligned at the end of the right margin in landscape, or
            // 2 px inside the view edge in portrait.
            int percentX;
            if(this.land) {
               percentX = rightEdge + this.rightMargin - 5;
            } else {
               percentX = this.getWidth() - 2;
            }

            if(this.land) {
               pricePaint.setColor(-6447715);
               canvas.drawText("0.00%", percentX, priceHeight / 2 + 1, pricePaint);
            }

            pricePaint.setColor(ColorRes.upDownColors[0]);
            // formatChangePercent returns "0.00%" when prev close is 0, which keeps these labels
            // from dividing by zero.
            String topPercent = this.formatChangePercent(topPrice);
            float percentTextX = percentX;
            canvas.drawText(topPercent, percentTextX, this.axisTextSize * 2 / 3 + 1, pricePaint);
            pricePaint.setColor(ColorRes.upDownColors[1]);
            if(this.land) {
               canvas.drawText(this.formatChangePercent(lowPrice), percentTextX, priceHeight + 1, pricePaint);
            } else {
               canvas.drawText(this.formatChangePercent(lowPrice), percentTextX, priceHeight + 1 - 3, pricePaint);
            }

            pricePaint.setAntiAlias(false);
            pricePaint.setStyle(Paint.Style.STROKE);
            pricePaint.setStrokeWidth(1.0F);
            // The cursor crosshair and price tag are drawn only in landscape. The 1-based index is
            // clamped to the series size and then made 0-based. Example: cursorIndex 400 with 330
            // points gives position 329.
            if(cursor != 0 && this.land) {
               int cursorPos = (cursor > series.getDataSize() ? series.getDataSize() : cursor) - 1;
               series.setIndex(cursorPos);
               pricePaint.setAntiAlias(true);
               pricePaint.setColor(-10000535);
               this.cursorX = (float)cursorPos * width / this.sessionMinutes + startX;
               pricePaint.setStrokeWidth(1.0F);
               float markerX = this.cursorX;
               float lineTop = 1;
               canvas.drawLine(markerX, lineTop, markerX, priceHeight + 1, pricePaint);
               double cursorPrice = series.getCurrentPrice();
               int halfHeight = priceHeight / 2;
               float cursorY;
               // y is measured up from the bottom price, matching the line mapping; a zero price
               // puts the horizontal cursor line at the top edge.
               if(cursorPrice != 0.0D) {
                  float height = priceHeight;
                  cursorY = height - (float)((cursorPrice - bottomPrice) / priceRange) * height + lineTop;
               } else {
                  cursorY = 0.0F;
               }

               canvas.drawLine(startX, cursorY, endX, cursorY, pricePaint);
               // The previous marker bitmap is recycled before the resource is decoded again on
               // each cursor draw.
               Bitmap oldBitmap = this.cursorBitmap;
               if(oldBitmap != null) {
                  oldBitmap.recycle();
               }

               this.cursorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.graypoint);
               this.cursorBitmap = this.cursorBitmap;
               float bitmapX = this.cursorX;
               // The marker is centred on the crosshair, and its bounds are kept for isNearCursor.
               this.cursorBitmapX = bitmapX - this.cursorBitmap.getWidth() / 2;
               this.cursorBitmapY = cursorY - this.cursorBitmap.getHeight() / 2;
               this.cursorBitmapWidth = this.cursorBitmap.getWidth();
               this.cursorBitmapHeight = this.cursorBitmap.getHeight();
               Bitmap bitmap = this.cursorBitmap;
               canvas.drawBitmap(bitmap, this.cursorX - bitmap.getWidth() / 2, cursorY - this.cursorBitmap.getHeight() / 2, pricePaint);
               float savedTextSize = pricePaint.getTextSize();
               String priceText = series.getCurrentPriceStr();
               // The price tag is shrunk with fitTextSize and boxed just left of the plot, in the
               // left margin.
               pricePaint.setTextSize((float)this.fitTextSize(priceText, ""));
               pricePaint.setTextAlign(Paint.Align.RIGHT);
               pricePaint.setAntiAlias(true);
               pricePaint.setColor(-10000535);
               Paint.FontMetrics metrics = pricePaint.getFontMetrics();
               int boxHeight = (int)Math.ceil(metrics.descent - metrics.top) + 2;
               float textWidth = pricePaint.measureText(priceText);
               pricePaint.setAlpha(255);
               pricePaint.setStyle(Paint.Style.FILL);
               RectF box = new RectF();
               box.left = startX - 10.0F - textWidth - 2.0F;
               float halfBox = boxHeight / 2;
               box.top = cursorY - halfBox;
               box.right = startX - 2.0F;
               box.bottom = cursorY + halfBox;
               // A box that would start above the view is pushed down by the same amount, so its
               // height is kept.
               float boxTop = box.top;
               if(boxTop < 0.0F) {
                  box.top = 0.0F;
                  box.bottom -= boxTop;
               }

               RectF border = new RectF(box.left - 1.0F, box.top - 1.0F, box.right + 2.0F, box.bottom + 1.0F);
               pricePaint.setColor(-10000535);
               canvas.drawRect(border, pricePaint);
               pricePaint.setColor(-1);
               pricePaint.setStrokeWidth(0.0F);
               canvas.drawText(priceText, startX - 5.0F, box.bottom - boxHeight / 4, pricePaint);
               float prevClosePrice = this.stock.getPrevClosePrice();
               TradingTimeSeries data = this.getActiveData();
               // Message 987 carries the strings and colours for the cursor point. getActiveData
               // returns the same series, still positioned at the clamped cursor position, so
               // fenshi_price is read from there before setIndex(cursorIndex - 1).
               Message message = new Message();
               message.what = 987;
               Bundle bundle = new Bundle();
               bundle.putString("fenshi_time", data.getTimeStrOfIndex(this.cursorIndex - 1));
               bundle.putString("fenshi_price", data.getCurrentPriceStr());
               bundle.putInt("fenshi_price_color", ColorRes.getPriceColor(data.getCurrentPrice(), prevClosePrice));
               data.setIndex(this.cursorIndex - 1);
               String amountText;
               // A negative volume shows "--". For these market and code types the amount uses
               // getCurrentTotal with the unit "stock"; otherwise it uses getCurrentTotal2 with
               // "hand".
               if(data.getCurrentTotal2() < 0L) {
                  amountText = "--";
               } else {
                  long total = data.getCurrentTotal2();
                  LanberelStock current = this.stock;
                  amountText = current != null && (CommonUtil.isMarketType8192(current.getCodeInfo()) || CommonUtil.isMask8960(this.stock.getCodeType()))
                        ? CommonUtil.formatNumber("" + data.getCurrentTotal(), 2) + "stock"
                        : CommonUtil.formatNumber("" + total, 2) + "hand";
               }

               bundle.putString("fenshi_amount", amountText);
               String averageText = MarketInfoPacket.getPriceFormat(this.stock.getCodeInfo()).format(data.getCurrentAveragePrice());
               // In N-lead mode the average shown is prev close * (lead + 10000) / 10000 instead
               // of the series average.
               if(this.nLeadMode && data instanceof TrendSeries) {
                  StringBuilder builder = DebugLog.startLog("");
                  DecimalFormat format = MarketInfoPacket.getPriceFormat(data.getCodeInfo());
                  float leadFactor = ((TrendSeries)data).getCurrentNLead() + 10000.0F;
                  averageText = DebugLog.appendFormatted(format, this.stock.getPrevClosePrice() * leadFactor / 10000.0F, builder);
               }

               bundle.putString("fenshi_average_price", averageText);
               float averagePrice = 0.0F;

               // The average text is parsed back to choose its colour; if parsing fails, the
               // average stays 0 for the colour comparison.
               try {
                  averagePrice = Float.valueOf(averageText);
               } catch (Exception e) {
               }

               bundle.putInt("fenshi_average_price_color", ColorRes.getPriceColor(averagePrice, prevClosePrice));
               // "+" is added only for a positive change; a near-zero current price shows "--"
               // instead of a percent.
               float change = data.getCurrentPrice() - prevClosePrice;
               String percentText = DebugLog.joinText(change > 0.0F ? "+" : "", MarketInfoPacket.twoDecimalFormat.format(change * 100.0F / prevClosePrice), "%");
               bundle.putString("fenshi_up_down_persent", CommonUtil.isNearZero(data.getCurrentPrice()) ? "--" : percentText);
               bundle.putInt("fenshi_up_down_persent_color", ColorRes.getPriceColor(data.getCurrentPrice(), prevClosePrice));
               message.setData(bundle);
               if(this.handler != null) {
                  this.handler.sendMessage(message);
               }
               // The shared paint's text size is restored because the volume and label sections
               // reuse the same Paint.
               pricePaint.setTextSize(savedTextSize);
            }
         }

         // volume chart
         Paint volumePaint = this.paint;
         int volumeCursor = this.cursorIndex;
         TradingTimeSeries volumeData = this.getActiveData();
         if(volumeData != null) {
            // The largest volume in the series scales every bar's height.
            float topAmount = volumeData.getTopDealAmountDuringPointedTimes();
            int leftMargin = this.leftMargin;
            int left = leftMargin + 0;
            int width = chartRight - (leftMargin + 1);
            volumePaint.setColor(-2697511);
            volumePaint.setStyle(Paint.Style.STROKE);
            volumePaint.setAntiAlias(false);
            volumePaint.setStrokeWidth(1.0F);
            volumePaint.setColor(-2697511);
            float leftX = left;
            float topY = volumeTop;
            float rightX = left + width;
            canvas.drawLine(leftX, topY, rightX, topY, volumePaint);
            int volumeBottom = volumeTop + volumeHeight;
            // The bottom frame line is drawn 2 px above the block's bottom edge.
            float bottomY = volumeBottom - 2;
            canvas.drawLine(leftX, bottomY, rightX, bottomY, volumePaint);
            if(this.land) {
               float frameBottom = volumeBottom;
               canvas.drawLine(leftX, topY, leftX, frameBottom, volumePaint);
               canvas.drawLine(rightX, topY, rightX, frameBottom, volumePaint);
            }

            int barLeft = left + 1;
            int barTop = volumeTop + 1;
            if(this.land) {
               width -= 2;
            }

            int barHeight = volumeHeight - 2;
            int barColor = ColorRes.volumeColors[1];
            volumeData.setIndex(0);
            int count = this.dataCount;
            volumePaint.setStyle(Paint.Style.STROKE);
            volumePaint.setColor(-6447715);
            volumePaint.setStrokeWidth(2.0F);
            float lastPrice = 0.0F;
            // The first bar is coloured by comparing its price with prev close; each later bar is
            // compared with the last drawn bar's price, and an equal price keeps the previous
            // colour.
            for(int index = 0; index < count; index++) {
               volumeData.setIndex(index);
               // bar color follows the price move against the previous bar
               if(index == 0) {
                  lastPrice = volumeData.getCurrentPrice();
                  if(this.stock.getPrevClosePrice() > lastPrice) {
                     barColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getAppContext())[1];
                     volumePaint.setColor(barColor);
                  } else {
                     barColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getAppContext())[0];
                     volumePaint.setColor(barColor);
                  }
               } else if(lastPrice > volumeData.getCurrentPrice()) {
                  barColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getAppContext())[1];
                  volumePaint.setColor(barColor);
               } else if(lastPrice == volumeData.getCurrentPrice()) {
                  volumePaint.setColor(barColor);
               } else if(lastPrice < volumeData.getCurrentPrice()) {
                  barColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getAppContext())[0];
                  volumePaint.setColor(barColor);
               }

               long total = volumeData.getCurrentTotal2();
               String amountLog = "drawAmount:check " + total + " " + volumeData.getCurrentPrice() + " ";
               // Minutes with no volume draw nothing and leave lastPrice unchanged, so the next
               // bar is compared with the last bar that had volume.
               if(total > 0L) {
                  float barX = (float)index * width / this.sessionMinutes + barLeft;
                  // The bar top comes from DebugLog.volumeBarTop given the top amount, this bar's
                  // total and the block height; the bar runs down to barTop + barHeight.
                  canvas.drawLine(barX, DebugLog.volumeBarTop(topAmount, total, barHeight, topAmount, barTop), barX, barTop + barHeight, volumePaint);
                  lastPrice = volumeData.getCurrentPrice();
               }
            }

            volumePaint.setColor(-6447715);
            volumePaint.setStyle(Paint.Style.FILL);
            volumePaint.setTextAlign(Paint.Align.RIGHT);
            volumePaint.setAntiAlias(true);
            int labelX = barLeft - 5;
            if(this.land) {
               // In landscape the maximum volume is labelled at the top of the block. A trailing
               // non-digit is drawn on its own near the bottom in the base text size.
               String amountText = CommonUtil.formatNumber("" + topAmount, 2);
               String unitText;
               // a trailing non-digit is the unit and is drawn separately
               if(!CommonUtil.isInteger(amountText.substring(amountText.length() - 1))) {
                  unitText = amountText.substring(amountText.length() - 1);
                  amountText = amountText.substring(0, amountText.length() - 1);
               } else {
                  unitText = "";
               }

               volumePaint.setTextSize((float)this.fitTextSize(amountText, ""));
               float textX = labelX;
               canvas.drawText(amountText, textX, (int)volumePaint.measureText("0") + barTop + 4, volumePaint);
               volumePaint.setTextSize((float)this.textSize);
               canvas.drawText("" + unitText, textX, barTop + barHeight - 2, volumePaint);
            }

            // The volume cursor line uses cursorIndex - 1 without clamping to the data size,
            // unlike the price crosshair.
            if(volumeCursor != 0) {
               volumePaint.setStrokeWidth(1.0F);
               volumePaint.setColor(-10000535);
               float cursorLineX = (float)(volumeCursor - 1) * width / this.sessionMinutes + barLeft;
               canvas.drawLine(cursorLineX, barTop, cursorLineX, barTop + barHeight, volumePaint);
               volumePaint.setAntiAlias(true);
            }
         }

         // time axis labels
         Paint labelPaint = this.paint;
         int labelBaseY = volumeTop - 5;
         labelPaint.setColor(ColorRes.axisTextColor);
         if(this.timeLabels == null) {
            this.timeLabels = this.defaultTimeLabels;
         }

         labelBaseY += 0;
         int labelY = labelBaseY - 5;
         // Read without a null check; in practice it has been filled, because onDraw only gets
         // this far after setStock has set stock and sessions.
         int sessionCount = this.sessions.size();
         int labelLeft = this.leftMargin + 0;
         int labelCount = this.timeLabels.length;
         int offset = 0;
         for(int index = 0; index < labelCount; index++) {
            if(index == 0) {
               labelPaint.setTextAlign(Paint.Align.LEFT);
            } else if(this.timeLabels.length - 1 == index) {
               labelPaint.setTextAlign(Paint.Align.RIGHT);
            } else {
               labelPaint.setTextAlign(Paint.Align.CENTER);
            }

            // With four or more labels, only the first, the second and the last are drawn, which
            // keeps dense session lists readable.
            if(labelCount >= 4) {
               if(index == 0 || index == 1 || index == labelCount - 1) {
                  canvas.drawText(this.timeLabels[index], labelLeft + offset, labelY, labelPaint);
               }
            } else {
               canvas.drawText(this.timeLabels[index], labelLeft + offset, labelY, labelPaint);
            }

            // Each label is followed by a step equal to the length of the session at the same
            // index; indexes past the session list add nothing.
            int sessionLength = index < sessionCount ? this.sessions.get(index).getCloseTime() - this.sessions.get(index).getOpenTime() : 0;
            if(index > 0 && index < labelCount - 1 && (labelCount < 4 || index != labelCount - 2)) {
               labelPaint.setColor(-2697511);
               labelPaint.setColor(ColorRes.axisTextColor);
            }

            // Integer math with a ×100 factor keeps part of the fraction. Example: chartRight 720,
            // no margin and 330 minutes give 72000 / 330 = 218, then 218 * 150 / 100 = 327, so the
            // second label is at x = 327.
            offset += (chartRight - this.leftMargin) * 100 / this.sessionMinutes * sessionLength / 100;
         }

         // time tooltip under the cursor
         int cursorIndex = this.cursorIndex;
         // A time tooltip is drawn in the label band under the cursor, centred on the cursor's x.
         if(cursorIndex != 0) {
            Paint tipPaint = this.paint;
            if(this.getActiveData() != null) {
               int leftMargin = this.leftMargin;
               float tipX = (float)(cursorIndex - 1) * (chartRight - (leftMargin + 1)) / this.sessionMinutes + 0 + leftMargin;
               ArrayList<String> times = this.timeArray;
               String timeText;
               if(times != null) {
                  try {
                     timeText = times.get(cursorIndex);
                  } catch (Throwable e) {
                     timeText = "";
                  }
               } else {
                  timeText = "";
               }

               tipPaint.setTextAlign(Paint.Align.CENTER);
               tipPaint.setAntiAlias(true);
               tipPaint.setColor(-10000535);
               Paint.FontMetrics metrics = tipPaint.getFontMetrics();
               int boxHeight = (int)Math.ceil(metrics.descent - metrics.top) + 2;
               float textWidth = tipPaint.measureText(timeText);
               tipPaint.setAlpha(255);
               tipPaint.setStyle(Paint.Style.FILL);
               RectF box = new RectF();
               float halfWidth = textWidth / 2.0F;
               box.left = tipX - halfWidth - 10.0F;
               box.top = timeLabelTop;
               box.right = tipX + halfWidth + 10.0F;
               box.bottom = timeLabelTop + boxHeight;
               // A box that passes the right edge shifts left by the overflow plus 2 px. A box
               // that passes the left margin shifts right until its left edge is 3 px left of the
               // margin. Example: a left edge of -20 with margin 0 moves to -3.
               float rightLimit = chartRight;
               float right = box.right;
               if(rightLimit < right) {
                  float shift = right - rightLimit + 2.0F;
                  box.right = right - shift;
                  box.left -= shift;
               } else {
                  float leftLimit = this.leftMargin;
                  float boxLeft = box.left;
                  if(leftLimit > boxLeft) {
                     float shift = leftLimit - boxLeft - 3.0F;
                     box.right = right + shift;
                     box.left = boxLeft + shift;
                  }
               }

               RectF border = new RectF(box.left + 1.0F, box.top - 1.0F, box.right - 1.0F, box.bottom + 1.0F);
               tipPaint.setColor(-10000535);
               canvas.drawRect(border, tipPaint);
               tipPaint.setColor(-1);
               tipPaint.setStrokeWidth(0.0F);
               canvas.drawText(timeText, (box.left + box.right) / 2.0F, box.bottom - boxHeight / 4, tipPaint);
            }
         }

         // The dot at the last price point is drawn only when dotPaint has been set, followed by a
         // radius-10 circle drawn with the shared paint.
         Paint dotPaint = this.dotPaint;
         if(dotPaint != null) {
            canvas.drawCircle((float)this.dotCenterX, (float)this.dotCenterY, (float)this.dotRadius, dotPaint);
            this.paint.setColor(-1624076821);
            canvas.drawCircle((float)this.dotCenterX, (float)this.dotCenterY, 10.0F, this.paint);
         }

      }
   }

   /**
    * Action values 0, 1, 2 and 3 are MotionEvent's down, up, move and cancel. Outside fragment
    * mode, returning true keeps the gesture, except that a move with the cursor hidden returns
    * false.
    */
   public boolean onTouchEvent(MotionEvent event) {
      if(this.mode.equals("fragment")) {
         if(event.getAction() == 0 && this.product != null) {
            QuoteWrapper.getInstance().openChart(this.getContext(), this.product, this.exchange);
         }
      } else {
         switch(event.getAction()) {
         case 0:
            this.touchDownX = event.getX();
            this.touchDownY = event.getY();
            DebugLog.startLog("onTouchEvent:longpress event ").append(this.getContext().getClass().toString()).toString();
            this.longPressHandler.postDelayed(this.longPressRunnable, 500L);
            break;
         // Lifting the finger cancels any pending long press. If a cursor is shown, it sends 988
         // and hides the cursor, so the cursor lives only while the finger is down.
         case 1:
            this.touchDownX = 0.0F;
            this.touchDownY = 0.0F;
            this.longPressHandler.removeCallbacks(this.longPressRunnable);
            if(0 != this.cursorIndex) {
               if(this.handler != null) {
                  Message message = new Message();
                  message.what = 988;
                  this.handler.sendMessage(message);
               }

               this.cursorIndex = 0;
               this.refresh();
            }
            break;
         case 2:
            // A move of more than 30 px on either axis cancels the long press, so a scroll does
            // not open the cursor.
            if(Math.abs(event.getX() - this.touchDownX) > 30.0F || Math.abs(event.getY() - this.touchDownY) > 30.0F) {
               this.longPressHandler.removeCallbacks(this.longPressRunnable);
            }

            if(this.stock != null) {
               float x = event.getX();
               this.stock.getCodeInfo();
               // With no cursor shown a move does nothing; once a cursor is shown, it follows the
               // finger's x.
               if(!this.isCursorShow()) {
                  return false;
               }

               this.cursorIndex = this.indexAtX(x);
               this.refresh();
            }
            break;
         case 3:
            this.longPressHandler.removeCallbacks(this.longPressRunnable);
            break;
         default:
            break;
         }
      }

      return true;
   }

   /**
    * Only horizontal trackball motion (y == 0) moves the cursor, and it wraps at both ends.
    * Example: with 330 points, moving right from 330 goes to 1, and moving left from 1 goes to 0
    * and then 330.
    */
   public boolean onTrackballEvent(MotionEvent ev) {
      float sindex = ev.getX();
      boolean result = true;
      if(0.0F == ev.getY()) {
         if(sindex > 0.0F) {
            if(0 != this.dataCount) {
               int newIndex = this.cursorIndex;
               if(newIndex == this.dataCount) {
                  this.cursorIndex = 1;
               } else {
                  this.cursorIndex = newIndex + 1;
               }
            }
         } else if(sindex < 0.0F && 0 != this.dataCount) {
            this.cursorIndex = this.cursorIndex - 1;
            if(this.cursorIndex <= 0) {
               this.cursorIndex += this.dataCount;
            }
         }

         this.invalidate();
      } else {
         result = super.onTrackballEvent(ev);
      }

      return result;
   }

   public void setLand(boolean mIsLand) {
      this.land = mIsLand;
   }

   public void setMaxPrice(double price) {
      this.maxPrice = price;
   }

   public void setMinPrice(double price) {
      this.minPrice = price;
   }

   public void setMode(String newMode) {
      this.mode = newMode;
   }

   public void setMsgHandler(Handler handler) {
      this.handler = handler;
   }

   /**
    * Unlike the other setters, this one requests a redraw, through postInvalidate.
    */
   public void setOverlapData(TradingTimeSeries prcSeries) {
      this.overlapData = prcSeries;
      this.postInvalidate();
   }

   /**
    * Base for the overlap's relative range; onDraw uses it as a divisor for that ratio.
    */
   public void setOverlapPrcClosePrice(float closePrice) {
      this.overlapPrevClose = closePrice;
   }

   public void setPriceArray(ArrayList<Double> priceArray) {
      this.priceArray = priceArray;
   }

   public void setQuoteObjectStockView(QuoteObjectStockView quoteObjectStockView) {
   }

   /**
    * sessionMinutes is forced to 0, so the default sessions 570–720 and 780–960 (minutes of the
    * day, 570 / 60 = 9.5) are installed on each call. sessionsDefault is then set to false, so
    * normalizeMinute only wraps the minutes.
    */
   public void setStock(LanberelStock stock) {
      this.stock = stock;
      this.stock.getCodeInfo();
      ArrayList<TradingHours> sessions = new ArrayList<>();
      this.sessionMinutes = 0;
      if(0 == this.sessionMinutes) {
         this.sessionMinutes = 330;
         sessions.clear();
         sessions.add(new TradingHours((short)570, (short)720));
         sessions.add(new TradingHours((short)780, (short)960));
      }

      this.sessionsDefault = false;
      this.sessions = sessions;
      List<TradingHours> sessionList = this.sessions;
      if(sessionList != null && sessionList.size() > 0) {
         int size = this.sessions.size();
         List<String> labels = new ArrayList<>();
         String closeText = "";

         // labels: first open, each "close/open" pair, last close
         for(int index = 0; index < size; index++) {
            TradingHours session = this.sessions.get(index);
            if(index == 0) {
               int startHour = this.normalizeMinute(session.getOpenTime()) / 60;
               int startMinute = this.normalizeMinute(session.getOpenTime()) % 60;
               if(startMinute < 10) {
                  labels.add(startHour + ":0" + startMinute);
               } else {
                  labels.add(startHour + ":" + startMinute);
               }

               int endHour = this.normalizeMinute(session.getCloseTime()) / 60;
               int endMinute = this.normalizeMinute(session.getCloseTime()) % 60;
               if(endMinute < 10) {
                  closeText = endHour + ":0" + endMinute;
               } else {
                  closeText = endHour + ":" + endMinute;
               }
            } else if(size - 1 == index) {
               int startHour = this.normalizeMinute(session.getOpenTime()) / 60;
               int startMinute = this.normalizeMinute(session.getOpenTime()) % 60;
               if(startMinute < 10) {
                  labels.add(closeText + "/" + startHour + ":0" + startMinute);
               } else {
                  labels.add(closeText + "/" + startHour + ":" + startMinute);
               }

               int endHour = this.normalizeMinute(session.getCloseTime()) / 60;
               int endMinute = this.normalizeMinute(session.getCloseTime()) % 60;
               if(endMinute < 10) {
                  labels.add(endHour + ":0" + endMinute);
               } else {
                  labels.add(endHour + ":" + endMinute);
               }
            } else {
               int startHour = this.normalizeMinute(session.getOpenTime()) / 60;
               int startMinute = this.normalizeMinute(session.getOpenTime()) % 60;
               if(startMinute < 10) {
                  labels.add(closeText + "/" + startHour + ":0" + startMinute);
               } else {
                  labels.add(closeText + "/" + startHour + ":" + startMinute);
               }

               int endHour = this.normalizeMinute(session.getCloseTime()) / 60;
               int endMinute = this.normalizeMinute(session.getCloseTime()) % 60;
               if(endMinute < 10) {
                  closeText = endHour + ":0" + endMinute;
               } else {
                  closeText = endHour + ":" + endMinute;
               }
            }
         }

         // With a single session, the loop only remembers the close, so it is appended here.
         if(1 == size) {
            labels.add(closeText);
         }

         String[] labelArray = this.defaultTimeLabels;
         int labelCount = labels.size();
         if(labelCount > 0) {
            labelArray = new String[labelCount];

            for(int index = 0; index < labelCount; index++) {
               labelArray[index] = labels.get(index);
            }
         }

         this.timeLabels = labelArray;
      }

      Paint measurePaint = new Paint();
      measurePaint.setTextSize((float)this.textSize);
      measurePaint.setTypeface(normalTypeface);
      // The margins are sized from sample texts, so setLand has to be called before setStock for
      // them to match the orientation.
      if(this.land) {
         this.leftMargin = (int)measurePaint.measureText("999.99") + 7;
         this.rightMargin = (int)measurePaint.measureText("-00.00%");
      } else {
         this.leftMargin = 0;
         this.rightMargin = 0;
      }

      this.context.getResources().getDimensionPixelSize(R.dimen.fenshidata_numwidth);
      // axisTextSize is read here, so the volume split and label placement in onDraw depend on
      // setStock having run.
      this.axisTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.textsize_16);
   }

   public void setTabView(MyTabView tabView) {
   }

   public void setTimeArray(ArrayList<String> timeArray) {
      this.timeArray = timeArray;
   }

   static {
      normalTypeface = Typeface.create(Typeface.DEFAULT, 0);
   }

   /**
    * Each getter logs its value through DebugLog before returning it.
    */
   private double getMaxPrice() {
      DebugLog.startLog("------------ Mprice MaxPrice : ").append(this.maxPrice).toString();
      return this.maxPrice;
   }

   private double getMinPrice() {
      DebugLog.startLog("------------ Mprice MinPrice : ").append(this.minPrice).toString();
      return this.minPrice;
   }

   /**
    * cachedData wins when it is set; otherwise nLeadMode chooses between intradayData and
    * dataSource.
    */
   private TradingTimeSeries getActiveData() {
      TradingTimeSeries data = this.cachedData;
      if(data == null) {
         if(this.nLeadMode) {
            data = this.intradayData;
         } else {
            data = this.dataSource;
         }
      }

      return data;
   }

   public void setProductInfo(String product, String exchange, String name) {
      this.product = product;
      this.exchange = exchange;
      this.name = name;
   }

   /**
    * A null series is ignored and the previous one is kept. The point count is captured now and no
    * redraw is requested, so callers follow up with refresh.
    */
   public void setData(PriceVolumeChart data, SecurityCode ansCodeInfo) {
      if(data != null) {
         this.dataSource = data;
         this.dataSource.setAnsCodeInfo(ansCodeInfo);
         this.nLeadMode = false;
         this.dataCount = data.getDataSize();
      }
   }

   // wraps a minute-of-day value into 0..1439
   private int normalizeMinute(int minute) {
      int hour = 0;
      if(this.useOpenOffset && this.sessionsDefault) {
         int openMinute = this.openMinuteOffset;
         int openHour = this.openHour;
         hour = 480 - (openHour * 60 + openMinute) + minute;
         if(hour < 0) {
            hour += 1440;
         }

         return hour % 1440;
      } else {
         hour = minute;
         if(minute < 0) {
            hour = minute + 1440;
         }

         return hour % 1440;
      }
   }

   /**
    * The test is an OR: a point inside the marker's horizontal span, or inside its vertical span,
    * or within 50 px of the cursor's x counts as near.
    */
   protected boolean isNearCursor(float absoluteX, float absoluteY) {
      boolean result = false;
      if(absoluteX > this.cursorBitmapX && absoluteX < this.cursorBitmapX + (float)this.cursorBitmapWidth || absoluteY > this.cursorBitmapY && absoluteY < this.cursorBitmapY + (float)this.cursorBitmapHeight || absoluteX >= this.cursorX - 50.0F && absoluteX <= this.cursorX + 50.0F) {
         result = true;
      }

      return result;
   }

   /**
    * The change is relative to prev close; a zero prev close gives "0.00%".
    */
   private String formatChangePercent(double currentPrice) {
      double prevClose = (double)this.stock.getPrevClosePrice();
      double sign = currentPrice - prevClose;
      return prevClose == 0.0D?"0.00%":CommonUtil.formatPercent(sign / prevClose);
   }

   /**
    * Maps x linearly onto 0..sessionMinutes - 1 across the chart. 0 becomes 1 so the cursor stays
    * visible, x at or past the right edge gives dataCount, and x left of the chart keeps the
    * current index. Example: chartLeft 0, width 660 and x = 330 give 330 * 329 / 659 = 164.
    */
   protected int indexAtX(float absoluteX) {
      int index = this.cursorIndex;
      if(absoluteX >= (float)this.chartLeft && absoluteX <= (float)(this.chartLeft + this.chartWidth)) {
         index = (int)((absoluteX - (float)this.chartLeft) * (float)(this.sessionMinutes - 1) / (float)(this.chartWidth - 1));
         if(0 == index) {
            index = 1;
         }
      }

      if(absoluteX >= (float)(this.chartLeft + this.chartWidth)) {
         index = this.dataCount;
      }

      int tempIndex = index;
      if(index > this.dataCount) {
         tempIndex = this.dataCount;
      }

      return tempIndex;
   }

   /**
    * The bounds are inclusive on all four sides, using the outer frame recorded in onDraw.
    */
   private boolean isInChartArea(float absoluteX, float absoluteY) {
      boolean result = false;
      if(absoluteX >= (float)this.chartLeft && absoluteX <= (float)(this.chartLeft + this.chartWidth) && absoluteY >= (float)this.chartTop && absoluteY <= (float)(this.chartTop + this.chartHeight)) {
         result = true;
      }

      return result;
   }

   /**
    * postInvalidate schedules the redraw from any thread, including the long-press handler.
    */
   public void refresh() {
      this.postInvalidate();
   }

   // shrinks the text size when the longer text exceeds six characters
   private int fitTextSize(String mainText, String subText) {
      int mainTextSize = this.textSize;
      float widthCount = (float)mainText.length();
      if((float)mainText.length() < (float)subText.length()) {
         widthCount = (float)subText.length();
      }

      if(widthCount / 6.0F > 1.0F) {
         mainTextSize = (int)(this.textSize * 6 / widthCount);
      }

      return mainTextSize;
   }
}
