/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.instance.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

/**
 * 메시지 파일(클래스패스의 bxm-messages.properties, UTF-8)에서 코드별 기본/상세 메시지 형식을 읽어
 * 인자로 채운다. 키는 &lt;코드&gt;.basic 과 &lt;코드&gt;.detail 이다.
 */
public abstract class SystemMessageResolver {

	public static final String MESSAGE_FILE = "bxm-messages.properties";

	private static Properties messages;

	public static Message resolveMessage(String code, Object[] basicArgs, Object[] detailArgs, Locale locale) {
		Properties props = getMessages();
		String basic = props.getProperty(code + ".basic");
		String detail = props.getProperty(code + ".detail");
		String basicMessage = basic == null ? code : format(basic, basicArgs, locale);
		String detailMessage = detail == null ? join(detailArgs) : format(detail, detailArgs, locale);
		return new SimpleMessage(code, locale, basicMessage, detailMessage);
	}

	private static String format(String pattern, Object[] args, Locale locale) {
		return new MessageFormat(pattern, locale == null ? Locale.getDefault() : locale).format(args == null ? new Object[0] : args);
	}

	private static String join(Object[] args) {
		return args == null || args.length == 0 ? "" : Arrays.toString(args);
	}

	private static synchronized Properties getMessages() {
		if (messages == null) {
			Properties props = new Properties();
			InputStream in = SystemMessageResolver.class.getClassLoader().getResourceAsStream(MESSAGE_FILE);
			if (in != null) {
				try {
					props.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				} catch (IOException e) {
					throw new IllegalStateException("message file " + MESSAGE_FILE + " can not be read.", e);
				}
			}
			messages = props;
		}
		return messages;
	}
}
