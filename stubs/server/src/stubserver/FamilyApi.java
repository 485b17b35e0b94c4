// Part of the cloud stand-in (stubs/server): the family endpoints of the app's own HTTP API (family
// trees, members, chiefs, invitations and merges, messages, tasks, member picker), computed from the
// tables Family, FamilyMember, FamilyMessage, FamilyTask, FamilyTaskDone and the app's User table.
//
// Rules: a user has at most one family per category 0-3 (0 father, 1 mother, 2 and 3 the spouse's);
// a member row holds the category the family has for that member (an invited spouse sees the
// inviter's category + 2). Generations are stored relative to the family's creator; a new member's
// generation is given relative to the member who adds it. Member status: 0 invited, 1 joined,
// 2 phone without a registered user, 3 refused. Message msg_type: 0 join invitation, 1 joined,
// 2 join refused, 3 merge invitation, 4 merge agreed, 5 merge refused; status 0 open, 1 agreed,
// 2 refused. Task type 0 is a family task, type 1 a system task (for every family).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves the family endpoints from in-memory tables: register ties each endpoint code to a handler
 * that locks the shared Store and then calls one method here, so reads and writes never
 * interleave. The methods scan Store tables held as lists of maps, check membership with member
 * and joinedIn, and return ApiReply.ok or an error code with a message. An invitation is a member
 * row plus a msg_type 0 message; answer then sets that row's status or, for a merge request, moves
 * the members and tasks of one family into the other. For messages and tasks, a page is the rows
 * with id below page_id (every row when page_id is absent), sorted newest first and cut to
 * page_size.
 */
public final class FamilyApi {

    public static final int ERR_FAMILY_EXISTS = 2101;
    public static final int ERR_PHONE_NULL = 2102;
    public static final int ERR_PLACE_TAKEN = 2103;
    public static final int ERR_SPOUSE_EXISTS = 2104;
    public static final int ERR_IN_OTHER_FAMILY = 2111;
    public static final int ERR_REQUEST = 2100;

    private final Store mStore;

    private FamilyApi(Store store) {
        mStore = store;
    }

