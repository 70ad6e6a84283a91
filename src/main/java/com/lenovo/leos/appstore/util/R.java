package com.lenovo.leos.appstore.util;

public final class R {
    public static final class drawable {
        public static final int close = 2130837931;
        public static final int popup_bg = 2130838407;
        public static final int toast_bg = 2130838582;
    }

    public static final class id {
        public static final int close_image = 2131428547;
        public static final int gridview_item_layout = 2131428545;
        public static final int link_text = 2131428546;
        public static final int tips_text = 2131428321;
    }

    public static final class layout {
        public static final int le_click_toast = 2130903283;
        public static final int popup_window = 2130903366;
    }

    public static final class string {
        public static final int networktype_3gwap = 2131230983;
        public static final int networktype_3gwap_html = 2131230984;
    }
}
