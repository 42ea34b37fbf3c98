/*
 * Runs after a service call to finish its bookkeeping. On success it stamps the start and elapsed
 * times into the system-common record of the header's data container, writes the application
 * transaction log, and checks the response length. On failure it stamps the same times and writes
 * an error log only for linked calls. Both paths read entries that earlier processing must have
 * placed in the header's data container. The error path builds its log from a copy of the header.
 */
package bxm.dft.service.processor;

import bxm.DataSourceAware;
import bxm.SystemPostProcessor;
import bxm.common.Context;
import bxm.container.ApplicationContextTrace;
import bxm.container.LApplicationContext;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.common.util.DefaultAssert;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.context.impl.DefaultTrxLogImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.request.DefaultRequestDataValidator;
import bxm.dft.request.DefaultTrxLogTrace;
import bxm.dft.util.impl.BusinessDateImpl;
import bxm.omm.predict.Predictable;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;
import bxm.request.ResolvedResponse;
import bxm.transaction.support.TransactionSynchronizationManager;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Class Name DefaultSystemPostProcessor
 */
public class DefaultSystemPostProcessor implements SystemPostProcessor, DataSourceAware {

    private Logger logger = LoggerFactory.getLogger(DefaultSystemPostProcessor.class);

    private DataSource datasource;

    @Override
    public void setDataSource(DataSource datasource) {

        this.datasource = datasource;
    }

    @Override
    public void postProcess(Context traceContext, ContextHeader header, IOmmObject requestData, IOmmObject responseData)
            throws Exception {
        logger.debug("postProcess service [{}].", traceContext.getServiceName());

        // The header is assumed to be the default implementation; any other ContextHeader type
        // fails this cast with ClassCastException.
        DefaultSystemHeader sheader = (DefaultSystemHeader) header;
        DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) header.getDataContainer().get(
                CommDataContainerDefinitions.BXM_SYSTEM_COMM);
        DefaultControlParametersImpl cntlParam = (DefaultControlParametersImpl) header.getDataContainer().get(
                CommDataContainerDefinitions.BXM_SVC_PARAM);

        // Both entries are expected to be put in the container by earlier processing; these checks
        // guard the dereferences below.
        DefaultAssert.notNull(systemCommon);
        DefaultAssert.notNull(cntlParam);

        systemCommon.setServiceStartedTime(traceContext.getOperationStartedTime());
        systemCommon.setServiceElapsedTime(traceContext.getOperationElapsedTime());

        // 正常ログ書き込み
        DataSource appDatasource = null;
        // The log data source name comes from configuration and falls back to MainDS when the key
        // is not set.
        String appDatasourceName = DefaultConfig.get("bxm.dft.system.aplogtx.datasouce.name", "MainDS"); //$NON-NLS-1$ //$NON-NLS-2$

        // Inside an active transaction the XA variant of the named data source is preferred,
        // falling back to the plain one when no XA data source is registered; outside a
        // transaction the plain one is used directly.
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            logger.debug("TransactionSynchronizationManager.getCurrentTransactionManagerClass() : {}",
                    TransactionSynchronizationManager.getCurrentTransactionManagerClass());

            appDatasource = ApplicationContextTrace.getCurrentApplication().getDataSource(
                    appDatasourceName).getXaDatasource();

