/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 서비스 빈의 public 메서드 하나. 입력은 인자 하나(또는 없음), 출력은 반환값이다.
 */
public class ServiceOperation {

	private final Object bean;
	private final Method method;

	public ServiceOperation(Object bean, Method method) {
		this.bean = bean;
		this.method = method;
	}

	public String getOperationName() {
		return method.getName();
	}

	public Class<?> getBeanClass() {
		return bean.getClass();
	}

	public String getInputTypeName() {
		return method.getParameterTypes().length == 0 ? null : method.getParameterTypes()[0].getName();
	}

	public String getOutputTypeName() {
		return method.getReturnType() == void.class ? null : method.getReturnType().getName();
	}

	public Object invoke(Object input) throws Throwable {
		try {
			return method.getParameterTypes().length == 0 ? method.invoke(bean) : method.invoke(bean, input);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
}
