package com.dradavex.msmcompanion;

public final class R
{
	public static final class styleable
	{
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int FontFamilyFont_font = 1;
		public static final int FontFamilyFont_fontStyle = 0;
		public static final int FontFamilyFont_fontWeight = 2;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 3;
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int FontFamily_fontProviderPackage = 1;
		public static final int FontFamily_fontProviderQuery = 2;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int[] AdsAttrs = {0x7f010000, 0x7f010001, 0x7f010002};
		public static final int[] FontFamily = {0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008};
		public static final int[] FontFamilyFont = {0x7f010009, 0x7f01000a, 0x7f01000b};
		public static final int[] LoadingImageView = {0x7f01000c, 0x7f01000d, 0x7f01000e};
		public static final int[] SignInButton = {0x7f01000f, 0x7f010010, 0x7f010011};
	}

	public static final class string
	{
		public static final int app_name = 0x7f05001a;
		public static final int common_google_play_services_enable_button = 0x7f050000;
		public static final int common_google_play_services_enable_text = 0x7f050001;
		public static final int common_google_play_services_enable_title = 0x7f050002;
		public static final int common_google_play_services_install_button = 0x7f050003;
		public static final int common_google_play_services_install_text = 0x7f050004;
		public static final int common_google_play_services_install_title = 0x7f050005;
		public static final int common_google_play_services_notification_channel_name = 0x7f050006;
		public static final int common_google_play_services_notification_ticker = 0x7f050007;
		public static final int common_google_play_services_unknown_issue = 0x7f050008;
		public static final int common_google_play_services_unsupported_text = 0x7f050009;
		public static final int common_google_play_services_update_button = 0x7f05000a;
		public static final int common_google_play_services_update_text = 0x7f05000b;
		public static final int common_google_play_services_update_title = 0x7f05000c;
		public static final int common_google_play_services_updating_text = 0x7f05000d;
		public static final int common_google_play_services_wear_update_text = 0x7f05000e;
		public static final int common_open_on_phone = 0x7f05000f;
		public static final int common_signin_button_text = 0x7f050010;
		public static final int common_signin_button_text_long = 0x7f050011;
		public static final int s1 = 0x7f050012;
		public static final int s2 = 0x7f050013;
		public static final int s3 = 0x7f050014;
		public static final int s4 = 0x7f050015;
		public static final int s5 = 0x7f050016;
		public static final int s6 = 0x7f050017;
		public static final int s7 = 0x7f050018;
		public static final int status_bar_notification_info_overflow = 0x7f050019;
	}

	public static final class raw
	{
		public static final int settings = 0x7f040000;
	}

	public static final class layout
	{
		public static final int adtestlogselect = 0x7f030000;
		public static final int adtestmain = 0x7f030001;
		public static final int adtestplacementbutton = 0x7f030002;
		public static final int adtestplacementinspect = 0x7f030003;
		public static final int adtestplacements = 0x7f030004;
		public static final int amazonadview = 0x7f030005;
		public static final int concertkings_landscape_native = 0x7f030006;
		public static final int featureview_landscape_native = 0x7f030007;
		public static final int featureview_portrait_native = 0x7f030008;
		public static final int fullscreenview_landscape_native = 0x7f030009;
		public static final int fullscreenview_portrait_native = 0x7f03000a;
		public static final int houseadview = 0x7f03000b;
		public static final int mopubnativeview = 0x7f03000c;
		public static final int newsflash = 0x7f03000d;
		public static final int newsflashloadingindicator = 0x7f03000e;
		public static final int notification_action = 0x7f03000f;
		public static final int notification_action_tombstone = 0x7f030010;
		public static final int notification_media_action = 0x7f030011;
		public static final int notification_media_cancel_action = 0x7f030012;
		public static final int notification_template_big_media = 0x7f030013;
		public static final int notification_template_big_media_custom = 0x7f030014;
		public static final int notification_template_big_media_narrow = 0x7f030015;
		public static final int notification_template_big_media_narrow_custom = 0x7f030016;
		public static final int notification_template_custom_big = 0x7f030017;
		public static final int notification_template_icon_group = 0x7f030018;
		public static final int notification_template_lines_media = 0x7f030019;
		public static final int notification_template_media = 0x7f03001a;
		public static final int notification_template_media_custom = 0x7f03001b;
		public static final int notification_template_part_chronometer = 0x7f03001c;
		public static final int notification_template_part_time = 0x7f03001d;
		public static final int scrollview_headerlogo = 0x7f03001e;
		public static final int scrollviewselectfeature_landscape_listitem = 0x7f03001f;
		public static final int scrollviewselectfeature_landscape_native = 0x7f030020;
		public static final int scrollviewselectfeature_portrait_listitem = 0x7f030021;
		public static final int scrollviewselectfeature_portrait_native = 0x7f030022;
		public static final int scrollviewwithfeature_landscape_listitem = 0x7f030023;
		public static final int scrollviewwithfeature_landscape_native = 0x7f030024;
		public static final int scrollviewwithfeature_portrait_listitem = 0x7f030025;
		public static final int scrollviewwithfeature_portrait_native = 0x7f030026;
	}

