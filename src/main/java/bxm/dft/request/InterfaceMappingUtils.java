/*
 * Converts request and response objects between a channel's interface classes and a service
 * operation's own input and output classes. A channel type's mapping is the first entry in the
 * interface mapping list whose channel type code matches. Its rule type selects either a copy of
 * values by field name (rule "A", any case) or a mapper class named in the mapping, loaded through
 * the application's class loader. The request resolver calls the input direction after
 * unmarshalling the interface object, and the response resolver calls the output direction before
 * marshalling.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.Assert;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultInterfaceMapping;
import bxm.instance.context.control.ControlParameters;
import bxm.omm.mapper.IOmmMapper;
import bxm.omm.predict.FieldInfo;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class InterfaceMappingUtils {

	private static Logger logger = LoggerFactory.getLogger(InterfaceMappingUtils.class);

	/**
	 * The mapping is looked up again from the header's channel type and is dereferenced whenever
	 * the service input type name is non-empty, so one must exist; with an empty name the method
	 * returns null.
	 */
	public static Object mapInputObjectInterface2Service(
			ContextHeader cheader,
			Application application,
			String svcInputTypeName,
			IOmmObject infObject,
			ControlParameters controlParams
			) throws Exception{

		Object reqDataObj = null;
		DefaultSystemHeader sheader = (DefaultSystemHeader)cheader;
		DefaultControlParametersImpl svcParam = (DefaultControlParametersImpl)controlParams;
		DefaultInterfaceMapping mapping = null;

		mapping = InterfaceMappingUtils.getInterfaceMapping(sheader.getChlType(),
				svcParam.getInterfaceMappings());

		Class<?> svcInputTypeClass;

		if(StringUtils.hasLength(svcInputTypeName)){
			svcInputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(svcInputTypeName);
		}else{
			svcInputTypeClass = null;
		}

		if(svcInputTypeClass != null){

			// A fresh service input object is created on each call, so the class needs a
			// no-argument constructor.
			IOmmObject svcObject = (IOmmObject)svcInputTypeClass.newInstance();

			if("A".equalsIgnoreCase(mapping.getInputMappingRuleType())){
				logger.debug("Interface Trx Input Mapping will be processing. trxCd [{}], chlTypeCd [{}], mapping type [{}]" +
						", interface input type [{}], svc input type [{}]",
						cheader.getTransactionCode(), mapping.getChlTypeCd(),
						mapping.getInputMappingRuleType(),
						mapping.getInputClassNm(), svcInputTypeName);

				autoOmmMapping(infObject , svcObject);
				reqDataObj = svcObject;

			}else{
				// Any rule other than "A" needs a mapper class name, and the result is whatever
				// the mapper returns, which need not be svcObject.
				Assert.notNull(mapping.getInputMapId(), "Interface Input Mapping Information can not be null.");

				logger.debug("Interface Trx Input Mapping will be processing. trxCd [{}], chlTypeCd [{}], mapping type [{}]" +
						", interface input type [{}], svc input type [{}], mapping rule [{}]",
						cheader.getTransactionCode(), mapping.getChlTypeCd(),
						mapping.getInputMappingRuleType(),
						mapping.getInputClassNm(), svcInputTypeName,
						mapping.getInputMapId());

				Class<?> mapperClass = application.getClassLoaderRef().getClassLoader().loadClass(mapping.getInputMapId());
				@SuppressWarnings("unchecked")
				IOmmMapper<IOmmObject, IOmmObject> mapper
								= (IOmmMapper<IOmmObject, IOmmObject>)mapperClass.newInstance();

				reqDataObj = mapper.map(infObject ,svcObject);
			}

		}else{
			logger.debug("Interface Trx Input Mapping is skipped. trxCd [{}], svc input type [{}]" ,
					cheader.getTransactionCode(), svcInputTypeName);
		}

		return reqDataObj;
	}

	/**
	 * A blank channel type yields false without touching the list; otherwise the list must be
	 * non-null and is scanned in order.
	 */
	public static boolean existInterfaceMapping(String chlTypeCd , List<DefaultInterfaceMapping> mappings){

		if(!StringUtils.hasText(chlTypeCd)) return false;

		for(int i = 0 ; i < mappings.size(); i++){
			if(chlTypeCd.equals(mappings.get(i).getChlTypeCd())){
				return true;
			}
		}

		return false;
	}

	/**
	 * On duplicate channel type codes the earliest entry wins; a blank code or no match gives
	 * null.
	 */
	public static DefaultInterfaceMapping getInterfaceMapping(String chlTypeCd , List<DefaultInterfaceMapping> mappings){

		if(!StringUtils.hasText(chlTypeCd)) return null;

		for(int i = 0 ; i < mappings.size(); i++){
			if(chlTypeCd.equals(mappings.get(i).getChlTypeCd())){
				return mappings.get(i);
			}
		}

		return null;
	}

	/**
	 * Copies by field name: source values {acctNo:"123", amt:5} into target fields [acctNo,
	 * custNm] sets acctNo to "123" and passes null for custNm, while amt is ignored.
	 */
	private static void autoOmmMapping(IOmmObject source, IOmmObject target) {

		FieldInfo targetOmmFieldInfo = (FieldInfo)target;
		List<String> targetOmmFieldNames = targetOmmFieldInfo.getFieldNames();
		FieldInfo sourceOmmFieldInfo = (FieldInfo)source;
		Map<String,Object> sourceFieldValueMap = sourceOmmFieldInfo.getFieldValues();

		for(String fieldName : targetOmmFieldNames){
			try{
				// A failure on one field is swallowed so the remaining fields are still copied.
				target.set(fieldName, sourceFieldValueMap.get(fieldName));
			} catch (Exception ignore) {
				// fields that cannot be set are skipped
			}
		}
	}

	/**
	 * The caller must have confirmed a mapping for the channel type, because its output class name
	 * is loaded and instantiated unchecked.
	 */
	public static IOmmObject mapOutputObjectService2Interface(
			ContextHeader cheader,
			Application application,
			IOmmObject svcObject,
			DefaultControlParametersImpl controlParams
			) throws Exception {

		IOmmObject infObject = null;
		String outputTypeName = null;
		Class<?> outputTypeClass = null;
		DefaultSystemHeader sheader = (DefaultSystemHeader)cheader;
		DefaultInterfaceMapping mapping = null;

		mapping = getInterfaceMapping(sheader.getChlType(),
				controlParams.getInterfaceMappings());

		outputTypeName = mapping.getOutputClassNm();
		logger.debug("Interface Output Class name : {}", outputTypeName);

		outputTypeClass = application.getClassLoaderRef()
				.getClassLoader().loadClass(outputTypeName);

		infObject = (IOmmObject)outputTypeClass.newInstance();

		if("A".equalsIgnoreCase(mapping.getOutputMappingRuleType())){
			logger.debug("Interface Trx Output Mapping will be processing. trxCd [{}]" +
					", chlTypeCd [{}], mapping type [{}], Output class name [{}]",
					cheader.getTransactionCode(), mapping.getChlTypeCd(),
					mapping.getOutputMappingRuleType(),
					outputTypeName);

			autoOmmMapping(svcObject , infObject);

		}else{
			Assert.notNull(mapping.getOutputMapId(), "Interface Output Mapping Information can not be null.");

			logger.debug("Interface Trx Output Mapping will be processing. trxCd [{}]" +
					", chlTypeCd [{}], mapping type [{}], Output class name [{}], mapping rule [{}]",
					cheader.getTransactionCode(), mapping.getChlTypeCd(),
					mapping.getOutputMappingRuleType(),
					outputTypeName, mapping.getOutputMapId());

			Class<?> mapperClass = application.getClassLoaderRef().
					getClassLoader().loadClass(mapping.getOutputMapId());
			@SuppressWarnings("unchecked")
			IOmmMapper<IOmmObject, IOmmObject> mapper =
				(IOmmMapper<IOmmObject, IOmmObject>)mapperClass.newInstance();
			// The mapper's return value, not the freshly created instance, is what gets
			// marshalled.
			infObject = mapper.map(svcObject , infObject);
		}

		return infObject;
	}

}
