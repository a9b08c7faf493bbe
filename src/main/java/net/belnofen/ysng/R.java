package net.belnofen.ysng;

public final class R {

    public static final class anim {
        public static final int dialog_enter = 2130771997;
        public static final int dialog_exit = 2130771998;
        public static final int fade = 2130771999;
        public static final int hyperspace = 2130772001;
        public static final int push_left_in = 2130772012;
        public static final int push_left_out = 2130772013;
        public static final int push_right_in = 2130772014;
        public static final int push_right_out = 2130772015;
        public static final int welcome_alpha = 2130772024;

        private anim() {
        }
    }

    public static final class array {
        public static final int encoding_items = 2130903044;
        public static final int file_sort_items = 2130903045;
        public static final int setting_items = 2130903049;

        private array() {
        }
    }

    public static final class attr {
        public static final int circleBackground = 2130968835;
        public static final int firstChildPosition = 2130969096;
        public static final int isRotating = 2130969225;
        public static final int name = 2130969516;
        public static final int rotateToCenter = 2130969660;

        private attr() {
        }
    }

    public static final class color {
        public static final int actionbar_background_end = 2131099675;
        public static final int actionbar_background_item_pressed_end = 2131099676;
        public static final int actionbar_background_item_pressed_start = 2131099677;
        public static final int actionbar_background_start = 2131099678;
        public static final int actionbar_separator = 2131099679;
        public static final int actionbar_title = 2131099680;
        public static final int bar = 2131099700;
        public static final int btn_color = 2131099723;
        public static final int canvas = 2131099736;
        public static final int selrano_mainpage_top_bar_bg_color = 2131099760;
        public static final int selrano_navbar_title_text_color = 2131099762;
        public static final int excel_header = 2131099870;
        public static final int head_bg = 2131099887;
        public static final int listTitle = 2131099904;
        public static final int list_divider = 2131099905;
        public static final int main_color_four = 2131099915;
        public static final int main_color_one = 2131099916;
        public static final int main_color_three = 2131099917;
        public static final int main_color_two = 2131099919;
        public static final int my_view = 2131100017;
        public static final int navigation_button_pressed = 2131100018;
        public static final int policy_top_bg_color = 2131100061;
        public static final int popupmenu_bg_color = 2131100062;
        public static final int region = 2131100423;
        public static final int show_title_black = 2131100440;
        public static final int show_title_cyan = 2131100441;
        public static final int show_title_red = 2131100442;
        public static final int text = 2131100459;
        public static final int text_main_color = 2131100470;
        public static final int touming = 2131100482;
        public static final int transparent = 2131100484;
        public static final int watermarkview_color = 2131100497;
        public static final int white = 2131100499;
        public static final int write = 2131100501;

        private color() {
        }
    }

