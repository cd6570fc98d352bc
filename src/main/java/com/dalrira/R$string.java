/*
 * Holds one int identifier for each string resource name, as public static final fields on a class
 * that cannot be instantiated. Android resolves such an identifier to text through
 * Resources.getString or Context.getString, picking the translation for the device's current
 * configuration, so one number stands for every language variant of a string. The class has no
 * methods, shares no mutable state and needs no call order; the only thing read from it is the
 * constant values. Names appear in alphabetical order and their values strictly increase down the
 * list, but with gaps, so each identifier must be read by name, never computed.
 */
package com.dalrira;

/**
 * Declaring the class final and giving it only a private constructor means it can be neither
 * subclassed nor instantiated from outside. Every member is therefore read statically through the
 * class name, as in R$string.app_name.
 */
public final class R$string {
    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it. If a value here changes, classes compiled against the old value keep using the old
     * number until they are recompiled as well.
     */
    public static final int abc_action_bar_home_description = 2131886081;
    public static final int abc_action_bar_up_description = 2131886082;
    public static final int abc_action_menu_overflow_description = 2131886083;
    public static final int abc_action_mode_done = 2131886084;
    public static final int abc_activity_chooser_view_see_all = 2131886085;
    public static final int abc_activitychooserview_choose_application = 2131886086;
    public static final int abc_capital_off = 2131886087;
    public static final int abc_capital_on = 2131886088;
    public static final int abc_menu_alt_shortcut_label = 2131886089;
    public static final int abc_menu_ctrl_shortcut_label = 2131886090;
    public static final int abc_menu_delete_shortcut_label = 2131886091;
    public static final int abc_menu_enter_shortcut_label = 2131886092;
    public static final int abc_menu_function_shortcut_label = 2131886093;
    public static final int abc_menu_meta_shortcut_label = 2131886094;
    public static final int abc_menu_shift_shortcut_label = 2131886095;
    public static final int abc_menu_space_shortcut_label = 2131886096;
    public static final int abc_menu_sym_shortcut_label = 2131886097;
    public static final int abc_prepend_shortcut_label = 2131886098;
    public static final int abc_search_hint = 2131886099;
    public static final int abc_searchview_description_clear = 2131886100;
    public static final int abc_searchview_description_query = 2131886101;
    public static final int abc_searchview_description_search = 2131886102;
    public static final int abc_searchview_description_submit = 2131886103;
    public static final int abc_searchview_description_voice = 2131886104;
    public static final int abc_shareactionprovider_share_with = 2131886105;
    public static final int abc_shareactionprovider_share_with_application = 2131886106;
    public static final int abc_toolbar_collapse_description = 2131886107;
    /**
     * The values jump here from 2131886107 to 2131886111, a gap of four, so the three numbers in
     * between have no field in this class. Because the numbering has holes like this, an
     * identifier cannot be found by counting fields or by adding an offset to a neighbour.
     */
    public static final int ad_vip_msg = 2131886111;
    public static final int ad_vip_title = 2131886112;
    /**
     * This al_exo_ run is unbroken. It starts at 2131886163 and ends at 2131886216 on
     * al_exo_track_unknown: 2131886216 minus 2131886163 plus one is 54 values, and it has exactly
     * 54 names.
     */
    public static final int al_exo_controls_cc_disabled_description = 2131886163;
    public static final int al_exo_controls_cc_enabled_description = 2131886164;
    public static final int al_exo_controls_custom_playback_speed = 2131886165;
    public static final int al_exo_controls_fastforward_description = 2131886166;
    public static final int al_exo_controls_fullscreen_enter_description = 2131886167;
    public static final int al_exo_controls_fullscreen_exit_description = 2131886168;
    public static final int al_exo_controls_hide = 2131886169;
    public static final int al_exo_controls_next_description = 2131886170;
    public static final int al_exo_controls_overflow_hide_description = 2131886171;
    public static final int al_exo_controls_overflow_show_description = 2131886172;
    public static final int al_exo_controls_pause_description = 2131886173;
    public static final int al_exo_controls_play_description = 2131886174;
    public static final int al_exo_controls_playback_speed = 2131886175;
    public static final int al_exo_controls_playback_speed_normal = 2131886176;
    public static final int al_exo_controls_previous_description = 2131886177;
    public static final int al_exo_controls_repeat_all_description = 2131886178;
    public static final int al_exo_controls_repeat_off_description = 2131886179;
    public static final int al_exo_controls_repeat_one_description = 2131886180;
    public static final int al_exo_controls_rewind_description = 2131886181;
    public static final int al_exo_controls_seek_bar_description = 2131886182;
    public static final int al_exo_controls_settings_description = 2131886183;
    public static final int al_exo_controls_show = 2131886184;
    public static final int al_exo_controls_shuffle_off_description = 2131886185;
    public static final int al_exo_controls_shuffle_on_description = 2131886186;
    public static final int al_exo_controls_stop_description = 2131886187;
    public static final int al_exo_controls_time_placeholder = 2131886188;
    public static final int al_exo_controls_vr_description = 2131886189;
    public static final int al_exo_download_completed = 2131886190;
    public static final int al_exo_download_description = 2131886191;
    public static final int al_exo_download_downloading = 2131886192;
    public static final int al_exo_download_failed = 2131886193;
    public static final int al_exo_download_notification_channel_name = 2131886194;
    public static final int al_exo_download_paused = 2131886195;
    public static final int al_exo_download_paused_for_network = 2131886196;
    public static final int al_exo_download_paused_for_wifi = 2131886197;
    public static final int al_exo_download_removing = 2131886198;
    public static final int al_exo_item_list = 2131886199;
    public static final int al_exo_track_bitrate = 2131886200;
    public static final int al_exo_track_mono = 2131886201;
    public static final int al_exo_track_resolution = 2131886202;
    public static final int al_exo_track_role_alternate = 2131886203;
    public static final int al_exo_track_role_closed_captions = 2131886204;
    public static final int al_exo_track_role_commentary = 2131886205;
    public static final int al_exo_track_role_supplementary = 2131886206;
    public static final int al_exo_track_selection_auto = 2131886207;
    public static final int al_exo_track_selection_none = 2131886208;
    public static final int al_exo_track_selection_title_audio = 2131886209;
    public static final int al_exo_track_selection_title_text = 2131886210;
    public static final int al_exo_track_selection_title_video = 2131886211;
    public static final int al_exo_track_stereo = 2131886212;
    public static final int al_exo_track_surround = 2131886213;
    public static final int al_exo_track_surround_5_point_1 = 2131886214;
    public static final int al_exo_track_surround_7_point_1 = 2131886215;
    public static final int al_exo_track_unknown = 2131886216;
    public static final int already_vip = 2131886229;
    public static final int already_vip_info = 2131886230;
    public static final int already_vip_new = 2131886231;
    /**
     * app_name is an ordinary constant like the rest. Passing 2131886236 to Resources.getString
     * returns whichever text the active configuration supplies for that name.
     */
    public static final int app_name = 2131886236;
    public static final int appbar_scrolling_view_behavior = 2131886237;
    public static final int applovin_agree_message = 2131886238;
    public static final int applovin_alt_privacy_policy_text = 2131886239;
    public static final int applovin_continue_button_text = 2131886240;
    public static final int applovin_creative_debugger_disabled_text = 2131886241;
    public static final int applovin_creative_debugger_no_ads_text = 2131886242;
    public static final int applovin_list_item_image_description = 2131886243;
    public static final int applovin_pp_and_tos_title = 2131886244;
    public static final int applovin_pp_title = 2131886245;
    public static final int applovin_privacy_policy_text = 2131886246;
    public static final int applovin_terms_of_service_text = 2131886247;
    public static final int applovin_terms_of_use_text = 2131886248;
    /**
     * After applovin_terms_of_use_text at 2131886248, the next value is 2131886310, so 61 numbers
     * in between are absent from this class.
     */
    public static final int bottom_sheet_behavior = 2131886310;
    public static final int buy_failed = 2131886312;
    public static final int buy_failed_already_owned = 2131886313;
    public static final int buy_now = 2131886314;
    public static final int character_counter_content_description = 2131886327;
    public static final int character_counter_overflowed_content_description = 2131886328;
    public static final int character_counter_pattern = 2131886329;
    public static final int chip_text = 2131886330;
    public static final int clear_text_end_icon_content_description = 2131886332;
    /**
     * The common_google_play_services_ and common_ block runs without holes from 2131886342 to
     * 2131886359, 18 values for 18 names.
     */
    public static final int common_google_play_services_enable_button = 2131886342;
    public static final int common_google_play_services_enable_text = 2131886343;
    public static final int common_google_play_services_enable_title = 2131886344;
    public static final int common_google_play_services_install_button = 2131886345;
    public static final int common_google_play_services_install_text = 2131886346;
    public static final int common_google_play_services_install_title = 2131886347;
    public static final int common_google_play_services_notification_channel_name = 2131886348;
    public static final int common_google_play_services_notification_ticker = 2131886349;
    public static final int common_google_play_services_unknown_issue = 2131886350;
    public static final int common_google_play_services_unsupported_text = 2131886351;
    public static final int common_google_play_services_update_button = 2131886352;
    public static final int common_google_play_services_update_text = 2131886353;
    public static final int common_google_play_services_update_title = 2131886354;
    public static final int common_google_play_services_updating_text = 2131886355;
    public static final int common_google_play_services_wear_update_text = 2131886356;
    public static final int common_open_on_phone = 2131886357;
    public static final int common_signin_button_text = 2131886358;
    public static final int common_signin_button_text_long = 2131886359;
    public static final int config_privacy_policy = 2131886369;
    public static final int config_user_greement = 2131886373;
    public static final int connect_gplay_timeout = 2131886374;
    public static final int device_un_support_gp = 2131886404;
    public static final int download = 2131886415;
    public static final int dummy_button = 2131886440;
    public static final int dummy_content = 2131886441;
    public static final int error_icon_content_description = 2131886596;
    public static final int exit = 2131886606;
    public static final int export_ad_alert_exit = 2131886610;
    public static final int export_ad_alert_msg = 2131886611;
    public static final int export_ad_alert_play = 2131886612;
    public static final int export_ad_alert_title = 2131886613;
    /**
     * export_size_0 to export_size_3 take four consecutive values, 2131886632 to 2131886635.
     * Computing export_size_0 plus n, for n from 0 to 3, gives the matching field only while this
     * run stays unbroken and in this order.
     */
    public static final int export_size_0 = 2131886632;
    public static final int export_size_1 = 2131886633;
    public static final int export_size_2 = 2131886634;
    public static final int export_size_3 = 2131886635;
    public static final int exposed_dropdown_menu_content_description = 2131886644;
    public static final int fab_transformation_scrim_behavior = 2131886646;
    public static final int fab_transformation_sheet_behavior = 2131886647;
    public static final int free_info_month = 2131886675;
    public static final int free_info_year = 2131886676;
    public static final int free_month_3 = 2131886677;
    public static final int free_year_7 = 2131886678;
    public static final int get_vip = 2131886689;
    public static final int gl_login_failed = 2131886691;
    public static final int gl_too_low = 2131886692;
    public static final int goto_setting_google = 2131886698;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886709;
    public static final int icon_content_description = 2131886729;
    public static final int item_view_role_description = 2131886745;
    public static final int local_video_sound = 2131886769;
    public static final int material_center = 2131886794;
    public static final int material_slider_range_end = 2131886807;
    public static final int material_slider_range_start = 2131886808;
    public static final int more = 2131886847;
    /**
     * The mtrl_ block is contiguous from 2131886850 to 2131886884, 35 values for 35 names.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886850;
    public static final int mtrl_chip_close_icon_content_description = 2131886851;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886852;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886853;
    public static final int mtrl_picker_a11y_next_month = 2131886854;
    public static final int mtrl_picker_a11y_prev_month = 2131886855;
    public static final int mtrl_picker_announce_current_selection = 2131886856;
    public static final int mtrl_picker_cancel = 2131886857;
    public static final int mtrl_picker_confirm = 2131886858;
    public static final int mtrl_picker_date_header_selected = 2131886859;
    public static final int mtrl_picker_date_header_title = 2131886860;
    public static final int mtrl_picker_date_header_unselected = 2131886861;
    public static final int mtrl_picker_day_of_week_column_header = 2131886862;
    public static final int mtrl_picker_invalid_format = 2131886863;
    public static final int mtrl_picker_invalid_format_example = 2131886864;
    public static final int mtrl_picker_invalid_format_use = 2131886865;
    public static final int mtrl_picker_invalid_range = 2131886866;
    public static final int mtrl_picker_navigate_to_year_description = 2131886867;
    public static final int mtrl_picker_out_of_range = 2131886868;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886869;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886870;
    public static final int mtrl_picker_range_header_selected = 2131886871;
    public static final int mtrl_picker_range_header_title = 2131886872;
    public static final int mtrl_picker_range_header_unselected = 2131886873;
    public static final int mtrl_picker_save = 2131886874;
    public static final int mtrl_picker_text_input_date_hint = 2131886875;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886876;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886877;
    public static final int mtrl_picker_text_input_day_abbr = 2131886878;
    public static final int mtrl_picker_text_input_month_abbr = 2131886879;
    public static final int mtrl_picker_text_input_year_abbr = 2131886880;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886881;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886882;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886883;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886884;
    public static final int need_vip_unlock = 2131886894;
    public static final int original = 2131886928;
    public static final int password_toggle_content_description = 2131886941;
    public static final int path_password_eye = 2131886942;
    public static final int path_password_eye_mask_strike_through = 2131886943;
    public static final int path_password_eye_mask_visible = 2131886944;
    public static final int path_password_strike_through = 2131886945;
    public static final int pay_alone = 2131886946;
    public static final int pay_function = 2131886947;
    public static final int pay_function_hint = 2131886948;
    public static final int pay_info = 2131886949;
    public static final int pay_pro = 2131886950;
    public static final int pay_successful = 2131886951;
    public static final int payment_terms = 2131886952;
    /**
     * The jump from payment_terms at 2131886952 to 2131887043 skips 90 numbers. No field in this
     * class refers to them.
     */
    public static final int query_sku_details_failed_buy = 2131887043;
    public static final int rd_webv_js_timeout = 2131887046;
    public static final int rd_webv_load_error = 2131887047;
    public static final int rd_webv_please_open_wifi = 2131887048;
    public static final int rd_webv_reload = 2131887049;
    public static final int remove_watermark = 2131887069;
    public static final int remove_wm = 2131887070;
    public static final int restore_failed = 2131887078;
    public static final int restore_success = 2131887079;
    public static final int restore_success_failed = 2131887080;
    public static final int search_menu_title = 2131887099;
    public static final int select_sub_avisible = 2131887120;
    public static final int select_video_size = 2131887122;
    public static final int skip_ad = 2131887142;
    public static final int sku_subed = 2131887143;
    public static final int status_bar_notification_info_overflow = 2131887164;
    public static final int sub_anim = 2131887170;
    public static final int sub_failed = 2131887172;
    public static final int sync_google_login_dialog_title = 2131887204;
    public static final int title_activity_inner_web_view = 2131887246;
    public static final int tp_ad = 2131887255;
    public static final int tp_close_video = 2131887256;
    public static final int tp_close_video1 = 2131887257;
    public static final int tp_keep_play = 2131887258;
    public static final int tp_lost_reward = 2131887259;
    public static final int tp_skip = 2131887260;
    /**
     * The tt_ fields from tt_00_00 at 2131887269 to tt_request_pb_error at 2131887366 form one
     * unbroken run of 98 values for 98 names.
     */
    public static final int tt_00_00 = 2131887269;
    public static final int tt_ad_clicked_text = 2131887270;
    public static final int tt_ad_close_text = 2131887271;
    public static final int tt_ad_data_error = 2131887272;
    public static final int tt_ad_is_closed = 2131887273;
    public static final int tt_ad_logo_txt = 2131887274;
    public static final int tt_ad_showed_text = 2131887275;
    public static final int tt_adslot_empty = 2131887276;
    public static final int tt_adslot_id_error = 2131887277;
    public static final int tt_adslot_size_empty = 2131887278;
    public static final int tt_adtype_not_match_rit = 2131887279;
    public static final int tt_app_empty = 2131887280;
    public static final int tt_app_name = 2131887281;
    public static final int tt_auto_play_cancel_text = 2131887282;
    public static final int tt_banner_ad_load_image_error = 2131887283;
    public static final int tt_cancel = 2131887284;
    public static final int tt_choose_language = 2131887285;
    public static final int tt_click_to_replay = 2131887286;
    public static final int tt_comment_num = 2131887287;
    public static final int tt_comment_num_backup = 2131887288;
    public static final int tt_comment_score = 2131887289;
    public static final int tt_confirm_download = 2131887290;
    public static final int tt_confirm_download_have_app_name = 2131887291;
    public static final int tt_content_type = 2131887292;
    public static final int tt_count_down_view = 2131887293;
    public static final int tt_dislike_header_tv_back = 2131887294;
    public static final int tt_dislike_header_tv_title = 2131887295;
    public static final int tt_display_error = 2131887296;
    public static final int tt_error_access_method_pass = 2131887297;
    public static final int tt_error_ad_able_false_msg = 2131887298;
    public static final int tt_error_ad_sec_false_msg = 2131887299;
    public static final int tt_error_ad_type = 2131887300;
    public static final int tt_error_adtype_differ = 2131887301;
    public static final int tt_error_apk_sign_check_error = 2131887302;
    public static final int tt_error_bidding_type = 2131887303;
    public static final int tt_error_code_adcount_error = 2131887304;
    public static final int tt_error_code_click_event_error = 2131887305;
    public static final int tt_error_device_ip = 2131887306;
    public static final int tt_error_empty_content = 2131887307;
    public static final int tt_error_image_size = 2131887308;
    public static final int tt_error_interstitial_version = 2131887309;
    public static final int tt_error_media_id = 2131887310;
    public static final int tt_error_media_type = 2131887311;
    public static final int tt_error_new_register_limit = 2131887312;
    public static final int tt_error_origin_ad_error = 2131887313;
    public static final int tt_error_package_name = 2131887314;
    public static final int tt_error_redirect = 2131887315;
    public static final int tt_error_request_invalid = 2131887316;
    public static final int tt_error_slot_id_app_id_differ = 2131887317;
    public static final int tt_error_splash_ad_type = 2131887318;
    public static final int tt_error_union_os_error = 2131887319;
    public static final int tt_error_union_sdk_too_old = 2131887320;
    public static final int tt_error_unknow = 2131887321;
    public static final int tt_error_update_version = 2131887322;
    public static final int tt_error_verify_reward = 2131887323;
    public static final int tt_feedback_experience_text = 2131887324;
    public static final int tt_feedback_submit_text = 2131887325;
    public static final int tt_feedback_thank_text = 2131887326;
    public static final int tt_frequent_call_erroe = 2131887327;
    public static final int tt_full_screen_skip_tx = 2131887328;
    public static final int tt_get_reward = 2131887329;
    public static final int tt_init_setting_config_not_complete = 2131887330;
    public static final int tt_insert_ad_load_image_error = 2131887331;
    public static final int tt_label_cancel = 2131887332;
    public static final int tt_label_ok = 2131887333;
    public static final int tt_lack_android_manifest_configuration = 2131887334;
    public static final int tt_load_creative_icon_error = 2131887335;
    public static final int tt_load_creative_icon_response_error = 2131887336;
    public static final int tt_load_failed_text = 2131887337;
    public static final int tt_load_success_text = 2131887338;
    public static final int tt_loading_language = 2131887339;
    public static final int tt_logo_cn = 2131887340;
    public static final int tt_logo_en = 2131887341;
    public static final int tt_msgPlayable = 2131887342;
    public static final int tt_negtiveBtnBtnText = 2131887343;
    public static final int tt_negtive_txt = 2131887344;
    public static final int tt_net_error = 2131887345;
    public static final int tt_no_ad = 2131887346;
    public static final int tt_no_ad_parse = 2131887347;
    public static final int tt_no_network = 2131887348;
    public static final int tt_no_thank_you = 2131887349;
    public static final int tt_parse_fail = 2131887350;
    public static final int tt_permission_denied = 2131887351;
    public static final int tt_playable_btn_play = 2131887352;
    public static final int tt_postiveBtnText = 2131887353;
    public static final int tt_postiveBtnTextPlayable = 2131887354;
    public static final int tt_postive_txt = 2131887355;
    public static final int tt_privacy_title = 2131887356;
    public static final int tt_reder_ad_load_timeout = 2131887357;
    public static final int tt_render_diff_template_invalid = 2131887358;
    public static final int tt_render_fail_meta_invalid = 2131887359;
    public static final int tt_render_fail_template_parse_error = 2131887360;
    public static final int tt_render_fail_timeout = 2131887361;
    public static final int tt_render_fail_unknown = 2131887362;
    public static final int tt_render_main_template_invalid = 2131887363;
    public static final int tt_render_render_parse_error = 2131887364;
    public static final int tt_request_body_error = 2131887365;
    public static final int tt_request_pb_error = 2131887366;
    /**
     * The tt_ numbering resumes at 2131887370 after tt_request_pb_error at 2131887366, so three
     * numbers in the middle of the tt_ block have no field. From here it runs unbroken to
     * tt_yes_i_agree at 2131887419, another 50 values.
     */
    public static final int tt_reward_feedback = 2131887370;
    public static final int tt_reward_full_skip = 2131887371;
    public static final int tt_reward_msg = 2131887372;
    public static final int tt_reward_screen_skip_tx = 2131887373;
    public static final int tt_reward_video_show_error = 2131887374;
    public static final int tt_ror_code_show_event_error = 2131887375;
    public static final int tt_skip_ad_time_text = 2131887376;
    public static final int tt_slide_up_3d = 2131887377;
    public static final int tt_splash_ad_load_image_error = 2131887378;
    public static final int tt_splash_brush_mask_hint = 2131887379;
    public static final int tt_splash_brush_mask_title = 2131887380;
    public static final int tt_splash_cache_expired_error = 2131887381;
    public static final int tt_splash_cache_parse_error = 2131887382;
    public static final int tt_splash_default_click_shake = 2131887383;
    public static final int tt_splash_not_have_cache_error = 2131887384;
    public static final int tt_splash_rock_text = 2131887385;
    public static final int tt_splash_rock_top_text = 2131887386;
    public static final int tt_splash_skip_tv = 2131887387;
    public static final int tt_splash_wriggle_text = 2131887388;
    public static final int tt_splash_wriggle_top_text = 2131887389;
    public static final int tt_splash_wriggle_top_text_style_17 = 2131887390;
    public static final int tt_suggestion_commit = 2131887391;
    public static final int tt_suggestion_description = 2131887392;
    public static final int tt_sys_error = 2131887393;
    public static final int tt_template_load_fail = 2131887394;
    public static final int tt_text_privacy_app_version = 2131887395;
    public static final int tt_text_privacy_development = 2131887396;
    public static final int tt_tip = 2131887397;
    public static final int tt_toast_ad_on_rewarded = 2131887398;
    public static final int tt_toast_later_download = 2131887399;
    public static final int tt_toast_no_ad = 2131887400;
    public static final int tt_toast_start_loading = 2131887401;
    public static final int tt_toast_tiktok_ad_failed = 2131887402;
    public static final int tt_try_now = 2131887403;
    public static final int tt_txt_skip = 2131887404;
    public static final int tt_unlike = 2131887405;
    public static final int tt_video_bytesize = 2131887406;
    public static final int tt_video_bytesize_M = 2131887407;
    public static final int tt_video_bytesize_MB = 2131887408;
    public static final int tt_video_continue_play = 2131887409;
    public static final int tt_video_dial_phone = 2131887410;
    public static final int tt_video_download_apk = 2131887411;
    public static final int tt_video_mobile_go_detail = 2131887412;
    public static final int tt_video_retry_des = 2131887413;
    public static final int tt_video_retry_des_txt = 2131887414;
    public static final int tt_video_without_wifi_tips = 2131887415;
    public static final int tt_wap_empty = 2131887416;
    public static final int tt_web_title_default = 2131887417;
    public static final int tt_will_play = 2131887418;
    public static final int tt_yes_i_agree = 2131887419;
    public static final int un_support_gl = 2131887425;
    public static final int user_is_vip = 2131887436;
    public static final int user_is_vip_fun = 2131887437;
    /**
     * vip_cover at 2131888601 follows user_is_vip_fun at 2131887437, a jump of 1164, the widest
     * gap in the class. The vip_ fields then run without holes up to vipinfo at 2131888623, 23
     * values for 23 names.
     */
    public static final int vip_cover = 2131888601;
    public static final int vip_export = 2131888602;
    public static final int vip_export_cancel = 2131888603;
    public static final int vip_export_info = 2131888604;
    public static final int vip_export_sure = 2131888605;
    public static final int vip_forever_cost = 2131888606;
    public static final int vip_free = 2131888607;
    public static final int vip_fun_error = 2131888608;
    public static final int vip_mouth_cost = 2131888609;
    public static final int vip_msg = 2131888610;
    public static final int vip_msg_info = 2131888611;
    public static final int vip_msg_info_1 = 2131888612;
    public static final int vip_osd = 2131888613;
    public static final int vip_privilege_title = 2131888614;
    public static final int vip_recommend = 2131888615;
    public static final int vip_sound_effect = 2131888616;
    public static final int vip_time_to = 2131888617;
    public static final int vip_title = 2131888618;
    public static final int vip_year_cost = 2131888619;
    public static final int vip_year_discount = 2131888620;
    public static final int vip_year_month = 2131888621;
    public static final int vip_year_real = 2131888622;
    public static final int vipinfo = 2131888623;

    /**
     * This private constructor is the only constructor, so no code outside the class can create an
     * instance. No instance is ever needed, because every field is static and nothing here reads
     * per-object state.
     */
    private R$string() {
    }
}
