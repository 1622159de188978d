/*
 * Resolves theme-dependent drawables, the Android style, and text and UI colours from the code
 * that AppSettings.getThemeSetting returns, reading resources through ExtendedApplication's
 * application context. Each method re-reads the setting on every call, so a theme change applies
 * to the next lookup with no cached state. The up/down text colour methods also read the up/down
 * colour setting, and a static helper swaps a view's plain colour background for a BorderDrawable.
 */
package hk.com.lanberel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.BorderDrawable;

public class ThemeResources {

    static final ThemeResources INSTANCE = new ThemeResources();

    private ThemeResources(){
    }

    public static ThemeResources getInstance(){
        return INSTANCE;
    }

    /**
     * Maps a base name to a drawable id: theme 10 adds the prefix "set2_", theme 12 adds "set1_",
     * and other themes keep the name unchanged. For example, "icon" under theme 10 looks up
     * "set2_icon". getIdentifier returns 0 when no such drawable exists.
     */
    public int getThemeDrawableId(String drawableId){

        int themeSetting = getThemeSetting();
        if(themeSetting == AppSettings.THEME_1_CODE){
            drawableId = "set2_" + drawableId;
        }else if (themeSetting == 12){
            drawableId = "set1_" + drawableId;
        }

        Context c = ExtendedApplication.getAppContext();
        int drawableResourceId = ExtendedApplication.getAppContext().getResources().getIdentifier(drawableId, "drawable", c.getPackageName());
        return drawableResourceId;
    }

    /**
     * Uses the same name mapping as getThemeDrawableId, then loads the drawable; an unresolved
     * name gives id 0, which getDrawable rejects with Resources.NotFoundException.
     */
    public Drawable getThemeDrawable(String drawableId){

        int themeSetting = getThemeSetting();
        if(themeSetting == AppSettings.THEME_1_CODE){
            drawableId = "set2_" + drawableId;
        }else if (themeSetting == 12){
            drawableId = "set1_" + drawableId;
        }

        Context c = ExtendedApplication.getAppContext();
        Resources res = ExtendedApplication.getAppContext().getResources();
        int drawableResId = res.getIdentifier(drawableId, "drawable", c.getPackageName());
        Drawable drawable = res.getDrawable(drawableResId);
        return drawable;
    }

    /**
     * Maps 10 to AppTheme1, 12 to AppTheme3, and 100, 101 and 102 to AppTheme100, AppTheme101 and
     * AppTheme102; any other code falls back to AppTheme3.
     */
    public int getActiveAndroidTheme(){
        int theme = getThemeSetting();

        if(theme == AppSettings.THEME_1_CODE){
            return R.style.AppTheme1;
        }else if(theme == 12){
            return R.style.AppTheme3;
        }else if(theme == AppSettings.THEME_100_CODE){
            return R.style.AppTheme100;
        }else if(theme == AppSettings.THEME_100_CODE + 1){
            return R.style.AppTheme101;
        }else if(theme == AppSettings.THEME_100_CODE + 2){
            return R.style.AppTheme102;
        }
        return R.style.AppTheme3;
    }

    public int getThemeSetting() {
        return AppSettings.getInstance().getThemeSetting();
    }

    /**
     * Themes 10, 100 and 101 use the theme1 watchlist colours, theme 12 uses the theme3 red and
     * green, and the rest use theme1 without the alternate option. With setting 10 it returns the
     * down colour, or the alternate one when useAlternateDownColour is set; any other setting
     * returns the up colour instead.
     */
    public int getDownTextColour(){
        int themeSetting  = getThemeSetting();
        int upDownColourSetting = AppSettings.INSTANCE.getUpDownColourSetting();

        Context c = ExtendedApplication.getAppContext();

        if(themeSetting == AppSettings.THEME_1_CODE || themeSetting == AppSettings.THEME_100_CODE || themeSetting == AppSettings.THEME_100_CODE + 1){
            if(upDownColourSetting == 10){
                if(ExtendedApplication.useAlternateDownColour){
                    return c.getResources().getColor(R.color.theme1_uobo_watchlist_down_text_colour);
                }else{
                    return c.getResources().getColor(R.color.theme1_watchlist_down_text_colour);
                }
            }else{
                return c.getResources().getColor(R.color.theme1_watchlist_up_text_colour);
            }
        }else if (themeSetting == 12){
            if(upDownColourSetting == 10){
                if(ExtendedApplication.useAlternateDownColour){
                    return c.getResources().getColor(R.color.theme1_uobo_watchlist_down_text_colour);
                }else{
                    return c.getResources().getColor(R.color.theme3_general_red_text_colour);
                }
            }else{
                return c.getResources().getColor(R.color.theme3_general_green_text_colour);
            }
        }else{
            if(upDownColourSetting == 10){
                return c.getResources().getColor(R.color.theme1_watchlist_down_text_colour);
            }else{
                return c.getResources().getColor(R.color.theme1_watchlist_up_text_colour);
            }
        }

    }

