package com.ve.demo;

// Holds nested constant classes that map view ids and drawable names to their integer values.
public final class R2 {
  /**
   * Drawable constants: one int per name, numbered consecutively from 1723 to 2056 with no gaps or
   * repeats, in ASCII order of the names. That gives 334 entries (2056 − 1723 + 1). Each value is
   * distinct within this class, so a number read back maps to exactly one name here.
   */
  public static final class drawable {
    /**
     * Every field is a static final int with a literal initializer, which makes it a compile-time
     * constant. javac copies the number into each class that reads it, and those classes keep the
     * old number until they are recompiled. The same property lets these fields serve as switch
     * case labels and annotation arguments.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 1723;

    public static final int abc_action_bar_item_background_material = 1724;

    public static final int abc_btn_borderless_material = 1725;

    public static final int abc_btn_check_material = 1726;

    /**
     * This name follows abc_btn_check_material (1726) because a name that is a prefix of another
     * sorts first in ASCII order.
     */
    public static final int abc_btn_check_material_anim = 1727;

    public static final int abc_btn_check_to_on_mtrl_000 = 1728;

    public static final int abc_btn_check_to_on_mtrl_015 = 1729;

    public static final int abc_btn_colored_material = 1730;

    public static final int abc_btn_default_mtrl_shape = 1731;

    public static final int abc_btn_radio_material = 1732;

    public static final int abc_btn_radio_material_anim = 1733;

    public static final int abc_btn_radio_to_on_mtrl_000 = 1734;

    public static final int abc_btn_radio_to_on_mtrl_015 = 1735;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 1736;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 1737;

    public static final int abc_cab_background_internal_bg = 1738;

    public static final int abc_cab_background_top_material = 1739;

    public static final int abc_cab_background_top_mtrl_alpha = 1740;

    public static final int abc_control_background_material = 1741;

    public static final int abc_dialog_material_background = 1742;

    public static final int abc_edit_text_material = 1743;

    public static final int abc_ic_ab_back_material = 1744;

    public static final int abc_ic_arrow_drop_right_black_24dp = 1745;

    public static final int abc_ic_clear_material = 1746;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 1747;

    public static final int abc_ic_go_search_api_material = 1748;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 1749;

    public static final int abc_ic_menu_cut_mtrl_alpha = 1750;

    public static final int abc_ic_menu_overflow_material = 1751;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 1752;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 1753;

    public static final int abc_ic_menu_share_mtrl_alpha = 1754;

    public static final int abc_ic_search_api_material = 1755;

    public static final int abc_ic_voice_search_api_material = 1756;

    public static final int abc_item_background_holo_dark = 1757;

    public static final int abc_item_background_holo_light = 1758;

    public static final int abc_list_divider_material = 1759;

    public static final int abc_list_divider_mtrl_alpha = 1760;

    public static final int abc_list_focused_holo = 1761;

    public static final int abc_list_longpressed_holo = 1762;

    public static final int abc_list_pressed_holo_dark = 1763;

    public static final int abc_list_pressed_holo_light = 1764;

    public static final int abc_list_selector_background_transition_holo_dark = 1765;

    public static final int abc_list_selector_background_transition_holo_light = 1766;

    public static final int abc_list_selector_disabled_holo_dark = 1767;

    public static final int abc_list_selector_disabled_holo_light = 1768;

    public static final int abc_list_selector_holo_dark = 1769;

    public static final int abc_list_selector_holo_light = 1770;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 1771;

    public static final int abc_popup_background_mtrl_mult = 1772;

    public static final int abc_ratingbar_indicator_material = 1773;

    public static final int abc_ratingbar_material = 1774;

    public static final int abc_ratingbar_small_material = 1775;

    public static final int abc_scrubber_control_off_mtrl_alpha = 1776;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 1777;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 1778;

    public static final int abc_scrubber_primary_mtrl_alpha = 1779;

    public static final int abc_scrubber_track_mtrl_alpha = 1780;

    public static final int abc_seekbar_thumb_material = 1781;

    public static final int abc_seekbar_tick_mark_material = 1782;

    public static final int abc_seekbar_track_material = 1783;

    public static final int abc_spinner_mtrl_am_alpha = 1784;

