package com.obdelia.aps.main.vo;

/** one line of the push channel, parsed with Gson */
public class PushMessageVo {
	/**
	 * Gson fills these fields from JSON keys of the same names, so renaming a field stops it being
	 * parsed.
	 */
	private String messageId;
	private String messageType;
	private String messageBody;
	private long messageCreateDateTime;

	public String getMessageId() {
		return messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public long getMessageCreateDateTime() {
		return messageCreateDateTime;
	}
}
