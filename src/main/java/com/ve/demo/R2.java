/*
 * Holds only integer constants, grouped into eight nested classes, with no methods and no mutable
 * state. Each nested class uses its own band of numbers, and no two bands overlap: anim 1–56,
 * array 57–75, attr 577–842, color 850–1222, dimen 1223–1722, drawable 1723–2411 and 2800–3206, id
 * 4846–4954, styleable 7089–8115. Callers name a value through two levels, as R2.color.white.
 * Because every field is a static final int set from a literal, each is a compile-time constant,
 * and the compiler copies the number itself into every class that reads it.
 */
package com.ve.demo;

/**
 * R2 and its nested classes are final and declare no constructor, so Java gives each a public
 * no-argument constructor. Nothing here needs an instance, because every field is static. A
 * changed number reaches a calling class only when that class is recompiled, since constant reads
 * are inlined. A constant can also serve directly as a case label in a switch statement.
 */
public final class R2 {

    // Resource identifier constants for attr, array and anim resources.
    public static final class anim {
        /**
         * Each number here is its line's position in the class, from 1 at abc_fade_in to 56 at
         * veliteuisdk_slide_in_from_bottom, and the names run in alphabetical order. The next
         * number, 57, already belongs to the first entry of array. Adding an entry here without
         * renumbering would therefore collide with that class.
         */
        public static final int abc_fade_in = 1;
        public static final int abc_fade_out = 2;
        public static final int abc_grow_fade_in_from_bottom = 3;
        public static final int abc_popup_enter = 4;
        public static final int abc_popup_exit = 5;
        public static final int abc_shrink_fade_out_from_bottom = 6;
        public static final int abc_slide_in_bottom = 7;
        public static final int abc_slide_in_top = 8;
        public static final int abc_slide_out_bottom = 9;
        public static final int abc_slide_out_top = 10;
        public static final int abc_tooltip_enter = 11;
        public static final int abc_tooltip_exit = 12;
        public static final int alpha_in = 13;
        public static final int alpha_out = 14;
        /**
         * The six btn_checkbox entries take 15 through 20 and the six btn_radio entries take 21
         * through 26. Inserting a name between them while keeping the run gapless would shift
         * every later value in this class by one.
         */
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 15;
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 16;
        public static final int btn_checkbox_to_checked_icon_null_animation = 17;
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 18;
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 19;
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 20;
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 21;
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 22;
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 23;
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 24;
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 25;
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 26;
        public static final int center_show = 27;
        public static final int design_bottom_sheet_slide_in = 28;
        public static final int design_bottom_sheet_slide_out = 29;
        public static final int design_snackbar_in = 30;
        public static final int design_snackbar_out = 31;
        public static final int editor_preview_slide_in = 32;
        public static final int editor_preview_slide_out = 33;
        public static final int fragment_fast_out_extra_slow_in = 34;
        public static final int onback_last_menu = 35;
        public static final int pop_wind_hide = 36;
        public static final int pop_wind_show = 37;
        public static final int push_bottom_in = 38;
        public static final int push_top_out = 39;
        public static final int scan_media = 40;
        public static final int slide_down_out = 41;
        public static final int slide_in = 42;
        public static final int slide_out = 43;
        /**
         * Written without spaces around '='. The spacing has no effect: the value 44 still sits
         * between slide_out (43) and sr_slide_in (45).
         */
        public static final int slide_out_to_top=44;
        public static final int sr_slide_in = 45;
        public static final int sr_slide_out = 46;
        public static final int top_in = 47;
        public static final int top_out = 48;
        public static final int velite_ae_up_page = 49;
        /**
         * The eight veliteuisdk_ entries hold 49 through 56, ending this class. The velite_ entry
         * just above holds 49, and the seven after it continue in order.
         */
        public static final int veliteuisdk_alpha_countdown = 50;
        public static final int veliteuisdk_alpha_in = 51;
        public static final int veliteuisdk_alpha_out = 52;
        public static final int veliteuisdk_editor_preview_slide_in = 53;
        public static final int veliteuisdk_editor_preview_slide_out = 54;
        public static final int veliteuisdk_fade_out = 55;
        public static final int veliteuisdk_slide_in_from_bottom = 56;

    }

    /**
     * Uses every number from 57 to 75 once. The numbers rise line by line except at the last
     * entry, which fills the 62 left open between sr_watermark (61) and veliteuisdk_cover_picture
     * (63).
     */
    public static final class array {
        public static final int language = 57;
        public static final int sr_audiosource = 58;
        public static final int sr_effect = 59;
        public static final int sr_ns_level = 60;
        public static final int sr_watermark = 61;
        /**
         * Holds 63, not 62, because 62 belongs to veliteuisdk_cover_duration_array at the end of
         * this class. For that one pair, the line order and the number order disagree.
         */
        public static final int veliteuisdk_cover_picture = 63;
        public static final int veliteuisdk_duration_array = 64;
        public static final int veliteuisdk_inscription_library = 65;
        public static final int veliteuisdk_recorder_save = 66;
        public static final int veliteuisdk_speed_array = 67;
        /**
         * The vepub_ entries take 68 through 75 in line order. The class's largest value, 75, is
         * vepub_speed_array.
         */
        public static final int vepub_crop_scale = 68;
        public static final int vepub_duration_array = 69;
        public static final int vepub_music_filter_titles = 70;
        public static final int vepub_record_asp = 71;
        public static final int vepub_record_speed = 72;
        public static final int vepub_reverse_menu = 73;
        public static final int vepub_scan_sd_menu = 74;
        public static final int vepub_speed_array = 75;
        /**
         * Declared last but numbered 62, between sr_watermark (61) and veliteuisdk_cover_picture
         * (63). Java gives the order of constant fields no meaning, so moving this line elsewhere
         * in the class changes no value.
         */
        public static final int veliteuisdk_cover_duration_array = 62;
    }

