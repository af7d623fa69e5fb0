/*
 * One word's serialized text and states; Java serialization stores enum constants by name, so
 * renaming one breaks reading old saves.
 */
package com.zenvito.lagclient.data;

import com.zenvito.lagclient.event.WordAnswerType;
import com.zenvito.lagclient.event.WordGachaFlag;
import com.zenvito.lagclient.event.WordStatus;

import java.io.Serializable;

/**
 * 保存用の単語 1 件分 (Data_1_0)。
 */
final class WordData_1_0 implements Serializable {
    private static final long serialVersionUID = 1L;

    String word;
    WordAnswerType answerType;
    WordStatus status;
    WordGachaFlag gachaFlag;
}
