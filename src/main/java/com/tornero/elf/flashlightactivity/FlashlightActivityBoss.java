/*
 * Runs the flashlight puzzle. Each resume parses the SVG scene and adds the background, the beam
 * view and the tagged foreground images, then plays a snore sound. The first touch hides the
 * flashlight click-me image and reveals the background. Drags move the beam, and move, up and
 * cancel events taken at most every 60 ms are counted when they fall near the lamp point. Enough
 * close events reveal the bright-light image and blacken the beam. Clicking a light image toggles
 * the light, and the first click stores the door as completed and schedules the success view.
 */
package com.tornero.elf.flashlightactivity;

import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornero.elf.MetricsActivity;
import com.tornero.elf.ScreenHelper;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.elf.narrator.NarratorBoss;
import com.tornero.elf.puzzleactivity.DayActivity;
import com.tornero.elf.svg.Image;

import java.util.HashMap;
import java.util.Map;

import net.selvalix.androidshared.R;

/**
 * this class bundles the stage logic for the flashlight puzzle.
 */
public class FlashlightActivityBoss implements View.OnTouchListener, View.OnClickListener {


	private FrameLayout rootView;
	private FlashlightView lightbeamView;
	private DayActivity activity;

	private ImageView flashlightClickMeImageView;
	private View bgWithLightImageView;
	private ImageView brightLightImageView;

	/**
	 * Stops touch handling once set. generateViews reads it before resetting it, so after a
	 * success the next resume skips adding the foreground images.
	 */
	private boolean isScreenCompleted;
	/**
	 * Set by the first success and, unlike isScreenCompleted, kept through resumes, so success
	 * runs once per screen.
	 */
	private boolean didSucceed;
	private Handler handler;
	private DoorsTable doorsTable;
	private Door door;
	/**
	 * Lamp centre in scene units. generateViews scales it to pixels, so a scale factor of 0.5
	 * gives (88, 353) and a threshold of 60.
	 */
	private static final PointF hoverPoint = new PointF(176,706);
	private static final float LAMP_THRESHOLD = 120;
	private Point hoverPointPx;
	/**
	 * Counts sampled events near the lamp. Nothing shown resets it, so it keeps its value across
	 * resumes.
	 */
	private int eventsCloseToLampCounter;
	private boolean isLightOn;
	/**
	 * Time of the last sampled event, used to thin out touch events.
	 */
	private long lastCountedEvent;
	private int lampThreshold;
	private Door.Id doorId;
	private String sceneRootDir;
	
	private ScreenHelper screenHelper;
	private NarratorBoss narratorBoss;
	private StageButtonsBoss topButtonBoss;

	private MediaPlayer soundEffectInitial;
	private MediaPlayer soundEffectNonInitial;

	private ImageView backgroundImage;

	public FlashlightActivityBoss(DayActivity activity) {
		this.activity = activity;
		doorId = activity.getDoorId();
		sceneRootDir = doorId.getSceneRootDir();

		doorsTable = new DoorsTable(activity.getApplicationContext());
		Map<Door.Id, Door> doors = doorsTable.getDoors();
		door = doors.get(doorId);
		
		screenHelper = new ScreenHelper(activity, sceneRootDir);
		rootView = screenHelper.getRootView();
		topButtonBoss = new StageButtonsBoss(activity);
		NarratorBoss.StoryPage page = NarratorBoss.StoryPage.fromDoorId(doorId);
		narratorBoss = new NarratorBoss(activity, screenHelper.getRootView(),page, doorId);
		topButtonBoss.addButtons(narratorBoss,true);
		
		this.handler = new Handler();
	}

