/*
 * Three XmiServlet instances on one free port differ only in handler class and binary flag, so
 * each test picks the behaviour by path. post leaves the response status and body in static fields
 * that answer and the refusal checks read next, so each test's reads must follow its own post and
 * tests must not run in parallel. Request-side checks read TestOrderComponent.lastRequest, which
 * the business method sets in the JVM that the server shares with the tests.
 */
package brariza.framework.online.channel.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.Dataset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.online.channel.handler.internal.NewStandardXmiHandler;
import brariza.framework.online.channel.handler.internal.StandardXmiHandler;

/**
 * Posts stand-in requests to XmiServlet in an embedded Jetty, as web.xml joins it, and reads the
 * answers with the stand-in's reader.
 */
public class XmiServletTest {
	/**
	 * Shared by all tests; started once before the class and stopped after it.
	 */
	private static Server server;
	
	private static int status;
	
	private static byte[] body;
	
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port; post reads the real one from the first
		// connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(servlet(StandardXmiHandler.class, false), "/xmi/*");
		// The newxmi test shows this handler reads ncTrId, ncFieldMap, ncInputBlobDs and ncReqId.
		context.addServlet(servlet(NewStandardXmiHandler.class, false), "/newxmi/*");
		// Same handler as /xmi, but answering in binary format.
		context.addServlet(servlet(StandardXmiHandler.class, true), "/binxmi/*");
		server.setHandler(context);
		server.start();
	}
	
	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}
	
	/**
	 * Sets the two init-params that XmiServlet.init reads: the handler class name and binaryFormat
	 * as "true" or "false".
	 */
	private static ServletHolder servlet(Class handler, boolean binaryFormat) {
		ServletHolder holder = new ServletHolder(XmiServlet.class);
		holder.setInitParameter("handler", handler.getName());
		holder.setInitParameter("binaryFormat", String.valueOf(binaryFormat));
		return holder;
	}
	
	/**
	 * A request with a field dataset, a blob dataset and ds_order with an inserted, an updated
	 * and a deleted row.
	 */
	private static String request(String trIdName, String trId, String fieldDs, String blobDs) {
		// trIdName, fieldDs and blobDs vary by handler. The &amp; checks that entity text arrives
		// decoded as Lee & Co, and the rows come in insert, update, delete order so the tests can
		// see deleted rows come back first.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n"
			+ "<params><param id=\"" + trIdName + "\">" + trId + "</param></params>\n"
			+ "<dataset id=\"" + fieldDs + "\"><colinfo id=\"customer\" type=\"1\" size=\"255\"/>"
			+ "<row><col id=\"customer\">Lee &amp; Co</col></row></dataset>\n"
			+ "<dataset id=\"" + blobDs + "\"><colinfo id=\"id\" type=\"1\" size=\"255\"/>"
			+ "<colinfo id=\"binary\" type=\"9\" size=\"255\"/>"
			+ "<row><col id=\"id\">photo</col><col id=\"binary\">aGk=</col></row></dataset>\n"
			+ "<dataset id=\"ds_order\"><colinfo id=\"name\" type=\"1\" size=\"255\"/>"
			+ "<colinfo id=\"qty\" type=\"2\" size=\"12\"/>\n"
			+ "<row status=\"insert\"><col id=\"name\">Kim</col><col id=\"qty\">2</col></row>\n"
			+ "<row status=\"update\"><col id=\"name\">Park</col><col id=\"qty\">3</col></row>\n"
			+ "<row status=\"delete\"><col id=\"name\">Lee</col><col id=\"qty\">1</col></row>\n"
			+ "</dataset>\n</root>\n";
	}
	
	private static String xmiRequest(String trId) {
		return request("nc_trId", trId, "nc_input_fieldDs", "nc_input_blobDs");
	}
	
	private static void post(String path, String contentType, String data) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
			+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		OutputStream out = connection.getOutputStream();
		out.write(data.getBytes(StandardCharsets.UTF_8));
		out.close();
		status = connection.getResponseCode();
		// Error answers are read from the error stream, so a 500 body can still be searched for a
		// message.
		InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read returns -1 at end of stream.
		for(int n; (n = in.read(buffer)) > 0;){
			read.write(buffer, 0, n);
		}
		in.close();
		body = read.toByteArray();
	}
	
	/**
	 * Takes the bytes apart from body so the MIData test can pass only the enclosed XML; the
	 * status check still uses the last post and shows its body on failure. contentType is 2 for
	 * the binary answer and 1 otherwise.
	 */
	private static PlatformRequest answer(byte[] data, int contentType) throws Exception {
		assertEquals(new String(body, StandardCharsets.UTF_8), 200, status);
		PlatformRequest answer = new PlatformRequest(new ByteArrayInputStream(data), "utf-8");
		answer.setContentType(contentType);
		answer.receiveData();
		return answer;
	}
	
	/**
	 * Lists ids in the order the answer holds its datasets, for the checks on dataset order and
	 * emptiness.
	 */
	private static List datasetIds(PlatformRequest answer) {
		List ids = new ArrayList();
		Iterator datasets = answer.getDatasetList().iterator();
		while(datasets.hasNext()){
			ids.add(((Dataset)datasets.next()).getId());
		}
		return ids;
	}
	
	/**
	 * Linear search by id; null when absent.
	 */
	private static Dataset dataset(PlatformRequest answer, String id) {
		Iterator datasets = answer.getDatasetList().iterator();
		while(datasets.hasNext()){
			Dataset dataset = (Dataset)datasets.next();
			if(dataset.getId().equals(id)) return dataset;
		}
		return null;
	}
	
	/**
	 * Column 2 is the record-status header that the handler appends after the request's own
	 * columns.
	 */
	private static void assertRecord(IRecordSet recordSet, int index, String name, String qty, String status) {
		IRecord record = recordSet.getRecord(index);
		assertEquals(name, record.get(0));
		assertEquals(qty, record.get(1));
		assertEquals(status, record.get(2));
	}
	
	@Test
	public void xmiBodyBecomesTheRequestContext() throws Exception {
		// Cleared so that a request left by another test cannot satisfy the checks.
		TestOrderComponent.lastRequest = null;
		post("/xmi/orders.do", "text/xml", xmiRequest("orders.echo"));
		answer(body, 1);
		
		// The field dataset's single row becomes fields keyed by column id, with &amp; decoded.
		assertEquals("Lee & Co", TestOrderComponent.lastRequest.getField("customer"));
		// The blob dataset becomes the data set's object: a list with one map per row, holding the
		// id under "ID" and the binary column as the bytes of "hi".
		List blobs = (List) TestOrderComponent.lastRequest.getObject();
		assertEquals(1, blobs.size());
		assertEquals("photo", ((Map) blobs.get(0)).get("ID"));
		assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), (byte[]) ((Map) blobs.get(0)).get("binary"));
		
		IRecordSet orders = TestOrderComponent.lastRequest.getRecordSet("ds_order");
		// The two request columns plus nc_rec_status; qty's colinfo type 2 comes back as
		// java.sql.Types.INTEGER, the reverse of RulesTest's mapping.
		assertEquals(3, orders.getHeaderCount());
		assertEquals("qty", orders.getHeader(1).getName());
		assertEquals(java.sql.Types.INTEGER, orders.getHeader(1).getType());
		assertEquals("nc_rec_status", orders.getHeader(2).getName());
		assertEquals(java.sql.Types.VARCHAR, orders.getHeader(2).getType());
		assertEquals(3, orders.getRecordCount());
		// Lee, sent last as a delete, is read first, while Kim and Park keep their order.
		assertRecord(orders, 0, "Lee", "1", "delete");
		assertRecord(orders, 1, "Kim", "2", "insert");
		assertRecord(orders, 2, "Park", "3", "update");
		// The field and blob datasets are not turned into record sets.
		assertNull(TestOrderComponent.lastRequest.getRecordSet("nc_input_fieldDs"));
		assertNull(TestOrderComponent.lastRequest.getRecordSet("nc_input_blobDs"));
	}
	
	@Test
	public void miDataAnswersWithEnclosedXml() throws Exception {
		// A form post carries the request XML in the MIData parameter instead of the body.
		post("/xmi/orders.do", "application/x-www-form-urlencoded",
			"MIData=" + URLEncoder.encode(xmiRequest("orders.echo"), "UTF-8"));
		String text = new String(body, StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("<!---BEGIN_ENC--->"));
		assertTrue(text, text.trim().endsWith("<!---END_ENC--->"));
		// Keeps the text from the XML declaration up to the end marker, so the reader gets a plain
		// document.
		String enclosed = text.substring(text.indexOf("<?xml"), text.indexOf("<!---END_ENC--->"));
		PlatformRequest answer = answer(enclosed.getBytes(StandardCharsets.UTF_8), 1);
		assertEquals("OK", answer.getVariableList().getValueAsString("msg_flag"));
		assertEquals("Kim", dataset(answer, "ds_order").getColumnAsString(1, "name"));
	}
	
	@Test
	public void newXmiUsesItsOwnNames() throws Exception {
		String data = request("ncTrId", "orders.echo", "ncFieldMap", "ncInputBlobDs");
		// This first post supplies ncReqId, which the answer must echo as nc_reqId.
		post("/newxmi/orders.do", "text/xml", data.replace("<params>", "<params><param id=\"ncReqId\">REQ-1</param>"));
		assertEquals("REQ-1", answer(body, 1).getVariableList().getValueAsString("nc_reqId"));
		assertEquals("Lee & Co", TestOrderComponent.lastRequest.getField("customer"));
		assertEquals(1, ((List) TestOrderComponent.lastRequest.getObject()).size());
		IRecordSet orders = TestOrderComponent.lastRequest.getRecordSet("ds_order");
		// This handler names the status column ncRecStatus instead of nc_rec_status.
		assertEquals("ncRecStatus", orders.getHeader(2).getName());
		assertRecord(orders, 0, "Lee", "1", "delete");
		
		// Without ncReqId, the handler generates an id of 36 lower-case hex digits and dashes.
		post("/newxmi/orders.do", "text/xml", data);
		String generated = answer(body, 1).getVariableList().getValueAsString("nc_reqId");
		assertTrue(generated, generated.matches("[0-9a-f-]{36}"));
	}
	
	@Test
	public void successAnswerCarriesVariablesAndDatasets() throws Exception {
		post("/xmi/orders.do", "text/xml", xmiRequest("orders.echo"));
		PlatformRequest answer = answer(body, 1);
		
		// nc_txId echoes the transaction id, and nc_reqId begins with the client's address and a
		// dash.
		assertEquals("orders.echo", answer.getVariableList().getValueAsString("nc_txId"));
		assertTrue(answer.getVariableList().getValueAsString("nc_reqId").startsWith("127.0.0.1-"));
		// Both times are checked only as 17-digit strings.
		assertTrue(answer.getVariableList().getValueAsString("nc_startDate").matches("\\d{17}"));
		assertTrue(answer.getVariableList().getValueAsString("nc_endDate").matches("\\d{17}"));
		assertEquals("OK", answer.getVariableList().getValueAsString("msg_flag"));
		// On success, the message id and text are both TEST_OK, the message index is -1 and
		// errorCode is 0.
		assertEquals("TEST_OK", answer.getVariableList().getValueAsString("msg_messageId"));
		assertEquals("TEST_OK", answer.getVariableList().getValueAsString("msg_message"));
		assertEquals("-1", answer.getVariableList().getValueAsString("msg_messageIndex"));
		assertEquals("0", answer.getVariableList().getValueAsString("errorCode"));
		
		List ids = datasetIds(answer);
		// The field dataset comes first, then the record sets, then the blob dataset, under output
		// names in place of the input ones.
		assertEquals("[nc_output_fieldDs, ds_order, nc_output_blobDs]", ids.toString());
		assertEquals("Lee & Co", dataset(answer, "nc_output_fieldDs").getColumnAsString(0, "customer"));
		
		Dataset orders = dataset(answer, "ds_order");
		assertEquals(3, orders.getColumnCount());
		assertEquals(2, orders.getColumnInfo(1).getType());
		assertEquals("Lee", orders.getColumnAsString(0, "name"));
		assertEquals("delete", orders.getColumnAsString(0, "nc_rec_status"));
		// The paging values from TestOrderComponent.echo appear on row 0: page 1, 10 per page, and
		// a total of 3 taken from the three records.
		assertEquals("1", orders.getColumnAsString(0, "nc_page_no"));
		assertEquals("10", orders.getColumnAsString(0, "nc_record_count_per_page"));
		assertEquals("3", orders.getColumnAsString(0, "nc_total_record_count"));
		
		Dataset blobs = dataset(answer, "nc_output_blobDs");
		assertEquals("photo", blobs.getColumnAsString(0, "id"));
		// The byte array from the blob list is written back under the binary column and reads back
		// intact.
		assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), blobs.getColumnAsByteArray(0, "binary"));
	}
	
	@Test
	public void failureAnswerCarriesVariablesOnly() throws Exception {
		post("/xmi/orders.do", "text/xml", xmiRequest("orders.fail"));
		PlatformRequest answer = answer(body, 1);
		// The exception from fail becomes msg_flag ERROR and errorCode -1, with the message id,
		// the formatted text and the parameter amount as message index.
		assertEquals("ERROR", answer.getVariableList().getValueAsString("msg_flag"));
		assertEquals("-1", answer.getVariableList().getValueAsString("errorCode"));
		assertEquals("TEST_FAIL", answer.getVariableList().getValueAsString("msg_messageId"));
		assertEquals("Bad value in amount", answer.getVariableList().getValueAsString("msg_message"));
		assertEquals("amount", answer.getVariableList().getValueAsString("msg_messageIndex"));
		// No datasets are written for a failure.
		assertTrue(datasetIds(answer).isEmpty());
	}
	
	@Test
	public void binaryFormatAnswersDeflatedXml() throws Exception {
		post("/binxmi/orders.do", "text/xml", xmiRequest("orders.echo"));
		// The binary answer has no literal <root> element, yet it reads back with content type 2.
		assertFalse(new String(body, StandardCharsets.UTF_8).contains("<root>"));
		PlatformRequest answer = answer(body, 2);
		assertEquals("OK", answer.getVariableList().getValueAsString("msg_flag"));
		assertEquals("Kim", dataset(answer, "ds_order").getColumnAsString(1, "name"));
	}
	
	@Test
	public void refusals() throws Exception {
		// Unparseable XML yields a 500 whose body carries SKF_SESSION_EXPIRE.
		post("/xmi/orders.do", "text/xml", "not xml");
		assertEquals(500, status);
		assertTrue(new String(body, StandardCharsets.UTF_8).contains("SKF_SESSION_EXPIRE"));
		
		// A String in place of the blob list makes rendering fail with a 500 that names
		// RenderException.
		post("/xmi/orders.do", "text/xml", xmiRequest("orders.badBlob"));
		assertEquals(500, status);
		assertTrue(new String(body, StandardCharsets.UTF_8).contains("RenderException"));
		
		try {
			// A String as read protocol makes getRequestContext throw a RuntimeException whose
			// message starts with Read Protocol.
			new StandardXmiHandler().getRequestContext("not a request", null);
			org.junit.Assert.fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().startsWith("Read Protocol"));
		}
	}
}
