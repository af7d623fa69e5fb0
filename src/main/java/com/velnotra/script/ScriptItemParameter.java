/*
 * Immutable script item for a named parameter, in one of two forms. In the write form, mType is an
 * assignment kind. In the test form, mType is a comparison operator and the item also keeps two
 * target ids, trueID and falseID. Only the test form may call paramCompare.
 */
package com.velnotra.script;

public class ScriptItemParameter {
	private final String mType;			// "PARAM_SUB"(代入) / "PARAM_ADD"(加算)、比較アイテムでは比較演算子
	private final String mParamName;
	private final int mValue;
	private final String mCompareName;
	private final String mTrueID;
	private final String mFalseID;

	ScriptItemParameter(String type, String paramName, int value, String compareName, String trueID, String falseID) {
		mType = type;
		mParamName = paramName;
		mValue = value;
		mCompareName = compareName;
		mTrueID = trueID;
		mFalseID = falseID;
	}

	public String type() { return mType; }
	public String paramName() { return mParamName; }
	public int value() { return mValue; }
	public String compareName() { return mCompareName; }
	public String trueID() { return mTrueID; }
	public String falseID() { return mFalseID; }

	/** パラメータ値を固定値と比較 */
	public boolean paramCompare(int param) {
		// Compares against the stored value: with type "<=" and value 3, paramCompare(2) evaluates
		// 2 <= 3 and gives true.
		return paramCompare(param, mValue);
	}

	/** 2つの値を比較(演算子 ==, !=, <, <=, >, >=) */
	public boolean paramCompare(int left, int right) {
		// Operators must match exactly: "PARAM_ADD" or "=<" reach the default and throw, and a
		// null mType throws NullPointerException from the string switch.
		switch (mType) {
			case "==": return left == right;
			case "!=": return left != right;
			case "<": return left < right;
			case "<=": return left <= right;
			case ">": return left > right;
			case ">=": return left >= right;
			default: throw new IllegalStateException("unknown operator: " + mType);
		}
	}
}