	public static final class integer
	{
		public static final int cancel_button_image_alpha = 0x7f0b0000;
		public static final int google_play_services_version = 0x7f0b0001;
		public static final int status_bar_notification_info_maxnum = 0x7f0b0002;
	}

	public static final class id
	{
		public static final int action0 = 0x7f0a0051;
		public static final int action_container = 0x7f0a004e;
		public static final int action_divider = 0x7f0a0055;
		public static final int action_image = 0x7f0a004f;
		public static final int action_text = 0x7f0a0050;
		public static final int actions = 0x7f0a005f;
		public static final int ad_layout = 0x7f0a0025;
		public static final int ad_placement_title = 0x7f0a0020;
		public static final int ad_test_back = 0x7f0a001d;
		public static final int ad_test_delete = 0x7f0a0016;
		public static final int ad_test_grid = 0x7f0a0013;
		public static final int ad_test_hide = 0x7f0a0015;
		public static final int ad_test_load = 0x7f0a001e;
		public static final int ad_test_log_level_grid = 0x7f0a0019;
		public static final int ad_test_logs = 0x7f0a001b;
		public static final int ad_test_logs_scroll = 0x7f0a0018;
		public static final int ad_test_placement = 0x7f0a001c;
		public static final int ad_test_placement_grid = 0x7f0a0024;
		public static final int ad_test_placment_scroll = 0x7f0a0023;
		public static final int ad_test_show = 0x7f0a001a;
		public static final int ad_test_show_nopreload = 0x7f0a001f;
		public static final int ad_test_toggle_data_consent = 0x7f0a0022;
		public static final int ad_text_log = 0x7f0a0021;
		public static final int adjust_height = 0x7f0a000a;
		public static final int adjust_width = 0x7f0a000b;
		public static final int async = 0x7f0a0005;
		public static final int auto = 0x7f0a0010;
		public static final int blocking = 0x7f0a0006;
		public static final int call_to_action_text = 0x7f0a0047;
		public static final int cancel_action = 0x7f0a0052;
		public static final int chronometer = 0x7f0a005a;
		public static final int close_button = 0x7f0a0026;
		public static final int concertkings_landscape_actionBtn = 0x7f0a002a;
		public static final int concertkings_landscape_closeBtn = 0x7f0a002b;
		public static final int concertkings_landscape_mainImg = 0x7f0a0029;
		public static final int concertkings_landscape_mainImgFrame1 = 0x7f0a0028;
		public static final int concertkings_landscape_native = 0x7f0a0027;
		public static final int dark = 0x7f0a0011;
		public static final int end_padder = 0x7f0a0061;
		public static final int featureview_landscape_actionBtn = 0x7f0a0032;
		public static final int featureview_landscape_backdrop = 0x7f0a002d;
		public static final int featureview_landscape_closeBtn = 0x7f0a0033;
		public static final int featureview_landscape_description = 0x7f0a0031;
		public static final int featureview_landscape_iconImg = 0x7f0a002f;
		public static final int featureview_landscape_mainImg = 0x7f0a002e;
		public static final int featureview_landscape_native = 0x7f0a002c;
		public static final int featureview_landscape_title = 0x7f0a0030;
		public static final int featureview_portrait_actionBtn = 0x7f0a003a;
		public static final int featureview_portrait_backdrop = 0x7f0a0035;
		public static final int featureview_portrait_closeBtn = 0x7f0a003b;
		public static final int featureview_portrait_description = 0x7f0a0039;
		public static final int featureview_portrait_iconImg = 0x7f0a0036;
		public static final int featureview_portrait_mainImg = 0x7f0a0038;
		public static final int featureview_portrait_native = 0x7f0a0034;
		public static final int featureview_portrait_title = 0x7f0a0037;
		public static final int forever = 0x7f0a0007;
		public static final int fullscreenview_landscape_actionBtn = 0x7f0a003f;
		public static final int fullscreenview_landscape_closeBtn = 0x7f0a0040;
		public static final int fullscreenview_landscape_mainImg = 0x7f0a003e;
		public static final int fullscreenview_landscape_mainImgFrame1 = 0x7f0a003d;
		public static final int fullscreenview_landscape_native = 0x7f0a003c;
		public static final int fullscreenview_portrait_actionBtn = 0x7f0a0043;
		public static final int fullscreenview_portrait_closeBtn = 0x7f0a0044;
		public static final int fullscreenview_portrait_mainImg = 0x7f0a0042;
		public static final int fullscreenview_portrait_native = 0x7f0a0041;
		public static final int icon = 0x7f0a005c;
		public static final int icon_group = 0x7f0a0060;
		public static final int icon_image = 0x7f0a0049;
		public static final int icon_only = 0x7f0a000d;
		public static final int info = 0x7f0a005b;
		public static final int italic = 0x7f0a0008;
		public static final int light = 0x7f0a0012;
		public static final int line1 = 0x7f0a0000;
		public static final int line3 = 0x7f0a0001;
		public static final int log_levels_title = 0x7f0a0017;
		public static final int main_image = 0x7f0a0048;
		public static final int media_actions = 0x7f0a0054;
		public static final int newsflash_adview = 0x7f0a004a;
		public static final int newsflash_loading_indicator = 0x7f0a004c;
		public static final int none = 0x7f0a000c;
		public static final int normal = 0x7f0a0009;
		public static final int notification_background = 0x7f0a005d;
		public static final int notification_main_column = 0x7f0a0057;
		public static final int notification_main_column_container = 0x7f0a0056;
		public static final int pbHeaderProgress = 0x7f0a004d;
		public static final int progressBar = 0x7f0a004b;
		public static final int progress_bar = 0x7f0a0046;
		public static final int right_icon = 0x7f0a005e;
		public static final int right_side = 0x7f0a0058;
		public static final int scrollview_headerlogo_image = 0x7f0a0062;
		public static final int scrollviewselectfeature_landscape_actionBtn = 0x7f0a0068;
		public static final int scrollviewselectfeature_landscape_backdrop = 0x7f0a0066;
		public static final int scrollviewselectfeature_landscape_closeBtn = 0x7f0a006b;
		public static final int scrollviewselectfeature_landscape_description = 0x7f0a0069;
		public static final int scrollviewselectfeature_landscape_listItem_gameIcon = 0x7f0a0063;
		public static final int scrollviewselectfeature_landscape_listItem_titleText = 0x7f0a0064;
		public static final int scrollviewselectfeature_landscape_listView = 0x7f0a006a;
		public static final int scrollviewselectfeature_landscape_mainImg = 0x7f0a0067;
		public static final int scrollviewselectfeature_landscape_native = 0x7f0a0065;
		public static final int scrollviewselectfeature_portrait_actionBtn = 0x7f0a0071;
		public static final int scrollviewselectfeature_portrait_backdrop = 0x7f0a006f;
		public static final int scrollviewselectfeature_portrait_closeBtn = 0x7f0a0074;
		public static final int scrollviewselectfeature_portrait_description = 0x7f0a0072;
		public static final int scrollviewselectfeature_portrait_listItem_gameIcon = 0x7f0a006c;
		public static final int scrollviewselectfeature_portrait_listItem_titleText = 0x7f0a006d;
		public static final int scrollviewselectfeature_portrait_listView = 0x7f0a0073;
		public static final int scrollviewselectfeature_portrait_mainImg = 0x7f0a0070;
		public static final int scrollviewselectfeature_portrait_native = 0x7f0a006e;
		public static final int scrollviewwithfeature_landscape_actionBtn = 0x7f0a007b;
		public static final int scrollviewwithfeature_landscape_backdrop = 0x7f0a0079;
		public static final int scrollviewwithfeature_landscape_closeBtn = 0x7f0a007e;
		public static final int scrollviewwithfeature_landscape_description = 0x7f0a007c;
		public static final int scrollviewwithfeature_landscape_listItem_gameBtn = 0x7f0a0077;
		public static final int scrollviewwithfeature_landscape_listItem_gameIcon = 0x7f0a0075;
		public static final int scrollviewwithfeature_landscape_listItem_titleText = 0x7f0a0076;
		public static final int scrollviewwithfeature_landscape_listView = 0x7f0a007d;
		public static final int scrollviewwithfeature_landscape_mainImg = 0x7f0a007a;
		public static final int scrollviewwithfeature_landscape_native = 0x7f0a0078;
		public static final int scrollviewwithfeature_portrait_actionBtn = 0x7f0a0085;
		public static final int scrollviewwithfeature_portrait_backdrop = 0x7f0a0083;
		public static final int scrollviewwithfeature_portrait_closeBtn = 0x7f0a0087;
		public static final int scrollviewwithfeature_portrait_listItem_gameBtn = 0x7f0a0081;
		public static final int scrollviewwithfeature_portrait_listItem_gameIcon = 0x7f0a007f;
		public static final int scrollviewwithfeature_portrait_listItem_titleText = 0x7f0a0080;
		public static final int scrollviewwithfeature_portrait_listView = 0x7f0a0086;
		public static final int scrollviewwithfeature_portrait_mainImg = 0x7f0a0084;
		public static final int scrollviewwithfeature_portrait_native = 0x7f0a0082;
		public static final int standard = 0x7f0a000e;
		public static final int status_bar_latest_event_content = 0x7f0a0053;
		public static final int tableRow1 = 0x7f0a0014;
		public static final int text = 0x7f0a0002;
		public static final int text2 = 0x7f0a0003;
		public static final int time = 0x7f0a0059;
		public static final int title = 0x7f0a0004;
		public static final int webview = 0x7f0a0045;
		public static final int wide = 0x7f0a000f;
	}

