/*
 * Wraps each server endpoint in a static method that fills a parameter map, calls
 * WsUtils.HttpGetString and either returns the raw reply or copies it into static fields on MyApp.
 * Setter-style methods clear and refill the shared WsUtils.REQUEST_PARAMS map, while most plain
 * fetches reuse the prebuilt MyApp.mRequestParam. Several fetches parse the reply into
 * MyApp.mRail, MyApp.mDeviceLocation, MyApp.mSecurityDataSet or MyApp.mModeDataSet. Those parsing
 * methods return null once a reply has been handled, and return the "ConnectTimeout" or
 * "SocketTimeout" marker unchanged, so callers can tell a timeout from a handled result. Every
 * method blocks on the HTTP call, and all of them go through the same static state.
 */
package com.belradex.android.lhbabycare.utils;

import android.text.TextUtils;
import android.util.Log;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.config.WsContants;
import com.belradex.android.lhbabycare.entity.LocationEntity;
import com.belradex.android.lhbabycare.entity.RailEntity;

/**
 * WebService帮助类
 */
public class WsHelper {
	/**
	 * Returns an empty string and sends no request; only the log call runs.
	 */
	public static String appCheckUpgrade(String curVersion) {
		log("appCheckUpgrade");
		return "";
	}

	/**
	 * Fills the shared map with the current device tsn and the time window, then returns the
	 * server's reply text unchanged.
	 */
	public static String deleteRouteRecord(String startTime, String endTime) {
		log("deleteRouteRecord");
		// REQUEST_PARAMS is one static map used by every builder method here, so the clear, the
		// puts and the send must run as one sequence; another of these methods running in between
		// would overwrite the parameters.
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("starttime", startTime);
		WsUtils.REQUEST_PARAMS.put("endtime", endTime);
		return WsUtils.HttpGetString(WsContants.DELETE_TRACK, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Fetches the fence for the current device and stores the parsed RailEntity in MyApp.mRail;
	 * returns null when handled, or the timeout marker.
	 */
	public static String getElecFence() {
		log("Begin getElecFence");
		// MyApp.mRequestParam is passed instead of REQUEST_PARAMS, so this fetch neither clears
		// nor depends on the shared map.
		String reply = WsUtils.HttpGetString(WsContants.GET_RAIL_BYTSN, MyApp.mRequestParam);
		// timeout markers are handed back to the caller unchanged
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			// A null reply and the literal text "null" both mean no fence, and MyApp.mRail keeps
			// its previous value.
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				if (MyApp.mRail == null) {
					MyApp.mRail = new RailEntity();
				}
				// The parse result replaces the whole MyApp.mRail object, so the stored fence is
				// only what this reply contained.
				MyApp.mRail = JSONHelper.parseObject(reply, RailEntity.class);
			}
			log("End getElecFence");
			// Clearing reply makes a handled response, with or without data, return null; only the
			// two timeout markers reach the caller.
			reply = null;
		}
		return reply;
	}

	public static String getElecFenceStatus() {
		log("getElecFenceStatus");
		return WsUtils.HttpGetString(WsContants.GET_RAIL_STATE_BYTSN, MyApp.mRequestParam);
	}

	public static String getIllAlarmState() {
		log("getIllAlarmState");
		return WsUtils.HttpGetString(WsContants.GET_ILL_START_BYTSN, MyApp.mRequestParam);
	}