    /**
     * Runs from 577 to 842 with one name per number, 266 entries in all. Each value equals its
     * predecessor plus one. No field anywhere in R2 holds 76 through 576, so this class does not
     * continue array's numbering.
     */
    public static final class attr {
        public static final int onHide = 577;
        public static final int onNegativeCross = 578;
        public static final int onPositiveCross = 579;
        public static final int onShow = 580;
        public static final int onTouchUp = 581;
        public static final int overlapAnchor = 582;
        public static final int overlay = 583;
        public static final int paddingBottomNoButtons = 584;
        public static final int paddingEnd = 585;
        public static final int paddingStart = 586;
        public static final int paddingTopNoTitle = 587;
        public static final int panelBackground = 588;
        public static final int panelMenuListTheme = 589;
        public static final int panelMenuListWidth = 590;
        public static final int passwordToggleContentDescription = 591;
        public static final int passwordToggleDrawable = 592;
        public static final int passwordToggleEnabled = 593;
        public static final int passwordToggleTint = 594;
        public static final int passwordToggleTintMode = 595;
        public static final int pathMotionArc = 596;
        /**
         * path_percent (597) follows pathMotionArc (596). Compared character by character, the
         * underscore (code 95) ranks after the capital M (code 77), so the underscore name comes
         * second in both line order and number order.
         */
        public static final int path_percent = 597;
        public static final int percentHeight = 598;
        public static final int percentWidth = 599;
        /**
         * percentX (600) and percentY (601) come before perpendicularPath_percent (602). Their
         * prefixes split at the fourth letter, where 'c' precedes 'p'.
         */
        public static final int percentX = 600;
        public static final int percentY = 601;
        public static final int perpendicularPath_percent = 602;
        public static final int piece_padding = 603;
        public static final int pivotAnchor = 604;
        public static final int placeholder_emptyVisibility = 605;
        public static final int pointer_color = 606;
        public static final int pointer_num = 607;
        public static final int pointer_speed = 608;
        public static final int pointer_visibility = 609;
        public static final int pointer_width = 610;
        public static final int popupMenuStyle = 611;
        public static final int popupTheme = 612;
        public static final int popupWindowStyle = 613;
        public static final int preserveIconSpacing = 614;
        public static final int pressedTranslationZ = 615;
        public static final int progressBarPadding = 616;
        public static final int progressBarStyle = 617;
        public static final int queryBackground = 618;
        public static final int queryHint = 619;
        public static final int queryPatterns = 620;
        public static final int radian = 621;
        public static final int radioButtonStyle = 622;
        public static final int ratingBarStyle = 623;
        public static final int ratingBarStyleIndicator = 624;
        public static final int ratingBarStyleSmall = 625;
        /**
         * rbUncheckedAlpha (626) and uncheckedAlpha (811) are separate constants with different
         * numbers. Only the exact field name selects a value.
         */
        public static final int rbUncheckedAlpha = 626;
        public static final int recyclerViewStyle = 627;
        public static final int region_heightLessThan = 628;
        public static final int region_heightMoreThan = 629;
        public static final int region_widthLessThan = 630;
        public static final int region_widthMoreThan = 631;
        public static final int reverseLayout = 632;
        public static final int rippleColor = 633;
        /**
         * round (634) precedes roundColor (635) because a name that is a prefix of another ranks
         * first. The roundRect entries then fill 638 through 642 before roundWidth at 643.
         */
        public static final int round = 634;
        public static final int roundColor = 635;
        public static final int roundPercent = 636;
        public static final int roundProgressColor = 637;
        public static final int roundRectBorderWidth = 638;
        public static final int roundRectCheckColor = 639;
        public static final int roundRectChecked = 640;
        public static final int roundRectProgressColor = 641;
        public static final int roundRectRadius = 642;
        public static final int roundWidth = 643;
        /**
         * sArrays (644) and sText (645) sit between roundWidth (643) and saturation (646). Their
         * capital second letters, 'A' (65) and 'T' (84), rank below the lowercase 'a' (97) of
         * saturation.
         */
        public static final int sArrays = 644;
        public static final int sText = 645;
        public static final int saturation = 646;
        public static final int scopeUris = 647;
        public static final int scrimAnimationDuration = 648;
        public static final int scrimBackground = 649;
        public static final int scrimVisibleHeightTrigger = 650;
        public static final int searchHintIcon = 651;
        public static final int searchIcon = 652;
        public static final int searchViewStyle = 653;
        public static final int seekBarStyle = 654;
        public static final int selectableItemBackground = 655;
        public static final int selectableItemBackgroundBorderless = 656;
        /**
         * selected_line_color (657) follows selectableItemBackgroundBorderless (656). The two
         * names first differ at "selecta" versus "selecte", and 'a' ranks before 'e'.
         */
        public static final int selected_line_color = 657;
        public static final int shortcutMatchRequired = 658;
        public static final int showAsAction = 659;
        public static final int showDividers = 660;
        public static final int showMotionSpec = 661;
        public static final int showPaths = 662;
        public static final int showText = 663;
        public static final int showTitle = 664;
        public static final int singleChoiceItemLayout = 665;
        public static final int singleLine = 666;
        public static final int singleSelection = 667;
        public static final int sizePercent = 668;
        public static final int snackbarButtonStyle = 669;
        public static final int snackbarStyle = 670;
        public static final int spanCount = 671;
        public static final int spinBars = 672;
        public static final int spinnerDropDownItemStyle = 673;
        public static final int spinnerStyle = 674;
        public static final int splitTrack = 675;
        public static final int squareBgColor = 676;
        public static final int squareBorderColorN = 677;
        public static final int squareBorderColorP = 678;
        public static final int squareBorderWidth = 679;
        public static final int squareChecked = 680;
        public static final int squareCornersRadius = 681;
        /**
         * square_bg (682) and square_text (683) come after squareCornersRadius (681). The
         * underscore (95) ranks above every capital letter that follows "square" in the entries
         * before it.
         */
        public static final int square_bg = 682;
        public static final int square_text = 683;
        public static final int srcCompat = 684;
        public static final int stackFromEnd = 685;
        public static final int staggered = 686;
        /**
         * The four state_ entries take 687 through 690, with state_lifted at 691.
         * statusBarBackground (692) follows them because "state_" and "statu" first differ at 'e'
         * versus 'u'.
         */
        public static final int state_above_anchor = 687;
        public static final int state_collapsed = 688;
        public static final int state_collapsible = 689;
        public static final int state_liftable = 690;
        public static final int state_lifted = 691;
        public static final int statusBarBackground = 692;
        public static final int statusBarScrim = 693;
        public static final int strokeColor = 694;
        public static final int strokeWidth = 695;
        public static final int style = 696;
        public static final int subMenuArrow = 697;
        public static final int submitBackground = 698;
        public static final int subtitle = 699;
        public static final int subtitleTextAppearance = 700;
        public static final int subtitleTextColor = 701;
        public static final int subtitleTextStyle = 702;
        public static final int suggestionRowLayout = 703;
        public static final int switchMinWidth = 704;
        public static final int switchPadding = 705;
        public static final int switchStyle = 706;
        public static final int switchTextAppearance = 707;
        /**
         * The tab entries form one run from tabBackground (708) to tabUnboundedRipple (733), 26
         * numbers in line order.
         */
        public static final int tabBackground = 708;
        public static final int tabContentStart = 709;
        public static final int tabGravity = 710;
        public static final int tabIconTint = 711;
        public static final int tabIconTintMode = 712;
        public static final int tabIndicator = 713;
        public static final int tabIndicatorAnimationDuration = 714;
        public static final int tabIndicatorColor = 715;
        public static final int tabIndicatorFullWidth = 716;
        public static final int tabIndicatorGravity = 717;
        public static final int tabIndicatorHeight = 718;
        public static final int tabInlineLabel = 719;
        public static final int tabMaxWidth = 720;
        public static final int tabMinWidth = 721;
        public static final int tabMode = 722;
        public static final int tabPadding = 723;
        public static final int tabPaddingBottom = 724;
        public static final int tabPaddingEnd = 725;
        public static final int tabPaddingStart = 726;
        public static final int tabPaddingTop = 727;
        public static final int tabRippleColor = 728;
        public static final int tabSelectedTextColor = 729;
        public static final int tabStyle = 730;
        public static final int tabTextAppearance = 731;
        public static final int tabTextColor = 732;
        public static final int tabUnboundedRipple = 733;
        public static final int targetId = 734;
        public static final int telltales_tailColor = 735;
        public static final int telltales_tailScale = 736;
        public static final int telltales_velocityMode = 737;
        public static final int textAllCaps = 738;
        /**
         * The textAppearance entries take 739 through 759. Headline1 to Headline6 fill 743 to 748,
         * so a seventh headline would need 749, which textAppearanceLargePopupMenu holds.
         */
        public static final int textAppearanceBody1 = 739;
        public static final int textAppearanceBody2 = 740;
        public static final int textAppearanceButton = 741;
        public static final int textAppearanceCaption = 742;
        public static final int textAppearanceHeadline1 = 743;
        public static final int textAppearanceHeadline2 = 744;
        public static final int textAppearanceHeadline3 = 745;
        public static final int textAppearanceHeadline4 = 746;
        public static final int textAppearanceHeadline5 = 747;
        public static final int textAppearanceHeadline6 = 748;
        public static final int textAppearanceLargePopupMenu = 749;
        public static final int textAppearanceListItem = 750;
        public static final int textAppearanceListItemSecondary = 751;
        public static final int textAppearanceListItemSmall = 752;
        public static final int textAppearanceOverline = 753;
        public static final int textAppearancePopupMenuHeader = 754;
        public static final int textAppearanceSearchResultSubtitle = 755;
        public static final int textAppearanceSearchResultTitle = 756;
        public static final int textAppearanceSmallPopupMenu = 757;
        public static final int textAppearanceSubtitle1 = 758;
        public static final int textAppearanceSubtitle2 = 759;
        public static final int textColor = 760;
        public static final int textColorAlertDialogListItem = 761;
        public static final int textColorSearchUrl = 762;
        public static final int textEndPadding = 763;
        public static final int textInputStyle = 764;
        public static final int textIsDisplayable = 765;
        public static final int textLocale = 766;
        public static final int textSize = 767;
        public static final int textStartPadding = 768;
        public static final int theme = 769;
        public static final int thickness = 770;
        public static final int thumb = 771;
        public static final int thumbTextPadding = 772;
        public static final int thumbTint = 773;
        public static final int thumbTintMode = 774;
        public static final int tickMark = 775;
        public static final int tickMarkTint = 776;
        public static final int tickMarkTintMode = 777;
        public static final int tint = 778;
        public static final int tintMode = 779;
        public static final int title = 780;
        public static final int titleEnabled = 781;
        public static final int titleMargin = 782;
        public static final int titleMarginBottom = 783;
        public static final int titleMarginEnd = 784;
        public static final int titleMarginStart = 785;
        public static final int titleMarginTop = 786;
        public static final int titleMargins = 787;
        public static final int titleTextAppearance = 788;
        public static final int titleTextColor = 789;
        public static final int titleTextStyle = 790;
        public static final int toolbarId = 791;
        public static final int toolbarNavigationButtonStyle = 792;
        public static final int toolbarStyle = 793;
        public static final int tooltipForegroundColor = 794;
        public static final int tooltipFrameBackground = 795;
        public static final int tooltipText = 796;
        public static final int touchAnchorId = 797;
        public static final int touchAnchorSide = 798;
        public static final int touchRegionId = 799;
        public static final int track = 800;
        public static final int trackTint = 801;
        public static final int trackTintMode = 802;
        public static final int transitionDisable = 803;
        public static final int transitionEasing = 804;
        public static final int transitionFlags = 805;
        public static final int transitionPathRotate = 806;
        public static final int triggerId = 807;
        public static final int triggerReceiver = 808;
        public static final int triggerSlack = 809;
        public static final int ttcIndex = 810;
        public static final int uncheckedAlpha = 811;
        public static final int useCompatPadding = 812;
        /**
         * The eleven veliteuisdk_ entries take 813 through 823, and viewInflaterClass follows at
         * 824.
         */
        public static final int veliteuisdk_civClipCircle = 813;
        public static final int veliteuisdk_civClipPadding = 814;
        public static final int veliteuisdk_civClipRoundCorner = 815;
        public static final int veliteuisdk_civHeight = 816;
        public static final int veliteuisdk_civMaskColor = 817;
        public static final int veliteuisdk_civTipText = 818;
        public static final int veliteuisdk_civTipTextSize = 819;
        public static final int veliteuisdk_civWidth = 820;
        public static final int veliteuisdk_isDrawCircle = 821;
        public static final int veliteuisdk_isDrawStrokeOnly = 822;
        public static final int veliteuisdk_isTextEdit = 823;
        public static final int viewInflaterClass = 824;
        public static final int visibilityMode = 825;
        public static final int voiceIcon = 826;
        public static final int warmth = 827;
        public static final int waveDecay = 828;
        public static final int waveOffset = 829;
        public static final int wavePeriod = 830;
        public static final int waveShape = 831;
        public static final int waveVariesBy = 832;
        public static final int windowActionBar = 833;
        public static final int windowActionBarOverlay = 834;
        public static final int windowActionModeOverlay = 835;
        public static final int windowFixedHeightMajor = 836;
        public static final int windowFixedHeightMinor = 837;
        public static final int windowFixedWidthMajor = 838;
        public static final int windowFixedWidthMinor = 839;
        public static final int windowMinWidthMajor = 840;
        public static final int windowMinWidthMinor = 841;
        /**
         * windowNoTitle, at 842, is the highest value in this class. color begins at 850, and no
         * field in R2 holds 843 through 849.
         */
        public static final int windowNoTitle = 842;
    }

    /**
     * Uses 850 through 1222 with one name per number, 373 entries separated by blank lines. The
     * numbers rise line by line, so the number for any entry is 850 plus the count of entries
     * above it.
     */
    public static final class color {

        /**
         * These two names, made of capital letters and digits, hold the class's lowest values, 850
         * and 851. Capital letters rank before lowercase, so they sort ahead of every abc_ entry.
         * Both names begin with a letter, as every Java identifier must.
         */
        public static final int FF27262C = 850;

        public static final int FFFF435D = 851;


        /**
         * The abc_ entries run from 852 to 876, 25 names, ending at abc_tint_switch_track.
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

        public static final int ae_search_bg_color = 879;

        public static final int ae_title_bg_p = 880;

        public static final int agree_color = 881;

        public static final int alex_main_color = 882;

        /**
         * The two androidx_core_ entries hold 883 and 884. Their names are spelled out in full,
         * and a shorter name would not compile against these fields.
         */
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

        public static final int colorAccent = 908;

        public static final int colorPrimary = 909;

        public static final int colorPrimaryDark = 910;

        /**
         * The eleven common_ entries occupy 911 through 921 in line order. The drawable class has
         * its own set of common_ constants, with different numbers (1829 through 1847).
         */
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

        /**
         * The material_ entries hold 970 through 981. The numbers follow character order, not the
         * number in the name: material_grey_50 (977) comes after material_grey_300 (976) because
         * '5' ranks above '3'.
         */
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

        /**
         * The mtrl_ entries take 982 through 1007, from mtrl_bottom_nav_colored_item_tint to
         * mtrl_textinput_hovered_box_stroke_color.
         */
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

        /**
         * The ten sr_ entries hold 1040 through 1049.
         */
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
         * The capital C is part of the field name. Java names are case-sensitive, so
         * tab_indicator_color would not resolve to 1059.
         */
        public static final int tab_indicator_Color = 1059;

        public static final int tooltip_background_dark = 1060;

        public static final int tooltip_background_light = 1061;

        public static final int top_shape_bg = 1062;

        /**
         * The transparent entries take 1063 through 1074. transparent_black_20 (1069) follows
         * transparent_black80 (1068) because the underscore (95) ranks above every digit.
         */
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
         * The veliteuisdk_ entries run from 1075 to 1125, 51 names. A few names repeat suffixes
         * used elsewhere under other prefixes, such as veliteuisdk_black at 1077 beside black at
         * 891.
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
         * The vepub_ entries run from 1126 to 1215, 90 names. They do not share numbers with the
         * similarly suffixed veliteuisdk_ or unprefixed entries: vepub_dark_bg is 1141, while
         * dark_bg is 925.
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