	private void generateViews(FrameLayout rootView) {
		float scaleFactor = screenHelper.getScaleFactor();
		FlashlightParser flashlightParser = new FlashlightParser(activity.getApplicationContext(), scaleFactor, activity.getDoorId().getSvgFileName());
		
		for (Image bgImage: flashlightParser.getBackgroundImages())
		{
			// Every background image is added hidden, but the field keeps only the last one. That
			// is the image revealed on the first touch.
			backgroundImage = screenHelper.addImageView(bgImage);
			backgroundImage.setVisibility(View.INVISIBLE);
		}
		
		generateFlashLightView(rootView, flashlightParser);	
		if (!isScreenCompleted)
		{
			for (Image fgImage: flashlightParser.getForegroundImages())
			{
				if ("flashlight".equals(fgImage.tag) )
				{
					flashlightClickMeImageView = screenHelper.addImageView(fgImage);
				}
			
				else if ("bgWithLight".equals(fgImage.tag) )
				{
					bgWithLightImageView = screenHelper.addImageView(fgImage);
					bgWithLightImageView.setOnClickListener(this);					
					bgWithLightImageView.setVisibility(View.INVISIBLE);
				}
				else if ("brightlight".equals(fgImage.tag) )
				{
					brightLightImageView = screenHelper.addImageView(fgImage);
					brightLightImageView.setOnClickListener(this);
					brightLightImageView.setVisibility(View.INVISIBLE);
				}
			
			}
		}
		
		
		// The root receives all touches and drives the beam through onTouch.
		rootView.setOnTouchListener(this);
		rootView.requestLayout();
		
		// Starts the beam at the centre of the stage, whose size screenHelper.onResume has set
		// even before the first layout.
		lightbeamView.drawEventOnParentView(rootView.getLayoutParams().width / 2,
				rootView.getLayoutParams().height / 2);
		
		screenHelper.fadeInStage();
		
		System.gc();

		// Lamp position and threshold are converted to screen pixels so distances can be compared
		// with raw MotionEvent coordinates.
		int x = Math.round(hoverPoint.x*scaleFactor);
		int y = Math.round(hoverPoint.y*scaleFactor);
		// save lamp coord for touch event processing
		hoverPointPx = new Point(x,y);
		// a threshold to calc distance between a touch event and [the center of] the lamp, in pixel
		lampThreshold  = Math.round(LAMP_THRESHOLD*scaleFactor);
		lastCountedEvent = System.currentTimeMillis();

		isLightOn =false;

		isScreenCompleted = false;

		// Uses the initial player, so the snore can keep playing while the light-switch sound runs
		// on the other player.
		playSoundAlternative(R.raw.snore);
	}

	public void generateFlashLightView(FrameLayout rootView,
			FlashlightParser flashlightParser) {
		// Every flashlight image is added to the root, but lightbeamView refers only to the last
		// one.
		for (Image image : flashlightParser.getFlashlightImages()) {
			lightbeamView = new FlashlightView(
					activity.getApplicationContext(), image, sceneRootDir, screenHelper.getBitmapLoader(), screenHelper.getScaleFactor());
			lightbeamView.addToRoot(rootView);
		}
	}

	public void startFadingOut() {

		screenHelper.fadeOutStage(new Runnable() {
			
			@Override
			public void run() {
				// The beam is null when no flashlight image was parsed or no resume has built the
				// stage.
				if (lightbeamView != null) {
					lightbeamView.freeBitmaps();
				}
				DoorsActivity.launch(activity);
			}
		});
	}

	public void onResume() {

		System.gc();
		// Must run before generateViews, which reads the stage size from the root's layout params.
		screenHelper.onResume();
		narratorBoss.show();
		generateViews(rootView);
		MetricsActivity.logEventWithOneParam("ScratchingActivityResumed", "doorId", door.getId().name());
	}
	
