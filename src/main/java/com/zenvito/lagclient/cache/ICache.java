package com.zenvito.lagclient.cache;

/**
 * ローカルキャッシュ機構で取り扱うデータクラスのインターフェース。
 */
public interface ICache {
}
