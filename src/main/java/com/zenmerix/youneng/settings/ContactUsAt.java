/*
 * Contact screen whose four rows open the dialer for two phone numbers, an e-mail composer and a
 * map app, with the numbers and texts taken from string resources.
 */
package com.zenmerix.youneng.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contact)
public class ContactUsAt extends BaseActivity {
	@ViewById ImageView iv_back;
	@ViewById TextView tv_title;
	@ViewById RelativeLayout contact1, contact2, contact3, contact4;

	@AfterViews
	public void initView() {
		tv_title.setText("联系我们");
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contact1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer and the user still places the call, so no
				// call permission is needed.
				startActivity(new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + getResources().getString(
								R.string.string_phone))));
			}
		});
		contact2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + getResources().getString(
								R.string.string_phone2))));
			}
		});
		contact3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(Intent.ACTION_SEND);
				data.putExtra(
						Intent.EXTRA_EMAIL,
						new String[] {"sales@service.example"});
				data.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
				data.putExtra(Intent.EXTRA_TEXT, "\n" + getResources().getString(R.string.contact_text));
				// The second setType replaces the first, so apps are matched against plain/text.
				data.setType("application/octet-stream");
				data.setType("plain/text");
				// A chooser lets the user pick, each time, which mail or sharing app receives the
				// draft.
				startActivity(Intent.createChooser(data, getResources().getString(R.string.contact_text2)));
			}
		});
		contact4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_VIEW);
				// Map apps handle a geo: URI given as latitude,longitude; the chooser asks which
				// one to open.
				in.setData(Uri.parse("geo:10.00000,100.00000"));
				startActivity(Intent.createChooser(in, getResources().getString(R.string.contact_text3)));
			}
		});
	}

}
