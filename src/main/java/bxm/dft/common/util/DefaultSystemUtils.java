/*
 * Reports process facts taken from the JVM runtime name (form "pid@host"), looks up a node number
 * in configuration by host name, resolves and caches the system mode, and cuts strings to a byte
 * budget measured in the configured DB encoding. getPid and getHostname each read the runtime
 * MXBean name and hand it to a private parser. The system mode sits in one static field shared by
 * all callers; the first call that finds it empty fills it under a lock. For byte cutting, the
 * public substrbForDB reads and checks the encoding, then the private overload walks the text by
 * code point, asking getByteLength for each character's size.
 */
package bxm.dft.common.util;

import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContainer;
import bxm.container.ApplicationContainerLoader;
import bxm.container.LApplicationContext;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.config.DefaultConfig;

import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 시스템 정보 API 제공
 * <br>
 * 프로세스의 pid, nodeNo, 시스템 모드(개발, 운영 ...) 및
 * hostname 조회, DB 인코딩 기준의 byte 단위 substring API를 제공한다
 *
 * @ClassName DefaultSystemUtils
 */
public class DefaultSystemUtils {

    /**
     * Used by getNodeNo and getSystemMode to log the configuration error before they throw.
     */
    private static Logger logger = LoggerFactory.getLogger(DefaultSystemUtils.class);

    /**
     * Cached result of getSystemMode; null means not yet resolved. Once set it is never cleared,
     * so later context changes are not seen.
     */
    private static String systemMode = null;

    /**
     * Serializes resolution of systemMode; the fast path in getSystemMode reads the field without
     * taking this lock.
     */
    private static Object systemModeLock = new Object();

    /**
     * JVM의 pid를 반환 한다
     *
     * @return 반환값
     */
    public static int getPid() {
        // -1 is kept when the runtime name cannot be parsed, e.g. it lacks '@' or has a
        // non-numeric prefix.
        int pid = -1;
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        pid = getPid(jvmName);
        return pid;
    }

    /**
     * JVM의 pid를 반환 한다
     * 242076@devServer와 같이 RuntimeMxBean의 리턴 문자열 포맷 을 파싱하여 pid를 얻는다
     * Unit 테스트를 위해 매개변수로 jvmName을 넘겨 받는다.
     *
     * @return 반환값
     */
    private static int getPid(String jvmName) {
        // Example: "242076@devServer" has '@' at index 6, so the prefix "242076" parses to 242076.
        int pid = -1;
        if (StringUtils.isEmpty(jvmName)) {
            return -1;
        }
        // 첫번째 '@' 위치
        int index = jvmName.indexOf('@');
        // Index 0 means nothing comes before '@' (e.g. "@host"), and -1 means there is no '@';
        // both give -1.
        if (index < 1) {
            return -1;
        }
        try {
            // Only the text before the first '@' is parsed, so "12a@h" fails parsing and returns
            // -1 rather than a partial number.
            pid = Integer.parseInt(jvmName.substring(0, index));
        } catch (NumberFormatException e) {
            // 숫자 변환 불가
            return -1;
        }
        return pid;
    }

    /**
     * Returns "" when the runtime name has no usable "pid@" prefix.
     */
    public static String getHostname() {
        String hostname = "";
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        hostname = getHostname(jvmName);
        return hostname;
    }

    /**
     * Unit Test를 위해 매개변수로 jvmName을 넘겨 받는다.
     */
    private static String getHostname(String jvmName) {
        String hostname = "";
        if (StringUtils.isEmpty(jvmName)) {
            return "";
        }
        // 첫번째 '@' 위치
        int index = jvmName.indexOf('@');
        // Same prefix rule as getPid: "@host" or a name without '@' yields "", so a hostname is
        // only returned when a pid part precedes it.
        if (index < 1) {
            return "";
        }
        try {
            // Everything after the first '@' is kept, e.g. "242076@devServer" gives "devServer"; a
            // trailing '@' gives "".
            hostname = jvmName.substring(index + 1, jvmName.length());
        } catch (NumberFormatException e) {
            return "";
        }
        return hostname;
    }

