/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.app;

import bxm.container.ApplicationContainer;
import bxm.instance.context.control.ControlParameters;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.request.support.IOmmFieldProperties;
import bxm.service.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 배치된 애플리케이션: 서비스 빈, 데이터소스, 캐시된 변환기.
 */
public class Application {

	private final String applicationName;
	private final ApplicationContainer container;
	private final ClassLoaderRef classLoaderRef;
	private final Map<String, Service> services;
	private final Map<String, ApplicationDataSource> dataSources;
	private final Map<BxmMarshallerFactory.Marshaller, IBxmMarshaller> marshallers = new ConcurrentHashMap<BxmMarshallerFactory.Marshaller, IBxmMarshaller>();
	private volatile Object objectMapper;

	public Application(String applicationName, ApplicationContainer container, ClassLoaderRef classLoaderRef,
			Map<String, Service> services, Map<String, ApplicationDataSource> dataSources) {
		this.applicationName = applicationName;
		this.container = container;
		this.classLoaderRef = classLoaderRef;
		this.services = services;
		this.dataSources = dataSources;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public ClassLoaderRef getClassLoaderRef() {
		return classLoaderRef;
	}

	public Service lookupService(String serviceName) {
		Service service = services.get(serviceName);
		if (service == null) {
			throw new IllegalArgumentException("service [" + serviceName + "] is not in application [" + applicationName + "].");
		}
		return service;
	}

	public IBxmMarshaller getMarshaller(BxmMarshallerFactory.Marshaller type) {
		return marshallers.get(type);
	}

	public void setMarshaller(BxmMarshallerFactory.Marshaller type, IBxmMarshaller marshaller) {
		marshallers.put(type, marshaller);
	}

	public Object getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(Object objectMapper) {
		this.objectMapper = objectMapper;
	}

	public ControlParameters getControlParameterIntance() {
		return container.getControlParameterIntance();
	}

	public DataSource getContainerDataSource() {
		return container.getDataSoruce();
	}

	public ApplicationDataSource getDataSource(String name) {
		ApplicationDataSource dataSource = dataSources.get(name);
		if (dataSource == null) {
			throw new IllegalArgumentException("datasource [" + name + "] is not defined in application [" + applicationName + "].");
		}
		return dataSource;
	}

	public IOmmFieldProperties getIommFieldProperties() {
		return new IOmmFieldProperties(classLoaderRef.getClassLoader());
	}
}
