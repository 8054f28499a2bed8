/*
 * Supplies the business methods that the servlet tests name by transaction id. echo returns the
 * request with paging set, fail throws a BaseRuntimeException, and badBlob returns a result whose
 * object is a String. The static lastRequest lets tests inspect the data the servlet passed in.
 */
package brariza.framework.online.channel.web;

import java.util.Iterator;

import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.ResultMessage;
import brariza.framework.core.exception.BaseRuntimeException;

/**
 * Business component of the tests, registered as "orders".
 */
public class TestOrderComponent {
	/**
	 * Static because the registry makes its own instance; tests clear it before a post when they
	 * must tell runs apart.
	 */
	static IDataSet lastRequest;
	
	/**
	 * Answers with the request's own data, each record set on page 1 of 10.
	 */
	public IDataSet echo(IDataSet request) {
		lastRequest = request;
		Iterator ids = request.getRecordSetIds();
		while(ids.hasNext()){
			IRecordSet recordSet = request.getRecordSet((String)ids.next());
			recordSet.setPageNo(1);
			recordSet.setRecordCountPerPage(10);
			recordSet.setTotalRecordCount(recordSet.getRecordCount());
		}
		request.setResultMessage(new ResultMessage(1, "TEST_OK", null));
		return request;
	}
	
	public IDataSet fail(IDataSet request) {
		// The servlet turns this into a failure result with status -1, id TEST_FAIL and parameters
		// {amount}.
		throw new BaseRuntimeException("TEST_FAIL", new String[]{"amount"}, null);
	}
	
	public IDataSet badBlob(IDataSet request) {
		IDataSet result = new DataSet();
		result.setObject("not a list");
		result.setResultMessage(new ResultMessage(1, "TEST_OK", null));
		return result;
	}
}
