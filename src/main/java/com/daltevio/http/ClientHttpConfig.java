package com.daltevio.http;

/**
 * http接口配置
 */
public class ClientHttpConfig {

	/***********************基本接口地址信息*******************************/

	// 正式地址
	public static final String BASE_URL = System.getProperty("coach.baseUrl", "https://api.drivingcoach.example/coach/");
	
	/**********************关于登录与注册*********************************/
	
	// 用户登录
	public static final String LOGIN = "site";
	// 用户注销
	public static final String LOGOUT = "site/logout";
	// 获取用户注册验证码
	public static final String GET_CAPTCHA_REGISTER = "Site/GetRegisterCode";
	// 用户注册
	public static final String REGISTER = "Site/Register";
	
	/*******************************关于找回密码************************************/

	// 获取找回密码验证码
	public static final String FIND_PASSWORD_GET_CAPTCHA = "site/getcaptcha";
	// 验证找回密码验证码
	public static final String FIND_PASSWORD_CHECKOUT_CAPTCHA = "site/verify";
	// 重置密码
	public static final String FIND_PASSWORD_RESRT_PASSWORD = "site/forget";
	
	/*********************************关于首页************************************/
	
	// 各类版本更新
	public static final String CHECK_VERSION = "site/checkversion";
	// 检测新的消息
	public static final String MESSAGE_NEW = "Message/IfNew";
	// 检测是否有新的学员
	public static final String STUDENT_NOTICE = "Student/StudentStatus";
	// 获取里程碑式点数据
	public static final String MASTER_NOTICE_DATA = "AboutCar/Info";
	// 推荐列表
	public static final String RECOMMEND_LIST = "Other/GetReferee";
	// 获取我的卡片
	public static final String MY_CARD = "Student/MyCard";
	// 推荐使用--获取我今日的预约
	public static final String CALENDAR_PLAN = "AboutCar/GetCalendar";
	// 获取时薪与车型
	public static final String GET_CLASS_UNIT_PRICE = "AboutCar/GetUnitPrice";
	// 今日排名
	public static final String RANK = "AboutCar/Ranking";
	// 学员我的口碑评论
	public static final String MY_POINTS = "Student/Comments";
	// 学员我的卡片评论
	public static final String MY_POINTS_REPLY = "Student/CommentAdd";
	// 获取教练身份微名片
	public static final String COACH_MICRO_CARD = "user/GetMyCard";
	// 获取格式化服务器时间
	public static final String GET_SERVER_TIME = "site/gettime";
	
	/****************************************关于预约服务****************************/
	
	// 预约与修改预约
	public static final String APPOINTMENT_ADD = "AboutCar/ResponsibleCar";
	// 课时专属预约
	public static final String APPOINTMENT_ADD_CLASS = "AboutCar/HoursCar";
	// 编辑预约-获取预约详情
	public static final String APPOINTMENT_DETAILS = "AboutCar/AbountDay";
	// 预约状态修改
	public static final String APPOINTMENT_MODIFY_STATUS = "AboutCar/AboutState";
	
	/****************************************关于学生信息******************************/
	
	// 学员列表（不含状态）
	public static final String GET_MY_STUDENT_LIST = "StudentOther/GetStudentList";
	// 获取全部学生总数
	public static final String GET_ALL_STUDENT_INFO = "StudentOther/GetStudentCount";
	// 获取学生详情
	public static final String GET_STUDENt_DETAIL = "StudentOther/GetStudent";
	// 切换精确科目
	public static final String CHANGE_STUDENT_SUBJECT = "StudentOther/ChangeClass";
	// 切换科目
	public static final String CHANGE_STUDENT_SUB = "StudentOther/ChangeClass";
	// 删除线下学员
	public static final String DELETE_OTHER_STUDENT = "StudentOther/DeleteStudent";
	// 线下学员编辑
	public static final String EDIT_OTHER_STUDENT = "StudentOther/EditStudent";
	// 线下学员单个导入
	public static final String AND_OTHER_STUDENT_ONE = "StudentOther/AddStudent";
	// 线下学员批量导入
	public static final String AND_OTHER_STUDENT_ALL = "StudentOther/BatchImportStudent";

	/******************************************关于学生---我的学生页面页面***********************/

