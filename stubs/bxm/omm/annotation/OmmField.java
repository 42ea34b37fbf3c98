/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OMM 필드의 고정길이(FLD) 레이아웃. 필드는 클래스에 선언된 순서로 놓인다.
 * <ul>
 * <li>String: length 바이트, 오른쪽을 공백으로 채운다.</li>
 * <li>int, long: length 자리 숫자, 왼쪽을 0으로 채운다.</li>
 * <li>OMM 객체: 그 클래스의 레이아웃을 그대로 놓는다.</li>
 * <li>List: countField 로 지정한 숫자 필드가 건수를 가진다. String 원소는 각각 length 바이트이다.</li>
 * </ul>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OmmField {

	int length() default 0;

	String countField() default "";
}