    public static void register(CloudServer server) {
        final FamilyApi f = new FamilyApi(server.store);
        server.api("5b908a13cb32c", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.families(num(p.get("uid")));
                }
            }
        });
        server.api("5b8f7a699af32", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.createFamily(num(p.get("uid")), p.get("surname"), p.get("name"), num(p.get("category")));
                }
            }
        });
        server.api("5b8f7bc7b0322", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.members(num(p.get("uid")), num(p.get("fid")));
                }
            }
        });
        server.api("5b8f7bf7ab7ea", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.chief(num(p.get("uid")), num(p.get("fid")), num(p.get("status")) == 1, num(p.get("category")) == 1);
                }
            }
        });
        server.api("5b90a5823380d", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.exit(num(p.get("uid")), num(p.get("fid")));
                }
            }
        });
        server.api("5b8f7afe5b1bd", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    if (p.get("surname") == null) {
                        return f.reinvite(num(p.get("uid")), num(p.get("fid")), p.get("phone"));
                    }
                    return f.addMember(num(p.get("uid")), num(p.get("fid")), p.get("surname"), p.get("name"),
                            p.get("phone"), num(p.get("generational_code")), num(p.get("spouse")) == 1);
                }
            }
        });
        server.api("5b91f0aa07cee", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.mergeRequest(num(p.get("uid")), num(p.get("fid")), num(p.get("to_uid")), num(p.get("to_fid")));
                }
            }
        });
        server.api("5b8f7b4004228", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.messages(num(p.get("uid")), num(p.get("page_size")), p.get("page_id") == null ? Integer.MAX_VALUE : num(p.get("page_id")));
                }
            }
        });
        server.api("5b8f7b705e68f", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.answer(num(p.get("uid")), num(p.get("mid")), num(p.get("status")));
                }
            }
        });
        server.api("5b9082f94fa8f", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.createTask(p);
                }
            }
        });
        server.api("5b908586f298b", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.tasks(num(p.get("fid")), num(p.get("type")), num(p.get("page_size")),
                            p.get("page_id") == null ? Integer.MAX_VALUE : num(p.get("page_id")));
                }
            }
        });
        server.api("5b90866281f08", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    Map<String, Object> task = f.byId("FamilyTask", num(p.get("tid")));
                    return task == null ? ApiReply.error(ERR_REQUEST, "任务不存在") : ApiReply.ok(f.taskJson(task));
                }
            }
        });
        server.api("5b90841a0ca59", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    Map<String, Object> task = f.byId("FamilyTask", num(p.get("tid")));
                    if (task == null) {
                        return ApiReply.error(ERR_REQUEST, "任务不存在");
                    }
                    f.mStore.rows("FamilyTask").remove(task);
                    return ApiReply.ok(f.taskJson(task));
                }
            }
        });
        server.api("5b9084cbb0fe4", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    int uid = num(p.get("uid"));
                    int tid = num(p.get("tid"));
                    if (f.byId("FamilyTask", tid) == null) {
                        return ApiReply.error(ERR_REQUEST, "任务不存在");
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("uid", uid);
                    row.put("tid", tid);
                    return ApiReply.ok(f.mStore.insert("FamilyTaskDone", row));
                }
            }
        });
        server.api("5b91d6dadcf74", new ApiHandler() {
            public ApiReply handle(Map<String, String> p) {
                synchronized (f.mStore) {
                    return f.picker(num(p.get("uid")));
                }
            }
        });
    }

    // ---- families

    ApiReply families(int uid) {
        List<Object> list = new ArrayList<>();
        for (int category = 0; category < 4; category++) {
            Map<String, Object> member = joinedIn(uid, category);
            Map<String, Object> family = member == null ? null : byId("Family", num(member.get("fid")));
            if (family == null) {
                Map<String, Object> empty = new LinkedHashMap<>();
                empty.put("fid", -1);
                empty.put("name", "");
                empty.put("category", category);
                empty.put("creator_uid", -1);
                empty.put("chieftain_uid", -1);
                empty.put("honorary_chieftain_uid", -1);
                list.add(empty);
            } else {
                list.add(familyJson(family, category));
            }
        }
        return ApiReply.ok(list);
    }

    ApiReply createFamily(int uid, String surname, String name, int category) {
        Map<String, Object> user = user(uid);
        if (user == null) {
            return ApiReply.error(ERR_REQUEST, "用户不存在");
        }
        if (isEmpty(str(user.get("phonenum")))) {
            return ApiReply.error(ERR_PHONE_NULL, "用户没有手机号");
        }
        if (isEmpty(surname) || isEmpty(name) || category < 0 || category > 3) {
            return ApiReply.error(ERR_REQUEST, "参数错误");
        }
        if (joinedIn(uid, category) != null) {
            return ApiReply.error(ERR_FAMILY_EXISTS, "该类家族已存在");
        }
        Map<String, Object> family = new LinkedHashMap<>();
        family.put("name", surname);
        family.put("surname", surname);
        family.put("creator_uid", uid);
        family.put("chieftain_uid", -1);
        family.put("honorary_chieftain_uid", -1);
        family = mStore.insert("Family", family);
        insertMember(num(family.get("id")), uid, surname, name, str(user.get("phonenum")), 1, 0, -1, category);
        return ApiReply.ok(familyJson(family, category));
    }

    ApiReply members(int uid, int fid) {
        TreeMap<Integer, List<Object>> generations = new TreeMap<>();
        Map<String, Object> self = null;
        for (Map<String, Object> m : membersOf(fid)) {
            int gen = num(m.get("generational_code"));
            if (!generations.containsKey(gen)) {
                generations.put(gen, new ArrayList<Object>());
            }
            generations.get(gen).add(memberJson(m));
            if (num(m.get("uid")) == uid && uid > 0) {
                self = memberJson(m);
            }
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : generations.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("gen_code", e.getKey());
            group.put("members", e.getValue());
            groups.add(group);
        }
        return ApiReply.ok(groups, self);
    }

    ApiReply chief(int uid, int fid, boolean apply, boolean honorary) {
        Map<String, Object> family = byId("Family", fid);
        if (family == null || member(fid, uid, 1) == null) {
            return ApiReply.error(ERR_REQUEST, "你不是该家族成员");
        }
        String key = honorary ? "honorary_chieftain_uid" : "chieftain_uid";
        int holder = num(family.get(key));
        if (apply) {
            if (holder > 0) {
                return ApiReply.error(ERR_REQUEST, "该位置已有人");
            }
            family.put(key, uid);
        } else {
            if (holder != uid) {
                return ApiReply.error(ERR_REQUEST, "你不是该位置的族长");
            }
            family.put(key, -1);
        }
        family.put("updatedAt", Store.now());
        return ApiReply.ok(null);
    }

    ApiReply exit(int uid, int fid) {
        Map<String, Object> family = byId("Family", fid);
        Map<String, Object> self = member(fid, uid, -1);
        if (family == null || self == null) {
            return ApiReply.error(ERR_REQUEST, "你不是该家族成员");
        }
        mStore.rows("FamilyMember").remove(self);
        for (String key : new String[]{"chieftain_uid", "honorary_chieftain_uid"}) {
            if (num(family.get(key)) == uid) {
                family.put(key, -1);
            }
        }
        boolean anyJoined = false;
        for (Map<String, Object> m : membersOf(fid)) {
            anyJoined |= num(m.get("status")) == 1;
        }
        if (!anyJoined) {
            mStore.rows("FamilyMember").removeAll(membersOf(fid));
            mStore.rows("Family").remove(family);
        }
        return ApiReply.ok(null);
    }

    // ---- members and invitations

    ApiReply addMember(int uid, int fid, String surname, String name, String phone, int code, boolean spouse) {
        Map<String, Object> inviter = member(fid, uid, 1);
        if (byId("Family", fid) == null || inviter == null) {
            return ApiReply.error(ERR_REQUEST, "你不是该家族成员");
        }
        if (isEmpty(surname) || isEmpty(name) || isEmpty(phone)) {
            return ApiReply.error(ERR_REQUEST, "参数错误");
        }
        for (Map<String, Object> m : membersOf(fid)) {
            if (phone.equals(m.get("phone"))) {
                return ApiReply.error(ERR_PLACE_TAKEN, "该位置已有成员");
            }
            if (spouse && num(m.get("spouse_of")) == num(inviter.get("id"))) {
                return ApiReply.error(ERR_SPOUSE_EXISTS, "配偶已存在");
            }
        }
        int category = num(inviter.get("category"));
        if (spouse) {
            category = category + 2;
        }
        Map<String, Object> invitee = userByPhone(phone);
        int toUid = invitee == null ? -1 : num(invitee.get("id"));
        if (invitee != null) {
            Map<String, Object> other = joinedIn(toUid, category);
            if (other != null) {
                Map<String, Object> extra = new LinkedHashMap<>();
                extra.put("to_uid", toUid);
                extra.put("to_fid", num(other.get("fid")));
                return ApiReply.error(ERR_IN_OTHER_FAMILY, "对方已加入其他家族", extra);
            }
        }
        int gen = num(inviter.get("generational_code")) + (spouse ? 0 : code);
        Map<String, Object> m = insertMember(fid, toUid, surname, name, phone, invitee == null ? 2 : 0, gen,
                spouse ? num(inviter.get("id")) : -1, category);
        if (invitee != null) {
            message(uid, toUid, 0, fid, num(m.get("id")), -1);
        }
        return ApiReply.ok(memberJson(m));
    }

    ApiReply reinvite(int uid, int fid, String phone) {
        if (member(fid, uid, 1) == null) {
            return ApiReply.error(ERR_REQUEST, "你不是该家族成员");
        }
        Map<String, Object> m = null;
        for (Map<String, Object> row : membersOf(fid)) {
            if (phone != null && phone.equals(row.get("phone"))) {
                m = row;
            }
        }
        if (m == null || num(m.get("status")) == 1) {
            return ApiReply.error(ERR_REQUEST, "该成员无需邀请");
        }
        Map<String, Object> invitee = userByPhone(phone);
        if (invitee == null) {
            return ApiReply.error(ERR_REQUEST, "对方还没有注册");
        }
        int toUid = num(invitee.get("id"));
        Map<String, Object> other = joinedIn(toUid, num(m.get("category")));
        if (other != null) {
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("to_uid", toUid);
            extra.put("to_fid", num(other.get("fid")));
            return ApiReply.error(ERR_IN_OTHER_FAMILY, "对方已加入其他家族", extra);
        }
        m.put("uid", toUid);
        m.put("status", 0);
        message(uid, toUid, 0, fid, num(m.get("id")), -1);
        return ApiReply.ok(null);
    }

    ApiReply mergeRequest(int uid, int fid, int toUid, int toFid) {
        if (member(fid, uid, 1) == null) {
            return ApiReply.error(ERR_REQUEST, "你不是该家族成员");
        }
        if (fid == toFid || member(toFid, toUid, 1) == null) {
            return ApiReply.error(ERR_REQUEST, "对方不在该家族");
        }
        message(uid, toUid, 3, fid, -1, toFid);
        return ApiReply.ok(null);
    }

    // ---- messages

    ApiReply messages(int uid, int pageSize, int pageId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> msg : mStore.rows("FamilyMessage")) {
            if (num(msg.get("to_uid")) == uid && num(msg.get("id")) < pageId) {
                mine.add(msg);
            }
        }
        sortByIdDesc(mine);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> msg : mine) {
            if (list.size() >= pageSize) {
                break;
            }
            Map<String, Object> from = user(num(msg.get("from_uid")));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", msg.get("id"));
            json.put("from_name", userName(from));
            json.put("from_head", from == null ? "" : str(from.get("headimg")));
            json.put("msg_type", msg.get("msg_type"));
            json.put("status", msg.get("status"));
            json.put("datetime", msg.get("datetime"));
            list.add(json);
        }
        return ApiReply.ok(list);
    }

    ApiReply answer(int uid, int mid, int status) {
        Map<String, Object> msg = byId("FamilyMessage", mid);
        if (msg == null || num(msg.get("to_uid")) != uid) {
            return ApiReply.error(ERR_REQUEST, "消息不存在");
        }
        int type = num(msg.get("msg_type"));
        if ((type != 0 && type != 3) || num(msg.get("status")) != 0 || (status != 1 && status != 2)) {
            return ApiReply.error(ERR_REQUEST, "该消息已处理");
        }
        int fromUid = num(msg.get("from_uid"));
        int fid = num(msg.get("fid"));
        if (type == 0) {
            Map<String, Object> m = byId("FamilyMember", num(msg.get("member_id")));
            if (m == null || num(m.get("uid")) != uid) {
                return ApiReply.error(ERR_REQUEST, "邀请已失效");
            }
            if (status == 1) {
                if (joinedIn(uid, num(m.get("category"))) != null) {
                    return ApiReply.error(ERR_FAMILY_EXISTS, "你已加入同类家族");
                }
                m.put("status", 1);
            } else {
                m.put("status", 3);
            }
            message(uid, fromUid, status == 1 ? 1 : 2, fid, num(m.get("id")), -1);
        } else {
            int toFid = num(msg.get("to_fid"));
            if (status == 1) {
                if (byId("Family", fid) == null || byId("Family", toFid) == null) {
                    return ApiReply.error(ERR_REQUEST, "家族不存在");
                }
                merge(fid, toFid);
            }
            message(uid, fromUid, status == 1 ? 4 : 5, fid, -1, toFid);
        }
        msg.put("status", status);
        return ApiReply.ok(null);
    }

    /** Moves the members and tasks of family `from` into family `into` and drops `from`. */
    private void merge(int into, int from) {
        List<Integer> present = new ArrayList<>();
        for (Map<String, Object> m : membersOf(into)) {
            present.add(num(m.get("uid")));
        }
        for (Map<String, Object> m : membersOf(from)) {
            int uid = num(m.get("uid"));
            if (uid > 0 && present.contains(uid)) {
                mStore.rows("FamilyMember").remove(m);
            } else {
                m.put("fid", into);
            }
        }
        for (Map<String, Object> t : mStore.rows("FamilyTask")) {
            if (num(t.get("fid")) == from) {
                t.put("fid", into);
            }
        }
        mStore.rows("Family").remove(byId("Family", from));
    }

    // ---- tasks

    ApiReply createTask(Map<String, String> p) {
        int uid = num(p.get("uid"));
        int fid = num(p.get("fid"));
        Map<String, Object> family = byId("Family", fid);
        Map<String, Object> poster = member(fid, uid, 1);
        if (family == null || poster == null) {
            return ApiReply.error(ERR_REQUEST, "你不是该家族成员");
        }
        if (num(family.get("creator_uid")) != uid && num(family.get("chieftain_uid")) != uid
                && num(family.get("honorary_chieftain_uid")) != uid) {
            return ApiReply.error(ERR_REQUEST, "只有族长可以发布任务");
        }
        if (isEmpty(p.get("name")) || isEmpty(p.get("content")) || isEmpty(p.get("cover"))) {
            return ApiReply.error(ERR_REQUEST, "参数错误");
        }
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("fid", fid);
        task.put("post_uid", uid);
        task.put("uname", str(poster.get("surname")) + str(poster.get("name")));
        task.put("name", p.get("name"));
        task.put("content", p.get("content"));
        task.put("cover", p.get("cover"));
        task.put("url", "");
        task.put("type", 0);
        task.put("status", num(p.get("status")));
        task.put("start_time", lng(p.get("start_time")));
        task.put("end_time", lng(p.get("end_time")));
        task.put("create_time", System.currentTimeMillis());
        return ApiReply.ok(taskJson(mStore.insert("FamilyTask", task)));
    }

    ApiReply tasks(int fid, int type, int pageSize, int pageId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : mStore.rows("FamilyTask")) {
            if (num(t.get("type")) == type && (type == 1 || num(t.get("fid")) == fid) && num(t.get("id")) < pageId) {
                found.add(t);
            }
        }
        sortByIdDesc(found);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < found.size() && i < pageSize; i++) {
            list.add(taskJson(found.get(i)));
        }
        return ApiReply.ok(list);
    }

    Map<String, Object> taskJson(Map<String, Object> t) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "content", "cover", "url", "uname", "post_uid", "type",
                "create_time", "start_time", "end_time"}) {
            json.put(key, t.get(key));
        }
        long end = lng(t.get("end_time"));
        json.put("lock", end != 0 && end < System.currentTimeMillis() ? 1 : 0);
        return json;
    }

    // ---- member picker

    ApiReply picker(int uid) {
        List<Object> list = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        seen.add(uid);
        for (Map<String, Object> self : new ArrayList<>(mStore.rows("FamilyMember"))) {
            if (num(self.get("uid")) != uid || num(self.get("status")) != 1) {
                continue;
            }
            for (Map<String, Object> m : membersOf(num(self.get("fid")))) {
                int other = num(m.get("uid"));
                if (num(m.get("status")) == 1 && other > 0 && !seen.contains(other)) {
                    seen.add(other);
                    list.add(memberJson(m));
                }
            }
        }
        return ApiReply.ok(list);
    }

    // ---- rows

    private Map<String, Object> insertMember(int fid, int uid, String surname, String name, String phone, int status,
                                             int gen, int spouseOf, int category) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fid", fid);
        m.put("uid", uid);
        m.put("surname", surname);
        m.put("name", name);
        m.put("phone", phone);
        m.put("status", status);
        m.put("generational_code", gen);
        m.put("spouse_of", spouseOf);
        m.put("category", category);
        return mStore.insert("FamilyMember", m);
    }

    private void message(int fromUid, int toUid, int type, int fid, int memberId, int toFid) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("from_uid", fromUid);
        msg.put("to_uid", toUid);
        msg.put("msg_type", type);
        msg.put("status", 0);
        msg.put("fid", fid);
        msg.put("member_id", memberId);
        msg.put("to_fid", toFid);
        msg.put("datetime", System.currentTimeMillis());
        mStore.insert("FamilyMessage", msg);
    }

    private Map<String, Object> familyJson(Map<String, Object> family, int category) {
        int fid = num(family.get("id"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("fid", fid);
        json.put("name", family.get("name"));
        json.put("category", category);
        json.put("creator_uid", family.get("creator_uid"));
        for (String role : new String[]{"chieftain", "honorary_chieftain"}) {
            int holder = num(family.get(role + "_uid"));
            Map<String, Object> m = member(fid, holder, 1);
            Map<String, Object> u = user(holder);
            json.put(role + "_uid", m == null ? -1 : holder);
            json.put(role + "_name", m == null ? "" : str(m.get("surname")) + str(m.get("name")));
            json.put(role + "_headimg", m == null || u == null ? "" : str(u.get("headimg")));
        }
        return json;
    }

    private Map<String, Object> memberJson(Map<String, Object> m) {
        Map<String, Object> u = user(num(m.get("uid")));
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : new String[]{"uid", "fid", "surname", "name", "phone", "status", "generational_code"}) {
            json.put(key, m.get(key));
        }
        json.put("headimg", u == null ? "" : str(u.get("headimg")));
        return json;
    }

    private List<Map<String, Object>> membersOf(int fid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : mStore.rows("FamilyMember")) {
            if (num(m.get("fid")) == fid) {
                list.add(m);
            }
        }
        return list;
    }

    /** The member row of uid in fid (with that status, or any when status is -1). */
    private Map<String, Object> member(int fid, int uid, int status) {
        if (uid <= 0) {
            return null;
        }
        for (Map<String, Object> m : membersOf(fid)) {
            if (num(m.get("uid")) == uid && (status == -1 || num(m.get("status")) == status)) {
                return m;
            }
        }
        return null;
    }

    /** The joined member row of uid in a family of that category for uid. */
    private Map<String, Object> joinedIn(int uid, int category) {
        for (Map<String, Object> m : mStore.rows("FamilyMember")) {
            if (num(m.get("uid")) == uid && num(m.get("status")) == 1 && num(m.get("category")) == category) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> user(int uid) {
        return uid <= 0 ? null : byId("User", uid);
    }

    private Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : mStore.rows("User")) {
            if (phone != null && phone.equals(u.get("phonenum"))) {
                return u;
            }
        }
        return null;
    }

    private static String userName(Map<String, Object> u) {
        if (u == null) {
            return "";
        }
        return isEmpty(str(u.get("nickname"))) ? str(u.get("phonenum")) : str(u.get("nickname"));
    }

    Map<String, Object> byId(String table, int id) {
        for (Map<String, Object> row : mStore.rows(table)) {
            if (num(row.get("id")) == id) {
                return row;
            }
        }
        return null;
    }

    private static void sortByIdDesc(List<Map<String, Object>> rows) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return num(b.get("id")) - num(a.get("id"));
            }
        });
    }

    static int num(Object value) {
        return (int) lng(value);
    }

    static long lng(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? -1 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
