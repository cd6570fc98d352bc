package com.ve.demo;

/**
 * Holds only int constants grouped by nested class. Every field is static final and set from a
 * literal, so each one is a compile-time constant. Code that reads one gets the number copied in
 * when it is compiled. A changed value therefore reaches other classes only after they are
 * compiled again. Being constants, they can also serve as switch case labels and annotation
 * arguments, where plain fields would not compile.
 */
public final class R2 {
    /**
     * Color entries hold the consecutive numbers 850 to 1222, 373 names in all with no gaps or
     * repeats. The numbers rise by one in the order the names are listed, and that order is plain
     * character order: uppercase sorts before lowercase, and an underscore sorts after the
     * uppercase letters. Adding a name in its sorted place means shifting every later number by
     * one, or else breaking the sequence. A changed number here stays invisible to already
     * compiled callers.
     */
    public static final class color {

        /**
         * The two names that begin with uppercase letters come first because uppercase sorts
         * before lowercase. Each is still just a name mapped to a sequence number like the rest,
         * so nothing about them should be read from their spelling.
         */
        public static final int FF27262C = 850;

        public static final int FFFF435D = 851;


        /**
         * Material, abc and mtrl style names sit in the same single sequence as the app's own
         * names. They hold no separate number range of their own.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 852;

        public static final int abc_background_cache_hint_selector_material_light = 853;

        public static final int abc_btn_colored_borderless_text_material = 854;

        public static final int abc_btn_colored_text_material = 855;

        public static final int abc_color_highlight_material = 856;

        public static final int abc_decor_view_status_guard = 857;

        public static final int abc_decor_view_status_guard_light = 858;

        public static final int abc_hint_foreground_material_dark = 859;

        public static final int abc_hint_foreground_material_light = 860;

        public static final int abc_primary_text_disable_only_material_dark = 861;

        public static final int abc_primary_text_disable_only_material_light = 862;

        public static final int abc_primary_text_material_dark = 863;

        public static final int abc_primary_text_material_light = 864;

        public static final int abc_search_url_text = 865;

        public static final int abc_search_url_text_normal = 866;

        public static final int abc_search_url_text_pressed = 867;

        public static final int abc_search_url_text_selected = 868;

        public static final int abc_secondary_text_material_dark = 869;

        public static final int abc_secondary_text_material_light = 870;

        public static final int abc_tint_btn_checkable = 871;

        public static final int abc_tint_default = 872;

        public static final int abc_tint_edittext = 873;

        public static final int abc_tint_seek_thumb = 874;

        public static final int abc_tint_spinner = 875;

        public static final int abc_tint_switch_track = 876;

        public static final int accent_material_dark = 877;

        public static final int accent_material_light = 878;

        /**
         * Names with an ae prefix sort after abc and accent and before agree. The numbering
         * follows that order, not any grouping by feature.
         */
        public static final int ae_search_bg_color = 879;

        public static final int ae_title_bg_p = 880;

        public static final int agree_color = 881;

        public static final int alex_main_color = 882;

        public static final int androidx_core_ripple_material_light = 883;

        public static final int androidx_core_secondary_text_default_material_light = 884;

        public static final int app_main_bg = 885;

        public static final int background_floating_material_dark = 886;

        public static final int background_floating_material_light = 887;

        public static final int background_material_dark = 888;

        public static final int background_material_light = 889;

        public static final int baseline_color = 890;

        public static final int black = 891;

        public static final int bright_foreground_disabled_material_dark = 892;

        public static final int bright_foreground_disabled_material_light = 893;

        public static final int bright_foreground_inverse_material_dark = 894;

        public static final int bright_foreground_inverse_material_light = 895;

        public static final int bright_foreground_material_dark = 896;

        public static final int bright_foreground_material_light = 897;

        public static final int browser_actions_bg_grey = 898;

        public static final int browser_actions_divider_color = 899;

        public static final int browser_actions_text_color = 900;

        public static final int browser_actions_title_color = 901;

