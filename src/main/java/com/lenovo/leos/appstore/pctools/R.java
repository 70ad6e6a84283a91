package com.lenovo.leos.appstore.pctools;

public final class R {
    public static final class array {
        public static final int tips_array=2131492864;
    }
    public static final class attr {
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int centered=0x7f010004;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int clipPadding=0x7f01000c;
        /**
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int fillColor=0x7f010005;
        public static final int footerColor=0x7f01000d;
        public static final int footerIndicatorHeight=0x7f010010;
        /**
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>none</code></td><td>0</td><td></td></tr>
         * <tr><td><code>triangle</code></td><td>1</td><td></td></tr>
         * <tr><td><code>underline</code></td><td>2</td><td></td></tr>
         * </table>
         */
        public static final int footerIndicatorStyle=0x7f01000f;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int footerIndicatorUnderlinePadding=0x7f010011;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int footerLineHeight=0x7f01000e;
        public static final int footerPadding=0x7f010012;
        public static final int indicatorMaxItems=0x7f01001a;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int indicatorTextPadding=0x7f010019;
        /**
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>horizontal</code></td><td>0</td><td></td></tr>
         * <tr><td><code>vertical</code></td><td>1</td><td></td></tr>
         * </table>
         */
        public static final int orientation=0x7f010007;
        /**
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int pageColor=0x7f010006;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int radius=0x7f010008;
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int selectedBold=0x7f010014;
        /**
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int selectedColor=0x7f010013;
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int snap=0x7f010009;
        /**
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int strokeColor=0x7f01000a;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int strokeWidth=0x7f01000b;
        /**
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int textColor=0x7f010015;
        /**
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent
         * pixels), sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         */
        public static final int textSize=0x7f010016;
        public static final int titlePadding=0x7f010017;
        public static final int topPadding=0x7f010018;
        public static final int vpiCirclePageIndicatorStyle=0x7f010000;
        public static final int vpiTabPageIndicatorStyle=0x7f010002;
        public static final int vpiTabTextStyle=0x7f010003;
        public static final int vpiTitlePageIndicatorStyle=0x7f010001;
    }
    public static final class bool {
        /**
         * Whether the active page should be at the center of
         * the Indicator.
         */
        public static final int default_circle_indicator_centered=2131558400;
        /**
         * Whether or not the indicator should snap to the page width.
         */
        public static final int default_circle_indicator_snap=2131558401;
        public static final int default_title_indicator_selected_bold=2131558402;
    }
    public static final class color {
        public static final int best_app_normal_color=2131165488;
        public static final int best_app_normal_color_2=2131165489;
        public static final int best_app_update_color=2131165490;
        public static final int best_app_update_color_2=2131165491;
        public static final int bg_main_category_item_pressed=2131165195;
        public static final int com_lenovo_lsf_appcolor=2131165185;
        public static final int com_lenovo_lsf_transparent=2131165184;
        public static final int default_circle_indicator_fill_color=2131165208;
        public static final int default_circle_indicator_page_color=2131165209;
        public static final int default_circle_indicator_stroke_color=2131165210;
        public static final int default_header_title_color=2131165211;
        public static final int default_title_indicator_footer_color=2131165212;
        public static final int default_title_indicator_selected_color=2131165213;
        public static final int default_title_indicator_text_color=2131165214;
        public static final int defult_text_color=2131165271;
        public static final int defult_text_lable=2131165272;
        public static final int dialog_dividing_line_color=2131165196;
        public static final int dividing_line_color=2131165194;
        /**
         * 不可点击字体
         */
        public static final int gray_normal_color=2131165492;
        public static final int header_background_color=2131165193;
        public static final int header_background_focus_color=2131165197;
        /**
         * 乐安字体点击颜色
         */
        public static final int lesafe_btn_text_color=2131165493;
        public static final int loading_bg_color=2131165187;
        public static final int loading_text_font_color=2131165188;
        public static final int localmanage_pop_btn_focus_color=2131165198;
        public static final int login_loading_text_font_color=2131165186;
        public static final int new_tab_indicator_color=2131165199;
        public static final int pager_devider=2131165189;
        public static final int transparent=2131165192;
        public static final int vpi__background_holo_dark=2131165200;
        public static final int vpi__background_holo_light=2131165201;
        public static final int vpi__bright_foreground_disabled_holo_dark=2131165204;
        public static final int vpi__bright_foreground_disabled_holo_light=2131165205;
        /**
         * Bright foreground text is used for text drawn on top of translucent black or very dark gray, such as some modal dialogs. It is bright in both the dark and light themes.
         */
        public static final int vpi__bright_foreground_holo_dark=2131165202;
        public static final int vpi__bright_foreground_holo_light=2131165203;
        /**
         * Inverse is opposite the theme, i.e. dark in the dark theme, and bright in the light theme. Use it when needing a contrast to the selected theme for text appearing inside a highlighted element that is independent of the theme.
         */
        public static final int vpi__bright_foreground_inverse_holo_dark=2131165206;
        public static final int vpi__bright_foreground_inverse_holo_light=2131165207;
        public static final int vpi__dark_theme=2131165494;
        public static final int vpi__light_theme=2131165495;
        public static final int white=2131165191;
        public static final int windowsBackground=2131165190;
    }
    public static final class dimen {
        public static final int best_app_text_view_border_height=2131361856;
        public static final int best_app_text_view_border_height_half=2131361857;
        public static final int choose_model_describe_margin_left=2131361957;
        public static final int choose_model_describe_margin_top=2131361958;
        public static final int chose_model_app=2131361959;
        public static final int custom_dialog_icon_margin=2131361805;
        public static final int custom_dialog_icon_margin_right=2131361804;
        public static final int custom_dialog_icon_padding_left=2131361803;
        public static final int default_circle_indicator_radius=2131361865;
        public static final int default_circle_indicator_stroke_width=2131361866;
        public static final int default_title_indicator_clip_padding=2131361867;
        public static final int default_title_indicator_footer_indicator_height=2131361869;
        public static final int default_title_indicator_footer_indicator_underline_padding=2131361870;
        public static final int default_title_indicator_footer_line_height=2131361868;
        public static final int default_title_indicator_footer_padding=2131361871;
        public static final int default_title_indicator_text_padding=2131361875;
        public static final int default_title_indicator_text_size=2131361872;
        public static final int default_title_indicator_title_padding=2131361873;
        public static final int default_title_indicator_top_padding=2131361874;
        public static final int dialog_image_margin_top=2131361961;
        /**
         * 窗口边框宽度
         */
        public static final int dialog_margin=2131361960;
        public static final int dialog_text_size=2131361962;
        /**
         * 标题栏左边框边框
         */
        public static final int dialog_title_margin_left=2131361963;
        /**
         * 分隔条长度
         */
        public static final int dividing_line_width=2131361862;
        /**
         * 3G对话框文字距底边距离
         */
        public static final int download_dialog_3g_body_text_padding_bottom=2131361816;
        /**
         * 3G对话框文字距左边距离
         */
        public static final int download_dialog_3g_body_text_padding_left=2131361813;
        /**
         * 3G对话框文字距右边距离
         */
        public static final int download_dialog_3g_body_text_padding_right=2131361814;
        /**
         * 3G对话框文字距顶部距离
         */
        public static final int download_dialog_3g_body_text_padding_top=2131361815;
        public static final int download_dialog_3g_body_text_size=2131361817;
        /**
         * 3G对话框按钮高度
         */
        public static final int download_dialog_3g_button_height=2131361819;
        /**
         * 3G对话框按钮之间的距离
         */
        public static final int download_dialog_3g_button_margin=2131361818;
        /**
         * 3G对话框按钮距底边距离
         */
        public static final int download_dialog_3g_button_margin_bottom=2131361821;
        /**
         * 3G对话框按钮距顶端距离
         */
        public static final int download_dialog_3g_button_margin_top=2131361820;
        /**
         * 3G对话框按钮文字距左端距离
         */
        public static final int download_dialog_3g_button_padding_left=2131361822;
        /**
         * 3G对话框按钮文字距右边距离
         */
        public static final int download_dialog_3g_button_padding_right=2131361823;
        public static final int download_dialog_3g_button_text_size=2131361812;
        /**
         * 3G对话框按钮宽度
         */
        public static final int download_dialog_3g_button_width=2131361811;
        public static final int download_dialog_3g_dialog_tip_height=2131361826;
        /**
         * 3G提示框文字距底边距离
         */
        public static final int download_dialog_3g_dialog_tip_padding_bottom=2131361824;
        /**
         * 3G提示框最小尺寸
         */
        public static final int download_dialog_3g_min_width=2131361825;
        /**
         * 3G对话框标题高度
         */
        public static final int download_dialog_3g_title_height=2131361806;
        /**
         * 标题文字距底部距离
         */
        public static final int download_dialog_3g_title_margin_bottom=2131361810;
        /**
         * 标题文字距左边距离
         */
        public static final int download_dialog_3g_title_margin_left=2131361808;
        /**
         * 标题文字距右边距离
         */
        public static final int download_dialog_3g_title_margin_right=2131361809;
        public static final int download_dialog_3g_title_text_size=2131361807;
        /**
         * 点击刷新按钮高度
         */
        public static final int empty_refresh_button_height=2131361800;
        /**
         * 点击刷新按钮宽度
         */
        public static final int empty_refresh_button_width=2131361799;
        /**
         * 4G对话框文字距底边距离
         */
        public static final int four_cell_dialog_body_text_padding_bottom=2131361846;
        /**
         * 4G对话框文字距左边距离
         */
        public static final int four_cell_dialog_body_text_padding_left=2131361849;
        /**
         * 4G对话框文字距右边距离
         */
        public static final int four_cell_dialog_body_text_padding_right=2131361850;
        /**
         * 4G对话框文字距顶部距离
         */
        public static final int four_cell_dialog_body_text_padding_top=2131361845;
        /**
         * 4G对话框按钮距底边距离
         */
        public static final int four_cell_dialog_btn_padding_bottom=2131361853;
        /**
         * 4G对话框按钮距左边距离
         */
        public static final int four_cell_dialog_btn_padding_left=2131361851;
        /**
         * 4G对话框按钮距右边距离
         */
        public static final int four_cell_dialog_btn_padding_right=2131361852;
        public static final int four_cell_dialog_drawable_height=2131361843;
        /**
         * 4G对话框标题到拉动条的距离
         */
        public static final int four_cell_dialog_drawable_margin_height=2131361844;
        /**
         * 4G对话框标题拉动条宽度
         */
        public static final int four_cell_dialog_drawable_width=2131361842;
        /**
         * 4G对话框最小尺寸
         */
        public static final int four_cell_dialog_min_width=2131361841;
        /**
         * 4G提示框文字距底边距离
         */
        public static final int four_cell_dialog_tip_padding_bottom=2131361847;
        /**
         * 4G提示框文字距顶部距离
         */
        public static final int four_cell_dialog_tip_padding_top=2131361848;
        /**
         * 游戏中心右侧窗口为空时宽度
         */
        public static final int game_popup_window_width_null=2131361838;
        /**
         * 游戏中心弹出窗口高度为一时宽度
         */
        public static final int game_popup_window_width_one=2131361839;
        /**
         * 游戏中心弹出窗口高度为二时宽度
         */
        public static final int game_popup_window_width_two=2131361840;
        /**
         * Activity头部高度
         */
        public static final int header_height=2131361802;
        public static final int loaclmanage_null_view_height=2131361864;
        public static final int loaclmanage_null_view_width=2131361863;
        /**
         * 加载进度条高度
         */
        public static final int loading_progress_bar_height=2131361795;
        /**
         * 加载进度条宽度
         */
        public static final int loading_progress_bar_width=2131361794;
        /**
         * 加载提示布局左边距离
         */
        public static final int loading_progress_layout_left=2131361796;
        /**
         * 加载提示布局宽度
         */
        public static final int loading_progress_layout_width=2131361797;
        /**
         * 加载提示布局高度
         */
        public static final int loading_progress_layout_height=2131361798;
        public static final int loading_text_size=2131361793;
        /**
         * 条目高度
         */
        public static final int login_item_height=2131361801;
        /**
         * 测试中登录界面字体大小
         */
        public static final int login_loading_text_size=2131361792;
        /**
         * 窗口高度
         */
        public static final int notify_update_min_height=2131361827;
        /**
         * 窗口图标高度
         */
        public static final int notify_update_icon_height=2131361829;
        /**
         * 窗口图标宽度
         */
        public static final int notify_update_icon_width=2131361828;
        /**
         * Update窗口内容区左边框
         */
        public static final int notify_update_padding_left=2131361830;
        /**
         * Update窗口内容区右边框
         */
        public static final int notify_update_padding_right=2131361831;
        /**
         * Update窗口内容区顶部边框
         */
        public static final int notify_update_padding_top=2131361832;
        public static final int notify_update_padding_bottom=2131361833;
        /**
         * Update窗口标题距左边框距离
         */
        public static final int notify_update_title_margin_left=2131361834;
        /**
         * Update窗口内容距左边框距离
         */
        public static final int notify_update_content_margin_left=2131361835;
        /**
         * Update窗口标题文字大小
         */
        public static final int notify_update_title_text_size=2131361836;
        /**
         * Update窗口内容区文字大小
         */
        public static final int notify_update_content_text_size=2131361837;
        public static final int text_view_border_gray_height=2131361858;
        public static final int text_view_border_gray_height_half=2131361859;
        public static final int text_view_border_green_height=2131361860;
        public static final int text_view_border_green_height_half=2131361861;
        public static final int text_view_border_height=2131361854;
        public static final int text_view_border_height_half=2131361855;
    }
    public static final class drawable {
        public static final int activity_bg=2130837504;
        public static final int activity_press_bg=2130837505;
        public static final int appstore_lehelper=2130837755;
        public static final int auto_complete_download_btn_border=2130837760;
        public static final int auto_complete_download_btn_border_click=2130837761;
        public static final int auto_complete_download_btn_click_style=2130837762;
        public static final int best_app_normal_click_style=2130837770;
        public static final int best_app_text_view_border=2130837773;
        public static final int best_app_text_view_border_click=2130837774;
        public static final int best_app_text_view_border_update=2130837775;
        public static final int best_app_text_view_border_update_click=2130837776;
        public static final int best_app_update_click_style=2130837777;
        public static final int btn=2130837779;
        public static final int btn_clickstyle=2130837780;
        public static final int btn_clickstyle_new=2130837781;
        public static final int btn_clickstyle_ok=2130837782;
        public static final int btn_green_border=2130837788;
        public static final int btn_green_border_click=2130837789;
        public static final int btn_lesafe_bg=2130837793;
        public static final int btn_lesafe_press_bg=2130837794;
        public static final int btn_press=2130837795;
        public static final int button=2130837799;
        public static final int button_click=2130837800;
        public static final int button_clickstyle=2130837801;
        public static final int close=2130837931;
        public static final int code_bg=2130837943;
        public static final int com_lenovo_lsf_account_manager=2130837944;
        public static final int com_lenovo_lsf_account_setting_all=2130837945;
        public static final int com_lenovo_lsf_account_setting_all_normal=2130837946;
        public static final int com_lenovo_lsf_account_setting_all_pressed=2130837947;
        public static final int com_lenovo_lsf_account_setting_bottom=2130837948;
        public static final int com_lenovo_lsf_account_setting_bottom_normal=2130837949;
        public static final int com_lenovo_lsf_account_setting_bottom_pressed=2130837950;
        public static final int com_lenovo_lsf_account_setting_get_userinfo_error=2130837951;
        public static final int com_lenovo_lsf_account_setting_item_right_icon=2130837952;
        public static final int com_lenovo_lsf_account_setting_net_info_bg=2130837953;
        public static final int com_lenovo_lsf_account_setting_not_verified=2130837954;
        public static final int com_lenovo_lsf_account_setting_pwd=2130837955;
        public static final int com_lenovo_lsf_account_setting_top=2130837956;
        public static final int com_lenovo_lsf_account_setting_top_normal=2130837957;
        public static final int com_lenovo_lsf_account_setting_top_pressed=2130837958;
        public static final int com_lenovo_lsf_account_setting_verified=2130837959;
        public static final int com_lenovo_lsf_add=2130837960;
        public static final int com_lenovo_lsf_bind_third_icon=2130837961;
        public static final int com_lenovo_lsf_button_login=2130837962;
        public static final int com_lenovo_lsf_button_login_normal=2130837963;
        public static final int com_lenovo_lsf_button_login_pressed=2130837964;
        public static final int com_lenovo_lsf_button_logout=2130837965;
        public static final int com_lenovo_lsf_button_logout_normal=2130837966;
        public static final int com_lenovo_lsf_button_logout_pressed=2130837967;
        public static final int com_lenovo_lsf_button_old=2130837968;
        public static final int com_lenovo_lsf_button_regist=2130837969;
        public static final int com_lenovo_lsf_button_regist_normal=2130837970;
        public static final int com_lenovo_lsf_button_regist_pressed=2130837971;
        public static final int com_lenovo_lsf_change_verify_code=2130837972;
        public static final int com_lenovo_lsf_changeanother=2130837973;
        public static final int com_lenovo_lsf_changeanother_highlight=2130837974;
        public static final int com_lenovo_lsf_check=2130837975;
        public static final int com_lenovo_lsf_dialog_bottom_holo_light=2130837976;
        public static final int com_lenovo_lsf_dialog_full_holo_light=2130837977;
        public static final int com_lenovo_lsf_dialog_middle_holo_light=2130837978;
        public static final int com_lenovo_lsf_dialog_style_xml_color=2130837979;
        public static final int com_lenovo_lsf_dialog_top_holo_light=2130837980;
        public static final int com_lenovo_lsf_divideline=2130837981;
        public static final int com_lenovo_lsf_divideline_land=2130837982;
        public static final int com_lenovo_lsf_fail=2130837983;
        /**
         * 找回密码按钮
         */
        public static final int com_lenovo_lsf_find_pwd=2130837984;
        public static final int com_lenovo_lsf_find_pwd_normal=2130837985;
        public static final int com_lenovo_lsf_find_pwd_pressed=2130837986;
        public static final int com_lenovo_lsf_frame=2130837987;
        public static final int com_lenovo_lsf_function_button=2130837988;
        public static final int com_lenovo_lsf_function_button_highlight=2130837989;
        public static final int com_lenovo_lsf_input_area=2130837990;
        public static final int com_lenovo_lsf_input_area_down=2130837991;
        public static final int com_lenovo_lsf_input_area_mid=2130837992;
        public static final int com_lenovo_lsf_input_area_up=2130837993;
        public static final int com_lenovo_lsf_keylogin_login=2130837994;
        public static final int com_lenovo_lsf_keylogin_nologin=2130837995;
        public static final int com_lenovo_lsf_keylogin_topview=2130837996;
        public static final int com_lenovo_lsf_left_arrow=2130837997;
        public static final int com_lenovo_lsf_lenovo_account_icon=2130837998;
        public static final int com_lenovo_lsf_line=2130837999;
        public static final int com_lenovo_lsf_location_choose=2130838000;
        public static final int com_lenovo_lsf_location_normal_bg=2130838001;
        public static final int com_lenovo_lsf_location_selected_bg=2130838002;
        public static final int com_lenovo_lsf_login_phonelogin_button_gray=2130838003;
        public static final int com_lenovo_lsf_login_phonelogin_logo_gray=2130838004;
        public static final int com_lenovo_lsf_ok=2130838005;
        public static final int com_lenovo_lsf_onekeylogin=2130838006;
        public static final int com_lenovo_lsf_onekeylogin_foucs=2130838007;
        public static final int com_lenovo_lsf_phone_login_button=2130838008;
        public static final int com_lenovo_lsf_photo=2130838009;
        public static final int com_lenovo_lsf_qq_login_button=2130838010;
        public static final int com_lenovo_lsf_qqlogin=2130838011;
        public static final int com_lenovo_lsf_qqlogin_foucs=2130838012;
        public static final int com_lenovo_lsf_sina_login_button=2130838013;
        public static final int com_lenovo_lsf_sinalogin=2130838014;
        public static final int com_lenovo_lsf_sinalogin_foucs=2130838015;
        public static final int com_lenovo_lsf_thridline=2130838016;
        public static final int com_lenovo_lsf_title=2130838017;
        public static final int com_lenovo_lsf_title_back=2130838018;
        public static final int com_lenovo_lsf_title_line=2130838019;
        public static final int com_lenovo_lsf_title_setting=2130838020;
        public static final int com_lenovo_lsf_title_setting_normal=2130838021;
        public static final int com_lenovo_lsf_webview_error=2130838022;
        public static final int computer=2130838030;
        public static final int download_dialog_3g_bottom=2130838044;
        public static final int download_dialog_3g_bottom_bg=2130838045;
        public static final int download_dialog_3g_bottom_line=2130838046;
        public static final int download_dialog_3g_bottom_line_bitmap=2130838047;
        public static final int download_dialog_3g_middle_bg=2130838048;
        public static final int download_dialog_3g_title_bg=2130838049;
        public static final int download_dialog_3g_top_bg=2130838050;
        public static final int error_icon=2130838053;
        public static final int game_activity_click_style=2130838074;
        public static final int game_gift_click_style=2130838075;
        public static final int game_popup_bg=2130838076;
        public static final int game_popup_left=2130838077;
        public static final int game_popup_right_bg=2130838078;
        public static final int game_strategy_click_style=2130838079;
        public static final int gift_bg=2130838083;
        public static final int gift_press_bg=2130838085;
        public static final int guess_like_button_click_style=2130838093;
        public static final int header_back=2130838096;
        public static final int header_background=2130838097;
        public static final int header_btn_bg=2130838098;
        public static final int header_top=2130838105;
        public static final int headerbtn_bg_clickstyle=2130838106;
        public static final int keylogin_nologin=2130838142;
        public static final int le_store=2130838147;
        /**
         * 乐安手机按钮样式
         */
        public static final int lesafe_btn_normal=2130838153;
        public static final int lesafe_btn_pressed=2130838154;
        public static final int lesafe_btn_style=2130838155;
        public static final int load0001=2130838164;
        public static final int loaderror=2130838165;
        public static final int loading=2130838166;
        public static final int loading_progress=2130838167;
        public static final int loading_progress_small=2130838168;
        public static final int manage=2130838354;
        public static final int message_num=2130838359;
        public static final int note_bg=2130838381;
        public static final int one=2130838403;
        public static final int parting_line=2130838404;
        public static final int pc_com=2130838405;
        public static final int popup_bg=2130838407;
        public static final int push_back_def=2130838409;
        public static final int push_back_press=2130838410;
        public static final int push_back_selector=2130838411;
        public static final int push_bg_main=2130838412;
        public static final int push_bg_main1=2130838413;
        public static final int push_bg_msg_desc=2130838414;
        public static final int push_bg_title=2130838415;
        public static final int push_download_def=2130838416;
        public static final int push_download_press=2130838417;
        public static final int push_download_selector=2130838418;
        public static final int push_expand=2130838419;
        public static final int push_img_def=2130838420;
        public static final int push_indicator_selector=2130838421;
        public static final int push_lenovo=2130838422;
        public static final int push_point_def=2130838423;
        public static final int push_point_selected=2130838424;
        public static final int push_retract=2130838425;
        public static final int push_sys_notify=2130838426;
        public static final int push_sys_notify_game=2130838427;
        public static final int push_sys_notify_mailer=2130838428;
        public static final int push_sys_notify_msg=2130838429;
        public static final int push_sys_notify_offcial=2130838430;
        public static final int push_sys_notify_software=2130838431;
        public static final int push_trans_bg=2130838432;
        public static final int search=2130838454;
        public static final int strategy_bg=2130838546;
        public static final int strategy_press_bg=2130838547;
        public static final int text_view_border=2130838561;
        public static final int text_view_border_click=2130838562;
        public static final int text_view_border_click_for_feedback=2130838563;
        public static final int text_view_border_for_feedback=2130838564;
        public static final int text_view_border_gray=2130838565;
        public static final int text_view_border_gray_click=2130838566;
        public static final int text_view_border_gray_disable=2130838567;
        public static final int text_view_border_update=2130838568;
        public static final int text_view_border_update_click=2130838569;
        public static final int text_view_border_white=2130838570;
        public static final int text_view_border_white_click=2130838571;
        public static final int text_view_border_white_normal=2130838572;
        public static final int three=2130838577;
        public static final int tips_backgroud=2130838579;
        public static final int title_page_indicator_mask_left=2130838580;
        public static final int title_page_indicator_mask_right=2130838581;
        public static final int toast_bg=2130838582;
        public static final int transparent=2130838588;
        public static final int transparent_clickstyle=2130838589;
        public static final int two=2130838590;
        public static final int usb_num_background=2130838602;
        public static final int usb_using=2130838603;
        public static final int vpi__tab_indicator=2130838604;
        public static final int vpi__tab_selected_focused_holo=2130838605;
        public static final int vpi__tab_selected_holo=2130838606;
        public static final int vpi__tab_selected_pressed_holo=2130838607;
        public static final int vpi__tab_unselected_focused_holo=2130838608;
        public static final int vpi__tab_unselected_holo=2130838609;
        public static final int vpi__tab_unselected_pressed_holo=2130838610;
        public static final int wifi_using=2130838615;
        public static final int yellow_usb=2130838622;
        public static final int yellow_wifi=2130838623;
    }
    public static final class id {
        public static final int LL_titleLine=2131428157;
        /**
         * //登录标题栏
         */
        public static final int RL_loginTitle=2131428156;
        public static final int account=2131427497;
        public static final int account_binding_description=2131428050;
        public static final int account_binding_input_textview=2131428055;
        public static final int account_binding_layout=2131428049;
        public static final int account_binding_ok=2131428061;
        public static final int account_bingding_scrollview=2131428040;
        public static final int account_binging_account=2131428056;
        public static final int account_binging_edit_account=2131428057;
        public static final int account_binging_edit_password=2131428059;
        public static final int account_binging_input_layout=2131428054;
        public static final int account_binging_password=2131428058;
        public static final int account_icon=2131428063;
        public static final int account_manager=2131428176;
        public static final int account_status=2131428069;
        public static final int account_status_description=2131428070;
        public static final int account_status_geting_icon=2131428066;
        public static final int account_status_getting=2131428067;
        public static final int account_status_layout=2131428068;
        public static final int account_status_layout_getting=2131428065;
        public static final int account_status_right=2131428071;
        public static final int alertTitle=2131428092;
        public static final int ani=2131428536;
        public static final int appname_line=2131428180;
        public static final int bind_account=2131428074;
        public static final int bind_account_description=2131428075;
        public static final int bind_account_layout=2131428072;
        public static final int bind_icon=2131428073;
        public static final int bind_third_icon=2131428081;
        public static final int bind_third_layout=2131428080;
        public static final int bind_third_text=2131428082;
        public static final int binding_acitivities=2131428045;
        public static final int binding_acitivities_details=2131428046;
        public static final int binding_acitivities_scroll=2131428044;
        public static final int binding_another=2131428053;
        public static final int binding_another_layout=2131428052;
        public static final int binding_text_forgetpwd=2131428060;
        public static final int binding_welcome=2131428043;
        public static final int binding_welcome_label=2131428042;
        public static final int binging_account_name=2131428051;
        public static final int body=2131428158;
        public static final int bottom_layout=2131428086;
        public static final int bottom_network_setting=2131428088;
        public static final int bottom_text=2131428087;
        public static final int buttonPanel=2131428099;
        public static final int change_button_confirm=2131428114;
        public static final int change_edit_confirmpassword=2131428113;
        public static final int change_edit_newpassword=2131428111;
        public static final int change_edit_oldpassword=2131428109;
        public static final int change_keyboardLayout=2131428039;
        public static final int change_layout_error=2131428104;
        public static final int change_layout_oldpassword=2131428107;
        public static final int change_layout_password=2131428106;
        public static final int change_scrollview=2131428102;
        public static final int change_text_changepassword=2131428103;
        public static final int change_text_confirmpassword=2131428112;
        public static final int change_text_error=2131428105;
        public static final int change_text_newpassword=2131428110;
        public static final int change_text_oldpassword=2131428108;
        public static final int choose_model=2131428214;
        public static final int choose_title2=2131427906;
        public static final int close_image=2131428547;
        public static final int code=2131427915;
        public static final int code_text=2131427916;
        public static final int contentPanel=2131428094;
        public static final int content_layout=2131428219;
        public static final int custom=2131428098;
        public static final int customPanel=2131428097;
        public static final int delete_account_description=2131428078;
        public static final int delete_account_layout=2131428076;
        public static final int delete_account_text=2131428079;
        public static final int delete_icon=2131428077;
        public static final int dialog_btn_layout=2131427770;
        public static final int dialog_button_cancel=2131428101;
        public static final int dialog_button_ok=2131428100;
        public static final int dialog_cancel=2131428227;
        public static final int dialog_message=2131428226;
        public static final int dialog_ok=2131427771;
        public static final int dialog_tip=2131428228;
        public static final int dialog_title=2131427767;
        public static final int disconnect=2131428692;
        public static final int error_layout=2131428186;
        public static final int error_refresh=2131428187;
        public static final int foot=2131427918;
        public static final int forget_button_changeanother=2131428128;
        public static final int forget_button_reset=2131428129;
        public static final int forget_edit_account=2131428124;
        public static final int forget_edit_verifycode=2131428126;
        public static final int forget_image_verify=2131428127;
        public static final int forget_keyboardLayout=2131428115;
        public static final int forget_layout_error=2131428121;
        public static final int forget_line=2131428119;
        public static final int forget_scrollview=2131428116;
        public static final int forget_text_account=2131428123;
        public static final int forget_text_error=2131428122;
        public static final int forget_text_findpassword=2131428118;
        public static final int forget_text_findpasswordinfo=2131428120;
        public static final int forget_text_layout=2131428117;
        public static final int forget_text_verifycode=2131428125;
        public static final int forgetfail_button_resend=2131428131;
        public static final int forgetfail_text_reason=2131428130;
        public static final int forgetsuccess_button_check=2131428134;
        public static final int forgetsuccess_button_login=2131428135;
        public static final int forgetsuccess_string_detail=2131428132;
        public static final int forgetsuccess_text_account=2131428133;
        public static final int get_code=2131427917;
        public static final int gridview_item_layout=2131428545;
        public static final int guess=2131428234;
        public static final int header_back=2131427834;
        public static final int header_space=2131427379;
        public static final int header_updatenum=2131428258;
        public static final int hint=2131427388;
        public static final int hint_check_network=2131428232;
        public static final int hint_link=2131428233;
        public static final int horizontal=2131427329;
        public static final int icon=2131427414;
        public static final int keylogin_head=2131428174;
        public static final int keylogin_name=2131428177;
        public static final int keylogin_toast_logined=2131428175;
        public static final int keylogin_toast_ui=2131428173;
        public static final int know=2131428682;
        public static final int layout_error=2131428047;
        public static final int left_text=2131428141;
        public static final int left_view=2131428142;
        public static final int line1=2131428218;
        public static final int line2=2131428220;
        public static final int link_text=2131428546;
        public static final int loading_text=2131428537;
        public static final int local_app_icon_id=2131427328;
        public static final int log_reg_error_text=2131428148;
        public static final int login_button_login=2131428151;
        public static final int login_edit_account=2131428149;
        public static final int login_edit_password=2131428150;
        public static final int login_hintText=2131428401;
        public static final int login_layout_error=2131428145;
        public static final int login_layout_error_reg=2131428163;
        public static final int login_layout_phonelogin=2131428140;
        public static final int login_phoneloginin_image=2131428144;
        public static final int login_phoneloginin_logo=2131428143;
        public static final int login_protocol=2131428152;
        public static final int login_qq=2131428155;
        public static final int login_scrollview=2131428136;
        public static final int login_sina=2131428154;
        public static final int login_text_error=2131428147;
        public static final int login_text_forgetpwd=2131428146;
        public static final int login_text_havenoid=2131428139;
        public static final int login_text_login=2131428137;
        public static final int login_text_registration=2131428138;
        public static final int logout_button=2131428064;
        public static final int manage_image=2131428257;
        public static final int manage_rlayout=2131428256;
        public static final int message=2131428096;
        public static final int more_icon=2131428084;
        public static final int more_layout=2131428083;
        public static final int more_text=2131428085;
        public static final int msg_back=2131428548;
        public static final int msg_desc=2131428552;
        public static final int msg_desc_more=2131428553;
        public static final int msg_desc_root=2131428551;
        public static final int msg_download=2131428556;
        public static final int msg_icon=2131428549;
        public static final int msg_imgs=2131428554;
        public static final int msg_imgs_indicator=2131428555;
        public static final int msg_title=2131428550;
        public static final int negativeButton=2131428223;
        public static final int negativeButton_line=2131428224;
        public static final int neutralButton=2131428221;
        public static final int neutralButton_line=2131428222;
        public static final int none=2131427331;
        public static final int notify_content=2131428216;
        public static final int notify_title=2131428215;
        public static final int one=2131428702;
        public static final int one_title=2131428703;
        public static final int parentPanel=2131428089;
        public static final int pc_connected_text1=2131428693;
        public static final int photo=2131428041;
        public static final int popup_icon=2131428276;
        public static final int popup_item_one=2131428279;
        public static final int popup_item_two=2131428280;
        public static final int popup_mid=2131428278;
        public static final int popup_text=2131428277;
        public static final int positiveButton=2131428225;
        public static final int progress=2131427420;
        public static final int progressBar=2131428185;
        public static final int progressBar_layout=2131428184;
        public static final int prompt_text=2131428691;
        public static final int regist_scrollview=2131428159;
        public static final int register_button_changeanother=2131428169;
        public static final int register_button_register=2131428170;
        public static final int register_edit_account=2131428164;
        public static final int register_edit_confirmpwd=2131428166;
        public static final int register_edit_setpwd=2131428165;
        public static final int register_edit_verifycode=2131428167;
        public static final int register_image_frame=2131428171;
        public static final int register_image_verify=2131428168;
        public static final int register_text_haveid=2131428162;
        public static final int register_text_login=2131428161;
        public static final int register_text_protocol=2131428172;
        public static final int register_text_register=2131428160;
        public static final int scrollView=2131428095;
        public static final int search_image=2131428259;
        public static final int search_rlayout=2131427822;
        public static final int text=2131427533;
        public static final int text_error=2131428048;
        public static final int third_login_layout=2131428153;
        public static final int three=2131428679;
        public static final int three_lable=2131428681;
        public static final int three_title=2131428680;
        public static final int tip_text=2131428211;
        public static final int tips=2131427665;
        public static final int tips_text=2131428321;
        public static final int title=2131427486;
        public static final int titleDivider=2131428093;
        public static final int title_appname=2131428179;
        public static final int title_back=2131428178;
        public static final int title_layout=2131428217;
        public static final int title_menu=2131428181;
        public static final int title_template=2131428091;
        public static final int title_text=2131427411;
        public static final int title_view=2131428421;
        public static final int topPanel=2131428090;
        public static final int triangle=2131427332;
        public static final int two=2131428676;
        public static final int two_lable=2131428678;
        public static final int two_title=2131428677;
        public static final int underline=2131427333;
        public static final int usb_computer_lable1=2131428683;
        public static final int usb_computer_lable2=2131428684;
        public static final int usb_computer_lable3=2131428686;
        public static final int usb_computer_lable4=2131428687;
        public static final int usb_computer_lable5=2131428688;
        public static final int usb_computer_lable6=2131428690;
        public static final int usb_computer_title1=2131428685;
        public static final int usb_computer_title2=2131428689;
        public static final int usb_describe=2131427910;
        public static final int usb_icon=2131427908;
        public static final int usb_icon2=2131427905;
        public static final int usb_layout=2131427907;
        public static final int usb_title=2131427909;
        public static final int usb_unused=2131428213;
        public static final int usb_using=2131428212;
        public static final int vertical=2131427330;
        public static final int viewGroup=2131428183;
        public static final int viewPager=2131428182;
        public static final int view_content=2131428062;
        public static final int webview=2131428188;
        public static final int wifi_describe=2131427914;
        public static final int wifi_icon=2131427912;
        public static final int wifi_layout=2131427911;
        public static final int wifi_title=2131427913;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=2131623936;
        public static final int default_title_indicator_footer_indicator_style=2131623937;
    }
    public static final class layout {
        public static final int choose_model=2130903182;
        public static final int com_lenovo_lsf_account_binding=2130903216;
        public static final int com_lenovo_lsf_account_setting=2130903217;
        public static final int com_lenovo_lsf_alert_dialog_holo=2130903218;
        public static final int com_lenovo_lsf_change=2130903219;
        public static final int com_lenovo_lsf_forget=2130903220;
        public static final int com_lenovo_lsf_forgetfail=2130903221;
        public static final int com_lenovo_lsf_forgetsuccess=2130903222;
        public static final int com_lenovo_lsf_login=2130903223;
        public static final int com_lenovo_lsf_login_landscape=2130903224;
        public static final int com_lenovo_lsf_progress_dialog_holo=2130903225;
        public static final int com_lenovo_lsf_register=2130903226;
        public static final int com_lenovo_lsf_register_landscape=2130903227;
        public static final int com_lenovo_lsf_sso_suss=2130903228;
        public static final int com_lenovo_lsf_title=2130903229;
        public static final int com_lenovo_lsf_uilayout=2130903230;
        public static final int com_lenovo_lsf_webview=2130903231;
        public static final int confirm_dialog=2130903237;
        public static final int connect_pc=2130903238;
        public static final int custom_notification=2130903240;
        public static final int dialog=2130903241;
        public static final int download_dialog_3g=2130903242;
        public static final int error_refresh=2130903244;
        public static final int foot=2130903251;
        public static final int game_popup_view=2130903260;
        public static final int le_click_toast=2130903283;
        public static final int login_hint=2130903305;
        public static final int one_key_login_hint=2130903361;
        public static final int page_loading=2130903362;
        public static final int popup_window=2130903366;
        public static final int push_msg_dialog=2130903367;
        public static final int push_msg_img_item=2130903368;
        public static final int usb_dialog=2130903398;
        public static final int usb_unused=2130903399;
        public static final int usb_using=2130903400;
        public static final int vpi__tab=2130903401;
        public static final int wifi_dialog=2130903414;
        public static final int wifinotify_tip_dialog=2130903415;
    }
    public static final class string {
        /**
         * 关于
         */
        public static final int about=2131231487;
        /**
         * 关于中的关注微博
         */
        public static final int about_Microblog_follow=2131232058;
        /**
         * 腾讯客服QQ
         */
        public static final int about_QQ_Customer_service=2131232060;
        /**
         * 腾讯QQ群
         */
        public static final int about_QQ_group=2131232059;
        /**
         * 新浪微博标题
         */
        public static final int about_Sina_Microblog=2131232056;
        /**
         * 腾讯微博标题
         */
        public static final int about_Tecent_Microblog=2131232057;
        /**
         * 微信客服
         */
        public static final int about_Weixin_Customer_service=2131232061;
        /**
         * 渠道号
         */
        public static final int about_channel=2131232052;
        public static final int about_check_update=2131231501;
        public static final int about_contact_way=2131231488;
        public static final int about_email=2131232055;
        /**
         * 内测招募标题
         */
        public static final int about_go_test=2131232063;
        /**
         * 内测招募说明
         */
        public static final int about_jion_test=2131232062;
        public static final int about_location=2131231500;
        public static final int about_mail=2131231489;
        public static final int about_mail_content=2131231490;
        public static final int about_official_site=2131231491;
        public static final int about_official_site_content=2131231492;
        public static final int about_qq_weibo=2131231495;
        public static final int about_qq_weibo_content=2131231496;
        public static final int about_sina_weibo=2131231493;
        public static final int about_sina_weibo_content=2131231494;
        public static final int about_tengxun_qq_group=2131231498;
        public static final int about_tengxun_qq_group_number=2131231499;
        public static final int about_tengxun_qq_number=2131231497;
        public static final int about_thanks_name=2131232065;
        public static final int about_thanks_title=2131232064;
        public static final int about_version=2131232051;
        /**
         * 乐商店网址
         */
        public static final int about_website=2131232054;
        public static final int account_manage=2131231533;
        public static final int account_set_self=2131231964;
        public static final int action_app_store=2131231141;
        public static final int action_cancel=2131231140;
        /**
         * 社区
         */
        public static final int action_community=2131231135;
        public static final int action_navigator=2131231138;
        public static final int action_ok=2131231139;
        /**
         * 个人中心
         */
        public static final int action_personal_center=2131231137;
        public static final int action_personal_info=2131231142;
        public static final int action_search=2131231134;
        /**
         * 设置
         */
        public static final int action_setting=2131231133;
        public static final int action_sns=2131231143;
        public static final int action_store=2131231136;
        /**
         * 提示加入下载队列
         */
        public static final int add_download_queue=2131231423;
        /**
         * 提示暂无wifi，加入下载队列
         */
        public static final int add_download_queue2=2131231424;
        public static final int add_download_queue3=2131232132;
        /**
         * 提示加入wifi队列
         */
        public static final int add_wifi_queue=2131231420;
        public static final int add_wifi_queue2=2131231421;
        public static final int addcomment=2131231159;
        /**
         * 地址搜索失败
         */
        public static final int address_fail=2131232009;
        public static final int all_app_is_newest=2131232037;
        public static final int all_fans=2131231720;
        public static final int alpha_mode_confirm=2131231948;
        public static final int alpha_mode_inform=2131231946;
        public static final int alpha_mode_message=2131231947;
        public static final int api_cancel=2131231107;
        public static final int api_ok=2131231106;
        public static final int api_text=2131231110;
        public static final int api_tips1=2131231108;
        public static final int api_tips2=2131231109;
        public static final int api_toast=2131231113;
        public static final int apk_install_failed=2131231733;
        public static final int app5_best_update=2131231933;
        public static final int app5_continue=2131231934;
        public static final int app5_delete=2131231929;
        public static final int app5_detail_download=2131231937;
        public static final int app5_detail_no_description=2131231941;
        public static final int app5_detail_no_gallery_text=2131231942;
        public static final int app5_detail_no_space_pause=2131231939;
        public static final int app5_detail_off=2131231940;
        public static final int app5_detail_pause=2131231938;
        public static final int app5_detail_signature_error=2131231943;
        public static final int app5_detail_wait=2131231936;
        public static final int app5_download=2131231924;
        public static final int app5_free=2131231926;
        public static final int app5_install=2131231928;
        public static final int app5_installing=2131231931;
        public static final int app5_pause=2131231925;
        public static final int app5_perform=2131231935;
        public static final int app5_prepareing=2131231930;
        public static final int app5_update=2131231932;
        public static final int app5_wait=2131231927;
        public static final int app_all_comments=2131231152;
        public static final int app_already_installed=2131231739;
        public static final int app_author=2131231224;
        public static final int app_collection=2131232022;
        public static final int app_comments=2131231151;
        public static final int app_comments_unit=2131231401;
        public static final int app_detail_button_state_check=2131231366;
        public static final int app_detail_button_state_continue=2131231365;
        public static final int app_detail_button_state_downloading=2131231360;
        public static final int app_detail_button_state_pause=2131231363;
        public static final int app_detail_button_state_queue=2131231364;
        public static final int app_detail_button_state_run=2131231362;
        public static final int app_detail_button_state_setup=2131231358;
        public static final int app_detail_button_state_uninstalled=2131231361;
        public static final int app_detail_button_state_update=2131231359;
        public static final int app_detail_collect=2131231186;
        public static final int app_detail_comment=2131231182;
        public static final int app_detail_comment_hint=2131231188;
        public static final int app_detail_comment_rating_bar_hint=2131231189;
        public static final int app_detail_comment_sync=2131231190;
        public static final int app_detail_default_app_grade=2131231355;
        public static final int app_detail_default_app_name=2131231353;
        public static final int app_detail_default_app_price=2131231351;
        public static final int app_detail_default_app_publishdate=2131231356;
        public static final int app_detail_default_app_sale_date=2131231357;
        public static final int app_detail_default_app_size=2131231352;
        public static final int app_detail_default_button_state=2131231354;
        public static final int app_detail_download=2131231185;
        public static final int app_detail_feedback=2131231183;
        public static final int app_detail_feedback_hint=2131231187;
        public static final int app_detail_feedback_lable=2131231192;
        public static final int app_detail_null=2131231191;
        public static final int app_detail_recommend=2131231184;
        public static final int app_down_shelves=2131231737;
        public static final int app_has_ad=2131231232;
        public static final int app_has_levels_charge=2131231229;
        public static final int app_has_tool_charge=2131231228;
        public static final int app_history_public=2131231235;
        public static final int app_history_version=2131231234;
        public static final int app_history_version_download=2131231161;
        public static final int app_icon_desc=2131231063;
        public static final int app_inform_charnum_limit=2131231172;
        public static final int app_inform_content=2131231164;
        public static final int app_inform_content1=2131231165;
        public static final int app_inform_content2=2131231166;
        public static final int app_inform_content3=2131231167;
        public static final int app_inform_content4=2131231168;
        public static final int app_inform_content5=2131231169;
        public static final int app_inform_content6=2131231170;
        public static final int app_inform_content7=2131231171;
        public static final int app_inform_error=2131231176;
        public static final int app_inform_success=2131231177;
        public static final int app_inform_title=2131231163;
        public static final int app_is_compatible=2131231226;
        public static final int app_is_latest_version=2131231535;
        public static final int app_is_not_compatible=2131231227;
        public static final int app_is_paying=2131231402;
        public static final int app_is_update=2131231534;
        public static final int app_market_time=2131231225;
        public static final int app_move=2131232023;
        public static final int app_move_external_none_hint=2131232088;
        public static final int app_move_internal_none_hint=2131232087;
        public static final int app_move_success_and_fail=2131232092;
        /**
         * 搬移应用失败了
         */
        public static final int app_move_to_external_fail=2131232094;
        public static final int app_move_to_external_success=2131232091;
        public static final int app_move_to_internal_fail=2131232093;
        public static final int app_move_to_internal_success=2131232090;
        public static final int app_move_unsupport=2131232089;
        public static final int app_new_feature=2131231157;
        public static final int app_no_shelves=2131231729;
        public static final int app_not_has_ad=2131231231;
        public static final int app_not_has_charge=2131231230;
        public static final int app_not_support=2131231738;
        public static final int app_offline_msg=2131231923;
        public static final int app_permission_text=2131231181;
        public static final int app_price_free=2131231399;
        public static final int app_price_yuan=2131231400;
        public static final int app_public_date=2131231223;
        public static final int app_removed=2131231367;
        public static final int app_share_error=2131231147;
        public static final int app_share_url=2131231195;
        public static final int app_size=2131231233;
        public static final int app_snapshot_title=2131231064;
        public static final int app_store_category_secondary_categories_classification_downloaded=2131231320;
        public static final int app_store_category_secondary_categories_classification_new=2131231322;
        public static final int app_store_category_secondary_categories_classification_starred=2131231321;
        public static final int app_store_category_secondary_categories_topic_downloaded=2131231324;
        public static final int app_store_category_secondary_categories_topic_new=2131231326;
        public static final int app_store_category_secondary_categories_topic_recommend=2131231323;
        public static final int app_store_category_secondary_categories_topic_starred=2131231325;
        public static final int app_store_default_title=2131231377;
        public static final int app_store_secondary_category_classify_content=2131231299;
        public static final int app_store_secondary_category_classify_game=2131231298;
        public static final int app_store_secondary_category_classify_software=2131231297;
        public static final int app_store_secondary_category_recommend_boutique=2131231289;
        public static final int app_store_secondary_category_recommend_new=2131231291;
        public static final int app_store_secondary_category_recommend_official=2131231290;
        public static final int app_store_secondary_category_recommend_top_recommend=2131231288;
        public static final int app_store_secondary_category_top_free=2131231292;
        public static final int app_store_secondary_category_top_pay=2131231293;
        public static final int app_store_secondary_category_topic_abroad=2131231296;
        public static final int app_store_secondary_category_topic_brand=2131231295;
        public static final int app_store_secondary_category_topic_topic=2131231294;
        public static final int app_store_title=2131231379;
        public static final int app_store_top_categories_classify=2131231280;
        public static final int app_store_top_categories_recommend=2131231277;
        public static final int app_store_top_categories_search=2131231281;
        public static final int app_store_top_categories_top=2131231278;
        public static final int app_store_top_categories_topic=2131231279;
        public static final int app_switch_setting=2131231074;
        public static final int app_version=2131231220;
        public static final int app_version_name=2131231755;
        public static final int app_version_new=2131231221;
        public static final int app_version_temp=2131231222;
        public static final int appdetails=2131231148;
        public static final int appdetails_can_not_suppot_collect=2131231193;
        public static final int appdetails_can_not_suppot_share=2131231194;
        public static final int appdetails_error=2131231145;
        public static final int appdetails_no_app=2131231144;
        public static final int application_details_title=2131231382;
        public static final int application_is_busy=2131232095;
        public static final int application_manage=2131232096;
        public static final int application_search=2131232097;
        public static final int applicationprofile_title=2131231156;
        public static final int audio_google_plug_in=2131231837;
        public static final int audio_leapp_plug_in=2131231836;
        public static final int audio_search=2131231576;
        public static final int audio_search_content=2131231833;
        public static final int audio_search_downloading=2131231835;
        public static final int audio_search_exit=2131231834;
        public static final int audio_search_no_response=2131231839;
        public static final int audio_search_no_result=2131231838;
        public static final int audio_search_title=2131231832;
        public static final int author_apps=2131231180;
        public static final int authorinfo_title=2131231158;
        public static final int auto_install=2131231985;
        public static final int auto_uninstall=2131231986;
        public static final int auto_update=2131231988;
        public static final int auto_update_cancel=2131231097;
        public static final int auto_update_detail=2131231989;
        public static final int auto_update_ok=2131231096;
        public static final int auto_update_string_detail=2131231095;
        public static final int auto_update_string_title=2131231094;
        public static final int auto_updating=2131231045;
        public static final int back=2131231606;
        public static final int batch_download_pay_app_error=2131231722;
        public static final int batch_download_queue=2131231425;
        public static final int batch_update_download_queue=2131231426;
        public static final int batch_wifi_queue=2131231422;
        public static final int bind_weibo=2131231692;
        public static final int bind_weibo_error=2131231696;
        public static final int bind_weibo_fail=2131231693;
        public static final int bind_weibo_success=2131231695;
        public static final int boutique_default_app_price=2131231350;
        public static final int brightness_mode=2131231970;
        public static final int browse_mode=2131231965;
        /**
         * 浏览人数
         */
        public static final int browse_nubmer=2131232010;
        public static final int btn_agree=2131231068;
        public static final int btn_cancel=2131231066;
        public static final int btn_disagree=2131231069;
        public static final int btn_ok=2131231065;
        public static final int btn_retry=2131231067;
        public static final int build_version=2131232053;
        public static final int can_not_comment=2131231173;
        public static final int can_not_feedback=2131231175;
        public static final int can_update=2131232012;
        public static final int cancel=2131231603;
        public static final int cancel_follow=2131231730;
        public static final int cancel_follows=2131231479;
        public static final int cancel_share=2131231216;
        /**
         * 分类
         */
        public static final int category=2131232017;
        public static final int category_default_name=2131231339;
        public static final int center_download_error=2131231630;
        public static final int center_download_pause=2131231627;
        public static final int center_download_wait=2131231626;
        public static final int center_download_wait_wifi=2131231625;
        public static final int center_downloaded=2131231629;
        public static final int center_downloading=2131231628;
        public static final int center_downshelf=2131231633;
        public static final int center_newest=2131231632;
        public static final int center_update=2131231631;
        public static final int channel_id=2131231056;
        public static final int check_install_model_dlg_text=2131231764;
        public static final int check_install_model_dlg_title=2131231758;
        public static final int check_install_model_waiting_dlg_text=2131231766;
        public static final int check_uninstall_model_dlg_text=2131231765;
        public static final int check_uninstall_model_dlg_title=2131231759;
        public static final int choose_title=2131232624;
        public static final int choose_title2=2131232625;
        public static final int clean_memory_num_hint=2131232104;
        public static final int clear_cache=2131231993;
        public static final int clear_installfile_text_picture=2131231994;
        public static final int click_start_download=2131231429;
        /**
         * 提示点击安装
         */
        public static final int click_start_install=2131231432;
        /**
         * 提示点击查看
         */
        public static final int click_start_view=2131231433;
        public static final int collect_login_hint=2131231916;
        public static final int collect_not_logion=2131232036;
        public static final int collect_null=2131232035;
        public static final int com_lenovo_lsf_about=2131230913;
        public static final int com_lenovo_lsf_account_binding_description=2131230904;
        public static final int com_lenovo_lsf_account_binding_error=2131230909;
        public static final int com_lenovo_lsf_account_binding_exists_account_description=2131230905;
        public static final int com_lenovo_lsf_account_binding_input_description=2131230906;
        public static final int com_lenovo_lsf_account_binding_progress_description=2131230907;
        public static final int com_lenovo_lsf_account_binding_welcome=2131230903;
        public static final int com_lenovo_lsf_account_has_binding_antheor=2131230910;
        public static final int com_lenovo_lsf_account_info_getting=2131230955;
        public static final int com_lenovo_lsf_account_info_getting_error=2131230956;
        public static final int com_lenovo_lsf_account_link_third_accout_timeout=2131230908;
        public static final int com_lenovo_lsf_account_manager=2131230973;
        public static final int com_lenovo_lsf_account_not_verified=2131230953;
        public static final int com_lenovo_lsf_account_not_verified_description=2131230954;
        public static final int com_lenovo_lsf_account_settings=2131230896;
        public static final int com_lenovo_lsf_account_settings_summery=2131230897;
        public static final int com_lenovo_lsf_add_another_login_name=2131230946;
        public static final int com_lenovo_lsf_add_another_login_name_Label=2131230950;
        public static final int com_lenovo_lsf_add_another_login_name_description=2131230947;
        public static final int com_lenovo_lsf_add_another_login_name_error=2131230952;
        public static final int com_lenovo_lsf_add_another_login_name_mail=2131230948;
        public static final int com_lenovo_lsf_add_another_login_name_phonenum=2131230949;
        public static final int com_lenovo_lsf_app_copyright=2131230921;
        public static final int com_lenovo_lsf_app_copyright_bottom=2131230922;
        public static final int com_lenovo_lsf_app_name=2131230720;
        public static final int com_lenovo_lsf_app_upgrade_notification=2131230900;
        public static final int com_lenovo_lsf_app_version=2131230918;
        public static final int com_lenovo_lsf_app_web_url=2131230920;
        public static final int com_lenovo_lsf_app_web_url_label=2131230919;
        public static final int com_lenovo_lsf_auto_oneKeyLogin_application_no_permissions=2131230936;
        public static final int com_lenovo_lsf_auto_oneKeyLogin_goinig=2131230937;
        public static final int com_lenovo_lsf_auto_oneKeyLogin_times_more_than_limit=2131230935;
        public static final int com_lenovo_lsf_bind_third=2131230959;
        public static final int com_lenovo_lsf_binding_account_name_qq=2131230928;
        public static final int com_lenovo_lsf_binding_account_name_sina=2131230927;
        public static final int com_lenovo_lsf_binding_account_phone_num=2131230926;
        public static final int com_lenovo_lsf_binding_acitivities_details=2131230924;
        public static final int com_lenovo_lsf_binding_another_account=2131230902;
        public static final int com_lenovo_lsf_binding_string_account=2131230901;
        public static final int com_lenovo_lsf_change_string_changepassword=2131230842;
        public static final int com_lenovo_lsf_change_string_confirm=2131230847;
        public static final int com_lenovo_lsf_change_string_confirmpassword=2131230845;
        public static final int com_lenovo_lsf_change_string_confirmset=2131230848;
        public static final int com_lenovo_lsf_change_string_hint=2131230846;
        public static final int com_lenovo_lsf_change_string_newpassword=2131230844;
        public static final int com_lenovo_lsf_change_string_oldpassword=2131230843;
        public static final int com_lenovo_lsf_change_string_please_input_newpassword=2131230851;
        public static final int com_lenovo_lsf_change_string_please_input_newpassword_senced=2131230852;
        public static final int com_lenovo_lsf_change_string_please_input_oldpassword=2131230850;
        public static final int com_lenovo_lsf_change_string_setpassword=2131230849;
        public static final int com_lenovo_lsf_check_update=2131230916;
        public static final int com_lenovo_lsf_choose_location_title=2131230945;
        public static final int com_lenovo_lsf_click_sixty_min_later=2131230895;
        public static final int com_lenovo_lsf_delete_another_login_name_Label=2131230951;
        public static final int com_lenovo_lsf_forget_password_error=2131230899;
        public static final int com_lenovo_lsf_forget_string_findpassword=2131230839;
        public static final int com_lenovo_lsf_forget_string_findpasswordinfo=2131230840;
        public static final int com_lenovo_lsf_forget_string_reset=2131230841;
        public static final int com_lenovo_lsf_forgetfail_string_detail=2131230879;
        public static final int com_lenovo_lsf_forgetfail_string_empty_verify_code=2131230881;
        public static final int com_lenovo_lsf_forgetfail_string_fail=2131230878;
        public static final int com_lenovo_lsf_forgetfail_string_resend=2131230880;
        public static final int com_lenovo_lsf_forgetsuccess_string_checkmail=2131230875;
        public static final int com_lenovo_lsf_forgetsuccess_string_checksms=2131230876;
        public static final int com_lenovo_lsf_forgetsuccess_string_detail=2131230872;
        public static final int com_lenovo_lsf_forgetsuccess_string_login=2131230877;
        public static final int com_lenovo_lsf_forgetsuccess_string_mailbox=2131230873;
        public static final int com_lenovo_lsf_forgetsuccess_string_phone=2131230874;
        public static final int com_lenovo_lsf_forgetsuccess_string_success=2131230871;
        public static final int com_lenovo_lsf_get_appkey_error=2131230943;
        public static final int com_lenovo_lsf_get_appkey_progress=2131230942;
        public static final int com_lenovo_lsf_get_thirdinfo_error=2131230941;
        public static final int com_lenovo_lsf_get_update_pkginfo_null=2131230932;
        public static final int com_lenovo_lsf_lenovouser_app_name=2131230721;
        public static final int com_lenovo_lsf_lenovouser_btn_cancel=2131230723;
        public static final int com_lenovo_lsf_lenovouser_btn_ok=2131230722;
        public static final int com_lenovo_lsf_lenovouser_btn_retry=2131230724;
        public static final int com_lenovo_lsf_lenovouser_change_error1=2131230730;
        public static final int com_lenovo_lsf_lenovouser_change_error2=2131230731;
        public static final int com_lenovo_lsf_lenovouser_change_error3=2131230732;
        public static final int com_lenovo_lsf_lenovouser_change_failure=2131230734;
        public static final int com_lenovo_lsf_lenovouser_change_success=2131230733;
        public static final int com_lenovo_lsf_lenovouser_forget_error1=2131230725;
        public static final int com_lenovo_lsf_lenovouser_forget_error3=2131230726;
        public static final int com_lenovo_lsf_lenovouser_forget_failure=2131230729;
        public static final int com_lenovo_lsf_lenovouser_forget_failuret=2131230728;
        public static final int com_lenovo_lsf_lenovouser_forget_progess=2131230727;
        public static final int com_lenovo_lsf_lenovouser_login_error1=2131230752;
        public static final int com_lenovo_lsf_lenovouser_login_error10=2131230760;
        public static final int com_lenovo_lsf_lenovouser_login_error11=2131230761;
        public static final int com_lenovo_lsf_lenovouser_login_error12=2131230762;
        public static final int com_lenovo_lsf_lenovouser_login_error13=2131230763;
        public static final int com_lenovo_lsf_lenovouser_login_error2=2131230753;
        public static final int com_lenovo_lsf_lenovouser_login_error20=2131230764;
        public static final int com_lenovo_lsf_lenovouser_login_error3=2131230754;
        public static final int com_lenovo_lsf_lenovouser_login_error4=2131230755;
        public static final int com_lenovo_lsf_lenovouser_login_error5=2131230756;
        public static final int com_lenovo_lsf_lenovouser_login_error6=2131230757;
        public static final int com_lenovo_lsf_lenovouser_login_error7=2131230758;
        public static final int com_lenovo_lsf_lenovouser_login_error8=2131230759;
        public static final int com_lenovo_lsf_lenovouser_login_failure=2131230738;
        public static final int com_lenovo_lsf_lenovouser_login_networkfailure=2131230739;
        public static final int com_lenovo_lsf_lenovouser_login_progess=2131230737;
        public static final int com_lenovo_lsf_lenovouser_login_resendf=2131230746;
        public static final int com_lenovo_lsf_lenovouser_login_resendf1=2131230751;
        public static final int com_lenovo_lsf_lenovouser_login_resendfailure=2131230740;
        public static final int com_lenovo_lsf_lenovouser_login_resendfailure1=2131230741;
        public static final int com_lenovo_lsf_lenovouser_login_resendft=2131230745;
        public static final int com_lenovo_lsf_lenovouser_login_resendft1=2131230750;
        public static final int com_lenovo_lsf_lenovouser_login_resends=2131230744;
        public static final int com_lenovo_lsf_lenovouser_login_resends1=2131230749;
        public static final int com_lenovo_lsf_lenovouser_login_resendst=2131230743;
        public static final int com_lenovo_lsf_lenovouser_login_resendst1=2131230748;
        public static final int com_lenovo_lsf_lenovouser_login_rprogess=2131230742;
        public static final int com_lenovo_lsf_lenovouser_login_rprogess1=2131230747;
        public static final int com_lenovo_lsf_lenovouser_login_text0=2131230735;
        public static final int com_lenovo_lsf_lenovouser_login_text7=2131230736;
        public static final int com_lenovo_lsf_lenovouser_onekey_error_titlt=2131230789;
        public static final int com_lenovo_lsf_lenovouser_onekey_imeiinvalid=2131230790;
        public static final int com_lenovo_lsf_lenovouser_register_error1=2131230769;
        public static final int com_lenovo_lsf_lenovouser_register_error2=2131230770;
        public static final int com_lenovo_lsf_lenovouser_register_error3=2131230771;
        public static final int com_lenovo_lsf_lenovouser_register_error4=2131230772;
        public static final int com_lenovo_lsf_lenovouser_register_error5=2131230773;
        public static final int com_lenovo_lsf_lenovouser_register_error6=2131230774;
        public static final int com_lenovo_lsf_lenovouser_register_failure=2131230777;
        public static final int com_lenovo_lsf_lenovouser_register_failuret=2131230776;
        public static final int com_lenovo_lsf_lenovouser_register_progess=2131230775;
        public static final int com_lenovo_lsf_lenovouser_register_sendfailure=2131230780;
        public static final int com_lenovo_lsf_lenovouser_register_sendfailure1=2131230785;
        public static final int com_lenovo_lsf_lenovouser_register_sendfailuret=2131230779;
        public static final int com_lenovo_lsf_lenovouser_register_sendfailuret1=2131230784;
        public static final int com_lenovo_lsf_lenovouser_register_sendprogess=2131230778;
        public static final int com_lenovo_lsf_lenovouser_register_sendprogess1=2131230783;
        public static final int com_lenovo_lsf_lenovouser_register_sendsuccess=2131230782;
        public static final int com_lenovo_lsf_lenovouser_register_sendsuccess1=2131230787;
        public static final int com_lenovo_lsf_lenovouser_register_sendsuccesst=2131230781;
        public static final int com_lenovo_lsf_lenovouser_register_sendsuccesst1=2131230786;
        public static final int com_lenovo_lsf_lenovouser_userinfo_logouting=2131230767;
        public static final int com_lenovo_lsf_lenovouser_userinfo_logouts=2131230768;
        public static final int com_lenovo_lsf_lenovouser_userinfo_registerlegalt=2131230788;
        public static final int com_lenovo_lsf_lenovouser_userinfo_text16=2131230765;
        public static final int com_lenovo_lsf_lenovouser_userinfo_text17=2131230766;
        public static final int com_lenovo_lsf_login_password_error=2131230898;
        public static final int com_lenovo_lsf_login_string_account=2131230814;
        public static final int com_lenovo_lsf_login_string_accounthint=2131230816;
        public static final int com_lenovo_lsf_login_string_agree=2131230820;
        public static final int com_lenovo_lsf_login_string_forgetpwd=2131230813;
        public static final int com_lenovo_lsf_login_string_havenoid=2131230812;
        public static final int com_lenovo_lsf_login_string_login=2131230808;
        public static final int com_lenovo_lsf_login_string_login_qq=2131230810;
        public static final int com_lenovo_lsf_login_string_login_sina=2131230809;
        public static final int com_lenovo_lsf_login_string_password=2131230815;
        public static final int com_lenovo_lsf_login_string_protocol=2131230821;
        public static final int com_lenovo_lsf_login_string_pwdhint=2131230817;
        public static final int com_lenovo_lsf_login_string_registration=2131230811;
        public static final int com_lenovo_lsf_login_string_sendrequest=2131230818;
        public static final int com_lenovo_lsf_login_string_verifing=2131230819;
        public static final int com_lenovo_lsf_more_info=2131230960;
        public static final int com_lenovo_lsf_myaccount_string_account=2131230854;
        public static final int com_lenovo_lsf_myaccount_string_accountinfo=2131230855;
        public static final int com_lenovo_lsf_myaccount_string_changeaccount=2131230856;
        public static final int com_lenovo_lsf_myaccount_string_changepassword=2131230867;
        public static final int com_lenovo_lsf_myaccount_string_logout=2131230870;
        public static final int com_lenovo_lsf_myaccount_string_myaccount=2131230853;
        public static final int com_lenovo_lsf_myaccount_string_password=2131230863;
        public static final int com_lenovo_lsf_myaccount_string_passwordno=2131230864;
        public static final int com_lenovo_lsf_myaccount_string_passwordyes=2131230865;
        public static final int com_lenovo_lsf_myaccount_string_setpassword=2131230866;
        public static final int com_lenovo_lsf_myaccount_string_status=2131230857;
        public static final int com_lenovo_lsf_myaccount_string_statusinfo_getting=2131230860;
        public static final int com_lenovo_lsf_myaccount_string_statusinfo_getting_error=2131230861;
        public static final int com_lenovo_lsf_myaccount_string_statusinfo_not_verify=2131230858;
        public static final int com_lenovo_lsf_myaccount_string_statusinfo_verified=2131230859;
        public static final int com_lenovo_lsf_myaccount_string_time=2131230868;
        public static final int com_lenovo_lsf_myaccount_string_timeinfo=2131230869;
        public static final int com_lenovo_lsf_myaccount_string_verify=2131230862;
        public static final int com_lenovo_lsf_no_network=2131230958;
        public static final int com_lenovo_lsf_normal_login=2131230915;
        public static final int com_lenovo_lsf_notification=2131230974;
        public static final int com_lenovo_lsf_onekey_airplanemode=2131230929;
        public static final int com_lenovo_lsf_open_browser_error=2131230931;
        public static final int com_lenovo_lsf_open_sms_error=2131230930;
        public static final int com_lenovo_lsf_password_cannot_be_blank=2131230925;
        public static final int com_lenovo_lsf_password_not_null=2131230893;
        public static final int com_lenovo_lsf_phone_login=2131230966;
        public static final int com_lenovo_lsf_phoneloginin=2131230969;
        public static final int com_lenovo_lsf_psauthen_error1=2131230797;
        public static final int com_lenovo_lsf_psauthen_error10=2131230806;
        public static final int com_lenovo_lsf_psauthen_error2=2131230798;
        public static final int com_lenovo_lsf_psauthen_error3=2131230799;
        public static final int com_lenovo_lsf_psauthen_error4=2131230800;
        public static final int com_lenovo_lsf_psauthen_error5=2131230801;
        public static final int com_lenovo_lsf_psauthen_error6=2131230802;
        public static final int com_lenovo_lsf_psauthen_error7=2131230803;
        public static final int com_lenovo_lsf_psauthen_error8=2131230804;
        public static final int com_lenovo_lsf_psauthen_error9=2131230805;
        public static final int com_lenovo_lsf_psauthen_text15=2131230791;
        public static final int com_lenovo_lsf_psauthen_text16=2131230792;
        public static final int com_lenovo_lsf_psauthen_text17=2131230793;
        public static final int com_lenovo_lsf_psauthen_text18=2131230794;
        public static final int com_lenovo_lsf_psauthen_text19=2131230795;
        public static final int com_lenovo_lsf_psauthen_text20=2131230796;
        public static final int com_lenovo_lsf_qq_login=2131230968;
        public static final int com_lenovo_lsf_quickly_login=2131230961;
        public static final int com_lenovo_lsf_register_string_account=2131230826;
        public static final int com_lenovo_lsf_register_string_accounthint=2131230835;
        public static final int com_lenovo_lsf_register_string_agree=2131230833;
        public static final int com_lenovo_lsf_register_string_changeanother=2131230832;
        public static final int com_lenovo_lsf_register_string_confirmpwd=2131230828;
        public static final int com_lenovo_lsf_register_string_confirmpwd_hint=2131230829;
        public static final int com_lenovo_lsf_register_string_countries=2131230838;
        public static final int com_lenovo_lsf_register_string_haveid=2131230823;
        public static final int com_lenovo_lsf_register_string_location_selection=2131230830;
        public static final int com_lenovo_lsf_register_string_login=2131230822;
        public static final int com_lenovo_lsf_register_string_protocol=2131230834;
        public static final int com_lenovo_lsf_register_string_register=2131230824;
        public static final int com_lenovo_lsf_register_string_registerinfo=2131230825;
        public static final int com_lenovo_lsf_register_string_setpwd=2131230827;
        public static final int com_lenovo_lsf_register_string_setpwdhint=2131230836;
        public static final int com_lenovo_lsf_register_string_verifycode=2131230831;
        public static final int com_lenovo_lsf_register_string_verifycodehint=2131230837;
        public static final int com_lenovo_lsf_register_time_out=2131230891;
        public static final int com_lenovo_lsf_registersuccess_string_detailmail1=2131230883;
        public static final int com_lenovo_lsf_registersuccess_string_detailmail2=2131230884;
        public static final int com_lenovo_lsf_registersuccess_string_detailphone1=2131230885;
        public static final int com_lenovo_lsf_registersuccess_string_detailphone2=2131230886;
        public static final int com_lenovo_lsf_registersuccess_string_login=2131230887;
        public static final int com_lenovo_lsf_registersuccess_string_resend=2131230890;
        public static final int com_lenovo_lsf_registersuccess_string_resend_mail=2131230889;
        public static final int com_lenovo_lsf_registersuccess_string_resend_phone=2131230888;
        public static final int com_lenovo_lsf_registersuccess_string_success=2131230882;
        public static final int com_lenovo_lsf_senced_password_not_null=2131230894;
        public static final int com_lenovo_lsf_set_network=2131230957;
        public static final int com_lenovo_lsf_sim_error=2131230934;
        public static final int com_lenovo_lsf_sina_login=2131230967;
        public static final int com_lenovo_lsf_sso_sina_auth_cancel=2131230939;
        public static final int com_lenovo_lsf_sso_sina_auth_error=2131230940;
        public static final int com_lenovo_lsf_sso_sina_login_progress=2131230938;
        public static final int com_lenovo_lsf_tgt_error=2131230933;
        public static final int com_lenovo_lsf_third_login=2131230914;
        public static final int com_lenovo_lsf_third_token_time_out=2131230944;
        public static final int com_lenovo_lsf_thirdaccount_has_binding_antheor_lenovoid=2131230911;
        public static final int com_lenovo_lsf_u_message=2131230971;
        public static final int com_lenovo_lsf_u_message_install=2131230972;
        public static final int com_lenovo_lsf_u_title=2131230970;
        public static final int com_lenovo_lsf_ui_name=2131230807;
        public static final int com_lenovo_lsf_update=2131230912;
        public static final int com_lenovo_lsf_update_already_last_version=2131230917;
        public static final int com_lenovo_lsf_username_not_null=2131230892;
        public static final int com_lenovo_lsf_webview_error_text1=2131230962;
        public static final int com_lenovo_lsf_webview_error_text2=2131230963;
        public static final int com_lenovo_lsf_webview_error_text3=2131230964;
        public static final int com_lenovo_lsf_webview_error_text4=2131230965;
        public static final int com_lenovo_lsf_webview_refresh=2131230923;
        public static final int comment_app_text=2131231452;
        /**
         * 不用写文字,只给评分
         */
        public static final int comment_app_text_only_rating=2131231453;
        /**
         * 评论成功
         */
        public static final int comment_c_send_success=2131231750;
        public static final int comment_charnum_limit=2131231347;
        public static final int comment_count=2131231450;
        public static final int comment_default_context=2131231342;
        public static final int comment_default_date=2131231341;
        public static final int comment_default_devicemodel=2131231345;
        public static final int comment_default_ratingbar_rate=2131231343;
        public static final int comment_default_reply=2131231344;
        public static final int comment_default_user_name=2131231340;
        public static final int comment_detail_charnum_limit_exception=2131231388;
        public static final int comment_detail_comment_button=2131231386;
        public static final int comment_detail_device_model=2131231383;
        public static final int comment_detail_dialog_cancle=2131231368;
        public static final int comment_detail_dialog_msg=2131231376;
        public static final int comment_detail_dialog_okay=2131231369;
        public static final int comment_detail_dialog_titile=2131231375;
        public static final int comment_detail_input_tip=2131231387;
        public static final int comment_detail_reply_input_tip=2131231391;
        public static final int comment_detail_reply_text=2131231384;
        public static final int comment_detail_sent_button=2131231385;
        public static final int comment_detail_toast_downloading=2131231374;
        public static final int comment_detail_toast_no_input=2131231373;
        public static final int comment_detail_toast_no_login=2131231370;
        public static final int comment_detail_toast_send_failure=2131231372;
        public static final int comment_detail_toast_send_ok=2131231371;
        /**
         * 评论失败_评论重复
         */
        public static final int comment_duplicate=2131231749;
        public static final int comment_grade_with_colon=2131231346;
        public static final int comment_hint1=2131231269;
        public static final int comment_input_error=2131231146;
        public static final int comment_input_hint=2131231270;
        public static final int comment_login_hint=2131231915;
        public static final int comment_rating_hint=2131231271;
        /**
         * 评论失败
         */
        public static final int comment_send_fail=2131231748;
        /**
         * 评论成功
         */
        public static final int comment_send_success=2131231747;
        public static final int comment_submitting_hint=2131231272;
        public static final int comment_weibo_default_content=2131231751;
        public static final int comments=2131231149;
        /**
         * 评论失败，请检查网络,稍后重试
         */
        public static final int comments_error=2131231641;
        public static final int comments_null=2131231644;
        /**
         * 开发者回复
         */
        public static final int comments_reply=2131231044;
        /**
         * 评论标题
         */
        public static final int comments_title=2131231043;
        public static final int comments_with_colon=2131231153;
        public static final int common_mode=2131231966;
        public static final int community_default_title=2131231378;
        /**
         * 好友
         */
        public static final int community_secondary_category_buddy_attention=2131231306;
        /**
         * 粉丝
         */
        public static final int community_secondary_category_buddy_fans=2131231307;
        public static final int community_secondary_category_news_buddy=2131231300;
        public static final int community_secondary_category_news_plaza=2131231301;
        /**
         * 下载排行
         */
        public static final int community_secondary_category_top_download=2131231305;
        /**
         * 关注排行
         */
        public static final int community_secondary_category_top_follow=2131231304;
        public static final int community_secondary_category_top_level=2131231302;
        /**
         * 分享排行
         */
        public static final int community_secondary_category_top_share=2131231303;
        public static final int community_title=2131231380;
        public static final int community_top_categories_news=2131231282;
        public static final int community_top_categories_search=2131231284;
        public static final int community_top_categories_top=2131231283;
        public static final int community_trends_download_app=2131231413;
        public static final int community_trends_download_champion=2131231410;
        public static final int community_trends_experience_champion=2131231411;
        public static final int community_trends_forward_title=2131231403;
        public static final int community_trends_grade_up=2131231406;
        public static final int community_trends_in_appstore=2131231408;
        public static final int community_trends_myself=2131231414;
        public static final int community_trends_popularity_champion=2131231412;
        public static final int community_trends_set_icon=2131231404;
        public static final int community_trends_share_champion=2131231409;
        public static final int community_trends_update_data=2131231407;
        public static final int community_trends_update_info=2131231405;
        public static final int connect_by_usb=2131232635;
        public static final int connect_by_wifi=2131232634;
        public static final int connect_offline=2131232645;
        public static final int connect_pc=2131232644;
        public static final int continue_download_detail=2131231785;
        public static final int continue_download_title=2131231784;
        public static final int create_manage_desktop=2131231998;
        public static final int create_manage_shortcut=2131231997;
        public static final int create_search_desktop=2131232000;
        public static final int create_search_shortcut=2131231999;
        public static final int create_shortcut=2131231995;
        public static final int create_shortcut_desktop=2131231996;
        /**
         * 当前版本
         */
        public static final int current_version=2131231082;
        public static final int db_insert_failure=2131231053;
        public static final int debug_mode_inform=2131231945;
        public static final int delete=2131231605;
        public static final int delete_favorite_failed=2131231687;
        public static final int delete_favorite_success=2131231688;
        public static final int delete_message_failed=2131231705;
        public static final int delete_wallpaper_fail=2131232078;
        public static final int delete_wallpaper_loading=2131232076;
        public static final int delete_wallpaper_success=2131232077;
        public static final int desk_weather_setting=2131231072;
        public static final int desk_weather_update=2131231073;
        public static final int dialog_appname=2131231771;
        public static final int dialog_auto_udpate=2131231050;
        public static final int dialog_btn_3g_cancel=2131231208;
        public static final int dialog_btn_3g_latersayit=2131231207;
        public static final int dialog_btn_3g_ok=2131231206;
        public static final int dialog_btn_cancel=2131231204;
        public static final int dialog_btn_ok=2131231203;
        public static final int dialog_check_model_btn_ok=2131231205;
        public static final int dialog_check_network=2131231787;
        public static final int dialog_check_network_title=2131231786;
        public static final int dialog_install_title=2131231217;
        public static final int dialog_share_activity=2131231209;
        public static final int dialog_share_weibo=2131231210;
        public static final int dialog_title=2131231201;
        public static final int display_once=2131231111;
        public static final int display_once_after_boot=2131231112;
        public static final int download=2131231601;
        public static final int download_apk=2131231990;
        public static final int download_apk_filepath=2131231991;
        public static final int download_app_finish=2131232038;
        public static final int download_app_install_msg=2131231218;
        public static final int download_app_out_of_stream_msg=2131231219;
        public static final int download_count=2131231057;
        /**
         * 下载提示对话框说明
         */
        public static final int download_dialog_3g_bottom_tip=2131232101;
        /**
         * 下载提示对话框取消按钮
         */
        public static final int download_dialog_3g_cancel_btn=2131232100;
        /**
         * 下载提示对话框内容
         */
        public static final int download_dialog_3g_content=2131232098;
        /**
         * 下载提示对话框确定按钮
         */
        public static final int download_dialog_3g_ok_btn=2131232099;
        public static final int download_erro=2131231012;
        public static final int download_error=2131231435;
        public static final int download_exp_text=2131231463;
        public static final int download_expired=2131231436;
        public static final int download_falied=2131230977;
        public static final int download_for_comment=2131231174;
        /**
         * 下载管理
         */
        public static final int download_manage=2131232021;
        public static final int download_network_error=2131231416;
        public static final int download_sd_error=2131231437;
        public static final int download_set=2131231981;
        public static final int download_setting_cancel_wifi_toast=2131231130;
        public static final int download_setting_wifi_toast=2131231129;
        /**
         * 正在分享下载软件信息
         */
        public static final int download_share_info=2131231710;
        public static final int download_succuss=2131231434;
        public static final int download_toast_login_cancel=2131231395;
        public static final int download_toast_login_error=2131231394;
        public static final int download_toast_login_ok=2131231392;
        public static final int download_toast_logout_ok=2131231397;
        public static final int download_toast_obtain_url_error=2131231396;
        /**
         * 正在下载
         */
        public static final int download_unknown_title=2131231417;
        public static final int download_wallpaper_fail=2131232083;
        public static final int download_wallpaper_loading=2131232082;
        public static final int download_wallpaper_success=2131232084;
        public static final int downloadcompleted_error_app_title=2131231431;
        public static final int downloadcompleted_succuss_app_title=2131231430;
        public static final int downloadpause_app=2131231428;
        public static final int downloadpause_app_title=2131231427;
        public static final int downlocad_app_detail=2131231213;
        public static final int downlocad_app_later=2131231212;
        public static final int downlocad_app_now=2131231211;
        public static final int ellipsis=2131231723;
        public static final int english=2131232003;
        public static final int exclusive=2131232028;
        public static final int exp_left=2131231457;
        public static final int exp_right=2131231458;
        public static final int exp_text=2131231455;
        public static final int external_app=2131232025;
        public static final int fail_launch_intent_msg=2131232131;
        public static final int fans_count=2131231472;
        public static final int fans_count_text=2131231462;
        public static final int fast_for_2g=2131231969;
        public static final int fast_for_2g_detail=2131231980;
        public static final int favorite_app_added=2131231198;
        public static final int favorite_app_fail=2131231196;
        public static final int favorite_app_over_100=2131231199;
        public static final int favorite_app_success=2131231197;
        public static final int featured_action=2131231038;
        public static final int featured_game=2131231033;
        public static final int featured_lexiaobian=2131231035;
        public static final int featured_lexiaobian_detail=2131231036;
        public static final int featured_normal=2131231034;
        public static final int feedback_fail=2131231275;
        public static final int feedback_hint=2131231903;
        public static final int feedback_login_hint=2131231912;
        public static final int feedback_success=2131231274;
        public static final int feedbacktitle=2131231783;
        /**
         * 首次发布
         */
        public static final int first_release=2131232027;
        public static final int follow_count=2131231473;
        public static final int follow_ta=2131231502;
        public static final int follow_titile=2131231504;
        public static final int follows=2131231478;
        public static final int force_upgrade_type=2131231086;
        public static final int forward_btn=2131231657;
        public static final int forward_msg=2131231658;
        public static final int forward_title=2131231656;
        public static final int four_cell_app_downloading=2131232137;
        public static final int four_cell_app_downloading_name=2131232138;
        public static final int four_cell_dialog_cancel_btn=2131232135;
        public static final int four_cell_dialog_comfirm_btn=2131232134;
        public static final int four_cell_dialog_content=2131232136;
        public static final int game_category=2131232020;
        public static final int geki_downdload=2131231440;
        /**
         * 更新
         */
        public static final int gengxinyu=2131231711;
        public static final int get_self_share_fail=2131231539;
        public static final int getting_wifi_code=2131232646;
        public static final int gift_login_hint=2131231393;
        public static final int google_audio_search=2131231577;
        public static final int google_audio_search_size=2131231580;
        public static final int guess_you_like=2131231037;
        public static final int help_titletext=2131231902;
        public static final int history_version=2131231179;
        public static final int home_title_selected=2131232047;
        public static final int hottest=2131232026;
        public static final int hour=2131231465;
        public static final int http_request_fail=2131231536;
        public static final int i_know=2131232641;
        public static final int ignore_ta=2131231503;
        public static final int info_more=2131231178;
        public static final int info_uncompleted=2131232005;
        public static final int inform_app=2131231162;
        public static final int inform_cancel=2131231266;
        public static final int inform_i_know=2131231268;
        public static final int inform_is_downlocad_app=2131231200;
        public static final int inform_yes=2131231267;
        public static final int input_limit_num=2131231714;
        public static final int input_nickname=2131232002;
        public static final int input_null=2131231715;
        public static final int input_tip_five_star=2131231650;
        public static final int input_tip_four_star=2131231649;
        public static final int input_tip_one_star=2131231646;
        public static final int input_tip_three_star=2131231648;
        public static final int input_tip_two_star=2131231647;
        public static final int install_dialog_title=2131231202;
        public static final int install_fail=2131232133;
        public static final int install_recommend_installed=2131232144;
        public static final int install_recommend_prepare=2131232143;
        public static final int install_recommend_wait=2131232142;
        public static final int internal_app=2131232024;
        public static final int is_installed=2131232011;
        public static final int job_name_null=2131231742;
        public static final int kill_ad=2131232030;
        public static final int lca_installer_not_found=2131231734;
        public static final int lcapackageinstaller_Installing_dlg_text=2131232107;
        public static final int lcapackageinstaller_Installing_dlg_title=2131232106;
        public static final int lcapackageinstaller_Package_Has_Installed_dlg_text=2131232126;
        public static final int lcapackageinstaller_Package_Not_found_dlg_text=2131232122;
        public static final int lcapackageinstaller_Package_Not_found_dlg_title=2131232123;
        public static final int lcapackageinstaller_Package_Read_error_dlg_text=2131232124;
        public static final int lcapackageinstaller_Package_Read_error_dlg_title=2131232125;
        public static final int lcapackageinstaller_Parse_error_dlg_text=2131232127;
        public static final int lcapackageinstaller_Parse_error_dlg_title=2131232128;
        public static final int lcapackageinstaller_app_name=2131232105;
        public static final int lcapackageinstaller_cancel=2131232109;
        public static final int lcapackageinstaller_lenovo_dlg_prepare_install=2131232129;
        public static final int lcapackageinstaller_manage_applications=2131232110;
        public static final int lcapackageinstaller_out_of_space_dlg_text=2131232112;
        public static final int lcapackageinstaller_out_of_space_dlg_title=2131232111;
        public static final int lcapackageinstaller_permission_date_error=2131232117;
        public static final int lcapackageinstaller_permission_device_error=2131232116;
        public static final int lcapackageinstaller_permission_error_dlg_text=2131232118;
        public static final int lcapackageinstaller_permission_error_dlg_text1=2131232115;
        public static final int lcapackageinstaller_permission_error_dlg_text2=2131232113;
        public static final int lcapackageinstaller_permission_error_dlg_text3=2131232114;
        public static final int lcapackageinstaller_permission_error_dlg_title=2131232121;
        public static final int lcapackageinstaller_permission_signture_error=2131232119;
        public static final int lcapackageinstaller_redownload=2131232108;
        public static final int lcapackageinstaller_uninstall_error=2131232120;
        public static final int le_safe_name=2131231575;
        public static final int leapp_audio_search=2131231578;
        public static final int leapp_audio_search_size=2131231579;
        public static final int lenovo_account=2131231675;
        public static final int lenovouser_quick_welcome=2131230975;
        public static final int limit_num_8=2131231709;
        public static final int list_app_version=2131231058;
        public static final int list_title_selected=2131232048;
        public static final int load_auto=2131231048;
        public static final int load_auto_success=2131231047;
        public static final int load_toast_for_2g=2131231046;
        public static final int loading=2131231634;
        public static final int loading_goto=2131231636;
        public static final int loading_jump=2131231635;
        public static final int loading_sumit=2131231639;
        public static final int localmanage_canupdate_btnDownloadAll=2131230995;
        public static final int localmanage_canupdate_btnUpdateAll=2131230994;
        public static final int localmanage_canupdate_default_desc=2131230993;
        public static final int localmanage_canupdate_item_app_btn=2131230986;
        public static final int localmanage_canupdate_item_app_ver_middle=2131230985;
        public static final int localmanage_canupdate_item_ignored_btn=2131230992;
        public static final int localmanage_canupdate_item_popbtn_cancel_ignore=2131230991;
        public static final int localmanage_canupdate_item_popbtn_detail=2131230988;
        public static final int localmanage_canupdate_item_popbtn_ignore=2131230990;
        public static final int localmanage_canupdate_item_popbtn_manage=2131230987;
        public static final int localmanage_canupdate_item_popbtn_run=2131230989;
        public static final int localmanage_canupdate_less_top_tvHint=2131230996;
        public static final int localmanage_canupdate_less_top_tvHint_other=2131230997;
        public static final int localmanage_canupdate_top_tvHint=2131230998;
        public static final int localmanage_collection_item_app_btn=2131231004;
        /**
         * 取消收藏按钮
         */
        public static final int localmanage_collection_item_popbtn_cancelcollect=2131231006;
        public static final int localmanage_collection_item_popbtn_detail=2131231005;
        public static final int localmanage_collection_top_tvHint=2131231001;
        public static final int localmanage_collection_tvHint=2131231007;
        public static final int localmanage_downloadmanage_item_app_btn=2131231008;
        /**
         * 删除按钮
         */
        public static final int localmanage_downloadmanage_item_popbtn_delete=2131231010;
        public static final int localmanage_downloadmanage_item_popbtn_detail=2131231009;
        /**
         * 重新下载按钮
         */
        public static final int localmanage_downloadmanage_item_popbtn_redownload=2131231011;
        public static final int localmanage_downloadmanage_top_tvHint=2131231002;
        public static final int localmanage_downloadmanage_tvHint=2131231013;
        /**
         * 操作按钮
         */
        public static final int localmanage_hasinstalled_btnlist=2131231019;
        /**
         * X天前
         */
        public static final int localmanage_hasinstalled_days_ago=2131231022;
        /**
         * 日期
         */
        public static final int localmanage_hasinstalled_dialog_order_date=2131231027;
        /**
         * 名称
         */
        public static final int localmanage_hasinstalled_dialog_order_name=2131231026;
        /**
         * 占用空间
         */
        public static final int localmanage_hasinstalled_dialog_order_space=2131231028;
        /**
         * 所有应用按钮
         */
        public static final int localmanage_hasinstalled_item_app_btn=2131231014;
        public static final int localmanage_hasinstalled_item_popbtn_detail=2131231017;
        public static final int localmanage_hasinstalled_item_popbtn_manage=2131231016;
        public static final int localmanage_hasinstalled_item_popbtn_run=2131231018;
        /**
         * X个月前
         */
        public static final int localmanage_hasinstalled_months_ago=2131231023;
        /**
         * 排序失败,刷新重试
         */
        public static final int localmanage_hasinstalled_toast_order_fail=2131231029;
        public static final int localmanage_hasinstalled_today=2131231021;
        public static final int localmanage_hasinstalled_top_tvHint=2131230999;
        public static final int localmanage_hasinstalled_top_tvHint_space=2131231003;
        public static final int localmanage_hasinstalled_tvHint=2131231020;
        public static final int localmanage_hasinstalled_unknow_time=2131231025;
        /**
         * X年前
         */
        public static final int localmanage_hasinstalled_years_ago=2131231024;
        /**
         * 卸载按钮
         */
        public static final int localmanage_unstalling=2131231015;
        public static final int md5_notice_detail=2131231782;
        public static final int md5_notice_title=2131231781;
        public static final int menu_about=2131231335;
        public static final int menu_exit=2131231338;
        public static final int menu_login=2131231336;
        public static final int menu_logout=2131231337;
        public static final int menu_setting=2131231334;
        public static final int message_count=2131231609;
        public static final int message_exit_application=2131231689;
        public static final int message_exit_application_with_unfinish_task=2131231690;
        public static final int message_logout_account=2131231691;
        public static final int message_set=2131231973;
        public static final int minute=2131231466;
        public static final int model=2131231040;
        public static final int model_title_hint=2131232034;
        public static final int more_than_one_install_content=2131232041;
        public static final int more_than_one_install_title=2131232040;
        public static final int more_than_one_run_content=2131232043;
        public static final int more_than_one_run_installed_content=2131232044;
        public static final int more_than_one_run_title=2131232042;
        public static final int more_than_one_run_update_content=2131232045;
        public static final int moved_application_none=2131232086;
        public static final int moving_application=2131232085;
        public static final int msg_charnum_limit=2131231667;
        public static final int msg_failed=2131231665;
        public static final int msg_header=2131231664;
        public static final int msg_myself=2131231660;
        public static final int msg_send=2131231662;
        public static final int msg_successed=2131231666;
        public static final int msg_tip=2131231663;
        public static final int msg_title=2131231661;
        public static final int multi_download=2131231599;
        public static final int multi_download_summary=2131231604;
        public static final int multi_manage=2131231600;
        public static final int must_wifi_content=2131231439;
        public static final int need_root=2131231987;
        public static final int net_error_check1=2131231919;
        public static final int net_error_check2=2131231920;
        public static final int net_error_check3=2131231921;
        public static final int net_error_refresh=2131231918;
        public static final int network_down=2131231128;
        public static final int network_error=2131231415;
        public static final int network_exit=2131231780;
        public static final int network_flow=2131231055;
        public static final int network_icon_loading_message=2131231126;
        public static final int network_notice_detail=2131231775;
        public static final int network_notice_detail_for_gateway=2131231776;
        public static final int network_notice_title=2131231774;
        public static final int network_offline=2131231779;
        public static final int network_retry=2131231778;
        public static final int network_set=2131231777;
        public static final int network_setting_title=2131231125;
        public static final int networktype_3gwap=2131230983;
        public static final int networktype_3gwap_html=2131230984;
        public static final int new_download_text=2131231459;
        public static final int new_shared_text=2131231460;
        public static final int newest_version=2131231083;
        public static final int nick_name_null=2131231741;
        public static final int nickname_set=2131231963;
        /**
         * 夜间模式
         */
        public static final int nightly_mode=2131231971;
        public static final int nightly_mode_desc=2131231972;
        public static final int no_comments=2131231150;
        public static final int no_content=2131231638;
        public static final int no_data_hint=2131231922;
        /**
         * 暂无粉丝关注
         */
        public static final int no_fans=2131231645;
        public static final int no_info_tip_app=2131231670;
        public static final int no_info_tip_content=2131231669;
        public static final int no_info_tip_message=2131231671;
        public static final int no_info_tip_trends=2131231672;
        public static final int no_info_tip_user=2131231668;
        public static final int no_ip_address=2131232004;
        public static final int no_new_download=2131231731;
        public static final int no_new_share=2131231732;
        public static final int no_nickname=2131232001;
        public static final int no_set_birth=2131231700;
        public static final int no_share_message=2131231263;
        public static final int no_space_add_toast=2131231052;
        public static final int no_space_del_toast=2131231054;
        public static final int no_space_toast=2131231051;
        public static final int no_support_email=2131231743;
        /**
         * 提醒
         */
        public static final int no_tishi=2131231772;
        public static final int no_wifi_net=2131232647;
        public static final int nocomment=2131231160;
        public static final int nolaunch_intent_msg=2131232130;
        public static final int nospace_extract_fail=2131231101;
        public static final int nospace_notify_message=2131231105;
        public static final int nospace_notify_title=2131231104;
        public static final int nospace_remove_fail=2131231100;
        public static final int nospace_string_go=2131231103;
        public static final int nospace_string_message=2131231099;
        public static final int nospace_string_noThanks=2131231102;
        public static final int nospace_string_title=2131231098;
        public static final int not_load_image=2131231979;
        public static final int notification_downloading_app=2131231418;
        public static final int notification_start_download=2131231419;
        public static final int notify_activities_winning=2131231881;
        public static final int notify_activities_winning_content=2131231882;
        public static final int notify_activities_winning_ticker=2131231883;
        public static final int notify_app_gone=2131231607;
        public static final int notify_be_followed=2131231611;
        public static final int notify_be_recommend_app=2131231614;
        public static final int notify_be_reply_comment=2131231612;
        public static final int notify_be_reply_recommend=2131231615;
        public static final int notify_be_reply_reply=2131231613;
        public static final int notify_be_reply_share=2131231616;
        public static final int notify_btn_detail=2131231706;
        public static final int notify_btn_ignore=2131231707;
        public static final int notify_cloud_scan=2131231893;
        public static final int notify_cloud_scan_content=2131231894;
        public static final int notify_cloud_scan_ticker=2131231895;
        public static final int notify_content_download=2131231908;
        public static final int notify_default_msg=2131231618;
        public static final int notify_download_exceed=2131231624;
        public static final int notify_download_pause=2131231850;
        public static final int notify_download_pause_content=2131231852;
        public static final int notify_download_pause_tickerText=2131231851;
        public static final int notify_download_success=2131231853;
        public static final int notify_download_success_content=2131231855;
        public static final int notify_download_success_tickerText=2131231854;
        public static final int notify_downloading=2131231842;
        public static final int notify_downloading_content=2131231845;
        public static final int notify_downloading_going_content=2131231847;
        public static final int notify_downloading_going_tickerText=2131231846;
        public static final int notify_downloading_no_nectwork=2131231843;
        public static final int notify_downloading_tickerText=2131231844;
        public static final int notify_downloading_update_content=2131231849;
        public static final int notify_downloading_update_tickerText=2131231848;
        public static final int notify_fans_exceed=2131231623;
        public static final int notify_followed=2131231610;
        public static final int notify_game=2131232103;
        public static final int notify_install_success=2131231856;
        public static final int notify_install_success_content=2131231858;
        public static final int notify_install_success_tickerText=2131231857;
        public static final int notify_level_exceed=2131231621;
        public static final int notify_new_activities=2131231877;
        public static final int notify_new_activities_ticker=2131231878;
        public static final int notify_new_app=2131231876;
        public static final int notify_new_apps=2131231620;
        public static final int notify_new_boon_content=2131231879;
        public static final int notify_new_boon_title=2131231880;
        public static final int notify_new_update_content=2131231897;
        public static final int notify_new_update_content_only=2131231901;
        public static final int notify_new_update_content_two=2131231900;
        public static final int notify_new_update_nor_content_6_11=2131231899;
        public static final int notify_new_update_sys_content_6_11=2131231898;
        public static final int notify_new_update_title=2131231896;
        public static final int notify_offical=2131231888;
        public static final int notify_offical_ticker=2131231889;
        public static final int notify_push_activity=2131231910;
        public static final int notify_push_download=2131231904;
        public static final int notify_push_download_title=2131231905;
        public static final int notify_push_recommend=2131231909;
        public static final int notify_push_upgrade=2131231906;
        public static final int notify_push_upgrade_title=2131231907;
        public static final int notify_recommend=2131231884;
        public static final int notify_recommend_app_success=2131231619;
        public static final int notify_recommend_content=2131231885;
        public static final int notify_recommend_download_content=2131231886;
        public static final int notify_recommend_ticker=2131231887;
        public static final int notify_reply=2131231890;
        public static final int notify_reply_content=2131231891;
        public static final int notify_reply_ticker=2131231892;
        public static final int notify_share_exceed=2131231622;
        public static final int notify_silent_install_fail_message=2131231860;
        public static final int notify_silent_install_fail_title=2131231859;
        public static final int notify_usb_connected_content=2131231873;
        public static final int notify_usb_connected_content2=2131231874;
        /**
         * USB已连接,点击打开
         */
        public static final int notify_usb_connected_tickerText=2131231875;
        public static final int notify_usb_connected_title=2131231871;
        public static final int notify_usb_connected_title2=2131231872;
        public static final int notify_your_app_gone=2131231617;
        public static final int notify_yourself=2131231608;
        public static final int notify_ztzq=2131232102;
        public static final int null_view_game_nomall=2131232068;
        public static final int null_view_game_small=2131232069;
        public static final int null_view_guess_nomall=2131232066;
        public static final int null_view_guess_small=2131232067;
        public static final int null_view_wallpaper_nomall=2131232070;
        public static final int null_view_wallpaper_small=2131232071;
        public static final int null_view_xiaobian_nomall=2131232074;
        public static final int null_view_xiaobian_small=2131232075;
        public static final int null_view_zt_nomall=2131232072;
        public static final int null_view_zt_small=2131232073;
        public static final int obtain=2131232008;
        public static final int obtain_download_url_empty=2131231447;
        public static final int obtain_download_url_exception=2131231449;
        public static final int obtain_download_url_not_exist=2131231448;
        public static final int obtaion_user_rsid_failed=2131231713;
        public static final int offline_data_notice_title=2131231789;
        public static final int ok=2131231602;
        public static final int ok_share=2131231215;
        public static final int on_image_mode=2131231968;
        public static final int on_link=2131231704;
        public static final int one_key_loading=2131231062;
        public static final int one_key_login=2131231059;
        public static final int one_key_login_no=2131231061;
        public static final int one_key_login_yes=2131231060;
        public static final int only_download_wlan=2131231984;
        /**
         * 仅在wifi环境下使用
         */
        public static final int only_use_in_wlan=2131231978;
        public static final int onlywlan_mode=2131231967;
        public static final int option_upgrade_install_now=2131231090;
        public static final int option_upgrade_later=2131231088;
        public static final int option_upgrade_now=2131231089;
        public static final int option_upgrade_type=2131231087;
        public static final int other=2131231992;
        public static final int out_of_memory=2131231917;
        public static final int pad_free_download=2131231944;
        public static final int pad_localmanage_hasinstalled_top_tvHint=2131231000;
        public static final int pay_exception_repeat_pay=2131231446;
        public static final int pay_login_hint=2131231911;
        public static final int payment_error=2131231721;
        public static final int person=2131232006;
        public static final int person_info_fail=2131231681;
        public static final int person_info_fail_nickname_exist=2131231683;
        public static final int person_info_fail_sensitive_word_job=2131231684;
        public static final int person_info_fail_sensitive_word_nickname=2131231682;
        public static final int person_info_success=2131231680;
        public static final int personal_center_secondary_category_buddy_apps=2131231316;
        public static final int personal_center_secondary_category_buddy_fans=2131231319;
        public static final int personal_center_secondary_category_buddy_follows=2131231318;
        public static final int personal_center_secondary_category_buddy_news=2131231317;
        public static final int personal_center_secondary_category_manage_downloaded=2131231311;
        public static final int personal_center_secondary_category_manage_favorite=2131231312;
        /**
         * 本地
         */
        public static final int personal_center_secondary_category_manage_local=2131231310;
        /**
         * 消息
         */
        public static final int personal_center_secondary_category_message_message=2131231309;
        /**
         * 通知
         */
        public static final int personal_center_secondary_category_message_notification=2131231308;
        /**
         * 粉丝
         */
        public static final int personal_center_secondary_category_mine_fans=2131231315;
        public static final int personal_center_secondary_category_mine_follows=2131231314;
        public static final int personal_center_secondary_category_mine_news=2131231313;
        public static final int personal_center_third_category_downloaded_free=2131231333;
        public static final int personal_center_third_category_downloaded_pay=2131231332;
        public static final int personal_center_third_category_downloading=2131231327;
        /**
         * 续传
         */
        public static final int personal_center_third_category_downloading_command_continue=2131231330;
        /**
         * 暂停
         */
        public static final int personal_center_third_category_downloading_command_pause=2131231331;
        public static final int personal_center_third_category_local=2131231328;
        public static final int personal_center_third_category_local_command=2131231329;
        public static final int personal_center_title=2131231381;
        public static final int personal_center_top_categories_manage=2131231285;
        public static final int personal_center_top_categories_message=2131231287;
        public static final int personal_center_top_categories_mine=2131231286;
        public static final int personal_rank_tip_content=2131231655;
        public static final int personal_setting=2131231540;
        public static final int personal_setting_all=2131231568;
        public static final int personal_setting_all_site=2131231556;
        public static final int personal_setting_bind_weibo=2131231564;
        public static final int personal_setting_birth=2131231546;
        public static final int personal_setting_center_set=2131231543;
        public static final int personal_setting_city=2131231560;
        public static final int personal_setting_comment=2131231549;
        public static final int personal_setting_day=2131231563;
        public static final int personal_setting_download_setup=2131231554;
        public static final int personal_setting_fans=2131231569;
        public static final int personal_setting_grade=2131231550;
        public static final int personal_setting_grade_up=2131231555;
        public static final int personal_setting_info=2131231541;
        public static final int personal_setting_location=2131231545;
        public static final int personal_setting_month=2131231562;
        public static final int personal_setting_new_avatar=2131231551;
        public static final int personal_setting_nickname=2131231557;
        public static final int personal_setting_nickname_limit=2131231558;
        public static final int personal_setting_photo=2131231566;
        public static final int personal_setting_private_set=2131231542;
        public static final int personal_setting_province=2131231559;
        public static final int personal_setting_self=2131231570;
        public static final int personal_setting_set_avatar=2131231565;
        public static final int personal_setting_share_reply=2131231553;
        public static final int personal_setting_trends=2131231548;
        public static final int personal_setting_trends_set=2131231544;
        public static final int personal_setting_tuku=2131231567;
        public static final int personal_setting_update_info=2131231552;
        public static final int personal_setting_vocation=2131231547;
        public static final int personal_setting_year=2131231561;
        public static final int phone=2131232015;
        public static final int photo_error_message=2131231265;
        public static final int photo_error_title=2131231264;
        public static final int please_input_feedback=2131231273;
        public static final int pop_add_app=2131231262;
        public static final int pop_recommend_add_app_content=2131231253;
        public static final int pop_recommend_add_app_content2=2131231256;
        public static final int pop_recommend_add_app_text=2131231254;
        public static final int pop_recommend_add_app_text2=2131231255;
        public static final int pop_recommend_add_fan_text=2131231251;
        public static final int pop_recommend_add_fan_text2=2131231252;
        public static final int pop_recommend_add_fans=2131231249;
        public static final int pop_recommend_add_fans_all=2131231250;
        public static final int pop_recommend_app_reason=2131231257;
        public static final int pop_recommend_app_title=2131231246;
        public static final int pop_select_app_title=2131231247;
        public static final int pop_select_fan_title=2131231248;
        public static final int pop_shake_tip_content=2131231654;
        public static final int pop_share_app_content=2131231244;
        public static final int pop_share_app_sina=2131231245;
        public static final int pop_share_app_text=2131231261;
        public static final int pop_share_app_title=2131231243;
        public static final int pop_share_charnum_limit=2131231260;
        public static final int pop_share_hint=2131231259;
        public static final int pop_share_recommend=2131231258;
        public static final int pop_tip_btn=2131231653;
        public static final int pop_tip_content=2131231652;
        public static final int popular_category=2131232019;
        public static final int popup_cancel=2131231469;
        public static final int popup_cancel_dialog=2131231470;
        public static final int popup_title=2131231468;
        public static final int private_error=2131231724;
        public static final int private_error_app=2131231725;
        public static final int private_error_fans=2131231727;
        public static final int private_error_note=2131231726;
        public static final int push_alert_message=2131231076;
        public static final int push_alert_title=2131231075;
        public static final int push_app_name=2131230976;
        public static final int push_notify=2131231976;
        public static final int push_notify_small=2131231977;
        public static final int push_notify_title=2131231445;
        public static final int ready_install=2131231032;
        public static final int recommend_app=2131231480;
        public static final int recommend_app_error1=2131231716;
        public static final int recommend_app_error2=2131231717;
        public static final int recommend_app_error3=2131231718;
        public static final int recommend_app_text=2131231454;
        public static final int recommend_app_this_time=2131231042;
        public static final int recommend_category=2131232018;
        public static final int recommend_fail=2131231574;
        public static final int recommend_reason=2131231712;
        public static final int recommend_success=2131231573;
        public static final int recommend_user=2131231581;
        public static final int recommends=2131231155;
        public static final int recommends_error=2131231642;
        public static final int recommends_null=2131231643;
        public static final int refeshing=2131231637;
        public static final int refresh=2131231640;
        public static final int register_alert_prefix=2131231077;
        public static final int register_alert_suffix=2131231078;
        public static final int reply_comment_title=2131231348;
        public static final int reply_failed=2131231390;
        public static final int reply_login_hint=2131231914;
        public static final int reply_msg=2131231659;
        public static final int reply_no_input_tip=2131231651;
        public static final int reply_success=2131231389;
        public static final int reply_title=2131231276;
        public static final int reply_with_colon=2131231349;
        public static final int save_wallpaper_fail=2131232081;
        public static final int save_wallpaper_loading=2131232079;
        public static final int save_wallpaper_success=2131232080;
        public static final int sdcard=2131232014;
        public static final int search_app=2131231584;
        public static final int search_by_download=2131231592;
        public static final int search_by_fans=2131231591;
        public static final int search_by_level=2131231589;
        public static final int search_by_share=2131231590;
        public static final int search_content=2131231583;
        public static final int search_exception_cancel=2131231829;
        public static final int search_exception_content=2131231827;
        public static final int search_exception_retry=2131231830;
        public static final int search_exception_setting=2131231828;
        public static final int search_exception_title=2131231826;
        public static final int search_hint=2131231831;
        public static final int search_hpd=2131231587;
        public static final int search_jqd=2131231585;
        public static final int search_null=2131231840;
        public static final int search_sjsj=2131231588;
        public static final int search_special=2131231841;
        public static final int search_user=2131231582;
        public static final int search_xzl=2131231586;
        public static final int second=2131231467;
        public static final int select_fans=2131231708;
        public static final int self_share_fail=2131231538;
        public static final int send_msg=2131231481;
        public static final int set_birth=2131231699;
        public static final int set_network=2131232648;
        public static final int set_privacy_fail=2131231679;
        public static final int set_privacy_success=2131231678;
        public static final int setting_activity_toptextview=2131231817;
        public static final int setting_download_limit_10m=2131231823;
        public static final int setting_download_limit_15m=2131231824;
        public static final int setting_download_limit_detail=2131231821;
        public static final int setting_download_limit_title=2131231820;
        /**
         * 不限制
         */
        public static final int setting_download_limit_unlimit=2131231825;
        /**
         * 仅在wifi环境下下载
         */
        public static final int setting_download_limit_wlan=2131231822;
        public static final int setting_feedback_text_number=2131232046;
        public static final int setting_windown_2code=2131231806;
        public static final int setting_windown_about=2131231815;
        public static final int setting_windown_app=2131231798;
        public static final int setting_windown_best_share=2131231805;
        public static final int setting_windown_checkupdate=2131231810;
        public static final int setting_windown_clean=2131231800;
        public static final int setting_windown_cloud_scan=2131231804;
        public static final int setting_windown_external_size_title=2131231791;
        public static final int setting_windown_help=2131231814;
        public static final int setting_windown_img=2131231799;
        public static final int setting_windown_internal_size_title=2131231790;
        public static final int setting_windown_login=2131231808;
        public static final int setting_windown_manager=2131231793;
        public static final int setting_windown_move=2131231801;
        public static final int setting_windown_my_boon=2131231797;
        public static final int setting_windown_my_gifts=2131231795;
        public static final int setting_windown_my_subscribe=2131231796;
        public static final int setting_windown_network=2131231811;
        public static final int setting_windown_personal_center=2131231794;
        public static final int setting_windown_response=2131231816;
        public static final int setting_windown_safe=2131231803;
        public static final int setting_windown_setting=2131231809;
        public static final int setting_windown_shareself=2131231812;
        public static final int setting_windown_shoplist=2131231813;
        public static final int setting_windown_size_detail=2131231792;
        public static final int setting_windown_special=2131231802;
        public static final int setting_windown_title=2131231807;
        public static final int share_app=2131231236;
        public static final int share_app_content=2131232049;
        public static final int share_app_text=2131231451;
        /**
         * 取消分享
         */
        public static final int share_cancel=2131231237;
        public static final int share_download_trends=2131231744;
        public static final int share_exp_text=2131231461;
        public static final int share_fail=2131231572;
        public static final int share_friend=2131231242;
        /**
         * 分享到乐分享
         */
        public static final int share_le_app=2131231537;
        public static final int share_lestore_content=2131232050;
        /**
         * 通过邮箱
         */
        public static final int share_mail=2131231239;
        /**
         * 通过新浪微博
         */
        public static final int share_sina=2131231240;
        /**
         * 通过短信
         */
        public static final int share_sms=2131231238;
        public static final int share_sns=2131231241;
        public static final int share_success=2131231571;
        /**
         * 乐分享标题
         */
        public static final int share_title=2131231214;
        public static final int shield_app_update=2131231745;
        public static final int shield_info_update=2131231746;
        public static final int shoppinglist_activity_bottomtv01=2131231818;
        public static final int shoppinglist_activity_bottomtv02=2131231819;
        public static final int signature_error_dialog_inform_know=2131232139;
        public static final int signature_error_dialog_message=2131232141;
        public static final int signature_error_dialog_title=2131232140;
        public static final int sliding_delete_btn=2131231593;
        public static final int sliding_detail_btn=2131231598;
        public static final int sliding_run_btn=2131231596;
        public static final int sliding_share_btn=2131231595;
        public static final int sliding_uninstall_btn=2131231594;
        public static final int sliding_update_btn=2131231597;
        public static final int slient_install_failed=2131231443;
        public static final int slient_install_failed_insufficient_storage=2131231444;
        public static final int slient_install_succeeded=2131231442;
        public static final int some_app_unselected=2131231740;
        public static final int special_vedio=2131231041;
        public static final int start_later=2131231080;
        public static final int start_now=2131231079;
        public static final int store_info_fail=2131231686;
        public static final int store_info_success=2131231685;
        public static final int store_setting=2131231505;
        public static final int store_setting_community_shield=2131231508;
        public static final int store_setting_download=2131231507;
        public static final int store_setting_limit_m=2131231518;
        public static final int store_setting_load=2131231506;
        public static final int store_setting_load_app_shot=2131231509;
        public static final int store_setting_load_auto=2131231512;
        public static final int store_setting_load_auto_desc=2131231513;
        public static final int store_setting_load_fast=2131231514;
        public static final int store_setting_load_fast_desc=2131231515;
        public static final int store_setting_load_icon=2131231516;
        public static final int store_setting_load_normal=2131231510;
        public static final int store_setting_load_normal_desc=2131231511;
        public static final int store_setting_navigator=2131231520;
        /**
         * 启用通知
         */
        public static final int store_setting_notify_enable=2131231526;
        public static final int store_setting_recommend_app=2131231521;
        public static final int store_setting_screen1=2131231522;
        public static final int store_setting_screen2=2131231523;
        public static final int store_setting_screen3=2131231524;
        public static final int store_setting_screen4=2131231525;
        public static final int store_setting_toast_allow_permission=2131231530;
        public static final int store_setting_toast_check_allow_install=2131231527;
        public static final int store_setting_toast_check_auto_uninstall=2131231528;
        public static final int store_setting_toast_check_fail_permission=2131231532;
        public static final int store_setting_toast_check_success_permission=2131231531;
        public static final int store_setting_toast_no_allow_permission=2131231529;
        public static final int store_setting_unit=2131231519;
        public static final int store_setting_wifi=2131231517;
        public static final int store_update_downloading=2131231754;
        public static final int store_update_is_force_exit_message=2131231756;
        public static final int store_update_repeat_download=2131231752;
        public static final int store_update_title=2131231753;
        public static final int submit_loading=2131231701;
        public static final int submit_weibo_f=2131231703;
        public static final int submit_weibo_s=2131231702;
        public static final int suport_sms_pay=2131231728;
        public static final int sys_notify=2131231081;
        public static final int ta_app_title=2131231474;
        public static final int ta_fans_title=2131231477;
        public static final int ta_follow_title=2131231476;
        public static final int ta_trends_title=2131231475;
        public static final int tag_activity=2131232031;
        public static final int tag_boon=2131232033;
        public static final int tag_chinese=2131232029;
        public static final int tag_gift=2131232032;
        public static final int test_app_profile=2131231788;
        public static final int text_account=2131231962;
        public static final int text_set=2131231961;
        public static final int text_set_later=2131230982;
        public static final int text_set_wifi=2131230981;
        public static final int text_start_task=2131230980;
        public static final int time_am=2131231070;
        public static final int time_pm=2131231071;
        public static final int tip_unread_message=2131231736;
        public static final int tip_unread_notification=2131231735;
        public static final int tishi1=2131231773;
        public static final int toast_auto_update_success=2131231049;
        public static final int toast_begin_clear_cache=2131231958;
        public static final int toast_clear_cache_fail=2131231960;
        public static final int toast_clear_cache_success=2131231959;
        public static final int toast_get_is_download_error=2131231398;
        public static final int toast_load_nickname=2131231950;
        public static final int toast_load_nickname_fail_network=2131231951;
        public static final int toast_message_cancel_follow_failed=2131231484;
        public static final int toast_message_cancel_follow_success=2131231485;
        public static final int toast_message_follow_failed=2131231482;
        public static final int toast_message_follow_success=2131231483;
        public static final int toast_message_followed=2131231486;
        public static final int toast_set_nickname_fail=2131231954;
        public static final int toast_set_nickname_fail_network=2131231955;
        public static final int toast_set_nickname_invalid=2131231957;
        public static final int toast_set_nickname_success=2131231953;
        public static final int toast_set_nickname_used=2131231956;
        public static final int toast_set_success=2131231949;
        public static final int toast_setting_nickname=2131231952;
        public static final int toast_sorry_app_not_exist=2131231031;
        public static final int toast_sorry_is_leave_model=2131231030;
        public static final int topic=2131231039;
        public static final int trends_download_app=2131231464;
        public static final int try_guess_you_like=2131232039;
        public static final int type=2131232016;
        public static final int unbind_weibo=2131231694;
        public static final int unbind_weibo_success=2131231719;
        public static final int uninstall_alter_dlg_msg=2131231761;
        public static final int uninstall_alter_dlg_title=2131231760;
        public static final int uninstall_fail=2131231763;
        public static final int uninstall_set=2131231982;
        public static final int uninstall_suceess=2131231762;
        public static final int update_app_version_name=2131231757;
        public static final int update_login_hint=2131231913;
        public static final int update_middle_top=2131232007;
        public static final int update_notify=2131231974;
        public static final int update_notify_auto_new_app=2131231868;
        public static final int update_notify_auto_new_app_content=2131231869;
        public static final int update_notify_auto_new_app_tickerText=2131231870;
        public static final int update_notify_new_app=2131231865;
        public static final int update_notify_new_app_content=2131231867;
        public static final int update_notify_new_app_content_more=2131231866;
        public static final int update_notify_new_app_tickerText=2131231864;
        public static final int update_notify_new_fans_num=2131231674;
        public static final int update_notify_new_innermail_content=2131231673;
        public static final int update_notify_new_message=2131231861;
        public static final int update_notify_new_message_content=2131231862;
        public static final int update_notify_new_message_tickerText=2131231863;
        public static final int update_notify_small=2131231975;
        public static final int update_self_download_error=2131231769;
        public static final int update_self_no_more_space=2131231767;
        public static final int update_self_no_space=2131231768;
        public static final int update_self_wifi_error=2131231770;
        public static final int upgrade_contents=2131231084;
        public static final int upgrade_type=2131231085;
        public static final int upload_avatar_fail=2131231677;
        public static final int upload_avatar_success=2131231676;
        public static final int usb_computer_lable1=2131232615;
        public static final int usb_computer_lable2=2131232616;
        public static final int usb_computer_lable3=2131232617;
        public static final int usb_computer_lable4=2131232618;
        public static final int usb_computer_lable5=2131232619;
        public static final int usb_computer_lable6=2131232620;
        public static final int usb_computer_title1=2131232621;
        public static final int usb_computer_title2=2131232622;
        public static final int usb_connect=2131232626;
        public static final int usb_connect_lable=2131232627;
        public static final int usb_disconnect=2131232623;
        public static final int usb_two=2131232642;
        public static final int usb_two_lable=2131232643;
        public static final int usb_unused_lable=2131232610;
        public static final int usb_using_lable=2131232611;
        public static final int usb_using_lable2=2131232612;
        public static final int usb_using_lable3=2131232613;
        public static final int user_age=2131231471;
        public static final int user_level=2131231456;
        public static final int wait_install=2131232013;
        public static final int wait_wifi_com=2131231441;
        public static final int wait_wifi_content=2131231438;
        public static final int warring_network_mobile=2131230978;
        public static final int warring_no_network=2131230979;
        public static final int weibo_name=2131231697;
        public static final int weibo_pwd=2131231698;
        public static final int widget_login=2131231123;
        public static final int widget_new_mail=2131231118;
        public static final int widget_no_message=2131231124;
        public static final int widget_notify_title=2131231117;
        public static final int widget_page=2131231114;
        public static final int widget_reply_comment=2131231119;
        public static final int widget_reply_recommend=2131231120;
        public static final int widget_reply_share=2131231121;
        public static final int widget_trends_title=2131231116;
        public static final int widget_unlogin=2131231122;
        public static final int widget_waiting=2131231115;
        public static final int wifi_code_error=2131232631;
        public static final int wifi_connect=2131232628;
        public static final int wifi_connect_lable1=2131232630;
        public static final int wifi_connect_lable2=2131232629;
        public static final int wifi_get_new_code1=2131232632;
        public static final int wifi_get_new_code2=2131232633;
        public static final int wifi_notice_detail=2131231132;
        public static final int wifi_notice_title=2131231131;
        public static final int wifi_one=2131232636;
        public static final int wifi_three=2131232639;
        public static final int wifi_three_lable=2131232640;
        public static final int wifi_two=2131232637;
        public static final int wifi_two_lable=2131232638;
        public static final int wifi_using_lable=2131232614;
        public static final int wifi_wait_on_going=2131231127;
        public static final int wlan_download_modet=2131231983;
        public static final int write_comments=2131231154;
        public static final int zjbb_string_go=2131231093;
        public static final int zjbb_string_noThanks=2131231092;
        public static final int zjbb_string_title=2131231091;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296350;
        public static final int AppTheme=2131296351;
        public static final int Dialog=2131296287;
        public static final int TextAppearance_TabPageIndicator=2131296286;
        /**
         * Theme
         */
        public static final int Theme_PageIndicatorDefaults=2131296280;
        public static final int Widget=2131296281;
        public static final int Widget_CirclePageIndicator=2131296282;
        public static final int Widget_TabPageIndicator=2131296284;
        public static final int Widget_TabPageIndicator_Text=2131296285;
        public static final int Widget_TitlePageIndicator=2131296283;
        public static final int com_lenovo_lsf_account_setting_text=2131296256;
        public static final int com_lenovo_lsf_account_setting_text_small=2131296257;
        public static final int com_lenovo_lsf_bottom=2131296278;
        public static final int com_lenovo_lsf_button_small_style=2131296277;
        public static final int com_lenovo_lsf_button_style=2131296267;
        public static final int com_lenovo_lsf_detail_text=2131296272;
        public static final int com_lenovo_lsf_dialogactivitytheme=2131296258;
        public static final int com_lenovo_lsf_head_text=2131296271;
        public static final int com_lenovo_lsf_input_area=2131296268;
        public static final int com_lenovo_lsf_input_edit=2131296269;
        public static final int com_lenovo_lsf_input_text=2131296270;
        public static final int com_lenovo_lsf_layout_loc=2131296263;
        public static final int com_lenovo_lsf_layout_location=2131296262;
        public static final int com_lenovo_lsf_myaccount_relative=2131296273;
        public static final int com_lenovo_lsf_spinner=2131296279;
        public static final int com_lenovo_lsf_text_large=2131296276;
        public static final int com_lenovo_lsf_text_middle=2131296274;
        public static final int com_lenovo_lsf_text_size_large=2131296264;
        public static final int com_lenovo_lsf_text_size_middle=2131296265;
        public static final int com_lenovo_lsf_text_size_small=2131296266;
        public static final int com_lenovo_lsf_text_small=2131296275;
        public static final int com_lenovo_lsf_ui=2131296260;
        public static final int com_lenovo_lsf_ui_no_title=2131296261;
        public static final int com_lenovo_lsf_uititlebackground=2131296259;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator={
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int CirclePageIndicator_centered=0;
        public static final int CirclePageIndicator_fillColor=1;
        public static final int CirclePageIndicator_orientation=3;
        public static final int CirclePageIndicator_pageColor=2;
        public static final int CirclePageIndicator_radius=4;
        public static final int CirclePageIndicator_snap=5;
        public static final int CirclePageIndicator_strokeColor=6;
        public static final int CirclePageIndicator_strokeWidth=7;
        public static final int[] TitlePageIndicator={
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 
            0x7f010018, 0x7f010019, 0x7f01001a
        };
        public static final int TitlePageIndicator_clipPadding=0;
        public static final int TitlePageIndicator_footerColor=1;
        public static final int TitlePageIndicator_footerIndicatorHeight=4;
        public static final int TitlePageIndicator_footerIndicatorStyle=3;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=5;
        public static final int TitlePageIndicator_footerLineHeight=2;
        public static final int TitlePageIndicator_footerPadding=6;
        public static final int TitlePageIndicator_indicatorMaxItems=14;
        public static final int TitlePageIndicator_indicatorTextPadding=13;
        public static final int TitlePageIndicator_selectedBold=8;
        public static final int TitlePageIndicator_selectedColor=7;
        public static final int TitlePageIndicator_textColor=9;
        public static final int TitlePageIndicator_textSize=10;
        public static final int TitlePageIndicator_titlePadding=11;
        public static final int TitlePageIndicator_topPadding=12;
        public static final int[] ViewPagerIndicator={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=2;
        public static final int ViewPagerIndicator_vpiTabTextStyle=3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=1;
    }
}
