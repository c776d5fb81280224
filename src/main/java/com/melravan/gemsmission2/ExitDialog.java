package com.melravan.gemsmission2;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.MyApp;

public class ExitDialog extends Dialog {

	/**
	 * Typed as MainActivity rather than a plain Context so the buttons can call finish() and
	 * showMoreApp() on it.
	 */
	private MainActivity activity;

	public ExitDialog(MainActivity context, int theme) {
		super(context, theme);
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);

		findViewById(R.id.id_btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog goes first, because finishing the activity while it is still showing
				// leaks its window.
				dismiss();
				activity.finish();
			}
		});
		findViewById(R.id.id_btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.id_btn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other two buttons, this one leaves the dialog open.
				activity.showMoreApp();
			}
		});

		ListView offerView = (ListView)findViewById(R.id.id_lv_offer);
		offerView.setAdapter(new OfferAdapter());
		offerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyApp.intents[position]));
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Each of MyApp's arrays must hold at least MyApp.APP_NUM entries, or getView throws
	 * ArrayIndexOutOfBoundsException for the later rows; item and id are both just the position.
	 */
	private class OfferAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MyApp.APP_NUM;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and all three of its views are set again below,
			// so no data from an earlier row remains.
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
			((ImageView)convertView.findViewById(R.id.id_icon)).setImageResource(MyApp.appId[position]);
			((TextView)convertView.findViewById(R.id.item_title)).setText(MyApp.appName[position]);
			((TextView)convertView.findViewById(R.id.item_desc)).setText(MyApp.appInfo[position]);
			return convertView;
		}
	}
}
