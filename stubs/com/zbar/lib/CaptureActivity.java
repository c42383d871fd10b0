package com.zbar.lib;

// Stand-in for the zbar QR-code scanner: there is no camera, so the car's code is typed in and
// returned as RESULT_OK with String extra "codedContent".

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText etCode = new EditText(this);
		etCode.setHint("车辆二维码内容");
		Button btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("codedContent", etCode.getText().toString()));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(etCode);
		layout.addView(btnOk);
		setContentView(layout);
	}
}
