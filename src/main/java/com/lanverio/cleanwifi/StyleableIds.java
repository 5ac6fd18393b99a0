/*
 * Holds attribute-id arrays and matching index constants laid out like Android styleable data.
 * Each int[] lists the attribute ids one view reads, and each Name_attr constant is the position
 * of one attribute in that array, so a TypedArray read with the constant returns that attribute.
 * Arrays and indices only stay correct when edited together: adding, removing or reordering an
 * entry shifts every later index.
 */
package com.lanverio.cleanwifi;

public final class StyleableIds {
	
	/**
	 * AU2Chart has 28 entries, and its 28 index constants cover 0 to 27 exactly once. For example,
	 * AU2Chart_chargeMode is 2, so it reads the third id, 0x7f010013.
	 */
	public static final int[] AU2Chart = {
		0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
		0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
		0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
		0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
		0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
		0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
		0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
	};
	
	/**
	 * The constants are sorted by name, not by value: backFillColor is 8, while chargeMode, listed
	 * after it, is 2. Look up the number rather than counting lines.
	 */
	public static final int AU2Chart_altitude = 0;
	public static final int AU2Chart_autoCenterPointerInSlice = 1;
	public static final int AU2Chart_backFillColor = 8;
	public static final int AU2Chart_backStrokeColor = 9;
	public static final int AU2Chart_chargeColor = 6;
	public static final int AU2Chart_chargeLabelText = 5;
	public static final int AU2Chart_chargeMaxValue = 3;
	public static final int AU2Chart_chargeMode = 2;
	public static final int AU2Chart_chargeValue = 4;
	public static final int AU2Chart_enableScroll = 7;
	public static final int AU2Chart_gapSize = 10;
	public static final int AU2Chart_hollColor = 12;
	public static final int AU2Chart_hollSize = 11;
	public static final int AU2Chart_labelTextColor = 13;
	public static final int AU2Chart_labelTextShadow = 15;
	public static final int AU2Chart_labelTextSize = 14;
	public static final int AU2Chart_mountainSkyHeight = 16;
	public static final int AU2Chart_numOfPeak = 17;
	public static final int AU2Chart_overLabelMaxLength = 20;
	public static final int AU2Chart_overLabelText = 19;
	public static final int AU2Chart_overLabelTextSize = 18;
	public static final int AU2Chart_pieRotation = 21;
	public static final int AU2Chart_sectionPeakTextColor = 25;
	public static final int AU2Chart_sectionPeakTextSize = 24;
	public static final int AU2Chart_sectionValueTextColor = 23;
	public static final int AU2Chart_sectionValueTextSize = 22;
	public static final int AU2Chart_showEmptyText = 27;
	public static final int AU2Chart_showLabel = 26;

	/**
	 * AbsHListView has 8 entries. Its android_-prefixed attributes take indices 0 to 5 and the
	 * hlv_ ones 6 and 7, so the android_ attributes sit first in the array.
	 */
	public static final int[] AbsHListView = {
		0x010100fb, 0x010100fc, 0x010100fe, 0x01010101,
		0x0101012b, 0x01010231, 0x7f010037, 0x7f010038
	};
	
	public static final int AbsHListView_android_listSelector = 0;
	public static final int AbsHListView_android_drawSelectorOnTop = 1;
	public static final int AbsHListView_android_scrollingCache = 2;
	public static final int AbsHListView_android_cacheColorHint = 3;
	public static final int AbsHListView_android_choiceMode = 4;
	public static final int AbsHListView_android_smoothScrollbar = 5;
	/**
	 * hlv_stackFromRight at 6 and hlv_transcriptMode at 7 fill the last two slots of the 8-entry
	 * array.
	 */
	public static final int AbsHListView_hlv_stackFromRight = 6;
	public static final int AbsHListView_hlv_transcriptMode = 7;

	/**
	 * AirSeekBar has 3 entries, and its names are not in index order: thirdProgressThick is 1 and
	 * thirdProgressDrawable is 2.
	 */
	public static final int[] AirSeekBar = {
		0x7f010000, 0x7f010001, 0x7f010002
	};

	public static final int AirSeekBar_thirdProgress = 0;
	public static final int AirSeekBar_thirdProgressDrawable = 2;
	public static final int AirSeekBar_thirdProgressThick = 1;

