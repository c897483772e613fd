/*
 * Confirmation screen shown after a withdrawal request succeeds; it sets its title and handles
 * three buttons.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TiXianSuccessActivity extends Activity {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txsuccess);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("提现");
	}
	
public void onClick(View v){
		switch (v.getId()) {
		/*返回*/
		case R.id.ll_title_back:
			finish();
			break;
			
		// This button and back both just close the screen.
		case R.id.btn_tx_czjl:
			finish();
			break;
		case R.id.btn_tx_backhome:
			// Opens MainActivity without finishing this screen, so it stays in the back stack.
			startActivity(new Intent(this,MainActivity.class));
			break;
		default:
			break;
		}
	}

}
