package com.zaltania.brainwallet;

public final class R {
    private R() {}

    public static final class animator {
        public static int bw_lift = 0x7f020000;
        private animator() {}
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int bw_accent = 0x7f05002a;
        public static int bw_accent2 = 0x7f05002b;
        public static int bw_bg = 0x7f05002c;
        public static int bw_border = 0x7f05002d;
        public static int bw_dim = 0x7f05002e;
        public static int bw_heading = 0x7f05002f;
        public static int bw_red = 0x7f050030;
        public static int bw_success = 0x7f050031;
        public static int bw_surface = 0x7f050032;
        public static int bw_surface2 = 0x7f050033;
        public static int bw_text = 0x7f050034;
        public static int bw_toggle_text = 0x7f050035;
        public static int white = 0x7f0503cc;
        private color() {}
    }

    public static final class drawable {
        public static int bw_badge = 0x7f070081;
        public static int bw_card = 0x7f070082;
        public static int bw_field = 0x7f070083;
        public static int bw_small_btn = 0x7f070084;
        public static int bw_submit = 0x7f070085;
        public static int bw_toggle = 0x7f070086;
        public static int bw_warn = 0x7f070087;
        public static int ic_brain_head = 0x7f07008e;
        public static int ic_launcher_background = 0x7f07009a;
        private drawable() {}
    }

    public static final class id {
        public static int addr = 0x7f080048;
        public static int addrQR = 0x7f080049;
        public static int comp_c = 0x7f080082;
        public static int comp_un = 0x7f080083;
        public static int compression = 0x7f080085;
        public static int compression_label = 0x7f080086;
        public static int cur_btc = 0x7f080092;
        public static int cur_eth = 0x7f080093;
        public static int cur_ltc = 0x7f080094;
        public static int currency = 0x7f080095;
        public static int genericsalt1 = 0x7f0800db;
        public static int loginsalt1 = 0x7f080109;
        public static int loginsalt2 = 0x7f08010a;
        public static int loginsalt3 = 0x7f08010b;
        public static int main_root = 0x7f08010d;
        public static int mode = 0x7f08012b;
        public static int mode_generic = 0x7f08012c;
        public static int mode_login = 0x7f08012d;
        public static int mode_personal = 0x7f08012e;
        public static int passphrase = 0x7f080185;
        public static int personalsalt1 = 0x7f08018b;
        public static int personalsalt2 = 0x7f08018c;
        public static int personalsalt3 = 0x7f08018d;
        public static int personalsalt4 = 0x7f08018e;
        public static int privQR = 0x7f080193;
        public static int priv_label = 0x7f080194;
        public static int private_key = 0x7f080195;
        public static int progress_row = 0x7f080198;
        public static int progress_text = 0x7f080199;
        public static int random = 0x7f08019c;
        public static int result = 0x7f0801a0;
        public static int salt_label = 0x7f0801a9;
        public static int scheme = 0x7f0801ae;
        public static int scheme_argon2 = 0x7f0801af;
        public static int scheme_legacy = 0x7f0801b0;
        public static int scheme_note = 0x7f0801b1;
        public static int sg0 = 0x7f0801c5;
        public static int sg1 = 0x7f0801c6;
        public static int sg2 = 0x7f0801c7;
        public static int submit = 0x7f0801ed;
        public static int subtitle = 0x7f0801ef;
        public static int whitespace_warn = 0x7f080237;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        private mipmap() {}
    }

    public static final class raw {
        public static int bip39_english = 0x7f0f0000;
        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int parity_target = 0x7f1000b4;
        public static int warn = 0x7f1000c1;
        private string() {}
    }

    public static final class style {
        public static int Base_Theme_BrainWallet = 0x7f110058;
        public static int BwCard = 0x7f11012c;
        public static int BwLabel = 0x7f11012d;
        public static int BwResult = 0x7f11012e;
        public static int BwSalt = 0x7f11012f;
        public static int BwSaltGroup = 0x7f110130;
        public static int BwToggle = 0x7f110131;
        public static int BwToggleRow = 0x7f110132;
        public static int Theme_BrainWallet = 0x7f1102af;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        private xml() {}
    }
}
