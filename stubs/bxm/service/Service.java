/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.service;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 서비스 빈. 빈 클래스에 선언된 public 메서드가 오퍼레이션이다.
 */
public class Service {

	private final String serviceName;
	private final Map<String, ServiceOperation> operations = new HashMap<String, ServiceOperation>();

	public Service(String serviceName, Object bean) {
		this.serviceName = serviceName;
		for (Method method : bean.getClass().getDeclaredMethods()) {
			if (java.lang.reflect.Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length <= 1) {
				operations.put(method.getName(), new ServiceOperation(bean, method));
			}
		}
	}

	public String getServiceName() {
		return serviceName;
	}

	public ServiceOperation lookupOperation(String operationName) {
		ServiceOperation operation = operations.get(operationName);
		if (operation == null) {
			throw new IllegalArgumentException("operation [" + operationName + "] is not in service [" + serviceName + "].");
		}
		return operation;
	}
}
