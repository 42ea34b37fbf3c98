/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.marshaller;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.PropertyException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * OMM 객체와 전문 사이의 변환기.
 */
public interface IBxmMarshaller {

	void setProperty(String name, Object value) throws PropertyException;

	void marshal(Object obj, OutputStream out, String encoding) throws Exception;

	<T> T unmarshal(Class<T> type, InputStream in, String encoding) throws Exception;

	void marshal(Object obj, XMLStreamWriter writer) throws Exception;

	<T> T unmarshal(Class<T> type, XMLEventReader reader) throws Exception;
}
