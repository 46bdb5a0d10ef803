package com.tormelin.component.languageresource;

/**
 * 本模块引用的资源 id 副本
 */
public final class R {
    /** @noinspection all*/
    private R() {
    }

    public static  final class id{
        public static final int view_tag = 2131429716;
        private  id(){}
    }

    public static final class plurals{
        public static final int quantity_strings = 2131886083;
        private plurals(){}
    }
}
