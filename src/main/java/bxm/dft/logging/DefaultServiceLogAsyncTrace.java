/*
 * Writes batches of log4j events as rows of a day-of-month table on a fixed thread pool, so the
 * logging thread only queues the work. The pool is built once when the class loads, sized from a
 * system property, and a shutdown hook drains it on JVM exit. Each traceRequestMessage call hands
 * one Runnable to the pool. The worker looks up the DataSource by JNDI name, turns each event that
 * carries a ClonedContext under the MDC key "bxm" into one batched INSERT row, and sends the rows
 * with a single executeBatch.
 */
package bxm.dft.logging;

import bxm.common.log4j.ClonedContext;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.common.util.ThreadSafeSimpleDateFormat;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 서비스로그를 비동기 트레이스하는 실제 클래스. java concurrent의
 * ExecutorService를 이용한다.
 * 
 * layout을 지정할 경우에는 해당 layout에 의한 로그가 기록되고 그렇지 않을 경우에는
 * ThrowableInformation/LocationInformation/Message등이 categorized되어
 * BXM_LOG_DETAIL_<b>nn</b>테이블에 기록됨.<br/>
 * 지정하지 않을 경우의 format은 다음과 같다.
 * 
 * <pre>
 * [logtimestamp][logLevel][file_name:line_number]message\n
 * [Exception_stack_traces]
 * </pre>
 * 
 * <font color="navy">BXM_LOG_DETAIL_<b>nn</b></font> (nn is
 * based on Day-Of-Month) 테이블에 기록된다.
 * 
 * @see bxm.dft.logging.DefaultAsyncTableAppender
 */
public class DefaultServiceLogAsyncTrace {

    /**
     * Pads the day of month to two digits, so day 7 becomes "07" and the target table becomes
     * BXM_LOG_DETAIL_07.
     */
    private static final ThreadSafeDecimalFormat dForm = new ThreadSafeDecimalFormat("00");
    /**
     * Millisecond timestamp format used both for the LOG_OCCUR_DTTM column and for the header of
     * the default text form.
     */
    private static final ThreadSafeSimpleDateFormat logOccurDttmForm = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The statement is built per batch as this prefix, then the padded day, then the column list
     * below; the nine placeholders are bound in column order from GUID to DOMAIN_ID.
     */
    private static final String INSERT_DETAILLOG_SQL_FRAG = "INSERT INTO BXM_LOG_DETAIL_";
    private static final String INSERT_DETAILLOG_SQL = " ( GUID, LINK_SEQ, LOG_LV_NM, LOG_OCCUR_DTTM, LOG_OCCUR_GAP, TAG_TYPE_CD, TAG_NM, LOG_DATA, DOMAIN_ID )  VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SVCLOG_WORKERPOOL = "bxm.svclog.workerpool";
    private static final int DEFAULT_SVCLOG_WORKERPOOL = 25;
    /**
     * Set by buildAsyncTaskExecutor and read by every traceRequestMessage call and by the shutdown
     * hook.
     */
    private static volatile ExecutorService executor;

    static {
        // Runs during class initialisation, so the pool exists before the first
        // traceRequestMessage call.
        if (executor == null) {
            buildAsyncTaskExecutor();
        }
    }

