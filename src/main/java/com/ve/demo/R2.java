package com.ve.demo;

/**
 * Holds integer constants keyed by names of the form Group_attribute, such as ActionBar_title or
 * Chip_closeIcon. As declared here, the values run from 7089 to 7429 with each number used exactly
 * once. That is 341 constants for 341 numbers, so adding or renumbering an entry must keep every
 * value distinct.
 */
public final class R2 {

    /**
     * The nested class is named in lower case, so callers write R2.styleable.ActionBar_title.
     * Every field is public static final int with a constant initializer, which makes it a
     * compile-time constant. Code that reads a field gets the number copied in when it is
     * compiled, so changing a value here has no effect on other classes until they are recompiled.
     * Because they are constants, the fields can also serve as switch case labels and annotation
     * arguments. Two fields with the same value used as labels in one switch would fail to compile
     * as a duplicate case label.
     */
    public static final class styleable {
        /**
         * Groups are laid out one after another in ascending number order. The ActionBar group
         * takes 7089 through 7117, which is 29 entries, and the next group starts at 7118.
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
        public static final int ActionBar_popupTheme = 7111;
        public static final int ActionBar_progressBarPadding = 7112;
        public static final int ActionBar_progressBarStyle = 7113;
        public static final int ActionBar_subtitle = 7114;
        public static final int ActionBar_subtitleTextStyle = 7115;
        public static final int ActionBar_title = 7116;
        public static final int ActionBar_titleTextStyle = 7117;
        /**
         * ActionBarLayout comes after every ActionBar_ entry because its group name sorts after
         * ActionBar. That is why it takes 7118, the number right after ActionBar_titleTextStyle at
         * 7117.
         */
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
         * Inside this group the numbers do not follow declaration order. The android_ entries run
         * dither 7139, visible 7140, variablePadding 7141, constantSize 7142, enterFadeDuration
         * 7143 and exitFadeDuration 7144. The group still fills 7139 through 7144 with no gaps.
         */
        public static final int AnimatedStateListDrawableCompat_android_constantSize = 7142;
        public static final int AnimatedStateListDrawableCompat_android_dither = 7139;
        public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration = 7143;
        public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration = 7144;
        public static final int AnimatedStateListDrawableCompat_android_variablePadding = 7141;
        public static final int AnimatedStateListDrawableCompat_android_visible = 7140;
        /**
         * In this group android_id is 7145 and android_drawable is 7146, even though
         * android_drawable is declared first.
         */
        public static final int AnimatedStateListDrawableItem_android_drawable = 7146;
        public static final int AnimatedStateListDrawableItem_android_id = 7145;
        /**
         * Here the order is android_drawable 7147, android_toId 7148, android_fromId 7149,
         * android_reversible 7150. So fromId is numbered after toId although it is declared before
         * it.
         */
        public static final int AnimatedStateListDrawableTransition_android_drawable = 7147;
        public static final int AnimatedStateListDrawableTransition_android_fromId = 7149;
        public static final int AnimatedStateListDrawableTransition_android_reversible = 7150;
        public static final int AnimatedStateListDrawableTransition_android_toId = 7148;
        /**
         * The android_ entries take the low numbers in this group. background is 7151,
         * touchscreenBlocksFocus 7152 and keyboardNavigationCluster 7153, and the unprefixed
         * entries start at 7154.
         */
        public static final int AppBarLayout_android_background = 7151;
        public static final int AppBarLayout_android_keyboardNavigationCluster = 7153;
        public static final int AppBarLayout_android_touchscreenBlocksFocus = 7152;
        public static final int AppBarLayout_elevation = 7154;
        public static final int AppBarLayout_expanded = 7155;
        public static final int AppBarLayout_liftOnScroll = 7156;
        /**
         * AppBarLayoutStates is declared between AppBarLayout and AppBarLayout_Layout, and its
         * numbers 7157 to 7160 fall between those two groups as well.
         */
        public static final int AppBarLayoutStates_state_collapsed = 7157;
        public static final int AppBarLayoutStates_state_collapsible = 7158;
        public static final int AppBarLayoutStates_state_liftable = 7159;
        public static final int AppBarLayoutStates_state_lifted = 7160;
        public static final int AppBarLayout_Layout_layout_scrollFlags = 7161;
        public static final int AppBarLayout_Layout_layout_scrollInterpolator = 7162;
        /**
         * Each of these two groups has one android_ entry first and three unprefixed entries after
         * it. AppCompatImageView uses 7163 through 7166 and AppCompatSeekBar uses 7167 through
         * 7170.
         */
        public static final int AppCompatImageView_android_src = 7163;
        public static final int AppCompatImageView_srcCompat = 7164;
        public static final int AppCompatImageView_tint = 7165;
        public static final int AppCompatImageView_tintMode = 7166;
        public static final int AppCompatSeekBar_android_thumb = 7167;
        public static final int AppCompatSeekBar_tickMark = 7168;
        public static final int AppCompatSeekBar_tickMarkTint = 7169;
        public static final int AppCompatSeekBar_tickMarkTintMode = 7170;
        /**
         * This group has only android_ entries, and their numbers are out of declaration order.
         * textAppearance is 7171, drawableTop 7172, drawableBottom 7173, drawableLeft 7174,
         * drawableRight 7175, drawableStart 7176 and drawableEnd 7177. Looking a field up by its
         * neighbour's position would give the wrong value.
         */
        public static final int AppCompatTextHelper_android_drawableBottom = 7173;
        public static final int AppCompatTextHelper_android_drawableEnd = 7177;
        public static final int AppCompatTextHelper_android_drawableLeft = 7174;
        public static final int AppCompatTextHelper_android_drawableRight = 7175;
        public static final int AppCompatTextHelper_android_drawableStart = 7176;
        public static final int AppCompatTextHelper_android_drawableTop = 7172;
        public static final int AppCompatTextHelper_android_textAppearance = 7171;
        /**
         * The one android_ entry is 7178 and the unprefixed entries follow in name order. The
         * group ends at textLocale 7198, so it has 21 entries.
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
         * The AppCompatTheme group spans 7199 through 7325, which is 127 entries. Its two android_
         * entries are declared in the middle of the list but hold the lowest numbers.
         * windowIsFloating is 7199 and windowAnimationStyle is 7200, so actionBarDivider starts
         * the unprefixed run at 7201.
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
         * This is numbered after android_windowIsFloating on the next line even though it is
         * declared first. Both sit below every unprefixed AppCompatTheme value.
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
         * From here through ButtonBarLayout and Capability, declaration order and number order
         * match with no android_ entries. The run goes from 7326 through 7348.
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
        public static final int BottomSheetBehavior_Layout_behavior_fitToContents = 7342;
        public static final int BottomSheetBehavior_Layout_behavior_hideable = 7343;
        public static final int BottomSheetBehavior_Layout_behavior_peekHeight = 7344;
        public static final int BottomSheetBehavior_Layout_behavior_skipCollapsed = 7345;
        public static final int ButtonBarLayout_allowStacking = 7346;
        public static final int Capability_queryPatterns = 7347;
        public static final int Capability_shortcutMatchRequired = 7348;
        /**
         * android_minWidth is 7349 and android_minHeight is 7350, in the opposite order to how
         * they are declared. The unprefixed CardView entries continue from 7351 to 7361.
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
         * The android_ entries fill 7363 through 7367 in this order: textAppearance 7363,
         * ellipsize 7364, maxWidth 7365, text 7366, checkable 7367. The unprefixed Chip entries
         * then run from 7368 to 7396, so the group has 34 entries in all.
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
         * ChipGroup and CircleImageView follow on directly, using 7397 through 7402 and then 7403
         * and 7404.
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
         * The two Layout_ entries are declared first but numbered last in this block, at 7421 and
         * 7422. They come after CollapsingToolbarLayout_toolbarId at 7420 because the group name
         * CollapsingToolbarLayout_Layout sorts after CollapsingToolbarLayout. The unprefixed
         * entries cover 7405 through 7420.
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
         * android_color is 7423, android_alpha 7424 and the unprefixed alpha 7425. So the plain
         * alpha and android_alpha are two separate constants with different values, and one cannot
         * stand in for the other.
         */
        public static final int ColorStateListItem_alpha = 7425;
        public static final int ColorStateListItem_android_alpha = 7424;
        public static final int ColorStateListItem_android_color = 7423;
        /**
         * The last group ends the class at 7429. A new group would take the next free number, and
         * any group added earlier in the name order would move every later value up.
         */
        public static final int CompoundButton_android_button = 7426;
        public static final int CompoundButton_buttonCompat = 7427;
        public static final int CompoundButton_buttonTint = 7428;
        public static final int CompoundButton_buttonTintMode = 7429;
    }
}
