/*
 * Serializable value type stored in the item table of Data_1_0.
 */
package com.zenvito.lagclient.data;

import java.io.Serializable;

/**
 * 保存用のアイテム 1 件分 (Data_1_0)。個数は未設定なら null です。
 */
final class ItemData_1_0 implements Serializable {
    private static final long serialVersionUID = 1L;

    Integer num;
}
