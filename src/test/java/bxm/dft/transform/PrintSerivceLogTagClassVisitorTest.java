/*
 * Runs PrintSerivceLogTagClassVisitor over a test class's bytecode, then reads the rewritten
 * bytecode and records every call to ServiceLogTagHelper.logTag as "method=tag". The tag is the
 * first string constant the method loads other than "CALBN". The rewritten class is also defined
 * in a child class loader and its hello method is invoked, so the rewrite must still load and run.
 * The test expects Bean's public instance methods hello and fixed to be tagged, its static and
 * protected methods to be left alone, and Plain, which has no @BxmBean, to get no tags.
 */
package bxm.dft.transform;

import static org.junit.Assert.assertEquals;

import bxm.container.annotation.BxmBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

/**
 * 클래스 비지터: BxmBean 클래스의 public 메서드(생성자, static 등 제외)만 시작할 때 태그를 남기게 한다.
 */
public class PrintSerivceLogTagClassVisitorTest {

	/**
	 * Bean mixes a public, a static, a protected and a public final method, so one run shows which
	 * kinds of method get a tag.
	 */
	@BxmBean
	public static class Bean {
		public String hello(String name) {
			return "hello " + name;
		}

		public static String helper() {
			return "static";
		}

		protected String inner() {
			return "protected";
		}

		public final String fixed() {
			return "final";
		}
	}

	public static class Plain {
		public String hello(String name) {
			return "hello " + name;
		}
	}

	/** 클래스를 비지터로 바꾸고, 바뀐 클래스에서 태그를 남기는 메서드와 그 태그 이름을 찾는다 */
	private List<String> taggedMethods(final Class<?> type) throws Exception {
		// Reads the class file as a resource by its internal name; a nested class keeps its '$',
		// e.g. bxm/dft/transform/PrintSerivceLogTagClassVisitorTest$Bean.class.
		InputStream in = type.getClassLoader().getResourceAsStream(type.getName().replace('.', '/') + ".class");
		// COMPUTE_MAXS makes the writer recompute max stack and locals, since the visitor adds
		// instructions.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		new ClassReader(in).accept(new PrintSerivceLogTagClassVisitor(writer, type.getName().replace('.', '/')), 0);
		final byte[] bytes = writer.toByteArray();

		final List<String> tagged = new ArrayList<String>();
		// This second pass only observes; the output of ClassWriter(0) is thrown away.
		new ClassReader(bytes).accept(new ClassAdapter(new ClassWriter(0)) {
			@Override
			public MethodVisitor visitMethod(int access, final String name, String desc, String signature, String[] exceptions) {
				return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
					// One per method; it stays null if no qualifying constant comes before the
					// logTag call.
					private Object tag;

					@Override
					public void visitLdcInsn(Object cst) {
						if (tag == null && !"CALBN".equals(cst)) {
							tag = cst;
						}
						super.visitLdcInsn(cst);
					}

					@Override
					public void visitMethodInsn(int opcode, String owner, String method, String mdesc) {
						if ("bxm/request/support/ServiceLogTagHelper".equals(owner) && "logTag".equals(method)) {
							// A method that called logTag twice would be listed twice.
							tagged.add(name + "=" + tag);
						}
						super.visitMethodInsn(opcode, owner, method, mdesc);
					}
				};
			}
		}, 0);

		// 바뀐 클래스도 검증을 통과하고 그대로 동작한다
		Class<?> defined = new ClassLoader(type.getClassLoader()) {
			// define() exposes the protected defineClass. With the class's own loader as parent,
			// referenced types resolve while the rewritten bytes become a new Class, separate from
			// the one already loaded.
			Class<?> define() {
				return defineClass(type.getName(), bytes, 0, bytes.length);
			}
		}.define();
		// Needs the public no-argument constructor of the static nested class, and checks the
		// rewritten hello still returns its normal result.
		assertEquals("hello bxm", defined.getMethod("hello", String.class).invoke(defined.newInstance(), "bxm"));
		return tagged;
	}

	@Test
	public void onlyPublicMethodsOfBxmBeanAreTagged() throws Exception {
		// The list follows method visit order, and the expected tag is the simple outer.nested
		// class name plus the method name.
		assertEquals(Arrays.asList("hello=PrintSerivceLogTagClassVisitorTest.Bean.hello", "fixed=PrintSerivceLogTagClassVisitorTest.Bean.fixed"),
				taggedMethods(Bean.class));
		assertEquals(Arrays.asList(), taggedMethods(Plain.class));
	}
}
