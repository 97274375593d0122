/*
 * Maps drawable names to fixed int identifiers, as static final int fields in a final class with
 * no methods or mutable state. Most fields have hex literal initializers, which makes them
 * constant expressions that javac copies into every class that uses them. Four are blank finals
 * that the static block at the end fills in, so they are read from this class at runtime. Values
 * rise in declaration order, with gaps between groups. The four late-assigned values fill holes in
 * the mr_ block, and several frame series are laid out so each frame equals its series base plus a
 * fixed step times its index.
 */
package app.res.drawable;

/**
 * Holds constants only and is final, so it cannot be subclassed; every field is reached statically
 * as DrawableIds.name, and no field's value depends on another's.
 */
public final class DrawableIds
{

    /**
     * From here through abc_vector_test the values form one unbroken run, each one more than the
     * previous. These are constant expressions, so a class that reads one gets the number compiled
     * into its own class file, and renumbering here does not reach it until that class is
     * recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha            = 0x7f080007;
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    public static final int abc_btn_borderless_material             = 0x7f080009;
    public static final int abc_btn_check_material                  = 0x7f08000a;
    public static final int abc_btn_check_material_anim             = 0x7f08000b;
    /**
     * The numeric suffixes do not spread these ids apart: _000 and _015 are adjacent at 0x7f08000c
     * and 0x7f08000d, and the radio and switch pairs below follow the same pattern.
     */
    public static final int abc_btn_check_to_on_mtrl_000            = 0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015            = 0x7f08000d;
    public static final int abc_btn_colored_material                = 0x7f08000e;
    public static final int abc_btn_default_mtrl_shape              = 0x7f08000f;
    /**
     * The radio entries mirror the check entries in the same order (base, anim, and the two to_on
     * ids), each six values higher; abc_btn_check_material is 0x7f08000a and
     * abc_btn_radio_material is 0x7f08000a + 6 = 0x7f080010.
     */
    public static final int abc_btn_radio_material                  = 0x7f080010;
    public static final int abc_btn_radio_material_anim             = 0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_000            = 0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015            = 0x7f080013;
    /**
     * Like the check and radio to_on pairs, the two switch ids sit next to each other at
     * 0x7f080014 and 0x7f080015, whatever their suffix digits.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001         = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012         = 0x7f080015;
    public static final int abc_cab_background_internal_bg          = 0x7f080016;
    public static final int abc_cab_background_top_material         = 0x7f080017;
    public static final int abc_cab_background_top_mtrl_alpha       = 0x7f080018;
    public static final int abc_control_background_material         = 0x7f080019;
    public static final int abc_dialog_material_background          = 0x7f08001a;
    public static final int abc_edit_text_material                  = 0x7f08001b;
    public static final int abc_ic_ab_back_material                 = 0x7f08001c;
    public static final int abc_ic_arrow_drop_right_black_24dp      = 0x7f08001d;
    public static final int abc_ic_clear_material                   = 0x7f08001e;
    public static final int abc_ic_commit_search_api_mtrl_alpha     = 0x7f08001f;
    public static final int abc_ic_go_search_api_material           = 0x7f080020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha          = 0x7f080021;
    public static final int abc_ic_menu_cut_mtrl_alpha              = 0x7f080022;
    public static final int abc_ic_menu_overflow_material           = 0x7f080023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha         = 0x7f080024;
    public static final int abc_ic_menu_selectall_mtrl_alpha        = 0x7f080025;
    public static final int abc_ic_menu_share_mtrl_alpha            = 0x7f080026;
    public static final int abc_ic_search_api_material              = 0x7f080027;
    public static final int abc_ic_star_black_16dp                  = 0x7f080028;
    public static final int abc_ic_star_black_36dp                  = 0x7f080029;
    public static final int abc_ic_star_black_48dp                  = 0x7f08002a;
    public static final int abc_ic_star_half_black_16dp             = 0x7f08002b;
    public static final int abc_ic_star_half_black_36dp             = 0x7f08002c;
    public static final int abc_ic_star_half_black_48dp             = 0x7f08002d;
    public static final int abc_ic_voice_search_api_material        = 0x7f08002e;
    public static final int abc_item_background_holo_dark           = 0x7f08002f;
    public static final int abc_item_background_holo_light          = 0x7f080030;
    public static final int abc_list_divider_material               = 0x7f080031;
    public static final int abc_list_divider_mtrl_alpha             = 0x7f080032;
    public static final int abc_list_focused_holo                   = 0x7f080033;
    public static final int abc_list_longpressed_holo               = 0x7f080034;
    public static final int abc_list_pressed_holo_dark              = 0x7f080035;
    public static final int abc_list_pressed_holo_light             = 0x7f080036;
    public static final int abc_list_selector_background_transition_holo_dark       = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light      = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark    = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_light   = 0x7f08003a;
    public static final int abc_list_selector_holo_dark             = 0x7f08003b;
    public static final int abc_list_selector_holo_light            = 0x7f08003c;
    public static final int abc_menu_hardkey_panel_mtrl_mult        = 0x7f08003d;
    public static final int abc_popup_background_mtrl_mult          = 0x7f08003e;
    public static final int abc_ratingbar_indicator_material        = 0x7f08003f;
    public static final int abc_ratingbar_material                  = 0x7f080040;
    public static final int abc_ratingbar_small_material            = 0x7f080041;
    public static final int abc_scrubber_control_off_mtrl_alpha     = 0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000        = 0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005        = 0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha         = 0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha           = 0x7f080046;
    public static final int abc_seekbar_thumb_material              = 0x7f080047;
    public static final int abc_seekbar_tick_mark_material          = 0x7f080048;
    public static final int abc_seekbar_track_material              = 0x7f080049;

    /**
     * The run carries on directly from abc_seekbar_track_material at 0x7f080049, so the blank line
     * above does not mark a jump in value.
     */
    public static final int abc_spinner_mtrl_am_alpha                   = 0x7f08004a;
    public static final int abc_spinner_textfield_background_material   = 0x7f08004b;
    public static final int abc_switch_thumb_material                   = 0x7f08004c;
    public static final int abc_switch_track_mtrl_alpha                 = 0x7f08004d;
    public static final int abc_tab_indicator_material                  = 0x7f08004e;
    public static final int abc_tab_indicator_mtrl_alpha                = 0x7f08004f;
    public static final int abc_text_cursor_material                    = 0x7f080050;
    public static final int abc_text_select_handle_left_mtrl_dark       = 0x7f080051;
    public static final int abc_text_select_handle_left_mtrl_light      = 0x7f080052;
    public static final int abc_text_select_handle_middle_mtrl_dark     = 0x7f080053;
    public static final int abc_text_select_handle_middle_mtrl_light    = 0x7f080054;
    public static final int abc_text_select_handle_right_mtrl_dark      = 0x7f080055;
    public static final int abc_text_select_handle_right_mtrl_light     = 0x7f080056;
    public static final int abc_textfield_activated_mtrl_alpha          = 0x7f080057;
    public static final int abc_textfield_default_mtrl_alpha            = 0x7f080058;
    public static final int abc_textfield_search_activated_mtrl_alpha   = 0x7f080059;
    public static final int abc_textfield_search_default_mtrl_alpha     = 0x7f08005a;
    public static final int abc_textfield_search_material               = 0x7f08005b;
    /**
     * Last value of the unbroken abc_ run, at 0x7f08005c. The next declared value is 0x7f08007e,
     * so the 33 values from 0x7f08005d to 0x7f08007d belong to no field in this class.
     */
    public static final int abc_vector_test                             = 0x7f08005c;

