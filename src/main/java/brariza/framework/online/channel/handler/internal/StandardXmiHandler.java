/*
 * Turns a servlet request carrying platform datasets into a DefaultRequestContext, in one pass
 * inside getRequestContext. The payload is read either from a "MIData" form parameter holding the
 * XML text or, when that is absent or empty, from the request body. Datasets are then sorted into
 * a field map, a blob list or typed record sets, and user info, transaction, channel, terminal and
 * runtime context are built in that order before being wrapped into an OnlineContext. The special
 * dataset and column names are configurable; their getters fill in the defaults lazily.
 */
package brariza.framework.online.channel.handler.internal;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.Channel;
import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IChannel;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.IRuntimeContext;
import brariza.framework.core.data.ITerminal;
import brariza.framework.core.data.ITransaction;
import brariza.framework.core.data.OnlineContext;
import brariza.framework.core.data.RecordHeader;
import brariza.framework.core.data.RecordSet;
import brariza.framework.core.data.RuntimeContext;
import brariza.framework.core.data.Terminal;
import brariza.framework.core.data.Transaction;
import brariza.framework.core.data.user.IUserInfo;
import brariza.framework.core.exception.BaseRuntimeException;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.log.LogManager;
import brariza.framework.core.util.BrariZaServiceUtil;
import brariza.framework.online.biz.auth.IWebUserManager;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.internal.DefaultRequestContext;
import brariza.framework.online.channel.util.WebUtils;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.logging.Log;

/**
 * This class handles applications that uses Miplatform protocol.
 */
public class StandardXmiHandler extends AbsRequestHandler
{
    protected static final String FIELD_DATASET_ID_DEFAULT = "nc_input_fieldDs";

    protected static final String RECORD_STATUS_NAME_DEFAULT = "nc_rec_status";

    /**
     * Request attribute set to true when the payload came from the MIData parameter instead of the
     * body, so later stages can tell the two input paths apart.
     */
    protected static final String XECURE_REQUEST_FLAG = "nc_xecure_request_flag";

    protected static final String BLOB_DATASET_ID_DEFAULT = "nc_input_blobDs";

    protected static final String BLOB_DATASET_ID_COL_NAME_DEFAULT = "id";

    protected static final String BLOB_DATASET_BINARY_COL_NAME_DEFAULT = "binary";

    // 필드 정보를 갖고 있는 데이터셋ID
    protected String fieldDataSetId = null;

    // UPDATE 시 ROW STATUS가 지정되는 COLUMN NAME
    protected String recordStatusName = null;

    // BLOB 정보를 가져오는 DataSet ID
    protected String blobDataSetId = null;

    // BLOB DATASET의 ID COLUMN NAME
    protected String blobDataSetIdColName = null;

    // BLOB DATASET의 BINARY COLUMN NAME
    protected String blobDataSetBinaryColName = null;


    public void setFieldDataSetId(String fieldDataSetId)
    {
        this.fieldDataSetId = fieldDataSetId;
    }


    /**
     * Lazily substitutes FIELD_DATASET_ID_DEFAULT, so this never returns null and can be safely
     * called with equals against a dataset id.
     */
    public String getFieldDataSetId()
    {
        if (this.fieldDataSetId == null)
        {
            this.fieldDataSetId = FIELD_DATASET_ID_DEFAULT;
        }
        return this.fieldDataSetId;
    }


    public void setRecordStatusName(String recordStatusName)
    {
        this.recordStatusName = recordStatusName;
    }


    public String getRecordStatusName()
    {
        if (this.recordStatusName == null)
        {
            this.recordStatusName = RECORD_STATUS_NAME_DEFAULT;
        }
        return this.recordStatusName;
    }


    public void setBlobDataSetId(String blobDataSetId)
    {
        this.blobDataSetId = blobDataSetId;
    }


    protected String getBlobDataSetId()
    {
        if (blobDataSetId == null)
        {
            blobDataSetId = BLOB_DATASET_ID_DEFAULT;
        }
        return blobDataSetId;
    }


