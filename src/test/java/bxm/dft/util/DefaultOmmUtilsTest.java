/*
 * Checks DefaultOmmUtils conversion between an SSMP1001AOut and delimited or fixed-length text.
 * Fields are joined in declared order (number, name, dept), a null field becomes empty, and
 * delimiter characters inside values are written as they are. Malformed or null input ends in a
 * BXME30000 "Unmarshal Error!!" exception.
 */
package bxm.dft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.dft.app.DefaultRuntimeException;
import bxm.example.service.SSMP1001AOut;

import org.junit.Test;

public class DefaultOmmUtilsTest {

	private static SSMP1001AOut emp(int no, String name, String dept) {
		SSMP1001AOut emp = new SSMP1001AOut();
		emp.setFeduEmpNo(no);
		emp.setFeduEmpNm(name);
		emp.setDeptCd(dept);
		return emp;
	}

	@Test
	public void fieldsAreJoinedInDeclaredOrderAndTheDelimiterIsTakenLiterally() {
		// The null dept leaves an empty trailing field after the last delimiter.
		assertEquals("7|A.B|", DefaultOmmUtils.ommToMsg(emp(7, "A.B", null), '|'));
		assertEquals("7.A,B.D07", DefaultOmmUtils.ommToMsg(emp(7, "A,B", "D07"), '.'));

		SSMP1001AOut emp = DefaultOmmUtils.msgToOmm(SSMP1001AOut.class, "12|A.B|", '|');
		assertEquals(12, emp.getFeduEmpNo());
		assertEquals("A.B", emp.getFeduEmpNm());
		// The empty trailing field reads back as "", not null.
		assertEquals("", emp.getDeptCd());
		// An empty number field reads back as 0.
		assertEquals(0, DefaultOmmUtils.msgToOmm(SSMP1001AOut.class, "|x|D01", '|').getFeduEmpNo());
	}

	@Test
	public void wrongCountWrongNumberShortFixedMessageAndNullAreUnmarshalErrors() {
		// Too many fields, the wrong delimiter (one field only), a non-numeric number, and null.
		String[] delimited = { "1|A|D01|extra", "1,A,D01", "x|A|D01", null };
		for (String msg : delimited) {
			assertUnmarshalError(msg, true);
		}
		// Fixed-length text shorter than the layout.
		assertUnmarshalError("0000000001EMP", false);
		assertUnmarshalError(null, false);
	}

	private static void assertUnmarshalError(String msg, boolean delimited) {
		try {
			if (delimited) {
				DefaultOmmUtils.msgToOmm(SSMP1001AOut.class, msg, '|');
			} else {
				DefaultOmmUtils.msgToOmm(SSMP1001AOut.class, msg);
			}
			fail(msg);
		} catch (DefaultRuntimeException e) {
			assertEquals("BXME30000", e.getMessageCode());
			assertEquals(true, e.getMessage().startsWith("Unmarshal Error!! - ["));
		}
	}
}
