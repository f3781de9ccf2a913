/*
 * Lets the user change a nickname kept under "nickName" in the "options" preferences. initView
 * fills the field with the stored value. The OK button saves a non-empty entry, returns it to the
 * caller as the "nickName" extra with result code 5, and finishes.
 */
package com.belradex.android.lhbabycare.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.view.MyActionBar;

public class NickNameActivity extends BaseActivity implements View.OnClickListener{
	
	private MyActionBar action_bar;
	private EditText edtNickName;
	private Button btnOK;
	/**
	 * The caller receives the custom result code 5, not RESULT_OK.
	 */
	private int resultCode=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		edtNickName=(EditText) findViewById(R.id.et_nickname);
		btnOK=(Button) findViewById(R.id.btn_ture);
		
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.change_nick, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();
		btnOK.setOnClickListener(this);

		SharedPreferences sp = getSharedPreferences("options", MODE_PRIVATE);
		String nickName = sp.getString("nickName", "");
	    // An empty stored value leaves the field as the layout defines it.
	    if(!nickName.equals("")){
	    	edtNickName.setText(nickName);
	    }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ture:
			String nickName=edtNickName.getText().toString();
			// An empty entry saves nothing and keeps the screen open; only the hint changes.
			if(!nickName.equals("")){
				SharedPreferences sp = getSharedPreferences("options", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("nickName", nickName);
				// commit writes before finish, so the value is already stored when the caller gets
				// the result.
				editor.commit();
				
				Intent intent=new Intent();
				intent.putExtra("nickName", nickName);
				setResult(resultCode, intent);
				finish();
			}else{
				edtNickName.setHint("\ufffd\u01f3\u01b2\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd");
			}
			break;

		default:
			break;
		}
	}
	

}
