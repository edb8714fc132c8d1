package com.tencent.qcloud.tuikit.tuiofficialaccountplugin;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int official_create_button_bg = 0x7f060241;

    public static final int official_message_bg = 0x7f06024b;

    public static final int official_message_text = 0x7f06024c;

    public static final int official_card_bg = 0x7f060240;

    public static final int official_tab_bar_bg = 0x7f060251;

    public static final int official_text_primary = 0x7f060252;

    public static final int official_text_tertiary = 0x7f060254;

    public static final int official_text_secondary = 0x7f060253;

    public static final int official_follow_bg = 0x7f060243;

    public static final int official_following_bg = 0x7f060245;

    public static final int official_following_text = 0x7f060246;

    public static final int auth_accent = 0x7f06001d;

    public static final int auth_bg_0 = 0x7f060020;

    public static final int auth_bg_1 = 0x7f060021;

    public static final int auth_bg_2 = 0x7f060022;

    public static final int auth_bg_3 = 0x7f060023;

    public static final int auth_grad_center = 0x7f060027;

    public static final int auth_grad_end = 0x7f060028;

    public static final int auth_grad_start = 0x7f060029;

    public static final int auth_line = 0x7f06002b;

    public static final int auth_txt_1 = 0x7f06002c;

    public static final int auth_txt_2 = 0x7f06002d;

    public static final int auth_txt_3 = 0x7f06002e;

    public static final int color_config_btn_type = 0x7f0600c0;

    public static final int official_divider_color = 0x7f060242;

    public static final int official_link_color = 0x7f06024a;

    public static final int official_subtitle_color = 0x7f060250;

    public static final int official_reply_quote_text_color_other = 0x7f06024e;

    public static final int official_reply_quote_text_color_self = 0x7f06024f;

    public static final int official_follow_text = 0x7f060244;

    public static final int official_green = 0x7f060247;

    public static final int official_hairline = 0x7f060248;

    public static final int official_intro_bg = 0x7f060249;

    public static final int official_red = 0x7f06024d;
  }

  public static final class drawable {
    private drawable() {}

    public static final int official_account_follow_icon = 0x7f0803a0;

    public static final int official_account_follow_bg = 0x7f08039f;

    public static final int official_account_download_button_bg = 0x7f08039e;

    public static final int official_account_ic_message = 0x7f0803a3;

    public static final int official_account_following_icon = 0x7f0803a1;

    public static final int ic_official_search = 0x7f0802dd;

    public static final int official_account_default_avatar = 0x7f08039d;

    public static final int bg_config_btn_item = 0x7f08007e;

    public static final int contact_back_btn_bg = 0x7f0801ab;

    public static final int contact_ic_back = 0x7f0801c6;

    public static final int contact_primary_btn_bg = 0x7f0801dc;

    public static final int contact_edit_input_bg = 0x7f0801bb;

    public static final int contact_edit_card_bg = 0x7f0801b8;

    public static final int selector_config_btn_type = 0x7f0803cd;

    public static final int group_icon = 0x7f080291;

    public static final int contact_upload_avatar_bg = 0x7f0801e5;

    public static final int bg_new_contact_item_top = 0x7f080098;

    public static final int bg_new_contact_item_bottom = 0x7f080095;

    public static final int bg_new_contact_item_middle = 0x7f080096;

    public static final int bg_new_contact_item_single = 0x7f080097;

    public static final int contact_chat_extension_title_bar_more_menu_light = 0x7f0801b1;

    public static final int shape_input = 0x7f0803d7;

    public static final int official_account_image_top_rounded = 0x7f0803a6;

    public static final int official_account_image_close_bg = 0x7f0803a5;

    public static final int official_account_message_bg = 0x7f0803a7;

    public static final int official_account_ic_arrow_left = 0x7f0803a2;

    public static final int shape_introduction_bg = 0x7f0803d8;

    public static final int shape_search = 0x7f0803da;

    public static final int official_search_bar_bg = 0x7f0803a8;

    public static final int add_icon = 0x7f08005a;

    public static final int edit_icon = 0x7f080270;

    public static final int search_icon = 0x7f0803c4;
  }

  public static final class id {
    private id() {}

    public static final int title_bar = 0x7f0a05ef;

    public static final int imgv_delete = 0x7f0a02f6;

    public static final int tv_name = 0x7f0a0662;

    public static final int download_button = 0x7f0a01a1;

    public static final int loading_progress = 0x7f0a0379;

    public static final int iv_official_account_image = 0x7f0a032e;

    public static final int etContent = 0x7f0a01d1;

    public static final int etDesc = 0x7f0a01d3;

    public static final int etId = 0x7f0a01d4;

    public static final int etName = 0x7f0a01d5;

    public static final int iv_avatar = 0x7f0a0323;

    public static final int btn_submit = 0x7f0a00b8;

    public static final int tv_description = 0x7f0a064a;

    public static final int editContent1 = 0x7f0a01ae;

    public static final int editContent3 = 0x7f0a01b0;

    public static final int editName1 = 0x7f0a01b1;

    public static final int tvTypeLink3 = 0x7f0a063c;

    public static final int tvTypeUser1 = 0x7f0a063d;

    public static final int cv_follow = 0x7f0a0173;

    public static final int main = 0x7f0a0380;

    public static final int line = 0x7f0a0353;

    public static final int tvPickImage = 0x7f0a062f;

    public static final int tvConfig = 0x7f0a0617;

    public static final int tv_follow = 0x7f0a0651;

    public static final int back_btn = 0x7f0a007c;

    public static final int clImageHint = 0x7f0a00fa;

    public static final int editName3 = 0x7f0a01b3;

    public static final int ivImage = 0x7f0a031e;

    public static final int tvImageHint = 0x7f0a0623;

    public static final int tvTypeLink1 = 0x7f0a063a;

    public static final int editName2 = 0x7f0a01b2;

    public static final int btn_cancel = 0x7f0a00a2;

    public static final int btn_follow = 0x7f0a00aa;

    public static final int contact_item_layout = 0x7f0a0121;

    public static final int status_bar_view = 0x7f0a0590;

    public static final int tv_introduction = 0x7f0a065d;

    public static final int editContent2 = 0x7f0a01af;

    public static final int upload_avatar_btn = 0x7f0a0687;

    public static final int Tag_set_top = 0x7f0a0012;

    public static final int Tag_delete = 0x7f0a0010;

    public static final int recycler_view = 0x7f0a04e1;

    public static final int Tag_subscriber_num = 0x7f0a0013;

    public static final int search_edit = 0x7f0a0528;

    public static final int tv_official_account_content = 0x7f0a0666;

    public static final int Tag_edit = 0x7f0a0011;

    public static final int tv_fans = 0x7f0a0650;

    public static final int ivPhoto = 0x7f0a031f;

    public static final int not_found_tip = 0x7f0a044b;

    public static final int tv_submit = 0x7f0a0674;

    public static final int tv_id = 0x7f0a0659;

    public static final int Tag_clear = 0x7f0a000f;

    public static final int tvTypeUser2 = 0x7f0a063e;

    public static final int tvTypeUser3 = 0x7f0a063f;

    public static final int tvRemoveImage = 0x7f0a0634;

    public static final int tvTypeLink2 = 0x7f0a063b;

    public static final int bg = 0x7f0a0088;

    public static final int llSubscriberAction = 0x7f0a036f;

    public static final int photo_view = 0x7f0a04a3;

    public static final int llOwnerAction = 0x7f0a036a;

    public static final int tv_section_title = 0x7f0a0669;

    public static final int llSubscriberNum = 0x7f0a0370;

    public static final int Tag_1 = 0x7f0a000e;

    public static final int menu_search_channel = 0x7f0a03b5;

    public static final int menu_create_channel = 0x7f0a03b0;

    public static final int menu_my_channel = 0x7f0a03b3;

    public static final int search_button = 0x7f0a0526;

    public static final int official_account_list_title_bar = 0x7f0a0455;

    public static final int official_account_title_bar = 0x7f0a0456;
  }

  public static final class style {
    private style() {}

    public static final int TUIOfficialAccountLivelyTheme = 0x7f12015c;

    public static final int TUIOfficialAccountLightTheme = 0x7f12015b;

    public static final int TUIOfficialAccountSeriousTheme = 0x7f12015d;
  }

  public static final class string {
    private string() {}

    public static final int official_account_official_channel = 0x7f1104ca;

    public static final int official_account_my_followings = 0x7f1104c9;

    public static final int official_account_download_success = 0x7f1104c1;

    public static final int official_account_share = 0x7f1104cb;

    public static final int official_account_load_official_account_info_failed = 0x7f1104c5;

    public static final int official_account_my_creations = 0x7f1104c8;

    public static final int official_account_share_official_account_text = 0x7f1104cc;

    public static final int official_account_following = 0x7f1104c4;

    public static final int official_account_download = 0x7f1104c0;

    public static final int official_account_follow = 0x7f1104c3;

    public static final int official_account_find_official_channels = 0x7f1104c2;

    public static final int official_account__no_storage_permission = 0x7f1104be;

    public static final int official_account_message = 0x7f1104c6;

    public static final int official_account_message_text = 0x7f1104c7;

    public static final int official_account_channel_fans_count = 0x7f1104bf;
  }

  public static final class attr {
    private attr() {}

    public static final int official_reply_quote_text_color_self = 0x7f0403ee;

    public static final int official_reply_quote_text_color_other = 0x7f0403ed;
  }

  public static final class layout {
    private layout() {}

    public static final int create_official_account_activity = 0x7f0d00f0;

    public static final int official_account_item = 0x7f0d0218;

    public static final int activity_official_account_list = 0x7f0d0035;

    public static final int search_official_account_activity = 0x7f0d0239;

    public static final int activity_official_account_info = 0x7f0d0034;

    public static final int official_account_recommendation_item = 0x7f0d021b;

    public static final int dialog_config_button_layout = 0x7f0d0114;

    public static final int my_official_account_activity = 0x7f0d0206;

    public static final int official_account_section_header = 0x7f0d021c;

    public static final int official_account_activity_image_browse = 0x7f0d0217;

    public static final int official_account_menu_pop_layout = 0x7f0d0219;

    public static final int official_account_message_adapter_content = 0x7f0d021a;

    public static final int official_account_send_noticeactivity = 0x7f0d021d;
  }
}
