package com.jalnoren.bbmodule.plugin.videoview;

public final class R {
	public static final class layout {
		public static final int jalnoren_bottom_video_fragment = 2130903040;
		public static final int jalnoren_top_video_fragment = 2130903042;
		public static final int jalnoren_videoview_activity_main = 2130903044;
	}
	public static final class id {
		public static final int jalnoren_va_videoview=0x7f050003;
		public static final int jalnoren_bottom_video_container_layout=0x7f050001;
		public static final int jalnoren_va_framelayout=0x7f050002;
		public static final int jalnoren_top_video_container_layout=0x7f050000;
	}
	public static final class drawable {
		public static final int btnplay;
		public static final int btnpause;
		public static final int btnback;

		static {
			btnplay = 0x7f020003;
			btnpause = 0x7f020002;
			btnback = 0x7f020001;
		}
	}
	

}
