/*
 * Maps drawable names to fixed int ids, each exposed as a public static final field that callers
 * read by name; the class has no methods and no changeable state. Most fields get a literal value
 * where they are declared, which makes them compile-time constants that the Java compiler copies
 * into any class that reads them. Ten fields in the media2_widget group are blank finals instead,
 * assigned in the static block at the end. Their values are therefore read from this class at run
 * time, after it has been initialized, and they cannot appear as case labels in a switch.
 */
package support.media.widget;

/* Drawable resource ids. */
public final class Drawables {
    /**
     * Ids in this first run follow the alphabetical order of the names, one apart, from 2131230727
     * here to 2131230812 at abc_vector_test: 86 names for 86 consecutive values.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_material_anim = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_material_anim = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material = 2131230791;
    public static final int abc_seekbar_tick_mark_material = 2131230792;
    public static final int abc_seekbar_track_material = 2131230793;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_text_cursor_material = 2131230800;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    public static final int abc_vector_test = 2131230812;
    /**
     * The ids jump from 2131230812 to 2131230846, so no field here holds the values in between.
     * Within this group a second jump, from 2131230849 to 2131230856, separates the checkbox
     * entries from the radio entries.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230846;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230847;
    public static final int btn_checkbox_unchecked_mtrl = 2131230848;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230849;
    public static final int btn_radio_off_mtrl = 2131230856;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230857;
    public static final int btn_radio_on_mtrl = 2131230858;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230859;
    /**
     * The media2_widget group spans 2131231250 to 2131231271, one id per line across all 22 names,
     * whether the value is written inline or supplied by the static block. For example,
     * custom_progress_thumb is 2131231251, the blank final audiotrack below it gets 2131231252,
     * and ic_check resumes inline at 2131231253.
     */
    public static final int media2_widget_custom_progress = 2131231250;
    public static final int media2_widget_custom_progress_thumb = 2131231251;
    /**
     * A blank final with no value here. The compiler requires the static block to assign it
     * exactly once, so dropping or duplicating that assignment stops the class from compiling.
     */
    public static final int media2_widget_ic_audiotrack;
    public static final int media2_widget_ic_check = 2131231253;
    public static final int media2_widget_ic_chevron_left = 2131231254;
    public static final int media2_widget_ic_chevron_right = 2131231255;
    public static final int media2_widget_ic_default_album_image;
    public static final int media2_widget_ic_forward_30 = 2131231257;
    /**
     * Fullscreen and fullscreen_exit are both blank finals and take the adjacent ids 2131231258
     * and 2131231259 in the static block, filling the slot between forward_30 and launch.
     */
    public static final int media2_widget_ic_fullscreen;
    public static final int media2_widget_ic_fullscreen_exit;
    public static final int media2_widget_ic_launch = 2131231260;
    /**
     * The three circle_filled fields are consecutive blank finals, set to 2131231261, 2131231262
     * and 2131231263, between launch at 2131231260 and rewind_10 at 2131231264.
     */
    public static final int media2_widget_ic_pause_circle_filled;
    public static final int media2_widget_ic_play_circle_filled;
    public static final int media2_widget_ic_replay_circle_filled;
    public static final int media2_widget_ic_rewind_10 = 2131231264;
    public static final int media2_widget_ic_settings = 2131231265;
    public static final int media2_widget_ic_skip_next = 2131231266;
    public static final int media2_widget_ic_skip_previous = 2131231267;
    /**
     * These are the last three blank finals of the group, and their assignments are the last three
     * lines of the static block. The inline title_bar_gradient after them continues at 2131231271.
     */
    public static final int media2_widget_ic_speed;
    public static final int media2_widget_ic_subtitle_off;
    public static final int media2_widget_ic_subtitle_on;
    public static final int media2_widget_title_bar_gradient = 2131231271;
    /**
     * Media session notification ids continue straight on from the media2 group, from 2131231272
     * through 2131231276, with no gap.
     */
    public static final int media_session_service_notification_ic_music_note = 2131231272;
    public static final int media_session_service_notification_ic_pause = 2131231273;
    public static final int media_session_service_notification_ic_play = 2131231274;
    public static final int media_session_service_notification_ic_skip_to_next = 2131231275;
    public static final int media_session_service_notification_ic_skip_to_previous = 2131231276;
    /**
     * Notification drawables form a run of twelve consecutive ids, from 2131231317 to 2131231328,
     * again in alphabetical order of name.
     */
    public static final int notification_action_background = 2131231317;
    public static final int notification_bg = 2131231318;
    public static final int notification_bg_low = 2131231319;
    public static final int notification_bg_low_normal = 2131231320;
    public static final int notification_bg_low_pressed = 2131231321;
    public static final int notification_bg_normal = 2131231322;
    public static final int notification_bg_normal_pressed = 2131231323;
    public static final int notification_icon_background = 2131231324;
    public static final int notification_template_icon_bg = 2131231325;
    public static final int notification_template_icon_low_bg = 2131231326;
    public static final int notification_tile_bg = 2131231327;
    public static final int notify_panel_notification_icon_bg = 2131231328;
    /**
     * The two tooltip frames take adjacent ids, dark before light, after a gap that follows the
     * notification run.
     */
    public static final int tooltip_frame_dark = 2131231382;
    public static final int tooltip_frame_light = 2131231383;

    static {
        // Runs once, when the class is first initialized, which the first read of any of the ten
        // blank-final fields triggers; reading an inline constant does not, since its value is
        // already copied into the caller. Each statement gives one blank final the id that sits
        // between its inline neighbours, which keeps the whole media2 group consecutive.
        media2_widget_ic_audiotrack = 2131231252;
        media2_widget_ic_default_album_image = 2131231256;
        media2_widget_ic_fullscreen = 2131231258;
        media2_widget_ic_fullscreen_exit = 2131231259;
        media2_widget_ic_pause_circle_filled = 2131231261;
        media2_widget_ic_play_circle_filled = 2131231262;
        media2_widget_ic_replay_circle_filled = 2131231263;
        media2_widget_ic_speed = 2131231268;
        media2_widget_ic_subtitle_off = 2131231269;
        media2_widget_ic_subtitle_on = 2131231270;
    }
}