	public static final class drawable
	{
		public static final int app_icon = 0x7f020000;
		public static final int ckclose = 0x7f020001;
		public static final int closebutton = 0x7f020002;
		public static final int closebuttoncp = 0x7f020003;
		public static final int common_full_open_on_phone = 0x7f020004;
		public static final int common_google_signin_btn_icon_dark = 0x7f020005;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020006;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020007;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020008;
		public static final int common_google_signin_btn_icon_disabled = 0x7f020009;
		public static final int common_google_signin_btn_icon_light = 0x7f02000a;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f02000b;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f02000c;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02000d;
		public static final int common_google_signin_btn_text_dark = 0x7f02000e;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02000f;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f020010;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f020011;
		public static final int common_google_signin_btn_text_disabled = 0x7f020012;
		public static final int common_google_signin_btn_text_light = 0x7f020013;
		public static final int common_google_signin_btn_text_light_focused = 0x7f020014;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020015;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f020016;
		public static final int defaultclosebutton = 0x7f020017;
		public static final int gamesmenu_footer_logo = 0x7f020018;
		public static final int googleg_disabled_color_18 = 0x7f020019;
		public static final int googleg_standard_color_18 = 0x7f02001a;
		public static final int gradient_bottom_to_top = 0x7f02001b;
		public static final int gradient_top_to_bottom = 0x7f02001c;
		public static final int highlight_cell_on_click = 0x7f02001d;
		public static final int notification_action_background = 0x7f02001e;
		public static final int notification_bg = 0x7f02001f;
		public static final int notification_bg_low = 0x7f020020;
		public static final int notification_bg_low_normal = 0x7f020021;
		public static final int notification_bg_low_pressed = 0x7f020022;
		public static final int notification_bg_normal = 0x7f020023;
		public static final int notification_bg_normal_pressed = 0x7f020024;
		public static final int notification_icon_background = 0x7f020025;
		public static final int notification_tile_bg = 0x7f020026;
		public static final int notify_panel_notification_icon_bg = 0x7f020027;
		public static final int notification_template_icon_bg = 0x7f020029;
		public static final int notification_template_icon_low_bg = 0x7f02002a;
		public static final int unity_static_splash = 0x7f020028;
	}

