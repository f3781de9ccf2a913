/*
 * Runs the profile screen: avatar, nickname, links to the nickname and password screens, and
 * logout. Changing the avatar is a chain of activity results: the dialog starts a camera capture
 * (request 2) or a gallery pick (request 1), both results go to cropPhoto, and the crop result
 * (request 3) is saved under path and shown. initView reads that saved file on later starts. The
 * nickname comes from the "options" preferences, or from NickNameActivity's result (request 5).
 */
package com.belradex.android.lhbabycare.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.android.lhbabycare.AppManager;
import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.view.CircleImageView;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvNickName;
	private CircleImageView ciHead;
	private RelativeLayout rlNickName;
	private RelativeLayout rlResetPass;
	private RelativeLayout rlHead;
	private Button btnExit;
	private MyActionBar action_bar;

	/**
	 * Holds the last cropped bitmap from request 3.
	 */
	private Bitmap head;// 头像Bitmap
	/**
	 * Folder for the saved avatar, read in initView and written in setPicToView; the file inside
	 * is always head.jpg.
	 */
	private static String path = "/sdcard/myHead/";// sd路径
	private TextView tvPhoto;
	private TextView tvAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// Views must be bound before initView, which uses every field set here.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		rlResetPass = (RelativeLayout) findViewById(R.id.resetPass);
		rlNickName = (RelativeLayout) findViewById(R.id.rl_nickName);
		rlHead = (RelativeLayout) findViewById(R.id.rl_head);
		btnExit = (Button) findViewById(R.id.btn_exit);
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		ciHead = (CircleImageView) findViewById(R.id.cl_head);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
	}

	@Override
	protected void initView() {
		rlHead.setOnClickListener(this);
		rlResetPass.setOnClickListener(this);
		rlNickName.setOnClickListener(this);
		btnExit.setOnClickListener(this);

		action_bar.setTitleText(R.string.grzl_name,R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();

		// decodeFile returns null when the file does not exist yet, so the layout's default avatar
		// stays.
		Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");// 从SD卡中找头像，转换成Bitmap
		if (bt != null) {
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bt);// 转换成drawable
			ciHead.setImageDrawable(drawable);
		}

		SharedPreferences sharedPreferences = getSharedPreferences("options",MODE_PRIVATE);
		String nickName = sharedPreferences.getString("nickName","");
		// The empty-string default means "no nickname stored"; in that case the layout's text is
		// left as it is.
		if (!nickName.equals("")) {
			tvNickName.setText(nickName);
		}
	}

	@Override
	public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_exit://退出
        	appExit();
        	break;
        case R.id.rl_head://设置头像
        	setHeadByPhoto();
        	break;
        case R.id.rl_nickName://设置用户昵称
        	Intent intent = new Intent(this,NickNameActivity.class);
        	// Request code 5 is the one onActivityResult checks to read the "nickName" extra.
        	startActivityForResult(intent, 5);
        	break;
        case  R.id.resetPass://修改密码
        	openActivity(ChangePwdActivity.class);
        	break;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is a gallery pick, 2 is a camera capture, 3 is the crop result, and 5
		// is the nickname screen. Codes 1 and 2 both lead into cropPhoto, which then comes back as
		// 3.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());// 裁剪图片
			}

			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Rebuilds the same path that setHeadByPhoto passed as EXTRA_OUTPUT, where the
				// camera wrote the full photo.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪图片
			}

			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				// The crop activity puts the bitmap in the "data" extra because cropPhoto sets
				// return-data to true.
				head = extras.getParcelable("data");

				if (head != null) {

					// Saves before displaying, so initView can reload this image on the next
					// start.
					setPicToView(head);// 把图片保存至本地

					ciHead.setImageBitmap(head);// 显示头像
				}
			}

			break;
		case 5://设置昵称回调
			if(data != null){
				String nickName = data.getStringExtra("nickName");
				if(!nickName.equals("")){
					tvNickName.setText(nickName);
				}
			}
			
		// Case 5 has no break and reaches default, which only breaks.
		default:
			break;

		}

		// The superclass sees every result after this switch has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * app 退出
	 */
      public void appExit(){
    	// Resets app-wide config first, then turns off auto_login so LoginActivity does not sign
    	// the user straight back in.
    	MyApp.resetAppConfig();
    	SharedPreferences sp = getSharedPreferences("options",MODE_PRIVATE);
  		// commit writes synchronously, so the flag is stored before this activity finishes.
  		sp.edit().putBoolean("auto_login", false).commit();
  		openActivity(LoginActivity.class);
  		finish();
  		// HomeActivity is closed through AppManager as well, leaving LoginActivity as the visible
  		// screen.
  		AppManager.getInstance().killActivity(HomeActivity.class);
      }

	private void setHeadByPhoto() {// 设置Dialog显示
		View view = getLayoutInflater().inflate(R.layout.dialog_sethead, null);
		// A new dialog is built on every tap, and tvPhoto and tvAlbum are rebound to its views
		// each time.
		final Dialog alertDialog = new Dialog(this, R.style.loading_dialog);
		alertDialog.setContentView(view);
		alertDialog.show();

		tvPhoto = (TextView) view.findViewById(R.id.tv_photo);
		tvAlbum = (TextView) view.findViewById(R.id.tv_album);

		tvPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 设置头像从相机获取

				// EXTRA_OUTPUT makes the camera write the full image to head.jpg in the storage
				// root, not into the result intent; request 2 reads it back from there.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(intent, 2);
				alertDialog.dismiss();

			}
		});

		tvAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 从相册中获取
				// ACTION_PICK on the external images URI returns the chosen image's URI in
				// data.getData(), which request 1 uses.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
				alertDialog.dismiss();

			}
		});
	}

	// 裁剪图片
	public void cropPhoto(Uri uri) {
		// Asks a crop activity for a 1:1 region scaled to 150 by 150 pixels and returned inline,
		// which keeps the bitmap small enough to carry in an intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// When external storage is not mounted, the bitmap is only displayed and not written to
		// disk.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// mkdirs is a no-op when the folder already exists.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字
		try {
			out = new FileOutputStream(fileName);
			// JPEG at quality 100 overwrites any earlier head.jpg.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed in finally, so it is released even after an
			// exception.
			try {
				// 关闭流
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	

}
