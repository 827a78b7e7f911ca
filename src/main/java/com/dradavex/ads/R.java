package com.dradavex.ads;

public final class R {
    public static final class string {
        public static final int app_name=0x7f05001a;
    }
    public static final class raw {
        public static final int settings=0x7f040000;
    }
    public static final class layout {
        public static final int adtestlogselect=0x7f030000;
        public static final int adtestmain=0x7f030001;
        public static final int adtestplacementbutton=0x7f030002;
        public static final int adtestplacementinspect=0x7f030003;
        public static final int adtestplacements=0x7f030004;
        public static final int amazonadview=0x7f030005;
        public static final int concertkings_landscape_native=0x7f030006;
        public static final int featureview_landscape_native=0x7f030007;
        public static final int featureview_portrait_native=0x7f030008;
        public static final int fullscreenview_landscape_native=0x7f030009;
        public static final int fullscreenview_portrait_native=0x7f03000a;
        public static final int houseadview=0x7f03000b;
        public static final int mopubnativeview=0x7f03000c;
        public static final int newsflash=0x7f03000d;
        public static final int newsflashloadingindicator=0x7f03000e;
        public static final int scrollview_headerlogo=0x7f03001e;
        public static final int scrollviewselectfeature_landscape_listitem=0x7f03001f;
        public static final int scrollviewselectfeature_landscape_native=0x7f030020;
        public static final int scrollviewselectfeature_portrait_listitem=0x7f030021;
        public static final int scrollviewselectfeature_portrait_native=0x7f030022;
        public static final int scrollviewwithfeature_landscape_listitem=0x7f030023;
        public static final int scrollviewwithfeature_landscape_native=0x7f030024;
        public static final int scrollviewwithfeature_portrait_listitem=0x7f030025;
        public static final int scrollviewwithfeature_portrait_native=0x7f030026;
    }
    public static final class id {
        public static final int ad_layout=0x7f0a0025;
        public static final int ad_placement_title=0x7f0a0020;
        public static final int ad_test_back=0x7f0a001d;
        public static final int ad_test_delete=0x7f0a0016;
        public static final int ad_test_grid=0x7f0a0013;
        public static final int ad_test_hide=0x7f0a0015;
        public static final int ad_test_load=0x7f0a001e;
        public static final int ad_test_log_level_grid=0x7f0a0019;
        public static final int ad_test_logs=0x7f0a001b;
        public static final int ad_test_logs_scroll=0x7f0a0018;
        public static final int ad_test_placement=0x7f0a001c;
        public static final int ad_test_placement_grid=0x7f0a0024;
        public static final int ad_test_placment_scroll=0x7f0a0023;
        public static final int ad_test_show=0x7f0a001a;
        public static final int ad_test_show_nopreload=0x7f0a001f;
        public static final int ad_test_toggle_data_consent=0x7f0a0022;
        public static final int ad_text_log=0x7f0a0021;
        public static final int call_to_action_text=0x7f0a0047;
        public static final int close_button=0x7f0a0026;
        public static final int concertkings_landscape_actionBtn=0x7f0a002a;
        public static final int concertkings_landscape_closeBtn=0x7f0a002b;
        public static final int concertkings_landscape_mainImg=0x7f0a0029;
        public static final int concertkings_landscape_mainImgFrame1=0x7f0a0028;
        public static final int concertkings_landscape_native=0x7f0a0027;
        public static final int featureview_landscape_actionBtn=0x7f0a0032;
        public static final int featureview_landscape_backdrop=0x7f0a002d;
        public static final int featureview_landscape_closeBtn=0x7f0a0033;
        public static final int featureview_landscape_description=0x7f0a0031;
        public static final int featureview_landscape_iconImg=0x7f0a002f;
        public static final int featureview_landscape_mainImg=0x7f0a002e;
        public static final int featureview_landscape_native=0x7f0a002c;
        public static final int featureview_landscape_title=0x7f0a0030;
        public static final int featureview_portrait_actionBtn=0x7f0a003a;
        public static final int featureview_portrait_backdrop=0x7f0a0035;
        public static final int featureview_portrait_closeBtn=0x7f0a003b;
        public static final int featureview_portrait_description=0x7f0a0039;
        public static final int featureview_portrait_iconImg=0x7f0a0036;
        public static final int featureview_portrait_mainImg=0x7f0a0038;
        public static final int featureview_portrait_native=0x7f0a0034;
        public static final int featureview_portrait_title=0x7f0a0037;
        public static final int fullscreenview_landscape_actionBtn=0x7f0a003f;
        public static final int fullscreenview_landscape_closeBtn=0x7f0a0040;
        public static final int fullscreenview_landscape_mainImg=0x7f0a003e;
        public static final int fullscreenview_landscape_mainImgFrame1=0x7f0a003d;
        public static final int fullscreenview_landscape_native=0x7f0a003c;
        public static final int fullscreenview_portrait_actionBtn=0x7f0a0043;
        public static final int fullscreenview_portrait_closeBtn=0x7f0a0044;
        public static final int fullscreenview_portrait_mainImg=0x7f0a0042;
        public static final int fullscreenview_portrait_native=0x7f0a0041;
        public static final int icon_image=0x7f0a0049;
        public static final int log_levels_title=0x7f0a0017;
        public static final int main_image=0x7f0a0048;
        public static final int newsflash_adview=0x7f0a004a;
        public static final int newsflash_loading_indicator=0x7f0a004c;
        public static final int pbHeaderProgress=0x7f0a004d;
        public static final int progressBar=0x7f0a004b;
        public static final int progress_bar=0x7f0a0046;
        public static final int scrollview_headerlogo_image=0x7f0a0062;
        public static final int scrollviewselectfeature_landscape_actionBtn=0x7f0a0068;
        public static final int scrollviewselectfeature_landscape_backdrop=0x7f0a0066;
        public static final int scrollviewselectfeature_landscape_closeBtn=0x7f0a006b;
        public static final int scrollviewselectfeature_landscape_description=0x7f0a0069;
        public static final int scrollviewselectfeature_landscape_listItem_gameIcon=0x7f0a0063;
        public static final int scrollviewselectfeature_landscape_listItem_titleText=0x7f0a0064;
        public static final int scrollviewselectfeature_landscape_listView=0x7f0a006a;
        public static final int scrollviewselectfeature_landscape_mainImg=0x7f0a0067;
        public static final int scrollviewselectfeature_landscape_native=0x7f0a0065;
        public static final int scrollviewselectfeature_portrait_actionBtn=0x7f0a0071;
        public static final int scrollviewselectfeature_portrait_backdrop=0x7f0a006f;
        public static final int scrollviewselectfeature_portrait_closeBtn=0x7f0a0074;
        public static final int scrollviewselectfeature_portrait_description=0x7f0a0072;
        public static final int scrollviewselectfeature_portrait_listItem_gameIcon=0x7f0a006c;
        public static final int scrollviewselectfeature_portrait_listItem_titleText=0x7f0a006d;
        public static final int scrollviewselectfeature_portrait_listView=0x7f0a0073;
        public static final int scrollviewselectfeature_portrait_mainImg=0x7f0a0070;
        public static final int scrollviewselectfeature_portrait_native=0x7f0a006e;
        public static final int scrollviewwithfeature_landscape_actionBtn=0x7f0a007b;
        public static final int scrollviewwithfeature_landscape_backdrop=0x7f0a0079;
        public static final int scrollviewwithfeature_landscape_closeBtn=0x7f0a007e;
        public static final int scrollviewwithfeature_landscape_description=0x7f0a007c;
        public static final int scrollviewwithfeature_landscape_listItem_gameBtn=0x7f0a0077;
        public static final int scrollviewwithfeature_landscape_listItem_gameIcon=0x7f0a0075;
        public static final int scrollviewwithfeature_landscape_listItem_titleText=0x7f0a0076;
        public static final int scrollviewwithfeature_landscape_listView=0x7f0a007d;
        public static final int scrollviewwithfeature_landscape_mainImg=0x7f0a007a;
        public static final int scrollviewwithfeature_landscape_native=0x7f0a0078;
        public static final int scrollviewwithfeature_portrait_actionBtn=0x7f0a0085;
        public static final int scrollviewwithfeature_portrait_backdrop=0x7f0a0083;
        public static final int scrollviewwithfeature_portrait_closeBtn=0x7f0a0087;
        public static final int scrollviewwithfeature_portrait_listItem_gameBtn=0x7f0a0081;
        public static final int scrollviewwithfeature_portrait_listItem_gameIcon=0x7f0a007f;
        public static final int scrollviewwithfeature_portrait_listItem_titleText=0x7f0a0080;
        public static final int scrollviewwithfeature_portrait_listView=0x7f0a0086;
        public static final int scrollviewwithfeature_portrait_mainImg=0x7f0a0084;
        public static final int scrollviewwithfeature_portrait_native=0x7f0a0082;
        public static final int tableRow1=0x7f0a0014;
        public static final int text=0x7f0a0002;
        public static final int title=0x7f0a0004;
        public static final int webview=0x7f0a0045;
    }
    public static final class drawable {
        public static final int ckclose=0x7f020001;
        public static final int closebutton=0x7f020002;
        public static final int closebuttoncp=0x7f020003;
        public static final int defaultclosebutton=0x7f020017;
        public static final int gamesmenu_footer_logo=0x7f020018;
        public static final int gradient_bottom_to_top=0x7f02001b;
        public static final int gradient_top_to_bottom=0x7f02001c;
        public static final int highlight_cell_on_click=0x7f02001d;
    }
    public static final class dimen {
        public static final int ck_close_button_size=0x7f070000;
        public static final int close_button_size=0x7f070001;
        public static final int colour=0x7f070006;
        public static final int cross_promo_action_text=0x7f070002;
        public static final int cross_promo_title_text=0x7f070003;
        public static final int full_screen_action_btn_x=0x7f070004;
        public static final int full_screen_action_btn_y=0x7f070005;
    }
    public static final class color {
        public static final int bg_black=0x7f090001;
        public static final int bg_lblue=0x7f090002;
        public static final int bg_white=0x7f090003;
        public static final int colorAccent=0x7f090004;
        public static final int colorAccent1=0x7f090005;
        public static final int colorAccent10=0x7f090006;
        public static final int colorAccent2=0x7f090007;
        public static final int colorAccent3=0x7f090008;
        public static final int colorAccent4=0x7f090009;
        public static final int colorAccent5=0x7f09000a;
        public static final int colorAccent6=0x7f09000b;
        public static final int colorAccent7=0x7f09000c;
        public static final int colorAccent8=0x7f09000d;
        public static final int colorAccent9=0x7f09000e;
        public static final int colorPrimary=0x7f09000f;
        public static final int colorPrimaryDark=0x7f090010;
        public static final int desc_text_colour=0x7f090019;
        public static final int list_select_colour=0x7f09001a;
    }
}
