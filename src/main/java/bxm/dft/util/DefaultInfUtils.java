/*
 * Sends an OMM request to a remote service over HTTP and returns the unmarshalled OMM response.
 * The two entry points that take an InterfaceCfg need the current thread's system header and
 * application. They reuse the OMM_FLD marshaller cached on the application, or create and cache
 * it, and build an outbound header copy. They then call the URL overload or the executor overload.
 * The URL overload wraps a one-off executor around the executor overload, which does the wire
 * work: it writes the header, body and terminal bytes, reads back a header and body, and turns a
 * missing header, a non-OK return code or any I/O failure into RemoteBusinessException.
 * executeInterfaceEai builds no request.
 */
package bxm.dft.util;

import bxm.app.Application;
import bxm.common.util.StreamUtils;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.container.ApplicationContextTrace;
import bxm.container.RemoteBusinessException;
import bxm.container.RemoteRequestHandler;
import bxm.container.RemoteResponseHandler;
import bxm.container.RemoteServiceHttpPooledExecutor;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.context.DefaultApplicationContext;
import bxm.dft.context.DefaultMessage;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.defs.MessageDefinitions;
import bxm.dft.inf.DefaultEisExecutionException;
import bxm.dft.inf.DefaultNotSupportedEISException;
import bxm.dft.inf.InterfaceCfg;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.EndpointResult;
import bxm.request.RemoteServiceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultInfUtils
 * 
 *
 */
public abstract class DefaultInfUtils {
	/** 로거 */	
    private static Logger logger = LoggerFactory.getLogger(DefaultInfUtils.class);
    
