/*
 * Keeps quote-view colors in one instance created when the class loads; the constructor reads them
 * from app resources through the global context. It then picks text colors, background drawables
 * and icons from a price change's sign or from a stock's flags and type. Both rise-fall methods
 * read one inversion flag, so setRiseFallColorInverted swaps rise and fall for text and background
 * together. initColors is public and can be called again to reread every color into the public
 * fields.
 */
package hk.lanberel.ketradepro.config;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.com.lanberel.leegos.trade.R;

/**
 * Color scheme for quote views
 */

public class QuoteColorScheme {


    /**
     * Public fields filled by initColors during construction; callers read them directly and can
     * also overwrite them.
     */
    public int quoteTitleTextColor;
    public int marketTitleColor;
    public int valueOnlyColor;
    public int valueTextColor;
    public int backgroundColor;
    public int highlightBackgroundColor;
    public int dividendBackgroundColor;

    public int riseColor;
    public int fallColor;
    public int bidColor;
    public int askColor;

    /**
     * False by default, meaning a positive change takes the rise color and a negative one the fall
     * color.
     */
    private boolean riseFallInverted = false;
    /**
     * Created during class initialization, so AppUtils.getGlobalContext must already return a
     * context by then, since the constructor reads resources through it.
     */
    private static QuoteColorScheme instance = new QuoteColorScheme();

    private QuoteColorScheme()
    {
        initColors();
    }

    public static QuoteColorScheme getInstance()
    {
        return instance;
    }

    /**
     * Without inversion, +0.5 gives riseColor, -0.5 fallColor and 0 valueOnlyColor; inversion
     * swaps the first two while 0 still gives valueOnlyColor. NaN fails both comparisons and also
     * gives valueOnlyColor.
     */
    public int getRiseFallColor(double priceChanged)
    {
        if (riseFallInverted == false)
            return priceChanged > 0 ? riseColor : priceChanged < 0 ? fallColor : valueOnlyColor;
        else
            return priceChanged < 0 ? riseColor : priceChanged > 0 ? fallColor : valueOnlyColor;
    }

    /**
     * isSHHK is checked before isSZHK, and both before type; only types 3 and 4 have an icon, and
     * any other type returns null, which callers must handle.
     */
    public Drawable getStockZcaiIcon(Stock stock)
    {
        if (stock.isSHHK)
        {
            return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_shhk_zcai);
        }
        else if (stock.isSZHK)
        {
            return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_szhk_zcai);
        }
        else
        {
            switch (stock.type)
            {
                case 3:
                    return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_warrant_zcai);
                case 4:
                    return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_cbbc_zcai);
                default:
                    return null;
            }
        }
    }

    public void setRiseFallColorInverted(boolean inverted)
    {
        riseFallInverted = inverted;
    }

    /**
     * Returns a drawable resource id, not a color, chosen by the same sign and inversion rule as
     * getRiseFallColor.
     */
    public int getRiseFallBackground(double priceChanged)
    {
        if (riseFallInverted == false)
            return priceChanged  > 0 ? R.drawable.round_corner_background_risecolor:priceChanged < 0 ? R.drawable.round_corner_background_fallcolor:R.drawable.round_corner_background_zerocolor;
        else
            return priceChanged < 0 ? R.drawable.round_corner_background_risecolor: priceChanged > 0 ?   R.drawable.round_corner_background_fallcolor:R.drawable.round_corner_background_zerocolor;
    }


    /**
     * Same precedence and null result as getStockZcaiIcon, drawn from the plain icon set.
     */
    public Drawable getStockIcon(Stock stock)
    {
        if (stock.isSHHK)
            return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_shhk);
        else if (stock.isSZHK)
            return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_szhk);
        else
        {
            switch (stock.type)
            {
                case 3:
                    return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_warrant);
                case 4:
                    return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.item_cbbc);
                default:
                    return null;
            }
        }
    }

    /**
     * isAShare is tested first, so a stock reporting both gets the first branch; a stock reporting
     * neither gives null.
     */
    public Drawable getShareClassIcon(Stock stock)
    {
        if (stock.isAShare())
            return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.hshare);
        else if (stock.isHShare())
            return AppUtils.getGlobalContext().getResources().getDrawable(R.drawable.ashare);
        else
        return  null;
    }

    /**
     * Reads every color from the current resources in one pass, overwriting any values set before.
     */
    public void initColors()
    {
        Resources resources = AppUtils.getGlobalContext().getResources();
        resources.getColor(R.color.MKT_bidAskBoard_title_text_color);
        quoteTitleTextColor = resources.getColor(R.color.MKT_quote_title_text_color);

        marketTitleColor = resources.getColor(R.color.MKT_market_title_text_color);
        valueOnlyColor = resources.getColor(R.color.colorMainValue_quote_valueonly);
        valueTextColor=resources.getColor(R.color.colorMainValue_quote);

        backgroundColor=resources.getColor(R.color.colorMainBackground_quote);
        highlightBackgroundColor=resources.getColor(R.color.colorMainHighlightBackground_quote);
        dividendBackgroundColor=resources.getColor(R.color.dividendBackgroundColor2);


        // These two feed getRiseFallColor, and which one a rising price gets depends on the
        // inversion flag.
        riseColor = resources.getColor(R.color.riseColor);
        fallColor = resources.getColor(R.color.fallColor);
        bidColor = resources.getColor(R.color.bidColor);
        askColor = resources.getColor(R.color.askColor);
    }

}
