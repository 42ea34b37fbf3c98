/*
 * One response message entry: a basic message plus a list of detail messages. In fixed-length
 * form, a count field precedes the detail list.
 */
package bxm.dft.context;

import bxm.dft.defs.MessageDefinitions;
import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

/**
 * 응답 메시지 (시스템 헤더의 메시지 목록 항목)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultMessage extends AbstractOmmObject implements Cloneable {

	private static final long serialVersionUID = 6083224411736014577L;

	/**
	 * The basic text and each detail use the same MESSAGE_MSG_DATA_LENGTH width.
	 */
	@OmmField(length = MessageDefinitions.MESSAGE_MSG_DATA_LENGTH)
	private String basicMsg; // 기본 메시지

	/**
	 * The fixed-length count of details, excluded from XML. Its getter returns the list size, so
	 * the count written always matches the list.
	 */
	@OmmField(length = 2)
	@XmlTransient
	private int detailMsgCnt; // 상세 메시지 건수

	/**
	 * countField ties the number of repeated details to detailMsgCnt. A JSON null becomes an empty
	 * list, so the list is never null after deserialisation.
	 */
	@OmmField(length = MessageDefinitions.MESSAGE_MSG_DATA_LENGTH, countField = "detailMsgCnt")
	@JsonSetter(nulls = Nulls.AS_EMPTY)
	private List<String> detailMsgs = new ArrayList<String>(); // 상세 메시지

	public DefaultMessage() {
	}

	/**
	 * The given list is stored as is, so later changes by the caller show up in this message.
	 */
	public DefaultMessage(String basicMsg, List<String> detailMsgs) {
		this.basicMsg = basicMsg;
		this.detailMsgs = detailMsgs;
	}

	public String getBasicMsg() {
		return basicMsg;
	}

	public void setBasicMsg(String basicMsg) {
		this.basicMsg = basicMsg;
	}

	/**
	 * Derived from the list rather than the field, so it cannot drift from the real number of
	 * details.
	 */
	public int getDetailMsgCnt() {
		return detailMsgs.size();
	}

	public List<String> getDetailMsgs() {
		return detailMsgs;
	}

	@Override
	public DefaultMessage clone() throws CloneNotSupportedException {
		// The copied list gives the clone its own list, so adding or clearing details on one
		// message does not affect the other.
		DefaultMessage inst = (DefaultMessage) super.clone();
		inst.detailMsgs = new ArrayList<String>(this.detailMsgs);
		return inst;
	}

	@Override
	public int hashCode() {
		// Only basicMsg and detailMsgs count, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((basicMsg == null) ? 0 : basicMsg.hashCode());
		result = prime * result + detailMsgs.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Equality requires the exact same class, so a subclass instance never equals a
		// DefaultMessage.
		if (obj == null || getClass() != obj.getClass())
			return false;
		DefaultMessage other = (DefaultMessage) obj;
		if (basicMsg == null) {
			if (other.basicMsg != null)
				return false;
		} else if (!basicMsg.equals(other.basicMsg))
			return false;
		return detailMsgs.equals(other.detailMsgs);
	}

	@Override
	public String toString() {
		return "DefaultMessage [basicMsg=" + basicMsg + ", detailMsgs=" + detailMsgs + "]";
	}
}
