package bxm.dft.logging;

import bxm.common.Context;
import bxm.common.ContextTrace;
import bxm.common.log4j.ClonedContext;
import bxm.common.log4j.IBxmContextConstants;

import java.util.ArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;

/**
 * DB Table기반 로그 기록을 위한 Custom Appender class.
 * 
 * <pre>
 * &lt;<b>appender</b> name=&quot;DATABASE&quot; class=&quot;bxm.dft.logging.DefaultAsyncTableAppender&quot;&gt;
 * 
 *   	&lt;<b>param</b> name=&quot;JndiName&quot; value=&quot;jdbc/ServiceLogDS&quot;/&gt;
 *   	&lt;!-- default value is '1' --&gt;
 *    &lt;<b>param</b> name=&quot;BufferSize&quot; value=&quot;10&quot; /&gt;
 *   	&lt;<b>layout</b> class=&quot;org.apache.log4j.PatternLayout&quot;&gt;
 *   		&lt;<b>param</b> name=&quot;ConversionPattern&quot; value=&quot;%d{yyyy-MM-dd HH:mm:ss} %-5p|%-13X{bxm}|%m&quot; /&gt;
 *   	&lt;/<b>layout</b>&gt;
 *   &lt;/<b>appender</b>&gt;
 * </pre>
 * 
 * java 파일의 line 정보까지 로깅될 수 있는 구조로 layout pattern를 구성할 수 있다.
 * <em>로깅정보의 size가 너무 클 경우에 로깅에서 발생될 수 있는 문제를 방지하기위해 Message의 길이를 제한한다.
 * 최대 길이는 시스템 속성 bxm.servicelog.messageMaxSizeChar로 지정한다.</em>
 * 
 * @see bxm.dft.logging.DefaultServiceLogAsyncTrace
 */
public class DefaultAsyncTableAppender extends AppenderSkeleton implements IBxmContextConstants {

	/******************************************
	 * Attributes
	 ******************************************/
	  //메시지 최대 길이
	  private static final int messageMaxSizeChar = Integer.parseInt(System.getProperty("bxm.servicelog.messageMaxSizeChar", "8196"));

	protected String jndiName;
	protected int bufferSize = 1;
	protected ArrayList<LoggingEvent> buffer = new ArrayList<LoggingEvent>(bufferSize);

	/**
	 * 처리 이벤트 버퍼 사이즈 설정.
	 * 
	 * <p>
	 * 실 table에 log 기록할 이벤트의 개수를 설정할 수 있다. BufferSize에 설정된 이벤트 개수만큼 batch형태로 로깅한다. default value = 1
	 * </p>
	 * 
	 * @param newBufferSize
	 *            이벤트 버퍼 사이즈 설정
	 */
	public void setBufferSize(int newBufferSize) {
		this.bufferSize = newBufferSize;
		this.buffer.ensureCapacity(bufferSize);
	}

