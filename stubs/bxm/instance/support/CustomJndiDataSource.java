/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.instance.support;

/**
 * 컨테이너가 애플리케이션 데이터소스를 직접 만들 때 쓰는 클래스. 컨테이너는 인스턴스를 만든 뒤
 * setDataSourceName 으로 JNDI 이름(java:/comp/env 아래의 이름)을 건넨다.
 */
public interface CustomJndiDataSource {

	void setDataSourceName(String name);
}