    public static final class dimen {
        public static final int actionbar_height = 2131165322;
        public static final int actionbar_item_height = 2131165323;
        public static final int actionbar_item_width = 2131165324;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int about = 2131230815;
        public static final int actionbar_background = 2131230822;
        public static final int app_approve = 2131230855;
        public static final int app_approve_disable = 2131230856;
        public static final int app_back = 2131230857;
        public static final int app_back_disable = 2131230858;
        public static final int app_color = 2131230859;
        public static final int app_color_disable = 2131230860;
        public static final int app_drawing = 2131230861;
        public static final int app_drawing_disable = 2131230862;
        public static final int app_eraser = 2131230863;
        public static final int app_eraser_check = 2131230864;
        public static final int app_eraser_disable = 2131230865;
        public static final int app_find = 2131230866;
        public static final int app_find_disable = 2131230867;
        public static final int app_internet_hyperlink = 2131230868;
        public static final int app_internet_hyperlink_disable = 2131230869;
        public static final int app_internet_search = 2131230870;
        public static final int app_internet_search_disable = 2131230871;
        public static final int app_pen = 2131230872;
        public static final int app_pen_check = 2131230873;
        public static final int app_print_d = 2131230874;
        public static final int app_print_n = 2131230875;
        public static final int app_read = 2131230876;
        public static final int app_read_disable = 2131230877;
        public static final int app_zoom_in = 2131230878;
        public static final int app_zoom_in_disable = 2131230879;
        public static final int app_zoom_out = 2131230880;
        public static final int app_zoom_out_disable = 2131230881;
        public static final int background_0_gray = 2131230898;
        public static final int background_1 = 2131230899;
        public static final int background_2 = 2131230900;
        public static final int background_3 = 2131230901;
        public static final int bg = 2131230907;
        public static final int blackMask = 2131230909;
        public static final int busy = 2131231008;
        public static final int calc_tab_selected = 2131231015;
        public static final int calc_tab_unselected = 2131231016;
        public static final int checkline = 2131231075;
        public static final int checkline_uncheck = 2131231076;
        public static final int darkdenim3 = 2131231188;
        public static final int delate = 2131231193;
        public static final int delete = 2131231194;
        public static final int delete_click = 2131231196;
        public static final int edit = 2131231216;
        public static final int edit_id_bg = 2131231220;
        public static final int email_right_arrow = 2131231224;
        public static final int email_type_bg = 2131231225;
        public static final int excel_selected_sheet = 2131232974;
        public static final int excel_sheet_bar_bg = 2131232975;
        public static final int excel_unselected_sheet = 2131232976;
        public static final int file_copy = 2131232993;
        public static final int file_copy_disable = 2131232994;
        public static final int file_createfolder = 2131232995;
        public static final int file_createfolder_disable = 2131232996;
        public static final int file_cut = 2131232997;
        public static final int file_cut_disable = 2131232998;
        public static final int file_delete = 2131232999;
        public static final int file_delete_disable = 2131233000;
        public static final int file_doc = 2131233001;
        public static final int file_docx = 2131233002;
        public static final int file_folder = 2131233003;
        public static final int file_help = 2131233004;
        public static final int file_help_disable = 2131233005;
        public static final int file_icon_apk = 2131233006;
        public static final int file_icon_default = 2131233007;
        public static final int file_icon_doc = 2131233008;
        public static final int file_icon_folder = 2131233009;
        public static final int file_icon_pdf = 2131233010;
        public static final int file_icon_ppt = 2131233011;
        public static final int file_icon_star = 2131233012;
        public static final int file_icon_txt = 2131233013;
        public static final int file_icon_xls = 2131233014;
        public static final int file_icon_zip = 2131233015;
        public static final int file_left = 2131233016;
        public static final int file_left_disable = 2131233017;
        public static final int file_left_push = 2131233018;
        public static final int file_paste = 2131233019;
        public static final int file_paste_disable = 2131233020;
        public static final int file_pdf = 2131233021;
        public static final int file_popupmenu_pressed = 2131233022;
        public static final int file_ppt = 2131233023;
        public static final int file_pptx = 2131233024;
        public static final int file_print = 2131233025;
        public static final int file_print_disable = 2131233026;
        public static final int file_rename = 2131233027;
        public static final int file_rename_disable = 2131233028;
        public static final int file_right = 2131233029;
        public static final int file_right_disable = 2131233030;
        public static final int file_right_push = 2131233031;
        public static final int file_search = 2131233032;
        public static final int file_search_disable = 2131233033;
        public static final int file_share = 2131233034;
        public static final int file_share_disable = 2131233035;
        public static final int file_slideshow = 2131233036;
        public static final int file_slideshow_eraser_check = 2131233037;
        public static final int file_slideshow_eraser_normal = 2131233038;
        public static final int file_slideshow_eraser_push = 2131233039;
        public static final int file_slideshow_left = 2131233040;
        public static final int file_slideshow_left_push = 2131233041;
        public static final int file_slideshow_pen_check = 2131233042;
        public static final int file_slideshow_pen_normal = 2131233043;
        public static final int file_slideshow_pen_push = 2131233044;
        public static final int file_slideshow_right = 2131233045;
        public static final int file_slideshow_right_push = 2131233046;
        public static final int file_slideshow_settings_normal = 2131233047;
        public static final int file_slideshow_settings_push = 2131233048;
        public static final int file_sort = 2131233049;
        public static final int file_sort_disable = 2131233050;
        public static final int file_star = 2131233051;
        public static final int file_star_check = 2131233052;
        public static final int file_star_disable = 2131233053;
        public static final int file_star_uncheck = 2131233054;
        public static final int file_txt = 2131233055;
        public static final int file_xls = 2131233056;
        public static final int file_xlsx = 2131233057;
        public static final int gmail_icon = 2131233108;
        public static final int hotmail_icon = 2131233124;
        public static final int ic_action_search = 2131233142;
        public static final int ic_arrow_left = 2131233147;
        public static final int ic_arrow_right = 2131233148;
        public static final int ic_cancel = 2131233155;
        public static final int ic_hl_link = 2131233203;
        public static final int ic_launcher = 2131233206;
        public static final int ic_link = 2131233210;
        public static final int ic_list = 2131233211;
        public static final int ic_magnifying_glass = 2131233212;
        public static final int ic_nolink = 2131233240;
        public static final int ic_title_home = 2131233283;
        public static final int icon_advertise_collect = 2131233303;
        public static final int icon_advertise_delete = 2131233305;
        public static final int icon_advertise_delivery = 2131233306;
        public static final int icon_home = 2131233349;
        public static final int icon_title_back = 2131233398;
        public static final int icon_title_more = 2131233400;
        public static final int kechengbiao = 2131233455;
        public static final int land_mail_selected = 2131233459;
        public static final int lightblue = 2131233479;
        public static final int line = 2131233480;
        public static final int list_bottom_selector = 2131233483;
        public static final int list_rect_selector = 2131233487;
        public static final int list_round_selector = 2131233488;
        public static final int list_top_selector = 2131233489;
        public static final int loading = 2131233503;
        public static final int local = 2131233504;
        public static final int local_1 = 2131233505;
        public static final int logo = 2131233521;
        public static final int mail_file_icon = 2131233523;
        public static final int navigation_bar_bg = 2131233626;
        public static final int next = 2131233632;
        public static final int other_mail = 2131233705;
        public static final int page_num = 2131233710;
        public static final int pic_delete_bg = 2131233730;
        public static final int picbrowser_selected = 2131233762;
        public static final int popup_window_view = 2131233774;
        public static final int ppt_node = 2131233776;
        public static final int ppt_node_disable = 2131233777;
        public static final int prev = 2131233780;
        public static final int qq_mail_icon = 2131233784;
        public static final int readmenu_btn_bg_f = 2131233806;
        public static final int readmenu_btn_bg_p = 2131233807;
        public static final int recent = 2131233813;
        public static final int recent_1 = 2131233814;
        public static final int round_bg = 2131233840;
        public static final int roundback = 2131233842;
        public static final int scan = 2131233854;
        public static final int scan_1 = 2131233855;
        public static final int screenshort_cancel_btn = 2131233859;
        public static final int screenshort_ok_btn = 2131233860;
        public static final int screenshot_btnbg = 2131233861;
        public static final int screenshot_buttonbg = 2131233862;
        public static final int screenshot_buttonbg_pressed = 2131233863;
        public static final int search = 2131233865;
        public static final int search_1 = 2131233866;
        public static final int search_btn_bg = 2131233867;
        public static final int search_btn_selected = 2131233868;
        public static final int search_btn_unselected = 2131233869;
        public static final int selected = 2131233877;
        public static final int send_btnbg = 2131233880;
        public static final int send_mail_bg = 2131233883;
        public static final int setting_arrow = 2131233885;
        public static final int settings = 2131233886;
        public static final int settings_1 = 2131233887;
        public static final int sheetbar_selected = 2131233906;
        public static final int sheetbar_unselected = 2131233907;
        public static final int sina_mail_icon = 2131233910;
        public static final int skin_black = 2131233911;
        public static final int skin_blue = 2131233912;
        public static final int skin_cyan = 2131233913;
        public static final int skin_red = 2131233914;
        public static final int skin_selected = 2131233915;
        public static final int slider = 2131233917;
        public static final int switch_off = 2131233937;
        public static final int switch_on = 2131233938;
        public static final int sys_about = 2131233942;
        public static final int sys_account = 2131233943;
        public static final int sys_background = 2131233944;
        public static final int sys_background_horizontal = 2131233945;
        public static final int sys_button_focus_bg_horizontal = 2131233946;
        public static final int sys_button_focus_bg_vertical = 2131233947;
        public static final int sys_button_normal_bg_horizontal = 2131233948;
        public static final int sys_button_normal_bg_vertical = 2131233949;
        public static final int sys_button_push_bg_horizontal = 2131233950;
        public static final int sys_button_push_bg_vertical = 2131233951;
        public static final int sys_help = 2131233952;
        public static final int sys_logo_36x36 = 2131233953;
        public static final int sys_logo_48x48 = 2131233954;
        public static final int sys_logo_72x72 = 2131233955;
        public static final int sys_mark_star_horizontal = 2131233956;
        public static final int sys_mark_star_vertical = 2131233957;
        public static final int sys_recent_horizontal = 2131233958;
        public static final int sys_recent_vertical = 2131233959;
        public static final int sys_register = 2131233960;
        public static final int sys_sacard_horizontal = 2131233961;
        public static final int sys_sacard_vertical = 2131233962;
        public static final int sys_search = 2131233963;
        public static final int sys_search_bg_push = 2131233964;
        public static final int sys_setting = 2131233965;
        public static final int sys_title_bg_horizontal = 2131233966;
        public static final int sys_title_bg_vertical = 2131233967;
        public static final int sys_toolsbar_button_bg_normal = 2131233968;
        public static final int sys_toolsbar_button_bg_push = 2131233969;
        public static final int sys_toolsbar_separated_horizontal = 2131233970;
        public static final int sys_update = 2131233971;
        public static final int text_bar_bg = 2131233974;
        public static final int tiled_background = 2131234001;
        public static final int title_back_selector = 2131234006;
        public static final int top_button_right = 2131234025;
        public static final int top_button_rightpress = 2131234026;
        public static final int transparent = 2131234030;
        public static final int w126_mail_icon = 2131234068;
        public static final int w163_mail_icon_n = 2131234069;
        public static final int wp_select_text = 2131234132;
        public static final int wp_select_text_disable = 2131234133;
        public static final int wp_switch_view = 2131234134;
        public static final int wp_switch_view_disable = 2131234135;
        public static final int zoomin = 2131234151;
        public static final int zoomout = 2131234152;

