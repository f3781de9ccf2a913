/*
 * Shows a voice message list backed by VioceDao: recording adds a row, saves it and uploads the
 * audio, tapping a row plays it with an animation, pulling down pages in older history, and the
 * action bar fetches new messages from the server. listVoices is the adapter's own list, so each
 * change to it is followed by notifyDataSetChanged. Local pages are read on a background thread in
 * initData. pageNum counts the pages asked for, and lastpage, once set nonzero, stops further
 * paging. Playback goes through MediaManager, which the lifecycle callbacks pause, resume and
 * release.
 */
package com.belradex.android.lhbabycare.ui;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.entity.VoiceEnity;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.DownLoad;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;
import com.belradex.android.lhbabycare.view.widget.XListView;
import com.belradex.android.lhbabycare.voice.Fileuitl;
import com.belradex.android.lhbabycare.voice.Vioce;
import com.belradex.android.lhbabycare.voice.VioceDao;
import com.belradex.android.lhbabycare.voice.VoiceRecorderAdapter;
import com.belradex.android.lhbabycare.voice.view.AudioRecorderButton;
import com.belradex.android.lhbabycare.voice.view.MediaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class VoiceChatActivity extends BaseActivity implements XListView.IXListViewListener{

	private MyActionBar actionBar;

	

	private AudioRecorderButton mAudioRecorderButton;
	private XListView mListView;
	private Button btnDelete;
	
	private VoiceRecorderAdapter voiceRecorderAdapter;

	private Handler mHandler;
	/**
	 * Row view whose background is running the play animation, or null when none is, so the next
	 * tap knows whether a previous row must be reset.
	 */
	private View animView;

	/**
	 * Same list instance given to VoiceRecorderAdapter, so rows show only after it changes and
	 * notifyDataSetChanged is called; index 0 is the oldest loaded message.
	 */
	private List<Vioce> listVoices = new ArrayList<Vioce>();
	private int pvIndex = -1; // 上次播放的位置，方便状态切换
	private int pageNum = 0;  //当前加载的页数
	/**
	 * Set to pageNum when a page query returns null; while it is nonzero, onRefresh asks for no
	 * further pages. getChat resets it to 0.
	 */
	private int lastpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_voice_chat);

		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		actionBar = (MyActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleText(R.string.voice, R.color.white);
		actionBar.hideProcessingProgessBar();
		actionBar.bindAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getChat();
			}
		});
		btnDelete = (Button) findViewById(R.id.btn_delete);
		mListView = (XListView) findViewById(R.id.lv);
		mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.recorder_button);
		
	}

	@Override
	protected void initView() {

		mAudioRecorderButton
				.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {

					@Override
					public void onFinish(float seconds, final String filePath) {
						// The format here must match comparisonDate, and upStatus is later passed
						// this same string to update the row.
						Date date = new Date();
						DateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String dateStr = df.format(date);
						final Vioce v = new Vioce("0", String.valueOf(seconds),
								dateStr, filePath);
						// isVdate becomes "1" for the first row, or when more than 60 seconds
						// passed since the last row: 12:01:30 after 12:00:00 gives 90 and gets
						// "1", while 12:00:40 gives 40 and gets "0".
						if (listVoices.size() >= 1) {
							if (comparisonDate(dateStr,
									listVoices.get(listVoices.size() - 1)
											.getDate()) > 60) {
								v.setIsVdate("1");
							} else {
								v.setIsVdate("0");
							}
						} else {
							v.setIsVdate("1");
						}
						v.setIsNew("0");
						v.setStatus("0");
						// The row is stored and shown with status "0" before the upload starts;
						// the callback below moves it to "1" or "-1".
						final VioceDao dao = new VioceDao(VoiceChatActivity.this);
						dao.insertVioce(v);
						listVoices.add(v);
						voiceRecorderAdapter.notifyDataSetChanged();

						try {
							String voiceStr = "";
							File file = new File(filePath);
							FileInputStream fileInputStream = new FileInputStream(
									file);

							// available() is taken as the file length. ISO-8859-1 maps each byte
							// to one char, so the audio bytes pass through a String unchanged on
							// their way to WsHelper.downChat.
							int size = fileInputStream.available();
							byte[] bytes = new byte[size];
							while ((fileInputStream.read(bytes)) > 0) {
								voiceStr += new String(bytes, "iso8859-1");
							}
							fileInputStream.close();
							final String finalVoiceStr = voiceStr ;
							// The upload runs through doAsync, and its reply decides the stored
							// status.
							doAsync(new Callable<String>(){

								@Override
								public String call() throws Exception {
									return WsHelper.downChat(finalVoiceStr);
								}
								
							}, new Callback<String>() {

								@Override
								public void onCallback(String pCallbackValue) {
									// Only this exact reply counts as success; any other text,
									// null included, marks the row "-1" both in memory and in the
									// database.
									if ("发送成功".equals(pCallbackValue)) {
										v.setStatus("1");
										voiceRecorderAdapter.notifyDataSetChanged();
											dao.upStatus("1", v.getDate());
											showMessageShort(pCallbackValue);
									} else {
										v.setStatus("-1");
										voiceRecorderAdapter.notifyDataSetChanged();
										dao.upStatus("-1", v.getDate());
										showMessageShort("发送失败");
									}

								}
								
							});
							Log.d("voiceStr", voiceStr);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}

						// Scrolls to the newest row, which was just appended at the end.
						mListView.setSelection(listVoices.size() - 1);

					}
				});
		
		voiceRecorderAdapter = new VoiceRecorderAdapter(this, listVoices);
		mListView.setAdapter(voiceRecorderAdapter);

		// Pulling down loads older pages through onRefresh; pull-up loading is off.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);

		// 设置刷新的最后加载的时间
		mListView.setRefreshTime(getTime());

		mHandler = new Handler();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// List positions are one ahead of listVoices indexes, so position 1 maps to index
				// 0.
				final int index = position - 1 ;
				// 点击语音时，先重置上一条语音的动画背景
				if (animView != null) {
					// 第一种：如果上一条和当前条的动画view是对方，或者，上一条和当前条的动画view是自己

					if (listVoices.get(pvIndex).getVtype()
							.equals(listVoices.get(index).getVtype())) {
						// In both branches the stopped row gets the still image of its own vtype,
						// worked out from the current row's type: adj for "0", adj_left otherwise.
						if (listVoices.get(index).getVtype().equals("0")) {
							animView.setBackgroundResource(R.drawable.adj);
						} else {
							animView.setBackgroundResource(R.drawable.adj_left);
						}

					} else {
						if (listVoices.get(index).getVtype().equals("0")) {
							animView.setBackgroundResource(R.drawable.adj_left);
						} else {
							animView.setBackgroundResource(R.drawable.adj);
						}
					}

					animView = null;
				}

				// vtype "0" rows use play_anim and the others play_anim_left; the drawable must be
				// an AnimationDrawable for the cast below.
				if (listVoices.get(index).getVtype().equals("0")) {
					// 播放动画
					animView = view.findViewById(R.id.recorder_anim);
					animView.setBackgroundResource(R.drawable.play_anim);

					AnimationDrawable anim = (AnimationDrawable) animView
							.getBackground();
					anim.start();
				} else {
					// 播放动画
					animView = view.findViewById(R.id.recorder_anim);
					animView.setBackgroundResource(R.drawable.play_anim_left);

					AnimationDrawable anim = (AnimationDrawable) animView
							.getBackground();
					anim.start();
				}

				// 播放音频
				pvIndex = index;
				// The played message is kept for the completion listener: older pages may be put on
				// top of the list, or the list emptied, before playback ends.
				final Vioce played = listVoices.get(index);
				// MediaManager plays the file, and the listener runs when it ends.
				MediaManager.playSound(listVoices.get(index).getPath(),
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Its row now; none when the list no longer holds it.
								final int playedIndex = listVoices.indexOf(played);
								// If the delete button or getChat emptied the list meanwhile,
								// nothing is reset or marked.
								if (playedIndex < 0) {
									return;
								}
								if (listVoices.get(playedIndex)
										.getVtype().equals("0")) {
									animView.setBackgroundResource(R.drawable.adj);

								} else {
									animView.setBackgroundResource(R.drawable.adj_left);
								}
								// Marks the row heard locally, then tells the server through
								// WsHelper.upChat; its reply is ignored.
								upIsNew(playedIndex);
								doAsync(new Callable<String>(){

									@Override
									public String call() throws Exception {
										return WsHelper.upChat();
									}
									
								}, new Callback<String>() {

									@Override
									public void onCallback(
											String pCallbackValue) {
										
									}
									
								});

							}
						});
			}
		});

		/**
		 * 初始化数据
		 */
		initData(pageNum);
		
		/**
		 * 删除按钮
		 */
			btnDelete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//删除本地数据库
					VioceDao dao = new VioceDao(VoiceChatActivity.this);
					// Clears the database, the recording folder on external storage and the
					// in-memory rows, so all three stay in step.
					dao.deleteAll();
					//删除本地文件
					String dir = Environment.getExternalStorageDirectory() + "/zane_recorder_audios";
					File file = new File(dir);
					Fileuitl.deleteAllChildFile(file);
					//删除本地适配器数据 
					listVoices.clear();
					voiceRecorderAdapter.notifyDataSetChanged();
					// The last played row is gone too, so the next tap has none to reset.
					animView = null;
				}
				
			});
	}
	
	/**
	 * Sets isNew to "0" on the row at i, puts it back in the same slot and stores the change by
	 * id; i must be a valid index into listVoices.
	 */
	private void upIsNew(int i) {
			VioceDao dao = new VioceDao(VoiceChatActivity.this);
			Vioce v = listVoices.get(i);
			v.setIsNew("0");
			listVoices.remove(i);
			listVoices.add(i,v);
			dao.upIsNew(v.getId());
			voiceRecorderAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据, 在线程里面 page = 0 的时候 加载的是聊天的最后的数据，position == length-1
	 * 因此，刚开始的时候需要加载，并且把 list反向转下，page > 0 更高一级的适配器转态和落点在第一条
	 */
	private void initData(final int page) {

		// Database reads run on a plain thread; only the list changes and adapter calls go to the
		// UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				final VioceDao dao = new VioceDao(
						VoiceChatActivity.this);
			
				// A null page means the history ran out: lastpage takes the current pageNum, and
				// onRefresh then stops loading.
				if(dao.getVoiceBypage(page)!=null){
				List<Vioce> list = dao.getVoiceBypage(page);
				// Page 0 is appended at the bottom. Later pages are older history and are put on
				// top, with the view set to the first row. The rows join the list on the UI thread,
				// together with the notification, since the list is drawn there.
				Collections.reverse(list);
				// Reversing puts the page oldest-first, so a page returned as C, B, A becomes A,
				// B, C; it then goes before the rows already shown when page > 0, or after them
				// for page 0.
				if(page>0){
				//如果有数据，即小于元数据时，加入到最上面
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listVoices.addAll(0, list);
						voiceRecorderAdapter.notifyDataSetChanged();
						mListView.setSelection( 0);
					}
				});}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listVoices.addAll(list);
							voiceRecorderAdapter.notifyDataSetChanged();
							mListView.setSelection(listVoices.size()-1);
						}
					});
				}
				}else{
					lastpage = pageNum;
				}
				
			}
			

		}.start();

		
	}
	
	/**
	 * 从服务器的获取数据逻辑
	 */
	private void getChat(){
		// Asks the server for messages with the argument "0" and parses the JSON reply into
		// VoiceEnity items.
		doAsync(new Callable<String>(){

			@Override
			public String call() throws Exception {
				return WsHelper.getChat("0");
				
			}
			
		}, new Callback<String>(){

			@Override
			public void onCallback(String pCallbackValue) {
				final List<VoiceEnity> list = JSONHelper.parseCollection(pCallbackValue, ArrayList.class, VoiceEnity.class);
				if(list!= null && !list.isEmpty()){
				// Downloads each item's url one after another through doAsync, then reloads page 0
				// from the database.
				doAsync(new Callable<String>(){

					@Override
					public String call() throws Exception {
						for(VoiceEnity ve : list){
							DownLoad.down(ve.getUrl());
						}
						return null;
					}

				}, new Callback<String>(){

					@Override
					public void onCallback(String pCallbackValue) {
						// The messages are stored now: the open list shows its newest page again,
						// as when the screen opens.
						listVoices.clear();
						voiceRecorderAdapter.notifyDataSetChanged();
						animView = null;
						pageNum = 0;
						lastpage = 0;
						initData(pageNum);
					}

				});
				}
				// Checked on the raw reply text, so only an exact "[]" shows the no-more-data
				// message.
				if("[]".equals(pCallbackValue)){
					//数据无更新时，显示无数据条
					showMessageShort("没有数据可加载了");
				}
				
			}
			
		});
	}
	

	/**
	 * Returns date1 minus date2 in whole seconds; both strings must use the yyyy-MM-dd HH:mm:ss
	 * format written in onFinish.
	 */
	private long comparisonDate(String date1, String date2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;

		try {
			d1 = df.parse(date1);
			d2 = df.parse(date2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is in seconds. For example, 12:00:45 minus 12:00:00 gives 45.
		return (d1.getTime() - d2.getTime()) / 1000;
	}

	/**
	 * Playback follows the screen: paused when it leaves the foreground, resumed when it returns,
	 * released when it is destroyed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	}

	/**
	 * After 2.5 seconds, loads the next older page unless lastpage shows the history ran out, then
	 * ends the refresh; with pageNum 0, it becomes 1 and initData(1) puts page 1 on top.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(lastpage ==0){
				pageNum += 1;
				initData(pageNum);}
				onLoad();
			}
		}, 2500);
	}

	@Override
	public void onLoadMore() {
		// Has nothing to fetch; it only ends the indicator after one second.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Ends both indicators and stamps the refresh time the list shows.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	
	/**
	 * Formats the current time as MM-dd HH:mm for the list's refresh-time label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	
}
