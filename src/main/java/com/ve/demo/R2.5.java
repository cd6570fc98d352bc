package com.ve.demo;

/**
 * Every field here is a static final int set from a literal, which makes it a compile-time
 * constant. Java copies such values into each class that reads them, so a changed number only
 * takes effect in callers once they are recompiled. Because they are constant expressions, they
 * can also serve as switch case labels and annotation arguments. No value is shared between the
 * two nested classes (1223 to 1229 against 2800 to 3206), so a single switch may mix ids from
 * both.
 */
public final class R2 {
  /**
   * Seven dimension ids that rise by one each step, from 1223 to 1229, in name order. Nothing in
   * this class computes them.
   */
  public static final class dimen {
    /**
     * The fields below are listed in plain character order by name. Each id is one more than the
     * one before it.
     */
    public static final int abc_action_bar_content_inset_material=1223;

    public static final int abc_action_bar_content_inset_with_nav=1224;

    public static final int abc_action_bar_default_height_material=1225;

    public static final int abc_action_bar_default_padding_end_material=1226;

    public static final int abc_action_bar_default_padding_start_material=1227;

    public static final int abc_action_bar_elevation_material=1228;

    public static final int abc_action_bar_icon_vertical_padding_material=1229;

  }

  /**
   * Drawable ids run from 2800 to 3206 with no gaps or repeats, which makes 407 entries. They are
   * assigned in plain character order of the name, not in any order that a name's suffix might
   * suggest.
   */
  public static final class drawable {
    /**
     * The first entry sorts after the abc_ names in dimen, yet it starts a separate number block
     * at 2800. The blocks are independent, and no id here can be derived from a dimen id.
     */
    public static final int vepub_ic_proportion_9_16 = 2800;

    public static final int vepub_ic_proportion_9_16_n = 2801;

    public static final int vepub_ic_proportion_9_16_selected = 2802;

    public static final int vepub_ic_proportion_enabled = 2803;

    public static final int vepub_ic_proportion_n = 2804;

    public static final int vepub_ic_reduction = 2805;

    public static final int vepub_ic_reduction_enabled = 2806;

    public static final int vepub_ic_reduction_n = 2807;

    public static final int vepub_ic_replace = 2808;

    public static final int vepub_ic_replace_enabled = 2809;

    public static final int vepub_ic_replace_n = 2810;

    public static final int vepub_ic_reset_enabled = 2811;

    public static final int vepub_ic_reset_n = 2812;

    public static final int vepub_ic_reset_reset = 2813;

    public static final int vepub_ic_sort = 2814;

    public static final int vepub_ic_sort_enabled = 2815;

    public static final int vepub_ic_sort_n = 2816;

    public static final int vepub_ic_sound_effects = 2817;

    public static final int vepub_ic_sound_effects_enabled = 2818;

    public static final int vepub_ic_sound_effects_n = 2819;

    public static final int vepub_ic_speed = 2820;

    public static final int vepub_ic_speed_enabled = 2821;

    public static final int vepub_ic_speed_n = 2822;

    public static final int vepub_ic_split = 2823;

    public static final int vepub_ic_split_enabled = 2824;

    public static final int vepub_ic_split_n = 2825;

    public static final int vepub_ic_star = 2826;

    public static final int vepub_ic_sticker = 2827;

    public static final int vepub_ic_sticker_enabled = 2828;

    public static final int vepub_ic_sticker_n = 2829;

    public static final int vepub_ic_text = 2830;

    public static final int vepub_ic_text_enabled = 2831;

    public static final int vepub_ic_text_image = 2832;

    public static final int vepub_ic_text_image_enabled = 2833;

    public static final int vepub_ic_text_image_n = 2834;

    public static final int vepub_ic_text_n = 2835;

    public static final int vepub_ic_transition = 2836;

    public static final int vepub_ic_transition_enabled = 2837;

    public static final int vepub_ic_transition_n = 2838;

    public static final int vepub_ic_unable_mute = 2839;

    public static final int vepub_ic_undo = 2840;

    public static final int vepub_ic_undo_enabled = 2841;

    public static final int vepub_ic_undo_n = 2842;

    public static final int vepub_ic_upside_down = 2843;

    public static final int vepub_ic_upside_down_enabled = 2844;

    public static final int vepub_ic_upside_down_n = 2845;

    public static final int vepub_ic_voice_change = 2846;

    public static final int vepub_ic_voice_change_enabled = 2847;

    public static final int vepub_ic_voice_change_n = 2848;

