/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 애플리케이션 클래스로더. 애플리케이션 패키지의 클래스는 부모에게 맡기지 않고 직접 정의하며,
 * 정의하기 전에 설정된 클래스 비지터(생성자 (ClassVisitor, String 내부 클래스명))를 거치게 한다:
 * ClassReader -> 비지터 -> ClassWriter(COMPUTE_MAXS). 그 밖의 클래스는 부모가 읽는다.
 */
class ApplicationClassLoader extends ClassLoader {

	private static Logger logger = LoggerFactory.getLogger(ApplicationClassLoader.class);

	private final List<String> packages;
	private final Constructor<?> visitorConstructor;

	ApplicationClassLoader(ClassLoader parent, List<String> packages, String visitorClassName) throws Exception {
		super(parent);
		this.packages = packages;
		this.visitorConstructor = parent.loadClass(visitorClassName).getConstructor(ClassVisitor.class, String.class);
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!isApplicationClass(name)) {
			return super.loadClass(name, resolve);
		}
		Class<?> loaded = findLoadedClass(name);
		if (loaded == null) {
			loaded = findClass(name);
		}
		if (resolve) {
			resolveClass(loaded);
		}
		return loaded;
	}

	private boolean isApplicationClass(String name) {
		for (String pkg : packages) {
			if (name.startsWith(pkg)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
		if (in == null) {
			throw new ClassNotFoundException(name);
		}
		byte[] bytes;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			bytes = out.toByteArray();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		try {
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			new ClassReader(bytes).accept((ClassVisitor) visitorConstructor.newInstance(writer, name.replace('.', '/')), 0);
			bytes = writer.toByteArray();
		} catch (Exception e) {
			// ASM 3 은 invokedynamic(람다) 이 든 클래스를 읽지 못한다: 바꾸지 않고 정의한다.
			logger.warn("class [{}] is not transformed. {}", name, e.toString());
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