    public void setBlobDataSetIdColName(String blobDataSetIdColName)
    {
        this.blobDataSetIdColName = blobDataSetIdColName;
    }


    protected String getBlobDataSetIdColName()
    {
        if (blobDataSetIdColName == null)
        {
            blobDataSetIdColName = BLOB_DATASET_ID_COL_NAME_DEFAULT;
        }
        return blobDataSetIdColName;
    }


    public void setBlobDataSetBinaryColName(String blobDataSetBinaryColName)
    {
        this.blobDataSetBinaryColName = blobDataSetBinaryColName;
    }


    protected String getBlobDataSetBinaryColName()
    {
        if (blobDataSetBinaryColName == null)
        {
            blobDataSetBinaryColName = BLOB_DATASET_BINARY_COL_NAME_DEFAULT;
        }
        return blobDataSetBinaryColName;
    }


    /**
     * Validates the protocol objects, parses the payload, converts every dataset, and only then
     * builds the context parts; the user info must come before the transaction because the request
     * id is built from the user's IP.
     */
    public IRequestContext getRequestContext(Object readProtocol, Object writeProtocol)
    {

        Log logger = LogManager.getFwkLog();

        if (!(readProtocol instanceof HttpServletRequest))
        {
            if (logger.isErrorEnabled())
            {
                logger.error("Read protocol interface type is't HttpServletRequest");
            }
            throw new RuntimeException("Read Protocol interface isn't HttpServletRequest.");
        }
        if (!(writeProtocol instanceof HttpServletResponse))
        {
            if (logger.isErrorEnabled())
            {
                logger.error("Write protocol interface type is't HttpServletResponse");
            }
            throw new RuntimeException("Write Protocol interface isn't HttpServletResponse.");
        }
        HttpServletRequest request = (HttpServletRequest) readProtocol;
        HttpServletResponse response = (HttpServletResponse) writeProtocol;
        PlatformRequest platformRequest = null;
        DatasetList datasetList = null;
        IDataSet ncDataSet = new DataSet();
        Map miMap = new HashMap();

        Dataset dataset = null;
        ColumnInfo columnInfo = null;

        IRecordSet ncRecordSet = null;
        IRecord ncRecord = null;
        // A non-empty MIData parameter takes priority over the body; an empty string is treated
        // the same as a missing parameter.
        String xmlData = request.getParameter("MIData");

        if (xmlData != null && !"".equals(xmlData))
        {
            InputStream in = null;
            try
            {
                in = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
                platformRequest = new PlatformRequest(in, "utf-8");
                platformRequest.setContentType(1);
                platformRequest.receiveData();
            }
            catch (UnsupportedEncodingException ue)
            {
                // Encoding and read failures on the parameter path both map to the same message
                // key, wrapping the cause.
                throw new BaseRuntimeException("MSG00020", ue);
            }
            catch (IOException e)
            {
                throw new BaseRuntimeException("MSG00020", e);
            }
            request.setAttribute(XECURE_REQUEST_FLAG, new Boolean(true));
        }
        else
        {
            try
            {
                platformRequest = new PlatformRequest(request, "utf-8");
                platformRequest.receiveData();
            }
            catch (IOException ex)
            {
                // A read failure on the body path is reported under its own message key, and the
                // original IOException is not attached.
                throw new BaseRuntimeException("SKF_SESSION_EXPIRE");
            }
        }
        // From here on, both input paths share the same conversion, so the only lasting trace of
        // which path ran is the request attribute.
        datasetList = platformRequest.getDatasetList();
        String datasetKey = "";
        int datasetSize = 0;
        int deleteDatasetSize = 0;
        int columnSize = 0;

        Iterator datasetIterator = datasetList.iterator();
        while (datasetIterator.hasNext())
        { // dataSet 하나씩

            dataset = (Dataset) datasetIterator.next();
            datasetKey = dataset.getId();
            datasetSize = dataset.getRowCount();
            deleteDatasetSize = dataset.getDeleteRowCount();

            ncRecordSet = new RecordSet(datasetKey);

            columnSize = dataset.getColumnCount();

            // Matches by exact, case-sensitive id. Only row 0 of this dataset is read, each column
            // id mapping to that row's string value in the shared miMap.
            if (getFieldDataSetId().equals(datasetKey))
            { // 사용자정보Dataset(nc_input_fieldDs)
                for (int i = 0; i < columnSize; i++)
                {
                    miMap.put(dataset.getColumnId(i), dataset.getColumnAsString(0, i));
                }
                ncDataSet.putFieldMap(miMap);
            }
            else if (getBlobDataSetId().equals(datasetKey))
            { // BLOB Data(nc_input_blobDs)
                // Each blob row becomes a case-insensitive map keyed by the configured id and
                // binary column names, and the list keeps the dataset's row order.
                List blobs = new ArrayList();
                Map blob = null;
                String id = null;
                byte[] binary = null;

                int rows = dataset.getRowCount();
                for (int i = 0; i < rows; i++)
                {
                    id = dataset.getColumnAsString(i, getBlobDataSetIdColName());
                    binary = dataset.getColumnAsByteArray(i, getBlobDataSetBinaryColName());
                    blob = new CaseInsensitiveMap();
                    blob.put(getBlobDataSetIdColName(), id);
                    blob.put(getBlobDataSetBinaryColName(), binary);

                    blobs.add(blob);
                }
                ncDataSet.setObject(blobs);
            }
            else
            { // 일반Dataset형태

                // 1.HeaderName 설정
                String headerName[] = new String[columnSize];
                // Columns without ColumnInfo keep a null header name and get no header, and the
                // value loops skip them at the same indexes.
                for (int i = 0; i < headerName.length; i++)
                {
                    columnInfo = dataset.getColumnInfo(i);
                    if (columnInfo != null)
                    {
                        headerName[i] = columnInfo.getId();
                        ncRecordSet.addHeader(new RecordHeader(headerName[i], this.getColumnType(columnInfo.getType())));
                    }
                }
                // ROW Status
                ncRecordSet.addHeader(new RecordHeader(this.getRecordStatusName(), this
                        .getColumnType((short) 1)));

                // delete type set
                for (int i = 0; i < deleteDatasetSize; i++)
                {
                    ncRecord = ncRecordSet.newRecord();
                    for (int colIndex = 0; colIndex < columnSize; colIndex++)
                    { // column Size만큼
                        columnInfo = dataset.getColumnInfo(colIndex);
                        if (columnInfo != null)
                            ncRecord.set(headerName[colIndex], dataset.getDeleteColumn(i, headerName[colIndex])
                                    .asString());
                    }
                    ncRecord.set(this.getRecordStatusName(), "delete");
                }

                // modify,insert type set
                for (int i = 0; i < datasetSize; i++)
                {
                    // Live rows follow, with all values as strings and the status the dataset
                    // reports for row i.
                    ncRecord = ncRecordSet.newRecord();
                    for (int colIndex = 0; colIndex < columnSize; colIndex++)
                    { // column Size만큼
                        columnInfo = dataset.getColumnInfo(colIndex);
                        if (columnInfo != null)
                            ncRecord.set(headerName[colIndex], dataset.getColumnAsString(i, headerName[colIndex]));
                    }
                    ncRecord.set(this.getRecordStatusName(), dataset.getRowStatus(i));
                }
                ncDataSet.putRecordSet(datasetKey, ncRecordSet);
            }
        }
        // UserInfo 설정
        IUserInfo userInfo = this.getUserInfo(request);
        // Transaction 설정
        ITransaction transaction = this.getTransaction(platformRequest.getVariableList(), userInfo);
        // Channel 설정
        IChannel channel = this.getChannel(request);
        // Terminal 설정
        ITerminal terminal = this.getTerminal(request);
        // Runtime 설정
        IRuntimeContext runtimeCtx = this.getRuntimeContext(request, transaction);
        // commandId 세팅
        String commandId = WebUtils.getCommandId(request);
        // OnlineContext생성.
        IOnlineContext onlineCtx = new OnlineContext(transaction, userInfo, runtimeCtx, channel, terminal);

        // requestContext생성.
        return new DefaultRequestContext(commandId, ncDataSet, onlineCtx, request, response);
    }


