-- 예제 서버 데이터. 서버를 띄울 때마다 MERGE 한다 (업무일자와 달력은 오늘 기준).

-- 예제 거래: 직원 조회 (휴일에도 거래 가능)
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN)
KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1001A00100', '직원 조회', 'sample', 'SSMP1001A', 'ssmp1001a001', 'INFO', 'Y', 'Y', 'Y');

-- 도메인 거래 통제: 통제 없음, 이미지 로그 기록
MERGE INTO BXM_MTRX_CTRL (DOMAIN_ID, ALL_TRX_CTRL_YN, DTCHG_TRX_CTRL_YN, IMG_LOG_YN, DW_LOG_YN)
KEY (DOMAIN_ID) VALUES ('DEFAULT', 'N', 'N', 'Y', 'N');

-- 달력: 작년 1월 1일 ~ 내년 12월 31일, 토/일은 휴일(2)
MERGE INTO BXM_CAL (DOMAIN_ID, STD_YEAR, STD_MONTH, STD_DAY, DT_CD) KEY (DOMAIN_ID, STD_YEAR, STD_MONTH, STD_DAY)
SELECT 'DEFAULT', FORMATDATETIME(D, 'yyyy'), FORMATDATETIME(D, 'MM'), FORMATDATETIME(D, 'dd'), CASE WHEN ISO_DAY_OF_WEEK(D) > 5 THEN '2' ELSE '1' END
  FROM (SELECT DATEADD(DAY, X, DATEADD(YEAR, -1, DATE_TRUNC('YEAR', CURRENT_DATE))) D FROM SYSTEM_RANGE(0, 1100))
 WHERE D < DATEADD(YEAR, 2, DATE_TRUNC('YEAR', CURRENT_DATE));

-- 업무일자: 오늘 (요일 1: 일요일 ~ 7: 토요일)
MERGE INTO BXM_BIZ_DATE (DOMAIN_ID, TRX_DT, BIZ_DT, DTCHG_YN, BEF_IMG_YN, DAYW_TYPE_CD, HDAY_YN, WEND_YN, MEND_YN) KEY (DOMAIN_ID)
SELECT 'DEFAULT', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), 'N', 'N',
       MOD(ISO_DAY_OF_WEEK(CURRENT_DATE), 7) + 1,
       CASE WHEN ISO_DAY_OF_WEEK(CURRENT_DATE) > 5 THEN 'Y' ELSE 'N' END,
       CASE WHEN ISO_DAY_OF_WEEK(CURRENT_DATE) > 5 THEN 'Y' ELSE 'N' END, 'N';

-- 모듈 설정 (노드 번호 bxm.dft.system.node.no.<호스트> 는 서버가 띄울 때 등록한다)
MERGE INTO BXM_CONFIG (CONFIG_KEY, CONFIG_VALUE) KEY (CONFIG_KEY) VALUES
 ('bxm.dft.system.request.validation', 'true'),
 ('bxm.dft.system.create.trxlog', 'true'),
 ('bxm.dft.system.aplogtx.datasouce.name', 'MainDS'),
 ('bxm.dft.system.systemdate.use.as.bizdate', 'false'),
 ('bxm.dft.system.output.image.logging', 'false'),
 ('bxm.dft.system.max.image.logging.len', '8000'),
 ('bxm.dft.system.db.encoding', 'UTF-8');

-- 예제 거래: 연계 호출 (입력의 거래코드를 입력의 호출 방식으로 실행)
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN)
KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1002A00100', '연계 호출', 'sample', 'SSMP1002A', 'ssmp1002a001', 'INFO', 'Y', 'Y', 'Y');

