/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.marshaller.factory;

import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.root.OmmLayout;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.PropertyException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 고정길이(FLD) 전문 변환기. 스트림에서 객체 하나의 바이트만 읽는다.
 */
class FldOmmMarshaller implements IBxmMarshaller {

	public void setProperty(String name, Object value) throws PropertyException {
		throw new PropertyException(name, value);
	}

	public void marshal(Object obj, OutputStream out, String encoding) throws Exception {
		OmmLayout.of(obj.getClass()).write(obj, out, encoding);
	}

	public <T> T unmarshal(Class<T> type, InputStream in, String encoding) throws Exception {
		return OmmLayout.of(type).read(type, in, encoding);
	}

	public void marshal(Object obj, XMLStreamWriter writer) {
		throw new UnsupportedOperationException("fixed length marshaller does not write xml.");
	}

	public <T> T unmarshal(Class<T> type, XMLEventReader reader) {
		throw new UnsupportedOperationException("fixed length marshaller does not read xml.");
	}
}
