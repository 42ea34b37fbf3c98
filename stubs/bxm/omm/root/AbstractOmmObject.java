/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.root;

import bxm.omm.predict.FieldInfo;
import bxm.omm.predict.Predictable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * @OmmField 레이아웃으로 IOmmObject, FieldInfo, Predictable 을 구현하는 OMM 상위 클래스.
 */
@XmlTransient
public abstract class AbstractOmmObject implements IOmmObject, FieldInfo, Predictable, Serializable {

	private static final long serialVersionUID = 1L;

	public void set(String key, Object value) {
		OmmLayout.of(getClass()).set(this, key, value);
	}

	public Object get(String key) {
		return OmmLayout.of(getClass()).get(this, key);
	}

	@JsonIgnore
	public List<String> getFieldNames() {
		return OmmLayout.of(getClass()).getFieldNames();
	}

	@JsonIgnore
	public Map<String, Object> getFieldValues() {
		return OmmLayout.of(getClass()).getFieldValues(this);
	}

	public long predictMessageLength() {
		return OmmLayout.of(getClass()).length(this);
	}
}
