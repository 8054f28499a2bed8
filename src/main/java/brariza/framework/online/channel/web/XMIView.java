package brariza.framework.online.channel.web;

import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.PlatformData;
import com.tobesoft.platform.data.VariableList;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordHeader;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.IResultMessage;
import brariza.framework.core.data.ITransaction;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.log.LogManager;
import brariza.framework.core.message.IMessage;
import brariza.framework.core.message.IMessageManager;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.IResponseContext;
import brariza.framework.online.channel.core.IView;
import brariza.framework.online.channel.core.RenderException;

import org.apache.commons.logging.Log;

/**
 * Renders the business data object of a DataSet to the HTTP stream through MiPlatform's PlatformResponse,
 * either as XML or as binary format.
 */
public class XMIView implements IView {
	/**
	 * Name for default field dataset.
	 */
	protected static final String FIELD_DATASET_ID_DEFAULT = "nc_output_fieldDs";
	/**
	 * Name of represented page No. column in X/M object.
	 */
	protected static final String PAGE_NO_DEFAULT = "nc_page_no";
	/**
	 * Name of represented row count per page column in X/M object.
	 */
	protected static final String RECORD_COUNT_PER_PAGE_DEFAULT = "nc_record_count_per_page";
	/**
	 * Name of represented total record count column in X/M object.
	 */
	protected static final String TOTAL_RECORD_COUNT_DEFAULT = "nc_total_record_count";
	/**
	 * Default name of transactionID variable.
	 */
	protected static final String TR_ID_VAR_NAME_DEFAULT = "nc_txId";
	/**
	 * Default name of requestID variable.
	 */
	protected static final String REQ_ID_VAR_NAME_DEFAULT = "nc_reqId";
	/**
	 * Default name of service excution start time variable.
	 */
	protected static final String STARTDATE_VAR_NAME_DEFAULT = "nc_startDate";
	/**
	 * Default name of service excution finish time variable.
	 */
	protected static final String ENDDATE_VAR_NAME_DEFAULT = "nc_endDate";
	/**
	 * Default name of message flag variable.
	 */
	protected static final String MSG_FLAG_VAR_NAME_DEFAULT = "msg_flag";
	/**
	 * Default variable name for message ID variable.
	 */
	protected static final String MSG_ID_VAR_NAME_DEFAULT = "msg_messageId";
	/**
	 * Default name of message variable.
	 */
	protected static final String MSG_VAR_NAME_DEFAULT = "msg_message";
	/**
	 * Default name of reason variable for localized message.
	 */
	protected static final String MSG_VAR_REASON_DEFAULT = "msg_messageReason";
	/**
	 * Default name of remark variable for localized message.
	 */
	protected static final String MSG_VAR_REMARK_DEFAULT = "msg_messageRemark";
	/**
	 * Default variable name for message index variable.
	 */
	protected static final String MSG_INDEX_VAR_NAME_DEFAULT = "msg_messageIndex";
	/**
	 * Request attribute that, when <code>true</code>, makes the response be written as enclosed XML.
	 */
	protected static final String XECURE_REQUEST_FLAG = "nc_xecure_request_flag";
	/**
	 * Default name of dataset that has binaries.
	 */
	protected static final String BLOB_DATASET_ID_DEFAULT = "nc_output_blobDs";
	/**
	 * Default name of blob dataset's column for ID.
	 */
	protected static final String BLOB_DATASET_ID_COL_NAME_DEFAULT = "id";
	/**
	 * Default name of blob dataset's column for binary.
	 */
	protected static final String BLOB_DATASET_BINARY_COL_NAME_DEFAULT = "binary";
	
	private Log logger = LogManager.getFwkLog();
	
	/**
	 * Name for field dataset that has single record.<br>
	 * If not set, <code>nc_output_fieldDs</code> is used for field dataset name.
	 */
	protected String fieldDataSetId = null;
	
