package com.mobile.ezsyloginWeb;

public final class R {
    private R() {}

    public static final class attr {
        public static int civ_border_color = 2130903196;
        public static int civ_border_overlay = 2130903197;
        public static int civ_border_width = 2130903198;
        public static int civ_fill_color = 2130903199;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131034143;
        public static int colorAccent = 2131034157;
        public static int colorPrimary = 2131034158;
        public static int colorPrimaryDark = 2131034159;
        public static int color_666666 = 2131034160;
        public static int color_70000000 = 2131034161;
        public static int color_EC8A37 = 2131034162;
        public static int color_dadada = 2131034163;
        public static int color_f0000000 = 2131034164;
        public static int common_bg = 2131034165;
        public static int grid_state_focused = 2131034212;
        public static int main = 2131034215;
        public static int main10 = 2131034216;
        public static int main50 = 2131034217;
        public static int main_press = 2131034218;
        public static int module_1_text_2 = 2131034246;
        public static int white = 2131034324;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099727;
        public static int activity_vertical_margin = 2131099728;
        public static int dimen_10dp = 2131099787;
        public static int dimen_15dp = 2131099788;
        public static int dimen_20dp = 2131099789;
        public static int dimen_25dp = 2131099790;
        public static int dimen_50dp = 2131099791;
        public static int dimen_5dp = 2131099792;
        public static int dimen_6dp = 2131099793;
        public static int dimen_7dp = 2131099794;
        public static int fab_margin = 2131099797;
        public static int nav_header_height = 2131099979;
        public static int nav_header_vertical_spacing = 2131099980;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_menu_camera = 2131165299;
        public static int ic_menu_gallery = 2131165300;
        public static int ic_menu_manage = 2131165301;
        public static int ic_menu_send = 2131165302;
        public static int ic_menu_share = 2131165303;
        public static int ic_menu_slideshow = 2131165304;
        public static int oval_main_btn = 2131165331;
        public static int oval_white_bg = 2131165332;
        public static int point_normal = 2131165333;
        public static int point_select = 2131165334;
        public static int point_selector = 2131165335;

        private drawable() {}
    }

    public static final class id {
        public static int activity_login_protocol_tv = 2131230787;
        public static int activity_splash = 2131230788;
        public static int back_line = 2131230802;
        public static int cancel = 2131230810;
        public static int contact_us = 2131230830;
        public static int desc = 2131230845;
        public static int drawer_layout = 2131230859;
        public static int find_img = 2131230876;
        public static int group2 = 2131230888;
        public static int guide_desc = 2131230891;
        public static int guide_enter = 2131230892;
        public static int guide_img = 2131230893;
        public static int guide_jump = 2131230894;
        public static int guide_next = 2131230895;
        public static int guide_title = 2131230896;
        public static int imageViewIcon = 2131230907;
        public static int ll = 2131230923;
        public static int main_llt = 2131230924;
        public static int mind_user_image = 2131230928;
        public static int nav__pri = 2131230958;
        public static int nav_exit = 2131230959;
        public static int nav_hb = 2131230960;
        public static int nav_index = 2131230961;
        public static int nav_jubao = 2131230962;
        public static int nav_kefu = 2131230963;
        public static int nav_pizi = 2131230964;
        public static int nav_share = 2131230965;
        public static int nav_user_pri = 2131230966;
        public static int nav_view = 2131230967;
        public static int nav_xieyi = 2131230968;
        public static int nav_yinshi = 2131230969;
        public static int new_share_timeline = 2131230972;
        public static int ok = 2131230980;
        public static int progressView = 2131230997;
        public static int question_back = 2131231000;
        public static int question_title = 2131231001;
        public static int root_container = 2131231009;
        public static int rrt = 2131231012;
        public static int share1 = 2131231035;
        public static int share_by_qrcode = 2131231036;
        public static int share_close = 2131231037;
        public static int share_copy = 2131231038;
        public static int share_qq = 2131231039;
        public static int share_sms = 2131231040;
        public static int share_timeline = 2131231041;
        public static int share_wb = 2131231042;
        public static int share_wechat = 2131231043;
        public static int share_zone = 2131231044;
        public static int swipeLayout = 2131231076;
        public static int teacher_cry = 2131231086;
        public static int title = 2131231104;
        public static int today_item_title = 2131231107;
        public static int today_main = 2131231108;
        public static int today_title = 2131231109;
        public static int toolbar = 2131231111;
        public static int toolbar_back = 2131231112;
        public static int tvLoad = 2131231127;
        public static int user_id = 2131231133;
        public static int user_name = 2131231134;
        public static int vp_guide = 2131231137;
        public static int web_empty = 2131231138;
        public static int webview = 2131231139;
        public static int win_data = 2131231140;

