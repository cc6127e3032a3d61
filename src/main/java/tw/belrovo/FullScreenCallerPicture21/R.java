package tw.belrovo.FullScreenCallerPicture21;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int androidpic=0x7f020001;
        public static final int androidsmallicon=0x7f020002;
        public static final int ic_menu_close_clear_cancel=0x7f020003;
        public static final int ic_menu_preferences=0x7f020004;
        public static final int icon=0x7f020005;
    }
    public static final class id {
        public static final int ItemImage=0x7f070008;
        public static final int ItemText=0x7f07000a;
        public static final int ItemTitle=0x7f070009;
        public static final int RelativeLayout01=0x7f070007;
        public static final int ad=0x7f070006;
        public static final int addContactButn=0x7f070004;
        public static final int answerButn=0x7f07000e;
        public static final int ignoreButn=0x7f07000f;
        public static final int layout=0x7f070000;
        public static final int myListView=0x7f070005;
        public static final int nameButn=0x7f07000b;
        public static final int nameEdit=0x7f070002;
        public static final int numberButn=0x7f07000c;
        public static final int numberEdit=0x7f070003;
        public static final int selectContactButn=0x7f070001;
        public static final int widget30=0x7f07000d;
    }
    public static final class layout {
        public static final int contact_list=0x7f030000;
        public static final int list_items=0x7f030001;
        public static final int picture=0x7f030002;
    }
    public static final class string {
        public static final int add=0x7f050008;
        public static final int answer=0x7f050002;
        public static final int app_name=0x7f050001;
        public static final int contact_list_msg=0x7f050017;
        public static final int delete=0x7f050011;
        public static final int exit=0x7f050015;
        public static final int hello=0x7f050000;
        public static final int hide=0x7f05000a;
        public static final int hide_status_bar=0x7f050009;
        public static final int hide_virtual_key=0x7f05000c;
        public static final int ignore=0x7f050003;
        public static final int import_contacts=0x7f050004;
        public static final int import_contacts_hint=0x7f050005;
        public static final int importing=0x7f050013;
        public static final int incoming_call=0x7f05000d;
        public static final int mobile_hine=0x7f050007;
        public static final int more_apps=0x7f050019;
        public static final int name_hine=0x7f050006;
        public static final int off=0x7f050010;
        public static final int on=0x7f05000f;
        public static final int outgoing_call=0x7f05000e;
        public static final int preview=0x7f050012;
        public static final int setting=0x7f050014;
        public static final int show=0x7f05000b;
        public static final int speaker=0x7f050018;
        public static final int transfer=0x7f050016;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /** Offsets of the attributes in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
