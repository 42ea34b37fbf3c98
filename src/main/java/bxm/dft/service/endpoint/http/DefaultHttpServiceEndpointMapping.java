/*
 * Servlet that buffers each HTTP request body in memory, picks the message type from the URI
 * suffix and hands the bytes and servlet objects to a GenericServiceEndpoint. init must complete
 * first: it reads the framework container from the servlet-context attribute "framework-instance",
 * applies the optional fld-encoding init parameter, builds the suffix patterns, initializes the
 * endpoint and installs the container's interceptor class on DefaultServiceExecutor. For FLD
 * messages service enforces the size limit, puts the guid and transaction code read from fixed
 * offsets into the logging MDC, and passes a copy of the raw bytes. The MDC is cleared after every
 * request.
 */
package bxm.dft.service.endpoint.http;

import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContainer;
import bxm.container.ServiceExecutorInterceptor;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.defs.MessageDefinitions;
import bxm.dft.service.DefaultServiceExecutor;
import bxm.request.EndpointMessageType;
import bxm.request.InvalidRequestMessageException;
import bxm.service.endpoint.EndpointLimitExceededException;
import bxm.service.endpoint.GenericServiceEndpoint;
import bxm.service.endpoint.ServiceEndpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHttpServiceEndpointMapping extends HttpServlet {

	private static final long serialVersionUID = 3421298328219273535L;
	private Logger logger = LoggerFactory.getLogger(DefaultHttpServiceEndpointMapping.class);

	private ApplicationContainer container;

	/**
	 * A non-blank fld-encoding init parameter overrides this default. The value decodes FLD header
	 * fields and is passed on as the endpoint encoding.
	 */
	private String fldEncoding = "UTF-8";
	private Map<EndpointMessageType, Pattern> suffixs;

	private ServiceEndpoint serviceEndpoint;
	private ServiceExecutorInterceptor serviceExecutorInterceptor;

	@Override
	public void init() throws ServletException {
		super.init();

		container = (ApplicationContainer)getServletContext().getAttribute("framework-instance");
		// A missing container is only logged here. The call on container when the interceptor is
		// loaded then throws, so init still ends in a ServletException.
		if(null == container) {
			getServletContext().log("framework instance preparation is failed.");
			logger.error("framework instance preparation is failed.");
		}

		String encodingParam = getServletConfig().getInitParameter("fld-encoding");
		if(StringUtils.hasText(encodingParam)) {
			fldEncoding = encodingParam;
		}

		try {


			// Each pattern matches only a URI ending in its suffix, case-sensitively; for example
			// "/svc/abc.json" maps to JSON, while "/svc/abc.JSON" matches none.
			suffixs = new HashMap<EndpointMessageType, Pattern>() {{
				put(EndpointMessageType.FLD, Pattern.compile("(.*)(\\.fld)$"));
				put(EndpointMessageType.BINARY, Pattern.compile("(.*)(\\.bin)$"));
				put(EndpointMessageType.JSON, Pattern.compile("(.*)(\\.json)$"));
				put(EndpointMessageType.SERIALIZED_OBJ, Pattern.compile("(.*)(\\.obj)$"));
				put(EndpointMessageType.XML, Pattern.compile("(.*)(\\.xml)$"));
			}};

			serviceEndpoint = new GenericServiceEndpoint();
			serviceEndpoint.init(container);

			// The class named by the container is loaded through the thread context class loader
			// and built with its no-arg constructor. It is set statically on
			// DefaultServiceExecutor, so every servlet instance shares it.
			serviceExecutorInterceptor = (ServiceExecutorInterceptor) Thread.currentThread().getContextClassLoader().loadClass(container.getServiceExecutorInterceptorClassName()).newInstance();
			DefaultServiceExecutor.setServiceExecutorInterceptor(serviceExecutorInterceptor);

		} catch(Throwable t) {
			getServletContext().log("HttpServiceEndpointMapping preparation is failed.", t);
			logger.error("HttpServiceEndpointMapping preparation is failed.", t);
			throw new ServletException("HttpServiceEndpointMapping preparation is failed.", t);
		}
	}

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	int LOGGABLE_BUFFER = 4096;

    	InputStream inStream = null;
        ByteArrayOutputStream bout = null;
        byte[] reqDatab = null;

    	try {

	        bout = new ByteArrayOutputStream();
	        byte[] inputBuffer = new byte[LOGGABLE_BUFFER];
	        int readCnt = -1;

	        bout = new ByteArrayOutputStream();
	        // The size is checked before each read, so the body can exceed
	        // MAX_REQUEST_MESSAGE_LENGTH by up to one 4096-byte buffer. With a limit L and a
	        // buffered size of exactly L, one more read still runs, giving at most L+4096 bytes.
	        // This lets the FLD check below detect oversize input without buffering the whole
	        // stream.
	        while(bout.size() <= MessageDefinitions.MAX_REQUEST_MESSAGE_LENGTH && (readCnt = request.getInputStream().read(inputBuffer)) != -1) {
	        	bout.write(inputBuffer, 0, readCnt);
	        }

	        bout.flush();
	        reqDatab = bout.toByteArray();

	        // From here the endpoint reads the buffered copy, not the servlet input stream.
	        inStream = new ByteArrayInputStream(reqDatab);
    	} finally {
    		if(bout != null) {
    			bout.close();
    		}
    	}

        request.getSession(true);

		try {
			logger.trace("using init-param config fld-encoding [{}].", fldEncoding);
			logger.trace("request content length [{}], requestURI [{}].", request.getContentLength(), request.getRequestURI());

			//messageType
			EndpointMessageType messageType = null;
			// The first entry whose pattern matches decides the type. The suffixes are mutually
			// exclusive, so HashMap iteration order does not change the result.
			for(Map.Entry<EndpointMessageType, Pattern> requestPattern : suffixs.entrySet()) {
				if(requestPattern.getValue().matcher(request.getRequestURI()).matches()) {
					messageType = requestPattern.getKey();
					break;
				}
			}

			if(messageType == null) {
				throw new InvalidRequestMessageException("invalid request url");
			}

			// This check applies only to FLD messages. getContentLength returns -1 when the length
			// is unknown, so in that case only the buffered byte count can trip it.
			if(messageType == EndpointMessageType.FLD && (request.getContentLength() > MessageDefinitions.MAX_REQUEST_MESSAGE_LENGTH || reqDatab.length > MessageDefinitions.MAX_REQUEST_MESSAGE_LENGTH)) {
				throw new EndpointLimitExceededException("endpoint input stream is over the limit", MessageDefinitions.MAX_REQUEST_MESSAGE_LENGTH);
			}



			LogUtils.putPidAtMDC(DefaultSystemUtils.getPid());
			String guid = null;
			String trxCd = null;
			// A body shorter than offset 48 plus LEN_TRX_CD makes System.arraycopy throw
			// IndexOutOfBoundsException, which the catch below rethrows unchanged as a
			// RuntimeException.
			if (EndpointMessageType.FLD == messageType) {
				// guid: 40 bytes at offset 8, trxCd: 12 bytes at offset 48
				byte[] guidb = new byte[MessageDefinitions.LEN_GUID];
				byte[] trxCdb = new byte[MessageDefinitions.LEN_TRX_CD];

				System.arraycopy(reqDatab, 8, guidb, 0, MessageDefinitions.LEN_GUID);
				System.arraycopy(reqDatab, 48, trxCdb, 0, MessageDefinitions.LEN_TRX_CD);

				guid = new String(guidb, fldEncoding);
				trxCd = new String(trxCdb, fldEncoding);
				LogUtils.putGuidAtMDC(guid);
				LogUtils.putTrxCdAtMDC(trxCd);

				logger.trace("guid [{}], trxCd [{}]", guid, trxCd);
			}

			ServiceEndpoint.ServiceEndpointParameter sep = new ServiceEndpoint.ServiceEndpointParameter();
			sep.setInStream(inStream);
			sep.setOutStream(response.getOutputStream());
			sep.setMessageType(messageType);
			sep.setEncoding(fldEncoding);
			sep.setRemoteAddr(request.getRemoteAddr());
			sep.setLocale(request.getLocale());
			sep.setLimit(MessageDefinitions.MAX_REQUEST_MESSAGE_LENGTH);
			sep.setHttpServletRequest(request);
			sep.setHttpServletResponse(response);

			if(EndpointMessageType.FLD == messageType) {
				// The endpoint gets this byte-array copy alongside the stream over the original
				// buffer.
				int inputMsgSize = reqDatab.length;
				byte[] inputMsgb = new byte[inputMsgSize];
				System.arraycopy(reqDatab, 0, inputMsgb, 0, reqDatab.length);
				logger.trace("input size [{}],input byte[] : [{}]", inputMsgSize , new String(inputMsgb, fldEncoding));
				sep.setInByteArray(inputMsgb);
			}

			serviceEndpoint.doService(sep);
		} catch (Throwable th) {
			logger.error("HttpServiceEndpointMapping Request processing is failed.", th);
			if(th instanceof ServletException) {
				throw (ServletException) th;
			}

			if(th instanceof IOException) {
				throw (IOException) th;
			}

			if(th instanceof RuntimeException) {
				throw (RuntimeException) th;
			}

			if(th instanceof Error) {
				throw (Error) th;
			}

			throw new UndeclaredThrowableException(th);
		} finally {
			LogUtils.clearMDC();
		}
    }
}
