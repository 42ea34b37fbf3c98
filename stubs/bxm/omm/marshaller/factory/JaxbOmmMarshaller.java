/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.marshaller.factory;

import bxm.common.util.ClassUtils;
import bxm.omm.marshaller.IBxmMarshaller;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML 변환기. JAXB(jaxb-runtime)에 위임한다. @XmlRootElement 가 없는 클래스는 클래스 짧은 이름을 요소 이름으로 쓴다.
 */
class JaxbOmmMarshaller implements IBxmMarshaller {

	private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();

	public void setProperty(String name, Object value) throws PropertyException {
		try {
			JAXBContext.newInstance().createMarshaller().setProperty(name, value);
		} catch (PropertyException e) {
			throw e;
		} catch (JAXBException e) {
			throw new PropertyException(e);
		}
		properties.put(name, value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void marshal(Object obj, XMLStreamWriter writer) throws Exception {
		Marshaller marshaller = context(obj.getClass()).createMarshaller();
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			marshaller.setProperty(property.getKey(), property.getValue());
		}
		Object element = obj.getClass().isAnnotationPresent(XmlRootElement.class) ? obj
				: new JAXBElement(new QName(ClassUtils.getShortName(obj.getClass())), obj.getClass(), obj);
		marshaller.marshal(element, writer);
	}

	public <T> T unmarshal(Class<T> type, XMLEventReader reader) throws Exception {
		return context(type).createUnmarshaller().unmarshal(reader, type).getValue();
	}

	public void marshal(Object obj, OutputStream out, String encoding) {
		throw new UnsupportedOperationException("JAXB marshaller does not write fixed length data.");
	}

	public <T> T unmarshal(Class<T> type, InputStream in, String encoding) {
		throw new UnsupportedOperationException("JAXB marshaller does not read fixed length data.");
	}

	private static JAXBContext context(Class<?> type) throws JAXBException {
		JAXBContext context = contexts.get(type);
		if (context == null) {
			context = JAXBContext.newInstance(type);
			contexts.put(type, context);
		}
		return context;
	}
}
