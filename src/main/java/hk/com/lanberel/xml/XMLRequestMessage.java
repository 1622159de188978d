/*
 * Models an outgoing request as a Simple XML "message" root, with language, type and msgnum as
 * attributes and every other field as an optional child element. Each instance takes its language
 * and device fields from the current app settings and device when it is created. The no-argument
 * constructor also pulls push settings, the session cookie or user code, and auth state from
 * ExtendedApplication and SessionManager. The one-argument constructor sets only the message
 * number and the server index. Callers then set the request fields a call needs, and String fields
 * left null are left out of the XML.
 */
package hk.com.lanberel.xml;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.price.SessionManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets a document carrying elements this class lacks be read without error.
 */
@Root(name = "message", strict = false)
public class XMLRequestMessage {

  @Attribute(name = "language", required = false)
  public String a_language = AppLanguage.getInstance().getWebserviceLocale();
  /**
   * Sent as the type attribute of the root; the type field at the end is a separate child element
   * with the same name.
   */
  @Attribute(name = "type", required = false)
  public String a_type;
  @Element(required = false)
  public String device_id = DeviceInfo.getDeviceId();
  @Element(required = false)
  public String platform = DeviceInfo.getPlatform();
  @Element(required = false)
  public String model = DeviceInfo.getModel();
  /**
   * Carries the same value as model.
   */
  @Element(required = false)
  public String model_swtoken = DeviceInfo.getModel();
  @Element(required = false)
  public String version = DeviceInfo.getVersion();
  @Element(required = false)
  public String t_push_token;
  @Element(required = false)
  public String push_mapping;
  /**
   * Filled only by the no-argument constructor, from ExtendedApplication.appId.
   */
  @Element(required = false)
  public String app_id;
  @Attribute(name = "msgnum", required = false)
  public String a_msgnum;
  /**
   * The element name follows the field name exactly, including the capital letter, so renaming
   * this or any other field changes its XML tag.
   */
  @Element(required = false)
  public String Cookie;
  /**
   * Set by both constructors: from the argument in one, from the application in the other.
   */
  @Element(required = false)
  public String api_server_index;
  @Element(required = false)
  public String id_code;
  @Element(required = false)
  public String token;
  @Element(required = false)
  public String eid_sn;
  @Element(required = false)
  public String eid_sign;
  @Element(required = false)
  public String auto_token;
  @Element(required = false)
  public String password;
  @Element(required = false)
  public String bank_code;
  @Element(required = false)
  public String bank_acc;
  @Element(required = false)
  public String cheque_no;
  @Element(required = false)
  public String user_code;
  @Element(required = false)
  public String login_id;
  @Element(required = false)
  public String user;
  @Element(required = false)
  public String data_to_sign;
  @Element(required = false)
  public String disable_notification;
  @Element(required = false)
  public String site;
  @Element(required = false)
  public String enable_price_warning;
  @Element(required = false)
  public String enable_approval_warning;
  @Element(required = false)
  public String stop_price;
  @Element(required = false)
  public String order_validity;
  @Element(required = false)
  public String order_expiry_date;
  @Element(required = false)
  public String deposit_method;
  /**
   * Unlike the String fields this int can never be null, so it holds 0 unless set.
   */
  @Element(required = false)
  public int deposit_method_int;
  @Element(required = false)
  public String account_key;
  @Element(required = false)
  public String c_order_no;
  @Element(required = false)
  public String bond_bs_flag;
  @Element(required = false)
  public String order_type;
  @Element(required = false)
  public String bond_order_ccy;
  @Element(required = false)
  public String bond_price;
  @Element(required = false)
  public String bond_product_id;
  @Element(required = false)
  public String bond_qty;
  @Element(required = false)
  public String code;
  @Element(required = false)
  public String result_only;
  @Element(required = false)
  public String show_os_order;
  @Element(required = false)
  public String enabled_only;
  @Element(required = false)
  public String last_timestamp;
  @Element(required = false)
  public String keyword;

  /**
   * Sets only the message number and the given server index; the push, cookie, user code, auth and
   * session fields stay null.
   */
  public XMLRequestMessage(String api_server_index) {
    a_msgnum = device_id + "_" + System.currentTimeMillis();
    this.api_server_index = api_server_index;

  }