	/**
	 * Name of column that has page No. represented by this view.<br>
	 * If not set, <code>nc_page_no</code> is used.
	 */
	protected String pageNo   = null;
	
	/**
	 * Name of column that has row count per page represented by this view.<br>
	 * If not set, <code>nc_record_count_per_page</code> is used.
	 */	
	protected String recordCountPerPage = null;
	
	/**
	 * Name of column that has total row count represented by this view.<br>
	 * If not set, <code>nc_total_record_count</code> is used.
	 */	
	protected String totalRecordCount = null;
	
	/**
	 * Variable name in which transactionID will be set.
	 */
	protected String trIdVarName = null;
	/**
	 * Variable name in which requestID will be set.
	 */
	protected String reqIdVarName = null;
	
	/**
	 * Variable name in which service execution stared time will be set.
	 */
	protected String startDateVarName = null;
	/**
	 * Variable name in which service execution finished time will be set.
	 */
	protected String endDateVarName = null;

	/**
	 * Variable name in which message flag will be set. 
	 */
	protected String msgFlagVarName = null;
	/**
	 * Variable name in which message ID will be set. If not set, <code>msg_messageId</code> is used.
	 */
	protected String msgIdVarName = null;
	/**
	 * Variable name in which message will be set. 
	 */
	protected String msgVarName = null;
	
	/**
	 * Variable name in which reason will be set.
	 */
	protected String msgVarReason = null;
	
	/**
	 * Variable name in which remark will be set.
	 */
	protected String msgVarRemark = null;
	
	/**
	 * Variable name in which message index will be set.
	 * Detail message index means the parameter index that is the cause of message. 
	 */
	protected String msgIndexVarName = null;
	
	/**
	 * <code>true</code> if rendered data is represented as binary format, or <code>false</code> otherwise.
	 */
	protected boolean binaryFormat = false;
	
	/**
	 * Name of dataset that has binaries.
	 */
	protected String blobDataSetId = null;
	
	/**
	 * Name of ID column in blob dataset.
	 */
	protected String blobDataSetIdColName = null;
	
	/**
	 * Name of binary column in blob dataset.
	 */
	protected String blobDataSetBinaryColName = null;
	
	/**
	 * Sets name of the page No. column for X/M object.
	 */
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	
	/**
	 * Gets name of the page No. column.
	 */
	public String getPageNo() {
		// The default is written into the field on first read, so getters change state. Setting
		// null later brings the default back on the next read.
		if(this.pageNo == null){
			this.pageNo = PAGE_NO_DEFAULT;
		}
		return this.pageNo;
	}
	
	/**
	 * Sets name of the record count per page column for X/M object.
	 */
	public void setRecordCountPerPage(String recordCountPerPage) {
		this.recordCountPerPage = recordCountPerPage;
	}
	
	/**
	 * Gets name of the record count per page column.
	 */
	public String getRecordCountPerPage() {
		if(this.recordCountPerPage == null){
			this.recordCountPerPage = RECORD_COUNT_PER_PAGE_DEFAULT;
		}
		return this.recordCountPerPage;
	}
	
	/**
	 * Sets name of the total record count column for X/M object.
	 */
	public void setTotalRecordCount(String totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}
	
	/**
	 * Gets name of the total record count column.
	 */
	public String getTotalRecordCount() {
		if(this.totalRecordCount == null){
			this.totalRecordCount = TOTAL_RECORD_COUNT_DEFAULT;
		}
		return this.totalRecordCount;
	}	
	
	/**
	 * Sets variable name for service execution finished time.
	 */
	public void setEndDateVarName(String endDateVarName) {
		this.endDateVarName = endDateVarName;
	}

	/**
	 * Gets variable name for service execution finished time.
	 */
	public String getEndDateVarName() {
		if(this.endDateVarName == null){
   			this.endDateVarName = ENDDATE_VAR_NAME_DEFAULT;
   		}
		return this.endDateVarName;
	}
	
