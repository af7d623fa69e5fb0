/*
 * Common Serializable root for all saved data versions, with a fixed serialVersionUID.
 */
package com.zenvito.lagclient.data;

import java.io.Serializable;

/**
 * 保存用データの基底クラスです。
 * 各バージョンのデータはこれを継承し、クラスの単純名をキーとして保存されます。
 */
abstract class Data_base implements Serializable {
    private static final long serialVersionUID = 1L;
}
