package com.lenovo.lsf.device;

public final class R {

	public static final class string {
		public static final int push_app_name = 0x7F080100;

		public static final int download_falied = 0x7F080101;
		public static final int warring_network_mobile = 0x7F080102;
		public static final int warring_no_network = 0x7F080103;
		public static final int text_start_task = 0x7F080104;
		public static final int text_set_wifi = 0x7F080105;
		public static final int text_set_later = 0x7F080106;
		public static final int text_setupnetwork = 0x7F080107;
	}
	public static final class layout {

		public static final int push_msg_dialog = 0x7F03014B;
		public static final int push_msg_img_item = 0x7F03014C;
	}

	public static final class id {
		public static final int msg_back = 0x7F0B04CA;
		public static final int msg_icon = 0x7F0B04CB;
		public static final int msg_title = 0x7F0B04CC;
		public static final int msg_desc_root = 0x7F0B04CD;
		public static final int msg_desc = 0x7F0B04CE;
		public static final int msg_desc_more = 0x7F0B04CF;
		public static final int msg_imgs = 0x7F0B04D0;
		public static final int msg_imgs_indicator = 0x7F0B04D1;
		public static final int msg_download = 0x7F0B04D2;

	}
	public static final class drawable {

		public static final int le_store = 0x7F020283;

		public static final int push_back_def = 0x7F02038F;

		public static final int push_back_press = 0x7F020390;

		public static final int push_back_selector = 0x7F020391;

		public static final int push_bg_main = 0x7F020392;

		public static final int push_bg_main1 = 0x7F020393;

		public static final int push_bg_msg_desc = 0x7F020394;

		public static final int push_bg_title = 0x7F020395;

		public static final int push_download_def = 0x7F020396;

		public static final int push_download_press = 0x7F020397;

		public static final int push_download_selector = 0x7F020398;

		public static final int push_expand = 0x7F020399;

		public static final int push_img_def = 0x7F02039A;

		public static final int push_indicator_selector = 0x7F02039B;

		public static final int push_lenovo = 0x7F02039C;

		public static final int push_point_def = 0x7F02039D;

		public static final int push_point_selected = 0x7F02039E;

		public static final int push_retract = 0x7F02039F;

		public static final int push_sys_notify = 0x7F0203A0;

		public static final int push_sys_notify_game = 0x7F0203A1;

		public static final int push_sys_notify_mailer = 0x7F0203A2;

		public static final int push_sys_notify_msg = 0x7F0203A3;

		public static final int push_sys_notify_offcial = 0x7F0203A4;

		public static final int push_sys_notify_software = 0x7F0203A5;

		public static final int push_trans_bg = 0x7F0203A6;
	}
}
