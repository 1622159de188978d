/*
 * News detail screen variant that builds its own launch intent and applies locale and theme before
 * the parent's creation runs. createIntent formats the news id, replaces a null title with an
 * empty string, and requests a back button and title but no menu in the action bar. onCreate then
 * points the footer's disclaimer link at a language-specific URL. onResume and onPause register
 * and clear this screen as the application's current activity.
 */
package hk.com.lanberel.ui.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.ActivityTracker;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.global.GlobalLogger;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.ui.activity.AYNewsDetailActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;

public class CNNewsDetailActivity extends AYNewsDetailActivity {

	public static Intent createIntent(Context context, String newsID, String newsTitle ) {
		Intent intent = new Intent( context, CNNewsDetailActivity.class );
		
		intent.putExtra( "newsID", NumberFormatter.format(  newsID ) );
		intent.putExtra( "newsTitle", newsTitle == null ? "" : newsTitle );
		
		intent.putExtra( ActionBarFragment.showBackButtonExtraKey, true);
		intent.putExtra( ActionBarFragment.showTitleExtraKey, true);
		intent.putExtra( ActionBarFragment.showMenuExtraKey, false);
		
		return intent;
	}
	
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
		// The window feature, locale and theme are applied before super.onCreate;
		// requestWindowFeature must run before any content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		AppLanguage.getInstance().applyLocale( this );
		super.setTheme( ThemeResources.getInstance().getActiveAndroidTheme() );
		
        GlobalLogger.getAGlobal().log( "ExtendedActivity onCreate called " + CNNewsDetailActivity.class.toString() );
        
        // super.setTheme above skips any setTheme override in this class, while this call goes
        // through it.
        setTheme( ThemeResources.getInstance().getActiveAndroidTheme() );
        
        super.onCreate( savedInstanceState );
        
        try {
			FooterBarFragment footerBarFragment = ((FooterBarFragment)this.getFragmentManager().findFragmentById( R.id.footbarFragment ));
			 
			// The language key is appended directly to the base disclaimer URL. Any failure, such
			// as a missing footer fragment, is printed and does not stop creation.
			footerBarFragment.setDisclaimerURL( ExtendedApplication.disclaimerUrl  + AppLanguage.getInstance().getXMLMessageLanguageKey() );
			
        }  catch( Exception ex ) {
        	ex.printStackTrace();
        }
    }
	
    @Override
    protected void onPause() {
		super.onPause();
		// If the application is not an ActivityTracker, the cast throws and the empty catch
		// ignores it.
		try {
			((ActivityTracker) getApplication()).clearCurrentActivity();
		} catch( Throwable e ) {
			
		}
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		// Pairs with onPause, so the tracker holds this screen only while it is in the foreground.
		try {
			((ActivityTracker) getApplication()).setCurrentActivity(this);
		} catch( Throwable e ) {
			
		}
    }
    
    @Override
    protected int getLayoutResId() {
    	return R.layout.activity_cnnewsdetail;
    }
}