    /**
     * The four checkbox ids are consecutive from 0x7f08007e to 0x7f080081, in the order: checked
     * state, animation out of it, unchecked state, animation back. The radio group below skips to
     * 0x7f080088, so the two groups are not contiguous.
     */
    public static final int btn_checkbox_checked_mtrl                           = 0x7f08007e;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation    = 0x7f08007f;
    public static final int btn_checkbox_unchecked_mtrl                         = 0x7f080080;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation    = 0x7f080081;
    /**
     * Radio ids use the checkbox layout (off state, off-to-on animation, on state, on-to-off
     * animation), each ten above its checkbox counterpart; btn_radio_off_mtrl is 0x7f08007e + 10 =
     * 0x7f080088.
     */
    public static final int btn_radio_off_mtrl                                  = 0x7f080088;
    public static final int btn_radio_off_to_on_mtrl_animation                  = 0x7f080089;
    public static final int btn_radio_on_mtrl                                   = 0x7f08008a;
    public static final int btn_radio_on_to_off_mtrl_animation                  = 0x7f08008b;

    /**
     * The ic_ ids here are sparse. The audiotrack dark and light ids are adjacent, then
     * ic_checked_checkbox jumps to 0x7f0800ee and the dialog close pair to 0x7f0800f5 and
     * 0x7f0800f6.
     */
    public static final int ic_audiotrack_dark          = 0x7f0800e9;
    public static final int ic_audiotrack_light         = 0x7f0800ea;
    public static final int ic_checked_checkbox         = 0x7f0800ee;
    public static final int ic_dialog_close_dark        = 0x7f0800f5;
    public static final int ic_dialog_close_light       = 0x7f0800f6;

