package com.fenvonix.PicSee;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int testing=0x7f010002;
        public static final int refreshInterval=0x7f010003;
        public static final int adType=0x7f010004;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int icon2=0x7f020003;
        public static final int icon3=0x7f020004;
        public static final int info=0x7f020005;
        public static final int last=0x7f020006;
        public static final int lastno=0x7f020007;
        public static final int micon=0x7f020008;
        public static final int mlist=0x7f020009;
        public static final int mpic=0x7f02000a;
        public static final int mybmp=0x7f02000b;
        public static final int mydir=0x7f02000c;
        public static final int mydir32=0x7f02000d;
        public static final int mygif=0x7f02000e;
        public static final int myjpg=0x7f02000f;
        public static final int mypng=0x7f020010;
        public static final int myup=0x7f020011;
        public static final int myup32=0x7f020012;
        public static final int next=0x7f020013;
        public static final int nextno=0x7f020014;
        public static final int pic=0x7f020015;
        public static final int roto=0x7f020016;
        public static final int sub=0x7f020017;
    }
    public static final class layout {
        public static final int list2=0x7f030000;
        public static final int list3=0x7f030001;
        public static final int list_item_icon_text=0x7f030002;
        public static final int main=0x7f030003;
        public static final int main3=0x7f030004;
    }
    public static final class id {
        public static final int icon=0x7f050000;
        public static final int text=0x7f050001;
        public static final int text2=0x7f050002;
        public static final int bbm2=0x7f050003;
        public static final int adLayout=0x7f050004;
        public static final int myMain=0x7f050005;
        public static final int myGrid=0x7f050006;
        public static final int mySeeIcon=0x7f050007;
        public static final int myText=0x7f050008;
        public static final int lky22=0x7f050009;
        public static final int adLayout2=0x7f05000a;
        public static final int myPicView=0x7f05000b;
    }
    public static final class styleable {
        public static final int[] com_wooboo_adlib_android_WoobooAdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_wooboo_adlib_android_WoobooAdView_adType=4;
        public static final int com_wooboo_adlib_android_WoobooAdView_backgroundColor=0;
        public static final int com_wooboo_adlib_android_WoobooAdView_refreshInterval=3;
        public static final int com_wooboo_adlib_android_WoobooAdView_testing=2;
        public static final int com_wooboo_adlib_android_WoobooAdView_textColor=1;
    }
}
