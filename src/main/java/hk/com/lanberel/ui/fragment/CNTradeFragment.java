/*
 * Shows a trading account screen built from a portfolio table, an asset summary, an account-code
 * header, a footer with a refresh countdown, and buttons that open other trade screens. When told
 * it will appear, it registers itself as the session callback and requests the portfolio.
 * onResponse2 then fills the header and footer, restarts the auto-refresh timer and pushes the
 * response into both child fragments. The timer's onFinish requests the portfolio again, so the
 * cycle repeats until notifyAllChildWillHidden unregisters the callback and cancels the timer. The
 * views and child fragments that the response path uses are only assigned in onActivityCreated.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeDepositActivity;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.activity.CNTradeIPOActivity;
import hk.com.lanberel.ui.activity.CNTradeStatementActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.logout_log_enq_response;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.Arrays;

public class CNTradeFragment extends ExtendedFragment implements ConnectionListener
{
  protected Button backButton;
  protected RelativeLayout cnTradeButton;
  protected RelativeLayout hkTradeButton;
  protected RelativeLayout usTradeButton;
  protected PortfolioFragment infoTableFragment;
  protected PortfolioSummaryFragment assetFragment;
  protected TextView accountCodeView;
  protected TextView titleView;
  protected TextView footerView;
  protected RelativeLayout depositWithdrawalButton;
  protected RelativeLayout passwordButton;
  protected RelativeLayout ipoButton;
  /**
   * Latest portfolio received in onResponse2; updatePortfolioViews reads it, so it must be set
   * before that method runs.
   */
  protected portfolio_response portfolioResponse;
  /**
   * Footer text captured when the countdown starts. It is reused on every tick so the countdown
   * suffix does not pile up.
   */
  private String lastUpdatedText;
  /**
   * Current countdown. It is replaced on each portfolio response and cancelled first, so only one
   * runs at a time.
   */
  private CountDownTimer refreshTimer;
  
  private void showFragments()
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // replace rather than add keeps a single instance in each container, even though this runs
    // again after every portfolio response.
    ft.replace(R.id.fragmentInfoTable, this.infoTableFragment);
    ft.replace(R.id.assetLayout, this.assetFragment);
    ft.commit();
  }
  
  public void openTradeDetail(int tab)
  {
    // The chosen tab goes both into the global selection and into the "initTab" extra. The shared
    // OrderInfo product and conditions are cleared so the detail screen opens without leftover
    // order state.
    ExtendedApplication.selectedTradeTab = tab;
    hk.com.lanberel.ui.quote.OrderInfo.getInstance().clearProduct();
    hk.com.lanberel.ui.quote.OrderInfo.getInstance().clearConditions();
    
    Intent intent = new Intent(getActivity(), CNTradeDetailActivity.class);
    intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
    intent.putExtra(CNActionBarFragment.EXTRA_SHOW_TABBAR, false);
    intent.putExtra("initTab", tab);
    startActivity(intent);
  }
  
  @Override
  public void notifyAllChildWillAppear()
  {
    resetDisplayFlags();
    this.titleView.setText(R.string.CN_Tabbar_item_1_sp_title_text);
    // After this, portfolio data comes back through onResponse2.
    SessionManager.getInstance().setCallback(this);
    ApiClient.getInstance().requestPortfolio();
  }
  
  @Override
  public void notifyAllChildWillHidden()
  {
    // Clearing the callback stops onResponse2 from updating this screen. Cancelling the timer
    // stops onFinish from issuing further portfolio requests.
    SessionManager.getInstance().setCallback(null);
    if (this.refreshTimer != null) {
      this.refreshTimer.cancel();
    }
  }
  
  public void updatePortfolioViews()
  {
    this.infoTableFragment.loadPortfolio(this.portfolioResponse);
    this.infoTableFragment.hideFooter();
    this.assetFragment.updatePortfolio(this.portfolioResponse);
    showFragments();
  }
  
  public void resetDisplayFlags()
  {
    ExtendedApplication.selectedTradeTab = 10;
    ExtendedApplication.hkTradeEnabled = 1;
    ExtendedApplication.usTradeEnabled = 1;
    ExtendedApplication.cnTradeEnabled = 1;
  }
  
  public void startAutoRefresh()
  {
    // At this point the footer holds the portfolio's last-updated text, set just before in
    // onResponse2.
    this.lastUpdatedText = this.footerView.getText().toString();
    if (SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() > 0) {
      // The interval is in milliseconds and has 100 ms added so that the first tick shows the full
      // number of seconds. Example: an interval of 30000 gives a 30100 ms timer, and the first
      // tick shows 30100/1000 = 30.
      this.refreshTimer = new CountDownTimer(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() + 100, 1000L)
      {
        @Override
        public void onFinish()
        {
          // The footer changes only when the app is in the foreground and the fragment is
          // attached. The portfolio request below is sent in every case, and its response starts a
          // fresh timer.
          if (ExtendedApplication.getApp().foreground && CNTradeFragment.this.getActivity() != null) {
            CNTradeFragment.this.footerView.setText(CNTradeFragment.this.lastUpdatedText + CNTradeFragment.this.getActivity().getResources().getString(R.string.footer_reloading_text));
          }
          ApiClient.getInstance().requestPortfolio();
        }
        
        @Override
        public void onTick(long millisUntilFinished)
        {
          AppSettings.getInstance();
          if (ExtendedApplication.getApp().foreground)
          {
            if (CNTradeFragment.this.getActivity() != null) {
              CNTradeFragment.this.footerView.setText(CNTradeFragment.this.getActivity().getResources().getString(R.string.footer_lastupdated_text) + CNTradeFragment.this.lastUpdatedText + CNTradeFragment.this.getActivity().getResources().getString(R.string.footer_reloadin_text) + " " + millisUntilFinished / 1000L);
            }
          }
          else {
            // In the background the footer falls back to the plain captured text with no
            // countdown.
            CNTradeFragment.this.footerView.setText(CNTradeFragment.this.lastUpdatedText);
          }
        }
      }.start();
    } else if (getActivity() != null) {
      // With an interval of zero or less, no timer is created and the footer shows a static
      // last-updated line.
      this.footerView.setText(getActivity().getResources().getString(R.string.footer_lastupdated_text) + " " + this.lastUpdatedText);
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    
    this.infoTableFragment = PortfolioFragment.newInstance("");
    this.assetFragment = new PortfolioSummaryFragment();
    
    this.backButton = ((Button)getView().findViewById(R.id.backButton));
    this.cnTradeButton = ((RelativeLayout)getView().findViewById(R.id.cnTradeButton));
    this.hkTradeButton = ((RelativeLayout)getView().findViewById(R.id.hkTradeButton));
    this.usTradeButton = ((RelativeLayout)getView().findViewById(R.id.usTradeButton));
    // All three market buttons start GONE (8). Each is switched to VISIBLE (0) only when its
    // exchange code appears in availableExchanges, and the CN button accepts either of two codes.
    this.cnTradeButton.setVisibility(8);
    this.usTradeButton.setVisibility(8);
    this.hkTradeButton.setVisibility(8);
    if (Arrays.asList(ExtendedApplication.availableExchanges).contains("HKEX")) {
      this.hkTradeButton.setVisibility(0);
    }
    if ((Arrays.asList(ExtendedApplication.availableExchanges).contains("SHA")) || (Arrays.asList(ExtendedApplication.availableExchanges).contains("OTHER"))) {
      this.cnTradeButton.setVisibility(0);
    }
    if (Arrays.asList(ExtendedApplication.availableExchanges).contains("US")) {
      this.usTradeButton.setVisibility(0);
    }
    this.backButton.setOnClickListener(new android.view.View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ((ExtendedActivity)CNTradeFragment.this.getActivity()).closeActivity();
        // Closing the activity goes together with a main-page request, so the previous screen gets
        // fresh data.
        ApiClient.getInstance().requestMainPage();
      }
    });
    // The flag changes which tab index each button opens. Swapped gives HK=0, US=1, CN=2;
    // otherwise CN=0, HK=1, US=2.
    if (ExtendedApplication.swapTradeButtons)
    {
      this.hkTradeButton.setOnClickListener(new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CNTradeFragment.this.openTradeDetail(0);
        }
      });
      this.usTradeButton.setOnClickListener(new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CNTradeFragment.this.openTradeDetail(1);
        }
      });
      this.cnTradeButton.setOnClickListener(new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CNTradeFragment.this.openTradeDetail(2);
        }
      });
    }
    else
    {
      this.cnTradeButton.setOnClickListener(new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CNTradeFragment.this.openTradeDetail(0);
        }
      });
      this.hkTradeButton.setOnClickListener(new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CNTradeFragment.this.openTradeDetail(1);
        }
      });
      this.usTradeButton.setOnClickListener(new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CNTradeFragment.this.openTradeDetail(2);
        }
      });
    }
    this.accountCodeView = ((TextView)getView().findViewById(R.id.textView3));
    this.titleView = ((TextView)getView().findViewById(R.id.textView2));
    this.footerView = ((TextView)getView().findViewById(R.id.footerTextView));
    this.depositWithdrawalButton = ((RelativeLayout)getView().findViewById(R.id.depositWithdrawalButton));
    this.passwordButton = ((RelativeLayout)getView().findViewById(R.id.passwordButton));
    this.ipoButton = ((RelativeLayout)getView().findViewById(R.id.IPOButton));
    
    showFragments();
    // The three cases exclude each other in this order. hideAllTradeButtons hides three buttons,
    // one specific package name hides only deposit/withdrawal, and hideIpoButton hides
    // deposit/withdrawal and IPO. Click listeners are attached below in every case.
    if (ExtendedApplication.hideAllTradeButtons)
    {
      this.depositWithdrawalButton.setVisibility(8);
      this.passwordButton.setVisibility(8);
      this.ipoButton.setVisibility(8);
    }
    else if (getActivity().getPackageName().toString().equals("hk.com.lanberel.cysisl.trade.prod"))
    {
      this.depositWithdrawalButton.setVisibility(8);
    }
    else if (ExtendedApplication.hideIpoButton)
    {
      this.depositWithdrawalButton.setVisibility(8);
      this.ipoButton.setVisibility(8);
    }
    this.depositWithdrawalButton.setOnClickListener(new android.view.View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        Intent intent = new Intent(CNTradeFragment.this.getActivity(), CNTradeDepositActivity.class);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_TABBAR, false);
        CNTradeFragment.this.startActivity(intent);
      }
    });
    this.passwordButton.setOnClickListener(new android.view.View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        // Opens the statement screen, and only while the session is logged in; otherwise the click
        // does nothing.
        if (SessionManager.getInstance().isLoggedIn())
        {
          Intent intent = new Intent(CNTradeFragment.this.getActivity(), CNTradeStatementActivity.class);
          intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
          intent.putExtra(CNActionBarFragment.EXTRA_SHOW_TABBAR, false);
          CNTradeFragment.this.startActivity(intent);
        }
      }
    });
    this.ipoButton.setOnClickListener(new android.view.View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        Intent intent = new Intent(CNTradeFragment.this.getActivity(), CNTradeIPOActivity.class);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_TABBAR, false);
        CNTradeFragment.this.startActivity(intent);
      }
    });
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.view_cn_trade, container, false);
    return view;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    getArguments();
  }
  
  @Override
  public void initContent(Bundle savedInstanceState)
  {
    getActivity();
  }
  
  @Override
  public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int progress)
  {
    // A logout-log response clears the app token. Any other type except portfolio_response is
    // ignored.
    if ((response != null) && ((response instanceof logout_log_enq_response))) {
      ExtendedApplication.getApp().setToken(null);
    }
    if ((response != null) && ((response instanceof portfolio_response)))
    {
      this.portfolioResponse = ((portfolio_response)response);
      // The account-code suffix string depends on whether the session has the HKEX exchange
      // enabled.
      if (SessionManager.getInstance().isExchangeEnabled("HKEX"))
      {
        String accountCode = String.format("%s (%s)", new Object[] { this.portfolioResponse.client_acc_code, getString(R.string.hkex_nominal) });
        this.accountCodeView.setText(accountCode);
      }
      else
      {
        String accountCode = String.format("%s (%s)", new Object[] { this.portfolioResponse.client_acc_code, getString(R.string.hkex_delay) });
        this.accountCodeView.setText(accountCode);
      }
      this.footerView.setText(this.portfolioResponse.__lastUpdated);
      // A new timer starts only when the response carries a last-updated value. Otherwise the
      // views are still refreshed, but no new timer is started.
      if (response.getLastUpdated() != null)
      {
        ((ExtendedActivity)getActivity()).getFooterBarFragment().setLastUpdated(response.getLastUpdated());
        if (this.refreshTimer != null) {
          this.refreshTimer.cancel();
        }
        startAutoRefresh();
      }
      updatePortfolioViews();
    }
  }
  
  @Override
  public void onMessageProgress(PriceMessage priceMsg, int received, int length) {}
  
  @Override
  public void onFragmentAttached(Fragment fragment) {}
  
  @Override
  public void onReady() {}
}
