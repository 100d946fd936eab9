// Stand-in for the app's backend (test support, not part of the app): the paths of the helpers that no screen uses.
package stubserver;

import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Store.Member;

/**
 * 按钮日志：POST /button_log/ {data:[{type,time,event_id}], sessionid, userid, ...}。The session travels in
 * the body, as HttpUtil sends it; each record is kept under the kind "button_log" with the member's userid.
 */
final class MiscApi {
	private final Store st;

	MiscApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not one of these */
	JsonObject handle(Req r) {
		if (!r.method.equals("POST") || !r.path.equals("/button_log/")) {
			return null;
		}
		Member me = st.sessions.get(r.s("sessionid"));
		if (me == null) {
			return expired();
		}
		JsonElement data = r.body.get("data");
		if (data == null || !data.isJsonArray()) {
			return err(1, "没有日志");
		}
		for (JsonElement e : data.getAsJsonArray()) {
			JsonObject log = e.getAsJsonObject().deepCopy();
			log.addProperty("id", st.nextId());
			log.addProperty("userid", me.id);
			st.list("button_log").add(log);
		}
		return ok("上传成功");
	}
}