            if (appDatasource == null) {
                appDatasource = ApplicationContextTrace.getCurrentApplication().getDataSource(
                        appDatasourceName).getDatasource();

            }

        } else {
            appDatasource = ApplicationContextTrace.getCurrentApplication().getDataSource(
                    appDatasourceName).getDatasource();
        }

        logger.debug("sHeader [{}].", sheader);
        // The log is written before the length check below, so a response that then fails
        // validation has still been logged.
        DefaultTrxLogTrace.insertAppLogTx(traceContext, appDatasource, sheader, requestData);

        // Only responses implementing Predictable are length-checked; other response types skip
        // validation.
        if (responseData instanceof Predictable) {

            logger.debug("Trxcd [{}]'s OutputMsgMaxLen [{}]", cntlParam.getTrxCd(), cntlParam.getOutputMsgMaxLen());

            // A positive per-transaction limit is passed through as the limit, for example
            // OutputMsgMaxLen 4096; zero or a negative value selects the two-argument overload,
            // which takes no explicit limit.
            if (cntlParam.getOutputMsgMaxLen() > 0) {

                DefaultRequestDataValidator.validateMessageLength(sheader, (Predictable) responseData,
                        cntlParam.getOutputMsgMaxLen());
            } else {

                DefaultRequestDataValidator.validateMessageLength(sheader, (Predictable) responseData);
            }
        }

    }

    @Override
    public void onException(Context traceContext, ContextHeader header, IOmmObject requestData,
            IOmmObject responseData, Throwable ex) {
        logger.debug("postProcess service on error [{}], errorMessage [{}].", traceContext.getServiceName(),
                ex.getMessage());

        DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) header.getDataContainer().get(
                CommDataContainerDefinitions.BXM_SYSTEM_COMM);

        // Only system common is asserted on this path; the other container entries are copied by
        // insertAppLogEr as whatever values they hold, including null.
        DefaultAssert.notNull(systemCommon, "SYSTEM_COMMON is null");

        systemCommon.setServiceStartedTime(traceContext.getOperationStartedTime());
        systemCommon.setServiceElapsedTime(traceContext.getOperationElapsedTime());

        // A link call depth of 0 records the timing but writes no error log; only a depth above
        // zero reaches insertAppLogEr.
        if (systemCommon.getLinkCallDepth() > 0) {
            insertAppLogEr(traceContext, header, ex);
        }
    }

    /**
     * Builds a separate header for the error log, so resolving exception messages into it leaves
     * the caller's header unchanged. It then inserts the log through the container data source.
     */
    private void insertAppLogEr(Context traceContext, ContextHeader header, Throwable th) {

        DefaultSystemHeader systemHeader = (DefaultSystemHeader) header;

        try {
            logger.debug("postProcess error Log Insert Start!");

            // The entries below are put explicitly onto the copy's container rather than relying
            // on what copy carries over.
            DefaultSystemHeader systemHeaderForErrorLog = systemHeader.copy();

            // システム内で利用可能な例外メッセージの抽出および設定
            ResolvedResponse.resolveExceptionMessages(systemHeaderForErrorLog, th);

            // データの設定
            DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) systemHeader.getDataContainer().get(
                    CommDataContainerDefinitions.BXM_SYSTEM_COMM);
            // System common is cloned, so the error log keeps its own record. Business date,
            // control parameters and transaction log below are shared by reference with the live
            // header.
            systemHeaderForErrorLog.getDataContainer().put(CommDataContainerDefinitions.BXM_SYSTEM_COMM,
                    systemCommon.clone());

            BusinessDateImpl bizDate = (BusinessDateImpl) systemHeader.getDataContainer().get(
                    CommDataContainerDefinitions.BXM_BIZ_DATE);
            systemHeaderForErrorLog.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE, bizDate);

            DefaultControlParametersImpl cntlParam = (DefaultControlParametersImpl) systemHeader.getDataContainer()
                    .get(CommDataContainerDefinitions.BXM_SVC_PARAM);
            systemHeaderForErrorLog.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, cntlParam);

            DefaultTrxLogImpl trxLog = (DefaultTrxLogImpl) systemHeader.getDataContainer().get(
                    CommDataContainerDefinitions.BXM_TRX_LOG);
            systemHeaderForErrorLog.getDataContainer().put(CommDataContainerDefinitions.BXM_TRX_LOG, trxLog);

            // Uses the container's data source, not the application data source chosen in
            // postProcess. It also uses the trace context's started and elapsed times rather than
            // its operation times.
            DefaultTrxLogTrace.insertAppLogEr(LApplicationContext.getContainerDataSource(), systemHeaderForErrorLog,
                    traceContext.getStartedTime(), traceContext.getElapsedTime(), th);

            logger.debug("Error Log Insert End!");
        } catch (Throwable logException) {
            // Any Throwable raised while writing the error log, errors included, is logged here
            // and not rethrown, so onException returns normally.
            logger.error("Error Log Insert Error!", logException);
        }
    }

}
