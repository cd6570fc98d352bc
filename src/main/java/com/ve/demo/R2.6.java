package com.ve.demo;

/**
 * Holds int constants grouped by nested class. The outer class declares nothing but the nested
 * class below.
 */
public final class R2 {

	/**
	 * Every field here is a static final int with a literal initializer, so each is a compile-time
	 * constant. Java copies the number into every class that reads it, so a changed value reaches
	 * an already compiled caller only when that caller is rebuilt too. Being constant expressions,
	 * these fields may also serve as annotation element values and as switch case labels.
	 */
	public static final class dimen {

		/**
		 * The values run from 1230 to 1672 with no gaps and no repeats, so the 443 fields use 443
		 * different numbers. If two fields shared a value, a switch that used both as case labels
		 * would fail to compile, and the two names could not be told apart at run time. A new
		 * field needs a number not already used in this block. Renumbering an existing field
		 * changes what every rebuilt caller passes.
		 */
		public static final int abc_action_bar_overflow_padding_end_material = 1230;
		public static final int abc_action_bar_overflow_padding_start_material = 1231;
		public static final int abc_action_bar_stacked_max_height = 1232;
		public static final int abc_action_bar_stacked_tab_max_width = 1233;
		public static final int abc_action_bar_subtitle_bottom_margin_material = 1234;
		public static final int abc_action_bar_subtitle_top_margin_material = 1235;
		public static final int abc_action_button_min_height_material = 1236;
		public static final int abc_action_button_min_width_material = 1237;
		public static final int abc_action_button_min_width_overflow_material = 1238;
		public static final int abc_alert_dialog_button_bar_height = 1239;
		public static final int abc_alert_dialog_button_dimen = 1240;
		public static final int abc_button_inset_horizontal_material = 1241;
		public static final int abc_button_inset_vertical_material = 1242;
		public static final int abc_button_padding_horizontal_material = 1243;
		public static final int abc_button_padding_vertical_material = 1244;
		public static final int abc_cascading_menus_min_smallest_width = 1245;
		public static final int abc_config_prefDialogWidth = 1246;
		public static final int abc_control_corner_material = 1247;
		public static final int abc_control_inset_material = 1248;
		public static final int abc_control_padding_material = 1249;
		public static final int abc_dialog_corner_radius_material = 1250;
		public static final int abc_dialog_fixed_height_major = 1251;
		public static final int abc_dialog_fixed_height_minor = 1252;
		public static final int abc_dialog_fixed_width_major = 1253;
		public static final int abc_dialog_fixed_width_minor = 1254;
		public static final int abc_dialog_list_padding_bottom_no_buttons = 1255;
		public static final int abc_dialog_list_padding_top_no_title = 1256;
		public static final int abc_dialog_min_width_major = 1257;
		public static final int abc_dialog_min_width_minor = 1258;
		public static final int abc_dialog_padding_material = 1259;
		public static final int abc_dialog_padding_top_material = 1260;
		public static final int abc_dialog_title_divider_material = 1261;
		public static final int abc_disabled_alpha_material_dark = 1262;
		public static final int abc_disabled_alpha_material_light = 1263;
		public static final int abc_dropdownitem_icon_width = 1264;
		public static final int abc_dropdownitem_text_padding_left = 1265;
		public static final int abc_dropdownitem_text_padding_right = 1266;
		public static final int abc_edit_text_inset_bottom_material = 1267;
		public static final int abc_edit_text_inset_horizontal_material = 1268;
		public static final int abc_edit_text_inset_top_material = 1269;
		public static final int abc_floating_window_z = 1270;
		public static final int abc_list_item_height_large_material = 1271;
		public static final int abc_list_item_height_material = 1272;
		public static final int abc_list_item_height_small_material = 1273;
		public static final int abc_list_item_padding_horizontal_material = 1274;
		public static final int abc_panel_menu_list_width = 1275;
		public static final int abc_progress_bar_height_material = 1276;
		/**
		 * These two fields are declared out of numeric order: width is 1278 and height is 1277.
		 * Only the value identifies an entry, not its position in the list, so keep the pair as it
		 * is rather than swapping the numbers to match the line order.
		 */
		public static final int abc_search_view_preferred_width = 1278;
		public static final int abc_search_view_preferred_height = 1277;
		public static final int abc_seekbar_track_background_height_material = 1279;
		public static final int abc_seekbar_track_progress_height_material = 1280;
		public static final int abc_select_dialog_padding_start_material = 1281;
		public static final int abc_star_big = 1282;
		public static final int abc_star_medium = 1283;
		public static final int abc_star_small = 1284;
		public static final int abc_switch_padding = 1285;
		public static final int abc_text_size_body_1_material = 1286;
		public static final int abc_text_size_body_2_material = 1287;
		public static final int abc_text_size_button_material = 1288;
		public static final int abc_text_size_caption_material = 1289;
		public static final int abc_text_size_display_1_material = 1290;
		public static final int abc_text_size_display_2_material = 1291;
		public static final int abc_text_size_display_3_material = 1292;
		public static final int abc_text_size_display_4_material = 1293;
		public static final int abc_text_size_headline_material = 1294;
		public static final int abc_text_size_large_material = 1295;
		public static final int abc_text_size_medium_material = 1296;
		public static final int abc_text_size_menu_header_material = 1297;
		public static final int abc_text_size_menu_material = 1298;
		public static final int abc_text_size_small_material = 1299;
		public static final int abc_text_size_subhead_material = 1300;
		public static final int abc_text_size_subtitle_material_toolbar = 1301;
		public static final int abc_text_size_title_material = 1302;
		public static final int abc_text_size_title_material_toolbar = 1303;
		public static final int add_sub_play_state_size = 1304;
		public static final int alert_listview_dialog_item_height = 1305;
		public static final int borderline_width2 = 1306;
		public static final int borderline_width4 = 1307;
		public static final int browser_actions_context_menu_max_width = 1308;
		public static final int browser_actions_context_menu_min_padding = 1309;
		public static final int btn_textsize = 1310;
		public static final int camera_radiogroup_height = 1311;
		public static final int cardview_compat_inset_shadow = 1312;
		public static final int cardview_default_elevation = 1313;
		public static final int cardview_default_radius = 1314;
		public static final int circlebuttonborderwidth = 1315;
		public static final int compat_button_inset_horizontal_material = 1316;
		public static final int compat_button_inset_vertical_material = 1317;
		public static final int compat_button_padding_horizontal_material = 1318;
		public static final int compat_button_padding_vertical_material = 1319;
		public static final int compat_control_corner_material = 1320;
		public static final int compat_notification_large_icon_max_height = 1321;
		public static final int compat_notification_large_icon_max_width = 1322;
		public static final int crop_aspect_text_size = 1323;
		public static final int crop_indicator_size = 1324;
		public static final int crop_min_side = 1325;
		public static final int crop_touch_tolerance = 1326;
		public static final int design_appbar_elevation = 1327;
		public static final int design_bottom_navigation_active_item_max_width = 1328;
		public static final int design_bottom_navigation_active_item_min_width = 1329;
		public static final int design_bottom_navigation_active_text_size = 1330;
		public static final int design_bottom_navigation_elevation = 1331;
		public static final int design_bottom_navigation_height = 1332;
		public static final int design_bottom_navigation_icon_size = 1333;
		public static final int design_bottom_navigation_item_max_width = 1334;
		public static final int design_bottom_navigation_item_min_width = 1335;
		public static final int design_bottom_navigation_margin = 1336;
		public static final int design_bottom_navigation_shadow_height = 1337;
		public static final int design_bottom_navigation_text_size = 1338;
		public static final int design_bottom_sheet_modal_elevation = 1339;
		public static final int design_bottom_sheet_peek_height_min = 1340;
		public static final int design_fab_border_width = 1341;
		public static final int design_fab_elevation = 1342;
		public static final int design_fab_image_size = 1343;
		public static final int design_fab_size_mini = 1344;
		public static final int design_fab_size_normal = 1345;
		public static final int design_fab_translation_z_hovered_focused = 1346;
		public static final int design_fab_translation_z_pressed = 1347;
		public static final int design_navigation_elevation = 1348;
		public static final int design_navigation_icon_padding = 1349;
		public static final int design_navigation_icon_size = 1350;
		public static final int design_navigation_item_horizontal_padding = 1351;
		public static final int design_navigation_item_icon_padding = 1352;
		public static final int design_navigation_max_width = 1353;
		public static final int design_navigation_padding_bottom = 1354;
		public static final int design_navigation_separator_vertical_padding = 1355;
		public static final int design_snackbar_action_inline_max_width = 1356;
		public static final int design_snackbar_background_corner_radius = 1357;
		public static final int design_snackbar_elevation = 1358;
		public static final int design_snackbar_extra_spacing_horizontal = 1359;
		public static final int design_snackbar_max_width = 1360;
		public static final int design_snackbar_min_width = 1361;
		public static final int design_snackbar_padding_horizontal = 1362;
		public static final int design_snackbar_padding_vertical = 1363;
		public static final int design_snackbar_padding_vertical_2lines = 1364;
		public static final int design_snackbar_text_size = 1365;
		public static final int design_tab_max_width = 1366;
		public static final int design_tab_scrollable_min_width = 1367;
		public static final int design_tab_text_size = 1368;
		public static final int design_tab_text_size_2line = 1369;
		public static final int design_textinput_caption_translate_y = 1370;
		/**
		 * The digits in names such as dimen_10, dp_10, sp_12 or text_size_12 are only part of the
		 * name. For example, dimen_10 holds 1371 and dp_10 holds 1383, not 10, so code that needs
		 * the number 10 cannot read it from these fields.
		 */
		public static final int dimen_10 = 1371;
		public static final int dimen_15 = 1372;
		public static final int dimen_20 = 1373;
		public static final int dimen_30 = 1374;
		public static final int dimen_40 = 1375;
		public static final int dimen_60 = 1376;
		public static final int dimen_80 = 1377;
		/**
		 * This field and abc_disabled_alpha_material_dark are separate constants with different
		 * values, 1378 and 1262. A shared suffix does not make two fields interchangeable.
		 */
		public static final int disabled_alpha_material_dark = 1378;
		public static final int disabled_alpha_material_light = 1379;
		public static final int down_width = 1380;
		public static final int dp_0 = 1381;
		public static final int dp_1 = 1382;
		public static final int dp_10 = 1383;
		public static final int dp_102 = 1384;
		public static final int dp_11 = 1385;
		public static final int dp_12 = 1386;
		public static final int dp_120 = 1387;
		public static final int dp_125 = 1388;
		public static final int dp_13 = 1389;
		public static final int dp_138 = 1390;
		public static final int dp_14 = 1391;
		public static final int dp_15 = 1392;
		public static final int dp_154 = 1393;
		public static final int dp_16 = 1394;
		public static final int dp_161 = 1395;
		public static final int dp_17 = 1396;
		/**
		 * dp_17_5 is a field separate from dp_17, with its own value of 1397. The same holds for
		 * dp_22_5, dp_23_5 and dp_85_5.
		 */
		public static final int dp_17_5 = 1397;
		public static final int dp_193 = 1398;
		public static final int dp_2 = 1399;
		public static final int dp_20 = 1400;
		public static final int dp_21 = 1401;
		public static final int dp_211 = 1402;
		public static final int dp_22_5 = 1403;
		/**
		 * This pair follows the same pattern as the search view pair above: dp_236 is 1405 and
		 * dp_23_5 is 1404, so the lines and the numbers run in opposite order. Leave the values as
		 * they are when reordering lines.
		 */
		public static final int dp_236 = 1405;
		public static final int dp_23_5 = 1404;
		public static final int dp_24 = 1406;
		public static final int dp_240 = 1407;
		public static final int dp_25 = 1408;
		public static final int dp_250 = 1409;
		public static final int dp_254 = 1410;
		public static final int dp_26 = 1411;
		public static final int dp_268 = 1412;
		public static final int dp_28 = 1413;
		public static final int dp_281 = 1414;
		public static final int dp_295 = 1415;
		public static final int dp_3 = 1416;
		public static final int dp_30 = 1417;
		public static final int dp_31 = 1418;
		public static final int dp_32 = 1419;
		public static final int dp_33 = 1420;
		public static final int dp_330 = 1421;
		public static final int dp_34 = 1422;
		public static final int dp_35 = 1423;
		public static final int dp_4 = 1424;
		public static final int dp_40 = 1425;
		public static final int dp_44 = 1426;
		public static final int dp_47 = 1427;
		public static final int dp_5 = 1428;
		public static final int dp_50 = 1429;
		public static final int dp_52 = 1430;
		public static final int dp_54 = 1431;
		public static final int dp_55 = 1432;
		public static final int dp_56 = 1433;
		public static final int dp_57 = 1434;
		public static final int dp_58 = 1435;
		public static final int dp_6 = 1436;
		public static final int dp_64 = 1437;
		public static final int dp_65 = 1438;
		public static final int dp_66 = 1439;
		public static final int dp_7 = 1440;
		public static final int dp_70 = 1441;
		public static final int dp_71 = 1442;
		public static final int dp_72 = 1443;
		public static final int dp_73 = 1444;
		public static final int dp_75 = 1445;
		public static final int dp_77 = 1446;
		public static final int dp_8 = 1447;
		public static final int dp_80 = 1448;
		public static final int dp_82 = 1449;
		public static final int dp_85_5 = 1450;
		public static final int dp_9 = 1451;
		public static final int dp_90 = 1452;
		public static final int dp_95 = 1453;
		/**
		 * The fields named with m, from 1454 to 1458, are ordinary constants with positive values.
		 * Nothing in this class makes them negative or relates them to the dp_ fields of the same
		 * digits. For example, dp_m_10 is 1454 while dp_10 is 1383.
		 */
		public static final int dp_m_10 = 1454;
		public static final int dp_m_15 = 1455;
		public static final int dp_m_2 = 1456;
		public static final int dp_m_3 = 1457;
		public static final int dp_m_5 = 1458;
		public static final int ext_photo_input_height = 1459;
		public static final int fastscroll_default_thickness = 1460;
		public static final int fastscroll_margin = 1461;
		public static final int fastscroll_minimum_range = 1462;
		public static final int filter_list_item_size = 1463;
		public static final int filter_list_padding_size = 1464;
		public static final int float_button_height = 1465;
		public static final int float_button_width = 1466;
		public static final int float_center_button_height = 1467;
		public static final int float_center_button_width = 1468;
		public static final int float_menu_item_size = 1469;
		public static final int float_paint_color_height = 1470;
		public static final int float_tools_h = 1471;
		public static final int float_tools_w = 1472;
		public static final int fragment_base_height = 1473;
		public static final int fragment_bottom_titlebar_height = 1474;
		public static final int fu_paddingLeft = 1475;
		public static final int fun_padding_top = 1476;
		public static final int func_margin = 1477;
		public static final int handWidth = 1478;
		public static final int highlight_alpha_material_colored = 1479;
		public static final int highlight_alpha_material_dark = 1480;
		public static final int highlight_alpha_material_light = 1481;
		public static final int highlight_width_preview = 1482;
		public static final int hint_alpha_material_dark = 1483;
		public static final int hint_alpha_material_light = 1484;
		public static final int hint_pressed_alpha_material_dark = 1485;
		public static final int hint_pressed_alpha_material_light = 1486;
		public static final int input_edit_parent_height = 1487;
		public static final int item_config_cover_size = 1488;
		public static final int item_config_group_margin = 1489;
		public static final int item_config_height = 1490;
		public static final int item_config_icon_margin = 1491;
		public static final int item_config_line_margin_left = 1492;
		public static final int item_media_del_margin_right = 1493;
		public static final int item_media_del_margin_top = 1494;
		public static final int item_menu_width = 1495;
		public static final int item_rv_ae_model_size = 1496;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 1497;
		public static final int item_touch_helper_swipe_escape_max_velocity = 1498;
		public static final int item_touch_helper_swipe_escape_velocity = 1499;
		public static final int main_bottom_menu_height = 1500;
		public static final int main_classify_title_left_text_size = 1501;
		public static final int main_fb_margin_bottom = 1502;
		public static final int main_fb_size = 1503;
		public static final int main_line_width = 1504;
		public static final int main_margin = 1505;
		public static final int main_matrial_height = 1506;
		public static final int main_menu_item_size = 1507;
		public static final int main_menu_min_height = 1508;
		public static final int main_menu_x_height = 1509;
		public static final int main_menu_x_margin = 1510;
		public static final int main_rec_ae_layout_height = 1511;
		public static final int main_vip_icon_margin_right = 1512;
		public static final int main_vip_icon_size = 1513;
		public static final int main_vip_icon_size_small = 1514;
		public static final int material_type_bg_margin_bottom = 1515;
		public static final int menu_cancel_margin_left = 1516;
		public static final int menu_cancel_margin_right = 1517;
		public static final int menu_cancel_width = 1518;
		public static final int menu_group_margin_left = 1519;
		public static final int menu_height = 1520;
		public static final int menu_item_lr_margin = 1521;
		public static final int menu_item_width = 1522;
		public static final int min_item_share = 1523;
		public static final int mtrl_bottomappbar_fabOffsetEndMode = 1524;
		public static final int mtrl_bottomappbar_fab_cradle_margin = 1525;
		public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 1526;
		public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 1527;
		public static final int mtrl_bottomappbar_height = 1528;
		public static final int mtrl_btn_corner_radius = 1529;
		public static final int mtrl_btn_dialog_btn_min_width = 1530;
		public static final int mtrl_btn_disabled_elevation = 1531;
		public static final int mtrl_btn_disabled_z = 1532;
		public static final int mtrl_btn_elevation = 1533;
		public static final int mtrl_btn_focused_z = 1534;
		public static final int mtrl_btn_hovered_z = 1535;
		public static final int mtrl_btn_icon_btn_padding_left = 1536;
		public static final int mtrl_btn_icon_padding = 1537;
		public static final int mtrl_btn_inset = 1538;
		public static final int mtrl_btn_letter_spacing = 1539;
		public static final int mtrl_btn_padding_bottom = 1540;
		public static final int mtrl_btn_padding_left = 1541;
		public static final int mtrl_btn_padding_right = 1542;
		public static final int mtrl_btn_padding_top = 1543;
		public static final int mtrl_btn_pressed_z = 1544;
		public static final int mtrl_btn_stroke_size = 1545;
		public static final int mtrl_btn_text_btn_icon_padding = 1546;
		public static final int mtrl_btn_text_btn_padding_left = 1547;
		public static final int mtrl_btn_text_btn_padding_right = 1548;
		public static final int mtrl_btn_text_size = 1549;
		public static final int mtrl_btn_z = 1550;
		public static final int mtrl_card_elevation = 1551;
		public static final int mtrl_card_spacing = 1552;
		public static final int mtrl_chip_pressed_translation_z = 1553;
		public static final int mtrl_chip_text_size = 1554;
		public static final int mtrl_fab_elevation = 1555;
		public static final int mtrl_fab_translation_z_hovered_focused = 1556;
		public static final int mtrl_fab_translation_z_pressed = 1557;
		public static final int mtrl_navigation_elevation = 1558;
		public static final int mtrl_navigation_item_horizontal_padding = 1559;
		public static final int mtrl_navigation_item_icon_padding = 1560;
		public static final int mtrl_snackbar_background_corner_radius = 1561;
		public static final int mtrl_snackbar_margin = 1562;
		public static final int mtrl_textinput_box_bottom_offset = 1563;
		public static final int mtrl_textinput_box_corner_radius_medium = 1564;
		public static final int mtrl_textinput_box_corner_radius_small = 1565;
		public static final int mtrl_textinput_box_label_cutout_padding = 1566;
		public static final int mtrl_textinput_box_padding_end = 1567;
		public static final int mtrl_textinput_box_stroke_width_default = 1568;
		public static final int mtrl_textinput_box_stroke_width_focused = 1569;
		public static final int mtrl_textinput_outline_box_expanded_padding = 1570;
		public static final int mtrl_toolbar_default_height = 1571;
		public static final int music_item_content_height = 1572;
		public static final int notification_action_icon_size = 1573;
		public static final int notification_action_text_size = 1574;
		public static final int notification_big_circle_margin = 1575;
		public static final int notification_content_margin_start = 1576;
		public static final int notification_large_icon_height = 1577;
		public static final int notification_large_icon_width = 1578;
		public static final int notification_main_column_padding_top = 1579;
		public static final int notification_media_narrow_margin = 1580;
		public static final int notification_right_icon_size = 1581;
		public static final int notification_right_side_padding_top = 1582;
		public static final int notification_small_icon_background_padding = 1583;
		public static final int notification_small_icon_size_as_large = 1584;
		public static final int notification_subtext_size = 1585;
		public static final int notification_top_pad = 1586;
		public static final int notification_top_pad_large_text = 1587;
		public static final int padding = 1588;
		public static final int pic_datetime_text_size = 1589;
		public static final int point_width = 1590;
		public static final int pop_min_width = 1591;
		public static final int preview_intercept_margintop = 1592;
		public static final int preview_margin = 1593;
		public static final int preview_rangseekbarplus_height = 1594;
		public static final int priview_item_height = 1595;
		public static final int priview_item_height_plus = 1596;
		public static final int priview_item_rect = 1597;
		public static final int priview_item_width_plus = 1598;
		public static final int progressbarWidth = 1599;
		public static final int public_titlebar_minheight = 1600;
		public static final int radio_btn_padding = 1601;
		public static final int radius_sbar = 1602;
		public static final int rangeseekbar_height = 1603;
		public static final int record_faceu_item_size_horizontal = 1604;
		public static final int record_filter_item_size_horizontal = 1605;
		public static final int record_filter_parent_layout_height_horizontal = 1606;
		public static final int record_filter_parent_layout_height_vertical = 1607;
		public static final int record_titlebar_height = 1608;
		public static final int related_video_text_size_18 = 1609;
		public static final int rv_added_height = 1610;
		public static final int scaning_music_dialog_bottom_height = 1611;
		public static final int setting_about_copyrightinfo_text_size = 1612;
		public static final int sightseeing_file_showFilePath_height = 1613;
		public static final int sightseeing_file_showList_item_marginLeft = 1614;
		public static final int sightseeing_file_showList_item_text_size = 1615;
		public static final int sightseeing_file_titleRight_margin = 1616;
		public static final int sightseeing_file_title_text_size = 1617;
		public static final int sp_10 = 1618;
		public static final int sp_11 = 1619;
		public static final int sp_12 = 1620;
		public static final int sp_13 = 1621;
		public static final int sp_14 = 1622;
		public static final int sp_16 = 1623;
		public static final int sp_18 = 1624;
		public static final int sp_8 = 1625;
		public static final int speed_item_size_n = 1626;
		public static final int speed_item_size_p = 1627;
		public static final int splash_title_margin_bottom2 = 1628;
		public static final int splash_title_margin_bottom3 = 1629;
		public static final int sr_alert_listview_dialog_item_height = 1630;
		public static final int sr_content_margin = 1631;
		public static final int sr_float_padding_right = 1632;
		public static final int sr_menu_pause_size = 1633;
		public static final int sr_quality_icon_height = 1634;
		public static final int sr_quality_icon_width = 1635;
		public static final int sr_recording_size = 1636;
		public static final int state_width = 1637;
		public static final int subtitle_corner_radius = 1638;
		public static final int subtitle_outline_width = 1639;
		public static final int subtitle_shadow_offset = 1640;
		public static final int subtitle_shadow_radius = 1641;
		public static final int text_size_10 = 1642;
		public static final int text_size_11 = 1643;
		public static final int text_size_12 = 1644;
		public static final int text_size_13 = 1645;
		public static final int text_size_14 = 1646;
		public static final int text_size_15 = 1647;
		public static final int text_size_16 = 1648;
		public static final int text_size_18 = 1649;
		public static final int text_size_19 = 1650;
		public static final int text_size_20 = 1651;
		public static final int text_size_21 = 1652;
		public static final int text_size_25 = 1653;
		public static final int text_size_30 = 1654;
		public static final int text_size_rangseekbar = 1655;
		public static final int text_size_rangseekbar_bigger = 1656;
		public static final int thumb_line_height = 1657;
		public static final int tooltip_corner_radius = 1658;
		public static final int tooltip_horizontal_padding = 1659;
		public static final int tooltip_margin = 1660;
		public static final int tooltip_precise_anchor_extra_offset = 1661;
		public static final int tooltip_precise_anchor_threshold = 1662;
		public static final int tooltip_vertical_padding = 1663;
		public static final int tooltip_y_offset_non_touch = 1664;
		public static final int tooltip_y_offset_touch = 1665;
		public static final int top_title_text_size = 1666;
		public static final int ve_sbar_thumb_offset = 1667;
		public static final int ve_sbar_thumb_size = 1668;
		public static final int ve_sbar_thumb_stroke = 1669;
		/**
		 * The veliteuisdk_ fields have values of their own, apart from the fields with the same
		 * suffix. add_sub_play_state_size is 1304 while this one is 1670, and
		 * crop_aspect_text_size is 1323 while veliteuisdk_crop_aspect_text_size is 1672. Passing
		 * one in place of the other passes a different number.
		 */
		public static final int veliteuisdk_add_sub_play_state_size = 1670;
		public static final int veliteuisdk_ae_item_size = 1671;
		public static final int veliteuisdk_crop_aspect_text_size = 1672;

	}
}