    /**
     * The sixteen collapse frames 00 to 15 are consecutive from 0x7f080100, so frame n is
     * 0x7f080100 + n. Frame 10 is 0x7f080100 + 0xa = 0x7f08010a, which matches
     * ic_group_collapse_10. Inserting or removing a frame would break that relation for every
     * later frame.
     */
    public static final int ic_group_collapse_00    = 0x7f080100;
    public static final int ic_group_collapse_01    = 0x7f080101;
    public static final int ic_group_collapse_02    = 0x7f080102;
    public static final int ic_group_collapse_03    = 0x7f080103;
    public static final int ic_group_collapse_04    = 0x7f080104;
    public static final int ic_group_collapse_05    = 0x7f080105;
    public static final int ic_group_collapse_06    = 0x7f080106;
    public static final int ic_group_collapse_07    = 0x7f080107;
    public static final int ic_group_collapse_08    = 0x7f080108;
    public static final int ic_group_collapse_09    = 0x7f080109;
    public static final int ic_group_collapse_10    = 0x7f08010a;
    public static final int ic_group_collapse_11    = 0x7f08010b;
    public static final int ic_group_collapse_12    = 0x7f08010c;
    public static final int ic_group_collapse_13    = 0x7f08010d;
    public static final int ic_group_collapse_14    = 0x7f08010e;
    public static final int ic_group_collapse_15    = 0x7f08010f;

    /**
     * The expand frames start right after collapse_15 at 0x7f08010f, so expand frame n is
     * 0x7f080110 + n, ending at 0x7f08011f for frame 15. Collapse frame n plus 16 gives expand
     * frame n; for example 0x7f080103 + 0x10 = 0x7f080113 for frame 3.
     */
    public static final int ic_group_expand_00  = 0x7f080110;
    public static final int ic_group_expand_01  = 0x7f080111;
    public static final int ic_group_expand_02  = 0x7f080112;
    public static final int ic_group_expand_03  = 0x7f080113;
    public static final int ic_group_expand_04  = 0x7f080114;
    public static final int ic_group_expand_05  = 0x7f080115;
    public static final int ic_group_expand_06  = 0x7f080116;
    public static final int ic_group_expand_07  = 0x7f080117;
    public static final int ic_group_expand_08  = 0x7f080118;
    public static final int ic_group_expand_09  = 0x7f080119;
    public static final int ic_group_expand_10  = 0x7f08011a;
    public static final int ic_group_expand_11  = 0x7f08011b;
    public static final int ic_group_expand_12  = 0x7f08011c;
    public static final int ic_group_expand_13  = 0x7f08011d;
    public static final int ic_group_expand_14  = 0x7f08011e;
    public static final int ic_group_expand_15  = 0x7f08011f;

    /**
     * Pause, play and stop each have a dark id followed directly by its light id. Together they
     * fill 0x7f08012c to 0x7f080131 without gaps, so each light id is its dark id plus one.
     */
    public static final int ic_media_pause_dark     = 0x7f08012c;
    public static final int ic_media_pause_light    = 0x7f08012d;
    public static final int ic_media_play_dark      = 0x7f08012e;
    public static final int ic_media_play_light     = 0x7f08012f;
    public static final int ic_media_stop_dark      = 0x7f080130;
    public static final int ic_media_stop_light     = 0x7f080131;

