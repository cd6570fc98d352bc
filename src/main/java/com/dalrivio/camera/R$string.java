/*
 * Declares a fixed table of named int constants whose text or other content lives outside this
 * code; nothing here computes, stores or looks up that content. The class has no methods and no
 * mutable state, so there is no call order to keep: a caller reads a field and passes its value on
 * to whatever resolves it. Fields run in character-code name order, with prefix groups such as
 * abc_, al_exo_, tt_ and vecamera_ kept together. Values rise with that order but skip numbers in
 * places, so a value can only be reached through its field name, not by counting from a neighbour.
 */
package com.dalrivio.camera;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so its fields are read statically, for example R$string.app_name. Every field is a
 * constant variable in the Java language sense, so its value is folded at compile time into each
 * class that reads it. Changing a number here therefore leaves already-built readers holding the
 * old number until they are rebuilt as well. These constants are also legal as switch case labels
 * for the same reason.
 */
public final class R$string {
    /**
     * The 27 abc_ fields take the consecutive values 2131886081 through 2131886107 in the order
     * listed. For example, abc_search_hint (2131886099) + 1 gives 2131886100, which is
     * abc_searchview_description_clear. The next field, ad_vip_msg, jumps to 2131886111, a step of
     * 4, so that +1 pattern holds only inside this run.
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
     * ad_vip_msg and ad_vip_title are adjacent (2131886111 and 2131886112), yet neither value is
     * derived from the other. A caller that shows both must name both fields.
     */
    public static final int ad_vip_msg = 2131886111;
    public static final int ad_vip_title = 2131886112;
    /**
     * The al_exo_ fields form one unbroken run of 54 values, 2131886163 through 2131886216, ending
     * at al_exo_track_unknown. Renaming or removing any of them breaks callers only when those
     * callers are rebuilt, because callers built earlier already carry the folded numbers.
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
    /**
     * al_exo_controls_playback_speed (2131886175) and al_exo_controls_playback_speed_normal
     * (2131886176) are separate constants. A name that extends another name always sorts directly
     * after it here, which is why the shorter one gets the smaller value.
     */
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
    /**
     * The nine al_exo_download_ fields occupy 2131886190 through 2131886198. The three paused
     * variants (_paused, _paused_for_network and _paused_for_wifi) each have their own value, so
     * picking one is up to the caller; this table does not choose among them.
     */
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
    /**
     * The names _surround_5_point_1 and _surround_7_point_1 spell their digits out because a Java
     * identifier cannot contain a dot. Their values, 2131886214 and 2131886215, bear no numeric
     * relation to 5.1 or 7.1.
     */
    public static final int al_exo_track_surround_5_point_1 = 2131886214;
    public static final int al_exo_track_surround_7_point_1 = 2131886215;
    public static final int al_exo_track_unknown = 2131886216;
    /**
     * app_name sorts before appbar_scrolling_view_behavior because the underscore (character code
     * 95) comes before the letter b (98). That gives app_name 2131886236 and
     * appbar_scrolling_view_behavior 2131886237, keeping the values monotonic with the name order
     * used throughout.
     */
    public static final int app_name = 2131886236;
    public static final int appbar_scrolling_view_behavior = 2131886237;
    /**
     * The applovin_ fields run consecutively from 2131886238 to 2131886248, which is 11 values for
     * 11 fields, directly after appbar_scrolling_view_behavior.
     */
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
     * Unlike most prefix groups, the beauty_ values are not consecutive. 2131886273 is followed by
     * 2131886275, 2131886279 by 2131886282, and 2131886284 by 2131886286. Stepping from
     * beauty_chin_height by +1 would therefore land on values that no field here declares.
     */
    public static final int beauty_chin_height = 2131886272;
    public static final int beauty_chin_width = 2131886273;
    public static final int beauty_eye_distance = 2131886275;
    public static final int beauty_eye_height = 2131886276;
    public static final int beauty_eye_tilt = 2131886277;
    public static final int beauty_eye_width = 2131886278;
    public static final int beauty_face_shape = 2131886279;
    public static final int beauty_mouth_lower = 2131886282;
    public static final int beauty_mouth_upper = 2131886283;
    public static final int beauty_mouth_width = 2131886284;
    public static final int beauty_nose_height = 2131886286;
    public static final int beauty_nose_width = 2131886287;
    public static final int beauty_smile = 2131886288;
    public static final int bottom_sheet_behavior = 2131886310;
    public static final int bottomsheet_action_expand_halfway = 2131886311;
    /**
     * buy_failed (2131886312) and buy_failed_already_owned (2131886313) are independent constants.
     * Choosing between them is a decision made where they are used, not here.
     */
    public static final int buy_failed = 2131886312;
    public static final int buy_failed_already_owned = 2131886313;
    /**
     * camare_fu_beauty sorts before camera_min_limit_text on its fourth character, a before e,
     * giving 2131886316 and then 2131886317. References must use each spelling exactly as
     * declared, because Java identifiers match character for character.
     */
    public static final int camare_fu_beauty = 2131886316;
    public static final int camera_min_limit_text = 2131886317;
    public static final int character_counter_content_description = 2131886327;
    public static final int character_counter_overflowed_content_description = 2131886328;
    public static final int character_counter_pattern = 2131886329;
    public static final int chip_text = 2131886330;
    public static final int clear_text_end_icon_content_description = 2131886332;
    /**
     * The 15 common_google_play_services_ fields hold consecutive values from 2131886342 to
     * 2131886356. common_open_on_phone (2131886357) and the two common_signin_ fields (2131886358
     * and 2131886359) continue that run without a gap.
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
    /**
     * connect_gplay_timeout is 2131886374 and the next field, device_un_support_gp, is 2131886404,
     * a step of 30. The difference between two neighbouring fields says nothing about how they
     * relate.
     */
    public static final int connect_gplay_timeout = 2131886374;
    public static final int device_un_support_gp = 2131886404;
    public static final int download = 2131886415;
    public static final int dummy_button = 2131886440;
    public static final int dummy_content = 2131886441;
    /**
     * effects (2131886586) sits 145 above dummy_content (2131886441), the widest step between
     * neighbours in the first part of the table. Again, only the field name leads to the value.
     */
    public static final int effects = 2131886586;
    public static final int error_icon_content_description = 2131886596;
    public static final int exit = 2131886606;
    /**
     * The four export_ad_alert_ fields, _exit, _msg, _play and _title, take 2131886610 through
     * 2131886613 in alphabetical order, not in any order of use.
     */
    public static final int export_ad_alert_exit = 2131886610;
    public static final int export_ad_alert_msg = 2131886611;
    public static final int export_ad_alert_play = 2131886612;
    public static final int export_ad_alert_title = 2131886613;
    public static final int export_failed = 2131886618;
    /**
     * export_size_0 to export_size_3 hold 2131886632 to 2131886635. In this listing, export_size_0
     * + n equals export_size_n for n from 0 to 3. For n = 4 the sum is 2131886636, a value no
     * field here declares, so any index-based use of these fields has to keep n within 0 to 3.
     */
    public static final int export_size_0 = 2131886632;
    public static final int export_size_1 = 2131886633;
    public static final int export_size_2 = 2131886634;
    public static final int export_size_3 = 2131886635;
    public static final int exposed_dropdown_menu_content_description = 2131886644;
    public static final int fab_transformation_scrim_behavior = 2131886646;
    public static final int fab_transformation_sheet_behavior = 2131886647;
    public static final int file_not_found = 2131886649;
    /**
     * filter is 2131886650, but the first filter_config_ field is 2131886652. The step of 2 means
     * filter + 1 is not a filter_config_ value.
     */
    public static final int filter = 2131886650;
    /**
     * The 15 filter_config_ fields are consecutive from 2131886652 to 2131886666. As a worked
     * check, filter_config_brightness + 14 = 2131886666, which is filter_config_vignette.
     */
    public static final int filter_config_brightness = 2131886652;
    public static final int filter_config_contrast = 2131886653;
    public static final int filter_config_curve = 2131886654;
    public static final int filter_config_exposure = 2131886655;
    public static final int filter_config_fade = 2131886656;
    public static final int filter_config_graininess = 2131886657;
    public static final int filter_config_highlight = 2131886658;
    public static final int filter_config_hsl = 2131886659;
    public static final int filter_config_light_sensation = 2131886660;
    public static final int filter_config_saturation = 2131886661;
    public static final int filter_config_sharpness = 2131886662;
    public static final int filter_config_temperature = 2131886663;
    public static final int filter_config_tint = 2131886664;
    public static final int filter_config_tone_separation = 2131886665;
    public static final int filter_config_vignette = 2131886666;
    public static final int free_fun_limit = 2131886674;
    /**
     * The seven fu_ fields run from 2131886679 to 2131886685. fu_blue (2131886680) and
     * vecamera_new_fu_blue (2131887501) are different constants with different values, even though
     * one name contains the other.
     */
    public static final int fu_bigeye = 2131886679;
    public static final int fu_blue = 2131886680;
    public static final int fu_detail = 2131886681;
    public static final int fu_facelift = 2131886682;
    public static final int fu_five_senses = 2131886683;
    public static final int fu_ruddy = 2131886684;
    public static final int fu_whitening = 2131886685;
    /**
     * gl_login_failed (2131886691) and gl_too_low (2131886692) are grouped by prefix.
     * un_support_gl, further down at 2131887425, sorts by its own first letters and so sits far
     * from them.
     */
    public static final int gl_login_failed = 2131886691;
    public static final int gl_too_low = 2131886692;
    public static final int goto_setting_google = 2131886698;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886709;
    public static final int icon_content_description = 2131886729;
    public static final int item_view_role_description = 2131886745;
    public static final int local_video_sound = 2131886769;
    /**
     * The material_ run is broken once: material_hour_suffix is 2131886798 and
     * material_minute_selection is 2131886800. Apart from that step of 2, the run is consecutive
     * up to material_timepicker_text_input_mode_description at 2131886815.
     */
    public static final int material_center = 2131886794;
    public static final int material_clock_display_divider = 2131886795;
    public static final int material_clock_toggle_content_description = 2131886796;
    public static final int material_hour_selection = 2131886797;
    public static final int material_hour_suffix = 2131886798;
    public static final int material_minute_selection = 2131886800;
    public static final int material_minute_suffix = 2131886801;
    public static final int material_motion_easing_accelerated = 2131886802;
    public static final int material_motion_easing_decelerated = 2131886803;
    public static final int material_motion_easing_emphasized = 2131886804;
    public static final int material_motion_easing_linear = 2131886805;
    public static final int material_motion_easing_standard = 2131886806;
    public static final int material_slider_range_end = 2131886807;
    public static final int material_slider_range_start = 2131886808;
    public static final int material_timepicker_am = 2131886809;
    public static final int material_timepicker_clock_mode_description = 2131886810;
    public static final int material_timepicker_hour = 2131886811;
    public static final int material_timepicker_minute = 2131886812;
    public static final int material_timepicker_pm = 2131886813;
    public static final int material_timepicker_select_time = 2131886814;
    public static final int material_timepicker_text_input_mode_description = 2131886815;
    public static final int more = 2131886847;
    /**
     * The four mtrl_ badge and chip fields (2131886850–2131886853) lead straight into the
     * mtrl_picker_ run with no step, because "b" and "c" sort before "p".
     */
    public static final int mtrl_badge_numberless_content_description = 2131886850;
    public static final int mtrl_chip_close_icon_content_description = 2131886851;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886852;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886853;
    /**
     * The 31 mtrl_picker_ fields are consecutive from 2131886854 to 2131886884. The a11y names
     * sort first because a comes before every other leading letter in this group.
     */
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
    /**
     * The six pay_ fields hold the unbroken values 2131886946 through 2131886951, starting at
     * pay_alone and ending at pay_successful.
     */
    public static final int pay_alone = 2131886946;
    public static final int pay_function = 2131886947;
    public static final int pay_function_hint = 2131886948;
    public static final int pay_info = 2131886949;
    public static final int pay_pro = 2131886950;
    public static final int pay_successful = 2131886951;
    /**
     * The three permission_ fields step by 2: 2131886955, 2131886957 and 2131886959.
     * permission_audio_error + 1 is 2131886956, which no field names. These are separate from the
     * vecamera_permission_ fields further down.
     */
    public static final int permission_audio_error = 2131886955;
    public static final int permission_camera_error = 2131886957;
    public static final int permission_external_storage_error = 2131886959;
    public static final int please_open_wifi = 2131886970;
    public static final int query_sku_details_failed_buy = 2131887043;
    /**
     * The five record_ fields are consecutive from 2131887055 to 2131887059. record_proportion
     * (2131887057) and record_proportion_full (2131887058) are distinct constants.
     */
    public static final int record_out_line = 2131887055;
    public static final int record_out_record = 2131887056;
    public static final int record_proportion = 2131887057;
    public static final int record_proportion_full = 2131887058;
    public static final int record_size = 2131887059;
    /**
     * remove_watermark (2131887069) and remove_wm (2131887070) are two independent fields. Code
     * that refers to one does not pick up the other.
     */
    public static final int remove_watermark = 2131887069;
    public static final int remove_wm = 2131887070;
    public static final int save_file_failed = 2131887087;
    public static final int sd_not_enough_record = 2131887096;
    public static final int search_menu_title = 2131887099;
    public static final int select_video_size = 2131887122;
    /**
     * skip_ad (2131887142) is a separate constant from tp_skip, tt_txt_skip and tt_splash_skip_tv,
     * so callers must use the exact field they mean.
     */
    public static final int skip_ad = 2131887142;
    public static final int sku_subed = 2131887143;
    public static final int status_bar_notification_info_overflow = 2131887164;
    /**
     * sub_anim is 2131887170 and sub_failed is 2131887172. The step of 2 inside the same prefix
     * shows again that values cannot be derived from one another.
     */
    public static final int sub_anim = 2131887170;
    public static final int sub_failed = 2131887172;
    public static final int sync_google_login_dialog_title = 2131887204;
    public static final int text_style_shadow = 2131887231;
    public static final int title_activity_inner_web_view = 2131887246;
    /**
     * toning (2131887248) is followed by toning_diff_msg at 2131887251, a step of 3, and then
     * toning_reset at 2131887252.
     */
    public static final int toning = 2131887248;
    public static final int toning_diff_msg = 2131887251;
    public static final int toning_reset = 2131887252;
    /**
     * The six tp_ fields are consecutive from 2131887255 to 2131887260. In tp_close_video1 the
     * trailing digit is part of the identifier, which places it directly after tp_close_video
     * (2131887256 and then 2131887257).
     */
    public static final int tp_ad = 2131887255;
    public static final int tp_close_video = 2131887256;
    public static final int tp_close_video1 = 2131887257;
    public static final int tp_keep_play = 2131887258;
    public static final int tp_lost_reward = 2131887259;
    public static final int tp_skip = 2131887260;
    /**
     * The tt_ group spans 148 fields from 2131887269 to 2131887419. tt_00_00 comes first because
     * digits (character codes 48 to 57) sort before letters.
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
    /**
     * The 27 tt_error_ fields are consecutive from 2131887297 to 2131887323. tt_error_unknow sorts
     * after tt_error_union_sdk_too_old because "unk" follows "uni" on its third letter.
     */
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
    /**
     * Identifiers with capitals follow the same character-code order. tt_negtiveBtnBtnText
     * (2131887343) precedes tt_negtive_txt (2131887344) because B (66) sorts before the underscore
     * (95).
     */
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
    /**
     * tt_postiveBtnText, tt_postiveBtnTextPlayable and tt_postive_txt take 2131887353, 2131887354
     * and 2131887355. The longer name follows the name it extends, and both sort before the
     * underscore variant.
     */
    public static final int tt_postiveBtnText = 2131887353;
    public static final int tt_postiveBtnTextPlayable = 2131887354;
    public static final int tt_postive_txt = 2131887355;
    public static final int tt_privacy_title = 2131887356;
    /**
     * The tt_render_ fields run from 2131887358 to 2131887364. tt_reder_ad_load_timeout
     * (2131887357) sorts just before them on its spelling as declared.
     */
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
     * tt_reward_feedback is 2131887370, while the preceding tt_request_pb_error is 2131887366.
     * This step of 4 is the only break in the tt_ run, and the three values between them belong to
     * no field here.
     */
    public static final int tt_reward_feedback = 2131887370;
    public static final int tt_reward_full_skip = 2131887371;
    public static final int tt_reward_msg = 2131887372;
    public static final int tt_reward_screen_skip_tx = 2131887373;
    public static final int tt_reward_video_show_error = 2131887374;
    /**
     * tt_ror_code_show_event_error (2131887375) sorts after tt_reward_video_show_error because o
     * follows e in the fifth character.
     */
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
    /**
     * tt_video_bytesize, tt_video_bytesize_M and tt_video_bytesize_MB hold 2131887406, 2131887407
     * and 2131887408. Java identifiers are case-sensitive, so the capitals are part of each name
     * and must match exactly.
     */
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
     * The 128 vecamera_ fields form one unbroken run from 2131887439 to 2131887566. As a check,
     * vecamera_add + 127 = 2131887566, which is vecamera_white_balance_warm_fluorescent.
     */
    public static final int vecamera_add = 2131887439;
    public static final int vecamera_adjust_param = 2131887440;
    public static final int vecamera_ae_template_error = 2131887441;
    public static final int vecamera_album = 2131887442;
    public static final int vecamera_already_bottom = 2131887443;
    public static final int vecamera_authorization = 2131887444;
    /**
     * vecamera_autoWhiteBalanceLock (2131887445) follows vecamera_authorization (2131887444)
     * because h (104) sorts before o (111) in the sixth letter after the prefix.
     */
    public static final int vecamera_autoWhiteBalanceLock = 2131887445;
    public static final int vecamera_cancel = 2131887446;
    public static final int vecamera_choose_template = 2131887447;
    public static final int vecamera_delay_sure = 2131887448;
    public static final int vecamera_delay_title = 2131887449;
    public static final int vecamera_desc = 2131887450;
    public static final int vecamera_download_failed = 2131887451;
    public static final int vecamera_effcet_time = 2131887452;
    public static final int vecamera_effect_filter_revoke = 2131887453;
    public static final int vecamera_effect_time_repeat = 2131887454;
    public static final int vecamera_effect_time_slow = 2131887455;
    public static final int vecamera_error_code = 2131887456;
    public static final int vecamera_error_parsing = 2131887457;
    public static final int vecamera_extract_music = 2131887458;
    public static final int vecamera_eye_hint = 2131887459;
    public static final int vecamera_green_screen = 2131887460;
    public static final int vecamera_handgood_hint = 2131887461;
    public static final int vecamera_handpoint_hint = 2131887462;
    public static final int vecamera_import_edit = 2131887463;
    public static final int vecamera_import_from_file = 2131887464;
    /**
     * vecamera_like (2131887465) and vecamera_like_p (2131887466) are distinct. The _p suffix only
     * places the second name right after the first.
     */
    public static final int vecamera_like = 2131887465;
    public static final int vecamera_like_p = 2131887466;
    public static final int vecamera_loading = 2131887467;
    public static final int vecamera_local = 2131887468;
    public static final int vecamera_local_music = 2131887469;
    public static final int vecamera_local_music_none = 2131887470;
    public static final int vecamera_local_video = 2131887471;
    public static final int vecamera_lovepoint_hint = 2131887472;
    public static final int vecamera_max_duration = 2131887473;
    /**
     * The 16 vecamera_menu_ fields run from 2131887474 to 2131887489. vecamera_menu_MV_15s comes
     * first because capital M (77) sorts before lowercase b (98).
     */
    public static final int vecamera_menu_MV_15s = 2131887474;
    public static final int vecamera_menu_beautify = 2131887475;
    public static final int vecamera_menu_count_down = 2131887476;
    public static final int vecamera_menu_effects = 2131887477;
    public static final int vecamera_menu_filter = 2131887478;
    public static final int vecamera_menu_flash_off_the_light = 2131887479;
    public static final int vecamera_menu_flip = 2131887480;
    public static final int vecamera_menu_particle = 2131887481;
    public static final int vecamera_menu_photograph = 2131887482;
    public static final int vecamera_menu_prop = 2131887483;
    public static final int vecamera_menu_proportion = 2131887484;
    public static final int vecamera_menu_setting = 2131887485;
    public static final int vecamera_menu_speed = 2131887486;
    public static final int vecamera_menu_sticker = 2131887487;
    public static final int vecamera_menu_videotape = 2131887488;
    public static final int vecamera_menu_whitebalance = 2131887489;
    public static final int vecamera_mouth_hint = 2131887490;
    public static final int vecamera_music = 2131887491;
    public static final int vecamera_music_selected = 2131887492;
    /**
     * The 18 vecamera_new_ fields are consecutive from 2131887493 to 2131887510. Several of their
     * names echo other fields, such as vecamera_new_nose_width against beauty_nose_width
     * (2131886287), but each has its own value.
     */
    public static final int vecamera_new_binocular_spacing = 2131887493;
    public static final int vecamera_new_eye_height = 2131887494;
    public static final int vecamera_new_eye_size = 2131887495;
    public static final int vecamera_new_eyebrow_height = 2131887496;
    public static final int vecamera_new_eyebrow_spacing = 2131887497;
    public static final int vecamera_new_eyebrow_tail_elevation = 2131887498;
    public static final int vecamera_new_eyebrow_thickness = 2131887499;
    public static final int vecamera_new_eyetail_elevation = 2131887500;
    public static final int vecamera_new_fu_blue = 2131887501;
    public static final int vecamera_new_narrow_face = 2131887502;
    public static final int vecamera_new_none = 2131887503;
    public static final int vecamera_new_nose_height = 2131887504;
    public static final int vecamera_new_nose_width = 2131887505;
    public static final int vecamera_new_ruddy = 2131887506;
    public static final int vecamera_new_small_face = 2131887507;
    public static final int vecamera_new_small_mouth = 2131887508;
    public static final int vecamera_new_thin_face = 2131887509;
    public static final int vecamera_new_whitening = 2131887510;
    /**
     * The 17 vecamera_permission_ fields hold 2131887511 through 2131887527. They do not overlap
     * the earlier permission_ trio; permission_camera_error is 2131886957, while
     * vecamera_permission_camera is 2131887514.
     */
    public static final int vecamera_permission_alert_cancel = 2131887511;
    public static final int vecamera_permission_alert_msg = 2131887512;
    public static final int vecamera_permission_audio_error_p_allow = 2131887513;
    public static final int vecamera_permission_camera = 2131887514;
    public static final int vecamera_permission_media_34 = 2131887515;
    public static final int vecamera_permission_media_34_manager = 2131887516;
    public static final int vecamera_permission_media_alert = 2131887517;
    public static final int vecamera_permission_media_alert_title = 2131887518;
    public static final int vecamera_permission_media_audio_failed = 2131887519;
    public static final int vecamera_permission_media_audio_msg = 2131887520;
    public static final int vecamera_permission_media_nes = 2131887521;
    public static final int vecamera_permission_media_pos = 2131887522;
    public static final int vecamera_permission_read_audio = 2131887523;
    public static final int vecamera_permission_read_photo = 2131887524;
    public static final int vecamera_permission_read_video = 2131887525;
    public static final int vecamera_permission_record_audio = 2131887526;
    public static final int vecamera_permission_write_external_storage = 2131887527;
    public static final int vecamera_please_check_network = 2131887528;
    public static final int vecamera_record_bitrate = 2131887529;
    public static final int vecamera_recorder_particle_num = 2131887530;
    public static final int vecamera_recorder_particle_size = 2131887531;
    public static final int vecamera_recorder_particle_speed = 2131887532;
    public static final int vecamera_recorder_save = 2131887533;
    public static final int vecamera_recording_cancel = 2131887534;
    public static final int vecamera_recording_exit = 2131887535;
    public static final int vecamera_recording_msg = 2131887536;
    public static final int vecamera_remake = 2131887537;
    public static final int vecamera_reset = 2131887538;
    public static final int vecamera_reset_tips = 2131887539;
    public static final int vecamera_return = 2131887540;
    public static final int vecamera_save = 2131887541;
    public static final int vecamera_save_and_return = 2131887542;
    public static final int vecamera_selected_music = 2131887543;
    public static final int vecamera_share_error = 2131887544;
    public static final int vecamera_single_time = 2131887545;
    public static final int vecamera_sure = 2131887546;
    public static final int vecamera_take_photo_failed = 2131887547;
    public static final int vecamera_temp = 2131887548;
    public static final int vecamera_tips = 2131887549;
    public static final int vecamera_up_load_more = 2131887550;
    /**
     * The eight vecamera_wb_ fields (2131887551–2131887558) and the eight vecamera_white_balance_
     * fields (2131887559–2131887566) are not parallel lists. After _fluorescent, wb_ continues
     * with _shadow, _twilight, _un_support and _warm_fluorescent, while white_balance_ continues
     * with _incandescent, _shade, _twilight and _warm_fluorescent. Mapping one set onto the other
     * by position gives mismatched pairs from the fifth entry on.
     */
    public static final int vecamera_wb_auto = 2131887551;
    public static final int vecamera_wb_cloudy_daylight = 2131887552;
    public static final int vecamera_wb_daylight = 2131887553;
    public static final int vecamera_wb_fluorescent = 2131887554;
    public static final int vecamera_wb_shadow = 2131887555;
    public static final int vecamera_wb_twilight = 2131887556;
    public static final int vecamera_wb_un_support = 2131887557;
    public static final int vecamera_wb_warm_fluorescent = 2131887558;
    /**
     * Within vecamera_white_balance_, _incandescent and _shade take 2131887563 and 2131887564.
     * Neither name has a counterpart at the same offset among the vecamera_wb_ fields.
     */
    public static final int vecamera_white_balance_auto = 2131887559;
    public static final int vecamera_white_balance_cloudy_daylight = 2131887560;
    public static final int vecamera_white_balance_daylight = 2131887561;
    public static final int vecamera_white_balance_fluorescent = 2131887562;
    public static final int vecamera_white_balance_incandescent = 2131887563;
    public static final int vecamera_white_balance_shade = 2131887564;
    public static final int vecamera_white_balance_twilight = 2131887565;
    public static final int vecamera_white_balance_warm_fluorescent = 2131887566;
    /**
     * vip_cover is 2131888601, which is 1035 above the preceding 2131887566 and the widest step
     * between neighbours in the table. The vip_ values then step unevenly: 2131888605 to
     * 2131888608, then 2131888613, 2131888616 and 2131888623.
     */
    public static final int vip_cover = 2131888601;
    public static final int vip_export = 2131888602;
    public static final int vip_export_cancel = 2131888603;
    public static final int vip_export_info = 2131888604;
    public static final int vip_export_sure = 2131888605;
    public static final int vip_fun_error = 2131888608;
    public static final int vip_osd = 2131888613;
    public static final int vip_sound_effect = 2131888616;
    /**
     * vipinfo sorts after vip_sound_effect because the underscore (95) precedes i (105). Its
     * value, 2131888623, is the largest here, and every value lies between 2131886081 and
     * 2131888623, all positive and well below Integer.MAX_VALUE (2147483647).
     */
    public static final int vipinfo = 2131888623;

    /**
     * Declaring the only constructor private means no instance can be created from outside the
     * class, so the table is reachable only through its static fields.
     */
    private R$string() {
    }
}