        public static final int vepub_veliteuisdk_btn_gray = 1212;

        public static final int vepub_veliteuisdk_matting_green = 1213;

        public static final int vepub_veliteuisdk_matting_seek_progress_color = 1214;

        public static final int vepub_veliteuisdk_negativeColor = 1215;

        /**
         * The vip_ entries take 1216 through 1221. white closes the class at 1222, one below the
         * first dimen value.
         */
        public static final int vip_info_color = 1216;

        public static final int vip_item_n = 1217;

        public static final int vip_item_p = 1218;

        public static final int vip_shadow_bg = 1219;

        public static final int vip_text_main_color_price = 1220;

        public static final int vip_transparent_black = 1221;

        /**
         * Highest value in color. dimen resumes at 1223 with no number between the two classes.
         */
        public static final int white = 1222;
    }

  /**
   * Uses 1223 through 1722 with one name per number, 500 entries. The line order matches the
   * number order except for two adjacent pairs, noted where they occur, in which two lines appear
   * in the reverse of their numeric order.
   */
  public static final class dimen {
    /**
     * The first seven entries use two-space indentation and no spaces around '='. The tab-indented
     * block below continues straight on at 1230, so formatting never affects the numbering.
     */
    public static final int abc_action_bar_content_inset_material=1223;

    public static final int abc_action_bar_content_inset_with_nav=1224;

    public static final int abc_action_bar_default_height_material=1225;

    public static final int abc_action_bar_default_padding_end_material=1226;

    public static final int abc_action_bar_default_padding_start_material=1227;

    public static final int abc_action_bar_elevation_material=1228;

    public static final int abc_action_bar_icon_vertical_padding_material=1229;



		/**
		 * From here the entries are tab-indented. The values still rise by one per line from 1230
		 * up to 1672.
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
		 * Holds 1278 while the height entry below holds 1277. The numbers follow name order,
		 * height before width, but these two lines are swapped. Swapping them back would change no
		 * value.
		 */
		public static final int abc_search_view_preferred_width = 1278;
		/**
		 * Holds 1277, one less than the width entry listed above it.
		 */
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
		 * The seven dimen_ entries take 1371 through 1377.
		 */
		public static final int dimen_10 = 1371;
		public static final int dimen_15 = 1372;
		public static final int dimen_20 = 1373;
		public static final int dimen_30 = 1374;
		public static final int dimen_40 = 1375;
		public static final int dimen_60 = 1376;
		public static final int dimen_80 = 1377;
		public static final int disabled_alpha_material_dark = 1378;
		public static final int disabled_alpha_material_light = 1379;
		public static final int down_width = 1380;
		/**
		 * The dp_ entries follow character order, not the size written in the name. dp_10 is 1383
		 * and dp_102 is 1384, but dp_2 is 1399, after dp_193 at 1398.
		 */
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
		 * dp_17_5 (1397) comes right after dp_17 (1396) because a name that is a prefix of another
		 * ranks first.
		 */
		public static final int dp_17_5 = 1397;
		public static final int dp_193 = 1398;
		public static final int dp_2 = 1399;
		public static final int dp_20 = 1400;
		public static final int dp_21 = 1401;
		public static final int dp_211 = 1402;
		public static final int dp_22_5 = 1403;
		/**
		 * dp_236 holds 1405 while dp_23_5, on the next line, holds 1404. The numbering ranks "23_"
		 * before "236", but the lines rank it after. This is the second pair whose line order and
		 * number order disagree.
		 */
		public static final int dp_236 = 1405;
		/**
		 * Holds 1404, one less than dp_236 on the line above. That keeps every number from 1403
		 * (dp_22_5) to 1406 (dp_24) used exactly once.
		 */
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
		 * The five dp_m_ entries take 1454 through 1458 and follow dp_95 (1453). 'm' (109) ranks
		 * above '9' (57).
		 */
		public static final int dp_m_10 = 1454;
		public static final int dp_m_15 = 1455;
		public static final int dp_m_2 = 1456;
		public static final int dp_m_3 = 1457;
		public static final int dp_m_5 = 1458;
		/**
		 * From ext_photo_input_height (1459) onward, the entries rise one per line through the
		 * remaining unprefixed names.
		 */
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
		/**
		 * The mtrl_ dimension entries take 1524 through 1571 in line order.
		 */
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
		/**
		 * The sp_ entries hold 1618 through 1625. sp_8 comes last, at 1625, after sp_18 (1624),
		 * because character order puts '8' after '1'.
		 */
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
		/**
		 * The text_size_ entries take 1642 through 1654. text_size_rangseekbar (1655) and its
		 * bigger variant (1656) follow, since 'r' ranks above every digit.
		 */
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
		/**
		 * The three ve_sbar_thumb_ entries take 1667 through 1669. Their veliteuisdk_ counterparts
		 * further down take 1704 through 1706.
		 */
		public static final int ve_sbar_thumb_offset = 1667;
		public static final int ve_sbar_thumb_size = 1668;
		public static final int ve_sbar_thumb_stroke = 1669;
		/**
		 * From veliteuisdk_add_sub_play_state_size (1670) the veliteuisdk_ run continues into the
		 * space-indented block below without a break.
		 */
		public static final int veliteuisdk_add_sub_play_state_size = 1670;
		public static final int veliteuisdk_ae_item_size = 1671;
		public static final int veliteuisdk_crop_aspect_text_size = 1672;



        /**
         * Indentation switches back to spaces. 1673 continues directly from 1672 on the last
         * tab-indented line.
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
         * The five vepub_ entries take 1709 through 1713.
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

        public static final int wp_selector_dash_length = 1721;

        /**
         * Highest value in dimen, 1722. The next class, drawable, starts at 1723, so dimen and
         * drawable meet with no spare number between them.
         */
        public static final int wp_selector_off_length = 1722;
  }

  // Holds nested constant classes that map view ids and drawable names to their integer values.
  public static final class drawable {
    /**
     * Starts at 1723, one above dimen's last value. One rising run continues, one value per name,
     * through 2411. A second run covers 2800 through 3206.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 1723;

    public static final int abc_action_bar_item_background_material = 1724;

    public static final int abc_btn_borderless_material = 1725;

    public static final int abc_btn_check_material = 1726;

    public static final int abc_btn_check_material_anim = 1727;

    /**
     * abc_btn_check_to_on_mtrl_000 (1728) and ..._015 (1729) sort by the digits that end the name,
     * so their order is fixed by those characters alone.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 1728;

    public static final int abc_btn_check_to_on_mtrl_015 = 1729;

    public static final int abc_btn_colored_material = 1730;

    public static final int abc_btn_default_mtrl_shape = 1731;

    public static final int abc_btn_radio_material = 1732;

    public static final int abc_btn_radio_material_anim = 1733;

    public static final int abc_btn_radio_to_on_mtrl_000 = 1734;

    public static final int abc_btn_radio_to_on_mtrl_015 = 1735;

    /**
     * The two abc_btn_switch_to_on_mtrl_ entries hold 1736 and 1737, ordered by their trailing
     * digit strings.
     */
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

    /**
     * The btn_checkbox_ and btn_radio_ drawables hold 1807 through 1815. These numbers are
     * unrelated to the anim constants with similar names, which hold 15 through 26.
     */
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

    /**
     * The common_ drawables run from 1829 to 1847 and are distinct from the color constants of the
     * same prefix, which hold 911 through 921.
     */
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

    /**
     * The sr_ drawables take 1927 through 1982, from sr_as_on to sr_vip.
     */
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

    /**
     * The velite_ drawables run from 1990 to 2026. veliteuisdk_ entries follow at 2027, because
     * "velite_" ranks before "veliteu".
     */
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

    public static final int veliteuisdk_ae_preview_media = 2056;

    /**
     * This block uses tabs between the name, '=' and the value. The numbers still rise by one per
     * line from 2057.
     */
    public static final int	veliteuisdk_ae_preview_music						=2057;
    public static final int	veliteuisdk_arrow_left								=2058;
    public static final int	veliteuisdk_arrow_right								=2059;
    public static final int	veliteuisdk_bg_osd_popup							=2060;
    public static final int	veliteuisdk_bg_text									=2061;
    public static final int	veliteuisdk_bg_text_beauty							=2062;
    public static final int	veliteuisdk_bg_text_camera							=2063;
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
     * The six veliteuisdk_crop_ ratio entries hold 2123 through 2128 in the character order of
     * their names.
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
    public static final int	veliteuisdk_ic_fast_end								=2208;
    public static final int	veliteuisdk_ic_fast_start							=2209;
    public static final int	veliteuisdk_ic_upside_down							=2210;
    public static final int	veliteuisdk_ic_upside_down_enabled					=2211;
    public static final int	veliteuisdk_ic_upside_down_n						=2212;
    public static final int	veliteuisdk_ic_watermark_delete						=2213;
    public static final int	veliteuisdk_ic_watermark_delete_enabled				=2214;
    public static final int	veliteuisdk_ic_watermark_delete_n					=2215;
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
     * Each proportion shape comes as three entries, base, _n and _p, taking consecutive numbers.
     * For example, veliteuisdk_proportion_169 is 2326, its _n is 2327 and its _p is 2328.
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
     * Holds 2411, the end of the first drawable run. The next line jumps to 2800, and no field in
     * R2 holds 2412 through 2799.
     */
    public static final int	veliteuisdk_subtitle_size_progress					=2411;

    /**
     * Opens the second drawable run at 2800. From here the values rise one per line to 3206.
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
     * The vepub_lookup entries follow character order: vepub_lookup10 is 2884, between
     * vepub_lookup1 (2883) and vepub_lookup2 (2885).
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
     * The vepub_proportion_ triples take 2969 through 2983. Like their veliteuisdk_ counterparts,
     * they use base, _n and _p order, and they end with vepub_proportion_none at 2984.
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

    /**
     * The three vepub_recorder_beauty_blur entries take 3005 through 3007. Each later recorder
     * feature in this run also has three consecutive numbers.
     */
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
     * These six vepub_video_crop_ entries (3173–3178) share their suffixes with the six
     * video_crop_ entries below (3189–3194). Each prefix selects a different number.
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

    public static final int vepub_watermark = 3185;

    public static final int vepub_watermark_bg = 3186;

    public static final int vepub_watermark_close = 3187;

    public static final int vepub_word_broad = 3188;

    /**
     * The unprefixed video_crop_ set, 3189 through 3194, follows the vepub_ set by sixteen
     * numbers.
     */
    public static final int video_crop_bottom_left = 3189;

    public static final int video_crop_bottom_right = 3190;

    public static final int video_crop_move_left_right = 3191;

    public static final int video_crop_move_top_bottom = 3192;

    public static final int video_crop_top_left = 3193;

    public static final int video_crop_top_right = 3194;

    public static final int video_size_item_bg = 3195;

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
     * Highest drawable value, 3206. id begins at 4846, and no field in R2 holds 3207 through 4845.
     */
    public static final int watermark_close = 3206;

  }

  /**
   * Uses 4846 through 4954, 109 names, one per number, rising line by line from tv_audio_tip to
   * yun_sign.
   */
  public static final class id {
    public static final int tv_audio_tip = 4846;

