/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * 직렬화 객체 스트림. 지정한 클래스로더로 클래스를 찾는다.
 */
public class OmmDeserializer extends ObjectInputStream {

	private ClassLoader classLoaderToUse;

	public OmmDeserializer(InputStream in, ClassLoader classLoader) throws IOException {
		super(in);
		this.classLoaderToUse = classLoader;
	}

	public void setClassLoaderToUse(ClassLoader classLoader) {
		this.classLoaderToUse = classLoader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (classLoaderToUse != null) {
			try {
				return Class.forName(desc.getName(), false, classLoaderToUse);
			} catch (ClassNotFoundException e) {
				// 기본 방식으로 찾는다.
			}
		}
		return super.resolveClass(desc);
	}
}
