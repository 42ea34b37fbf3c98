/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.marshaller.factory;

import bxm.common.util.StreamUtils;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.root.OmmLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.PropertyException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 구분자 전문 변환기. OMM 의 필드 값을 선언 순서대로 구분자(DelimiterProperties.DELIMITER)로 잇는다.
 * 숫자는 앞의 0 없이, null 은 빈 값으로 쓴다. 읽을 때는 값의 개수가 필드 개수와 같아야 한다.
 */
class DelimiterOmmMarshaller implements IBxmMarshaller {

	private Character delimiter;

	public void setProperty(String name, Object value) throws PropertyException {
		if (!DelimiterProperties.DELIMITER.name().equals(name) || !(value instanceof Character)) {
			throw new PropertyException(name, value);
		}
		delimiter = (Character) value;
	}

	public void marshal(Object obj, OutputStream out, String encoding) throws Exception {
		char separator = delimiter();
		StringBuilder text = new StringBuilder();
		boolean first = true;
		for (Object value : OmmLayout.of(obj.getClass()).getFieldValues(obj).values()) {
			if (!first) {
				text.append(separator);
			}
			text.append(value == null ? "" : value.toString());
			first = false;
		}
		out.write(text.toString().getBytes(encoding));
	}

	public <T> T unmarshal(Class<T> type, InputStream in, String encoding) throws Exception {
		OmmLayout layout = OmmLayout.of(type);
		List<String> names = layout.getFieldNames();
		String[] values = new String(StreamUtils.getBytes(in), encoding).split(Pattern.quote(String.valueOf(delimiter())), -1);
		if (values.length != names.size()) {
			throw new IOException("delimited data has " + values.length + " values, " + type.getName() + " has " + names.size() + " fields.");
		}
		T obj = type.newInstance();
		for (int i = 0; i < values.length; i++) {
			layout.set(obj, names.get(i), values[i]);
		}
		return obj;
	}

	private char delimiter() {
		if (delimiter == null) {
			throw new IllegalStateException("delimiter is not set.");
		}
		return delimiter.charValue();
	}

	public void marshal(Object obj, XMLStreamWriter writer) {
		throw new UnsupportedOperationException("delimiter marshaller does not write xml.");
	}

	public <T> T unmarshal(Class<T> type, XMLEventReader reader) {
		throw new UnsupportedOperationException("delimiter marshaller does not read xml.");
	}
}
