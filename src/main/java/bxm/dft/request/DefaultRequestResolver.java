package bxm.dft.request;

import bxm.container.ApplicationContainer;
import bxm.request.JsonMessageResolver;
import bxm.request.RequestResolver;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request Data Resolver - JSON, XML, Serialized Object, Fixed Length Data 지원
 *
 *
 * @see bxm.request.RequestResolver
 * @see bxm.request.JsonMessageResolver
 */
public class DefaultRequestResolver implements RequestResolver, JsonMessageResolver {

    private Logger logger = LoggerFactory.getLogger(DefaultRequestResolver.class);

    /**
     * Fixed Length Data Resolver
     */
    private RequestResolver fixedLengthDataRequestResolver = new DefaultFixedLengthDataRequestResolver();

    /**
     * Serialized Object Resolver
     */
    private RequestResolver serializedDataRequestResolver = new DefaultSerializedRequestResolver();

    /**
     * XML Data Resolver
     */
    private RequestResolver xmlDataRequestResolver = new DefaultXmlRequestResolver();

    /**
     * JSON Data Resolver
     */
    private JsonMessageResolver jsonDataRequestResolver = new DefaultJsonResolver();

    /**
     * resolveFldRequest
     *
     * @param headerClass ContextHeader.class
     * @param inStream InputStream
     * @param charSet 요청 전문 문자셋
     * @param container ApplicationContainer
     * @param remoteAddr 접속 주소
     * @return ResolvedRequest
     * @throws Exception Exception
     */
    @Override
    public ResolvedRequest resolveFldRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
        // Each format goes to its own resolver, created once per instance. This class does no
        // parsing itself; it only picks the delegate by method.
        return this.fixedLengthDataRequestResolver.resolveFldRequest(headerClass, inStream, charSet, container, remoteAddr);
    }

    /**
     * Unlike the fixed-length and XML paths, serialized objects take no character set.
     */
    @Override
    public ResolvedRequest resolveSerializedObjectRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
        return this.serializedDataRequestResolver.resolveSerializedObjectRequest(headerClass, inStream, container, remoteAddr);
    }

    /**
     * @param headerClass ContextHeader.class
     * @param inStream InputStream
     * @param charSet 전문 문자셋 설정
     * @param container ApplicationContainer
     * @param remoteAddr 전송 주소
     * @return ResolvedRequest
     * @throws Exception
     */
    @Override
    public ResolvedRequest resolveXmlRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
        return this.xmlDataRequestResolver.resolveXmlRequest(headerClass, inStream, charSet, container, remoteAddr);
    }

    /**
     * JSON Message Request Resolver - resolveJsonRequest
     *
     * @param headerClass ContextHeader.class
     * @param inStream InputStream
     * @param container 컨테이너 객체 참조
     * @param remoteAddr 전송 Address
     * @return ResolvedRequest
     * @throws Exception
     */
    @Override
    public ResolvedRequest resolveJsonRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
        // Only the request side of JSON is delegated. The response side is not passed on to this
        // resolver.
        return this.jsonDataRequestResolver.resolveJsonRequest(headerClass, inStream, container, remoteAddr);
    }


    /**
     * JSON Response Resolver
     *
     * @param request Resolved Request
     * @param response Resolved Response
     * @param outStream Output
     * @throws Exception
     */
    @Override
    public void resolveJsonResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream) throws Exception {
        // Every call throws UnsupportedOperationException, so JSON output has to be written by
        // some other JsonMessageResolver.
        throw new UnsupportedOperationException("Not supported by current resolver");
    }
}