  public XMLRequestMessage() {
    // Read before the push check, so AppSettings is consulted even when push is off.
    int notification_setting = AppSettings.getInstance().getPushNotificationSetting();
    // Push fields are filled only when push is enabled. Setting 30 and every other value give the
    // same mapping, so an enabled device always sends TRADE, PALERT and INBOX as Y.
    if (ExtendedApplication.pushEnabled) {
      this.t_push_token = ExtendedApplication.pushToken;

      switch (notification_setting) {
        case 30:
          this.t_push_token = ExtendedApplication.pushToken;
          this.push_mapping = "TRADE=Y,PALERT=Y,INBOX=Y";
          break;
        default:
          this.push_mapping = "TRADE=Y,PALERT=Y,INBOX=Y";
          break;
      }

    }
    this.app_id = ExtendedApplication.appId;

    a_msgnum = device_id + "_" + System.currentTimeMillis();
    ExtendedApplication.getInstance();
    // With cookie sessions, the stored cookie is sent if one exists; without them, the user code
    // is sent instead further down.
    if (!ExtendedApplication.useCookieSession) {
    } else {
      if (ExtendedApplication.sessionCookie != null)
        Cookie = ExtendedApplication.sessionCookie;
    }
    // Taken from the application here, whereas the other constructor takes it as an argument.
    this.api_server_index = ExtendedApplication.getInstance().apiServerIndex;
    try {
      ExtendedApplication.getInstance();
      if (!ExtendedApplication.useCookieSession) {
        // user_code has no initializer, so here it is always null and gets filled from
        // SessionManager. Throwable is caught so that a failed session lookup does not stop the
        // message from being built.
        if (user_code == null || user_code.isEmpty())
          user_code = SessionManager.getInstance().getUserCode();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    try {
      // is_user_auth is only ever set to Y. If the check is false or the lookup throws, the field
      // stays null and is left out of the XML.
      if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
        is_user_auth = "Y";

      }
    } catch (Throwable e) {
    }

    try {
      // Any failure leaves client_session_id null, so it is omitted.
      client_session_id = SessionManager.getInstance().getUserSetting().SessionID;
    } catch (Throwable e) {
    }

  }

  /**
   * Fields declared after the constructors are serialized just like the ones above them; position
   * in the class does not decide whether a field is sent.
   */
  @Element(required = false)
  public String pwd;
  @Element(required = false)
  public String new_pwd;
  @Element(required = false)
  public String old_pwd;
  @Element(required = false)
  public String reset_pwd;
  @Element(required = false)
  public String product_code;
  @Element(required = false)
  public String agreement_code;
  @Element(required = false)
  public String mobile_num;
  @Element(required = false)
  public String ip_address;
  @Element(required = false)
  public String name_lang;
  @Element(required = false)
  public String bio;
  @Element(required = false)
  public String is_all_fund;
  @Element(required = false)
  public String result;
  @Element(required = false)
  public String generate_seq;
  @Element(required = false)
  public String mobile;
  @Element(required = false)
  public String master_user;
  @Element(required = false)
  public String require_price_entitlement;
  @Element(required = false)
  public String show_default_order_type;
  @Element(required = false)
  public String show_order_type;
  @Element(required = false)
  public String search_keyword;
  @Element(required = false)
  public String bank_acc_id;
  @Element(required = false)
  public String fund_sell_product_id;
  @Element(required = false)
  public String fund_sell_qty;
  @Element(required = false)
  public String fund_buy_product_id;
  @Element(required = false)
  public String fund_buy_price;
  @Element(required = false)
  public String file_id;
  @Element(required = false)
  public String statement_file_path;
  @Element(required = false)
  public String underlying_product_id;
  @Element(required = false)
  public String contract_month;
  @Element(required = false)
  public String cacc_user_code;
  @Element(required = false)
  public String cacc_user_type;
  @Element(required = false)
  public String input_channel;
  @Element(required = false)
  public String t1_session;
  @Element(required = false)
  public String client_name;
  @Element(required = false)
  public String bond_update_price;
  @Element(required = false)
  public String bond_update_qty;
  @Element(required = false)
  public String reference;
  @Element(required = false)
  public String alert_type;
  @Element(required = false)
  public String alert_id;
  @Element(required = false)
  public String alert_price;
  @Element(required = false)
  public String product_id;
  @Element(required = false)
  public String mode;
  @Element(required = false)
  public String notification_type;
  @Element(required = false)
  public String otpDestination;
  @Element(required = false)
  public String inject_ip_address;
  @Element(required = false)
  public String remark;
  @Element(required = false)
  public String show_zero_qty;
  @Element(required = false)
  public String order_recovery;
  @Element(required = false)
  public String order_filter;
  @Element(required = false)
  public String show_avail_limit_e;
  @Element(required = false)
  public String is_init_subscription;
  @Element(required = false)
  public String qty;
  @Element(required = false)
  public String trigger_price;
  @Element(required = false)
  public String bs_flag;
  @Element(required = false)
  public String reference1;
  @Element(required = false)
  public String reference2;
  @Element(required = false)
  public String login_pwd_bypass;
  @Element(required = false)
  public String order_no;
  @Element(required = false)
  public String otp;
  @Element(required = false)
  public String random_code;
  @Element(required = false)
  public String price;
  @Element(required = false)
  public String show_details;
  /**
   * Filled by the no-argument constructor, as is client_session_id below; callers can overwrite
   * either one after construction.
   */
  @Element(required = false)
  public String is_user_auth;
  @Element(required = false)
  public String client_session_id;
  @Element(required = false)
  public String assetClassScore;
  @Element(required = false)
  public String condition_code;
  @Element(required = false)
  public String cash_tran_type;
  @Element(required = false)
  public String loan_ratio;
  @Element(required = false)
  public String amount;
  @Element(required = false)
  public String time_stamp;
  @Element(required = false)
  public String site_device_id;
  @Element(required = false)
  public String day_offset;
  @Element(required = false)
  public String sorting;
  @Element(required = false)
  public String AssetClass;
  @Element(required = false)
  public String InvestmentStrategy;
  @Element(required = false)
  public String ProductFamily;
  @Element(required = false)
  public String MarketGroup;
  @Element(required = false)
  public String RiskLevel;
  @Element(required = false)
  public String RawInvestStrategy;
  @Element(required = false)
  public String ExoticDerivative;
  @Element(required = false)
  public String RiskTolerance;
  @Element(required = false)
  public String dividend_class;
  @Element(required = false)
  public String riskToleranceScore;
  @Element(required = false)
  public String exoticDerivativeScore;
  @Element(required = false)
  public String productFamilyScore;
  @Element(required = false)
  public String knowledgeAndExperienceTotalScore;
  @Element(required = false)
  public String eid_issuer;
  @Element(required = false)
  public String eid_issuer_sn;
  @Element(required = false)
  public String PiAssessmentScore;
  @Element(required = false)
  public String msg_tag;
  @Element(required = false)
  public String switch_in_product_id;
  @Element(required = false)
  public String switch_out_product_id;
  @Element(required = false)
  public String localized_name;
  @Element(required = false)
  public String suppress_error;
  @Element(required = false)
  public String product_ids;
  @Element(required = false)
  public String buy_product_id;
  @Element(required = false)
  public String sell_product_id;
  @Element(required = false)
  public String validate_id_code;
  @Element(required = false)
  public String from_trade_date;
  @Element(required = false)
  public String to_trade_date;
  @Element(required = false)
  public String receipt;
  @Element(required = false)
  public String receipt2;
  @Element(required = false)
  public String station;
  @Element(required = false)
  public String fund_checking;
  @Element(required = false)
  public String internet_login_id;
  @Element(required = false)
  public String email;
  @Element(required = false)
  public String create_user;
  @Element(required = false)
  public String hkex_nominal;
  @Element(required = false)
  public String host_id;
  @Element(required = false)
  public String ay_e2e_session_id;
  @Element(required = false)
  public String fund_bs_flag;
  @Element(required = false)
  public String fund_order_ccy;
  @Element(required = false)
  public String fund_buy_dividend_class;
  @Element(required = false)
  public String fund_switch_in_product_id;
  @Element(required = false)
  public String fund_switch_in_dividend_class;
  @Element(required = false)
  public String fund_switch_out_product_id;
  @Element(required = false)
  public String fund_sell_dividend_class;
  @Element(required = false)
  public String fund_switch_out_qty;
  @Element(required = false)
  public String fund_switchin_order_no;
  @Element(required = false)
  public String fund_switchout_order_no;
  @Element(required = false)
  public String hold_release_condition;
  @Element(required = false)
  public String fund_house_id;
  @Element(required = false)
  public String app_type;
  @Element(required = false)
  public String ccy;
  @Element(required = false)
  public String check_validate_risk_level;
  @Element(required = false)
  public String client_acc_code;
  @Element(required = false)
  public String close_time;
  @Element(required = false)
  public String counter_id;
  @Element(required = false)
  public String encrypted_pin;
  @Element(required = false)
  public String exchange_code;
  @Element(required = false)
  public String id;
  @Element(required = false)
  public String ignore_otp;
  @Element(required = false)
  public String internet_enabled;
  @Element(required = false)
  public String log_login;
  @Element(required = false)
  public String log_login_remark;
  @Element(required = false)
  public String message_prompt;
  @Element(required = false)
  public String module_name;
  @Element(required = false)
  public String pushDevice;
  /**
   * Neither constructor sets this; the push token goes only into t_push_token.
   */
  @Element(required = false)
  public String push_token;
  @Element(required = false)
  public String session_id;
  @Element(required = false)
  public String settle_ccy;
  @Element(required = false)
  public String test_case;
  /**
   * A child element, independent of the a_type attribute.
   */
  @Element(required = false)
  public String type;

}
