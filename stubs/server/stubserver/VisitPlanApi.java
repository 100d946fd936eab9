// Stand-in for the app's backend (test support, not part of the app): visit plan paths.
package stubserver;

import static stubserver.BackendServer.data;
import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Member;

/**
 * 拜访计划 /visitplan/: a member's own plans {id, userid, title, customer, plantime, remark, picurl[]},
 * kept in the store's list "visitplans"; list (newest first, pages from 0), one by id, new, edit, delete.
 */
final class VisitPlanApi {
	static final String KIND = "visitplans";

	private final Store st;

	VisitPlanApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not /visitplan/ */
	JsonObject handle(Req r) {
		if (!r.path.matches("/visitplan/?") || !r.method.matches("GET|POST|PUT|DELETE")) {
			return null;
		}
		Member me = st.sessions.get(r.session());
		if (me == null) {
			return expired();
		}
		switch (r.method) {
		case "GET": return r.query.containsKey("id") ? one(r, me) : list(r, me);
		case "POST": return save(r, me, new JsonObject(), "新建成功");
		default: break;
		}
		JsonObject plan = mine(me, r.s("id"));
		if (plan == null) {
			return err(2, "拜访计划不存在");
		}
		if (r.method.equals("PUT")) {
			return save(r, me, plan, "修改成功");
		}
		st.list(KIND).remove(plan);
		return ok("删除成功");
	}

	/** the member's plan with this id, or null */
	private JsonObject mine(Member me, String id) {
		JsonObject plan = st.item(KIND, id);
		return plan != null && plan.get("userid").getAsInt() == me.id ? plan : null;
	}

	private JsonObject list(Req r, Member me) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject plan : st.list(KIND)) {
			if (plan.get("userid").getAsInt() == me.id) {
				all.add(0, plan);
			}
		}
		JsonObject o = data(page(r, all));
		o.addProperty("total", all.size());
		return o;
	}

	private JsonObject one(Req r, Member me) {
		JsonObject plan = mine(me, r.q("id"));
		if (plan == null) {
			return err(2, "拜访计划不存在");
		}
		JsonArray data = new JsonArray();
		data.add(plan);
		return data(data);
	}

	/** fills a new plan (no "id" yet) or an existing one from the body */
	private JsonObject save(Req r, Member me, JsonObject plan, String done) {
		if (r.s("title").isEmpty()) {
			return err(2, "标题不能为空");
		}
		if (r.s("customer").isEmpty()) {
			return err(2, "客户名称不能为空");
		}
		if (!r.s("plantime").matches("\\d{4}-\\d{2}-\\d{2}")) {
			return err(2, "计划日期有误");
		}
		plan.addProperty("title", r.s("title"));
		plan.addProperty("customer", r.s("customer"));
		plan.addProperty("plantime", r.s("plantime"));
		plan.addProperty("remark", r.s("remark"));
		plan.add("picurl", r.pictures());
		if (!plan.has("id")) {
			plan.addProperty("id", st.nextId());
			plan.addProperty("userid", me.id);
			st.list(KIND).add(plan);
		}
		return ok(done);
	}
}
