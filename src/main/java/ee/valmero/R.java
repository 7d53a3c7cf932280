package ee.valmero;

public final class R {
    private R() {}

    public static final class anim {
        public static int bottom_up = 0x7f01000c;
        public static int nav_default_enter_anim = 0x7f01002d;
        public static int nav_default_exit_anim = 0x7f01002e;
        public static int nav_default_pop_enter_anim = 0x7f01002f;
        public static int nav_default_pop_exit_anim = 0x7f010030;
        public static int pulsate = 0x7f010031;

        private anim() {
        }
    }

    public static final class attr {
        public static int LoadingDots_auto_play = 0x7f030000;
        public static int LoadingDots_dots_color = 0x7f030001;
        public static int LoadingDots_dots_count = 0x7f030002;
        public static int LoadingDots_dots_size = 0x7f030003;
        public static int LoadingDots_dots_space = 0x7f030004;
        public static int LoadingDots_jump_duration = 0x7f030005;
        public static int LoadingDots_jump_height = 0x7f030006;
        public static int LoadingDots_loop_duration = 0x7f030007;
        public static int LoadingDots_loop_start_delay = 0x7f030008;
        public static int SpinKitViewStyle = 0x7f03000b;
        public static int SpinKit_Color = 0x7f03000c;
        public static int SpinKit_Style = 0x7f03000d;
        public static int circleColor = 0x7f0300fd;
        public static int indicatorColor = 0x7f0302c1;
        public static int indicatorName = 0x7f0302c5;
        public static int maxHeight = 0x7f0303bb;
        public static int maxWidth = 0x7f0303c1;
        public static int max_select = 0x7f0303c2;
        public static int minHeight = 0x7f0303ca;
        public static int minWidth = 0x7f0303ce;
        public static int spb_animateToCurrentProgressState = 0x7f0304bc;
        public static int spb_animationDuration = 0x7f0304bd;
        public static int spb_animationStartDelay = 0x7f0304be;
        public static int spb_checkStateCompleted = 0x7f0304bf;
        public static int spb_currentStateDescriptionColor = 0x7f0304c0;
        public static int spb_currentStateNumber = 0x7f0304c1;
        public static int spb_descriptionLinesSpacing = 0x7f0304c2;
        public static int spb_descriptionTopSpaceDecrementer = 0x7f0304c3;
        public static int spb_descriptionTopSpaceIncrementer = 0x7f0304c4;
        public static int spb_enableAllStatesCompleted = 0x7f0304c5;
        public static int spb_justifyMultilineDescription = 0x7f0304c6;
        public static int spb_maxDescriptionLines = 0x7f0304c7;
        public static int spb_maxStateNumber = 0x7f0304c8;
        public static int spb_stateBackgroundColor = 0x7f0304c9;
        public static int spb_stateDescriptionColor = 0x7f0304ca;
        public static int spb_stateDescriptionSize = 0x7f0304cb;
        public static int spb_stateForegroundColor = 0x7f0304cc;
        public static int spb_stateLineThickness = 0x7f0304cd;
        public static int spb_stateNumberBackgroundColor = 0x7f0304ce;
        public static int spb_stateNumberForegroundColor = 0x7f0304cf;
        public static int spb_stateNumberIsDescending = 0x7f0304d0;
        public static int spb_stateSize = 0x7f0304d1;
        public static int spb_stateTextSize = 0x7f0304d2;
        public static int tag_gravity = 0x7f03053a;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int btn_bg_color_selector = 0x7f05002c;
        public static int btn_text_color_selector = 0x7f05002d;
        public static int call_accept_default = 0x7f050030;
        public static int call_accept_pressed = 0x7f050031;
        public static int colorAccent = 0x7f050038;
        public static int colorAccentButton = 0x7f050039;
        public static int colorAccentDark = 0x7f05003a;
        public static int colorAccentTransparent = 0x7f05003b;
        public static int colorExtremeGrey = 0x7f05003c;
        public static int colorGrayTransparent = 0x7f05003d;
        public static int colorPrimary = 0x7f05003e;
        public static int colorPrimaryDark = 0x7f05003f;
        public static int colorPrimaryDarkReversed = 0x7f050040;
        public static int colorPrimaryReversed = 0x7f050041;
        public static int darkGrey = 0x7f05004d;
        public static int extraDarkGrey = 0x7f05007a;
        public static int extraLightGrey = 0x7f05007b;
        public static int extremeLightGrey = 0x7f05007c;
        public static int grey = 0x7f05007f;
        public static int ic_launcher_background = 0x7f050082;
        public static int lightGrey = 0x7f050083;
        public static int list_item_default_background = 0x7f050084;
        public static int list_item_disabled_background = 0x7f050085;
        public static int list_item_selected_background = 0x7f050086;
        public static int media_selected_background = 0x7f050389;
        public static int media_selected_pressed = 0x7f05038a;
        public static int message_in_color = 0x7f05038b;
        public static int message_list_item_from_date_text_color = 0x7f05038c;
        public static int message_list_item_from_text_color = 0x7f05038d;
        public static int message_list_item_to_text_color = 0x7f05038e;
        public static int message_out_color = 0x7f05038f;
        public static int message_text_disabled_color = 0x7f050390;
        public static int mindspa_orange = 0x7f050391;
        public static int msg_current_progress_time_color = 0x7f050392;
        public static int msg_date_color = 0x7f050393;
        public static int msg_text_color = 0x7f050394;
        public static int mtrl_textinput_default_box_stroke_color = 0x7f0503c7;
        public static int no_connection_background = 0x7f0503cc;
        public static int no_connection_text_color = 0x7f0503cd;
        public static int orange = 0x7f0503d0;
        public static int orangeTransparent = 0x7f0503d1;
        public static int pictures_actionbar_background = 0x7f0503d8;
        public static int priceLabelGreen = 0x7f0503d9;
        public static int red = 0x7f0503e2;
        public static int state_progress_bar_background_color = 0x7f0503e9;
        public static int state_progress_bar_background_text_color = 0x7f0503ea;
        public static int state_progress_bar_foreground_color = 0x7f0503eb;
        public static int state_progress_bar_foreground_text_color = 0x7f0503ec;
        public static int strongGrey = 0x7f05043a;
        public static int toast_background = 0x7f050441;
        public static int transparent = 0x7f050444;
        public static int transparentWhite = 0x7f050445;
        public static int video_view_loading_background_color = 0x7f050448;
        public static int white = 0x7f050456;
        public static int whiteMoreGray = 0x7f050457;
        public static int whiteSuperGray = 0x7f050458;

