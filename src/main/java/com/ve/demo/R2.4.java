package com.ve.demo;

/**
 * This file holds one section of the R2 class: the drawable resource identifiers,
 * covering the ids from 2057 to 2411. The rest of the class lives in other files.
 */
public final class R2
{ 
  /**
   * Each constant is a compile-time constant, because it is a static final int set from a literal.
   * Code that reads one has the value copied into its own class file when it is compiled, so
   * changing a number here does not reach callers that were already compiled until they are
   * rebuilt. Because they are constants, these names can also be used as case labels and
   * annotation values, which a non-final static field could not.
   */
  public final static class drawable {
    /**
     * Every name in this section has its own value. The values run without a gap, rising by one
     * per line, in the same order the names sort by character code. So the 355 names from here
     * down take the 355 numbers 2057 through 2411 (2411 - 2057 + 1 = 355). Putting a new name in
     * its sorted place means renumbering everything after it. Giving two names the same number
     * would make a switch that has a case for both fail to compile with a duplicate label.
     */
    public static final int	veliteuisdk_ae_preview_music						=2057;
    public static final int	veliteuisdk_arrow_left								=2058;
    public static final int	veliteuisdk_arrow_right								=2059;
    public static final int	veliteuisdk_bg_osd_popup							=2060;
    public static final int	veliteuisdk_bg_text									=2061;
    public static final int	veliteuisdk_bg_text_beauty							=2062;
    public static final int	veliteuisdk_bg_text_camera							=2063;
    /**
     * A base name and its _n and _p forms get three neighbouring ids, here 2064, 2065 and 2066,
     * only because the suffixed names sort straight after the base. Nothing else in this class
     * ties them together, so an id worked out by adding 1 or 2 to another holds only while no name
     * sorts between them.
     */
    public static final int	veliteuisdk_bottom_menu_cancel						=2064;
    public static final int	veliteuisdk_bottom_menu_cancel_n					=2065;
    public static final int	veliteuisdk_bottom_menu_cancel_p					=2066;
    public static final int	veliteuisdk_bottom_menu_sure						=2067;
    public static final int	veliteuisdk_bottom_menu_sure_n						=2068;
    public static final int	veliteuisdk_bottom_menu_sure_p						=2069;
    public static final int	veliteuisdk_btn_ae_edit								=2070;
    public static final int	veliteuisdk_btn_ae_export_bg						=2071;
    public static final int	veliteuisdk_btn_bottom_cancel						=2072;
    public static final int	veliteuisdk_btn_bottom_sure							=2073;
    public static final int	veliteuisdk_btn_camera_filter						=2074;
    public static final int	veliteuisdk_btn_camera_filter_n						=2075;
    public static final int	veliteuisdk_btn_camera_filter_p						=2076;
    public static final int	veliteuisdk_btn_camera_more							=2077;
    public static final int	veliteuisdk_btn_camera_more_n						=2078;
    public static final int	veliteuisdk_btn_camera_more_p						=2079;
    public static final int	veliteuisdk_btn_camera_speed_off					=2080;
    public static final int	veliteuisdk_btn_camera_speed_on						=2081;
    public static final int	veliteuisdk_btn_camera_sure							=2082;
    public static final int	veliteuisdk_btn_camera_sure_n						=2083;
    public static final int	veliteuisdk_btn_camera_sure_p						=2084;
    public static final int	veliteuisdk_btn_edit_pause							=2085;
    public static final int	veliteuisdk_btn_edit_play							=2086;
    public static final int	veliteuisdk_btn_export_bg							=2087;
    public static final int	veliteuisdk_btn_graffiti							=2088;
    public static final int	veliteuisdk_btn_pause								=2089;
    public static final int	veliteuisdk_btn_photo_n								=2090;
    public static final int	veliteuisdk_btn_play								=2091;
    public static final int	veliteuisdk_btn_retry_bg_shape						=2092;
    public static final int	veliteuisdk_btn_shape_default_music					=2093;
    public static final int	veliteuisdk_btn_splice_border						=2094;
    public static final int	veliteuisdk_btn_splice_border_n						=2095;
    public static final int	veliteuisdk_btn_splice_border_p						=2096;
    public static final int	veliteuisdk_btn_splice_layout						=2097;
    public static final int	veliteuisdk_btn_splice_layout_n						=2098;
    public static final int	veliteuisdk_btn_splice_layout_p						=2099;
    public static final int	veliteuisdk_btn_splice_music						=2100;
    public static final int	veliteuisdk_btn_splice_music_n						=2101;
    public static final int	veliteuisdk_btn_splice_music_p						=2102;
    public static final int	veliteuisdk_btn_splice_order						=2103;
    public static final int	veliteuisdk_btn_splice_order_n						=2104;
    public static final int	veliteuisdk_btn_splice_order_p						=2105;
    public static final int	veliteuisdk_btn_subtitle_color_default				=2106;
    public static final int	veliteuisdk_btn_toning_reset_bg						=2107;
    /**
     * A name that is a prefix of another name sorts first. So close (2108) comes right before
     * close_dark (2109), and edit_n (2176) comes right before edit_none_n (2177).
     */
    public static final int	veliteuisdk_close									=2108;
    public static final int	veliteuisdk_close_dark								=2109;
    public static final int	veliteuisdk_compress_customize_bg					=2110;
    public static final int	veliteuisdk_compress_customize_bg_n					=2111;
    public static final int	veliteuisdk_compress_customize_bg_selected			=2112;
    public static final int	veliteuisdk_compress_size_bg						=2113;
    public static final int	veliteuisdk_compress_size_bg_n						=2114;
    public static final int	veliteuisdk_compress_size_bg_selected				=2115;
    public static final int	veliteuisdk_cover_head_n							=2116;
    public static final int	veliteuisdk_cover_head_p							=2117;
    public static final int	veliteuisdk_cover_picture							=2118;
    public static final int	veliteuisdk_cover_tail_n							=2119;
    public static final int	veliteuisdk_cover_tail_p							=2120;
    public static final int	veliteuisdk_cover_text								=2121;
    public static final int	veliteuisdk_cover_time								=2122;
    /**
     * Digits in a name sort as characters, not as numbers. '6' is lower than 'x', so crop_169
     * (2123) gets the id just before crop_1x1 (2124). crop_1x1 comes before crop_34 (2125) because
     * '1' is lower than '3'. The ids of these crop names therefore do not follow the size of the
     * numbers in the names.
     */
    public static final int	veliteuisdk_crop_169								=2123;
    public static final int	veliteuisdk_crop_1x1								=2124;
    public static final int	veliteuisdk_crop_34									=2125;
    public static final int	veliteuisdk_crop_43									=2126;
    public static final int	veliteuisdk_crop_45									=2127;
    public static final int	veliteuisdk_crop_67									=2128;
    public static final int	veliteuisdk_crop_bg_style							=2129;
    public static final int	veliteuisdk_crop_bg_ziyou_comm						=2130;
    public static final int	veliteuisdk_crop_bg_ziyou_select					=2131;
    public static final int	veliteuisdk_crop_free								=2132;
    public static final int	veliteuisdk_crop_free_n								=2133;
    public static final int	veliteuisdk_crop_free_p								=2134;
    public static final int	veliteuisdk_crop_original							=2135;
    public static final int	veliteuisdk_crop_original_n							=2136;
    public static final int	veliteuisdk_crop_original_p							=2137;
    public static final int	veliteuisdk_crop_reset								=2138;
    public static final int	veliteuisdk_crop_rotate_counter_clockwise			=2139;
    public static final int	veliteuisdk_crop_rotate_counter_clockwise_n			=2140;
    public static final int	veliteuisdk_crop_rotate_counter_clockwise_p			=2141;
    public static final int	veliteuisdk_crop_seekbar							=2142;
    public static final int	veliteuisdk_crop_text_color							=2143;
    public static final int	veliteuisdk_crop_ziyou								=2144;
    public static final int	veliteuisdk_default									=2145;
    public static final int	veliteuisdk_dotted_line								=2146;
    public static final int	veliteuisdk_edit_add_normal							=2147;
    public static final int	veliteuisdk_edit_add_press							=2148;
    public static final int	veliteuisdk_edit_add_video_button					=2149;
    public static final int	veliteuisdk_edit_back_button						=2150;
    public static final int	veliteuisdk_edit_back_button_n						=2151;
    public static final int	veliteuisdk_edit_back_button_p						=2152;
    public static final int	veliteuisdk_edit_button								=2153;
    public static final int	veliteuisdk_edit_dark								=2154;
    public static final int	veliteuisdk_edit_enabled							=2155;
    public static final int	veliteuisdk_edit_filter								=2156;
    /**
     * The underscore is lower than every lowercase letter. So edit_hor_enabled (2157) and
     * edit_hor_n (2158) come before edit_horizontal (2159), even though all three start with
     * edit_hor.
     */
    public static final int	veliteuisdk_edit_hor_enabled						=2157;
    public static final int	veliteuisdk_edit_hor_n								=2158;
    public static final int	veliteuisdk_edit_horizontal							=2159;
    public static final int	veliteuisdk_edit_intercept_fullscreen				=2160;
    public static final int	veliteuisdk_edit_intercept_fullscreen_n				=2161;
    public static final int	veliteuisdk_edit_intercept_fullscreen_p				=2162;
    public static final int	veliteuisdk_edit_intercept_revert					=2163;
    public static final int	veliteuisdk_edit_intercept_revert_n					=2164;
    public static final int	veliteuisdk_edit_intercept_revert_p					=2165;
    public static final int	veliteuisdk_edit_item_image							=2166;
    public static final int	veliteuisdk_edit_item_text							=2167;
    public static final int	veliteuisdk_edit_item_video							=2168;
    public static final int	veliteuisdk_edit_mask								=2169;
    public static final int	veliteuisdk_edit_menu_color							=2170;
    public static final int	veliteuisdk_edit_music								=2171;
    public static final int	veliteuisdk_edit_music_icon							=2172;
    public static final int	veliteuisdk_edit_music_pause						=2173;
    public static final int	veliteuisdk_edit_music_play							=2174;
    public static final int	veliteuisdk_edit_music_zishuo						=2175;
    public static final int	veliteuisdk_edit_n									=2176;
    public static final int	veliteuisdk_edit_none_n								=2177;
    public static final int	veliteuisdk_edit_none_p								=2178;
    public static final int	veliteuisdk_edit_p									=2179;
    public static final int	veliteuisdk_edit_partedit							=2180;
    public static final int	veliteuisdk_edit_partedit_n							=2181;
    public static final int	veliteuisdk_edit_partedit_p							=2182;
    public static final int	veliteuisdk_edit_rb_musiceffect						=2183;
    public static final int	veliteuisdk_edit_rotate								=2184;
    public static final int	veliteuisdk_edit_rotate_enabled						=2185;
    public static final int	veliteuisdk_edit_rotate_n							=2186;
    public static final int	veliteuisdk_edit_special							=2187;
    public static final int	veliteuisdk_edit_special_n							=2188;
    public static final int	veliteuisdk_edit_special_p							=2189;
    public static final int	veliteuisdk_edit_text_music_del						=2190;
    public static final int	veliteuisdk_edit_ver_enabled						=2191;
    public static final int	veliteuisdk_edit_ver_n								=2192;
    public static final int	veliteuisdk_edit_vertical							=2193;
    public static final int	veliteuisdk_edit_word								=2194;
    public static final int	veliteuisdk_edit_word_zishuo						=2195;
    public static final int	veliteuisdk_filter									=2196;
    public static final int	veliteuisdk_filter_select							=2197;
    public static final int	veliteuisdk_font									=2198;
    public static final int	veliteuisdk_font_select								=2199;
    public static final int	veliteuisdk_font_zishuo								=2200;
    public static final int	veliteuisdk_font_zishuo_selected					=2201;
    public static final int	veliteuisdk_fu_blue_rb__color						=2202;
    public static final int	veliteuisdk_gradient20_anchor_bg					=2203;
    public static final int	veliteuisdk_graffiti_n								=2204;
    public static final int	veliteuisdk_graffiti_p								=2205;
    public static final int	veliteuisdk_gray_button_box							=2206;
    public static final int	veliteuisdk_grey_bg									=2207;
    /**
     * The ic_ names (2208 to 2215) all come before the icon_ names (2216 onward), because the
     * underscore after "ic" is lower than 'o'.
     */
    public static final int	veliteuisdk_ic_fast_end								=2208;
    public static final int	veliteuisdk_ic_fast_start							=2209;
    public static final int	veliteuisdk_ic_upside_down							=2210;
    public static final int	veliteuisdk_ic_upside_down_enabled					=2211;
    public static final int	veliteuisdk_ic_upside_down_n						=2212;
    public static final int	veliteuisdk_ic_watermark_delete						=2213;
    public static final int	veliteuisdk_ic_watermark_delete_enabled				=2214;
    public static final int	veliteuisdk_ic_watermark_delete_n					=2215;
    /**
     * icon_11_select (2217) comes before icon_169 (2218). Both names start with icon_1, and the
     * next character, '1', is lower than '6'. Likewise icon_32_change_dark (2220) comes before
     * icon_32_selected_dark (2222), because 'c' is lower than 's'.
     */
    public static final int	veliteuisdk_icon_11									=2216;
    public static final int	veliteuisdk_icon_11_select							=2217;
    public static final int	veliteuisdk_icon_169								=2218;
    public static final int	veliteuisdk_icon_169_select							=2219;
    public static final int	veliteuisdk_icon_32_change_dark						=2220;
    public static final int	veliteuisdk_icon_32_change_dark_select				=2221;
    public static final int	veliteuisdk_icon_32_selected_dark					=2222;
    public static final int	veliteuisdk_icon_34									=2223;
    public static final int	veliteuisdk_icon_34_select							=2224;
    public static final int	veliteuisdk_icon_43									=2225;
    public static final int	veliteuisdk_icon_43_select							=2226;
    public static final int	veliteuisdk_icon_44_edit							=2227;
    public static final int	veliteuisdk_icon_45									=2228;
    public static final int	veliteuisdk_icon_45_select							=2229;
    public static final int	veliteuisdk_icon_add_osd							=2230;
    public static final int	veliteuisdk_icon_chuizhi							=2231;
    public static final int	veliteuisdk_icon_close_dark							=2232;
    public static final int	veliteuisdk_icon_douyin								=2233;
    public static final int	veliteuisdk_icon_douyin_select						=2234;
    public static final int	veliteuisdk_icon_hand_left_white					=2235;
    public static final int	veliteuisdk_icon_hand_right							=2236;
    public static final int	veliteuisdk_icon_ls									=2237;
    public static final int	veliteuisdk_icon_mask								=2238;
    public static final int	veliteuisdk_icon_qushuiyin							=2239;
    public static final int	veliteuisdk_icon_seekbar							=2240;
    public static final int	veliteuisdk_icon_shipinhao							=2241;
    public static final int	veliteuisdk_icon_shipinhao_select					=2242;
    public static final int	veliteuisdk_icon_shuiping							=2243;
    public static final int	veliteuisdk_icon_xuanzhuan							=2244;
    public static final int	veliteuisdk_icon_ziyou								=2245;
    public static final int	veliteuisdk_icon_ziyou_select						=2246;
    public static final int	veliteuisdk_icon_zoom_dark							=2247;
    public static final int	veliteuisdk_inverse_select							=2248;
    public static final int	veliteuisdk_inverse_unselect						=2249;
    public static final int	veliteuisdk_item_color_bg							=2250;
    public static final int	veliteuisdk_item_edit_add_normal					=2251;
    public static final int	veliteuisdk_item_priview_delete						=2252;
    public static final int	veliteuisdk_item_priview_num_bg						=2253;
    public static final int	veliteuisdk_item_text_bg							=2254;
    public static final int	veliteuisdk_linear_gray_bg							=2255;
    public static final int	veliteuisdk_local									=2256;
    public static final int	veliteuisdk_main_button_text_color					=2257;
    public static final int	veliteuisdk_matting_bg_btn							=2258;
    public static final int	veliteuisdk_matting_bg_r							=2259;
    public static final int	veliteuisdk_matting_bg_w							=2260;
    public static final int	veliteuisdk_matting_btn_edit_play					=2261;
    public static final int	veliteuisdk_matting_local							=2262;
    public static final int	veliteuisdk_matting_music_btn						=2263;
    public static final int	veliteuisdk_matting_music_r							=2264;
    public static final int	veliteuisdk_matting_music_w							=2265;
    public static final int	veliteuisdk_matting_sound							=2266;
    public static final int	veliteuisdk_matting_text_color						=2267;
    public static final int	veliteuisdk_media_selected_rb_textcolor				=2268;
    public static final int	veliteuisdk_menu_bg									=2269;
    public static final int	veliteuisdk_menu_item_checked						=2270;
    public static final int	veliteuisdk_menu_osd_sure							=2271;
    public static final int	veliteuisdk_mirror_ver_shape_bg						=2272;
    public static final int	veliteuisdk_more_music_menu_bg						=2273;
    public static final int	veliteuisdk_more_music_menu_bg_n					=2274;
    public static final int	veliteuisdk_more_music_menu_bg_selected				=2275;
    public static final int	veliteuisdk_music									=2276;
    public static final int	veliteuisdk_music_factor_progress					=2277;
    public static final int	veliteuisdk_music_factor_thumb						=2278;
    public static final int	veliteuisdk_music_library_additem_bg				=2279;
    public static final int	veliteuisdk_music_select							=2280;
    public static final int	veliteuisdk_music_zishuo							=2281;
    public static final int	veliteuisdk_music_zishuo_selected					=2282;
    public static final int	veliteuisdk_musiceffect_n							=2283;
    public static final int	veliteuisdk_musiceffect_p							=2284;
    public static final int	veliteuisdk_mv_ad_icon								=2285;
    public static final int	veliteuisdk_mv_goodnight_icon						=2286;
    public static final int	veliteuisdk_mv_sky_icon								=2287;
    public static final int	veliteuisdk_network									=2288;
    public static final int	veliteuisdk_none									=2289;
    public static final int	veliteuisdk_one_key_make							=2290;
    public static final int	veliteuisdk_picture									=2291;
    public static final int	veliteuisdk_picture_color_gamut						=2292;
    public static final int	veliteuisdk_picture_color_gamut_n					=2293;
    public static final int	veliteuisdk_picture_color_gamut_p					=2294;
    public static final int	veliteuisdk_picture_eraser							=2295;
    public static final int	veliteuisdk_picture_eraser_n						=2296;
    public static final int	veliteuisdk_picture_eraser_p						=2297;
    public static final int	veliteuisdk_picture_locking							=2298;
    public static final int	veliteuisdk_picture_locking_no						=2299;
    public static final int	veliteuisdk_picture_select							=2300;
    public static final int	veliteuisdk_picture_shadow							=2301;
    public static final int	veliteuisdk_picture_shadow_n						=2302;
    public static final int	veliteuisdk_picture_shadow_p						=2303;
    public static final int	veliteuisdk_picture_tilt							=2304;
    public static final int	veliteuisdk_picture_tilt_largeaperture				=2305;
    public static final int	veliteuisdk_picture_tilt_largeaperture_n			=2306;
    public static final int	veliteuisdk_picture_tilt_largeaperture_p			=2307;
    public static final int	veliteuisdk_picture_tilt_linear						=2308;
    public static final int	veliteuisdk_picture_tilt_linear_n					=2309;
    public static final int	veliteuisdk_picture_tilt_linear_p					=2310;
    public static final int	veliteuisdk_picture_tilt_n							=2311;
    public static final int	veliteuisdk_picture_tilt_p							=2312;
    public static final int	veliteuisdk_picture_tilt_shutdown					=2313;
    public static final int	veliteuisdk_picture_tilt_shutdown_n					=2314;
    public static final int	veliteuisdk_picture_tilt_shutdown_p					=2315;
    public static final int	veliteuisdk_picture_toning							=2316;
    public static final int	veliteuisdk_picture_toning_n						=2317;
    public static final int	veliteuisdk_picture_toning_p						=2318;
    public static final int	veliteuisdk_pop_ups_bg								=2319;
    public static final int	veliteuisdk_pop_ups_bg_down							=2320;
    public static final int	veliteuisdk_pop_ups_bg_fork							=2321;
    public static final int	veliteuisdk_preview_toning							=2322;
    public static final int	veliteuisdk_preview_toning_enabled					=2323;
    public static final int	veliteuisdk_preview_toning_n						=2324;
    public static final int	veliteuisdk_preview_toning_p						=2325;
    /**
     * proportion_916 (2338) comes after the proportion_43 group (2335 to 2337), because '9' is
     * lower than '4' in no case and higher in this one. proportion_crop_916 (2341) follows all the
     * proportion names that start with a digit, because every digit is lower than 'c'.
     */
    public static final int	veliteuisdk_proportion_169							=2326;
    public static final int	veliteuisdk_proportion_169_n						=2327;
    public static final int	veliteuisdk_proportion_169_p						=2328;
    public static final int	veliteuisdk_proportion_1x1							=2329;
    public static final int	veliteuisdk_proportion_1x1_n						=2330;
    public static final int	veliteuisdk_proportion_1x1_p						=2331;
    public static final int	veliteuisdk_proportion_34							=2332;
    public static final int	veliteuisdk_proportion_34_n							=2333;
    public static final int	veliteuisdk_proportion_34_p							=2334;
    public static final int	veliteuisdk_proportion_43							=2335;
    public static final int	veliteuisdk_proportion_43_n							=2336;
    public static final int	veliteuisdk_proportion_43_p							=2337;
    public static final int	veliteuisdk_proportion_916							=2338;
    public static final int	veliteuisdk_proportion_916_n						=2339;
    public static final int	veliteuisdk_proportion_916_p						=2340;
    public static final int	veliteuisdk_proportion_crop_916						=2341;
    public static final int	veliteuisdk_public_menu_cancel						=2342;
    public static final int	veliteuisdk_public_menu_cancel_n					=2343;
    public static final int	veliteuisdk_public_menu_cancel_p					=2344;
    public static final int	veliteuisdk_public_menu_sure						=2345;
    public static final int	veliteuisdk_public_menu_sure_n						=2346;
    public static final int	veliteuisdk_public_menu_sure_p						=2347;
    public static final int	veliteuisdk_qsy_bg_select							=2348;
    public static final int	veliteuisdk_quik_text_edit_bg						=2349;
    public static final int	veliteuisdk_radio_music_txcolor						=2350;
    public static final int	veliteuisdk_radius_bg								=2351;
    public static final int	veliteuisdk_rb_background							=2352;
    public static final int	veliteuisdk_rb_background_n							=2353;
    public static final int	veliteuisdk_rb_background_p							=2354;
    public static final int	veliteuisdk_rb_mv									=2355;
    public static final int	veliteuisdk_rb_proportion							=2356;
    public static final int	veliteuisdk_rb_proportion_n							=2357;
    public static final int	veliteuisdk_rb_proportion_p							=2358;
    public static final int	veliteuisdk_rb_splice_order_textcolor				=2359;
    public static final int	veliteuisdk_record_menu_txt_color					=2360;
    public static final int	veliteuisdk_record_timer_back						=2361;
    public static final int	veliteuisdk_recorder_delay							=2362;
    public static final int	veliteuisdk_recorder_down							=2363;
    public static final int	veliteuisdk_recorder_export							=2364;
    public static final int	veliteuisdk_recorder_flash							=2365;
    public static final int	veliteuisdk_recorder_flash_g						=2366;
    public static final int	veliteuisdk_recorder_flash_n						=2367;
    public static final int	veliteuisdk_recorder_flash_un						=2368;
    public static final int	veliteuisdk_recorder_fullscreen						=2369;
    public static final int	veliteuisdk_recorder_recorder						=2370;
    public static final int	veliteuisdk_recorder_setting						=2371;
    public static final int	veliteuisdk_recorder_switch							=2372;
    public static final int	veliteuisdk_recorder_voice							=2373;
    public static final int	veliteuisdk_recorder_voice_no						=2374;
    public static final int	veliteuisdk_red_gry_txcolor							=2375;
    public static final int	veliteuisdk_reduction								=2376;
    public static final int	veliteuisdk_reduction_n								=2377;
    public static final int	veliteuisdk_reduction_p								=2378;
    public static final int	veliteuisdk_revoke									=2379;
    public static final int	veliteuisdk_revoke_n								=2380;
    public static final int	veliteuisdk_revoke_p								=2381;
    public static final int	veliteuisdk_root_menu_bg							=2382;
    public static final int	veliteuisdk_rotate_crop_seekbar						=2383;
    public static final int	veliteuisdk_rotate_crop_thumb						=2384;
    public static final int	veliteuisdk_round_editstyle							=2385;
    public static final int	veliteuisdk_seekbar_thumb							=2386;
    public static final int	veliteuisdk_select_del								=2387;
    public static final int	veliteuisdk_shape_ae_pop_bg							=2388;
    public static final int	veliteuisdk_shape_rb_button							=2389;
    public static final int	veliteuisdk_shape_title_bar_bg						=2390;
    public static final int	veliteuisdk_share									=2391;
    public static final int	veliteuisdk_single_text_bg							=2392;
    public static final int	veliteuisdk_sort									=2393;
    public static final int	veliteuisdk_sort_n									=2394;
    public static final int	veliteuisdk_sort_p									=2395;
    public static final int	veliteuisdk_sort_text_color							=2396;
    public static final int	veliteuisdk_sound_bar								=2397;
    /**
     * sp_preview_addimage (2398) comes before the splice names, because the underscore in "sp_" is
     * lower than the 'l' in "spl".
     */
    public static final int	veliteuisdk_sp_preview_addimage						=2398;
    public static final int	veliteuisdk_splice_edit_sure						=2399;
    public static final int	veliteuisdk_splice_menu_textcolor					=2400;
    public static final int	veliteuisdk_splice_replace							=2401;
    public static final int	veliteuisdk_splice_rotate							=2402;
    public static final int	veliteuisdk_splice_trim_n							=2403;
    public static final int	veliteuisdk_subtitle_apply_to_all_text_color		=2404;
    public static final int	veliteuisdk_subtitle_clear							=2405;
    public static final int	veliteuisdk_subtitle_clear_n						=2406;
    public static final int	veliteuisdk_subtitle_clear_p						=2407;
    public static final int	veliteuisdk_subtitle_edittext_background			=2408;
    public static final int	veliteuisdk_subtitle_effect_controller_new			=2409;
    public static final int	veliteuisdk_subtitle_effect_delete_new				=2410;
    /**
     * This is the highest id in the section, 2411, and the gapless run that starts at 2057 ends
     * here.
     */
    public static final int	veliteuisdk_subtitle_size_progress					=2411;
  }
}
