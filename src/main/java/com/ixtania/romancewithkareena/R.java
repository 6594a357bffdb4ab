package com.ixtania.romancewithkareena;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int album_art = 0x7f020000;
		public static final int app_icon = 0x7f020001;
		public static final int back_icon = 0x7f020002;
		public static final int close = 0x7f020003;
		public static final int custom_row_even = 0x7f020004;
		public static final int custom_row_logo = 0x7f020005;
		public static final int custom_row_odd = 0x7f020006;
		public static final int facebook_icon = 0x7f020007;
		public static final int home_bg = 0x7f020008;
		public static final int home_icon = 0x7f020009;
		public static final int home_screen_song_selector = 0x7f02000a;
		public static final int home_screen_video_selector = 0x7f02000b;
		public static final int home_screen_wallpaper_selector = 0x7f02000c;
		public static final int home_song_option = 0x7f02000d;
		public static final int home_song_option_sel = 0x7f02000e;
		public static final int home_video_option = 0x7f02000f;
		public static final int home_video_option_sel = 0x7f020010;
		public static final int home_wallpaper_option = 0x7f020011;
		public static final int home_wallpaper_option_sel = 0x7f020012;
		public static final int ixtania_logo = 0x7f020013;
		public static final int image_loading = 0x7f020014;
		public static final int info_icon = 0x7f020015;
		public static final int list_bg = 0x7f020016;
		public static final int list_play_selector = 0x7f020017;
		public static final int listplay = 0x7f020018;
		public static final int listplay_sel = 0x7f020019;
		public static final int mnext = 0x7f02001a;
		public static final int mnext_sel = 0x7f02001b;
		public static final int mpause = 0x7f02001c;
		public static final int mpause_sel = 0x7f02001d;
		public static final int mplay = 0x7f02001e;
		public static final int mplay_sel = 0x7f02001f;
		public static final int mprev = 0x7f020020;
		public static final int mprev_sel = 0x7f020021;
		public static final int save_icon = 0x7f020022;
		public static final int share_bg = 0x7f020023;
		public static final int share_facebook_icon = 0x7f020024;
		public static final int share_icon = 0x7f020025;
		public static final int share_twitter_icon = 0x7f020026;
		public static final int song_screen_next_selector = 0x7f020027;
		public static final int song_screen_pause_selector = 0x7f020028;
		public static final int song_screen_play_selector = 0x7f020029;
		public static final int song_screen_preview_selector = 0x7f02002a;
		public static final int splash_bg = 0x7f02002b;
		public static final int thumb_transparent = 0x7f02002c;
		public static final int top_bar_bg = 0x7f02002d;
		public static final int twitter_icon = 0x7f02002e;
		public static final int wall_1 = 0x7f02002f;
		public static final int wall_2 = 0x7f020030;
		public static final int wall_4 = 0x7f020031;
		public static final int wall_5 = 0x7f020032;
		public static final int wall_6 = 0x7f020033;
		public static final int wall_7 = 0x7f020034;
		public static final int wall_8 = 0x7f020035;
		public static final int wall_9 = 0x7f020036;
		public static final int white_border_album_art = 0x7f020037;
		public static final int winjit_logo = 0x7f020038;
	}

	public static final class id {
		public static final int CoverFlow = 0x7f06003b;
		public static final int about_us_bottom_layout = 0x7f06000a;
		public static final int adView1 = 0x7f06003c;
		public static final int bottom_menu = 0x7f060036;
		public static final int btn_add_all_albums_songs = 0x7f060011;
		public static final int button_cancel = 0x7f060029;
		public static final int button_continue = 0x7f060027;
		public static final int button_different_sign = 0x7f060028;
		public static final int center = 0x7f06002d;
		public static final int chk_Attach_imageFb = 0x7f060017;
		public static final int chk_Attach_imageTw = 0x7f060040;
		public static final int custom_row_parent = 0x7f06000d;
		public static final int facebookLogoutButton = 0x7f06001a;
		public static final int facebook_post_bottom_menu = 0x7f060018;
		public static final int facebookmessageButton = 0x7f060019;
		public static final int facebookmessagebox = 0x7f060016;
		public static final int heading_title_about_us = 0x7f060002;
		public static final int heading_title_songs = 0x7f06002b;
		public static final int heading_title_video = 0x7f060046;
		public static final int imageView1 = 0x7f060014;
		public static final int image_view_ixtania_logo = 0x7f060006;
		public static final int image_view_winjit_logo = 0x7f060009;
		public static final int img_Song_Image = 0x7f06002f;
		public static final int img_btn_about_us = 0x7f06001f;
		public static final int img_btn_back = 0x7f060001;
		public static final int img_btn_home = 0x7f06002a;
		public static final int img_btn_next = 0x7f060033;
		public static final int img_btn_playpause = 0x7f060032;
		public static final int img_btn_prev = 0x7f060031;
		public static final int img_btn_save = 0x7f060003;
		public static final int img_btn_share = 0x7f06002c;
		public static final int img_btn_songs = 0x7f06001c;
		public static final int img_btn_video = 0x7f06001d;
		public static final int img_btn_wallpaper = 0x7f06001e;
		public static final int img_view_facebook = 0x7f060024;
		public static final int img_view_twitter = 0x7f060025;
		public static final int layout_player_with_names = 0x7f06002e;
		public static final int linearLayout1 = 0x7f060013;
		public static final int listloading_message = 0x7f060022;
		public static final int media_player_control_layout = 0x7f060030;
		public static final int mediaplayer_progress_bar = 0x7f060038;
		public static final int myselector = 0x7f060048;
		public static final int progressBar1 = 0x7f060023;
		public static final int proreess_layout = 0x7f060020;
		public static final int relativeLayout1 = 0x7f060012;
		public static final int scrollView1 = 0x7f06003d;
		public static final int song_listview = 0x7f06003a;
		public static final int song_thumb_image = 0x7f06000e;
		public static final int songs_top_loading_layout = 0x7f060021;
		public static final int textView1 = 0x7f060004;
		public static final int textView2 = 0x7f060015;
		public static final int textView3 = 0x7f060007;
		public static final int textView5 = 0x7f06000b;
		public static final int textView_Continuse_User_Name = 0x7f060026;
		public static final int text_view_app_support_mail = 0x7f06000c;
		public static final int text_view_ixtania_link = 0x7f060005;
		public static final int text_view_winjit_link = 0x7f060008;
		public static final int topLayout = 0x7f060000;
		public static final int twittLogoutButton = 0x7f060043;
		public static final int twitter_post_bottom_menu = 0x7f060041;
		public static final int twittermessageButton = 0x7f060042;
		public static final int twittermessagebox = 0x7f06003f;
		public static final int txt_Song_Album = 0x7f060035;
		public static final int txt_Song_Name = 0x7f060034;
		public static final int txt_album_name = 0x7f060010;
		public static final int txt_current = 0x7f060037;
		public static final int txt_duration = 0x7f060039;
		public static final int txt_song_name = 0x7f06000f;
		public static final int txt_twitter_UserName = 0x7f06003e;
		public static final int video_list_top_layout = 0x7f060045;
		public static final int video_listview = 0x7f060047;
		public static final int video_view = 0x7f060044;
		public static final int webview = 0x7f06001b;
	}

	public static final class layout {
		public static final int about_us = 0x7f030000;
		public static final int custom_song_row = 0x7f030001;
		public static final int facebook_post_message_layout = 0x7f030002;
		public static final int flv_player_layout = 0x7f030003;
		public static final int home_screen = 0x7f030004;
		public static final int newdialog = 0x7f030005;
		public static final int progress_layout = 0x7f030006;
		public static final int share_dialog = 0x7f030007;
		public static final int show_login_popup = 0x7f030008;
		public static final int songs_screen = 0x7f030009;
		public static final int splash = 0x7f03000a;
		public static final int twitter_post_message_layout = 0x7f03000b;
		public static final int video_player = 0x7f03000c;
		public static final int video_screen = 0x7f03000d;
		public static final int wallpapaer_screen = 0x7f03000e;
	}

	public static final class string {
		public static final int about_ixtania = 0x7f050006;
		public static final int about_us = 0x7f050005;
		public static final int app_name = 0x7f050001;
		public static final int app_support_link = 0x7f05000a;
		public static final int developed_by = 0x7f050008;
		public static final int hello = 0x7f050000;
		public static final int ixtania_link = 0x7f050007;
		public static final int songs = 0x7f050002;
		public static final int support_text = 0x7f050009;
		public static final int video = 0x7f050003;
		public static final int wallpaper = 0x7f050004;
		public static final int winjit_link = 0x7f05000b;
	}

	public static final class style {
		public static final int border_less_dialog_style = 0x7f040000;
	}
}
