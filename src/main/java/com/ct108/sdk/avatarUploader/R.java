package com.ct108.sdk.avatarUploader;

public final class R {

	public static final class style {

		static public final int CustomDialog = 0x7f080001;
	}

	public static final class string {

		/** net error */
		static public final int netError = 0x7f07009a;
		/** upload failure */
		static public final int uploadFailure = 0x7f0700d7;
	}

	public static final class layout {

		static public final int au_progress_dialog = 0x7f030001;
		static public final int au_select_photo_dialog_activity = 0x7f030002;
	}

	public static final class id {
		static public final int btn_camera = 0x7f090001;
		static public final int btn_cancel = 0x7f090003;
		static public final int btn_photo = 0x7f090002;
	}

	public static final class drawable {
		static public final int au_btn_gray = 0x7f020000;
		static public final int au_btn_gray_bg = 0x7f020001;
		static public final int au_btn_gray_bg_pressed = 0x7f020002;
		static public final int au_btn_green = 0x7f020003;
		static public final int au_btn_green_bg = 0x7f020004;
		static public final int au_btn_green_bg_pressed = 0x7f020005;
		static public final int au_dialog_bg = 0x7f020006;
		static public final int au_dialog_progress = 0x7f020007;
		static public final int au_progress_dialog_bg = 0x7f020008;
		static public final int au_progressbar_circle = 0x7f020009;
	}

}
