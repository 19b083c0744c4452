package com.DalbeVel.NFCommon;

public final class R {
	public static final class id {
		public static final int newwebview = 0x7f090015;
		public static final int newwebview_close = 0x7f090014;
		public static final int newwebview_nomore = 0x7f090013;
		public static final int newwebviewroot = 0x7f090011;
		public static final int underbarlayout = 0x7f090012;
	}
	public static final class layout {
		public static final int newwebview = 0x7f030007;
	}
	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int newwebview_close_string = 0x7f050002;
		public static final int webview_nomore_today_string = 0x7f050001;
	}
	public static final class style {
		public static final int Theme = 0x7f060000;
		public static final int Theme_noTitle = 0x7f060001;
	}
}