        private drawable() {
        }
    }

    public static final class id {
        public static final int East = 2131361805;
        public static final int North = 2131361819;
        public static final int South = 2131361834;
        public static final int West = 2131361842;
        public static final int about = 2131361852;
        public static final int actionbar_menu = 2131361923;
        public static final int address_edit = 2131361949;
        public static final int alphaBar = 2131361987;
        public static final int alphaView = 2131361988;
        public static final int bt_excel = 2131362112;
        public static final int bt_ppt = 2131362114;
        public static final int bt_txt = 2131362115;
        public static final int bt_word = 2131362116;
        public static final int button1 = 2131362147;
        public static final int cancel = 2131362190;
        public static final int code_edit = 2131362399;
        public static final int colorPickerView = 2131362421;
        public static final int delete_image = 2131362583;
        public static final int dialog = 2131362622;
        public static final int docNameText = 2131362651;
        public static final int email_data = 2131362738;
        public static final int email_datad = 2131362739;
        public static final int excel_show_menu_about_file = 2131362824;
        public static final int excel_show_menu_exit = 2131362825;
        public static final int excel_show_menu_night = 2131362826;
        public static final int excel_show_menu_send_file = 2131362827;
        public static final int excel_show_menu_share = 2131362828;
        public static final int excel_test_file_name = 2131362829;
        public static final int excel_test_homeBtn = 2131362830;
        public static final int excel_test_layouts = 2131362831;
        public static final int excel_test_screenshort_cancel_btn = 2131362832;
        public static final int excel_test_screenshort_layout = 2131362833;
        public static final int excel_test_screenshort_ok_btn = 2131362834;
        public static final int excel_test_screenshortbtn = 2131362835;
        public static final int excel_test_sheetbar = 2131362836;
        public static final int excel_test_sheetbarview = 2131362837;
        public static final int excel_test_titlebar = 2131362838;
        public static final int excel_test_toscreenshortBtn = 2131362839;
        public static final int file_icon = 2131362872;
        public static final int file_list_copy_file = 2131362874;
        public static final int file_list_delite_file = 2131362875;
        public static final int file_list_open_file = 2131362876;
        public static final int file_list_paste_file = 2131362877;
        public static final int file_name = 2131362878;
        public static final int file_time = 2131362880;
        public static final int flipper = 2131362922;
        public static final int gb2312 = 2131363058;
        public static final int grid_Item_photo_ImageView = 2131363110;
        public static final int gridview = 2131363111;
        public static final int id_edit = 2131363223;
        public static final int image = 2131363231;
        public static final int image_edit = 2131363256;
        public static final int imgs = 2131363302;
        public static final int item_delite_all_notes = 2131363372;
        public static final int item_delite_file = 2131363373;
        public static final int item_delite_notes = 2131363374;
        public static final int item_open_file = 2131363380;
        public static final int itemlist = 2131363384;
        public static final int ivTitleName = 2131363387;
        public static final int land_btn = 2131363464;
        public static final int land_chex = 2131363465;
        public static final int land_mail_home_back = 2131363466;
        public static final int land_mail_titlebar = 2131363467;
        public static final int large_image_delete = 2131363470;
        public static final int layout_1 = 2131363479;
        public static final int layout_2 = 2131363480;
        public static final int linearlayout01 = 2131363571;
        public static final int list1 = 2131363577;
        public static final int list3 = 2131363578;
        public static final int lowerButtons = 2131363653;
        public static final int mail_type_home_back = 2131363659;
        public static final int mail_type_titlebar = 2131363660;
        public static final int main_activity_layout = 2131363662;
        public static final int main_local = 2131363668;
        public static final int main_menu_about = 2131363669;
        public static final int main_menu_changeskin = 2131363670;
        public static final int main_menu_exit = 2131363671;
        public static final int main_menu_share = 2131363672;
        public static final int main_recent = 2131363673;
        public static final int main_scan = 2131363674;
        public static final int main_search = 2131363675;
        public static final int main_settings = 2131363676;
        public static final int menu_collect = 2131363771;
        public static final int menu_delete = 2131363777;
        public static final int menu_delete_file = 2131363778;
        public static final int menu_item = 2131363788;
        public static final int menu_send_contacter = 2131363821;
        public static final int mfile = 2131363842;
        public static final int myGallery = 2131363936;
        public static final int my_welcome = 2131363952;
        public static final int ok = 2131364075;
        public static final int open_menu = 2131364089;
        public static final int outlineButton = 2131364121;
        public static final int page = 2131364125;
        public static final int pageNumber = 2131364126;
        public static final int pageSlider = 2131364127;
        public static final int pdf_show_about_file = 2131364164;
        public static final int pdf_show_exit = 2131364165;
        public static final int pdf_show_send_file = 2131364166;
        public static final int pdf_show_share = 2131364167;
        public static final int popup_window_btn_cancel = 2131364297;
        public static final int popup_window_btn_ok = 2131364298;
        public static final int popup_window_edit = 2131364299;
        public static final int pptviewer = 2131364315;
        public static final int preview_cancel_button = 2131364319;
        public static final int preview_edit_button = 2131364320;
        public static final int preview_image_edit_bar = 2131364321;
        public static final int read_old_home_back = 2131364417;
        public static final int read_old_list = 2131364418;
        public static final int read_old_title = 2131364419;
        public static final int read_old_titlebar = 2131364420;
        public static final int read_pptx_view = 2131364421;
        public static final int read_search_btn = 2131364422;
        public static final int read_search_edit = 2131364423;
        public static final int read_search_home_back = 2131364424;
        public static final int read_search_list = 2131364425;
        public static final int read_search_title = 2131364426;
        public static final int read_search_titlebar = 2131364427;
        public static final int read_set_home_back = 2131364428;
        public static final int read_set_list_btn = 2131364429;
        public static final int read_set_list_btn_0 = 2131364430;
        public static final int read_set_list_btn_1 = 2131364431;
        public static final int read_set_list_btn_2 = 2131364432;
        public static final int read_set_list_text = 2131364433;
        public static final int read_set_title = 2131364434;
        public static final int read_set_titlebar = 2131364435;
        public static final int read_show_file_name = 2131364436;
        public static final int read_show_homeBtn = 2131364437;
        public static final int read_show_screenshort_cancel_btn = 2131364438;
        public static final int read_show_screenshort_layout = 2131364439;
        public static final int read_show_screenshort_ok_btn = 2131364440;
        public static final int read_show_screenshortbtn = 2131364441;
        public static final int read_show_titlebar = 2131364442;
        public static final int read_show_toscreenshortBtn = 2131364443;
        public static final int read_show_view = 2131364444;
        public static final int read_text_contents = 2131364445;
        public static final int read_text_file_name = 2131364446;
        public static final int read_text_homeBtn = 2131364447;
        public static final int read_text_screenshortbtn = 2131364448;
        public static final int read_text_titlebar = 2131364449;
        public static final int read_word_show_edit = 2131364450;
        public static final int reader_home_back = 2131364451;
        public static final int reader_list = 2131364452;
        public static final int reader_title = 2131364453;
        public static final int reader_titlebar = 2131364454;
        public static final int readskin_titlebar = 2131364455;
        public static final int sView = 2131364584;
        public static final int search_delite_file = 2131364635;
        public static final int search_open_file = 2131364643;
        public static final int searchBack = 2131364625;
        public static final int searchForward = 2131364627;
        public static final int searchText = 2131364628;
        public static final int searh_layout = 2131364654;
        public static final int send_mail_changeuser = 2131364691;
        public static final int send_mail_exit = 2131364692;
        public static final int send_mail_home_back = 2131364693;
        public static final int send_mail_sendBtn = 2131364694;
        public static final int send_mail_titlebar = 2131364695;
        public static final int show_menu_about_file = 2131364773;
        public static final int show_menu_edit = 2131364774;
        public static final int show_menu_exit = 2131364775;
        public static final int show_menu_night = 2131364776;
        public static final int show_menu_send_file = 2131364777;
        public static final int show_menu_share = 2131364778;
        public static final int show_pdf_home_back = 2131364785;
        public static final int skin_black_imbtn = 2131364813;
        public static final int skin_black_imview = 2131364814;
        public static final int skin_cyan_imbtn = 2131364815;
        public static final int skin_cyan_imview = 2131364816;
        public static final int skin_home_back = 2131364817;
        public static final int skin_red_imbtn = 2131364818;
        public static final int skin_red_imview = 2131364819;
        public static final int skin_title = 2131364820;
        public static final int strokeBar = 2131364908;
        public static final int strokeText = 2131364909;
        public static final int switcher = 2131364944;
        public static final int sys_menu_about = 2131364947;
        public static final int sys_menu_account = 2131364948;
        public static final int sys_menu_help = 2131364949;
        public static final int sys_menu_register = 2131364950;
        public static final int sys_menu_settings = 2131364951;
        public static final int sys_menu_update = 2131364952;
        public static final int text = 2131364994;
        public static final int textView = 2131365002;
        public static final int textView2 = 2131365007;
        public static final int theme_edit = 2131365043;
        public static final int title = 2131365072;
        public static final int title_back = 2131365076;
        public static final int to_send_mail = 2131365085;
        public static final int topBar = 2131365108;
        public static final int topBar2 = 2131365111;
        public static final int tosends_file = 2131365132;
        public static final int tosends_file_size = 2131365133;
        public static final int type_list = 2131365253;
        public static final int utf8 = 2131365310;
        public static final int word_edit = 2131365437;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_large_image = 2131558449;
        public static final int activity_ppt = 2131558456;
        public static final int activity_preview = 2131558458;
        public static final int adt_photo_edit_album = 2131558479;
        public static final int choose_mail_type = 2131558561;
        public static final int dialog = 2131558634;
        public static final int email_data = 2131558652;
        public static final int excel_show = 2131558670;
        public static final int file_item_view = 2131558676;
        public static final int gallery_layout = 2131558724;
        public static final int grid_item_photos = 2131558734;
        public static final int item = 2131558759;
        public static final int land_mail = 2131558765;
        public static final int outline_entry = 2131558919;
        public static final int pdf_show = 2131558922;
        public static final int pen_setting_dialog = 2131558923;
        public static final int picbrowser_activity_large_image = 2131558944;
        public static final int picbrowser_activity_picture_browser = 2131558945;
        public static final int picbrowser_activity_preview = 2131558946;
        public static final int picbrowser_grid_item_photos = 2131558947;
        public static final int picbrowser_image_conbina = 2131558948;
        public static final int picker_entry = 2131558949;
        public static final int popupwindow_layout = 2131558959;
        public static final int popwin_delete = 2131558960;
        public static final int read_about = 2131558982;
        public static final int read_file_list = 2131558983;
        public static final int read_file_list_layout = 2131558984;
        public static final int read_imagetopdf = 2131558985;
        public static final int read_main = 2131558986;
        public static final int read_old = 2131558987;
        public static final int read_pptx = 2131558988;
        public static final int read_scan = 2131558989;
        public static final int read_search = 2131558990;
        public static final int read_set = 2131558991;
        public static final int read_set_list_layout = 2131558992;
        public static final int read_skin = 2131558993;
        public static final int read_text = 2131558994;
        public static final int select_dialog_singlechoice = 2131559032;
        public static final int send_mail = 2131559040;
        public static final int set_list_layout = 2131559043;
        public static final int setting_dialog_item = 2131559045;
        public static final int topbar = 2131559096;
        public static final int welcome = 2131559116;
        public static final int word_show = 2131559119;

