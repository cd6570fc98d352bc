package com.ve.demo;

/**
 * Generated resource constants for the styleable group, from CoordinatorLayout
 * through MotionTelltales.
 */
public final class R2 {
    /**
     * Every field is a static final int set from a literal, so each is a compile-time constant.
     * Java copies the number into every class that reads it, and the field can serve as a case
     * label or an annotation value. Changing a number here has no effect on code that is already
     * compiled until that code is compiled again.
     */
    public static final class styleable {
        /**
         * Fields are sorted by name, not by value. The four CoordinatorLayout_Layout entries (7750
         * to 7753) come first in the text but sit above CoordinatorLayout_keylines (7745) and
         * statusBarBackground (7746). Text order says nothing about numeric order.
         */
        public static final int CoordinatorLayout_Layout_layout_behavior = 7750;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 7751;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 7752;
        public static final int CoordinatorLayout_Layout_layout_keyline = 7753;
        /**
         * No field here uses 7747 to 7749. A value cannot be found by counting from the start of
         * one group into the next.
         */
        public static final int CoordinatorLayout_keylines = 7745;
        public static final int CoordinatorLayout_statusBarBackground = 7746;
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
        public static final int DrawerArrowToggle_arrowHeadLength = 7765;
        public static final int DrawerArrowToggle_arrowShaftLength = 7766;
        public static final int DrawerArrowToggle_barLength = 7767;
        public static final int DrawerArrowToggle_color = 7768;
        public static final int DrawerArrowToggle_drawableSize = 7769;
        public static final int DrawerArrowToggle_gapBetweenBars = 7770;
        public static final int DrawerArrowToggle_spinBars = 7771;
        public static final int DrawerArrowToggle_thickness = 7772;
        /**
         * This field is listed first in its group yet holds the group's highest value, 7786, one
         * past useCompatPadding (7785).
         */
        public static final int FloatingActionButton_Behavior_Layout_behavior_autoHide = 7786;
        /**
         * The same attribute name has a different value in each group.
         * FloatingActionButton_backgroundTint is 7773 while MaterialButton_backgroundTint is 8007.
         * A constant belongs to its group and name together, so one group's constant must not
         * stand in for another's.
         */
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
        public static final int FlowLayout_itemSpacing = 7787;
        public static final int FlowLayout_lineSpacing = 7788;
        /**
         * The android_ and plain forms are separate entries: android_font is 7796 and font is
         * 7801. Within the android_ set the numbers run font, fontWeight, fontStyle, ttcIndex,
         * fontVariationSettings (7796 to 7800), which is not name order.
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
         * FontFamily comes before FontFamilyFont by value (seven entries, 7789 to 7795), although
         * it is listed after it.
         */
        public static final int FontFamily_fontProviderAuthority = 7789;
        public static final int FontFamily_fontProviderCerts = 7790;
        public static final int FontFamily_fontProviderFetchStrategy = 7791;
        public static final int FontFamily_fontProviderFetchTimeout = 7792;
        public static final int FontFamily_fontProviderPackage = 7793;
        public static final int FontFamily_fontProviderQuery = 7794;
        public static final int FontFamily_fontProviderSystemFontFamily = 7795;
        public static final int ForegroundLinearLayout_android_foreground = 7806;
        public static final int ForegroundLinearLayout_android_foregroundGravity = 7807;
        public static final int ForegroundLinearLayout_foregroundInsidePadding = 7808;
        /**
         * android_name is 7809, one below android_id at 7810, even though it is listed second.
         */
        public static final int Fragment_android_id = 7810;
        public static final int Fragment_android_name = 7809;
        public static final int Fragment_android_tag = 7811;
        public static final int FragmentContainerView_android_name = 7812;
        public static final int FragmentContainerView_android_tag = 7813;
        public static final int GradientColorItem_android_color = 7826;
        public static final int GradientColorItem_android_offset = 7827;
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
         * The KeyAttribute android_ entries span 7837 to 7848 in an order unlike their names.
         * transformPivotX and transformPivotY take 7838 and 7839, ahead of the translation
         * entries.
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
         * KeyCycle covers 7855 to 7874 with twenty fields for twenty values, so the block has no
         * holes.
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
         * Layout is the largest group in the class: 68 fields filling 7917 to 7984 with no gaps,
         * starting with android_orientation at 7917.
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
         * The LinearLayoutCompat_Layout entries (7994 to 7997) follow directly after the
         * LinearLayoutCompat ones (7985 to 7993), the reverse of their text order.
         */
        public static final int LinearLayoutCompat_Layout_android_layout_gravity = 7994;
        public static final int LinearLayoutCompat_Layout_android_layout_height = 7996;
        public static final int LinearLayoutCompat_Layout_android_layout_weight = 7997;
        public static final int LinearLayoutCompat_Layout_android_layout_width = 7995;
        public static final int LinearLayoutCompat_android_baselineAligned = 7987;
        public static final int LinearLayoutCompat_android_baselineAlignedChildIndex = 7988;
        public static final int LinearLayoutCompat_android_gravity = 7985;
        public static final int LinearLayoutCompat_android_orientation = 7986;
        public static final int LinearLayoutCompat_android_weightSum = 7989;
        public static final int LinearLayoutCompat_divider = 7990;
        public static final int LinearLayoutCompat_dividerPadding = 7991;
        public static final int LinearLayoutCompat_measureWithLargestChild = 7992;
        public static final int LinearLayoutCompat_showDividers = 7993;
        public static final int ListPopupWindow_android_dropDownHorizontalOffset = 7998;
        public static final int ListPopupWindow_android_dropDownVerticalOffset = 7999;
        public static final int LoadingImageView_circleCrop = 8000;
        public static final int LoadingImageView_imageAspectRatio = 8001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 8002;
        /**
         * The four inset entries take 8003 to 8006 in the order Left, Right, Top, Bottom, which is
         * not name order.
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
        /**
         * strokeColor and strokeWidth here are 8019 and 8020, separate from the MaterialButton
         * pair just above (8017, 8018).
         */
        public static final int MaterialCardView_strokeColor = 8019;
        public static final int MaterialCardView_strokeWidth = 8020;
        /**
         * bottomSheetDialogTheme and bottomSheetStyle also appear under DesignTheme as 7763 and
         * 7764. Here they are 8021 and 8022.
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
        public static final int MenuGroup_android_checkableBehavior = 8058;
        public static final int MenuGroup_android_enabled = 8053;
        public static final int MenuGroup_android_id = 8054;
        public static final int MenuGroup_android_menuCategory = 8056;
        public static final int MenuGroup_android_orderInCategory = 8057;
        public static final int MenuGroup_android_visible = 8055;
        /**
         * MenuItem spans 8059 to 8081 with 23 fields. The android_ entries fill 8059 to 8071 and
         * the plain ones start at 8072.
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
        public static final int MenuView_android_headerBackground = 8086;
        public static final int MenuView_android_horizontalDivider = 8084;
        public static final int MenuView_android_itemBackground = 8087;
        public static final int MenuView_android_itemIconDisabledAlpha = 8088;
        public static final int MenuView_android_itemTextAppearance = 8083;
        public static final int MenuView_android_verticalDivider = 8085;
        public static final int MenuView_android_windowAnimationStyle = 8082;
        public static final int MenuView_preserveIconSpacing = 8089;
        public static final int MenuView_subMenuArrow = 8090;
        public static final int MockView_mock_diagonalsColor = 8091;
        public static final int MockView_mock_label = 8092;
        public static final int MockView_mock_labelBackgroundColor = 8093;
        public static final int MockView_mock_labelColor = 8094;
        public static final int MockView_mock_showDiagonals = 8095;
        public static final int MockView_mock_showLabel = 8096;
        /**
         * No field here uses 8100 to 8102, which lie between Motion_motionPathRotate (8099) and
         * MotionHelper_onHide (8103).
         */
        public static final int Motion_animate_relativeTo = 8097;
        public static final int Motion_drawPath = 8098;
        public static final int Motion_motionPathRotate = 8099;
        public static final int MotionHelper_onHide = 8103;
        public static final int MotionHelper_onShow = 8104;
        public static final int MotionLayout_applyMotionScene = 8105;
        public static final int MotionLayout_currentState = 8106;
        public static final int MotionLayout_layoutDescription = 8107;
        public static final int MotionLayout_motionDebug = 8108;
        public static final int MotionLayout_motionProgress = 8109;
        public static final int MotionLayout_showPaths = 8110;
        public static final int MotionScene_defaultDuration = 8111;
        public static final int MotionScene_layoutDuringTransition = 8112;
        /**
         * The highest value in the class is here, at 8115. The lowest is
         * CoordinatorLayout_keylines at 7745.
         */
        public static final int MotionTelltales_telltales_tailColor = 8113;
        public static final int MotionTelltales_telltales_tailScale = 8114;
        public static final int MotionTelltales_telltales_velocityMode = 8115;
    }
}
