/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.instance;

/**
 * 메시지 코드와 인자로 시스템 메시지를 만들 수 있는 예외가 구현한다.
 */
public interface SystemMessageSupport {

	String getMessageCode();

	Object[] getBasicArguments();

	Object[] getDetailArguments();
}
