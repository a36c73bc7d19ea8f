package com.melbeno.nightvision.camera;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bright_high=0x7f020000;
        public static final int bright_low=0x7f020001;
        public static final int flash_auto=0x7f020002;
        public static final int flash_off=0x7f020003;
        public static final int flash_on=0x7f020004;
        public static final int gallery=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int landscape=0x7f020008;
        public static final int noblitz=0x7f020009;
        public static final int save=0x7f02000a;
        public static final int savefile=0x7f02000b;
        public static final int share=0x7f02000c;
        public static final int splash=0x7f02000d;
        public static final int switch_camera=0x7f02000e;
        public static final int turncamera=0x7f02000f;
        public static final int zoom_high=0x7f020010;
        public static final int zoom_low=0x7f020011;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class id {
        public static final int ImageView01=0x7f090008;
        public static final int action_settings=0x7f090017;
        public static final int activity_main=0x7f090000;
        public static final int btnChangeCamera=0x7f090011;
        public static final int btnFlash=0x7f09000f;
        public static final int btnGallery=0x7f09000e;
        public static final int btnShare=0x7f09000d;
        public static final int btnTakePicture=0x7f090010;
        public static final int drawView=0x7f090005;
        public static final int imageView1=0x7f090006;
        public static final int imageView2=0x7f090012;
        public static final int imageView3=0x7f090014;
        public static final int imageView4=0x7f09000a;
        public static final int imageView5=0x7f09000c;
        public static final int imgSplash=0x7f090015;
        public static final int llZoom=0x7f090009;
        public static final int mainFrameLayout=0x7f090004;
        public static final int notification_description=0x7f090003;
        public static final int notification_image=0x7f090001;
        public static final int notification_title=0x7f090002;
        public static final int seekbarBrightness=0x7f090013;
        public static final int seekbarGreen=0x7f090007;
        public static final int seekbarZoom=0x7f09000b;
        public static final int idExtra=0x7f090016;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int layout_notification=0x7f030001;
        public static final int nightvision=0x7f030002;
        public static final int layoutExtra=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_id=0x7f060003;
        public static final int app_name=0x7f060000;
        public static final int facebook_share_link=0x7f060004;
        public static final int hello_world=0x7f060002;
        public static final int twitter_consumer_key=0x7f060005;
        public static final int twitter_secret_key=0x7f060006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int xmlFirst=0x7f040000;
        public static final int xmlSecond=0x7f040001;
    }
}
