package com.belradex.android.lhbabycare.utils;

import android.text.TextUtils;
import android.util.Log;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.entity.LocationEntity;
import com.belradex.android.lhbabycare.entity.RailEntity;

/**
 * WebService帮助类
 */
public class WsHelper {
	public static String appCheckUpgrade(String curVersion) {
		log("appCheckUpgrade");
		return "";
	}

	public static String deleteRouteRecord(String startTime, String endTime) {
		log("deleteRouteRecord");
		// Requests with their own parameters all reuse the static WsUtils.REQUEST_PARAMS map.
		// Clearing it first keeps keys from the previous call out of this request.
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("starttime", startTime);
		WsUtils.REQUEST_PARAMS.put("endtime", endTime);
		String methodName = WsUtils.HttpGetString("DeleteTrack", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	/**
	 * The fetchers that cache into MyApp share this shape. The request uses MyApp.mRequestParam,
	 * which must be filled before the call. A timeout marker is returned as is, and every other
	 * outcome returns null. A parsed body is stored in MyApp.mRail, while a null or "null" body
	 * leaves the stored value alone. Callers therefore read the result from MyApp, not from the
	 * return value.
	 */
	public static String getElecFence() {
		log("Begin getElecFence");
		String methodName = WsUtils.HttpGetString("GetRailBytsn", MyApp.mRequestParam);
		// timeout markers are handed back to the caller unchanged
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				if (MyApp.mRail == null) {
					MyApp.mRail = new RailEntity();
				}
				MyApp.mRail = JSONHelper.parseObject(methodName, RailEntity.class);
			}
			log("End getElecFence");
			methodName = null;
		}
		return methodName;
	}

	/**
	 * This returns the raw body, a timeout marker or null unchanged, and nothing is cached. Other
	 * getters built on MyApp.mRequestParam without parsing behave the same way.
	 */
	public static String getElecFenceStatus() {
		log("getElecFenceStatus");
		String methodName = WsUtils.HttpGetString("GetRailStateBytsn", MyApp.mRequestParam);
		return methodName;
	}

	public static String getIllAlarmState() {
		log("getIllAlarmState");
		String methodName = WsUtils.HttpGetString("GetIllegalityStartByTSN", MyApp.mRequestParam);
		return methodName;
	}

