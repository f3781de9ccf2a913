/*
 * Fetches a voice clip over HTTP and records it as an incoming message. down resolves the address
 * against WsContants.WS_URL and streams the body into a UUID-named file in the external recorder
 * folder; only after a complete download does save store a Vioce row through VioceDao. save
 * decides whether the message shows a time stamp by comparing it with the stored entry, and gets
 * the clip length from seconds. A network failure deletes the partial file and stores nothing.
 */
package com.belradex.android.lhbabycare.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.config.WsContants;
import com.belradex.android.lhbabycare.voice.Vioce;
import com.belradex.android.lhbabycare.voice.VioceDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 下载手表发来的语音, 存为收到的消息
 */
public class DownLoad {

	private static final String TAG = "DownLoad";

	/**
	 * 把 address 的语音文件下载到录音文件夹, 并作为收到的未读消息存入数据库。
	 * 联网, 须在子线程里调用
	 */
	public static void down(String address) {
		if (address == null || address.length() == 0) {
			return;
		}
		// down 只收到地址, 数据库要的 Context 取本进程的 Application
		Context context = MyApp.getInstance();
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/zane_recorder_audios");
		// The return value is ignored: if the folder cannot be made, opening the output stream
		// fails and the IOException branch cleans up.
		dir.mkdirs();
		// A random name stops repeated or overlapping downloads of the same address from
		// overwriting each other; the extension is taken from the address.
		File file = new File(dir, UUID.randomUUID().toString()
				+ extension(address));
		HttpURLConnection conn = null;
		try {
			// 相对地址按 WS 根路径解析
			URL url = new URL(new URL(WsContants.WS_URL), address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns without saving; no file exists yet, because the
			// output stream is opened later.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, address + " -> " + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, address, e);
			// Removes a partly written file so no broken clip is left behind.
			file.delete();
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only when a 200 response was copied in full without error.
		save(context, file);
	}

	/**
	 * 存为收到(vtype "1")、未读(isnew "1")、status "1" 的消息; 几个下载同时结束时逐个写入
	 */
	private static synchronized void save(Context context, File file) {
		// The same pattern formats the current time and parses the stored date, so both times are
		// on the same scale and their difference is in milliseconds.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = df.format(new Date());
		Vioce v = new Vioce("1", String.valueOf(seconds(file)), dateStr,
				file.getAbsolutePath());
		VioceDao dao = new VioceDao(context);
		// 与聊天界面一样: 第一条, 或距上一条超过 60 秒时显示时间
		List<Vioce> last = dao.getVoiceBypage(0);
		String isVdate = "1";
		if (last != null) {
			try {
				long diff = df.parse(dateStr).getTime()
						- df.parse(last.get(0).getDate()).getTime();
				if (diff <= 60 * 1000) {
					isVdate = "0";
				}
			} catch (Exception e) {
			}
		}
		v.setIsVdate(isVdate);
		v.setIsNew("1");
		v.setStatus("1");
		dao.insertVioce(v);
	}

	/**
	 * 语音时长(秒); 解析不了时按 AMR-NB 12.2k 的大小估算, 否则为 0
	 */
	private static float seconds(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String ms = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (ms != null) {
				// The duration metadata is in milliseconds, so "3500" gives 3.5 seconds.
				return Long.parseLong(ms) / 1000f;
			}
		} catch (Exception e) {
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		// "#!AMR\n" 文件头 6 字节, 之后每秒 50 帧 × 32 字节
		byte[] head = new byte[6];
		try {
			InputStream in = new FileInputStream(file);
			try {
				if (in.read(head) == 6 && "#!AMR\n".equals(new String(head, "ISO-8859-1"))) {
					// A 16006-byte file gives (16006 - 6) / 1600 = 10 seconds.
					return (file.length() - 6) / 1600f;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
		// Reached when neither the metadata nor the header gave a length.
		return 0;
	}

	/**
	 * 地址里文件名的扩展名, 没有时用 .amr
	 */
	private static String extension(String address) {
		String name = address;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// lastIndexOf returns -1 when there is no slash, so the whole string is kept.
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 rejects names that only begin with a dot, and the length test limits the
		// extension, dot included, to five characters: "a/b.amr?x=1" gives ".amr", while
		// "v.longext" and "a/readme" fall back to ".amr".
		if (dot > 0 && name.length() - dot <= 5) {
			return name.substring(dot);
		}
		return ".amr";
	}
}