        public static final int button_material_dark = 902;

        public static final int button_material_light = 903;

        public static final int cardview_dark_background = 904;

        public static final int cardview_light_background = 905;

        public static final int cardview_shadow_end_color = 906;

        public static final int cardview_shadow_start_color = 907;

        /**
         * Mixed case names such as this one sort before lowercase continuations of the same
         * letter. For example colorAccent, 908, comes before common_google_signin_btn_text_dark,
         * 911. A new lowercase color name would land after the three color names.
         */
        public static final int colorAccent = 908;

        public static final int colorPrimary = 909;

        public static final int colorPrimaryDark = 910;

        public static final int common_google_signin_btn_text_dark = 911;

        public static final int common_google_signin_btn_text_dark_default = 912;

        public static final int common_google_signin_btn_text_dark_disabled = 913;

        public static final int common_google_signin_btn_text_dark_focused = 914;

        public static final int common_google_signin_btn_text_dark_pressed = 915;

        public static final int common_google_signin_btn_text_light = 916;

        public static final int common_google_signin_btn_text_light_default = 917;

        public static final int common_google_signin_btn_text_light_disabled = 918;

        public static final int common_google_signin_btn_text_light_focused = 919;

        public static final int common_google_signin_btn_text_light_pressed = 920;

        public static final int common_google_signin_btn_tint = 921;

        public static final int crop_shadow_color = 922;

        public static final int crop_shadow_wp_color = 923;

        public static final int crop_wp_markers = 924;

        public static final int dark_bg = 925;

        public static final int demoLineColor = 926;

        public static final int design_bottom_navigation_shadow_color = 927;

        public static final int design_default_color_primary = 928;

        public static final int design_default_color_primary_dark = 929;

        public static final int design_error = 930;

        public static final int design_fab_shadow_end_color = 931;

        public static final int design_fab_shadow_mid_color = 932;

        public static final int design_fab_shadow_start_color = 933;

        public static final int design_fab_stroke_end_inner_color = 934;

        public static final int design_fab_stroke_end_outer_color = 935;

        public static final int design_fab_stroke_top_inner_color = 936;

        public static final int design_fab_stroke_top_outer_color = 937;

        public static final int design_snackbar_background_color = 938;

        public static final int design_tint_password_toggle = 939;

        public static final int dialog_bg = 940;

        public static final int dialog_delete_msg_color = 941;

        public static final int dim_foreground_disabled_material_dark = 942;

        public static final int dim_foreground_disabled_material_light = 943;

        public static final int dim_foreground_material_dark = 944;

        public static final int dim_foreground_material_light = 945;

        public static final int edit_bg_color = 946;

        public static final int error_color_material_dark = 947;

        public static final int error_color_material_light = 948;

        public static final int export_bottom_bg = 949;

        public static final int export_start_color = 950;

        public static final int foreground_material_dark = 951;

        public static final int foreground_material_light = 952;

        public static final int fragment_content_bg = 953;

        public static final int fun_bg_color = 954;

        public static final int highlighted_text_material_dark = 955;

        public static final int highlighted_text_material_light = 956;

        public static final int item_remove_wm_content = 957;

        public static final int lable_item_color = 958;

        public static final int line_color = 959;

        public static final int line_color_tran_60 = 960;

        public static final int loading_color = 961;

        public static final int main_bg = 962;

        public static final int main_bg_color = 963;

        public static final int main_bottom_bg = 964;

        public static final int main_color = 965;

        public static final int main_export_bg_color = 966;

        public static final int main_menu_color = 967;

        public static final int main_pay_bg = 968;

        public static final int main_theme_color_p = 969;

        public static final int material_blue_grey_800 = 970;

        public static final int material_blue_grey_900 = 971;

        public static final int material_blue_grey_950 = 972;

        public static final int material_deep_teal_200 = 973;

        public static final int material_deep_teal_500 = 974;

        public static final int material_grey_100 = 975;