	/**
	 * 원격서비스 호출
	 * @param serviceUrl 원격서비스 URL
	 * @param requestData 요청정보 
	 * @param cfg 연동부 정보
	 * @param requiredType 응답정보 클래스
	 * @param encoding 인코딩 
	 * @return 응답정보
	 * @throws RemoteBusinessException 
	 */
	public static<R extends IOmmObject,S extends IOmmObject> S executeRemoteService(
			URL serviceUrl, R requestData, InterfaceCfg cfg,
			Class<S> requiredType, String encoding) throws RemoteBusinessException {
		
		// The outbound header is copied from this one, so a call made outside a request context
		// fails here before any network work.
		DefaultSystemHeader currentHeader = (DefaultSystemHeader) DefaultApplicationContext.getCurrentSystemHeader();
		if (currentHeader == null) {
			throw new IllegalStateException("current system header not found.");
		}
		
		Application currentApplication = ApplicationContextTrace.getCurrentApplication();
		if (currentApplication == null) {
			throw new IllegalStateException("current Application not found.");
		}

		IBxmMarshaller marshaller = null;
		// Creating the marshaller once and storing it on the application lets later calls, through
		// either entry point, reuse it.
		if ((marshaller = currentApplication.getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD)) == null) {
			marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
			currentApplication.setMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD, marshaller);
		}
		
		// A copy is sent, so the caller's own header is never changed by the GUID, timestamp,
		// length or trx code set for the remote call.
		DefaultSystemHeader sheader = createInfSysHeader(currentHeader, cfg);
		
		return executeRemoteService(serviceUrl, marshaller, sheader, requestData, requiredType, encoding);
	}
	
	/**
	 * 원격서비스 호출
	 * 
	 * @param executor HTTP 풀링 EndPoint Executor
	 * @param requestData 요청정보 
	 * @param cfg 연동부 정보
	 * @param requiredType 응답정보 클래스
	 * @param encoding 인코딩 
	 * @return 응답정보
	 * @throws RemoteBusinessException 
	 */
	public static<H,R extends IOmmObject,S extends IOmmObject> S executeRemoteService(
			RemoteServiceHttpPooledExecutor<H> executor, R requestData, InterfaceCfg cfg, Class<S> requiredType, String encoding) throws RemoteBusinessException {
		
		DefaultSystemHeader currentHeader = (DefaultSystemHeader) DefaultApplicationContext.getCurrentSystemHeader();
		if (currentHeader == null) {
			throw new IllegalStateException("current system header not found.");
		}
		
		Application currentApplication = ApplicationContextTrace.getCurrentApplication();
		if (currentApplication == null) {
			throw new IllegalStateException("current Application not found.");
		}

		IBxmMarshaller marshaller = null;
		if ((marshaller = currentApplication.getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD)) == null) {
			marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
			currentApplication.setMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD, marshaller);
		}
		
		DefaultSystemHeader sheader = createInfSysHeader(currentHeader, cfg);
		
		return executeRemoteService(executor, marshaller, sheader, requestData, requiredType, encoding);						
	}
	
	/**
	 * 원격서비스 호출 
	 * @param serviceUrl 원격서비스 URL
	 * @param marshaller 마슐러 
	 * @param header 메세지 헤더
	 * @param requestData 요청정보 
	 * @param requiredType 응답정보 클래스
	 * @param encoding 인코딩 
	 * @return 응답정보
	 * @throws RemoteBusinessException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <R extends IOmmObject, S extends IOmmObject> S executeRemoteService(
			URL serviceUrl, final IBxmMarshaller marshaller, final DefaultSystemHeader header, final R requestData, final Class<S> requiredType, final String encoding)
			throws RemoteBusinessException {
		
		// One executor is built for each call and shut down in finally, so its pooled connections
		// are released even when the call throws.
		RemoteServiceHttpPooledExecutor<DefaultSystemHeader> executor = new RemoteServiceHttpPooledExecutor(serviceUrl, marshaller, 0);
		try {
			return executeRemoteService(executor, marshaller, header, requestData, requiredType, encoding);
		} finally {
			if (executor != null) {
				executor.shutdown();
			}
		}
	}
	
	/**
	 * 원격서비스 호출
	 * 
	 * @param executor HTTP 풀링 EndPoint Executor
	 * @param marshaller 마슐러 
	 * @param header 메세지 헤더
	 * @param requestData 요청정보 
	 * @param requiredType 응답정보 클래스
	 * @param encoding 인코딩 
	 * @return 응답정보
	 * @throws RemoteBusinessException
	 */
	public static <H,R extends IOmmObject, S extends IOmmObject> S executeRemoteService(
			RemoteServiceHttpPooledExecutor<H> executor, final IBxmMarshaller marshaller, final DefaultSystemHeader header, final R requestData, final Class<S> requiredType, final String encoding)
			throws RemoteBusinessException {
		
		try {
			// Shared with the anonymous handlers: they record the response header, item and any
			// failure here, and the checks after execute read them.
			final RemoteServiceResponse<S> response = new RemoteServiceResponse<S>();
			executor.execute(
					new RemoteRequestHandler() {
						@Override
						public void writeTo(OutputStream outStream) throws IOException {
							ByteArrayOutputStream bout = null;
							try {
								bout = new ByteArrayOutputStream();
								bout.reset();
								// The body is marshalled into a buffer first because its byte
								// count must be known before the header, which carries the total
								// length, is written.
								marshaller.marshal(requestData, bout, encoding);
								byte[] reqDatab = bout.toByteArray();
								// Predicted header length minus the length field, plus body bytes,
								// plus terminal bytes; for example, with a predicted header of
								// 300, a length field of 8, a 100-byte body and 2 terminal bytes,
								// msgLen is 300 - 8 + 100 + 2 = 394.
								long msgLen = header.predictMessageLength() - MessageDefinitions.SYSTEM_HEADER_MSGLEN_LENGTH + reqDatab.length + MessageDefinitions.TERMINAL_BYTES.length;
								
								header.setMsgLen(msgLen);
								marshaller.marshal(header, outStream, encoding);
								// An empty body writes nothing, so the terminal bytes follow the
								// header directly.
								if (reqDatab.length > 0) {
									outStream.write(reqDatab);
								}
								outStream.write(MessageDefinitions.TERMINAL_BYTES);
								outStream.flush();
							} catch (Exception e) {
								// Wrapped so any marshalling failure fits writeTo's IOException
								// signature.
								throw new IOException(e);
							} finally {
								if (bout != null) {
									try {bout.close();} catch (Exception e) {}
								}
							}
						}
					}, 
					new RemoteResponseHandler<S>() {
						@Override
						public S handleResponse(HttpResponse resposne) throws ClientProtocolException, IOException {
							
							HttpEntity resEntity = resposne.getEntity();
							// With no entity the response header stays null, so the return-code
							// check below fails with "can not resolve response header."
							if (resEntity == null) {
								return null;
							}
							try {
								return receiveFrom(resEntity.getContent());
							} finally {
								// Consuming the entity even when parsing fails lets the pooled
								// HTTP connection be reused.
								EntityUtils.consume(resEntity);
							}
						}
						
						/** {@inheritDoc} */
						@Override
						public S receiveFrom(InputStream inStream) throws IOException {
							try {
								// The whole reply is read into memory; unmarshalling the header
								// advances bais past it, leaving the body bytes for the loop
								// below.
								byte[] b = StreamUtils.getBytes(inStream);
								ByteArrayInputStream bais = new ByteArrayInputStream(b);
								
								// 응답 메세지헤더 처리 
								DefaultSystemHeader resHeader = marshaller.unmarshal(DefaultSystemHeader.class, bais, encoding);
								response.setResponseHeader(resHeader);
								
								//응답 메세지부 처리 
								
								ByteArrayOutputStream outputStream = null;
								try {
									outputStream = new ByteArrayOutputStream();
									byte[] readbuff = new byte[1024];
									int readlen = 0;
									int totallen = 0;
									// Copies every byte left after the header into outputStream,
									// and totallen counts them for the no-data check.
									while((readlen = bais.read(readbuff)) != -1){
										outputStream.write(readbuff, 0, readlen);
										totallen += readlen;
									}
									// When the body is exactly "ZZ" the response item stays null
									// and null is returned even though the header may be OK.
									if(isExistResponseData(outputStream, totallen)){
										S responseData = marshaller.unmarshal(requiredType, outputStream.toByteArray(), encoding);
										response.setResponseItem(responseData);
									}
								} finally {
									try {outputStream.close();} catch (Exception e ) {}
									StreamUtils.tryClose(bais);
								}

								
								//EOM바이트의 길이만큼 제거
								byte[] trailer = new byte[MessageDefinitions.TERMINAL_BYTES.length];
								bais.read(trailer);
							} catch (Exception e) {
								// Failures are stored rather than thrown so they come back out of
								// execute as the IOException raised just below.
								response.setThrowable(e);
							}
							return response.getResponseItem();
						}
					}
			);
			
			if (response.getThrowable() != null) {
				throw new IOException(response.getThrowable());
			}
			
			// The call succeeds only when a header was read and its return code equals RETURN_OK's
			// code string; anything else throws with the header's messages as text.
			if (response.getResponseHeader() == null || !EndpointResult.RETURN_OK.codeString().equals(response.getResponseHeader().getReturnCode())) {
				StringBuffer errMessage = new StringBuffer();
				if (response.getResponseHeader() != null) {
					DefaultSystemHeader rheader = (DefaultSystemHeader) response.getResponseHeader(); 
					StringWriter swriter = new StringWriter();
					PrintWriter writer = new PrintWriter(swriter, true);
					
					// Each message is printed on its own line; a null or empty list yields an
					// empty error text.
					List<DefaultMessage> msgs = rheader.getMsgs();
					if (msgs != null && msgs.size() > 0) {
						for (DefaultMessage msg : msgs) {
							writer.println(msg);
						}
					}
					errMessage.append(swriter.toString());
				} else {
					errMessage.append("can not resolve response header.");
				}
				throw new IOException(errMessage.toString());
			}
			
			return response.getResponseItem();
		} catch (IOException e) {
			// Every IOException from the executor, the handlers or the checks above becomes a
			// RemoteBusinessException with RETURN_PLATFORM_ERROR; runtime exceptions pass through
			// unwrapped.
			logger.error("remote business exception occurred.", e);
			throw new RemoteBusinessException(EndpointResult.RETURN_PLATFORM_ERROR,
					"remote service execution failed.",
					e);
		}
	}
	
	/**
	 * 연동부 메세지 헤더 생성
	 * 
	 * @param currentHeaderImpl 원본 메세지 헤더 
	 * @param cfg 연동부 정보
	 * @return 연동부 메세지 헤더
	 */
	private static DefaultSystemHeader createInfSysHeader(DefaultSystemHeader currentHeaderImpl, InterfaceCfg cfg) {
		
		// Only the presence of a system mode is checked here; its value does not go into the
		// header.
		String sysMode = DefaultSystemUtils.getSystemMode();
		if( ! StringUtils.hasText( sysMode )){
			throw new DefaultRuntimeException("BXME30000", " system-mode of bxm-bxmonline-instance.xml is null."); 
		}
		DefaultSystemUtils.getNodeNo(DefaultSystemUtils.getHostname());
		// The configured system ID is required because it becomes the header's system code.
		String sysId = DefaultConfig.get("bxm.dft.system.sys.id");
		if( ! StringUtils.hasText( sysId )){
			throw new DefaultRuntimeException("BXME30000", "bxm.dft.system.sys.id is null.");
		}
		
		// GUID, system code, request timestamp and trx code are always replaced; branch number,
		// terminal number and channel type change only when the config has text for them, and
		// otherwise keep the caller's values.
		DefaultSystemHeader systemHeader = currentHeaderImpl.copy();
		
		systemHeader.setGuid(DefaultGuidGenerator.generateInitialGuid());
		systemHeader.setSysCd(sysId);
		systemHeader.setMsgReqDttm(ThreadSafeSimpleDateFormat.simpleFormatCurrentTime(ThreadSafeSimpleDateFormat.Format.yyyyMMddHHmmssTT));
		systemHeader.setTrxCd(cfg.getTrxCd());
		
		if (StringUtils.hasText(cfg.getTrxBranchNo()))
			systemHeader.setTrxBranchNo(cfg.getTrxBranchNo());
		
		if(StringUtils.hasText(cfg.getTrxTerminalNo()))
			systemHeader.setTrxTerminalNo(cfg.getTrxTerminalNo());

		if(StringUtils.hasText(cfg.getChlType()))
			systemHeader.setChlType(cfg.getChlType());
		
		if (logger.isDebugEnabled()) {
			logger.debug("Send SystemHeader is created. [{}]", systemHeader);
		}
		
		return systemHeader;
	}
	
	/** 응답 메세지부가 "ZZ" 두 바이트뿐이면 응답 데이터가 없는 것으로 본다. */
	private static boolean isExistResponseData(ByteArrayOutputStream outputStream, int totallen){
		// A 2-byte body "ZZ" gives false; a body of "ZZZ" (length 3) or any other 2 bytes gives
		// true.
		return !(totallen == 2 && "ZZ".equals(new String(outputStream.toByteArray())));
	}
	
	
	/**
	 * EAI연동부 호출. 항상 null을 반환한다.
	 * @param	requestData	요청 정보Class Type
	 * @param	cfg			연동 설정 정보
	 * @param	requiredType 응답 정보Class Type
	 * @return	S	응답정보 Class Instance
	 * @throws DefaultEisExecutionException 
	 * @throws DefaultNotSupportedEISException 
	 */
	public static <T extends IOmmObject, S extends IOmmObject> S executeInterfaceEai(
			final T requestData, final InterfaceCfg cfg, Class<S> requiredType
					) throws 
					DefaultEisExecutionException, DefaultNotSupportedEISException {
		S sendVO = null;
		return sendVO;
	}
	
}
