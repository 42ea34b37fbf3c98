/*
 * Writes the response as Java serialization on one ObjectOutputStream: the response header first,
 * then at most one body object. A module-tester call writes the "result" entry of the response
 * data, unless it equals the void sentinel, in which case only the header is sent. For any other
 * request the body is written only when response data exists, and it is first converted to the
 * channel's interface shape when the control parameters define a mapping for the header's channel
 * type. Those control parameters are the ones the request resolver stored in the header's data
 * container.
 */
package bxm.dft.request;

import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.omm.root.IOmmObject;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSerializedResponseResolver
	implements ResponseResolver {

	private Logger logger = LoggerFactory.getLogger(DefaultSerializedResponseResolver.class);

	/**
	 * Marks a tester call whose method returned nothing; a response carrying it ends after the
	 * header, with no second object.
	 */
	private final String MODULE_TEST_RETURN_NULL = "$$__void__$$";
	
	@Override
	public void resolveSerializedObjectResponse(
			ResolvedRequest request, 
			ResolvedResponse response,
			OutputStream outStream) 
			throws Exception {
		
		DefaultControlParametersImpl controlParams = null;
		ObjectOutputStream oout = null;
		
		DefaultSystemHeader sheader = (DefaultSystemHeader)request.header;
		
		// The parameters come from the data container entry stored by the request resolver, so
		// this runs only after that resolver has filled it.
		controlParams = (DefaultControlParametersImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		
		try {
			oout = new ObjectOutputStream(outStream);
			
			// The header is always written and flushed first, so the reader must read the header
			// before any body.
			oout.writeObject(response.header);	
			oout.flush();
			
			
			if (isUseModuleTester(sheader)) 
			{
				/* module tester dummy request response */
				Object result = ((IOmmObject)response.responseData).get("result");
				
				/* dummy response method return null */
				if (result.equals(MODULE_TEST_RETURN_NULL)) 
					return;				
				
				// reset clears the stream's record of objects already written, so anything shared
				// with the header is written again in full instead of as a back-reference.
				oout.reset();		
				oout.writeObject(result);			
				oout.flush();
			}
			else
			{
				// With null response data, the client receives the header alone.
				if (response.responseData != null)
				{
					oout.reset();
					// The size check skips the mapping lookup when no mappings are configured;
					// otherwise the channel type decides whether the body is converted.
					if(controlParams.getInterfaceMappings().size() > 0 
							&& InterfaceMappingUtils.existInterfaceMapping(sheader.getChlType(), controlParams.getInterfaceMappings()))
					{						
						IOmmObject infObject = 
								InterfaceMappingUtils.mapOutputObjectService2Interface(sheader, 
																														request.application, 
																														(IOmmObject)response.responseData, 
																														controlParams);
						
						logger.debug("response data after mapOutputObjectService2Interface() : {}", infObject);						
						 oout.writeObject(infObject);
					}
					else
					{
						oout.writeObject(response.responseData);
					}
					oout.flush();
				}
			}
			
			
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Serialized objects need no field layout, so the properties are ignored.
	 */
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
	}
	
	@Override
	public void resolveFldResponse(
			ResolvedRequest request, 
			ResolvedResponse response, 
			OutputStream outStream, 
			String charSet) 
			throws Exception {
		
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	@Override
	public void resolveXmlResponse(
			ResolvedRequest request, 
			ResolvedResponse response, 
			OutputStream outStream, String charSet)
			throws Exception {
		
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	/* module tester 호출 여부 판단 */
	private boolean isUseModuleTester(DefaultSystemHeader header)
	{
		String beanFullName 		= header.getBeanFullName();
		String beanMethodName 	= header.getBeanMethodName();
		String trxCd = header.getTransactionCode();
		
		// The rule matches isUseModuleTester in DefaultSerializedRequestResolver, so a tester
		// request gets a tester-shaped response.
		if (beanFullName != null && beanMethodName != null && trxCd.equals("TRXDUMMY00")) 
			return true;
		else
			return false;
	}
}