        private color() {
        }
    }

    public static final class dimen {
        public static int LoadingDots_dots_size_default = 0x7f060000;
        public static int LoadingDots_dots_space_default = 0x7f060001;
        public static int LoadingDots_jump_height_default = 0x7f060002;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int alert_flag = 0x7f070096;
        public static int bg_accent_border = 0x7f070099;
        public static int bg_alert_with_border = 0x7f07009a;
        public static int bg_blue_border_rounded_corner = 0x7f07009b;
        public static int bg_blue_gradient = 0x7f07009c;
        public static int bg_blue_rounded_corner = 0x7f07009d;
        public static int bg_chat_incoming = 0x7f07009e;
        public static int bg_chat_outgoing = 0x7f07009f;
        public static int bg_chat_typing = 0x7f0700a0;
        public static int bg_chat_upload_type = 0x7f0700a1;
        public static int bg_employer_label_left = 0x7f0700a2;
        public static int bg_employer_label_right = 0x7f0700a3;
        public static int bg_gray_border = 0x7f0700a4;
        public static int bg_gray_border_rounded_corner = 0x7f0700a5;
        public static int bg_gray_gradient = 0x7f0700a6;
        public static int bg_green_border = 0x7f0700a7;
        public static int bg_grey_round = 0x7f0700a8;
        public static int bg_grey_rounded_corner = 0x7f0700a9;
        public static int bg_round_blue = 0x7f0700aa;
        public static int bg_round_border = 0x7f0700ab;
        public static int bg_round_white = 0x7f0700ac;
        public static int bg_shadow_border = 0x7f0700ad;
        public static int bg_success_with_border = 0x7f0700ae;
        public static int bg_white = 0x7f0700af;
        public static int bg_white_rounded_corners = 0x7f0700b0;
        public static int border_image = 0x7f0700b1;
        public static int border_spinner = 0x7f0700b2;
        public static int bottom_navigation_colors = 0x7f0700b3;
        public static int brain = 0x7f0700b4;
        public static int btn_call_answer = 0x7f0700b5;
        public static int btn_call_decline = 0x7f0700b6;
        public static int btn_msg_not_sent = 0x7f0700bb;
        public static int btn_text_msg_send = 0x7f0700c0;
        public static int btn_toggle_mic = 0x7f0700c1;
        public static int btn_toggle_speaker = 0x7f0700c2;
        public static int call_answer = 0x7f0700c3;
        public static int call_answer_disabled = 0x7f0700c4;
        public static int call_answer_enabled = 0x7f0700c5;
        public static int call_camera_switch = 0x7f0700c6;
        public static int call_decline_disabled = 0x7f0700c7;
        public static int call_decline_enabled = 0x7f0700c8;
        public static int call_decline_white = 0x7f0700c9;
        public static int call_mute_off = 0x7f0700ca;
        public static int call_mute_on = 0x7f0700cb;
        public static int call_notification_icon = 0x7f0700cc;
        public static int call_sendmsg = 0x7f0700cd;
        public static int call_speaker_off = 0x7f0700ce;
        public static int call_speaker_on = 0x7f0700cf;
        public static int call_test = 0x7f0700d0;
        public static int call_test_round = 0x7f0700d1;
        public static int call_test_translated = 0x7f0700d2;
        public static int chat = 0x7f0700d4;
        public static int chatbot = 0x7f0700d5;
        public static int circle_gray = 0x7f0700d6;
        public static int concierge_image = 0x7f0700ea;
        public static int confirmed_tag_checked = 0x7f0700eb;
        public static int confirmed_tag_drawable = 0x7f0700ec;
        public static int confirmed_tag_normal = 0x7f0700ed;
        public static int critical_flag = 0x7f0700ee;
        public static int delete = 0x7f0700ef;
        public static int delete_disabled = 0x7f0700f0;
        public static int evaluation_badge_0 = 0x7f0700f6;
        public static int evaluation_badge_1 = 0x7f0700f7;
        public static int evaluation_badge_2 = 0x7f0700f8;
        public static int evaluation_badge_3 = 0x7f0700f9;
        public static int evaluation_badge_background_0 = 0x7f0700fa;
        public static int evaluation_badge_background_1 = 0x7f0700fb;
        public static int evaluation_badge_background_2 = 0x7f0700fc;
        public static int evaluation_badge_background_3 = 0x7f0700fd;
        public static int evaluation_badge_empty = 0x7f0700fe;
        public static int evaluation_habits_1_1 = 0x7f0700ff;
        public static int evaluation_habits_1_2 = 0x7f070100;
        public static int evaluation_habits_1_3 = 0x7f070101;
        public static int evaluation_habits_2_1 = 0x7f070102;
        public static int evaluation_habits_2_2 = 0x7f070103;
        public static int evaluation_habits_3_1 = 0x7f070104;
        public static int evaluation_habits_3_2 = 0x7f070105;
        public static int evaluation_habits_3_3 = 0x7f070106;
        public static int evaluation_habits_4_1 = 0x7f070107;
        public static int evaluation_habits_4_2 = 0x7f070108;
        public static int evaluation_habits_4_3 = 0x7f070109;
        public static int evaluation_socialibility_1_1 = 0x7f07010a;
        public static int evaluation_socialibility_1_2 = 0x7f07010b;
        public static int evaluation_socialibility_2_1 = 0x7f07010c;
        public static int evaluation_socialibility_2_2 = 0x7f07010d;
        public static int evaluation_socialibility_3_1 = 0x7f07010e;
        public static int evaluation_socialibility_3_2 = 0x7f07010f;
        public static int evaluation_socialibility_3_3 = 0x7f070110;
        public static int evaluation_socialibility_4_1 = 0x7f070111;
        public static int evaluation_socialibility_4_2 = 0x7f070112;
        public static int evaluation_socialibility_4_3 = 0x7f070113;
        public static int evaluation_socialibility_5_1 = 0x7f070114;
        public static int evaluation_socialibility_5_2 = 0x7f070115;
        public static int evaluation_stress_1_1 = 0x7f070116;
        public static int evaluation_stress_1_2 = 0x7f070117;
        public static int evaluation_stress_1_3 = 0x7f070118;
        public static int evaluation_stress_2_1 = 0x7f070119;
        public static int evaluation_stress_2_2 = 0x7f07011a;
        public static int evaluation_stress_3_1 = 0x7f07011b;
        public static int evaluation_stress_3_2 = 0x7f07011c;
        public static int evaluation_stress_4_1 = 0x7f07011d;
        public static int evaluation_stress_4_2 = 0x7f07011e;
        public static int evaluation_stress_4_3 = 0x7f07011f;
        public static int evaluation_thoughts_1_1 = 0x7f070120;
        public static int evaluation_thoughts_1_2 = 0x7f070121;
        public static int evaluation_thoughts_1_3 = 0x7f070122;
        public static int evaluation_thoughts_2_1 = 0x7f070123;
        public static int evaluation_thoughts_2_2 = 0x7f070124;
        public static int evaluation_thoughts_2_3 = 0x7f070125;
        public static int evaluation_thoughts_3_1 = 0x7f070126;
        public static int evaluation_thoughts_3_2 = 0x7f070127;
        public static int evaluation_thoughts_4_1 = 0x7f070128;
        public static int evaluation_thoughts_4_2 = 0x7f070129;
        public static int evaluation_thoughts_5_1 = 0x7f07012a;
        public static int evaluation_thoughts_5_2 = 0x7f07012b;
        public static int evaluation_time_1_1 = 0x7f07012c;
        public static int evaluation_time_1_2 = 0x7f07012d;
        public static int evaluation_time_1_3 = 0x7f07012e;
        public static int file_upload_button = 0x7f07012f;
        public static int flag_ac = 0x7f070130;
        public static int flag_ad = 0x7f070131;
        public static int flag_ae = 0x7f070132;
        public static int flag_af = 0x7f070133;
        public static int flag_ag = 0x7f070134;
        public static int flag_ai = 0x7f070135;
        public static int flag_al = 0x7f070136;
        public static int flag_am = 0x7f070137;
        public static int flag_ao = 0x7f070138;
        public static int flag_aq = 0x7f070139;
        public static int flag_ar = 0x7f07013a;
        public static int flag_as = 0x7f07013b;
        public static int flag_at = 0x7f07013c;
        public static int flag_au = 0x7f07013d;
        public static int flag_aw = 0x7f07013e;
        public static int flag_ax = 0x7f07013f;
        public static int flag_az = 0x7f070140;
        public static int flag_ba = 0x7f070141;
        public static int flag_bb = 0x7f070142;
        public static int flag_bd = 0x7f070143;
        public static int flag_be = 0x7f070144;
        public static int flag_bf = 0x7f070145;
        public static int flag_bg = 0x7f070146;
        public static int flag_bh = 0x7f070147;
        public static int flag_bi = 0x7f070148;
        public static int flag_bj = 0x7f070149;
        public static int flag_bl = 0x7f07014a;
        public static int flag_bm = 0x7f07014b;
        public static int flag_bn = 0x7f07014c;
        public static int flag_bo = 0x7f07014d;
        public static int flag_bq = 0x7f07014e;
        public static int flag_br = 0x7f07014f;
        public static int flag_bs = 0x7f070150;
        public static int flag_bt = 0x7f070151;
        public static int flag_bv = 0x7f070152;
        public static int flag_bw = 0x7f070153;
        public static int flag_by = 0x7f070154;
        public static int flag_bz = 0x7f070155;
        public static int flag_ca = 0x7f070156;
        public static int flag_cc = 0x7f070157;
        public static int flag_cd = 0x7f070158;
        public static int flag_cf = 0x7f070159;
        public static int flag_cg = 0x7f07015a;
        public static int flag_ch = 0x7f07015b;
        public static int flag_ci = 0x7f07015c;
        public static int flag_ck = 0x7f07015d;
        public static int flag_cl = 0x7f07015e;
        public static int flag_cm = 0x7f07015f;
        public static int flag_cn = 0x7f070160;
        public static int flag_co = 0x7f070161;
        public static int flag_cr = 0x7f070162;
        public static int flag_cu = 0x7f070163;
        public static int flag_cv = 0x7f070164;
        public static int flag_cw = 0x7f070165;
        public static int flag_cx = 0x7f070166;
        public static int flag_cy = 0x7f070167;
        public static int flag_cz = 0x7f070168;
        public static int flag_de = 0x7f070169;
        public static int flag_deu = 0x7f07016a;
        public static int flag_dj = 0x7f07016b;
        public static int flag_dk = 0x7f07016c;
        public static int flag_dm = 0x7f07016d;
        public static int flag_dnk = 0x7f07016e;
        public static int flag_do = 0x7f07016f;
        public static int flag_dz = 0x7f070170;
        public static int flag_ec = 0x7f070171;
        public static int flag_ee = 0x7f070172;
        public static int flag_eg = 0x7f070173;
        public static int flag_eh = 0x7f070174;
        public static int flag_eng = 0x7f070175;
        public static int flag_er = 0x7f070176;
        public static int flag_es = 0x7f070177;
        public static int flag_esp = 0x7f070178;
        public static int flag_est = 0x7f070179;
        public static int flag_et = 0x7f07017a;
        public static int flag_eu = 0x7f07017b;
        public static int flag_fi = 0x7f07017c;
        public static int flag_fin = 0x7f07017d;
        public static int flag_fj = 0x7f07017e;
        public static int flag_fk = 0x7f07017f;
        public static int flag_fm = 0x7f070180;
        public static int flag_fo = 0x7f070181;
        public static int flag_fr = 0x7f070182;
        public static int flag_fra = 0x7f070183;
        public static int flag_ga = 0x7f070184;
        public static int flag_gb = 0x7f070185;
        public static int flag_gd = 0x7f070186;
        public static int flag_ge = 0x7f070187;
        public static int flag_gf = 0x7f070188;
        public static int flag_gg = 0x7f070189;
        public static int flag_gh = 0x7f07018a;
        public static int flag_gi = 0x7f07018b;
        public static int flag_gl = 0x7f07018c;
        public static int flag_gm = 0x7f07018d;
        public static int flag_gn = 0x7f07018e;
        public static int flag_gp = 0x7f07018f;
        public static int flag_gq = 0x7f070190;
        public static int flag_gr = 0x7f070191;
        public static int flag_gs = 0x7f070192;
        public static int flag_gt = 0x7f070193;
        public static int flag_gu = 0x7f070194;
        public static int flag_gw = 0x7f070195;
        public static int flag_gy = 0x7f070196;
        public static int flag_hk = 0x7f070197;
        public static int flag_hm = 0x7f070198;
        public static int flag_hn = 0x7f070199;
        public static int flag_hr = 0x7f07019a;
        public static int flag_ht = 0x7f07019b;
        public static int flag_hu = 0x7f07019c;
        public static int flag_id = 0x7f07019d;
        public static int flag_ie = 0x7f07019e;
        public static int flag_il = 0x7f07019f;
        public static int flag_im = 0x7f0701a0;
        public static int flag_in = 0x7f0701a1;
        public static int flag_io = 0x7f0701a2;
        public static int flag_iq = 0x7f0701a3;
        public static int flag_ir = 0x7f0701a4;
        public static int flag_is = 0x7f0701a5;
        public static int flag_it = 0x7f0701a6;
        public static int flag_je = 0x7f0701a7;
        public static int flag_jm = 0x7f0701a8;
        public static int flag_jo = 0x7f0701a9;
        public static int flag_jp = 0x7f0701aa;
        public static int flag_ke = 0x7f0701ab;
        public static int flag_kg = 0x7f0701ac;
        public static int flag_kh = 0x7f0701ad;
        public static int flag_ki = 0x7f0701ae;
        public static int flag_km = 0x7f0701af;
        public static int flag_kn = 0x7f0701b0;
        public static int flag_kp = 0x7f0701b1;
        public static int flag_kr = 0x7f0701b2;
        public static int flag_kw = 0x7f0701b3;
        public static int flag_ky = 0x7f0701b4;
        public static int flag_kz = 0x7f0701b5;
        public static int flag_la = 0x7f0701b6;
        public static int flag_lb = 0x7f0701b7;
        public static int flag_lc = 0x7f0701b8;
        public static int flag_li = 0x7f0701b9;
        public static int flag_lk = 0x7f0701ba;
        public static int flag_lr = 0x7f0701bb;
        public static int flag_ls = 0x7f0701bc;
        public static int flag_lt = 0x7f0701bd;
        public static int flag_ltu = 0x7f0701be;
        public static int flag_lu = 0x7f0701bf;
        public static int flag_lv = 0x7f0701c0;
        public static int flag_lva = 0x7f0701c1;
        public static int flag_ly = 0x7f0701c2;
        public static int flag_ma = 0x7f0701c3;
        public static int flag_mc = 0x7f0701c4;
        public static int flag_md = 0x7f0701c5;
        public static int flag_me = 0x7f0701c6;
        public static int flag_mf = 0x7f0701c7;
        public static int flag_mg = 0x7f0701c8;
        public static int flag_mh = 0x7f0701c9;
        public static int flag_mk = 0x7f0701ca;
        public static int flag_ml = 0x7f0701cb;
        public static int flag_mm = 0x7f0701cc;
        public static int flag_mn = 0x7f0701cd;
        public static int flag_mo = 0x7f0701ce;
        public static int flag_mp = 0x7f0701cf;
        public static int flag_mq = 0x7f0701d0;
        public static int flag_mr = 0x7f0701d1;
        public static int flag_ms = 0x7f0701d2;
        public static int flag_mt = 0x7f0701d3;
        public static int flag_mu = 0x7f0701d4;
        public static int flag_mv = 0x7f0701d5;
        public static int flag_mw = 0x7f0701d6;
        public static int flag_mx = 0x7f0701d7;
        public static int flag_my = 0x7f0701d8;
        public static int flag_mz = 0x7f0701d9;
        public static int flag_na = 0x7f0701da;
        public static int flag_nc = 0x7f0701db;
        public static int flag_ne = 0x7f0701dc;
        public static int flag_nf = 0x7f0701dd;
        public static int flag_ng = 0x7f0701de;
        public static int flag_ni = 0x7f0701df;
        public static int flag_nl = 0x7f0701e0;
        public static int flag_no = 0x7f0701e1;
        public static int flag_nor = 0x7f0701e2;
        public static int flag_np = 0x7f0701e3;
        public static int flag_nr = 0x7f0701e4;
        public static int flag_nu = 0x7f0701e5;
        public static int flag_nz = 0x7f0701e6;
        public static int flag_om = 0x7f0701e7;
        public static int flag_pa = 0x7f0701e8;
        public static int flag_pe = 0x7f0701e9;
        public static int flag_pf = 0x7f0701ea;
        public static int flag_pg = 0x7f0701eb;
        public static int flag_ph = 0x7f0701ec;
        public static int flag_pk = 0x7f0701ed;
        public static int flag_pl = 0x7f0701ee;
        public static int flag_pm = 0x7f0701ef;
        public static int flag_pn = 0x7f0701f0;
        public static int flag_pol = 0x7f0701f1;
        public static int flag_pr = 0x7f0701f2;
        public static int flag_ps = 0x7f0701f3;
        public static int flag_pt = 0x7f0701f4;
        public static int flag_pw = 0x7f0701f5;
        public static int flag_py = 0x7f0701f6;
        public static int flag_qa = 0x7f0701f7;
        public static int flag_re = 0x7f0701f8;
        public static int flag_ro = 0x7f0701f9;
        public static int flag_rs = 0x7f0701fa;
        public static int flag_ru = 0x7f0701fb;
        public static int flag_rus = 0x7f0701fc;
        public static int flag_rw = 0x7f0701fd;
        public static int flag_sa = 0x7f0701fe;
        public static int flag_sb = 0x7f0701ff;
        public static int flag_sc = 0x7f070200;
        public static int flag_sd = 0x7f070201;
        public static int flag_se = 0x7f070202;
        public static int flag_sg = 0x7f070203;
        public static int flag_sh = 0x7f070204;
        public static int flag_si = 0x7f070205;
        public static int flag_sj = 0x7f070206;
        public static int flag_sk = 0x7f070207;
        public static int flag_sl = 0x7f070208;
        public static int flag_sm = 0x7f070209;
        public static int flag_sn = 0x7f07020a;
        public static int flag_so = 0x7f07020b;
        public static int flag_sr = 0x7f07020c;
        public static int flag_ss = 0x7f07020d;
        public static int flag_st = 0x7f07020e;
        public static int flag_sv = 0x7f07020f;
        public static int flag_swe = 0x7f070210;
        public static int flag_sx = 0x7f070211;
        public static int flag_sy = 0x7f070212;
        public static int flag_sz = 0x7f070213;
        public static int flag_tc = 0x7f070214;
        public static int flag_td = 0x7f070215;
        public static int flag_tf = 0x7f070216;
        public static int flag_tg = 0x7f070217;
        public static int flag_th = 0x7f070218;
        public static int flag_tj = 0x7f070219;
        public static int flag_tk = 0x7f07021a;
        public static int flag_tl = 0x7f07021b;
        public static int flag_tm = 0x7f07021c;
        public static int flag_tn = 0x7f07021d;
        public static int flag_to = 0x7f07021e;
        public static int flag_tr = 0x7f07021f;
        public static int flag_tt = 0x7f070220;
        public static int flag_tv = 0x7f070221;
        public static int flag_tw = 0x7f070222;
        public static int flag_tz = 0x7f070223;
        public static int flag_ua = 0x7f070224;
    }

