/*
 * Turns an incoming servlet request whose body holds platform datasets and variables into a
 * DefaultRequestContext that carries the command id, the converted request data and an online
 * context. getRequestContext checks the protocol objects and parses the body as UTF-8. It then
 * calls createOnlineContext, which assembles user, transaction, channel, terminal and runtime
 * parts, and then createRequestData, which sorts each incoming dataset into a field map, a blob
 * list or a typed record set. The protected create* methods and the empty setAttributes hook are
 * the points a subclass overrides, and the setters rename the special dataset, column and variable
 * ids they look for.
 */
package brariza.framework.online.channel.handler.internal;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.IOException;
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
import brariza.framework.core.data.IIdentityGenerator;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRecord;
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
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.log.LogManager;
import brariza.framework.core.util.BrariZaServiceUtil;
import brariza.framework.online.biz.auth.IWebUserManager;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.internal.DefaultRequestContext;
import brariza.framework.online.channel.util.WebUtils;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class NewStandardXmiHandler extends AbsRequestHandler
{

    protected Log logger = LogManager.getFwkLog();

    /**
     * Used only for debug dumps of the built context attributes and the converted request data, so
     * the cost of building those strings is paid only when debug is on.
     */
    protected Log transformLogger = LogManager.getTransformLogger();

    // 필드 정보를 가져오는 DataSet ID
    protected String fieldDataSetId = "ncFieldMap";
    // UPDATE 시 ROW STATUS가 지정되는 COLUMN NAME
    protected String recordStatusName = "ncRecStatus";
    // BLOB 정보를 가져오는 DataSet ID
    protected String blobDataSetId = "ncInputBlobDs";
    // BLOB DATASET의 ID COLUMN NAME
    protected String blobDataSetIdColName = "id";
    // BLOB DATASET의 BINARY COLUMN NAME
    protected String blobDataSetBinaryColName = "binary";
    // 트랜잭션 ID를 가져오기 위한 변수명
    protected String trIdVarName = "ncTrId";
    // 요청 ID를 가져오기 위한 변수명
    protected String reqIdVarName = "ncReqId";
    /**
     * Optional; when it is left null, generateRequestId falls back to a random UUID.
     */
    protected IIdentityGenerator identityGenerator;


    public void setFieldDataSetId(String fieldDataSetId)
    {
        this.fieldDataSetId = fieldDataSetId;
    }


    public String getFieldDataSetId()
    {
        return fieldDataSetId;
    }


    public void setRecordStatusName(String recordStatusName)
    {
        this.recordStatusName = recordStatusName;
    }


    public String getRecordStatusName()
    {
        return recordStatusName;
    }


    public void setBlobDataSetId(String blobDataSetId)
    {
        this.blobDataSetId = blobDataSetId;
    }


    protected String getBlobDataSetId()
    {
        return blobDataSetId;
    }


    public void setBlobDataSetIdColName(String blobDataSetIdColName)
    {
        this.blobDataSetIdColName = blobDataSetIdColName;
    }


    protected String getBlobDataSetIdColName()
    {
        return blobDataSetIdColName;
    }


    public void setBlobDataSetBinaryColName(String blobDataSetBinaryColName)
    {
        this.blobDataSetBinaryColName = blobDataSetBinaryColName;
    }


    protected String getBlobDataSetBinaryColName()
    {
        return blobDataSetBinaryColName;
    }


    protected String getTrIdVarName()
    {
        return trIdVarName;
    }


    public void setTrIdVarName(String name)
    {
        this.trIdVarName = name;
    }


    protected String getReqIdVarName()
    {
        return reqIdVarName;
    }


    public void setReqIdVarName(String name)
    {
        this.reqIdVarName = name;
    }


    public void setIdentityGenerator(IIdentityGenerator identityGenerator)
    {
        this.identityGenerator = identityGenerator;
    }


    /**
     * Supplies the request id only when the client sent none (see createTransaction), so a
     * configured generator is never consulted for requests that carry their own id.
     */
    protected String generateRequestId()
    {
        if (identityGenerator == null)
            return UUID.randomUUID().toString();
        else
        {
            return identityGenerator.generateRequestId();
        }
    }


    /**
     * Both arguments arrive as Object, so the types are checked before the casts; a mismatch is
     * logged and turned into a RuntimeException instead of a ClassCastException.
     */
    public IRequestContext getRequestContext(Object readProtocol, Object writeProtocol)
    {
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

        try
        {
            // The body is decoded as UTF-8 whatever the request's own encoding says, and a read
            // failure is rethrown unchecked, so no partial context is ever returned.
            platformRequest = new PlatformRequest(request, "utf-8");
            platformRequest.receiveData();
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }

        // onlineContext생성
        IOnlineContext onlineCtx = this.createOnlineContext(platformRequest, request);
        if (transformLogger.isDebugEnabled())
            transformLogger.debug("\n==================== Request Attributes ====================\n"
                    + onlineCtx.getAttributesAll());

        // dataSet생성
        IDataSet requestData = this.createRequestData(platformRequest, request, onlineCtx);
        if (transformLogger.isDebugEnabled())
            transformLogger.debug("\n==================== Request DataSet===================\n" + requestData);

        // commandId 세팅
        String commandId = WebUtils.getCommandId(request);

        // requestContext생성.
        return new DefaultRequestContext(commandId, requestData, onlineCtx, request, response);
    }


    /**
     * The transaction must exist before the runtime context, because the component and method ids
     * are split out of its transaction id. setAttributes runs last so a subclass hook sees a fully
     * built context.
     */
    protected IOnlineContext createOnlineContext(PlatformRequest xpReq, HttpServletRequest request)
    {
        IUserInfo userInfo = this.createUserInfo(xpReq, request);
        ITransaction transaction = this.createTransaction(xpReq, request);
        IChannel channel = this.createChannel(xpReq, request);
        ITerminal terminal = this.createTerminal(xpReq, request);
        IRuntimeContext runtimeCtx = this.createRuntimeContext(xpReq, request, transaction);
        OnlineContext onlineCtx = new OnlineContext(transaction, userInfo, runtimeCtx, channel, terminal);
        this.setAttributes(xpReq, request, onlineCtx);

        return onlineCtx;
    }


    protected IUserInfo createUserInfo(PlatformRequest xpReq, HttpServletRequest request)
    {
        // The user manager is looked up by registry key on every call and cast to the web variant;
        // how user info is derived from the session or request is up to that component.
        IWebUserManager userManager = (IWebUserManager) ComponentRegistry.lookup("nc.biz.IUserManager");
        return userManager.getUserInfo(request);
    }


    /**
     * Both ids come from platform variables whose names can be changed by setTrIdVarName and
     * setReqIdVarName. The transaction is always marked synchronous and stamped with the current
     * time.
     */
    protected ITransaction createTransaction(PlatformRequest xpReq, HttpServletRequest request)
    {
        VariableList xpVars = xpReq.getVariableList();
        String trId = xpVars.getValueAsString(getTrIdVarName());
        String reqId = xpVars.getValueAsString(getReqIdVarName());

        // StringUtils.isEmpty covers both a missing variable (null) and an empty value, so either
        // case gets a generated id, while a trId that is absent is passed on as is.
        if (StringUtils.isEmpty(reqId))
        {
            reqId = this.generateRequestId();
        }

        return new Transaction(reqId, trId, false, new Date());
    }


    protected IChannel createChannel(PlatformRequest xpReq, HttpServletRequest request)
    {
        // The channel id is the server host and port, for example "host:8080", and the client
        // address is kept separately as the second argument.
        String cid = request.getServerName() + ":" + request.getServerPort();
        return new Channel(cid, request.getRemoteAddr(), 4, 0);
    }


    protected ITerminal createTerminal(PlatformRequest xpReq, HttpServletRequest request)
    {
        // The terminal id is the client address with ":0" appended. The branch code is a fixed
        // placeholder, and the User-Agent header is kept as detail text and may be null when the
        // client sends none.
        String terminalId = request.getRemoteAddr() + ":0";
        String branchCode = "UNDEFINED.";
        String agentDetail = request.getHeader("User-Agent");

        return new Terminal(terminalId, branchCode, 20, agentDetail);
    }


    protected IRuntimeContext createRuntimeContext(PlatformRequest xpReq, HttpServletRequest request,
            ITransaction transaction)
    {
        String compId = BrariZaServiceUtil.getComponentId(transaction.getTxId());
        String methodId = BrariZaServiceUtil.getMethodId(transaction.getTxId());
        return new RuntimeContext(compId, methodId);
    }


    /**
     * Empty hook; subclasses override it to add attributes to the online context, and those
     * attributes show up in the debug dump in getRequestContext.
     */
    protected void setAttributes(PlatformRequest xpReq, HttpServletRequest request, OnlineContext onlineCtx)
    {
    }


    /**
     * Each dataset is routed by its id: the field dataset becomes a name-to-value map, the blob
     * dataset becomes a list of maps, and every other dataset becomes a RecordSet stored under its
     * own id. The online context is not used here.
     */
    protected IDataSet createRequestData(PlatformRequest xpReq, HttpServletRequest request, IOnlineContext onlineCtx)
    {
        IDataSet ncDataSet = new DataSet();

        DatasetList datasetList = xpReq.getDatasetList();
        // One map is shared across the whole loop, so if several datasets match the field id their
        // columns merge, and a later duplicate column name overwrites the earlier value.
        Map miMap = new HashMap();

        Iterator datasetIterator = datasetList.iterator();
        while (datasetIterator.hasNext())
        { // dataSet 하나씩

            Dataset dataset = (Dataset) datasetIterator.next();
            String datasetKey = dataset.getId();
            int datasetSize = dataset.getRowCount();
            int deleteDatasetSize = dataset.getDeleteRowCount();

            RecordSet ncRecordSet = new RecordSet(datasetKey);

            int columnSize = dataset.getColumnCount();

            if (getFieldDataSetId().equals(datasetKey))
            { // 사용자정보Dataset(ncFieldMap)
                for (int i = 0; i < columnSize; i++)
                {
                    // Only row 0 is read: each column id maps to that row's value as a string, so
                    // a field dataset is expected to carry a single row.
                    miMap.put(dataset.getColumnId(i), dataset.getColumnAsString(0, i));
                }
                ncDataSet.putFieldMap(miMap);
            }
            else if (getBlobDataSetId().equals(datasetKey))
            { // BLOB Data(ncInputBlobDs)
                // Each row becomes one map holding the id string and the raw bytes under the
                // configured column names, and the whole list is handed to setObject in row order.
                List blobs = new ArrayList();
                Map blob = null;
                String id = null;
                byte[] binary = null;

                int rows = dataset.getRowCount();
                for (int i = 0; i < rows; i++)
                {
                    id = dataset.getColumnAsString(i, getBlobDataSetIdColName());
                    binary = dataset.getColumnAsByteArray(i, getBlobDataSetBinaryColName());
                    // A case-insensitive map lets later code read the entries as "ID" or "Binary"
                    // as well as under the configured lowercase names.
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
                // A column with no ColumnInfo leaves a null slot in headerName and gets no header;
                // the record loops below skip the same indexes, so headers and values stay
                // aligned.
                for (int i = 0; i < headerName.length; i++)
                {
                    ColumnInfo columnInfo = dataset.getColumnInfo(i);
                    if (columnInfo != null)
                    {
                        headerName[i] = columnInfo.getId();
                        // Column types are converted through getColumnType; for example a platform
                        // type 4 column gets a DECIMAL header.
                        ncRecordSet.addHeader(new RecordHeader(headerName[i], this.getColumnType(columnInfo.getType())));
                    }
                }
                // ROW Status
                ncRecordSet.addHeader(new RecordHeader(getRecordStatusName(), this
                        .getColumnType((short) 1)));

                // Besides the data columns, every record carries the extra VARCHAR status column
                // added just above, which tells later code how to apply the row.
                IRecord ncRecord;
                // delete type set
                for (int i = 0; i < deleteDatasetSize; i++)
                {
                    // Deleted rows are read from the dataset's separate delete buffer and written
                    // first. With 2 deleted and 3 live rows, records 0 and 1 are deletes and
                    // records 2 to 4 are live rows 0 to 2, so record positions do not match
                    // dataset row indexes.
                    ncRecord = ncRecordSet.newRecord();
                    for (int colIndex = 0; colIndex < columnSize; colIndex++)
                    { // column Size만큼
                        ColumnInfo columnInfo = dataset.getColumnInfo(colIndex);
                        if (columnInfo != null)
                            ncRecord.set(headerName[colIndex], dataset.getDeleteColumn(i, headerName[colIndex])
                                    .asString());
                    }
                    ncRecord.set(getRecordStatusName(), "delete");
                }

                // modify,insert type set
                for (int i = 0; i < datasetSize; i++)
                {
                    // Live rows come after the deletes, and each value is read as a string
                    // whatever the column's declared type.
                    ncRecord = ncRecordSet.newRecord();
                    for (int colIndex = 0; colIndex < columnSize; colIndex++)
                    { // column Size만큼
                        ColumnInfo columnInfo = dataset.getColumnInfo(colIndex);
                        if (columnInfo != null)
                            ncRecord.set(headerName[colIndex], dataset.getColumnAsString(i, headerName[colIndex]));
                    }
                    // Unlike deleted rows, which are tagged with the literal "delete", live rows
                    // take whatever status the platform dataset reports for that row.
                    ncRecord.set(getRecordStatusName(), dataset.getRowStatus(i));
                }
                // Stored under the dataset's own id, so a second dataset with the same id would be
                // passed to putRecordSet under the same key.
                ncDataSet.putRecordSet(datasetKey, ncRecordSet);
            }

        }
        return ncDataSet;
    }


    /**
     * Maps the platform column type codes named in the case comments to java.sql.Types values; the
     * Types constants fit in a short, so the assignments compile without a cast, and the result is
     * widened to int on return.
     */
    protected int getColumnType(short miplatformType)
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
            // Any code not listed, for example 3, is treated as VARCHAR, so an unknown type never
            // stops the conversion.
            sqlType = Types.VARCHAR;
            // Miplatform Default
        }
        return sqlType;
    }

}
