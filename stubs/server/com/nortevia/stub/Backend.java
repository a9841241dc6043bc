package com.nortevia.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in's state and endpoints: one routing table from path to handler over entities held in
 * memory. Project classes, public schemes and versions come from backend-data.properties; users,
 * companies and everything else only from the app's own calls.
 */
final class Backend {

	interface Handler {
		Object handle(Req r);
	}

	/** Ends a request with an HTTP status other than 200. */
	@SuppressWarnings("serial")
	static class Http extends RuntimeException {
		final int code;

		Http(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** One request: its path without host and leading slashes, its parameters and cookies. */
	static class Req {
		String path;
		final Map<String, String> p = new HashMap<>(), cookies = new HashMap<>();
		final List<String> setCookies = new ArrayList<>();
		FileRec file;
		Session s;

		String p(String k) {
			return p.get(k);
		}

		int i(String k) {
			return num(p.get(k));
		}

		User u() {
			return s.user;
		}
	}

	static class E { int id; }

	static class User extends E { String name, phone, password, email = ""; FileRec avatar; Company last; }

	static class Company extends E {
		String name, purchased, expires;
		int memberLimit = 50, sms = 100, smsUsed;
		User manager;
		final List<User> members = new ArrayList<>();
	}

	static class FileRec extends E { String name, mime; byte[] data; }

	static class Project extends E {
		String name, content, start, end, status = "1";
		int classId;
		boolean archived;
		Company company;
		User principal;
		final Set<User> members = new LinkedHashSet<>();
		final List<Task> tasks = new ArrayList<>();
	}

	/** A project's task, or a scheme's task (then only id, name, hours and content are set). */
	static class Task extends E {
		String name, content, start, end, status = "0", grade;
		int hours, priority;
		Project project;
		User performer;
		final List<Comment> comments = new ArrayList<>();
	}

	static class Comment { User user; String time, content; final List<FileRec> files = new ArrayList<>(); }

	static class Scheme extends E { String name; int classId, usage; Company company; final List<Task> tasks = new ArrayList<>(); }

	static class Feed extends E { User to, sender; Company company; String date, content; int status; }

	static class Notice extends E { User user; Company company; String title, content, date; }

	static class Order extends E { User user; String companyName, status = "unpaid"; Company company; }

	static class Session { User user; Project project; }

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	final SecureRandom random = new SecureRandom();
	int seq = 100;
	final Map<Integer, String> classes = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Integer, FileRec> files = new HashMap<>();
	final List<User> users = new ArrayList<>();
	final List<Company> companies = new ArrayList<>();
	final List<Project> projects = new ArrayList<>();
	final List<Scheme> schemes = new ArrayList<>();
	final List<Feed> feeds = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final Properties data = new Properties();
	final Map<String, Handler> routes = new HashMap<>();
	final Set<String> open = new LinkedHashSet<>();

	Backend() {
		Properties d = data;
		InputStream in = Backend.class.getResourceAsStream("/backend-data.properties");
		try (Reader data = new InputStreamReader(in != null ? in : new FileInputStream("stubs/server/backend-data.properties"),
				StandardCharsets.UTF_8)) {
			d.load(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String c : d.getProperty("projectClasses").split(","))
			classes.put(Integer.valueOf(c.split(":")[0]), c.split(":")[1]);
		for (String k : d.stringPropertyNames())
			if (k.startsWith("scheme.")) {
				Scheme s = scheme(d.getProperty(k));
				s.id = Integer.parseInt(k.substring(7));
				schemes.add(s);
			}
		schemes.sort(Comparator.comparingInt(s -> s.id));
		routes();
	}

	/** Answers a request: a Map (JSON), a FileRec (bytes) or a String (plain text). */
	synchronized Object dispatch(Req r) {
		Handler h = routes.get(r.path);
		if (h == null)
			throw new Http(404);
		r.s = sessions.get(r.cookies.getOrDefault("JSESSIONID", ""));
		if (r.s == null)
			r.s = sessions.get(r.cookies.getOrDefault("signature", ""));
		if (r.s == null && !open.contains(r.path))
			throw new Http(419);
		return h.handle(r);
	}

	private void route(String path, Handler h) {
		routes.put(path, h);
	}

	private void open(String path, Handler h) {
		open.add(path);
		routes.put(path, h);
	}

	private void routes() {
		// login and registration (no session)
		open("android/androidLogin.action", r -> {
			User u = byPhone(r.p("mobilephone"));
			if (u == null || !u.password.equals(r.p("password")))
				return obj("result", false);
			login(r, u);
			Map<String, Object> m = obj("result", true, "user",
					obj("userId", u.id, "username", u.name, "mobilephone", u.phone, "email", u.email));
			List<Company> cs = companiesOf(u);
			if (!cs.isEmpty()) {
				if (u.last == null)
					u.last = cs.get(0);
				m.put("company", companyJ(u.last));
				m.put("userMapCompanySet", map(cs, c -> obj("baseCompany", companyJ(c))));
			}
			return m;
		});
		open("android/registerFromAndroid.action", r -> {
			String phone = r.p("mobilephone"), pwd = r.p("password");
			if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty() || byPhone(phone) != null)
				return obj("result", false);
			User u = add(users, new User());
			u.phone = phone;
			u.name = r.p("username") == null || r.p("username").isEmpty() ? phone : r.p("username");
			u.password = pwd;
			login(r, u);
			return obj("result", true, "user", userJ(u));
		});
		open("android/sendSMSAction.action", r -> obj("androidRegisterValidateCode",
				byPhone(r.p("mobilephone")) != null ? null : String.format("%06d", random.nextInt(1000000))));
		open("android/validMobilePhone.action", r -> obj("status", byPhone(r.p("mobilephone")) == null ? "y" : "n"));
		open("workCenterContinuation/judgeVersion.action", r -> {
			int v = r.i("version"), lowest = Integer.parseInt(version("lowest")), newest = Integer.parseInt(version("newest"));
			return obj("versionStatus", v < lowest ? 1 : v < newest ? 2 : 3, "versionName", version("newestName"));
		});
		open("download.action", r -> {
			if ("3".equals(r.p("fileFrom"))) {
				User u = find(users, r.p("fileId"));
				return must(u == null ? null : u.avatar);
			}
			return must(files.get(r.i("fileId")));
		});
		FileRec apk = file("taskhub.apk", "application/vnd.android.package-archive", new byte[4096]);
		open("taskhub.apk", r -> apk);
		FileRec page = file("page.html", "text/html;charset=UTF-8",
				"<html><body><p>NorteVia 服务说明（本机替身服务器）</p></body></html>".getBytes(StandardCharsets.UTF_8));
		open("mobile/workhub/workhub_help.html", r -> page);
		open("introduce/registrationAgreement.jsp", r -> page);

		// orders: a paid order gives the user a company
		route("android/generatePreOrderAlipay.action", r -> {
			Order o = add(orders, new Order());
			o.user = r.u();
			o.companyName = r.p("companyName");
			return obj("result", true, "orderId", o.id, "orderStatus", o.status);
		});
		route("adminiAdd/orderProcessingAlipay.action", r -> {
			Order o = must(find(orders, r.p("orderId")));
			if (o.user != r.u())
				throw new Http(404);
			if ("paid".equals(r.p("resultStatus")) && o.company == null) {
				Company c = add(companies, new Company());
				c.name = o.companyName == null || o.companyName.isEmpty() ? o.user.name + "的企业" : o.companyName;
				c.manager = o.user;
				c.members.add(o.user);
				c.purchased = now();
				c.expires = LocalDateTime.now().plusYears(1).format(TIME);
				o.user.last = c;
				o.company = c;
				for (String k : new TreeSet<>(data.stringPropertyNames()))
					if (k.startsWith("companyScheme."))
						add(schemes, scheme(data.getProperty(k))).company = c;
				o.status = "paid";
			}
			return obj("result", o.company != null, "orderId", o.id, "orderStatus", o.status, "company",
					o.company == null ? null : companyJ(o.company));
		});

		// person center and company
		route("getCompanys.action", r -> obj("baseCompanys", map(companiesOf(r.u()), this::companyJ)));
		route("androidPersonCenter/changeLastCompany.action", r -> {
			Company c = find(companiesOf(r.u()), r.p("companyId"));
			if (c == null)
				return obj("userId", "");
			r.u().last = c;
			return obj("userId", c.manager.id);
		});
		route("androidPersonCenter/companyInfo.action", r -> {
			Company c = co(r);
			return obj("memberNum", c.memberLimit, "baseCompany", obj("companyId", c.id, "companyName", c.name,
					"purchaseDate", c.purchased, "expirationTime", c.expires, "totalSmsNumber", c.sms,
					"overSmsNumber", c.smsUsed, "overMembers", c.members.size()));
		});
		route("androidPersonCenter/getCompanyMembers.action",
				r -> obj("userMapCompanys", map(co(r).members, u -> obj("baseUser", userJ(u)))));
		route("androidPersonCenter/addMember.action", r -> {
			Company c = find(companiesOf(r.u()), r.p("companyId"));
			if (c == null)
				c = co(r);
			User u = byPhone(r.p("mobilephone"));
			String no = c.manager != r.u() ? "只有企业管理员可以添加成员" : u == null ? "该手机号尚未注册"
					: c.members.contains(u) ? "该用户已是企业成员" : c.members.size() >= c.memberLimit ? "企业成员已满" : null;
			if (no != null)
				return obj("resultInfo", no);
			c.members.add(u);
			if (u.last == null)
				u.last = c;
			feed(u, r.u(), c, r.u().name + " 邀请你加入了企业：" + c.name);
			return obj("resultInfo", "添加成功");
		});
		route("androidPersonCenter/modifyUserProfile.action", r -> {
			User u = r.u();
			String v;
			if ((v = r.p("username")) != null)
				u.name = v;
			else if ((v = r.p("email")) != null)
				u.email = v;
			else if ((v = r.p("password")) != null)
				u.password = v;
			else if ((v = r.p("mobilephone")) != null && (byPhone(v) == null || byPhone(v) == u))
				u.phone = v;
			else if (r.p("id") != null && files.containsKey(r.i("id")))
				u.avatar = files.get(r.i("id"));
			else
				return obj("result", false);
			return obj("result", true);
		});
		route("androidPersonCenter/validOldPwd.action", r -> obj("result", r.u().password.equals(r.p("password"))));
		route("workCenterContinuation/statisticalChart.action", r -> obj("statisticalCharts", map(co(r).members,
				u -> obj("userId", u.id, "username", u.name, "mobilephone", u.phone, "unFinished", unfinished(co(r), u).size()))));
		route("otherTaskUnfinished.action", r -> obj("taskList",
				map(unfinished(co(r), must(find(co(r).members, r.p("userId")))), this::taskJ)));
		route("workCenterContinuation/deletePushData.action", r -> {
			sessions.values().removeIf(s -> s == r.s);
			return obj("result", true);
		});

		// projects and their members
		route("index.action", r -> projectsJ(r, p -> p.members.contains(r.u())));
		route("projectBoard.action", r -> projectsJ(r, p -> true));
		route("projectClassList.action", r -> obj("projectClasses", classesJ()));
		route("showProjectTask.action", r -> {
			Project p = project(r);
			return obj("project", obj("projectId", p.id, "projectName", p.name, "projectContent", p.content,
					"projectStatus", p.status, "principal", userJ(p.principal), "projectExpectedStartDate", p.start,
					"projectExpectedEndDate", p.end), "taskList",
					map(p.tasks.stream().sorted(Comparator.comparingInt(t -> t.priority)).collect(Collectors.toList()), this::taskJ));
		});
		route("finish.action", r -> obj("errorMsg", archive(r) ? null : "只有项目负责人可以完成项目"));
		route("archive.action", r -> obj("result", archive(r)));
		route("destroy.action", r -> {
			Project p = project(r);
			return obj("result", p.principal == r.u() && projects.remove(p));
		});
		route("taskPriority.action", r -> obj("priority", project(r).tasks.stream().mapToInt(t -> t.priority).max().orElse(0) + 1));
		route("findProjectMember.action", r -> {
			Project p = r.s.project = project(r);
			return obj("project", obj("projectId", p.id, "projectName", p.name), "userSet", map(p.members, this::userJ));
		});
		route("members.action", r -> {
			Project p = r.s.project = project(r);
			return obj("baseUsers", map(p.company.members.stream().filter(u -> !p.members.contains(u))
					.collect(Collectors.toList()), this::userJ));
		});
		route("addAssociate.action", r -> {
			Project p = r.p("projectId") != null ? project(r) : must(r.s.project);
			User u = find(p.company.members, r.p("userId"));
			if (u == null || p.archived || !p.members.contains(r.u()) || !p.members.add(u))
				return obj("result", false);
			feed(u, r.u(), p.company, r.u().name + " 把你加入了项目：" + p.name);
			return obj("result", true);
		});
		route("deleteAssociate.action", r -> {
			Project p = project(r);
			User u = find(p.members, r.p("userId"));
			return obj("result", u != null && u != p.principal && p.principal == r.u() && p.members.remove(u));
		});

		// tasks and comments
		route("myTask.action", r -> obj("taskList", map(tasks(co(r), r.u()).collect(Collectors.toList()), this::taskJ)));
		route("myTaskNum.action", r -> obj("count", unfinished(co(r), r.u()).size()));
		route("createTask.action", r -> {
			Project p = project(r);
			User u = must(find(p.company.members, r.p("userId")));
			Task t = add(p.tasks, new Task());
			t.project = p;
			t.name = r.p("taskName");
			t.content = r.p("taskContent");
			give(r, t, u);
			return obj("result", true);
		});
		route("startTask.action", r -> {
			Task t = task(r);
			User u = find(co(r).members, r.p("userId"));
			if (u == null || !"0".equals(t.status) || t.project.principal != r.u())
				return obj("result", false);
			give(r, t, u);
			return obj("result", true);
		});
		route("finishTask.action", r -> {
			Task t = task(r);
			boolean ok = "1".equals(t.status) && (t.performer == r.u() || t.project.principal == r.u());
			if (ok) {
				t.status = "2";
				feed(t.project.principal, r.u(), t.project.company, r.u().name + " 完成了任务：" + t.name);
			}
			return obj("result", ok, "comments", commentsJ(t));
		});
		route("gradeTask.action", r -> {
			Task t = task(r);
			String g = r.p("grade");
			boolean ok = "2".equals(t.status) && t.grade == null && t.project.principal == r.u()
					&& ("1".equals(g) || "2".equals(g));
			if (ok) {
				t.grade = g;
				feed(t.performer, r.u(), t.project.company, r.u().name + " 给了任务" + ("1".equals(g) ? "好评：" : "差评：") + t.name);
			}
			return obj("result", ok, "comments", commentsJ(t));
		});
		route("destroyTask.action", r -> {
			Task t = task(r);
			return obj("result", t.project.principal == r.u() && !"2".equals(t.status) && t.project.tasks.remove(t));
		});
		route("comments.action", r -> {
			Task t = task(r);
			return obj("userId", t.project.principal.id, "task", taskJ(t), "comments", commentsJ(t));
		});
		route("comment.action", r -> {
			Task t = task(r);
			Comment c = new Comment();
			c.user = r.u();
			c.time = now();
			c.content = r.p("content");
			for (String id : (r.p("fileIds") == null ? "" : r.p("fileIds")).split(","))
				if (files.containsKey(num(id)))
					c.files.add(files.get(num(id)));
			t.comments.add(c);
			for (User u : new LinkedHashSet<>(Arrays.asList(t.project.principal, t.performer)))
				feed(u, r.u(), t.project.company, r.u().name + " 评论了任务：" + t.name);
			return obj("result", true);
		});
		route("temporaryFileUpload.action", r -> {
			FileRec f = r.file;
			if (f == null)
				throw new Http(400);
			f.id = ++seq;
			files.put(f.id, f);
			return String.valueOf(f.id);
		});

		// feeds, notices and lists
		route("feed/countUnreadFeeds.action", r -> obj("count", feeds.stream().filter(f -> f.to == r.u() && f.status == 0).count()));
		route("workCenterContinuation/findFeedBeganId.action", r -> obj("feeds", map(feeds.stream()
				.filter(f -> f.to == r.u() && f.id > r.i("id")).sorted((a, b) -> b.id - a.id).collect(Collectors.toList()),
				f -> obj("afId", f.id, "afDate", f.date, "afContent", f.content, "afStatus", f.status,
						"sender", userJ(f.sender), "company", companyJ(f.company)))));
		route("workCenterContinuation/markAsRead.action", r -> {
			for (String id : (r.p("markAsRead") == null ? "" : r.p("markAsRead")).split(","))
				feeds.stream().filter(f -> f.to == r.u() && String.valueOf(f.id).equals(id.trim())).forEach(f -> f.status = 1);
			return obj("result", true);
		});
		route("workCenterContinuation/releaseNotification.action", r -> {
			Notice n = add(notices, new Notice());
			n.user = r.u();
			n.company = co(r);
			n.title = r.p("notificationTitle");
			n.content = r.p("notificationContent");
			n.date = now();
			for (User u : n.company.members)
				feed(u, r.u(), n.company, "公告：" + n.title);
			return obj("result", true);
		});
		route("workCenterContinuation/notificationHistory.action", r -> obj("notifications", map(notices.stream()
				.filter(n -> n.company == co(r) && n.user == r.u()).sorted((a, b) -> b.id - a.id).collect(Collectors.toList()),
				n -> obj("id", n.id, "notificationTitle", n.title, "notificationContent", n.content, "releaseTime", n.date,
						"user", userJ(n.user)))));
		route("workCenterContinuation/wantedList.action", r -> {
			String now = now();
			List<Map<String, Object>> l = new ArrayList<>();
			for (User u : co(r).members) {
				long late = unfinished(co(r), u).stream().filter(t -> t.end != null && t.end.compareTo(now) < 0).count();
				long graded = tasks(co(r), u).filter(t -> t.grade != null).count();
				long bad = tasks(co(r), u).filter(t -> "2".equals(t.grade)).count();
				if (late > 0)
					l.add(obj("userId", u.id, "username", u.name, "taskNum", late, "poorRate",
							(graded == 0 ? 0 : bad * 100 / graded) + "%"));
			}
			l.sort((a, b) -> Long.compare((Long) b.get("taskNum"), (Long) a.get("taskNum")));
			return obj("wantedBeans", l);
		});
		route("workCenterContinuation/praiseList.action", r -> {
			List<Map<String, Object>> l = map(co(r).members, u -> obj("userId", u.id, "name", u.name,
					"noCompleteTaskNum", unfinished(co(r), u).size(), "totalTaskNum", tasks(co(r), u).count(),
					"praise", tasks(co(r), u).filter(t -> "1".equals(t.grade)).count()));
			l.sort((a, b) -> Long.compare((Long) b.get("praise"), (Long) a.get("praise")));
			return obj("statisticBeans", l);
		});

		// schemes and the projects made from them
		route("androidSchemeCenter/publicSchemeList.action", r -> {
			List<Scheme> l = schemesOf(null);
			int start = Math.min(r.i("start"), l.size()), limit = r.p("limit") == null ? 20 : r.i("limit");
			return obj("pageBean", obj("totalCount", l.size(), "start", start, "limit", limit, "list",
					map(l.subList(start, Math.min(start + limit, l.size())), this::schemeJ)));
		});
		route("androidSchemeCenter/companySchemeList.action", r -> obj("companySchemes", map(schemesOf(co(r)), this::schemeJ)));
		route("companyScheme/show", r -> obj("companyScheme", schemeJ(must(find(schemesOf(co(r)), r.p("id"))))));
		route("publicScheme/show", r -> obj("publicScheme", schemeJ(must(find(schemesOf(null), r.p("id"))))));
		route("androidSchemeCenter/createBycs.action", r -> fromScheme(r, co(r)));
		route("androidSchemeCenter/createByps.action", r -> fromScheme(r, null));

		// archived projects
		route("archive/findByProjectClassId.action", r -> obj("archivedProjects", map(projects.stream()
				.filter(p -> p.archived && p.company == co(r) && (r.p("projectClassId") == null || p.classId == r.i("projectClassId")))
				.collect(Collectors.toList()), this::archivedJ)));
		route("androidDataCenter/archivedProjectDetail", r -> obj("archivedProject", archivedJ(must(
				find(projects.stream().filter(p -> p.archived && p.company == co(r)).collect(Collectors.toList()), r.p("id"))))));
	}

	// state helpers

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A scheme of the data file: projectClassId|name|task:workHours:content|... */
	Scheme scheme(String spec) {
		String[] f = spec.split("\\|");
		Scheme s = new Scheme();
		s.classId = Integer.parseInt(f[0]);
		s.name = f[1];
		for (int i = 2; i < f.length; i++) {
			String[] t = f[i].split(":");
			Task task = new Task();
			task.name = t[0];
			task.hours = Integer.parseInt(t[1]);
			task.content = t[2];
			s.tasks.add(task);
		}
		return s;
	}

	/** A version number of the data file, or of the system property backend.version.NAME when set. */
	String version(String name) {
		return System.getProperty("backend.version." + name, data.getProperty("version." + name));
	}

	/** The app sends "yyyy-MM-dd HH:mm"; the server answers dates as "yyyy-MM-ddTHH:mm:ss". */
	static String iso(String date) {
		return date == null ? null : date.trim().replace(' ', 'T') + ":00";
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static <T> T must(T x) {
		if (x == null)
			throw new Http(404);
		return x;
	}

	<T extends E> T add(List<T> l, T e) {
		e.id = ++seq;
		l.add(e);
		return e;
	}

	static <T extends E> T find(Collection<T> l, String id) {
		for (T e : l)
			if (String.valueOf(e.id).equals(id))
				return e;
		return null;
	}

	static FileRec file(String name, String mime, byte[] data) {
		FileRec f = new FileRec();
		f.name = name;
		f.mime = mime;
		f.data = data;
		return f;
	}

	User byPhone(String phone) {
		return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	/** Opens a session for the user and sets the cookies the app keeps. */
	void login(Req r, User u) {
		Session s = new Session();
		s.user = u;
		String id = token(), sig = token();
		sessions.put(id, s);
		sessions.put(sig, s);
		r.setCookies.add("JSESSIONID=" + id + "; Path=/");
		r.setCookies.add("userId=" + u.id + "; Path=/");
		r.setCookies.add("signature=" + sig + "; Path=/");
	}

	String token() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	List<Company> companiesOf(User u) {
		return companies.stream().filter(c -> c.members.contains(u)).collect(Collectors.toList());
	}

	/** The session's current company. */
	Company co(Req r) {
		if (r.u().last == null)
			throw new Http(403);
		return r.u().last;
	}

	/** A live project of the current company, by the projectId parameter. */
	Project project(Req r) {
		return must(find(projects.stream().filter(p -> !p.archived && p.company == co(r)).collect(Collectors.toList()),
				r.p("projectId")));
	}

	/** A task of the current company, by the taskId parameter. */
	Task task(Req r) {
		return must(find(tasks(co(r), null).collect(Collectors.toList()), r.p("taskId")));
	}

	/** The tasks of a company's projects (archived too), of one performer unless null. */
	Stream<Task> tasks(Company c, User u) {
		return projects.stream().filter(p -> p.company == c).flatMap(p -> p.tasks.stream())
				.filter(t -> u == null || t.performer == u);
	}

	List<Task> unfinished(Company c, User u) {
		return tasks(c, u).filter(t -> "1".equals(t.status) && !t.project.archived).collect(Collectors.toList());
	}

	List<Scheme> schemesOf(Company c) {
		return schemes.stream().filter(s -> s.company == c).collect(Collectors.toList());
	}

	/** Finishes the principal's project, which moves it to the archive. */
	boolean archive(Req r) {
		Project p = project(r);
		if (p.principal != r.u())
			return false;
		p.archived = true;
		p.status = "2";
		return true;
	}

	/** Gives a task to a performer with the assignment parameters, and tells the performer. */
	void give(Req r, Task t, User u) {
		t.performer = u;
		t.status = "1";
		t.start = iso(r.p("taskExpectedStartDate"));
		t.end = iso(r.p("taskExpectedEndDate"));
		t.hours = r.i("taskWorkingHours");
		t.priority = r.i("priority");
		t.project.members.add(u);
		if ("true".equals(r.p("smsRemind")))
			t.project.company.smsUsed++;
		feed(u, r.u(), t.project.company, r.u().name + " 给你分配了任务：" + t.name);
	}

	void feed(User to, User from, Company c, String content) {
		if (to == null || to == from)
			return;
		Feed f = add(feeds, new Feed());
		f.to = to;
		f.sender = from;
		f.company = c;
		f.content = content;
		f.date = now();
	}

	Map<String, Object> fromScheme(Req r, Company owner) {
		String sid = r.p("schemeId");
		Scheme s = sid == null || sid.isEmpty() ? null : must(find(schemesOf(owner), sid));
		Project p = add(projects, new Project());
		p.company = co(r);
		p.principal = r.u();
		p.members.add(r.u());
		p.name = r.p("projectName");
		p.content = r.p("projectcontent");
		p.start = iso(r.p("projectStartDate"));
		p.end = iso(r.p("projectEndDate"));
		p.classId = s != null ? s.classId
				: classes.containsKey(r.i("projectClassId")) ? r.i("projectClassId") : classes.keySet().iterator().next();
		if (s != null) {
			s.usage++;
			for (Task st : s.tasks) {
				Task t = add(p.tasks, new Task());
				t.project = p;
				t.name = st.name;
				t.content = st.content;
				t.hours = st.hours;
				t.priority = p.tasks.size();
			}
		}
		return obj("projectId", p.id);
	}

	// JSON views

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static <T> List<Map<String, Object>> map(Collection<T> l, Function<T, Map<String, Object>> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	Map<String, Object> userJ(User u) {
		return obj("userId", u.id, "username", u.name);
	}

	Map<String, Object> companyJ(Company c) {
		return obj("companyId", c.id, "companyName", c.name, "baseUser", obj("userId", c.manager.id));
	}

	Map<String, Object> classJ(int id) {
		return obj("projectClassId", id, "projectClassName", classes.get(id));
	}

	List<Map<String, Object>> classesJ() {
		return map(classes.keySet(), this::classJ);
	}

	Map<String, Object> projectsJ(Req r, Predicate<Project> f) {
		return obj("projects", map(projects.stream().filter(p -> !p.archived && p.company == co(r)).filter(f)
				.collect(Collectors.toList()), p -> obj("projectId", p.id, "projectName", p.name, "principal", userJ(p.principal),
						"totalWorkingHours", p.tasks.stream().mapToInt(t -> t.hours).sum(), "completeWorkingHours",
						p.tasks.stream().filter(t -> "2".equals(t.status)).mapToInt(t -> t.hours).sum(),
						"projectClass", classJ(p.classId))), "projectClasses", classesJ());
	}

	Map<String, Object> taskJ(Task t) {
		Map<String, Object> m = obj("taskId", t.id, "taskName", t.name, "taskStatus", t.status, "priority", t.priority,
				"taskWorkingHours", t.hours, "taskContent", t.content, "grade", t.grade, "projectId", t.project.id);
		if (t.performer != null) {
			m.put("performer", userJ(t.performer));
			m.put("taskExpectedStartDate", t.start);
			m.put("taskExpectedEndDate", t.end);
		}
		return m;
	}

	List<Map<String, Object>> commentsJ(Task t) {
		return map(t.comments, c -> obj("commenterUser", userJ(c.user), "commentTime", c.time, "content", c.content,
				"commentFiles", map(c.files, f -> obj("id", f.id, "mimeType", f.mime, "fileName", f.name))));
	}

	Map<String, Object> schemeJ(Scheme s) {
		List<Map<String, Object>> tasks = map(s.tasks,
				t -> obj("id", t.id, "name", t.name, "content", t.content, "workHour", t.hours));
		int hours = s.tasks.stream().mapToInt(t -> t.hours).sum();
		return s.company == null
				? obj("id", s.id, "name", s.name, "totalWorkingHours", hours, "usageCounter", s.usage, "projectClass",
						classJ(s.classId), "publicTasks", tasks)
				: obj("id", s.id, "schemeName", s.name, "totalWorkingHours", hours, "usageCount", s.usage, "projectClass",
						classJ(s.classId), "companySchemeTasks", tasks);
	}

	Map<String, Object> archivedJ(Project p) {
		return obj("id", p.id, "name", p.name, "baseUser", userJ(p.principal), "totalWorkingHours",
				p.tasks.stream().mapToInt(t -> t.hours).sum(), "expectedStartDate", p.start, "expectedEndDate", p.end,
				"projectClass", classJ(p.classId), "archiveMapUsers", map(p.members, u -> obj("baseUser", userJ(u))),
				"archivedTasks", map(p.tasks, t -> obj("id", t.id, "name", t.name, "baseUserByPerformerId",
						t.performer == null ? null : userJ(t.performer), "workingHours", t.hours, "expectedStartDate", t.start,
						"expectedEndDate", t.end, "content", t.content, "priority", t.priority, "grade", t.grade,
						"archivedTaskComments", map(t.comments, c -> obj("content", c.content, "time", c.time,
								"baseUserByCommenterUserId", userJ(c.user))))));
	}
}