    /**
     * The user manager is looked up from the component registry by key on each request.
     */
    private IUserInfo getUserInfo(HttpServletRequest request)
    {
        // 웹에서 사용자 정보를 얻기 위한 UserManager
        IWebUserManager userManager = (IWebUserManager) ComponentRegistry.lookup("nc.biz.IUserManager");
        return userManager.getUserInfo(request);
    }


    /**
     * The transaction id is read from the fixed variable "nc_trId", not a configurable name. The
     * request id is the user's IP, a hyphen, then a random UUID, so every request gets a fresh id
     * even from the same client.
     */
    private ITransaction getTransaction(VariableList vl, IUserInfo userInfo) // Transaction 설정
    {
        String requestId = userInfo.getIp() + "-" + UUID.randomUUID().toString();
        // Transaction(requestId,txId,isAsync,requestTime)
        return new Transaction(requestId, vl.getValueAsString("nc_trId"), false, new Date());
    }


    /**
     * The channel id is the server host and port joined by a colon, and the client address is
     * passed as the second argument.
     */
    private IChannel getChannel(HttpServletRequest request) // Channel 설정
    {
        // Channel(cid,pid,channelType,ResponseStyleType)
        String cid = request.getServerName() + ":" + request.getServerPort();
        String pid = request.getRemoteAddr();
        return new Channel(cid, pid, 4, 0);
    }