	/**
	 * Each of the 15 Apple* arrays from here through AppleToggleButton holds the same four ids,
	 * 0x7f01000d to 0x7f010010, with the same indices: appleTypeface 0, appleFontFamily 1,
	 * appleTextWeight 2 and appleTextStyle 3. They stay in step only if a change is made to all of
	 * them alike.
	 */
	public static final int[] AppleAutoCompleteTextView = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleAutoCompleteTextView_appleTypeface = 0;
	public static final int AppleAutoCompleteTextView_appleFontFamily = 1;
	public static final int AppleAutoCompleteTextView_appleTextWeight = 2;
	public static final int AppleAutoCompleteTextView_appleTextStyle = 3;

	/**
	 * Same four ids and the same four indices as AppleAutoCompleteTextView.
	 */
	public static final int[] AppleButton = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleButton_appleTypeface = 0;
	public static final int AppleButton_appleFontFamily = 1;
	public static final int AppleButton_appleTextWeight = 2;
	public static final int AppleButton_appleTextStyle = 3;

	public static final int[] AppleCheckBox = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleCheckBox_appleTypeface = 0;
	public static final int AppleCheckBox_appleFontFamily = 1;
	public static final int AppleCheckBox_appleTextWeight = 2;
	public static final int AppleCheckBox_appleTextStyle = 3;

	public static final int[] AppleCheckedTextView = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleCheckedTextView_appleTypeface = 0;
	public static final int AppleCheckedTextView_appleFontFamily = 1;
	public static final int AppleCheckedTextView_appleTextWeight = 2;
	public static final int AppleCheckedTextView_appleTextStyle = 3;

	public static final int[] AppleChronometer = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleChronometer_appleTypeface = 0;
	public static final int AppleChronometer_appleFontFamily = 1;
	public static final int AppleChronometer_appleTextWeight = 2;
	public static final int AppleChronometer_appleTextStyle = 3;

	public static final int[] AppleCompoundButton = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleCompoundButton_appleTypeface = 0;
	public static final int AppleCompoundButton_appleFontFamily = 1;
	public static final int AppleCompoundButton_appleTextWeight = 2;
	public static final int AppleCompoundButton_appleTextStyle = 3;

	public static final int[] AppleDigitalClock = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleDigitalClock_appleTypeface = 0;
	public static final int AppleDigitalClock_appleFontFamily = 1;
	public static final int AppleDigitalClock_appleTextWeight = 2;
	public static final int AppleDigitalClock_appleTextStyle = 3;

	public static final int[] AppleEditText = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleEditText_appleTypeface = 0;
	public static final int AppleEditText_appleFontFamily = 1;
	public static final int AppleEditText_appleTextWeight = 2;
	public static final int AppleEditText_appleTextStyle = 3;

	public static final int[] AppleExtractEditText = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleExtractEditText_appleTypeface = 0;
	public static final int AppleExtractEditText_appleFontFamily = 1;
	public static final int AppleExtractEditText_appleTextWeight = 2;
	public static final int AppleExtractEditText_appleTextStyle = 3;

	public static final int[] AppleMultiAutoCompleteTextView = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleMultiAutoCompleteTextView_appleTypeface = 0;
	public static final int AppleMultiAutoCompleteTextView_appleFontFamily = 1;
	public static final int AppleMultiAutoCompleteTextView_appleTextWeight = 2;
	public static final int AppleMultiAutoCompleteTextView_appleTextStyle = 3;

	public static final int[] AppleRadioButton = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleRadioButton_appleTypeface = 0;
	public static final int AppleRadioButton_appleFontFamily = 1;
	public static final int AppleRadioButton_appleTextWeight = 2;
	public static final int AppleRadioButton_appleTextStyle = 3;

	/**
	 * Same ids and indices as the other Apple* groups, so AppleSwitch_appleTextWeight, at 2, reads
	 * 0x7f01000f.
	 */
	public static final int[] AppleSwitch = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleSwitch_appleTypeface = 0;
	public static final int AppleSwitch_appleFontFamily = 1;
	public static final int AppleSwitch_appleTextWeight = 2;
	public static final int AppleSwitch_appleTextStyle = 3;

