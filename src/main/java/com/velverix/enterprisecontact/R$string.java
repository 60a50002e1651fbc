package com.velverix.enterprisecontact;

/**
 * Class containing a list of string resources.
 */
public final class R$string {
    /**
     * Each value is an Android resource ID of the form 0xPPTTEEEE: package byte 0x7f, type byte
     * 0x0a shared by every string here, and a 16-bit entry index, so this field is string entry 1.
     */
    public static final int abc_action_bar_home_description=0x7f0a0001;
    public static final int abc_action_bar_home_description_format=0x7f0a0004;
    public static final int abc_action_bar_home_subtitle_description_format=0x7f0a0005;
    public static final int abc_action_bar_up_description=0x7f0a0002;
    public static final int abc_action_menu_overflow_description=0x7f0a0003;
    /**
     * abc_action_mode_done holds index 0x0000, the lowest entry in this type.
     */
    public static final int abc_action_mode_done=0x7f0a0000;
    public static final int abc_activity_chooser_view_see_all=0x7f0a000c;
    public static final int abc_activitychooserview_choose_application=0x7f0a000b;
    public static final int abc_searchview_description_clear=0x7f0a0008;
    public static final int abc_searchview_description_query=0x7f0a0007;
    public static final int abc_searchview_description_search=0x7f0a0006;
    public static final int abc_searchview_description_submit=0x7f0a0009;
    public static final int abc_searchview_description_voice=0x7f0a000a;
    public static final int abc_shareactionprovider_share_with=0x7f0a000e;
    public static final int abc_shareactionprovider_share_with_application=0x7f0a000d;
    public static final int add_contact=0x7f0a0033;
    public static final int app_description=0x7f0a001d;
    public static final int app_name=0x7f0a001c;
    public static final int call_tip=0x7f0a0058;
    public static final int cancle=0x7f0a0036;
    public static final int collect=0x7f0a0032;
    public static final int common_use_contact=0x7f0a002b;
    public static final int confirm_pwd=0x7f0a0049;
    public static final int contact_type=0x7f0a002d;
    public static final int cpb_default_rotation_speed=0x7f0a001b;
    public static final int cpb_default_sweep_speed=0x7f0a001a;
    public static final int define_smoothprogressbar=0x7f0a000f;
    public static final int department_name=0x7f0a002f;
    /**
     * department_tip holds the highest index here, 0x006b (decimal 107), and the class declares
     * 108 fields. Any entry added to the type gets its own index, so these values can shift when
     * the resources are rebuilt.
     */
    public static final int department_tip=0x7f0a006b;
    public static final int drawer_close=0x7f0a001f;
    public static final int drawer_open=0x7f0a001e;
    public static final int enterprise_tip=0x7f0a006a;
    public static final int get_code=0x7f0a0041;
    public static final int get_fail=0x7f0a0043;
    public static final int get_success=0x7f0a0042;
    public static final int getting=0x7f0a0044;
    public static final int input_code=0x7f0a003f;
    public static final int input_confirm_pwd=0x7f0a004a;
    public static final int input_new_pwd=0x7f0a0057;
    public static final int input_old_pwd=0x7f0a0056;
    public static final int input_phone=0x7f0a0028;
    public static final int input_pwd=0x7f0a0029;
    public static final int library_smoothprogressbar_author=0x7f0a0010;
    public static final int library_smoothprogressbar_authorWebsite=0x7f0a0011;
    public static final int library_smoothprogressbar_isOpenSource=0x7f0a0017;
    public static final int library_smoothprogressbar_libraryDescription=0x7f0a0013;
    public static final int library_smoothprogressbar_libraryName=0x7f0a0012;
    public static final int library_smoothprogressbar_libraryVersion=0x7f0a0014;
    public static final int library_smoothprogressbar_libraryWebsite=0x7f0a0015;
    public static final int library_smoothprogressbar_licenseId=0x7f0a0016;
    public static final int library_smoothprogressbar_repositoryLink=0x7f0a0018;
    public static final int login=0x7f0a0024;
    public static final int login_by_sms=0x7f0a002a;
    public static final int login_fail=0x7f0a0027;
    public static final int login_success=0x7f0a0025;
    public static final int logining=0x7f0a0026;
    public static final int logout=0x7f0a0039;
    public static final int logout_fail=0x7f0a003c;
    public static final int logout_success=0x7f0a003a;
    public static final int logouting=0x7f0a003b;
    public static final int maybe_search=0x7f0a0037;
    public static final int my_favorite=0x7f0a002c;
    public static final int name_tip=0x7f0a0069;
    public static final int new_pwd=0x7f0a0048;
    public static final int old_pwd=0x7f0a0053;
    public static final int permission_set=0x7f0a0060;
    public static final int permission_set_tip=0x7f0a0061;
    public static final int phone=0x7f0a003d;
    public static final int pre_search_content=0x7f0a0038;
    public static final int pwd=0x7f0a0047;
    public static final int refresh_time=0x7f0a0021;
    public static final int reset_fail=0x7f0a0051;
    public static final int reset_pwd=0x7f0a004f;
    public static final int reset_pwd_by_pwd=0x7f0a0055;
    public static final int reset_pwd_by_sms=0x7f0a0054;
    public static final int reset_success=0x7f0a0050;
    public static final int resetting_pwd=0x7f0a0052;
    public static final int search_contact=0x7f0a0023;
    public static final int self_starting=0x7f0a0064;
    public static final int self_starting_tip=0x7f0a0065;
    public static final int send=0x7f0a002e;
    public static final int set_fail=0x7f0a004d;
    public static final int set_pwd=0x7f0a004b;
    public static final int set_pwd_tip=0x7f0a0046;
    public static final int set_success=0x7f0a004c;
    public static final int setting=0x7f0a0020;
    public static final int setting_pwd=0x7f0a004e;
    public static final int show_call_info=0x7f0a0062;
    public static final int show_call_tip=0x7f0a0063;
    public static final int skip=0x7f0a0045;
    public static final int smssdk_receive_msg=0x7f0a0040;
    public static final int spb_default_speed=0x7f0a0019;
    public static final int staff_count=0x7f0a0030;
    public static final int staff_name=0x7f0a0022;
    public static final int sync_department=0x7f0a005a;
    public static final int sync_enterprise=0x7f0a0059;
    public static final int sync_staff=0x7f0a005b;
    public static final int syncing_department=0x7f0a005d;
    public static final int syncing_enterprise=0x7f0a005c;
    public static final int syncing_staff=0x7f0a005e;
    public static final int tag=0x7f0a0034;
    public static final int tag_value=0x7f0a0035;
    public static final int temp_phone=0x7f0a0068;
    public static final int title=0x7f0a0031;
    public static final int trus_ec_tip=0x7f0a0067;
    public static final int trust_ec=0x7f0a0066;
    public static final int verify_code=0x7f0a003e;
    /**
     * Like every field here, zero_percent is only an identifier. The displayed text is resolved
     * from it at run time, for example through Context.getString.
     */
    public static final int zero_percent=0x7f0a005f;
}
