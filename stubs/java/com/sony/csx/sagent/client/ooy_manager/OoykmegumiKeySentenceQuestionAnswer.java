// Stand-in for the voice-agent SDK's key sentences of a question answer (outside code that cannot be had).
// Order matters: the app maps ordinal() + 1 to the word id 1..12 of the event.
package com.sony.csx.sagent.client.ooy_manager;

public enum OoykmegumiKeySentenceQuestionAnswer {
	WORD_1,
	WORD_2,
	WORD_3,
	WORD_4,
	WORD_5,
	WORD_6,
	WORD_7,
	WORD_8,
	WORD_9,
	WORD_10,
	WORD_11,
	WORD_12
}