	/**
	 * Replaces MyApp.mDeviceLocation with the parsed last location, using the same null or
	 * timeout-marker return rule as getElecFence.
	 */
	public static String getLastLocation() {
		log("Begin getLastLocation");
		String reply = WsUtils.HttpGetString(WsContants.GET_LOCATION_LAST_BYTSN,
				MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// The whole LocationEntity is swapped for the parsed one, so any online time or
				// battery set earlier by getLastOnline or getWatchBattery is gone unless this
				// reply carries them; call this before those methods when all the values are
				// needed.
				MyApp.mDeviceLocation = JSONHelper.parseObject(reply, LocationEntity.class);
			}
			log("End getLastLocation");
			reply = null;
		}
		return reply;
	}

	/**
	 * 获得最后在线信息
	 */
	public static String getLastOnline() {
		log("Begin getLastOnline");
		String reply = WsUtils.HttpGetString(WsContants.GET_UPLINE_TIME_BYTSN, MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// Only this one field is set, so the rest of an existing LocationEntity is kept.
				MyApp.mDeviceLocation.setLastOnline(reply);
			}
			log("End getLastOnline");
			reply = null;
		}
		return reply;
	}

	public static String getLocateType() {
		log("getLocateType");
		return WsUtils.HttpGetString(WsContants.GET_ORIENTATION_TYPE, MyApp.mRequestParam);
	}

	/**
	 * Fetches the monitor number into slot 3 of MyApp.mSecurityDataSet; returns null when handled,
	 * or the timeout marker.
	 */
	public static String getMonitorNum() {
		log("Begin getMonitorNum");
		String reply = WsUtils.HttpGetString(WsContants.GET_MONITOR_PHONE_BYTSN,
				MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			// The six-slot array, filled with the text "null", is created before the reply is
			// checked, so a successful call always leaves the array allocated even when the server
			// has no number.
			if (MyApp.mSecurityDataSet == null) {
				MyApp.mSecurityDataSet = new String[] { "null", "null", "null", "null", "null",
						"null" };
			}
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				// Slot 3 is also the slot getSosNums fills with its fourth number, so whichever of
				// the two methods runs last decides the value.
				MyApp.mSecurityDataSet[3] = reply;
			}
			log("End getMonitorNum");
			reply = null;
		}
		return reply;
	}

	/**
	 * Unlike the other parsing fetches, returns the reply body itself for the caller to parse,
	 * turns a "null" reply into null, and passes timeout markers through.
	 */
	public static String getRouteRecords(String starttime, String endtime) {
		log("Begin getRouteRecords");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("starttime", starttime);
		WsUtils.REQUEST_PARAMS.put("endtime", endtime);
		String reply = WsUtils.HttpGetString(WsContants.GET_TRAJECTORY_LOCATION,
				WsUtils.REQUEST_PARAMS);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				reply = null;
			}
			log("End getRouteRecords");
		}
		return reply;
	}

	/**
	 * Builds its own parameters from the current tsn and the given tid and returns the raw reply.
	 */
	public static String getTrajectoryLocationList(String tid) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("tid", tid);
		return WsUtils.HttpGetString(WsContants.GET_TRAJECTORY_LOCATIONLIST,
				WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Splits a comma-separated reply into MyApp.mSecurityDataSet slots 0 to 5 in order and returns
	 * null when handled, or the timeout marker.
	 */
	public static String getSosNums() {
		log("Begin getSosNums");
		String reply = WsUtils.HttpGetString(WsContants.GET_SOS_BYTSN, MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				reply = null;
			} else {
				// Assigning into the array needs MyApp.mSecurityDataSet to exist already; this
				// method does not create it, unlike getMonitorNum.
				String[] nums = reply.split(",");
				if (nums.length > 0) {
					// Index i goes to slot i for the first five entries, and the sixth and any
					// later entries all go to slot 5, so with "a,b,c,d,e,f,g" slot 5 ends up as
					// "g". With fewer than six entries, the higher slots keep their old values.
					for (int i = 0, len = nums.length; i < len; i++) {
						if (i == 0) {
							MyApp.mSecurityDataSet[0] = nums[i];
						} else if (1 == i) {
							MyApp.mSecurityDataSet[1] = nums[i];
						} else if (2 == i) {
							MyApp.mSecurityDataSet[2] = nums[i];
						} else if (3 == i) {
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
			reply = null;
		}
		return reply;
	}

	/**
	 * Reads only the online flag out of the terminal detail text and stores it on
	 * MyApp.mDeviceLocation; returns null when handled, or the timeout marker.
	 */
	public static String getTerminalDetail() {
		log("Begin getTerminalDetail");
		String reply = WsUtils.HttpGetString(WsContants.GET_TERMINAL_DETAIL, MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				// A plain text search replaces a JSON parse. A match at position 0 is skipped by
				// the check below, as is a missing key (-1).
				int mark = reply.indexOf("IsOnline");
				if (mark > 0) {
					// single digit following "IsOnline" and two separator characters
					int start = mark + 8 + 2;
					int end = mark + 8 + 3;
					try {
						// A character that is not a digit raises NumberFormatException, which is
						// ignored, so IsOnline keeps its previous value.
						int online = Integer.parseInt(reply.substring(start, end));
						MyApp.mDeviceLocation.setIsOnline(online);
					} catch (NumberFormatException e) {
					}
				}
			}
			log("End getTerminalDetail");
			reply = null;
		}
		return reply;
	}

	/**
	 * Parses three comma-separated integers into MyApp.mModeDataSet; returns null when handled, or
	 * the timeout marker.
	 */
	public static String getModes() {
		log("Begin getModes");
		String reply = WsUtils.HttpGetString(WsContants.GET_TERMINAL_DETAIL_STATE,
				MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				// The array is created only when a non-null reply arrives, so after a "null" reply
				// it may still be absent.
				if (MyApp.mModeDataSet == null) {
					MyApp.mModeDataSet = new int[] { 0, 0, 0 };
				}
				String[] result = reply.split(",");
				// Only a reply with exactly three fields is used. For example "1,0,2" gives [1, 0,
				// 2], while "1,0" or "1,0,2,3" leaves the array unchanged.
				if (result.length == 3) {
					try {
						// The slots are written one at a time, so if parsing fails on a later
						// field the earlier slots already hold the new values.
						MyApp.mModeDataSet[0] = Integer.parseInt(result[0]);
						MyApp.mModeDataSet[1] = Integer.parseInt(result[1]);
						MyApp.mModeDataSet[2] = Integer.parseInt(result[2]);
					} catch (NumberFormatException e) {
					}
				}
				// This log line is inside the data branch, so a "null" reply produces no "End"
				// log, unlike the other fetches.
				log("End getModes");
			}
			reply = null;
		}
		return reply;
	}

	/**
	 * The fence vertices go to the server as one preformatted string under "loandlastr"; this
	 * method does not build or check that string.
	 */
	public static String saveElecFence(String fenceName, String fenceType, String verticesStr) {
		log("saveElecFence");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("title", fenceName);
		WsUtils.REQUEST_PARAMS.put("type", fenceType);
		WsUtils.REQUEST_PARAMS.put("loandlastr", verticesStr);
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		return WsUtils.HttpGetString(WsContants.INSERT_RAIL, WsUtils.REQUEST_PARAMS);
	}

	public static String saveLocateType(String typeIndex) {
		log("saveLocateType");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("orientationType", typeIndex);
		return WsUtils.HttpGetString(WsContants.UPDATE_ORIENTATION_TYPE, WsUtils.REQUEST_PARAMS);
	}

	public static String saveMonitorNum(String monitorNum) {
		log("saveMonitorNum");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("phone", monitorNum);
		return WsUtils.HttpGetString(WsContants.MONITOR_BY_PHONE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * All six SOS numbers are sent together, so a caller that wants to change one must pass the
	 * other five as well.
	 */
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
		return WsUtils.HttpGetString(WsContants.SET_SOSPHONE, WsUtils.REQUEST_PARAMS);
	}

	public static String sendVoiceCmd(String cmd) {
		log("sendVoiceCmd");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("voice", cmd);
		return WsUtils.HttpGetString(WsContants.SEND_VOICE_ORDER, WsUtils.REQUEST_PARAMS);
	}

	public static String setBreakDoorAlarm(String state) {
		log("setBreakDoorAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("illegalityOperDoor", state);
		return WsUtils.HttpGetString(WsContants.UPDATE_ILL_OPEN_DOOR_BYTSN,
				WsUtils.REQUEST_PARAMS);
	}

	public static String setElecFenceAlarm(String state) {
		log("setElecFenceAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("state", state);
		return WsUtils.HttpGetString(WsContants.UPDATE_RAIL_STATE_BYTSN, WsUtils.REQUEST_PARAMS);
	}

	public static String setGpsDataUploadFrq(String freq) {
		log("setGpsDataUploadFrq");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("uploadingInterval", freq);
		return WsUtils.HttpGetString(WsContants.UPDATE_UPLOADING_INTERVAL_BYTSN,
				WsUtils.REQUEST_PARAMS);
	}

	public static String setLaunchIllAlarm(String state) {
		log("setLaunchIllAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("illegalityStart", state);
		return WsUtils.HttpGetString(WsContants.UPDATE_ILL_START_BYTSN,
				WsUtils.REQUEST_PARAMS);
	}

	public static String setOverspeedAlarm(String speed) {
		log("setOverspeedAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("speed", speed);
		return WsUtils.HttpGetString(WsContants.SET_OVER_SPEED_NOTIFY, WsUtils.REQUEST_PARAMS);
	}

	public static String setPushMsgMode(String index, String name) {
		log("setPushMsgMode");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("alarmPushType", index);
		WsUtils.REQUEST_PARAMS.put("alarmPushName", name);
		return WsUtils.HttpGetString(WsContants.SET_ALARM_PUSH, WsUtils.REQUEST_PARAMS);
	}

	public static String setTalkMode(String index, String name) {
		log("setTalkMode");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("callingPatternsType", index);
		WsUtils.REQUEST_PARAMS.put("callingPatternsName", name);
		return WsUtils.HttpGetString(WsContants.SET_CALL_PATTERNS, WsUtils.REQUEST_PARAMS);
	}

	public static String setVibrationAlarm(String state) {
		log("setVibrationAlarm");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("state", state);
		return WsUtils.HttpGetString(WsContants.SET_FORTIFIED_OR_FREE, WsUtils.REQUEST_PARAMS);
	}

	public static String setWorkMode(String index, String name) {
		log("setWorkMode");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("workingModeType", index);
		WsUtils.REQUEST_PARAMS.put("workingModeName", name);
		return WsUtils.HttpGetString(WsContants.SET_WORK_MODE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * The only builder keyed by MyApp.mCurrentUser rather than a device tsn.
	 */
	public static String updatePwd(String oldPwd, String newPwd) {
		log("updatePwd");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("username", MyApp.mCurrentUser);
		WsUtils.REQUEST_PARAMS.put("formerpassword", oldPwd);
		WsUtils.REQUEST_PARAMS.put("newspassword", newPwd);
		return WsUtils.HttpGetString(WsContants.UPDATE_PASSWORD, WsUtils.REQUEST_PARAMS);
	}

	public static String updateVehicleInfo(String carTypeIndex, String plateNum,
			String mileage) {
		log("updateVehicleInfo");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("carType", carTypeIndex);
		WsUtils.REQUEST_PARAMS.put("vehicleNumber", plateNum);
		WsUtils.REQUEST_PARAMS.put("currentMileage", mileage);
		return WsUtils.HttpGetString(WsContants.UPDATE_VEHICLE_NUM_CAR_TYPE,
				WsUtils.REQUEST_PARAMS);
	}

	public static String getClock() {
		log("getClock");
		return WsUtils.HttpGetString(WsContants.GET_CLOCK, MyApp.mRequestParam);
	}

	/**
	 * The clock fields are sent under the parameter names "clookStat", "clookTime" and
	 * "clookweek"; the server reads them by these exact names.
	 */
	public static String setClock(String state, String clockTime, String repeat) {
		log("setClock");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("clookStat", state);
		WsUtils.REQUEST_PARAMS.put("clookTime", clockTime);
		WsUtils.REQUEST_PARAMS.put("clookweek", repeat);
		return WsUtils.HttpGetString(WsContants.SET_CLOCK, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Sends a request using the prebuilt MyApp.mRequestParam and returns the raw reply text.
	 */
	public static String resetAll() {
		log("restAll");
		return WsUtils.HttpGetString(WsContants.RESET_ALL, MyApp.mRequestParam);
	}

	/**
	 * Stores the raw reply text as the battery value on MyApp.mDeviceLocation, creating the entity
	 * if absent; returns null when handled, or the timeout marker.
	 */
	public static String getWatchBattery() {
		log("Begin getWatchBattery");
		String reply = WsUtils.HttpGetString(WsContants.GET_BATTERY_BYTSN, MyApp.mRequestParam);
		if (!TextUtils.equals("ConnectTimeout", reply)
				&& !TextUtils.equals("SocketTimeout", reply)) {
			if (reply == null || TextUtils.equals("null", reply)) {
				// do nothing
			} else {
				if (MyApp.mDeviceLocation == null) {
					MyApp.mDeviceLocation = new LocationEntity();
				}
				MyApp.mDeviceLocation.setBattery(reply);
			}
			log("End getWatchBattery");
			reply = null;
		}
		return reply;
	}

	public static String getWatchPhone() {
		log("getWatchPhone");
		return WsUtils.HttpGetString(WsContants.GET_WATCH_PHONE, MyApp.mRequestParam);
	}

	public static String setWatchPhone(String phone) {
		log("setWatchPhone");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("watchPhone", phone);
		return WsUtils.HttpGetString(WsContants.SET_WATCH_PHONE, WsUtils.REQUEST_PARAMS);
	}

	public static String getHeartRate() {
		log("getHeartRate");
		return WsUtils.HttpGetString(WsContants.GET_HEARTRATE, MyApp.mRequestParam);
	}

	public static String setHeartRateState(String state) {
		log("setHeartRateState");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("state", state);
		return WsUtils.HttpGetString(WsContants.SET_HEARTRATESTATE, WsUtils.REQUEST_PARAMS);
	}

	public static String setGuangGan(String status) {
		log("setGuangGan");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		return WsUtils.HttpGetString(WsContants.SET_GUANGGAN, WsUtils.REQUEST_PARAMS);
	}

	public static String setBlooth(String status) {
		log("setBlooth");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		return WsUtils.HttpGetString(WsContants.SET_BLOOTH, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * This method and the ones that follow up to getTrajectoryLocationDay take the tsn as an
	 * argument instead of reading MyApp.mCurrentTsn, so they can target a device other than the
	 * current one.
	 */
	public static String getAlarmGBC(String tsn) {
		log("getAlarmGB");
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		return WsUtils.HttpGetString(WsContants.GET_ALARMGBC, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Sends the given status for the given tsn and returns the raw reply.
	 */
	public static String setVolume(String tsn, String status) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		return WsUtils.HttpGetString(WsContants.SET_VOLUME, WsUtils.REQUEST_PARAMS);
	}

	public static String getVolume(String tsn) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		return WsUtils.HttpGetString(WsContants.GET_VOLUME, WsUtils.REQUEST_PARAMS);
	}

	public static String SetHintVoice(String tsn, String voice) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		WsUtils.REQUEST_PARAMS.put("voice", voice);
		return WsUtils.HttpGetString(WsContants.SET_HINTVOICE, WsUtils.REQUEST_PARAMS);
	}

	public static String GetHintVoice(String tsn) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		return WsUtils.HttpGetString(WsContants.GET_HINTVOICE, WsUtils.REQUEST_PARAMS);
	}

	public static String handGPS(String tsn) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		return WsUtils.HttpGetString(WsContants.HANDGPS, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Passes the given tsn and the "yema" value through unchanged and returns the raw reply.
	 */
	public static String getTrajectoryLocationDay(String tsn, String yema) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", tsn);
		WsUtils.REQUEST_PARAMS.put("yema", yema);
		return WsUtils.HttpGetString(WsContants.GET_TRAJECTORY_LOCATIONDAY,
				WsUtils.REQUEST_PARAMS);
	}

	public static String setLable(String date, String str) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("date", date);
		WsUtils.REQUEST_PARAMS.put("str", str);
		return WsUtils.HttpGetString(WsContants.SET_LABLE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Same time-window parameters as getRouteRecords but sent to a different endpoint, with the
	 * reply returned unparsed and timeout markers not told apart.
	 */
	public static String GetTrajectoryLocationForS2New(String start, String end) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("starttime", start);
		WsUtils.REQUEST_PARAMS.put("endtime", end);
		return WsUtils.HttpGetString(WsContants.GET_TRAJECTORY_LOCATION_FOR_S2_NEW,
				WsUtils.REQUEST_PARAMS);
	}

	/**
	 * 获取通信录
	 */
	public static String getPhoneBook() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		return WsUtils.HttpGetString(WsContants.GET_PHONE_BOOK, WsUtils.REQUEST_PARAMS);
	}

	public static String SetPhoneBook(String name, String phone) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("pName", name);
		WsUtils.REQUEST_PARAMS.put("phone", phone);
		return WsUtils.HttpGetString(WsContants.SET_PHONE_BOOK, WsUtils.REQUEST_PARAMS);
	}

	public static String getLocaType() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		return WsUtils.HttpGetString(WsContants.GET_LOCA_TYPE, WsUtils.REQUEST_PARAMS);
	}

	public static String getMute() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		return WsUtils.HttpGetString(WsContants.GET_MUTE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Parameter names keep their capitalised spelling because they become the request keys as they
	 * are.
	 */
	public static String setMute(String MuteStat, String MuteTime, String Muteweek) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("MuteStat", MuteStat);
		WsUtils.REQUEST_PARAMS.put("MuteTime", MuteTime);
		WsUtils.REQUEST_PARAMS.put("Muteweek", Muteweek);
		return WsUtils.HttpGetString(WsContants.SET_MUTE, WsUtils.REQUEST_PARAMS);
	}

	public static String setLocaType(String uploadingInterval) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("uploadingInterval", uploadingInterval);
		return WsUtils.HttpGetString(WsContants.SET_LOCATYPE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Writes whatever HttpGetString returns straight into MyApp.mType, timeout markers and null
	 * included, and returns nothing, so callers must read MyApp.mType afterwards.
	 */
	public static void getTerminalType() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		MyApp.mType = WsUtils.HttpGetString(WsContants.GET_TERMINAL_TYPE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * The given index is sent under the key "Sn"; topPhoneBook uses the same key for its own
	 * endpoint.
	 */
	public static String delPhoneBook(String index) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("Sn", index);
		return WsUtils.HttpGetString(WsContants.DEL_PHONE_BOOK, WsUtils.REQUEST_PARAMS);
	}

	public static String topPhoneBook(String index) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("Sn", index);
		return WsUtils.HttpGetString(WsContants.TOP_PHONE_BOOK, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * The content string is passed as one query value; this method does no encoding of its own.
	 */
	public static String downChat(String bytes) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("content", bytes);
		return WsUtils.HttpGetString(WsContants.DOWNCHAT, WsUtils.REQUEST_PARAMS);
	}

	public static String getChat(String status) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		WsUtils.REQUEST_PARAMS.put("status", status);
		return WsUtils.HttpGetString(WsContants.GET_CHAT, WsUtils.REQUEST_PARAMS);
	}

	public static String upChat() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		return WsUtils.HttpGetString(WsContants.UP_CHAT, WsUtils.REQUEST_PARAMS);
	}

	public static String setWatchTime() {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("tsn", MyApp.mCurrentTsn);
		return WsUtils.HttpGetString(WsContants.SET_WATCH_TIME, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * The version is put into the map as an int rather than a String, unlike the other parameters
	 * here.
	 */
	public static String apkCheckUpdate(int versionNum) {
		WsUtils.REQUEST_PARAMS.clear();
		WsUtils.REQUEST_PARAMS.put("currentVersion", versionNum);
		return WsUtils.HttpGetString(WsContants.APK_CHECK_UPDATE, WsUtils.REQUEST_PARAMS);
	}

	/**
	 * Writes to logcat with the tag "MyApp Debug" only while MyApp.mDebug is true, so a release
	 * build with it off skips every log call above.
	 */
	public static void log(String message) {
		if (MyApp.mDebug) {
			Log.d("MyApp Debug", message);
		}
	}
}
