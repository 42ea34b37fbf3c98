/*
 * Rewrites classes annotated with BxmBean so that each public instance method, other than
 * constructors, starts with a service log call. ASM reports class annotations before methods, so
 * the flag is already set when visitMethod runs.
 */
package bxm.dft.transform;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class PrintSerivceLogTagClassVisitor extends ClassAdapter {

    private String className;
    private boolean isBxmBean = false;

    public PrintSerivceLogTagClassVisitor(ClassVisitor cv, String className) {
        super(cv);
        this.className = className;
    }

    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {

        // BxmBeanアノテーションの有無を記録
        if ("Lbxm/container/annotation/BxmBean;".equals(desc)) {
            isBxmBean = true;
        }

        AnnotationVisitor av = super.visitAnnotation(desc, visible);
        return av;
    }

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {

        // Methods that are not wrapped get this downstream visitor unchanged, for example a public
        // static method or a synthetic bridge.
        MethodVisitor mv = super.visitMethod(access, name,  desc , signature, exceptions);

        // Service Logを出力する処理を追加する
        if (isBxmBean && (access & Opcodes.ACC_PUBLIC) != 0 && (access & (Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC)) == 0 && !"<init>".equals(name)) {
            return new PrintServiceLogTagMethodVisitor(mv, name, className); // Service Log出力処理を追加
        }

        return mv;
    }

}