    public static final int abc_spinner_textfield_background_material = 1785;

    public static final int abc_star_black_48dp = 1786;

    public static final int abc_star_half_black_48dp = 1787;

    public static final int abc_switch_thumb_material = 1788;

    public static final int abc_switch_track_mtrl_alpha = 1789;

    public static final int abc_tab_indicator_material = 1790;

    public static final int abc_tab_indicator_mtrl_alpha = 1791;

    public static final int abc_text_cursor_material = 1792;

    public static final int abc_text_select_handle_left_mtrl = 1793;

    public static final int abc_text_select_handle_middle_mtrl = 1794;

    public static final int abc_text_select_handle_right_mtrl = 1795;

    public static final int abc_textfield_activated_mtrl_alpha = 1796;

    public static final int abc_textfield_default_mtrl_alpha = 1797;

    public static final int abc_textfield_search_activated_mtrl_alpha = 1798;

    public static final int abc_textfield_search_default_mtrl_alpha = 1799;

    public static final int abc_textfield_search_material = 1800;

    public static final int abc_vector_test = 1801;

    public static final int alert_dialog_bg = 1802;

    public static final int avd_hide_password = 1803;

    public static final int avd_show_password = 1804;

    public static final int btn_back = 1805;

    public static final int btn_bottom_sure = 1806;

    public static final int btn_checkbox_checked_mtrl = 1807;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 1808;

    public static final int btn_checkbox_unchecked_mtrl = 1809;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 1810;

    public static final int btn_export_bg = 1811;

    public static final int btn_radio_off_mtrl = 1812;

    public static final int btn_radio_off_to_on_mtrl_animation = 1813;

    public static final int btn_radio_on_mtrl = 1814;

    public static final int btn_radio_on_to_off_mtrl_animation = 1815;

    public static final int buy_btn_back = 1816;

    public static final int buy_music_original_enabled = 1817;

    public static final int buy_music_original_mute = 1818;

    public static final int buy_music_original_n = 1819;

    public static final int buy_one_key_make = 1820;

    public static final int buy_play_shape_vip_n = 1821;

    public static final int buy_play_shape_vip_p = 1822;

    public static final int buy_play_vip_item_bg = 1823;

    public static final int buy_play_vip_item_btn = 1824;

    public static final int buy_shape_vip_recommend = 1825;

    public static final int camera_close = 1826;

    public static final int camera_full = 1827;

    public static final int camera_switch = 1828;

    public static final int common_full_open_on_phone = 1829;

    public static final int common_google_signin_btn_icon_dark = 1830;

    public static final int common_google_signin_btn_icon_dark_focused = 1831;

    public static final int common_google_signin_btn_icon_dark_normal = 1832;

    public static final int common_google_signin_btn_icon_dark_normal_background = 1833;

    public static final int common_google_signin_btn_icon_disabled = 1834;

    public static final int common_google_signin_btn_icon_light = 1835;

    public static final int common_google_signin_btn_icon_light_focused = 1836;

    public static final int common_google_signin_btn_icon_light_normal = 1837;

    public static final int common_google_signin_btn_icon_light_normal_background = 1838;

    public static final int common_google_signin_btn_text_dark = 1839;

    public static final int common_google_signin_btn_text_dark_focused = 1840;

    public static final int common_google_signin_btn_text_dark_normal = 1841;

    public static final int common_google_signin_btn_text_dark_normal_background = 1842;

    public static final int common_google_signin_btn_text_disabled = 1843;

    public static final int common_google_signin_btn_text_light = 1844;

    public static final int common_google_signin_btn_text_light_focused = 1845;

    public static final int common_google_signin_btn_text_light_normal = 1846;

    public static final int common_google_signin_btn_text_light_normal_background = 1847;

    public static final int core_icon_close = 1848;

    public static final int core_loading = 1849;

    public static final int cover_close = 1850;

    public static final int create_video_bg = 1851;

    public static final int design_bottom_navigation_item_background = 1852;

    public static final int design_fab_background = 1853;

    public static final int design_ic_visibility = 1854;

    public static final int design_ic_visibility_off = 1855;

    public static final int design_password_eye = 1856;

    public static final int design_snackbar_background = 1857;

