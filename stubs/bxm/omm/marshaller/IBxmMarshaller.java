/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.marshaller;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.xml.bind.PropertyException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * OMM 객체와 전문 사이의 변환기.
 */
public interface IBxmMarshaller {

	/** 구분자 전문 변환기의 설정 */
	enum DelimiterProperties {
		/** 필드 구분 문자 (Character) */
		DELIMITER
	}

	void setProperty(String name, Object value) throws PropertyException;

	default void setProperty(DelimiterProperties name, Object value) throws PropertyException {
		setProperty(name.name(), value);
	}

	/** 플랫폼 기본 문자셋으로 쓴다. */
	default void marshal(Object obj, OutputStream out) throws Exception {
		marshal(obj, out, Charset.defaultCharset().name());
	}

	/** 플랫폼 기본 문자셋으로 읽는다. */
	default <T> T unmarshal(Class<T> type, InputStream in) throws Exception {
		return unmarshal(type, in, Charset.defaultCharset().name());
	}

	default <T> T unmarshal(Class<T> type, byte[] data, String encoding) throws Exception {
		return unmarshal(type, new ByteArrayInputStream(data), encoding);
	}

	void marshal(Object obj, OutputStream out, String encoding) throws Exception;

	<T> T unmarshal(Class<T> type, InputStream in, String encoding) throws Exception;

	void marshal(Object obj, XMLStreamWriter writer) throws Exception;

	<T> T unmarshal(Class<T> type, XMLEventReader reader) throws Exception;
}
