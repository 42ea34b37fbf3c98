/*
 * Injects code at the start of each wrapped method that calls ServiceLogTagHelper.logTag. The call
 * passes CALBN, a tag built from the class short name and the method name, and a started message
 * containing that tag.
 */
package bxm.dft.transform;

import bxm.common.util.ClassUtils;

import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class PrintServiceLogTagMethodVisitor extends MethodAdapter {

    private String methodName;

    private String className;

    public PrintServiceLogTagMethodVisitor(MethodVisitor mv, String name, String className) {
        super(mv);
        methodName = name;
        this.className = className;
    }


    @Override
    public void visitCode() {

        String tagName = ClassUtils.getShortName(className.replace("/", ".")) +"." + methodName;

        // Forwarded first, so the inserted instructions come before the method's own code.
        mv.visitCode();

        // call Logger method
        mv.visitLdcInsn("CALBN");
        mv.visitLdcInsn(tagName);

        // String.format call
        mv.visitLdcInsn("Method [%s] is started.");
        // Builds a one-element Object array holding the tag as the varargs argument of
        // String.format. Together with the two strings pushed earlier, this leaves three strings
        // on the stack for logTag.
        mv.visitInsn(Opcodes.ICONST_1);
        mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
        mv.visitInsn(Opcodes.DUP);    // 配列参照を複製
        mv.visitInsn(Opcodes.ICONST_0);    // 配列のインデックス0を指定

        mv.visitLdcInsn(tagName);
        mv.visitInsn(Opcodes.AASTORE);  // 配列の0番目にタグ名をセット
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/String", "format", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;");
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, "bxm/request/support/ServiceLogTagHelper", "logTag", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

    }

}
