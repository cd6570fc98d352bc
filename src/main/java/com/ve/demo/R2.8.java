package com.ve.demo;

// Resource identifier constants for attr, array and anim resources.
public final class R2 {

    /**
     * Animation ids run 1 to 56 without gaps, one per name in alphabetical order. These are static
     * final int fields with constant initialisers, so Java copies their values into every class
     * that reads them at compile time. After any renumbering, every class that uses them must be
     * recompiled, or it keeps the old numbers.
     */
    public static final class anim {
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
        public static final int slide_out_to_top=44;
        public static final int sr_slide_in = 45;
        public static final int sr_slide_out = 46;
        public static final int top_in = 47;
        public static final int top_out = 48;
        public static final int velite_ae_up_page = 49;
        public static final int veliteuisdk_alpha_countdown = 50;
        public static final int veliteuisdk_alpha_in = 51;
        public static final int veliteuisdk_alpha_out = 52;
        public static final int veliteuisdk_editor_preview_slide_in = 53;
        public static final int veliteuisdk_editor_preview_slide_out = 54;
        public static final int veliteuisdk_fade_out = 55;
        /**
         * This is the highest anim id. The next number, 57, already belongs to array.language, so
         * a new animation cannot simply take 57 without colliding with an array id.
         */
        public static final int veliteuisdk_slide_in_from_bottom = 56;

    }

    /**
     * Array ids follow straight on from the last anim id and fill 57 to 75 completely. No value
     * here equals any anim or attr value. Because they are constants, they can share one switch
     * statement as case labels. Two labels with the same value in one switch would not compile, so
     * keeping every value unique across all three classes keeps such switches legal.
     */
    public static final class array {
        /**
         * This is the lowest array id, one above the last anim id (56).
         */
        public static final int language = 57;
        public static final int sr_audiosource = 58;
        public static final int sr_effect = 59;
        public static final int sr_ns_level = 60;
        public static final int sr_watermark = 61;
        /**
         * The value 62 is not free even though this line jumps from 61 to 63.
         * veliteuisdk_cover_duration_array holds 62 and is declared at the end of this class. A
         * new entry must take a value that no constant in the whole file uses, not the apparent
         * hole in the sequence.
         */
        public static final int veliteuisdk_cover_picture = 63;
        public static final int veliteuisdk_duration_array = 64;
        public static final int veliteuisdk_inscription_library = 65;
        public static final int veliteuisdk_recorder_save = 66;
        public static final int veliteuisdk_speed_array = 67;
        public static final int vepub_crop_scale = 68;
        public static final int vepub_duration_array = 69;
        public static final int vepub_music_filter_titles = 70;
        public static final int vepub_record_asp = 71;
        public static final int vepub_record_speed = 72;
        public static final int vepub_reverse_menu = 73;
        public static final int vepub_scan_sd_menu = 74;
        public static final int vepub_speed_array = 75;
        /**
         * This line is declared out of textual order but numbered to fill the slot between
         * sr_watermark (61) and veliteuisdk_cover_picture (63). Moving the line within the class
         * changes nothing. Changing its value would either collide with a neighbour or leave 62
         * unused and the block broken.
         */
        public static final int veliteuisdk_cover_duration_array = 62;
    }

    /**
     * Attr ids run from 577 to 842 in alphabetical order of name, with no gaps. They start well
     * above the last array id (75), and no constant in this file uses 76 to 576. Inserting a name
     * in its alphabetical place would mean shifting every later value by one and recompiling all
     * readers. Adding it with 843 keeps the existing numbers unchanged.
     */
    public static final class attr {
        /**
         * This is the lowest attr id. The names before it in alphabetical order have no constant
         * in this class, so nothing here sits below 577.
         */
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
        public static final int path_percent = 597;
        public static final int percentHeight = 598;
        public static final int percentWidth = 599;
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
        public static final int rbUncheckedAlpha = 626;
        public static final int recyclerViewStyle = 627;
        public static final int region_heightLessThan = 628;
        public static final int region_heightMoreThan = 629;
        public static final int region_widthLessThan = 630;
        public static final int region_widthMoreThan = 631;
        public static final int reverseLayout = 632;
        public static final int rippleColor = 633;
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
         * sArrays and sText keep their own spelling and numbering. They sort among the other names
         * by their exact letters, which is why they sit between roundWidth and saturation.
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
        public static final int square_bg = 682;
        public static final int square_text = 683;
        public static final int srcCompat = 684;
        public static final int stackFromEnd = 685;
        public static final int staggered = 686;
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
         * The veliteuisdk_ prefixed attrs are numbered in the same single alphabetical run as the
         * rest. They get no separate block, so their ids depend on how many names sort before
         * them.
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
         * This is the highest value in the file. Any new constant, in any of the three classes, is
         * only sure to be unique if it is above 842 or fills a number shown here as unused.
         */
        public static final int windowNoTitle = 842;
    }

}
