/*
 * Gathers the web-service settings: a namespace, an endpoint and the names of remote operations,
 * grouped by feature (login, last location and tracks, alarms, device information, chat, device
 * settings, alarm clock, phone book, update check). The endpoint is read from the ws.url system
 * property when the class is initialised, so the property must be set before first use; otherwise
 * the built-in default applies. Every other field is a string literal.
 */
package com.belradex.android.lhbabycare.config;

/**
 * Webservice接口与常量
 */
public class WsContants {

	// WS命名空间
	public static final String WS_NAMESPACE = "http://tempuri.org/";

	// WS根路径：系统属性 ws.url 可指向另一台服务器
	public static final String WS_URL = System.getProperty("ws.url",
			"http://203.0.113.10:8080/Services/UserServer.asmx");

	// 用户登录过程
	public static final String GET_LOGIN_USER = "GetLoginUser";
	/**
	 * Values are exact, case-sensitive names; the Java constant can be renamed freely, but its
	 * string must stay unchanged character for character. Because these are compile-time
	 * constants, Java copies the values into every class that uses them, so after changing one,
	 * recompile those classes too.
	 */
	public static final String USER_LOGIN_STR = "UserLoginStr";

	// 获取最后定位
	public static final String GET_LOCATION_LAST_BYTSN = "GetLoactionLastNyTsn";

	// 获取轨迹
	public static final String GET_TRAJECTORY_LOCATION = "GetTrajectoryLocation";
	public static final String GET_TRAJECTORY_LOCATIONDAY = "GetTrajectoryLocationDay";
	public static final String GET_TRAJECTORY_LOCATIONLIST = "GetTrajectoryLocationList";

	public static final String GET_TRAJECTORY_LOCATION_FOR_S2_NEW = "GetTrajectoryLocationForS2New";
	// 定位方式
	public static final String SET_LOCATYPE = "SetLocaType";
	public static final String GET_LOCA_TYPE = "GetLocaType";

	// 删除历史轨迹
	public static final String DELETE_TRACK = "DeleteTrack";

	// 记录查询
	// 具体报警
	public static final String GET_ALARMS = "GetAlarm4MNewForIOSInfoList";
	/**
	 * "GetAlarm4MNew" is a prefix of the GET_ALARMS value, so matching names with startsWith would
	 * confuse the two; compare whole strings.
	 */
	public static final String GET_ALARM4M_NEW = "GetAlarm4MNew";
	
	public static final String GET_ALARMGBC="GetAlarmGBC";
	

	// 获取设备信息
	public static final String GET_BATTERY_BYTSN = "GetBatteryBytsn"; // 获取电池电量状态
	/**
	 * Suffix casing varies between values, for example "GetBatteryBytsn" versus "GetSosByTSN", so
	 * names cannot be built from one shared pattern or compared case-insensitively.
	 */
	public static final String GET_OBDINFO_LIST_BYTSN = "GetOBDInfoListByTSN"; // 获取OBD记录列表
	public static final String GET_OBDINFO_BYTSN = "GetOBDInfoByTsn"; // 获取OBD信息
	public static final String GET_SOS_BYTSN = "GetSosByTSN"; // 获取SOS状态
	public static final String GET_CARTYPE_LIST = "GetCarTypeList"; // 获取车辆列表
	public static final String GET_ORIENTATION_TYPE = "GetOrientationType"; // 获取定向类型
	public static final String GET_MONITOR_PHONE_BYTSN = "GetMonitorPhoneByTSN"; // 获取监控的电话号码
	public static final String GET_ILL_START_BYTSN = "GetIllegalityStartByTSN"; // 获取非法启动车辆
	public static final String GET_SPEED_BYTSN = "GetSpeedByTSN"; // 获取超速车辆
	public static final String GET_RAIL_BYTSN = "GetRailBytsn"; // 获取围栏数据
	public static final String UPDATE_PASSWORD = "UpdatePassword"; // 修改密码
	public static final String GET_TERMINAL_DETAIL = "GetTerminalDetail"; // 获取用户设备明细
	public static final String UPDATE_VEHICLE_NUM_CAR_TYPE = "UpdateVehicleNumberAndCarType"; // 更新车牌号码以及车辆类型
	public static final String GET_TERMINAL_IS_HAVE_OBD = "GetTerminalIsHaveOBD"; // 判断是否存在OBD
	public static final String GET_RAIL_STATE_BYTSN = "GetRailStateBytsn";
	public static final String GET_TERMINAL_DETAIL_STATE = "GettTerminalDetailState";
	public static final String UPDATE_ILL_START_BYTSN = "UpdateIllegalityStartByTSN";
	public static final String UPDATE_RAIL_STATE_BYTSN = "UpdateRailStateBytsn";
	public static final String UPDATE_UPLOADING_INTERVAL_BYTSN = "UpdateUploadingIntervalByTSN";
	public static final String UPDATE_ILL_OPEN_DOOR_BYTSN = "UpdateIllegalityOpenDoorByTSN";
	public static final String GET_UPLOADING_INTERVAL_BYTSN = "GetUploadingIntervalByTSN";
	public static final String GET_UPLINE_TIME_BYTSN = "GerUpLineTimeByTsn";
	public static final String GET_OBD_VECHICLE_NUM_CAR_TYPE = "GetOBDVehicleNumberAndCarType";
	public static final String GET_OBD_CAR_TYPE = "GetOBDCarType";

