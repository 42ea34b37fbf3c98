package bxm.dft.context;

import bxm.dft.defs.MessageDefinitions;
import bxm.omm.annotation.OmmField;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

/**
 * 간이 시스템 헤더
 * <br>
 * 거래코드 대신 애플리케이션, 서비스, 오퍼레이션 이름으로 서비스를 찾는 Simple* 해석기가 쓴다.
 * 고정길이(FLD) 전문과 XML(header 요소)에서는 아래 필드만 선언 순서대로 놓인다.
 * JSON 에서는 이 필드들과 메시지코드, 메시지만 쓴다.
 * 나머지 표준 헤더 항목(메시지, 요청 IP 등)은 DefaultSystemHeader 의 것을 그대로 쓴다.
 */
@JsonIncludeProperties({ "uuid", "application", "service", "operation", "messageCode", "msgs" })
public class SimpleSystemHeader extends DefaultSystemHeader {

	private static final long serialVersionUID = 4283416503164279637L;

	@OmmField(length = MessageDefinitions.LEN_GUID)
	private String uuid; // 거래추적ID
	@OmmField(length = 20)
	private String application; // 애플리케이션
	@OmmField(length = 20)
	private String service; // 서비스
	@OmmField(length = 20)
	private String operation; // 오퍼레이션

	@Override
	@JsonIgnore(false)
	public String getUuid() {
		return uuid;
	}

	@Override
	@JsonIgnore(false)
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getApplication() {
		return application;
	}

	@Override
	public void setApplication(String application) {
		this.application = application;
	}

	@Override
	public String getService() {
		return service;
	}

	@Override
	public void setService(String service) {
		this.service = service;
	}

	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public void setOperation(String operation) {
		this.operation = operation;
	}

	/** 기본 메시지 건수 */
	@JsonIgnore
	public int getMessageCount() {
		return getMessages().size();
	}

	/** 상세 메시지 건수 */
	@JsonIgnore
	public int getDetailMessageCount() {
		return getDetailMessages().size();
	}

	@Override
	public String toString() {
		return "SimpleSystemHeader [uuid=" + uuid + ", application=" + application + ", service=" + service + ", operation=" + operation
				+ ", messageCode=" + getMessageCode() + ", msgs=" + getMsgs() + "]";
	}
}
