/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;

/**
 * StAX 팩토리. Woodstox(Stax2 구현)에 위임한다.
 */
public class StreamXMLFactory {

	private static final StreamXMLFactory instance = new StreamXMLFactory();

	private final XMLInputFactory inputFactory = new WstxInputFactory();
	private final XMLOutputFactory outputFactory = new WstxOutputFactory();

	public static StreamXMLFactory instance() {
		return instance;
	}

	public XMLInputFactory getInputFactory() {
		return inputFactory;
	}

	public XMLOutputFactory getOutputFactory() {
		return outputFactory;
	}
}
