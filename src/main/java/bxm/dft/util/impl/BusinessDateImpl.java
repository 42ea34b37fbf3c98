/*
 * Holds one snapshot of business-calendar values (trxDt, bizDt, bef1BizDt to bef5BizDt, aft1BizDt
 * and aft2BizDt, the month and year day counts, and the holiday, weekend, month-end, date-change
 * and logging flags) and exposes them read-only through the BusinessDate interface. Getters are
 * public, but every setter is package-private, so only classes in bxm.dft.util.impl can fill an
 * instance. Nothing is computed here: each getter returns exactly what its setter stored. equals,
 * hashCode and toString all cover the same twenty fields, so two instances filled with identical
 * values compare equal and hash alike.
 */
package bxm.dft.util.impl;

import bxm.dft.util.BusinessDate;

/**
 * 업무일정정보 구현클래스
 *
 */
public class BusinessDateImpl implements BusinessDate {

    /**
     * All fields start as null, 0 or false and change only through the setters below; none is
     * validated or derived from another, so keeping them consistent with each other is up to the
     * code that fills the instance.
     */
    private String trxDt; //거래일자
    private String bizDt; //영업일자
    private boolean dtchgYn; //일자변경여부
    private boolean befImgYn; //이전전문로깅여부
    private int dayOfWeek; //요일
    private String bef1BizDt; //전1영업일자
    private String bef2BizDt; //전2영업일자
    private String bef3BizDt; //전3영업일자
    private String bef4BizDt; //전4영업일자
    private String bef5BizDt; //전5영업일자
    private String aft1BizDt; //익영업일자
    private String aft2BizDt; //익2영업일자
    private int yearTotalDayCnt; //연총일자
    private int monthTotalDayCnt; //월총일자
    private String monthFirstBizDt; //월첫영업일자
    private String monthLastBizDt; //월마지막영업일자
    private String monthLastTrxDt; //월마지막일자
    private boolean hdayYn; //휴일여부
    private boolean wendYn; //주말여부
    private boolean mendYn; //월말여부


    @Override
    public int getMonthTotalDayCount() {
        // Stored through setMontTotalDayCount, whose name is spelled differently from this getter.
        return monthTotalDayCnt;
    }

    @Override
    public int getYearTotalDayCount() {
        return yearTotalDayCnt;
    }

    @Override
    public String getMonthFirstBizDt() {
        return monthFirstBizDt;
    }

    @Override
    public String getMonthLastBizDt() {
        return monthLastBizDt;
    }

    @Override
    public String getMonthLastTrxDt() {
        return monthLastTrxDt;
    }

    @Override
    public String getBef5BizDt() {
        return bef5BizDt;
    }

    @Override
    public String getBef4BizDt() {
        return bef4BizDt;
    }

    @Override
    public String getBef3BizDt() {
        return bef3BizDt;
    }

    @Override
    public String getBef2BizDt() {
        return bef2BizDt;
    }

    @Override
    public String getBefBizDt() {
        // The interface name drops the 1: this returns bef1BizDt, which setBefBizDt stores.
        return bef1BizDt;
    }

    @Override
    public String getBizDt() {
        return bizDt;
    }

    @Override
    public String getAftBizDt() {
        // Returns aft1BizDt, which is written through setAft1BizDt rather than a setter named
        // after this getter.
        return aft1BizDt;
    }

    @Override
    public String getAft2BizDt() {
        return aft2BizDt;
    }

    @Override
    public String getTrxDt() {
        return trxDt;
    }

    @Override
    public boolean isHoliday() {
        return hdayYn;
    }

    @Override
    public boolean isWeekend() {
        return wendYn;
    }

    @Override
    public int getDayOfWeek() {
        // Returned as stored; no range is checked, so the meaning of each number is fixed only by
        // whoever calls setDayOfWeek.
        return dayOfWeek;
    }

    @Override
    public boolean isMonthend() {
        return mendYn;
    }

    @Override
    public boolean isDateChange() {
        // Backed by dtchgYn, one of the two fields whose setters are not final.
        return dtchgYn;
    }

    @Override
    public boolean isBeforeImageLogging() {
        // Backed by befImgYn, written through setBeforeImageYn.
        return befImgYn;
    }

//////////////////////////////////////////////////////////////////////////////////////////////
    //setter
    final void setMontTotalDayCount(int monthTotalDayCount) {
        // Like every setter down to setMendYn, this is package-private and final, so only this
        // package can write the field and no subclass can override the setter.
        this.monthTotalDayCnt = monthTotalDayCount;
    }

    final void setYearTotalDayCnt(int yearTotalDayCnt) {
        this.yearTotalDayCnt = yearTotalDayCnt;
    }