        public static final int material_grey_300 = 976;

        public static final int material_grey_50 = 977;

        public static final int material_grey_600 = 978;

        public static final int material_grey_800 = 979;

        public static final int material_grey_850 = 980;

        public static final int material_grey_900 = 981;

        public static final int mtrl_bottom_nav_colored_item_tint = 982;

        public static final int mtrl_bottom_nav_item_tint = 983;

        public static final int mtrl_btn_bg_color_disabled = 984;

        public static final int mtrl_btn_bg_color_selector = 985;

        public static final int mtrl_btn_ripple_color = 986;

        public static final int mtrl_btn_stroke_color_selector = 987;

        public static final int mtrl_btn_text_btn_ripple_color = 988;

        public static final int mtrl_btn_text_color_disabled = 989;

        public static final int mtrl_btn_text_color_selector = 990;

        public static final int mtrl_btn_transparent_bg_color = 991;

        public static final int mtrl_chip_background_color = 992;

        public static final int mtrl_chip_close_icon_tint = 993;

        public static final int mtrl_chip_ripple_color = 994;

        public static final int mtrl_chip_text_color = 995;

        public static final int mtrl_fab_ripple_color = 996;

        public static final int mtrl_scrim_color = 997;

        public static final int mtrl_tabs_colored_ripple_color = 998;

        public static final int mtrl_tabs_icon_color_selector = 999;

        public static final int mtrl_tabs_icon_color_selector_colored = 1000;

        public static final int mtrl_tabs_legacy_text_color_selector = 1001;

        public static final int mtrl_tabs_ripple_color = 1002;

        public static final int mtrl_text_btn_text_color_selector = 1003;

        public static final int mtrl_textinput_default_box_stroke_color = 1004;

        public static final int mtrl_textinput_disabled_color = 1005;

        public static final int mtrl_textinput_filled_box_default_background_color = 1006;

        public static final int mtrl_textinput_hovered_box_stroke_color = 1007;

        public static final int notification_action_color_filter = 1008;

        public static final int notification_icon_bg_color = 1009;

        public static final int notification_material_background_media_default_color = 1010;

        public static final int play_vip_color = 1011;

        public static final int primary_dark_material_dark = 1012;

        public static final int primary_dark_material_light = 1013;

        public static final int primary_material_dark = 1014;

        public static final int primary_material_light = 1015;

        public static final int primary_text_default_material_dark = 1016;

        public static final int primary_text_default_material_light = 1017;

        public static final int primary_text_disabled_material_dark = 1018;

        public static final int primary_text_disabled_material_light = 1019;

        public static final int proxy_main_bg_color = 1020;

        public static final int proxy_main_shadow = 1021;

        public static final int proxy_main_text_color = 1022;

        public static final int rb_menu_p = 1023;

        public static final int rd_webv_failed_stroke_color = 1024;

        public static final int rd_webv_failed_text_n = 1025;

        public static final int rd_webv_failed_text_p = 1026;

        public static final int rd_webv_progress_color = 1027;

        public static final int rd_webv_progressbar_color_scheme = 1028;

        /**
         * Several names below look like near duplicates yet always have distinct numbers.
         * transparent_black20 is 1066 and transparent_black_20 is 1069, while transparent_black50
         * is 1067 and transparent_black_50 is 1070. Code must not treat such pairs as one entry or
         * swap one for the other.
         */
        public static final int red = 1029;

        public static final int ripple_material_dark = 1030;

        public static final int ripple_material_light = 1031;

        public static final int search_bg_color = 1032;

        public static final int secondary_text_default_material_dark = 1033;

        public static final int secondary_text_default_material_light = 1034;

        public static final int secondary_text_disabled_material_dark = 1035;

        public static final int secondary_text_disabled_material_light = 1036;

        public static final int setting_text_color = 1037;

        public static final int share_menu_color = 1038;

        public static final int splash_text_color = 1039;

        public static final int sr_back_color = 1040;

        public static final int sr_bg_color = 1041;