    public static final int dialog_trans = 1858;

    public static final int divider = 1859;

    public static final int float_menu_center_bg = 1860;

    public static final int float_menu_item_bg = 1861;

    public static final int float_paint_content_bg = 1862;

    public static final int float_sr_camera = 1863;

    public static final int float_sr_capture_text_bg = 1864;

    public static final int float_sr_close = 1865;

    public static final int float_sr_tools = 1866;

    public static final int float_ver_rec = 1867;

    public static final int gif_loading = 1868;

    public static final int googleg_disabled_color_18 = 1869;

    public static final int googleg_standard_color_18 = 1870;

    public static final int ic_crop_enabled = 1871;

    public static final int ic_crop_n = 1872;

    public static final int ic_launcher = 1873;

    public static final int ic_mtrl_chip_checked_black = 1874;

    public static final int ic_mtrl_chip_checked_circle = 1875;

    public static final int ic_mtrl_chip_close_circle = 1876;

    public static final int icon_48_sound = 1877;

    public static final int icon_56_bj = 1878;

    public static final int icon_56_music = 1879;

    public static final int icon_56_play_dark = 1880;

    public static final int icon_close_dark = 1881;

    public static final int icon_matting_bg_download = 1882;

    public static final int icon_notification_record_pause = 1883;

    public static final int icon_notification_record_resume = 1884;

    public static final int icon_notification_record_start = 1885;

    public static final int icon_notification_record_stop = 1886;

    public static final int item_shape_remove_watermark_bg = 1887;

    public static final int item_shape_remove_watermark_content = 1888;

    public static final int iv_paint = 1889;

    public static final int iv_shot = 1890;

    public static final int layout_stroke = 1891;

    public static final int mtrl_snackbar_background = 1892;

    public static final int mtrl_tabs_default_indicator = 1893;

    public static final int navigation_empty_icon = 1894;

    public static final int notification_action_background = 1895;

    public static final int notification_bg = 1896;

    public static final int notification_bg_low = 1897;

    public static final int notification_bg_low_normal = 1898;

    public static final int notification_bg_low_pressed = 1899;

    public static final int notification_bg_normal = 1900;

    public static final int notification_bg_normal_pressed = 1901;

    public static final int notification_icon_background = 1902;

    public static final int notification_template_icon_bg = 1903;

    public static final int notification_template_icon_low_bg = 1904;

    public static final int notification_tile_bg = 1905;

    public static final int notify_panel_notification_icon_bg = 1906;

    public static final int overlay_permission = 1907;

    public static final int pay_bg = 1908;

    public static final int rb_fun_top = 1909;

    public static final int rb_home_top = 1910;

    public static final int rb_main_color = 1911;

    public static final int rd_webv_progres = 1912;

    public static final int rd_webv_unconnect_btn_bg = 1913;

    public static final int rd_webv_unconnect_btn_bg_color = 1914;

    public static final int rd_webv_unconnect_btn_txcolor = 1915;

    public static final int remove_wm_none = 1916;

    public static final int setting_already_vip_top_bg = 1917;

    public static final int setting_vip_top_bg = 1918;

    public static final int shape_ad_jump_bg = 1919;

    public static final int shape_allow_permission = 1920;

    public static final int shape_bar_bg = 1921;

    public static final int shape_delay_bg = 1922;

    public static final int shape_login_out_bg = 1923;

    public static final int shape_net_try_bg = 1924;

    public static final int shape_size_bg = 1925;

    public static final int splash_layer_drawable = 1926;

    public static final int sr_as_on = 1927;

    public static final int sr_bar_progress = 1928;

    public static final int sr_bottom_menu_bg = 1929;

    public static final int sr_btn_bottom_cancel = 1930;

    public static final int sr_btn_bottom_sure = 1931;

    public static final int sr_camera_n = 1932;

    public static final int sr_camera_p = 1933;

    public static final int sr_close = 1934;

    public static final int sr_config_next = 1935;

    public static final int sr_crop = 1936;

    public static final int sr_delete = 1937;

    public static final int sr_delete_btn_bg = 1938;

    public static final int sr_dialog_corners_bg = 1939;

    public static final int sr_duration_bg = 1940;

    public static final int sr_edit = 1941;

