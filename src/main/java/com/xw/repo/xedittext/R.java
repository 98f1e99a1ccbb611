package com.xw.repo.xedittext;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int x_customizeMarkerEnable = 2130903896;
    public static final int x_disableEmoji = 2130903897;
    public static final int x_iOSStyleEnable = 2130903898;
    public static final int x_separator = 2130903899;
    public static final int x_showMarkerTime = 2130903900;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int x_ic_clear = 2131165865;
  }

  public static final class id {
    private id() {
    }

    public static final int after_input = 2131230817;
    public static final int always = 2131230827;
    public static final int before_input = 2131230848;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 2131689505;
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] XEditText = { 2130903896, 2130903897, 2130903898, 2130903899, 2130903900 };
    public static final int XEditText_x_customizeMarkerEnable = 0;
    public static final int XEditText_x_disableEmoji = 1;
    public static final int XEditText_x_iOSStyleEnable = 2;
    public static final int XEditText_x_separator = 3;
    public static final int XEditText_x_showMarkerTime = 4;
  }
}
