package com.tormelin.component.emoji;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int emoji_name_en = 2130903040;
        public static final int emoji_name_tw = 2130903041;
        public static final int emoji_name_zh = 2130903042;

        private array() {
        }
    }

    public static final class attr {
        public static final int backgroundColor = 2130968663;
        public static final int deleteIcon = 2130969070;
        public static final int emojiIndicatorSelected = 2130969121;
        public static final int emojiIndicatorUnselected = 2130969122;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int emoji_delete_icon = 2131231555;
        public static final int emoji_indicator_selected = 2131231556;
        public static final int emoji_indicator_unselected = 2131231557;
        public static final int expression_10_2x = 2131231649;
        public static final int expression_11_2x = 2131231650;
        public static final int expression_12_2x = 2131231651;
        public static final int expression_13_2x = 2131231652;
        public static final int expression_14_2x = 2131231653;
        public static final int expression_15_2x = 2131231654;
        public static final int expression_16_2x = 2131231655;
        public static final int expression_17_2x = 2131231656;
        public static final int expression_18_2x = 2131231657;
        public static final int expression_19_2x = 2131231658;
        public static final int expression_1_2x = 2131231659;
        public static final int expression_20_2x = 2131231660;
        public static final int expression_21_2x = 2131231661;
        public static final int expression_22_2x = 2131231662;
        public static final int expression_23_2x = 2131231663;
        public static final int expression_24_2x = 2131231664;
        public static final int expression_25_2x = 2131231665;
        public static final int expression_26_2x = 2131231666;
        public static final int expression_27_2x = 2131231667;
        public static final int expression_28_2x = 2131231668;
        public static final int expression_29_2x = 2131231669;
        public static final int expression_2_2x = 2131231670;
        public static final int expression_30_2x = 2131231671;
        public static final int expression_31_2x = 2131231672;
        public static final int expression_32_2x = 2131231673;
        public static final int expression_33_2x = 2131231674;
        public static final int expression_34_2x = 2131231675;
        public static final int expression_35_2x = 2131231676;
        public static final int expression_36_2x = 2131231677;
        public static final int expression_37_2x = 2131231678;
        public static final int expression_38_2x = 2131231679;
        public static final int expression_39_2x = 2131231680;
        public static final int expression_3_2x = 2131231681;
        public static final int expression_40_2x = 2131231682;
        public static final int expression_41_2x = 2131231683;
        public static final int expression_42_2x = 2131231684;
        public static final int expression_43_2x = 2131231685;
        public static final int expression_44_2x = 2131231686;
        public static final int expression_45_2x = 2131231687;
        public static final int expression_46_2x = 2131231688;
        public static final int expression_47_2x = 2131231689;
        public static final int expression_48_2x = 2131231690;
        public static final int expression_49_2x = 2131231691;
        public static final int expression_4_2x = 2131231692;
        public static final int expression_50_2x = 2131231693;
        public static final int expression_51_2x = 2131231694;
        public static final int expression_52_2x = 2131231695;
        public static final int expression_53_2x = 2131231696;
        public static final int expression_54_2x = 2131231697;
        public static final int expression_55_2x = 2131231698;
        public static final int expression_56_2x = 2131231699;
        public static final int expression_57_2x = 2131231700;
        public static final int expression_58_2x = 2131231701;
        public static final int expression_59_2x = 2131231702;
        public static final int expression_5_2x = 2131231703;
        public static final int expression_60_2x = 2131231704;
        public static final int expression_61_2x = 2131231705;
        public static final int expression_62_2x = 2131231706;
        public static final int expression_63_2x = 2131231707;
        public static final int expression_64_2x = 2131231708;
        public static final int expression_65_2x = 2131231709;
        public static final int expression_66_2x = 2131231710;
        public static final int expression_67_2x = 2131231711;
        public static final int expression_68_2x = 2131231712;
        public static final int expression_69_2x = 2131231713;
        public static final int expression_6_2x = 2131231714;
        public static final int expression_70_2x = 2131231715;
        public static final int expression_71_2x = 2131231716;
        public static final int expression_72_2x = 2131231717;
        public static final int expression_73_2x = 2131231718;
        public static final int expression_74_2x = 2131231719;
        public static final int expression_75_2x = 2131231720;
        public static final int expression_76_2x = 2131231721;
        public static final int expression_77_2x = 2131231722;
        public static final int expression_78_2x = 2131231723;
        public static final int expression_79_2x = 2131231724;
        public static final int expression_7_2x = 2131231725;
        public static final int expression_80_2x = 2131231726;
        public static final int expression_8_2x = 2131231727;
        public static final int expression_9_2x = 2131231728;

        private drawable() {
        }
    }

    public static final class id {
        public static final int emoji_view_pager = 2131428071;
        public static final int emoji_view_pager_indicator = 2131428072;

        private id() {
        }
    }

    public static final class layout {
        public static final int emoji_board_layout = 2131624384;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int EmojiBoard_backgroundColor = 0;
        public static final int EmojiBoard_deleteIcon = 1;
        public static final int EmojiBoard_emojiIndicatorSelected = 2;
        public static final int EmojiBoard_emojiIndicatorUnselected = 3;
        public static final int[] EmojiBoard = {2130968663, 2130969070, 2130969121, 2130969122};

        private styleable() {
        }
    }
}