        private layout() {
        }
    }

    public static final class menu {
        public static final int file_list_menu = 2131623957;
        public static final int menu = 2131623964;
        public static final int office_menu = 2131623967;
        public static final int pdf_show = 2131623969;
        public static final int read_excel_show = 2131623970;
        public static final int read_main = 2131623971;
        public static final int read_old_contextmenu = 2131623972;
        public static final int read_search_meun = 2131623973;
        public static final int read_show = 2131623974;
        public static final int send_mail_menu = 2131623975;
        public static final int sys_menu = 2131623978;

        private menu() {
        }
    }

    public static final class raw {
        public static final int example = 2131820551;

        private raw() {
        }
    }

    public static final class string {
        public static final int File_browsing = 2131886089;
        public static final int aboutauthor = 2131886143;
        public static final int aboutprogram = 2131886144;
        public static final int app_name = 2131886226;
        public static final int app_searchbar_backward = 2131886228;
        public static final int app_searchbar_failed = 2131886229;
        public static final int app_searchbar_find = 2131886230;
        public static final int app_searchbar_forward = 2131886231;
        public static final int app_searchbar_reachedBegin = 2131886232;
        public static final int app_searchbar_reachedEnd = 2131886233;
        public static final int app_toolsbar_approve = 2131886234;
        public static final int app_toolsbar_back = 2131886235;
        public static final int app_toolsbar_color = 2131886236;
        public static final int app_toolsbar_draw = 2131886237;
        public static final int app_toolsbar_eraser = 2131886238;
        public static final int app_toolsbar_eraser_check = 2131886239;
        public static final int app_toolsbar_find = 2131886240;
        public static final int app_toolsbar_generated_picture = 2131886241;
        public static final int app_toolsbar_hyperlink = 2131886242;
        public static final int app_toolsbar_internet_search = 2131886243;
        public static final int app_toolsbar_pen = 2131886244;
        public static final int app_toolsbar_pen_check = 2131886245;
        public static final int app_toolsbar_read = 2131886246;
        public static final int app_toolsbar_share = 2131886247;
        public static final int author = 2131886271;
        public static final int cancel = 2131886418;
        public static final int cannot_open_document = 2131886434;
        public static final int collect = 2131886585;
        public static final int confirm = 2131886663;
        public static final int delete = 2131886770;
        public static final int delete_cancel = 2131886775;
        public static final int delete_local_file = 2131886798;
        public static final int dialog_ascending = 2131886817;
        public static final int dialog_create_folder_error = 2131886818;
        public static final int dialog_delete_file = 2131886819;
        public static final int dialog_descending = 2131886820;
        public static final int dialog_encoding_title = 2131886821;
        public static final int dialog_error_title = 2131886822;
        public static final int dialog_file_name = 2131886823;
        public static final int dialog_file_rename_error = 2131886824;
        public static final int dialog_folder_name = 2131886825;
        public static final int dialog_format_error = 2131886826;
        public static final int dialog_insufficient_memory = 2131886827;
        public static final int dialog_move_file_error = 2131886828;
        public static final int dialog_name_error = 2131886829;
        public static final int dialog_old_document = 2131886830;
        public static final int dialog_overwrite_file = 2131886831;
        public static final int dialog_parse_error = 2131886832;
        public static final int dialog_rtf_file = 2131886833;
        public static final int dialog_system_crash_error = 2131886834;
        public static final int dismiss = 2131886838;
        public static final int enter_password = 2131886951;
        public static final int facebook = 2131887005;
        public static final int file_message_empty_directory = 2131887027;
        public static final int file_toolsbar_copy = 2131887032;
        public static final int file_toolsbar_create_folder = 2131887033;
        public static final int file_toolsbar_cut = 2131887034;
        public static final int file_toolsbar_delete = 2131887035;
        public static final int file_toolsbar_mark_star = 2131887036;
        public static final int file_toolsbar_paste = 2131887037;
        public static final int file_toolsbar_print = 2131887038;
        public static final int file_toolsbar_rename = 2131887039;
        public static final int file_toolsbar_share = 2131887040;
        public static final int file_toolsbar_sort = 2131887041;
        public static final int file_toolsbar_unmark_star = 2131887042;
        public static final int google = 2131887180;
        public static final int gotit = 2131887182;
        public static final int hello_world = 2131887232;
        public static final int link_control = 2131887434;
        public static final int linkedin = 2131887437;
        public static final int menu_about = 2131887530;
        public static final int menu_settings = 2131887564;
        public static final int myspace = 2131887710;
        public static final int no_media_hint = 2131887782;
        public static final int no_media_warning = 2131887783;
        public static final int open_failed = 2131887929;
        public static final int outline_title = 2131887954;
        public static final int paragrap = 2131887959;
        public static final int pg_slideshow = 2131888019;
        public static final int pg_slideshow_pagedown = 2131888020;
        public static final int pg_slideshow_pageup = 2131888021;
        public static final int pg_toolsbar_note = 2131888022;
        public static final int picker_title = 2131888061;
        public static final int pictures = 2131888067;
        public static final int search_backwards = 2131888332;
        public static final int search_document = 2131888339;
        public static final int search_forwards = 2131888340;
        public static final int searching_ = 2131888355;
        public static final int send_contacter = 2131888431;
        public static final int ss_toolsbar_sheet_switch = 2131888532;
        public static final int sys_button_cancel = 2131888642;
        public static final int sys_button_local_storage = 2131888643;
        public static final int sys_button_mark_files = 2131888644;
        public static final int sys_button_memory_card = 2131888645;
        public static final int sys_button_ok = 2131888646;
        public static final int sys_button_recently_files = 2131888647;
        public static final int sys_button_search = 2131888648;
        public static final int sys_menu_about = 2131888649;
        public static final int sys_menu_account = 2131888650;
        public static final int sys_menu_help = 2131888651;
        public static final int sys_menu_register = 2131888652;
        public static final int sys_menu_settings = 2131888653;
        public static final int sys_menu_update = 2131888654;
        public static final int sys_name = 2131888655;
        public static final int sys_no_match = 2131888656;
        public static final int sys_progress_message_loading = 2131888657;
        public static final int sys_search_hint = 2131888658;
        public static final int sys_share_title = 2131888659;
        public static final int sys_url_internet_search = 2131888660;
        public static final int sys_url_evtavo = 2131888661;
        public static final int tables = 2131888672;
        public static final int text_not_found = 2131888701;
        public static final int tips = 2131888728;
        public static final int twitter = 2131888759;
        public static final int warn_when_usb = 2131888886;
        public static final int word = 2131888907;
        public static final int wordpress = 2131888908;
        public static final int wp_toolsbar_print_mode = 2131888910;
        public static final int wp_toolsbar_select_text = 2131888911;
        public static final int wp_toolsbar_switch_view = 2131888912;

