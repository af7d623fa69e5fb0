package com.zenvito.lagclient;

public final class R {
    public static final class id {
        public static final int text=0x7f0f0094;

    }

    public static final class layout {
        public static final int debug_layout=0x7f03000f;

    }
}
