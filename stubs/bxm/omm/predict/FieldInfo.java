/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.predict;

import java.util.List;
import java.util.Map;

/**
 * OMM 필드 이름(선언 순서)과 값.
 */
public interface FieldInfo {

	List<String> getFieldNames();

	Map<String, Object> getFieldValues();
}