    public static final int sr_effect = 1942;

    public static final int sr_fhd = 1943;

    public static final int sr_float_center = 1944;

    public static final int sr_float_home = 1945;

    public static final int sr_float_pause = 1946;

    public static final int sr_float_play = 1947;

    public static final int sr_float_resume = 1948;

    public static final int sr_float_stop = 1949;

    public static final int sr_hd = 1950;

    public static final int sr_main_gradient_bg = 1951;

    public static final int sr_main_pause = 1952;

    public static final int sr_main_resume = 1953;

    public static final int sr_main_stop = 1954;

    public static final int sr_mark_on = 1955;

    public static final int sr_menu_bg = 1956;

    public static final int sr_menu_circle_bg = 1957;

    public static final int sr_menu_main_bg = 1958;

    public static final int sr_next = 1959;

    public static final int sr_ns = 1960;

    public static final int sr_open = 1961;

    public static final int sr_orientation_auto = 1962;

    public static final int sr_orientation_landscape = 1963;

    public static final int sr_orientation_portrait = 1964;

    public static final int sr_paint_back = 1965;

    public static final int sr_paint_close = 1966;

    public static final int sr_paint_color = 1967;

    public static final int sr_paint_delete = 1968;

    public static final int sr_paint_shot = 1969;

    public static final int sr_recording = 1970;

    public static final int sr_rv_divider = 1971;

    public static final int sr_sd = 1972;

    public static final int sr_seekbar_thumb = 1973;

    public static final int sr_selected = 1974;

    public static final int sr_shape_delay_dialog_bg = 1975;

    public static final int sr_share = 1976;

    public static final int sr_switch_track = 1977;

    public static final int sr_swtich_thumb = 1978;

    public static final int sr_tools_camera = 1979;

    public static final int sr_tools_paint = 1980;

    public static final int sr_tools_shot = 1981;

    public static final int sr_vip = 1982;

    public static final int ssdk_oks_classic_wechat = 1983;

    public static final int test_photo_01 = 1984;

    public static final int test_photo_02 = 1985;

    public static final int tooltip_frame_dark = 1986;

    public static final int tooltip_frame_light = 1987;

    public static final int tp_bg_bottom_clickbtn = 1988;

    public static final int tp_bg_countdown = 1989;

    public static final int velite_ae_material_menu_bg = 1990;

    public static final int velite_ae_muisc_icon = 1991;

    public static final int velite_ae_music_menu_bg = 1992;

    public static final int velite_ae_rb_menu_drawablebottom = 1993;

    public static final int velite_ae_rb_menu_drawablebottom_n = 1994;

    public static final int velite_ae_rb_menu_drawablebottom_p = 1995;

    public static final int velite_ae_rb_menu_textcolor = 1996;

    public static final int velite_ar_config = 1997;

    public static final int velite_ar_continue = 1998;

    public static final int velite_ar_effect = 1999;

    public static final int velite_ar_ns = 2000;

    public static final int velite_ar_ns_thumb = 2001;

    public static final int velite_ar_pause = 2002;

    public static final int velite_ar_start = 2003;

    public static final int velite_ar_stop = 2004;

    public static final int velite_audio_files = 2005;

    public static final int velite_audio_files_n = 2006;

    public static final int velite_audio_files_p = 2007;

    public static final int velite_audio_mine = 2008;

    public static final int velite_audio_mine_n = 2009;

    public static final int velite_audio_mine_p = 2010;

    public static final int velite_audio_notification_start = 2011;

    public static final int velite_audio_notification_stop = 2012;

    public static final int velite_audio_record = 2013;

    public static final int velite_audio_record_n = 2014;

    public static final int velite_audio_record_p = 2015;

    public static final int velite_audio_record_text_color = 2016;

    public static final int velite_audio_tools = 2017;

    public static final int velite_audio_tools_n = 2018;

    public static final int velite_audio_tools_p = 2019;

    public static final int velite_config = 2020;

    public static final int velite_gif_all_color = 2021;

    public static final int velite_ns_bar_thumb = 2022;

    public static final int velite_recorder_beauty = 2023;

    public static final int velite_recorder_beauty_n = 2024;

    public static final int velite_recorder_beauty_p = 2025;