    public static final class string {
        private string() {}

        public static int nor_label = 2131952399;

        public static int notification_anonymous_relative = 2131952401;

        public static int notification_booking_text = 2131952402;

        public static int notification_booking_title = 2131952403;

        public static int notification_in_call_title = 2131952404;

        public static int notification_new_booking_instant_requests = 2131952405;

        public static int notification_new_message_document = 2131952406;

        public static int notification_new_message_picture = 2131952407;

        public static int notification_new_message_ticker = 2131952408;

        public static int notification_new_message_video = 2131952409;

        public static int notification_new_message_voice = 2131952410;

        public static int notification_uploading_pictures = 2131952411;

        public static int notification_uploading_videos = 2131952412;

        public static int or = 2131952415;

        public static int package_already_activated = 2131952416;

        public static int package_details_cover_invoice_needed_by_employer = 2131952417;

        public static int package_details_cover_pre_authorization_required = 2131952418;

        public static int package_details_cover_pre_authorization_required_with_link = 2131952419;

        public static int package_details_cover_read_more = 2131952420;

        public static int package_details_coverage_rate = 2131952421;

        public static int package_details_deductible = 2131952422;

        public static int package_details_limits = 2131952423;

        public static int package_details_title = 2131952424;

        public static int package_picker_consent = 2131952425;