    /**
     * There are thirty-one connected frames, 00 to 30, with dark and light interleaved: frame n
     * dark is 0x7f08013c + 2n and light is one more. Frame 5 dark is 0x7f08013c + 10 = 0x7f080146
     * and light is 0x7f080147, as declared below. Frame 30 dark is 0x7f08013c + 60 = 0x7f080178.
     */
    public static final int ic_mr_button_connected_00_dark  = 0x7f08013c;
    public static final int ic_mr_button_connected_00_light = 0x7f08013d;
    public static final int ic_mr_button_connected_01_dark  = 0x7f08013e;
    public static final int ic_mr_button_connected_01_light = 0x7f08013f;
    public static final int ic_mr_button_connected_02_dark  = 0x7f080140;
    public static final int ic_mr_button_connected_02_light = 0x7f080141;
    public static final int ic_mr_button_connected_03_dark  = 0x7f080142;
    public static final int ic_mr_button_connected_03_light = 0x7f080143;
    public static final int ic_mr_button_connected_04_dark  = 0x7f080144;
    public static final int ic_mr_button_connected_04_light = 0x7f080145;
    public static final int ic_mr_button_connected_05_dark  = 0x7f080146;
    public static final int ic_mr_button_connected_05_light = 0x7f080147;
    public static final int ic_mr_button_connected_06_dark  = 0x7f080148;
    public static final int ic_mr_button_connected_06_light = 0x7f080149;
    public static final int ic_mr_button_connected_07_dark  = 0x7f08014a;
    public static final int ic_mr_button_connected_07_light = 0x7f08014b;
    public static final int ic_mr_button_connected_08_dark  = 0x7f08014c;
    public static final int ic_mr_button_connected_08_light = 0x7f08014d;
    public static final int ic_mr_button_connected_09_dark  = 0x7f08014e;
    public static final int ic_mr_button_connected_09_light = 0x7f08014f;
    public static final int ic_mr_button_connected_10_dark  = 0x7f080150;
    public static final int ic_mr_button_connected_10_light = 0x7f080151;
    public static final int ic_mr_button_connected_11_dark  = 0x7f080152;
    public static final int ic_mr_button_connected_11_light = 0x7f080153;
    public static final int ic_mr_button_connected_12_dark  = 0x7f080154;
    public static final int ic_mr_button_connected_12_light = 0x7f080155;
    public static final int ic_mr_button_connected_13_dark  = 0x7f080156;
    public static final int ic_mr_button_connected_13_light = 0x7f080157;
    public static final int ic_mr_button_connected_14_dark  = 0x7f080158;
    public static final int ic_mr_button_connected_14_light = 0x7f080159;
    public static final int ic_mr_button_connected_15_dark  = 0x7f08015a;
    public static final int ic_mr_button_connected_15_light = 0x7f08015b;
    public static final int ic_mr_button_connected_16_dark  = 0x7f08015c;
    public static final int ic_mr_button_connected_16_light = 0x7f08015d;
    public static final int ic_mr_button_connected_17_dark  = 0x7f08015e;
    public static final int ic_mr_button_connected_17_light = 0x7f08015f;
    public static final int ic_mr_button_connected_18_dark  = 0x7f080160;
    public static final int ic_mr_button_connected_18_light = 0x7f080161;
    public static final int ic_mr_button_connected_19_dark  = 0x7f080162;
    public static final int ic_mr_button_connected_19_light = 0x7f080163;
    public static final int ic_mr_button_connected_20_dark  = 0x7f080164;
    public static final int ic_mr_button_connected_20_light = 0x7f080165;
    public static final int ic_mr_button_connected_21_dark  = 0x7f080166;
    public static final int ic_mr_button_connected_21_light = 0x7f080167;
    public static final int ic_mr_button_connected_22_dark  = 0x7f080168;
    public static final int ic_mr_button_connected_22_light = 0x7f080169;
    public static final int ic_mr_button_connected_23_dark  = 0x7f08016a;
    public static final int ic_mr_button_connected_23_light = 0x7f08016b;
    public static final int ic_mr_button_connected_24_dark  = 0x7f08016c;
    public static final int ic_mr_button_connected_24_light = 0x7f08016d;
    public static final int ic_mr_button_connected_25_dark  = 0x7f08016e;
    public static final int ic_mr_button_connected_25_light = 0x7f08016f;
    public static final int ic_mr_button_connected_26_dark  = 0x7f080170;
    public static final int ic_mr_button_connected_26_light = 0x7f080171;
    public static final int ic_mr_button_connected_27_dark  = 0x7f080172;
    public static final int ic_mr_button_connected_27_light = 0x7f080173;
    public static final int ic_mr_button_connected_28_dark  = 0x7f080174;
    public static final int ic_mr_button_connected_28_light = 0x7f080175;
    public static final int ic_mr_button_connected_29_dark  = 0x7f080176;
    public static final int ic_mr_button_connected_29_light = 0x7f080177;
    public static final int ic_mr_button_connected_30_dark  = 0x7f080178;
    /**
     * Last connected value, 0x7f080179. The connecting series begins at the very next value, so
     * the two series share one unbroken range of 124 ids.
     */
    public static final int ic_mr_button_connected_30_light = 0x7f080179;

