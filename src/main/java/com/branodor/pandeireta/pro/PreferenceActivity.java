/*
 * Settings screen that reads and writes the "configuracion" shared preferences whose keys the
 * playing screen, Principal, loads in its own onCreate: riscado, ferrenhas and vibration switches,
 * ferrenha sensitivity and left or right handed style. onCreate restores every control from stored
 * values, then attaches the listeners, and each later change is committed at once. Switching a
 * sound on plays a preview sample and switching vibration on vibrates briefly. Both back and help
 * start a new Principal and finish this activity.
 */
package com.branodor.pandeireta.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class PreferenceActivity extends Activity implements SeekBar.OnSeekBarChangeListener {


	/**
	 * Built with one stream in onCreate, so at most one preview sample sounds at a time.
	 */
	private SoundPool sp;
	private float curVolume;
	private float maxVolume;
	private float leftVolume;
	private float rightVolume;
	private int priority;
	private float normal_playback_rate;
	private int soundFerrenha;
	private int soundRiscado;
	private SharedPreferences settings;
	private RadioButton rdoDestro;
	private RadioButton rdoZurdo;
	private ToggleButton toggleRiscado;
	private ToggleButton toggleFerrenhas;
	private ToggleButton toggleVibration;
	private SeekBar sensibilityBar;
	private Vibrator vb;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//COLOCAR SEN TITULO
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//adxudicamos o volume aos botones correspondentes
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_preference);

		// collect references to vibrator service in order to access it later
		vb= (Vibrator)getSystemService(VIBRATOR_SERVICE);	

		//calculamos o volume para poder ser reproducido na configuracion
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is a fraction of the music stream's maximum, e.g. level 9 of 15 gives 0.6 on each
		// channel; it is read once here, so later volume key presses do not change it.
		leftVolume = curVolume / maxVolume;
		rightVolume = curVolume / maxVolume;
		priority = 1;
		normal_playback_rate = 1f;
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		//meto sos fichescos de audio

		soundFerrenha = sp.load(this, R.raw.agitar, 1);
		soundRiscado = sp.load(this, R.raw.riscado, 1);

		settings = PreferenceActivity.this.getSharedPreferences(
				"configuracion", Context.MODE_PRIVATE);
		
		RadioGroup rdoStyle= (RadioGroup)findViewById(R.id.rdoStyle);
		
		rdoDestro = (RadioButton) findViewById(R.id.rdoDestro);
		rdoZurdo = (RadioButton) findViewById(R.id.rdoZurdo);	
		
		toggleRiscado = (ToggleButton) findViewById(R.id.toggleRiscado);
		toggleFerrenhas = (ToggleButton) findViewById(R.id.toggleFerrenhas);
		toggleVibration = (ToggleButton) findViewById(R.id.toggleVibration);
		sensibilityBar = (SeekBar)findViewById(R.id.sensibilityBar);

		sensibilityBar.setOnSeekBarChangeListener(this);
		
		//Na barra claculamos os 500 ao revés, pero ao escribirse é ao dereito
		int sensibilityState= 1500 - settings.getInt("ferrenhasSensibility", 1000);

		sensibilityBar.setProgress(sensibilityState);

		// Defaults match the ones Principal reads: riscado and ferrenhas on, vibration off.
		if(settings.getBoolean("riscadoOn", true))
			toggleRiscado.setChecked(true);

		if(settings.getBoolean("ferrenhasOn", true))
			toggleFerrenhas.setChecked(true);		

		if(settings.getBoolean("vibrateOn", false))
			toggleVibration.setChecked(true);

		// Any stored style other than "destro" selects the zurdo button.
		String style=settings.getString("style", "destro");

		// Estado do radioButton
		if(style.equals("destro")) {
			rdoDestro.setChecked(true);
		}
		else {			
			rdoZurdo.setChecked(true);
		}

		// If the package lookup fails, the Unknown string is shown in place of the version name.
		String versionName = getResources().getString(R.string.Unknown);

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView txtVersion = (TextView)findViewById(R.id.txtVersion);

		txtVersion.setText(txtVersion.getText() + " " + versionName);

		// Attached after the buttons are set from preferences, so restoring the saved style does
		// not trigger a write.
		rdoStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String style;

				if(checkedId == rdoDestro.getId()) {
					style = "destro";
				}
				else {
					style = "zurdo";
				}

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("style", style);
				editor.commit();
			}
		});

		LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_all_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {		    	
				back();
			}
		});

		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {		    	
				showHelp();
			}
		});
	}

	/**
	 * The "showHelp" extra makes Principal show its help overlay; finishing here keeps this screen
	 * off the back stack.
	 */
	private void showHelp() {
		Intent intentPrincipal = new Intent(PreferenceActivity.this, Principal.class);
		intentPrincipal.putExtra("showHelp", true);
		startActivity(intentPrincipal);

		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
		PreferenceActivity.this.finish();
	}

	private void back() {
		onBackPressed();
	}

	/**
	 * A toggle whose id is neither riscado nor ferrenhas is treated as the vibration toggle. The
	 * sample or vibration plays only when switching on; the new state is saved either way.
	 */
	public void onToggleClicked(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		int idView = view.getId();

		String sharedProperty;

		if(idView == R.id.toggleRiscado) {
			sharedProperty = "riscadoOn";
			if (on) {
				sp.play(soundRiscado, leftVolume, rightVolume, priority,
						0, normal_playback_rate);

			} 
		} else if(idView == R.id.toggleFerrenhas) {			
			sharedProperty = "ferrenhasOn";				
			if (on) {
				sp.play(soundFerrenha, leftVolume, rightVolume, priority,
						0, normal_playback_rate);

			} 
		} else {			
			sharedProperty = "vibrateOn";
			if (on) {
				vb.vibrate(300);

			}
		}

		//metemos as preferencias
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(sharedProperty, on);
		editor.commit();	
	} 

	/**
	 * Does not call super: Principal finishes itself when opening this screen, so a fresh
	 * Principal is started, which also makes it reload the changed preferences.
	 */
	@Override
	public void onBackPressed() {

		Intent intentPrincipal = new Intent(PreferenceActivity.this, Principal.class);
		startActivity(intentPrincipal);

		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
		PreferenceActivity.this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the preview samples loaded in onCreate before the activity is torn down.
		sp.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_preference, menu);
		return true;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	/**
	 * Sensitivity is saved only when the drag ends, not on every progress change; the secondary
	 * progress marks the last saved position.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBar.setSecondaryProgress(seekBar.getProgress());

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ferrenhasSensibility", 1500 - seekBar.getProgress());
		editor.commit();
	}

}