	/**
	 * Sets name of the field dataset that represents single record.
	 * 
	 * @param fieldDataSetId field data set ID.
	 */
	public void setFieldDataSetId(String fieldDataSetId) {
		this.fieldDataSetId = fieldDataSetId;
	}
	
	/**
	 * Gets name of the field dataset which represents single record.
	 * 
	 * @return fieldDataSetId
	 */
	public String getFieldDataSetId() {
		if(this.fieldDataSetId == null){
			this.fieldDataSetId = FIELD_DATASET_ID_DEFAULT;
		}
		return fieldDataSetId;
	}
	
	/**
	 * Sets the message flag variable name. If not set, <code>msg_flag</code> is used for message flag variable name. 
	 */
	public void setMsgFlagVarName(String msgFlagVarName) {
		this.msgFlagVarName = msgFlagVarName;
	}

	/**
	 * Gets message flag variable name.
	 * @return message flag variable name.
	 */
	public String getMsgFlagVarName() {
		if(this.msgFlagVarName == null){
			this.msgFlagVarName = MSG_FLAG_VAR_NAME_DEFAULT;
		}
		return this.msgFlagVarName;
	}

	/**
	 * Sets ID variable name for business message. If not set, <code>msg_messageId</code> is used.
	 */
	public void setMsgIdVarName(String msgIdVarName) {
		this.msgIdVarName = msgIdVarName;
	}

	/**
	 * Gets message ID variable name for business message.
	 * @return message ID variable name.
	 */
	public String getMsgIdVarName() {
		if(this.msgIdVarName == null){
			this.msgIdVarName = MSG_ID_VAR_NAME_DEFAULT;
		}
		return msgIdVarName;
	}

	/**
	 * Set the variable name for message index.
	 * Detail message index means the parameter index that is the cause of message. 
	 */
	public void setMsgIndexVarName(String msgIndexVarName) {
		this.msgIndexVarName = msgIndexVarName;
	}
	
	/**
	 * Gets the variable name for message index.
	 */
	public String getMsgIndexVarName() {
			if(this.msgIndexVarName == null){
				this.msgIndexVarName = MSG_INDEX_VAR_NAME_DEFAULT; 
		}
		return msgIndexVarName;
	}
	
	/**
	 * Sets message variable name. If not set, <code>msg_message</code> is used for message variable name. 
	 */
	public void setMsgVarName(String msgVarName) {
		this.msgVarName = msgVarName;
	}

	/**
	 * Gets message variable name.
	 * 
	 * @return message variable name.
	 */
	public String getMsgVarName() {
		if(this.msgVarName == null){
			this.msgVarName = MSG_VAR_NAME_DEFAULT;
		}
		return msgVarName;
	}
	
	/**
	 * Sets variable name for service execution start time.
	 */
	public void setStartDateVarName(String startDateVarName) {
		this.startDateVarName = startDateVarName;
	}

	/**
	 * Gets variable name for service execution start time.
	 */
	public String getStartDateVarName() {
		if(this.startDateVarName == null){
   			this.startDateVarName = STARTDATE_VAR_NAME_DEFAULT;
   		}
		return this.startDateVarName;
	}

	/**
	 * Sets variable name for transactionID.
	 */
	public void setTrIdVarName(String trIdVarName) {
		this.trIdVarName = trIdVarName;
	}

	/**
	 * Gets variable name for transactionID.
	 */
	public String getTrIdVarName() {
		if(this.trIdVarName == null){
   			this.trIdVarName = TR_ID_VAR_NAME_DEFAULT;
   		}
		return this.trIdVarName;
	}
	
	/**
	 * Sets variable name for requestID.
	 */
	public void setReqIdVarName(String reqIdVarName) {
		this.reqIdVarName = reqIdVarName;
	}

	/**
	 * Gets variable name for requestID.
	 */
	public String getReqIdVarName() {
		if(this.reqIdVarName == null){
   			this.reqIdVarName = REQ_ID_VAR_NAME_DEFAULT;
   		}
		return this.reqIdVarName;
	}	
	