    /**
     * Async servicelog executor 생성
     */
    private static synchronized void buildAsyncTaskExecutor() {
        //시스템 속성을 통해서 executor service의 worker pool size를 설정할 수있도록 한다.
        int workerPoolSize = DEFAULT_SVCLOG_WORKERPOOL;
        String propertyValue = null;
        // The property is parsed only when StringUtils.isDigit accepts it; if it is absent,
        // rejected, or parseInt throws, the default of 25 workers stays, while a value of "10"
        // gives ten workers.
        if (StringUtils.isDigit(propertyValue = System.getProperty(SVCLOG_WORKERPOOL))) {
            try {
                workerPoolSize = Integer.parseInt(propertyValue);
            } catch (NumberFormatException nfe) {
            }
        }

        // A fixed pool queues extra tasks without bound, so batches beyond the worker count wait
        // instead of being rejected.
        executor = Executors.newFixedThreadPool(workerPoolSize);

        //JVM 종료 시 남아있는 로그 작업을 최대 5초씩 기다린 후 executor를 종료한다.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                // Stops new tasks, waits up to five seconds for queued batches, and if some remain
                // interrupts the workers and waits up to five more, so the hook delays exit by
                // about ten seconds at most.
                executor.shutdown();

                try {
                    if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                        System.err.println("SVCLOGDB : exist logging data.");
                        System.err.println("SVCLOGDB : shutdown now without logging data. ");
                        executor.shutdownNow();
                        if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                            System.err.println("SVCLOGDB : exist logging data yet!");
                        }
                    }
                } catch (InterruptedException ie) {
                    // Forces shutdown and restores the interrupt flag so the hook thread's
                    // interruption is not lost.
                    executor.shutdownNow();
                    Thread.currentThread().interrupt();
                }

                System.err.println("SVCLOGDB : shutdown complete - svc log db executor. ");
            }
        });
    }

    /**
     * Returns true as soon as the batch is queued, not when it is written; a RuntimeException from
     * execute, such as a rejection after the shutdown hook has run, is printed and yields false.
     */
    public static boolean traceRequestMessage(final String jndiName, final LoggingEvent[] events,
            final Layout layout) {
        try {
            executor.execute(new Runnable() {
                public void run() {
                    // Checked inside the worker, so a null name or array is only reported to
                    // standard error; the caller has already received true.
                    if (jndiName == null || events == null) {
                        System.err.println(String.format("can not trace service logging for insufficient information. [%s]/[%s]",
                                jndiName, events));
                        return;
                    }

                    InitialContext context = null;
                    DataSource datasource = null;
                    Connection con = null;
                    PreparedStatement ps = null;
                    // The day is read when the worker runs, not from the event timestamps, so a
                    // batch queued just before midnight can land in the next day's table.
                    int day = new GregorianCalendar(Locale.getDefault()).get(GregorianCalendar.DATE);
                    String query = INSERT_DETAILLOG_SQL_FRAG + dForm.format(day) + INSERT_DETAILLOG_SQL;

                    String tagTypeCd = null;
                    String tagNm = null;
                    try {
                        context = new InitialContext();
                        datasource = (DataSource) context.lookup(jndiName);
                        con = datasource.getConnection();
                        ps = con.prepareStatement(query);
                        // Events without a ClonedContext under "bxm" are skipped, so the batch may
                        // hold fewer rows than the array has events.
                        for (LoggingEvent logEvent : events) {
                            ClonedContext ctx = (ClonedContext) logEvent.getMDC("bxm");
                            if (ctx != null) {
                                ps.setString(1, ctx.getGUID());
                                ps.setInt(2, ctx.getServiceLinkSequence());
                                ps.setString(3, logEvent.getLevel().toString());
                                ps.setString(4, logOccurDttmForm.format(new Date(logEvent.timeStamp)));
                                // LOG_OCCUR_GAP receives the nanoTime value that was stored on the
                                // cloned context.
                                ps.setLong(5, ctx.getNanoTime());
                                // TAGTYPE and TAG come from the event properties; a missing or
                                // empty value is written as SQL NULL.
                                tagTypeCd = (String) logEvent.getProperties().get("TAGTYPE");
                                if (StringUtils.hasLength(tagTypeCd)) {
                                    ps.setString(6, tagTypeCd);
                                } else
                                    ps.setNull(6, java.sql.Types.VARCHAR);

                                tagNm = (String) logEvent.getProperties().get("TAG");
                                if (StringUtils.hasLength(tagNm)) {
                                    ps.setString(7, tagNm);
                                } else
                                    ps.setNull(7, java.sql.Types.VARCHAR);

                                //NOTE 로그 내용은 bytes로 만들어서 binary stream으로 입력한다.
                                StringBuilder sb = new StringBuilder();
                                // With a layout, its output alone forms the text; without one, a
                                // "[time][level][file:line]message" line is built, the location
                                // part appearing only when location information exists.
                                if (layout != null) {
                                    sb.append(layout.format(logEvent));
                                } else {
                                    sb.append("[").append(logOccurDttmForm.format(new Date(logEvent.timeStamp))).append("]");
                                    sb.append("[").append(logEvent.getLevel().toString()).append("]");
                                    LocationInfo locInfo = null;
                                    if ((locInfo = logEvent.getLocationInformation()) != null) {
                                        sb.append("[").append(locInfo.getFileName()).append(":").append(locInfo.getLineNumber()).append("]");
                                    }
                                    sb.append(logEvent.getRenderedMessage()).append(org.apache.log4j.Layout.LINE_SEP);

                                }

                                // Stack trace lines are appended after either form, one per line,
                                // so exception details are stored even when the layout leaves them
                                // out.
                                String[] reps = logEvent.getThrowableStrRep();
                                if (reps != null && reps.length > 0) {
                                    for (String rep : reps) {
                                        sb.append(rep).append(org.apache.log4j.Layout.LINE_SEP);
                                    }
                                }

                                // getBytes uses the JVM's default charset, so the stored bytes
                                // depend on that encoding.
                                byte[] bytes = sb.toString().getBytes();
                                ps.setBinaryStream(8, new ByteArrayInputStream(bytes, 0, bytes.length));
                                ps.setString(9, ctx.getDomainId());
                                ps.addBatch();
                            }
                        }
                        // All collected rows are sent together; any failure from JNDI lookup to
                        // execution is printed to standard error and not rethrown.
                        ps.executeBatch();
                    } catch (Exception e) {
                        System.err.println("service logging is failed.");
                        e.printStackTrace();
                    } finally {
                        // Each resource is closed separately with its errors ignored, so a failed
                        // statement close still lets the connection and naming context close.
                        if (ps != null) {
                            try {
                                ps.close();
                            } catch (Exception e) {
                            }
                        }
                        if (con != null) {
                            try {
                                con.close();
                            } catch (Exception e) {
                            }
                        }
                        if (context != null) {
                            try {
                                context.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
            return true;
        } catch (RuntimeException re) {
            System.err.println("async servicelog executor can not executed.");
            re.printStackTrace();
            return false;
        }
    }
}
