/*
 * Holds a fixed table of named int constants, each one a single integer value. Every name ending
 * in _dark has a partner ending in _light whose value is exactly one higher. Most fields get their
 * value inline. Eight are blank finals assigned in the static block, and those eight fill the
 * values the inline fields skip, so the whole table ascends in declaration order.
 */
package c.a;

public final class c_2 {
   /**
    * Inline values are compile-time constants, so classes that use them get the number copied in
    * when they are compiled, and changing it here needs those classes to be rebuilt.
    */
   public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
   public static final int abc_background_cache_hint_selector_material_light = 2131099649;
   public static final int abc_btn_colored_borderless_text_material = 2131099650;
   public static final int abc_btn_colored_text_material = 2131099651;
   public static final int abc_color_highlight_material = 2131099652;
   /**
    * This field is declared without a value and assigned in the static block. It is therefore not
    * a compile-time constant, and reading it loads this class and fetches the value at run time.
    */
   public static final int abc_decor_view_status_guard;
   public static final int abc_decor_view_status_guard_light;
   public static final int abc_hint_foreground_material_dark = 2131099655;
   public static final int abc_hint_foreground_material_light = 2131099656;
   public static final int abc_primary_text_disable_only_material_dark = 2131099657;
   public static final int abc_primary_text_disable_only_material_light = 2131099658;
   public static final int abc_primary_text_material_dark = 2131099659;
   public static final int abc_primary_text_material_light = 2131099660;
   public static final int abc_search_url_text = 2131099661;
   public static final int abc_search_url_text_normal = 2131099662;
   public static final int abc_search_url_text_pressed = 2131099663;
   public static final int abc_search_url_text_selected = 2131099664;
   public static final int abc_secondary_text_material_dark = 2131099665;
   public static final int abc_secondary_text_material_light = 2131099666;
   /**
    * The six fields from here on are also assigned in the static block and take the consecutive
    * values between the _light entry above and the accent pair below.
    */
   public static final int abc_tint_btn_checkable;
   public static final int abc_tint_default;
   public static final int abc_tint_edittext;
   public static final int abc_tint_seek_thumb;
   public static final int abc_tint_spinner;
   public static final int abc_tint_switch_track;
   public static final int accent_material_dark = 2131099673;
   public static final int accent_material_light = 2131099674;
   /**
    * The name ends in _light, but no matching _dark name appears in the table.
    */
   public static final int androidx_core_ripple_material_light = 2131099675;
   public static final int androidx_core_secondary_text_default_material_light = 2131099676;
   /**
    * The values skip one number after the previous field, so they are not contiguous; new entries
    * cannot assume the next integer is free or unused.
    */
   public static final int background_floating_material_dark = 2131099678;
   public static final int background_floating_material_light = 2131099679;
   public static final int background_material_dark = 2131099680;
   public static final int background_material_light = 2131099681;
   public static final int bright_foreground_disabled_material_dark = 2131099682;
   public static final int bright_foreground_disabled_material_light = 2131099683;
   public static final int bright_foreground_inverse_material_dark = 2131099684;
   public static final int bright_foreground_inverse_material_light = 2131099685;
   public static final int bright_foreground_material_dark = 2131099686;
   public static final int bright_foreground_material_light = 2131099687;
   /**
    * After this pair the values jump ahead by almost ninety, so position in the table does not
    * predict the gap between neighbouring values.
    */
   public static final int button_material_dark = 2131099692;
   public static final int button_material_light = 2131099693;
   public static final int dim_foreground_disabled_material_dark = 2131099782;
   public static final int dim_foreground_disabled_material_light = 2131099783;
   public static final int dim_foreground_material_dark = 2131099784;
   public static final int dim_foreground_material_light = 2131099785;
   public static final int error_color_material_dark = 2131099788;
   public static final int error_color_material_light = 2131099789;
   public static final int foreground_material_dark = 2131099791;
   public static final int foreground_material_light = 2131099792;
   public static final int highlighted_text_material_dark = 2131099793;
   public static final int highlighted_text_material_light = 2131099794;
   public static final int material_blue_grey_800 = 2131099795;
   public static final int material_blue_grey_900 = 2131099796;
   public static final int material_blue_grey_950 = 2131099797;
   public static final int material_deep_teal_200 = 2131099799;
   public static final int material_deep_teal_500 = 2131099800;
   public static final int material_grey_100 = 2131099801;
   public static final int material_grey_300 = 2131099802;
   public static final int material_grey_50 = 2131099803;
   public static final int material_grey_600 = 2131099804;
   public static final int material_grey_800 = 2131099805;
   public static final int material_grey_850 = 2131099806;
   public static final int material_grey_900 = 2131099807;
   /**
    * Another large jump in values comes before this pair and the entries that follow.
    */
   public static final int notification_action_color_filter = 2131099929;
   public static final int notification_icon_bg_color = 2131099930;
   public static final int primary_dark_material_dark = 2131099934;
   public static final int primary_dark_material_light = 2131099935;
   public static final int primary_material_dark = 2131099936;
   public static final int primary_material_light = 2131099937;
   public static final int primary_text_default_material_dark = 2131099938;
   public static final int primary_text_default_material_light = 2131099939;
   public static final int primary_text_disabled_material_dark = 2131099940;
   public static final int primary_text_disabled_material_light = 2131099941;
   public static final int ripple_material_dark = 2131099945;
   public static final int ripple_material_light = 2131099946;
   public static final int secondary_text_default_material_dark = 2131099947;
   public static final int secondary_text_default_material_light = 2131099948;
   public static final int secondary_text_disabled_material_dark = 2131099949;
   public static final int secondary_text_disabled_material_light = 2131099950;
   public static final int switch_thumb_disabled_material_dark = 2131099951;
   public static final int switch_thumb_disabled_material_light = 2131099952;
   public static final int switch_thumb_material_dark = 2131099953;
   public static final int switch_thumb_material_light = 2131099954;
   public static final int switch_thumb_normal_material_dark = 2131099955;
   public static final int switch_thumb_normal_material_light = 2131099956;
   public static final int tooltip_background_dark = 2131099959;
   public static final int tooltip_background_light = 2131099960;

   static {
      // Java requires each blank static final to be assigned exactly once before class
      // initialization ends, and this block does that for all eight such fields.
      abc_decor_view_status_guard = 2131099653;
      abc_decor_view_status_guard_light = 2131099654;
      abc_tint_btn_checkable = 2131099667;
      abc_tint_default = 2131099668;
      abc_tint_edittext = 2131099669;
      abc_tint_seek_thumb = 2131099670;
      abc_tint_spinner = 2131099671;
      abc_tint_switch_track = 2131099672;
   }
}
