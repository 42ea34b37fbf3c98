package bxm.dft.inf;

/**
 * 인터페이스 설정 정보
 *
 */
public class InterfaceCfg {

    /** 시리얼 ID */
    private static final long serialVersionUID = 893764582945107241L;
    
    /** 거래코드 */
    private String trxCd = "";
    
    /** GLOBAL ID 생성 여부 */
    private boolean createGlobalId = false;
    
    /** 거래기관 번호 */
    private String trxBranchNo = "";
    
    /** 거래 터미널 번호 */
    private String trxTerminalNo = "";
    
    /** 채널 유형 코드 */
    private String chlType = "";
    
    /** 인터페이스 ID */
    private String interfaceId = "";
    
    /** SEND GLOBAL ID */
    private String sendGlobalId;
    
    /** RECEIVE GLOBAL ID */
    private String recvGlobalId;

    
    /**
     * 생성자
     */
    public InterfaceCfg() {
        // interfaceId keeps its "" initializer, and both global IDs stay null, so their getters
        // return null until they are set.
        this.trxCd = "";
        // This overrides the false field initializer: a new instance creates a global ID unless
        // setCreateGlobalId(false) is called.
        this.createGlobalId = true;
        this.trxBranchNo = "";
        this.trxTerminalNo = "";
        this.chlType = "";
    }

    /**
     * 거래코드 반환
     * @return 거래코드
     */
    public String getTrxCd() {
        return trxCd;
    }

    /**
     * GLOBAL ID 생성 여부 반환
     * @return GLOBAL ID 생성 여부
     */
    public boolean isCreateGlobalId() {
        return createGlobalId;
    }

    /**
     * 거래 기관 번호 반환
     * @return 거래 기관 번호
     */
    public String getTrxBranchNo() {
        return trxBranchNo;
    }

    /**
     * 거래 터미널 번호 반환
     * @return 거래 터미널 번호
     */
    public String getTrxTerminalNo() {
        return trxTerminalNo;
    }

    /**
     * 설정 채널 유형 코드 반환
     * @return 채널 유형 코드
     */
    public String getChlType() {
        return chlType;
    }

    /**
     * 거래코드 설정
     * @param trxCd 거래코드
     */
    public void setTrxCd(String trxCd) {
        // There is no null or length check. A null here replaces the "" default, and getTrxCd then
        // returns null.
        this.trxCd = trxCd;
    }

    /**
     * GLOBAL ID 생성 여부를 설정한다.
     * @param createGlobalId GLOBAL ID 생성 여부
     */
    public void setCreateGlobalId(boolean createGlobalId) {
        this.createGlobalId = createGlobalId;
    }
    
    /**
     * 거래기관번호를 설정한다.
     * @param trxBranchNo 거래기관번호
     */
    public void setTrxBranchNo(String trxBranchNo) {
        this.trxBranchNo = trxBranchNo;
    }
    
    /**
     * 거래 터미널 번호를 설정한다.
     * @param trxTerminalNo 거래 터미널 번호
     */
    public void setTrxTerminalNo(String trxTerminalNo) {
        this.trxTerminalNo = trxTerminalNo;
    }
    
    /**
     * 채널 유형 코드를 설정한다.
     * @param chlType 채널 유형 코드
     */
    public void setChlType(String chlType) {
        this.chlType = chlType;
    }

    /**
     * 인터페이스 ID를 반환한다.
     * @return 인터페이스 ID
     */
    public String getInterfaceId() {
        return interfaceId;
    }

    /**
     * 송신 GUID를 반환한다.
     * @return the sendGlobalId
     */
    public String getSendGlobalId() {
        return sendGlobalId;
    }

    /**
     * 수신 GUID를 반환한다.
     * @return the recvGlobalId
     */
    public String getRecvGlobalId() {
        return recvGlobalId;
    }
    
    /**
     * 인터페이스 ID 설정
     * @param interfaceId
     */
    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    /**
     * 송신 GUID를 설정한다.
     * @param sendGlobalId the sendGlobalId to set
     */
    public void setSendGlobalId(String sendGlobalId) {
        this.sendGlobalId = sendGlobalId;
    }

    /**
     * 수신 GUID를 설정한다.
     * @param recvGlobalId the recvGlobalId to set
     */
    public void setRecvGlobalId(String recvGlobalId) {
        this.recvGlobalId = recvGlobalId;
    }

    /**
     * toString
     * @return String
     */
    @Override
    public String toString() {
        // Fields are appended as they are, so a null prints as "null" and an empty value leaves
        // nothing after "=".
        StringBuilder builder = new StringBuilder();
        builder.append("InterfaceCfg [trxCd=");
        builder.append(trxCd);
        builder.append(", createGlobalId=");
        builder.append(createGlobalId);
        builder.append(", trxBranchNo=");
        builder.append(trxBranchNo);
        builder.append(", trxTerminalNo=");
        builder.append(trxTerminalNo);
        builder.append(", chlType=");
        builder.append(chlType);
        builder.append(", interfaceId=");
        builder.append(interfaceId);
        builder.append(", sendGlobalId=");
        builder.append(sendGlobalId);
        builder.append(", recvGlobalId=");
        builder.append(recvGlobalId);
        builder.append("]");
        return builder.toString();
    }
    
}
