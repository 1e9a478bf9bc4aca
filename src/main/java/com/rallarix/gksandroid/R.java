package com.rallarix.gksandroid;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int BLACK=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_action_synchronisation=0x7f020001;
        public static final int ic_launcher=0x7f020002;
    }
    public static final class id {
        public static final int actiGM_fragment_container=0x7f090000;
        public static final int btn_download_torrent=0x7f090009;
        public static final int fragLT_liste_torrent=0x7f09000a;
        public static final int fragTD_btn_download_torrent=0x7f09000c;
        public static final int fragTD_tv_detail_description=0x7f09000b;
        public static final int itemTorrent=0x7f09000d;
        public static final int login=0x7f090006;
        public static final int login_connection=0x7f090007;
        public static final int login_form=0x7f090003;
        public static final int login_password=0x7f090005;
        public static final int login_pseudo=0x7f090004;
        public static final int login_status=0x7f090001;
        public static final int login_status_message=0x7f090002;
        public static final int menu_search=0x7f09000e;
        public static final int menu_search_item=0x7f090011;
        public static final int menu_settings=0x7f090010;
        public static final int menu_synchronize=0x7f09000f;
        public static final int tv_detail_description=0x7f090008;
    }
    public static final class layout {
        public static final int activity_gks_main=0x7f030000;
        public static final int activity_login=0x7f030001;
        public static final int activity_torrent_detail=0x7f030002;
        public static final int fragment_list_torrent=0x7f030003;
        public static final int fragment_login=0x7f030004;
        public static final int fragment_torrent_details=0x7f030005;
        public static final int torrent_item=0x7f030006;
    }
    public static final class menu {
        public static final int menu_principal=0x7f080000;
    }
    public static final class string {
        public static final int action_sign_in_short=0x7f06000d;
        public static final int activity_gks=0x7f060001;
        public static final int activity_list_torrent=0x7f060002;
        public static final int activity_login=0x7f060003;
        public static final int app_name=0x7f060000;
        public static final int autogetit_torrent=0x7f060004;
        public static final int error_field_required=0x7f06000f;
        public static final int error_incorrect_password=0x7f06000e;
        public static final int hello_blank_fragment=0x7f060010;
        public static final int login_progress=0x7f06000c;
        public static final int menu_search=0x7f060007;
        public static final int menu_settings=0x7f060006;
        public static final int menu_synchronize=0x7f060005;
        public static final int prompt_connection=0x7f06000b;
        public static final int prompt_password=0x7f06000a;
        public static final int prompt_pseudo=0x7f060009;
        public static final int search_hint=0x7f060008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int LoginFormContainer=0x7f070003;
        public static final int MyActionBar=0x7f070002;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int searchable=0x7f040001;
    }
}
