package com.branodor.pandeireta.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Playing screen. A tap on either half plays one of two drum sounds, and a drag from the bottom
 * corner plays a looping scrape with a trail. Accelerometer shakes play the jingle sound. Settings
 * are read only in onCreate.
 */
public class Principal extends Activity implements SensorEventListener {

	private SoundPool sp;
	private SoundPool spLeft;
	private SoundPool spRight;
	private SoundPool spFerrenha;
	private float curVolume;
	private float maxVolume;
	private float leftVolume;
	private float rightVolume;
	private int priority;
	private int no_loop;
	private float normal_playback_rate;
	private int soundRiscado;
	/**
	 * Each drum side gets a pool of this size holding this many copies of its sound. The shake
	 * pool and its copies use half.
	 */
	private int simultaneousSounds=10;  // maximun of simultaneous sounds (RIGTH OR LEFT)

	private int contadorImaxes=0; // CONTADOR CIRCULAR DE IMAXES
	private int contadorEstela=0;
	private ArrayList<ImageView> todasImages = new ArrayList<ImageView>(); // IMAXES PANDEIRETA 
	private ArrayList<ImageView> todasImagesRisc = new ArrayList<ImageView>(); //IMAXES RISCADO

	/**
	 * Must not exceed the 20 images added to todasImagesRisc, or the trail index runs past the
	 * list.
	 */
	private int lonxitudeEstela=20; // hay que acordarse de engadir e quitar imaxes tamén do layout 
	//SI SE CAMBIA ESTE NUMERO HAI QUE ENGADIR OU QUITAR AS IMAGES DO LAYOUT
	private int numeroMarcas=7;  // hai que acordarse de engadir imgFinal de layoout.xlm

	private boolean riscando=false;
	private boolean secondFinger=false; // se pulsamos con máis dun dedo
	private int xPosition; 
	private int yPosition;
	private int anchoScreen;
	private int altoScreen;
	private int idSoundRiscado;

	/**
	 * Starting at -1 lets the first sensor event pass the 100 ms check.
	 */
	private long lastUpdate=-1; // SENSOR
	private float last_x, last_y, last_z; // SENSOR    
	private float x=0, y=0, z=0; // SENSOR

	private SensorManager sensorMgr; // SENSOR

	private long soundRightTime=0; // delay time for sounds PANDEIRETA
	private long soundLeftTime=0; // delay time for sounds PANDEIRETA
	/**
	 * Taps on the same side closer together than this are dropped. Each side keeps its own
	 * timestamp, so left and right don't block each other.
	 */
	private int delayBetweenSounds=70; // in miliseconds PANDEIRETA

	private ArrayList<Integer> soundsRight = new ArrayList<Integer>();  // PANDEIRETA
	private int countSoundsRight=0; // PANDEIRETA
	private ArrayList<Integer> soundsLeft = new ArrayList<Integer>();  // PANDEIRETA
	private int countSoundsLeft=0; // PANDEIRETA

	private ArrayList<Integer> soundsFerrenha = new ArrayList<Integer>(); 
	private int countSoundsFerrenha=0; 

	private int vibratorTime=50; // in miliseconds PANDEIRETA
	private int vibratorTimeRiscado=10; // in miliseconds RISCADO
	private Vibrator vb;

	private SharedPreferences settings;
	
