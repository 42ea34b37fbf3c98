/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.common.Context;
import bxm.common.ContextTrace;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * 애플리케이션 데이터소스를 감싸 데이터소스, 연결, 문장, 결과집합의 호출 시간을
 * 실행중인 서비스 컨텍스트의 데이터 접근 시간에 더한다.
 */
class DataAccessTimer implements InvocationHandler {

	private final Object target;

	private DataAccessTimer(Object target) {
		this.target = target;
	}

	static DataSource wrap(DataSource dataSource) {
		return (DataSource) proxy(dataSource, DataSource.class);
	}

	private static Object proxy(Object target, Class<?> type) {
		return Proxy.newProxyInstance(DataAccessTimer.class.getClassLoader(), new Class<?>[] { type }, new DataAccessTimer(target));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		long started = System.nanoTime();
		try {
			Object result = method.invoke(target, args);
			Class<?> type = method.getReturnType();
			if (result != null && (type == Connection.class || type == ResultSet.class || Statement.class.isAssignableFrom(type))) {
				return proxy(result, type);
			}
			return result;
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		} finally {
			Context context = ContextTrace.getCurrentContext();
			if (context instanceof ServiceTraceContextImpl) {
				((ServiceTraceContextImpl) context).addDataAccessTime(System.nanoTime() - started);
			}
		}
	}
}
