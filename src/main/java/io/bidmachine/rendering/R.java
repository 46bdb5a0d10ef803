package io.bidmachine.rendering;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int bm_bottom_sheet_slide_in = 2130771988;
        public static final int bm_bottom_sheet_slide_out = 2130771989;

        private anim() {
        }

    }

    public static final class color {
        public static final int bm_privacy_button_bg_color = 2131099711;
        public static final int bm_privacy_button_icon_color = 2131099712;
        public static final int bm_privacy_button_ripple_color = 2131099713;
        public static final int bm_privacy_button_text_color = 2131099714;
        public static final int bm_privacy_footer_text_color = 2131099715;
        public static final int bm_privacy_footer_title_color = 2131099716;
        public static final int bm_privacy_icon_ripple_color = 2131099717;
        public static final int bm_privacy_sheet_bg_color = 2131099718;
        public static final int bm_privacy_subtitle_color = 2131099719;
        public static final int bm_privacy_title_color = 2131099720;

        private color() {
        }

    }

    public static final class dimen {
        public static final int bm_bottom_sheet_round_radius = 2131165277;

        private dimen() {
        }

    }

    public static final class drawable {
        public static final int bm_bg_privacy_button = 2131231083;
        public static final int bm_bg_privacy_divider = 2131231084;
        public static final int bm_bg_privacy_divider_small = 2131231085;
        public static final int bm_bg_privacy_sheet = 2131231086;
        public static final int bm_bg_ripple_circle = 2131231087;
        public static final int bm_ic_close = 2131231088;

        private drawable() {
        }

    }

    public static final class id {
        public static final int bmPrivacySheetActionButtonsContainer = 2131427621;
        public static final int bmPrivacySheetClose = 2131427622;
        public static final int bmPrivacySheetFooterContainer = 2131427623;
        public static final int bmPrivacySheetFooterText = 2131427624;
        public static final int bmPrivacySheetFooterTitle = 2131427625;
        public static final int bmPrivacySheetSubtitle = 2131427626;
        public static final int bmPrivacySheetTitle = 2131427627;

        private id() {
        }

    }

    public static final class integer {
        public static final int bm_bottom_sheet_slide_duration = 2131492868;

        private integer() {
        }

    }

    public static final class layout {
        public static final int bm_privacy_sheet = 2131624200;

        private layout() {
        }

    }

    public static final class style {
        public static final int Bm_Animation_BottomSheetDialog = 2132082989;
        public static final int Bm_BottomSheetDialog = 2132082990;

        private style() {
        }

    }
}
