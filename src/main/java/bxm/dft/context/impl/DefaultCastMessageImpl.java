/*
 * Groups a channel name, branch number, terminal number and a DefaultMessage into one value object
 * that callers fill through setters and read through getters. Equality and hashing use the same
 * four fields, with null counted as a value. clone gives a copy whose message is itself cloned, so
 * the two objects never share a message.
 */
package bxm.dft.context.impl;

import bxm.dft.context.DefaultMessage;

/**
 * 
 * desc : 채널 구분을 포함한 메시지 클래스
 */
public class DefaultCastMessageImpl implements Cloneable {
	private String chlType; // 채널이름
	private String branchNo; // 채널에서 받은 영업점
	private String terminalNo; // 채널에서 받은 단말번호
	private DefaultMessage msg;// 해당채널에 보낼 메시지

	/**
	 * 
	 * @return chlType
	 */
	public String getChlType() {
		return chlType;
	}

	/**
	 * 
	 * @return branchNo
	 */
	public String getBranchNo() {
		return branchNo;
	}

	/**
	 * 
	 * @return terminalNo
	 */
	public String getTerminalNo() {
		return terminalNo;
	}

	/**
	 * 
	 * @return msg
	 */
	public DefaultMessage getMsg() {
		return msg;
	}

	/**
	 * 
	 * @param chlType set ChlType
	 */
	public void setChlType(String chlType) {
		this.chlType = chlType;
	}

	/**
	 * 
	 * @param branchNo set BranchNo
	 */
	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

	/**
	 * 
	 * @param terminalNo set terminalNo
	 */
	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	/**
	 * 
	 * @param castMsg set castMsg
	 */
	public void setMsg(DefaultMessage castMsg) {
		// Stores the reference as given, so later changes to the passed message are seen through
		// this object; only clone makes a separate message.
		this.msg = castMsg;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultCastMessageImpl [chlType=");
		builder.append(chlType);
		builder.append(", branchNo=");
		builder.append(branchNo);
		builder.append(", terminalNo=");
		builder.append(terminalNo);
		builder.append(", msg=");
		builder.append(msg);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		// Folds the four fields with multiplier 31, in an order that differs from equals without
		// changing the result's consistency, and a null field adds 0. For example, with all fields
		// null the result goes 1 → 31 → 961 → 29791 → 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((branchNo == null) ? 0 : branchNo.hashCode());
		result = prime * result + ((msg == null) ? 0 : msg.hashCode());
		result = prime * result + ((chlType == null) ? 0 : chlType.hashCode());
		result = prime * result + ((terminalNo == null) ? 0 : terminalNo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means a subclass instance never
		// equals one of this class, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		DefaultCastMessageImpl other = (DefaultCastMessageImpl) obj;
		if (branchNo == null) {
			if (other.branchNo != null)
				return false;
		} else if (!branchNo.equals(other.branchNo))
			return false;
		if (msg == null) {
			if (other.msg != null)
				return false;
		} else if (!msg.equals(other.msg))
			return false;
		if (chlType == null) {
			if (other.chlType != null)
				return false;
		} else if (!chlType.equals(other.chlType))
			return false;
		if (terminalNo == null) {
			if (other.terminalNo != null)
				return false;
		} else if (!terminalNo.equals(other.terminalNo))
			return false;
		return true;
	}

	@Override
    public DefaultCastMessageImpl clone() {
		DefaultCastMessageImpl inst = null;
		try {
			// Object.clone makes a shallow field-by-field copy. Because the class implements
			// Cloneable, it is not expected to throw; if it does, the checked exception is
			// rethrown unchecked.
			inst = (DefaultCastMessageImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new UnsupportedOperationException(e.getMessage(), e);
		}
		// Each string field becomes a new String with equal content, or stays null. The null check
		// is needed because new String(null) throws NullPointerException.
		inst.chlType = this.chlType == null ? null : new String(this.chlType);
		inst.branchNo = this.branchNo == null ? null : new String(this.branchNo);
		inst.terminalNo = this.terminalNo == null ? null : new String(this.terminalNo);
		try {
			// Replaces the shallow-copied message reference with a clone. DefaultMessage.clone
			// throws a checked CloneNotSupportedException, which is rethrown unchecked.
			inst.msg = this.msg == null ? null : this.msg.clone();
		} catch (CloneNotSupportedException e) {
			throw new UnsupportedOperationException(e);
		}
		return inst;
	}
}
