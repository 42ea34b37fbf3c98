/*
 * Holds one row of BXM_INF_MAPPING: for a domain, transaction code and channel type, it pairs an
 * input mapping (rule type, map id, class name) with an output mapping. The constructor is
 * private, so instances come only from the static loadInterfaceMappings. That method checks its
 * arguments, runs LOAD_INF_MAPPING_SQL for the domain and transaction code, and fills one object
 * per result row through the setters in column order. Because the SQL turns a null rule type into
 * 'A', both rule-type getters of a loaded object never return null. Any failure reaches the caller
 * as a DefaultRuntimeException with code BXME30000.
 */
package bxm.dft.context.control.impl;

import bxm.common.util.Assert;
import bxm.dft.app.DefaultRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 표준 인터페이스 맵핑 정보를 저장하는 객체.
 *
 *
 */
public class DefaultInterfaceMapping {
	private static Logger logger = LoggerFactory.getLogger(DefaultInterfaceMapping.class);
	private String domainId;
	private String trxCd;
	private String chlTypeCd;

	/**
	 * The output and input fields have capitalised names, and their setters take lower-case
	 * parameters, so the assignments need no this qualifier.
	 */
	private String OutputMappingRuleType;
	private String OutputMapId;
	private String OutputClassNm;

	private String InputMappingRuleType;
	private String InputMapId;
	private String InputClassNm;
	/**
	 * @return the domainId
	 */
	public String getDomainId() {
		return domainId;
	}
	/**
	 * @param domainId the domainId to set
	 */
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}
	/**
	 * @return the trxCd
	 */
	public String getTrxCd() {
		return trxCd;
	}
	/**
	 * @param trxCd the trxCd to set
	 */
	public void setTrxCd(String trxCd) {
		this.trxCd = trxCd;
	}
	/**
	 * @return the chlTypeCd
	 */
	public String getChlTypeCd() {
		return chlTypeCd;
	}
	/**
	 * @param chlTypeCd the chlTypeCd to set
	 */
	public void setChlTypeCd(String chlTypeCd) {
		this.chlTypeCd = chlTypeCd;
	}
	/**
	 * @return the outputMappingRuleType
	 */
	public String getOutputMappingRuleType() {
		return OutputMappingRuleType;
	}
	/**
	 * @return the outputMapId
	 */
	public String getOutputMapId() {
		return OutputMapId;
	}
	/**
	 * @return the outputClassNm
	 */
	public String getOutputClassNm() {
		return OutputClassNm;
	}
	/**
	 * @return the inputMappingRuleType
	 */
	public String getInputMappingRuleType() {
		return InputMappingRuleType;
	}
	/**
	 * @return the inputMapId
	 */
	public String getInputMapId() {
		return InputMapId;
	}
	/**
	 * @return the inputClassNm
	 */
	public String getInputClassNm() {
		return InputClassNm;
	}
	/**
	 * @param outputMappingRuleType the outputMappingRuleType to set
	 */
	public void setOutputMappingRuleType(String outputMappingRuleType) {
		OutputMappingRuleType = outputMappingRuleType;
	}
	/**
	 * @param outputMapId the outputMapId to set
	 */
	public void setOutputMapId(String outputMapId) {
		OutputMapId = outputMapId;
	}
	/**
	 * @param outputClassNm the outputClassNm to set
	 */
	public void setOutputClassNm(String outputClassNm) {
		OutputClassNm = outputClassNm;
	}
	/**
	 * @param inputMappingRuleType the inputMappingRuleType to set
	 */
	public void setInputMappingRuleType(String inputMappingRuleType) {
		InputMappingRuleType = inputMappingRuleType;
	}
	/**
	 * @param inputMapId the inputMapId to set
	 */
	public void setInputMapId(String inputMapId) {
		InputMapId = inputMapId;
	}
	/**
	 * @param inputClassNm the inputClassNm to set
	 */
	public void setInputClassNm(String inputClassNm) {
		InputClassNm = inputClassNm;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultInterfaceMapping [trxCd=");
		builder.append(trxCd);
		builder.append(", chlTypeCd=");
		builder.append(chlTypeCd);
		builder.append(", OutputMappingRuleType=");
		builder.append(OutputMappingRuleType);
		builder.append(", OutputMapId=");
		builder.append(OutputMapId);
		builder.append(", OutputClassNm=");
		builder.append(OutputClassNm);
		builder.append(", InputMappingRuleType=");
		builder.append(InputMappingRuleType);
		builder.append(", InputMapId=");
		builder.append(InputMapId);
		builder.append(", InputClassNm=");
		builder.append(InputClassNm);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * Private, so loadInterfaceMappings is the only place that creates instances.
	 */
	private DefaultInterfaceMapping() {
	}
	/**
	 * 인터페이스 맵핑 정보를 로딩한다.
	 * @param datasource
	 * @param domainId
	 * @param trxCd
	 * @return
	 */
	public static List<DefaultInterfaceMapping> loadInterfaceMappings(DataSource datasource, String domainId, String trxCd) {
		// All three arguments are checked before any connection is opened, so a missing
		// datasource, domain id or transaction code is rejected without a database round trip.
		Assert.notNull(datasource, "datasource can not be null.");
		Assert.hasText(domainId, "domainId can not be null or empty.");
		Assert.hasText(trxCd, "trxCd can not be null or empty.");

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The list is created before the query, so a domain and transaction code with no mapping
		// rows yields an empty list, never null.
		List<DefaultInterfaceMapping> interfaceMappings = new ArrayList<>();
		try {
			con = datasource.getConnection();
			pstmt = con.prepareStatement(LOAD_INF_MAPPING_SQL);
			pstmt.setString(1, domainId);
			pstmt.setString(2, trxCd);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				// Columns are read by 1-based position with post-increment, so the setter order
				// must follow the SELECT column order exactly. For example, i reaches 4 for the
				// output rule type after DOMAIN_ID, TRX_CD and CHL_TYPE_CD.
				int i = 1;
				DefaultInterfaceMapping mapping = new DefaultInterfaceMapping();
				mapping.setDomainId(rset.getString(i++));
				mapping.setTrxCd(rset.getString(i++));
				mapping.setChlTypeCd(rset.getString(i++));
				mapping.setOutputMappingRuleType(rset.getString(i++));
				mapping.setOutputMapId(rset.getString(i++));
				mapping.setOutputClassNm(rset.getString(i++));
				mapping.setInputMappingRuleType(rset.getString(i++));
				mapping.setInputMapId(rset.getString(i++));
				mapping.setInputClassNm(rset.getString(i++));
				interfaceMappings.add(mapping);
			}

		} catch (Throwable th) {
			String errMsg = String.format("load interface mapping parameters for (domainId [%s], trxCd [%s])is failed.",
					domainId, trxCd);
			logger.warn("Error Message : {}.", errMsg, th);
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			// Result set, statement and connection are closed in reverse order of opening. Close
			// errors are ignored, so they cannot replace the returned list or the exception thrown
			// above.
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		return interfaceMappings;
	}

	/**
	 * Each CASE expression replaces a null rule type with 'A' and keeps any other value. There is
	 * no ORDER BY, so the order of the returned list is whatever order the database delivers the
	 * rows in.
	 */
	private static final String LOAD_INF_MAPPING_SQL =
			" SELECT DOMAIN_ID, TRX_CD, CHL_TYPE_CD"+
			"  , CASE WHEN OUTPUT_MAPPING_RULE_TYPE IS NULL THEN 'A' ELSE OUTPUT_MAPPING_RULE_TYPE END AS OUTPUT_MAPPING_RULE_TYPE"+
			"  , OUTPUT_MAP_ID, OUTPUT_CLASS_NM"+
			"  , CASE WHEN INPUT_MAPPING_RULE_TYPE IS NULL THEN 'A' ELSE INPUT_MAPPING_RULE_TYPE END AS INPUT_MAPPING_RULE_TYPE"+
			"  , INPUT_MAP_ID, INPUT_CLASS_NM"+
			"  FROM BXM_INF_MAPPING"+
			"  WHERE DOMAIN_ID = ? AND TRX_CD = ? ";

}
