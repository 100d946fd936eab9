// Stand-in for the app's backend (test support, not part of the app): home and profile paths.
package stubserver;

import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.toArray;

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
			return expired();
		}
		JsonObject reply = ok("获取成功");
		reply.add("data", toArray(st.list(kind)));
		return reply;
	}
}
