/*
 * Lists form question kinds, each paired with the string key getKey returns; TEXTFIELD's key is
 * "text", not its own name.
 */
package com.prilarix.calrevio.utility;

public enum QuestionType {
	TEXTAREA("textarea"), RADIO("radio"), SELECT("select"), TEXTFIELD("text"), CHECKBOX("checkbox");
	
	private String _question_type;
	
	private QuestionType(String action) {
		this._question_type = "";
		this._question_type = action;
	}
	
	public String getKey() {
		return _question_type;
	}
}
