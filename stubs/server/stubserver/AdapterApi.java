// Stand-in for the app's backend (test support, not part of the app): the paths of the list adapters
// (quick-setting modules, meetings, contracts, company settings, discover entries).
package stubserver;

import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Member;

/**
 * Items live in the Store's plain lists: "modules" {id, apptype, title, weburl, picurl, isvisible, myrole},
 * "meetings" {id, ..., state}, "contracts", "discover", and "settings" {id, sysCompanyID, cfgcode, cfgname,
 * cfgtype, cfgvalue, helpurl, remark}, where a RADIO or LIST cfgvalue is a JSON array text [{title, value}].
 */
final class AdapterApi {
	private final Store st;

	AdapterApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not one of these */
	JsonObject handle(Req r) {
		String key = r.key();
		if (!key.matches("PUT /modules/visible/|DELETE /modules/|POST /meeting/status/|DELETE /contract/|PUT /company/setting/|DELETE /discover/")) {
			return null;
		}
		Member me = st.sessions.get(r.session());
		if (me == null) {
			return expired();
		}
		switch (key) {
		case "PUT /modules/visible/": return moduleVisible(r);
		case "DELETE /modules/": return remove("modules", r.s("id"), "模块");
		case "POST /meeting/status/": return meetingStatus(r);
		case "DELETE /contract/": return remove("contracts", r.s("id"), "合同");
		case "DELETE /discover/": return remove("discover", r.s("id"), "条目");
		default: return companySetting(r, me);
		}
	}

	private JsonObject remove(String kind, String id, String what) {
		JsonObject o = st.item(kind, id);
		if (o == null) {
			return err(1, what + "不存在");
		}
		st.list(kind).remove(o);
		return ok("删除成功");
	}

	private JsonObject moduleVisible(Req r) {
		JsonObject o = st.item("modules", r.s("id"));
		if (o == null) {
			return err(1, "模块不存在");
		}
		if (!r.s("isvisible").matches("[01]")) {
			return err(2, "参数错误");
		}
		o.addProperty("isvisible", Integer.parseInt(r.s("isvisible")));
		return ok("设置成功");
	}

	private JsonObject meetingStatus(Req r) {
		JsonObject o = st.item("meetings", r.s("meetingid"));
		if (o == null) {
			return err(1, "会议不存在");
		}
		if (!r.s("statusid").matches("0|1|2|-1")) {
			return err(2, "会议状态错误");
		}
		o.addProperty("state", Integer.parseInt(r.s("statusid")));
		return ok("会议状态已修改");
	}

	/** BOOL takes "0" or "1"; RADIO and LIST take the same titles, RADIO with exactly one checked, LIST with at least one. */
	private JsonObject companySetting(Req r, Member me) {
		JsonObject set = null;
		for (JsonObject o : st.list("settings")) {
			if (o.get("sysCompanyID").getAsInt() == me.company.id && o.get("cfgcode").getAsString().equals(r.s("cfgcode"))) {
				set = o;
			}
		}
		if (set == null) {
			return err(1, "设置项不存在");
		}
		String type = set.get("cfgtype").getAsString();
		String value = r.s("cfgvalue");
		if (type.equals("BOOL") && !value.matches("[01]")) {
			return err(2, "设置值无效");
		}
		if (type.equals("RADIO") || type.equals("LIST")) {
			int checked = 0;
			List<String> titles = new ArrayList<String>();
			try {
				for (JsonElement e : JsonParser.parseString(value).getAsJsonArray()) {
					titles.add(e.getAsJsonObject().get("title").getAsString());
					checked += e.getAsJsonObject().get("value").getAsInt();
				}
			} catch (RuntimeException e) {
				return err(2, "设置值无效");
			}
			List<String> options = new ArrayList<String>();
			for (JsonElement e : JsonParser.parseString(set.get("cfgvalue").getAsString()).getAsJsonArray()) {
				options.add(e.getAsJsonObject().get("title").getAsString());
			}
			if (!titles.equals(options) || checked < 1 || (type.equals("RADIO") && checked != 1)) {
				return err(2, "设置值无效");
			}
		}
		set.addProperty("cfgvalue", value);
		JsonObject reply = ok("设置成功");
		reply.add("data", set.deepCopy());
		return reply;
	}
}