    /**
     * The terminal id is the bare client address and the branch code is a fixed placeholder.
     * Because agentType is assigned a constant just before the -1 comparison, the throw on the
     * next line cannot run.
     */
    private ITerminal getTerminal(HttpServletRequest request) // Terminal 설정
    {
        // Terminal
        // (terminalId,branchCode,agentType)
        String terminalId = request.getRemoteAddr();
        String branchCode = "UNDEFINED.";
        int agentType = 20;
        if (agentType == -1)
            throw new RuntimeException("User Agent(" + request.getHeader("User-Agent") + ") is undefined...");
        return new Terminal(terminalId, branchCode, agentType);
    }


    /**
     * Splits the transaction id into component and method ids; a missing "nc_trId" variable
     * reaches these utilities as null.
     */
    private IRuntimeContext getRuntimeContext(HttpServletRequest request, ITransaction transaction)
    {
        // Runtime-Context(compId,methodId)
        String txId = transaction.getTxId();
        String compId = BrariZaServiceUtil.getComponentId(txId);
        String methodId = BrariZaServiceUtil.getMethodId(txId);
        return new RuntimeContext(compId, methodId);
    }


    /**
     * Translates the platform column type codes named in the case comments into java.sql.Types
     * values, the same codes used for the record headers built in getRequestContext.
     */
    private int getColumnType(short miplatformType)
    {
        // 미플랫폼 데이터셋 Column Type상수는 RecordSet의 타입상수로 변경한다.(대부분 동일하지만..)
        short sqlType = 0;
        switch (miplatformType)
        {
        case 1: // COLUMN_TYPE_STRING
            sqlType = Types.VARCHAR;
            break;
        case 4: // COLUMN_TYPE_LONG
            sqlType = Types.DECIMAL;
            break;
        case 9: // COLUMN_TYPE_BLOB
            sqlType = Types.BINARY;
            break;
        case 2: // COLUMN_TYPE_INT
            sqlType = Types.INTEGER;
            break;
        default:
            // Unlisted codes fall back to VARCHAR, so every column gets a header type even when
            // its platform type is not recognized.
            sqlType = Types.VARCHAR;
        // Miplatform Default
        }
        return sqlType;

    }

}
