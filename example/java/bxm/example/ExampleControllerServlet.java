/*
 * Exposes the controller service endpoint over HTTP POST. The JSON body is read into a Map, and a
 * DefaultSystemHeader is built from the request path and the chlType query parameter.
 * DefaultControllerServiceEndpoint.doService runs with them, and its result, or an error map on
 * failure, is written back as UTF-8 JSON.
 */
package bxm.example;

import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.service.endpoint.ControllerServiceEndpointException;
import bxm.dft.service.endpoint.DefaultControllerServiceEndpoint;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 애플리케이션의 웹 컨트롤러 예: /controller/&lt;거래코드&gt;?chlType=&lt;채널유형&gt; 으로 받은 JSON 객체를
 * DefaultControllerServiceEndpoint.doService(header, Map) 로 실행하고 출력 Map 을 JSON 으로 쓴다.
 * 엔드포인트가 실패하면 예외 메시지를 HTTP 500 으로 쓴다.
 */
public class ExampleControllerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger logger = LoggerFactory.getLogger(ExampleControllerServlet.class);

	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A body that cannot be parsed makes readValue throw an IOException, which leaves doPost
		// before any header is built or the endpoint is called.
		Map<String, Object> input = mapper.readValue(request.getInputStream(), Map.class);
		DefaultSystemHeader header = new DefaultSystemHeader();
		// Path info such as "/SSMP1001A00100" becomes the code "SSMP1001A00100" once the leading
		// slash is dropped. A request to the bare servlet path has null path info and gets an
		// empty code.
		header.setTrxCd(request.getPathInfo() == null ? "" : request.getPathInfo().substring(1));
		// A missing chlType query parameter is stored as null.
		header.set("chlType", request.getParameter("chlType"));
		Object reply;
		try {
			reply = DefaultControllerServiceEndpoint.doService(header, input);
		} catch (ControllerServiceEndpointException e) {
			// Only ControllerServiceEndpointException is caught here; any other exception from
			// doService propagates to the servlet container.
			logger.error("controller service is failed.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// The error body is a one-entry map whose value is Throwable.toString, that is, the
			// exception class name followed by its message.
			reply = Collections.singletonMap("error", e.toString());
		}
		// The content type is set before writeValue starts writing to the output stream.
		response.setContentType("application/json;charset=UTF-8");
		mapper.writeValue(response.getOutputStream(), reply);
	}
}
