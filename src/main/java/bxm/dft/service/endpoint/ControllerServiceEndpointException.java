package bxm.dft.service.endpoint;

/**
 * 컨트롤러 서비스 엔드포인트(DefaultControllerServiceEndpoint)가 응답을 만들지 못했을 때 호출자에게 던지는 예외.
 */
public class ControllerServiceEndpointException extends Exception {

	private static final long serialVersionUID = 2861047735209154620L;

	public ControllerServiceEndpointException(String message, Throwable cause) {
		super(message, cause);
	}
}