	/**
	 * Sets reason variable name for localized message.
	 * Reason explains the cause of business message in detail.
	 */
	public void setMsgVarReason(String msgVarReason) {
		this.msgVarReason = msgVarReason;
	}

	/**
	 * Gets reason variable name for localized message.
	 * Reason explains the cause of business message in detail.
	 *
	 * @return reason variable name.
	 */
	public String getMsgVarReason() {
		if(this.msgVarReason == null){
			this.msgVarReason = MSG_VAR_REASON_DEFAULT;
		}
		return msgVarReason;
	}
	
	/**
	 * Sets remark variable name for localized message.
	 * Remark gives actions for the cause of business message.
	 */
	public void setMsgVarRemark(String msgVarRemark) {
		this.msgVarRemark = msgVarRemark;
	}

	/**
	 * Gets remark variable name for localized message.
	 * Remark gives actions for the cause of business message.
	 *
	 * @return remark variable name.
	 */
	public String getMsgVarRemark() {
		if(this.msgVarRemark == null){
			this.msgVarRemark = MSG_VAR_REMARK_DEFAULT;
		}
		return msgVarRemark;
	}
	
	/**
	 * Checks if rendered data is represented as binary format.
	 * 
	 * @return <code>true</code> if rendered data is represented as binary format, or <code>false</code> otherwise.
	 */
	public boolean isBinaryFormat() {
		return binaryFormat;
	}

	/**
	 * Sets if rendering data is represented as binary format.
	 * 
	 * @param binaryFormat <code>true</code> if rendered data is represented as binary format, or <code>false</code> otherwise.
	 */
	public void setBinaryFormat(boolean binaryFormat) {
		this.binaryFormat = binaryFormat;
	}

	/**
	 * Sets ID for dataset that has binaries.
	 */
	public void setBlobDataSetId(String blobDataSetId) {
		this.blobDataSetId = blobDataSetId;
	}

	/**
	 * Gets ID for dataset that has binaries.
	 */
	protected String getBlobDataSetId() {
		if(this.blobDataSetId == null){
			this.blobDataSetId = BLOB_DATASET_ID_DEFAULT;
		}
		return blobDataSetId;
	}

	/**
	 * Sets column name of ID In blob dataset.
	 */
	public void setBlobDataSetIdColName(String blobDataSetIdColName) {
		this.blobDataSetIdColName = blobDataSetIdColName;
	}

	/**
	 * Gets column name of ID in blob dataset.
	 */
	protected String getBlobDataSetIdColName() {
		if(this.blobDataSetIdColName == null){
			this.blobDataSetIdColName = BLOB_DATASET_ID_COL_NAME_DEFAULT;
		}
		return blobDataSetIdColName;
	}

	/**
	 * Sets column name of binary In blob dataset.
	 */
	public void setBlobDataSetBinaryColName(String blobDataSetBinaryColName) {
		this.blobDataSetBinaryColName = blobDataSetBinaryColName;
	}

	/**
	 * Gets column name of binary in blob dataset.
	 */
	protected String getBlobDataSetBinaryColName() {
		if(this.blobDataSetBinaryColName == null){
			this.blobDataSetBinaryColName = BLOB_DATASET_BINARY_COL_NAME_DEFAULT;
		}
		return blobDataSetBinaryColName;
	}

	/**
	 * Constructor.
	 * @param target not used.
	 */
	public XMIView(String target) {
	}
	