    public static final int tv_bar_value = 4847;

    public static final int tv_cancel = 4848;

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

    public static final int tvbilibili = 4895;

    public static final int tvdouyin = 4896;

    public static final int txColorPicker = 4897;

    /**
     * un_vip_layout (4898) precedes unchecked (4899). At the third character, the underscore (95)
     * ranks before 'c' (99).
     */
    public static final int un_vip_layout = 4898;

    public static final int unchecked = 4899;

    public static final int uniform = 4900;

    public static final int unlabeled = 4901;

    public static final int up = 4902;

    public static final int useLogo = 4903;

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

    public static final int video_size_0 = 4914;

    public static final int video_size_1 = 4915;

    public static final int video_size_2 = 4916;

    public static final int video_size_3 = 4917;

    public static final int video_thumb = 4918;

    public static final int viewDivider = 4919;

    /**
     * viewPager (4920) and viewpager (4926) are two different fields because Java names are
     * case-sensitive. The capital P (80) ranks below the underscore (95), which places viewPager
     * before view_offset_helper (4921). The lowercase p ranks above the underscore, so viewpager
     * lands after the view_tree_ entries.
     */
    public static final int viewPager = 4920;

    public static final int view_offset_helper = 4921;

    public static final int view_pager_temp = 4922;

    /**
     * The three view_tree_ entries hold 4923 through 4925.
     */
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
     * Highest id value. styleable starts at 7089, and no field in R2 holds 4955 through 7088.
     */
    public static final int yun_sign = 4954;
  }

