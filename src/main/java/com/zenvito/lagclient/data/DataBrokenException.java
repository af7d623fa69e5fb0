/*
 * A checked exception with the four usual Exception constructors, so any caller must catch or
 * declare it wherever it can be thrown.
 */
package com.zenvito.lagclient.data;

/**
 * 永続データの読み書きや復旧の過程で異常を検知した場合にスローされる例外です。
 */
public class DataBrokenException extends Exception {
    public DataBrokenException(){
        super();
    }

    public DataBrokenException(String detailMessage){
        super(detailMessage);
    }

    public DataBrokenException(String message, Throwable cause){
        super(message, cause);
    }

    public DataBrokenException(Throwable cause){
        super(cause);
    }
}