	/**
	 * Renders BusinessData Object of dataset into response stream of PlatForm.
	 * 
	 * @param requestCtx IRequestContext interface.
	 * @param responseCtx IResponseContext interface.
	 * @throws RenderException It occurred while rendering to xml response stream of PlatForm.
	 */
	public void render(IRequestContext requestCtx, IResponseContext responseCtx) throws RenderException {
		HttpServletResponse response = (HttpServletResponse) responseCtx.getWriteProtocol();
		
		ITransaction tr = responseCtx.getOnlineContext().getTransaction();
		
		// The business data must be an IDataSet that carries a result message, and responseCtx
		// must supply HttpServletResponse and HttpServletRequest objects for the casts to succeed.
		IDataSet ncDataset = (IDataSet) responseCtx.getBizData();

		VariableList miVariableList = new VariableList();
		DatasetList miDatasetList = new DatasetList();
		PlatformData platformData = new PlatformData(miVariableList, miDatasetList);
		
		// Transaction ID, request ID and both timestamps are sent in every response, whether the
		// result succeeded or failed.
		miVariableList.add(this.getTrIdVarName(), tr.getTxId());
		miVariableList.add(this.getReqIdVarName(), tr.getRequestId());
		miVariableList.add(this.getStartDateVarName(), tr.getStartTime());
		miVariableList.add(this.getEndDateVarName(), tr.getEndTime());
		
		// The message text, reason and remark are resolved before the status check because both
		// branches send them.
		IResultMessage msg = ncDataset.getResultMessage();
		IMessageManager messageMgr = (IMessageManager)ComponentRegistry.lookup("nc.core.IMessageManager");
		IMessage message = messageMgr.getMessage(msg.getMessageId());
		String messageName = message.getName(msg.getMessageParams());
		String messageReason = message.getReason();
		String messageRemark = message.getRemark();
		
		// status 1 means success
		if(msg.getStatus() == 1){
			// The success branch always sends index "-1" along with errorCode "0".
			miVariableList.add(this.getMsgIdVarName(), msg.getMessageId());
			miVariableList.add(this.getMsgVarName(), messageName);
			miVariableList.add(this.getMsgVarReason(), messageReason);
			miVariableList.add(this.getMsgVarRemark(), messageRemark);
			miVariableList.add(this.getMsgFlagVarName(), "OK");
			miVariableList.add(this.getMsgIndexVarName(), "-1");
			miVariableList.add("errorCode", "0");
			miVariableList.add("errorMsg", "OK");
			
			/*
			 * Adds field dataset first.
			 */
			Iterator fieldKeys = ncDataset.getFieldKeys();
			// The field dataset uses the configured ID, falling back to nc_output_fieldDs, and it
			// holds exactly one row.
			Dataset singleDataSet = new Dataset(this.getFieldDataSetId());
			boolean hasFieldKey = false;
			while(fieldKeys.hasNext()){
				String key = (String)fieldKeys.next();
				// Every field becomes a column of type 1, size 255, which are the codes
				// getColumnType and getColumnSize give for character types, whatever the field's
				// own value type.
				singleDataSet.addColumn(key, (short) 1, 255);
				hasFieldKey = true;
			}
			// The field dataset is sent only when the DataSet has at least one field. With no
			// fields, no dataset of that name appears in the response.
			if(hasFieldKey){
				int firstRow = singleDataSet.appendRow();
				// Values are filled in a second pass over a fresh iterator, because every column
				// must exist before the single row is appended. This relies on getFieldKeys
				// returning the same keys each time it is called.
				Iterator fieldKeysForValues = ncDataset.getFieldKeys();
				while(fieldKeysForValues.hasNext()){
					String key = (String)fieldKeysForValues.next();
					singleDataSet.setColumn(firstRow, key, ncDataset.getField(key));
				}
				miDatasetList.add(singleDataSet);
			}
			
			/*
			 * Adds record set next.
			 */
			Iterator ncRecordSetIdList = ncDataset.getRecordSetIds();
			while(ncRecordSetIdList.hasNext()){
				String recordSetId = (String)ncRecordSetIdList.next();
				
				IRecordSet ncRecordSet = ncDataset.getRecordSet(recordSetId);
				Dataset miDataset = new Dataset(recordSetId);
			    // Header names are cached in order so that each record's values can be placed by
			    // position. Value colCount goes into header colCount's column.
			    IRecordHeader iRecordHeader = null;
			    int headerCount = ncRecordSet.getHeaderCount();
			    String[] headerName = new String[headerCount];
			    for(int i=0; i<headerCount; i++){
			    	iRecordHeader = ncRecordSet.getHeader(i);
			    	headerName[i] = iRecordHeader.getName();
			    	miDataset.addColumn(
			    			headerName[i], 
			    			this.getColumnType(iRecordHeader.getType()),
			    			this.getColumnSize(iRecordHeader.getType()));
			    	
			    }
			    IRecord iRecord = null;
		    	int recordCount = ncRecordSet.getRecordCount();
			    for(int i=0; i<recordCount; i++){
			    	iRecord = ncRecordSet.getRecord(i);
			    	int row = miDataset.appendRow();
			    	int colCount = 0;
			    	while(colCount < headerCount){
			    		miDataset.setColumn(row, headerName[colCount], iRecord.get(colCount));
			    		colCount++;
			    	}
			    }
			    
			    /*
				 * Things for Paging Info..
				 */
			   miDataset.setConstColumn(this.getPageNo(), ncRecordSet.getPageNo());
			   // Paging values are constant columns, so every row carries the same page number,
			   // page size and total count. They are set even when the record set has no rows.
			   miDataset.setConstColumn(this.getRecordCountPerPage(), ncRecordSet.getRecordCountPerPage());
			   miDataset.setConstColumn(this.getTotalRecordCount(), ncRecordSet.getTotalRecordCount());
			   // Record set datasets follow the field dataset, in the order getRecordSetIds
			   // returns their IDs, and each is named by its record set ID.
			   miDatasetList.add(miDataset);
			}
			
			/*
			 * Adds blob data set next.
			 */
			Object obj = ncDataset.getObject();
			if(obj != null){
				// The object must be a List of Maps, each keyed by the configured ID and binary
				// column names. A non-List object fails the render, and a wrong element or value
				// type surfaces as a ClassCastException, which is rethrown as RenderException.
				if(obj instanceof List){
					try{
						List binaries = (List) obj;
						String id= null;
						Map binaryMap = null;
						byte[] binary = null;
						Dataset blobDataset = new Dataset(this.getBlobDataSetId());
						blobDataset.addColumn(this.getBlobDataSetIdColName(), (short) 1, 255);
						// Type 9 is the code getColumnType gives for JDBC binary types.
						blobDataset.addColumn(this.getBlobDataSetBinaryColName(), (short) 9, 255);
						int rowNo = 0;
						// The list size is read once, so the list is expected not to change during
						// the loop. An empty list still sends the blob dataset with its two
						// columns and no rows.
						for(int i=0, count=binaries.size(); i<count; i++){
							binaryMap = (Map)binaries.get(i);
							// A map without the ID or binary key yields null here, and that null
							// is passed to the cell.
							id = (String)binaryMap.get(this.getBlobDataSetIdColName());
							binary = (byte[])binaryMap.get(this.getBlobDataSetBinaryColName());
							rowNo = blobDataset.appendRow();
							blobDataset.setColumn(rowNo, this.getBlobDataSetIdColName(), id);
							blobDataset.setColumn(rowNo, this.getBlobDataSetBinaryColName(), binary);
						}
						miDatasetList.add(blobDataset);
					}catch(ClassCastException ex){
						throw new RenderException(ex.getMessage());
					}
				}else{
					throw new RenderException("Object type field of DataSet object is suppose to be Map<String, byte[]> type at run-time in this project.");
				}
			}
		}else{
			// On failure only variables are built, so no field, record set or blob dataset is
			// sent, even if the DataSet holds them.
			miVariableList.add(this.getMsgIdVarName(), msg.getMessageId());
			miVariableList.add(this.getMsgVarName(), messageName);
			miVariableList.add(this.getMsgVarReason(), messageReason);
			miVariableList.add(this.getMsgVarRemark(), messageRemark);
			miVariableList.add(this.getMsgFlagVarName(), "ERROR");
			// The index is the first message parameter. For example, params {"amount"} give
			// "amount", while null or empty params give "-1", the same value the success branch
			// always sends.
			miVariableList.add(this.getMsgIndexVarName(), msg.getMessageParams() == null || msg.getMessageParams().length == 0 ? "-1" : msg.getMessageParams()[0]);
			miVariableList.add("errorCode", "-1");
			miVariableList.add("errorMsg", "ERROR");
		}
		
		boolean xecureRequestFlag = false;
		// the flag is read from a request attribute
		HttpServletRequest request = (HttpServletRequest)responseCtx.getReadProtocol();
		// The attribute must hold a Boolean if it is set at all. When it is absent, plain
		// PlatformResponse output is used.
		Boolean bFlag = (Boolean)request.getAttribute(XECURE_REQUEST_FLAG);
		if(bFlag != null) xecureRequestFlag = bFlag.booleanValue();
		
		try{
			// The enclosed-XML path ignores binaryFormat and always writes text XML.
			if(xecureRequestFlag) {
				PrintWriter printWriter = null;
				// The content type, with its UTF-8 charset, is set before getWriter is called,
				// because the servlet writer takes its encoding from the content type at the
				// moment it is obtained; swapping these two lines would lose the charset.
				response.setContentType("text/xml;charset=utf-8");
				printWriter = response.getWriter();
				
				sendXML(printWriter, miVariableList, miDatasetList);
			} else {
				// The binaryFormat flag chooses between the two PlatformResponse forms. The
				// two-argument form used below is the non-binary one.
				if(isBinaryFormat()){
					// 2 selects the binary response type
					new PlatformResponse(response, 2, "utf-8").sendData(platformData);
				}else{
					new PlatformResponse(response, "utf-8").sendData(platformData);
				}
			}				
		}catch(IOException ex){
			if(this.logger.isErrorEnabled()){
				this.logger.error("Exception occurred while writing xml to MiPlatform Stream.", ex);
			}
			// Only I/O failures are wrapped here. They are logged and rethrown with message code
			// SKFS1011 and the exception's localized text as its parameter.
			throw new RenderException("SKFS1011", new String[]{ex.getLocalizedMessage()}, ex);
		}
	}
	
