package net.selvalix.androidshared;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int overlayBackground=0x7f050000;
        public static final int overlayBackgroundTransparent=0x7f050001;
        public static final int standardText=0x7f050002;
    }
    public static final class dimen {
        /** Breite aller Nebenmenüs außerhalb des Hauptmenüs (also nicht_Hauptmenü)
         */
        public static final int scroll_dialog_width=0x7f060000;
        /** Höhe aller Nebenmenüs außerhalb des Hauptmenüs (also nicht_Hauptmenü)
         */
        public static final int scroll_dialog_height=0x7f060001;
        /** Padding für Nebenmenüs außerhalb des Hauptmenüs (also nicht_Hauptmenü)
         */
        public static final int scroll_dialog_padding=0x7f060002;
        /** Dimension text size
         */
        public static final int scroll_dialog_text_size=0x7f060003;
        /** Dimension text size in main menu
         */
        public static final int main_menu_text_size=0x7f060004;
        /** Dimension text size in main menu
         */
        public static final int main_menu_text_size_title=0x7f060005;
        /** Dimension text size in main menu
         */
        public static final int main_menu_text_size_links=0x7f060006;
        /** Padding für Buttons im Hauptmenü.
         */
        public static final int main_menu_padding=0x7f060007;
        public static final int recordPoemTextSize=0x7f060008;
        public static final int success_dialog_titletext_size=0x7f060009;
        /** dimension of santa phone text
         */
        public static final int santaphone_textsize=0x7f06000a;
        /** dimension of elf button margin in main menu
         */
        public static final int menu_elf_topmargin=0x7f06000b;
        /** dimension of elf button margin in main menu
         */
        public static final int menu_elf_rightmargin=0x7f06000c;
        /** Dimension of main menu box
         */
        public static final int menu_width=0x7f06000d;
        /** Dimension of main menu box
         */
        public static final int menu_height=0x7f06000e;
        /** Dimension of countdown screen text over background
         */
        public static final int success_dialog_countdowntext_size=0x7f06000f;
        /** Dimension of countdown screen text margin over background
         */
        public static final int success_dialog_margin_left=0x7f060010;
        /** Dimension of countdown screen text max width
         */
        public static final int success_dialog_textwidth=0x7f060011;
        /** Dimension of elf key screen text text size
         */
        public static final int pre_countdown_text_size=0x7f060012;
        /** Dimension of elf key screen small text text size
         */
        public static final int pre_countdown_smalltext_size=0x7f060013;
        /** Dimension of elf key screen digits text size
         */
        public static final int pre_countdown_digitstext_size=0x7f060014;
        /** Dimension of elf key screen small text padding
         */
        public static final int pre_countdown_smalltext_padding=0x7f060015;
        /** Dimension of elf key screen countdown padding
         */
        public static final int pre_countdown_digits_padding=0x7f060016;
    }
    public static final class drawable {
        public static final int button_back=0x7f020000;
        public static final int button_exit=0x7f020001;
        public static final int button_fragezeichen=0x7f020002;
        public static final int button_left=0x7f020003;
        public static final int button_patch=0x7f020004;
        public static final int button_right=0x7f020005;
        public static final int elf_menue=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int menu_bottom_deko=0x7f020008;
        public static final int menu_button_background=0x7f020009;
        public static final int menu_deko_left=0x7f02000a;
        public static final int menu_deko_right=0x7f02000b;
        public static final int menu_elf_left=0x7f02000c;
        public static final int menu_elf_right=0x7f02000d;
        public static final int menu_gradient_background=0x7f02000e;
        public static final int menu_icon_facebook=0x7f02000f;
        public static final int menu_icon_home=0x7f020010;
        public static final int menu_icon_info=0x7f020011;
        public static final int menu_icon_mail=0x7f020012;
        public static final int menu_icon_rating=0x7f020013;
        public static final int menu_item_background=0x7f020014;
        public static final int menu_scroll_background=0x7f020015;
        public static final int menu_scroll_background_leftoutline_only=0x7f020016;
        public static final int menu_scrollbar_thumb=0x7f020017;
        public static final int menu_scrollbar_track=0x7f020018;
        public static final int menu_snow_ground=0x7f020019;
        public static final int menu_top_deko=0x7f02001a;
        public static final int papier=0x7f02001b;
        public static final int pre_countdown_blase_l=0x7f02001c;
        public static final int pre_countdown_blase_r=0x7f02001d;
        public static final int pre_countdown_elf_schluessel=0x7f02001e;
        public static final int pre_countdown_elfen_rechts=0x7f02001f;
        public static final int schriftrolle=0x7f020020;
        public static final int success=0x7f020021;
        public static final int success_button=0x7f020022;
        public static final int zahnrad=0x7f020023;
    }
    public static final class id {
        public static final int realRootRootFrameLayout=0x7f090000;
        public static final int rootRootFrameLayout=0x7f090001;
        public static final int rootFrameLayout=0x7f090002;
        public static final int santaPhoneTextView=0x7f090003;
        public static final int menuButton=0x7f090004;
        public static final int storyAgainButton=0x7f090005;
        public static final int successButton=0x7f090006;
        public static final int backButton=0x7f090007;
        public static final int loadingLayoutX=0x7f090008;
        public static final int loadingText=0x7f090009;
        public static final int loadingProgress=0x7f09000a;
        public static final int menuLayout=0x7f09000b;
        public static final int rateButton=0x7f09000c;
        public static final int shareButton=0x7f09000d;
        public static final int emailButton=0x7f09000e;
        public static final int aboutButton=0x7f09000f;
        public static final int contactButton=0x7f090010;
        public static final int popupRootView=0x7f090011;
        public static final int popupContentView=0x7f090012;
        public static final int popTitleTextView=0x7f090013;
        public static final int popBodyTextView=0x7f090014;
        public static final int popButtonTextView=0x7f090015;
        public static final int exitPopup=0x7f090016;
        public static final int elfButton=0x7f090017;
        public static final int bottomGround=0x7f090018;
        public static final int bottomSpacer=0x7f090019;
        public static final int menuDecorationLeft=0x7f09001a;
        public static final int menuDecorationTop=0x7f09001b;
        public static final int menuDecorationRight=0x7f09001c;
        public static final int menuDecorationBottom=0x7f09001d;
        public static final int menuElfLeft=0x7f09001e;
        public static final int menuElfRight=0x7f09001f;
        public static final int narratorContainer=0x7f090020;
        public static final int narratorTextView=0x7f090021;
        public static final int leftArrowView=0x7f090022;
        public static final int rightArrowView=0x7f090023;
        public static final int exitView=0x7f090024;
        public static final int preCountdownRoot=0x7f090025;
        public static final int preCountdownElfBoyView=0x7f090026;
        public static final int preCountdownLeftBubbleView=0x7f090027;
        public static final int preCountdownKeyHintTextView=0x7f090028;
        public static final int preCountdownCountdownTextView=0x7f090029;
        public static final int countdownsRoot=0x7f09002a;
        public static final int countdownExplanationTextView=0x7f09002b;
        public static final int countdownsContainer=0x7f09002c;
        public static final int christmasCountdownContainer=0x7f09002d;
        public static final int storyCountdownExplanationTextView=0x7f09002e;
        public static final int storyCountdownDigitsTextView=0x7f09002f;
        public static final int untilStoryCountdownContainer=0x7f090030;
        public static final int countdownDigitsTextView=0x7f090031;
        public static final int textView=0x7f090032;
        public static final int pausedOverlayLayout=0x7f090033;
        public static final int scrollingPausedTextView=0x7f090034;
        public static final int successContainer=0x7f090035;
        public static final int imageContainer=0x7f090036;
        public static final int successImageView=0x7f090037;
        public static final int successTextContainer=0x7f090038;
        public static final int successTitleTextView=0x7f090039;
        public static final int successCountdownTextView=0x7f09003a;
    }
    public static final class layout {
        public static final int blank_stage_screen=0x7f030000;
        public static final int menu_contents=0x7f030001;
        public static final int menu_item_container=0x7f030002;
        public static final int menu_screen=0x7f030003;
        public static final int menu_surroundings=0x7f030004;
        public static final int narrator=0x7f030005;
        public static final int pre_countdown=0x7f030006;
        public static final int scroll_dialog=0x7f030007;
        public static final int scrolling_paused_overlay_layout=0x7f030008;
        public static final int success=0x7f030009;
    }
    public static final class raw {
        public static final int alarm_then_snore=0x7f040000;
        public static final int alarmclock=0x7f040001;
        public static final int boom=0x7f040002;
        public static final int clockwinding=0x7f040003;
        public static final int crying=0x7f040004;
        public static final int enter_cave=0x7f040005;
        public static final int flyby=0x7f040006;
        public static final int freezerhum=0x7f040007;
        public static final int fuse=0x7f040008;
        public static final int kerzean=0x7f040009;
        public static final int lightswitch=0x7f04000a;
        public static final int outside_and_snore=0x7f04000b;
        public static final int outsidewind=0x7f04000c;
        public static final int sadtrombone_then_snore=0x7f04000d;
        public static final int schulterzucken=0x7f04000e;
        public static final int snore=0x7f04000f;
        public static final int snore_and_tick=0x7f040010;
        public static final int takeoff=0x7f040011;
        public static final int tntswitch=0x7f040012;
        public static final int water_splash=0x7f040013;
        public static final int water_then_snore=0x7f040014;
        public static final int wewish=0x7f040015;
        public static final int wind_und_heul=0x7f040016;
    }
    public static final class string {
        public static final int eula_title=0x7f070000;
        public static final int eula_accept=0x7f070001;
        public static final int eula_refuse=0x7f070002;
        public static final int poem_filename=0x7f070003;
        public static final int sellscreen_filename=0x7f070004;
        public static final int app_name=0x7f070005;
        public static final int contact_developer_button=0x7f070007;
        public static final int email_button=0x7f070008;
        public static final int share_button=0x7f070009;
        public static final int send_email=0x7f07000b;
        public static final int rate_button=0x7f07000a;
        public static final int email_to_dev_subject=0x7f07000c;
        public static final int email_to_dev_body=0x7f07000d;
        public static final int email_to_friends_subject=0x7f07000e;
        public static final int email_to_friends_body__google_play=0x7f07000f;
        public static final int email_to_friends_body__kindle=0x7f070010;
        public static final int email_to_friends_body__nook=0x7f070011;
        public static final int email_intent_can_not_be_resolved_error=0x7f070012;
        public static final int success_hmmm=0x7f070014;
        public static final int success_xmas=0x7f070015;
        public static final int success_xmas_countdown=0x7f070016;
        public static final int success_great_job=0x7f070013;
        public static final int menu_item__rate=0x7f070017;
        public static final int menu_item__share_on_facebook=0x7f070018;
        public static final int menu_item__email_friends=0x7f070019;
        public static final int menu_item__info=0x7f07001a;
        public static final int menu_item__contact_us=0x7f07001b;
        public static final int ok_button=0x7f07001c;
        public static final int cancel_button=0x7f07001d;
        public static final int contact_title=0x7f07001e;
        public static final int contact_text=0x7f07001f;
        public static final int contact_button=0x7f070020;
        public static final int rate_title=0x7f070021;
        public static final int rate_text=0x7f070022;
        public static final int about_button=0x7f070006;
        public static final int about_title=0x7f070023;
        public static final int about_text=0x7f070024;
        public static final int email_title=0x7f070025;
        public static final int email_text=0x7f070026;
        public static final int share_title=0x7f070027;
        public static final int share_text=0x7f070028;
        public static final int loading=0x7f070029;
        public static final int notification_ticker_morning=0x7f07002a;
        public static final int notification_title_morning=0x7f07002b;
        public static final int notification_content_morning=0x7f07002c;
        public static final int notification_ticker_after=0x7f07002d;
        public static final int notification_title_after=0x7f07002e;
        public static final int notification_content_after=0x7f07002f;
        public static final int toast_door_locked_version=0x7f070030;
        public static final int toast_door_locked_date=0x7f070031;
        public static final int toast_door_locked_date_ok_button=0x7f070032;
        public static final int toast_door_locked_date_please_explain_button=0x7f070033;
        public static final int toast_door_locked_date_more_info=0x7f070034;
        public static final int toast_door_locked_date_open_wikipedia=0x7f070035;
        public static final int toast_door_locked_date_cancel=0x7f070036;
        public static final int toast_door_wikipedia_url=0x7f070037;
        public static final int toast_door_locked_sequence=0x7f070038;
        public static final int toast_audio=0x7f070039;
        public static final int pre_countdown_first_doors_hint=0x7f07003a;
        public static final int pre_countdown_first_doors_hint_clickhint=0x7f07003b;
        public static final int pre_countdown_later_door_clicked=0x7f07003d;
        public static final int pre_countdown_text=0x7f07003c;
        public static final int market_button=0x7f07003e;
    }
    public static final class style {
        public static final int scroll_dialog_text=0x7f080000;
        public static final int success_dialog_titletext=0x7f080001;
        public static final int success_dialog_countdowntext=0x7f080002;
        /** Neuauflage der mainMenuTitle
         */
        public static final int mainMenuText=0x7f080003;
        /** Neuauflage der popupMenuTextLinks
         */
        public static final int popupMenuTextLinks=0x7f080004;
        public static final int util_screen_title=0x7f080005;
        public static final int util_screen_text=0x7f080006;
        public static final int pre_countdown_text=0x7f080007;
        public static final int pre_countdown_smalltext=0x7f080008;
        public static final int pre_countdown_digitstext=0x7f080009;
    }
}
