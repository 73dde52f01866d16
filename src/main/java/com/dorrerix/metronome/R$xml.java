/*
 * Gives each XML resource name a distinct int identifier, held as a static constant.
 */
package com.dorrerix.metronome;

public final class R$xml {
  /**
   * The values rise by one from here, so every identifier in this class is unique.
   */
  public static final int base_file_paths = 0x7f120000;

  public static final int flutter_image_picker_file_paths = 0x7f120001;

  public static final int gdt_file_path = 0x7f120002;

  public static final int my_widget_info = 0x7f120003;

  public static final int standalone_badge = 0x7f120004;

  public static final int standalone_badge_gravity_bottom_end = 0x7f120005;

  public static final int standalone_badge_gravity_bottom_start = 0x7f120006;

  public static final int standalone_badge_gravity_top_start = 0x7f120007;

  public static final int standalone_badge_offset = 0x7f120008;

  public static final int tt_file_paths = 0x7f120009;

  /**
   * The private constructor prevents instances, since the class only holds static constants.
   */
  private R$xml() {}
}
