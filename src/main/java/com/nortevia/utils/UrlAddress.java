/*
 * Holds the server endpoint URLs as constants, each built by appending a path to URL_HEAD.
 * Constants ending in "fileId=" or "id=" expect the caller to append the identifier. Every field
 * is a static final String built only from literals and URL_HEAD, so Java treats each as a
 * compile-time constant and copies its value into the classes that use it. Changing URL_HEAD
 * therefore only reaches callers that are recompiled.
 */
package com.nortevia.utils;

/**
 * Only static constants; nothing here is computed at runtime.
 */
public class UrlAddress {

	/*
	 * 请求地址
	 */
	 public final static String URL_HEAD = "https://www.taskhub.example/";// 线上
	/*
	 * 项目区模块
	 */
	// 项目区项目列表
	public final static String project = URL_HEAD + "index.action";
	// 项目详情
	public final static String project_detail = URL_HEAD
			+ "showProjectTask.action";
	// 创建任务
	public final static String createTask = URL_HEAD + "createTask.action";
	// 任务进度的优先级
	public final static String taskPriority = URL_HEAD + "taskPriority.action";
	// 任务评论
	public final static String task_comments = URL_HEAD + "comments.action";
	// 添加评论
	public final static String submit_comment = URL_HEAD + "comment.action";
	// 申请分配任务页面
	public final static String getDistributed_data = URL_HEAD
			+ "toDistributedTask.action";
	// 项目成员
	public final static String project_member = URL_HEAD
			+ "findProjectMember.action";
	// 任务分配
	public final static String distributed = URL_HEAD + "startTask.action";
	// 完成任务
	public final static String complete_task = URL_HEAD + "finishTask.action";
	// 中断任务
	public final static String destroy_task = URL_HEAD + "destroyTask.action";
	// 评分
	public final static String grade_task = URL_HEAD + "gradeTask.action";
	// 项目完成
	public final static String finish_project = URL_HEAD + "finish.action";
	// 项目中断
	public final static String destroy_project = URL_HEAD + "destroy.action";
	// 项目归档
	public final static String archive_project = URL_HEAD + "archive.action";

	/*
	 * 上传模块
	 */
	// 临时上传文件
	public final static String requestURL = URL_HEAD
			+ "temporaryFileUpload.action";
	// 下载用户头像，图片
	public final static String download_userImg = URL_HEAD
			+ "download.action?fileFrom=3&fileId=";
	// 下载评论图片
	public final static String commentImage = URL_HEAD
			+ "download.action?fileFrom=8&imageStyle=1&fileId=";
	// 下载评论大图
	public final static String commentBigImage = URL_HEAD
			+ "download.action?fileFrom=8&fileId=";
	// 下载文本文件
	public final static String download_textFile = URL_HEAD
			+ "download.action?fileFrom=8&fileId=";
	/*
	 * 我的任务模块
	 */
	// 我的任务列表
	public final static String myTaskList = URL_HEAD + "myTask.action";
	// 我的任务个数
	public final static String mytaskNum = URL_HEAD + "myTaskNum.action";

	/*
	 * 项目分类模块
	 */
	// 项目分类列表
	public final static String projectClass = URL_HEAD
			+ "projectClassList.action";

	/*
	 * 人脉模块
	 */
	// 本公司
	public final static String base_company = URL_HEAD + "getCompanys.action";
	// 人脉公司的基本信息
	public final static String companyInfo = URL_HEAD
			+ "androidPersonCenter/companyInfo.action";
	// 某一公司项目
	public final static String company_projects = URL_HEAD
			+ "projectBoard.action";
	// 某一公司成员
	public final static String company_members = URL_HEAD
			+ "androidPersonCenter/getCompanyMembers.action";
	// 某一公司员工的数据
	public final static String show_other = URL_HEAD + "members.action";

	/*
	 * 个人中心模块
	 */
	// 修改密码
	public final static String modifyUserProfile = URL_HEAD
			+ "androidPersonCenter/modifyUserProfile.action";
	// 验证旧密码
	public final static String validOldPwd = URL_HEAD
			+ "androidPersonCenter/validOldPwd.action";
	// 改变公司
	public final static String changeLastCompany = URL_HEAD
			+ "/androidPersonCenter/changeLastCompany.action";

	/*
	 * 注册
	 */
	// 验证手机号是否能注册
	public final static String validMobilePhone = URL_HEAD
			+ "android/validMobilePhone.action";
	// 发送验证码
	public final static String sendValidCode = URL_HEAD
			+ "android/sendSMSAction.action";
	// 注册
	public final static String register = URL_HEAD
			+ "android/registerFromAndroid.action";
	// 添加公司成员
	public final static String add_company_member = URL_HEAD
			+ "androidPersonCenter/addMember.action";

	/*
	 * 登录模块
	 */
	public final static String user_login = URL_HEAD
			+ "android/androidLogin.action";

