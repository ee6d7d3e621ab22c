/*
 * Holds a fixed table of named int constants, one per drawable name, that other code reads as
 * static fields; there are no methods, no changing state and no call order to respect. Every value
 * is a compile-time constant, and from the first declaration to the last the numbers rise
 * strictly, so no two names share a value. The numbers are not contiguous: several runs break off
 * and resume higher up, so code should refer to the names rather than reach one value from another
 * by adding an offset.
 */
package com.qmuiteam.qmui.arch;

/**
 * Being final, with a private constructor, the type can be neither subclassed nor instantiated and
 * serves only as a namespace for its static fields. Each field is a static final int with a
 * constant initializer, which makes it a constant variable in Java: code that reads one gets the
 * number copied into its own class, may use it as a switch case label, and keeps the old number
 * after a value here changes until that code is rebuilt as well.
 */
public final class R$drawable {
    /**
     * The first run counts up by one from here without a break through
     * abc_spinner_textfield_background_material, 63 names in all; for example
     * abc_btn_borderless_material, two entries down, is this value plus 2, that is 0x7f070008.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    /**
     * The numbering resumes after a gap of two: the entry above ends at 0x7f070044 and this one is
     * 0x7f070047, so 0x7f070045 and 0x7f070046 carry no name in this table.
     */
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    /**
     * Gap of three values: the entry above is 0x7f07004b, so 0x7f07004c through 0x7f07004e are not
     * named here; from this line the run climbs by one through avd_show_password at 0x7f070056.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    public static final int abc_vector_test = 0x7f070054;
    public static final int avd_hide_password = 0x7f070055;
    public static final int avd_show_password = 0x7f070056;
    /**
     * Jump of fifteen values: avd_show_password ends at 0x7f070056 and this entry starts at
     * 0x7f070066, leaving 0x7f070057 through 0x7f070065 unnamed.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070066;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070067;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070068;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070069;
    /**
     * Gap of two: 0x7f07006a and 0x7f07006b sit between the entry above and this one without a
     * name.
     */
    public static final int btn_radio_off_mtrl = 0x7f07006c;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006d;
    public static final int btn_radio_on_mtrl = 0x7f07006e;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006f;
    /**
     * Gap of two again, 0x7f070070 and 0x7f070071; from here five consecutive values run through
     * design_snackbar_background at 0x7f070076.
     */
    public static final int design_fab_background = 0x7f070072;
    public static final int design_ic_visibility = 0x7f070073;
    public static final int design_ic_visibility_off = 0x7f070074;
    public static final int design_password_eye = 0x7f070075;
    public static final int design_snackbar_background = 0x7f070076;
    /**
     * Largest jump in the table: from 0x7f070076 to 0x7f0700ce, so 87 values in between have no
     * name here; this run holds four entries, ending at 0x7f0700d1.
     */
    public static final int ic_mtrl_checked_circle = 0x7f0700ce;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700cf;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700d0;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700d1;
    /**
     * Second-largest jump: 0x7f0700d1 to 0x7f070119 skips 71 values; six consecutive entries
     * follow, ending at mtrl_ic_error, 0x7f07011e.
     */
    public static final int mtrl_dialog_background = 0x7f070119;
    public static final int mtrl_dropdown_arrow = 0x7f07011a;
    public static final int mtrl_ic_arrow_drop_down = 0x7f07011b;
    public static final int mtrl_ic_arrow_drop_up = 0x7f07011c;
    public static final int mtrl_ic_cancel = 0x7f07011d;
    public static final int mtrl_ic_error = 0x7f07011e;
    /**
     * Only 0x7f07011f is skipped before this entry; from here the values run without a break
     * through qmui_tips_point at 0x7f070150, 49 consecutive entries.
     */
    public static final int mtrl_popupmenu_background = 0x7f070120;
    public static final int mtrl_popupmenu_background_dark = 0x7f070121;
    public static final int mtrl_tabs_default_indicator = 0x7f070122;
    public static final int navigation_empty_icon = 0x7f070123;
    public static final int notification_action_background = 0x7f070124;
    public static final int notification_bg = 0x7f070125;
    public static final int notification_bg_low = 0x7f070126;
    public static final int notification_bg_low_normal = 0x7f070127;
    public static final int notification_bg_low_pressed = 0x7f070128;
    public static final int notification_bg_normal = 0x7f070129;
    public static final int notification_bg_normal_pressed = 0x7f07012a;
    public static final int notification_icon_background = 0x7f07012b;
    public static final int notification_template_icon_bg = 0x7f07012c;
    public static final int notification_template_icon_low_bg = 0x7f07012d;
    public static final int notification_tile_bg = 0x7f07012e;
    public static final int notify_panel_notification_icon_bg = 0x7f07012f;
    /**
     * The names sharing the qmui_ prefix occupy 0x7f070130 through 0x7f070150, 33 consecutive
     * values, and all sit inside the unbroken run that began at mtrl_popupmenu_background.
     */
    public static final int qmui_divider = 0x7f070130;
    public static final int qmui_divider_bottom_bitmap = 0x7f070131;
    public static final int qmui_divider_top_bitmap = 0x7f070132;
    public static final int qmui_icon_checkbox_checked = 0x7f070133;
    public static final int qmui_icon_checkbox_normal = 0x7f070134;
    public static final int qmui_icon_checkmark = 0x7f070135;
    public static final int qmui_icon_chevron = 0x7f070136;
    public static final int qmui_icon_notify_done = 0x7f070137;
    public static final int qmui_icon_notify_error = 0x7f070138;
    public static final int qmui_icon_notify_info = 0x7f070139;
    public static final int qmui_icon_popup_close = 0x7f07013a;
    public static final int qmui_icon_popup_close_with_bg = 0x7f07013b;
    public static final int qmui_icon_pull_down = 0x7f07013c;
    public static final int qmui_icon_quick_action_more_arrow_left = 0x7f07013d;
    public static final int qmui_icon_quick_action_more_arrow_right = 0x7f07013e;
    public static final int qmui_icon_scroll_bar = 0x7f07013f;
    public static final int qmui_icon_switch_checked = 0x7f070140;
    public static final int qmui_icon_switch_normal = 0x7f070141;
    public static final int qmui_icon_tip_new = 0x7f070142;
    public static final int qmui_icon_topbar_back = 0x7f070143;
    public static final int qmui_popup_arrow_down = 0x7f070144;
    public static final int qmui_popup_bg = 0x7f070145;
    public static final int qmui_s_checkbox = 0x7f070146;
    public static final int qmui_s_icon_switch = 0x7f070147;
    public static final int qmui_s_list_item_bg_1 = 0x7f070148;
    public static final int qmui_s_list_item_bg_2 = 0x7f070149;
    public static final int qmui_s_switch_thumb = 0x7f07014a;
    public static final int qmui_s_switch_track = 0x7f07014b;
    public static final int qmui_switch_thumb = 0x7f07014c;
    public static final int qmui_switch_thumb_checked = 0x7f07014d;
    public static final int qmui_switch_track = 0x7f07014e;
    public static final int qmui_switch_track_checked = 0x7f07014f;
    public static final int qmui_tips_point = 0x7f070150;
    /**
     * Gap of two, 0x7f070151 and 0x7f070152; the four entries from here to shadow_top are
     * consecutive.
     */
    public static final int shadow_bottom = 0x7f070153;
    public static final int shadow_left = 0x7f070154;
    public static final int shadow_right = 0x7f070155;
    public static final int shadow_top = 0x7f070156;
    /**
     * Jump of thirteen values: shadow_top ends at 0x7f070156 and this entry is 0x7f070164, leaving
     * 0x7f070157 through 0x7f070163 without a name here.
     */
    public static final int test_custom_background = 0x7f070164;
    public static final int tooltip_frame_dark = 0x7f070165;
    /**
     * Highest value in the table; with the lowest at 0x7f070006 the range spans 353 numbers, of
     * which the 155 names declared here use fewer than half, the other 198 falling in the gaps
     * noted above.
     */
    public static final int tooltip_frame_light = 0x7f070166;

    /**
     * Private, so no code outside the class can create an instance; every field is static, and
     * reading one never needs an object.
     */
    private R$drawable() {
    }
}