    /**
     * Connecting frames use the same interleaved layout from base 0x7f08017a: frame n dark is
     * 0x7f08017a + 2n, and light is that plus one. Frame 12 dark is 0x7f08017a + 24 = 0x7f080192,
     * which matches the field below. Frame 30 light is 0x7f08017a + 61 = 0x7f0801b7.
     */
    public static final int ic_mr_button_connecting_00_dark  = 0x7f08017a;
    public static final int ic_mr_button_connecting_00_light = 0x7f08017b;
    public static final int ic_mr_button_connecting_01_dark  = 0x7f08017c;
    public static final int ic_mr_button_connecting_01_light = 0x7f08017d;
    public static final int ic_mr_button_connecting_02_dark  = 0x7f08017e;
    public static final int ic_mr_button_connecting_02_light = 0x7f08017f;
    public static final int ic_mr_button_connecting_03_dark  = 0x7f080180;
    public static final int ic_mr_button_connecting_03_light = 0x7f080181;
    public static final int ic_mr_button_connecting_04_dark  = 0x7f080182;
    public static final int ic_mr_button_connecting_04_light = 0x7f080183;
    public static final int ic_mr_button_connecting_05_dark  = 0x7f080184;
    public static final int ic_mr_button_connecting_05_light = 0x7f080185;
    public static final int ic_mr_button_connecting_06_dark  = 0x7f080186;
    public static final int ic_mr_button_connecting_06_light = 0x7f080187;
    public static final int ic_mr_button_connecting_07_dark  = 0x7f080188;
    public static final int ic_mr_button_connecting_07_light = 0x7f080189;
    public static final int ic_mr_button_connecting_08_dark  = 0x7f08018a;
    public static final int ic_mr_button_connecting_08_light = 0x7f08018b;
    public static final int ic_mr_button_connecting_09_dark  = 0x7f08018c;
    public static final int ic_mr_button_connecting_09_light = 0x7f08018d;
    public static final int ic_mr_button_connecting_10_dark  = 0x7f08018e;
    public static final int ic_mr_button_connecting_10_light = 0x7f08018f;
    public static final int ic_mr_button_connecting_11_dark  = 0x7f080190;
    public static final int ic_mr_button_connecting_11_light = 0x7f080191;
    public static final int ic_mr_button_connecting_12_dark  = 0x7f080192;
    public static final int ic_mr_button_connecting_12_light = 0x7f080193;
    public static final int ic_mr_button_connecting_13_dark  = 0x7f080194;
    public static final int ic_mr_button_connecting_13_light = 0x7f080195;
    public static final int ic_mr_button_connecting_14_dark  = 0x7f080196;
    public static final int ic_mr_button_connecting_14_light = 0x7f080197;
    public static final int ic_mr_button_connecting_15_dark  = 0x7f080198;
    public static final int ic_mr_button_connecting_15_light = 0x7f080199;
    public static final int ic_mr_button_connecting_16_dark  = 0x7f08019a;
    public static final int ic_mr_button_connecting_16_light = 0x7f08019b;
    public static final int ic_mr_button_connecting_17_dark  = 0x7f08019c;
    public static final int ic_mr_button_connecting_17_light = 0x7f08019d;
    public static final int ic_mr_button_connecting_18_dark  = 0x7f08019e;
    public static final int ic_mr_button_connecting_18_light = 0x7f08019f;
    public static final int ic_mr_button_connecting_19_dark  = 0x7f0801a0;
    public static final int ic_mr_button_connecting_19_light = 0x7f0801a1;
    public static final int ic_mr_button_connecting_20_dark  = 0x7f0801a2;
    public static final int ic_mr_button_connecting_20_light = 0x7f0801a3;
    public static final int ic_mr_button_connecting_21_dark  = 0x7f0801a4;
    public static final int ic_mr_button_connecting_21_light = 0x7f0801a5;
    public static final int ic_mr_button_connecting_22_dark  = 0x7f0801a6;
    public static final int ic_mr_button_connecting_22_light = 0x7f0801a7;
    public static final int ic_mr_button_connecting_23_dark  = 0x7f0801a8;
    public static final int ic_mr_button_connecting_23_light = 0x7f0801a9;
    public static final int ic_mr_button_connecting_24_dark  = 0x7f0801aa;
    public static final int ic_mr_button_connecting_24_light = 0x7f0801ab;
    public static final int ic_mr_button_connecting_25_dark  = 0x7f0801ac;
    public static final int ic_mr_button_connecting_25_light = 0x7f0801ad;
    public static final int ic_mr_button_connecting_26_dark  = 0x7f0801ae;
    public static final int ic_mr_button_connecting_26_light = 0x7f0801af;
    public static final int ic_mr_button_connecting_27_dark  = 0x7f0801b0;
    public static final int ic_mr_button_connecting_27_light = 0x7f0801b1;
    public static final int ic_mr_button_connecting_28_dark  = 0x7f0801b2;
    public static final int ic_mr_button_connecting_28_light = 0x7f0801b3;
    public static final int ic_mr_button_connecting_29_dark  = 0x7f0801b4;
    public static final int ic_mr_button_connecting_29_light = 0x7f0801b5;
    public static final int ic_mr_button_connecting_30_dark  = 0x7f0801b6;
    public static final int ic_mr_button_connecting_30_light = 0x7f0801b7;

