package gamepay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS pay servers (data.gamepay.example, server1.gamepay.example), which cannot
 * be had. A small HTTP server on this machine's loopback address. start() makes it the JVM's
 * HTTP proxy (http.proxyHost/http.proxyPort), so the code's own URLs reach it unchanged.
 * It answers:
 * - /awlist.php?operator=CMCC|CU|CT: that operator's SMS channel as "type|number|code|flag|price|tip|"
 *   (CMCC: two numbers and two tips joined by '^'); no line for an operator it has no channel for;
 * - /paystatus.php and /charge.php: records the report (see posts()) and answers "ok".
 */
public class PayServer
{
	private static final Map<String, String> CHANNELS = new HashMap<String, String>();
	static
	{
		CHANNELS.put("CMCC", "1|106580081^106580082|0|1|100|{0}确定后将向106580081发送短信购买{3}的{2}，费用{1}元（共2条短信，第1条免费）^再次确定将向106580082发送短信完成支付{1}元|");
		CHANNELS.put("CU", "1|1066109|B51|1|100|信息费1元/条，不含通信费，客服电话{4}。|");
		CHANNELS.put("CT", "1|106620003|3DT|0|200|信息费2元/条，不含通信费。|");
	}

	private static HttpServer server = null;
	private static final List<String> posts = new ArrayList<String>();

	/**
	 * Starts the server once (port from the system property payserver.port, else any free one),
	 * points the JVM's HTTP proxy at it and returns its port.
	 */
	public static synchronized int start() throws IOException
	{
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("payserver.port", 0)), 0);
			server.createContext("/", PayServer::handle);
			server.start();
		}
		InetSocketAddress addr = server.getAddress();
		System.setProperty("http.proxyHost", addr.getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(addr.getPort()));
		return addr.getPort();
	}

	/** The pay reports received so far, each as "path?query". */
	public static List<String> posts()
	{
		synchronized (posts)
		{
			return new ArrayList<String>(posts);
		}
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String body = null;
		if (path.endsWith("/awlist.php"))
		{
			String op = query != null && query.startsWith("operator=") ? query.substring(9) : "";
			body = CHANNELS.containsKey(op) ? CHANNELS.get(op) : "";
		}
		else if (path.endsWith("/paystatus.php") || path.endsWith("/charge.php"))
		{
			synchronized (posts)
			{
				posts.add(path + "?" + query);
			}
			body = "ok";
		}
		byte[] out = body == null ? new byte[0] : body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