    /**
     * Values start at 7089. Within one name prefix, the line order need not match the number
     * order. Find the numbers a group uses by reading every line that carries the prefix. The last
     * line of a group does not always hold its highest value.
     */
    public static final class styleable {
        /**
         * The ActionBar_ entries hold 7089 through 7117 in line order. The single ActionBarLayout_
         * entry continues at 7118.
         */
        public static final int ActionBar_background = 7089;
        public static final int ActionBar_backgroundSplit = 7090;
        public static final int ActionBar_backgroundStacked = 7091;
        public static final int ActionBar_contentInsetEnd = 7092;
        public static final int ActionBar_contentInsetEndWithActions = 7093;
        public static final int ActionBar_contentInsetLeft = 7094;
        public static final int ActionBar_contentInsetRight = 7095;
        public static final int ActionBar_contentInsetStart = 7096;
        public static final int ActionBar_contentInsetStartWithNavigation = 7097;
        public static final int ActionBar_customNavigationLayout = 7098;
        public static final int ActionBar_displayOptions = 7099;
        public static final int ActionBar_divider = 7100;
        public static final int ActionBar_elevation = 7101;
        public static final int ActionBar_height = 7102;
        public static final int ActionBar_hideOnContentScroll = 7103;
        public static final int ActionBar_homeAsUpIndicator = 7104;
        public static final int ActionBar_homeLayout = 7105;
        public static final int ActionBar_icon = 7106;
        public static final int ActionBar_indeterminateProgressStyle = 7107;
        public static final int ActionBar_itemPadding = 7108;
        public static final int ActionBar_logo = 7109;
        public static final int ActionBar_navigationMode = 7110;
        /**
         * This value, 7111, is distinct from attr.popupTheme (612). A styleable constant and the
         * attr constant with the same ending are separate numbers, and one cannot stand in for the
         * other.
         */
        public static final int ActionBar_popupTheme = 7111;
        public static final int ActionBar_progressBarPadding = 7112;
        public static final int ActionBar_progressBarStyle = 7113;
        public static final int ActionBar_subtitle = 7114;
        public static final int ActionBar_subtitleTextStyle = 7115;
        public static final int ActionBar_title = 7116;
        public static final int ActionBar_titleTextStyle = 7117;
        public static final int ActionBarLayout_android_layout_gravity = 7118;
        public static final int ActionMenuItemView_android_minWidth = 7119;
        public static final int ActionMode_background = 7120;
        public static final int ActionMode_backgroundSplit = 7121;
        public static final int ActionMode_closeItemLayout = 7122;
        public static final int ActionMode_height = 7123;
        public static final int ActionMode_subtitleTextStyle = 7124;
        public static final int ActionMode_titleTextStyle = 7125;
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 7126;
        public static final int ActivityChooserView_initialActivityCount = 7127;
        /**
         * The three AdsAttrs_ entries take 7128 through 7130. AlertDialog_ then takes 7131 through
         * 7138.
         */
        public static final int AdsAttrs_adSize = 7128;
        public static final int AdsAttrs_adSizes = 7129;
        public static final int AdsAttrs_adUnitId = 7130;
        public static final int AlertDialog_android_layout = 7131;
        public static final int AlertDialog_buttonIconDimen = 7132;
        public static final int AlertDialog_buttonPanelSideLayout = 7133;
        public static final int AlertDialog_listItemLayout = 7134;
        public static final int AlertDialog_listLayout = 7135;
        public static final int AlertDialog_multiChoiceItemLayout = 7136;
        public static final int AlertDialog_showTitle = 7137;
        public static final int AlertDialog_singleChoiceItemLayout = 7138;
        /**
         * The six AnimatedStateListDrawableCompat_ entries cover 7139 through 7144 out of line
         * order. android_dither holds the lowest value, 7139, and android_exitFadeDuration the
         * highest, 7144.
         */
        public static final int AnimatedStateListDrawableCompat_android_constantSize = 7142;
        public static final int AnimatedStateListDrawableCompat_android_dither = 7139;
        public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration = 7143;
        public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration = 7144;
        public static final int AnimatedStateListDrawableCompat_android_variablePadding = 7141;
        public static final int AnimatedStateListDrawableCompat_android_visible = 7140;
        /**
         * Item's two entries, 7145 and 7146, appear in reverse line order. Transition's four
         * entries cover 7147 through 7150, with android_toId at 7148 though it is listed last.
         */
        public static final int AnimatedStateListDrawableItem_android_drawable = 7146;
        public static final int AnimatedStateListDrawableItem_android_id = 7145;
        public static final int AnimatedStateListDrawableTransition_android_drawable = 7147;
        public static final int AnimatedStateListDrawableTransition_android_fromId = 7149;
        public static final int AnimatedStateListDrawableTransition_android_reversible = 7150;
        public static final int AnimatedStateListDrawableTransition_android_toId = 7148;
        /**
         * The three android_ entries of AppBarLayout take the lowest numbers, 7151 through 7153,
         * ahead of elevation (7154). keyboardNavigationCluster (7153) holds a higher number than
         * touchscreenBlocksFocus (7152), although it is listed first.
         */
        public static final int AppBarLayout_android_background = 7151;
        public static final int AppBarLayout_android_keyboardNavigationCluster = 7153;
        public static final int AppBarLayout_android_touchscreenBlocksFocus = 7152;
        public static final int AppBarLayout_elevation = 7154;
        public static final int AppBarLayout_expanded = 7155;
        public static final int AppBarLayout_liftOnScroll = 7156;
        /**
         * AppBarLayoutStates_ (7157–7160) and AppBarLayout_Layout_ (7161–7162) take numbers above
         * those of plain AppBarLayout_ (7151–7156).
         */
        public static final int AppBarLayoutStates_state_collapsed = 7157;
        public static final int AppBarLayoutStates_state_collapsible = 7158;
        public static final int AppBarLayoutStates_state_liftable = 7159;
        public static final int AppBarLayoutStates_state_lifted = 7160;
        public static final int AppBarLayout_Layout_layout_scrollFlags = 7161;
        public static final int AppBarLayout_Layout_layout_scrollInterpolator = 7162;
        public static final int AppCompatImageView_android_src = 7163;
        public static final int AppCompatImageView_srcCompat = 7164;
        public static final int AppCompatImageView_tint = 7165;
        public static final int AppCompatImageView_tintMode = 7166;
        public static final int AppCompatSeekBar_android_thumb = 7167;
        public static final int AppCompatSeekBar_tickMark = 7168;
        public static final int AppCompatSeekBar_tickMarkTint = 7169;
        public static final int AppCompatSeekBar_tickMarkTintMode = 7170;
        /**
         * The seven AppCompatTextHelper_ entries cover 7171 through 7177. android_textAppearance
         * holds the lowest, 7171, though it is listed last, and android_drawableTop holds 7172.
         */
        public static final int AppCompatTextHelper_android_drawableBottom = 7173;
        public static final int AppCompatTextHelper_android_drawableEnd = 7177;
        public static final int AppCompatTextHelper_android_drawableLeft = 7174;
        public static final int AppCompatTextHelper_android_drawableRight = 7175;
        public static final int AppCompatTextHelper_android_drawableStart = 7176;
        public static final int AppCompatTextHelper_android_drawableTop = 7172;
        public static final int AppCompatTextHelper_android_textAppearance = 7171;
        /**
         * AppCompatTextView_ runs from 7178 to 7198 in line order. android_textAppearance takes
         * the lowest number here as well.
         */
        public static final int AppCompatTextView_android_textAppearance = 7178;
        public static final int AppCompatTextView_autoSizeMaxTextSize = 7179;
        public static final int AppCompatTextView_autoSizeMinTextSize = 7180;
        public static final int AppCompatTextView_autoSizePresetSizes = 7181;
        public static final int AppCompatTextView_autoSizeStepGranularity = 7182;
        public static final int AppCompatTextView_autoSizeTextType = 7183;
        public static final int AppCompatTextView_drawableBottomCompat = 7184;
        public static final int AppCompatTextView_drawableEndCompat = 7185;
        public static final int AppCompatTextView_drawableLeftCompat = 7186;
        public static final int AppCompatTextView_drawableRightCompat = 7187;
        public static final int AppCompatTextView_drawableStartCompat = 7188;
        public static final int AppCompatTextView_drawableTint = 7189;
        public static final int AppCompatTextView_drawableTintMode = 7190;
        public static final int AppCompatTextView_drawableTopCompat = 7191;
        public static final int AppCompatTextView_firstBaselineToTopHeight = 7192;
        public static final int AppCompatTextView_fontFamily = 7193;
        public static final int AppCompatTextView_fontVariationSettings = 7194;
        public static final int AppCompatTextView_lastBaselineToBottomHeight = 7195;
        public static final int AppCompatTextView_lineHeight = 7196;
        public static final int AppCompatTextView_textAllCaps = 7197;
        public static final int AppCompatTextView_textLocale = 7198;
        /**
         * AppCompatTheme_ starts at 7201 on this line, but its two android_ entries further down
         * hold 7199 and 7200. The whole group therefore covers 7199 through 7325.
         */
        public static final int AppCompatTheme_actionBarDivider = 7201;
        public static final int AppCompatTheme_actionBarItemBackground = 7202;
        public static final int AppCompatTheme_actionBarPopupTheme = 7203;
        public static final int AppCompatTheme_actionBarSize = 7204;
        public static final int AppCompatTheme_actionBarSplitStyle = 7205;
        public static final int AppCompatTheme_actionBarStyle = 7206;
        public static final int AppCompatTheme_actionBarTabBarStyle = 7207;
        public static final int AppCompatTheme_actionBarTabStyle = 7208;
        public static final int AppCompatTheme_actionBarTabTextStyle = 7209;
        public static final int AppCompatTheme_actionBarTheme = 7210;
        public static final int AppCompatTheme_actionBarWidgetTheme = 7211;
        public static final int AppCompatTheme_actionButtonStyle = 7212;
        public static final int AppCompatTheme_actionDropDownStyle = 7213;
        public static final int AppCompatTheme_actionMenuTextAppearance = 7214;
        public static final int AppCompatTheme_actionMenuTextColor = 7215;
        public static final int AppCompatTheme_actionModeBackground = 7216;
        public static final int AppCompatTheme_actionModeCloseButtonStyle = 7217;
        public static final int AppCompatTheme_actionModeCloseContentDescription = 7218;
        public static final int AppCompatTheme_actionModeCloseDrawable = 7219;
        public static final int AppCompatTheme_actionModeCopyDrawable = 7220;
        public static final int AppCompatTheme_actionModeCutDrawable = 7221;
        public static final int AppCompatTheme_actionModeFindDrawable = 7222;
        public static final int AppCompatTheme_actionModePasteDrawable = 7223;
        public static final int AppCompatTheme_actionModePopupWindowStyle = 7224;
        public static final int AppCompatTheme_actionModeSelectAllDrawable = 7225;
        public static final int AppCompatTheme_actionModeShareDrawable = 7226;
        public static final int AppCompatTheme_actionModeSplitBackground = 7227;
        public static final int AppCompatTheme_actionModeStyle = 7228;
        public static final int AppCompatTheme_actionModeTheme = 7229;
        public static final int AppCompatTheme_actionModeWebSearchDrawable = 7230;
        public static final int AppCompatTheme_actionOverflowButtonStyle = 7231;
        public static final int AppCompatTheme_actionOverflowMenuStyle = 7232;
        public static final int AppCompatTheme_activityChooserViewStyle = 7233;
        public static final int AppCompatTheme_alertDialogButtonGroupStyle = 7234;
        public static final int AppCompatTheme_alertDialogCenterButtons = 7235;
        public static final int AppCompatTheme_alertDialogStyle = 7236;
        public static final int AppCompatTheme_alertDialogTheme = 7237;
        /**
         * android_windowAnimationStyle (7200) and android_windowIsFloating (7199) sit mid-list by
         * name, but they hold the group's two lowest numbers, in reverse line order.
         */
        public static final int AppCompatTheme_android_windowAnimationStyle = 7200;
        public static final int AppCompatTheme_android_windowIsFloating = 7199;
        public static final int AppCompatTheme_autoCompleteTextViewStyle = 7238;
        public static final int AppCompatTheme_borderlessButtonStyle = 7239;
        public static final int AppCompatTheme_buttonBarButtonStyle = 7240;
        public static final int AppCompatTheme_buttonBarNegativeButtonStyle = 7241;
        public static final int AppCompatTheme_buttonBarNeutralButtonStyle = 7242;
        public static final int AppCompatTheme_buttonBarPositiveButtonStyle = 7243;
        public static final int AppCompatTheme_buttonBarStyle = 7244;
        public static final int AppCompatTheme_buttonStyle = 7245;
        public static final int AppCompatTheme_buttonStyleSmall = 7246;
        public static final int AppCompatTheme_checkboxStyle = 7247;
        public static final int AppCompatTheme_checkedTextViewStyle = 7248;
        public static final int AppCompatTheme_colorAccent = 7249;
        public static final int AppCompatTheme_colorBackgroundFloating = 7250;
        public static final int AppCompatTheme_colorButtonNormal = 7251;
        public static final int AppCompatTheme_colorControlActivated = 7252;
        public static final int AppCompatTheme_colorControlHighlight = 7253;
        public static final int AppCompatTheme_colorControlNormal = 7254;
        public static final int AppCompatTheme_colorError = 7255;
        public static final int AppCompatTheme_colorPrimary = 7256;
        public static final int AppCompatTheme_colorPrimaryDark = 7257;
        public static final int AppCompatTheme_colorSwitchThumbNormal = 7258;
        public static final int AppCompatTheme_controlBackground = 7259;
        public static final int AppCompatTheme_dialogCornerRadius = 7260;
        public static final int AppCompatTheme_dialogPreferredPadding = 7261;
        public static final int AppCompatTheme_dialogTheme = 7262;
        public static final int AppCompatTheme_dividerHorizontal = 7263;
        public static final int AppCompatTheme_dividerVertical = 7264;
        public static final int AppCompatTheme_dropDownListViewStyle = 7265;
        public static final int AppCompatTheme_dropdownListPreferredItemHeight = 7266;
        public static final int AppCompatTheme_editTextBackground = 7267;
        public static final int AppCompatTheme_editTextColor = 7268;
        public static final int AppCompatTheme_editTextStyle = 7269;
        public static final int AppCompatTheme_homeAsUpIndicator = 7270;
        public static final int AppCompatTheme_imageButtonStyle = 7271;
        public static final int AppCompatTheme_listChoiceBackgroundIndicator = 7272;
        public static final int AppCompatTheme_listChoiceIndicatorMultipleAnimated = 7273;
        public static final int AppCompatTheme_listChoiceIndicatorSingleAnimated = 7274;
        public static final int AppCompatTheme_listDividerAlertDialog = 7275;
        public static final int AppCompatTheme_listMenuViewStyle = 7276;
        public static final int AppCompatTheme_listPopupWindowStyle = 7277;
        public static final int AppCompatTheme_listPreferredItemHeight = 7278;
        public static final int AppCompatTheme_listPreferredItemHeightLarge = 7279;
        public static final int AppCompatTheme_listPreferredItemHeightSmall = 7280;
        public static final int AppCompatTheme_listPreferredItemPaddingEnd = 7281;
        public static final int AppCompatTheme_listPreferredItemPaddingLeft = 7282;
        public static final int AppCompatTheme_listPreferredItemPaddingRight = 7283;
        public static final int AppCompatTheme_listPreferredItemPaddingStart = 7284;
        public static final int AppCompatTheme_panelBackground = 7285;
        public static final int AppCompatTheme_panelMenuListTheme = 7286;
        public static final int AppCompatTheme_panelMenuListWidth = 7287;
        public static final int AppCompatTheme_popupMenuStyle = 7288;
        public static final int AppCompatTheme_popupWindowStyle = 7289;
        public static final int AppCompatTheme_radioButtonStyle = 7290;
        public static final int AppCompatTheme_ratingBarStyle = 7291;
        public static final int AppCompatTheme_ratingBarStyleIndicator = 7292;
        public static final int AppCompatTheme_ratingBarStyleSmall = 7293;
        public static final int AppCompatTheme_searchViewStyle = 7294;
        public static final int AppCompatTheme_seekBarStyle = 7295;
        public static final int AppCompatTheme_selectableItemBackground = 7296;
        public static final int AppCompatTheme_selectableItemBackgroundBorderless = 7297;
        public static final int AppCompatTheme_spinnerDropDownItemStyle = 7298;
        public static final int AppCompatTheme_spinnerStyle = 7299;
        public static final int AppCompatTheme_switchStyle = 7300;
        public static final int AppCompatTheme_textAppearanceLargePopupMenu = 7301;
        public static final int AppCompatTheme_textAppearanceListItem = 7302;
        public static final int AppCompatTheme_textAppearanceListItemSecondary = 7303;
        public static final int AppCompatTheme_textAppearanceListItemSmall = 7304;
        public static final int AppCompatTheme_textAppearancePopupMenuHeader = 7305;
        public static final int AppCompatTheme_textAppearanceSearchResultSubtitle = 7306;
        public static final int AppCompatTheme_textAppearanceSearchResultTitle = 7307;
        public static final int AppCompatTheme_textAppearanceSmallPopupMenu = 7308;
        public static final int AppCompatTheme_textColorAlertDialogListItem = 7309;
        public static final int AppCompatTheme_textColorSearchUrl = 7310;
        public static final int AppCompatTheme_toolbarNavigationButtonStyle = 7311;
        public static final int AppCompatTheme_toolbarStyle = 7312;
        public static final int AppCompatTheme_tooltipForegroundColor = 7313;
        public static final int AppCompatTheme_tooltipFrameBackground = 7314;
        public static final int AppCompatTheme_viewInflaterClass = 7315;
        public static final int AppCompatTheme_windowActionBar = 7316;
        public static final int AppCompatTheme_windowActionBarOverlay = 7317;
        public static final int AppCompatTheme_windowActionModeOverlay = 7318;
        public static final int AppCompatTheme_windowFixedHeightMajor = 7319;
        public static final int AppCompatTheme_windowFixedHeightMinor = 7320;
        public static final int AppCompatTheme_windowFixedWidthMajor = 7321;
        public static final int AppCompatTheme_windowFixedWidthMinor = 7322;
        public static final int AppCompatTheme_windowMinWidthMajor = 7323;
        public static final int AppCompatTheme_windowMinWidthMinor = 7324;
        public static final int AppCompatTheme_windowNoTitle = 7325;
        /**
         * BottomAppBar_ takes 7326 through 7331. BottomNavigationView_ follows with 7332 through
         * 7341.
         */
        public static final int BottomAppBar_backgroundTint = 7326;
        public static final int BottomAppBar_fabAlignmentMode = 7327;
        public static final int BottomAppBar_fabCradleMargin = 7328;
        public static final int BottomAppBar_fabCradleRoundedCornerRadius = 7329;
        public static final int BottomAppBar_fabCradleVerticalOffset = 7330;
        public static final int BottomAppBar_hideOnScroll = 7331;
        public static final int BottomNavigationView_elevation = 7332;
        public static final int BottomNavigationView_itemBackground = 7333;
        public static final int BottomNavigationView_itemHorizontalTranslationEnabled = 7334;
        public static final int BottomNavigationView_itemIconSize = 7335;
        public static final int BottomNavigationView_itemIconTint = 7336;
        public static final int BottomNavigationView_itemTextAppearanceActive = 7337;
        public static final int BottomNavigationView_itemTextAppearanceInactive = 7338;
        public static final int BottomNavigationView_itemTextColor = 7339;
        public static final int BottomNavigationView_labelVisibilityMode = 7340;
        public static final int BottomNavigationView_menu = 7341;
        /**
         * The four BottomSheetBehavior_Layout_ entries take 7342 through 7345.
         */
        public static final int BottomSheetBehavior_Layout_behavior_fitToContents = 7342;
        public static final int BottomSheetBehavior_Layout_behavior_hideable = 7343;
        public static final int BottomSheetBehavior_Layout_behavior_peekHeight = 7344;
        public static final int BottomSheetBehavior_Layout_behavior_skipCollapsed = 7345;
        public static final int ButtonBarLayout_allowStacking = 7346;
        public static final int Capability_queryPatterns = 7347;
        public static final int Capability_shortcutMatchRequired = 7348;
        /**
         * android_minHeight holds 7350 and android_minWidth 7349, the reverse of their line order.
         * The remaining CardView_ entries run on from 7351 to 7361.
         */
        public static final int CardView_android_minHeight = 7350;
        public static final int CardView_android_minWidth = 7349;
        public static final int CardView_cardBackgroundColor = 7351;
        public static final int CardView_cardCornerRadius = 7352;
        public static final int CardView_cardElevation = 7353;
        public static final int CardView_cardMaxElevation = 7354;
        public static final int CardView_cardPreventCornerOverlap = 7355;
        public static final int CardView_cardUseCompatPadding = 7356;
        public static final int CardView_contentPadding = 7357;
        public static final int CardView_contentPaddingBottom = 7358;
        public static final int CardView_contentPaddingLeft = 7359;
        public static final int CardView_contentPaddingRight = 7360;
        public static final int CardView_contentPaddingTop = 7361;
        public static final int CheckableLinearLayout_checked = 7362;
        /**
         * The five android_ Chip_ entries cover 7363 through 7367 out of line order:
         * textAppearance is 7363 and checkable is 7367. The other Chip_ entries follow from 7368
         * to 7396.
         */
        public static final int Chip_android_checkable = 7367;
        public static final int Chip_android_ellipsize = 7364;
        public static final int Chip_android_maxWidth = 7365;
        public static final int Chip_android_text = 7366;
        public static final int Chip_android_textAppearance = 7363;
        public static final int Chip_checkedIcon = 7368;
        public static final int Chip_checkedIconEnabled = 7369;
        public static final int Chip_checkedIconVisible = 7370;
        public static final int Chip_chipBackgroundColor = 7371;
        public static final int Chip_chipCornerRadius = 7372;
        public static final int Chip_chipEndPadding = 7373;
        public static final int Chip_chipIcon = 7374;
        public static final int Chip_chipIconEnabled = 7375;
        public static final int Chip_chipIconSize = 7376;
        public static final int Chip_chipIconTint = 7377;
        public static final int Chip_chipIconVisible = 7378;
        public static final int Chip_chipMinHeight = 7379;
        public static final int Chip_chipStartPadding = 7380;
        public static final int Chip_chipStrokeColor = 7381;
        public static final int Chip_chipStrokeWidth = 7382;
        public static final int Chip_closeIcon = 7383;
        public static final int Chip_closeIconEnabled = 7384;
        public static final int Chip_closeIconEndPadding = 7385;
        public static final int Chip_closeIconSize = 7386;
        public static final int Chip_closeIconStartPadding = 7387;
        public static final int Chip_closeIconTint = 7388;
        public static final int Chip_closeIconVisible = 7389;
        public static final int Chip_hideMotionSpec = 7390;
        public static final int Chip_iconEndPadding = 7391;
        public static final int Chip_iconStartPadding = 7392;
        public static final int Chip_rippleColor = 7393;
        public static final int Chip_showMotionSpec = 7394;
        public static final int Chip_textEndPadding = 7395;
        public static final int Chip_textStartPadding = 7396;
        /**
         * ChipGroup_ takes 7397 through 7402, and CircleImageView_ 7403 and 7404.
         */
        public static final int ChipGroup_checkedChip = 7397;
        public static final int ChipGroup_chipSpacing = 7398;
        public static final int ChipGroup_chipSpacingHorizontal = 7399;
        public static final int ChipGroup_chipSpacingVertical = 7400;
        public static final int ChipGroup_singleLine = 7401;
        public static final int ChipGroup_singleSelection = 7402;
        public static final int CircleImageView_border_color = 7403;
        public static final int CircleImageView_border_width = 7404;
        /**
         * CollapsingToolbarLayout_Layout_ entries hold 7421 and 7422, above the 7405 to 7420 of
         * the plain CollapsingToolbarLayout_ entries, although they are listed first.
         */
        public static final int CollapsingToolbarLayout_Layout_layout_collapseMode = 7421;
        public static final int CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier = 7422;
        public static final int CollapsingToolbarLayout_collapsedTitleGravity = 7405;
        public static final int CollapsingToolbarLayout_collapsedTitleTextAppearance = 7406;
        public static final int CollapsingToolbarLayout_contentScrim = 7407;
        public static final int CollapsingToolbarLayout_expandedTitleGravity = 7408;
        public static final int CollapsingToolbarLayout_expandedTitleMargin = 7409;
        public static final int CollapsingToolbarLayout_expandedTitleMarginBottom = 7410;
        public static final int CollapsingToolbarLayout_expandedTitleMarginEnd = 7411;
        public static final int CollapsingToolbarLayout_expandedTitleMarginStart = 7412;
        public static final int CollapsingToolbarLayout_expandedTitleMarginTop = 7413;
        public static final int CollapsingToolbarLayout_expandedTitleTextAppearance = 7414;
        public static final int CollapsingToolbarLayout_scrimAnimationDuration = 7415;
        public static final int CollapsingToolbarLayout_scrimVisibleHeightTrigger = 7416;
        public static final int CollapsingToolbarLayout_statusBarScrim = 7417;
        public static final int CollapsingToolbarLayout_title = 7418;
        public static final int CollapsingToolbarLayout_titleEnabled = 7419;
        public static final int CollapsingToolbarLayout_toolbarId = 7420;
        /**
         * ColorStateListItem_ holds 7423 through 7425 in reverse line order. android_color is
         * lowest and the plain alpha entry is highest.
         */
        public static final int ColorStateListItem_alpha = 7425;
        public static final int ColorStateListItem_android_alpha = 7424;
        public static final int ColorStateListItem_android_color = 7423;
        /**
         * CompoundButton_ takes 7426 through 7429. The next styleable value is 7745, and no field
         * in R2 holds 7430 through 7744.
         */
        public static final int CompoundButton_android_button = 7426;
        public static final int CompoundButton_buttonCompat = 7427;
        public static final int CompoundButton_buttonTint = 7428;
        public static final int CompoundButton_buttonTintMode = 7429;

