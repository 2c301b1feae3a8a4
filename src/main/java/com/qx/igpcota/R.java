package com.qx.igpcota;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

    private R() {
    }

    public static final class attr {
        /**
         * 描绘圆的颜色
         */
        public static final int inCircleColor = 0x7f0301f1;
        /**
         * 描绘线的宽度
         */
        public static final int lineWidth = 0x7f030272;
        public static final int outCircleColor = 0x7f0302f8;
        /**
         * 进度条颜色
         */
        public static final int progressColor = 0x7f030323;
        /**
         * 控制文本是否加粗
         */
        public static final int textBold = 0x7f0303df;
        /**
         * 文本颜色
         */
        public static final int textColor = 0x7f0303e0;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int black_30 = 0x7f050022;
        public static final int blue = 0x7f050023;
        public static final int colorTextHighlight = 0x7f050031;
        public static final int colorTextTertiary = 0x7f050032;
        public static final int gray = 0x7f050061;
        public static final int gray_e5 = 0x7f050062;
        public static final int main_blue = 0x7f0501a3;
        public static final int purple_200 = 0x7f050249;
        public static final int purple_500 = 0x7f05024a;
        public static final int purple_700 = 0x7f05024b;
        public static final int red = 0x7f05024d;
        public static final int teal_200 = 0x7f05025a;
        public static final int teal_700 = 0x7f05025b;
        public static final int white = 0x7f050261;
        public static final int white_e = 0x7f050262;

        private color() {
        }
    }

    public static final class drawable {
        public static final int blue_shape_22dip = 0x7f070058;
        public static final int blue_shape_4dip = 0x7f070059;
        public static final int btn_blue_shape_120dip = 0x7f07005a;
        public static final int btn_gray_shape_120dip = 0x7f07005f;
        public static final int btn_white_shape_120 = 0x7f070064;
        public static final int gray_shape_22dip = 0x7f07006a;
        public static final int ic_launcher_background = 0x7f07006d;
        public static final int ic_launcher_foreground = 0x7f07006e;
        public static final int line_blue_bg = 0x7f070076;
        public static final int line_blue_bg_220 = 0x7f070077;
        public static final int my_dialog_bg = 0x7f070094;
        public static final int white_shape = 0x7f0700a6;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_cancel = 0x7f080062;
        public static final int btn_scan = 0x7f080063;
        public static final int btn_sure = 0x7f080064;
        public static final int btn_update = 0x7f080065;
        public static final int dialog_btn_cancel = 0x7f08009d;
        public static final int dialog_btn_no = 0x7f08009e;
        public static final int dialog_btn_sure = 0x7f08009f;
        public static final int dialog_btn_yes = 0x7f0800a0;
        public static final int dialog_icon = 0x7f0800a2;
        public static final int dialog_message = 0x7f0800a3;
        public static final int dialog_title = 0x7f0800a4;
        public static final int icon = 0x7f0800e6;
        public static final int ll_main = 0x7f080103;
        public static final int ll_new_version_info = 0x7f080104;
        public static final int location_disabled = 0x7f080105;
        public static final int progressbar = 0x7f080167;
        public static final int pv_progress = 0x7f080168;
        public static final int rl_back = 0x7f080171;
        public static final int tv_connect_status = 0x7f0801e3;
        public static final int tv_device_info = 0x7f0801e4;
        public static final int tv_firmware_code = 0x7f0801e5;
        public static final int tv_message = 0x7f0801e6;
        public static final int tv_mid_line = 0x7f0801e7;
        public static final int tv_new_version = 0x7f0801e8;
        public static final int tv_new_version_info = 0x7f0801e9;
        public static final int tv_progress = 0x7f0801ea;
        public static final int tv_title = 0x7f0801eb;
        public static final int tv_version = 0x7f0801ec;
        public static final int tv_yinsizhengce = 0x7f0801ed;
        public static final int tv_yonghuxieyi = 0x7f0801ee;
        public static final int webview = 0x7f0801fc;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f0b001c;
        public static final int activity_start = 0x7f0b001d;
        public static final int activity_wed = 0x7f0b001e;
        public static final int custom_dialog_layout = 0x7f0b0020;
        public static final int location_disabled_dialog_layout = 0x7f0b0030;
        public static final int privacy_policy_popupwindow_layout = 0x7f0b0067;
        public static final int update_popupwindow_layout = 0x7f0b007c;
        public static final int user_unauthorized_dialog = 0x7f0b007d;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int back = 0x7f0d0000;
        public static final int ic_launcher = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f001c;
        public static final int ask_for_permission = 0x7f0f001e;
        public static final int authorized_and_next = 0x7f0f001f;
        public static final int bonded = 0x7f0f0020;
        public static final int cancel = 0x7f0f0023;
        public static final int check = 0x7f0f0027;
        public static final int connected = 0x7f0f002a;
        public static final int copyright_text1 = 0x7f0f002b;
        public static final int copyright_text2 = 0x7f0f002c;
        public static final int disconnected = 0x7f0f002d;
        public static final int firmware_code = 0x7f0f0032;
        public static final int is_newest_version = 0x7f0f0035;
        public static final int location_disabled = 0x7f0f0038;
        public static final int new_version = 0x7f0f0080;
        public static final int privacy_policy = 0x7f0f0086;
        public static final int scan = 0x7f0f0087;
        public static final int scanning = 0x7f0f0088;
        public static final int sure = 0x7f0f008b;
        public static final int text_yinsizhengce1 = 0x7f0f008c;
        public static final int text_yinsizhengce2 = 0x7f0f008d;
        public static final int text_yinsizhengce3 = 0x7f0f008e;
        public static final int text_yinsizhengce4 = 0x7f0f008f;
        public static final int text_yinsizhengce5 = 0x7f0f0090;
        public static final int text_yinsizhengce6 = 0x7f0f0091;
        public static final int text_yinsizhengce7 = 0x7f0f0092;
        public static final int tips = 0x7f0f0093;
        public static final int update = 0x7f0f0094;
        public static final int upgrade = 0x7f0f0095;
        public static final int upgrade_fail = 0x7f0f0096;
        public static final int upgrade_success = 0x7f0f0097;
        public static final int user_agreement = 0x7f0f0098;
        public static final int wait = 0x7f0f0099;

        private string() {
        }
    }

    public static final class style {
        public static final int MyAppTheme = 0x7f100124;
        public static final int Theme_Igpcota = 0x7f100215;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CircleProgressBar = {0x7f0301f1, 0x7f030272,
                0x7f0302f8, 0x7f030323, 0x7f0303df, 0x7f0303e0};
        /**
         * 描绘圆的颜色
         */
        public static final int CircleProgressBar_inCircleColor = 0;
        /**
         * 描绘线的宽度
         */
        public static final int CircleProgressBar_lineWidth = 1;
        public static final int CircleProgressBar_outCircleColor = 2;
        /**
         * 进度条颜色
         */
        public static final int CircleProgressBar_progressColor = 3;
        /**
         * 控制文本是否加粗
         */
        public static final int CircleProgressBar_textBold = 4;
        /**
         * 文本颜色
         */
        public static final int CircleProgressBar_textColor = 5;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
