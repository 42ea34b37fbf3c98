/*
 * Writes a fixed-length response as the system header, then the body, then the terminal bytes. The
 * body is marshalled into a byte buffer before the header is written, because the header's message
 * length must include the body's length. The control parameters stored in the header's data
 * container by the request resolver decide whether the service output is first converted through
 * an interface mapping. Health-check replies carry only a header with result code "0" and the
 * terminal bytes.
 */
package bxm.dft.request;

import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.defs.MessageDefinitions;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.EndpointResult;
import bxm.request.FixedLengthResponseData;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 고정길이 전문 응답 해석기
 *
 */
public class DefaultFixedLengthDataResponseResolver implements ResponseResolver, HealthCheckResponseResolver {
	// logger
	private static Logger logger = LoggerFactory.getLogger(DefaultFixedLengthDataResponseResolver.class);

	/**
	 * Used only for the system header; the body uses the application's cached marshaller.
	 */
	private IBxmMarshaller hmarshaller;

	private ThreadSafeDecimalFormat dLenForm = new ThreadSafeDecimalFormat("00000000");
	
	public DefaultFixedLengthDataResponseResolver() {
		super();
		hmarshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
	}

	@Override
	public void resolveFldResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String encoding) throws Exception {
		// The header comes from the response, not the request.
		DefaultSystemHeader sheader = (DefaultSystemHeader) response.header;
		ByteArrayOutputStream bout = null;
		IBxmMarshaller marshaller = null;
		DefaultControlParametersImpl controlParams = null;
		Class<?> outputTypeClass = null;

		// These are the parameters that the request resolver stored under BXM_SVC_PARAM.
		controlParams = (DefaultControlParametersImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		
		try {
			bout = new ByteArrayOutputStream();
			/*---------------------------
			 * Marshaller 참조
			 ---------------------------*/
			
			if (request != null && request.application != null) {
				// A marshaller is obtained only when the request resolved an application. Without
				// one, the marshaller stays null and the body is left empty.
				if ((marshaller = request.application.getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD)) == null) {
					marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
					request.application.setMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD, marshaller);
				}
			}

			/*---------------------------
			 * 전문 마샬링
			 ---------------------------*/
			byte[] resDatab = new byte[0];
			// A body is produced only for a RETURN_OK result with non-null data and an available
			// marshaller. In every other case, resDatab stays zero-length and only the header and
			// terminal bytes go out.
			if (EndpointResult.RETURN_OK == response.getEndpointResult() && response.responseData != null && marshaller != null) {

				//====================
				//==== Interface Mapping 처리 [START] ====
				//====================

				if (controlParams.getInterfaceMappings().size() > 0 && InterfaceMappingUtils.existInterfaceMapping(sheader.getChlType(), controlParams.getInterfaceMappings())) {

					// Converts the service's output object into the interface object for this
					// channel before marshalling.
					IOmmObject infObject = InterfaceMappingUtils.mapOutputObjectService2Interface(sheader, request.application, (IOmmObject) response.responseData, controlParams);

					logger.debug("response data after mapOutputObjectService2Interface() : {}", infObject);
					marshaller.marshal(infObject, bout, encoding);

				} else {
					if (response.responseData instanceof FixedLengthResponseData) {
						// Data that is already a fixed-length message is copied byte for byte,
						// without marshalling.
						bout.write(((FixedLengthResponseData) response.responseData).getResponseMessage());
					}else {
						marshaller.marshal(response.responseData, bout, encoding);
					}
				}

				//====================
				//==== Interface Mapping 처리 [END] ====
				//====================

				resDatab = bout.toByteArray();
			}

			/*---------------------------
			 * 전문 길이 설정
			 ---------------------------*/

			long msgLen = sheader.predictMessageLength() - MessageDefinitions.SYSTEM_HEADER_MSGLEN_LENGTH + resDatab.length + MessageDefinitions.TERMINAL_BYTES.length;
			
			// The length covers the header minus its own length field, plus the body and the
			// terminal bytes. For example, a predicted header of 300 bytes, a length field of 8, a
			// 120-byte body and 2 terminal bytes give 300 - 8 + 120 + 2 = 414.
			sheader.setMsgLen(msgLen);

			/*---------------------------
			 * 전문 Write
			 ---------------------------*/
			hmarshaller.marshal(sheader, outStream, encoding);
			
			// Logged after the header has been written, so the length shown is the final one.
			logger.debug("response system header [{}].", sheader);
			logger.debug("response system header : is set msg cnt [{}]/[{}].", sheader.getMsgCnt(), sheader.getMsgs().size());
			
			// An empty body writes nothing, so the terminal bytes follow the header directly.
			if (resDatab.length > 0) {
				outStream.write(resDatab);
			}

			// TERMINAL FLAG Write
			outStream.write(MessageDefinitions.TERMINAL_BYTES);
			
			// The output stream is flushed but not closed; the caller keeps ownership of it.
			outStream.flush();

		} finally {
			// Only the local buffer is closed here, and any error from closing it is ignored.
			if (bout != null) {
				try { bout.close(); } catch(Exception ignoreEx) {};
			}
		}
	}

	/**
	 * Header field properties are accepted and ignored.
	 */
	@Override
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
	}

	/**
	 * XML 방식의 응답 해석 메서드로 현재 구현체에서는 지원하지 않음.
	 *
	 * @throws Exception unsuppoted 현재 구현체에서는 지원하지 않음.
	 */
	@Override
	public void resolveXmlResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String encoding) throws Exception {
		// XML responses always fail.
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	/**
	 * Serialized Object 방식의 응답 해석 메서드로 현재 구현체에서는 지원하지 않음.
	 *
	 *
	 * @throws Exception unsuppoted 현재 구현체에서는 지원하지 않음.
	 */
	@Override
	public void resolveSerializedObjectResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream) throws Exception {
		// Serialized-object responses always fail.
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	/**
	 * 헬스 체크 서비스에 대한 응답 해석
	 *
	 */
	@Override
	public void resolveHealthCheckResponse(ResolvedRequest request, OutputStream outStream, String encoding) throws Exception {

		// The request header object is reused as the response header and changed in place.
		DefaultSystemHeader resHeader = (DefaultSystemHeader) request.header;
		
		ByteArrayOutputStream bout = null;
		try {
			
			/*---------------------------
			 * 응답 DataArea 설정
			 ---------------------------*/
			resHeader.setResCd("0");
			// Stamps the response time in the yyyyMMddHHmmssTT format.
			resHeader.setMsgResDttm(ThreadSafeSimpleDateFormat.simpleFormatCurrentTime(ThreadSafeSimpleDateFormat.Format.yyyyMMddHHmmssTT));

			/*---------------------------
			 * 전문 길이 설정
			 ---------------------------*/
			
			long msgLen = resHeader.predictMessageLength() - MessageDefinitions.SYSTEM_HEADER_MSGLEN_LENGTH + MessageDefinitions.TERMINAL_BYTES.length;
			
			// The same length rule as a normal response, with a body length of zero.
			resHeader.setMsgLen(msgLen);
			
			// The header is written first, then the terminal bytes, with nothing in between.
			hmarshaller.marshal(resHeader, outStream, encoding);
			
			outStream.write(MessageDefinitions.TERMINAL_BYTES);
			outStream.flush();
			
		} finally {
			if (bout != null) {
				try { bout.close(); } catch(Exception ignoreEx) {};
			}
		}
	}
}
