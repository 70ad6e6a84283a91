package com.lenovo.leos.appstore.util;

public final class R {
    public static final class drawable {
        public static final int popup_bg = 2130838291;
        public static final int close = 2130837838;
    }

    public static final class layout {
        public static final int popup_window = 2130903320;
    }

    public static final class id {
        public static final int gridview_item_layout = 2131428388;
        public static final int link_text = 2131428389;
        public static final int close_image = 2131428390;
    }

    public static final class string {
        public static final int networktype_3gwap = 2131231458;
        public static final int networktype_3gwap_html = 2131231459;
    }
}
