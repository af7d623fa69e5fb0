/*
 * Collects the integer ids shared by the event code: twelve word ids, twelve event ids, item ids
 * grouped under category codes, and item kind codes. Each @IntDef with SOURCE retention only lets
 * lint check int parameters against its listed values and leaves nothing at runtime. The private
 * constructor keeps the holder from being instantiated.
 */
package com.zenvito.lagclient.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Ids {
    private Ids() {}

    //==============================================================================================
    // ID
    //==============================================================================================
    public static final int WORD_NUM = 12;
    /**
     * Word ids run from 1 to WORD_NUM without gaps; MonthlyEventInfo creates WORD_NUM words with
     * ids i + 1, so a new word means raising WORD_NUM and appending the next number here and in
     * WordId.
     */
    public static final int WORD_01 = 1;
    public static final int WORD_02 = 2;
    public static final int WORD_03 = 3;
    public static final int WORD_04 = 4;
    public static final int WORD_05 = 5;
    public static final int WORD_06 = 6;
    public static final int WORD_07 = 7;
    public static final int WORD_08 = 8;
    public static final int WORD_09 = 9;
    public static final int WORD_10 = 10;
    public static final int WORD_11 = 11;
    public static final int WORD_12 = 12;
    @IntDef({WORD_01, WORD_02, WORD_03, WORD_04, WORD_05, WORD_06, WORD_07, WORD_08, WORD_09, WORD_10, WORD_11, WORD_12})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WordId {}

    public static final int EVENT_NUM = 12;
    /**
     * The first six event ids take 1 to 6 and the second six continue at 7 to 12, so the whole set
     * runs 1 to EVENT_NUM.
     */
    public static final int EV_NR_S1_C1 = 1;
    public static final int EV_NR_S1_C2 = 2;
    public static final int EV_NR_S1_C3 = 3;
    public static final int EV_NR_S1_C4 = 4;
    public static final int EV_NR_S1_C5 = 5;
    public static final int EV_NR_S1_C6 = 6;
    public static final int EV_NR_S2_C1 = 7;
    public static final int EV_NR_S2_C2 = 8;
    public static final int EV_NR_S2_C3 = 9;
    public static final int EV_NR_S2_C4 = 10;
    public static final int EV_NR_S2_C5 = 11;
    public static final int EV_NR_S2_C6 = 12;
    @IntDef({EV_NR_S1_C1, EV_NR_S1_C2, EV_NR_S1_C3, EV_NR_S1_C4, EV_NR_S1_C5, EV_NR_S1_C6,
            EV_NR_S2_C1, EV_NR_S2_C2, EV_NR_S2_C3, EV_NR_S2_C4, EV_NR_S2_C5, EV_NR_S2_C6})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventId {}

    /**
     * ITEM_CATE_NONE and ITEM_COMING_SOON share the value 0, so a 0 cannot tell them apart.
     */
    public static final int ITEM_CATE_NONE = 0;
    public static final int ITEM_COMING_SOON = 0;

    /**
     * Item ids are the category code plus 1 to 5, and the paid and free forms of the same item
     * differ by exactly 100, e.g. 10101 and 10201.
     */
    public static final int ITEM_CATE_PAID_ITEM = 10100;
    public static final int ITEM_CAKE_PAID = 10101;
    public static final int ITEM_KUSOGE_PAID = 10102;
    public static final int ITEM_DRINK_3_PAID = 10103;
    public static final int ITEM_DRINK_10_PAID = 10104;
    public static final int ITEM_FAMIRES_PAID = 10105;

    public static final int ITEM_CATE_FREE_ITEM = 10200;
    public static final int ITEM_CAKE_FREE = 10201;
    public static final int ITEM_KUSOGE_FREE = 10202;
    public static final int ITEM_DRINK_3_FREE = 10203;
    public static final int ITEM_DRINK_10_FREE = 10204;
    public static final int ITEM_FAMIRES_FREE = 10205;

    /**
     * Flag ids use the odd offsets 1, 3, 5 and 7 from their category, unlike the consecutive
     * offsets in the other groups.
     */
    public static final int ITEM_CATE_DUMMY_FLAGS = 20100;
    public static final int DI_FLAGS_BETA_ITEM_DISTRIBUTED = 20101;
    public static final int DI_FLAGS_PRO_ITEM_DISTRIBUTED = 20103;
    public static final int DI_FLAGS_PIN_ITEM_DISTRIBUTED = 20105;
    public static final int DI_FLAGS_SETTING_FLAG_INFO = 20107;

    public static final int ITEM_CATE_DUMMY_STAMP = 20200;
    public static final int DI_STAMP_PAGE_NUM = 20201;
    public static final int DI_STAMP_CURRENT_NUM = 20202;
    public static final int DI_STAMP_LAST_YEAR = 20203;
    public static final int DI_STAMP_LAST_DATE = 20204;
    /**
     * Sits at offset 10 from the stamp category, apart from the consecutive 1 to 4 above it.
     */
    public static final int DI_STAMP_NEW = 20210;

    public static final int ITEM_CATE_DUMMY_GOKIGEN = 20300;
    public static final int DI_GOKIGEN_INCREASE = 20301;
    public static final int DI_GOKIGEN_DECREASE = 20302;

    /**
     * The end category and DI_DATA_NOT_USED_ANYMORE share 99999.
     */
    public static final int ITEM_CATE_DUMMY_END = 99999;
    public static final int DI_DATA_NOT_USED_ANYMORE = 99999;

    @IntDef({ITEM_CATE_NONE, ITEM_CATE_PAID_ITEM, ITEM_CATE_FREE_ITEM,
            ITEM_CATE_DUMMY_END,
            ITEM_CATE_DUMMY_FLAGS, ITEM_CATE_DUMMY_STAMP, ITEM_CATE_DUMMY_GOKIGEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemId {}

    //==============================================================================================
    // 種別
    //==============================================================================================
    public static final int ITEM_KIND_CAKE = 1;
    /**
     * Kind codes 1 to 5 are numbered separately from the item ids.
     */
    public static final int ITEM_KIND_KUSOGE = 2;
    public static final int ITEM_KIND_DRINK_SINGLE = 3;
    public static final int ITEM_KIND_DRINK_SET = 4;
    public static final int ITEM_KIND_FAMIRES = 5;
}
