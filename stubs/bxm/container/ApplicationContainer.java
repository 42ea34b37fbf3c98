/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.DataSourceAware;
import bxm.SystemPostProcessor;
import bxm.SystemPreProcessor;
import bxm.app.Application;
import bxm.app.ApplicationDataSource;
import bxm.app.ClassLoaderRef;
import bxm.common.ContextTrace;
import bxm.common.util.StringUtils;
import bxm.instance.support.CustomJndiDataSource;
import bxm.instance.context.control.ControlParameters;
import bxm.omm.root.OmmLayout;
import bxm.request.ExceptionResolver;
import bxm.request.support.IOmmFieldType;
import bxm.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 인스턴스 설정(properties)으로 만든 컨테이너. 만들어지면 현재 컨테이너가 된다.
 * <pre>
 * node-name, container-name, context-name, system-mode, datasource (JNDI 이름), image-logging (true/false)
 * header-classname, request-resolver-classname, response-resolver-classname, request-trace-classname,
 * interceptor-classname, service-executor-interceptor-classname, exception-resolver-classname,
 * control-parameter-classname, preprocessor-classname, postprocessor-classname (쉼표 목록)
 * applications (쉼표 목록)
 * application.&lt;앱&gt;.services (쉼표 목록), application.&lt;앱&gt;.service.&lt;서비스&gt; (빈 클래스)
 * application.&lt;앱&gt;.datasource.&lt;이름&gt;, application.&lt;앱&gt;.xa-datasource.&lt;이름&gt; (JNDI 이름)
 * application.&lt;앱&gt;.datasource.&lt;이름&gt;.custom-jndi-classname (CustomJndiDataSource 클래스, 있으면 이 클래스로 데이터소스를 만든다)
 * class-visitor-classname (ASM 클래스 비지터, 있으면 서비스 클래스의 패키지 아래 클래스가 이를 거쳐 정의된다)
 * </pre>
 */
public class ApplicationContainer {

	private final Properties properties;
	private final DataSource dataSource;
	private final ClassLoader classLoader;
	private final Map<String, Application> applications = new HashMap<String, Application>();
	private final List<SystemPreProcessor> preProcessors = new ArrayList<SystemPreProcessor>();
	private final List<SystemPostProcessor> postProcessors = new ArrayList<SystemPostProcessor>();

	public ApplicationContainer(Properties properties) throws Exception {
		this.properties = properties;
		this.classLoader = Thread.currentThread().getContextClassLoader();
		this.dataSource = lookup(get("datasource"));
		for (String className : list("preprocessor-classname")) {
			preProcessors.add((SystemPreProcessor) newInstance(className));
		}
		for (String className : list("postprocessor-classname")) {
			postProcessors.add((SystemPostProcessor) newInstance(className));
		}
		for (String appName : list("applications")) {
			applications.put(appName, createApplication(appName));
		}
		ApplicationContainerLoader.setCurrentApplicationContainer(this);
	}

	private Application createApplication(String appName) throws Exception {
		String prefix = "application." + appName + ".";
		ClassLoader appClassLoader = classLoader;
		if (StringUtils.hasText(properties.getProperty("class-visitor-classname"))) {
			List<String> packages = new ArrayList<String>();
			for (String serviceName : list(prefix + "services")) {
				String className = get(prefix + "service." + serviceName);
				packages.add(className.substring(0, className.lastIndexOf('.') + 1));
			}
			appClassLoader = new ApplicationClassLoader(classLoader, packages, get("class-visitor-classname"));
		}
		Map<String, Service> services = new HashMap<String, Service>();
		for (String serviceName : list(prefix + "services")) {
			services.put(serviceName, new Service(serviceName, newInstance(appClassLoader, get(prefix + "service." + serviceName))));
		}
		Map<String, ApplicationDataSource> dataSources = new HashMap<String, ApplicationDataSource>();
		for (String key : properties.stringPropertyNames()) {
			// application.<앱>.datasource.<이름> (뒤에 .custom-jndi-classname 이 붙은 키는 그 데이터소스의 설정)
			if (key.startsWith(prefix + "datasource.") && key.indexOf('.', (prefix + "datasource.").length()) < 0) {
				String name = key.substring((prefix + "datasource.").length());
				String xaName = properties.getProperty(prefix + "xa-datasource." + name);
				dataSources.put(name, new ApplicationDataSource(DataAccessTimer.wrap(createDataSource(key)), xaName == null ? null
						: DataAccessTimer.wrap(lookup(xaName))));
			}
		}
		return new Application(appName, this, new ClassLoaderRef(appClassLoader), services, dataSources);
	}