    /**
     * Mirrors getDownTextColour without the alternate colour: setting 10 gives the theme's up
     * colour, and any other value its down colour. E.g. theme 12 with setting 11 returns
     * theme3_general_red_text_colour.
     */
    public int getUpTextColour(){

        int themeSetting  = getThemeSetting();
        int upDownColourSetting = AppSettings.INSTANCE.getUpDownColourSetting();

        Context c = ExtendedApplication.getAppContext();

        if(themeSetting == AppSettings.THEME_1_CODE || themeSetting == AppSettings.THEME_100_CODE || themeSetting == AppSettings.THEME_100_CODE + 1){
            if(upDownColourSetting == 10){
                return c.getResources().getColor(R.color.theme1_watchlist_up_text_colour);
            }else{
                return c.getResources().getColor(R.color.theme1_watchlist_down_text_colour);
            }
        }else if (themeSetting == 12){
            if(upDownColourSetting == 10){
                return c.getResources().getColor(R.color.theme3_general_green_text_colour);
            }else{
                return c.getResources().getColor(R.color.theme3_general_red_text_colour);
            }
        }else{
            if(upDownColourSetting == 10){
                return c.getResources().getColor(R.color.theme1_watchlist_up_text_colour);
            }else{
                return c.getResources().getColor(R.color.theme1_watchlist_down_text_colour);
            }
        }

    }

    public int getColorById(int id){
        return ExtendedApplication.getAppContext().getResources().getColor(id);
    }

    /**
     * Only theme 10 has its own control colour; every other code resolves to
     * theme3_control_colour.
     */
    public int getControlColor(){

        int themeSetting  = getThemeSetting();
        Context c = ExtendedApplication.getAppContext();

        if(themeSetting == AppSettings.THEME_1_CODE){
            return c.getResources().getColor(R.color.theme1_control_colour);
        }else if(themeSetting == 12){
            return c.getResources().getColor(R.color.theme3_control_colour);
        }
        return c.getResources().getColor(R.color.theme3_control_colour);

    }

    /**
     * Themes 10 and 100 share the theme1 nav header colour; every other code gets theme3's.
     */
    public int getNavHeaderColor(){
        int themeSetting  = getThemeSetting();
        Context c = ExtendedApplication.getAppContext();
        if(themeSetting == AppSettings.THEME_1_CODE || themeSetting == AppSettings.THEME_100_CODE){
            return c.getResources().getColor(R.color.theme1_nav_header_background_colour);
        }else if(themeSetting == 12){
            return c.getResources().getColor(R.color.theme3_nav_header_colour);
        }
        return c.getResources().getColor(R.color.theme3_nav_header_colour);
    }

    /**
     * Returns theme1_general_table_colour_2 for every theme code.
     */
    public int getTableColor(){
        int themeSetting  = getThemeSetting();
        Context c = ExtendedApplication.getAppContext();

        if(themeSetting == AppSettings.THEME_1_CODE){
            return c.getResources().getColor(R.color.theme1_general_table_colour_2);
        }
        return c.getResources().getColor(R.color.theme1_general_table_colour_2);
    }

    /**
     * Theme 10 gets theme1_main_colour; every other code gets theme3_main_colour.
     */
    public int getMainColor(){
        int themeSetting  = getThemeSetting();
        Context c = ExtendedApplication.getAppContext();

        if(themeSetting == AppSettings.THEME_1_CODE){
            return c.getResources().getColor(R.color.theme1_main_colour);
        }else if(themeSetting == 12){
            return c.getResources().getColor(R.color.theme3_main_colour);
        }
        return c.getResources().getColor(R.color.theme3_main_colour);

    }

    /**
     * "B" maps to bidColor, "S" to askColor, and anything else to the control colour; a null side
     * throws, because equals is called on it.
     */
    public int getSideColour(String side){
        Context c = ExtendedApplication.getAppContext();

        if(side.equals("B")){
            return c.getResources().getColor(R.color.bidColor);
        }else if(side.equals("S")) {
            return c.getResources().getColor(R.color.askColor);
        }else{
            return c.getResources().getColor(R.color.theme3_control_colour);
        }
    }

    public static void applyBorderStyle(View view, boolean topLeft, boolean topTop, boolean topRight, boolean bottom, int bgColor_) {

        Drawable background = view.getBackground();
        // only plain colour backgrounds are replaced
        if (background instanceof ColorDrawable) {
            int bgColor = ((ColorDrawable) background).getColor();

            BorderDrawable border = new BorderDrawable();
            // The override applies only when it is zero or positive. Colours with the top alpha
            // bit set, such as opaque 0xFF000000, are negative ints, so they also keep the view's
            // own colour, as -1 does.
            if(bgColor_ >= 0){
                bgColor = bgColor_;
            }

            String message = "applyBorderStyle toHexString : " + bgColor + " " + Integer.toHexString(bgColor);

            border.setFillColor(bgColor);
            border.setBorderSides(topLeft, topTop, topRight, bottom);
            view.setBackgroundDrawable(border);
        }
    }
}