	private String style;
	private boolean riscadoOn;
	private boolean ferrenhasOn;
	private boolean vibrateOn;
	private int ferrenhasSensibility;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_principal);

		LinearLayout contentHelp = (LinearLayout) findViewById(R.id.idHelp); 

		boolean showHelp = false;
		Intent intent = getIntent();		
		Bundle extras = intent.getExtras();

		if(extras != null) {
			showHelp = extras.getBoolean("showHelp");
		}

		settings = Principal.this.getSharedPreferences("configuracion", Context.MODE_PRIVATE);

		// True only until the first launch, and cleared at once. After that help appears only when
		// the showHelp extra asks for it.
		if(settings.getBoolean("axudaOn", true)) {
			showHelp = true;

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("axudaOn", false);
			editor.commit();
		}

		if(showHelp) {
			contentHelp.setVisibility(View.VISIBLE);
		}
		
		contentHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {		    	
				view.setVisibility(View.GONE);
			}
		});
		
		//metemos as preferencias
		ferrenhasOn = settings.getBoolean("ferrenhasOn", true);    	
		riscadoOn = settings.getBoolean("riscadoOn", true);    	    	
		vibrateOn = settings.getBoolean("vibrateOn", false);
		ferrenhasSensibility = settings.getInt("ferrenhasSensibility", 1000);
		style = settings.getString("style", "destro");

		//adxudicamos o volume aos botones correspondentes
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		leftVolume = curVolume / maxVolume;
		rightVolume = curVolume / maxVolume;
		priority = 1;
		no_loop = 0;
		normal_playback_rate = 1f;
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		spRight = new SoundPool(simultaneousSounds, AudioManager.STREAM_MUSIC, 0);
		spLeft = new SoundPool(simultaneousSounds, AudioManager.STREAM_MUSIC, 0);
		spFerrenha = new SoundPool(simultaneousSounds/2, AudioManager.STREAM_MUSIC, 0); //metemos para sonido de ferrenhas

		// Each side loads the same file simultaneousSounds times. Plays rotate through these ids
		// with the count fields.
		for (int i=0;i<simultaneousSounds;i++){
			soundsRight.add(spRight.load(this, R.raw.pan2_ogg, 1));
			soundsLeft.add(spLeft.load(this, R.raw.pan1_ogg, 1));
			if (i<simultaneousSounds/2) soundsFerrenha.add(spFerrenha.load(this, R.raw.agitar, 1));
		}

		//metemos sonido PARA RISCADO
		soundRiscado = sp.load(this, R.raw.riscado, 1);

		//METO AS IMAXES QUE SE AMOSAN FINALMENTE   PANDEIRETA
		ImageView imageTouch1 = (ImageView)findViewById(R.id.imageTouch1);
		imageTouch1.setVisibility(View.VISIBLE);
		imageTouch1.setVisibility(View.INVISIBLE);
		todasImages.add(imageTouch1);
		todasImages.add((ImageView)findViewById(R.id.imageTouch2));
		todasImages.add((ImageView)findViewById(R.id.imageTouch3));
		todasImages.add((ImageView)findViewById(R.id.imageTouch4));
		todasImages.add((ImageView)findViewById(R.id.imageTouch5));
		todasImages.add((ImageView)findViewById(R.id.imageTouch6));
		todasImages.add((ImageView)findViewById(R.id.imageTouch7));

		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg1)); //RISCADO
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg2));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg3));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg4));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg5));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg6));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg7));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg8));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg9));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg10));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg11));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg12));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg13));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg14));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg15));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg16));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg17));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg18));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg19));
		todasImagesRisc.add((ImageView)findViewById(R.id.imageRasg20));
		//sacar as dimencions da pantalla   PARA QUE NON PASEMOS O LIMITE DA PANTALLA
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		anchoScreen = display.getWidth();
		altoScreen = display.getHeight();

		// collect references to vibrator service in order to access it later        // PANDEIRETA / RISCADO
		vb= (Vibrator)getSystemService(VIBRATOR_SERVICE);        //PANDEIRETA / RISCADO

		LinearLayout linearTactil= (LinearLayout)findViewById(R.id.idTactil);
		linearTactil.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				boolean riscar = false;

				if(style.equals("destro")) {
					// Scrape zone for destro is the left 10% of the width and the bottom 20% of
					// the height. On a 1080x1920 screen that is x < 108 and y > 1536. Only pointer
					// 0 is tested.
					if((m.getX(0) < anchoScreen / 10) && (m.getY(0) > altoScreen - altoScreen / 5)) { //really riscamos?
						riscar = true;
					}			

					// Once a scrape has started, it continues when the finger leaves the zone.
					if(riscando) riscar = true; //o que pasa se somos pesaos e finxe que xa estamos riscando

				}
				else {
					if((m.getX(0) > anchoScreen - (anchoScreen / 10)) && (m.getY(0) > altoScreen - altoScreen / 5)) {
						riscar = true;
					}					

					if(riscando) riscar = true;//o que pasa se somos pesaos e finxe que xa estamos riscando

				}

				sonar(m, riscar);
				return true;
			}		
		});

		// SENSOR
		sensorMgr = (SensorManager)this.getSystemService(SENSOR_SERVICE);
		// With no accelerometer, no listener is registered and no shake sound plays.
		if (sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
			Sensor sensor =  sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sensorMgr.registerListener(this,
					sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		ImageView btnConfig = (ImageView)findViewById(R.id.imgConf);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);

		// The settings button goes to the side opposite the scrape zone.
		if(style.equals("destro")) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		else
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		btnConfig.setLayoutParams(lp);

		btnConfig.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {		    	
				//levamos ata Preferences
				Intent intentConfiguracion = new Intent(Principal.this, PreferenceActivity.class);
				startActivity(intentConfiguracion);
				// Finishing here means settings changes only take effect through the new instance
				// PreferenceActivity starts.
				Principal.this.finish();

				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

	}

	// SENSOR
	@Override
	protected void onResume() { 	
		super.onResume();	

		// SENSOR
		if (sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) { 	
			Sensor sensor = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);    	
			sensorMgr.registerListener(this,
					sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} 
	}


	// SENSOR
	@Override
	protected void onPause() {
		sensorMgr.unregisterListener(this);	
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sp.release();
		spRight.release();
		spLeft.release();
		spFerrenha.release();
		super.onDestroy();
	}

	/**
	 * Runs the switch once per pointer with the event's single action. So every pointer goes
	 * through the same branch, and a MOVE can extend the trail for each finger.
	 */
	private void sonar(MotionEvent m, boolean riscaFlag) 
	{
		//animacions
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		Animation myFadeInAnimationRisc = AnimationUtils.loadAnimation(this, R.anim.fadein_riscado);

		int pointerCount;
		pointerCount = m.getPointerCount(); //contamos os dedos que temos na tx
		for(int i = 0; i < pointerCount; i++)
		{
			int x = (int) m.getX(i); //machacamos as nosas coordenadas
			int y = (int) m.getY(i);
			// The masked action ignores the pointer index, so POINTER_DOWN matches whichever
			// finger went down.
			int action = m.getActionMasked();

			switch(action ) { //aquí controlamos as accions que vexamos no layout

			case MotionEvent.ACTION_DOWN:
				secondFinger = false;

				if(!riscaFlag)	{ //resulta que non riscamos? soamos a pandereteta fetola

					boolean fireRight = false;
					if(style.equals("destro")){
						// For destro the right half plays the right drum. zurdo mirrors it.
						// Exactly half the width counts as the other side.
						if (x>(anchoScreen/2)) {
							fireRight = true;
						} else {
							fireRight = false;
						} 
					} else {
						if (x>(anchoScreen/2)) {
							fireRight = false;
						} else {
							fireRight = true;
						} 
					}
					if (fireRight) { //reproducir un ou outro
						// Strictly greater: after a hit at 1000 ms, the next one on that side
						// plays only after 1070 ms.
						if ((soundRightTime+delayBetweenSounds)<System.currentTimeMillis()) {
							spRight.play(soundsRight.get(countSoundsRight), leftVolume, rightVolume, priority,no_loop, normal_playback_rate);
							soundRightTime = System.currentTimeMillis();
							countSoundsRight ++;
							if (countSoundsRight>soundsRight.size()-1) countSoundsRight=0;
						}
					} else 
						if ((soundLeftTime+delayBetweenSounds)<System.currentTimeMillis()) {
							spLeft.play(soundsLeft.get(countSoundsLeft), leftVolume, rightVolume, priority,no_loop, normal_playback_rate);
							soundLeftTime = System.currentTimeMillis();
							countSoundsLeft ++;
							if (countSoundsLeft>soundsLeft.size()-1) countSoundsLeft=0;
						}
					// The down point is the origin for the 10 px move test that starts a scrape.
					xPosition=x;   //metemos en esas variables o punto onde  estivemos por agora para que cando se mova un poquito non se pirre 
					yPosition=y;

					//coller os parametros
					if (contadorImaxes>numeroMarcas-1) { // porque o array começa por cero
						contadorImaxes=0; //se pasou do rango mando o contador a cero e volto a empezar
					}
					ImageView imgFinal = todasImages.get(contadorImaxes); //coller a imaxe da lista                   
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgFinal.getLayoutParams(); //gardar os seus parametros (x,y e assi)                     
					// The margins centre the mark on the touch point. For example, a 100x100 image
					// at (500, 800) gets margins 450, 750.
					params.setMargins(x - (imgFinal.getWidth()/2) , y - (imgFinal.getHeight()/2), 0, 0);  //meterlle os parametros novos na x e y (empezo situando a imaxe centrada) 	                										                    		      	
					imgFinal.setLayoutParams(params); //amolla as coordenadas novas
					imgFinal.startAnimation(myFadeInAnimation); // ási comeza o efecto da animación de forma inmediata

					contadorImaxes++; // subo 1 o meu contador para que a seguinte iteración coja o seguinte elemento

					if (vibrateOn) { 								           	            	            
						vb.vibrate(vibratorTime);				            	            
					}         //PANDEIRETA	            
				}

				break;

			case MotionEvent.ACTION_MOVE: // POR AQUI RISCO POR AQUI - - 

				if(riscaFlag){

					// A scrape starts only after moving more than 10 px in x or y from the down
					// point. It needs riscado enabled, no second finger since the last DOWN, and
					// no scrape already playing.
					if(( x < xPosition - 10 || x > xPosition + 10 || y < yPosition - 10 || y > yPosition + 10 )&& !riscando && riscadoOn && !secondFinger)				            	
					{ 
						Log.d("Pandeireta Pro", "RISCADO");
						riscando= true;
						// Loop 50 repeats the sound 50 more times unless ACTION_UP stops it first.
						// The id is kept for that stop.
						idSoundRiscado = sp.play(soundRiscado, leftVolume, rightVolume, priority,50, normal_playback_rate);
						if (vibrateOn) {
							vb.vibrate(vibratorTimeRiscado);
						}
					}

					if (riscando){

						// The trail reuses the 20 images in a circle, so at most the last 20
						// points are marked.
						if (contadorEstela>lonxitudeEstela-1) { // porque o array empeza por cero       
							contadorEstela=0; //se fuxe do alcanze marco para empezar outra vez e volvo a empezar
						}

						ImageView imgRiscado = todasImagesRisc.get(contadorEstela); //meto nunha imxge a matriz desta imaxen

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgRiscado.getLayoutParams(); //gardar os seus parametros (x,y e assi)                    
						params.setMargins(x - (imgRiscado.getWidth()/2) , y - (imgRiscado.getHeight()/2), 0, 0);  //meterlle os parametros novos na x e y                                                    								                    		                  	
						imgRiscado.setLayoutParams(params); //amolla as coordenadas novas
						imgRiscado.startAnimation(myFadeInAnimationRisc); // ási comeza o efecto da animación de forma inmediata														

						contadorEstela++; // subo 1 o meu contador para que a seguinte iteración que cambie de punto 

						if (vibrateOn) { 								           	            	            
							vb.vibrate(vibratorTimeRiscado);				            	            
						}	// (RISCADO) 
					}
				}

				break;

			case MotionEvent.ACTION_UP:
				if ( riscando) { 
					// Only the stream from the last scrape start is stopped. secondFinger stays
					// set until the next ACTION_DOWN.
					sp.stop(idSoundRiscado);
				}	
				riscando = false; // ao levantar o dedo remato co riscado se aínda se estaba

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				secondFinger=true; //estou con dous dedos

				if(!riscaFlag)	{ //resulta que non riscamos? soamos a pandereteta fetola

					boolean fireRight = false;
					// Only the pointer that went down plays; the fingers already down played before.
					if (i == m.getActionIndex()) {
						if(style.equals("destro")){
							if (x>(anchoScreen/2)) {
								fireRight = true;
							} else {
								fireRight = false;
							} 
						} else {
							if (x>(anchoScreen/2)) {
								fireRight = false;
							} else {
								fireRight = true;
							} 
						}	

						if (fireRight) {//reproducir un ou outro
							if ((soundRightTime+delayBetweenSounds)<System.currentTimeMillis()) {
								spRight.play(soundsRight.get(countSoundsRight), leftVolume, rightVolume, priority,no_loop, normal_playback_rate);
								soundRightTime = System.currentTimeMillis();
								countSoundsRight ++;
								if (countSoundsRight>soundsRight.size()-1) countSoundsRight=0;
							}
						} else {
							if ((soundLeftTime+delayBetweenSounds)<System.currentTimeMillis()) {
								spLeft.play(soundsLeft.get(countSoundsLeft), leftVolume, rightVolume, priority,no_loop, normal_playback_rate);
								soundLeftTime = System.currentTimeMillis();
								countSoundsLeft ++;
								if (countSoundsLeft>soundsLeft.size()-1) countSoundsLeft=0;
							}	
						}

						//coller os parametros
						if (contadorImaxes>numeroMarcas-1) { // porque o array começa por cero
							contadorImaxes=0; //se pasou do rango mando o contador a cero e volto a empezar
						}
						ImageView imgFinal = todasImages.get(contadorImaxes); //coller a imaxe da lista                   
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgFinal.getLayoutParams(); //gardar os seus parametros (x,y e assi)                     
						params.setMargins(x - (imgFinal.getWidth()/2) , y - (imgFinal.getHeight()/2), 0, 0);  //meterlle os parametros novos na x e y (empezo situando a imaxe centrada) 	                										                    		      	
						imgFinal.setLayoutParams(params); //amolla as coordenadas novas
						imgFinal.startAnimation(myFadeInAnimation); // ási comeza o efecto da animación de forma inmediata

						contadorImaxes++; // subo 1 o meu contador para que a seguinte iteración coja o seguinte elemento

						if (vibrateOn) { 								           	            	            
							vb.vibrate(vibratorTime);				            	            
						}         //PANDEIRETA	            
					}
				}

				break;
			}
		} //fin do for
	} // fin do metodo

	// SENSOR
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// SENSOR
	@SuppressWarnings("unused")
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {    	

		// capturar o evento do sensor
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  // Ferrenhas

			float[] values = sensorEvent.values;      	

			if (ferrenhasOn){
				Log.d("sensor", "onSensorChanged: " + sensorEvent); 

				if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { // Ferrenhas 
					long curTime = System.currentTimeMillis();
					// se solo é necesario pillar a aceleración cada 100ms
					if ((curTime - lastUpdate) > 100) {
						long diffTime = (curTime - lastUpdate);
						lastUpdate = curTime;

						x = values[0];
						y = values[1];
						z = values[2];
						// The change in the summed axes is scaled per millisecond. For example, a
						// sum change of 12 over 120 ms gives 12 / 120 * 10000 = 1000. That does
						// not beat the default threshold of 1000, which must be strictly exceeded.
						float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

						if (speed > ferrenhasSensibility) { //FERRENHA
							spFerrenha.play(soundsFerrenha.get(countSoundsFerrenha), leftVolume, rightVolume, priority,no_loop, normal_playback_rate);
							countSoundsFerrenha ++;
							if (countSoundsFerrenha>soundsFerrenha.size()-1) countSoundsFerrenha=0;
						}
						// Updated only on sampled events, so the next change is measured from the
						// last sample.
						last_x = x;
						last_y = y;
						last_z = z;
					}

				}
			}

		}
	}

}
