/*
 * Converts between message strings and IOmmObject instances in two layouts: delimiter-separated,
 * where the caller passes the separator character, and fixed-length, with no separator. Each
 * method gets a marshaller of the matching kind from BxmMarshallerFactory and moves the bytes
 * through an in-memory stream. It hands that stream to StreamUtils.tryClose in finally and
 * rethrows any failure as DefaultRuntimeException with code BXME30000. Strings become bytes, and
 * bytes become strings, in the platform default charset, so the producing and consuming sides must
 * share that default.
 */
package bxm.dft.util;

import bxm.common.util.StreamUtils;
import bxm.dft.app.DefaultRuntimeException;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.IBxmMarshaller.DelimiterProperties;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.marshaller.factory.BxmMarshallerFactory.Marshaller;
import bxm.omm.root.IOmmObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 업무데이터오브젝트 메시지 유틸 클래스
 *
 */
public class DefaultOmmUtils {
    // 구분자 메시지를 업무데이터 오브젝트로
    public static <T extends IOmmObject> T msgToOmm(Class<T> clazz, String message, char delimeter) {
        T result = null;

        // A marshaller is requested on every call, and the delimiter is set on it before
        // unmarshalling; the fixed-length methods below never set this property.
        IBxmMarshaller marshaller = BxmMarshallerFactory.newInstance().getMarshaller(Marshaller.OMM_DELIMITER);
        ByteArrayInputStream bIn = null;
        try {
            marshaller.setProperty(DelimiterProperties.DELIMITER, delimeter);
            // A null message throws NullPointerException here, inside the try, so it reaches the
            // caller wrapped as DefaultRuntimeException while bIn is still null.
            bIn = new ByteArrayInputStream(message.getBytes());
            result = marshaller.unmarshal(clazz, bIn);
        } catch(Exception e) {
            // Every failure, checked or not, becomes the same unchecked exception; when the cause
            // has a null message the text reads "Unmarshal Error!! - [null]".
            String errMsg = String.format("Unmarshal Error!! - [%s]", e.getMessage());
            throw new DefaultRuntimeException("BXME30000", errMsg, e);
        } finally {
            StreamUtils.tryClose(bIn);
        }

        return result;
    }

    // 업무데이터 오브젝트를 구분자 메시지로
    public static <T extends IOmmObject> String ommToMsg(T obj, char delimeter) {
        String result = null;

        IBxmMarshaller marshaller = BxmMarshallerFactory.newInstance().getMarshaller(Marshaller.OMM_DELIMITER);
        ByteArrayOutputStream bOut = null;
        try {
            bOut = new ByteArrayOutputStream();
            marshaller.setProperty(DelimiterProperties.DELIMITER, delimeter);
            marshaller.marshal(obj, bOut);
            // The bytes are read before finally runs; closing a ByteArrayOutputStream has no
            // effect on data already written.
            result = new String(bOut.toByteArray());

        } catch(Exception e) {
            String errMsg = String.format("Marshal Error!! - [%s]", e.getMessage());
            throw new DefaultRuntimeException("BXME30000", errMsg, e);
        } finally {
            StreamUtils.tryClose(bOut);
        }

        return result;
    }

    // 고정길이 메시지를 업무데이터 오브젝트로
    public static <T extends IOmmObject> T msgToOmm(Class<T> clazz, String message) {
        T result = null;

        IBxmMarshaller marshaller = BxmMarshallerFactory.newInstance().getMarshaller(Marshaller.OMM_FLD);
        ByteArrayInputStream bIn = null;
        try {
            bIn = new ByteArrayInputStream(message.getBytes());

            result = marshaller.unmarshal(clazz, bIn);

        } catch(Exception e) {
            String errMsg = String.format("Unmarshal Error!! - [%s]", e.getMessage());
            // The fixed-length path uses the same error code as the delimiter path, so the code
            // alone does not tell the two layouts apart.
            throw new DefaultRuntimeException("BXME30000", errMsg, e);
        } finally {
            StreamUtils.tryClose(bIn);
        }

        return result;
    }

    // 업무데이터 오브젝트를 고정길이 메시지로
    public static <T extends IOmmObject> String ommToMsg(T obj) {
        String result = null;

        IBxmMarshaller marshaller = BxmMarshallerFactory.newInstance().getMarshaller(Marshaller.OMM_FLD);
        ByteArrayOutputStream bOut = null;
        try {
            bOut = new ByteArrayOutputStream();
            marshaller.marshal(obj, bOut);
            result = new String(bOut.toByteArray());

        } catch(Exception e) {
            String errMsg = String.format("Marshal Error!! - [%s]", e.getMessage());
            throw new DefaultRuntimeException("BXME30000", errMsg, e);
        } finally {
            StreamUtils.tryClose(bOut);
        }

        return result;
    }
}
