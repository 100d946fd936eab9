// Stand-in for the app's backend (test support, not part of the app): the server the app talks to in
// tests and in the start command. JDK HTTP server on 127.0.0.1, in-memory store, JSON replies
// {resid (0 = success), resmsg, payload}; verification codes are printed to the log.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import stubserver.Store.Account;
import stubserver.Store.Company;

/**
 * Start with {@code new BackendServer().start(0)}, point the app at {@link #getBaseUrl()} (system
 * property "qdb.base.url"), and stop with {@link #stop()}.
 */
public class BackendServer {
	private final Store store = new Store();
	private final AccountApi accounts = new AccountApi(store);
	/** each area's paths, asked in turn: the first reply that is not null answers */
	private final List<Function<Req, JsonObject>> apis = Arrays.asList(accounts::handle, new HomeApi(store)::handle, new AdapterApi(store)::handle, new VisitPlanApi(store)::handle, new WorkTeamApi(store)::handle, new CustomerApi(store)::handle, new MiscApi(store)::handle, new SignApi(store)::handle);
	private HttpServer server;
	private ExecutorService executor;

	/** Listens on 127.0.0.1:port (0 picks a free port). */
	public synchronized BackendServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		log("listening on " + getBaseUrl());
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public synchronized String getBaseUrl() {
		return "http://127.0.0.1:" + (server == null ? -1 : server.getAddress().getPort());
	}

	/** The last verification code made for this number, or null. */
	public String getLastCode(String mobile) {
		synchronized (store) {
			return store.codes.get(mobile);
		}
	}

	/** From now on /update/check/ answers this version (newer than the app's means an update). */
	public void setNewestVersion(String verid, String updatemsg, String download) {
		synchronized (store) {
			store.newestVersion = verid;
			store.updateMsg = updatemsg == null ? "" : updatemsg;
			store.download = download == null ? "" : download;
		}
	}

	/** Registers a company with its super administrator, as /company/ does; returns the company code. */
	public String addCompany(String name, String linkman, String mobile, String password) {
		synchronized (store) {
			Company c = store.newCompany(name);
			store.newMember(c, store.accountFor(mobile, password, linkman), "1");
			return c.code;
		}
	}

	/** Adds a member with role "1", "2" or "3" to an existing company; returns the userid. */
	public int addMember(String companyCode, String mobile, String password, String name, String role) {
		synchronized (store) {
			Company c = store.company(companyCode);
			if (c == null) {
				throw new IllegalArgumentException("no company " + companyCode);
			}
			return store.newMember(c, store.accountFor(mobile, password, name), role).id;
		}
	}

	/** The stored password of the account with this number, or null when there is none. */
	public String getPassword(String mobile) {
		synchronized (store) {
			Account a = store.account(mobile);
			return a == null ? null : a.password;
		}
	}

	/** The stored face URL of the account with this number, or null when there is none. */
	public String getFaceUrl(String mobile) {
		synchronized (store) {
			Account a = store.account(mobile);
			return a == null ? null : a.faceurl;
		}
	}

	public String getCompanyCode(String companyName) {
		synchronized (store) {
			Company c = store.companyByName(companyName);
			return c == null ? null : c.code;
		}
	}

	/** Invites a number into an existing company, as an administrator's /inviteUser/ does. */
	public void invite(String companyCode, String mobile) {
		synchronized (store) {
			Company c = store.company(companyCode);
			if (c == null) {
				throw new IllegalArgumentException("no company " + companyCode);
			}
			store.invites.add(c.id + ":" + mobile);
		}
	}

	public boolean isMember(String companyCode, String mobile) {
		synchronized (store) {
			Company c = store.company(companyCode);
			return c != null && store.member(c, mobile) != null;
		}
	}

	/** Whether this session id (as the app saved it) is still logged in. */
	public boolean isSessionActive(String sessionid) {
		synchronized (store) {
			return store.sessions.containsKey(sessionid);
		}
	}

