/*
 * Contract for writing a health-check reply for a request to a stream.
 */
package bxm.dft.request;

import bxm.request.ResolvedRequest;

import java.io.OutputStream;

public interface HealthCheckResponseResolver {

	void resolveHealthCheckResponse(
			ResolvedRequest request,
			OutputStream outStream,
			String charSet
			)throws Exception;

}