	/**
	 * 애플리케이션 데이터소스: custom-jndi-classname 이 있으면 그 클래스를 만들어 java:/comp/env 아래의 이름을 건네고,
	 * 없으면 JNDI 에서 찾는다.
	 */
	private DataSource createDataSource(String key) throws NamingException {
		String customClassName = properties.getProperty(key + ".custom-jndi-classname");
		if (!StringUtils.hasText(customClassName)) {
			return lookup(get(key));
		}
		CustomJndiDataSource dataSource = (CustomJndiDataSource) newInstance(customClassName.trim());
		dataSource.setDataSourceName(get(key).replaceFirst("^java:/?comp/env/", ""));
		return (DataSource) dataSource;
	}

	private DataSource lookup(String jndiName) throws NamingException {
		return (DataSource) new InitialContext().lookup(jndiName);
	}

	public Object newInstance(String className) {
		return newInstance(classLoader, className);
	}

	/** 빈을 만든다. 서비스 실행 중이면 걸린 시간이 그 컨텍스트의 빈 생성 시간에 더해진다. */
	private Object newInstance(ClassLoader loader, String className) {
		long started = System.nanoTime();
		try {
			Object instance = loader.loadClass(className).newInstance();
			if (instance instanceof DataSourceAware) {
				((DataSourceAware) instance).setDataSource(dataSource);
			}
			return instance;
		} catch (Exception e) {
			throw new IllegalStateException("class [" + className + "] can not be created.", e);
		} finally {
			if (ContextTrace.getCurrentContext() instanceof ServiceTraceContextImpl) {
				((ServiceTraceContextImpl) ContextTrace.getCurrentContext()).addBeanfactoryAccessTime(System.nanoTime() - started);
			}
		}
	}

	private String get(String key) {
		String value = properties.getProperty(key);
		if (!StringUtils.hasText(value)) {
			throw new IllegalArgumentException("instance setting [" + key + "] is not set.");
		}
		return value.trim();
	}

	private String[] list(String key) {
		return StringUtils.commaDelimitedListToStringArray(StringUtils.trimAllWhitespace(properties.getProperty(key, "")));
	}

	public String getNodeName() {
		return properties.getProperty("node-name");
	}

	public String getContainerName() {
		return properties.getProperty("container-name");
	}

	public String getContextName() {
		return properties.getProperty("context-name");
	}

	public String getSystemMode() {
		return properties.getProperty("system-mode");
	}

	public boolean isImageLogging() {
		return Boolean.parseBoolean(properties.getProperty("image-logging", "false"));
	}

	public String getRequestHeaderClassName() {
		return get("header-classname");
	}

	public String getRequestResolverClassName() {
		return get("request-resolver-classname");
	}

	public String getResponseResolverClassName() {
		return get("response-resolver-classname");
	}

	public String getRequestTraceClassName() {
		return get("request-trace-classname");
	}

	public String getRequestInterceptorClassName() {
		return properties.getProperty("interceptor-classname");
	}

	public String getServiceExecutorInterceptorClassName() {
		return get("service-executor-interceptor-classname");
	}

	public String getExceptionResolverClassName() {
		return properties.getProperty("exception-resolver-classname");
	}

	public ExceptionResolver newExceptionResolver() {
		return (ExceptionResolver) newInstance(get("exception-resolver-classname"));
	}

	public Map<String, IOmmFieldType> getHeaderFieldProperties() {
		try {
			return OmmLayout.of(classLoader.loadClass(getRequestHeaderClassName())).getFieldDescriptors();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 설정된 제어 파라미터 클래스의 새 인스턴스 */
	public ControlParameters getControlParameterIntance() {
		return (ControlParameters) newInstance(get("control-parameter-classname"));
	}

	public DataSource getDataSoruce() {
		return dataSource;
	}

	public Application lookupApplication(String appName, String clientAddr) {
		Application application = applications.get(appName);
		if (application == null) {
			throw new IllegalArgumentException("application [" + appName + "] is not deployed. client [" + clientAddr + "]");
		}
		return application;
	}

	public List<SystemPreProcessor> getPreProcessors() {
		return preProcessors;
	}

	public List<SystemPostProcessor> getPostProcessors() {
		return postProcessors;
	}
}