    /**
     * Node numbers are configured per host, so the same code gets a different number on each
     * machine; pass the result of getHostname for the current process.
     */
    public static int getNodeNo(String hostname) {
        int nodeNo = -1;
        if (StringUtils.isEmpty(hostname)) {
            return -1;
        }
        // For hostname "devServer" the key read is "bxm.dft.system.node.no.devServer".
        String strNodeNo = DefaultConfig.get("bxm.dft.system.node.no." + hostname);
        // A missing or non-numeric value is treated as a setup error: it is logged to the class
        // logger and to the system log with the "(BXFRAME_SMS)" prefix, then thrown as BXME30000
        // instead of returning -1.
        if (!StringUtils.isDigit(strNodeNo)) {
            String errMsg = String.format("get BXM_CONFIG failed %s.", "bxm.dft.system.node.no." + hostname);
            logger.error("Error Message [{}]", errMsg);
            LogUtils.getSystemlogLogger().error("(BXFRAME_SMS) {}", errMsg);
            throw new DefaultRuntimeException("BXME30000", errMsg);
        }
        // Integer.parseInt still throws NumberFormatException if the digits exceed the int range.
        nodeNo = Integer.parseInt(strNodeNo);
        return nodeNo;
    }

    /**
     * get Mode of System in Bxm Instance Context. (ex: PRD)
     *
     * @return
     */
    public static String getSystemMode() {
        // Fast path: after the first successful call the cached value is returned without locking
        // or consulting any container.
        if (systemMode != null) {
            return systemMode;
        }

        synchronized (systemModeLock) {
            // load the system mode by the container type of the current execution
            String mode = null;
            // Batch runs take the mode from the batch application context; every other run
            // requires a current application container and fails with BXME30000 if none has been
            // created yet.
            if (LApplicationContext.isBatchContext()) {
                mode = LApplicationContext.getSystemMode();
            } else {
                ApplicationContainer container = ApplicationContainerLoader.getCurrentApplicationContainer();
                if (container == null)
                    throw new DefaultRuntimeException("BXME30000", "current application container is not created.");

                mode = container.getSystemMode();
            }

            // A blank or null mode is rejected before caching, so a failed lookup leaves
            // systemMode null and the next call tries again.
            if (!StringUtils.hasText(mode)) {
                String errMsg = String.format("system-mode of bxm-management-instance.xml is null.");
                logger.error("Error Message [{}]", errMsg);
                throw new DefaultRuntimeException("BXME30000", errMsg);
            }
            systemMode = mode;
        }

        return systemMode;
    }

