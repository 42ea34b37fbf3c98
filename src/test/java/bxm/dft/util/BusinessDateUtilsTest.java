package bxm.dft.util;

import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.container.LApplicationContext;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.context.DefaultSystemHeader;
import bxm.example.ExampleServerSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessDateUtilsTest {

	@BeforeClass
	public static void start() throws Exception {
		ExampleServerSupport.start();
	}

	private static BusinessDate load(String domainId) {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.set("domainId", domainId);
		return BusinessDateUtils.getCurrentBusinessDate(LApplicationContext.getContainerDataSource(), header, false);
	}

	@Test
	public void readsTheRowOfTheHeaderDomain() throws Exception {
		update("MERGE INTO BXM_BIZ_DATE (DOMAIN_ID, TRX_DT, BIZ_DT, DAYW_TYPE_CD, HDAY_YN) KEY (DOMAIN_ID) VALUES ('BDTEST', '20240106', '20240108', '7', 'y')");
		BusinessDate bizDate = load("BDTEST");
		assertEquals("20240108", bizDate.getBizDt());
		assertEquals("20240106", bizDate.getTrxDt());
		assertEquals(7, bizDate.getDayOfWeek());
		assertEquals(true, bizDate.isHoliday());
		assertEquals(query("SELECT BIZ_DT FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'").get(0), load("").getBizDt());
	}

	@Test
	public void missingRowFailsUnlessSystemDateIsUsed() throws Exception {
		try {
			load("NODOMAIN");
			fail();
		} catch (DefaultRuntimeException e) {
			assertEquals("BXME30000", e.getMessageCode());
		}
		update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'true' WHERE CONFIG_KEY = 'bxm.dft.system.systemdate.use.as.bizdate'");
		try {
			assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), load("NODOMAIN").getBizDt());
		} finally {
			update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'false' WHERE CONFIG_KEY = 'bxm.dft.system.systemdate.use.as.bizdate'");
		}
	}
}
