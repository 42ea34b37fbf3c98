/*
 * Request and response system header, shared by fixed-length, JSON, XML and serialised-object
 * messages. Annotated fields form the fixed-length layout in declaration order, followed by a
 * counted list of DefaultMessage entries. Unannotated fields carry routing and tester data, and
 * transient fields hold per-execution state. addMessage appends entries up to a cap and updates
 * messageCode, while setFirstMessage and setFirstDetailMessage overwrite the first entry and
 * create it if missing. copy gives an independent message list and an empty data container. Alias
 * accessors such as uuid and remoteAddr read and write the same fields as guid and clientIp.
 */
package bxm.dft.context;

import bxm.common.util.StringUtils;
import bxm.dft.defs.MessageDefinitions;
import bxm.instance.message.Message;
import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;
import bxm.request.EnableDomainContextHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

/**
 * 표준 시스템 헤더
 * <br>
 * 고정길이(FLD) 전문에서는 아래 필드가 선언 순서대로 놓인다.
 * 전문길이(msgLen)는 자신의 8바이트를 뺀 전문 전체 길이이다.
 * JSON, XML(header 요소), 직렬화 객체 전문에서도 같은 헤더를 쓴다.
 */
@XmlRootElement(name = MessageDefinitions.SYSTEM_HEADER_ELEMENT)
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultSystemHeader extends AbstractOmmObject implements EnableDomainContextHeader, Cloneable {

	private static final long serialVersionUID = -3094622374315839101L;

	/** 도메인ID가 없을 때 쓰는 도메인 */
	public static final String DEFAULT_DOMAIN_ID = "DEFAULT";

	/**
	 * Width comes from SYSTEM_HEADER_MSGLEN_LENGTH.
	 */
	@OmmField(length = MessageDefinitions.SYSTEM_HEADER_MSGLEN_LENGTH)
	private long msgLen; // 전문길이
	/**
	 * LEN_GUID is the same length DefaultGuidGenerator fills, so a generated ID fits exactly.
	 */
	@OmmField(length = MessageDefinitions.LEN_GUID)
	private String guid; // 거래추적ID
	@OmmField(length = 14)
	private String trxCd; // 거래코드 (예제 거래코드 SSMP1001A00100 이 14자리)
	/**
	 * The stored value may be blank; getDomainId supplies DEFAULT in that case.
	 */
	@OmmField(length = 10)
	private String domainId; // 도메인ID
	@OmmField(length = MessageDefinitions.LEN_CHL_TYPE)
	private String chlType; // 채널유형
	@OmmField(length = 3)
	private String sysCd; // 시스템코드
	@OmmField(length = 16)
	private String msgReqDttm; // 요청일시 (yyyyMMddHHmmssTT)
	@OmmField(length = 16)
	private String msgResDttm; // 응답일시 (yyyyMMddHHmmssTT)
	@OmmField(length = 1)
	private String resCd; // 응답결과 (0: 정상)
	@OmmField(length = 15)
	private String clientIp; // 요청 IP
	@OmmField(length = MessageDefinitions.LEN_USER_ID)
	private String userId; // 사용자ID
	@OmmField(length = MessageDefinitions.LEN_TRX_BRANCH_NO)
	private String trxBranchNo; // 거래영업점번호
	@OmmField(length = 8)
	private String trxTerminalNo; // 거래단말기번호
	@OmmField(length = 10)
	private String screenId; // 화면ID
	@OmmField(length = 2)
	private String langCd; // 언어코드
	@OmmField(length = 1)
	private String edayYn; // 마감후거래여부
	@OmmField(length = 1)
	private String apprTrxYn; // 승인거래여부
	@OmmField(length = MessageDefinitions.LEN_USER_ID)
	private String apprUserId; // 승인사용자ID
	/**
	 * Overwritten by addMessage with the code of the last message added.
	 */
	@OmmField(length = 9)
	private String messageCode; // 메시지코드
	/**
	 * Kept out of XML. Its getter returns the list size, so the written count always equals the
	 * entries that follow.
	 */
	@OmmField(length = 2)
	@XmlTransient
	private int msgCnt; // 메시지건수
	/**
	 * No length is given because each DefaultMessage defines its own layout. JSON null becomes an
	 * empty list.
	 */
	@OmmField(countField = "msgCnt")
	@JsonSetter(nulls = Nulls.AS_EMPTY)
	private List<DefaultMessage> msgs = new ArrayList<DefaultMessage>(); // 메시지

	private String application; // 애플리케이션
	private String service; // 서비스
	private String operation; // 오퍼레이션

	// 모듈 테스터 (직렬화 객체 전문)
	private String beanFullName;
	/**
	 * Tester fields have getters only, so they are set only through deserialisation.
	 */
	private String beanMethodName;
	private int methodParamCount;
	private String beanMethodReturnFullName;

	/**
	 * Transient fields are not Java-serialised. Under field access, JAXB does not bind them
	 * either.
	 */
	private transient String traceMessage;
	private transient boolean errorMessageProcessed;
	private transient Locale locale;
	/**
	 * Being transient, the map is null after Java deserialisation, which is why its getter
	 * recreates it on demand.
	 */
	private transient Map<Object, Object> dataContainer = new HashMap<Object, Object>();

	@JsonIgnore
	public Map<Object, Object> getDataContainer() {
		// Lazy creation means callers always get a usable map, even after deserialisation.
		if (dataContainer == null) {
			dataContainer = new HashMap<Object, Object>();
		}
		return dataContainer;
	}

	public void setDataContainer(Map<Object, Object> dataContainer) {
		// Replaces the map; a null set here is turned into a new empty map by the next get.
		this.dataContainer = dataContainer;
	}

	/**
	 * 메시지를 더하고 메시지코드를 이 메시지의 코드로 한다.
	 * MAX_RESPONSE_MESSAGE_COUNT 건이 차 있으면 false.
	 */
	public boolean addMessage(Message message) {
		// When the list is full the message is dropped and messageCode keeps its previous value.
		if (msgs.size() >= MessageDefinitions.MAX_RESPONSE_MESSAGE_COUNT) {
			return false;
		}
		List<String> details = new ArrayList<String>();
		// A blank detail is not stored, so the entry keeps an empty detail list rather than an
		// empty string.
		if (StringUtils.hasText(message.getDetailMessage())) {
			details.add(message.getDetailMessage());
		}
		msgs.add(new DefaultMessage(message.getBasicMessage(), details));
		messageCode = message.getCode();
		return true;
	}

	public void setFirstMessage(String message) {
		// Changes only the first entry's basic text, creating an empty entry if none exists;
		// messageCode is not changed.
		firstMessage().setBasicMsg(message);
	}

	public void setFirstDetailMessage(String message) {
		// Clearing first leaves exactly one detail, the given one, on the first entry.
		firstMessage().getDetailMsgs().clear();
		firstMessage().getDetailMsgs().add(message);
	}

	private DefaultMessage firstMessage() {
		// Adding an empty entry when none exists lets both setters work on a header with no
		// messages.
		if (msgs.isEmpty()) {
			msgs.add(new DefaultMessage());
		}
		return msgs.get(0);
	}

	/** 기본 메시지 목록 */
	@JsonIgnore
	public List<String> getMessages() {
		// One basic text per entry in list order; an entry with no text adds null.
		List<String> messages = new ArrayList<String>();
		for (DefaultMessage msg : msgs) {
			messages.add(msg.getBasicMsg());
		}
		return messages;
	}

	/** 상세 메시지 목록 */
	@JsonIgnore
	public List<String> getDetailMessages() {
		// Details of all entries in one flat list. Example: entries with details [a] and [b, c]
		// give [a, b, c].
		List<String> messages = new ArrayList<String>();
		for (DefaultMessage msg : msgs) {
			messages.addAll(msg.getDetailMsgs());
		}
		return messages;
	}

	/**
	 * 데이터 컨테이너와 메시지 목록을 따로 가진 복사본
	 */
	public DefaultSystemHeader copy() {
		try {
			// super.clone is shallow, so strings, the locale and other fields are shared or copied
			// by value. The message list and data container are then replaced with independent
			// ones.
			DefaultSystemHeader copy = (DefaultSystemHeader) super.clone();
			// The copy starts with an empty data container; none of the original's entries are
			// carried over.
			copy.dataContainer = new HashMap<Object, Object>();
			copy.msgs = new ArrayList<DefaultMessage>();
			for (DefaultMessage msg : msgs) {
				// Each message is cloned, so changing details on the copy does not change the
				// original.
				copy.msgs.add(msg.clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// A clone failure is turned into an unchecked exception so callers need no checked
			// handling.
			throw new IllegalStateException(e);
		}
	}

	@JsonIgnore
	public String getUuid() {
		return guid;
	}

	public void setUuid(String uuid) {
		this.guid = uuid;
	}

	@JsonIgnore
	public String getTransactionCode() {
		return trxCd;
	}

	@JsonIgnore
	public String getReturnCode() {
		return resCd;
	}

	@JsonIgnore
	public Locale getLocale() {
		// When no locale is set, this falls back to the JVM default locale.
		return locale == null ? Locale.getDefault() : locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setTraceMessage(String traceMessage) {
		this.traceMessage = traceMessage;
	}

	@JsonIgnore
	public boolean isErrorMessageProcessed() {
		return errorMessageProcessed;
	}

	public void setErrorMessageProcessed(boolean errorMessageProcessed) {
		this.errorMessageProcessed = errorMessageProcessed;
	}

	/** 도메인ID. 없으면 DEFAULT */
	public String getDomainId() {
		// Example: null, "" and "  " all give "DEFAULT", while "D01" is returned unchanged.
		return StringUtils.hasText(domainId) ? domainId : DEFAULT_DOMAIN_ID;
	}

	public long getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(long msgLen) {
		this.msgLen = msgLen;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTrxCd() {
		return trxCd;
	}

	public void setTrxCd(String trxCd) {
		this.trxCd = trxCd;
	}

	public String getChlType() {
		return chlType;
	}

	public void setChlType(String chlType) {
		this.chlType = chlType;
	}

	public String getSysCd() {
		return sysCd;
	}

	public void setSysCd(String sysCd) {
		this.sysCd = sysCd;
	}

	public String getMsgReqDttm() {
		return msgReqDttm;
	}

	public void setMsgReqDttm(String msgReqDttm) {
		this.msgReqDttm = msgReqDttm;
	}

	public String getMsgResDttm() {
		return msgResDttm;
	}

	public void setMsgResDttm(String msgResDttm) {
		this.msgResDttm = msgResDttm;
	}

	public String getResCd() {
		return resCd;
	}

	public void setResCd(String resCd) {
		this.resCd = resCd;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/** 요청 IP (clientIp) */
	@JsonIgnore
	public String getRemoteAddr() {
		return clientIp;
	}

	/** 요청한 클라이언트의 주소를 요청 IP 로 둔다. */
	public void setRemoteAddr(String remoteAddr) {
		this.clientIp = remoteAddr;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTrxBranchNo() {
		return trxBranchNo;
	}

	public void setTrxBranchNo(String trxBranchNo) {
		this.trxBranchNo = trxBranchNo;
	}

	public String getTrxTerminalNo() {
		return trxTerminalNo;
	}

	public void setTrxTerminalNo(String trxTerminalNo) {
		this.trxTerminalNo = trxTerminalNo;
	}

	public String getScreenId() {
		return screenId;
	}

	public String getLangCd() {
		return langCd;
	}

	public String getEdayYn() {
		return edayYn;
	}

	public String getApprTrxYn() {
		return apprTrxYn;
	}

	public String getApprUserId() {
		return apprUserId;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	/**
	 * Returns the list size rather than the msgCnt field.
	 */
	public int getMsgCnt() {
		return msgs.size();
	}

	/**
	 * Returns the live list, so changes made through it change the header and bypass the
	 * addMessage cap.
	 */
	public List<DefaultMessage> getMsgs() {
		return msgs;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getBeanFullName() {
		return beanFullName;
	}

	public String getBeanMethodName() {
		return beanMethodName;
	}

	public int getMethodParamCount() {
		return methodParamCount;
	}

	public String getBeanMethodReturnFullName() {
		return beanMethodReturnFullName;
	}

	@Override
	public String toString() {
		// Prints the raw domainId without the DEFAULT fallback. It leaves out sysCd,
		// trxTerminalNo, screenId, langCd, edayYn, apprTrxYn, apprUserId, the tester fields and
		// the transient state.
		return "DefaultSystemHeader [msgLen=" + msgLen + ", guid=" + guid + ", trxCd=" + trxCd + ", domainId=" + domainId
				+ ", chlType=" + chlType + ", msgReqDttm=" + msgReqDttm + ", msgResDttm=" + msgResDttm + ", resCd=" + resCd
				+ ", clientIp=" + clientIp + ", userId=" + userId + ", trxBranchNo=" + trxBranchNo + ", messageCode=" + messageCode
				+ ", msgs=" + msgs + ", application=" + application + ", service=" + service + ", operation=" + operation + "]";
	}
}