-- 연동거래 제어 예제 (직원 조회 서비스, 연계 호출 불가): 확인(C), 주 제어(M), 출력 확인(O)
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN, LINK_TRX_TYPE_CD, LINK_CTRL_FQN)
KEY (DOMAIN_ID, TRX_CD) VALUES
 ('DEFAULT', 'SSMP1001A00200', '직원 조회 (연동 확인)', 'sample', 'SSMP1001A', 'ssmp1001a001', 'INFO', 'Y', 'Y', 'N', 'C', 'bxm.dft.link.SampleLinkCheckClass'),
 ('DEFAULT', 'SSMP1001A00300', '직원 조회 (연동 주 제어)', 'sample', 'SSMP1001A', 'ssmp1001a001', 'INFO', 'Y', 'Y', 'N', 'M', 'bxm.dft.link.SampleLinkControlClass'),
 ('DEFAULT', 'SSMP1001A00400', '직원 조회 (연동 출력 확인)', 'sample', 'SSMP1001A', 'ssmp1001a001', 'INFO', 'Y', 'Y', 'N', 'O', 'bxm.dft.link.SampleLinkOutputCheckClass');

-- 예제 거래: 영업일 계산 (BusinessDateUtils)
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN)
KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1003A00100', '영업일 계산', 'sample', 'SSMP1003A', 'ssmp1003a001', 'INFO', 'Y', 'Y', 'Y');

-- 채널별 인터페이스 매핑 (직원 조회): 채널 02 는 필드 이름별 복사(A), 채널 03 은 매퍼 클래스(M)
MERGE INTO BXM_INF_MAPPING KEY (DOMAIN_ID, TRX_CD, CHL_TYPE_CD) VALUES
 ('DEFAULT', 'SSMP1001A00100', '02', 'A', NULL, 'bxm.example.service.SSMP1001AInfOut', 'A', NULL, 'bxm.example.service.SSMP1001AInfIn'),
 ('DEFAULT', 'SSMP1001A00100', '03', 'M', 'bxm.example.service.SSMP1001AInfOutMapper', 'bxm.example.service.SSMP1001AInfOut',
  'M', 'bxm.example.service.SSMP1001AInfInMapper', 'bxm.example.service.SSMP1001AInfIn');

-- 테스트 서버(system-mode=TST)의 테스트 일자: 사용자 TESTUSR1 의 거래는 업무일자를 다음 주 수요일로 계산한다
MERGE INTO BXM_TEST_PARAM (TEST_KEY_TYPE_CD, TEST_KEY_ID, TEST_DT) KEY (TEST_KEY_TYPE_CD, TEST_KEY_ID)
SELECT 'U', 'TESTUSR1', FORMATDATETIME(DATEADD(DAY, 10 - ISO_DAY_OF_WEEK(CURRENT_DATE), CURRENT_DATE), 'yyyyMMdd');

-- 예제 거래: 원격 직원 조회 (고정길이 전문으로 직원 조회 거래를 HTTP 호출), 직원 전문 변환 (구분자/고정길이)
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN)
KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1004A00100', '원격 직원 조회', 'sample', 'SSMP1004A', 'ssmp1004a001', 'INFO', 'Y', 'Y', 'Y'),
 ('DEFAULT', 'SSMP1005A00100', '직원 전문 변환', 'sample', 'SSMP1005A', 'ssmp1005a001', 'INFO', 'Y', 'Y', 'Y');

-- 원격 호출 헤더의 시스템코드 (원격 서버 주소 bxm.example.remote.url 은 서버가 띄울 때 등록한다)
MERGE INTO BXM_CONFIG (CONFIG_KEY, CONFIG_VALUE) KEY (CONFIG_KEY) VALUES ('bxm.dft.system.sys.id', 'DFT');

-- 서비스 통계 로그 예제: 거래 중지(TRX_CTRL_CD 1)로 거절되는 거래 (BXM_LOG_SVC_<dd> 의 OP_ERR_YN 'Y')
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN, TRX_CTRL_CD)
KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1001A00900', '직원 조회 (중지)', 'sample', 'SSMP1001A', 'ssmp1001a001', 'INFO', 'Y', 'Y', 'Y', '1');