	public static final String GET_POST_ANDROID_ALARM = "GetPostAndroidAlarm";
	public static final String UPDATE_ORIENTATION_TYPE = "UpdateOrientationType"; // 更新定向类型
	// 报警设置
	public static final String SET_ALARM_PUSH = "SetAlarmPush"; // 推送设置
	public static final String SET_GUANGGAN = "SetGuanGan"; // 光感灯光
	public static final String SET_HEARTRATESTATE = "SetHeartRateState"; // 心率状态
	public static final String GET_HEARTRATE = "GetHeartRate"; // 心率

	// 电子围栏
	public static final String INSERT_RAIL = "InsertRail";

	// SOS号码
	public static final String NEW_SOS_PHONE = "NewsSOSPhone";

	// 聊天
	public static final String UP_CHAT = "UpChat";
	public static final String GET_CHAT = "GetChat";
	public static final String DOWNCHAT = "DownChat";
	public static final String SEND_VOICE_ORDER = "SendVoiceOrder"; // 发送声音指令

	// 设备设置
	public static final String HANDGPS = "HandGPS";
	public static final String SET_MUTE = "SetMute"; // 设置静音
	public static final String SET_VOLUME = "SetVolume"; // 设置电话音量
	public static final String SET_HINTVOICE = "SetHintVoice"; // 设置提示音
	public static final String SET_FORTIFIED_OR_FREE = "SetFortifiedOrFree"; // 设防/撤防
	public static final String MONITOR_BY_PHONE = "MonitorByPhone"; // 监听电话号码
	/**
	 * Each of these getters has a setter above with the same stem: SetMute/GetMute,
	 * SetVolume/GetVolume, SetHintVoice/GetHintVoice.
	 */
	public static final String GET_MUTE = "GetMute";
	public static final String GET_VOLUME = "GetVolume";
	public static final String GET_HINTVOICE = "GetHintVoice";
	
	// 闹钟
	public static final String SET_CLOCK = "SetClook";
	/**
	 * Shares its stem with the SET_CLOCK value, differing only in the Set/Get prefix.
	 */
	public static final String GET_CLOCK = "GetClook";
	public static final String RESET_ALL = "ResetBytsn";

	/**
	 * Only reading the phone book lives here; setting, deleting and pinning entries use the
	 * separate names in the phone-book group below.
	 */
	public static final String GET_PHONE_BOOK = "GetPhoneBook";// 获取通讯录
	public static final String GET_PRODUCT_TYPE_BYNAME = "GetProductTypeByName";

	public static final String SET_CALL_PATTERNS = "SetCallingPatterns";

	public static final String SET_WATCH_TIME = "SetWatchTime"; // 修改手表时间
	public static final String SET_WORK_MODE = "SetWorkingMode"; // 设置工作模式

	/********************* 超速提醒 ***********************/
	public static final String SET_OVER_SPEED_NOTIFY = "SetOverSpeedNotify";

	public static final String SET_BLOOTH = "SetBlooth";

	/******************** 监听电话号码 **********************/
	public static final String SET_WATCH_PHONE = "SetWatchPhone";

	/**
	 * Pairs with SET_WATCH_PHONE; MONITOR_BY_PHONE in the device settings holds a separate value.
	 */
	public static final String GET_WATCH_PHONE = "GetWatchPhone";
	// 电话簿
	public static final String SET_PHONE_BOOK = "SetPhoneBook";// 设置电话薄
	public static final String DEL_PHONE_BOOK = "DelPhoneBook";// 删除电话簿
	public static final String TOP_PHONE_BOOK = "TopPhoneBook";// 置顶电话簿
	/**
	 * SET_SOSPHONE and NEW_SOS_PHONE hold different values, "SetSOSPhone" and "NewsSOSPhone", so
	 * they are not interchangeable.
	 */
	public static final String SET_SOSPHONE = "SetSOSPhone";// 设置SOS号码

	public static final String SET_LABLE = "SetLable";// 标签

	/********************************** 版本检测 *********************************/

	public static final String APK_CHECK_UPDATE = "ApkCheckUpdate";

	/**
	 * Every value in the class is distinct, so a name maps back to exactly one constant.
	 */
	public static final String GET_TERMINAL_TYPE = "GetTerminalType";

	
}
