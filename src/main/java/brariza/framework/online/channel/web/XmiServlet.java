package brariza.framework.online.channel.web;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRuntimeContext;
import brariza.framework.core.data.ITransaction;
import brariza.framework.core.data.ResultMessage;
import brariza.framework.core.exception.BaseRuntimeException;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.internal.DefaultResponseContext;
import brariza.framework.online.channel.handler.internal.AbsRequestHandler;

/**
 * Serves MiPlatform requests: the handler named by the init-param <code>handler</code> makes the
 * request context, the business method named by the transaction id runs on its data, and
 * {@link XMIView} renders the result. The init-param <code>binaryFormat</code> is passed to the view.
 */
public class XmiServlet extends HttpServlet {
	private AbsRequestHandler handler;
	
	private XMIView view = new XMIView(null);
	
	public void init() throws ServletException {
		try {
			handler = (AbsRequestHandler) Class.forName(getInitParameter("handler")).newInstance();
		} catch (Exception ex) {
			throw new ServletException("Cannot make handler " + getInitParameter("handler"), ex);
		}
		view.setBinaryFormat(Boolean.valueOf(getInitParameter("binaryFormat")).booleanValue());
	}
	
	/**
	 * Runs the public method of the component, taking and returning IDataSet, that the transaction
	 * id names. A BaseRuntimeException that it throws becomes a result with a failure status.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		IRequestContext requestCtx = handler.getRequestContext(request, response);
		IOnlineContext onlineCtx = requestCtx.getOnlineContext();
		IRuntimeContext runtimeCtx = onlineCtx.getRuntimeContext();
		ITransaction tr = onlineCtx.getTransaction();
		Object component = ComponentRegistry.lookup(runtimeCtx.getComponentId());
		IDataSet result = null;
		tr.setStartTime(new Date());
		try {
			Method method = component.getClass().getMethod(runtimeCtx.getMethodId(), new Class[]{IDataSet.class});
			result = (IDataSet) method.invoke(component, new Object[]{requestCtx.getBizData()});
		} catch (InvocationTargetException ex) {
			if (!(ex.getCause() instanceof BaseRuntimeException)) {
				throw new ServletException(ex.getCause());
			}
			BaseRuntimeException cause = (BaseRuntimeException) ex.getCause();
			result = new DataSet();
			result.setResultMessage(new ResultMessage(-1, cause.getMessageId(), cause.getMessageParams()));
		} catch (ReflectiveOperationException ex) {
			throw new ServletException(ex);
		}
		tr.setEndTime(new Date());
		view.render(requestCtx, new DefaultResponseContext(result, onlineCtx, request, response));
	}
}