	public static String getLastLocation() {
		log("Begin getLastLocation");
		String methodName = WsUtils.HttpGetString("GetLoactionLastNyTsn", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// This replaces the whole entity. Battery or last-online values set earlier by
				// getWatchBattery or getLastOnline survive only if the parsed body carries them.
				MyApp.mDeviceLocation = JSONHelper.parseObject(methodName, LocationEntity.class);
			}
			log("End getLastLocation");
			methodName = null;
		}
		return methodName;
	}

	/**
	 * 获得最后在线信息
	 */
	public static String getLastOnline() {
		log("Begin getLastOnline");
		String methodName = WsUtils.HttpGetString("GerUpLineTimeByTsn", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// Only one field is set on the existing entity, so other cached fields are kept. A
				// later getLastLocation replaces the object.
				MyApp.mDeviceLocation.setLastOnline(methodName);
			}
			log("End getLastOnline");
			methodName = null;
		}
		return methodName;
	}

	public static String getLocateType() {
		log("getLocateType");
		String methodName = WsUtils.HttpGetString("GetOrientationType", MyApp.mRequestParam);
		return methodName;
	}

	public static String getMonitorNum() {
		log("Begin getMonitorNum");
		String methodName = WsUtils.HttpGetString("GetMonitorPhoneByTSN", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			// The set has six slots that start as the text "null", the same marker the server uses
			// for no value. Slot 3 holds the monitor number.
			if (MyApp.mSecurityDataSet == null) {
				MyApp.mSecurityDataSet = new String[] { "null", "null", "null", "null", "null",
						"null" };
			}
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				MyApp.mSecurityDataSet[3] = methodName;
			}
			log("End getMonitorNum");
			methodName = null;
		}
		return methodName;
	}

	/**
	 * Unlike the caching fetchers, this returns the body to the caller on success. A null or
	 * "null" body becomes null, and a timeout marker passes through.
	 */
	public static String getRouteRecords(String starttime, String endtime) {
		log("Begin getRouteRecords");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("starttime", starttime);
		WsUtils.REQUEST_PARAMS.put("endtime", endtime);
		String methodName = WsUtils.HttpGetString("GetTrajectoryLocation", WsUtils.REQUEST_PARAMS);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				methodName = null;
			}
			log("End getRouteRecords");
		}
		return methodName;
	}

	public static String getTrajectoryLocationList(String tid) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("tid", tid);
		String res = WsUtils.HttpGetString("GetTrajectoryLocationList", WsUtils.REQUEST_PARAMS);
		return res;
	}

	public static String getSosNums() {
		log("Begin getSosNums");
		String methodName = WsUtils.HttpGetString("GetSosByTSN", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				methodName = null;
			} else {
				// split drops trailing empty fields. "a,b,," yields two numbers, so slots 2 to 5
				// keep their earlier values. ",,," yields none, so nothing is written.
				String[] nums = methodName.split(",");
				// mSecurityDataSet is not created here, so it must already exist. getMonitorNum is
				// the method in this class that creates it.
				if (nums.length > 0) {
					// Numbers past the sixth all land in slot 5, and the last one wins. For
					// "1,2,3,4,5,6,7", slot 5 ends as "7".
					for (int i = 0, len = nums.length; i < len; i++) {
						if (i == 0) {
							MyApp.mSecurityDataSet[0] = nums[i];
						} else if (1 == i) {
							MyApp.mSecurityDataSet[1] = nums[i];
						} else if (2 == i) {
							MyApp.mSecurityDataSet[2] = nums[i];
						} else if (3 == i) {
							// getMonitorNum also stores the monitor number in slot 3, so whichever
							// of the two runs last decides this slot.
							MyApp.mSecurityDataSet[3] = nums[i];
						} else if (4 == i) {
							MyApp.mSecurityDataSet[4] = nums[i];
						} else {
							MyApp.mSecurityDataSet[5] = nums[i];
						}
					}
				}
			}
			log("End getSosNums");
			methodName = null;
		}
		return methodName;
	}

	public static String getTerminalDetail() {
		log("Begin getTerminalDetail");
		String methodName = WsUtils.HttpGetString("GetTerminalDetail", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// The online flag is read by position, not parsed as JSON. With "IsOnline" found
				// at index 20, start is 30 and end is 31, so exactly one character is parsed. A
				// value such as 10 would be read as 1.
				int mark = methodName.indexOf("IsOnline");
				// A match at index 0 is ignored, as is a missing one. substring needs the body to
				// reach at least mark + 11 characters. The catch covers only a non-digit at that
				// position, and that case leaves the stored flag unchanged.
				if (mark > 0) {
					// single digit following "IsOnline" and two separator characters
					int start = mark + 8 + 2;
					int end = mark + 8 + 3;
					try {
						int online = Integer.parseInt(methodName.substring(start, end));
						MyApp.mDeviceLocation.setIsOnline(online);
					} catch (NumberFormatException e) {
					}
				}
			}
			log("End getTerminalDetail");
			methodName = null;
		}
		return methodName;
	}

	public static String getModes() {
		log("Begin getModes");
		String methodName = WsUtils.HttpGetString("GettTerminalDetailState", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				if (MyApp.mModeDataSet == null) {
					MyApp.mModeDataSet = new int[] { 0, 0, 0 };
				}
				String[] result = methodName.split(",");
				// Any other field count is ignored and the previous modes stay. Parsing stops at
				// the first bad field. "1,x,3" sets slot 0 to 1 and leaves slots 1 and 2 as they
				// were.
				if (result.length == 3) {
					try {
						MyApp.mModeDataSet[0] = Integer.parseInt(result[0]);
						MyApp.mModeDataSet[1] = Integer.parseInt(result[1]);
						MyApp.mModeDataSet[2] = Integer.parseInt(result[2]);
					} catch (NumberFormatException e) {
					}
				}
				// This is logged only when a body was parsed. Null is returned on every path that
				// is not a timeout.
				log("End getModes");
			}
			methodName = null;
		}
		return methodName;
	}

	public static String saveElecFence(String fenceName, String fenceType, String verticesStr) {
		log("saveElecFence");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("title", fenceName);
		WsUtils.REQUEST_PARAMS.put("type", fenceType);
		WsUtils.REQUEST_PARAMS.put("loandlastr", verticesStr);
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("InsertRail", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String saveLocateType(String typeIndex) {
		log("saveLocateType");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("orientationType", typeIndex);
		String methodName = WsUtils.HttpGetString("UpdateOrientationType", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String saveMonitorNum(String monitorNum) {
		log("saveMonitorNum");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("phone", monitorNum);
		String methodName = WsUtils.HttpGetString("MonitorByPhone", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String saveSosNums(String sos1, String sos2, String sos3, String sos4,
			String sos5, String sos6) {
		log("saveSosNums");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("sos1", sos1);
		WsUtils.REQUEST_PARAMS.put("sos2", sos2);
		WsUtils.REQUEST_PARAMS.put("sos3", sos3);
		WsUtils.REQUEST_PARAMS.put("sos4", sos4);
		WsUtils.REQUEST_PARAMS.put("sos5", sos5);
		WsUtils.REQUEST_PARAMS.put("sos6", sos6);
		String methodName = WsUtils.HttpGetString("SetSOSPhone", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String sendVoiceCmd(String cmd) {
		log("sendVoiceCmd");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("voice", cmd);
		String methodName = WsUtils.HttpGetString("SendVoiceOrder", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setBreakDoorAlarm(String state) {
		log("setBreakDoorAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("illegalityOperDoor", state);
		String methodName = WsUtils.HttpGetString("UpdateIllegalityOpenDoorByTSN",
				WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setElecFenceAlarm(String state) {
		log("setElecFenceAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("state", state);
		String methodName = WsUtils.HttpGetString("UpdateRailStateBytsn", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setGpsDataUploadFrq(String freq) {
		log("setGpsDataUploadFrq");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("uploadingInterval", freq);
		String methodName = WsUtils.HttpGetString("UpdateUploadingIntervalByTSN",
				WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setLaunchIllAlarm(String state) {
		log("setLaunchIllAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("illegalityStart", state);
		String methodName = WsUtils.HttpGetString("UpdateIllegalityStartByTSN",
				WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setOverspeedAlarm(String speed) {
		log("setOverspeedAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("speed", speed);
		String methodName = WsUtils.HttpGetString("SetOverSpeedNotify", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setPushMsgMode(String index, String name) {
		log("setPushMsgMode");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("alarmPushType", index);
		WsUtils.REQUEST_PARAMS.put("alarmPushName", name);
		String methodName = WsUtils.HttpGetString("SetAlarmPush", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setTalkMode(String index, String name) {
		log("setTalkMode");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("callingPatternsType", index);
		WsUtils.REQUEST_PARAMS.put("callingPatternsName", name);
		String methodName = WsUtils.HttpGetString("SetCallingPatterns", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setVibrationAlarm(String state) {
		log("setVibrationAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("state", state);
		String methodName = WsUtils.HttpGetString("SetFortifiedOrFree", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setWorkMode(String index, String name) {
		log("setWorkMode");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("workingModeType", index);
		WsUtils.REQUEST_PARAMS.put("workingModeName", name);
		String methodName = WsUtils.HttpGetString("SetWorkingMode", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String updatePwd(String oldPwd, String newPwd) {
		log("updatePwd");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("username", MyApp.mCurrentUser);
		WsUtils.REQUEST_PARAMS.put("formerpassword", oldPwd);
		WsUtils.REQUEST_PARAMS.put("newspassword", newPwd);
		String methodName = WsUtils.HttpGetString("UpdatePassword", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String updateVehicleInfo(String carTypeIndex, String plateNum,
			String mileage) {
		log("updateVehicleInfo");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("carType", carTypeIndex);
		WsUtils.REQUEST_PARAMS.put("vehicleNumber", plateNum);
		WsUtils.REQUEST_PARAMS.put("currentMileage", mileage);
		String methodName = WsUtils.HttpGetString("UpdateVehicleNumberAndCarType",
				WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getClock() {
		log("getClock");
		String methodName = WsUtils.HttpGetString("GetClook", MyApp.mRequestParam);
		return methodName;
	}

	public static String setClock(String state, String clockTime, String repeat) {
		log("setClock");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("clookStat", state);
		WsUtils.REQUEST_PARAMS.put("clookTime", clockTime);
		WsUtils.REQUEST_PARAMS.put("clookweek", repeat);
		String methodName = WsUtils.HttpGetString("SetClook", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String restAll() {
		log("restAll");
		String methodName = WsUtils.HttpGetString("ResetBytsn", MyApp.mRequestParam);
		return methodName;
	}

	public static String getWatchBattery() {
		log("Begin getWatchBattery");
		String methodName = WsUtils.HttpGetString("GetBatteryBytsn", MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", methodName)
				&& !TextUtils.equals("SocketTimeout", methodName)) {
			if (methodName == null || TextUtils.equals("null", methodName)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// As in getLastOnline, only the battery field changes, and the entity is created
				// first if absent.
				MyApp.mDeviceLocation.setBattery(methodName);
			}
			log("End getWatchBattery");
			methodName = null;
		}
		return methodName;
	}

	public static String getWatchPhone() {
		log("getWatchPhone");
		String methodName = WsUtils.HttpGetString("GetWatchPhone", MyApp.mRequestParam);
		return methodName;
	}

	public static String setWatchPhone(String phone) {
		log("setWatchPhone");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("watchPhone", phone);
		String methodName = WsUtils.HttpGetString("SetWatchPhone", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getHeartRate() {
		log("getHeartRate");
		String methodName = WsUtils.HttpGetString("GetHeartRate", MyApp.mRequestParam);
		return methodName;
	}

	public static String setHeartRateState(String state) {
		log("setHeartRateState");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("state", state);
		String methodName = WsUtils.HttpGetString("SetHeartRateState", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setGuangGan(String status) {
		log("setGuangGan");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		String methodName = WsUtils.HttpGetString("SetGuanGan", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setBlooth(String status) {
		log("setBlooth");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		String methodName = WsUtils.HttpGetString("SetBlooth", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	/**
	 * This group takes the device serial as an argument instead of MyApp.mCurrentTsn, so the
	 * request goes to whatever serial the caller passes.
	 */
	public static String getAlarmGBC(String tsn) {
		log("getAlarmGB");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		String methodName = WsUtils.HttpGetString("GetAlarmGBC", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setVolume(String tsn, String status) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		String methodName = WsUtils.HttpGetString("SetVolume", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getVolume(String tsn) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		String methodName = WsUtils.HttpGetString("GetVolume", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String SetHintVoice(String tsn, String voice) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		WsUtils.REQUEST_PARAMS.put("voice", voice);
		String methodName = WsUtils.HttpGetString("SetHintVoice", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String GetHintVoice(String tsn) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		String methodName = WsUtils.HttpGetString("GetHintVoice", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String handGPS(String tsn) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		String methodName = WsUtils.HttpGetString("HandGPS", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getTrajectoryLocationDay(String tsn, String yema) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		WsUtils.REQUEST_PARAMS.put("yema", yema);
		String methodName = WsUtils.HttpGetString("GetTrajectoryLocationDay",
				WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setLable(String date, String str) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("date", date);
		WsUtils.REQUEST_PARAMS.put("str", str);
		String methodName = WsUtils.HttpGetString("SetLable", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String GetTrajectoryLocationForS2New(String start, String end) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("starttime", start);
		WsUtils.REQUEST_PARAMS.put("endtime", end);
		String methodName = WsUtils.HttpGetString("GetTrajectoryLocationForS2New",
				WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	/**
	 * 获取通信录
	 */
	public static String getPhoneBook() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("GetPhoneBook", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String SetPhoneBook(String name, String phone) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("pName", name);
		WsUtils.REQUEST_PARAMS.put("phone", phone);
		String methodName = WsUtils.HttpGetString("SetPhoneBook", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getLocaType() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("GetLocaType", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getMute() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("GetMute", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setMute(String MuteStat, String MuteTime, String Muteweek) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("MuteStat", MuteStat);
		WsUtils.REQUEST_PARAMS.put("MuteTime", MuteTime);
		WsUtils.REQUEST_PARAMS.put("Muteweek", Muteweek);
		String methodName = WsUtils.HttpGetString("SetMute", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	/**
	 * This sends the same "uploadingInterval" key as setGpsDataUploadFrq, but to a different
	 * endpoint.
	 */
	public static String setLocaType(String uploadingInterval) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("uploadingInterval", uploadingInterval);
		String methodName = WsUtils.HttpGetString("SetLocaType", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	/**
	 * The raw result is stored in MyApp.mType without any check, so a timeout marker or null
	 * becomes the stored type.
	 */
	public static void getTerminalType() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("GetTerminalType", WsUtils.REQUEST_PARAMS);
		MyApp.mType = methodName;
	}

	public static String delPhoneBook(String index) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("Sn", index);
		String methodName = WsUtils.HttpGetString("DelPhoneBook", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String topPhoneBook(String index) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("Sn", index);
		String methodName = WsUtils.HttpGetString("TopPhoneBook", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String downChat(String bytes) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("content", bytes);
		String methodName = WsUtils.HttpGetString("DownChat", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String getChat(String status) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		String methodName = WsUtils.HttpGetString("GetChat", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String upChat() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("UpChat", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String setWatchTime() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		String methodName = WsUtils.HttpGetString("SetWatchTime", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	public static String apkCheckUpdate(int versionNum) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("currentVersion", versionNum);
		String methodName = WsUtils.HttpGetString("ApkCheckUpdate", WsUtils.REQUEST_PARAMS);
		return methodName;
	}

	/**
	 * Output is written only when MyApp.mDebug is set, always under the same tag.
	 */
	public static void log(String message) {
		if (MyApp.mDebug) {
			Log.d("MyApp Debug", message);
		}
	}
}
