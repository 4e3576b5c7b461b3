package org.cocos2dx.blueseyefighters;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int icon = 2130837504;
    }

    public static final class id {
        public static final int bottom_layout = 2131165185;
        public static final int jodo_webview_btn1 = 2131165187;
        public static final int jodo_webview_btn1_text = 2131165188;
        public static final int jodo_webview_btn2 = 2131165189;
        public static final int jodo_webview_btn2_text = 2131165190;
        public static final int jodo_webview_v_line = 2131165186;
        public static final int outer_layout = 2131165184;
        public static final int webview_layout = 2131165191;
    }

    public static final class integer {
        public static final int google_play_services_version = 2130968576;
    }

    public static final class layout {
        public static final int jodocommons_layout_webviewpage = 2130903040;
    }

    public static final class string {
        public static final int action_settings = 2131034117;
        public static final int app_name = 2131034114;
        public static final int com_mbpay_demo_login_txt = 2131034118;
        public static final int com_mbpay_demo_product_info = 2131034119;
        public static final int cpUserID = 2131034124;
        public static final int cypaysdk_app_secret = 2131034116;
        public static final int desc = 2131034123;
        public static final int input = 2131034122;
        public static final int price = 2131034120;
        public static final int productname = 2131034121;
        public static final int u_meng = 2131034115;
        public static final int update_notify_content = 2131034113;
        public static final int update_notify_title = 2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
