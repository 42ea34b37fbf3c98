/*
 * A static lookup from legacy error codes to BXM error codes, filled once when the class loads. It
 * is many-to-one (three legacy codes map to BXM30003), so it cannot be inverted without losing
 * keys.
 */
package bxm.dft.context.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 레거시 오류코드를 BXM 오류코드로 변환하기 위한 별칭 정의
 */

public abstract class BxmErrorCodeAlias {
	/**
	 * 레거시 오류코드를 BXM 오류코드로 매핑
	 */
	public static Map<String, String> codeAlias = new HashMap<String, String>() {
		{
			put("BXME1000", "BXM30003");
			put("BXME2000", "BXM30003");
			put("BXME3000", "BXM30003");
			put("BXME3001", "BXM40140");
			put("BXME4000", "BXM33000");
			put("BXME4002", "BXM34000");
			put("BXME4101", "BXM30004");
			put("BXME3002", "BXM30002");
			put("UNDEFINED", "BXM99999");
			
			put("BXME8000", "BXM40120");
			put("BXME8001", "BXM40112");
			put("BXME8002", "BXM40121");
			put("BXME9999", "BXM40101");
		}
	};
}