        private id() {}
    }

    public static final class layout {
        public static int activity_guide = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_splash = 2131427358;
        public static int activity_web = 2131427359;
        public static int app_bar_main = 2131427360;
        public static int content_main = 2131427361;
        public static int find_item = 2131427378;
        public static int fragment_find = 2131427379;
        public static int guide_fragment1 = 2131427380;
        public static int guide_fragment2 = 2131427381;
        public static int guide_fragment3 = 2131427382;
        public static int guide_fragment4 = 2131427383;
        public static int loading_dialog = 2131427384;
        public static int nav_header_main = 2131427413;
        public static int permission_dialog = 2131427420;
        public static int root_empty_layout = 2131427421;
        public static int share_dialog = 2131427425;
        public static int webview = 2131427441;
        public static int yinshi_dialog = 2131427442;

        private layout() {}
    }

    public static final class menu {
        public static int activity_main_drawer = 2131492864;

        private menu() {}
    }

    public static final class mipmap {
        public static int a2 = 2131558400;
        public static int button_back_normal = 2131558401;
        public static int clean_cache = 2131558402;
        public static int contact_ic = 2131558403;
        public static int copy = 2131558404;
        public static int delete_apk = 2131558405;
        public static int dft_qd10 = 2131558406;
        public static int e2 = 2131558407;
        public static int ic_img_usage_stats_guide = 2131558408;
        public static int ic_launcher = 2131558409;
        public static int icon_float = 2131558410;
        public static int icon_tuichu = 2131558411;
        public static int icon_xieyi = 2131558412;
        public static int jubao = 2131558413;
        public static int liulang = 2131558414;
        public static int more_icon = 2131558415;
        public static int pianzi = 2131558416;
        public static int qq_icon_new = 2131558417;
        public static int sec_verify_demo_back = 2131558418;
        public static int seckill_code1 = 2131558419;
        public static int seckill_copy = 2131558420;
        public static int share = 2131558421;
        public static int share_icon = 2131558422;
        public static int share_sms = 2131558423;
        public static int ssmm_image_goto_black = 2131558424;
        public static int ssmm_image_icon_no_student = 2131558425;
        public static int ssmm_image_screenshot_frame = 2131558426;
        public static int webzhuansplash = 2131558427;
        public static int weibo_ic_new = 2131558428;
        public static int wx_moment_icon_new = 2131558429;
        public static int wx_session_icon_new = 2131558430;
        public static int wx_share_zone = 2131558431;
        public static int xieyi = 2131558432;
        public static int yw_menu_account = 2131558433;
        public static int yw_menu_fb = 2131558434;
        public static int yw_menu_msg = 2131558435;
        public static int zqdt = 2131558436;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689499;
        public static int app_scheme = 2131689500;
        public static int code_copy = 2131689508;
        public static int errcode_cancel = 2131689509;
        public static int errcode_deny = 2131689510;
        public static int errcode_success = 2131689511;
        public static int errcode_unknown = 2131689512;
        public static int errcode_unsupported = 2131689513;
        public static int explain_share_friends = 2131689515;
        public static int explain_share_timeline = 2131689516;
        public static int guide_desc1 = 2131689520;
        public static int guide_desc2 = 2131689521;
        public static int guide_desc3 = 2131689522;
        public static int guide_desc4 = 2131689523;
        public static int guide_title1 = 2131689524;
        public static int guide_title2 = 2131689525;
        public static int guide_title3 = 2131689526;
        public static int guide_title4 = 2131689527;
        public static int wechat_copy = 2131689572;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131755016;
        public static int AppTheme_AppBarOverlay = 2131755017;
        public static int AppTheme_NoActionBar = 2131755018;
        public static int AppTheme_PopupOverlay = 2131755019;
        public static int NOTitle = 2131755250;
        public static int OverFlowButton = 2131755251;
        public static int main_text_1_2 = 2131755706;

        private style() {}
    }

    public static final class styleable {
        public static int CircleImageView_civ_border_color;
        public static int CircleImageView_civ_border_overlay = 1;
        public static int CircleImageView_civ_border_width = 2;
        public static int CircleImageView_civ_fill_color = 3;
        public static int[] CircleImageView = {2130903196, 2130903197, 2130903198, 2130903199};

        private styleable() {}
    }

    public static final class xml {
        public static int file_provider = 2131886080;
        public static int network_security_config = 2131886081;

        private xml() {}
    }
}