    public static final int vepub_ic_volume = 2849;

    public static final int vepub_ic_volume_enabled = 2850;

    public static final int vepub_ic_volume_n = 2851;

    /**
     * The gap between a base name and its variants is not fixed. Here vepub_ic_watermark is 2852
     * and vepub_ic_watermark_enabled is 2856, because the three _delete names sort in between.
     * Look each variant up by name rather than adding an offset to the base id.
     */
    public static final int vepub_ic_watermark = 2852;

    public static final int vepub_ic_watermark_delete = 2853;

    public static final int vepub_ic_watermark_delete_enabled = 2854;

    public static final int vepub_ic_watermark_delete_n = 2855;

    public static final int vepub_ic_watermark_enabled = 2856;

    public static final int vepub_ic_watermark_n = 2857;

    public static final int vepub_icon_48_music = 2858;

    public static final int vepub_icon_add_text = 2859;

    public static final int vepub_intercept_button = 2860;

    public static final int vepub_intercept_enabled = 2861;

    public static final int vepub_intercept_n = 2862;

    public static final int vepub_intercept_p = 2863;

    public static final int vepub_inverse_select = 2864;

    public static final int vepub_inverse_unselect = 2865;

    public static final int vepub_item_edit_add_normal = 2866;

    public static final int vepub_item_priview_delete = 2867;

    public static final int vepub_item_priview_num_bg = 2868;

    public static final int vepub_item_underline = 2869;

    public static final int vepub_iving_cameramore_bar_bg1 = 2870;

    public static final int vepub_line_hand = 2871;

    public static final int vepub_linear_gray_bg = 2872;

    public static final int vepub_living_beauty = 2873;

    public static final int vepub_living_beauty_n = 2874;

    public static final int vepub_living_beauty_p = 2875;

    public static final int vepub_living_waiting = 2876;

    public static final int vepub_living_watting_n = 2877;

    public static final int vepub_living_watting_p = 2878;

    public static final int vepub_loading = 2879;

    public static final int vepub_loading_scan_img = 2880;

    public static final int vepub_loading_waiting_progress = 2881;

    public static final int vepub_loading_waiting_progress_img = 2882;

    /**
     * Because of character ordering, lookup10 falls between lookup1 and lookup2. So lookup1 is
     * 2883, lookup10 is 2884 and lookup2 is 2885. Building lookupN as 2883 + N - 1 is correct for
     * 1 but gives 2884 for N = 2, which is lookup10.
     */
    public static final int vepub_lookup1 = 2883;

    public static final int vepub_lookup10 = 2884;

    public static final int vepub_lookup2 = 2885;

    public static final int vepub_lookup3 = 2886;

    public static final int vepub_lookup4 = 2887;

    public static final int vepub_lookup5 = 2888;

    public static final int vepub_lookup6 = 2889;

    public static final int vepub_lookup7 = 2890;

    public static final int vepub_lookup8 = 2891;

    public static final int vepub_lookup9 = 2892;

    public static final int vepub_main_button_text_color = 2893;

    public static final int vepub_main_camera_blackscreen_btn_back = 2894;

    public static final int vepub_main_camera_blackscreen_btn_back_n = 2895;

    public static final int vepub_main_camera_blackscreen_btn_back_p = 2896;

    public static final int vepub_main_camera_blackscreen_btn_back_un = 2897;

    public static final int vepub_mask_circle = 2898;

    public static final int vepub_mask_line = 2899;

    public static final int vepub_mask_love = 2900;

    public static final int vepub_mask_parallel = 2901;

    public static final int vepub_mask_rectangle = 2902;

    public static final int vepub_mask_star = 2903;

    public static final int vepub_matting_lower = 2904;

    public static final int vepub_matting_upper = 2905;

    public static final int vepub_media_item_selected = 2906;

    public static final int vepub_media_selected_rb_textcolor = 2907;

    public static final int vepub_mengban_n = 2908;

    public static final int vepub_mengban_p = 2909;

    public static final int vepub_menu_bg = 2910;

    public static final int vepub_menu_item_checked = 2911;

    public static final int vepub_menu_osd_sure = 2912;

    public static final int vepub_more = 2913;

    public static final int vepub_more_music_menu_bg = 2914;

    public static final int vepub_more_music_menu_bg_n = 2915;

    public static final int vepub_more_music_menu_bg_selected = 2916;

    public static final int vepub_more_n = 2917;

    public static final int vepub_more_p = 2918;