	public static final int[] AppleTextClock = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleTextClock_appleTypeface = 0;
	public static final int AppleTextClock_appleFontFamily = 1;
	public static final int AppleTextClock_appleTextWeight = 2;
	public static final int AppleTextClock_appleTextStyle = 3;

	/**
	 * Same ids and indices again; AppleTextView_appleTextStyle, at 3, reads the last id,
	 * 0x7f010010.
	 */
	public static final int[] AppleTextView = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleTextView_appleTypeface = 0;
	public static final int AppleTextView_appleFontFamily = 1;
	public static final int AppleTextView_appleTextWeight = 2;
	public static final int AppleTextView_appleTextStyle = 3;

	public static final int[] AppleToggleButton = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
	};
	
	public static final int AppleToggleButton_appleTypeface = 0;
	public static final int AppleToggleButton_appleFontFamily = 1;
	public static final int AppleToggleButton_appleTextWeight = 2;
	public static final int AppleToggleButton_appleTextStyle = 3;

	/**
	 * ExpandableHListView has 9 entries with indices 0 to 8 in declaration order.
	 * hlv_childIndicatorPaddingTop, at 8, reads the last id, 0x7f010041.
	 */
	public static final int[] ExpandableHListView = {
		0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
		0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040,
		0x7f010041
	};
	
	public static final int ExpandableHListView_hlv_indicatorGravity = 0;
	public static final int ExpandableHListView_hlv_childIndicatorGravity = 1;
	public static final int ExpandableHListView_hlv_childDivider = 2;
	public static final int ExpandableHListView_hlv_groupIndicator = 3;
	public static final int ExpandableHListView_hlv_childIndicator = 4;
	public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 5;
	public static final int ExpandableHListView_hlv_indicatorPaddingTop = 6;
	public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 7;
	public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 8;

	/**
	 * HListView has 8 entries. Its two android_ attributes take indices 0 and 1, and the six hlv_
	 * attributes take 2 to 7.
	 */
	public static final int[] HListView = {
		0x010100b2, 0x01010129, 0x7f010031, 0x7f010032,
		0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036
	};
	
	public static final int HListView_android_entries = 0;
	public static final int HListView_android_divider = 1;
	public static final int HListView_hlv_dividerWidth = 2;
	public static final int HListView_hlv_headerDividersEnabled = 3;
	public static final int HListView_hlv_footerDividersEnabled = 4;
	public static final int HListView_hlv_overScrollHeader = 5;
	public static final int HListView_hlv_overScrollFooter = 6;
	public static final int HListView_hlv_measureWithChild = 7;

	/**
	 * PageIndicator has 5 entries with indices 0 to 4. pageInactivatedDrawable, at 4, is the last
	 * valid index, and any index of 5 or more falls outside the array.
	 */
	public static final int[] PageIndicator = {
		0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
		0x7f010007
	};
	
	public static final int PageIndicator_pageTotal = 0;
	public static final int PageIndicator_pageSize = 1;
	public static final int PageIndicator_pageGap = 2;
	public static final int PageIndicator_pageActivatedDrawable = 3;
	public static final int PageIndicator_pageInactivatedDrawable = 4;

	/**
	 * ProgressBar has 8 entries, all with android_-prefixed names, indexed 0 to 7 in order.
	 * ProgressBar_android_max is 2, so it reads 0x01010136.
	 */
	public static final int[] ProgressBar = {
		0x0101011f, 0x01010120, 0x01010136, 0x01010137,
		0x01010138, 0x0101013c, 0x0101013f, 0x01010140
	};
	
	public static final int ProgressBar_android_maxWidth = 0;
	public static final int ProgressBar_android_maxHeight = 1;
	public static final int ProgressBar_android_max = 2;
	public static final int ProgressBar_android_progress = 3;
	public static final int ProgressBar_android_secondaryProgress = 4;
	public static final int ProgressBar_android_progressDrawable = 5;
	public static final int ProgressBar_android_minWidth = 6;
	public static final int ProgressBar_android_minHeight = 7;

	/**
	 * ProgressView has just 2 entries: frameCount at 0 and duration at 1.
	 */
	public static final int[] ProgressView = {
		0x7f01000b, 0x7f01000c
	};

	public static final int ProgressView_frameCount = 0;
	public static final int ProgressView_duration = 1;

	/**
	 * SeekBar has 4 entries, all android_-prefixed, at indices 0 to 3 in declaration order.
	 */
	public static final int[] SeekBar = {
		0x010100d7, 0x010100d9, 0x01010142, 0x01010143
	};
	
	public static final int SeekBar_android_paddingTop = 0;
	public static final int SeekBar_android_paddingBottom = 1;
	public static final int SeekBar_android_thumb = 2;
	public static final int SeekBar_android_thumbOffset = 3;

	/**
	 * SwitchButton has 19 entries, indexed 0 to 18 in declaration order. backgroundMask, at 18,
	 * reads the last id, 0x7f010054.
	 */
	public static final int[] SwitchButton = {
		0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
		0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049,
		0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
		0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
		0x7f010052, 0x7f010053, 0x7f010054
	};
	
	public static final int SwitchButton_thumb = 0;
	public static final int SwitchButton_track = 1;
	public static final int SwitchButton_textOn = 2;
	public static final int SwitchButton_textOff = 3;
	public static final int SwitchButton_drawableOn = 4;
	public static final int SwitchButton_drawableOff = 5;
	public static final int SwitchButton_pushStyle = 6;
	public static final int SwitchButton_textOnThumb = 7;
	public static final int SwitchButton_thumbExtraMovement = 8;
	public static final int SwitchButton_thumbTextPadding = 9;
	public static final int SwitchButton_trackTextPadding = 10;
	/**
	 * This constant shares its name with the SwitchButtonTextAppearanceAttrib array below, but
	 * here it is only index 11 within SwitchButton.
	 */
	public static final int SwitchButton_switchTextAppearanceAttrib = 11;
	public static final int SwitchButton_switchMinWidth = 12;
	public static final int SwitchButton_switchMinHeight = 13;
	public static final int SwitchButton_switchPadding = 14;
	public static final int SwitchButton_orientation = 15;
	public static final int SwitchButton_leftBackground = 16;
	public static final int SwitchButton_rightBackground = 17;
	public static final int SwitchButton_backgroundMask = 18;

	/**
	 * SwitchButtonTextAppearanceAttrib has 8 entries indexed 0 to 7. These indices apply only to
	 * this array, not to SwitchButton, so textColor is 0 here even though SwitchButton_thumb is
	 * also 0.
	 */
	public static final int[] SwitchButtonTextAppearanceAttrib = {
		0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
		0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c
	};
	
	public static final int SwitchButtonTextAppearanceAttrib_textColor = 0;
	public static final int SwitchButtonTextAppearanceAttrib_textSize = 1;
	public static final int SwitchButtonTextAppearanceAttrib_textStyle = 2;
	public static final int SwitchButtonTextAppearanceAttrib_typeface = 3;
	public static final int SwitchButtonTextAppearanceAttrib_textColorHighlight = 4;
	public static final int SwitchButtonTextAppearanceAttrib_textColorHint = 5;
	public static final int SwitchButtonTextAppearanceAttrib_textColorLink = 6;
	public static final int SwitchButtonTextAppearanceAttrib_textAllCaps = 7;

	/**
	 * Theme holds a single id, so its only valid index is Theme_android_disabledAlpha, 0.
	 */
	public static final int[] Theme = {
		0x01010033
	};
	
	public static final int Theme_android_disabledAlpha = 0;

	/**
	 * Today has 5 entries indexed 0 to 4 in declaration order; pointLabelTextSize, at 4, reads
	 * 0x7f010062.
	 */
	public static final int[] Today = {
		0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061,
		0x7f010062
	};
	
	public static final int Today_traceThickness = 0;
	public static final int Today_pointDistance = 1;
	public static final int Today_pointSize = 2;
	public static final int Today_pointShadowOffset = 3;
	public static final int Today_pointLabelTextSize = 4;

	/**
	 * TwoLineItem has 3 entries: title at 0, subTitle at 1 and rightIcon at 2, the last valid
	 * index.
	 */
	public static final int[] TwoLineItem = {
		0x7f010008, 0x7f010009, 0x7f01000a
	};

	public static final int TwoLineItem_title = 0;
	public static final int TwoLineItem_subTitle = 1;
	public static final int TwoLineItem_rightIcon = 2;
}