	public static final class dimen
	{
		public static final int ck_close_button_size = 0x7f070000;
		public static final int close_button_size = 0x7f070001;
		public static final int colour = 0x7f070006;
		public static final int compat_button_inset_horizontal_material = 0x7f07000b;
		public static final int compat_button_inset_vertical_material = 0x7f07000c;
		public static final int compat_button_padding_horizontal_material = 0x7f07000d;
		public static final int compat_button_padding_vertical_material = 0x7f07000e;
		public static final int compat_control_corner_material = 0x7f07000f;
		public static final int cross_promo_action_text = 0x7f070002;
		public static final int cross_promo_title_text = 0x7f070003;
		public static final int full_screen_action_btn_x = 0x7f070004;
		public static final int full_screen_action_btn_y = 0x7f070005;
		public static final int notification_action_icon_size = 0x7f070010;
		public static final int notification_action_text_size = 0x7f070011;
		public static final int notification_big_circle_margin = 0x7f070012;
		public static final int notification_content_margin_start = 0x7f070008;
		public static final int notification_large_icon_height = 0x7f070013;
		public static final int notification_large_icon_width = 0x7f070014;
		public static final int notification_main_column_padding_top = 0x7f070009;
		public static final int notification_media_narrow_margin = 0x7f07000a;
		public static final int notification_right_icon_size = 0x7f070015;
		public static final int notification_right_side_padding_top = 0x7f070007;
		public static final int notification_small_icon_background_padding = 0x7f070016;
		public static final int notification_small_icon_size_as_large = 0x7f070017;
		public static final int notification_subtext_size = 0x7f070018;
		public static final int notification_top_pad = 0x7f070019;
		public static final int notification_top_pad_large_text = 0x7f07001a;
	}