	// 我的学员--总体进度概要json数据
	public static final String STUDENT_INFO_OVERVIEW = "Student/GetStudentCount";
	// 我的学员--学员进心详情json数据
	public static final String STUDENT_LIST = "Student/GetJinduPage";

	/*****************************************关于我的消息***************************/
	
	// 我的消息--获取消息列表
	public static final String MESSAGE = "Message/list";
	// 我的消息--标记已经为消息已经读
	public static final String MESSAGE_READ = "Message/IsRead";
	// 我的消息--删除消息
	public static final String MESSAGE_DELETE = "Message/delete";
	
	/*****************************************关于个人中心********************************/
	
	// 获取主页轮播广告
	public static final String GET_MIAN_ADS = "Index/GetSlides";
	
	// 获取用户提现记录
	public static final String USER_WITHDRAW_BANK_LIST = "Other/getMyBank";
	
	// 提现
	public static final String USER_WITHDRAW = "Other/DrawToBank";
	
	/*****************************关于教练服务*****************************/
	
	// 教练服务信息
	public static final String COACH_SERVICE_INFO = "Service/GetCoach";
	// 教练服务信息列表修改
	public static final String COACH_SERVICE_LIST_MODIFY = "Service/ChangeTag";
	
	/***********************************************个人中心用户信息部分开始**********************************************/
	
	// 更改修改头像
	public static final String CHANGE_COACH_PHOTO = "User/ChangePortrait";
	// 更改教练资料标签
	public static final String CHANGE_COACH_MESSAGE = "User/ChangeCoachInfo";
	// 获取所有可用的地址列表
	public static final String GET_ADDRESS_LIST = "Site/GetAddressList";
	// 获取常用地址列表（学车训练场）
	public static final String GET_ALL_GROUND = "User/GetAllGround";
	// 获取所有车型
	public static final String GET_ALL_CAR_TYPE = "User/GetAllCar";
	// 修改email
	public static final String MODIFY_EMAIL = "User/EmailEdit";
	// 手机号检测
	public static final String CHECK_NEW_PHONE = "User/phonecode";
	// 老手机号提交
	public static final String CHECK_OLD_PHONE = "User/PhoneEdit";
	// 修改密码
	public static final String MODIFY_PASSWORD = "User/PassEdit";
	// 修改个性签名
	public static final String MODIFY_SIGN = "User/SignatureEdit";
	// 修改昵称
	public static final String MODIFY_NICK_NAME = "User/NameEdit";
	// 服务地点设置
	public static final String CHANGE_COACH_GROUND = "User/ChangeGround";
	// 教练证书上传
	public static final String UPLOAD_COACH_CREDENTIAL = "User/AddCredential";
	// 删除教练证书
	public static final String DELETE_COACH_CREDENTIAL = "User/DelCredential";
	
	/*****************************************个人中心用户信息部分结束***************************************************/
	
	/****************************************关于财务管理**********************************************************/
	
	// 获取所收益总体概要
	public static final String FINANCIAL_MANAGEMENT_OVERALL = "financial/gettotal";
	// 财务管理明细列表
	public static final String FINANCIAL_MANAGEMENT = "financial/getLog";
	
	/**************************************************关于反馈**************************************************************/
	
	// 反馈与建议
	public static final String FEED_BACK = "Feedback/Feedback";
	
	/******************************************套餐管理************************************************************/
	// 可否增加套餐类型
	public static final String STUDY_PACKAGE_CAN_ADD = "Package/AddType";
	// 获取个人名下所有套餐列表
	public static final String STUDY_PACKAGE_MINE = "Package/GetPackageList";
	// 新增套餐
	public static final String STUDY_PACKAGE_ADD = "Package/AddPackage";
	// 套餐删除
	public static final String STUDY_PACKAGE_DELETE = "Package/DeletePackage";
	// 套餐修改--获取套餐详情
	public static final String GET_PACKAGE_DETAIL_INFO = "Package/EditPackage";
	// 套餐修改--提交修改
	public static final String STUDY_PACKAGE_MODIFY = "Package/ChangePackage";
	// 获取套餐详情
	public static final String STUDY_PACKAGE_DETAILS = "Package/GetPackageInfo";
}
