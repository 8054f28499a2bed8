/*
 * Calls the mapping and id-splitting methods directly, with no server. The URI test feeds WebUtils
 * a dynamic proxy in place of a real servlet request.
 */
package brariza.framework.online.channel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import brariza.framework.core.util.BrariZaServiceUtil;
import brariza.framework.online.channel.util.WebUtils;

/**
 * Checks the SQL type mapping of XMIView and the id rules of BrariZaServiceUtil and WebUtils.
 */
public class RulesTest {
	@Test
	public void viewMapsSqlTypesToColumnTypeAndSize() {
		XMIView view = new XMIView(null);
		// Each row is {java.sql.Types code, expected column type, expected size}; each assertion
		// message names the code, so a failing row can be identified.
		int[][] cases = {
			{Types.INTEGER, 2, 12}, {Types.BIT, 2, 12}, {Types.DECIMAL, 4, 15}, {Types.DOUBLE, 4, 15},
			{Types.VARBINARY, 9, 255}, {Types.VARCHAR, 1, 255}, {Types.DATE, 1, 255}, {Types.OTHER, 1, 255}};
		for(int i=0; i<cases.length; i++){
			assertEquals("type of " + cases[i][0], cases[i][1], view.getColumnType(cases[i][0]));
			assertEquals("size of " + cases[i][0], cases[i][2], view.getColumnSize(cases[i][0]));
		}
	}
	
	@Test
	public void transactionIdSplitsAtTheLastDot() {
		assertEquals("orders", BrariZaServiceUtil.getComponentId("orders.find"));
		assertEquals("find", BrariZaServiceUtil.getMethodId("orders.find"));
		// Only the last dot splits, so a dotted component id such as shop.orders stays whole.
		assertEquals("shop.orders", BrariZaServiceUtil.getComponentId("shop.orders.find"));
		assertEquals("find", BrariZaServiceUtil.getMethodId("shop.orders.find"));
		assertEquals("orders", BrariZaServiceUtil.getComponentId("orders"));
		assertNull(BrariZaServiceUtil.getMethodId("orders"));
		// Null passes through both methods without an exception.
		assertNull(BrariZaServiceUtil.getComponentId(null));
		assertNull(BrariZaServiceUtil.getMethodId(null));
	}
	
	@Test
	public void commandIdIsTheLastSegmentWithoutExtension() {
		assertEquals("orders", WebUtils.getCommandId(requestTo("/xmi/orders.do")));
		// Only the final extension is cut, which leaves orders.find.
		assertEquals("orders.find", WebUtils.getCommandId(requestTo("/app/xmi/orders.find.do")));
		assertEquals("orders", WebUtils.getCommandId(requestTo("/xmi/orders")));
	}
	
	/**
	 * getCommandId calls only getRequestURI, so a proxy that answers every call with the URI is
	 * enough.
	 */
	private static HttpServletRequest requestTo(final String uri) {
		return (HttpServletRequest) Proxy.newProxyInstance(RulesTest.class.getClassLoader(),
			new Class[]{HttpServletRequest.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return uri;
				}
			});
	}
}
