/*
 * Maps string resource names to the int identifiers that Android code passes to calls such as
 * Context.getString to load text. The class holds only constants and no methods or mutable state,
 * so no call order applies. Every value here is distinct, and the values rise in the same order as
 * the names sort.
 */
package com.facebook.accountkit;

/**
 * The class is final and declares no instance members, so it is read only through its static
 * fields.
 */
public final class R$string
{
  /**
   * These are compile-time constants, so their values are copied into every class that reads them.
   * Changing a number here has no effect on those classes until they are recompiled as well.
   */
  public static final int abc_action_bar_home_description = 2131886127;
  public static final int abc_action_bar_up_description = 2131886128;
  public static final int abc_action_menu_overflow_description = 2131886129;
  public static final int abc_action_mode_done = 2131886130;
  public static final int abc_activity_chooser_view_see_all = 2131886131;
  public static final int abc_activitychooserview_choose_application = 2131886132;
  public static final int abc_capital_off = 2131886133;
  public static final int abc_capital_on = 2131886134;
  /**
   * The values are not consecutive: abc_capital_on is 2131886134 while abc_search_hint is
   * 2131886145. No caller should derive one identifier by adding an offset to another.
   */
  public static final int abc_search_hint = 2131886145;
  public static final int abc_searchview_description_clear = 2131886146;
  public static final int abc_searchview_description_query = 2131886147;
  public static final int abc_searchview_description_search = 2131886148;
  public static final int abc_searchview_description_submit = 2131886149;
  public static final int abc_searchview_description_voice = 2131886150;
  public static final int abc_shareactionprovider_share_with = 2131886151;
  public static final int abc_shareactionprovider_share_with_application = 2131886152;
  public static final int abc_toolbar_collapse_description = 2131886153;
  /**
   * These three entries sit apart from the abc_ run and from each other, with gaps of about a
   * hundred between them. Their spacing carries no meaning for callers, who should reference each
   * field by name.
   */
  public static final int appbar_scrolling_view_behavior = 2131886320;
  public static final int bottom_sheet_behavior = 2131886411;
  public static final int character_counter_pattern = 2131886510;
  /**
   * The com_accountkit_ block runs from 2131886552 to 2131886609. It has one gap: 2131886569 is
   * skipped between button_send_code_in_fb_details and button_start, so counting entries from the
   * first value gives wrong identifiers past that point.
   */
  public static final int com_accountkit_account_verified = 2131886552;
  public static final int com_accountkit_button_begin = 2131886553;
  public static final int com_accountkit_button_cancel = 2131886554;
  public static final int com_accountkit_button_confirm = 2131886555;
  public static final int com_accountkit_button_continue = 2131886556;
  public static final int com_accountkit_button_edit = 2131886557;
  public static final int com_accountkit_button_log_in = 2131886558;
  public static final int com_accountkit_button_next = 2131886559;
  public static final int com_accountkit_button_ok = 2131886560;
  public static final int com_accountkit_button_resend_code_in = 2131886561;
  public static final int com_accountkit_button_resend_sms = 2131886562;
  public static final int com_accountkit_button_send = 2131886563;
  public static final int com_accountkit_button_send_code_in_call = 2131886564;
  public static final int com_accountkit_button_send_code_in_call_details = 2131886565;
  public static final int com_accountkit_button_send_code_in_call_from_facebook_details = 2131886566;
  public static final int com_accountkit_button_send_code_in_fb = 2131886567;
  public static final int com_accountkit_button_send_code_in_fb_details = 2131886568;
  public static final int com_accountkit_button_start = 2131886570;
  public static final int com_accountkit_button_start_over = 2131886571;
  public static final int com_accountkit_button_submit = 2131886572;
  public static final int com_accountkit_check_email = 2131886573;
  public static final int com_accountkit_code_sent_to = 2131886574;
  /**
   * The six confirmation_code_agreement entries are separate identifiers. Any choice among them
   * belongs to the code that reads them, since nothing in this class links one to another.
   */
  public static final int com_accountkit_confirmation_code_agreement = 2131886575;
  public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy = 2131886576;
  public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_and_terms = 2131886577;
  public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_and_terms_instant_verification = 2131886578;
  public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_instant_verification = 2131886579;
  public static final int com_accountkit_confirmation_code_agreement_instant_verification = 2131886580;
  public static final int com_accountkit_confirmation_code_text = 2131886581;
  public static final int com_accountkit_confirmation_code_title = 2131886582;
  public static final int com_accountkit_email_invalid = 2131886583;
  public static final int com_accountkit_email_loading_title = 2131886584;
  public static final int com_accountkit_email_login_retry_title = 2131886585;
  public static final int com_accountkit_email_login_text = 2131886586;
  public static final int com_accountkit_email_login_title = 2131886587;
  public static final int com_accountkit_email_not_received = 2131886588;
  public static final int com_accountkit_email_verify_title = 2131886589;
  public static final int com_accountkit_enter_code_sent_to = 2131886590;
  public static final int com_accountkit_error_title = 2131886591;
  public static final int com_accountkit_facebook_code_entry_title = 2131886592;
  public static final int com_accountkit_logging_in = 2131886593;
  public static final int com_accountkit_other_ways_to_get_code = 2131886594;
  public static final int com_accountkit_phone_error_title = 2131886595;
  public static final int com_accountkit_phone_loading_title = 2131886596;
  public static final int com_accountkit_phone_login_retry_title = 2131886597;
  public static final int com_accountkit_phone_login_text = 2131886598;
  public static final int com_accountkit_phone_login_title = 2131886599;
  public static final int com_accountkit_resend_check = 2131886600;
  public static final int com_accountkit_resend_email_text = 2131886601;
  public static final int com_accountkit_resend_title = 2131886602;
  public static final int com_accountkit_return_title = 2131886603;
  public static final int com_accountkit_sent_title = 2131886604;
  public static final int com_accountkit_success_title = 2131886605;
  public static final int com_accountkit_toolbar_title = 2131886606;
  public static final int com_accountkit_verify_confirmation_code_title = 2131886607;
  public static final int com_accountkit_verify_title = 2131886608;
  public static final int com_accountkit_voice_call_code_entry_title = 2131886609;
  /**
   * search_menu_title and status_bar_notification_info_overflow close the list with the two
   * largest values, 2131888116 and 2131888272, keeping the ascending order by name.
   */
  public static final int search_menu_title = 2131888116;
  public static final int status_bar_notification_info_overflow = 2131888272;
}