    /**
     * <pre>
     * CLOB 전문의 형태처럼 큰 문자열을 substring하기 위해 만들었습니다.
     * CLOB의 는 서비스회신 전문처럼 큰 데이터를 담기 위해 사용합니다.
     * 실제 저장 시 CHAR 타입처럼 byte 단위 값을 기반한 처리가 필요합니다.
     * 그러나, 자바에서는 한글처리를 위해 2byte를 많이 사용하는데 이를 정확히
     * byte 단위로 자를수 없어 해당 메소드를 제공합니다.
     * </pre>
     *
     * @param str
     * @param beginIndex 시작 문자 위치
     * @param byteLen 자를 최대 byte 길이
     * @return
     */
    public static String substrbForDB(String str, int beginIndex, int byteLen) {
        // Null input returns "" before the configuration is read, so no encoding check happens for
        // null.
        if(str == null){
            return "";
        }
        int byteForDB = 2;
        // EUC-KR is passed as the default when the encoding setting is absent.
        String dbEncoding =  DefaultConfig.get("bxm.dft.system.db.encoding",  "EUC-KR");
        try {
            // Measures one Hangul syllable in the configured encoding: 2 bytes for EUC-KR, 3 for
            // UTF-8. If the JVM does not know the encoding name, the stack trace is printed and
            // the value stays 2.
            byteForDB = "한".getBytes(dbEncoding).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only EUC-KR and UTF-8, in any letter case, pass; any other name raises
        // IllegalArgumentException, even one the JVM supports.
        if( !"EUC-KR".equalsIgnoreCase(dbEncoding)
                && !"UTF-8".equalsIgnoreCase(dbEncoding)){
            throw new IllegalArgumentException("bxm.dft.system.db.encoding("+dbEncoding+") is not supported encoding. Only support EUC-KR or UTF-8");
        }
        // beginIndex is a char index, so it must lie within the string's length or
        // String.substring throws StringIndexOutOfBoundsException; byteLen is a byte count in
        // dbEncoding.
        return substrbForDB(str, beginIndex, byteLen, byteForDB, dbEncoding);

    }

    /**
     * Unit Test를 위해 별도 메소드를 생성하고 멤버 변수 의존을 제거 했음.
     * @param str
     * @param beginIndex 시작 문자 위치
     * @param byteLen 자를 최대 byte 길이
     * @param byteForDB 데이터 베이스 인코딩에서 한글 한 글자의 byte 수
     * @return
     */
    @Deprecated
    private static String substrbForDBOld(String str, int beginIndex, int byteLen, int byteForDB, String dbEncoding) {

        // Counts each char up to U+007F as 1 byte and each other char as byteForDB bytes. A
        // non-ASCII char is not added when blen has already reached byteLen-1; otherwise it is
        // counted in full.
        String tmp = str.substring(beginIndex);

        int slen = 0;
        int blen = 0;

        try {
            // Text whose full encoded length is below byteLen is returned whole.
            if( ! (tmp.getBytes(dbEncoding).length >= byteLen) ){
                return tmp;
            }
            while( blen <= (byteLen-1) ){
                char c = tmp.charAt(slen);
                if(c <= '\u007f') {
                    blen += 1;
                    slen += 1;
                } else {
                    if( blen >= (byteLen-1) ){
                        break;
                    }
                    blen += byteForDB;
                    slen += 1;
                }
            }
            tmp = tmp.substring(0, slen);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * <pre>
     * CLOB 전문의 형태처럼 큰 문자열을 substring하기 위해 만들었습니다.
     * CLOB의 는 서비스회신 전문처럼 큰 데이터를 담기 위해 사용합니다.
     * 실제 저장 시 CHAR 타입처럼 byte 단위 값을 기반한 처리가 필요합니다.
     * 그러나, 자바에서는 한글처리를 위해 2byte를 많이 사용하는데 이를 정확히
     * byte 단위로 자를수 없어 해당 메소드를 제공합니다.
     * </pre>
     *
     * @param str
     * @param beginIndex 시작 문자 위치
     * @param byteLen 자를 최대 byte 길이
     * @param byteForDB 데이터 베이스 인코딩에서 한글 한 글자의 byte 수
     * @return
     */
    private static String substrbForDB(String str, int beginIndex, int byteLen, int byteForDB, String dbEncoding) {

        // Keeps the longest prefix of the text from beginIndex whose byte size, counted per code
        // point by getByteLength, does not exceed byteLen.
        String target = str.substring(beginIndex);

        int slen = 0;
        int blen = 0;
        int currentByteLen = 0;

        try {
            // Short text returns at once; text whose encoded length equals byteLen still runs the
            // loop, which then consumes it whole.
            if( ! (target.getBytes(dbEncoding).length >= byteLen) ){
                return target;
            }
            int targetStrLen = target.length();
            while( slen < targetStrLen){
                currentByteLen = getByteLength(target, slen, dbEncoding);
                // Stops before the first character that would overflow the budget, so a multi-byte
                // character is never split. Example in UTF-8 with byteLen 5 on "1한글": '1' makes
                // blen 1, '한' makes 4, and '글' would make 7 > 5, so the result is "1한".
                if ( (blen + currentByteLen) > byteLen) {
                    break;
                }else{
                    blen += currentByteLen;
                }

                // Advances by one code point rather than one char, so a surrogate pair moves slen
                // by 2 and is never cut in half.
                slen += Character.charCount(target.codePointAt(slen));
            }

            // slen is a char index at a code point boundary, so this substring matches the bytes
            // counted in blen.
            target = target.substring(0, slen);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Demonstration: prints each char's code point and UTF-8 size, compares the new and old
     * cutting methods at 10 and 8 bytes, then cuts a long text to 4000 bytes in EUC-KR and prints
     * its char and byte lengths.
     */
    public static void main(String[] args) throws Exception {
        String han = "1한글`限";
        han = "테이블 또는 뷰가 존재하지 않습니다.";
        for(int i = 0; i < han.length(); i++){
            // i steps by char, so the low half of a surrogate pair would be reported as its own
            // code point.
            int codePoint = han.codePointAt(i);
            char c = han.charAt(i);
            System.out.println(String.format("char : %c , cp int : %d, cp str : %s, byte len : %d",
                    c, codePoint, Integer.toHexString(codePoint), getByteLengthOfUtf8(han,  i)));
        }

        System.out.println("*************************************************");
        System.out.println("new : [" + bxm.dft.common.util.DefaultSystemUtils.substrbForDB(han, 0, 10, 3, "UTF-8") + "]");
        System.out.println("old : [" + bxm.dft.common.util.DefaultSystemUtils.substrbForDBOld(han, 0, 10, 3, "UTF-8") + "]");
        System.out.println("new : [" + bxm.dft.common.util.DefaultSystemUtils.substrbForDB(han, 0, 8, 3, "UTF-8") + "]");
        System.out.println("old : [" + bxm.dft.common.util.DefaultSystemUtils.substrbForDBOld(han, 0, 8, 3, "UTF-8") + "]");

        han = "\t\tbxm.context.das.DasBadSqlGrammarException: "
            + "bxm.dft.exm.dbio.BXMCOMMMSGDBIO001.selectListServiceLog-Inline; "
            + "bad SQL grammer []; nested exception is java.sql.SQLSyntaxErrorException: ORA-00942: 테이블 또는 뷰가 존재하지 않습니다"
            + "         at bxm.context.das.support.DasSQLErrorCodeSQLExceptionTranslator.customTranslate(DasSQLErrorCodeSQLExceptionTranslator.java:114)"
            + "        at org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator.doTranslate(SQLErrorCodeSQLExceptionTranslator.java:186)"
            + "        at org.springframework.jdbc.support.AbstractFallbackSQLExceptionTranslator.translate(AbstractFallbackSQLExceptionTranslator.java:72)"
            + "        at bxm.context.das.DasExceptionTranslator.translateExceptionIfPossible(DasExceptionTranslator.java:92)"
            + "        at bxm.context.das.session.SqlSessionTemplate$SqlSessionInterceptor.invoke(SqlSessionTemplate.java:419)"
            + "        at com.sun.proxy.$Proxy32.selectList(Unknown Source)"
            + "        at bxm.context.das.session.SqlSessionTemplate.selectList(SqlSessionTemplate.java:131)"
            + "        at bxm.context.das.binding.AnnotatedMapperMethod.executeForList(AnnotatedMapperMethod.java:288)"
            + "        at bxm.context.das.binding.AnnotatedMapperMethod.execute(AnnotatedMapperMethod.java:185)"
            + "        at bxm.context.das.binding.AnnotatedExecutorMapperProxy.invoke(AnnotatedExecutorMapperProxy.java:64)"
            + "        at com.sun.proxy.$Proxy35.selectListServiceLog(Unknown Source)"
            + "        at bxm.dft.exm.service.EchoService.dft100000001(EchoService.java:373)"
            + "        at bxm.dft.exm.service.EchoService.dft100000000(EchoService.java:107)"
            + "        at bxm.dft.exm.service.EchoService.executeServiceOperation(EchoService.java)"
            + "        at bxm.container.GenericServiceExecutor.execute(GenericServiceExecutor.java:251)"
            + "        at bxm.service.endpoint.GenericServiceEndpoint.doService(GenericServiceEndpoint.java:178)"
            + "        at bxm.dft.service.endpoint.http.DefaultHttpServiceEndpointMapping.service(DefaultHttpServiceEndpointMapping.java:209)"
            + "        at javax.servlet.http.HttpServlet.service(HttpServlet.java:728)"
            + "        at org.apache.catalina.core.ApplicationFilterChain.internalDoFilter(ApplicationFilterChain.java:305)"
            + "        at org.apache.catalina.core.ApplicationFilterChain.doFilter(ApplicationFilterChain.java:210)"
            + "        at org.apache.catalina.core.StandardWrapperValve.invoke(StandardWrapperValve.java:222)"
            + "        at org.apache.catalina.core.StandardContextValve.invoke(StandardContextValve.java:123)"
            + "        at org.apache.catalina.authenticator.AuthenticatorBase.invoke(AuthenticatorBase.java:472)"
            + "        at org.apache.catalina.core.StandardHostValve.invoke(StandardHostValve.java:171)"
            + "        at org.apache.catalina.valves.ErrorReportValve.invoke(ErrorReportValve.java:99)"
            + "        at org.apache.catalina.valves.AccessLogValve.invoke(AccessLogValve.java:936)"
            + "        at org.apache.catalina.core.StandardEngineValve.invoke(StandardEngineValve.java:118)"
            + "        at org.apache.catalina.connector.CoyoteAdapter.service(CoyoteAdapter.java:407)"
            + "        at org.apache.coyote.http11.AbstractHttp11Processor.process(AbstractHttp11Processor.java:1004)"
            + "        at org.apache.coyote.AbstractProtocol$AbstractConnectionHandler.process(AbstractProtocol.java:589)"
            + "        at org.apache.tomcat.util.net.JIoEndpoint$SocketProcessor.run(JIoEndpoint.java:310)"
            + "        at java.util.concurrent.ThreadPoolExecutor.runWorker(ThreadPoolExecutor.java:1145)"
            + "        at java.util.concurrent.ThreadPoolExecutor$Worker.run(ThreadPoolExecutor.java:615)"
            + "        at java.lang.Thread.run(Thread.java:745)"
            + "Caused by: java.sql.SQLSyntaxErrorException: ORA-00942: 테이블 또는 뷰가 존재하지 않습니다"
            + "        at oracle.jdbc.driver.T4CTTIoer.processError(T4CTTIoer.java:447)"
            + "        at oracle.jdbc.driver.T4CTTIoer.processError(T4CTTIoer.java:396)"
            + "        at oracle.jdbc.driver.T4C8Oall.processError(T4C8Oall.java:951)"
            + "        at oracle.jdbc.driver.T4CTTIfun.receive(T4CTTIfun.java:513)"
            + "        at oracle.jdbc.driver.T4CTTIfun.doRPC(T4CTTIfun.java:227)"
            + "        at oracle.jdbc.driver.T4C8Oall.doOALL(T4C8Oall.java:531)"
            + "        at oracle.jdbc.driver.T4CPreparedStatement.doOall8(T4CPreparedStatement.java:208)"
            + "        at oracle.jdbc.driver.T4CPreparedStatement.executeForDescribe(T4CPreparedStatement.java:886)"
            + "        at oracle.jdbc.driver.OracleStatement.executeMaybeDescribe(OracleStatement.java:1175)"
            + "        at oracle.jdbc.driver.OracleStatement.doExecuteWithTimeout(OracleStatement.java:1296)"
            + "        at oracle.jdbc.driver.OraclePreparedStatement.executeInternal(OraclePreparedStatement.java:3613)"
            + "        at oracle.jdbc.driver.OraclePreparedStatement.execute(OraclePreparedStatement.java:3714)"
            + "        at oracle.jdbc.driver.OraclePreparedStatementWrapper.execute(OraclePreparedStatementWrapper.java:1378)"
            + "        at sun.reflect.NativeMethodAccessorImpl.invoke0(Native Method)"
            + "        at sun.reflect.NativeMethodAccessorImpl.invoke(NativeMethodAccessorImpl.java:57)"
            + "        at sun.reflect.DelegatingMethodAccessorImpl.invoke(DelegatingMethodAccessorImpl.java:43)"
            + "        at java.lang.reflect.Method.invoke(Method.java:606)"
            + "        at bxm.context.das.logging.PreparedStatementLogger.invoke(PreparedStatementLogger.java:161)"
            + "        at com.sun.proxy.$Proxy42.execute(Unknown Source)"
            + "        at bxm.context.das.executor.ConnectedBatchExecutor.doQuery(ConnectedBatchExecutor.java:185)"
            + "        at org.apache.ibatis.executor.BaseExecutor.queryFromDatabase(BaseExecutor.java:259)"
            + "        at org.apache.ibatis.executor.BaseExecutor.query(BaseExecutor.java:132)"
            + "        at org.apache.ibatis.executor.BaseExecutor.query(BaseExecutor.java:115)"
            + "        at org.apache.ibatis.session.defaults.DefaultSqlSession.selectList(DefaultSqlSession.java:104)"
            + "        at org.apache.ibatis.session.defaults.DefaultSqlSession.selectList(DefaultSqlSession.java:98)"
            + "        at sun.reflect.NativeMethodAccessorImpl.invoke0(Native Method)"
            + "        at sun.reflect.NativeMethodAccessorImpl.invoke(NativeMethodAccessorImpl.java:57)"
            + "        at sun.reflect.DelegatingMethodAccessorImpl.invoke(DelegatingMethodAccessorImpl.java:43)"
            + "        at java.lang.reflect.Method.invoke(Method.java:606)"
            + "        at bxm.context.das.session.SqlSessionTemplate$SqlSessionInterceptor.doExecuteSqlSession(SqlSessionTemplate.java:526)"
            + "        at bxm.context.das.session.SqlSessionTemplate$SqlSessionInterceptor.invoke(SqlSessionTemplate.java:408)"
            + "        ... 29 more";

        // The byte length printed afterwards uses the real EUC-KR encoder, which checks the count
        // from getByteLengthOfEucKr against the limit of 4000.
        String han2 = DefaultSystemUtils.substrbForDB(han, 0, 4000, 3, "EUC-KR");

        int bytelen =  han2.getBytes("EUC-KR").length;

        System.out.println(String.format("result str length : [%d], bytelen : [%d]",  han2.length(), bytelen));
        System.out.println("new : [" + han2 + "]");

    }

    /**
     * Chooses the byte counter by encoding name, ignoring case; any name other than EUC-KR or
     * UTF-8 is counted as EUC-KR.
     */
    private static int getByteLength(String str, int index, String dbEncoding) {
        int len = -1;
        if ("EUC-KR".equalsIgnoreCase(dbEncoding)) {
            len=  getByteLengthOfEucKr(str, index);
        } else if ("UTF-8".equalsIgnoreCase(dbEncoding)) {
            len =  getByteLengthOfUtf8(str, index);
        }else{
            len = getByteLengthOfEucKr(str, index);
        }
        return len;
    }

    /**
     * <pre>
     * 0000 0000–0000 007F	0xxxxxxx (1byte)
     * 0000 0080–0000 07FF	110xxxxx 10xxxxxx (2bytes)
     * 0000 0800–0000 FFFF	1110xxxx 10xxxxxx 10xxxxxx (3bytes)
     * 0001 0000–0010 FFFF	11110xxx 10xxxxxx 10xxxxxx 10xxxxxx (4bytes)
     * </pre>
     */
    private static int getByteLengthOfUtf8(String str, int index) {

        int maxCodePointOfOneByte 	   =   127;
        int maxCodePointOfTwoByte 	   = 2047;
        int maxCodePointOfThreeByte  = 65535;
        int maxCodePointOfFourByte 	= 1114111;

        int len = -1;
        // codePointAt joins a valid surrogate pair into one supplementary code point, which lands
        // in the 4-byte branch; index must point to the pair's first char.
        int cp = str.codePointAt(index);
        // ASCII 범위 (제어문자, 알파벳, 따옴표 등)
        if(cp <= maxCodePointOfOneByte){
            len = 1;
        }else if(cp <= maxCodePointOfTwoByte){
            len = 2;
        }else if(cp <= maxCodePointOfThreeByte){
            len = 3;
        }else{
            len = 4;
        }

        return len;
    }

    /**
     * EUC-KR 기준 byte 길이: ASCII 범위는 1byte, 그 외 문자는 2byte로 계산한다.
     */
     private static int getByteLengthOfEucKr(String str, int index) {

        int maxCodePointOfOneByte 	   =   127;

        int len = -1;
        // Any code point above 127 counts as 2 bytes, including a supplementary code point that
        // spans two Java chars.
        int cp = str.codePointAt(index);
        // ASCII 범위 (제어문자, 알파벳, 따옴표 등)
        if(cp <= maxCodePointOfOneByte){
            len = 1;
        }else{
            len = 2;
        }

        return len;
    }

}