    public static final int vepub_mosaic_blur_n = 2919;

    public static final int vepub_mosaic_square_n = 2920;

    public static final int vepub_music = 2921;

    public static final int vepub_music_factor_progress = 2922;

    public static final int vepub_music_factor_thumb = 2923;

    public static final int vepub_music_library_additem_bg = 2924;

    public static final int vepub_music_library_checkbox = 2925;

    public static final int vepub_music_library_checkbox_n = 2926;

    public static final int vepub_music_library_checkbox_p = 2927;

    public static final int vepub_music_library_deleteall = 2928;

    public static final int vepub_music_library_scan = 2929;

    public static final int vepub_music_library_scan_bg = 2930;

    public static final int vepub_music_library_scan_n = 2931;

    public static final int vepub_music_library_scan_p = 2932;

    public static final int vepub_music_library_selectall_n = 2933;

    public static final int vepub_music_library_selectall_p = 2934;

    public static final int vepub_music_local_n = 2935;

    public static final int vepub_music_local_p = 2936;

    public static final int vepub_music_original_enabled = 2937;

    public static final int vepub_music_original_mute = 2938;

    public static final int vepub_music_original_n = 2939;

    public static final int vepub_music_seekbar = 2940;

    public static final int vepub_music_soundtrack_enabled = 2941;

    public static final int vepub_music_soundtrack_mute = 2942;

    public static final int vepub_music_soundtrack_n = 2943;

    public static final int vepub_music_yun_n = 2944;

    public static final int vepub_music_yun_old_n = 2945;

    public static final int vepub_music_yun_old_p = 2946;

    public static final int vepub_music_yun_p = 2947;

    public static final int vepub_mv_ed = 2948;

    public static final int vepub_mv_n = 2949;

    public static final int vepub_none = 2950;

    public static final int vepub_none_filter_n = 2951;

    public static final int vepub_none_n = 2952;

    public static final int vepub_none_p = 2953;

    public static final int vepub_normal_bottom_button_text_color = 2954;

    public static final int vepub_normal_item_selected = 2955;

    public static final int vepub_osd_square_n = 2956;

    public static final int vepub_page_focuese = 2957;

    public static final int vepub_page_unfocused = 2958;

    public static final int vepub_picture_locking = 2959;

    public static final int vepub_picture_locking_no = 2960;

    public static final int vepub_picture_reset = 2961;

    public static final int vepub_picture_reset_n = 2962;

    public static final int vepub_picture_reset_p = 2963;

    public static final int vepub_placeholder = 2964;

    public static final int vepub_point = 2965;

    public static final int vepub_progress = 2966;

    public static final int vepub_prompt_point = 2967;

    public static final int vepub_prompt_point_white = 2968;

    /**
     * This triple happens to sit at consecutive values (2969, 2970, 2971) only because no other
     * name sorts between them. The vepub_proportion_none entry at 2984 follows the 916 group
     * rather than leading the list.
     */
    public static final int vepub_proportion_169 = 2969;

    public static final int vepub_proportion_169_n = 2970;

    public static final int vepub_proportion_169_p = 2971;

    public static final int vepub_proportion_1x1 = 2972;

    public static final int vepub_proportion_1x1_n = 2973;

    public static final int vepub_proportion_1x1_p = 2974;

    public static final int vepub_proportion_34 = 2975;

    public static final int vepub_proportion_34_n = 2976;

    public static final int vepub_proportion_34_p = 2977;

    public static final int vepub_proportion_43 = 2978;

    public static final int vepub_proportion_43_n = 2979;

    public static final int vepub_proportion_43_p = 2980;

    public static final int vepub_proportion_916 = 2981;

    public static final int vepub_proportion_916_n = 2982;

    public static final int vepub_proportion_916_p = 2983;

    public static final int vepub_proportion_none = 2984;

    public static final int vepub_public_editor_backgroup = 2985;

    public static final int vepub_public_menu_cancel = 2986;

    public static final int vepub_public_menu_cancel_n = 2987;

    public static final int vepub_public_menu_cancel_p = 2988;

    public static final int vepub_public_menu_sure = 2989;

    public static final int vepub_public_menu_sure_n = 2990;

    public static final int vepub_public_menu_sure_p = 2991;

    public static final int vepub_radio_music_txcolor = 2992;

    public static final int vepub_random = 2993;

    public static final int vepub_random_n = 2994;

    public static final int vepub_random_p = 2995;

    public static final int vepub_rangseekbar_hint = 2996;

