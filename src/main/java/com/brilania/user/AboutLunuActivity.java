/*
 * Shows the about screen; its back button closes it, and its two buttons open
 * AboutusStatementActivity with a "filepath" key that chooses which protocol page it loads.
 */
package com.brilania.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;

public class AboutLunuActivity extends Activity{
	
	private TopTitleView topTitleView;
	private Button btn_UserAgreement;
	private Button btn_PrivacyStatement;
	private static final int LoadingFinish = 1;
	private static final int LoadingFail = 2;
	private String failmessage;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏title
  		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.user_aboutlunu);
       
        topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("关于路怒",true,"");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutLunuActivity.this.finish();
			}
		});
		btn_UserAgreement = (Button) findViewById(R.id.useragreement);
		btn_UserAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AboutLunuActivity.this,AboutusStatementActivity.class);
				// The value must match a branch in AboutusStatementActivity; "agreement" loads the
				// userregister page under the user agreement title.
				i.putExtra("filepath", "agreement");
				startActivity(i);
			}
		});
		btn_PrivacyStatement = (Button) findViewById(R.id.privacystatement);
		btn_PrivacyStatement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AboutLunuActivity.this,AboutusStatementActivity.class);
				// "private" maps to the disclaimer page under the privacy statement title.
				i.putExtra("filepath", "private");
				startActivity(i);
			}
		});
	}
}