    final void setMonthFirstBizDt(String monthFirstBizDt) {
        this.monthFirstBizDt = monthFirstBizDt;
    }

    final void setMonthLastBizDt(String monthLastBizDt) {
        this.monthLastBizDt = monthLastBizDt;
    }

    final void setMonthLastTrxDt(String monthLastTrxDt) {
        this.monthLastTrxDt = monthLastTrxDt;
    }

    final void setBef5BizDt(String bef5BizDt) {
        this.bef5BizDt = bef5BizDt;
    }

    final void setBef4BizDt(String bef4BizDt) {
        this.bef4BizDt = bef4BizDt;
    }

    final void setBef3BizDt(String bef3BizDt) {
        this.bef3BizDt = bef3BizDt;
    }

    final void setBef2BizDt(String bef2BizDt) {
        this.bef2BizDt = bef2BizDt;
    }

    final void setBefBizDt(String bef1BizDt) {
        this.bef1BizDt = bef1BizDt;
    }

    final void setBizDt(String bizDt) {
        this.bizDt = bizDt;
    }

    final void setAft1BizDt(String aft1BizDt) {
        this.aft1BizDt = aft1BizDt;
    }

    final void setAft2BizDt(String aft2BizDt) {
        this.aft2BizDt = aft2BizDt;
    }

    final void setTrxDt(String trxDt) {
        this.trxDt = trxDt;
    }

    final void setHdayYn(boolean hdayYn) {
        this.hdayYn = hdayYn;
    }

    final void setWendYn(boolean wendYn) {
        this.wendYn = wendYn;
    }

    final void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    final void setMendYn(boolean mendYn) {
        this.mendYn = mendYn;
    }

    /**
     * Unlike the setters above, this one and setBeforeImageYn are not final, so a subclass in this
     * package may override them.
     */
    void setDtchgYn(boolean dtchgYn) {
        this.dtchgYn = dtchgYn;
    }

    void setBeforeImageYn(boolean beforeImageYn) {
        this.befImgYn = beforeImageYn;
    }