    public static final int vepub_rb_effect = 2997;

    public static final int vepub_rb_effect_n = 2998;

    public static final int vepub_rb_effect_p = 2999;

    public static final int vepub_rb_effect_un = 3000;

    public static final int vepub_rb_mv = 3001;

    public static final int vepub_rb_osd_txcolor = 3002;

    public static final int vepub_record_menu_txt_color = 3003;

    public static final int vepub_record_timer_back = 3004;

    public static final int vepub_recorder_beauty_blur = 3005;

    public static final int vepub_recorder_beauty_blur_n = 3006;

    public static final int vepub_recorder_beauty_blur_p = 3007;

    public static final int vepub_recorder_bigeyes = 3008;

    public static final int vepub_recorder_bigeyes_n = 3009;

    public static final int vepub_recorder_bigeyes_p = 3010;

    public static final int vepub_recorder_close = 3011;

    public static final int vepub_recorder_facelift = 3012;

    public static final int vepub_recorder_facelift_n = 3013;

    public static final int vepub_recorder_facelift_p = 3014;

    public static final int vepub_recorder_ruddy = 3015;

    public static final int vepub_recorder_ruddy_n = 3016;

    public static final int vepub_recorder_ruddy_p = 3017;

    public static final int vepub_recorder_whitening = 3018;

    public static final int vepub_recorder_whitening_n = 3019;

    public static final int vepub_recorder_whitening_p = 3020;

    public static final int vepub_replaceable_progress_drawable = 3021;

    public static final int vepub_rotate_crop_seekbar = 3022;

    public static final int vepub_rotate_crop_thumb = 3023;

    public static final int vepub_round_editstyle = 3024;

    public static final int vepub_scaning_alert_dialog_bg = 3025;

    public static final int vepub_scaning_media_dialog_text_color = 3026;

    public static final int vepub_seekbar_hand_left = 3027;

    public static final int vepub_seekbar_hand_left_selected = 3028;

    public static final int vepub_seekbar_hand_right = 3029;

    public static final int vepub_seekbar_hand_right_selected = 3030;

    public static final int vepub_seekbar_thumb = 3031;

    public static final int vepub_select_camera_button = 3032;

    public static final int vepub_select_camera_normal = 3033;

    public static final int vepub_select_camera_popwin_textcolor = 3034;

    public static final int vepub_select_del = 3035;

    public static final int vepub_select_down = 3036;

    public static final int vepub_select_image = 3037;

    public static final int vepub_select_music_list_left_icon = 3038;

    public static final int vepub_select_music_list_left_icon_n = 3039;

    public static final int vepub_select_music_list_left_icon_s = 3040;

    public static final int vepub_select_music_scan_content = 3041;

    public static final int vepub_select_music_scan_content_n = 3042;

    public static final int vepub_select_music_scan_content_s = 3043;

    public static final int vepub_select_right = 3044;

    public static final int vepub_select_up = 3045;

    public static final int vepub_select_video = 3046;

    public static final int vepub_selectrecorphoto_mark = 3047;

    public static final int vepub_shape_ae_pop_bg = 3048;

    public static final int vepub_shape_change_size = 3049;

    public static final int vepub_shape_rb_button = 3050;

    public static final int vepub_shape_sub_apply_all_bg = 3051;

    public static final int vepub_shape_sub_apply_current = 3052;

    public static final int vepub_shape_title_bar_bg = 3053;

    public static final int vepub_single_text_bg = 3054;

    public static final int vepub_sort_edit_dark = 3055;

    public static final int vepub_sort_radius_bg = 3056;

    public static final int vepub_sort_text_color = 3057;

    public static final int vepub_sound_bar = 3058;

    public static final int vepub_speaker_er_sure_bg = 3059;

    public static final int vepub_speaker_item_bg = 3060;

    public static final int vepub_speaker_no = 3061;

    public static final int vepub_speed = 3062;

    public static final int vepub_speed_enabled = 3063;

    public static final int vepub_speed_n = 3064;

    public static final int vepub_speed_p = 3065;

    public static final int vepub_spinner_black_48 = 3066;

    public static final int vepub_sub_ai_distinguish = 3067;

    public static final int vepub_sub_cop = 3068;

    public static final int vepub_sub_copy_n = 3069;

    public static final int vepub_sub_copy_p = 3070;

    public static final int vepub_sub_distinguish_n = 3071;

    public static final int vepub_sub_distinguish_p = 3072;

