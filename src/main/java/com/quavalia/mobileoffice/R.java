package com.quavalia.mobileoffice;

public final class R {
    public static final class anim {
        public static final int image_pop_in=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int capture_text_cover_bg=0x7f070000;
        public static final int contents_text=0x7f070001;
        public static final int encode_view=0x7f070002;
        public static final int message=0x7f070003;
        public static final int message_person=0x7f070004;
        public static final int possible_result_points=0x7f070005;
        public static final int result_minor_text=0x7f070006;
        public static final int result_points=0x7f070007;
        public static final int result_text=0x7f070008;
        public static final int result_view=0x7f070009;
        public static final int seek_bar_text=0x7f07000a;
        public static final int status_text=0x7f07000b;
        public static final int transparent=0x7f07000c;
        public static final int umspay_text_color=0x7f07000d;
        public static final int umspay_transparent=0x7f07000e;
        public static final int viewfinder_laser=0x7f07000f;
        public static final int viewfinder_mask=0x7f070010;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int back=0x7f020001;
        public static final int close=0x7f020002;
        public static final int grid_background=0x7f020003;
        public static final int ic_action_discard_dark=0x7f020004;
        public static final int ic_action_discard_light=0x7f020005;
        public static final int ic_action_done_dark=0x7f020006;
        public static final int ic_action_done_light=0x7f020007;
        public static final int ic_action_next_item=0x7f020008;
        public static final int ic_action_previous_item=0x7f020009;
        public static final int ic_action_remove=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int image_bg=0x7f02000d;
        public static final int loading_icon=0x7f02000e;
        public static final int mm_title_back_btn=0x7f02000f;
        public static final int mm_title_back_focused=0x7f020010;
        public static final int mm_title_back_normal=0x7f020011;
        public static final int mm_title_back_pressed=0x7f020012;
        public static final int mm_title_shuru_btn=0x7f020013;
        public static final int mmtitle_bg_alpha=0x7f020014;
        public static final int scan_corner_bottom_left=0x7f020015;
        public static final int scan_corner_bottom_right=0x7f020016;
        public static final int scan_corner_top_left=0x7f020017;
        public static final int scan_corner_top_right=0x7f020018;
        public static final int scan_flashlight=0x7f020019;
        public static final int scan_flashlight_normal=0x7f02001a;
        public static final int scan_flashlight_pressed=0x7f02001b;
        public static final int scan_history=0x7f02001c;
        public static final int scan_history_normal=0x7f02001d;
        public static final int scan_history_pressed=0x7f02001e;
        public static final int scan_laser=0x7f02001f;
        public static final int scan_photo=0x7f020020;
        public static final int scan_photo_normal=0x7f020021;
        public static final int scan_photo_pressed=0x7f020022;
        public static final int screen=0x7f020023;
        public static final int seekbar_bg=0x7f020024;
        public static final int seekbar_style=0x7f020025;
        public static final int thumb_unfocus=0x7f020026;
        public static final int title_bar_logo=0x7f020027;
        public static final int top_point_bg=0x7f020028;
        public static final int umspay_myactivity_dialog=0x7f020029;
        public static final int umspay_myactivity_dialog2222=0x7f02002a;
    }
    public static final class id {
        public static final int about_version_code=0x7f080000;
        public static final int auto_focus=0x7f080001;
        public static final int decode=0x7f080002;
        public static final int decode_failed=0x7f080003;
        public static final int decode_succeeded=0x7f080004;
        public static final int encode_failed=0x7f080005;
        public static final int encode_succeeded=0x7f080006;
        public static final int gridview=0x7f080007;
        public static final int launch_product_query=0x7f080008;
        public static final int quit=0x7f080009;
        public static final int restart_preview=0x7f08000a;
        public static final int return_scan_result=0x7f08000b;
        public static final int search_book_contents_failed=0x7f08000c;
        public static final int search_book_contents_succeeded=0x7f08000d;
        public static final int split=0x7f08000e;
        public static final int webview=0x7f08000f;
        public static final int actionbar_discard=0x7f080010;
        public static final int actionbar_discard_textview=0x7f080011;
        public static final int actionbar_done=0x7f080012;
        public static final int actionbar_done_textview=0x7f080013;
        public static final int button_back=0x7f080017;
        public static final int textview_title=0x7f080018;
        public static final int button_shuru=0x7f080019;
        public static final int capture_frame=0x7f08001a;
        public static final int capture_preview_view=0x7f08001b;
        public static final int capture_viewfinder_view=0x7f08001c;
        public static final int capture_flashlight=0x7f08001d;
        public static final int capture_top_hint=0x7f08001e;
        public static final int capture_bottom_hint=0x7f08001f;
        public static final int layout_tip=0x7f080020;
        public static final int layout_person=0x7f080021;
        public static final int person=0x7f080022;
        public static final int layout_messge=0x7f080023;
        public static final int messge=0x7f080024;
        public static final int progress=0x7f080025;
        public static final int include1=0x7f080016;
        public static final int preview_view=0x7f080014;
        public static final int viewfinder_view=0x7f080015;
    }
    public static final class layout {
        public static final int actionbar_custom_view_done_discard=0x7f030000;
        public static final int actionbar_discard_button=0x7f030001;
        public static final int actionbar_done_button=0x7f030002;
        public static final int activity_capture=0x7f030003;
        public static final int activity_title=0x7f030004;
        public static final int capture=0x7f030005;
        public static final int float_message=0x7f030006;
        public static final int multiselectorgrid=0x7f030007;
        public static final int notification_view=0x7f030008;
        public static final int progress=0x7f030009;
        public static final int scanning_main=0x7f03000a;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int activity_name=0x7f090000;
        public static final int app_file=0x7f090001;
        public static final int app_music=0x7f090002;
        public static final int app_name=0x7f090003;
        public static final int app_pic=0x7f090004;
        public static final int app_video=0x7f090005;
        public static final int app_voice=0x7f090006;
        public static final int bottom_hint=0x7f090007;
        public static final int button_ok=0x7f090008;
        public static final int cancel=0x7f090009;
        public static final int create=0x7f09000a;
        public static final int discard=0x7f09000b;
        public static final int done=0x7f09000c;
        public static final int error_database=0x7f09000d;
        public static final int free_version_label=0x7f09000e;
        public static final int launcher_name=0x7f09000f;
        public static final int maximum_selection_count_error_header=0x7f090010;
        public static final int maximum_selection_count_error_message=0x7f090011;
        public static final int msg_camera_framework_bug=0x7f090012;
        public static final int multi_app_name=0x7f090013;
        public static final int notification_fmt_one_filetype=0x7f090014;
        public static final int notification_fmt_one_imgtype=0x7f090015;
        public static final int notification_fmt_one_txttype=0x7f090016;
        public static final int notification_fmt_one_voicetype=0x7f090017;
        public static final int placeHolder=0x7f090018;
        public static final int processing_images_header=0x7f090019;
        public static final int processing_images_message=0x7f09001a;
        public static final int requesting_thumbnails=0x7f09001b;
        public static final int scan_failed=0x7f09001c;
        public static final int scan_text=0x7f09001d;
        public static final int seekbar_add=0x7f09001e;
        public static final int seekbar_minus=0x7f09001f;
        public static final int str_system_message_group_notice=0x7f090020;
        public static final int str_tips_wait_invited=0x7f090021;
        public static final int top_hint=0x7f090022;
    }
    public static final class style {
        public static final int MyActionBar=0x7f0a0000;
        public static final int MyActionBarTitleText=0x7f0a0001;
        public static final int MyTheme=0x7f0a0002;
    }
    public static final class xml {
        public static final int config=0x7f050000;
        public static final int provider_paths=0x7f050001;
    }
}