        public static final int sr_border_default_txtcolor = 1042;

        public static final int sr_line_color = 1043;

        public static final int sr_main_color = 1044;

        public static final int sr_menu_bg_color = 1045;

        public static final int sr_menu_main_color = 1046;

        public static final int sr_menu_text_color = 1047;

        public static final int sr_scroll_color_border = 1048;

        public static final int sr_vip_color = 1049;

        public static final int sub_menu_bgcolor = 1050;

        public static final int sub_menu_bgcolor_transparent = 1051;

        public static final int submit_bg_color = 1052;

        public static final int switch_thumb_disabled_material_dark = 1053;

        public static final int switch_thumb_disabled_material_light = 1054;

        public static final int switch_thumb_material_dark = 1055;

        public static final int switch_thumb_material_light = 1056;

        public static final int switch_thumb_normal_material_dark = 1057;

        public static final int switch_thumb_normal_material_light = 1058;

        /**
         * This name keeps its uppercase C, and the sort position depends on it. Renaming it to all
         * lowercase would move it in character order and change the numbers after it.
         */
        public static final int tab_indicator_Color = 1059;

        public static final int tooltip_background_dark = 1060;

        public static final int tooltip_background_light = 1061;

        public static final int top_shape_bg = 1062;

        public static final int transparent = 1063;

        public static final int transparent20_white = 1064;

        public static final int transparent_black = 1065;

        public static final int transparent_black20 = 1066;

        public static final int transparent_black50 = 1067;

        public static final int transparent_black80 = 1068;

        public static final int transparent_black_20 = 1069;

        public static final int transparent_black_50 = 1070;

        public static final int transparent_blackbb = 1071;

        public static final int transparent_blue = 1072;

        public static final int transparent_white = 1073;

        public static final int transparent_white_50 = 1074;

        /**
         * The veliteuisdk names from here to 1125 repeat many unprefixed names that appear
         * earlier. For example veliteuisdk_crop_shadow_color is 1081, while crop_shadow_color is
         * 922. A prefixed name and its unprefixed twin are separate constants with separate
         * numbers.
         */
        public static final int veliteuisdk_ae_list_bg = 1075;

        public static final int veliteuisdk_bg_edit_menu = 1076;

        public static final int veliteuisdk_black = 1077;

        public static final int veliteuisdk_border_no_checked = 1078;

        public static final int veliteuisdk_borderline_color = 1079;

        public static final int veliteuisdk_colorAccent = 1080;

        public static final int veliteuisdk_crop_shadow_color = 1081;

        public static final int veliteuisdk_crop_shadow_wp_color = 1082;

        public static final int veliteuisdk_crop_wp_markers = 1083;

        public static final int veliteuisdk_dark_bg = 1084;

        public static final int veliteuisdk_dotted_str = 1085;

        public static final int veliteuisdk_edit_menu_bg = 1086;

        public static final int veliteuisdk_edit_text_gray = 1087;

        public static final int veliteuisdk_f_red = 1088;

        public static final int veliteuisdk_fragment_content_bg = 1089;

        public static final int veliteuisdk_fragment_titlebar_bg = 1090;

        public static final int veliteuisdk_fu_menu_text_color = 1091;

        public static final int veliteuisdk_intercept_bg = 1092;

        public static final int veliteuisdk_item_title_textcolor = 1093;

        public static final int veliteuisdk_main_btn_text_color_d = 1094;

        public static final int veliteuisdk_main_btn_text_color_n = 1095;

        public static final int veliteuisdk_main_btn_text_color_p = 1096;

        public static final int veliteuisdk_main_orange = 1097;

        public static final int veliteuisdk_main_red = 1098;

        public static final int veliteuisdk_message_text_hint = 1099;

        public static final int veliteuisdk_one_key_make_solid = 1100;

        public static final int veliteuisdk_progress_between = 1101;

        public static final int veliteuisdk_public_background_color = 1102;