        /**
         * Generated resource constants for the styleable group, from CoordinatorLayout
         * through MotionTelltales.
         */
        public static final int CoordinatorLayout_Layout_layout_behavior = 7750;
        /**
         * CoordinatorLayout_Layout_ covers 7750 through 7753. CoordinatorLayout_keylines (7745)
         * and statusBarBackground (7746) sit below it, and no field holds 7747 through 7749.
         */
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 7751;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 7752;
        public static final int CoordinatorLayout_Layout_layout_keyline = 7753;
        public static final int CoordinatorLayout_keylines = 7745;
        public static final int CoordinatorLayout_statusBarBackground = 7746;
        /**
         * The nine CustomAttribute_ entries hold 7754 through 7762 in line order.
         */
        public static final int CustomAttribute_attributeName = 7754;
        public static final int CustomAttribute_customBoolean = 7755;
        public static final int CustomAttribute_customColorDrawableValue = 7756;
        public static final int CustomAttribute_customColorValue = 7757;
        public static final int CustomAttribute_customDimension = 7758;
        public static final int CustomAttribute_customFloatValue = 7759;
        public static final int CustomAttribute_customIntegerValue = 7760;
        public static final int CustomAttribute_customPixelDimension = 7761;
        public static final int CustomAttribute_customStringValue = 7762;
        public static final int DesignTheme_bottomSheetDialogTheme = 7763;
        public static final int DesignTheme_bottomSheetStyle = 7764;
        /**
         * DrawerArrowToggle_ takes 7765 through 7772. Its thickness entry (7772) is separate from
         * attr.thickness (770).
         */
        public static final int DrawerArrowToggle_arrowHeadLength = 7765;
        public static final int DrawerArrowToggle_arrowShaftLength = 7766;
        public static final int DrawerArrowToggle_barLength = 7767;
        public static final int DrawerArrowToggle_color = 7768;
        public static final int DrawerArrowToggle_drawableSize = 7769;
        public static final int DrawerArrowToggle_gapBetweenBars = 7770;
        public static final int DrawerArrowToggle_spinBars = 7771;
        public static final int DrawerArrowToggle_thickness = 7772;
        /**
         * FloatingActionButton_Behavior_Layout_behavior_autoHide holds 7786, above every plain
         * FloatingActionButton_ entry (7773–7785), although it is listed first.
         */
        public static final int FloatingActionButton_Behavior_Layout_behavior_autoHide = 7786;
        public static final int FloatingActionButton_backgroundTint = 7773;
        public static final int FloatingActionButton_backgroundTintMode = 7774;
        public static final int FloatingActionButton_borderWidth = 7775;
        public static final int FloatingActionButton_elevation = 7776;
        public static final int FloatingActionButton_fabCustomSize = 7777;
        public static final int FloatingActionButton_fabSize = 7778;
        public static final int FloatingActionButton_hideMotionSpec = 7779;
        public static final int FloatingActionButton_hoveredFocusedTranslationZ = 7780;
        public static final int FloatingActionButton_maxImageSize = 7781;
        public static final int FloatingActionButton_pressedTranslationZ = 7782;
        public static final int FloatingActionButton_rippleColor = 7783;
        public static final int FloatingActionButton_showMotionSpec = 7784;
        public static final int FloatingActionButton_useCompatPadding = 7785;
        /**
         * FlowLayout_ holds 7787 and 7788.
         */
        public static final int FlowLayout_itemSpacing = 7787;
        public static final int FlowLayout_lineSpacing = 7788;
        /**
         * FontFamilyFont_ entries are listed before FontFamily_ but hold higher numbers, 7796
         * through 7805. Their five android_ entries take 7796 through 7800 in a different order:
         * font, fontWeight, fontStyle, ttcIndex, fontVariationSettings.
         */
        public static final int FontFamilyFont_android_font = 7796;
        public static final int FontFamilyFont_android_fontStyle = 7798;
        public static final int FontFamilyFont_android_fontVariationSettings = 7800;
        public static final int FontFamilyFont_android_fontWeight = 7797;
        public static final int FontFamilyFont_android_ttcIndex = 7799;
        public static final int FontFamilyFont_font = 7801;
        public static final int FontFamilyFont_fontStyle = 7802;
        public static final int FontFamilyFont_fontVariationSettings = 7803;
        public static final int FontFamilyFont_fontWeight = 7804;
        public static final int FontFamilyFont_ttcIndex = 7805;
        /**
         * FontFamily_ takes 7789 through 7795, just below FontFamilyFont_.
         */
        public static final int FontFamily_fontProviderAuthority = 7789;
        public static final int FontFamily_fontProviderCerts = 7790;
        public static final int FontFamily_fontProviderFetchStrategy = 7791;
        public static final int FontFamily_fontProviderFetchTimeout = 7792;
        public static final int FontFamily_fontProviderPackage = 7793;
        public static final int FontFamily_fontProviderQuery = 7794;
        public static final int FontFamily_fontProviderSystemFontFamily = 7795;
        /**
         * ForegroundLinearLayout_ takes 7806 through 7808, with its two android_ entries lowest.
         */
        public static final int ForegroundLinearLayout_android_foreground = 7806;
        public static final int ForegroundLinearLayout_android_foregroundGravity = 7807;
        public static final int ForegroundLinearLayout_foregroundInsidePadding = 7808;
        /**
         * Fragment_android_name holds 7809, below android_id (7810) listed above it.
         * FragmentContainerView_ follows at 7812 and 7813.
         */
        public static final int Fragment_android_id = 7810;
        public static final int Fragment_android_name = 7809;
        public static final int Fragment_android_tag = 7811;
        public static final int FragmentContainerView_android_name = 7812;
        public static final int FragmentContainerView_android_tag = 7813;
        /**
         * GradientColorItem_ holds 7826 and 7827, above GradientColor_ (7814–7825), although it is
         * listed first.
         */
        public static final int GradientColorItem_android_color = 7826;
        public static final int GradientColorItem_android_offset = 7827;
        /**
         * The twelve GradientColor_ entries cover 7814 through 7825 in no line order.
         * android_startColor is lowest (7814), and android_endY is highest (7825).
         */
        public static final int GradientColor_android_centerColor = 7821;
        public static final int GradientColor_android_centerX = 7817;
        public static final int GradientColor_android_centerY = 7818;
        public static final int GradientColor_android_endColor = 7815;
        public static final int GradientColor_android_endX = 7824;
        public static final int GradientColor_android_endY = 7825;
        public static final int GradientColor_android_gradientRadius = 7819;
        public static final int GradientColor_android_startColor = 7814;
        public static final int GradientColor_android_startX = 7822;
        public static final int GradientColor_android_startY = 7823;
        public static final int GradientColor_android_tileMode = 7820;
        public static final int GradientColor_android_type = 7816;
        /**
         * ImageFilterView_ takes 7828 through 7836. Its overlay entry (7832) is distinct from
         * attr.overlay (583).
         */
        public static final int ImageFilterView_altSrc = 7828;
        public static final int ImageFilterView_brightness = 7829;
        public static final int ImageFilterView_contrast = 7830;
        public static final int ImageFilterView_crossfade = 7831;
        public static final int ImageFilterView_overlay = 7832;
        public static final int ImageFilterView_round = 7833;
        public static final int ImageFilterView_roundPercent = 7834;
        public static final int ImageFilterView_saturation = 7835;
        public static final int ImageFilterView_warmth = 7836;
        /**
         * KeyAttribute_ android entries hold 7837 through 7848. android_alpha is lowest and
         * android_elevation highest, though elevation is listed second. curveFit starts the
         * remaining entries at 7849.
         */
        public static final int KeyAttribute_android_alpha = 7837;
        public static final int KeyAttribute_android_elevation = 7848;
        public static final int KeyAttribute_android_rotation = 7844;
        public static final int KeyAttribute_android_rotationX = 7845;
        public static final int KeyAttribute_android_rotationY = 7846;
        public static final int KeyAttribute_android_scaleX = 7842;
        public static final int KeyAttribute_android_scaleY = 7843;
        public static final int KeyAttribute_android_transformPivotX = 7838;
        public static final int KeyAttribute_android_transformPivotY = 7839;
        public static final int KeyAttribute_android_translationX = 7840;
        public static final int KeyAttribute_android_translationY = 7841;
        public static final int KeyAttribute_android_translationZ = 7847;
        public static final int KeyAttribute_curveFit = 7849;
        public static final int KeyAttribute_framePosition = 7850;
        public static final int KeyAttribute_motionProgress = 7851;
        public static final int KeyAttribute_motionTarget = 7852;
        public static final int KeyAttribute_transitionEasing = 7853;
        public static final int KeyAttribute_transitionPathRotate = 7854;
        /**
         * KeyCycle_ covers 7855 through 7874. The android_ entries take the first ten numbers,
         * with android_translationX at 7856 and android_elevation at 7864.
         */
        public static final int KeyCycle_android_alpha = 7855;
        public static final int KeyCycle_android_elevation = 7864;
        public static final int KeyCycle_android_rotation = 7860;
        public static final int KeyCycle_android_rotationX = 7861;
        public static final int KeyCycle_android_rotationY = 7862;
        public static final int KeyCycle_android_scaleX = 7858;
        public static final int KeyCycle_android_scaleY = 7859;
        public static final int KeyCycle_android_translationX = 7856;
        public static final int KeyCycle_android_translationY = 7857;
        public static final int KeyCycle_android_translationZ = 7863;
        public static final int KeyCycle_curveFit = 7865;
        public static final int KeyCycle_framePosition = 7866;
        public static final int KeyCycle_motionProgress = 7867;
        public static final int KeyCycle_motionTarget = 7868;
        public static final int KeyCycle_transitionEasing = 7869;
        public static final int KeyCycle_transitionPathRotate = 7870;
        public static final int KeyCycle_waveOffset = 7871;
        public static final int KeyCycle_wavePeriod = 7872;
        public static final int KeyCycle_waveShape = 7873;
        public static final int KeyCycle_waveVariesBy = 7874;
        /**
         * KeyPosition_ runs from 7875 to 7886 in line order.
         */
        public static final int KeyPosition_curveFit = 7875;
        public static final int KeyPosition_drawPath = 7876;
        public static final int KeyPosition_framePosition = 7877;
        public static final int KeyPosition_keyPositionType = 7878;
        public static final int KeyPosition_motionTarget = 7879;
        public static final int KeyPosition_pathMotionArc = 7880;
        public static final int KeyPosition_percentHeight = 7881;
        public static final int KeyPosition_percentWidth = 7882;
        public static final int KeyPosition_percentX = 7883;
        public static final int KeyPosition_percentY = 7884;
        public static final int KeyPosition_sizePercent = 7885;
        public static final int KeyPosition_transitionEasing = 7886;
        /**
         * KeyTimeCycle_ covers 7887 through 7906, laid out like KeyCycle_, with android_ entries
         * first.
         */
        public static final int KeyTimeCycle_android_alpha = 7887;
        public static final int KeyTimeCycle_android_elevation = 7896;
        public static final int KeyTimeCycle_android_rotation = 7892;
        public static final int KeyTimeCycle_android_rotationX = 7893;
        public static final int KeyTimeCycle_android_rotationY = 7894;
        public static final int KeyTimeCycle_android_scaleX = 7890;
        public static final int KeyTimeCycle_android_scaleY = 7891;
        public static final int KeyTimeCycle_android_translationX = 7888;
        public static final int KeyTimeCycle_android_translationY = 7889;
        public static final int KeyTimeCycle_android_translationZ = 7895;
        public static final int KeyTimeCycle_curveFit = 7897;
        public static final int KeyTimeCycle_framePosition = 7898;
        public static final int KeyTimeCycle_motionProgress = 7899;
        public static final int KeyTimeCycle_motionTarget = 7900;
        public static final int KeyTimeCycle_transitionEasing = 7901;
        public static final int KeyTimeCycle_transitionPathRotate = 7902;
        public static final int KeyTimeCycle_waveDecay = 7903;
        public static final int KeyTimeCycle_waveOffset = 7904;
        public static final int KeyTimeCycle_wavePeriod = 7905;
        public static final int KeyTimeCycle_waveShape = 7906;
        /**
         * KeyTrigger_ takes 7907 through 7916 in line order.
         */
        public static final int KeyTrigger_framePosition = 7907;
        public static final int KeyTrigger_motionTarget = 7908;
        public static final int KeyTrigger_motion_postLayoutCollision = 7909;
        public static final int KeyTrigger_motion_triggerOnCollision = 7910;
        public static final int KeyTrigger_onCross = 7911;
        public static final int KeyTrigger_onNegativeCross = 7912;
        public static final int KeyTrigger_onPositiveCross = 7913;
        public static final int KeyTrigger_triggerId = 7914;
        public static final int KeyTrigger_triggerReceiver = 7915;
        public static final int KeyTrigger_triggerSlack = 7916;
        /**
         * Layout_ starts with android_orientation at 7917, though it is listed ninth. The other
         * android_ entries fill 7918 through 7925, and the plain Layout_ entries continue from
         * 7926 to 7984.
         */
        public static final int Layout_android_layout_height = 7919;
        public static final int Layout_android_layout_marginBottom = 7923;
        public static final int Layout_android_layout_marginEnd = 7925;
        public static final int Layout_android_layout_marginLeft = 7920;
        public static final int Layout_android_layout_marginRight = 7922;
        public static final int Layout_android_layout_marginStart = 7924;
        public static final int Layout_android_layout_marginTop = 7921;
        public static final int Layout_android_layout_width = 7918;
        public static final int Layout_android_orientation = 7917;
        public static final int Layout_barrierAllowsGoneWidgets = 7926;
        public static final int Layout_barrierDirection = 7927;
        public static final int Layout_barrierMargin = 7928;
        public static final int Layout_chainUseRtl = 7929;
        public static final int Layout_constraint_referenced_ids = 7930;
        public static final int Layout_constraint_referenced_tags = 7931;
        public static final int Layout_layout_constrainedHeight = 7932;
        public static final int Layout_layout_constrainedWidth = 7933;
        public static final int Layout_layout_constraintBaseline_creator = 7934;
        public static final int Layout_layout_constraintBaseline_toBaselineOf = 7935;
        public static final int Layout_layout_constraintBottom_creator = 7936;
        public static final int Layout_layout_constraintBottom_toBottomOf = 7937;
        public static final int Layout_layout_constraintBottom_toTopOf = 7938;
        public static final int Layout_layout_constraintCircle = 7939;
        public static final int Layout_layout_constraintCircleAngle = 7940;
        public static final int Layout_layout_constraintCircleRadius = 7941;
        public static final int Layout_layout_constraintDimensionRatio = 7942;
        public static final int Layout_layout_constraintEnd_toEndOf = 7943;
        public static final int Layout_layout_constraintEnd_toStartOf = 7944;
        public static final int Layout_layout_constraintGuide_begin = 7945;
        public static final int Layout_layout_constraintGuide_end = 7946;
        public static final int Layout_layout_constraintGuide_percent = 7947;
        public static final int Layout_layout_constraintHeight_default = 7948;
        public static final int Layout_layout_constraintHeight_max = 7949;
        public static final int Layout_layout_constraintHeight_min = 7950;
        public static final int Layout_layout_constraintHeight_percent = 7951;
        public static final int Layout_layout_constraintHorizontal_bias = 7952;
        public static final int Layout_layout_constraintHorizontal_chainStyle = 7953;
        public static final int Layout_layout_constraintHorizontal_weight = 7954;
        public static final int Layout_layout_constraintLeft_creator = 7955;
        public static final int Layout_layout_constraintLeft_toLeftOf = 7956;
        public static final int Layout_layout_constraintLeft_toRightOf = 7957;
        public static final int Layout_layout_constraintRight_creator = 7958;
        public static final int Layout_layout_constraintRight_toLeftOf = 7959;
        public static final int Layout_layout_constraintRight_toRightOf = 7960;
        public static final int Layout_layout_constraintStart_toEndOf = 7961;
        public static final int Layout_layout_constraintStart_toStartOf = 7962;
        public static final int Layout_layout_constraintTop_creator = 7963;
        public static final int Layout_layout_constraintTop_toBottomOf = 7964;
        public static final int Layout_layout_constraintTop_toTopOf = 7965;
        public static final int Layout_layout_constraintVertical_bias = 7966;
        public static final int Layout_layout_constraintVertical_chainStyle = 7967;
        public static final int Layout_layout_constraintVertical_weight = 7968;
        public static final int Layout_layout_constraintWidth_default = 7969;
        public static final int Layout_layout_constraintWidth_max = 7970;
        public static final int Layout_layout_constraintWidth_min = 7971;
        public static final int Layout_layout_constraintWidth_percent = 7972;
        public static final int Layout_layout_editor_absoluteX = 7973;
        public static final int Layout_layout_editor_absoluteY = 7974;
        public static final int Layout_layout_goneMarginBottom = 7975;
        public static final int Layout_layout_goneMarginEnd = 7976;
        public static final int Layout_layout_goneMarginLeft = 7977;
        public static final int Layout_layout_goneMarginRight = 7978;
        public static final int Layout_layout_goneMarginStart = 7979;
        public static final int Layout_layout_goneMarginTop = 7980;
        public static final int Layout_maxHeight = 7981;
        public static final int Layout_maxWidth = 7982;
        public static final int Layout_minHeight = 7983;
        public static final int Layout_minWidth = 7984;
        /**
         * LinearLayoutCompat_Layout_ entries hold 7994 through 7997, above the plain group's 7985
         * through 7993, although they are listed first.
         */
        public static final int LinearLayoutCompat_Layout_android_layout_gravity = 7994;
        public static final int LinearLayoutCompat_Layout_android_layout_height = 7996;
        public static final int LinearLayoutCompat_Layout_android_layout_weight = 7997;
        public static final int LinearLayoutCompat_Layout_android_layout_width = 7995;
        public static final int LinearLayoutCompat_android_baselineAligned = 7987;
        public static final int LinearLayoutCompat_android_baselineAlignedChildIndex = 7988;
        /**
         * android_gravity holds 7985, the lowest of the plain LinearLayoutCompat_ entries, and
         * android_orientation holds 7986.
         */
        public static final int LinearLayoutCompat_android_gravity = 7985;
        public static final int LinearLayoutCompat_android_orientation = 7986;
        public static final int LinearLayoutCompat_android_weightSum = 7989;
        public static final int LinearLayoutCompat_divider = 7990;
        public static final int LinearLayoutCompat_dividerPadding = 7991;
        public static final int LinearLayoutCompat_measureWithLargestChild = 7992;
        public static final int LinearLayoutCompat_showDividers = 7993;
        /**
         * ListPopupWindow_ holds 7998 and 7999, and LoadingImageView_ 8000 through 8002.
         */
        public static final int ListPopupWindow_android_dropDownHorizontalOffset = 7998;
        public static final int ListPopupWindow_android_dropDownVerticalOffset = 7999;
        public static final int LoadingImageView_circleCrop = 8000;
        public static final int LoadingImageView_imageAspectRatio = 8001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 8002;
        /**
         * The four MaterialButton_ inset entries hold 8003 through 8006 in the order left, right,
         * top, bottom, not in line order. The other entries run from 8007 to 8018.
         */
        public static final int MaterialButton_android_insetBottom = 8006;
        public static final int MaterialButton_android_insetLeft = 8003;
        public static final int MaterialButton_android_insetRight = 8004;
        public static final int MaterialButton_android_insetTop = 8005;
        public static final int MaterialButton_backgroundTint = 8007;
        public static final int MaterialButton_backgroundTintMode = 8008;
        public static final int MaterialButton_cornerRadius = 8009;
        public static final int MaterialButton_icon = 8010;
        public static final int MaterialButton_iconGravity = 8011;
        public static final int MaterialButton_iconPadding = 8012;
        public static final int MaterialButton_iconSize = 8013;
        public static final int MaterialButton_iconTint = 8014;
        public static final int MaterialButton_iconTintMode = 8015;
        public static final int MaterialButton_rippleColor = 8016;
        public static final int MaterialButton_strokeColor = 8017;
        public static final int MaterialButton_strokeWidth = 8018;
        public static final int MaterialCardView_strokeColor = 8019;
        public static final int MaterialCardView_strokeWidth = 8020;
        /**
         * MaterialComponentsTheme_ runs from 8021 to 8052 in line order. Its colorAccent (8026) is
         * distinct from AppCompatTheme_colorAccent (7249) and from color.colorAccent (908).
         */
        public static final int MaterialComponentsTheme_bottomSheetDialogTheme = 8021;
        public static final int MaterialComponentsTheme_bottomSheetStyle = 8022;
        public static final int MaterialComponentsTheme_chipGroupStyle = 8023;
        public static final int MaterialComponentsTheme_chipStandaloneStyle = 8024;
        public static final int MaterialComponentsTheme_chipStyle = 8025;
        public static final int MaterialComponentsTheme_colorAccent = 8026;
        public static final int MaterialComponentsTheme_colorBackgroundFloating = 8027;
        public static final int MaterialComponentsTheme_colorPrimary = 8028;
        public static final int MaterialComponentsTheme_colorPrimaryDark = 8029;
        public static final int MaterialComponentsTheme_colorSecondary = 8030;
        public static final int MaterialComponentsTheme_editTextStyle = 8031;
        public static final int MaterialComponentsTheme_floatingActionButtonStyle = 8032;
        public static final int MaterialComponentsTheme_materialButtonStyle = 8033;
        public static final int MaterialComponentsTheme_materialCardViewStyle = 8034;
        public static final int MaterialComponentsTheme_navigationViewStyle = 8035;
        public static final int MaterialComponentsTheme_scrimBackground = 8036;
        public static final int MaterialComponentsTheme_snackbarButtonStyle = 8037;
        public static final int MaterialComponentsTheme_tabStyle = 8038;
        public static final int MaterialComponentsTheme_textAppearanceBody1 = 8039;
        public static final int MaterialComponentsTheme_textAppearanceBody2 = 8040;
        public static final int MaterialComponentsTheme_textAppearanceButton = 8041;
        public static final int MaterialComponentsTheme_textAppearanceCaption = 8042;
        public static final int MaterialComponentsTheme_textAppearanceHeadline1 = 8043;
        public static final int MaterialComponentsTheme_textAppearanceHeadline2 = 8044;
        public static final int MaterialComponentsTheme_textAppearanceHeadline3 = 8045;
        public static final int MaterialComponentsTheme_textAppearanceHeadline4 = 8046;
        public static final int MaterialComponentsTheme_textAppearanceHeadline5 = 8047;
        public static final int MaterialComponentsTheme_textAppearanceHeadline6 = 8048;
        public static final int MaterialComponentsTheme_textAppearanceOverline = 8049;
        public static final int MaterialComponentsTheme_textAppearanceSubtitle1 = 8050;
        public static final int MaterialComponentsTheme_textAppearanceSubtitle2 = 8051;
        public static final int MaterialComponentsTheme_textInputStyle = 8052;
        /**
         * MenuGroup_ covers 8053 through 8058. android_enabled is lowest, and
         * android_checkableBehavior is highest, though it is listed first.
         */
        public static final int MenuGroup_android_checkableBehavior = 8058;
        public static final int MenuGroup_android_enabled = 8053;
        public static final int MenuGroup_android_id = 8054;
        public static final int MenuGroup_android_menuCategory = 8056;
        public static final int MenuGroup_android_orderInCategory = 8057;
        public static final int MenuGroup_android_visible = 8055;
        /**
         * MenuItem_ covers 8059 through 8081. Its android_ entries fill 8059 through 8071, from
         * android_icon to android_onClick, and the plain entries, starting with actionLayout, take
         * 8072 onward.
         */
        public static final int MenuItem_actionLayout = 8072;
        public static final int MenuItem_actionProviderClass = 8073;
        public static final int MenuItem_actionViewClass = 8074;
        public static final int MenuItem_alphabeticModifiers = 8075;
        public static final int MenuItem_android_alphabeticShortcut = 8068;
        public static final int MenuItem_android_checkable = 8070;
        public static final int MenuItem_android_checked = 8062;
        public static final int MenuItem_android_enabled = 8060;
        public static final int MenuItem_android_icon = 8059;
        public static final int MenuItem_android_id = 8061;
        public static final int MenuItem_android_menuCategory = 8064;
        public static final int MenuItem_android_numericShortcut = 8069;
        public static final int MenuItem_android_onClick = 8071;
        public static final int MenuItem_android_orderInCategory = 8065;
        public static final int MenuItem_android_title = 8066;
        public static final int MenuItem_android_titleCondensed = 8067;
        public static final int MenuItem_android_visible = 8063;
        public static final int MenuItem_contentDescription = 8076;
        public static final int MenuItem_iconTint = 8077;
        public static final int MenuItem_iconTintMode = 8078;
        public static final int MenuItem_numericModifiers = 8079;
        public static final int MenuItem_showAsAction = 8080;
        public static final int MenuItem_tooltipText = 8081;
        /**
         * MenuView_ covers 8082 through 8090. android_windowAnimationStyle is lowest, and the two
         * plain entries are highest.
         */
        public static final int MenuView_android_headerBackground = 8086;
        public static final int MenuView_android_horizontalDivider = 8084;
        public static final int MenuView_android_itemBackground = 8087;
        public static final int MenuView_android_itemIconDisabledAlpha = 8088;
        public static final int MenuView_android_itemTextAppearance = 8083;
        public static final int MenuView_android_verticalDivider = 8085;
        public static final int MenuView_android_windowAnimationStyle = 8082;
        public static final int MenuView_preserveIconSpacing = 8089;
        public static final int MenuView_subMenuArrow = 8090;
        /**
         * MockView_ takes 8091 through 8096 in line order.
         */
        public static final int MockView_mock_diagonalsColor = 8091;
        public static final int MockView_mock_label = 8092;
        public static final int MockView_mock_labelBackgroundColor = 8093;
        public static final int MockView_mock_labelColor = 8094;
        public static final int MockView_mock_showDiagonals = 8095;
        public static final int MockView_mock_showLabel = 8096;
        /**
         * Motion_ holds 8097 through 8099. MotionHelper_ resumes at 8103, and no field holds 8100
         * through 8102.
         */
        public static final int Motion_animate_relativeTo = 8097;
        public static final int Motion_drawPath = 8098;
        public static final int Motion_motionPathRotate = 8099;
        public static final int MotionHelper_onHide = 8103;
        public static final int MotionHelper_onShow = 8104;
        /**
         * MotionLayout_ takes 8105 through 8110, and MotionScene_ 8111 and 8112.
         */
        public static final int MotionLayout_applyMotionScene = 8105;
        public static final int MotionLayout_currentState = 8106;
        public static final int MotionLayout_layoutDescription = 8107;
        public static final int MotionLayout_motionDebug = 8108;
        public static final int MotionLayout_motionProgress = 8109;
        public static final int MotionLayout_showPaths = 8110;
        public static final int MotionScene_defaultDuration = 8111;
        public static final int MotionScene_layoutDuringTransition = 8112;
        /**
         * MotionTelltales_ holds 8113 through 8115. The last of these, 8115, is the highest value
         * in R2.
         */
        public static final int MotionTelltales_telltales_tailColor = 8113;
        public static final int MotionTelltales_telltales_tailScale = 8114;
        public static final int MotionTelltales_telltales_velocityMode = 8115;
    }
}
