package com.dradavex.facebookads;

public final class R {
    public static final class attr {
        public static final int font = 2130771978;
        public static final int fontProviderAuthority = 2130771971;
        public static final int fontProviderCerts = 2130771974;
        public static final int fontProviderFetchStrategy = 2130771975;
        public static final int fontProviderFetchTimeout = 2130771976;
        public static final int fontProviderPackage = 2130771972;
        public static final int fontProviderQuery = 2130771973;
        public static final int fontStyle = 2130771977;
        public static final int fontWeight = 2130771979;
    }
    
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131099648;
    }
    
    public static final class color {
        public static final int notification_action_color_filter = 2131296256;
        public static final int notification_icon_bg_color = 2131296283;
        public static final int ripple_material_light = 2131296286;
        public static final int secondary_text_default_material_light = 2131296288;
    }
    
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165195;
        public static final int compat_button_inset_vertical_material = 2131165196;
        public static final int compat_button_padding_horizontal_material = 2131165197;
        public static final int compat_button_padding_vertical_material = 2131165198;
        public static final int compat_control_corner_material = 2131165199;
        public static final int notification_action_icon_size = 2131165200;
        public static final int notification_action_text_size = 2131165201;
        public static final int notification_big_circle_margin = 2131165202;
        public static final int notification_content_margin_start = 2131165192;
        public static final int notification_large_icon_height = 2131165203;
        public static final int notification_large_icon_width = 2131165204;
        public static final int notification_main_column_padding_top = 2131165193;
        public static final int notification_media_narrow_margin = 2131165194;
        public static final int notification_right_icon_size = 2131165205;
        public static final int notification_right_side_padding_top = 2131165191;
        public static final int notification_small_icon_background_padding = 2131165206;
        public static final int notification_small_icon_size_as_large = 2131165207;
        public static final int notification_subtext_size = 2131165208;
        public static final int notification_top_pad = 2131165209;
        public static final int notification_top_pad_large_text = 2131165210;
    }
    
    public static final class drawable {
        public static final int notification_action_background = 2130837534;
        public static final int notification_bg = 2130837535;
        public static final int notification_bg_low = 2130837536;
        public static final int notification_bg_low_normal = 2130837537;
        public static final int notification_bg_low_pressed = 2130837538;
        public static final int notification_bg_normal = 2130837539;
        public static final int notification_bg_normal_pressed = 2130837540;
        public static final int notification_icon_background = 2130837541;
        public static final int notification_template_icon_bg = 2130837545;
        public static final int notification_template_icon_low_bg = 2130837546;
        public static final int notification_tile_bg = 2130837542;
        public static final int notify_panel_notification_icon_bg = 2130837543;
    }
    
    public static final class id {
        public static final int action_container = 2131361870;
        public static final int action_divider = 2131361877;
        public static final int action_image = 2131361871;
        public static final int action_text = 2131361872;
        public static final int actions = 2131361887;
        public static final int async = 2131361797;
        public static final int blocking = 2131361798;
        public static final int chronometer = 2131361882;
        public static final int forever = 2131361799;
        public static final int icon = 2131361884;
        public static final int icon_group = 2131361888;
        public static final int info = 2131361883;
        public static final int italic = 2131361800;
        public static final int line1 = 2131361792;
        public static final int line3 = 2131361793;
        public static final int normal = 2131361801;
        public static final int notification_background = 2131361885;
        public static final int notification_main_column = 2131361879;
        public static final int notification_main_column_container = 2131361878;
        public static final int right_icon = 2131361886;
        public static final int right_side = 2131361880;
        public static final int text = 2131361794;
        public static final int text2 = 2131361795;
        public static final int time = 2131361881;
        public static final int title = 2131361796;
    }
    
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427330;
    }
    
    public static final class layout {
        public static final int notification_action = 2130903055;
        public static final int notification_action_tombstone = 2130903056;
        public static final int notification_template_custom_big = 2130903063;
        public static final int notification_template_icon_group = 2130903064;
        public static final int notification_template_part_chronometer = 2130903068;
        public static final int notification_template_part_time = 2130903069;
    }
    
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131034137;
    }
    
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131230721;
        public static final int TextAppearance_Compat_Notification_Info = 2131230722;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131230731;
        public static final int TextAppearance_Compat_Notification_Time = 2131230725;
        public static final int TextAppearance_Compat_Notification_Title = 2131230727;
        public static final int Widget_Compat_NotificationActionContainer = 2131230729;
        public static final int Widget_Compat_NotificationActionText = 2131230730;
    }
    
    public static final class styleable {
        public static final int[] FontFamily;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        
        static {
            FontFamily = new int[] { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976 };
            FontFamilyFont = new int[] { 2130771977, 2130771978, 2130771979 };
        }
    }
}