    /// hashCode, equals
    @Override
    public int hashCode() {
        // Folds all twenty fields in a fixed order, multiplying the running value by 31 before
        // each one is added; with aft1BizDt and aft2BizDt both null the first two steps give
        // 31*1+0 = 31, then 31*31+0 = 961. Overflow simply wraps around. Because every field feeds
        // the hash, an instance held in a hash-based collection must not be changed through a
        // setter while it is there.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aft1BizDt == null) ? 0 : aft1BizDt.hashCode());
        result = prime * result + ((aft2BizDt == null) ? 0 : aft2BizDt.hashCode());
        result = prime * result + ((bef1BizDt == null) ? 0 : bef1BizDt.hashCode());
        result = prime * result + ((bef2BizDt == null) ? 0 : bef2BizDt.hashCode());
        result = prime * result + ((bef3BizDt == null) ? 0 : bef3BizDt.hashCode());
        result = prime * result + ((bef4BizDt == null) ? 0 : bef4BizDt.hashCode());
        result = prime * result + ((bef5BizDt == null) ? 0 : bef5BizDt.hashCode());
        result = prime * result + ((bizDt == null) ? 0 : bizDt.hashCode());
        result = prime * result + dayOfWeek;
        // Booleans contribute 1231 or 1237, the same values Boolean.hashCode uses, so true and
        // false always differ.
        result = prime * result + (dtchgYn ? 1231 : 1237);
        result = prime * result + (befImgYn ? 1231 : 1237);
        result = prime * result + (hdayYn ? 1231 : 1237);
        result = prime * result + (mendYn ? 1231 : 1237);
        result = prime * result + ((monthFirstBizDt == null) ? 0 : monthFirstBizDt.hashCode());
        result = prime * result + ((monthLastBizDt == null) ? 0 : monthLastBizDt.hashCode());
        result = prime * result + ((monthLastTrxDt == null) ? 0 : monthLastTrxDt.hashCode());
        result = prime * result + monthTotalDayCnt;
        result = prime * result + ((trxDt == null) ? 0 : trxDt.hashCode());
        result = prime * result + (wendYn ? 1231 : 1237);
        result = prime * result + yearTotalDayCnt;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Mirrors hashCode field for field, so equal instances always produce equal hash codes.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a plain
        // BusinessDateImpl, even with identical values.
        if (getClass() != obj.getClass())
            return false;
        BusinessDateImpl other = (BusinessDateImpl)obj;
        // Each string is compared null-safely: two nulls count as equal, while null against any
        // value does not.
        if (aft1BizDt == null) {
            if (other.aft1BizDt != null)
                return false;
        } else if (!aft1BizDt.equals(other.aft1BizDt))
            return false;
        if (aft2BizDt == null) {
            if (other.aft2BizDt != null)
                return false;
        } else if (!aft2BizDt.equals(other.aft2BizDt))
            return false;
        if (bef1BizDt == null) {
            if (other.bef1BizDt != null)
                return false;
        } else if (!bef1BizDt.equals(other.bef1BizDt))
            return false;
        if (bef2BizDt == null) {
            if (other.bef2BizDt != null)
                return false;
        } else if (!bef2BizDt.equals(other.bef2BizDt))
            return false;
        if (bef3BizDt == null) {
            if (other.bef3BizDt != null)
                return false;
        } else if (!bef3BizDt.equals(other.bef3BizDt))
            return false;
        if (bef4BizDt == null) {
            if (other.bef4BizDt != null)
                return false;
        } else if (!bef4BizDt.equals(other.bef4BizDt))
            return false;
        if (bef5BizDt == null) {
            if (other.bef5BizDt != null)
                return false;
        } else if (!bef5BizDt.equals(other.bef5BizDt))
            return false;
        if (bizDt == null) {
            if (other.bizDt != null)
                return false;
        } else if (!bizDt.equals(other.bizDt))
            return false;
        // Primitives are compared directly once all the string checks before them have passed; the
        // first mismatch ends the comparison.
        if (dayOfWeek != other.dayOfWeek)
            return false;
        if (dtchgYn != other.dtchgYn)
            return false;
        if (befImgYn != other.befImgYn)
            return false;
        if (hdayYn != other.hdayYn)
            return false;
        if (mendYn != other.mendYn)
            return false;
        if (monthFirstBizDt == null) {
            if (other.monthFirstBizDt != null)
                return false;
        } else if (!monthFirstBizDt.equals(other.monthFirstBizDt))
            return false;
        if (monthLastBizDt == null) {
            if (other.monthLastBizDt != null)
                return false;
        } else if (!monthLastBizDt.equals(other.monthLastBizDt))
            return false;
        if (monthLastTrxDt == null) {
            if (other.monthLastTrxDt != null)
                return false;
        } else if (!monthLastTrxDt.equals(other.monthLastTrxDt))
            return false;
        if (monthTotalDayCnt != other.monthTotalDayCnt)
            return false;
        if (trxDt == null) {
            if (other.trxDt != null)
                return false;
        } else if (!trxDt.equals(other.trxDt))
            return false;
        if (wendYn != other.wendYn)
            return false;
        if (yearTotalDayCnt != other.yearTotalDayCnt)
            return false;
        return true;
    }


    @Override
    public String toString() {
        // Lists the fields in declaration order, producing text such as "BusinessDate [trxDt=...,
        // bizDt=null, ...]"; an unset string prints as null.
        StringBuilder builder = new StringBuilder();
        builder.append("BusinessDate [trxDt=");
        builder.append(trxDt);
        builder.append(", bizDt=");
        builder.append(bizDt);
        builder.append(", dtchgYn=");
        builder.append(dtchgYn);
        // The label reads beforeImageYn although the field is befImgYn, so log searches must use
        // the label.
        builder.append(", beforeImageYn=");
        builder.append(befImgYn);
        builder.append(", dayOfWeek=");
        builder.append(dayOfWeek);
        builder.append(", bef1BizDt=");
        builder.append(bef1BizDt);
        builder.append(", bef2BizDt=");
        builder.append(bef2BizDt);
        builder.append(", bef3BizDt=");
        builder.append(bef3BizDt);
        builder.append(", bef4BizDt=");
        builder.append(bef4BizDt);
        builder.append(", bef5BizDt=");
        builder.append(bef5BizDt);
        builder.append(", aft1BizDt=");
        builder.append(aft1BizDt);
        builder.append(", aft2BizDt=");
        builder.append(aft2BizDt);
        builder.append(", yearTotalDayCnt=");
        builder.append(yearTotalDayCnt);
        builder.append(", monthTotalDayCnt=");
        builder.append(monthTotalDayCnt);
        builder.append(", monthFirstBizDt=");
        builder.append(monthFirstBizDt);
        builder.append(", monthLastBizDt=");
        builder.append(monthLastBizDt);
        builder.append(", monthLastTrxDt=");
        builder.append(monthLastTrxDt);
        builder.append(", hdayYn=");
        builder.append(hdayYn);
        builder.append(", wendYn=");
        builder.append(wendYn);
        builder.append(", mendYn=");
        builder.append(mendYn);
        builder.append("]");
        return builder.toString();
    }
}