    public static final int velite_up_page = 2026;

    public static final int veliteuisdk_add_item_text_color = 2027;

    public static final int veliteuisdk_add_item_transition = 2028;

    public static final int veliteuisdk_add_white_dark = 2029;

    public static final int veliteuisdk_addmenu_addimage = 2030;

    public static final int veliteuisdk_addmenu_addimage_normal = 2031;

    public static final int veliteuisdk_addmenu_addimage_press = 2032;

    public static final int veliteuisdk_addmenu_addtext = 2033;

    public static final int veliteuisdk_addmenu_addtext_normal = 2034;

    public static final int veliteuisdk_addmenu_addtext_press = 2035;

    public static final int veliteuisdk_addmenu_addvideo = 2036;

    public static final int veliteuisdk_addmenu_addvideo_normal = 2037;

    public static final int veliteuisdk_addmenu_addvideo_press = 2038;

    public static final int veliteuisdk_addmenu_transition = 2039;

    public static final int veliteuisdk_addmenu_transition_enabled = 2040;

    public static final int veliteuisdk_addmenu_transition_normal = 2041;

    public static final int veliteuisdk_addmenu_transition_press = 2042;

    public static final int veliteuisdk_adjust_left_able = 2043;

    public static final int veliteuisdk_adjust_left_n = 2044;

    public static final int veliteuisdk_adjust_left_un = 2045;

    public static final int veliteuisdk_adjust_right_able = 2046;

    public static final int veliteuisdk_adjust_right_n = 2047;

    public static final int veliteuisdk_adjust_right_un = 2048;

    public static final int veliteuisdk_ae_download = 2049;

    public static final int veliteuisdk_ae_item_edit = 2050;

    public static final int veliteuisdk_ae_item_edit_n = 2051;

    public static final int veliteuisdk_ae_item_edit_p = 2052;

    public static final int veliteuisdk_ae_item_replace = 2053;

    public static final int veliteuisdk_ae_item_select = 2054;

    public static final int veliteuisdk_ae_media_item_bg = 2055;

    /**
     * This is the last drawable value. A new name sorting after this one would take 2057 and leave
     * every existing value unchanged. A name sorting anywhere earlier would shift all later values
     * up by one if the run stays gapless, and classes compiled against the old numbers would then
     * point at the wrong entries.
     */
    public static final int veliteuisdk_ae_preview_media = 2056;
  }

  /**
   * View id constants, numbered the same way: consecutive values from 4846 to 4954, 109 entries
   * (4954 − 4846 + 1), in ASCII order with no repeats. This run does not overlap the drawable run
   * (1723–2056). Both kinds are plain int, though, so the compiler accepts an id constant where a
   * drawable constant is expected.
   */
  public static final class id {
    public static final int tv_audio_tip = 4846;

    public static final int tv_bar_value = 4847;

    public static final int tv_cancel = 4848;

    /**
     * tv_cancel (4848) comes before tv_cancelScan (4849) by the prefix rule. The uppercase 'S'
     * only matters when two names differ at that position.
     */
    public static final int tv_cancelScan = 4849;

    public static final int tv_color = 4850;

    public static final int tv_compress_bit = 4851;

    public static final int tv_compress_customise_new_size = 4852;

    public static final int tv_compress_new_size = 4853;

    public static final int tv_compress_old_size = 4854;

    public static final int tv_content = 4855;

    public static final int tv_countdown = 4856;

    public static final int tv_cur_time = 4857;

    public static final int tv_default = 4858;

    public static final int tv_duration = 4859;

    public static final int tv_end = 4860;

    public static final int tv_folderPathName = 4861;

    public static final int tv_free_month = 4862;

    public static final int tv_free_year = 4863;

    public static final int tv_item_name = 4864;

    public static final int tv_line = 4865;

    public static final int tv_loading_error = 4866;

    public static final int tv_local = 4867;

    public static final int tv_mediaPathName = 4868;

    public static final int tv_media_hint = 4869;

    public static final int tv_media_num = 4870;

    public static final int tv_message = 4871;

    public static final int tv_music_name = 4872;

    public static final int tv_name = 4873;

    public static final int tv_network = 4874;

    public static final int tv_nudge = 4875;