	public static final class color
	{
		public static final int bg_black = 0x7f090001;
		public static final int bg_lblue = 0x7f090002;
		public static final int bg_white = 0x7f090003;
		public static final int colorAccent = 0x7f090004;
		public static final int colorAccent1 = 0x7f090005;
		public static final int colorAccent10 = 0x7f090006;
		public static final int colorAccent2 = 0x7f090007;
		public static final int colorAccent3 = 0x7f090008;
		public static final int colorAccent4 = 0x7f090009;
		public static final int colorAccent5 = 0x7f09000a;
		public static final int colorAccent6 = 0x7f09000b;
		public static final int colorAccent7 = 0x7f09000c;
		public static final int colorAccent8 = 0x7f09000d;
		public static final int colorAccent9 = 0x7f09000e;
		public static final int colorPrimary = 0x7f09000f;
		public static final int colorPrimaryDark = 0x7f090010;
		public static final int common_google_signin_btn_text_dark_default = 0x7f090011;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f090012;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f090013;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f090014;
		public static final int common_google_signin_btn_text_light_default = 0x7f090015;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f090016;
		public static final int common_google_signin_btn_text_light_focused = 0x7f090017;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f090018;
		public static final int desc_text_colour = 0x7f090019;
		public static final int list_select_colour = 0x7f09001a;
		public static final int notification_action_color_filter = 0x7f090000;
		public static final int notification_icon_bg_color = 0x7f09001b;
		public static final int notification_material_background_media_default_color = 0x7f09001c;
		public static final int primary_text_default_material_dark = 0x7f09001d;
		public static final int ripple_material_light = 0x7f09001e;
		public static final int secondary_text_default_material_dark = 0x7f09001f;
		public static final int secondary_text_default_material_light = 0x7f090020;
		public static final int common_google_signin_btn_text_dark = 0x7f090021;
		public static final int common_google_signin_btn_text_light = 0x7f090022;
		public static final int common_google_signin_btn_tint = 0x7f090023;
	}

	public static final class bool
	{
		public static final int abc_action_bar_embed_tabs = 0x7f060000;
	}

	public static final class attr
	{
		public static final int adSize = 0x7f010000;
		public static final int adSizes = 0x7f010001;
		public static final int adUnitId = 0x7f010002;
		public static final int buttonSize = 0x7f01000f;
		public static final int circleCrop = 0x7f01000e;
		public static final int colorScheme = 0x7f010010;
		public static final int font = 0x7f01000a;
		public static final int fontProviderAuthority = 0x7f010003;
		public static final int fontProviderCerts = 0x7f010006;
		public static final int fontProviderFetchStrategy = 0x7f010007;
		public static final int fontProviderFetchTimeout = 0x7f010008;
		public static final int fontProviderPackage = 0x7f010004;
		public static final int fontProviderQuery = 0x7f010005;
		public static final int fontStyle = 0x7f010009;
		public static final int fontWeight = 0x7f01000b;
		public static final int imageAspectRatio = 0x7f01000d;
		public static final int imageAspectRatioAdjust = 0x7f01000c;
		public static final int scopeUris = 0x7f010011;
	}

	public static final class style
	{
		public static final int Theme_IAPTheme = 0x7f08000d;
		public static final int UnityThemeSelector = 0x7f080000;
		public static final int UnityThemeSelector_Translucent = 0x7f08000e;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f080009;
		public static final int Widget_Compat_NotificationActionText = 0x7f08000a;
		public static final int TextAppearance_Compat_Notification = 0x7f080001;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f08000b;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f08000c;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f080002;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f080003;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f080004;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f080005;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f080006;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f080007;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f080008;
	}
}
