package com.torveren.barcodereader;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int IncDec10Type = 0x7f010000;
        public static final int IncDec10TypeValues = 0x7f010001;
        public static final int TradeTypeList = 0x7f010002;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f020000;
        public static final int activity_vertical_margin = 0x7f020001;
    }

    public static final class drawable {
        private drawable() {}

        public static final int background1 = 0x7f030000;
        public static final int btn_isbox = 0x7f030001;
        public static final int btn_isbox_bg = 0x7f030002;
        public static final int btn_isbox_off_24 = 0x7f030003;
        public static final int btn_isbox_on_24 = 0x7f030004;
        public static final int button_delete = 0x7f030005;
        public static final int button_minus1 = 0x7f030006;
        public static final int button_minus10 = 0x7f030007;
        public static final int button_plus1 = 0x7f030008;
        public static final int button_plus10 = 0x7f030009;
        public static final int ic_launcher = 0x7f03000a;
    }

    public static final class id {
        private id() {}

        public static final int LinearLayout1 = 0x7f040000;
        public static final int action_settings = 0x7f040001;
        public static final int btnDecrease1 = 0x7f040002;
        public static final int btnDecrease10 = 0x7f040003;
        public static final int btnDeleteOne = 0x7f040004;
        public static final int btnIncrease1 = 0x7f040005;
        public static final int btnIncrease10 = 0x7f040006;
        public static final int btnIsBox = 0x7f040007;
        public static final int edBarcode = 0x7f040008;
        public static final int layoutButtons = 0x7f040009;
        public static final int scrollView1 = 0x7f04000a;
        public static final int spinClients = 0x7f04000b;
        public static final int spinTradeType = 0x7f04000c;
        public static final int tblGoodsQty = 0x7f04000d;
        public static final int textGoodsCount = 0x7f04000e;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f050000;
        public static final int spinner_item = 0x7f050001;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f060000;
        public static final int select_box_qty_dialog = 0x7f060001;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f070000;
        public static final int app_name = 0x7f070001;
        public static final int button_delete_all = 0x7f070002;
        public static final int button_delete_one = 0x7f070003;
        public static final int button_minus_one = 0x7f070004;
        public static final int button_minus_ten = 0x7f070005;
        public static final int button_plus_one = 0x7f070006;
        public static final int button_plus_ten = 0x7f070007;
        public static final int cancel = 0x7f070008;
        public static final int clients_in_using = 0x7f070009;
        public static final int error = 0x7f07000a;
        public static final int fail = 0x7f07000b;
        public static final int goods_count = 0x7f07000c;
        public static final int hello_world = 0x7f07000d;
        public static final int menu_delete_all_barcodes = 0x7f07000e;
        public static final int menu_delete_current_barcodes = 0x7f07000f;
        public static final int menu_gentestdata = 0x7f070010;
        public static final int menu_receive_masters = 0x7f070011;
        public static final int menu_send_current_barcodes = 0x7f070012;
        public static final int menu_settings = 0x7f070013;
        public static final int menu_using_clients_list = 0x7f070014;
        public static final int msg_add_test_row_q = 0x7f070015;
        public static final int msg_delete_all_barcodes_q = 0x7f070016;
        public static final int msg_delete_curr_row_q = 0x7f070017;
        public static final int msg_delete_current_barcodes_q = 0x7f070018;
        public static final int msg_fail_add_read_barcode = 0x7f070019;
        public static final int msg_fail_delete_all_barcodes = 0x7f07001a;
        public static final int msg_fail_delete_current_barcodes = 0x7f07001b;
        public static final int msg_fail_receive_clients = 0x7f07001c;
        public static final int msg_fail_receive_goods = 0x7f07001d;
        public static final int msg_fail_register_clients = 0x7f07001e;
        public static final int msg_fail_register_goods = 0x7f07001f;
        public static final int msg_fail_send_barcodes = 0x7f070020;
        public static final int msg_no_client_in_using = 0x7f070021;
        public static final int msg_ready_to_receive_clients_master = 0x7f070022;
        public static final int msg_ready_to_receive_goods_master = 0x7f070023;
        public static final int msg_ready_to_send_current_barcodes = 0x7f070024;
        public static final int msg_receive_masters_q = 0x7f070025;
        public static final int msg_select_trading_type = 0x7f070026;
        public static final int msg_send_current_barcodes_q = 0x7f070027;
        public static final int msg_succ_delete_all_barcodes = 0x7f070028;
        public static final int msg_succ_delete_current_barcodes = 0x7f070029;
        public static final int msg_succ_register_clients = 0x7f07002a;
        public static final int msg_succ_register_goods = 0x7f07002b;
        public static final int msg_succ_send_barcodes = 0x7f07002c;
        public static final int no = 0x7f07002d;
        public static final int pref_incdec10type = 0x7f07002e;
        public static final int pref_incdec10type_summary = 0x7f07002f;
        public static final int pref_ringtone_silent = 0x7f070030;
        public static final int pref_server_ip = 0x7f070031;
        public static final int pref_server_ip_summary = 0x7f070032;
        public static final int pref_server_port = 0x7f070033;
        public static final int pref_server_port_summary = 0x7f070034;
        public static final int receive_clients = 0x7f070035;
        public static final int receive_goods = 0x7f070036;
        public static final int select = 0x7f070037;
        public static final int send_current_barcodes = 0x7f070038;
        public static final int success = 0x7f070039;
        public static final int title_activity_receive_master = 0x7f07003a;
        public static final int title_activity_select_box_qty_dialog = 0x7f07003b;
        public static final int title_activity_settings = 0x7f07003c;
        public static final int unreg_barcode = 0x7f07003d;
        public static final int unreg_goods_barcode = 0x7f07003e;
        public static final int yes = 0x7f07003f;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }

    public static final class xml {
        private xml() {}

        public static final int settings = 0x7f090000;
    }
}