        public static int package_picker_consent_required = 2131952426;

        public static int package_picker_failed_sending = 2131952427;

        public static int package_picker_info = 2131952428;

        public static int package_picker_package_required = 2131952429;

        public static int package_picker_pick = 2131952430;

        public static int package_picker_request_rejected = 2131952431;

        public static int package_picker_send = 2131952432;

        public static int package_picker_title = 2131952433;

        public static int package_processing = 2131952434;

        public static int password_input = 2131952435;

        public static int password_mismatch = 2131952436;

        public static int password_required = 2131952437;

        public static int password_requirements = 2131952438;

        public static int pay_button = 2131952444;

        public static int permissions_required = 2131952445;

        public static int pharmacist_process_title = 2131952446;

        public static int pharmacy_redirect_accept = 2131952447;

        public static int pharmacy_redirect_consents_title = 2131952448;

        public static int pharmacy_redirect_data_processing_consents = 2131952449;

        public static int pharmacy_redirect_data_sharing_consents = 2131952450;

        public static int pharmacy_redirect_info = 2131952451;

        public static int pick_consultant = 2131952452;

        public static int pick_consultant_title = 2131952453;

        public static int pick_mental_service_ai_counsellor_description = 2131952454;

        public static int pick_mental_service_ai_counsellor_title = 2131952455;

