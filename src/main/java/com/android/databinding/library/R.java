package com.android.databinding.library;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 0x7f030091;
    public static final int fontProviderAuthority = 0x7f030093;
    public static final int fontProviderCerts = 0x7f030094;
    public static final int fontProviderFetchStrategy = 0x7f030095;
    public static final int fontProviderFetchTimeout = 0x7f030096;
    public static final int fontProviderPackage = 0x7f030097;
    public static final int fontProviderQuery = 0x7f030098;
    public static final int fontStyle = 0x7f030099;
    public static final int fontWeight = 0x7f03009b;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f050000;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 0x7f060041;
    public static final int notification_icon_bg_color = 0x7f060042;
    public static final int ripple_material_light = 0x7f06004c;
    public static final int secondary_text_default_material_light = 0x7f06004e;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 0x7f07005b;
    public static final int compat_button_inset_vertical_material = 0x7f07005c;
    public static final int compat_button_padding_horizontal_material = 0x7f07005d;
    public static final int compat_button_padding_vertical_material = 0x7f07005e;
    public static final int compat_control_corner_material = 0x7f07005f;
    public static final int notification_action_icon_size = 0x7f07006d;
    public static final int notification_action_text_size = 0x7f07006e;
    public static final int notification_big_circle_margin = 0x7f07006f;
    public static final int notification_content_margin_start = 0x7f070070;
    public static final int notification_large_icon_height = 0x7f070071;
    public static final int notification_large_icon_width = 0x7f070072;
    public static final int notification_main_column_padding_top = 0x7f070073;
    public static final int notification_media_narrow_margin = 0x7f070074;
    public static final int notification_right_icon_size = 0x7f070075;
    public static final int notification_right_side_padding_top = 0x7f070076;
    public static final int notification_small_icon_background_padding = 0x7f070077;
    public static final int notification_small_icon_size_as_large = 0x7f070078;
    public static final int notification_subtext_size = 0x7f070079;
    public static final int notification_top_pad = 0x7f07007a;
    public static final int notification_top_pad_large_text = 0x7f07007b;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 0x7f08007b;
    public static final int notification_bg = 0x7f08007c;
    public static final int notification_bg_low = 0x7f08007d;
    public static final int notification_bg_low_normal = 0x7f08007e;
    public static final int notification_bg_low_pressed = 0x7f08007f;
    public static final int notification_bg_normal = 0x7f080080;
    public static final int notification_bg_normal_pressed = 0x7f080081;
    public static final int notification_icon_background = 0x7f080082;
    public static final int notification_template_icon_bg = 0x7f080083;
    public static final int notification_template_icon_low_bg = 0x7f080084;
    public static final int notification_tile_bg = 0x7f080085;
    public static final int notify_panel_notification_icon_bg = 0x7f080086;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 0x7f09000d;
    public static final int action_divider = 0x7f09000f;
    public static final int action_image = 0x7f090010;
    public static final int action_text = 0x7f090016;
    public static final int actions = 0x7f090018;
    public static final int async = 0x7f090022;
    public static final int blocking = 0x7f090025;
    public static final int chronometer = 0x7f090030;
    public static final int forever = 0x7f09004e;
    public static final int icon = 0x7f090065;
    public static final int icon_group = 0x7f090066;
    public static final int info = 0x7f09006b;
    public static final int italic = 0x7f09006d;
    public static final int line1 = 0x7f09007e;
    public static final int line3 = 0x7f09007f;
    public static final int normal = 0x7f09008e;
    public static final int notification_background = 0x7f09008f;
    public static final int notification_main_column = 0x7f090090;
    public static final int notification_main_column_container = 0x7f090091;
    public static final int right_icon = 0x7f0900a9;
    public static final int right_side = 0x7f0900aa;
    public static final int text = 0x7f0900d2;
    public static final int text2 = 0x7f0900d3;
    public static final int time = 0x7f0900d9;
    public static final int title = 0x7f0900da;

    public static final int dataBinding = 0x7f090039;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 0x7f0a0004;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 0x7f0b0041;

    public static final int notification_action_tombstone = 0x7f0b0042;

    public static final int notification_template_custom_big = 0x7f0b0043;

    public static final int notification_template_icon_group = 0x7f0b0044;

    public static final int notification_template_part_chronometer = 0x7f0b0045;

    public static final int notification_template_part_time = 0x7f0b0046;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 0x7f0c006b;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 0x7f0d00f0;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f0d00f1;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d00f2;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f0d00f3;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f0d00f4;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f0d015c;

    public static final int Widget_Compat_NotificationActionText = 0x7f0d015d;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = { 0x7f030093, 0x7f030094, 0x7f030095, 0x7f030096, 0x7f030097, 0x7f030098 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = { 0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f030091, 0x7f030099, 0x7f03009a, 0x7f03009b, 0x7f030153 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
  }
}
