package com.elbefen.callclientcommon;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034168;
        public static int colorPrimary = 2131034174;

        private color() {
        }
    }

    public static final class drawable {

        public static int camera = 2131165395;
        public static int microphone = 2131165936;
        public static int network = 2131165984;
        public static int notifications = 2131165999;

        public static int signal_0 = 2131166024;
        public static int signal_1 = 2131166025;
        public static int signal_2 = 2131166026;
        public static int signal_3 = 2131166027;

        public static int speed = 2131166028;

        private drawable() {
        }
    }


    public static final class id {

        public static int audio_icon = 2131296672;
        public static int audio_text = 2131296673;
        public static int back_button = 2131296695;
        public static int local_video_view = 2131297530;
        public static int network_icon = 2131297709;
        public static int network_text = 2131297710;
        public static int notifications_icon = 2131297753;
        public static int notifications_text = 2131297754;
        public static int remote_video_view = 2131297928;
        public static int speed_icon = 2131298129;
        public static int speed_text = 2131298130;
        public static int video_icon = 2131298414;
        public static int video_text = 2131298416;

        private id() {
        }
  }




    public static final class layout {
        public static int activity_call_test = 2131492892;

        private layout() {
        }
    }

    public static final class raw {

        public static int mimi = 2131886081;
        public static int ring = 2131886082;
        public static int ringback = 2131886083;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131951647;
        public static int audio_error = 2131951652;
        public static int audio_error_no_permission = 2131951653;
        public static int audio_ok = 2131951654;
        public static int audio_warning = 2131951655;
        public static int back = 2131951657;
        public static int call_button = 2131951868;
        public static int hangup_button = 2131952123;

        public static int network_error = 2131952379;
        public static int network_error_mobile = 2131952380;
        public static int network_error_wifi = 2131952381;
        public static int network_ok = 2131952382;
        public static int network_warning = 2131952383;
        public static int notifications_ok = 2131952413;
        public static int notifications_warning = 2131952414;
        public static int speed_error = 2131952638;
        public static int speed_not_measured_camera = 2131952639;
        public static int speed_not_measured_network = 2131952640;
        public static int speed_ok = 2131952641;
        public static int speed_super = 2131952642;
        public static int speed_warning = 2131952643;
        public static int video_error = 2131953177;
        public static int video_error_no_permission = 2131953178;
        public static int video_ok = 2131953179;
        public static int video_warning = 2131953180;

        private string() {
        }

    }

    public static final class style {
        public static int CallTestButtonStyle = 2132017450;

        private style() {
        }
    }

}
