/*
 * Gives each named dimen entry one int identifier, held in a public static final field that other
 * code reads by name. Most fields have a constant initializer. That makes them compile-time
 * constants, which javac copies into every class that reads them. Twelve fields are blank finals
 * that get their values only in the static initializer at the end, so readers fetch them from this
 * class at run time. Across the file, values climb in the same order as the alphabetical names and
 * no two fields share one. The class keeps no other state and has no methods.
 */
package app.resources;

/** Dimen resources in alphabetical order. */
public final class DimenResources {

  /**
   * This initializer is a constant expression, so each class compiled against it embeds the number
   * 2131165185 itself. Changing it here does not reach those classes until they are recompiled
   * too.
   */
  public static final int abc_action_bar_content_inset_material = 2131165185;
  public static final int abc_action_bar_content_inset_with_nav = 2131165186;
  public static final int abc_action_bar_default_height_material = 2131165187;
  public static final int abc_action_bar_default_padding_end_material = 2131165188;
  public static final int abc_action_bar_default_padding_start_material = 2131165189;
  public static final int abc_action_bar_elevation_material = 2131165190;
  public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;
  public static final int abc_action_bar_overflow_padding_end_material = 2131165192;
  public static final int abc_action_bar_overflow_padding_start_material = 2131165193;
  /**
   * This field has no initializer, so Java's definite-assignment rule forces the static block
   * below to assign it exactly once. Dropping that assignment, or adding a second one, is a
   * compile error. The field is not a constant expression, so it cannot be a switch case label or
   * an annotation element value. Code that reads it fetches it from this class, which starts class
   * initialization.
   */
  public static final int abc_action_bar_stacked_max_height;
  public static final int abc_action_bar_stacked_tab_max_width;
  /**
   * The two blank finals just above get 2131165194 and 2131165195 from the static block. Those
   * numbers fit between the 2131165193 on the line before them and this field's 2131165196, so the
   * abc_ identifiers run without gaps from 2131165185 to 2131165262.
   */
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
  public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
  public static final int abc_action_button_min_height_material = 2131165198;
  public static final int abc_action_button_min_width_material = 2131165199;
  public static final int abc_action_button_min_width_overflow_material = 2131165200;
  public static final int abc_alert_dialog_button_bar_height = 2131165201;
  public static final int abc_alert_dialog_button_dimen = 2131165202;
  public static final int abc_button_inset_horizontal_material = 2131165203;
  public static final int abc_button_inset_vertical_material = 2131165204;
  public static final int abc_button_padding_horizontal_material = 2131165205;
  public static final int abc_button_padding_vertical_material = 2131165206;
  /**
   * These two blank finals get 2131165207 and 2131165208, which fit between their neighbours'
   * 2131165206 and 2131165209. Moving a number from the static block onto the declaration keeps
   * the value but turns the field into an inlined constant.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 2131165209;
  public static final int abc_control_inset_material = 2131165210;
  public static final int abc_control_padding_material = 2131165211;
  public static final int abc_dialog_corner_radius_material = 2131165212;
  public static final int abc_dialog_fixed_height_major = 2131165213;
  public static final int abc_dialog_fixed_height_minor = 2131165214;
  public static final int abc_dialog_fixed_width_major = 2131165215;
  public static final int abc_dialog_fixed_width_minor = 2131165216;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;
  public static final int abc_dialog_list_padding_top_no_title = 2131165218;
  public static final int abc_dialog_min_width_major = 2131165219;
  public static final int abc_dialog_min_width_minor = 2131165220;
  public static final int abc_dialog_padding_material = 2131165221;
  public static final int abc_dialog_padding_top_material = 2131165222;
  public static final int abc_dialog_title_divider_material = 2131165223;
  public static final int abc_disabled_alpha_material_dark = 2131165224;
  public static final int abc_disabled_alpha_material_light = 2131165225;
  /**
   * This pair of blank finals is assigned 2131165226 and 2131165227, which keeps the run from
   * 2131165225 to 2131165228 unbroken.
   */
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 2131165228;
  public static final int abc_edit_text_inset_bottom_material = 2131165229;
  public static final int abc_edit_text_inset_horizontal_material = 2131165230;
  public static final int abc_edit_text_inset_top_material = 2131165231;
  public static final int abc_floating_window_z = 2131165232;
  public static final int abc_list_item_height_large_material = 2131165233;
  public static final int abc_list_item_height_material = 2131165234;
  public static final int abc_list_item_height_small_material = 2131165235;
  public static final int abc_list_item_padding_horizontal_material = 2131165236;
  public static final int abc_panel_menu_list_width = 2131165237;
  public static final int abc_progress_bar_height_material = 2131165238;
  /**
   * This pair of blank finals is assigned 2131165239 and 2131165240, between the 2131165238 above
   * and the 2131165241 below.
   */
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 2131165241;
  public static final int abc_seekbar_track_progress_height_material = 2131165242;
  public static final int abc_select_dialog_padding_start_material = 2131165243;
  public static final int abc_switch_padding = 2131165244;
  public static final int abc_text_size_body_1_material = 2131165245;
  public static final int abc_text_size_body_2_material = 2131165246;
  public static final int abc_text_size_button_material = 2131165247;
  public static final int abc_text_size_caption_material = 2131165248;
  public static final int abc_text_size_display_1_material = 2131165249;
  public static final int abc_text_size_display_2_material = 2131165250;
  public static final int abc_text_size_display_3_material = 2131165251;
  public static final int abc_text_size_display_4_material = 2131165252;
  public static final int abc_text_size_headline_material = 2131165253;
  public static final int abc_text_size_large_material = 2131165254;
  public static final int abc_text_size_medium_material = 2131165255;
  public static final int abc_text_size_menu_header_material = 2131165256;
  public static final int abc_text_size_menu_material = 2131165257;
  public static final int abc_text_size_small_material = 2131165258;
  public static final int abc_text_size_subhead_material = 2131165259;
  public static final int abc_text_size_subtitle_material_toolbar = 2131165260;
  public static final int abc_text_size_title_material = 2131165261;
  public static final int abc_text_size_title_material_toolbar = 2131165262;
  /**
   * Here the numbers jump from 2131165262 to 2131165320. After this point they still ascend, and
   * each group of names is consecutive inside itself, but nowhere can a value be worked out from a
   * field's position in the list.
   */
  public static final int compat_button_inset_horizontal_material = 2131165320;
  public static final int compat_button_inset_vertical_material = 2131165321;
  public static final int compat_button_padding_horizontal_material = 2131165322;
  public static final int compat_button_padding_vertical_material = 2131165323;
  public static final int compat_control_corner_material = 2131165324;
  public static final int compat_notification_large_icon_max_height = 2131165325;
  public static final int compat_notification_large_icon_max_width = 2131165326;
  /**
   * The values jump again, from 2131165326 to 2131165376.
   */
  public static final int disabled_alpha_material_dark = 2131165376;
  public static final int disabled_alpha_material_light = 2131165377;
  /**
   * The values jump from 2131165377 to 2131165414, then run consecutively through 2131165420.
   */
  public static final int highlight_alpha_material_colored = 2131165414;
  public static final int highlight_alpha_material_dark = 2131165415;
  public static final int highlight_alpha_material_light = 2131165416;
  public static final int hint_alpha_material_dark = 2131165417;
  public static final int hint_alpha_material_light = 2131165418;
  public static final int hint_pressed_alpha_material_dark = 2131165419;
  public static final int hint_pressed_alpha_material_light = 2131165420;
  /**
   * The values jump from 2131165420 to 2131165644. This group then runs without a gap to
   * 2131165658.
   */
  public static final int notification_action_icon_size = 2131165644;
  public static final int notification_action_text_size = 2131165645;
  public static final int notification_big_circle_margin = 2131165646;
  public static final int notification_content_margin_start = 2131165647;
  public static final int notification_large_icon_height = 2131165648;
  public static final int notification_large_icon_width = 2131165649;
  public static final int notification_main_column_padding_top = 2131165650;
  public static final int notification_media_narrow_margin = 2131165651;
  public static final int notification_right_icon_size = 2131165652;
  public static final int notification_right_side_padding_top = 2131165653;
  public static final int notification_small_icon_background_padding = 2131165654;
  public static final int notification_small_icon_size_as_large = 2131165655;
  public static final int notification_subtext_size = 2131165656;
  public static final int notification_top_pad = 2131165657;
  public static final int notification_top_pad_large_text = 2131165658;
  /**
   * The tooltip identifiers cover 2131165682 to 2131165689 without gaps only when the four blank
   * finals below are counted. Those four are the ones at 2131165685, 2131165686, 2131165688 and
   * 2131165689.
   */
  public static final int tooltip_corner_radius = 2131165682;
  public static final int tooltip_horizontal_padding = 2131165683;
  public static final int tooltip_margin = 2131165684;
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 2131165687;
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  static {
    // This block runs once, when the class is initialized, for example on the first read of any
    // blank final. It assigns all twelve blank finals in their declaration order. Reading a field
    // that has a constant initializer never starts this block, because that value is already
    // compiled into the reading class.
    abc_action_bar_stacked_max_height = 2131165194;
    abc_action_bar_stacked_tab_max_width = 2131165195;
    abc_cascading_menus_min_smallest_width = 2131165207;
    abc_config_prefDialogWidth = 2131165208;
    abc_dropdownitem_icon_width = 2131165226;
    abc_dropdownitem_text_padding_left = 2131165227;
    abc_search_view_preferred_height = 2131165239;
    abc_search_view_preferred_width = 2131165240;
    // The last four assignments give 2131165685 and 2131165686, then 2131165688 and 2131165689.
    // These interleave with the 2131165684 and 2131165687 set on the declarations.
    tooltip_precise_anchor_extra_offset = 2131165685;
    tooltip_precise_anchor_threshold = 2131165686;
    tooltip_y_offset_non_touch = 2131165688;
    tooltip_y_offset_touch = 2131165689;
  }
}