	/*
	 * 高等级用户隐藏人的模块
	 */
	public final static String add_associate = URL_HEAD
			+ "addAssociate.action";
	/**
	 * Posted to the same base as add_associate above, with no path prefix, like most of the early
	 * endpoints.
	 */
	public final static String delete_associate = URL_HEAD
			+ "deleteAssociate.action";
	
	/*
	 * 消息模块
	 */
	public final static String noReadMessageNum=URL_HEAD+"feed/countUnreadFeeds.action";
	
	/**
	 * Shares the workCenterContinuation prefix with markAsRead and the work center endpoints
	 * below, while the unread count above sits under feed.
	 */
	public final static String noReadMessage=URL_HEAD+"workCenterContinuation/findFeedBeganId.action";
	
	/**
	 * Same prefix as noReadMessage, so both move together if that server path changes.
	 */
	public final static String markAsRead=URL_HEAD+"workCenterContinuation/markAsRead.action";
	
	/*
	 * 补丁更新模块
	 * */
	
	public final static String judgeVersion=URL_HEAD+"workCenterContinuation/judgeVersion.action";
	
	
	/*
	 * 项目计划模块
	 * */
	
	public final static String public_scheme=URL_HEAD+"androidSchemeCenter/publicSchemeList.action";
	/**
	 * Sits under androidSchemeCenter next to public_scheme; the two differ only in the list action
	 * name.
	 */
	public final static String company_scheme=URL_HEAD+"androidSchemeCenter/companySchemeList.action";
	/**
	 * The caller appends the scheme id directly after "id="; unlike most entries, this path has no
	 * .action suffix.
	 */
	public final static String company_scheme_detail=URL_HEAD+"companyScheme/show?id=";
	/**
	 * Public counterpart of company_scheme_detail, built the same way with the id appended by the
	 * caller.
	 */
	public final static String public_scheme_detail=URL_HEAD+"publicScheme/show?id=";	
	
	
	/*
	 * 项目总数据
	 * */
	public final static String dataCenter = URL_HEAD + "archive/findByProjectClassId.action";
	/**
	 * Also takes an id appended by the caller and has no .action suffix, unlike dataCenter above
	 * it.
	 */
	public final static String data_detail = URL_HEAD + "androidDataCenter/archivedProjectDetail?id=";
	
	/**
	 * 支付宝订单
	 * */
	
	public final static String payOrder=URL_HEAD + "android/generatePreOrderAlipay.action";
	/**
	 * Pairs with payOrder: payOrder sits under android, while this one sits under adminiAdd.
	 */
	public final static String orderResult=URL_HEAD + "adminiAdd/orderProcessingAlipay.action";
	
	/*
	 * 工作中心模块status
	 */

	public final static String releaseNotification = URL_HEAD + "workCenterContinuation/releaseNotification.action"; // 发布需求或业界动态
	/**
	 * Like releaseNotification, placed under workCenterContinuation.
	 */
	public final static String pushData = URL_HEAD + "workCenterContinuation/pushData.action"; // 转发
	/**
	 * Companion to pushData above, under the same prefix.
	 */
	public final static String delete_pushData = URL_HEAD + "workCenterContinuation/deletePushData.action";// 删除转发项
	/**
	 * Same workCenterContinuation prefix as the entries around it.
	 */
	public final static String wantedList = URL_HEAD + "workCenterContinuation/wantedList.action";// 需求列表
	/**
	 * The field name and the path name differ (statisticList versus praiseList), so search by the
	 * path when matching server logs.
	 */
	public final static String statisticList = URL_HEAD + "workCenterContinuation/praiseList.action"; // 统一统计列表
	/**
	 * Same prefix; the trailing comment gives its purpose.
	 */
	public final static String notificationHistory = URL_HEAD + "workCenterContinuation/notificationHistory.action"; // 自己发布消息历史
	/**
	 * Under workCenterContinuation, while the next entry is appended directly to URL_HEAD.
	 */
	public final static String company_memebersAndUnfinished = URL_HEAD + "workCenterContinuation/statisticalChart.action";  // 新接口公司成员统计图
	/**
	 * Unlike its neighbors, it is appended straight to URL_HEAD without the workCenterContinuation
	 * prefix.
	 */
	public final static String companyMembreTaskUnfinished = URL_HEAD + "otherTaskUnfinished.action"; // 新接口公司成员任务环图
	
	/**
	 * Shares the androidSchemeCenter prefix with the scheme list endpoints above.
	 */
	public final static  String createBycs  =	URL_HEAD	+	"androidSchemeCenter/createBycs.action";// 生成项目
	/**
	 * Same androidSchemeCenter prefix as createBycs; only the action name differs.
	 */
	public final static  String createByps  =  URL_HEAD   +  "androidSchemeCenter/createByps.action";// 另存为新项目
	
}
