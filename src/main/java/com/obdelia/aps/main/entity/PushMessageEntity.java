/*
 * ORMLite-mapped row of tbl_push_message, copied field by field from a PushMessageVo.
 */
package com.obdelia.aps.main.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdelia.aps.main.vo.PushMessageVo;

@DatabaseTable(tableName = "tbl_push_message")
public class PushMessageEntity {

	/**
	 * Primary key, so each message id maps to a single row.
	 */
	@DatabaseField(id = true)
	private String messageId;
	@DatabaseField
	private String messageType;
	@DatabaseField
	private String messageBody;
	@DatabaseField
	private long messageCreateDateTime;

	/**
	 * ORMLite needs a no-argument constructor to build entities it reads from the table.
	 */
	public PushMessageEntity() {
	}

	public PushMessageEntity(PushMessageVo vo) {
		messageId = vo.getMessageId();
		messageType = vo.getMessageType();
		messageBody = vo.getMessageBody();
		messageCreateDateTime = vo.getMessageCreateDateTime();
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