        public static final int veliteuisdk_rb_order_bg = 1103;

        public static final int veliteuisdk_rb_splice_order_textcolor_n = 1104;

        public static final int veliteuisdk_red = 1105;

        public static final int veliteuisdk_ruler_text_color = 1106;

        public static final int veliteuisdk_special_bg = 1107;

        public static final int veliteuisdk_speed_line_button_text_color = 1108;

        public static final int veliteuisdk_splice_fragment_bg = 1109;

        public static final int veliteuisdk_splice_menu_bg = 1110;

        public static final int veliteuisdk_sub_menu_bgcolor = 1111;

        public static final int veliteuisdk_transparent = 1112;

        public static final int veliteuisdk_transparent20_white = 1113;

        public static final int veliteuisdk_transparent_black = 1114;

        public static final int veliteuisdk_transparent_black20 = 1115;

        public static final int veliteuisdk_transparent_black50 = 1116;

        public static final int veliteuisdk_transparent_black80 = 1117;

        public static final int veliteuisdk_transparent_black95 = 1118;

        public static final int veliteuisdk_transparent_black_50 = 1119;

        public static final int veliteuisdk_transparent_white = 1120;

        public static final int veliteuisdk_trim_point_color = 1121;

        public static final int veliteuisdk_voice_progress_p = 1122;

        public static final int veliteuisdk_voice_progress_secondary = 1123;

        public static final int veliteuisdk_white = 1124;

        public static final int veliteuisdk_zoom_bg = 1125;

        /**
         * The vepub names from here to 1215 form a third run that repeats names again.
         * vepub_crop_shadow_color is 1138, which differs from both 922 and 1081. Picking the wrong
         * prefix gives a valid int that points at a different entry, with no compile error.
         */
        public static final int vepub_baseline_color = 1126;

        public static final int vepub_bg_audio = 1127;

        public static final int vepub_bg_edit_menu = 1128;

        public static final int vepub_bg_export = 1129;

        public static final int vepub_bg_gray = 1130;

        public static final int vepub_border_no_checked = 1131;

        public static final int vepub_borderline_color = 1132;

        public static final int vepub_bottomColor = 1133;

        public static final int vepub_camera_list_back_color = 1134;

        public static final int vepub_color_time_effect_bg = 1135;

        public static final int vepub_config_menu_title_bg = 1136;

        public static final int vepub_config_titlebar_bg = 1137;

        public static final int vepub_crop_shadow_color = 1138;

        public static final int vepub_crop_shadow_wp_color = 1139;

        public static final int vepub_crop_wp_markers = 1140;

        public static final int vepub_dark_bg = 1141;

        public static final int vepub_data_adjust = 1142;

        public static final int vepub_data_doodle = 1143;

        public static final int vepub_data_effect = 1144;

        public static final int vepub_data_filter = 1145;

        public static final int vepub_data_mask = 1146;

        public static final int vepub_data_music = 1147;

        public static final int vepub_data_pip = 1148;

        public static final int vepub_data_sticker = 1149;

        public static final int vepub_data_text = 1150;

        public static final int vepub_edit_menu_bg = 1151;

        public static final int vepub_edit_menu_bg_transparent = 1152;

        public static final int vepub_edit_music_divider = 1153;

        public static final int vepub_edit_music_soundtrack_bg = 1154;

        public static final int vepub_edit_rightbtn_textcolor = 1155;

        public static final int vepub_edit_text_gray = 1156;

        public static final int vepub_fragment_bg = 1157;

        public static final int vepub_fragment_content_bg = 1158;

        public static final int vepub_fragment_titlebar_bg = 1159;

        public static final int vepub_fu_menu_text_color = 1160;

        public static final int vepub_gradient_button_back_color_begin = 1161;

        public static final int vepub_gradient_button_back_color_end = 1162;

        public static final int vepub_grid_listview_item_backgroup = 1163;

        public static final int vepub_item_art_txcolor = 1164;

        public static final int vepub_item_duration_txcolor = 1165;

