/*
 * Holds a table of named text settings with built-in defaults and reads them back either as raw
 * strings or as integers. The constructor only creates two empty maps. The table stays empty until
 * resetModifiedValues runs: it marks five list-valued ids in modifiedValues and then fills
 * configItems through loadDefaults. getConfigValue looks an id up in configItems and strips
 * carriage returns and line feeds only for ids marked in modifiedValues. getIntConfigValue parses
 * the same stored text as hex or truncated decimal and multiplies a fixed group of timing ids by
 * 1000.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.config2.ConfigEntry;

import java.util.HashMap;

public class AppConfig {
    /**
     * Default table keyed by setting id, where each key equals the first argument of its
     * ConfigEntry. Only loadDefaults writes to it, so any lookup made before resetModifiedValues
     * finds no entry at all.
     */
    private HashMap<String, ConfigEntry> configItems;
    /**
     * Private and never assigned anywhere in this class, so it keeps the Java default false and
     * isParamConfigUpdate always returns false.
     */
    private boolean configUpdated;
    /**
     * Only the key set is used: getConfigValue calls containsKey on it to decide whether to remove
     * line breaks. The stored values are all the empty string, and nothing in this class reads
     * them.
     */
    private HashMap<String, String> modifiedValues;

    /**
     * Creates both maps empty and does not load defaults; the context argument is neither stored
     * nor used here. Callers must run resetModifiedValues first. Until then getConfigValue returns
     * null for every id and getIntConfigValue throws NullPointerException, because configItems.get
     * returns null.
     */
    public AppConfig(Context context) {
        this.configItems = new HashMap();
        this.modifiedValues = new HashMap();
    }

    /**
     * Registers each built-in default with HashMap.put. A call therefore replaces any existing
     * entry for the same id and keeps the map size stable on repeated calls. When an id is put
     * more than once in this method, the later put replaces the earlier one, and only the final
     * value is visible to the readers below. The two trailing int arguments go to ConfigEntry
     * unchanged and are never read by this class.
     */
    private void loadDefaults() {
        // An empty-string default is a real stored value, unlike null. getConfigValue returns ""
        // for it, and getIntConfigValue sees it as empty after trim and returns 0 without
        // attempting a parse.
        this.configItems.put("hk_site_un", new ConfigEntry("hk_site_un", "", 0, 1));
        this.configItems.put("hk_site_un_real", new ConfigEntry("hk_site_un_real", "", 0, 1));
        this.configItems.put("site_lanberel", new ConfigEntry("site_lanberel", "", 0, 1));
        this.configItems.put("site_h5", new ConfigEntry("site_h5", "", 0, 1));
        this.configItems.put("site_h5_level2", new ConfigEntry("site_h5_level2", "", 0, 1));
        this.configItems.put("trade_hk_secu_logininput", new ConfigEntry("trade_hk_secu_logininput", "", 0, 1));
        this.configItems.put("trade_route_info", new ConfigEntry("trade_route_info", "", 0, 1));
        this.configItems.put("app_key_real", new ConfigEntry("app_key_real", "", 0, 1));
        this.configItems.put("app_secret_real", new ConfigEntry("app_secret_real", "", 0, 1));
        this.configItems.put("app_key", new ConfigEntry("app_key", "", 0, 1));
        this.configItems.put("app_secret", new ConfigEntry("app_secret", "", 0, 1));
        // Read through getIntConfigValue, "0" parses to 0. color_type is not one of the six timing
        // ids, so the result is not multiplied.
        this.configItems.put("color_type", new ConfigEntry("color_type", "0", 0, 1));
        // Boolean-like settings are stored as the text "true" or "false". getIntConfigValue cannot
        // parse such text, catches the NumberFormatException and returns 0 for either value, so
        // these are meant for getConfigValue.
        this.configItems.put("is_support_sz_sh_connect", new ConfigEntry("is_support_sz_sh_connect", "false", 0, 1));
        this.configItems.put("is_support_hkindex", new ConfigEntry("is_support_hkindex", "false", 0, 1));
        this.configItems.put("hk_info_tabs", new ConfigEntry("hk_info_tabs", "", 0, 1));
        this.configItems.put("channel", new ConfigEntry("channel", "", 0, 1));
        this.configItems.put("branchCode", new ConfigEntry("branchCode", "", 0, 1));
        this.configItems.put("ossClientId", new ConfigEntry("ossClientId", "", 0, 1));
        this.configItems.put("ossClientSecret", new ConfigEntry("ossClientSecret", "", 0, 1));
        this.configItems.put("trade_suigu_help_info", new ConfigEntry("trade_suigu_help_info", "", 0, 1));
        this.configItems.put("ssl_error_is_show_dialog", new ConfigEntry("ssl_error_is_show_dialog", "true", 0, 1));
        this.configItems.put("entrust_types", new ConfigEntry("entrust_types", "", 0, 1));
        // This default contains HTML break tags. Neither reader touches them, since the only text
        // changes made are removal of \r and \n, and those happen only for the five marked ids.
        this.configItems.put("protocol_cdr", new ConfigEntry("protocol_cdr", "尊敬的投资者：<br/>CDR股票的风险揭示,风险揭示,风险揭示。", 0, 1));
        this.configItems.put("protocol_eis", new ConfigEntry("protocol_eis", "尊敬的投资者：<br/>创新企业股票的风险揭示,风险揭示,风险揭示。", 0, 1));
        this.configItems.put("cdr_auth_open_channel", new ConfigEntry("cdr_auth_open_channel", "0", 0, 1));
        this.configItems.put("check_emulator", new ConfigEntry("check_emulator", "false", 0, 0));
        this.configItems.put("support_payment", new ConfigEntry("support_payment", "", 0, 0));
        this.configItems.put("otc_tano_filter", new ConfigEntry("otc_tano_filter", "CB9,OCZZ", 0, 0));
        this.configItems.put("fund_open_account_addr", new ConfigEntry("fund_open_account_addr", "", 0, 0));
        this.configItems.put("otc_open_account_addr", new ConfigEntry("otc_open_account_addr", "", 0, 0));
        this.configItems.put("otc_prodinfo_address", new ConfigEntry("otc_prodinfo_address", "https://e.broker-d.example/prodinfo/7_[code].html", 0, 0));
        this.configItems.put("otc_riskwarning_address", new ConfigEntry("otc_riskwarning_address", "https://e.broker-d.example/riskwarning/7_[code].html", 0, 0));
        this.configItems.put("appropriate_investor_confirm", new ConfigEntry("appropriate_investor_confirm", "", 0, 1));
        this.configItems.put("no_econtract_ta", new ConfigEntry("no_econtract_ta", "3K", 0, 0));
        this.configItems.put("client_risk_level", new ConfigEntry("client_risk_level", "", 0, 0));
        this.configItems.put("client_fund_risklevel", new ConfigEntry("client_fund_risklevel", "", 0, 0));
        // A null default makes getConfigValue return null rather than "". getIntConfigValue on
        // this id throws NullPointerException at getConfig().trim(), before the try block, so the
        // catch there does not cover it.
        this.configItems.put("cash_fastwithdraw_bank", new ConfigEntry("cash_fastwithdraw_bank", null, 0, 0));
        this.configItems.put("risk_evaluate_notice", new ConfigEntry("risk_evaluate_notice", "", 0, 0));
        this.configItems.put("otc_appropriateness_fund_risk_tip", new ConfigEntry("otc_appropriateness_fund_risk_tip", "", 0, 0));
        this.configItems.put("appropriateness_principle_risk_announcement", new ConfigEntry("appropriateness_principle_risk_announcement", "", 0, 1));
        this.configItems.put("appropriateness_fund_risk_tip", new ConfigEntry("appropriateness_fund_risk_tip", "", 0, 0));
        this.configItems.put("userInfoProfession_type", new ConfigEntry("userInfoProfession_type", "", 0, 0));
        this.configItems.put("userInfoEduRecord_type", new ConfigEntry("userInfoEduRecord_type", "", 0, 0));
        this.configItems.put("userInfo_bad_record_type", new ConfigEntry("userInfo_bad_record_type", "", 0, 0));
        this.configItems.put("otc_risk_protocol_content", new ConfigEntry("otc_risk_protocol_content", "", 0, 0));
        this.configItems.put("appropriateness_principle_fund_info", new ConfigEntry("appropriateness_principle_fund_info", "", 0, 0));
        this.configItems.put("new_third_help_message", new ConfigEntry("new_third_help_message", "", 0, 1));
        this.configItems.put("cash_fund_code", new ConfigEntry("cash_fund_code", "", 0, 0));
        this.configItems.put("is_use_669_search_codeInfo", new ConfigEntry("is_use_669_search_codeInfo", "false", 0, 0));
        this.configItems.put("credit_service_protocol", new ConfigEntry("credit_service_protocol", "0", 0, 0));
        // This is the first of three puts for is_show_bond_pledge_repo in this method. Only the
        // last one, near the end of the method, survives, and it leaves the value as the empty
        // string.
        this.configItems.put("is_show_bond_pledge_repo", new ConfigEntry("is_show_bond_pledge_repo", "", 0, 0));
        this.configItems.put("ipo_luckly_query_date_interval", new ConfigEntry("ipo_luckly_query_date_interval", "1", 0, 1));
        this.configItems.put("show_collection_btn", new ConfigEntry("show_collection_btn", "0", 0, 0));
        this.configItems.put("trade_high_risk_product", new ConfigEntry("trade_high_risk_product", "0", 0, 0));
        this.configItems.put("is_cancel_sms_verification_code", new ConfigEntry("is_cancel_sms_verification_code", "0", 0, 1));
        this.configItems.put("invest_kind_dingdian", new ConfigEntry("invest_kind_dingdian", "", 0, 0));
        this.configItems.put("invest_term_dingdian", new ConfigEntry("invest_term_dingdian", "", 0, 0));
        this.configItems.put("invest_deficit_dingdian", new ConfigEntry("invest_deficit_dingdian", "", 0, 0));
        this.configItems.put("show_quote_hgt_section", new ConfigEntry("show_quote_hgt_section", "0", 0, 0));
        this.configItems.put("is_elig_auto_test", new ConfigEntry("is_elig_auto_test", "", 0, 1));
        this.configItems.put("appropriateness_principle_inform_confirm", new ConfigEntry("appropriateness_principle_inform_confirm", "", 0, 1));
        this.configItems.put("appropriateness_principle_waring_confirm", new ConfigEntry("appropriateness_principle_waring_confirm", "", 0, 1));
        // This empty default is replaced later in the same method by a second put for the same id,
        // which carries a non-empty value.
        this.configItems.put("eligbility_protocol_company_and_freezetime", new ConfigEntry("eligbility_protocol_company_and_freezetime", "", 0, 1));
        this.configItems.put("appropriateness_principle_result_confirm", new ConfigEntry("appropriateness_principle_result_confirm", "", 0, 1));
        // Both en_invest_term and en_invest_kind are put again further down with long option
        // lists. Those later puts win, so the empty strings here are never what a caller reads
        // after loadDefaults.
        this.configItems.put("en_invest_term", new ConfigEntry("en_invest_term", "", 0, 0));
        this.configItems.put("en_invest_kind", new ConfigEntry("en_invest_kind", "", 0, 0));
        this.configItems.put("talkigdata_enable", new ConfigEntry("talkigdata_enable", "0", 0, 0));
        this.configItems.put("is_elig_check_inside", new ConfigEntry("is_elig_check_inside", "0", 0, 0));
        this.configItems.put("is_elig_phone_check", new ConfigEntry("is_elig_phone_check", "false", 0, 0));
        this.configItems.put("is_elig_check", new ConfigEntry("is_elig_check", "1", 0, 1));
        // A later put for the same id replaces this entry, so "1" is not the value callers see
        // once loadDefaults has finished.
        this.configItems.put("is_show_bond_pledge_repo", new ConfigEntry("is_show_bond_pledge_repo", "1", 0, 0));
        this.configItems.put("is_support_hk_multi_level", new ConfigEntry("is_support_hk_multi_level", "false", 0, 0));
        this.configItems.put("add_site_order", new ConfigEntry("add_site_order", "", 0, 0));
        this.configItems.put("margin_risk_analysis_indicator", new ConfigEntry("margin_risk_analysis_indicator", "", 0, 0));
        this.configItems.put("hs_web_environment_index", new ConfigEntry("hs_web_environment_index", "0", 0, 0));
        this.configItems.put("f10_source_url_hk", new ConfigEntry("f10_source_url_hk", "", 0, 0));
        this.configItems.put("today_profit_loss_value_visibility", new ConfigEntry("today_profit_loss_value_visibility", "false", 0, 1));
        this.configItems.put("newstock_subscribe_remind_content", new ConfigEntry("newstock_subscribe_remind_content", "", 0, 1));
        this.configItems.put("newstock_luckynum_remind_content", new ConfigEntry("newstock_luckynum_remind_content", "", 0, 1));
        // counter_type is put again later with the same text "2" but a last int argument of 0.
        // That later entry replaces this one.
        this.configItems.put("counter_type", new ConfigEntry("counter_type", "2", 0, 1));
        this.configItems.put("trade_newthridmarket_fix_limit_price_quote_type", new ConfigEntry("trade_newthridmarket_fix_limit_price_quote_type", "", 0, 1));
        this.configItems.put("option_hold_detail_pingcang", new ConfigEntry("option_hold_detail_pingcang", "1", 0, 0));
        this.configItems.put("structured_fund_warning_message", new ConfigEntry("structured_fund_warning_message", "", 0, 0));
        this.configItems.put("site_use_load_balance_protocol", new ConfigEntry("site_use_load_balance_protocol", "false", 0, 0));
        this.configItems.put("balance_address_type", new ConfigEntry("balance_address_type", "1", 0, 0));
        this.configItems.put("version", new ConfigEntry("version", "0", 0, 0));
        // Composite values like this one are for getConfigValue. getIntConfigValue would fail to
        // parse them as a whole and return 0.
        this.configItems.put("home_info_no", new ConfigEntry("home_info_no", "我的自选-8,众家论市-4050,全球股指-4060", 0, 0));
        this.configItems.put("marquee", new ConfigEntry("marquee", null, 0, 0));
        this.configItems.put("keyboard_futures", new ConfigEntry("keyboard_futures", "0:A-B-M-Y-C-L-P-V-J,1:SR-TA-CF-WS-WT-ER-RO-ME,2:CU-AL-ZN-RU-FU-AU-RB-WR-PB,3:IF", 0, 0));
        this.configItems.put("zhigu_server", new ConfigEntry("zhigu_server", "", 0, 0));
        this.configItems.put("url_trade_function_config", new ConfigEntry("url_trade_function_config", null, 0, 0));
        this.configItems.put("splash_image_file", new ConfigEntry("splash_image_file", null, 0, 0));
        this.configItems.put("url_client_info_config", new ConfigEntry("url_client_info_config", null, 0, 0));
        this.configItems.put("url_quote_moreitem_config", new ConfigEntry("url_quote_moreitem_config", null, 0, 0));
        this.configItems.put("url_service_str", new ConfigEntry("url_service_str", null, 0, 0));
        this.configItems.put("trade_config_str", new ConfigEntry("trade_config_str", null, 0, 0));
        this.configItems.put("quote_config_str", new ConfigEntry("quote_config_str", null, 0, 0));
        this.configItems.put("xnrealtime_market_type", new ConfigEntry("xnrealtime_market_type", "金点子提醒-200101,金点子优选-200105", 0, 0));
        this.configItems.put("xninfo_market_type", new ConfigEntry("xninfo_market_type", "金点子咨询-2001,营业部金点子-2002,西南研究-2003", 0, 0));
        this.configItems.put("xnhome_info_no", new ConfigEntry("xnhome_info_no", "2001-200101,2001-200105", 0, 0));
        this.configItems.put("info_data_mode", new ConfigEntry("info_data_mode", "1", 0, 0));
        this.configItems.put("trade_login_show_security_info", new ConfigEntry("trade_login_show_security_info", "false", 0, 0));
        this.configItems.put("version_client", new ConfigEntry("version_client", "1.0.0", 0, 0));
        this.configItems.put("c_update_sug_ver", new ConfigEntry("c_update_sug_ver", "1.0.0.0", 0, 0));
        // Null default. See the null-value rules on the first such entry above: getConfigValue
        // returns null and getIntConfigValue throws.
        this.configItems.put("c_update_force_ver", new ConfigEntry("c_update_force_ver", null, 0, 0));
        this.configItems.put("c_update_url", new ConfigEntry("c_update_url", "http://www.product.example/client/tzyj5.0.apk", 0, 0));
        this.configItems.put("c_update_str", new ConfigEntry("c_update_str", "有版本更新", 0, 0));
        // This is one of the six timing ids scaled in getIntConfigValue: "15" becomes 15 * 1000 =
        // 15000.
        this.configItems.put("network_timeout", new ConfigEntry("network_timeout", "15", 0, 0));
        this.configItems.put("pdf_reader_apk", new ConfigEntry("pdf_reader_apk", "com.adobe.reader-http://wap.shouji.com.cn/wap/wdown/softversion?id=63085", 0, 0));
        this.configItems.put("version_site", new ConfigEntry("version_site", "0", 0, 0));
        this.configItems.put("site_cm", new ConfigEntry("site_cm", "", 0, 0));
        this.configItems.put("site_ct", new ConfigEntry("site_ct", "", 0, 0));
        this.configItems.put("site_un", new ConfigEntry("site_un", "", 0, 0));
        this.configItems.put("site_random_count", new ConfigEntry("site_random_count", "0", 0, 0));
        // sale_department_available is put twice in this method with identical arguments. The
        // second put creates a new ConfigEntry, but the observable value stays "true".
        this.configItems.put("sale_department_available", new ConfigEntry("sale_department_available", "true", 0, 0));
        this.configItems.put("homeaffiche", new ConfigEntry("homeaffiche", "2013-08-16,N,11,http://www.baidu.com", 0, 0));
        this.configItems.put("homeaffiche_ex", new ConfigEntry("homeaffiche_ex", "", 0, 0));
        this.configItems.put("homeaffiche_ex_new", new ConfigEntry("homeaffiche_ex_new", "", 0, 0));
        this.configItems.put("risk_alert_url", new ConfigEntry("risk_alert_url", "http://www.broker-a.example/xsd-web/fxts.html", 0, 0));
        // This is the repeat put of sale_department_available. It replaces the earlier entry with
        // an equal one.
        this.configItems.put("sale_department_available", new ConfigEntry("sale_department_available", "true", 0, 0));
        this.configItems.put("show_mystock_info", new ConfigEntry("show_mystock_info", "true", 0, 0));
        this.configItems.put("custumer_type_flag", new ConfigEntry("custumer_type_flag", "0", 0, 0));
        this.configItems.put("desktop_function", new ConfigEntry("desktop_function", "", 0, 0));
        this.configItems.put("source_of_information", new ConfigEntry("source_of_information", "true", 0, 0));
        this.configItems.put("show_shengutong_quote", new ConfigEntry("show_shengutong_quote", "0,1", 0, 0));
        this.configItems.put("show_all_hkcode", new ConfigEntry("show_all_hkcode", "0", 0, 0));
        this.configItems.put("home_model", new ConfigEntry("home_model", null, 0, 0));
        this.configItems.put("stock_model", new ConfigEntry("stock_model", null, 0, 0));
        this.configItems.put("composite_index", new ConfigEntry("composite_index", "4352-1A0001,4608-2A01", 0, 0));
        // String.valueOf(1) stores the text "1", which getIntConfigValue reads back as 1.
        this.configItems.put("quote_limit_tick_type", new ConfigEntry("quote_limit_tick_type", String.valueOf(1), 0, 0));
        this.configItems.put("bottom_menu_function", new ConfigEntry("bottom_menu_function", "", 0, 0));
        this.configItems.put("about", new ConfigEntry("about", "本产品由示例科技提供技术支持和客服热线。欢迎使用者访问本网站：www.vendor.example，并提出产品的改进建议，以及获取本产品的最新信息及其他产品信息.", 0, 0));
        this.configItems.put("page_indexs", new ConfigEntry("page_indexs", "4352-1B0010,4352-1B0016,4352-1B0009,4352-1A0001,4608-2A01,4352-1B0012,4352-1B0011,4352-1B0013,4352-1A0002,4608-2C01,4352-1A0003,4608-399006,4608-2C02,4608-2C03,4352-1B0300,4352-1B0007,4608-399004,4352-1B0905,4608-399009,4608-399010,4608-399344,4608-399011,4608-399628,4608-399630,4608-399629,4608-399631", 0, 0));
        this.configItems.put("zz_indexs", new ConfigEntry("zz_indexs", "4352-1B0300,4352-1B0903,4352-1B0905,4352-1B0906,4352-1B0914,4352-1B0902,4352-1B0922", 0, 0));
        this.configItems.put("sz_indexs", new ConfigEntry("sz_indexs", "4352-1B0010,4352-1B0016,4352-1B0009,4352-1A0001,4352-1B0012,4352-1B0011,4352-1B0013", 0, 0));
        this.configItems.put("reg_help", new ConfigEntry("reg_help", "获取验证码后,您将收到一条包含验证码的短信,该信息免费.", 0, 0));
        this.configItems.put("reg_help_sms", new ConfigEntry("reg_help_sms", "获取验证码后,您将收到一条包含验证码的短信,该信息免费.", 0, 0));
        this.configItems.put("reg_help_onekey", new ConfigEntry("reg_help_onekey", "", 0, 0));
        this.configItems.put("reg_recommend", new ConfigEntry("reg_recommend", "true", 0, 0));
        this.configItems.put("reg_no", new ConfigEntry("reg_no", "1:10086:11,2:10010:11,3:10000:11", 0, 0));
        this.configItems.put("reg_support", new ConfigEntry("reg_support", "2", 0, 0));
        this.configItems.put("cert_verify_error_no", new ConfigEntry("cert_verify_error_no", "20215008", 0, 0));
        this.configItems.put("reg_support_with_title", new ConfigEntry("reg_support_with_title", null, 0, 0));
        this.configItems.put("reg_protect_time", new ConfigEntry("reg_protect_time", "0", 0, 0));
        this.configItems.put("sercices_telephone", new ConfigEntry("sercices_telephone", "0000-00000000", 0, 0));
        this.configItems.put("serveices_help", new ConfigEntry("serveices_help", "欢迎拨打客服，选择以下客服热线我们将帮您拨打至客服中心，若拨打无法成功，请您手动拨打该热线，感谢您的合作！", 0, 0));
        this.configItems.put("copy_right", new ConfigEntry("copy_right", "示例科技", 0, 0));
        // The text contains tabs and \n line breaks. disclaimer is not marked in modifiedValues,
        // so getConfigValue returns them unchanged.
        this.configItems.put("disclaimer", new ConfigEntry("disclaimer", "\t\t\t本着对投资者负责的态度，本软件在此郑重提醒投资者，本软件是指用户通过无线互联网络，用手机等无线终端进行行情浏览，自行下达交易指令、获取成交结果及其他相关资讯的一种服务方式。\n\n\t\t\t投资者在得到服务的同时存在着以下风险：由于无线通信网、互联网上存在被恶意攻击、感染病毒的可能性，无线通信网、互联网服务器可能会出现故障及其他不可预测因素，交易指令可能会出现中断、停顿、延迟、数据错误等情况；行情信息及其他信息可能会出现错误或者延迟；手机内证券的交易、资讯信息及相关信息可以能被他人获知，投资者必须谨慎。", 0, 0));
        this.configItems.put("perfect_user_info", new ConfigEntry("perfect_user_info", "false", 0, 0));
        // list_size is not a timing id, so getIntConfigValue returns 20 as stored, with no
        // multiplier.
        this.configItems.put("list_size", new ConfigEntry("list_size", "20", 0, 0));
        this.configItems.put("is_forbidden_reg", new ConfigEntry("is_forbidden_reg", "false", 0, 0));
        // splash_out_time is absent from the timing list, so getIntConfigValue returns 30, not
        // 30000. Add the id to that list if it should be scaled like refresh_time.
        this.configItems.put("splash_out_time", new ConfigEntry("splash_out_time", "30", 0, 0));
        // refresh_time is a timing id: "5" becomes 5 * 1000 = 5000.
        this.configItems.put("refresh_time", new ConfigEntry("refresh_time", "5", 0, 0));
        this.configItems.put("advertisement", new ConfigEntry("advertisement", "2,http://www.product.example,投资赢家", 0, 0));
        this.configItems.put("financial_products", new ConfigEntry("financial_products", "2;http://www.vendor.example/index.aspx;投资赢家", 0, 0));
        this.configItems.put("my_stock_financial_products", new ConfigEntry("my_stock_financial_products", "", 0, 0));
        this.configItems.put("trade_home_advertisement_product", new ConfigEntry("trade_home_advertisement_product", "", 0, 0));
        this.configItems.put("desktop_weburl", new ConfigEntry("desktop_weburl", "http://wap.qq.com", 0, 0));
        this.configItems.put("splash_text_color", new ConfigEntry("splash_text_color", "ffffff", 0, 0));
        this.configItems.put("home_index_show_mode", new ConfigEntry("home_index_show_mode", "0", 0, 0));
        this.configItems.put("platfrom_full_name", new ConfigEntry("platfrom_full_name", null, 0, 0));
        this.configItems.put("info_attachments_download_adds", new ConfigEntry("info_attachments_download_adds", "http://203.0.113.20/front/info/getInfoAtattchContent.action", 0, 0));
        this.configItems.put("encrypt_for_tel", new ConfigEntry("encrypt_for_tel", "0", 0, 0));
        this.configItems.put("sort_option_type", new ConfigEntry("sort_option_type", "0", 0, 0));
        this.configItems.put("credit_codes_filter", new ConfigEntry("credit_codes_filter", "", 0, 1));
        // A host:port value like this one fails Integer.parseInt as a whole, so getIntConfigValue
        // would return 0. Read it with getConfigValue instead.
        this.configItems.put("message_center_server", new ConfigEntry("message_center_server", "203.0.113.10:7001", 0, 0));
        this.configItems.put("message_center_mode", new ConfigEntry("message_center_mode", "1", 0, 0));
        // message_center_t2heart_time is a timing id: "30" becomes 30000.
        this.configItems.put("message_center_t2heart_time", new ConfigEntry("message_center_t2heart_time", "30", 0, 0));
        this.configItems.put("home_indexs", new ConfigEntry("home_indexs", "4352-1A0001,4608-2A01,4352-1A0002,4608-399005,4608-399006,4352-1B0300,17665-IF0001", 0, 0));
        this.configItems.put("my_stocks", new ConfigEntry("my_stocks", "4352-1A0001,4608-2A01", 0, 1));
        this.configItems.put("my_stock_indexs", new ConfigEntry("my_stock_indexs", "4352-1A0001,4608-2A01,4608-399006", 0, 1));
        this.configItems.put("home_balance_manage", new ConfigEntry("home_balance_manage", "4355-204001,4355-204002,4355-204003,4355-204004,4355-204007", 0, 0));
        this.configItems.put("is_force_obtain_device_imei", new ConfigEntry("is_force_obtain_device_imei", "false", 0, 0));
        this.configItems.put("entrust_way_secu", new ConfigEntry("entrust_way_secu", "82", 0, 1));
        this.configItems.put("entrust_way_futs", new ConfigEntry("entrust_way_futs", "82", 0, 1));
        this.configItems.put("unified_ismiss_value", new ConfigEntry("unified_ismiss_value", "true", 0, 1));
        this.configItems.put("is_need_safety_info_margin", new ConfigEntry("is_need_safety_info_margin", "false", 0, 1));
        this.configItems.put("entrust_way_margin", new ConfigEntry("entrust_way_margin", "Z", 0, 1));
        this.configItems.put("entrust_way_pbox", new ConfigEntry("entrust_way_pbox", "82", 0, 1));
        // network_ssl_timeout is a timing id: "10" becomes 10000.
        this.configItems.put("network_ssl_timeout", new ConfigEntry("network_ssl_timeout", "10", 0, 1));
        // trade_timeinterval is a timing id: "600" becomes 600000.
        this.configItems.put("trade_timeinterval", new ConfigEntry("trade_timeinterval", "600", 0, 0));
        this.configItems.put("trade_secu_safety", new ConfigEntry("trade_secu_safety", "1", 0, 1));
        this.configItems.put("trade_futs_safety", new ConfigEntry("trade_futs_safety", "1", 0, 1));
        this.configItems.put("trade_margin_safety", new ConfigEntry("trade_margin_safety", "1", 0, 1));
        this.configItems.put("trade_option_safety", new ConfigEntry("trade_option_safety", "1", 0, 1));
        // This is a comma list of colon-separated fields. It is only usable through
        // getConfigValue, because getIntConfigValue would catch the parse failure and return 0.
        this.configItems.put("trade_secu_logininput", new ConfigEntry("trade_secu_logininput", "资金账号:1:0,客户编号:6:0,深证A股:5:2,上证A股:5:1,深证B股:5:H,上证B股:5:D,用户账号:1:0,交易帐号:1:1", 0, 1));
        this.configItems.put("trade_futs_logininput", new ConfigEntry("trade_futs_logininput", "资金账号:1:0", 0, 1));
        this.configItems.put("trade_margin_logininput", new ConfigEntry("trade_margin_logininput", "资金账号:1:0,客户编号:6:0,深证A股:5:2,上证A股:5:1,深证B股:5:H,上证B股:5:D", 0, 1));
        this.configItems.put("trade_secu_centertrade", new ConfigEntry("trade_secu_centertrade", "true", 0, 1));
        this.configItems.put("trade_futs_centertrade", new ConfigEntry("trade_futs_centertrade", "true", 0, 1));
        this.configItems.put("trade_margin_centertrade", new ConfigEntry("trade_margin_centertrade", "true", 0, 1));
        this.configItems.put("trade_electronic_contract", new ConfigEntry("trade_electronic_contract", null, 0, 0));
        this.configItems.put("trade_cash_financial_contract", new ConfigEntry("trade_cash_financial_contract", null, 0, 0));
        this.configItems.put("econtract_cancel_prompt", new ConfigEntry("econtract_cancel_prompt", "", 0, 0));
        this.configItems.put("econtract_prefund_prompt", new ConfigEntry("econtract_prefund_prompt", "", 0, 0));
        this.configItems.put("fund_super_danger_prompt", new ConfigEntry("fund_super_danger_prompt", "", 0, 0));
        this.configItems.put("trade_enable_delist", new ConfigEntry("trade_enable_delist", "false", 0, 0));
        this.configItems.put("trade_forbidden_sign", new ConfigEntry("trade_forbidden_sign", "", 0, 0));
        this.configItems.put("fund_riskevaluation_url", new ConfigEntry("fund_riskevaluation_url", "https://www.broker-b.example/broker/jy/tzzyd/ipfxcp/login.jsp", 0, 0));
        this.configItems.put("fund_riskevaluation_type", new ConfigEntry("fund_riskevaluation_type", "0", 0, 0));
        this.configItems.put("fund_dividend_flag", new ConfigEntry("fund_dividend_flag", "0", 0, 0));
        // Integer.toString(0) stores "0", the same text as a literal "0" default.
        this.configItems.put("trade_bjhg_entrust_mode", new ConfigEntry("trade_bjhg_entrust_mode", Integer.toString(0), 0, 0));
        this.configItems.put("trade_more_seat", new ConfigEntry("trade_more_seat", "false", 0, 0));
        this.configItems.put("fundrule_clientlevel", new ConfigEntry("fundrule_clientlevel", "", 0, 0));
        this.configItems.put("fund_risk_never_done", new ConfigEntry("fund_risk_never_done", "0", 0, 0));
        this.configItems.put("bjhg_history_query_time_show", new ConfigEntry("bjhg_history_query_time_show", "false", 0, 0));
        this.configItems.put("bjhg_entrust_date", new ConfigEntry("bjhg_entrust_date", "", 0, 0));
        this.configItems.put("menu_etf_name", new ConfigEntry("menu_etf_name", "货币基金", 0, 0));
        // The text holds \r\n pairs and tabs. They are kept because trade_safe_info is not among
        // the ids marked in resetModifiedValues.
        this.configItems.put("trade_safe_info", new ConfigEntry("trade_safe_info", "\t\t\t1. 什么是预留信息？预留信息有什么作用？\r\n\t\t\t 答：预留信息即您在我公司网上交易软件中预先设置的一段文字信息。当您登录我公司网上交易软件时，软件会显示该段文字信息，以确认您登录的是我公司安全的交易站点，防范不法分子利用非法站点进行网上诈骗。如果软件未显示“预留信息”或显示信息与您预留的信息不符，请与我公司全国统一客服电话00000联系。\r\n\t\t\t2. 如何设置预留信息？\r\n\t\t\t答：登录网上交易软件后，初始预留信息为空，请您点击“安全”-“设置预留信息”菜单，输入预留信息，点击“确定修改”即可。\r\n\t\t\t3. 如何修改预留信息？\r\n\t\t\t答：登录网上交易软件后，“当前预留信息”会显示你最近一次设置的预留信息，请您点击“安全”-“设置预留信息”菜单，输入预留信息，点击“确定修改”即可。", 0, 0));
        this.configItems.put("etc_agreement_right_tag", new ConfigEntry("etc_agreement_right_tag", "e", 0, 0));
        this.configItems.put("etc_agreement_doc_details", new ConfigEntry("etc_agreement_doc_details", "", 0, 0));
        this.configItems.put("fund_open_account_doc_details", new ConfigEntry("fund_open_account_doc_details", "", 0, 0));
        this.configItems.put("terminal_way", new ConfigEntry("terminal_way", null, 0, 0));
        this.configItems.put("terminal_os", new ConfigEntry("terminal_os", "MA;IMEI", 0, 0));
        this.configItems.put("ttlc_agreement_url", new ConfigEntry("ttlc_agreement_url", null, 0, 0));
        this.configItems.put("xyr_agreement_url", new ConfigEntry("xyr_agreement_url", null, 0, 0));
        this.configItems.put("kyr_agreement_url", new ConfigEntry("kyr_agreement_url", null, 0, 0));
        this.configItems.put("url_agency_business_protocol", new ConfigEntry("url_agency_business_protocol", null, 0, 0));
        this.configItems.put("url_agency_risk", new ConfigEntry("url_agency_risk", null, 0, 0));
        this.configItems.put("url_agency_protocol", new ConfigEntry("url_agency_protocol", null, 0, 0));
        this.configItems.put("multibank_transfer_ishistory", new ConfigEntry("multibank_transfer_ishistory", "false", 0, 0));
        this.configItems.put("trade_history_query_time_type", new ConfigEntry("trade_history_query_time_type", "0", 0, 0));
        this.configItems.put("trade_open_account_url_normal", new ConfigEntry("trade_open_account_url_normal", "", 0, 0));
        this.configItems.put("trade_open_account_url_third", new ConfigEntry("trade_open_account_url_third", "", 0, 0));
        this.configItems.put("trade_schema_name", new ConfigEntry("trade_schema_name", "", 0, 0));
        this.configItems.put("cash_register_protocol_content", new ConfigEntry("cash_register_protocol_content", "", 0, 0));
        this.configItems.put("etf_available_redemption_entrust_prop", new ConfigEntry("etf_available_redemption_entrust_prop", "N", 0, 0));
        this.configItems.put("trade_etc_contract_sign_type", new ConfigEntry("trade_etc_contract_sign_type", "0", 0, 0));
        this.configItems.put("otc_service_products", new ConfigEntry("otc_service_products", "tg0002-2,tg0001-2,tg0005-2,tg0004-1,tg0003-1,tg0006-2,tg0007-2,tg0009-1", 0, 0));
        this.configItems.put("trade_dbw_one_stockaccount", new ConfigEntry("trade_dbw_one_stockaccount", "0", 0, 0));
        this.configItems.put("trade_cash_product_type", new ConfigEntry("trade_cash_product_type", "0", 0, 0));
        this.configItems.put("trade_otc_aisle", new ConfigEntry("trade_otc_aisle", "adapter", 0, 0));
        this.configItems.put("otc_risk_book", new ConfigEntry("otc_risk_book", null, 0, 0));
        this.configItems.put("information", new ConfigEntry("information", null, 0, 0));
        // This replaces the earlier empty en_invest_term entry. Entries are separated by "|" and
        // each pairs a key with "=" text.
        this.configItems.put("en_invest_term", new ConfigEntry("en_invest_term", "1=1年内(含)|2=5年内(含)|3=5年以上或无特殊要求", 0, 0));
        // This replaces the earlier empty en_invest_kind entry, so callers see this list.
        this.configItems.put("en_invest_kind", new ConfigEntry("en_invest_kind", "1=现金、存款等货币类产品，以及债券、货币市场基金、债券基金等固定收益类产品及其衍生品|2=股票、混合型基金、偏股型基金、股票基金等权益类产品及其衍生品|3=期货等大宗商品类及其衍生品，融资融券，资产证券化类产品|4=外国货币及其衍生品，QDII，PE基金、对冲基金等混合类或另类产品|5=其他复杂或高风险金融产品", 0, 0));
        this.configItems.put("risk_level_name_relationship", new ConfigEntry("risk_level_name_relationship", "0=默认型;1=保守型;2=稳健型;3=平衡型;4=积极型;5=激进型", 0, 0));
        this.configItems.put("trade_default_tab_page", new ConfigEntry("trade_default_tab_page", "0", 0, 0));
        this.configItems.put("need_account_bind", new ConfigEntry("need_account_bind", "true", 0, 0));
        this.configItems.put("margin_guarantee_submit", new ConfigEntry("margin_guarantee_submit", Integer.toString(0), 0, 0));
        this.configItems.put("margin_guarantee_back", new ConfigEntry("margin_guarantee_back", Integer.toString(0), 0, 0));
        this.configItems.put("margin_moneydebit_detail", new ConfigEntry("margin_moneydebit_detail", Integer.toString(0), 0, 0));
        this.configItems.put("margin_stockdebit_detail", new ConfigEntry("margin_stockdebit_detail", Integer.toString(0), 0, 0));
        this.configItems.put("margin_money_pay_back_way", new ConfigEntry("margin_money_pay_back_way", "0,0,0,0", 0, 0));
        this.configItems.put("fund_new_rule", new ConfigEntry("fund_new_rule", Integer.toString(0), 0, 0));
        this.configItems.put("bond_repo_circuit", new ConfigEntry("bond_repo_circuit", "0", 0, 0));
        this.configItems.put("trade_margin_debt_code_query", new ConfigEntry("trade_margin_debt_code_query", "0", 0, 0));
        this.configItems.put("trade_hold_to_histroy_deal", new ConfigEntry("trade_hold_to_histroy_deal", "0", 0, 0));
        this.configItems.put("trade_thirdmarket_entrust_show_quote_type", new ConfigEntry("trade_thirdmarket_entrust_show_quote_type", "0", 0, 0));
        this.configItems.put("trade_repurchase_repair_query_type", new ConfigEntry("trade_repurchase_repair_query_type", "0", 0, 0));
        this.configItems.put("trade_net_vote_router_system_id", new ConfigEntry("trade_net_vote_router_system_id", "9", 0, 0));
        // This is the second put for counter_type. It keeps the value "2" but passes 0 as the last
        // int argument, and this entry is the one that remains in the map.
        this.configItems.put("counter_type", new ConfigEntry("counter_type", "2", 0, 0));
        // Not a timing id, so getIntConfigValue returns 150.
        // margin_contract_extension_debt_end_left_days likewise returns 15.
        this.configItems.put("margin_contract_extension_acc_assure_ratio_constant", new ConfigEntry("margin_contract_extension_acc_assure_ratio_constant", "150", 0, 0));
        this.configItems.put("margin_contract_extension_debt_end_left_days", new ConfigEntry("margin_contract_extension_debt_end_left_days", "15", 0, 0));
        this.configItems.put("margin_credit_facility_reminder_message", new ConfigEntry("margin_credit_facility_reminder_message", "", 0, 0));
        this.configItems.put("margin_contract_extension_reminder_message", new ConfigEntry("margin_contract_extension_reminder_message", "", 0, 0));
        this.configItems.put("margin_cr_agreement_doc_details", new ConfigEntry("margin_cr_agreement_doc_details", "", 0, 0));
        // sort_market is one of the five ids marked in resetModifiedValues, so getConfigValue
        // strips any \r and \n from it. The hex codes inside the list are not parsed by
        // getIntConfigValue, which only accepts a 0x prefix at the start of the whole trimmed
        // value.
        this.configItems.put("sort_market", new ConfigEntry("sort_market", "沪深A股-0x1301,创业板-0x120d,中小板-0x1206,上证指数-0x1100,上证B股-0x1102,上证债券-0x1103,上证基金-0x1104,上证ETF-0x1109,上证其他-0x110f,深证指数-0x1200,深证B股-0x1202,深证债券-0x1203,深证基金-0x1204,LOF基金-0x1208,深证ETF-0x1209,深证其他-0x120f", 0, 1));
        // futures_market is also marked for line-break stripping. Its sections are joined by "#"
        // and are returned as one string.
        this.configItems.put("futures_market", new ConfigEntry("futures_market", "股指期货:股指期货-0x4501,国债期货-0x4504#上海:上海市场-0x4200,上海金属-0x4201,上海橡胶-0x4202,上海能源-0x4203,螺纹钢-0x4204,上海黄金-0x4205,铅期货-0x4206,白银期货-0x4207,上海其他-0x420f#大连:大连市场-0x4100,大连豆类-0x4101,大连玉米-0x4102,大连豆油-0x4106,聚乙烯-0x4107,棕榈油-0x4108,聚氯乙烯-0x4109,焦炭-0x410b#郑州:郑州市场-0x4300,郑州小麦-0x4301,郑州棉花-0x4302,郑州白糖-0x4303,PTA-0x4304,菜籽油-0x4305,早籼稻-0x4306,甲醇-0x4307,新麦-0x4308", 0, 1));
        // hk_market is marked for line-break stripping in getConfigValue.
        this.configItems.put("hk_market", new ConfigEntry("hk_market", "港指-0x2300,主板-0x2103,创业板-0x2200,A/H对照-0x0001,债券-0x2101,股票-0x2103,信托-0x2104,Warrant-0x2105,ETS-0x2500,NTSD-0x2400", 0, 1));
        // dde_market_type is marked for line-break stripping in getConfigValue.
        this.configItems.put("dde_market_type", new ConfigEntry("dde_market_type", "自选股-0x00,沪深A股-0x1301,上证A股-0x1101,深证A股-0x1201,创业板-0x120d,中小板-0x1206", 0, 1));
        // block_market_type is the fifth id marked for line-break stripping in getConfigValue.
        this.configItems.put("block_market_type", new ConfigEntry("block_market_type", "地域板块-0xa501,概念板块-0xa502,证监会行业板块-0xa503,行业板块-0xa504,指数板块-0xa505", 0, 1));
        // exit_market_type is not marked in modifiedValues, so any line breaks in its value would
        // be returned unchanged.
        this.configItems.put("exit_market_type", new ConfigEntry("exit_market_type", "上证退市-上证退市整理板,上证风险-上证风险警示板,深证退市-深证退市整理板", 0, 1));
        this.configItems.put("foreign_exchange_data_source", new ConfigEntry("foreign_exchange_data_source", Integer.toString(0), 0, 1));
        this.configItems.put("outer_disc_futures_data_source", new ConfigEntry("outer_disc_futures_data_source", Integer.toString(1), 0, 1));
        this.configItems.put("szmarket_contain_sanban", new ConfigEntry("szmarket_contain_sanban", "false", 0, 1));
        this.configItems.put("share_transfer_market", new ConfigEntry("share_transfer_market", "协议转让-0x1C05,做市转让-0x1C06,两网及退市-0x1C07,其它转让方式-0x1C0F", 0, 1));
        // Read as an integer, "5" gives 5 with no scaling.
        this.configItems.put("share_transfer_layer_index", new ConfigEntry("share_transfer_layer_index", "5", 0, 1));
        this.configItems.put("web_url_home", new ConfigEntry("web_url_home", "file:///android_asset/www/fzzq/ANDROID/index/index.html", 0, 0));
        this.configItems.put("web_url_info", new ConfigEntry("web_url_info", "file:///android_asset/www/fzzq/ANDROID/info/index.html", 0, 0));
        this.configItems.put("information_source_url", new ConfigEntry("information_source_url", "f10_url=http://192.168.44.160/trade_dbzq/stock/stocks_business_app.html?stock_code={full_stock_code}&prod=tzyjhtml5&chnl=html5hczq&user_impType={app_type}&openid={openid},stock_info_url=http://192.168.44.160/trade_dbzq/stock/news_app.html?stock_code={full_stock_code}&prod=tzyjhtml5&chnl=html5hczq&user_impType={app_type}&openid={openid},capital_url=http://192.168.44.160/trade_dbzq/stock/capital_pie_chart_app.html?stock_code={full_stock_code}&prod=tzyjhtml5&chnl=html5hczq&user_impType={app_type}&openid={openid}", 0, 0));
        this.configItems.put("news_live_url", new ConfigEntry("news_live_url", "", 0, 0));
        this.configItems.put("show_type_home", new ConfigEntry("show_type_home", String.valueOf(0), 0, 0));
        this.configItems.put("show_type_info", new ConfigEntry("show_type_info", String.valueOf(0), 0, 0));
        this.configItems.put("web_server_addrs", new ConfigEntry("web_server_addrs", "http://203.0.113.10:11351/Info_Center", 0, 0));
        this.configItems.put("web_evaluation_url", new ConfigEntry("web_evaluation_url", "", 0, 0));
        this.configItems.put("advertisement_web", new ConfigEntry("advertisement_web", "", 0, 0));
        this.configItems.put("online_service_url", new ConfigEntry("online_service_url", "", 0, 0));
        this.configItems.put("cloud_server_url", new ConfigEntry("cloud_server_url", "", 0, 0));
        this.configItems.put("securities_company_AppKey", new ConfigEntry("securities_company_AppKey", "", 0, 0));
        this.configItems.put("securities_company_AppSecret", new ConfigEntry("securities_company_AppSecret", "", 0, 0));
        this.configItems.put("get_current_time_url", new ConfigEntry("get_current_time_url", null, 0, 0));
        this.configItems.put("app_type", new ConfigEntry("app_type", "tzyj", 0, 0));
        this.configItems.put("hk_broker", new ConfigEntry("hk_broker", "ztzq", 0, 0));
        this.configItems.put("setting_tradesite_show", new ConfigEntry("setting_tradesite_show", "false", 0, 0));
        this.configItems.put("setting_quotesite_show", new ConfigEntry("setting_quotesite_show", "false", 0, 0));
        this.configItems.put("special_block_sh_s", new ConfigEntry("special_block_sh_s", "签署协议请点 “确定”，不签请点“取消”。", 0, 0));
        this.configItems.put("special_block_sh_z", new ConfigEntry("special_block_sh_z", "签署协议请点 “确定”，不签请点“取消”。", 0, 0));
        this.configItems.put("special_block_sz_s", new ConfigEntry("special_block_sz_s", "签署协议请点 “确定”，不签请点“取消”。", 0, 0));
        this.configItems.put("special_block_sz_z", new ConfigEntry("special_block_sz_z", "签署协议请点 “确定”，不签请点“取消”。", 0, 0));
        this.configItems.put("margin_credit_debt_ishistory", new ConfigEntry("margin_credit_debt_ishistory", "true", 0, 0));
        this.configItems.put("margin_finish_contract_ishistory", new ConfigEntry("margin_finish_contract_ishistory", "false", 0, 0));
        this.configItems.put("quote_init_date", new ConfigEntry("quote_init_date", null, 0, 0));
        this.configItems.put("quote_init_data", new ConfigEntry("quote_init_data", null, 0, 0));
        this.configItems.put("new_stock_date", new ConfigEntry("new_stock_date", null, 0, 0));
        this.configItems.put("newstock_affiche_show", new ConfigEntry("newstock_affiche_show", "true", 0, 0));
        // cmp_interval_time is a timing id: "10" becomes 10000.
        this.configItems.put("cmp_interval_time", new ConfigEntry("cmp_interval_time", "10", 0, 0));
        this.configItems.put("file_golden_idea", new ConfigEntry("file_golden_idea", null, 0, 0));
        this.configItems.put("margin_rate_charge", new ConfigEntry("margin_rate_charge", "true", 0, 0));
        this.configItems.put("hk_aisle_trade_overnight_increase_enable", new ConfigEntry("hk_aisle_trade_overnight_increase_enable", "false", 0, 0));
        this.configItems.put("quote_page_tab_title", new ConfigEntry("quote_page_tab_title", "1:沪深;2:板块;3:股转;4:港股;5:全球;6:其他", 0, 0));
        this.configItems.put("product_fund_type", new ConfigEntry("product_fund_type", "股票型-3,债券型-6,货币型-5,混合型-4,", 0, 1));
        this.configItems.put("product_finance_type", new ConfigEntry("product_finance_type", "小集合-1,大集合-2,专项计划-3,定向理财-4,报价回购-5,", 0, 1));
        this.configItems.put("url_cpsc_home_file", new ConfigEntry("url_cpsc_home_file", null, 0, 0));
        this.configItems.put("products_mall_mode", new ConfigEntry("products_mall_mode", "1:龙点金", 0, 0));
        this.configItems.put("url_qyh_shbank_fund", new ConfigEntry("url_qyh_shbank_fund", null, 0, 0));
        this.configItems.put("app_url_shbank", new ConfigEntry("app_url_shbank", null, 0, 0));
        this.configItems.put("softkeyboard_type", new ConfigEntry("softkeyboard_type", "0|1", 0, 0));
        this.configItems.put("dtk_log_packet_debug", new ConfigEntry("dtk_log_packet_debug", "false", 0, 0));
        this.configItems.put("trade_thirdmarket_quote_search", new ConfigEntry("trade_thirdmarket_quote_search", "1", 0, 0));
        this.configItems.put("need_system_keyboard", new ConfigEntry("need_system_keyboard", "false", 0, 0));
        this.configItems.put("host_white_address", new ConfigEntry("host_white_address", "", 0, 0));
        this.configItems.put("sync_my_stock", new ConfigEntry("sync_my_stock", "", 0, 0));
        this.configItems.put("mystock_up_down_type", new ConfigEntry("mystock_up_down_type", "1", 0, 1));
        this.configItems.put("pre_stock_price_url", new ConfigEntry("pre_stock_price_url", "", 0, 0));
        this.configItems.put("is_first_running", new ConfigEntry("is_first_running", "true", 0, 1));
        this.configItems.put("is_show_my_stock_guide", new ConfigEntry("is_show_my_stock_guide", "true", 0, 1));
        this.configItems.put("is_show_stock_detail_guide", new ConfigEntry("is_show_stock_detail_guide", "true", 0, 1));
        this.configItems.put("key_is_register_unsyn_my_stock", new ConfigEntry("key_is_register_unsyn_my_stock", "false", 0, 1));
        this.configItems.put("weixinshare_model", new ConfigEntry("weixinshare_model", "投资赢家新版上线啦|新版交易、行情、自选，浏览操作更便捷，赶紧戳我获得更多精彩内容哦|https://share.example/wexin/", 0, 1));
        this.configItems.put("is_show_winners_list", new ConfigEntry("is_show_winners_list", "true", 0, 1));
        this.configItems.put("is_show_five_day", new ConfigEntry("is_show_five_day", "true", 0, 1));
        this.configItems.put("user_active_mode", new ConfigEntry("user_active_mode", "1", 0, 1));
        // This replaces the earlier empty entry for the same id, so this pair is what callers
        // read.
        this.configItems.put("eligbility_protocol_company_and_freezetime", new ConfigEntry("eligbility_protocol_company_and_freezetime", "name=zxzq|time=10", 0, 1));
        this.configItems.put("platform_data_fetch_type", new ConfigEntry("platform_data_fetch_type", "1", 0, 1));
        this.configItems.put("user_trade_function_choice", new ConfigEntry("user_trade_function_choice", null, 0, 1));
        this.configItems.put("stock_detail_info_sort", new ConfigEntry("stock_detail_info_sort", null, 0, 1));
        this.configItems.put("pbox_server_list", new ConfigEntry("pbox_server_list", null, 0, 1));
        this.configItems.put("promote_configuration", new ConfigEntry("promote_configuration", null, 0, 0));
        this.configItems.put("web_hold_url", new ConfigEntry("web_hold_url", null, 0, 1));
        this.configItems.put("activity_url", new ConfigEntry("activity_url", "", 0, 0));
        this.configItems.put("is_ht_chatbot_open", new ConfigEntry("is_ht_chatbot_open", "", 0, 0));
        this.configItems.put("brokerage_bu_open_account_url", new ConfigEntry("brokerage_bu_open_account_url", "https://uat.broker-c.example:8088/h5-ooa2/", 0, 0));
        this.configItems.put("brokerage_bu_online_hall_url", new ConfigEntry("brokerage_bu_online_hall_url", "https://uat.broker-c.example:8088/h5-obh2/", 0, 0));
        // This is the last of the three puts for is_show_bond_pledge_repo. It leaves the value as
        // "", so getIntConfigValue returns 0 for it.
        this.configItems.put("is_show_bond_pledge_repo", new ConfigEntry("is_show_bond_pledge_repo", "", 0, 0));
        // This replaces the earlier mystock_up_down_type entry holding "1", so the effective
        // default is "2".
        this.configItems.put("mystock_up_down_type", new ConfigEntry("mystock_up_down_type", "2", 0, 1));
        this.configItems.put("new_stock_type", new ConfigEntry("new_stock_type", "1", 0, 1));
        this.configItems.put("is_show_new_stock_type", new ConfigEntry("is_show_new_stock_type", "false", 0, 1));
    }

    /**
     * Marks five list-valued ids for line-break stripping and then fills configItems with every
     * default. It is the only path in this class that loads the defaults. Calling it again re-puts
     * the same five keys and rebuilds every default entry as a new ConfigEntry, leaving both maps
     * with the same keys as before.
     */
    public void resetModifiedValues() {
        // Only the presence of each key matters, because getConfigValue checks containsKey. The
        // empty-string values are never read.
        this.modifiedValues.put("sort_market", "");
        this.modifiedValues.put("hk_market", "");
        this.modifiedValues.put("futures_market", "");
        this.modifiedValues.put("dde_market_type", "");
        this.modifiedValues.put("block_market_type", "");
        // The defaults are loaded after the marking. Both steps finish before the method returns,
        // so lookups made afterwards see both.
        loadDefaults();
    }

    /**
     * Nothing in this class sets configUpdated, so this returns false.
     */
    public boolean isParamConfigUpdate() {
        return this.configUpdated;
    }

    /**
     * Returns the stored text for an id, or null when the id is unknown or its default is null.
     * For ids marked in modifiedValues, every \r and \n is removed from the returned copy.
     */
    public String getConfigValue(String id) {
        ConfigEntry entry = this.configItems.get(id);
        // Both cases return null: an id with no entry, and an id whose default was registered as
        // null, such as marquee. Callers cannot tell these cases apart by the result.
        if (entry == null || entry.getConfig() == null) {
            return null;
        }
        String conString = entry.getConfig();
        // String.replace returns a new string, so the stored ConfigEntry keeps its original text.
        // For example, "A-0x1,\r\nB-0x2" stored under sort_market comes back as "A-0x1,B-0x2". The
        // same text under exit_market_type is returned as stored.
        if (this.modifiedValues.containsKey(id)) {
            conString = conString.replace("\r", "");
            conString = conString.replace("\n", "");
        }
        return conString;
    }

    /**
     * Parses the stored text of an id as an int. A value starting with 0x or 0X is read as hex.
     * Otherwise anything from the first dot onward is dropped and the rest is read as decimal. The
     * result is multiplied by 1000 for the six timing ids listed on the next line and by 1 for all
     * other ids. Empty or unparsable text yields 0.
     */
    public int getIntConfigValue(String id) {
        // timing values are scaled by 1000
        int multiplier = (id.equals("network_timeout") || id.equals("network_ssl_timeout") || id.equals("refresh_time") || id.equals("trade_timeinterval") || id.equals("cmp_interval_time") || id.equals("message_center_t2heart_time")) ? 1000 : 1;
        // configItems.get returns null for an unknown id, and getConfig returns null for null
        // defaults. Either case throws NullPointerException here, outside the try block. trim
        // removes surrounding whitespace, so " 15 " parses as 15.
        String intS = this.configItems.get(id).getConfig().trim();
        // Starts at 0 so that empty text or a swallowed parse failure returns 0, and 0 stays 0
        // after the multiplier.
        int result = 0;
        // After trim a whitespace-only value is "", which TextUtils.isEmpty reports as empty. The
        // parse is then skipped.
        if (!TextUtils.isEmpty(intS)) {
            try {
                // toUpperCase lets both "0x" and "0X" match. Only the digits after the prefix go
                // to Integer.parseInt with radix 16, so "0x1C" gives 28. A bare "0x" leaves an
                // empty string, which throws and yields 0.
                if (intS.toUpperCase().startsWith("0X")) {
                    result = Integer.parseInt(intS.subSequence(2, intS.length()).toString(), 16);
                } else {
                    // Truncates toward zero by cutting the text at the first dot: "12.7" gives 12,
                    // "-3.9" gives -3, and ".5" leaves "", which fails to parse and yields 0.
                    int index = intS.indexOf(".");
                    if (index != -1) {
                        intS = intS.substring(0, index);
                    }
                    // parseInt throws NumberFormatException for non-numeric text such as "true",
                    // and for numbers outside the int range such as "3000000000". The catch
                    // swallows the exception, so the method returns 0.
                    result = Integer.parseInt(intS);
                }
            } catch (Exception e) {
            }
        }
        // Uses int arithmetic, so for a timing id a stored value above 2147483 overflows when
        // multiplied by 1000 and wraps around. For example, network_timeout "15" returns 15000,
        // while list_size "20" returns 20.
        return multiplier * result;
    }
}