    /**
     * The static button state ids carry on from 0x7f0801b8 with no gap after the connecting
     * series. ic_mr_button_grey at 0x7f0801bc has no dark or light partner.
     */
    public static final int ic_mr_button_disabled_dark          = 0x7f0801b8;
    public static final int ic_mr_button_disabled_light         = 0x7f0801b9;
    public static final int ic_mr_button_disconnected_dark      = 0x7f0801ba;
    public static final int ic_mr_button_disconnected_light     = 0x7f0801bb;
    public static final int ic_mr_button_grey                   = 0x7f0801bc;
    /**
     * ic_unchecked_checkbox is at 0x7f0801f7, far from ic_checked_checkbox at 0x7f0800ee, so the
     * checked and unchecked icons cannot be found from each other by a fixed offset.
     */
    public static final int ic_unchecked_checkbox               = 0x7f0801f7;
    public static final int ic_vol_mute                         = 0x7f0801fa;
    /**
     * Unlike the media pairs, the speaker dark and light ids are not adjacent. The speaker group
     * pair sits between them, so speaker dark 0x7f0801fb and speaker light 0x7f0801fe differ by
     * three. The tv pair just below is adjacent again.
     */
    public static final int ic_vol_type_speaker_dark            = 0x7f0801fb;
    public static final int ic_vol_type_speaker_group_dark      = 0x7f0801fc;
    public static final int ic_vol_type_speaker_group_light     = 0x7f0801fd;
    public static final int ic_vol_type_speaker_light           = 0x7f0801fe;
    public static final int ic_vol_type_tv_dark                 = 0x7f0801ff;
    public static final int ic_vol_type_tv_light                = 0x7f080200;
    public static final int ic_vol_unmute                       = 0x7f080201;