        private string() {
        }
    }

    public static final class style {
        public static final int ActionBar = 2131951616;
        public static final int ActionBarHomeItem = 2131951617;
        public static final int ActionBarHomeLogo = 2131951618;
        public static final int ActionBarItem = 2131951619;
        public static final int ActionBarProgressBar = 2131951620;
        public static final int AppBaseTheme = 2131951631;
        public static final int AppTheme = 2131951634;
        public static final int MyAppTheme = 2131951924;
        public static final int MyPopupMenu = 2131951925;
        public static final int SetTheme = 2131951973;
        public static final int Theme_Transparent = 2131952228;
        public static final int file_menu = 2131952520;
        public static final int horizontal_layout = 2131952543;
        public static final int layout_full = 2131952545;
        public static final int layout_horizontal = 2131952546;
        public static final int layout_vertical = 2131952547;
        public static final int layout_wrap = 2131952548;
        public static final int title_background_drawable_horizontal = 2131952935;
        public static final int title_background_drawable_vertical = 2131952936;
        public static final int title_background_horizontal = 2131952937;
        public static final int title_background_vertical = 2131952938;
        public static final int vertical_layout = 2131952948;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] Circle = {R.attr.circleBackground, R.attr.firstChildPosition, R.attr.isRotating, R.attr.rotateToCenter};
        public static final int[] CircleImageView = {2130968707, 2130968708, 2130968709, R.attr.name};
        public static final int Circle_circleBackground = 0;
        public static final int Circle_firstChildPosition = 1;
        public static final int Circle_isRotating = 2;
        public static final int Circle_rotateToCenter = 3;
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_overlay = 1;
        public static final int CircleImageView_border_width = 2;
        public static final int CircleImageView_name = 3;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int searchable = 2132082691;

        private xml() {
        }
    }

    private R() {
    }
}