        public static int pick_mental_service_audiobooks = 2131952456;

        public static int pick_mental_service_coaching_topics = 2131952457;

        public static int pick_mental_service_description = 2131952458;

        public static int pick_mental_service_do_test_action = 2131952459;

        public static int pick_mental_service_do_test_action_description = 2131952460;

        public static int pick_mental_service_follow_up_action = 2131952461;

        public static int pick_mental_service_follow_up_action_description = 2131952462;

        public static int pick_mental_service_my_profile_action = 2131952463;

        public static int pick_mental_service_my_profile_action_description = 2131952464;

        public static int pick_mental_service_talk_to_a_consultant_action = 2131952465;

        public static int pick_mental_service_talk_to_a_consultant_action_description = 2131952466;

        public static int pick_mental_service_title = 2131952467;

        public static int pol_label = 2131952468;

        public static int policies_list_tab = 2131952469;

        public static int prescription_list_item_date_issued = 2131952470;

        public static int prescription_list_item_disclaimer_canceled = 2131952471;

        public static int prescription_list_item_no_prescriptions_message = 2131952472;

        public static int prescription_list_item_prescription_number = 2131952473;

        public static int prescription_list_item_renew = 2131952474;

        public static int prescription_list_item_select_prescription_to_renew = 2131952475;

        public static int prescription_list_item_show_active = 2131952476;

        public static int prescription_list_item_show_all = 2131952477;

        public static int prescription_list_item_status = 2131952478;

        public static int prescription_list_item_status_booked_by_operator = 2131952479;

        public static int prescription_list_item_status_booked_by_pharmacy = 2131952480;

        public static int prescription_list_item_status_cancelled = 2131952481;