    /**
     * The mr_ ids run from 0x7f08022d to 0x7f080248 without holes once the four values set in the
     * static block are counted, so the inline values here skip exactly those four numbers.
     */
    public static final int mr_button_connected_dark          = 0x7f08022d;
    public static final int mr_button_connected_light         = 0x7f08022e;
    public static final int mr_button_connecting_dark         = 0x7f08022f;
    public static final int mr_button_connecting_light        = 0x7f080230;
    public static final int mr_button_dark                    = 0x7f080231;
    public static final int mr_button_dark_static             = 0x7f080232;
    public static final int mr_button_light                   = 0x7f080233;
    public static final int mr_button_light_static            = 0x7f080234;
    /**
     * Blank final with no initializer here; the static block gives it 0x7f080235, the hole between
     * mr_button_light_static and mr_cast_group_seekbar_track. It is not a constant expression, so
     * it cannot be used as a switch case label or an annotation element value. Reading it from
     * another class triggers this class's initialization.
     */
    public static final int mr_cast_checkbox;
    public static final int mr_cast_group_seekbar_track       = 0x7f080236;
    /**
     * Also a blank final, set to 0x7f080237 in the static block, filling the gap between the group
     * and route seekbar track ids. Java requires exactly one definite assignment to it in the
     * static initializers, so removing that assignment, or adding a second one, is a compile
     * error.
     */
    public static final int mr_cast_mute_button;
    public static final int mr_cast_route_seekbar_track       = 0x7f080238;
    public static final int mr_cast_stop                      = 0x7f080239;
    public static final int mr_cast_thumb                     = 0x7f08023a;
    public static final int mr_dialog_close_dark              = 0x7f08023b;
    public static final int mr_dialog_close_light             = 0x7f08023c;
    public static final int mr_dialog_material_background_dark    = 0x7f08023d;
    public static final int mr_dialog_material_background_light   = 0x7f08023e;
    /**
     * mr_group_collapse and mr_group_expand get 0x7f08023f and 0x7f080240 from the static block.
     * These are the two values between mr_dialog_material_background_light at 0x7f08023e and
     * mr_media_pause_dark at 0x7f080241. Callers read them from this class at run time instead of
     * holding a compiled-in copy.
     */
    public static final int mr_group_collapse;
    public static final int mr_group_expand;
    public static final int mr_media_pause_dark                   = 0x7f080241;
    public static final int mr_media_pause_light                  = 0x7f080242;
    public static final int mr_media_play_dark                    = 0x7f080243;
    public static final int mr_media_play_light                   = 0x7f080244;
    public static final int mr_media_stop_dark                    = 0x7f080245;
    public static final int mr_media_stop_light                   = 0x7f080246;
    public static final int mr_vol_type_audiotrack_dark           = 0x7f080247;
    public static final int mr_vol_type_audiotrack_light          = 0x7f080248;
    /**
     * The notification ids start at 0x7f080255, after a gap of twelve values from
     * mr_vol_type_audiotrack_light at 0x7f080248. They then run without breaks through the twelve
     * fields to 0x7f080260.
     */
    public static final int notification_action_background        = 0x7f080255;
    public static final int notification_bg                   = 0x7f080256;
    public static final int notification_bg_low               = 0x7f080257;
    public static final int notification_bg_low_normal        = 0x7f080258;
    public static final int notification_bg_low_pressed       = 0x7f080259;
    public static final int notification_bg_normal            = 0x7f08025a;
    public static final int notification_bg_normal_pressed    = 0x7f08025b;
    public static final int notification_icon_background      = 0x7f08025c;
    public static final int notification_template_icon_bg     = 0x7f08025d;
    public static final int notification_template_icon_low_bg = 0x7f08025e;
    public static final int notification_tile_bg              = 0x7f08025f;
    public static final int notify_panel_notification_icon_bg = 0x7f080260;
    /**
     * The two tooltip frame ids are the highest values in the class, 0x7f080296 for dark and
     * 0x7f080297 for light, and come after a gap following notify_panel_notification_icon_bg.
     */
    public static final int tooltip_frame_dark                = 0x7f080296;
    public static final int tooltip_frame_light               = 0x7f080297;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Each assignment runs once, during class initialization, before any other class can see
        // the field's value. The four values chosen appear in no other field here, and any change
        // must keep them apart from the inline ids around them.
        mr_cast_checkbox    = 0x7f080235;
        mr_cast_mute_button = 0x7f080237;
        // This pair is assigned collapse first, then expand, at adjacent values, the same order
        // the ic_group collapse and expand frame series use above.
        mr_group_collapse   = 0x7f08023f;
        mr_group_expand     = 0x7f080240;
    }

}
