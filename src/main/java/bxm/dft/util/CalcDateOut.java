/*
 * Holds the start and end dates of a business-day calculation as yyyyMMdd strings; the setters
 * store whatever value they get, with no format check.
 */
package bxm.dft.util;

/**
 * 영업일 계산 결과 (시작일자, 종료일자: yyyyMMdd)
 */
public class CalcDateOut {

	private String begDate; // 시작일자
	private String endDate; // 종료일자

	public String getBegDate() {
		return begDate;
	}

	public void setBegDate(String begDate) {
		this.begDate = begDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	@Override
	public String toString() {
		return "CalcDateOut [begDate=" + begDate + ", endDate=" + endDate + "]";
	}
}