        public static final int vepub_item_title_textcolor = 1166;

        public static final int vepub_justBColor = 1167;

        public static final int vepub_justColor = 1168;

        public static final int vepub_linear_seekbar_color = 1169;

        public static final int vepub_linear_seekbar_color_translucent = 1170;

        public static final int vepub_main_btn_text_color_d = 1171;

        public static final int vepub_main_btn_text_color_n = 1172;

        public static final int vepub_main_btn_text_color_p = 1173;

        public static final int vepub_main_color = 1174;

        public static final int vepub_main_orange = 1175;

        public static final int vepub_main_orange_transparent_66 = 1176;

        public static final int vepub_main_press_color = 1177;

        public static final int vepub_mask_color = 1178;

        public static final int vepub_mask_fragment_bg = 1179;

        public static final int vepub_message_text_hint = 1180;

        public static final int vepub_negativeColor = 1181;

        public static final int vepub_not_found_text_color = 1182;

        public static final int vepub_one_key_make_solid = 1183;

        public static final int vepub_one_key_make_solid_transparent = 1184;

        public static final int vepub_orientation_text_translucent = 1185;

        public static final int vepub_player_view_bg = 1186;

        public static final int vepub_progress_between = 1187;

        public static final int vepub_progress_n = 1188;

        public static final int vepub_progress_progress = 1189;

        public static final int vepub_public_background_color = 1190;

        public static final int vepub_public_menu_back_color = 1191;

        public static final int vepub_rb_order_bg = 1192;

        public static final int vepub_rdveuisdk_main_bg_color = 1193;

        public static final int vepub_record_menu_txtcolor_n = 1194;

        public static final int vepub_record_type_textcolor_p = 1195;

        public static final int vepub_ruler_background_color = 1196;

        public static final int vepub_ruler_text_color = 1197;

        public static final int vepub_scan_music_dialog_color = 1198;

        public static final int vepub_scroll_color_border = 1199;

        public static final int vepub_select_title_bg = 1200;

        public static final int vepub_special_bg = 1201;

        public static final int vepub_special_checked = 1202;

        public static final int vepub_speed_line_button_back_color = 1203;

        public static final int vepub_speed_line_button_text_color = 1204;

        public static final int vepub_sub_menu_bgcolor = 1205;

        public static final int vepub_sub_menu_bgcolor_transparent = 1206;

        public static final int vepub_time_white_50 = 1207;

        public static final int vepub_transparent_orange = 1208;

        public static final int vepub_trash_border_color = 1209;

        public static final int vepub_trim_point_color = 1210;

        public static final int vepub_un_progress_color = 1211;

        /**
         * Names that combine both prefixes sort under vepub because that prefix comes first. They
         * belong to the vepub run, not to the veliteuisdk one.
         */
        public static final int vepub_veliteuisdk_btn_gray = 1212;

        public static final int vepub_veliteuisdk_matting_green = 1213;

        public static final int vepub_veliteuisdk_matting_seek_progress_color = 1214;

        public static final int vepub_veliteuisdk_negativeColor = 1215;

        public static final int vip_info_color = 1216;

        public static final int vip_item_n = 1217;

        public static final int vip_item_p = 1218;

        public static final int vip_shadow_bg = 1219;

        public static final int vip_text_main_color_price = 1220;

        public static final int vip_transparent_black = 1221;

        /**
         * Last color number, 1222. The dimen numbers start at 1673, leaving 450 unused numbers
         * between the two classes. Nothing in this class fills that range.
         */
        public static final int white = 1222;
    }

    /**
     * Dimen entries hold the consecutive numbers 1673 to 1722, 50 names in all, in the same
     * character order by name. The digits inside a name are not its value. veliteuisdk_dimen_20 is
     * 1676, and veliteuisdk_text_size_14 is 1700.
     */
    public static final class dimen {

