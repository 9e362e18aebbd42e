/*
 * Shows a static mock of the display screen. Tapping any of its toggles, top buttons or status
 * icons fills a title and an explanation text with the matching string resources. onCreate
 * inflates the layout, keeps the two TextViews and registers one shared click listener on fourteen
 * views. The listener maps the tapped view's id to a pair of strings. It only writes to the two
 * TextViews, so they must be looked up before any tap can arrive.
 */
package com.fenvalix.bsdrive.common.bslite.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;

public class BSLiteDisplayHelp extends Activity{
	/**
	 * Holds the headline of the current explanation; until the first tap it shows whatever the
	 * layout sets.
	 */
	private TextView mTxtExplTitle;
	private TextView mTxtExpl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_function_expl);
		
		// Both TextViews are fetched before the listeners are attached, so a tap never finds them
		// null.
		mTxtExplTitle = (TextView)findViewById(R.id.txt_expl_title);
		mTxtExpl = (TextView)findViewById(R.id.txt_expl);
		
		// Each registered view exists here only as a tap target: its click shows text instead of
		// running the feature's own action. Every id registered below has a branch in
		// mClickListener; a view added here without a branch would be clickable but change
		// nothing.
		findViewById(R.id.togg_btn_ldws).setOnClickListener(mClickListener);
		findViewById(R.id.togg_btn_motion).setOnClickListener(mClickListener);
		findViewById(R.id.togg_btn_voice_record).setOnClickListener(mClickListener);
		findViewById(R.id.togg_btn_voice_ment).setOnClickListener(mClickListener);
		findViewById(R.id.togg_btn_video_record).setOnClickListener(mClickListener);
		findViewById(R.id.btn_top_setting).setOnClickListener(mClickListener);
		findViewById(R.id.btn_top_record).setOnClickListener(mClickListener);
		findViewById(R.id.btn_top_phone).setOnClickListener(mClickListener);
		findViewById(R.id.btn_top_help).setOnClickListener(mClickListener);
		findViewById(R.id.img_icon_speed).setOnClickListener(mClickListener);
		findViewById(R.id.img_icon_sun).setOnClickListener(mClickListener);
		findViewById(R.id.img_icon_compass).setOnClickListener(mClickListener);
		findViewById(R.id.img_icon_battery).setOnClickListener(mClickListener);
		findViewById(R.id.img_icon_gps).setOnClickListener(mClickListener);
	}
	
	/**
	 * A field initializer, so it is built when the activity is constructed and is already non-null
	 * when onCreate registers it. Each branch sets the title and body as a pair from strings named
	 * <key>_title and <key>; for example, tapping img_icon_gps writes expl_gps_title and expl_gps.
	 * An id with no branch leaves the current text as it is.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.togg_btn_ldws){
				mTxtExplTitle.setText(getString(R.string.expl_ldws_title));
				mTxtExpl.setText(getString(R.string.expl_ldws));
			}else if(v.getId() == R.id.togg_btn_motion){
				mTxtExplTitle.setText(getString(R.string.expl_motion_title));
				mTxtExpl.setText(getString(R.string.expl_motion));
			}else if(v.getId() == R.id.togg_btn_voice_record){
				mTxtExplTitle.setText(getString(R.string.expl_voice_rec_title));
				mTxtExpl.setText(getString(R.string.expl_voice_rec));
			}else if(v.getId() == R.id.togg_btn_voice_ment){
				mTxtExplTitle.setText(getString(R.string.expl_mute_title));
				mTxtExpl.setText(getString(R.string.expl_mute));
			}else if(v.getId() == R.id.togg_btn_video_record){
				mTxtExplTitle.setText(getString(R.string.expl_record_title));
				mTxtExpl.setText(getString(R.string.expl_record));
			}else if(v.getId() == R.id.btn_top_setting){
				mTxtExplTitle.setText(getString(R.string.expl_config_title));
				mTxtExpl.setText(getString(R.string.expl_config));
			}else if(v.getId() == R.id.btn_top_record){
				mTxtExplTitle.setText(getString(R.string.expl_rec_list_title));
				mTxtExpl.setText(getString(R.string.expl_rec_list));
			}else if(v.getId() == R.id.btn_top_phone){
				mTxtExplTitle.setText(getString(R.string.expl_emergency_title));
				mTxtExpl.setText(getString(R.string.expl_emergency));
			}else if(v.getId() == R.id.btn_top_help){
				mTxtExplTitle.setText(getString(R.string.expl_help_title));
				mTxtExpl.setText(getString(R.string.expl_help));
			}else if(v.getId() == R.id.img_icon_speed){
				mTxtExplTitle.setText(getString(R.string.expl_speed_title));
				mTxtExpl.setText(getString(R.string.expl_speed));
			}else if(v.getId() == R.id.img_icon_sun){
				mTxtExplTitle.setText(getString(R.string.expl_mode_title));
				mTxtExpl.setText(getString(R.string.expl_mode));
			}else if(v.getId() == R.id.img_icon_compass){
				mTxtExplTitle.setText(getString(R.string.expl_compass_title));
				mTxtExpl.setText(getString(R.string.expl_compass));
			}else if(v.getId() == R.id.img_icon_battery){
				mTxtExplTitle.setText(getString(R.string.expl_battery_title));
				mTxtExpl.setText(getString(R.string.expl_battery));
			}else if(v.getId() == R.id.img_icon_gps){
				mTxtExplTitle.setText(getString(R.string.expl_gps_title));
				mTxtExpl.setText(getString(R.string.expl_gps));
			}
		}
	};
}