        public static int prescription_list_item_status_created = 2131952482;

        public static int prescription_list_item_status_sold = 2131952483;

        public static int prescription_list_item_substance = 2131952484;

        public static int prescription_list_item_valid_until = 2131952485;

        public static int prescription_renewal_process_title = 2131952486;

        public static int price = 2131952487;

        public static int problems_ADDICTION = 2131952488;

        public static int problems_ANGER = 2131952489;

        public static int problems_ANXIETY = 2131952490;

        public static int problems_BURNOUT = 2131952491;

        public static int problems_COGNITION = 2131952492;

        public static int problems_CRISES = 2131952493;

        public static int problems_DEVELOP = 2131952494;

        public static int problems_EATING = 2131952495;

        public static int problems_FAMILY = 2131952496;

        public static int problems_GRIEF = 2131952497;

        public static int problems_IRRITABILITY = 2131952498;

        public static int problems_LONELINESS = 2131952499;

        public static int problems_LSE = 2131952500;

        public static int problems_MOOD = 2131952501;

        public static int problems_MOTIVATION = 2131952502;

        public static int problems_OTHER = 2131952503;

        public static int problems_PAIN = 2131952504;

        public static int problems_SELF_HARM = 2131952505;

        public static int problems_SLEEP = 2131952506;

        public static int problems_STRESS = 2131952507;

        public static int problems_SUICIDALITY = 2131952508;

        public static int problems_TRAUMA = 2131952509;

        public static int problems_WORK = 2131952510;

        public static int processing = 2131952511;

        public static int profile_activate_promo_code = 2131952512;

        public static int profile_add_employer = 2131952513;

        public static int profile_choose_app_title = 2131952514;

        public static int profile_country = 2131952515;

        public static int profile_current_employer = 2131952516;

        public static int profile_data_sharing_consent = 2131952517;

        public static int profile_data_storage_time_consent = 2131952518;

        public static int profile_disable_successfully_2fa_auth = 2131952519;

        public static int profile_disable_successfully_chat_notification = 2131952520;

        public static int profile_disable_successfully_totp_auth = 2131952521;

        public static int profile_disclaimer = 2131952522;

        public static int profile_edit_button = 2131952523;

        public static int profile_email = 2131952524;

        public static int profile_email_taken = 2131952525;

        public static int profile_enable_2fa_auth = 2131952526;

        public static int profile_enable_chat_notification = 2131952527;

        public static int profile_enable_successfully_2fa_auth = 2131952528;

        public static int profile_enable_successfully_chat_notification = 2131952529;

        public static int profile_enable_successfully_totp_auth = 2131952530;

        public static int profile_enable_totp_auth = 2131952531;

        public static int profile_first_name = 2131952532;

        public static int profile_generate_new_verification_code = 2131952533;

        public static int profile_install_app_info = 2131952534;

        public static int profile_last_name = 2131952535;

        public static int profile_logout = 2131952536;

        public static int profile_phone = 2131952537;

        public static int profile_picture_description = 2131952538;

        public static int profile_resend_verification_code = 2131952539;

        public static int profile_share_promo_code = 2131952540;

        public static int profile_title = 2131952541;

        public static int profile_tos_and_privacy_policy_consent = 2131952542;

        public static int profile_totp_verification_code = 2131952543;

        public static int profile_update_button = 2131952544;

        public static int profile_verification_code = 2131952545;

        public static int profile_verification_code_info = 2131952546;

        public static int profile_verified_successfully = 2131952547;

        public static int profile_verify_code_button = 2131952548;

        public static int profile_verify_phone_number_button = 2131952549;

        public static int profile_verify_phone_number_info = 2131952550;

        public static int project_id = 2131952551;

        public static int questionnaire_results = 2131952552;

        public static int questionnaire_results_close = 2131952553;

        public static int questionnaire_results_read_more = 2131952554;

        public static int questionnaire_results_reset = 2131952555;

        public static int questionnaire_score_long = 2131952556;

        public static int questionnaire_score_short = 2131952557;

        public static int questionnaire_submit_only_customer = 2131952558;

        public static int rate_button = 2131952561;

        public static int rate_symptom_check_additional_comment = 2131952562;

        public static int rate_symptom_check_condition_lookup = 2131952563;

        public static int rate_symptom_check_rating = 2131952564;

        public static int rate_symptom_check_send = 2131952565;

        public static int rate_symptom_check_title = 2131952566;

        public static int refresh = 2131952567;

        public static int region = 2131952568;

        public static int region_ee = 2131952569;

        public static int region_fi = 2131952570;

        public static int region_lt = 2131952571;

        public static int region_lv = 2131952572;

        public static int region_pl = 2131952573;

        public static int register_back_to_login = 2131952574;

        public static int register_button = 2131952575;

        public static int register_confirm_password = 2131952576;

        public static int register_email = 2131952577;

        public static int register_failed = 2131952578;

        public static int register_first_name = 2131952579;

        public static int register_last_name = 2131952580;

        public static int register_password = 2131952581;

        public static int register_password_mismatch = 2131952582;

        public static int register_success_info = 2131952583;

        public static int register_title = 2131952584;

        public static int repeat_request_disclaimer = 2131952585;

        public static int resource_count = 2131952586;

        public static int return_button = 2131952587;

        public static int rus_label = 2131952588;

        public static int select_region_text = 2131952593;

        public static int selection_required = 2131952595;

        public static int services_audiobooks = 2131952596;

        public static int services_book_time = 2131952597;

        public static int services_book_time_short = 2131952598;

        public static int services_business_wallet_name_label = 2131952599;

        public static int services_coaching = 2131952600;

        public static int services_employer_label = 2131952601;

        public static int services_extend_prescription = 2131952602;

        public static int services_gps = 2131952603;

        public static int services_insurance_cover_label = 2131952604;

        public static int services_meditation = 2131952605;

        public static int services_mental_health = 2131952606;

        public static int services_mindspa = 2131952607;

        public static int services_psychologists = 2131952608;

        public static int services_session_balance = 2131952609;

        public static int services_session_balance_number = 2131952610;

        public static int services_specialists = 2131952611;

        public static int services_symptom_checker_button = 2131952612;