    public static final int vepub_sub_ed = 3073;

    public static final int vepub_sub_edit_n = 3074;

    public static final int vepub_sub_edit_p = 3075;

    public static final int vepub_sub_menu_x_textcolor = 3076;

    public static final int vepub_subtitle_anim_bottom = 3077;

    public static final int vepub_subtitle_anim_fade_in = 3078;

    public static final int vepub_subtitle_anim_left = 3079;

    public static final int vepub_subtitle_anim_narrow = 3080;

    public static final int vepub_subtitle_anim_none = 3081;

    public static final int vepub_subtitle_anim_right = 3082;

    public static final int vepub_subtitle_anim_scroll = 3083;

    public static final int vepub_subtitle_anim_top = 3084;

    public static final int vepub_subtitle_anim_zoom = 3085;

    public static final int vepub_subtitle_clear = 3086;

    public static final int vepub_subtitle_clear_n = 3087;

    public static final int vepub_subtitle_clear_p = 3088;

    public static final int vepub_subtitle_edittext_background = 3089;

    public static final int vepub_subtitle_effect_controller_new = 3090;

    public static final int vepub_subtitle_effect_delete_new = 3091;

    public static final int vepub_subtitle_effect_edit_new = 3092;

    public static final int vepub_subtitle_effect_left_new = 3093;

    public static final int vepub_subtitle_effect_mid_new = 3094;

    public static final int vepub_subtitle_effect_no_color_n = 3095;

    public static final int vepub_subtitle_effect_no_color_p = 3096;

    public static final int vepub_subtitle_effect_right_new = 3097;

    public static final int vepub_subtitle_menu_text_color = 3098;

    public static final int vepub_subtitle_none_color = 3099;

    public static final int vepub_subtitle_position = 3100;

    public static final int vepub_subtitle_position_move_bottom = 3101;

    public static final int vepub_subtitle_position_move_left = 3102;

    public static final int vepub_subtitle_position_move_right = 3103;

    public static final int vepub_subtitle_position_move_top = 3104;

    public static final int vepub_subtitle_position_n = 3105;

    public static final int vepub_subtitle_position_p = 3106;

    public static final int vepub_subtitle_preset_1 = 3107;

    public static final int vepub_subtitle_preset_2 = 3108;

    public static final int vepub_subtitle_preset_3 = 3109;

    public static final int vepub_subtitle_preset_4 = 3110;

    public static final int vepub_subtitle_preset_5 = 3111;

    public static final int vepub_subtitle_size_progress = 3112;

    public static final int vepub_subtitle_size_thumb = 3113;

    public static final int vepub_text_to_music_img = 3114;

    public static final int vepub_text_to_music_n = 3115;

    public static final int vepub_text_to_music_none = 3116;

    public static final int vepub_text_to_music_select = 3117;

    public static final int vepub_textboard_leftside = 3118;

    public static final int vepub_textboard_leftside_button = 3119;

    public static final int vepub_textboard_leftside_selected = 3120;

    public static final int vepub_textboard_midside = 3121;

    public static final int vepub_textboard_midside_button = 3122;

    public static final int vepub_textboard_midside_selected = 3123;

    public static final int vepub_textboard_rightside = 3124;

    public static final int vepub_textboard_rightside_button = 3125;

    public static final int vepub_textboard_rightside_selected = 3126;

    public static final int vepub_theme_n = 3127;

    public static final int vepub_theme_p = 3128;

    public static final int vepub_theme_title_preview_back = 3129;

    public static final int vepub_thumb_corner = 3130;

    public static final int vepub_thumb_height = 3131;

    public static final int vepub_thumb_rotate = 3132;

    public static final int vepub_thumb_width = 3133;

    public static final int vepub_toning_all = 3134;

    public static final int vepub_toning_all_n = 3135;

    public static final int vepub_toning_all_p = 3136;

    public static final int vepub_transition_add = 3137;

    public static final int vepub_transition_duration_progress = 3138;

    public static final int vepub_transition_on = 3139;

    public static final int vepub_transition_random = 3140;

    public static final int vepub_transparent = 3141;

    public static final int vepub_transparent_btn_bg = 3142;

    public static final int vepub_trash_n = 3143;

    public static final int vepub_trash_p = 3144;

    public static final int vepub_trim_1x1_button = 3145;

    public static final int vepub_trim_1x1_normal = 3146;

    public static final int vepub_trim_1x1_selected = 3147;

    public static final int vepub_trim_front_handle = 3148;

