/*
 * Tests DefaultRequestDataValidator.validateRequestHeader. Each of guid, chlType, msgReqDttm and
 * trxCd must be non-blank, and a request header that already carries a message code is refused.
 * The health check code skips the checks, and the config key bxm.dft.system.request.validation set
 * to false turns validation off.
 */
package bxm.dft.request;

import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.dft.context.DefaultSystemHeader;
import bxm.example.ExampleServerSupport;
import bxm.request.InvalidRequestMessageException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DefaultRequestDataValidatorTest {

	@BeforeClass
	public static void start() throws Exception {
		ExampleServerSupport.start();
	}

	private static DefaultSystemHeader header(String blankField) {
		DefaultSystemHeader header = new DefaultSystemHeader();
		for (String field : new String[] { "guid", "chlType", "msgReqDttm", "trxCd" }) {
			// Every field gets "X1" except the one under test, which gets a single space. Passing
			// null therefore fills all four fields.
			header.set(field, field.equals(blankField) ? " " : "X1");
		}
		return header;
	}

	@Test
	public void refusesBlankRequiredFieldsAndInputMessageCode() throws Exception {
		// Each blank field has its own fixed error text, which is checked word for word.
		String[][] cases = { { "guid", "Global unique ID [ ] is space or null" }, { "chlType", "Channel type [ ] is space or null" },
				{ "msgReqDttm", "MsgReqDttm [ ] is space or null" }, { "trxCd", "Transaction Code [ ] is space or null" } };
		for (String[] c : cases) {
			try {
				DefaultRequestDataValidator.validateRequestHeader(header(c[0]));
				fail(c[0]);
			} catch (InvalidRequestMessageException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
		DefaultSystemHeader header = header(null);
		// A header with a message code set is rejected even though all required fields are filled,
		// and the exception carries that same header.
		header.setMessageCode("BXME30000");
		try {
			DefaultRequestDataValidator.validateRequestHeader(header);
			fail();
		} catch (InvalidRequestMessageException e) {
			assertEquals(header, e.getContextHeader());
		}
		// The same filled header without a message code passes.
		DefaultRequestDataValidator.validateRequestHeader(header(null));
	}

	@Test
	public void healthCheckAndDisabledValidationPass() throws Exception {
		DefaultSystemHeader healthCheck = new DefaultSystemHeader();
		// HEALTHCHK000 passes even though every other required field is empty.
		healthCheck.setTrxCd("HEALTHCHK000");
		DefaultRequestDataValidator.validateRequestHeader(healthCheck);

		// With validation switched off in BXM_CONFIG, an empty header is accepted.
		update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'false' WHERE CONFIG_KEY = 'bxm.dft.system.request.validation'");
		try {
			DefaultRequestDataValidator.validateRequestHeader(new DefaultSystemHeader());
		} finally {
			// Restored in finally so a failure above still leaves validation on for later tests.
			update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'true' WHERE CONFIG_KEY = 'bxm.dft.system.request.validation'");
		}
	}
}
