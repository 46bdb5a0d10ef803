package com.tormelin.component.widgets;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int cdc_widget_dialog_min_width_major = 0x7f07006b;
        public static final int cdc_widget_dialog_min_width_minor = 0x7f07006c;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int cdc_widget_simple_progress_dialog_bg = 0x7f080264;

        private drawable() {
        }
    }

    public static final class id {
        public static final int animView = 0x7f0b0076;
        public static final int statusView = 0x7f0b084b;

        private id() {
        }
    }

    public static final class layout {
        public static final int cdc_widget_simple_progress_anim_view = 0x7f0e017c;
        public static final int cdc_widget_simple_progress_dialog = 0x7f0e017d;

        private layout() {
        }
    }

    public static final class style {
        public static final int CDC_Widget_Theme_Dialog = 0x7f150135;

        private style() {
        }
    }
}
