/*
 * Holds a fixed table of named int constants for drawable resources, in the layout Android uses
 * for resource identifiers, with no behaviour of its own. Other code reads a field such as
 * authsdk_waiting_icon and passes the int to an API that loads the drawable. Nothing here is
 * computed at run time and there is no mutable state. The names are in alphabetical order and
 * their values rise strictly in that same order, so reading by name and scanning by value meet the
 * entries in one sequence.
 */
package com.dorrerix.aliauth;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated; it
 * serves only as a namespace for the static fields below.
 */
public final class R$drawable {
	/**
	 * Empty and private so that no instance is ever created; every member is static, so an
	 * instance would carry nothing.
	 */
	private R$drawable()
	{
	}
/**
 * Each field is static final with a constant initializer, which makes it a compile-time constant.
 * Java copies the literal into every class that reads it, so a changed value here reaches other
 * classes only once they are recompiled too. The value must match the identifier the resource
 * table gives this name, or the loader fetches a different drawable or finds none.
 */
public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
public static final int abc_action_bar_item_background_material = 2131165191;
public static final int abc_btn_borderless_material = 2131165192;
public static final int abc_btn_check_material = 2131165193;
public static final int abc_btn_check_material_anim = 2131165194;
/**
 * Neighbouring entries here differ by exactly one: 2131165195 for this name and 2131165196 for the
 * next, following the alphabetical order of the names.
 */
public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
public static final int abc_btn_colored_material = 2131165197;
public static final int abc_btn_default_mtrl_shape = 2131165198;
public static final int abc_btn_radio_material = 2131165199;
public static final int abc_btn_radio_material_anim = 2131165200;
public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
public static final int abc_cab_background_internal_bg = 2131165205;
public static final int abc_cab_background_top_material = 2131165206;
public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
public static final int abc_control_background_material = 2131165208;
public static final int abc_dialog_material_background = 2131165209;
public static final int abc_edit_text_material = 2131165210;
public static final int abc_ic_ab_back_material = 2131165211;
public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
public static final int abc_ic_clear_material = 2131165213;
public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
public static final int abc_ic_go_search_api_material = 2131165215;
public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
public static final int abc_ic_menu_overflow_material = 2131165218;
public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
public static final int abc_ic_search_api_material = 2131165222;
public static final int abc_ic_star_black_16dp = 2131165223;
public static final int abc_ic_star_black_36dp = 2131165224;
public static final int abc_ic_star_black_48dp = 2131165225;
public static final int abc_ic_star_half_black_16dp = 2131165226;
public static final int abc_ic_star_half_black_36dp = 2131165227;
public static final int abc_ic_star_half_black_48dp = 2131165228;
public static final int abc_ic_voice_search_api_material = 2131165229;
public static final int abc_item_background_holo_dark = 2131165230;
public static final int abc_item_background_holo_light = 2131165231;
public static final int abc_list_divider_material = 2131165232;
public static final int abc_list_divider_mtrl_alpha = 2131165233;
public static final int abc_list_focused_holo = 2131165234;
public static final int abc_list_longpressed_holo = 2131165235;
public static final int abc_list_pressed_holo_dark = 2131165236;
public static final int abc_list_pressed_holo_light = 2131165237;
public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
public static final int abc_list_selector_background_transition_holo_light = 2131165239;
public static final int abc_list_selector_disabled_holo_dark = 2131165240;
public static final int abc_list_selector_disabled_holo_light = 2131165241;
public static final int abc_list_selector_holo_dark = 2131165242;
public static final int abc_list_selector_holo_light = 2131165243;
public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
public static final int abc_popup_background_mtrl_mult = 2131165245;
public static final int abc_ratingbar_indicator_material = 2131165246;
public static final int abc_ratingbar_material = 2131165247;
public static final int abc_ratingbar_small_material = 2131165248;
public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
public static final int abc_seekbar_thumb_material = 2131165254;
public static final int abc_seekbar_tick_mark_material = 2131165255;
public static final int abc_seekbar_track_material = 2131165256;
public static final int abc_spinner_mtrl_am_alpha = 2131165257;
public static final int abc_spinner_textfield_background_material = 2131165258;
public static final int abc_switch_thumb_material = 2131165259;
public static final int abc_switch_track_mtrl_alpha = 2131165260;
public static final int abc_tab_indicator_material = 2131165261;
public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
public static final int abc_text_cursor_material = 2131165263;
public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
public static final int abc_textfield_default_mtrl_alpha = 2131165271;
public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
public static final int abc_textfield_search_material = 2131165274;
public static final int abc_vector_test = 2131165275;
/**
 * First of the authsdk_ entries; its value 2131165276 follows directly after abc_vector_test at
 * 2131165275, so the prefixes share one numbering rather than each starting afresh.
 */
public static final int authsdk_bg_loading_dialog = 2131165276;
public static final int authsdk_checkbox_checked_bg = 2131165277;
public static final int authsdk_checkbox_uncheck_bg = 2131165278;
public static final int authsdk_dialog_login_btn_bg = 2131165279;
public static final int authsdk_dialog_shape_corner = 2131165280;
public static final int authsdk_load_dot_white = 2131165281;
public static final int authsdk_privacy_btn = 2131165282;
public static final int authsdk_privacy_btn_normal = 2131165283;
public static final int authsdk_privacy_btn_press = 2131165284;
public static final int authsdk_privacyclose_bg = 2131165285;
public static final int authsdk_return_bg = 2131165286;
public static final int authsdk_waiting_icon = 2131165287;
public static final int avd_hide_password = 2131165288;
public static final int avd_show_password = 2131165289;
/**
 * The run of consecutive values breaks here: the field above holds 2131165289 and this one
 * 2131165295, a gap of six. Code must therefore not derive one constant from another by adding an
 * offset, but read each field by its name.
 */
public static final int bg_common_dialog = 2131165295;
public static final int bg_loading_dialog = 2131165296;
public static final int bg_permission_dialog = 2131165297;
/**
 * Another gap: 2131165297 on bg_permission_dialog above, 2131165300 here.
 */
public static final int bg_toast = 2131165300;
public static final int btn_checkbox_checked_mtrl = 2131165301;
public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165302;
public static final int btn_checkbox_unchecked_mtrl = 2131165303;
public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165304;
public static final int btn_radio_off_mtrl = 2131165305;
public static final int btn_radio_off_to_on_mtrl_animation = 2131165306;
public static final int btn_radio_on_mtrl = 2131165307;
public static final int btn_radio_on_to_off_mtrl_animation = 2131165308;
public static final int design_bottom_navigation_item_background = 2131165309;
public static final int design_fab_background = 2131165310;
public static final int design_ic_visibility = 2131165311;
public static final int design_ic_visibility_off = 2131165312;
public static final int design_password_eye = 2131165313;
public static final int design_snackbar_background = 2131165314;
public static final int dialog_full_btn_bg = 2131165316;
public static final int dialog_left_btn_bg = 2131165317;
public static final int dialog_right_btn_bg = 2131165318;
/**
 * Largest jump in the table, from 2131165318 on the line above to 2131165367 here, a difference of
 * 49.
 */
public static final int ic_clock_black_24dp = 2131165367;
public static final int ic_keyboard_black_24dp = 2131165371;
public static final int ic_mtrl_checked_circle = 2131165372;
public static final int ic_mtrl_chip_checked_black = 2131165373;
public static final int ic_mtrl_chip_checked_circle = 2131165374;
public static final int ic_mtrl_chip_close_circle = 2131165375;
public static final int material_cursor_drawable = 2131165391;
public static final int material_ic_calendar_black_24dp = 2131165392;
public static final int material_ic_clear_black_24dp = 2131165393;
public static final int material_ic_edit_black_24dp = 2131165394;
public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165395;
public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165396;
public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165397;
public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165398;
public static final int material_ic_menu_arrow_down_black_24dp = 2131165399;
public static final int material_ic_menu_arrow_up_black_24dp = 2131165400;
/**
 * Follows a gap from 2131165400 above; the mtrl_ fields then run without a break from 2131165406
 * to 2131165414, nine values for nine names, before navigation_empty_icon skips two to 2131165417.
 */
public static final int mtrl_dialog_background = 2131165406;
public static final int mtrl_dropdown_arrow = 2131165407;
public static final int mtrl_ic_arrow_drop_down = 2131165408;
public static final int mtrl_ic_arrow_drop_up = 2131165409;
public static final int mtrl_ic_cancel = 2131165410;
public static final int mtrl_ic_error = 2131165411;
public static final int mtrl_popupmenu_background = 2131165412;
public static final int mtrl_popupmenu_background_dark = 2131165413;
public static final int mtrl_tabs_default_indicator = 2131165414;
public static final int navigation_empty_icon = 2131165417;
/**
 * The notification_ and notify_ fields form one unbroken run from 2131165422 to 2131165433, twelve
 * values for twelve names, still sorted by name.
 */
public static final int notification_action_background = 2131165422;
public static final int notification_bg = 2131165423;
public static final int notification_bg_low = 2131165424;
public static final int notification_bg_low_normal = 2131165425;
public static final int notification_bg_low_pressed = 2131165426;
public static final int notification_bg_normal = 2131165427;
public static final int notification_bg_normal_pressed = 2131165428;
public static final int notification_icon_background = 2131165429;
public static final int notification_template_icon_bg = 2131165430;
public static final int notification_template_icon_low_bg = 2131165431;
public static final int notification_tile_bg = 2131165432;
public static final int notify_panel_notification_icon_bg = 2131165433;
/**
 * The permissionx_ group starts at 2131165444, eleven above the last notify_ value, and its five
 * fields run without gaps to 2131165448.
 */
public static final int permissionx_default_dialog_bg = 2131165444;
public static final int permissionx_ic_alert = 2131165445;
public static final int permissionx_ic_location = 2131165446;
public static final int permissionx_ic_setting = 2131165447;
public static final int permissionx_ic_storage = 2131165448;
public static final int test_custom_background = 2131165457;
public static final int tooltip_frame_dark = 2131165458;
/**
 * Highest value in the table, 2131165459; the lowest, on abc_ab_share_pack_mtrl_alpha, is
 * 2131165190, so every value lies within that span of 270 and no two fields share a value.
 */
public static final int tooltip_frame_light = 2131165459;}