	private void sendXML(PrintWriter printWriter, VariableList variableList, DatasetList datasetList) throws IOException {
		short saveType = 5;
        // The XML declaration comes after the begin marker, so the body as a whole is not a
        // standalone XML document. Only the part between the markers is.
        printWriter.println("<!---BEGIN_ENC--->");
        printWriter.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        printWriter.println("<root>");
        
        // Variables are written inside root before datasets, which is the same order the platform
        // data holds them in.
        variableList.writeTo(printWriter, true);
        datasetList.writeTo(printWriter, "utf-8", saveType, true);
        
        printWriter.println("</root>");
        printWriter.println("<!---END_ENC--->");
	}
	
	/**
	 * Maps a JDBC SQL type to a MiPlatform column type.
	 */
	protected short getColumnType(int sqlType){
		// Any SQL type not listed falls back to 1, the same code as character types. Date and time
		// columns are sent as type 1 as well, and BIT is grouped with the integer types.
		short miType = 0; 
		switch(sqlType){
			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				miType = 2;
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				miType = 9;
				break;
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				miType = 1;
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				miType = 4;
				break;
			default:
				miType = 1;
				break;
		}
		return miType;
	}

	/**
	 * Maps a JDBC SQL type to a MiPlatform column size.
	 */
	protected short getColumnSize(int sqlType){
		// This switch must stay in step with getColumnType. For example, INTEGER gives type 2 with
		// size 12, DECIMAL gives 4 with 15, and DATE or an unlisted type gives 1 with 255.
		short miType = 0; 
		switch(sqlType){
			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				miType = 12;
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				miType = 255;
				break;
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				miType = 255;
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				miType = 15;
				break;
			default:
				miType = 255;
				break;
		}
		return miType;
	}
}
