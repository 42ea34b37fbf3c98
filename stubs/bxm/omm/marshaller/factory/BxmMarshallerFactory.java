/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.marshaller.factory;

import bxm.omm.marshaller.IBxmMarshaller;

/**
 * 종류별 변환기를 만든다. 변환기마다 설정(property)을 따로 가진다.
 */
public class BxmMarshallerFactory {

	public enum Marshaller {
		/** 고정길이 전문 */
		OMM_FLD,
		/** XML (JAXB) */
		JAXB,
		/** 구분자 전문 (필드를 선언 순서대로 구분자로 잇는다) */
		OMM_DELIMITER
	}

	public static BxmMarshallerFactory newInstance() {
		return new BxmMarshallerFactory();
	}

	public IBxmMarshaller getMarshaller(Marshaller type) {
		switch (type) {
		case OMM_FLD:
			return new FldOmmMarshaller();
		case JAXB:
			return new JaxbOmmMarshaller();
		case OMM_DELIMITER:
			return new DelimiterOmmMarshaller();
		default:
			throw new IllegalArgumentException("unsupported marshaller " + type);
		}
	}
}
