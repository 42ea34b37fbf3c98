/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.app;

/**
 * 애플리케이션 클래스로더 참조.
 */
public class ClassLoaderRef {

	private final ClassLoader classLoader;

	public ClassLoaderRef(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}
}
