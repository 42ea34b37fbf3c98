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

-- 서비스 통계 로그 예제: 거래 중지(TRX_CTRL_CD 1)로 거절되는 거래 (BXM_LOG_SVC_<dd> 의 OP_ERR_YN 'Y')
MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, LOG_LV_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN, TRX_CTRL_CD)
KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1001A00900', '직원 조회 (중지)', 'sample', 'SSMP1001A', 'ssmp1001a001', 'INFO', 'Y', 'Y', 'Y', '1');