        public static int services_symptom_checker_greeting = 2131952613;

        public static int services_talk_to_gp_now = 2131952614;

        public static int services_talk_to_pharmacist_now = 2131952615;

        public static int services_title = 2131952616;

        public static int services_visit_linkedin_url = 2131952617;

        public static int services_visit_website_url = 2131952618;

        public static int services_watch_video = 2131952619;

        public static int simple_separator = 2131952622;

        public static int smart_id_control_code = 2131952623;

        public static int smart_id_guide = 2131952624;

        public static int smart_id_guide_start = 2131952625;

        public static int smart_id_login = 2131952626;

        public static int smart_id_name = 2131952627;

        public static int smart_id_personal_code = 2131952628;

        public static int smart_id_personal_code_long = 2131952629;

        public static int smart_id_personal_code_short = 2131952630;

        public static int solutions_COUNSELLED = 2131952631;

        public static int solutions_NO_ANSWER = 2131952632;

        public static int solutions_REF_CP_ECO = 2131952633;

        public static int solutions_REF_C_ECO = 2131952634;

        public static int solutions_REF_EXTERNAL = 2131952635;

        public static int solutions_REF_IN_HOUSE = 2131952636;

        public static int solutions_REF_P_ECO = 2131952637;

        public static int start_button = 2131952644;

        public static int start_chat_unavailable = 2131952645;

        public static int start_chat_unavailable_payed = 2131952646;

        public static int summary = 2131953096;

        public static int swe_label = 2131953097;

        public static int symptom_checker_answer_dont_know = 2131953099;

        public static int symptom_checker_answer_no = 2131953100;

        public static int symptom_checker_answer_yes = 2131953101;

        public static int symptom_checker_explain_reasons_against = 2131953102;

        public static int symptom_checker_explain_reasons_supporting = 2131953103;

        public static int symptom_checker_explain_reasons_unconfirmed = 2131953104;

        public static int symptom_checker_explain_title = 2131953105;

        public static int symptom_checker_result_conditions = 2131953106;

        public static int symptom_checker_result_generic_risk_factors = 2131953107;

        public static int symptom_checker_result_initial_symptoms = 2131953108;

        public static int symptom_checker_result_interviewed_person = 2131953109;

        public static int symptom_checker_result_location_risk_factors = 2131953110;

        public static int symptom_checker_result_questions = 2131953111;

        public static int symptom_checker_result_rating = 2131953112;

        public static int symptom_checker_results_title = 2131953113;

        public static int symptom_checker_sharing_disabled = 2131953114;

        public static int symptom_checker_sharing_exists = 2131953115;

        public static int symptom_checker_sharing_general_info = 2131953116;

        public static int symptom_checker_sharing_no_bookings = 2131953117;

        public static int symptom_checker_sharing_possible = 2131953118;

        public static int symptom_checker_sharing_title = 2131953119;

        public static int symptom_checker_step_1_all_required = 2131953120;

        public static int symptom_checker_step_1_data_sharing_consent = 2131953121;

        public static int symptom_checker_step_1_description = 2131953122;

        public static int symptom_checker_step_1_emergency_consent = 2131953123;

        public static int symptom_checker_step_1_tos_consent = 2131953124;

        public static int symptom_checker_step_2_age = 2131953125;

        public static int symptom_checker_step_2_disclaimer = 2131953126;

        public static int symptom_checker_step_2_female = 2131953127;

        public static int symptom_checker_step_2_gender = 2131953128;

        public static int symptom_checker_step_2_male = 2131953129;

        public static int symptom_checker_step_2_myself = 2131953130;

        public static int symptom_checker_step_2_question = 2131953131;

        public static int symptom_checker_step_2_third_party = 2131953132;

        public static int symptom_checker_step_2_third_party_age_mandatory = 2131953133;

        public static int symptom_checker_step_2_third_party_age_maximum = 2131953134;

        public static int symptom_checker_step_2_third_party_age_minimum = 2131953135;

        public static int symptom_checker_step_2_third_party_gender_mandatory = 2131953136;

        public static int symptom_checker_step_2_third_party_label = 2131953137;

        public static int symptom_checker_step_3_question = 2131953138;

        public static int symptom_checker_step_4_disclaimer = 2131953139;

        public static int symptom_checker_step_4_label = 2131953140;

        public static int symptom_checker_step_5_description = 2131953141;

        public static int symptom_checker_step_7_description = 2131953142;

        public static int symptom_checker_step_7_results_title = 2131953143;

        public static int symptom_checker_step_7_talk_to_gp_now = 2131953144;

        public static int symptom_checker_title = 2131953145;

        public static int symptom_checker_triage_ambulance_description = 2131953146;

        public static int symptom_checker_triage_ambulance_title = 2131953147;

        public static int symptom_checker_triage_consultation_needed_description = 2131953148;

        public static int symptom_checker_triage_consultation_needed_title = 2131953149;

        public static int symptom_checker_triage_consultation_recommended_description = 2131953150;

        public static int symptom_checker_triage_consultation_recommended_title = 2131953151;

        public static int symptom_checker_triage_emergency_description = 2131953152;

        public static int symptom_checker_triage_emergency_title = 2131953153;

        public static int symptom_checker_triage_home_description = 2131953154;

        public static int symptom_checker_triage_home_title = 2131953155;

        public static int time_per_price = 2131953158;

        public static int time_per_price_with_disclaimer = 2131953159;

        public static int toast_loading_settings = 2131953160;

        public static int today = 2131953161;

        public static int try_again = 2131953164;

        public static int update_failed = 2131953165;

        public static int update_success = 2131953166;

        public static int upload_capture_dialog_content = 2131953167;

        public static int upload_capture_dialog_dismiss = 2131953168;

        public static int upload_capture_dialog_picture = 2131953169;

        public static int upload_capture_dialog_title = 2131953170;

        public static int upload_capture_dialog_video = 2131953171;

        public static int upload_failed = 2131953172;

        public static int upload_in_progress = 2131953173;

        public static int upload_starting_in_few_moments = 2131953174;

        public static int upload_title = 2131953175;

        public static int version_name = 2131953176;

