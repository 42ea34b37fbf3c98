/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request.support;

import bxm.omm.root.OmmLayout;

import java.util.Map;

/**
 * 애플리케이션의 OMM 클래스별 필드 형식 정보.
 */
public class IOmmFieldProperties {

	private final ClassLoader classLoader;

	public IOmmFieldProperties(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/** 클래스 이름의 OMM 필드 이름 -> 형식 (선언 순서) */
	public Map<String, IOmmFieldType> getFieldDescriptors(String className) throws ClassNotFoundException {
		return OmmLayout.of(classLoader.loadClass(className)).getFieldDescriptors();
	}
}