    public static final int vepub_trim_line = 3149;

    public static final int vepub_trim_menu_radiobtn = 3150;

    public static final int vepub_trim_rear_handle = 3151;

    public static final int vepub_trim_video_construct_p = 3152;

    public static final int vepub_trim_video_cutoff_p = 3153;

    public static final int vepub_tts_add_dark = 3154;

    public static final int vepub_tts_close_dark = 3155;

    public static final int vepub_tts_replace_dark = 3156;

    public static final int vepub_up = 3157;

    public static final int vepub_ve_default = 3158;

    public static final int vepub_ve_dialog_bg = 3159;

    public static final int vepub_ve_edit_none_n = 3160;

    public static final int vepub_ve_edit_none_p = 3161;

    public static final int vepub_ve_hand_left = 3162;

    public static final int vepub_ve_hand_right = 3163;

    public static final int vepub_ve_icon_hand_left_white = 3164;

    public static final int vepub_ve_icon_hand_right = 3165;

    public static final int vepub_ve_menu_gradient_bg = 3166;

    public static final int vepub_velite_matting_copy = 3167;

    public static final int vepub_velite_matting_delete = 3168;

    public static final int vepub_velite_matting_lr_dark = 3169;

    public static final int vepub_velite_matting_zoom = 3170;

    public static final int vepub_veliteuisdk_ae_download = 3171;

    public static final int vepub_video_atting_seek_progress = 3172;

    /**
     * These six vepub_video_crop_ names (3173 to 3178) have the same suffixes as the unprefixed
     * video_crop_ names further down (3189 to 3194), but they are separate ids. For example,
     * vepub_video_crop_top_left is 3177 while video_crop_top_left is 3193.
     */
    public static final int vepub_video_crop_bottom_left = 3173;

    public static final int vepub_video_crop_bottom_right = 3174;

    public static final int vepub_video_crop_move_left_right = 3175;

    public static final int vepub_video_crop_move_top_bottom = 3176;

    public static final int vepub_video_crop_top_left = 3177;

    public static final int vepub_video_crop_top_right = 3178;

    public static final int vepub_video_edit_audio_tip_background = 3179;

    public static final int vepub_video_edit_start_anim_bottom = 3180;

    public static final int vepub_video_edit_start_anim_top = 3181;

    public static final int vepub_video_editor_progress = 3182;

    public static final int vepub_video_import_progress_bg = 3183;

    public static final int vepub_video_selected_rb_textcolor = 3184;

    /**
     * vepub_watermark (3185), vepub_watermark_bg (3186) and vepub_watermark_close (3187) are
     * distinct from the unprefixed watermark, watermark_bg and watermark_close at 3204 to 3206.
     * Entries that look alike by name are not interchangeable.
     */
    public static final int vepub_watermark = 3185;

    public static final int vepub_watermark_bg = 3186;

    public static final int vepub_watermark_close = 3187;

    public static final int vepub_word_broad = 3188;

    /**
     * The unprefixed names sort after every vepub_ name, so they fill the top of the range. Each
     * one is 16 above its vepub_ counterpart (3189 against 3173), but only because exactly sixteen
     * names sort between the two groups.
     */
    public static final int video_crop_bottom_left = 3189;

    public static final int video_crop_bottom_right = 3190;

    public static final int video_crop_move_left_right = 3191;

    public static final int video_crop_move_top_bottom = 3192;

    public static final int video_crop_top_left = 3193;

    public static final int video_crop_top_right = 3194;

    public static final int video_size_item_bg = 3195;

    /**
     * From here on the vip names take the next values in order, from 3196 to 3203. The plain vip
     * entry sorts first because it is a prefix of all the others.
     */
    public static final int vip = 3196;

    public static final int vip_ae_make = 3197;

    public static final int vip_alert_button_text_color = 3198;

    public static final int vip_dialog_negative_hl_bg = 3199;

    public static final int vip_dialog_positive_hl_bg = 3200;

    public static final int vip_hl_dialog_bg = 3201;

    public static final int vip_icon = 3202;

    public static final int vip_wm_item_shade_bg = 3203;

    public static final int watermark = 3204;

    public static final int watermark_bg = 3205;

    /**
     * This is the last and highest drawable id, 3206. If any entry were inserted while keeping the
     * name order, every later value would have to rise by one to stay unique. Any code that stored
     * these numbers rather than referring to the fields would then point at the wrong drawable.
     */
    public static final int watermark_close = 3206;

  }
}
