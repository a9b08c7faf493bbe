/*
 * Pairs an IMMessage with a TimestampedRecord so both travel as one object. Each part is set and
 * read on its own and stays null until set.
 */
package app.model2;

import com.raltarel.civetphone.model.bean.IMMessage;

public class MessageWrapper {
	public IMMessage message;
	public TimestampedRecord record;

	public IMMessage getMessage() {
		return this.message;
	}

	public TimestampedRecord getRecord() {
		return this.record;
	}

	public void setMessage(IMMessage message) {
		this.message = message;
	}

	public void setRecord(TimestampedRecord record) {
		this.record = record;
	}
}
