/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm;

import javax.sql.DataSource;

public interface DataSourceAware {

	void setDataSource(DataSource datasource);
}