        /**
         * Numbering for this class restarts at its own base rather than following on from the
         * color numbers. The two classes share no value, so a color constant and a dimen constant
         * never compare equal.
         */
        public static final int veliteuisdk_crop_indicator_size = 1673;

        public static final int veliteuisdk_crop_min_side = 1674;

        public static final int veliteuisdk_crop_touch_tolerance = 1675;

        public static final int veliteuisdk_dimen_20 = 1676;

        public static final int veliteuisdk_dimen_30 = 1677;

        public static final int veliteuisdk_dimen_40 = 1678;

        public static final int veliteuisdk_dimen_60 = 1679;

        public static final int veliteuisdk_fu_paddingLeft = 1680;

        public static final int veliteuisdk_handWidth = 1681;

        public static final int veliteuisdk_item_media_del_margin_right = 1682;

        public static final int veliteuisdk_item_media_del_margin_top = 1683;

        public static final int veliteuisdk_menu_item_lr_margin = 1684;

        public static final int veliteuisdk_point_width = 1685;

        public static final int veliteuisdk_preview_intercept_margintop = 1686;

        public static final int veliteuisdk_preview_margin = 1687;

        public static final int veliteuisdk_preview_rangseekbarplus_height = 1688;

        public static final int veliteuisdk_priview_item_height = 1689;

        public static final int veliteuisdk_priview_item_height_plus = 1690;

        public static final int veliteuisdk_priview_item_rect = 1691;

        public static final int veliteuisdk_priview_item_width_plus = 1692;

        public static final int veliteuisdk_progressbarWidth = 1693;

        public static final int veliteuisdk_quik_setting_margin = 1694;

        public static final int veliteuisdk_radius_sbar = 1695;

        public static final int veliteuisdk_record_filter_parent_layout_height_vertical = 1696;

        /**
         * The text size names run 11 to 16 and then 18, with no 17. Their numbers still stay
         * consecutive, 1697 to 1703, so the number carries no size and leaves no gap for a missing
         * name.
         */
        public static final int veliteuisdk_text_size_11 = 1697;

        public static final int veliteuisdk_text_size_12 = 1698;

        public static final int veliteuisdk_text_size_13 = 1699;

        public static final int veliteuisdk_text_size_14 = 1700;

        public static final int veliteuisdk_text_size_15 = 1701;

        public static final int veliteuisdk_text_size_16 = 1702;

        public static final int veliteuisdk_text_size_18 = 1703;

        public static final int veliteuisdk_ve_sbar_thumb_offset = 1704;

        public static final int veliteuisdk_ve_sbar_thumb_size = 1705;

        public static final int veliteuisdk_ve_sbar_thumb_stroke = 1706;

        public static final int veliteuisdk_wp_selector_dash_length = 1707;

        public static final int veliteuisdk_wp_selector_off_length = 1708;

        /**
         * The vepub dimen names follow straight after the veliteuisdk ones, and the unprefixed
         * names come after those. This is the same character order as in the colors.
         */
        public static final int vepub_cover_sub_input_height = 1709;

        public static final int vepub_faceu_list_item_size = 1710;

        public static final int vepub_filter_list_item_size = 1711;

        public static final int vepub_min_width_progress = 1712;

        public static final int vepub_sub_top_height = 1713;

        public static final int video_list_grid_item_height = 1714;

        public static final int video_list_grid_item_space_size = 1715;

        public static final int video_list_grid_item_width = 1716;

        public static final int vip_item_height = 1717;

        public static final int vip_item_wm_size = 1718;

        public static final int vip_main_margin = 1719;

        public static final int vip_main_marginTop = 1720;

        /**
         * Near duplicates recur here too. wp_selector_dash_length is 1721, while
         * veliteuisdk_wp_selector_dash_length is 1707. The two are distinct constants.
         */
        public static final int wp_selector_dash_length = 1721;

        /**
         * Last dimen number, 1722. A name added after it in sort order would take 1723 and keep
         * the sequence unbroken.
         */
        public static final int wp_selector_off_length = 1722;
    }
}
