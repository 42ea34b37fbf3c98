/*
 * Runs before a service call. checkIfRunnableService stores the control parameters in the current
 * system header and applies service control. preProcess loads the business date into the header's
 * data container when it is missing, applies business-date control, then initializes the
 * transaction log. Both service control and the business-date lookup use the data source set
 * through setDataSource.
 */
package bxm.dft.service.processor;

import bxm.DataSourceAware;
import bxm.SystemPreProcessor;
import bxm.common.Context;
import bxm.container.LApplicationContext;
import bxm.dft.context.DefaultApplicationContext;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.request.DefaultTrxLogTrace;
import bxm.dft.util.BusinessDateUtils;
import bxm.instance.context.control.ControlParameters;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Class Name DefaultSystemPreProcessor
 */
public class DefaultSystemPreProcessor implements SystemPreProcessor, DataSourceAware {

    private Logger logger = LoggerFactory.getLogger(DefaultSystemPreProcessor.class);
    private DataSource datasource;

    @Override
    public void setDataSource(DataSource datasource) {

        this.datasource = datasource;
    }

    @Override
    public boolean checkIfRunnableService(ControlParameters controlParameters) {

        logger.debug("checkIfRunnableService service [{}].", controlParameters.getServiceName());
        // Nothing changes this flag, so the method returns true whenever processServiceControl
        // completes without throwing.
        boolean result = true;

        // The header is taken from the current application context rather than from a parameter.
        DefaultSystemHeader sheader = (DefaultSystemHeader) DefaultApplicationContext.getCurrentSystemHeader();

        // BXM_SVC_PARAM is the key DefaultSystemPostProcessor reads its control parameters from.
        sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controlParameters);
        logger.debug("BXM_SVC_PARAM : [{}]", controlParameters);

        // トランザクションコントロール処理
        DefaultServiceControl.processServiceControl(sheader, datasource, controlParameters);

        return result;
    }

    @Override
    public void preProcess(Context traceContext, ContextHeader header, IOmmObject requestData) throws Exception {
        // Order matters: the business date is loaded before business-date control runs and before
        // the transaction log is initialized.
        logger.debug("preProcess service [{}] systemMode [{}].", traceContext.getServiceName(),
                traceContext.getSystemMode());

        // パラメータ情報をロード
        loadParameter(traceContext, header, requestData);

        // パラメータ情報をもとにコントロール
        controlByParameter(traceContext, header, requestData);

        // 汎用ログの初期化
        DefaultTrxLogTrace.initTrxLog((DefaultSystemHeader) header, requestData);
    }

    private void initAppLog(Context traceContext, ContextHeader header, IOmmObject requestData) {
    }

    private void controlByParameter(Context traceContext, ContextHeader header, IOmmObject requestData) {

        DefaultServiceControl.controlByBusinessDate((DefaultSystemHeader) header);
    }

    private void loadParameter(Context traceContext, ContextHeader header, IOmmObject requestData) throws Exception {

        // 業務日付
        loadBusinessDate(traceContext, header, requestData);
    }

    /**
     * 業務日付のロード
     *
     * @param traceContext
     * @param header
     * @param requestData
     * @throws Exception
     */
    private void loadBusinessDate(Context traceContext, ContextHeader header, IOmmObject requestData) throws Exception {

        DefaultSystemHeader sheader = (DefaultSystemHeader) header;

        // A business date already in the container is kept, so repeated pre-processing of the same
        // header loads it only once.
        if (sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_BIZ_DATE) == null) {
            logger.debug("load BusinessDate is started.");

            // The lookup is given the injected data source and whether the container is running in
            // batch context.
            sheader.getDataContainer().put(
                    CommDataContainerDefinitions.BXM_BIZ_DATE,
                    BusinessDateUtils.getCurrentBusinessDate(datasource, sheader,
                            LApplicationContext.isBatchContext()));

            logger.debug("BusinessDate data : [{}]",
                    new Object[] { sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_BIZ_DATE) });
        }

    }

}