    public static final int tv_num = 4876;

    public static final int tv_people = 4877;

    public static final int tv_progress = 4878;

    public static final int tv_progressNum = 4879;

    public static final int tv_recording_duration = 4880;

    public static final int tv_rootPath = 4881;

    public static final int tv_show = 4882;

    public static final int tv_single_fixed_time = 4883;

    public static final int tv_size = 4884;

    public static final int tv_speed = 4885;

    public static final int tv_start = 4886;

    public static final int tv_time = 4887;

    public static final int tv_title = 4888;

    public static final int tv_total_duration = 4889;

    public static final int tv_total_time = 4890;

    public static final int tv_value = 4891;

    public static final int tv_video = 4892;

    public static final int tv_volume = 4893;

    public static final int tv_zoom = 4894;

    /**
     * ASCII order places tvbilibili (4895) after tv_zoom (4894) because '_' (95) sorts before 'b'
     * (98). A case-insensitive sort, or one that ignores underscores, would reorder these and
     * renumber everything after them.
     */
    public static final int tvbilibili = 4895;

    public static final int tvdouyin = 4896;

    public static final int txColorPicker = 4897;

    public static final int un_vip_layout = 4898;

    public static final int unchecked = 4899;

    public static final int uniform = 4900;

    public static final int unlabeled = 4901;

    public static final int up = 4902;

    public static final int useLogo = 4903;

    /**
     * vPaintView (4904) precedes v_ae_select (4905) because uppercase 'P' (80) sorts before '_'
     * (95). Lowercase letters (97 and up) sort after both.
     */
    public static final int vPaintView = 4904;

    public static final int v_ae_select = 4905;

    public static final int ve_exo_progress = 4906;

    public static final int video_new_img_time_atlast = 4907;

    public static final int video_new_img_time_atlast1 = 4908;

    public static final int video_new_relative = 4909;

    public static final int video_new_relative1 = 4910;

    public static final int video_new_seekbar = 4911;

    public static final int video_new_seekbar1 = 4912;

    public static final int video_relative = 4913;

    /**
     * video_size_0 to video_size_3 are adjacent (4914–4917), so for n from 0 to 3, video_size_0 +
     * n equals video_size_n. This holds only while no other name sorts between them. For example,
     * video_size_00 would take 4915 and push the other three up by one.
     */
    public static final int video_size_0 = 4914;

    public static final int video_size_1 = 4915;

    public static final int video_size_2 = 4916;

    public static final int video_size_3 = 4917;

    public static final int video_thumb = 4918;

    public static final int viewDivider = 4919;

    public static final int viewPager = 4920;

    public static final int view_offset_helper = 4921;

    public static final int view_pager_temp = 4922;

    public static final int view_tree_lifecycle_owner = 4923;

    public static final int view_tree_saved_state_registry_owner = 4924;

    public static final int view_tree_view_model_store_owner = 4925;

    public static final int viewpager = 4926;

    public static final int vipLayout = 4927;

    public static final int vip_bottom_layout = 4928;

    public static final int vip_privilege_layout = 4929;

    public static final int vip_time = 4930;

    public static final int visible = 4931;

    public static final int visible_removing_fragment_view_tag = 4932;

    public static final int voiceFx = 4933;

    public static final int voise_playint_icon = 4934;

    public static final int volumeLayout = 4935;

    public static final int vpMusicMain = 4936;

    public static final int vp_data = 4937;

    public static final int vp_inscription = 4938;

    public static final int vtfv_fixed = 4939;

    public static final int vvClose = 4940;

    public static final int vvDefault = 4941;

    public static final int vvMediaPlayer = 4942;

    public static final int vvPriview = 4943;

    public static final int vvp_video = 4944;

    public static final int waiting_text = 4945;

    public static final int watermarkLayout = 4946;

    public static final int webView = 4947;

    public static final int wide = 4948;

    public static final int withText = 4949;

    public static final int word_hint_view = 4950;

    public static final int wrap = 4951;

    public static final int wrap_content = 4952;

    public static final int yun_artist = 4953;

    /**
     * This is the last view id. A new name sorting after yun_sign would take 4955 without shifting
     * any existing value.
     */
    public static final int yun_sign = 4954;
  }

}
