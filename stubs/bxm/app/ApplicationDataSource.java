/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.app;

import javax.sql.DataSource;

/**
 * 애플리케이션이 이름으로 쓰는 데이터소스. XA 데이터소스는 설정된 경우에만 있다.
 */
public class ApplicationDataSource {

	private final DataSource datasource;
	private final DataSource xaDatasource;

	public ApplicationDataSource(DataSource datasource, DataSource xaDatasource) {
		this.datasource = datasource;
		this.xaDatasource = xaDatasource;
	}

	public DataSource getDatasource() {
		return datasource;
	}

	public DataSource getXaDatasource() {
		return xaDatasource;
	}
}
