/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.context.das;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

/**
 * 데이터베이스별 SQL 오류 판별. Spring JDBC 의 오류코드 변환에 위임한다.
 */
public abstract class SqlExceptionTranslator {

	public static boolean isDuplicatedKeyException(DataSource datasource, SQLException e) {
		return new SQLErrorCodeSQLExceptionTranslator(datasource).translate("", null, e) instanceof DuplicateKeyException;
	}
}