        public static int videos_play_fail = 2131953181;

        public static int view = 2131953182;

        public static int view_short = 2131953183;

        public static int worker_invitation_accept = 2131953185;

        public static int worker_invitation_decline = 2131953186;

        public static int worker_invitation_existing = 2131953187;

        public static int worker_invitation_info = 2131953188;

        public static int worker_invitation_title = 2131953189;

        public static int wrong_verification_code = 2131953190;

        public static int xroad_consents_service_button = 2131953191;

        public static int xroad_consents_service_description_1 = 2131953192;

        public static int xroad_consents_service_description_2 = 2131953193;

        public static int xroad_consents_service_description_3 = 2131953194;

        public static int xroad_consents_service_description_4 = 2131953195;

        public static int xroad_consents_service_error_1 = 2131953196;

        public static int xroad_consents_service_error_2 = 2131953197;

        public static int xroad_consents_service_error_3 = 2131953198;

        public static int yes = 2131953199;

        public static int yesterday = 2131953200;

    }

    public static final class style {
        private style() {}

        public static int Activity_DocApp_FullscreenActionBar = 2132017152;

        public static int Activity_DocApp_FullscreenTheme = 2132017153;

        public static int Activity_DocApp_NoActionBar = 2132017154;

        public static int AppTheme = 2132017166;

        public static int CustomAlertDialogTheme = 2132017454;

        public static int CustomCursor = 2132017455;

        public static int CustomMaterialButton = 2132017456;

        public static int CustomOutlinedButton = 2132017457;

        public static int CustomOutlinedTextInputLayout = 2132017458;

        public static int CustomTextButton = 2132017459;

        public static int DropDownListViewStyle = 2132017461;

        public static int LoadingView = 2132017464;

        public static int LoadingView_Large = 2132017465;

        public static int LoadingView_Small = 2132017466;

        public static int ValmeroButton = 2132017487;

        public static int SpinKitView = 2132017618;

        public static int SpinKitView_Large = 2132017619;

        public static int SpinKitView_Large_Pulse = 2132017620;

        public static int TextView_InputLabel = 2132017820;

        public static int Theme_AppCompat_Translucent = 2132017843;

        public static int Widget_DocApp_IndeterminateProgress = 2132018138;

    }

    public static final class styleable {
        private styleable() {}

        public static int[] ForegroundImageView = {16843017};

        public static int ForegroundImageView_android_foreground = 0;

        public static int[] LoadingDots = {2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048};

        public static int LoadingDots_LoadingDots_auto_play = 0;

        public static int LoadingDots_LoadingDots_dots_color = 1;

        public static int LoadingDots_LoadingDots_dots_count = 2;

        public static int LoadingDots_LoadingDots_dots_size = 3;

        public static int LoadingDots_LoadingDots_dots_space = 4;

        public static int LoadingDots_LoadingDots_jump_duration = 5;

        public static int LoadingDots_LoadingDots_jump_height = 6;

        public static int LoadingDots_LoadingDots_loop_duration = 7;

        public static int LoadingDots_LoadingDots_loop_start_delay = 8;

        public static int[] LoadingView = {2130903745, 2130903749, 2130903995, 2130904001, 2130904010, 2130904014};

        public static int LoadingView_indicatorColor = 0;

        public static int LoadingView_indicatorName = 1;

        public static int LoadingView_maxHeight = 2;

        public static int LoadingView_maxWidth = 3;

        public static int LoadingView_minHeight = 4;

        public static int LoadingView_minWidth = 5;

        public static int[] SpinKitView = {2130903052, 2130903053};

        public static int SpinKitView_SpinKit_Color = 0;

        public static int SpinKitView_SpinKit_Style = 1;

        public static int[] StateProgressBar = {2130904252, 2130904253, 2130904254, 2130904255, 2130904256, 2130904257, 2130904258, 2130904259, 2130904260, 2130904261, 2130904262, 2130904263, 2130904264, 2130904265, 2130904266, 2130904267, 2130904268, 2130904269, 2130904270, 2130904271, 2130904272, 2130904273, 2130904274};

        public static int StateProgressBar_spb_animateToCurrentProgressState = 0;

        public static int StateProgressBar_spb_animationDuration = 1;

        public static int StateProgressBar_spb_animationStartDelay = 2;

        public static int StateProgressBar_spb_checkStateCompleted = 3;

        public static int StateProgressBar_spb_currentStateDescriptionColor = 4;

        public static int StateProgressBar_spb_currentStateNumber = 5;

        public static int StateProgressBar_spb_descriptionLinesSpacing = 6;

        public static int StateProgressBar_spb_descriptionTopSpaceDecrementer = 7;

        public static int StateProgressBar_spb_descriptionTopSpaceIncrementer = 8;

        public static int StateProgressBar_spb_enableAllStatesCompleted = 9;

        public static int StateProgressBar_spb_justifyMultilineDescription = 10;

        public static int StateProgressBar_spb_maxDescriptionLines = 11;

        public static int StateProgressBar_spb_maxStateNumber = 12;

        public static int StateProgressBar_spb_stateBackgroundColor = 13;

        public static int StateProgressBar_spb_stateDescriptionColor = 14;

        public static int StateProgressBar_spb_stateDescriptionSize = 15;

        public static int StateProgressBar_spb_stateForegroundColor = 16;

        public static int StateProgressBar_spb_stateLineThickness = 17;

        public static int StateProgressBar_spb_stateNumberBackgroundColor = 18;

        public static int StateProgressBar_spb_stateNumberForegroundColor = 19;

        public static int StateProgressBar_spb_stateNumberIsDescending = 20;

        public static int StateProgressBar_spb_stateSize = 21;

        public static int StateProgressBar_spb_stateTextSize = 22;

        public static int[] TagFlowLayout = {2130904002, 2130904378};

        public static int TagFlowLayout_max_select = 0;

        public static int TagFlowLayout_tag_gravity = 1;

        public static int[] TimerView = {2130903293};

        public static int TimerView_circleColor = 0;

    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148224;

        public static int data_extraction_rules = 2132148225;

        public static int filepaths = 2132148226;

        public static int locales_config = 2132148228;

    }
}
