// Stand-in for the app's backend (test support, not part of the app): work-team feed paths.
package stubserver;

import static stubserver.BackendServer.data;
import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store.Member;

/**
 * 工作圈：动态列表（含删除权限）、点赞、删除动态、删除评论；另有删除提问（"partake" 列表，按 id）。动态存于 "workteam" 列表，字段即 app 所读：
 * id, todaycontent, userID, username, createtime, faceurl, picurl[], praise[]{userid,username},
 * comment[]{commentid,userid,username,replyid,replyname,comment}。应用没有发布界面，测试直接存入。
 */
final class WorkTeamApi {
	static final String KIND = "workteam";

	private final Store st;

	WorkTeamApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not a work-team path */
	JsonObject handle(Req r) {
		String key = r.key();
		if (!key.matches("GET /workteam/|POST /workteam/praise/|POST /workteam/delete/|DELETE /workteam/comment/|DELETE /partake/")) {
			return null;
		}
		Member me = st.sessions.get(r.session());
		if (me == null) {
			return expired();
		}
		if (key.startsWith("GET")) {
			return list(r, me);
		}
		if (key.equals("DELETE /partake/")) {
			return st.list("partake").remove(st.item("partake", r.s("id"))) ? ok("删除成功") : err(2, "该问题已删除");
		}
		JsonObject post = post(me, r.s(key.equals("POST /workteam/delete/") ? "id" : "workteamid"));
		if (post == null) {
			return err(2, "该动态已删除");
		}
		switch (key) {
		case "POST /workteam/praise/": return praise(post, me);
		case "POST /workteam/delete/": return delete(post, me);
		default: return deleteComment(r, post, me);
		}
	}

	/** 本企业的动态，新的在前；pages 从 0 开始 */
	private JsonObject list(Req r, Member me) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject p : st.list(KIND)) {
			if (sameCompany(p, me)) {
				all.add(p);
			}
		}
		Collections.reverse(all);
		JsonObject rights = new JsonObject();
		rights.addProperty("workteam.delete", me.admin());
		JsonObject o = data(page(r, all));
		o.add("rights", rights);
		return o;
	}

	private boolean sameCompany(JsonObject post, Member me) {
		return st.colleague(me, post.get("userID").getAsString()) != null;
	}

	private JsonObject post(Member me, String id) {
		JsonObject p = st.item(KIND, id);
		return p != null && sameCompany(p, me) ? p : null;
	}

	/** 每人只能赞一次；应答为完整的赞列表 */
	private JsonObject praise(JsonObject post, Member me) {
		JsonArray praise = post.getAsJsonArray("praise");
		for (JsonElement e : praise) {
			if (e.getAsJsonObject().get("userid").getAsString().equals(String.valueOf(me.id))) {
				return err(3, "您已经赞过了");
			}
		}
		JsonObject p = new JsonObject();
		p.addProperty("userid", String.valueOf(me.id));
		p.addProperty("username", me.account.name);
		praise.add(p);
		JsonObject o = ok("点赞成功");
		o.add("praise", praise);
		return o;
	}

	private JsonObject delete(JsonObject post, Member me) {
		if (!post.get("userID").getAsString().equals(String.valueOf(me.id)) && !me.admin()) {
			return err(3, "您没有删除该动态的权限");
		}
		st.list(KIND).remove(post);
		return ok("删除成功");
	}

	/** 只能删除自己的评论；应答为余下的评论 */
	private JsonObject deleteComment(Req r, JsonObject post, Member me) {
		JsonArray comments = post.getAsJsonArray("comment");
		for (JsonElement e : comments) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("commentid").getAsString().equals(r.s("commentid"))) {
				if (!c.get("userid").getAsString().equals(String.valueOf(me.id))) {
					return err(4, "只能删除自己的评论");
				}
				comments.remove(e);
				JsonObject o = ok("评论已删除");
				o.add("comment", comments);
				return o;
			}
		}
		return err(3, "该评论已删除");
	}
}
