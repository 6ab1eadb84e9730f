package com.jalnoren.bbmodule.plugin.webview;

public final class R {
    public static final class drawable{
        public static final int loading=0x7f020009;
    }
    public static final class anim{
        public static final int imofan_round_progress_bar_1 = 0x7f040001;
    }
}
