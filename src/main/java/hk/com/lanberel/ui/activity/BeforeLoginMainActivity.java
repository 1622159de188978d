/*
 * Runs the pre-login screen, in which a left drawer lists the pages and showPage swaps their
 * fragments in one container. Fragments are either hidden and shown or placed through the fragment
 * back stack. Each page fragment is built on first use by createPageFragment and kept by index in
 * pageFragments. currentPageIndex and currentFragment track the page on screen, and pageHistory
 * keeps earlier indexes for the back key. If the user is logged in when the screen is created, a
 * receiver on the app context handles logout, reload, page-jump and expiry-check broadcasts.
 * Creation also queries a server-notice endpoint, and each resume handles a push-launched intent
 * and checks session expiry.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.LanberelAuthenticator.settings.AuthenticatorState;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.navigation.BackInterceptor;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.LeftDrawerAdapter;
import hk.com.lanberel.ui.fragment.AuthDialogHost;
import hk.com.lanberel.ui.fragment.SettingFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BeforeLoginMainActivity extends ExtendedActivity implements
		FragmentHost.FragmentHostListener {
	
	 /**
	  * onDestroy must unregister the same instance that onCreate registered. receiverRegistered
	  * records whether registration happened at all, which is only when logged in at creation.
	  */
	 private BroadcastReceiver receiver = new Receiver();
	 private boolean receiverRegistered;
	    
	    /**
	     * Chooses a branch by the intent's action. Any exception is caught and printed at the end,
	     * so one bad broadcast does not crash the activity. That includes a null action, a missing
	     * extra or a non-numeric page index.
	     */
	    public class Receiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent1) {
				
				if(intent1==null)
					return;
				
				try
				{
					if (intent1.getAction().equals("ForceLogout"))
					{
						String msg = "msgmsg3 : "+ intent1.getAction();
						// The prompt arrives as a serializable extra and is cast to String before
						// going to the app-wide logout dialog.
						String message_prompt = (String)intent1.getSerializableExtra("message_prompt");
						
						ExtendedApplication.getInstance().showForceLogoutDialog(message_prompt);
						
		
					}
					
					else if(intent1.getAction().equals("ForceReload"))
					{
						// A screen created while logged out ignores reload requests.
						if (wasLoggedIn == false) {
							return;
						}
						
						try {
							// The page now on screen is told it appears again so that it can
							// refresh its content.
							Integer newPageIndex = currentPageIndex;
							Fragment newFragment = (Fragment)pageFragments.get(newPageIndex);
							
							
							// The page is either an ExtendedFragment or, when that cast fails, a
							// market-info page (a tab host or a page such as the quote). If it is
							// neither, the outer catch swallows the error.
							try{
								String msg = "ex_willAppear_2 : " + newFragment.getClass().getName();
								((ExtendedFragment)newFragment).notifyAllChildWillAppear();
							}
							catch(Throwable ex){
								((BaseSpiceFragment)newFragment).willAppear();
							}
							
							
							 try{
								 // The foreground activity reloads only when the session manager
								 // asks for it. A failure here is swallowed so that the title
								 // update below still runs.
								 if(SessionManager.getInstance().needsReload()){
									 ((ExtendedActivity)ExtendedApplication.getCurrentActivity()).reload();
								 }
							 }catch(Throwable ex){
								 
							 }
							 
							 // The drawer's logout row then reads the logout text, " - " and the
							 // account code, for example "Logout - 12345". The row is looked up on
							 // the current foreground activity, which need not be this one.
							 if (ExtendedApplication.getInstance().showAccountInLogoutTitle) {
								    StringBuilder sb = new StringBuilder();
								    sb.append(AppLanguage
										.getInstance().getStringResource(
												R.string.leftdrawer_logout_title_text));
								    sb.append(" - ");

									sb.append(SessionManager.getInstance().getClientAccCode());
									String service_str = sb.toString();
									TextView serviceLevelTextView = (TextView)((ExtendedActivity)ExtendedApplication.getCurrentActivity()).findViewById(R.id.logoutTextView);
									serviceLevelTextView.setText(service_str);
									
							 }
						} catch (Throwable ex) {
							
						}
								
								
								
					}
					
					else if(intent1.getAction().equals("fromQuoteToPortfolio"))
					{
						// The page index travels as a string extra. For example "3" leads to
						// showPage(3), while text that is not a number throws into the outer
						// catch.
						Integer portfolioPage = Integer.parseInt(intent1.getStringExtra("portfolioPage"));
						showPage(portfolioPage);	
						
					}
					
					else if(intent1.getAction().equals("fromQuoteToProduct"))
					{
						Integer productPage = Integer.parseInt(intent1.getStringExtra("fromQuoteToProduct"));
						showPage(productPage);	
							
					}
					
					else if(intent1.getAction().equals("QuotePriceToFragment"))
					{
						Integer position = Integer.parseInt(intent1.getStringExtra("position"));
						showPage(position);	
							
					}
					
					else if(intent1.getAction().equals("refreshExpireTime"))
					{
						
						// The expiry check runs only while the app-wide switch is on, as it does
						// from onResume.
						if(ExtendedApplication.sessionExpiryCheckEnabled){
							
							checkSessionExpiry();
						}
						
					}
				}
				catch(Throwable ex){
					ex.printStackTrace();
				}		
				
					
		
			}
	    	
	    }
	    
	
    @Override
    public int getLayoutResourceId(){
        return R.layout.activity_before_login_main;
    }
    
    /**
     * The fragment now in the container, or null before the first page. onKeyDown also casts it to
     * a back interceptor.
     */
    Fragment currentFragment = null;
    protected int getDefaultActivePageIndex(){
        return 0;
    }
    /**
     * -1 means no page has been shown yet. While it is -1, onBeforePageChange adds nothing to
     * history and showPage never takes its same-page shortcut.
     */
    private int currentPageIndex = -1;
    /**
     * Stays null until initPages first runs. Its being null is the only thing that makes initPages
     * clear old fragments and show the default page.
     */
    private HashMap<Integer, Fragment> pageFragments = null;
    
    // Use of Back Stack for Backward / Forward History
    // Can be overridden to true; otherwise the Custom Backward / Forward History is used
    protected boolean useBackStack = false;
    
    // Switch for using Custom Backward / Forward History
    // Can be override by child class
    protected boolean recordPageHistory = true;
    
    /**
     * Set by onKeyDown so that the page change it starts is not pushed back onto history.
     * onBeforePageChange clears it after one use.
     */
    protected boolean skipHistoryRecord = false;
	/**
	 * Captured once in onCreate. The ForceReload branch does nothing while it is false.
	 */
	public boolean wasLoggedIn = false;
    
    // Page Stack - Contain the History of Fragments Index
    private ArrayList<Integer> pageHistory = new ArrayList<Integer>();

    
    /**
     * Compares the current time with the session's expiry time, both in milliseconds, and only
     * when logged in. For example, now 1000 and expiry 900 shows the logout dialog after a 500 ms
     * delay on the main thread. Equal values show nothing.
     */
    private void checkSessionExpiry() {
    	
		if (SessionManager.getInstance().isLoggedIn()
				) {
			
			try{
				final String message = ExtendedApplication.getAppContext().getResources().getString(R.string.message_session_timeout);
				long time = System.currentTimeMillis();
				final long expire_time = SessionManager.getInstance().getExpire_time();
				String msg = "onResume:expirycheck " + time + " and " + expire_time;
				if (time > expire_time) {
					
					
						AppUtils.runOnMainThreadDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	
				        		ExtendedApplication.getInstance().showForceLogoutDialog(message);
				            }
				        }, 500L);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}
    }
    /**
     * On the first call, removes fragments tagged "page_0".."page_n-1" that survive from an
     * earlier instance and pops the back stack, then shows the default page. Later calls come
     * through onAfterPageChange after each page change, so they skip that setup and only run the
     * ads part.
     */
    protected void initPages(){
    	
        if(this.pageFragments == null){
        	
            try{

                FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
                // The drawer adapter here has two rows, so the tags checked are "page_0" and
                // "page_1".
                int numPage = getLeftDrawerListViewAdapter().getCount();
                for(int i = 0; i < numPage; i++){
                    Fragment existingFragment = getFragmentManager().findFragmentByTag("page_"+i);
                    if(existingFragment != null)
                        fTransaction.remove(existingFragment);
                }
                fTransaction.commit();
                
                FragmentManager fManager = getFragmentManager();
                int count = fManager.getBackStackEntryCount();
                // One pop is queued for each back-stack entry counted before the loop.
                for(int i = 0; i < count; i++){
                    fManager.popBackStack();
                }
            }
            catch(Throwable ex){
                ex.printStackTrace();
            }
            // The map must exist before showPage, which reads and fills it.
            this.pageFragments = new HashMap<Integer, Fragment>();
            String msg = "getDefaultActivePageIndex = " + getDefaultActivePageIndex();

            showPage(getDefaultActivePageIndex());
            
            // Clears the app-wide reload flag now that the pages are built fresh.
            ExtendedApplication.pagesNeedReload = false;
            
        }
    
    	if (ExtendedApplication.getShowADs())
		{	
			// The help dialog is posted on this thread's Handler. The delay is given in seconds,
			// so a value of 3 means 3000 ms.
			ExtendedApplication.pendingAds = false;
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {
		        	showHelpDialog();
		        }
		    }, ExtendedApplication.adDelaySeconds*1000);
		}

    }

	/* Show ads dialog*/
	public void showHelpDialog() {

		// The ad page URL is the locale's base URL followed by app id, device id and model
		// parameters. A locale other than the three checked leaves the URL empty.
		String temp = "";
		String temp2 = "&app_id=" + getPackageName() + "&device_id=" + DeviceInfo.getDeviceId() + "&model=" + DeviceInfo.getModel();
		String url = "";
		if (AppLanguage.getInstance().getWebserviceLocale().equals("eng")){
			temp = ExtendedApplication.adUrlEnglish + temp2;
		}
		else if(AppLanguage.getInstance().getWebserviceLocale().equals("big5")){
			temp = ExtendedApplication.adUrlTraditionalChinese + temp2;
		}
		else if(AppLanguage.getInstance().getWebserviceLocale().equals("gb")){
			temp = ExtendedApplication.adUrlSimplifiedChinese + temp2;
		}

		url = temp;

		// The dialog has no title and cannot be cancelled, so only its button closes it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.help_dialog);
		
		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
		// if button is clicked, close the custom dialog


		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Full-screen sizing is copied from the dialog window's own attributes and applied at the
		// end, after show().
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;


		WebView myWebView = (WebView) dialog.findViewById(R.id.webView_dialog);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// http and https links are loaded inside the same WebView instead of opening another app.
		myWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        if (url.startsWith("http:") || url.startsWith("https:")) {
		            view.loadUrl(url);
		            return false;
		        }
		        return false;
		    }
		});

		dialogButton.setVisibility(View.VISIBLE);





			// The page loads only when the stored language code is 1, 2 or 3. The same URL is used
			// in each case, since the locale was already chosen above.
			if(AuthenticatorState.getInstance().getLanguage(getApplicationContext())==2)
		{
			myWebView.loadUrl(url);

		}
		else if(AuthenticatorState.getInstance().getLanguage(getApplicationContext())==3) {
			myWebView.loadUrl(url);

		}
		else if(AuthenticatorState.getInstance().getLanguage(getApplicationContext())==1) {
			myWebView.loadUrl(url);

		}
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});






		dialog.show();

		dialog.getWindow().setAttributes(lp);	
		
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	

        // The language is reloaded first, before the base class sets up the screen.
        AppLanguage.getInstance().reloadLanguage();
        
        
        super.onCreate(savedInstanceState);
        
        try{
        // If the session lookup fails, wasLoggedIn stays false and ForceReload is then ignored.
        wasLoggedIn = SessionManager.getInstance().isLoggedIn();
        }catch(Throwable ex){
            
            
        }
        System.gc();
        
        // The left drawer lists the pages; a tapped row opens its page.
        ListView leftDrawerList = (ListView) findViewById(R.id.leftDrawerList);
        if (leftDrawerList != null) {
            leftDrawerList.setAdapter(getLeftDrawerListViewAdapter());
            leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showPage(position);
                }
            });
        }

        // The drawer's logout row, while logged in: the server is told, then the login screen
        // opens on a new task.
        TextView logoutTextView = (TextView) findViewById(R.id.logoutTextView);
        // The logout row gets its text and action only while logged in. The action logs out, then
        // goes home.
        if (logoutTextView != null && SessionManager.getInstance().isLoggedIn()) {
            logoutTextView.setText(R.string.leftdrawer_logout_title_text);
            logoutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionManager.getInstance().logout();
                    ExtendedApplication.getInstance().navigateToHome();
                }
            });
        }

        // initPages runs after the drawer gets its adapter, because onAfterPageChange marks the
        // selected row through that adapter.
        initPages();
       
        
        // Set the onBackStatckChange handler

        if(useBackStack){
            // In back-stack mode a pop changes the shown fragment outside showPage. The current
            // fragment and index are therefore recovered by matching the container's fragment
            // against the cached pages.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    FragmentManager fManager = getFragmentManager();
                    if(fManager != null){
                        Fragment fragment = fManager.findFragmentById(R.id.fragmentContainerLayout);
                        currentFragment = fragment;
                        HashMap<Integer, Fragment> map = pageFragments;
                        for(Map.Entry<Integer, Fragment> e : map.entrySet()){
                            if(e.getValue() == fragment){
                                currentPageIndex = e.getKey();
                            }
                        }
                    }
                }
            });
        }
        
        
        // The broadcasts handled above are received only if the user was logged in when this
        // screen was created.
        if (SessionManager.getInstance().isLoggedIn()){
        	
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("ForceLogout");
            intentFilter.addAction("ForceReload");
            intentFilter.addAction("fromQuoteToPortfolio");
            intentFilter.addAction("fromQuoteToProduct");
            intentFilter.addAction("QuotePriceToFragment");
            intentFilter.addAction("refreshExpireTime");

            // From Android 13 the export flag is passed; before that the app's signature
            // permission is asked of the sender. Either limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppUtils.getGlobalContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppUtils.getGlobalContext().registerReceiver(receiver, intentFilter,
                        AppUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            // Lets onDestroy know there is something to unregister.
            receiverRegistered = true;
        }
        
        checkServerNotice();

    }
    /**
     * Builds a GET URL from the environment's notice base URL plus app id, version, language code,
     * device id, model and request time in seconds. req_key is a hash of the request time joined
     * with a fixed salt for the environment. A reply whose code is "11000" shows its msg in a
     * dialog with its target_url, and network failures are ignored.
     */
    public void checkServerNotice(){
 		// Check Server Notice
         	 long req_time = System.currentTimeMillis()/1000;	
          
    		 String lang = "";
    		
             // The web-service locale maps to a short code, "eng" to "en", "big5" to "tc" and "gb"
             // to "sc". Any other locale sends an empty lang.
             if(AppLanguage.getInstance().getWebserviceLocale().equals("eng"))
                 lang = "en";
             else if(AppLanguage.getInstance().getWebserviceLocale().equals("big5"))
                 lang = "tc";
             else if(AppLanguage.getInstance().getWebserviceLocale().equals("gb"))
                 lang = "sc";
             
             String param = "";
             
             param += "&app_id=" + getPackageName().toString() + "&version="+ DeviceInfo.getAppVersion() + "&lang=" + lang + "&device_id=" + DeviceInfo.getDeviceId() + "&model="+DeviceInfo.getModel()+"&req_time="+req_time;
             String string="";
             if(ExtendedApplication.p_build_environment.equals(ExtendedApplication.BuildEnvironment.PRODUCTION)){
            string = ExtendedApplication.serverNoticeProductionUrl + param;
            string+="&req_key="+NumberFormatter.hash(""+req_time+"<REQ_KEY_SALT_PRODUCTION>");
             }else {
            	 string = ExtendedApplication.serverNoticeTestUrl + param;
                 string+="&req_key="+NumberFormatter.hash(""+req_time+"<REQ_KEY_SALT>");
            	 
             }
             
             
            try {
				HttpClient.getInstance().get(string, new Callback() {
				    @Override public void onFailure(Call call, IOException e) {
				    }

				    @Override public void onResponse(Call call, Response response) throws IOException {
				        try {
				            // A non-2xx reply closes the body and throws into the catch below, so
				            // no dialog appears.
				            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
				            
				            String raw_string = response.body().string().toString();
				            
				            JSONObject jsonObj = new JSONObject(raw_string);
						
							if(jsonObj.getString("code").equals("11000")) {
								// This callback may run off the main thread, which is why
								// showMessageDialog posts the dialog to the UI thread itself.
								showMessageDialog(jsonObj.getString("msg"), jsonObj.getString("target_url"));
							}
				        }
				        catch (Exception ex) {
				            ex.printStackTrace();
				        }
				    }
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

    }

	@Override
	public void onFragmentAttached(Fragment fragment) {
	}

	@Override
	public boolean handleEvent(int type, int eventId, Object eventObject) {
		// Returning false reports that no host event is handled here.
		return false;
	}

	@Override
	public void initContent(Bundle state) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    return true;
	}
	
	/**
	 * At the task root, Back tries three things in order: the current fragment's own back
	 * handling, then a step back through pageHistory, then the back stack or a quit prompt. A
	 * failed cast to BackInterceptor is caught and simply moves on to the next step.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            if ( (keyCode == KeyEvent.KEYCODE_BACK) && (this.isTaskRoot()) ) {
                boolean handled = ((BackInterceptor)currentFragment).handleBackPressed();
                if(handled)
                    return true;
            }
        } catch (Throwable e) {}
        
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.isTaskRoot()) && recordPageHistory){
                if(pageHistory.size() > 0){
                    skipHistoryRecord = true;
                    // For example, opening page 0 records nothing and moving to page 1 makes
                    // history [0]. Back then removes 0 and shows page 0 without recording, leaving
                    // history empty, so the next Back reaches the quit prompt.
                    Integer prevPageIndex = pageHistory.remove(pageHistory.size() - 1);
                    showPage(prevPageIndex);
                    return true;
                }   
            }
        } catch (Throwable e) {}
        

        if(useBackStack){
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.isTaskRoot())){
            	
                FragmentManager fragmentManager = getFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                // With more than one back-stack entry, the default handling pops one entry and no
                // prompt is shown.
                if(1 < count){
                    return super.onKeyDown(keyCode, event);
                }
                
                final BeforeLoginMainActivity activity = this;
                new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.alert_really_quit)
                .setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming logs out first and then closes this screen.
                        SessionManager.getInstance().logout();
      
                        activity.finish();                  
                        
                    }
                })
                .setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
                return true;
            }
        }
        else{
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.isTaskRoot())){
                final BeforeLoginMainActivity activity = this;
                new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.alert_really_quit)
                .setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        SessionManager.getInstance().logout();
                        
                        activity.finish();                  

                    }
                })
                .setNegativeButton(R.string.alert_cancel_title, null)
                .show();
                return true;
            }
        }
        // Other keys, and Back when this activity is not the task root, get default handling.
        return super.onKeyDown(keyCode, event);
    
	}
	
	
	

	
	@Override
	protected void onDestroy() {
		// A closed screen stops answering the broadcasts, so a page opens once, in the screen in
		// front.
		if (receiverRegistered) {
			// The flag is cleared before unregistering, so a repeated call would not unregister
			// twice.
			receiverRegistered = false;
			AppUtils.getGlobalContext().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // The new intent is stored so that onResume, which calls handleExternalIntent(null), reads
	    // the newest intent.
	    setIntent(intent);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	 
	@Override
	protected void onResume() {
		super.onResume();

		
		this.handleExternalIntent(null);
		
		if (ExtendedApplication.sessionExpiryCheckEnabled) {
			checkSessionExpiry();
		}

	}
    /**
     * A new adapter is built on each call. Its row order must match createPageFragment: row 0 is
     * login and row 1 is settings.
     */
    public LeftDrawerAdapter getLeftDrawerListViewAdapter(){
        LeftDrawerAdapter adapter = new LeftDrawerAdapter();
        adapter.addIconItem(getString(R.string.leftdrawer_login_title_text), "left_drawer_login")
               .addIconItem(getString(R.string.leftdrawer_setting_title_text), "left_drawer_setting")
              ;
        
        return adapter;
    }
    
    /**
     * Records the page being left unless a back step set skipHistoryRecord or recording is off.
     * With no page shown yet (-1), nothing is added.
     */
    protected void onBeforePageChange(int nextPage){
        
        NumberFormatter.isLogEnabled();
        String msg = "----------beforeGoToPage " + currentPageIndex + " " + nextPage;
        if(skipHistoryRecord){
            skipHistoryRecord = false;
            return;
        }
        
        if(!recordPageHistory)
            return;
        if(currentPageIndex != -1){
            pageHistory.add(Integer.valueOf(currentPageIndex));
        }
    }
    
    /**
     * Indexes the drawer adapter does not define get null, and showPage caches and uses that null.
     */
    protected Fragment createPageFragment(int pageIndex){
        switch(pageIndex){
            case 0:
                return new AuthDialogHost();
            case 1:
                return new SettingFragment();
            default:
                return null;
        }
    }
    
    /**
     * Highlights the drawer row for the new page, then calls initPages, which after the first
     * build only reschedules the ads dialog.
     */
    protected void onAfterPageChange(int nextPage){
        NumberFormatter.isLogEnabled();
        String msg = "----------afterGoToPage " + currentPageIndex + " " + nextPage;
        
        ListView listView = (ListView)findViewById(R.id.leftDrawerList);
        if(listView != null){
            LeftDrawerAdapter adapter = (LeftDrawerAdapter)listView.getAdapter();
            if(adapter != null){
                adapter.setSelectedPosition(nextPage);
            }
        }
        
        initPages();
    }
    
    /**
     * Closes the drawer, then returns early when the page is already shown, only running the
     * after-hook. Otherwise it looks up or creates the page fragment, records history, and hides
     * the old fragment before showing or adding the new one. In back-stack mode it replaces the
     * container's fragment and pushes an entry instead. The current index and fragment are updated
     * before onAfterPageChange runs.
     */
    public void showPage(int pageIndex){
    	
    	
        closeLeftDrawer();
    	
    	// Page 4 opens the quote activity instead of a fragment, when the app-wide flag is set and
    	// the user is logged in.
    	if(ExtendedApplication.quotePageOpensActivity&&pageIndex==4&&SessionManager.getInstance().isLoggedIn())
    	{
    		QuotePriceActivity.openQuote(ExtendedApplication.getCurrentActivity(),"","","","");
    		return;
    	}
        
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        
        if(currentPageIndex == pageIndex){
            onAfterPageChange(pageIndex);
            return;
        }
        
        Integer newPageIndex = Integer.valueOf(pageIndex);
        Fragment newFragment = (Fragment)pageFragments.get(newPageIndex);


        boolean isFragmentExistInLayout = true;
        if(newFragment == null){
            newFragment = createPageFragment(pageIndex);
            

            // A newly created fragment is found in the layout only if the cache already held that
            // same object under another index. Otherwise it is added below.
            isFragmentExistInLayout = pageFragments.values().contains(newFragment);
            pageFragments.put(newPageIndex, newFragment);
        }

        // History is recorded before the same-fragment check, so reaching an already-shown
        // fragment under another index still records the old index.
        onBeforePageChange(pageIndex);

        if(currentFragment == newFragment){
            onAfterPageChange(pageIndex);
            return;
        }
        
        if(!useBackStack){
            // Hide the Current Fragment
            if(currentFragment != null){
                try{
                    ((ExtendedFragment)currentFragment).hideChildFragments(fTransaction);
                }
                catch(Throwable ex){
                    ex.printStackTrace();
                }

                // The hide is committed in its own transaction, and a fresh one is started for
                // showing or adding the new page.
                fTransaction.hide(currentFragment);
                fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);        
                fTransaction.commit();
                
                fTransaction = fragmentManager.beginTransaction();
                try{
                	String msg = "ex_willHidden_3 : " + currentFragment.getClass().toString();
                	
                    ((ExtendedFragment)currentFragment).notifyAllChildWillHidden();
                }
                catch(Throwable ex){
                    ((BaseSpiceFragment)currentFragment).willHide();
                }
            }

            // Show possible previous added Fragment
            if(isFragmentExistInLayout){
                // A fragment kept from an earlier visit is shown again along with its children and
                // told it appears. The cast fallback mirrors the one in the receiver.
                fTransaction.show(newFragment);
                
                try{
                    ((ExtendedFragment)newFragment).showChildFragments(fTransaction);
                }
                catch(Throwable ex){
                    ex.printStackTrace();
                }
                
                try{
                	String msg = "ex_willAppear_3 : " + newFragment.getClass().toString();
                	
                    ((ExtendedFragment)newFragment).notifyAllChildWillAppear();
                }
                catch(Throwable ex){
                    ((BaseSpiceFragment)newFragment).willAppear();
                }
            }
            else{
                // Add the fragment that is not in the layout yet
                String msg = "pauseresume add : " + newFragment.getClass().toString();
                fTransaction.add(R.id.fragmentContainerLayout, newFragment, "page_"+pageIndex);
                // A market-info page, which has no resume hook for this, is told it appears once
                // added, as a page shown again is.
                if (newFragment instanceof BaseSpiceFragment) {
                    final BaseSpiceFragment addedPage = (BaseSpiceFragment) newFragment;
                    // The willAppear call runs only once the add has been committed, so the page
                    // is attached when it is told it appears.
                    fTransaction.runOnCommit(new Runnable() {
                        @Override
                        public void run() {
                            addedPage.willAppear();
                        }
                    });
                }
            }
        }
        
        fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // currentFragment is set before the commit, so the back-stack listener and onKeyDown see
        // the new page.
        currentFragment = newFragment;
        
        if(useBackStack){
            // In back-stack mode the page replaces whatever is in the container, and each change
            // pushes an unnamed entry that Back can pop.
            fTransaction.replace(R.id.fragmentContainerLayout, newFragment, "page_"+pageIndex);
            fTransaction.addToBackStack("");    
        }

        fTransaction.commit();
        // The index is updated only after commit, so onBeforePageChange above still read the
        // previous page.
        currentPageIndex = pageIndex;
        onAfterPageChange(pageIndex);
    }

	/**
	 * May be called from a network thread, so the builder is prepared here and the dialog is
	 * created and shown on the UI thread. Pressing OK closes this screen and opens the given URL
	 * with ACTION_VIEW.
	 */
	public void showMessageDialog(String message, String url) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(BeforeLoginMainActivity.this, ExtendedApplication.getInstance().getDialogTheme());
		dialog.setMessage(message);


		dialog.setCancelable(false);

		dialog.setPositiveButton(R.string.alert_ok_title, new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(url));
						startActivity(browserIntent);
					}
				});

		final AlertDialog.Builder finalDialog = dialog;
		BeforeLoginMainActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				finalDialog.create().show();

			}
		});
	}

    /**
     * A null argument means the activity's current intent. Only an intent whose fromPath extra
     * equals the value checked below is handled, and its type comes from the "type" field of the
     * customData JSON. When logged in, type "11" opens the order journal row and "14" opens the
     * price alert row. When logged out, any type opens the login row.
     */
    public void handleExternalIntent(Intent intent){
    	
    	if(intent==null)
    		intent = this.getIntent();
    	
    		try {
			
    	if(intent.getExtras() != null) {
    		
    		if(intent.getStringExtra("fromPath")!=null) {
    			if(intent.getStringExtra("fromPath").equals("xinge")) {
    				// Handled once: onResume passes the same intent again.
    				intent.removeExtra("fromPath");
    				String typeTemp = null;
    				try{
    					if(intent.hasExtra("customData")) {
    						JSONObject customData = new JSONObject(intent.getStringExtra("customData"));
	    					
	        					if(customData.has("type")) {
	        						typeTemp = customData.getString("type");
	        					}
	        					if(customData.has("client_acc_code")) {
	        						customData.getString("client_acc_code ");
	        					}
	        					if(customData.has("user_code")) {
	        						customData.getString("user_code");
	        					}
    					}
    				} catch(Throwable t) {
    					t.printStackTrace();
    				}
    				
    				// Without a type, for example when customData is missing or is not valid JSON,
    				// no page is opened.
    				if(typeTemp == null) {
    					return;
    				}
    				
    				// Opening a page by clicking the drawer row runs the drawer's item listener,
    				// which calls showPage(position).
    				ListView listview = (ListView)findViewById(R.id.leftDrawerList);
    				LeftDrawerAdapter listAdpater = (LeftDrawerAdapter)listview.getAdapter();
    				int position;
    				
        			if(SessionManager.getInstance().isLoggedIn()) {
        				switch(typeTemp) {
        				case "11":
        					// Rows are found by their displayed title, so the lookup depends on
        					// the adapter holding a row with that text.
        					position = listAdpater.indexOfTitle(getString(R.string.leftdrawer_orderjournal_title_text));
        					listview.performItemClick(listview, position, listview.getItemIdAtPosition(position));
        					break;
        				case "14": // Price Alert xinge push message case
        					position = listAdpater.indexOfTitle(getString(R.string.leftdrawer_price_alert_title_text));
        					listview.performItemClick(listview, position, listview.getItemIdAtPosition(position));
        					break;
        				}
        			} else {
                        // Not logged in: any push type opens the login page
                        position = listAdpater.indexOfTitle(getString(R.string.leftdrawer_login_title_text));
                        listview.performItemClick(listview, position, listview.getItemIdAtPosition(position));
        			}
    			
    			}
    		}
    		
    	}
    		} catch (Exception e) {
				e.printStackTrace();
			}
    }


}
