/*
 * Adds a name and phone number to the server phone book, either typed in or picked from the device
 * contacts. The add button starts the system contact picker with request code 0, and
 * onActivityResult copies the picked contact's name and number into the two fields. The action-bar
 * button checks both fields, sends them through WsHelper.SetPhoneBook and shows the returned text.
 * All wiring happens in findViewById, so initView is empty.
 */
package com.belradex.android.lhbabycare.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.concurrent.Callable;

public class AddPerson extends BaseActivity {
	private TextView tvName;// 显示人名文本框
	private TextView tvPhone;// 显示电话文本框
	private String username;// 姓名
	private String usernumber;// 电话号码
	private MyActionBar actionBar;
	private Button btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		findViewById();
		initView();
	
	}

	@Override
	protected void findViewById() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		actionBar = (MyActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleText(R.string.add_person, R.color.white);
		actionBar.hideProcessingProgessBar();
		actionBar.setActionButtonImage(R.drawable.icon_shosssw);// 添加姓名和电话
		// An empty name or phone stops with a message before any request. The progress bar shown
		// here is hidden again in the callback.
		actionBar.bindAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String name = tvName.getText().toString();
				final String phone = tvPhone.getText().toString();
				if(name==null || "".equals(name)){
					showMessageShort("姓名不能为空");
					return ;
				}
				if(phone==null || "".equals(phone)){
					showMessageShort("号码不能为空");
					return ;
				}
				actionBar.showProcessingProgessBar();
				doAsync(
						new Callable<String>() {

							@Override
							public String call() throws Exception {
								return WsHelper.SetPhoneBook(name,phone);
							}
						},
						new Callback<String>() {

							@Override
							public void onCallback(String pCallbackValue) {
								actionBar.hideProcessingProgessBar();
								// The two timeout markers become a general network error message;
								// any other returned string is shown as it is.
								if(!"ConnectTimeout".equals(pCallbackValue) && !"SocketTimeout".equals(pCallbackValue)){
									showMessageShort(pCallbackValue);
								}else{
									showMessageShort("网络异常，请重试...");
								}
							}

						});
			}
		});
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked contact's URI comes back as data in onActivityResult, which does not
				// check the request code.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), 0);
			}
		});

	
	}

	@Override
	protected void initView() {

	}

	/**
	 * 返回方法处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a result other than RESULT_OK and leaves the fields untouched.
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// The picked URI points at one contact, so only its first row is read, for the display
			// name and the id.
			cursor.moveToFirst();
			username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String contactId = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			
			// Phone rows are matched by CONTACT_ID. Each row overwrites usernumber and both
			// fields, so a contact with several numbers ends with the last one. A contact with no
			// number leaves both fields unchanged, including the name.
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				
				tvName.setText(username);
				tvPhone.setText(usernumber);
				
			}
			phone.close();

		}

	}

}