	/**
	 * JNDI Name 설정 
	 * 
	 * @param jndiName
	 *            Database JNDI Name
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	
	  /**
	   * 
	   * 각 Logger내역을 Custom Append class에 전달하기 위해 호출된다.
	   * <p>
	   * 즉, Logger 내역이 저장되기위해 정해진 용량 버퍼만큼(buffer size에 의해)
	   * 저장되고 해당용량가 만큼 차게되면 flushBuffer을 호출하여 table로 로그를
	   * 기록한다.
	   * </p>
	   */
	 public void append(LoggingEvent event)
	 {
	     //TODO memento pattern을 적용해서 MDC에 설정된 context정보를 좀더 편리하게 처리하고, param으로 전파되는 LoggingEvent를 변경하는 것이 아니라 새 객체로 생성해서 전파하도록 해야한다.(소스 변경의 추적을 위해)
	      Context ctx = ContextTrace.getLocalContext();
	     LoggingEvent internalEvent = null;
	     if ( null != ctx)
	     {
	     	// The context fields are copied now because the rows are written later on a worker
	     	// thread, and by then the live context may have changed or ended.
	     	ClonedContext cctx = new ClonedContext(
						ctx.getGUID(),
						ctx.getApplicationName(),
						ctx.getServiceName(),
						ctx.getServiceOperationName(),
						ctx.getLoggingLevel(),
						ctx.getUserId(),
						ctx.getRemoteAddr(),
						ctx.getCurrentStatus(),
						ctx.getCurrentStatusDescription(),
						ctx.getStartedTime(),
						ctx.getElapsedTime(),
						ctx.getTerminatedTime(),
						ctx.getOperationStartedTime(), 
			            ctx.getOperationElapsedTime(),
			            ctx.getForcedTimeout(),
			            ctx.getNodeName(),
			            ctx.getContainerName(),
			            ctx.getContextName(),
			            ctx.getSystemMode(),
			            ctx.getDataAccessTime(),
			            ctx.getRuleAccessTime(),
			            ctx.getInterfaceTime(),
			            ctx.getBeanfactoryAccessTime());
				// Stamped at append time; the trace writes this value into LOG_OCCUR_GAP.
				cctx.setNanoTime(System.nanoTime());
				cctx.setServiceLinkSequence(ctx.getServiceLinkSequence());
				cctx.setDomainId(ctx.getDomainId());
				//NOTE Context를 재생성해서 MDC로 세팅한다.
	         MDC.put("bxm", cctx);
	         
	         //NOTE logging event size가 제한을 초과할 경우, internal event를 생성한다.
	         if ( messageMaxSizeChar > 0
	        	  && event.getMessage() != null 
	        	  && event.getMessage() instanceof String
	        	  && ((String)event.getMessage()).length() > messageMaxSizeChar )	         {
	             // With the default limit of 8196, a 10,000-char String message keeps its first
	             // 8196 chars plus the omission notice. Non-String messages are never cut, and
	             // neither is anything when the limit is 0 or less. Properties are passed on so
	             // TAGTYPE and TAG still reach the table.
	             internalEvent = new LoggingEvent(
	            		 event.getFQNOfLoggerClass(),
			        		 event.getLogger(),
			        		 event.getTimeStamp(),
			        		 event.getLevel(),
			        		 ((String)event.getMessage()).substring(0, messageMaxSizeChar) + String.format(" ...[Log text is too large. limit [%d]. remain log text is ommited.]", messageMaxSizeChar),
		        		 event.getThreadName(),
		        		 event.getThrowableInformation(),
		        		 event.getNDC(),
		        		 event.getLocationInformation(),
		        		 event.getProperties()
	             );
	         } else {	         
	        	 //NOTE 이 정보들이 나중에 Buffer flush시에 필요함으로 미리 read만 한다.
	             event.getNDC();
	             event.getThreadName();
	             event.getMDCCopy();
	             event.getLocationInformation();
	             event.getRenderedMessage();
	             event.getThrowableStrRep();
	             internalEvent = event;
	         }
	     }
	     else
	     {
	         // With no local context the "bxm" entry is removed, so the check below finds no
	         // context and the event is not buffered.
	         MDC.remove("bxm");
	     }
	     
	     if (event.getMDC("bxm") == null)
       return;
	     
	     synchronized (buffer)
	     {
	         buffer.add(internalEvent);
	         // With a bufferSize of 1 (the default) or less, every event is handed to the trace at
	         // once.
	         if (buffer.size() >= bufferSize)
	             flushBuffer();
	     }
	 }
	 
	 
	public void close()
	{
		// Pending events are handed off before the appender is marked closed.
		flushBuffer();
		this.closed = true;
	}
	
	public synchronized void flushBuffer()
    {    
	    LoggingEvent[] events = null;
		synchronized (buffer)
		{
			// The snapshot is taken and the buffer cleared under the buffer lock, so appends can
			// continue while the rows are written asynchronously.
			events = buffer.toArray(new LoggingEvent[buffer.size()]);
			buffer.clear();		    
		}		
	    DefaultServiceLogAsyncTrace.traceRequestMessage(this.jndiName, events, layout);
    }

    /**
     * No layout is needed; without one the trace builds its own line format.
     */
    public boolean requiresLayout()
    {
        return false;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }
    
}
