/*
 * Shows the account's cash, credit limit, used and available limit, market value, total value and
 * margin value from a portfolio_response. While about to appear, it registers as the session's
 * second callback and requests the portfolio, and onResponse2 forwards portfolio responses to
 * updatePortfolio. CNTradeFragment also calls updatePortfolio directly. The method also stores
 * available cash in the shared OrderInfo for order entry.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_limit;

public class PortfolioSummaryFragment
  extends ExtendedFragment
  implements ConnectionListener
{
  protected TextView totalCashView;
  protected TextView availCashView;
  protected TextView creditLimitView;
  protected TextView usedPpView;
  protected TextView availLimitView;
  protected TextView mktValueView;
  protected TextView totalValueView;
  protected TextView marginValueView;
  
  public PortfolioSummaryFragment()
  {
    setFragmentLiveCycle(true);
  }
  
  @Override
  public void initContent(Bundle savedInstanceState)
  {
    getActivity();
  }
  
  @Override
  public void notifyAllChildWillAppear()
  {
    SessionManager.getInstance().setSecondCallback(this);
    ApiClient.getInstance().requestPortfolio();
  }
  
  @Override
  public void notifyAllChildWillHidden()
  {
    SessionManager.getInstance().setSecondCallback(null);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    
    // The generic view ids are tied to their meaning only by these assignments; the layout must
    // keep the same ids.
    this.totalCashView = ((TextView)getView().findViewById(R.id.textView6));
    this.availCashView = ((TextView)getView().findViewById(R.id.textView10));
    this.creditLimitView = ((TextView)getView().findViewById(R.id.textView14));
    this.usedPpView = ((TextView)getView().findViewById(R.id.textView18));
    this.availLimitView = ((TextView)getView().findViewById(R.id.textView8));
    this.mktValueView = ((TextView)getView().findViewById(R.id.textView12));
    this.totalValueView = ((TextView)getView().findViewById(R.id.textView16));
    this.marginValueView = ((TextView)getView().findViewById(R.id.textView20));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.cell_cn_trade_dropdown_info, container, false);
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
  
  public void updatePortfolio(portfolio_response portfolio)
  {
    // The credit limit shows "0" when there are no limits or none matches the user's code, and an
    // empty string when the matching limit has a null value. A matched value is formatted with the
    // session's HKD exchange rate.
    String primaryCredit = SessionManager.getInstance().getUserSetting().CreditLimitCode();
    String limitCredit = "0";
    if (portfolio.limits != null)
    {
      // The last limit matching the user's credit limit code wins
      for (int i = 0; i < portfolio.limits.size(); i++)
      {
        portfolio_response_limit localLimit = portfolio.limits.get(i);
        if (localLimit.limit_code.equals(primaryCredit)) {
          if (localLimit.limit_value != null)
          {
            limitCredit = NumberFormatter.formatNumber(localLimit.limit_value, SessionManager.getInstance().getExchangeRate("HKD"));
          }
          else
          {
            limitCredit = "";
          }
        }
      }
    }
    // A null or non-numeric total_cash or total_mkt_value throws here, before any view is updated.
    double avail_cash_d = Double.parseDouble(portfolio.total_cash);
    // Total value is market value plus total cash, not available cash. Example: 1000.5 + 200 =
    // 1200.5, which is formatted as "1200.50" before formatNumber.
    double total_asset_d = Double.parseDouble(portfolio.total_mkt_value) + avail_cash_d;
    this.totalCashView.setText(NumberFormatter.formatNumber(portfolio.total_cash, 3));
    this.availCashView.setText(NumberFormatter.formatNumber(portfolio.total_avail_cash, 3));
    // Order entry receives total_avail_cash, not total_cash.
    OrderInfo.getInstance().setTotal_cash(portfolio.total_avail_cash);
    this.creditLimitView.setText(NumberFormatter.formatNumber(limitCredit, 3));
    this.usedPpView.setText(NumberFormatter.formatNumber(portfolio.used_pp, 3));
    this.availLimitView.setText(NumberFormatter.formatNumber(portfolio.avail_limit_e, 3));
    this.mktValueView.setText(NumberFormatter.formatNumber(portfolio.total_mkt_value, 3));
    this.totalValueView.setText(NumberFormatter.formatNumber(String.format("%.2f", new Object[] { Double.valueOf(total_asset_d) }), 3));
    this.marginValueView.setText(NumberFormatter.formatNumber(portfolio.total_margin_value, 3));
  }
  
  @Override
  public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int flag)
  {
    // Null responses and other response types are ignored.
    if ((response != null) && ((response instanceof portfolio_response))) {
      updatePortfolio((portfolio_response)response);
    }
  }
  
  @Override
  public void onMessageProgress(PriceMessage priceMsg, int received, int length) {}
  
  @Override
  public void onFragmentAttached(Fragment fragment) {}
  
  @Override
  public void onReady() {}
}