	public void scheduleSuccessDialog(long delayMillis)
	{
		// The Handler was created on the thread that built this boss, so the success view is shown
		// on that thread after the delay.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showSuccessDialog();
			}
		}, delayMillis);
	}

	
	protected void showSuccessDialog() {
		narratorBoss.showSuccessView(doorId,topButtonBoss);
		topButtonBoss.showSuccessButton(doorId);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		// first: hide the flashlight click-me imageview
		if (flashlightClickMeImageView.getVisibility() == View.VISIBLE)
		{
			hideFlashLightAndStartRest();
			
		}		
		// After success, touches are left unhandled so they pass on to other views.
		if (!isScreenCompleted) {
			// A down event only places the beam. Only move, up and cancel events count toward the
			// lamp.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				handled = true;
				lightbeamView.onTouchDown(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				handled = true;
				lightbeamView.drawEventOnParentView(event.getX(), event.getY());
				maybeAddToCloseToLampTouchEventsCount(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				handled = true;
				lightbeamView.drawEventOnParentView(event.getX(), event.getY());
				maybeAddToCloseToLampTouchEventsCount(event.getX(), event.getY());
			}
		}
		return handled;
	}

	private void maybeAddToCloseToLampTouchEventsCount(float x, float y) {
		long now = System.currentTimeMillis();
		long diff = (now-lastCountedEvent);
		// Events within 60 ms of the last sampled one are ignored, so the counter rises at most
		// once per 60 ms. At scale 1, an offset of (30, 40) is 50 px away, which is under the
		// threshold of 120.
		if (diff > 60){
			float xdiff = this.hoverPointPx.x-x;
			float ydiff = this.hoverPointPx.y-y;
			float dst = PointF.length(xdiff, ydiff);
			if (dst < lampThreshold){
				incCloseToLampCounterAndMaybeShowLightSwitch();
			}
			lastCountedEvent = now;
		}
	}

	private void incCloseToLampCounterAndMaybeShowLightSwitch() {
		// Post-increment compares the old value, so the bright light first appears on the tenth
		// close event and is shown again on every later one.
		if (eventsCloseToLampCounter++ > 8)
		{
			brightLightImageView.setVisibility(View.VISIBLE);
			lightbeamView.makeBlack();
			
		}
	}

	private void hideFlashLightAndStartRest() {
		ImageView flView = flashlightClickMeImageView;

		// Centre of the click-me image in parent coordinates, where the beam jumps when the scene
		// is revealed.
		int x = flView.getLeft()+flView.getWidth()/2;
		int y = flView.getTop()+flView.getHeight()/2;
		lightbeamView.drawEventOnParentView(x,y);
		backgroundImage.setVisibility(View.VISIBLE);
		flView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View arg0) {
		// Both light images share this handler, so clicking either one toggles the light.
		playSound(R.raw.lightswitch);
		switchOnLight();
	}
	
	private void switchOnLight()
	{
		if (!isLightOn)
		{
			bgWithLightImageView.setVisibility(View.VISIBLE);
			brightLightImageView.setVisibility(View.INVISIBLE);
			isLightOn = true;
			Map<String, String> params = new HashMap<String,String>();
			params.put("doorId", door.getId().name());
			MetricsActivity.logEventWithParams("lightSwitchedOn",params);
		}
		else
		{
			bgWithLightImageView.setVisibility(View.INVISIBLE);
			brightLightImageView.setVisibility(View.VISIBLE);
			isLightOn = false;
			Map<String, String> params = new HashMap<String,String>();
			params.put("doorId", door.getId().name());
			MetricsActivity.logEventWithParams("lightSwitchedOffAgain",params);
		}
		// Called on every toggle, but its effect runs only once, on the first.
		onSuccess();
		
	}
	
	private void onSuccess()
	{
		if (!didSucceed)
		{
			isScreenCompleted = true;
			didSucceed = true;
			// Saving the completed state through DoorsTable makes it last beyond this screen.
			door.setState(Door.State.COMPLETED);
			doorsTable.update(door);

			// The success view appears 4000 ms after the first switch click.
			long duration = 4000;
			scheduleSuccessDialog(duration);
			
			Map<String, String> params = new HashMap<String,String>();
			params.put("doorId", door.getId().name());
			MetricsActivity.logEventWithParams("onLightSwitchFound",params);
		}
	}
	

	public void playSoundAlternative(int resId) {
		// The previous player is stopped and released before a new one is made. Exceptions from
		// stop or release are printed and ignored.
		if (soundEffectInitial != null) {
			try {
				soundEffectInitial.stop();
				soundEffectInitial.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		soundEffectInitial = MediaPlayer.create(activity, resId);
		// MediaPlayer.create returns null when the resource cannot be played. Then only an error
		// is logged and no sound plays.
		if (soundEffectInitial != null) {
			soundEffectInitial.start();
		} else
			Log.e("elf advent(ure)", "could not create media player.");
	}

	public void playSound(int resId) {
		if (soundEffectNonInitial != null) {
			try {
				soundEffectNonInitial.stop();
				soundEffectNonInitial.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		soundEffectNonInitial = MediaPlayer.create(activity, resId);
		if (soundEffectNonInitial != null) {
			soundEffectNonInitial.start();
		} else
			Log.e("elf advent(ure)", "could not create media player.");
	}

	/**
	 * Called from onPause. Both players are released, but the fields keep their references.
	 */
	public void releaseMediaPlayers() {
		if (soundEffectNonInitial != null) {
			soundEffectNonInitial.release();
		}
		if (soundEffectInitial != null) {
			soundEffectInitial.release();
		}
	}

	

}
