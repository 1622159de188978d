/*
 * Draws a candlestick price chart with 5-, 10- and 30-period moving-average lines on a Canvas.
 * Below it sits either a turnover bar panel or one of fourteen indicator panels, and under that a
 * date axis, all read from a StockIndicators instance whose current row is set with setIndex
 * before most reads. onDraw lays out the areas and resolves the visible window from startIndex,
 * visibleCount and candleSpacing. It then calls the panel drawers, which all share those fields
 * and the same per-candle slot positions. Touch, key and trackball input drag the window, zoom it
 * by pinch or step, or move a 1-based cursor. While a cursor is shown, each draw sends the cursor
 * candle's figures to the handler passed to setData, and nothing is drawn until both setStock and
 * setData have been called.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import app.util.CommonUtil;
import app.market.quote.MarketInfoPacket;
import app.base.market.quote.data.model.packet.XRData;
import app.base.market.quote.data.model.packet.xr.XRHKData;
import common.util.debug.log.DebugLog;

import hk.com.lanberel.ColorRes;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.StockIndicators;
import hk.com.lanberel.xml.model.LanberelStock;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class KLineView extends View {

    /**
     * Price patterns indexed by decimal digit count: setStock picks entry n for n decimals, so 2
     * gives "0.00"; counts of 4 or more leave the previous format in place.
     */
    private static final String[] DECIMAL_PATTERNS = {"0", "0.0", "0.00", "0.000"};
    /**
     * Typeface used for every measured and drawn label, so text widths computed in init and
     * setStock match what onDraw draws.
     */
    public static final Typeface normalTypeface;

    static {
        Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    }

    /**
     * Left edge of the candle chart area
     */
    private float chartLeft;
    /**
     * Top of the candle area, refreshed in each onDraw; together with chartLeft, chartWidth and
     * mainChartHeight it bounds the hit test in isInChart, and chartLeft anchors the x-to-slot
     * mapping in indexAt, so touches act on the last drawn frame.
     */
    private int chartTop;
    /**
     * Width of the candle chart area
     */
    private float chartWidth;
    /**
     * Default text size
     */
    private int textSize = 14;
    /**
     * Height used to place text baselines. init sets it from a dimension, but each onDraw
     * overwrites it with the bounds height of "test" at labelSize, so the date axis, the lower
     * panels and the next frame's titles all use that smaller value.
     */
    private int textHeight;
    /**
     * Width of the digit "0" at textSize; indicator titles place their second and later values at
     * multiples of it, for example five character widths after the panel title.
     */
    private float charWidth;
    /**
     * Heights of the stacked areas, recomputed in every onDraw; exactly one of volumeChartHeight
     * and indicatorHeight is non-zero, depending on showAmount, and mainChartHeight takes the
     * rest.
     */
    private int mainChartHeight;
    private int topMargin;
    private int volumeChartHeight;
    private int indicatorHeight;
    private int bottomGap;
    private int axisLabelHeight;
    private Bitmap cursorBitmap;
    /**
     * Finger distance recorded when the second pointer goes down. Pinch moves compare against it
     * and it is not updated during the gesture, so every move event steps the zoom again in the
     * same direction while the fingers stay further apart or closer together.
     */
    private float zoomDistance;
    private TapTask tapTask;
    private LongPressTask longPressTask;
    /**
     * Bounds of the cursor dot as last drawn; isNearCursor tests touches against them.
     */
    private float cursorBitmapLeft;
    private int cursorBitmapTop;
    private int cursorBitmapWidth;
    private int cursorBitmapHeight;
    /**
     * Touch x where the drag was last applied. Drag steps are measured from here, and it moves
     * only when the window actually shifts, so movement smaller than one candle accumulates across
     * move events.
     */
    float downX;
    float downY;
    private TouchMode touchMode;
    /**
     * Set on ACTION_UP and ACTION_POINTER_UP and cleared on ACTION_DOWN; TapTask reads it so a
     * gesture that ended before the tap timeout never sets the pressed state.
     */
    private boolean touchMoved;
    /**
     * Receives message 9997 with the cursor candle's figures on each draw while a cursor shows,
     * and 9998 from clearCursor; when null, neither message is sent.
     */
    private Handler messageHandler;
    private StockIndicators stockData;
    public DecimalFormat priceFormat;
    /**
     * Selects the lower panel in drawIndicatorPanel. setZhiBiaoType keeps it within 0–13, while
     * setZhiBiaoTypeX stores any value, and values without a case draw MACD.
     */
    private int indicatorType;
    /**
     * Last MA values read. onDraw fills them from the cursor or last row for the title row, then
     * overwrites them per candle while drawing the MA lines, so after a draw they hold the last
     * visible candle's values.
     */
    private float ma5Value;
    private float ma10Value;
    private float ma30Value;
    private LanberelStock stock;
    /**
     * 1-based position of the cursor within the visible window, 0 when no cursor is shown; the
     * data row is startIndex + cursorIndex − 1, so with startIndex 80 a cursor at 3 reads row 82.
     */
    public int cursorIndex;
    /**
     * Number of candle slots that fit the chart width; recomputed in each onDraw from
     * candleSpacing before the window is placed.
     */
    private int visibleCount;
    /**
     * Period code chosen by setPeriodByResId and forwarded to setPeriod.
     */
    private short selectedPeriod = 16;
    /**
     * The inverse of land once setLand has run; in landscape the chart starts rightAxisWidth
     * pixels from the left so right-aligned price labels fit before it.
     */
    public boolean portrait = true;
    private PointF downPoint = new PointF();
    Paint paint = new Paint();
    /**
     * True draws the turnover bar panel below the candles; false draws the indicator panel chosen
     * by indicatorType in the same place.
     */
    private boolean showAmount = true;
    private boolean land = false;
    /**
     * Width reserved for price labels in landscape, computed by setStock from land; 0 in portrait.
     */
    private int rightAxisWidth = 0;
    private Handler handler = new Handler();
    private PaintType paintType = PaintType.NORMAL;
    /**
     * Body width of one candle in pixels; each candle occupies candleSpacing + 1 pixels, so 5
     * gives 6-pixel slots. zoom changes it in steps of 2 between 1 dp and 9 dp, and onDraw trims
     * it by 2 when it exceeds a fifteenth of the chart width.
     */
    int candleSpacing = 5;
    /**
     * Data row of the leftmost visible candle. −1 means not yet placed: setData and zoom set it,
     * and the next onDraw replaces it so the window ends at the last candle.
     */
    int startIndex = -1;
    /**
     * x of the cursor line from the last draw; the dot, the date tag and isNearCursor all reuse
     * it.
     */
    private float CursorViewCenterX = 0.0F;
    private Context context = null;
    /**
     * Skips drawing while set.
     */
    private boolean drawLocked = false;
    /**
     * Price range of the visible candles and MA lines from the last draw; the low price mark is
     * positioned with it after the candles are drawn.
     */
    float maxValue = 0.0F;
    float minValue = 0.0F;
    /**
     * Text size of the highest and lowest price marks drawn beside their candles.
     */
    int labelSize = 10;
    /**
     * Period code from setPeriod, read by priceAt; setPeriodByResId maps 16 to day, 128 to week
     * and 144 to month.
     */
    private short period = 128;
    private Handler longPressHandler = new Handler();
    float pressX = 0.0F;
    float pressY = 0.0F;

    // Moves or shows the cursor at the pressed position.
    private Runnable cursorUpdater = new Runnable() {
        @Override
        public void run() {
            final float x = pressX;
            final float y = pressY;
            if (isInChart(x, y)) {
                if (!isCursorShow()) {
                    cursorIndex = indexAt(x);
                    invalidateLater();
                } else if (isNearCursor(x, y)) {
                    invalidateLater();
                } else {
                    int newIndex = indexAt(x);
                    cursorIndex = newIndex;
                    invalidateLater();
                }
            }
        }
    };

    public KLineView(Context context) {
        super(context);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 0:
                        zoom(KeyEvent.KEYCODE_DPAD_DOWN);
                        break;
                    case 1:
                        zoom(KeyEvent.KEYCODE_DPAD_UP);
                        break;
                    default:
                        break;
                }
            }
        };
        // init reads dimensions through this field, so it has to be assigned before the call.
        this.context = context;
        init();
    }

    public KLineView(Context context, AttributeSet set) {
        super(context, set);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 0:
                        zoom(KeyEvent.KEYCODE_DPAD_DOWN);
                        break;
                    case 1:
                        zoom(KeyEvent.KEYCODE_DPAD_UP);
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
        init();
    }

    /**
     * Reads text and spacing sizes from dimension resources, then applies the fixed indicator
     * periods. textHeight ends as the text_12 dimension and charWidth as the measured width of
     * "0". The gaps above and below the candle area, the starting candle width and the mark label
     * size come from their own dimensions.
     */
    private void init() {
        textSize = getResources().getDimensionPixelSize(R.dimen.text_12);
        Paint measurePaint = new Paint();
        measurePaint.setTextSize(textSize);
        measurePaint.setTypeface(normalTypeface);
        measurePaint.measureText("test");
        Rect rect = new Rect();
        measurePaint.getTextBounds("test", 0, 4, rect);
        textHeight = rect.height();
        charWidth = 7.0F;
        textHeight = context.getResources().getDimensionPixelSize(R.dimen.text_12);
        charWidth = measurePaint.measureText("0");
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.text_15);
        bottomGap = context.getResources().getDimensionPixelSize(R.dimen.text_14);
        axisLabelHeight = context.getResources().getDimensionPixelSize(R.dimen.text_18);
        candleSpacing = context.getResources().getDimensionPixelSize(R.dimen.margin_xsmall);
        labelSize = context.getResources().getDimensionPixelSize(R.dimen.margin_small);
        applyIndicatorParams();
    }

    /**
     * Draws the VOL panel (indicator 12): a title row for the cursor row or the last row, turnover
     * bars scaled over the visible window, then the volume moving average and the volume itself as
     * connected lines. Segments touching a zero value are skipped.
     */
    private void drawVolume(int x, int y, int canvasWidth, int canvasHeight, Canvas canvas, Paint paint) {
        int idx = currentIndex();
        int end = endIndex();
        stockData.setIndex(idx);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = y + axisLabelHeight + 4;
        final float xLine = x;
        canvas.drawText("VOL", xLine, textHeight + baseY, paint);
        canvas.drawText(DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "WOL:")
                .append(CommonUtil.formatNumber(String.valueOf(stockData.getVolhsData().getVolumeMa(idx)), 2)).toString(),
                charWidth * 9.0F + xLine, textHeight + baseY, paint);
        canvas.drawText(DebugLog.colorBuilder(paint, ColorRes.indicatorColors[1], "VOL:")
                .append(CommonUtil.formatNumber(String.valueOf(stockData.getVolhsData().getVolume(idx)), 2)).toString(),
                charWidth * 19.0F + xLine, baseY + textHeight, paint);

        // One y scale serves both lines: the larger of the MA and volume maxima and the smaller of
        // their minima, over startIndex..end inclusive.
        float yVolMax = Math.max(stockData.getVolhsData().getMaxMa(startIndex, end), stockData.getVolhsData().getMaxValue(startIndex, end));
        float yVolMin = Math.min(stockData.getVolhsData().getMinMa(startIndex, end), stockData.getVolhsData().getMinValue(startIndex, end));
        float amountMaxValue = stockData.getMaxDealAmountInRange(startIndex, end);
        float amountMinValue = stockData.getMinDealAmountInRange(startIndex, end);

        int chartTop = y + axisLabelHeight;
        int chartHeight = canvasHeight - axisLabelHeight;
        // For codes where isMarketType8192 is true the bars show money turnover, so their scale
        // comes from maxDealAmount and minDealAmount instead.
        if (CommonUtil.isMarketType8192(stock.getCodeInfo())) {
            amountMaxValue = maxDealAmount(startIndex, end);
            amountMinValue = minDealAmount(startIndex, end);
        }
        drawAmountBars(x, chartTop, chartHeight, canvas, paint, amountMaxValue, amountMinValue);

        float yVolRange = yVolMax - yVolMin;
        float preValue1 = 0.0F;
        float preValue2 = 0.0F;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            stockData.setIndex(i);
            int tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
            float val1 = stockData.getVolhsData().getVolumeMa(i);
            float val2 = stockData.getVolhsData().getVolume(i);
            // The first visible candle only seeds the previous values; each later one draws a
            // segment from the previous slot, candleSpacing + 1 pixels to the left, to its own.
            if (i != startIndex) {
                if (0.0F != preValue1 && 0.0F != val1) {
                    paint.setColor(ColorRes.indicatorColors[0]);
                    canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yVolMax, preValue1, chartHeight, yVolRange, chartTop), tmpx,
                            (int) DebugLog.scaleY(yVolMax, val1, chartHeight, yVolRange, chartTop), paint);
                }
                if (0.0F != preValue2 && 0.0F != val2) {
                    paint.setColor(ColorRes.indicatorColors[1]);
                    canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yVolMax, preValue2, chartHeight, yVolRange, chartTop), tmpx,
                            (int) DebugLog.scaleY(yVolMax, val2, chartHeight, yVolRange, chartTop), paint);
                }
            }
            preValue2 = val2;
            preValue1 = val1;
        }
    }

    /**
     * Inclusive last index of the visible window, clamped to the final candle. Example: startIndex
     * 140, visibleCount 60 and 200 candles give 199; 190 candles clamp it to 189. With no data it
     * returns -1.
     */
    private int endIndex() {
        int end = startIndex + visibleCount - 1;
        if (end > stockData.getDataSize() - 1) {
            end = stockData.getDataSize() - 1;
        }
        return end;
    }

    /**
     * Close price of row idx, used as the previous close for percent change and for the colors in
     * the cursor report; both paths read getClosePriceAt.
     */
    private float priceAt(int idx) {
        if (CommonUtil.isMarketType16384(stock.getCodeInfo())) {
            // day, week and month periods
            if (this.period == 16 || this.period == 128 || this.period == 144) {
                return stockData.getClosePriceAt(idx);
            }
        }
        return stockData.getClosePriceAt(idx);
    }

    /**
     * While a cursor is shown the parent is told not to intercept, so finger movement goes to the
     * cursor rather than scrolling a parent; otherwise interception is allowed again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isCursorShow()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(event);
    }

    public int getBackgroundColor() {
        return ColorRes.backgroundColor;
    }

    /**
     * Raw date value of the cursor candle; with no cursor shown the row read is startIndex − 1.
     */
    public long getCurrentDate() {
        return stockData.getDateAt(startIndex + cursorIndex - 1);
    }

    public PaintType getPaintType() {
        return paintType;
    }

    public boolean isCursorShow() {
        return cursorIndex != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawLocked) {
            return;
        }
        if (stock == null || stockData == null) {
            return;
        }
        int width = getWidth();
        // No height is reserved for an axis label row: axisLabelHeight is zeroed every frame, so
        // every panel offset that adds it adds nothing.
        axisLabelHeight = 0;
        paint.setTextSize(textSize);
        paint.setTypeface(normalTypeface);
        paint.setAntiAlias(true);
        int titleTop = DebugLog.rowCenter(topMargin, textHeight, 2, 0);

        Paint p = paint;
        p.setColor(ColorRes.maColors[0]);
        p.setAntiAlias(true);
        p.setTextSize(textSize);
        p.setTextAlign(Paint.Align.LEFT);
        int baseX = !portrait ? rightAxisWidth + 0 : 0;

        DebugLog.builderOf("drawKlineTitle: check ").append(stockData.getPriceUint()).toString();
        // The titles show the MA values of the cursor row, or of the last row when no cursor is
        // shown; with no data the previous values remain.
        if (stockData != null && stockData.getDataSize() > 0) {
            int idx = currentIndex();
            if (idx >= 0) {
                stockData.setIndex(idx);
            }
            DebugLog.logInt("drawKlineTitle:test0 ", idx);
            ma5Value = stockData.getMaValue(5);
            ma10Value = stockData.getMaValue(10);
            ma30Value = stockData.getMaValue(30);
        }
        int baseY = titleTop + textHeight;
        DecimalFormat priceFormat = MarketInfoPacket.getPriceFormat(stock.getCodeInfo());

        // MA titles
        p.setColor(ColorRes.maColors[0]);
        String ma5Label = DebugLog.formatLabel(priceFormat, ma5Value, new StringBuilder().append("MA").append(5).append("  "));
        float ma5X = baseX;
        canvas.drawText(ma5Label, ma5X, baseY, p);
        // Each following title starts after the previous one's measured width plus 12 pixels.
        float ma5Width = p.measureText("MA5  " + priceFormat.format(ma5Value)) + 12.0F;

        p.setColor(ColorRes.maColors[1]);
        String ma10Label = DebugLog.formatLabel(priceFormat, ma10Value, new StringBuilder().append("MA").append(10).append("  "));
        float ma10X = ma5X + ma5Width;
        canvas.drawText(ma10Label, ma10X, baseY, p);
        float ma10Width = p.measureText("MA10  " + priceFormat.format(ma10Value)) + 12.0F;

        p.setColor(ColorRes.maColors[2]);
        canvas.drawText(DebugLog.formatLabel(priceFormat, ma30Value, new StringBuilder().append("MA").append(30).append("  ")),
                ma10X + ma10Width, baseY, p);

        // Example: a height of 800 with topMargin 30 and bottomGap 28 leaves 742; a quarter, 185,
        // goes to the lower panel and the candle area gets 742 − 185 = 557.
        indicatorHeight = (getHeight() - topMargin - bottomGap - axisLabelHeight) / 4;
        volumeChartHeight = indicatorHeight;
        // Only one lower area is kept and the other height is zeroed, so mainChartHeight comes out
        // the same either way.
        if (showAmount) {
            indicatorHeight = 0;
        } else {
            volumeChartHeight = 0;
        }
        mainChartHeight = getHeight() - topMargin - bottomGap - axisLabelHeight - indicatorHeight - volumeChartHeight;
        DebugLog.builderOf("onDraw:show ").append(mainChartHeight).append(" ").append(bottomGap).append(" ").append(axisLabelHeight)
                .append(" ").append(indicatorHeight).append(" ").append(volumeChartHeight).append(" ").append(getHeight()).toString();

        // Chart rectangle
        int candleChartTop = topMargin + 0;
        int candleChartHeight = mainChartHeight;
        int candleChartWidth;
        int candleChartLeft;
        if (!portrait) {
            candleChartWidth = width - rightAxisWidth;
            candleChartLeft = rightAxisWidth + 0;
        } else {
            candleChartLeft = 0;
            candleChartWidth = width;
        }
        chartLeft = candleChartLeft;
        chartWidth = candleChartWidth;
        chartTop = candleChartTop;

        // Example: a 720-pixel chart allows spacing up to 48, so 50 drops to 48. Only one step of
        // 2 is taken per frame, so a larger excess shrinks over several frames.
        if (candleSpacing > candleChartWidth / 15) {
            candleSpacing = candleSpacing - 2;
        }
        // With 720 pixels and spacing 5, 720 / 6 = 120 slots.
        visibleCount = candleChartWidth / (candleSpacing + 1);

        p.setColor(-2697511);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1.0F);
        p.setAntiAlias(false);
        float gridLeft = candleChartLeft;
        float gridTop = candleChartTop;
        int candleChartRight = candleChartLeft + candleChartWidth;
        float gridRight = candleChartRight - 1;
        // Top and bottom lines are always drawn, side lines only in landscape, and a middle line
        // at half height.
        canvas.drawLine(gridLeft, gridTop, gridRight, gridTop, p);
        float gridBottom = candleChartTop + candleChartHeight;
        canvas.drawLine(gridLeft, gridBottom, gridRight, gridBottom, p);
        if (land) {
            canvas.drawLine(gridLeft, gridTop, gridLeft, gridBottom, p);
            canvas.drawLine(gridRight, gridTop, gridRight, gridBottom, p);
        }
        float gridMiddle = candleChartHeight / 2 + candleChartTop;
        canvas.drawLine(gridLeft, gridMiddle, candleChartRight, gridMiddle, p);

        if (stockData != null && stockData.getDataSize() > 0) {
            // First draw after setData or zoom: 200 rows and 120 slots give startIndex 80, so the
            // last candle sits at the right edge; fewer rows than slots start at 0.
            if (-1 == startIndex) {
                if (stockData.getDataSize() - visibleCount > 0) {
                    startIndex = stockData.getDataSize() - visibleCount;
                } else {
                    startIndex = 0;
                }
            }

            int end = endIndex();
            maxValue = 0.0F;
            minValue = 0.0F;
            // The vertical scale covers both the candles' own range and all three MA lines, so no
            // MA line leaves the area.
            maxValue = (float) stockData.getMaxPriceInRange(startIndex, end);
            minValue = (float) stockData.getMinPriceInRange(startIndex, end);
            float ma5Max = stockData.getMaxMaInRange(5, startIndex, end);
            float ma10Max = stockData.getMaxMaInRange(10, startIndex, end);
            float ma30Max = stockData.getMaxMaInRange(30, startIndex, end);
            maxValue = ma5Max > maxValue ? ma5Max : maxValue;
            maxValue = ma10Max > maxValue ? ma10Max : maxValue;
            maxValue = ma30Max > maxValue ? ma30Max : maxValue;

            float ma5Min = stockData.getMinMaInRange(5, startIndex, end);
            float ma10Min = stockData.getMinMaInRange(10, startIndex, end);
            float ma30Min = stockData.getMinMaInRange(30, startIndex, end);
            // Only positive MA minima can lower the scale, so zero MA values do not pull its
            // bottom down to zero.
            if (ma5Min < minValue && ma5Min > 0.0F) {
                minValue = ma5Min;
            }
            if (ma10Min < minValue && ma10Min > 0.0F) {
                minValue = ma10Min;
            }
            if (ma30Min < minValue && ma30Min > 0.0F) {
                minValue = ma30Min;
            }
            // A flat window would make maxValue − minValue zero, and every y formula below divides
            // by it; lowering the minimum by 0.01 keeps the divisor non-zero.
            if (maxValue == minValue) {
                minValue = (float) (minValue - 0.01);
            }

            int areaTop = candleChartTop;
            int areaHeight = candleChartHeight;
            // leave room for the price labels in portrait mode
            if (!land) {
                // Example: a textHeight of 10 moves the top down 13 pixels and takes 26 off the
                // height, leaving room for the top and bottom price labels; both are restored
                // after the MA lines.
                int gap = textHeight + 3;
                areaTop += gap;
                areaHeight -= gap * 2;
            }
            drawCandles(candleChartLeft, areaTop, areaHeight, canvas, p, maxValue, minValue);

            p.setStrokeWidth(1.5F);
            p.setAntiAlias(true);
            int[] maShow = {5, 10, 30};
            float preValue1 = 0.0F;
            float preValue2 = 0.0F;
            float preValue3 = 0.0F;
            // For each visible row, draws a segment from the previous slot's center to this one
            // for each MA. The inline form (maxValue − value) × areaHeight / range + areaTop maps
            // a price to y: max 12, min 10, height 200 and top 50 put 11 at y 150. Segments are
            // skipped when either end is 0.
            for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
                stockData.setIndex(i);
                int candleWidth = candleSpacing + 1;
                int xTmpMain = DebugLog.barSlot(i, startIndex, candleWidth, candleChartLeft);
                // candleWidth / 2 is integer division, so a 6-pixel slot puts the center 3 pixels
                // in.
                float xTmp = candleWidth / 2 + xTmpMain;
                ma5Value = stockData.getMaValue(maShow[0]);
                ma10Value = stockData.getMaValue(maShow[1]);
                ma30Value = stockData.getMaValue(maShow[2]);
                if (i == startIndex) {
                    preValue1 = ma5Value;
                    preValue2 = ma10Value;
                    preValue3 = ma30Value;
                } else {
                    if (0.0F != preValue1 && 0.0F != ma5Value) {
                        p.setColor(ColorRes.maColors[0]);
                        float range = maxValue - minValue;
                        canvas.drawLine(xTmp - candleSpacing - 1.0F, (int) ((maxValue - preValue1) * areaHeight / range + areaTop), xTmp,
                                (int) DebugLog.scaleY(maxValue, ma5Value, areaHeight, range, areaTop), p);
                    }
                    if (0.0F != preValue2 && 0.0F != ma10Value) {
                        p.setColor(ColorRes.maColors[1]);
                        float range = maxValue - minValue;
                        canvas.drawLine(xTmp - candleSpacing - 1.0F, (int) ((maxValue - preValue2) * areaHeight / range + areaTop), xTmp,
                                (int) DebugLog.scaleY(maxValue, ma10Value, areaHeight, range, areaTop), p);
                    }
                    if (0.0F != preValue3 && 0.0F != ma30Value) {
                        p.setColor(ColorRes.maColors[2]);
                        float range = maxValue - minValue;
                        canvas.drawLine(xTmp - candleSpacing - 1.0F, (int) ((maxValue - preValue3) * areaHeight / range + areaTop), xTmp,
                                (int) DebugLog.scaleY(maxValue, ma30Value, areaHeight, range, areaTop), p);
                    }
                    preValue1 = ma5Value;
                    preValue2 = ma10Value;
                    preValue3 = ma30Value;
                }
            }
            if (!land) {
                int gap = textHeight + 3;
                areaTop -= gap;
                areaHeight += gap * 2;
            }

            // Price scale labels
            p.setStrokeWidth(0.0F);
            p.setStyle(Paint.Style.FILL);
            p.setColor(-6447715);
            p.setTextAlign(Paint.Align.RIGHT);
            p.setAntiAlias(true);
            // The labels show the scale's top and bottom prices in the stock's price format; in
            // landscape they are right-aligned just left of the chart and shrunk by textSizeFor,
            // in portrait they are right-aligned at the chart's right edge.
            String priceStr1 = MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(maxValue);
            String priceStr2 = MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(minValue / 1.0F);
            int labelX;
            if (land) {
                labelX = candleChartLeft - 5;
                p.setTextSize(textSizeFor(priceStr1, priceStr2));
            } else {
                labelX = candleChartRight;
            }
            float baseXTemp = labelX;
            canvas.drawText(priceStr1, baseXTemp, textHeight + areaTop, p);
            if (land) {
                // The middle label is the midpoint of the scale: max 12 and min 10 give 11, drawn
                // at half height.
                String middlePrice = MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format((maxValue - minValue) / 2.0F + minValue);
                int middleY = areaHeight / 2 + areaTop;
                canvas.drawText(middlePrice, baseXTemp, textHeight / 2 + middleY, p);
            }
            int areaBottom = areaTop + areaHeight;
            canvas.drawText(priceStr2, baseXTemp, areaBottom, p);
            p.setTextSize(textSize);

            // Draws the vertical cursor through the cursor slot's center and a horizontal line at
            // that row's close. Example: spacing 5 (6-pixel slots), cursorIndex 3 and left 0 give
            // x = 3 + 2 × 6 = 15.
            if (cursorIndex > 0) {
                p.setColor(-10000535);
                int candleWidth = candleSpacing + 1;
                float cursorX = candleWidth / 2 + ((cursorIndex - 1) * candleWidth + candleChartLeft);
                CursorViewCenterX = cursorX;
                p.setStrokeWidth(1.0F);
                areaBottom -= 2;
                canvas.drawLine(cursorX, areaTop + 1, cursorX, areaBottom, p);

                float cursorPrice = stockData.getClosePriceAt(startIndex + cursorIndex - 1);
                float lineLeft = candleChartLeft + 1;
                float priceY = (int) ((maxValue - cursorPrice) * areaHeight / (maxValue - minValue) + areaTop);
                canvas.drawLine(lineLeft, priceY, candleChartRight - 2, priceY, p);

                int newy = (int) ((maxValue - cursorPrice) * areaHeight / (maxValue - minValue) + areaTop);
                // The dot image is decoded on the first cursor draw and kept for later frames; its
                // bounds are stored for isNearCursor.
                if (cursorBitmap == null) {
                    cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.graypoint);
                }
                cursorBitmapLeft = CursorViewCenterX - cursorBitmap.getWidth() / 2;
                cursorBitmapTop = newy - cursorBitmap.getHeight() / 2;
                cursorBitmapWidth = cursorBitmap.getWidth();
                cursorBitmapHeight = cursorBitmap.getHeight();
                canvas.drawBitmap(cursorBitmap, CursorViewCenterX - cursorBitmap.getWidth() / 2,
                        newy - cursorBitmap.getHeight() / 2, p);
                // Clamping affects only the price tag below; the dot has already been drawn at the
                // unclamped y.
                if (newy < areaTop) {
                    newy = areaTop;
                }

                // price tag at the left of the chart
                String priceStrCandleHeight = MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(cursorPrice);
                float lastTextSize = p.getTextSize();
                // The tag text is shrunk by textSizeFor when the price is longer than six
                // characters, and the previous size is restored afterwards.
                p.setTextSize(textSizeFor(priceStrCandleHeight, ""));
                int priceStrWidth = (int) (p.measureText(priceStrCandleHeight) + 2.0F);
                Paint.FontMetrics fontMetrics = p.getFontMetrics();
                int tagHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
                int tagCenter = newy - 1;
                int halfTagHeight = tagHeight / 2;
                // The tag box runs from the text width plus 11 pixels left of the chart to just
                // inside its left edge, centered one pixel above the close's y.
                RectF rectF = new RectF(candleChartLeft - 11 - priceStrWidth, tagCenter - halfTagHeight, lineLeft, tagCenter + halfTagHeight);
                p.setColor(-10000535);
                canvas.drawRect(rectF, p);
                p.setColor(-1);
                canvas.drawText(priceStrCandleHeight, candleChartLeft - 6, textHeight / 2 + newy - 1, p);
                p.setTextSize(lastTextSize);
            }
        }

        // Highest and lowest price marks
        int labelTop = topMargin + 0;
        int labelLeft = !portrait ? rightAxisWidth + 0 : 0;
        // Scans close, high and open for the highest price, and close, low, high and open for the
        // lowest, where only positive values count. Float.MIN_VALUE is the smallest positive
        // float, so any positive price replaces it. Both row indexes stay 0 when nothing matches.
        float highestPrice = Float.MIN_VALUE;
        float lowestPrice = Float.MAX_VALUE;
        int minIdx = 0;
        int maxIdx = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            stockData.setIndex(i);
            if (highestPrice < stockData.getClosePrice()) {
                highestPrice = stockData.getClosePrice();
                maxIdx = i;
            }
            if (highestPrice < stockData.getMaxPrice()) {
                highestPrice = stockData.getMaxPrice();
                maxIdx = i;
            }
            if (highestPrice < stockData.getOpenPrice()) {
                highestPrice = stockData.getOpenPrice();
                maxIdx = i;
            }
            if (lowestPrice > stockData.getClosePrice() && stockData.getClosePrice() > 0.0F) {
                lowestPrice = stockData.getClosePrice();
                minIdx = i;
            }
            if (lowestPrice > stockData.getMinPrice() && stockData.getMinPrice() > 0.0F) {
                lowestPrice = stockData.getMinPrice();
                minIdx = i;
            }
            if (lowestPrice > stockData.getMaxPrice() && stockData.getMaxPrice() > 0.0F) {
                lowestPrice = stockData.getMaxPrice();
                minIdx = i;
            }
            if (lowestPrice > stockData.getOpenPrice() && stockData.getOpenPrice() > 0.0F) {
                lowestPrice = stockData.getOpenPrice();
                minIdx = i;
            }
        }
        // A separate paint at labelSize draws the marks, so the shared paint's settings carry on
        // unchanged into the panels drawn next.
        Paint tempPaint = new Paint();
        tempPaint.setTextAlign(Paint.Align.LEFT);
        tempPaint.setColor(-6447715);
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(labelSize);
        String maxPriceLabel = formatPriceLabel(maxIdx, highestPrice);
        String minPriceLabel = formatPriceLabel(minIdx, lowestPrice);
        Rect targetBounds = new Rect();
        tempPaint.getTextBounds("test", 0, 4, targetBounds);
        // From here textHeight is the label paint's height; the lower panel, the date axis and the
        // next frame all use this value.
        textHeight = targetBounds.height();
        drawLabel(labelLeft, labelTop + textHeight, maxPriceLabel, maxIdx, canvas, tempPaint);
        float mainHeight = mainChartHeight;
        // The low mark's baseline maps lowestPrice over the whole mainChartHeight starting at
        // topMargin; with max 12, min 10 and height 557, a low of 10 lands 557 pixels below
        // topMargin.
        drawLabel(labelLeft, (int) ((maxValue - lowestPrice) * mainHeight / (maxValue - minValue) + labelTop), minPriceLabel, minIdx, canvas, tempPaint);

        // Turnover panel: it starts bottomGap below the candle area and gets top and bottom lines,
        // bars scaled over the visible window, and the cursor line inside it.
        if (showAmount) {
            int top = topMargin + 0 + mainChartHeight + bottomGap;
            int amountHeight = volumeChartHeight;
            int amountWidth;
            int left;
            if (!portrait) {
                amountWidth = width - rightAxisWidth;
                left = rightAxisWidth + 0;
            } else {
                left = 0;
                amountWidth = width;
            }
            p.setColor(-2697511);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1.0F);
            p.setAntiAlias(false);
            float lineTop = top;
            float lineLeft = left;
            float lineRight = amountWidth + left - 1;
            canvas.drawLine(lineLeft, lineTop, lineRight, lineTop, p);
            float lineBottom = top + amountHeight - 1;
            canvas.drawLine(lineLeft, lineBottom, lineRight, lineBottom, p);
            if (stockData.getDataSize() != 0) {
                int end = endIndex();
                float amountMaxValue = stockData.getMaxDealAmountInRange(startIndex, end);
                float amountMinValue = stockData.getMinDealAmountInRange(startIndex, end);
                if (CommonUtil.isMarketType8192(stock.getCodeInfo())) {
                    amountMaxValue = maxDealAmount(startIndex, end);
                    amountMinValue = minDealAmount(startIndex, end);
                }
                // One pixel is taken off so the bars end above the bottom line drawn at top +
                // amountHeight − 1.
                int barsHeight = amountHeight - 1;
                drawAmountBars(left, top, barsHeight, canvas, p, amountMaxValue, amountMinValue);
                if (cursorIndex != 0) {
                    p.setColor(-10000535);
                    int candleWidth = candleSpacing + 1;
                    float cursorX = candleWidth / 2 + ((cursorIndex - 1) * candleWidth + left);
                    canvas.drawLine(cursorX, top + 1, cursorX, top + barsHeight - 1, p);
                }
            }
        } else {
            // The indicator panel takes the same slot; with axisLabelHeight at zero its height is
            // indicatorHeight.
            drawIndicatorPanel(0, topMargin + 0 + mainChartHeight + bottomGap + volumeChartHeight, width,
                    axisLabelHeight + indicatorHeight, canvas, paint);
        }

        // Date axis
        int dateTop = topMargin + 0 + mainChartHeight;
        // Dates sit 5 dp below the candle area plus one text height; the first and last visible
        // dates and the cursor date tag share that baseline.
        int bottom = CommonUtil.dpToPx(5.0F) + dateTop;
        final int xaxislength = textHeight;
        if (stockData != null && stockData.getDataSize() != 0) {
            int cursorOffset;
            int left;
            if (!portrait) {
                cursorOffset = rightAxisWidth;
                left = cursorOffset + 0;
                // In landscape width is reduced here so the right-aligned last date ends at the
                // chart's right edge; width stays reduced for the rest of this frame.
                width -= cursorOffset;
            } else {
                cursorOffset = 0;
                left = 0;
            }
            p.setColor(ColorRes.panelTextColor);
            p.setTextAlign(Paint.Align.LEFT);
            p.setAntiAlias(true);
            if (stockData != null) {
                String dateString1 = formatTime(stockData.getDateAt(startIndex));
                float dateBaseline = bottom + xaxislength;
                canvas.drawText(dateString1, left, dateBaseline, p);
                // The last visible row is clamped to 0..dataSize − 1, so getDateAt always receives
                // a row inside the data.
                int lastIdx = startIndex + visibleCount - 1;
                if (lastIdx > stockData.getDataSize() - 1) {
                    lastIdx = stockData.getDataSize() - 1;
                }
                if (lastIdx >= stockData.getDataSize()) {
                    lastIdx = stockData.getDataSize() - 1;
                }
                if (lastIdx < 0) {
                    lastIdx = 0;
                }
                p.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(formatTime(stockData.getDateAt(lastIdx)), left + width, dateBaseline, p);
            }
            if (cursorIndex > 0) {
                stockData.setIndex(startIndex + cursorIndex - 1);
                String szCandleDateTime = formatTime(stockData.getDate());
                int halfWidth = (int) (p.measureText(szCandleDateTime) + 2.0F) / 2;
                // keep the date tag inside the chart
                float centerX = CursorViewCenterX;
                // Keeps the tag inside the chart: with width 720, no offset and a half width of
                // 40, the center is held between 40 and 680.
                float minCenterX = halfWidth + cursorOffset;
                float maxCenterX = width - halfWidth + cursorOffset;
                if (centerX < minCenterX) {
                    centerX = minCenterX;
                } else if (centerX > maxCenterX) {
                    centerX = maxCenterX;
                }
                p.setAntiAlias(true);
                p.setColor(-9208187);
                p.setColor(ColorRes.cursorDateBgColor);
                p.setStyle(Paint.Style.FILL);
                Paint.FontMetrics fontMetrics = p.getFontMetrics();
                int tagHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
                float halfTagWidth = halfWidth;
                int tagCenter = bottom + xaxislength;
                int halfTagHeight = tagHeight / 2;
                RectF rectF = new RectF(centerX - halfTagWidth - 5.0F, tagCenter - halfTagHeight,
                        halfTagWidth + centerX + 5.0F, halfTagHeight + tagCenter);
                p.setColor(-10000535);
                canvas.drawRect(rectF, p);
                p.setColor(ColorRes.cursorDateTextColor);
                p.setTextAlign(Paint.Align.CENTER);
                p.setAntiAlias(true);
                canvas.drawText(szCandleDateTime, centerX, tagCenter + 3, p);
            }
        }

        // Report the candle under the cursor
        if (cursorIndex != 0 && stockData.getDataSize() > 0 && messageHandler != null) {
            stockData.setIndex(startIndex + cursorIndex - 1);
            int paraIdx = startIndex + cursorIndex - 1;
            // Row 0 has no predecessor, so it is compared with its own close.
            float preClose = priceAt(paraIdx <= 0 ? 0 : paraIdx - 1);
            Message message = new Message();
            message.what = 9997;
            Bundle data = new Bundle();
            data.putString("time", formatTime(stockData.getDate()));

            float openPrice = stockData.getOpenPrice();
            // An open of about zero falls back to the row's previous close, and zero highs and
            // lows then fall back to that open, the same substitution drawCandles applies.
            if (CommonUtil.isNearZero(openPrice)) {
                openPrice = stockData.getPreClosePrice();
            }
            data.putString("openPrice", MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(openPrice));
            data.putInt("openPriceColor", ColorRes.priceColor(openPrice, preClose));

            float maxPrice = stockData.getMaxPrice();
            float minPrice = stockData.getMinPrice();
            if (CommonUtil.isNearZero(minPrice)) {
                minPrice = openPrice;
            }
            if (CommonUtil.isNearZero(maxPrice)) {
                maxPrice = openPrice;
            }
            data.putString("maxPrice", MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(maxPrice));
            data.putInt("maxPriceColor", ColorRes.priceColor(maxPrice, preClose));

            String sign1 = getRangePercent(startIndex + cursorIndex - 1) > 0.0 ? "+" : "";
            // The change text is the same in both branches; only the color reference differs, with
            // row 0 comparing its close to its open and later rows comparing to the previous
            // close.
            if (startIndex + cursorIndex - 1 <= 0) {
                data.putString("range", DebugLog.builderOf(sign1)
                        .append(MarketInfoPacket.twoDecimalFormat.format(getRangePercent(startIndex + cursorIndex - 1))).append("%").toString());
                data.putInt("rangeColor", ColorRes.priceColor(stockData.getClosePriceAt(0), openPrice));
            } else {
                data.putString("range", DebugLog.builderOf(sign1)
                        .append(MarketInfoPacket.twoDecimalFormat.format(getRangePercent(startIndex + cursorIndex - 1))).append("%").toString());
                data.putInt("rangeColor", ColorRes.priceColor(stockData.getClosePriceAt(startIndex + cursorIndex - 1), preClose));
            }

            // Market 16384 shows "--" for money turnover instead of a formatted amount.
            if (16384 == stock.getCodeInfo().getMarket()) {
                data.putString("money", "--");
                data.putInt("moneyColor", -859136);
            } else {
                data.putString("money", CommonUtil.formatNumber(stockData.getTotalDealAmountOfMoneyStr(), 2));
                data.putInt("moneyColor", -859136);
            }

            data.putString("minPrice", MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(minPrice));
            data.putInt("minPriceColor", ColorRes.priceColor(minPrice, preClose));

            data.putString("amount", CommonUtil.formatNumber(stockData.getTotalDealAmountStr(), 2));
            data.putInt("amountColor", -859136);

            data.putString("closePrice", MarketInfoPacket.getPriceFormat(stock.getCodeInfo()).format(stockData.getClosePrice()));
            data.putInt("closePriceColor", ColorRes.priceColor(stockData.getClosePrice(), preClose));

            data.putString("prevClosePrice", stockData.getPreClosePriceStr());
            data.putInt("prevClosePriceColor", -13421773);

            message.setData(data);
            if (null != messageHandler) {
                messageHandler.sendMessage(message);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All four D-pad keys are consumed, but zoom acts only on up (wider candles) and down
        // (narrower); left and right only trigger a redraw.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            zoom(keyCode);
            invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the key-up of the same keys that onKeyDown handles.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("is land real");
        } else {
            System.out.println("not real land");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN records the start and posts TapTask. A move hands a large diagonal swipe to
        // the default handling, or else drags the window, pinch-zooms or moves the cursor
        // according to touchMode, and lifting the finger hides the cursor. Every event not handed
        // off returns true, so the gesture stays with this view.
        int pointerCount = event.getPointerCount();
        System.out.println("pointCount=====2======" + pointerCount);
        switch (event.getAction() & 0xff) {
            case MotionEvent.ACTION_DOWN:
                // touches below the amount chart are not handled
                if (event.getY() > topMargin + mainChartHeight + bottomGap) {
                    // Returning false from ACTION_DOWN means the rest of this gesture is not
                    // delivered to this view.
                    return false;
                }
                touchMoved = false;
                downPoint.set(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                touchMode = TouchMode.NONE;
                if (tapTask == null) {
                    tapTask = new TapTask();
                }
                // After the tap timeout TapTask marks the view pressed, unless the finger has
                // lifted by then.
                postDelayed(tapTask, ViewConfiguration.getTapTimeout());
                break;

            case MotionEvent.ACTION_UP:
                // Lifting ends the gesture: pending tap work is cancelled, and any shown cursor is
                // removed, with clearCursor notifying the handler.
                touchMoved = true;
                removeCallbacks(tapTask);
                setPressed(false);
                pressX = 0.0F;
                pressY = 0.0F;
                longPressHandler.removeCallbacks(cursorUpdater);
                if (cursorIndex != 0) {
                    cursorIndex = 0;
                    clearCursor();
                    invalidateLater();
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                // A move of more than 20 dp on both axes with no cursor shown goes to View's
                // default handling, without blocking the parent.
                if (Math.abs(event.getY() - downY) > CommonUtil.dpToPx(20.0F)
                        && Math.abs(event.getX() - downX) > CommonUtil.dpToPx(20.0F) && !isCursorShow()) {
                    return super.onTouchEvent(event);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                float moveX = Math.abs(event.getX() - downPoint.x);
                float moveY = Math.abs(event.getY() - downPoint.y);
                // The first move past 5 pixels on either axis fixes the mode: FOCUS_MOVE when a
                // cursor is showing, otherwise DRAG. Smaller moves clear the cursor.
                if (touchMode == TouchMode.NONE) {
                    if (!(moveX > 5.0F) && !(moveY > 5.0F)) {
                        clearCursor();
                    } else if (isCursorShow()) {
                        touchMode = TouchMode.FOCUS_MOVE;
                    } else {
                        setPressed(false);
                        touchMode = TouchMode.DRAG;
                        clearCursor();
                    }
                }
                if (touchMode == TouchMode.DRAG) {
                    // Counts the candles moved since downX. Spacing 5 and 23 pixels to the right
                    // give 4, so startIndex 80 becomes 76 and earlier candles come into view.
                    // Moving left shows later candles, capped so the window ends at the last row
                    // and never starts below 0.
                    int movedCandles = (int) ((event.getX() - downX) / candleSpacing);
                    if (movedCandles > 0) {
                        // At startIndex 0 a rightward drag changes nothing and downX stays put.
                        if (startIndex != 0) {
                            if (movedCandles > startIndex) {
                                startIndex = 0;
                            } else {
                                startIndex = startIndex - movedCandles;
                            }
                            downX = event.getX();
                            startIndex = Math.max(0, startIndex);
                            invalidate();
                        }
                    } else if (movedCandles < 0) {
                        int newStart = startIndex - movedCandles;
                        if (visibleCount + newStart > stockData.getDataSize()) {
                            startIndex = stockData.getDataSize() - visibleCount;
                        } else {
                            startIndex = newStart;
                        }
                        downX = event.getX();
                        startIndex = Math.max(0, startIndex);
                        invalidate();
                    }
                } else if (touchMode == TouchMode.ZOOM) {
                    try {
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        // Compares the current finger distance with the one at pointer-down: 250
                        // over 200 gives 1.25 and widens candles by one step, while a ratio of 1
                        // or less narrows them.
                        float scale = (float) Math.sqrt(dy * dy + dx * dx) / zoomDistance;
                        if (scale > 1.0F) {
                            zoom(KeyEvent.KEYCODE_DPAD_UP);
                        } else {
                            zoom(KeyEvent.KEYCODE_DPAD_DOWN);
                        }
                        System.out.println("scale=====" + scale);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (touchMode == TouchMode.FOCUS_MOVE) {
                    float x = event.getX();
                    if (!(x < 0.0F) && !(getWidth() < x)) {
                        // Number of visible candles, so startIndex 80 and end 199 give 120. The
                        // new cursor index is held between 1 and that count, and a redraw happens
                        // only when it changes.
                        int lastVisible = endIndex() - startIndex + 1;
                        int newIndex = indexAt(x);
                        if (lastVisible < newIndex) {
                            newIndex = lastVisible;
                        }
                        if (newIndex < 1) {
                            newIndex = 1;
                        }
                        if (newIndex <= visibleCount && cursorIndex != newIndex && newIndex <= stockData.getDataSize()) {
                            cursorIndex = newIndex;
                            invalidate();
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                setPressed(false);
                // Only an exact second pointer starts zooming; a third pointer does not reset the
                // distance.
                if (pointerCount == 2) {
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    zoomDistance = (float) Math.sqrt(dy * dy + dx * dx);
                    touchMode = TouchMode.ZOOM;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting an extra pointer returns to NONE, so the next move decides again between
                // dragging and moving the cursor.
                touchMoved = true;
                touchMode = TouchMode.NONE;
                setPressed(false);
                invalidate();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Purely horizontal motion calls zoom with left or right, which only redraws. Purely
        // vertical motion widens candles when moving up and narrows them when moving down.
        // Diagonal motion goes to the default handling.
        float x = event.getX();
        float y = event.getY();
        if (y == 0.0F) {
            if (x > 0.0F) {
                zoom(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else if (x < 0.0F) {
                zoom(KeyEvent.KEYCODE_DPAD_LEFT);
            }
            invalidate();
            return true;
        }
        if (x == 0.0F) {
            if (y < 0.0F) {
                zoom(KeyEvent.KEYCODE_DPAD_UP);
            } else if (y > 0.0F) {
                zoom(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            return true;
        }
        return super.onTrackballEvent(event);
    }

    public void setDrawLock(boolean b) {
        drawLocked = b;
    }

    public void setHasShowAmount(boolean show) {
        // Takes effect on the next draw; selectIndicator sets it to false for every indicator it
        // selects.
        showAmount = show;
    }

    public void setLand(boolean land) {
        // setStock sizes rightAxisWidth from land, so this has to run before setStock for
        // landscape price labels to get their space.
        this.land = land;
        this.portrait = !land;
    }

    public void setPaintType(PaintType paintType) {
        this.paintType = paintType;
    }

    public void setPeriod(short period) {
        this.period = period;
    }

    public void setStock(LanberelStock stockCode) {
        // Stores the stock, picks a price format from its decimal digit count (kind 0 always uses
        // "0"), and reserves the width of "999.99" plus 7 pixels for landscape price labels. With
        // no code info it returns right after storing, leaving the format and width as they were.
        this.stock = stockCode;
        if (stockCode.getCodeInfo() == null) {
            return;
        }
        int decimalDigits = MarketInfoPacket.getPriceDecimalDigits(stockCode.getCodeInfo());
        if (decimalDigits < DECIMAL_PATTERNS.length) {
            priceFormat = new DecimalFormat(DECIMAL_PATTERNS[decimalDigits]);
        }
        if (stockCode.getCodeInfo().getKind() == 0) {
            priceFormat = new DecimalFormat(DECIMAL_PATTERNS[0]);
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(normalTypeface);
        if (land) {
            rightAxisWidth = (int) paint.measureText("999.99") + 7;
        } else {
            rightAxisWidth = 0;
        }
    }

    public void setZhiBiaoType(int type) {
        // Folds any int into 0–13: −15 gives 15 % 14 = 1, the RSI case. Integer.MIN_VALUE stays
        // negative after negation and gives −2, which falls to the default MACD case.
        indicatorType = (type < 0 ? 0 - type : type) % 14;
    }

    public void setZhiBiaoTypeX(int t) {
        // Stores the type as given; values outside 0–13 draw the default MACD panel.
        indicatorType = t;
    }

    public double getRangePercent(int i) {
        // Percent change of row i's close against priceAt(i − 1), worked in hundredths of a
        // percent and divided by 100. A close of 110 after 100 gives 110 × 10000 / 100 − 10000 =
        // 1000, so 10.0. Out-of-range rows and a non-positive previous close give 0.
        double result = 0.0;
        if (i >= 0 && i < stockData.getDataSize()) {
            if (i > 0) {
                if (!(priceAt(i - 1) <= 0.0F)) {
                    result = stockData.getClosePriceAt(i) * 10000.0 / priceAt(i - 1) - 10000.0;
                }
            } else if (i == 0) {
                // For row 0 the divisor is the open of whichever row stockData currently points
                // to; onDraw has already set that row to 0 when it reaches this call.
                result = stockData.getClosePriceAt(i) * 10000.0 / stockData.getOpenPrice() - 10000.0;
            }
            result /= 100.0;
        }
        return result;
    }

    /**
     * Turns a packed time into text. The low eight digits become a string, and when only seven
     * long it goes with "0" to DebugLog.padWith. A quotient of 0 by 10^8 means the digits are
     * yyyyMMdd and print as yyyy-MM-dd; otherwise 1990 plus the quotient is prefixed as the year,
     * parsed as yyyyMMddHHmm and printed as MM-dd HH:mm. Zero or unparsable input gives "00-00
     * 00:00".
     */
    private String formatTime(long time) {
        if (time == 0L) {
            return "00-00 00:00";
        }
        String remainder = String.valueOf(time % 100000000L);
        if (remainder.length() == 7) {
            remainder = DebugLog.padWith("0", remainder);
        }
        int yy = (int) (time / 100000000L);
        if (yy == 0) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat ft1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                return ft1.format(ft.parse(remainder));
            } catch (ParseException e) {
                DebugLog.log("HSEXCEPTION", e.getMessage());
                return "00-00 00:00";
            }
        }
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat ft1 = new SimpleDateFormat("MM-dd HH:mm");
        try {
            yy += 1990;
            return ft1.format(ft.parse(yy + remainder));
        } catch (ParseException e) {
            DebugLog.log("HSEXCEPTION", e.getMessage());
            return "00-00 00:00";
        }
    }

    /**
     * Draws the bordered lower panel and dispatches on indicatorType to one indicator. Every
     * drawer reads the cursor row, or the last row, for its title values and the
     * startIndex..endIndex window for its scale. It then plots one point per visible candle at the
     * candles' slot centers. A cursor line is drawn last across the panel.
     */
    private void drawIndicatorPanel(int x, int y, int canvasWidth, int canvasHeight, Canvas canvas, Paint paint) {
        // In landscape the panel is shifted and narrowed by rightAxisWidth, leaving room for the
        // scale labels right-aligned at x − 2.
        if (!portrait) {
            canvasWidth -= rightAxisWidth;
            x += rightAxisWidth;
        }
        paint.setColor(-2697511);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(-2697511);
        final float xLine = x;
        float panelTop = axisLabelHeight + y;
        float panelRight = x + canvasWidth;
        int panelBottom = y + canvasHeight;
        float bottomLine = panelBottom;
        canvas.drawRect(xLine, panelTop, panelRight, bottomLine, paint);

        // horizontal middle line
        int baseY = DebugLog.rowCenter(canvasHeight, axisLabelHeight, 2, y + axisLabelHeight);
        // Type 0 (MACD) skips this middle line; drawMacd draws its own zero line.
        if (indicatorType != 0) {
            canvas.drawLine(xLine, baseY, panelRight, baseY, paint);
        }
        // With no rows only the border is drawn; returning here also keeps currentIndex's −1 from
        // reaching setIndex in the drawers.
        if (stockData.getDataSize() == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);

        switch (indicatorType) {
            case 0: //MACD
                drawMacd(x, y, canvasWidth, canvasHeight, canvas, paint);
                break;

            case 1: //RSI
            {
                int idx = currentIndex();
                int end = endIndex();
                stockData.setIndex(idx);
                paint.setColor(-6447715);
                paint.setTextAlign(Paint.Align.LEFT);
                int titleY = y + axisLabelHeight + 4;
                canvas.drawText("RSI ", xLine, textHeight + titleY, paint);

                paint.setColor(ColorRes.indicatorColors[0]);
                int[] nRsi = {6, 12, 24};
                StringBuilder stringBuilder = DebugLog.builderOf("RSI1 ");
                String strInfo = DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getRsiData().getRsi(nRsi[0], idx), stringBuilder);
                canvas.drawText(strInfo, charWidth * 4 + xLine, textHeight + titleY, paint);

                paint.setColor(ColorRes.indicatorColors[1]);
                // Later labels are placed by character count, so a 10-character first label puts
                // the second at 14 character widths.
                int charOffset = strInfo.length() + 4;
                stringBuilder = DebugLog.builderOf("RSI2 ");
                String strInfo2 = DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getRsiData().getRsi(nRsi[1], idx), stringBuilder);
                canvas.drawText(strInfo2, charWidth * charOffset + xLine, textHeight + titleY, paint);

                paint.setColor(ColorRes.indicatorColors[2]);
                charOffset = strInfo2.length() + charOffset;
                stringBuilder = DebugLog.builderOf("RSI3 ");
                canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getRsiData().getRsi(nRsi[2], idx), stringBuilder),
                        charWidth * charOffset + xLine, titleY + textHeight, paint);

                float yMaximum = stockData.getRsiData().getMaxRsi(nRsi[0], startIndex, end);
                // Maximum across the three periods, floored at 0; the minimum is taken across them
                // starting from the first period's value.
                yMaximum = yMaximum > 0 ? yMaximum : 0;
                float yTmp = stockData.getRsiData().getMaxRsi(nRsi[1], startIndex, end);
                yMaximum = yTmp > yMaximum ? yTmp : yMaximum;
                yTmp = stockData.getRsiData().getMaxRsi(nRsi[2], startIndex, end);
                yMaximum = yTmp > yMaximum ? yTmp : yMaximum;

                float yMinimum = stockData.getRsiData().getMinRsi(nRsi[0], startIndex, end);
                yMinimum = yMinimum < Float.MAX_VALUE ? yMinimum : Float.MAX_VALUE;
                yTmp = stockData.getRsiData().getMinRsi(nRsi[1], startIndex, end);
                yMinimum = yTmp < yMinimum ? yTmp : yMinimum;
                yTmp = stockData.getRsiData().getMinRsi(nRsi[2], startIndex, end);
                yMinimum = yTmp < yMinimum ? yTmp : yMinimum;

                paint.setColor(-6447715);
                if (portrait) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, y + axisLabelHeight + textHeight, paint);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x - 2, y + axisLabelHeight + textHeight, paint);
                }
                if (portrait) {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, bottomLine, paint);
                } else {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x - 2, bottomLine, paint);
                }

                int chartTop = y + axisLabelHeight;
                int chartHeight = canvasHeight - axisLabelHeight;
                float range = yMaximum - yMinimum;
                float preValue1 = 0, preValue2 = 0, preValue3 = 0;
                for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
                    stockData.setIndex(i);
                    int candleWidth = candleSpacing + 1;
                    int tmpx = DebugLog.barSlot(i, startIndex, candleWidth, x) + candleWidth / 2;
                    float value1 = stockData.getRsiData().getRsi(nRsi[0], i);
                    float value2 = stockData.getRsiData().getRsi(nRsi[1], i);
                    float value3 = stockData.getRsiData().getRsi(nRsi[2], i);
                    // Segments with a zero end are skipped, as in the MA lines.
                    if (i != startIndex) {
                        if (0 != preValue1 && 0 != value1) {
                            paint.setColor(ColorRes.indicatorColors[0]);
                            canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preValue1, chartHeight, range, chartTop), tmpx,
                                    (int) DebugLog.scaleY(yMaximum, value1, chartHeight, range, chartTop), paint);
                        }
                        if (0 != preValue2 && 0 != value2) {
                            paint.setColor(ColorRes.indicatorColors[1]);
                            canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preValue2, chartHeight, range, chartTop), tmpx,
                                    (int) DebugLog.scaleY(yMaximum, value2, chartHeight, range, chartTop), paint);
                        }
                        if (0 != preValue3 && 0 != value3) {
                            paint.setColor(ColorRes.indicatorColors[2]);
                            canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preValue3, chartHeight, range, chartTop), tmpx,
                                    (int) DebugLog.scaleY(yMaximum, value3, chartHeight, range, chartTop), paint);
                        }
                    }
                    preValue2 = value2;
                    preValue3 = value3;
                    preValue1 = value1;
                }
            }
            break;

            case 2: //WR
            {
                float preWr1 = 0;
                int idx = currentIndex();
                stockData.setIndex(idx);
                paint.setColor(-6447715);
                paint.setTextAlign(Paint.Align.LEFT);
                int titleY = y + axisLabelHeight + 4;
                canvas.drawText("WR", xLine, textHeight + titleY, paint);

                paint.setColor(-6447715);
                paint.setTextAlign(Paint.Align.RIGHT);
                // W%R is plotted on a fixed 0–100 scale, so the scale labels are constants rather
                // than window extremes.
                if (portrait) {
                    canvas.drawText("100", xLine, y + axisLabelHeight + textHeight, paint);
                } else {
                    canvas.drawText("100", x - 2, y + axisLabelHeight + textHeight, paint);
                }
                if (portrait) {
                    canvas.drawText("0", xLine, bottomLine, paint);
                } else {
                    canvas.drawText("0", x - 2, bottomLine, paint);
                }
                int[] nWr = {14, 28};

                paint.setTextAlign(Paint.Align.LEFT);
                StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "W%R ");
                String tmpWr = DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getWrData().getWr(nWr[0], idx), strInfo);
                canvas.drawText(tmpWr, charWidth * 5.0F + xLine, textHeight + titleY, paint);
                float wrWidth = paint.measureText(tmpWr);

                strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[1], "W%R ");
                canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getWrData().getWr(nWr[1], idx), strInfo),
                        charWidth * 8.0F + xLine + wrWidth, titleY + textHeight, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                int chartTop = y + axisLabelHeight;
                int chartHeight = canvasHeight - axisLabelHeight;
                float preWr2 = 0;
                for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
                    stockData.setIndex(i);
                    int candleWidth = candleSpacing + 1;
                    int slotX = DebugLog.barSlot(i, startIndex, candleWidth, x);
                    float tmpx = candleWidth / 2 + slotX;
                    float wr1 = stockData.getWrData().getWr(nWr[0], i);
                    float wr2 = stockData.getWrData().getWr(nWr[1], i);
                    if (i != startIndex) {
                        paint.setColor(ColorRes.indicatorColors[0]);
                        float top = chartTop;
                        float height = chartHeight;
                        // A value of 25 in a 200-pixel panel sits (100 − 25) × 200 / 100 = 150
                        // pixels below the top. Zero values are drawn here rather than skipped.
                        canvas.drawLine(tmpx - candleSpacing - 1.0F, DebugLog.scaleY(100.0F, preWr1, height, 100.0F, top), tmpx,
                                (100.0F - wr1) * height / 100.0F + top, paint);
                        paint.setColor(ColorRes.indicatorColors[1]);
                        canvas.drawLine(tmpx - candleSpacing - 1.0F, DebugLog.scaleY(100.0F, preWr2, height, 100.0F, top), tmpx,
                                (100.0F - wr2) * height / 100.0F + top, paint);
                    }
                    preWr1 = wr1;
                    preWr2 = wr2;
                }
            }
            break;

            case 3: //KDJ
            {
                float preK = 0;
                // The stroke width is set to 0 for hairlines and restored at the end of this case.
                float oldStrokeWidth = paint.getStrokeWidth();
                paint.setStrokeWidth(0.0F);
                int idx = currentIndex();
                int end = endIndex();
                stockData.setIndex(idx);
                paint.setColor(-6447715);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("KDJ (9,3,3)", xLine, y + axisLabelHeight + textHeight + 4, paint);

                // One scale from the KDJ data's window max and min covers the K, D and J lines.
                float yMaximum = stockData.getKdjData().getMax(startIndex, end);
                float yMinimum = stockData.getKdjData().getMin(startIndex, end);
                paint.setColor(-6447715);
                if (portrait) {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, y + axisLabelHeight + textHeight, paint);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x - 2, y + axisLabelHeight + textHeight, paint);
                }
                if (portrait) {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, bottomLine, paint);
                } else {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x - 2, bottomLine, paint);
                }

                int chartTop = y + axisLabelHeight;
                int chartHeight = canvasHeight - axisLabelHeight;
                float range = yMaximum - yMinimum;
                float preJ = 0, preD = 0;
                for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
                    stockData.setIndex(i);
                    int candleWidth = candleSpacing + 1;
                    int tmpx = DebugLog.barSlot(i, startIndex, candleWidth, x) + candleWidth / 2;
                    float valueK = stockData.getKdjData().getK(i);
                    float valueD = stockData.getKdjData().getD(i);
                    float valueJ = stockData.getKdjData().getJ(i);
                    if (i != startIndex) {
                        paint.setColor(ColorRes.indicatorColors[0]);
                        canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preK, chartHeight, range, chartTop), tmpx,
                                (int) DebugLog.scaleY(yMaximum, valueK, chartHeight, range, chartTop), paint);
                        paint.setColor(ColorRes.indicatorColors[1]);
                        canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preD, chartHeight, range, chartTop), tmpx,
                                (int) DebugLog.scaleY(yMaximum, valueD, chartHeight, range, chartTop), paint);
                        paint.setColor(ColorRes.indicatorColors[2]);
                        canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preJ, chartHeight, range, chartTop), tmpx,
                                (int) DebugLog.scaleY(yMaximum, valueJ, chartHeight, range, chartTop), paint);
                    }
                    preJ = valueJ;
                    preD = valueD;
                    preK = valueK;
                }
                paint.setStrokeWidth(oldStrokeWidth);
            }
            break;

            case 4: //PSY
            {
                int idx = currentIndex();
                int end = endIndex();
                stockData.setIndex(idx);
                paint.setColor(-6447715);
                paint.setTextAlign(Paint.Align.LEFT);
                int titleY = y + axisLabelHeight + 4;
                canvas.drawText("PSY", xLine, textHeight + titleY, paint);

                StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "PSY ");
                String tmpPsy = DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getPsyData().getPsy(idx), strInfo);
                canvas.drawText(tmpPsy, charWidth * 5.0F + xLine, textHeight + titleY, paint);
                float psyWidth = paint.measureText(tmpPsy);

                strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[1], "PSYMA ");
                canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getPsyData().getPsyMa(idx), strInfo),
                        charWidth * 8.0F + xLine + psyWidth, titleY + textHeight, paint);

                paint.setColor(-6447715);
                // yMaximum is the larger of the PSY data's getMax and getMin over the window and
                // yMinimum is getMin; PSYMA is plotted on the same scale.
                float yMaximum = Math.max(stockData.getPsyData().getMax(startIndex, end), stockData.getPsyData().getMin(startIndex, end));
                float yMinimum = Math.min(stockData.getPsyData().getMin(startIndex, end), stockData.getPsyData().getMin(startIndex, end));
                if (portrait) {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, y + axisLabelHeight + textHeight, paint);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x - 2, y + axisLabelHeight + textHeight, paint);
                }
                if (portrait) {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, bottomLine, paint);
                } else {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x - 2, bottomLine, paint);
                }

                int chartTop = y + axisLabelHeight;
                int chartHeight = canvasHeight - axisLabelHeight;
                float range = yMaximum - yMinimum;
                float preValue1 = 0, preValuex = 0, preValue2 = 0;
                for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
                    stockData.setIndex(i);
                    // Points are turned into pixels here and kept, so each segment joins the
                    // previous pixel point directly.
                    float valuex = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
                    float psy = stockData.getPsyData().getPsy(i);
                    float top = chartTop;
                    float height = chartHeight;
                    float value1 = DebugLog.scaleY(yMaximum, psy, height, range, top);
                    float value2 = (yMaximum - stockData.getPsyData().getPsyMa(i)) * height / range + top;
                    if (i != startIndex) {
                        paint.setColor(ColorRes.indicatorColors[0]);
                        canvas.drawLine(preValuex, preValue1, valuex, value1, paint);
                        paint.setColor(ColorRes.indicatorColors[1]);
                        canvas.drawLine(preValuex, preValue2, valuex, value2, paint);
                    }
                    preValue1 = value1;
                    preValue2 = value2;
                    preValuex = valuex;
                }
            }
            break;

            case 5: //BIAS
            {
                int idx = currentIndex();
                int end = endIndex();
                stockData.setIndex(idx);
                int[] nBias = {6, 12, 24};
                paint.setColor(-6447715);
                paint.setTextAlign(Paint.Align.LEFT);
                int titleY = DebugLog.rowCenter(axisLabelHeight, textHeight, 2, y);
                canvas.drawText("BIAS ", xLine, textHeight + titleY, paint);

                StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "BIAS1 ");
                String strLabel = DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getBiasData().getBias(nBias[0], idx), strInfo);
                canvas.drawText(strLabel, charWidth * 5 + xLine, textHeight + titleY, paint);

                paint.setColor(ColorRes.indicatorColors[1]);
                // Same label layout as RSI, with one extra character of gap before the second
                // label.
                int charOffset = strLabel.length() + 5;
                strInfo = DebugLog.builderOf("BIAS2 ");
                String strLabel2 = DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getBiasData().getBias(nBias[1], idx), strInfo);
                canvas.drawText(strLabel2, charWidth * charOffset + xLine, textHeight + titleY, paint);

                paint.setColor(ColorRes.indicatorColors[2]);
                charOffset = strLabel2.length() + charOffset;
                strInfo = DebugLog.builderOf("BIAS3 ");
                canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getBiasData().getBias(nBias[2], idx), strInfo),
                        charWidth * charOffset + xLine, titleY + textHeight, paint);

                float yMaximum = stockData.getBiasData().getMaxBias(nBias[0], startIndex, end);
                yMaximum = yMaximum > 0 ? yMaximum : 0;
                float yTmp = stockData.getBiasData().getMaxBias(nBias[1], startIndex, end);
                yMaximum = yTmp > yMaximum ? yTmp : yMaximum;
                yTmp = stockData.getBiasData().getMaxBias(nBias[2], startIndex, end);
                yMaximum = yTmp > yMaximum ? yTmp : yMaximum;

                float yMinimum = stockData.getBiasData().getMinBias(nBias[0], startIndex, end);
                yMinimum = yMinimum < Float.MAX_VALUE ? yMinimum : Float.MAX_VALUE;
                yTmp = stockData.getBiasData().getMinBias(nBias[1], startIndex, end);
                yMinimum = yTmp < yMinimum ? yTmp : yMinimum;
                yTmp = stockData.getBiasData().getMinBias(nBias[2], startIndex, end);
                yMinimum = yTmp < yMinimum ? yTmp : yMinimum;

                paint.setColor(-6447715);
                if (portrait) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, axisLabelHeight + y + textHeight, paint);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x - 2, axisLabelHeight + y + textHeight, paint);
                }
                if (portrait) {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, bottomLine, paint);
                } else {
                    canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x - 2, bottomLine, paint);
                }

                int chartTop = y + axisLabelHeight;
                int chartHeight = canvasHeight - axisLabelHeight;
                float range = yMaximum - yMinimum;
                float preValue1 = 0, preValue2 = 0, preValue3 = 0;
                for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
                    stockData.setIndex(i);
                    int tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
                    float value1 = stockData.getBiasData().getBias(nBias[0], i);
                    float value2 = stockData.getBiasData().getBias(nBias[1], i);
                    float value3 = stockData.getBiasData().getBias(nBias[2], i);
                    if (i != startIndex) {
                        if (0 != preValue1 && 0 != value1) {
                            paint.setColor(ColorRes.indicatorColors[0]);
                            canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preValue1, chartHeight, range, chartTop), tmpx,
                                    (int) DebugLog.scaleY(yMaximum, value1, chartHeight, range, chartTop), paint);
                        }
                        if (0 != preValue2 && 0 != value2) {
                            paint.setColor(ColorRes.indicatorColors[1]);
                            canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preValue2, chartHeight, range, chartTop), tmpx,
                                    (int) DebugLog.scaleY(yMaximum, value2, chartHeight, range, chartTop), paint);
                        }
                        if (0 != preValue3 && 0 != value3) {
                            paint.setColor(ColorRes.indicatorColors[2]);
                            canvas.drawLine(tmpx - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, preValue3, chartHeight, range, chartTop), tmpx,
                                    (int) DebugLog.scaleY(yMaximum, value3, chartHeight, range, chartTop), paint);
                        }
                    }
                    preValue3 = value3;
                    preValue2 = value2;
                    preValue1 = value1;
                }
            }
            break;

            case 6: //BOLL (Bollinger Bands)
                drawBoll(x, y, canvasWidth, canvasHeight, canvas, paint);
                break;

            case 7: //DMA
                drawDma(x, y, canvasHeight, canvas, paint);
                break;

            case 8: //ASI
                drawAsi(x, y, canvasHeight, canvas, paint);
                break;

            case 9: //Volume Ratio (VR)
                drawVr(x, y, canvasHeight, canvas, paint);
                break;

            case 10: //OBV
                drawObv(x, y, canvasHeight, canvas, paint);
                break;

            case 11: //DMI
                drawDmi(x, y, canvasHeight, canvas, paint);
                break;

            case 12:
                drawVolume(x, y, canvasWidth, canvasHeight, canvas, paint);
                break;

            case 13:
                drawCci(x, y, canvasHeight, canvas, paint);
                break;

            default:
                drawMacd(x, y, canvasWidth, canvasHeight, canvas, paint);
                break;
        }

        // The panel's cursor line starts one text height below the panel top, so it clears the
        // title row.
        if (cursorIndex != 0) {
            paint.setColor(-10000535);
            float cursorX = DebugLog.candleX(candleSpacing, 1, 2, (candleSpacing + 1) * (cursorIndex - 1) + x);
            canvas.drawLine(cursorX, y + 1 + textHeight, cursorX, panelBottom - 1, paint);
        }
    }

    // Data index under the cursor, or the last index when no cursor is shown.
    private int currentIndex() {
        // Example: startIndex 80 and cursor 3 give 82; no cursor with 200 rows gives 199, and no
        // rows give −1.
        int idx;
        if (cursorIndex == 0) {
            idx = stockData.getDataSize();
        } else {
            idx = cursorIndex + startIndex;
        }
        idx -= 1;
        return idx;
    }

    /**
     * OBV panel: a title with the cursor or last value, scale labels shrunk by textSizeFor when
     * long, and one line over the visible window drawn without antialiasing.
     */
    private void drawObv(int x, int y, int canvasHeight, Canvas canvas, Paint paint) {
        int idx = currentIndex();
        stockData.setIndex(idx);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = y + axisLabelHeight + 4;
        final float xLine = x;
        canvas.drawText("OBV ", xLine, textHeight + baseY, paint);
        canvas.drawText(DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "OBV ")
                .append(CommonUtil.formatNumber(String.valueOf(stockData.getObvData().getObv(idx)), 2)).toString(),
                charWidth * 5.0F + xLine, baseY + textHeight, paint);

        int end = endIndex();
        float yMaximum = stockData.getObvData().getMax(startIndex, end);
        String maxLabel = CommonUtil.formatNumber(String.valueOf(yMaximum), 2);
        float yMinimum = stockData.getObvData().getMin(startIndex, end);
        String minLabel = CommonUtil.formatNumber(String.valueOf(yMinimum), 2);
        paint.setTextSize(textSizeFor(maxLabel, minLabel));

        paint.setColor(-6447715);
        if (portrait) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(maxLabel, xLine, y + axisLabelHeight + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(maxLabel, x - 2, y + axisLabelHeight + textHeight, paint);
        }
        if (portrait) {
            canvas.drawText(minLabel, xLine, y + canvasHeight - 3, paint);
        } else {
            canvas.drawText(minLabel, x - 2, y + canvasHeight - 3, paint);
        }
        paint.setTextSize(textSize);
        paint.setAntiAlias(false);

        float range = yMaximum - yMinimum;
        int chartTop = y + axisLabelHeight;
        int chartHeight = canvasHeight - axisLabelHeight;
        float pre = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
            stockData.setIndex(i);
            float cur = stockData.getObvData().getObv(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(yMaximum, pre, chartHeight, range, chartTop), tmpx,
                        (int) DebugLog.scaleY(yMaximum, cur, chartHeight, range, chartTop), paint);
            }
            pre = cur;
        }
    }

    /**
     * MACD panel: the title, the window's max and min as labels, a zero line, and per candle a
     * histogram bar plus DIF and DEA lines. Bars above zero take the first candle color and the
     * rest the second. The lines are skipped when the range is 0.
     */
    private void drawMacd(int x, int y, int canvasWidth, int canvasHeight, Canvas canvas, Paint paint) {
        paint.setStrokeWidth(0.0F);
        int idx = currentIndex();
        stockData.setIndex(idx);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = axisLabelHeight + y + textHeight;
        final float xLine = x;
        canvas.drawText("MACD (12,26,9)", xLine, baseY + 4, paint);

        paint.setColor(ColorRes.indicatorColors[0]);
        int end = endIndex();
        float yMaximum = stockData.getMacdData().getMax(startIndex, end);
        paint.setColor(-6447715);
        if (portrait) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, axisLabelHeight + y + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x - 2, axisLabelHeight + y + textHeight, paint);
        }
        float yMinimum = stockData.getMacdData().getMin(startIndex, end);
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, y + canvasHeight, paint);
        } else {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x - 2, y + canvasHeight, paint);
        }
        paint.setAntiAlias(false);

        float range = yMaximum - yMinimum;
        // zero line
        double tmpDouble = range;
        // With a range within ±0.00001 the zero line goes to a fixed position from
        // DebugLog.candleX instead of being scaled.
        if (tmpDouble >= -1e-05 && tmpDouble <= 1e-05) {
            canvas.drawLine(xLine, DebugLog.candleX(canvasHeight, textHeight, 2, y), x + canvasWidth,
                    DebugLog.candleX(canvasHeight, textHeight, 2, y), paint);
        } else {
            // Example: max 2, min -2, canvasHeight 120 and axisLabelHeight 20 give 100 × 2 / 4 = 50,
            // plus y + 20.
            int valuexx = (int) ((canvasHeight - axisLabelHeight) * yMaximum / range + (y + axisLabelHeight));
            // Clamped only at the top: when every value is negative the zero level would lie above
            // the panel, so it is held at the panel's top edge.
            float zeroY = valuexx < y + axisLabelHeight ? y + axisLabelHeight : valuexx;
            canvas.drawLine(xLine, zeroY, x + canvasWidth, zeroY, paint);
        }

        int chartTop = y + axisLabelHeight;
        int chartHeight = canvasHeight - axisLabelHeight;
        float preDem = 0, preDiff = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
            stockData.setIndex(i);
            float macd = stockData.getMacdData().getMacd(i);
            float diff = stockData.getMacdData().getDiff(i);
            float dem = stockData.getMacdData().getDea(i);
            if (macd > 0.0F) {
                paint.setColor(ColorRes.candleColors[0]);
            } else {
                paint.setColor(ColorRes.candleColors[1]);
            }
            // Histogram bar from the zero level to the MACD value.
            canvas.drawLine(tmpx, (int) DebugLog.scaleY(yMaximum, macd, chartHeight, range, chartTop), tmpx,
                    (int) DebugLog.scaleY(yMaximum, 0.0F, chartHeight, range, chartTop), paint);
            if (i != startIndex) {
                if (0.0F != range) {
                    paint.setColor(ColorRes.indicatorColors[0]);
                    canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(yMaximum, preDiff, chartHeight, range, chartTop), tmpx,
                            (int) DebugLog.scaleY(yMaximum, diff, chartHeight, range, chartTop), paint);
                }
                if (0.0F != range) {
                    paint.setColor(ColorRes.indicatorColors[1]);
                    canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(yMaximum, preDem, chartHeight, range, chartTop), tmpx,
                            (int) DebugLog.scaleY(yMaximum, dem, chartHeight, range, chartTop), paint);
                }
            }
            preDem = dem;
            preDiff = diff;
        }
    }

    // True when the candle lies in the right half of the chart.
    private boolean isOffscreen(int i) {
        // Example: width 720 and no axis give 360; with 6-pixel slots, offset 61 is 366 pixels in
        // and counts as the right half.
        float maxRight = getWidth() - rightAxisWidth;
        int rightPos = (candleSpacing + 1) * (i - startIndex);
        return rightPos > maxRight / 2.0F;
    }

    public void setData(StockIndicators data, Handler handler) {
        // Replaces the data and handler and sets startIndex to −1 so the next draw shows the
        // newest candles. A null data argument is ignored, keeping the old data and handler, and
        // the cursor index is left as it was.
        if (data == null) {
            return;
        }
        if (land) {
            data.getDataSize();
        }
        startIndex = -1;
        stockData = data;
        messageHandler = handler;
    }

    /**
     * VR panel: a title with the VR value to three decimals, scale labels to two, and one line
     * over the visible window.
     */
    private void drawVr(int x, int y, int canvasHeight, Canvas canvas, Paint paint) {
        int idx = currentIndex();
        stockData.setIndex(idx);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = DebugLog.rowCenter(axisLabelHeight, textHeight, 2, y);
        final float xLine = x;
        canvas.drawText("VR ", xLine, textHeight + baseY, paint);
        StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "VR ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getVrData().getVr(idx), strInfo),
                charWidth * 5.0F + xLine, baseY + textHeight, paint);

        int end = endIndex();
        float yMaximum = stockData.getVrData().getMax(startIndex, end);
        paint.setColor(-6447715);
        if (portrait) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, axisLabelHeight + y + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x - 2, axisLabelHeight + y + textHeight, paint);
        }
        float yMinimum = stockData.getVrData().getMin(startIndex, end);
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, y + canvasHeight - 3, paint);
        } else {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x - 2, y + canvasHeight - 3, paint);
        }
        paint.setAntiAlias(false);

        float range = yMaximum - yMinimum;
        int chartTop = y + axisLabelHeight;
        int chartHeight = canvasHeight - axisLabelHeight;
        float preValue1 = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
            stockData.setIndex(i);
            float value1 = stockData.getVrData().getVr(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(yMaximum, preValue1, chartHeight, range, chartTop), tmpx,
                        (int) DebugLog.scaleY(yMaximum, value1, chartHeight, range, chartTop), paint);
            }
            preValue1 = value1;
        }
    }

    /**
     * Places a mark beside candle idx: in the right half of the chart it ends at the candle's slot
     * start, otherwise it starts one slot to the right, so the text stays toward the chart's
     * center.
     */
    private void drawLabel(int startX, int baseY, String label, int idx, Canvas canvas, Paint paint) {
        int labelStarting = (candleSpacing + 1) * (idx - startIndex) + startX;
        canvas.drawText(label, isOffscreen(idx) ? (int) (labelStarting - paint.measureText(label)) : candleSpacing + 1 + labelStarting,
                baseY, paint);
    }

    private String formatPriceLabel(int i, float price) {
        // Adds an arrow toward the candle: the price followed by "-->" when the mark sits left of
        // its candle, otherwise built by DebugLog.formatLabel from "<--" and the price.
        DecimalFormat priceFormat = MarketInfoPacket.getPriceFormat(stock.getCodeInfo());
        return isOffscreen(i) ? priceFormat.format(price) + "-->" : DebugLog.formatLabel(priceFormat, price, DebugLog.builderOf("<--"));
    }

    /**
     * BOLL panel: titles show mid, upper and lower divided by getPriceUint. Candles are drawn on
     * the price and MA range computed as in onDraw, and the three bands over them on their own
     * scale from the bands' window extremes.
     */
    private void drawBoll(int x1, int offsetTop, int width, int height, Canvas canvas, Paint paint) {
        int index = currentIndex();
        int endIndex = endIndex();
        stockData.setIndex(index);

        int xTmpDBX = (int) (paint.measureText("0000000:") * 2.0F);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = offsetTop + axisLabelHeight + 4;
        final float xLine = x1;
        canvas.drawText("BOLL ", xLine, textHeight + baseY, paint);

        StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "MID ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getBollData().getMid(index) / stockData.getPriceUint(), strInfo),
                charWidth * 5.0F + xLine, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[1], "UPPER ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getBollData().getUpper(index) / stockData.getPriceUint(), strInfo),
                x1 + xTmpDBX + 5, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[2], "LOWER ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getBollData().getLower(index) / stockData.getPriceUint(), strInfo),
                xTmpDBX * 2 + x1 + 7, baseY + textHeight, paint);

        float maxPriceMA = (float) stockData.getMaxPriceInRange(startIndex, endIndex);
        float minPriceMA = (float) stockData.getMinPriceInRange(startIndex, endIndex);
        float priceMaxValue5 = stockData.getMaxMaInRange(5, startIndex, endIndex);
        float priceMaxValue10 = stockData.getMaxMaInRange(10, startIndex, endIndex);
        float priceMaxValue30 = stockData.getMaxMaInRange(30, startIndex, endIndex);
        maxPriceMA = priceMaxValue5 > maxPriceMA ? priceMaxValue5 : maxPriceMA;
        maxPriceMA = priceMaxValue10 > maxPriceMA ? priceMaxValue10 : maxPriceMA;
        maxPriceMA = priceMaxValue30 > maxPriceMA ? priceMaxValue30 : maxPriceMA;

        float priceMinValue5 = stockData.getMinMaInRange(5, startIndex, endIndex);
        float priceMinValue10 = stockData.getMinMaInRange(10, startIndex, endIndex);
        float priceMinValue30 = stockData.getMinMaInRange(30, startIndex, endIndex);
        minPriceMA = priceMinValue5 < minPriceMA && priceMinValue5 > 0 ? priceMinValue5 : minPriceMA;
        minPriceMA = priceMinValue10 < minPriceMA && priceMinValue10 > 0 ? priceMinValue10 : minPriceMA;
        minPriceMA = priceMinValue30 < minPriceMA && priceMinValue30 > 0 ? priceMinValue30 : minPriceMA;
        // Same flat-window guard as in onDraw, so the candle scale never divides by zero.
        if (maxPriceMA == minPriceMA) {
            minPriceMA -= 0.01;
        }

        float maxValue = Math.max(Math.max(stockData.getBollData().getUpperMax(startIndex, endIndex),
                stockData.getBollData().getMidMax(startIndex, endIndex)), stockData.getBollData().getLowerMax(startIndex, endIndex));
        float minValue = Math.min(Math.min(stockData.getBollData().getLowerMin(startIndex, endIndex),
                stockData.getBollData().getMidMin(startIndex, endIndex)), stockData.getBollData().getUpperMin(startIndex, endIndex));

        String maxLabel = MarketInfoPacket.twoDecimalFormat.format(maxValue / stockData.getPriceUint());
        String minLabel = MarketInfoPacket.twoDecimalFormat.format(minValue / stockData.getPriceUint());
        paint.setTextSize(textSizeFor(maxLabel, minLabel));
        if (portrait) {
            canvas.drawText(maxLabel, xLine, offsetTop + axisLabelHeight + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(maxLabel, x1 - 2, offsetTop + axisLabelHeight + textHeight, paint);
        }
        if (portrait) {
            canvas.drawText(minLabel, xLine, offsetTop + height, paint);
        } else {
            canvas.drawText(minLabel, x1 - 2, offsetTop + height, paint);
        }
        paint.setTextSize(textSize);

        int candleCanvasTop = offsetTop + axisLabelHeight;
        int candleCanvasHeight = height - axisLabelHeight;
        // The candles use the price and MA range, so the panel shows the price series under the
        // bands.
        drawCandles(x1, candleCanvasTop, candleCanvasHeight, canvas, paint, maxPriceMA, minPriceMA);

        float yRange = maxValue - minValue;
        paint.setColor(ColorRes.indicatorColors[0]);
        float preUpper = 0, preMid = 0, preLower = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x1));
            stockData.setIndex(i);
            float mid = stockData.getBollData().getMid(i);
            float upper = stockData.getBollData().getUpper(i);
            float lower = stockData.getBollData().getLower(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(maxValue, preUpper, candleCanvasHeight, yRange, candleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(maxValue, upper, candleCanvasHeight, yRange, candleCanvasTop), paint);
                paint.setColor(ColorRes.indicatorColors[1]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(maxValue, preMid, candleCanvasHeight, yRange, candleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(maxValue, mid, candleCanvasHeight, yRange, candleCanvasTop), paint);
                paint.setColor(ColorRes.indicatorColors[2]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(maxValue, preLower, candleCanvasHeight, yRange, candleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(maxValue, lower, candleCanvasHeight, yRange, candleCanvasTop), paint);
            }
            preUpper = upper;
            preLower = lower;
            preMid = mid;
        }
    }

    /**
     * Draws the DMI (Directional Movement Index).
     */
    private void drawDmi(int x1, int offsetTop, int chartHeight, Canvas canvas, Paint paint) {
        int index = currentIndex();
        int endIndex = endIndex();
        stockData.setIndex(index);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = offsetTop + axisLabelHeight + 4;
        final float xLine = x1;
        canvas.drawText("DMI", xLine, textHeight + baseY, paint);

        StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "PDI ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getDmiData().getPdi(index), strInfo),
                charWidth * 5.0F + xLine, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[1], "MDI ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getDmiData().getMdi(index), strInfo),
                charWidth * 13.0F + xLine, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[2], "ADX ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getDmiData().getAdx(index), strInfo),
                charWidth * 22.0F + xLine, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, -6447715, "ADXR ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.twoDecimalFormat, stockData.getDmiData().getAdxr(index), strInfo),
                charWidth * 31.0F + xLine, baseY + textHeight, paint);

        // One scale from the DMI data's window max and min serves all four lines; ADXR is drawn in
        // the same color as the title.
        float yMaximum = stockData.getDmiData().getMax(startIndex, endIndex);
        float yMinimum = stockData.getDmiData().getMin(startIndex, endIndex);
        paint.setColor(-6447715);
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, offsetTop + axisLabelHeight + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x1 - 2, offsetTop + axisLabelHeight + textHeight, paint);
        }
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, offsetTop + chartHeight, paint);
        } else {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x1 - 2, offsetTop + chartHeight, paint);
        }

        int candleCanvasTop = offsetTop + axisLabelHeight;
        int candleCanvasHeight = chartHeight - axisLabelHeight;
        float yRange = yMaximum - yMinimum;
        float yPreviousPdi = 0, yPreviousAdxr = 0, yPreviousAdx = 0, yPreviousMdi = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            stockData.setIndex(i);
            int x = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x1));
            float pdi = stockData.getDmiData().getPdi(i);
            float mdi = stockData.getDmiData().getMdi(i);
            float adx = stockData.getDmiData().getAdx(i);
            float adxr = stockData.getDmiData().getAdxr(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(x - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, yPreviousPdi, candleCanvasHeight, yRange, candleCanvasTop), x,
                        (int) DebugLog.scaleY(yMaximum, pdi, candleCanvasHeight, yRange, candleCanvasTop), paint);
                paint.setColor(ColorRes.indicatorColors[1]);
                canvas.drawLine(x - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, yPreviousMdi, candleCanvasHeight, yRange, candleCanvasTop), x,
                        (int) DebugLog.scaleY(yMaximum, mdi, candleCanvasHeight, yRange, candleCanvasTop), paint);
                paint.setColor(ColorRes.indicatorColors[2]);
                canvas.drawLine(x - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, yPreviousAdx, candleCanvasHeight, yRange, candleCanvasTop), x,
                        (int) DebugLog.scaleY(yMaximum, adx, candleCanvasHeight, yRange, candleCanvasTop), paint);
                paint.setColor(-6447715);
                canvas.drawLine(x - candleSpacing - 1, (int) DebugLog.scaleY(yMaximum, yPreviousAdxr, candleCanvasHeight, yRange, candleCanvasTop), x,
                        (int) DebugLog.scaleY(yMaximum, adxr, candleCanvasHeight, yRange, candleCanvasTop), paint);
            }
            yPreviousAdxr = adxr;
            yPreviousMdi = mdi;
            yPreviousAdx = adx;
            yPreviousPdi = pdi;
        }
    }

    /**
     * Draws each visible row as a candle in the given area, mapping prices with (maxValue − price)
     * × height / range + top. Rising rows take the first candle color, falling rows the second,
     * and flat rows compare with the previous close. A zero open is replaced by the previous
     * close, and a zero high or low by the open, so the wick does not stretch to the bottom.
     */
    private void drawCandles(int left, int top, int height, Canvas canvas, Paint paint, float maxValue, float minValue) {
        // Keeps the range below from being 0 when the maximum equals the minimum.
        float bottomValue = maxValue == minValue ? (float) (minValue - 0.01) : minValue;
        for (int idx = startIndex; idx < visibleCount + startIndex && idx < stockData.getDataSize(); idx++) {
            stockData.setIndex(idx);
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(idx, startIndex, candleSpacing + 1, left));

            float startPrice = stockData.getOpenPrice();
            float endPrice = stockData.getClosePrice();
            if (CommonUtil.isNearZero(startPrice)) {
                startPrice = stockData.getPreClosePrice();
            }
            float maxPrice = stockData.getMaxPrice();
            float minPrice = stockData.getMinPrice();
            if (CommonUtil.isNearZero(minPrice)) {
                minPrice = startPrice;
            }
            if (CommonUtil.isNearZero(maxPrice)) {
                maxPrice = startPrice;
            }

            paint.setStyle(Paint.Style.FILL);
            float range = maxValue - bottomValue;
            if (endPrice > startPrice) {
                paint.setColor(ColorRes.candleColors[0]);
                float y1 = (int) DebugLog.scaleY(maxValue, endPrice, height, range, top);
                float y2 = (int) DebugLog.scaleY(maxValue, maxPrice, height, range, top);
                canvas.drawLine(tmpx, y2, tmpx, y1, paint);
                // Body bottom is the close's y plus the open-to-close gap in pixels: close 11,
                // open 10.5, height 200 and range 2 give 50 pixels below the close.
                float y4 = y1 + (int) ((endPrice - startPrice) * height / range);
                canvas.drawLine(tmpx, y4, tmpx, (int) DebugLog.scaleY(maxValue, minPrice, height, range, top), paint);
                int spacing = candleSpacing;
                // paint the body when the candle is wider than 1
                if (spacing > 1) {
                    // The body spans candleSpacing pixels starting (spacing − 1) / 2 left of the
                    // center, so spacing 5 starts 2 pixels left.
                    float left1 = tmpx - (spacing - 1) / 2;
                    canvas.drawRect(left1, y1, left1 + spacing, y4, paint);
                }
                paint.setColor(-2697511);
                paint.setStyle(Paint.Style.FILL);
                int border = (candleSpacing - 1) / 2;
                paint.setColor(ColorRes.candleColors[0]);
            } else if (endPrice == startPrice) {
                // Flat row: colored as falling when it is row 0 or its close is below the previous
                // close, otherwise as rising, and drawn as the wick plus a horizontal tick at the
                // price.
                if (idx == 0) {
                    paint.setColor(ColorRes.candleColors[1]);
                } else if (endPrice < stockData.getClosePriceAt(idx - 1)) {
                    paint.setColor(ColorRes.candleColors[1]);
                } else {
                    paint.setColor(ColorRes.candleColors[0]);
                }
                float highY = (int) ((maxValue - maxPrice) * height / range + top);
                canvas.drawLine(tmpx, highY, tmpx, (int) DebugLog.scaleY(maxValue, minPrice, height, range, top), paint);
                int spacing = candleSpacing;
                float startPos = tmpx - (spacing - 1) / 2;
                float yPos = (int) DebugLog.scaleY(maxValue, startPrice, height, range, top);
                canvas.drawLine(startPos, yPos, tmpx + (spacing - 1) / 2, yPos, paint);
            } else {
                paint.setColor(ColorRes.candleColors[1]);
                canvas.drawLine(tmpx, (int) ((maxValue - maxPrice) * height / range + top), tmpx,
                        (int) DebugLog.scaleY(maxValue, minPrice, height, range, top), paint);
                if (candleSpacing > 1) {
                    paint.setStyle(Paint.Style.FILL);
                    int spacing = candleSpacing;
                    float left1 = tmpx - (spacing - 1) / 2;
                    float top1 = (int) DebugLog.scaleY(maxValue, startPrice, height, range, top);
                    // The falling body starts at the open's y and extends down by the
                    // open-to-close gap.
                    canvas.drawRect(left1, top1, left1 + spacing, top1 + (int) ((startPrice - endPrice) * height / range), paint);
                }
            }
        }
    }

    /**
     * Queues the redraw on handler, which was bound to the constructing thread's Looper, so
     * invalidate runs after the current event finishes.
     */
    public void invalidateLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Maps period string ids to codes: day 16, week 128, month 144, and 1, 5, 15, 30 and 60
     * minutes to 192, 48, 64, 80 and 96. Unknown ids get 64, the same as 15 minutes. It also sets
     * cursorIndex to 0 without sending 9998 or redrawing.
     */
    public void setPeriodByResId(int id) {
        if (id == R.string.PeriodDay) {
            selectedPeriod = 16;
        } else if (id == R.string.PeriodMonth) {
            selectedPeriod = 144;
        } else if (id == R.string.PeriodWeek) {
            selectedPeriod = 128;
        } else if (id == R.string.Period1Minute) {
            selectedPeriod = 192;
        } else if (id == R.string.Period5Minute) {
            selectedPeriod = 48;
        } else if (id == R.string.Period15Minute) {
            selectedPeriod = 64;
        } else if (id == R.string.Period30Minute) {
            selectedPeriod = 80;
        } else if (id == R.string.Period60Minute) {
            selectedPeriod = 96;
        } else {
            selectedPeriod = 64;
        }
        cursorIndex = 0;
        setPeriod(selectedPeriod);
    }

    /**
     * Largest money turnover in start..end inclusive, skipping indexes outside the data; it starts
     * from 0, so an empty or fully out-of-range span returns 0.
     */
    private long maxDealAmount(int start, int end) {
        long max = 0L;
        for (; start <= end; start++) {
            if (start >= 0 && start < stockData.getDataSize()) {
                stockData.setIndex(start);
                if (max < stockData.getTotalDealAmountOfMoney()) {
                    max = stockData.getTotalDealAmountOfMoney();
                }
            }
        }
        return max;
    }

    /**
     * Draws the CCI (Commodity Channel Index).
     */
    private void drawCci(int x, int y, int height, Canvas canvas, Paint paint) {
        int index = currentIndex();
        stockData.setIndex(index);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = DebugLog.rowCenter(axisLabelHeight, textHeight, 2, y);
        final float xLine = x;
        canvas.drawText("CCI  ", xLine, textHeight + baseY, paint);
        StringBuilder strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "CCI ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getCciData().getCci(index), strInfo),
                charWidth * 5.0F + xLine, baseY + textHeight, paint);

        int end = endIndex();
        // Scale from the CCI data's window max and min; the title shows three decimals, the scale
        // labels two.
        float maxValue = stockData.getCciData().getMax(startIndex, end);
        paint.setColor(-6447715);
        if (portrait) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(maxValue), xLine, axisLabelHeight + y + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(maxValue), x - 2, axisLabelHeight + y + textHeight, paint);
        }
        float minValue = stockData.getCciData().getMin(startIndex, end);
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(minValue), xLine, y + height - 3, paint);
        } else {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(minValue), x - 2, y + height - 3, paint);
        }
        paint.setAntiAlias(false);

        float yRange = maxValue - minValue;
        int candleCanvasTop = y + axisLabelHeight;
        int candleCanvasHeight = height - axisLabelHeight;
        float yCciPreviousValue = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
            stockData.setIndex(i);
            float yCciValue = stockData.getCciData().getCci(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(maxValue, yCciPreviousValue, candleCanvasHeight, yRange, candleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(maxValue, yCciValue, candleCanvasHeight, yRange, candleCanvasTop), paint);
            }
            yCciPreviousValue = yCciValue;
        }
    }

    /**
     * Draws the ASI (Accumulative Swing Index).
     */
    private void drawAsi(int x1, int offsetTop, int chartHeight, Canvas canvas, Paint paint) {
        int index = currentIndex();
        stockData.setIndex(index);
        paint.setColor(-6447715);
        int xTmpDBX = (int) (paint.measureText("0000000:") * 2.0F);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = DebugLog.rowCenter(axisLabelHeight, textHeight, 2, offsetTop);
        final float xLine = x1;
        canvas.drawText("ASI ", xLine, textHeight + baseY, paint);

        StringBuilder strInfo = DebugLog.colorBuilder(paint, -6447715, "ASI ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getAsiData().getAsi(index), strInfo),
                charWidth * 5.0F + xLine, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "MASI ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getAsiData().getMasi(index), strInfo),
                charWidth * 5.0F + (xTmpDBX + x1), baseY + textHeight, paint);

        int endIndex = endIndex();
        // One scale spans both ASI and its moving average: the larger maximum and the smaller
        // minimum over the window.
        float maxValue = Math.max(stockData.getAsiData().getMaxAsi(startIndex, endIndex), stockData.getAsiData().getMaxMasi(startIndex, endIndex));
        paint.setColor(-6447715);
        if (portrait) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(maxValue), xLine, axisLabelHeight + offsetTop + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(maxValue), x1 - 2, axisLabelHeight + offsetTop + textHeight, paint);
        }
        float minValue = Math.min(stockData.getAsiData().getMinAsi(startIndex, endIndex), stockData.getAsiData().getMinMasi(startIndex, endIndex));
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(minValue), xLine, offsetTop + chartHeight - 3, paint);
        } else {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(minValue), x1 - 2, offsetTop + chartHeight - 3, paint);
        }
        paint.setAntiAlias(false);

        float yRange = maxValue - minValue;
        int mCandleCanvasTop = offsetTop + axisLabelHeight;
        int mCandleCanvasHeight = chartHeight - axisLabelHeight;
        float yPreviousASIValue1 = 0, yPreviousASIValue2 = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x1));
            stockData.setIndex(i);
            float yASIValue1 = stockData.getAsiData().getAsi(i);
            float yASIValue2 = stockData.getAsiData().getMasi(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(maxValue, yPreviousASIValue1, mCandleCanvasHeight, yRange, mCandleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(maxValue, yASIValue1, mCandleCanvasHeight, yRange, mCandleCanvasTop), paint);
                paint.setColor(ColorRes.indicatorColors[1]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(maxValue, yPreviousASIValue2, mCandleCanvasHeight, yRange, mCandleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(maxValue, yASIValue2, mCandleCanvasHeight, yRange, mCandleCanvasTop), paint);
            }
            yPreviousASIValue2 = yASIValue2;
            yPreviousASIValue1 = yASIValue1;
        }
    }

    /**
     * Hides the cursor and sends message 9998 whenever a handler is set, even when no cursor was
     * shown; redrawing is left to the caller.
     */
    public void clearCursor() {
        if (cursorIndex != 0) {
            cursorIndex = 0;
        }
        Message message = new Message();
        message.what = 9998;
        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Draws the amount bars.
     *
     * @param x         the x-coordinate of the top-left corner
     * @param y         the y-coordinate of the top-left corner
     * @param height    the height of the bar area
     * @param canvas    the Canvas object
     * @param paint     the Paint object to draw the bars
     */
    private void drawAmountBars(int x, int y, int height, Canvas canvas, Paint paint, float maxValue, float minValue) {
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            stockData.setIndex(i);
            int tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x));
            long amount = stockData.getTotalDealAmount();
            if (CommonUtil.isMarketType8192(this.stock.getCodeInfo())) {
                amount = stockData.getTotalDealAmountOfMoney();
            }
            // Rows with no turnover draw nothing. Max 1000, min 0, height 100 and an amount of 250
            // give temp = 75 − 1 = 74, so the bar runs from y + 74 down to y + 100.
            if (amount > 0L) {
                double open = stockData.getOpenPrice();
                double close = stockData.getClosePrice();
                paint.setStyle(Paint.Style.FILL);
                int temp = (int) ((maxValue - amount) * height / (maxValue - minValue)) - 1;
                // Colors follow the candle rules: rising rows take the first color, falling rows
                // the second, and flat rows compare with the previous close.
                if (close > open) {
                    paint.setColor(ColorRes.candleColors[0]);
                    paint.setStyle(Paint.Style.FILL);
                    int spacing = candleSpacing;
                    long left1 = tmpx - (spacing - 1) / 2;
                    long top1 = y + temp;
                    canvas.drawRect(left1, top1, left1 + spacing - 1L, top1 + height - temp, paint);
                } else if (close == open) {
                    if (i == 0) {
                        paint.setColor(ColorRes.candleColors[1]);
                        paint.setStyle(Paint.Style.FILL);
                        int spacing = candleSpacing;
                        long left1 = tmpx - (spacing - 1) / 2;
                        long top1 = y + temp;
                        canvas.drawRect(left1, top1, left1 + spacing, top1 + height - temp, paint);
                    } else if (close < stockData.getClosePriceAt(i - 1)) {
                        paint.setColor(ColorRes.candleColors[1]);
                        paint.setStyle(Paint.Style.FILL);
                        int spacing = candleSpacing;
                        long left1 = tmpx - (spacing - 1) / 2;
                        long top1 = y + temp;
                        canvas.drawRect(left1, top1, left1 + spacing, top1 + height - temp, paint);
                    } else {
                        paint.setColor(ColorRes.candleColors[0]);
                        paint.setStyle(Paint.Style.FILL);
                        int spacing = candleSpacing;
                        long left1 = tmpx - (spacing - 1) / 2;
                        long top1 = y + temp;
                        canvas.drawRect(left1, top1, left1 + spacing - 1L, top1 + height - temp, paint);
                    }
                } else {
                    paint.setColor(ColorRes.candleColors[1]);
                    paint.setStyle(Paint.Style.FILL);
                    long left1 = tmpx - (candleSpacing - 1) / 2;
                    long top2 = y + temp;
                    canvas.drawRect(left1, top2, left1 + candleSpacing, top2 + height - temp, paint);
                }
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);
        // Only the maximum is labeled, at the panel's top; the bottom shows just the unit
        // character when there is one.
        String amountMaxStr = CommonUtil.formatNumber("" + (long) maxValue, 2);
        String unitStr;
        // split a trailing unit letter from the number
        if (!CommonUtil.isInteger(amountMaxStr.substring(amountMaxStr.length() - 1))) {
            // Applies when formatNumber's text ends in a character that CommonUtil.isInteger
            // rejects; that character is drawn on its own at the bottom.
            unitStr = amountMaxStr.substring(amountMaxStr.length() - 1);
            amountMaxStr = amountMaxStr.substring(0, amountMaxStr.length() - 1);
        } else {
            unitStr = "";
        }
        paint.setTextSize(textSizeFor(amountMaxStr, ""));
        int startPos;
        if (land) {
            startPos = x - 5;
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            startPos = 1;
        }
        canvas.drawText(amountMaxStr, startPos, y + textHeight, paint);
        paint.setTextSize(textSize);
        canvas.drawText("" + unitStr, x, y + height - 2, paint);

        // With a cursor shown, this moves stockData to the cursor row and writes its amount near
        // the top, one label width plus 3 pixels right of x.
        if (this.cursorIndex != 0) {
            stockData.setIndex(startIndex + this.cursorIndex - 1);
            long amountc = stockData.getTotalDealAmount();
            LanberelStock stock = this.stock;
            String cursorAmountStr = "" + CommonUtil.formatNumber(""
                    + (stock != null && CommonUtil.isMarketType8192(stock.getCodeInfo()) ? stockData.getTotalDealAmountOfMoney() : amountc), 2);
            int labelWidth = (int) (paint.measureText(cursorAmountStr) + 2.0F);
            paint.setColor(-6447715);
            canvas.drawText(cursorAmountStr, x + labelWidth + 3, y + textHeight + 5, paint);
        }
    }

    /**
     * Smallest money turnover in start..end inclusive. start is clamped into the data and the
     * first in-range row seeds the minimum, so a start past the end returns the last row's value;
     * with no data it returns 0.
     */
    private float minDealAmount(int start, int end) {
        if (stockData.getDataSize() <= 0) {
            return 0.0F;
        }
        if (start < 0) {
            start = 0;
        }
        if (start >= stockData.getDataSize()) {
            start = stockData.getDataSize() - 1;
        }
        stockData.setIndex(start);
        float min = stockData.getTotalDealAmountOfMoney();
        for (; start <= end && start < stockData.getDataSize(); start++) {
            stockData.setIndex(start);
            if (min > stockData.getTotalDealAmountOfMoney()) {
                min = stockData.getTotalDealAmountOfMoney();
            }
        }
        return min;
    }

    /**
     * Up adds 2 pixels while spacing is below 9 dp and snaps to 9 dp once at or above it; down
     * subtracts 2 while above 1 dp and snaps to 1 dp once at or below it. Both reset startIndex so
     * the next draw shows the newest candles, and spacing 5 becomes 7 on up. Other key codes only
     * queue a redraw.
     */
    public void zoom(int keyCode) {
        if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            startIndex = -1;
            if (candleSpacing < CommonUtil.dpToPx(9.0F)) {
                candleSpacing += 2;
            } else {
                candleSpacing = CommonUtil.dpToPx(9.0F);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            startIndex = -1;
            if (candleSpacing <= CommonUtil.dpToPx(1.0F)) {
                candleSpacing = CommonUtil.dpToPx(1.0F);
            } else {
                candleSpacing -= 2;
            }
        }
        invalidateLater();
    }

    /**
     * Posts LongPressTask after the long-press timeout minus delay; TapTask passes 800.
     */
    private void scheduleLongPress(int delay) {
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() - delay);
    }

    /**
     * True when x falls within the dot's horizontal span, or y within its vertical span, or x
     * within 50 pixels of the cursor center, all from the last draw.
     */
    protected boolean isNearCursor(float x, float y) {
        float leftBorder = cursorBitmapLeft;
        if (x > leftBorder && x < leftBorder + cursorBitmapWidth) {
            return true;
        }
        int topBorder = cursorBitmapTop;
        if (y > topBorder && y < topBorder + cursorBitmapHeight) {
            return true;
        }
        return x >= CursorViewCenterX - 50.0F && x <= CursorViewCenterX + 50.0F;
    }

    /**
     * Maps an x to a 1-based slot: chartLeft 0, 6-pixel slots and x 31 give 31 / 6 + 1 = 6.16,
     * truncated to 6. The result is capped at visibleCount and, when the window runs past the
     * data, at the number of rows left from startIndex.
     */
    private int indexAt(float x) {
        int retIndex = (int) ((x - chartLeft) / (candleSpacing + 1) + 1.0F);
        if (retIndex > visibleCount) {
            retIndex = visibleCount;
        }
        if (startIndex + retIndex > stockData.getDataSize() && stockData.getDataSize() > startIndex) {
            retIndex = stockData.getDataSize() - startIndex;
        }
        return retIndex;
    }

    /**
     * Strict bounds of the candle area from the last draw, so touches exactly on an edge count as
     * outside.
     */
    private boolean isInChart(float x, float y) {
        return x > chartLeft && x < chartLeft + chartWidth && y > chartTop && y < chartTop + mainChartHeight;
    }

    /**
     * These are set on the StockIndicators class, so the periods apply to everything using it.
     * They must match the drawn titles, such as "MACD (12,26,9)" and "KDJ (9,3,3)". Indicators are
     * recalculated only when data is already set.
     */
    public void applyIndicatorParams() {
        StockIndicators.setParam_MA(new int[]{5, 10, 30});
        StockIndicators.setParam_MACD(new int[]{12, 26, 9});
        StockIndicators.setParam_RSI(new int[]{6, 12, 24});
        StockIndicators.setParam_WR(new int[]{14, 28});
        StockIndicators.setParam_KDJ(new int[]{9, 3, 3});
        StockIndicators.setParam_PSY(new int[]{12, 8});
        StockIndicators.setParam_BIAS(new int[]{6, 12, 24});
        StockIndicators.setParam_VOLHS(new int[]{5, 10, 20});
        StockIndicators.setParam_BOLL(new int[]{26, 2});
        StockIndicators.setParam_DMA(new int[]{10, 50, 10});
        StockIndicators.setParam_VR(new int[]{26});
        StockIndicators.setParam_DMI(new int[]{14, 6});
        StockIndicators.setParam_CCI(new int[]{14});
        if (stockData != null) {
            stockData.calcIndicators();
        }
    }

    /**
     * Draws the DMA (Different of Moving Average).
     */
    private void drawDma(int x1, int offsetTop, int height, Canvas canvas, Paint paint) {
        int index = currentIndex();
        stockData.setIndex(index);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int xTmpDBX = (int) (paint.measureText("0000000:") * 2.0F);
        paint.setColor(-6447715);
        paint.setTextAlign(Paint.Align.LEFT);
        int baseY = DebugLog.rowCenter(axisLabelHeight, textHeight, 2, offsetTop);
        final float xLine = x1;
        canvas.drawText("DMA ", xLine, textHeight + baseY, paint);

        StringBuilder strInfo = DebugLog.colorBuilder(paint, -6447715, "DDD ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getDmaData().getDdd(index), strInfo),
                charWidth * 5.0F + xLine, textHeight + baseY, paint);
        strInfo = DebugLog.colorBuilder(paint, ColorRes.indicatorColors[0], "DMA ");
        canvas.drawText(DebugLog.formatLabel(MarketInfoPacket.threeDecimalFormat, stockData.getDmaData().getDma(index), strInfo),
                charWidth * 5.0F + (xTmpDBX + x1), baseY + textHeight, paint);

        int endIndex = endIndex();
        // The scale spans both DDD and DMA, taking the larger maximum and the smaller minimum over
        // the window.
        float maxDdd = stockData.getDmaData().getMaxDdd(startIndex, endIndex);
        float yMaximum = maxDdd < stockData.getDmaData().getMaxDma(startIndex, endIndex)
                ? stockData.getDmaData().getMaxDma(startIndex, endIndex) : maxDdd;
        paint.setColor(-6447715);
        if (portrait) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), xLine, axisLabelHeight + offsetTop + textHeight, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMaximum), x1 - 2, axisLabelHeight + offsetTop + textHeight, paint);
        }
        float yMinimum = stockData.getDmaData().getMinDdd(startIndex, endIndex);
        if (yMinimum > stockData.getDmaData().getMinDma(startIndex, endIndex)) {
            yMinimum = stockData.getDmaData().getMinDma(startIndex, endIndex);
        }
        if (portrait) {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), xLine, offsetTop + height - 3, paint);
        } else {
            canvas.drawText(MarketInfoPacket.twoDecimalFormat.format(yMinimum), x1 - 2, offsetTop + height - 3, paint);
        }
        paint.setAntiAlias(false);

        float yRange = yMaximum - yMinimum;
        int mCandleCanvasTop = offsetTop + axisLabelHeight;
        int mCandleCanvasHeight = height - axisLabelHeight;
        float yPreviousDMA1 = 0, yPreviousDMA2 = 0;
        for (int i = startIndex; i < visibleCount + startIndex && i < stockData.getDataSize(); i++) {
            float tmpx = DebugLog.candleX(candleSpacing, 1, 2, DebugLog.barSlot(i, startIndex, candleSpacing + 1, x1));
            stockData.setIndex(i);
            float yDMAValue1 = stockData.getDmaData().getDdd(i);
            float yDMAValue2 = stockData.getDmaData().getDma(i);
            if (i != startIndex) {
                paint.setColor(ColorRes.indicatorColors[0]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(yMaximum, yPreviousDMA1, mCandleCanvasHeight, yRange, mCandleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(yMaximum, yDMAValue1, mCandleCanvasHeight, yRange, mCandleCanvasTop), paint);
                paint.setColor(ColorRes.indicatorColors[1]);
                canvas.drawLine(tmpx - candleSpacing - 1.0F, (int) DebugLog.scaleY(yMaximum, yPreviousDMA2, mCandleCanvasHeight, yRange, mCandleCanvasTop), tmpx,
                        (int) DebugLog.scaleY(yMaximum, yDMAValue2, mCandleCanvasHeight, yRange, mCandleCanvasTop), paint);
            }
            yPreviousDMA2 = yDMAValue2;
            yPreviousDMA1 = yDMAValue1;
        }
    }

    // Shrinks the text size for labels longer than six characters.
    private int textSizeFor(String str, String str1) {
        // Example: textSize 24 and a longest label of 8 characters give 24 × 6 / 8 = 18; labels of
        // 6 characters or fewer keep 24.
        int iFontSize = textSize;
        int length = str.length();
        float iStrLen = str.length() < str1.length() ? str1.length() : length;
        return iStrLen / 6 > 1.0F ? (int) (textSize * 6 / iStrLen) : iFontSize;
    }

    public void selectIndicator(int id) {
        // Each recognized id hides the turnover panel and sets the indicator type; BIAS, DMA, ASI,
        // VR and CCI have no id here. An unknown id changes nothing but still redraws.
        if (id == R.id.macd) {
            setHasShowAmount(false);
            setZhiBiaoType(0);
        } else if (id == R.id.kdj) {
            setHasShowAmount(false);
            setZhiBiaoType(3);
        } else if (id == R.id.rsi) {
            setHasShowAmount(false);
            setZhiBiaoType(1);
        } else if (id == R.id.vol) {
            setHasShowAmount(false);
            setZhiBiaoType(12);
        } else if (id == R.id.boll) {
            setHasShowAmount(false);
            setZhiBiaoType(6);
        } else if (id == R.id.psy) {
            setHasShowAmount(false);
            setZhiBiaoType(4);
        } else if (id == R.id.obv) {
            setHasShowAmount(false);
            setZhiBiaoType(10);
        } else if (id == R.id.dmi) {
            setHasShowAmount(false);
            setZhiBiaoType(11);
        } else if (id == R.id.wr) {
            setHasShowAmount(false);
            setZhiBiaoType(2);
        }
        invalidate();
    }

    public void setPeriodLinearLayout(LinearLayout peorid) {
    }

    public void setQuoteObjectStockView(QuoteObjectStockView quoteObjectStockView) {
    }

    public void setTabView(MyTabView tabView) {
    }

    public void setXRData(XRData data) {
    }

    public void setXRHKData(XRHKData data) {
    }

    /**
     * NONE lasts until the first move past 5 pixels; DRAG scrolls the window, FOCUS_MOVE moves the
     * cursor and ZOOM follows a two-finger pinch.
     */
    private enum TouchMode {
        NONE,
        DRAG,
        FOCUS_MOVE,
        ZOOM
    }

    // Turns a long press into cursor focus mode.
    class LongPressTask implements Runnable {
        @Override
        public void run() {
            // Only a touch that is still pressed and has not started dragging or zooming switches
            // to cursor movement.
            if (isPressed() && TouchMode.NONE == touchMode) {
                touchMode = TouchMode.FOCUS_MOVE;
            }
        }
    }

    /**
     * Runs after the tap timeout: if the finger is still down it sets the pressed state and
     * schedules LongPressTask.
     */
    private final class TapTask implements Runnable {
        @Override
        public void run() {
            if (touchMoved) {
                return;
            }
            setPressed(true);
            scheduleLongPress(800);
        }
    }

    public enum PaintType {
        NORMAL,
        SHAPE
    }
}