	/** Stored feedback, oldest first: {id, userid, mobileno, remark, picurl[]} (copies). */
	public List<JsonObject> getFeedback() {
		synchronized (store) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : store.feedback) {
				list.add(f.deepCopy());
			}
			return list;
		}
	}

	/** Bytes of an uploaded file by the URL /upload/ answered, or null. */
	public byte[] getUpload(String imgurl) {
		synchronized (store) {
			int i = imgurl.indexOf(AccountApi.FILES);
			return i < 0 ? null : store.files.get(imgurl.substring(i + AccountApi.FILES.length()));
		}
	}

	/** Adds a department (pid 0 for a top one) to a company; returns its id. */
	public int addDepartment(String companyCode, String name, int pid) {
		synchronized (store) {
			return store.newDepartment(store.company(companyCode), name, pid).id;
		}
	}

	/** Puts a member of the company into a department. */
	public void setDepartment(String companyCode, String mobile, int departmentId) {
		synchronized (store) {
			Store.Member m = store.member(store.company(companyCode), mobile);
			m.departmentId = String.valueOf(departmentId);
			m.departmentName = store.department(departmentId).name;
		}
	}

	/** Stores an item of a kind (a copy, given a new "id" unless it has one), for data no screen of the app makes; returns the id. */
	public int addItem(String kind, JsonObject item) {
		synchronized (store) {
			JsonObject o = item.deepCopy();
			if (!o.has("id")) {
				o.addProperty("id", store.nextId());
			}
			store.list(kind).add(o);
			return o.get("id").getAsInt();
		}
	}

	/** Removes a stored item of a kind, as when it ends elsewhere. */
	public void removeItem(String kind, int id) {
		synchronized (store) {
			store.list(kind).removeIf(o -> o.get("id").getAsInt() == id);
		}
	}

	/** The stored items of a kind (copies). */
	public List<JsonObject> getItems(String kind) {
		synchronized (store) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : store.list(kind)) {
				list.add(o.deepCopy());
			}
			return list;
		}
	}

	/** One page of a list by the query's "pages" (from 0) and "limit" (10 when absent); a page past the end is empty. */
	static JsonArray page(Req r, List<JsonObject> all) {
		int limit = r.q("limit").matches("\\d+") ? Integer.parseInt(r.q("limit")) : 10;
		long first = r.q("pages").matches("\\d+") ? (long) Integer.parseInt(r.q("pages")) * limit : 0;
		return toArray(all.subList((int) Math.min(first, all.size()), (int) Math.min(first + limit, all.size())));
	}

	static JsonArray toArray(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	static JsonObject ok(String msg) {
		return err(0, msg);
	}

	/** a success reply carrying "data" */
	static JsonObject data(JsonElement data) {
		JsonObject o = ok("");
		o.add("data", data);
		return o;
	}

	/** the reply to a request whose session is not logged in */
	static JsonObject expired() {
		return err(99, "登录已失效，请重新登录");
	}

	static JsonObject err(int resid, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("resid", resid);
		o.addProperty("resmsg", msg);
		return o;
	}

	static void log(String msg) {
		System.out.println("[stub-server] " + msg);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			if (r.method.equals("GET") && r.path.startsWith(AccountApi.FILES)) {
				byte[] data;
				synchronized (store) {
					data = store.files.get(r.path.substring(AccountApi.FILES.length()));
				}
				if (data == null) {
					send(ex, 404, "application/json; charset=utf-8", err(404, "文件不存在").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", data);
				}
				return;
			}
			JsonObject reply;
			synchronized (store) {
				reply = null;
				for (int i = 0; i < apis.size() && reply == null; i++) {
					reply = apis.get(i).apply(r);
				}
			}
			int code = 200;
			if (reply == null) {
				code = 404;
				reply = err(404, "接口不存在: " + r.method + " " + r.path);
			}
			log(r.method + " " + r.path + (r.query.isEmpty() ? "" : " " + r.query) + " -> " + reply.get("resid") + " " + reply.get("resmsg"));
			send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", err(500, "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
