// Stand-in for the app's backend (test support, not part of the app): home and profile paths.
package stubserver;

import static stubserver.BackendServer.err;
import static stubserver.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 首页和"我的"：广告栏 (/advertising/, 每条 picurl, content, weburl)、首页模块 (/modules/)、
 * 我的会议 (/meeting/mymeeting/, 每条 id, meetingID, meetingname, datestart, dateend, address, qrcode)。
 * Each answers the stored list of its kind ("ads", "modules", "meetings"), to a logged-in user.
 */
final class HomeApi {
	private final Store st;

	HomeApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not one of these */
	JsonObject handle(Req r) {
		String key = r.key();
		String kind;
		switch (key) {
		case "GET /advertising/": kind = "ads"; break;
		case "GET /modules/": kind = "modules"; break;
		case "GET /meeting/mymeeting/": kind = "meetings"; break;
		default: return null;
		}
		if (st.sessions.get(r.session()) == null) {
			return err(99, "登录已失效，请重新登录");
		}
		JsonArray data = new JsonArray();
		for (JsonObject o : st.list(kind)) {
			data.add(o);
		}
		JsonObject reply = ok("获取成功");
		reply.add("data", data);
		return reply;
	}
}
