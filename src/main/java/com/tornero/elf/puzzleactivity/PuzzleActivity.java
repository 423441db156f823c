/*
 * Runs one door's puzzle scene. On resume it parses the door's SVG into background, completion and
 * per-piece image views, then lets the user drag pieces. A drop close enough to the piece's target
 * counts as placed, and once every piece is placed the completion views switch, animations and
 * sounds play, the door is stored as COMPLETED and a success view is scheduled. Some doors replace
 * or extend dragging with phone, list or snow-cave helpers, which call back into this activity.
 * One Handler carries every delayed step and fade, and onPause and startFadingOut clear it.
 */
package com.tornero.elf.puzzleactivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornero.common.Rumble;
import com.tornero.elf.ElfGlobalFlags;
import com.tornero.elf.MetricsActivity;
import com.tornero.elf.ScreenHelper;
import com.tornero.elf.Settings;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.elf.menuactivity.MenuActivity;
import com.tornero.elf.narrator.NarratorBoss;
import com.tornero.elf.scratchingactivity.ScratchingActivity;
import com.tornero.elf.scratchingactivity.ViewAndAnimation;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.PuzzlePiece;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.selvalix.androidshared.R;

/**
 * Implements the helper listener interfaces so PhoneBoss, ListBoss and CaveSnowBoss, which all
 * receive this activity, can report success back.
 */
public class PuzzleActivity extends DayActivity implements
		View.OnTouchListener, PhoneBoss.OnPhoneSuccessListener, ListBoss.OnListSuccessListener, CaveSnowBoss.OnCaveFreigelegtListener {

	/**
	 * Passed to NarratorBoss.showSuccessView only for the rate-screen cases in showSuccessDialog;
	 * the field afterSuccessReceiver holds the single implementation.
	 */
	public interface AfterSuccessReceiver {
		public void afterSuccessThingHidden();
	}

    // constants -------------------------------------------------------
    /**
     * in Stagecoords, not canvas coordinates.
     */
    private final static int PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS = 100;
    /**
     * Milliseconds between path views in showPathSteps: the nth completion view appears at n times
     * this, so the third shows after 1500 ms.
     */
    private static final int DELAY_BETWEEN_PATH_STEPS = 500; 

	// fields ----------------------------------------------------------

    private float puzzleIsAtRightToPlaceThreshhold;
	/**
	 * Touch coordinates are made relative to this root, and the explosion flash and the black
	 * fade-out are drawn as its foreground.
	 */
	private FrameLayout rootView;
    private Door.Id doorId;
    private ScreenHelper screenHelper;
	private StageButtonsBoss topButtonBoss;
	private NarratorBoss narratorBoss;
	/**
	 * Keyed by piece name, as in the lookups "cookies" and "bucket" plus a number; the DOOR8
	 * branch of generateViews never assigns it.
	 */
	private Map<String, PuzzlePiece> pieces;
	private List<ImageView> imageViewsToShowWhenPuzzleIsCompleted;
	private List<ImageView> imageViewsToHideWhenPuzzleIsCompleted;
	/**
	 * Keyed by tag, for example "fuse", "propeller" and "elf"; refreshed from screenHelper in
	 * generateViews after all views exist.
	 */
	private Map<String, ViewAndAnimation> animations;
	private List<Image> showOnCompletionImages;
	/**
	 * The completion view tagged "exploded": hidden by doSpecialStuffForDay15 and shown by
	 * onExplodeDoorCharge.
	 */
	private ImageView d15_exploded;
	/**
	 * Shared by the white explosion flash and the black fade-out; each of them replaces it with a
	 * new ColorDrawable when it starts.
	 */
	private Drawable foregroundDrawable;
	private List<ImageView> backgroundImageViews;
	/**
	 * All delayed work (fades, dialogs, animation starts) is posted here, so
	 * removeCallbacksAndMessages(null) in onPause and startFadingOut also drops pending success
	 * dialogs.
	 */
	private Handler handler;
	private Runnable fadeOutImageRunnable;
	/**
	 * Start time and length of the black fade-out; animatedFadeOut reads both on every tick.
	 */
	private long fadeOutStarted;
	private long fadeOutDuration;
    /**
     * Completion sound chosen in playSounds; released in onPause.
     */
    private MediaPlayer mpRing;
    /**
     * Ambient sound started on resume; playSounds stops it when the puzzle completes.
     */
    private MediaPlayer mpInitialSound;
	/**
	 * One reusable player for effects: every new effect releases the previous one first, so only
	 * one effect plays at a time.
	 */
	private MediaPlayer soundEffectNonInitial;
	/**
	 * Reset in onResume and incremented per placed DOOR20 piece; showWaterForBucket builds the
	 * piece name from it.
	 */
	private int bucketsUsed;
	private DoorsTable doorsTable;
	private Door door;
	private CaveSnowBoss caveSnowBoss;
	/**
	 * Timestamp that animatedFadeBackIn measures the fade of the white flash from.
	 */
	private long explosionFadeStarted;
	private Runnable explosionBlendRunnable;
	private ListBoss listBoss;
	/**
	 * Set from the completion image tagged "pressTnt" or "doorKnock"; if both exist, the later one
	 * in the layer list wins.
	 */
	private ImageView triggerView;
	/**
	 * Pressed-switch image swapped in when triggerView is tapped in showRocketsInDoor and hidden
	 * again at the explosion.
	 */
	private ImageView triggerDown;
    private PhoneBoss phoneBoss;
    private Rumble rumble;

    // lifecycle -------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the scene is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The door id selects the SVG file, scene directory, story page, sounds and every per-door
        // branch below.
        this.doorId = getDoorId();
        
        doorsTable = new DoorsTable(getApplicationContext());
        Map<Door.Id, Door> doors = doorsTable.getDoors();
        
        // Looked up once here; setCompletedStateAndStoreIt later changes and writes back this same
        // object.
        door = doors.get(doorId);
        
        // ScreenHelper supplies the root view, scale factor, image views and animated views for
        // the door's scene directory.
        screenHelper = new ScreenHelper(this, doorId.getSceneRootDir());
        topButtonBoss = new StageButtonsBoss(this);
        NarratorBoss.StoryPage storyPage = NarratorBoss.StoryPage.fromDoorId(doorId);

        // The root must be fetched before NarratorBoss is built, since the narrator receives it.
        rootView = screenHelper.getRootView();
        narratorBoss = new NarratorBoss(this, rootView, storyPage, doorId);
        boolean showBackButton = true;
        topButtonBoss.addButtons(narratorBoss, showBackButton);
        rumble = new Rumble(getApplicationContext());
        
        // create handler to queue up delayed stuff
        handler = new Handler();
    }

    /**
     * The parser scales every layer by scaleFactor. The completion layers must be created first
     * because the DOOR8 branch searches showOnCompletionImages for the tag "phonetext"; if none
     * matches, null is passed, and if several match the last one is used.
     */
    private void generateViews(float scaleFactor) {
        PuzzleSvgFileParser layersParser = new PuzzleSvgFileParser(getApplicationContext(), scaleFactor, getDoorId().getSvgFileName());
        createImageViewsUnrelatedToSinglePieces(layersParser);
        if(doorId == Door.Id.DOOR8){
            String santaText = narratorBoss.getSantaPhoneText();
            phoneBoss = new PhoneBoss(screenHelper, this, santaText);
            Image imageUsedToPlaceTextView = null;
            for (Image image : showOnCompletionImages) {
                if("phonetext".equals(image.tag)){ imageUsedToPlaceTextView = image; }
            }
            phoneBoss.createPhoneStuff(layersParser, imageUsedToPlaceTextView);
        } else {
            // pieces must be assigned before createPuzzleStuff, which iterates it.
            pieces = layersParser.getPieces();
            createPuzzleStuff();
        }
        
        // DOOR7 keeps its draggable pieces and adds list buttons that share the background views
        // and the pieces map.
        if(doorId == Door.Id.DOOR7){
        	listBoss = new ListBoss(screenHelper, this, backgroundImageViews, pieces, this);
        	listBoss.createButtons(layersParser);
        }
        
        // Fetched after all views were added so the map covers every animated view of the scene.
        animations = screenHelper.getAnimatedViews();
        // For these doors each animated view stays hidden until a drop reveals the one whose tag
        // matches the piece in onTraeneClicked.
        if(doorId == Door.Id.DOOR16 || doorId == Door.Id.DOOR22){
        	for (ViewAndAnimation anim : animations.values()) {
        		anim.getImageView().setVisibility(View.INVISIBLE);
			}
        }
        screenHelper.fadeInStage();
        System.gc();
    }

    /**
     * This will create views for:
     * a) all puzzlepieces (which can be dragged on screen)
     * b) views that are shown or hidden when any puzzlepieces were placed
     * 
     * Views placed by PuzzlePiece-placement are ordered as the underlying paths appear in the svg.
     */
    public void createPuzzleStuff(){
        // Filled by createPuzzlePieces, then sorted and turned into views by
        // createPreAndPostPlacementImageViews, so the calls must run in this order.
        List<Image> imagesToShowWhenPieceWasPlaced = new ArrayList<Image>();
        List<Image> imagesToHideWhenPieceWasPlaced = new ArrayList<Image>();
        createPuzzlePieces(imagesToShowWhenPieceWasPlaced, imagesToHideWhenPieceWasPlaced);
        createPreAndPostPlacementImageViews(imagesToShowWhenPieceWasPlaced, imagesToHideWhenPieceWasPlaced);
    }
    
    /**
     * Creates the views in layer order: backgrounds, then show-on-completion images, then
     * hide-on-completion images.
     */
    public void createImageViewsUnrelatedToSinglePieces(PuzzleSvgFileParser layersParser){
        List<Image> backgrounds = layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.BACKGROUND);
        this.showOnCompletionImages = layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.SHOW_ON_COMPLETION);
        List<Image> hideOnCompletionImages = layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.HIDE_ON_COMPLETION);
        imageViewsToShowWhenPuzzleIsCompleted = new ArrayList<ImageView>();
        imageViewsToHideWhenPuzzleIsCompleted = new ArrayList<ImageView>();
        backgroundImageViews = new ArrayList<ImageView>();
        for (Image image : backgrounds) {
            ImageView backgroundImageView = screenHelper.addImageView(image);
			backgroundImageViews.add(backgroundImageView);
			// Explosive backgrounds stay hidden until showRocketsInDoor reveals them.
			if("bgExplosive".equals(image.tag)){
	            backgroundImageView.setVisibility(View.INVISIBLE);
            }
        }
        for (Image image : showOnCompletionImages) {
            ImageView completionImage = screenHelper.addImageView(image);
            // Every completion image starts invisible; the tag checks below only keep references
            // to particular ones.
            completionImage.setVisibility(View.INVISIBLE);
			if("exploded".equals(image.tag)){
				d15_exploded = completionImage;
				d15_exploded.setVisibility(View.INVISIBLE);
            } else if("pressTnt".equals(image.tag)) {
				triggerView = completionImage;
			} else if("triggerDown".equals(image.tag)) {
				triggerDown = completionImage;
				triggerDown.setVisibility(View.INVISIBLE);
			} else if("doorKnock".equals(image.tag)) {
                triggerView = completionImage;
                triggerView.setVisibility(View.INVISIBLE);
            }
            imageViewsToShowWhenPuzzleIsCompleted.add(completionImage);
        }
        for (Image image : hideOnCompletionImages) {
            ImageView hideOncompletionImage = screenHelper.addImageView(image);
            // Views to hide on completion start visible; onPuzzleFinished hides them all.
            hideOncompletionImage.setVisibility(View.VISIBLE);
            imageViewsToHideWhenPuzzleIsCompleted.add(hideOncompletionImage);
        }
    }

    /**
     * Creates ImageViews for PuzzlePieces and:
     * <ul>
     * <li>sets touch listeners on image views for draggable piece</li>
     * <li>collects all post placement images into lists based on if they hide or show on placement.</li>
     * </ul>
     */
    public void createPuzzlePieces(List<Image> imagesToShowWhenPieceWasPlaced,
            List<Image> imagesToHideWhenPieceWasPlaced) {
        // Each piece view gets this activity as touch listener and the piece as its tag, which is
        // how onTouch and onPuzzleDropped find the piece behind a view.
        for (PuzzlePiece puzzlePiece : pieces.values()) {
            ImageView pieceView = screenHelper.addImageView(puzzlePiece.asImage());
            pieceView.setOnTouchListener(this);
            pieceView.setTag(puzzlePiece);
            puzzlePiece.setImageViewForPuzzlePiece(pieceView);
            doScreenSpecificStuffForInitialization(pieceView, puzzlePiece);
            Image imageToShowWhenPieceWasPlaced = puzzlePiece.getImageToShowWhenPieceWasPlaced();
            if(imageToShowWhenPieceWasPlaced != null){
                imagesToShowWhenPieceWasPlaced.add(imageToShowWhenPieceWasPlaced);
                // Temporary back-reference from image to piece so that, after sorting, each image
                // can hand its view to its piece; cleared again once the view is attached.
                imageToShowWhenPieceWasPlaced.puzzlePiece = puzzlePiece;
            }
            Image imageToHideWhenPieceWasPlaced = puzzlePiece.getImageToHideWhenPieceWasPlaced();
            if(imageToHideWhenPieceWasPlaced != null){
                imagesToHideWhenPieceWasPlaced.add(imageToHideWhenPieceWasPlaced);
                imageToHideWhenPieceWasPlaced.puzzlePiece = puzzlePiece;
            }
        }
    }

    /**
     * Creates the ImageViews that are hidden or shown once a puzzle piece is placed
     * and hands them to their puzzle pieces.
     * Views to show on placement start invisible.
     */
    public void createPreAndPostPlacementImageViews(List<Image> imagesToShowWhenPieceWasPlaced,
            List<Image> imagesToHideWhenPieceWasPlaced) {
        // Sorting uses Image's natural ordering and decides the order in which the views are
        // added.
        Collections.sort(imagesToShowWhenPieceWasPlaced);
        Collections.sort(imagesToHideWhenPieceWasPlaced);
        // Views hidden on placement are added before views shown on placement.
        for (Image image : imagesToHideWhenPieceWasPlaced) {
            ImageView imageViewForReplaced = screenHelper.addImageView(image);
            image.puzzlePiece.setImageViewToHideWhenPieceWasPlaced(imageViewForReplaced);
            image.puzzlePiece = null;
        }
        for (Image image : imagesToShowWhenPieceWasPlaced) {
            ImageView imageViewForPlaced = screenHelper.addImageView(image);
            // Views shown on placement start invisible until onPieceSuccessfullyDropped reveals
            // them.
            imageViewForPlaced.setVisibility(View.INVISIBLE);
            image.puzzlePiece.setImageViewToShowWhenPieceWasPlaced(imageViewForPlaced);
            image.puzzlePiece = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenHelper.onResume();
        // screenHelper.onResume runs before the scale factor is read. With the 100 stage-pixel
        // threshold and a scale factor of 0.5, a drop must land within 50 pixels of the target.
        puzzleIsAtRightToPlaceThreshhold = PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS * screenHelper.getScaleFactor();
    	if(doorId == Door.Id.DOOR11){
    		// A new CaveSnowBoss is built on each resume for DOOR11, the only door that uses it.
    		caveSnowBoss = new CaveSnowBoss(screenHelper, this);
    	}
    	narratorBoss.show();
    	generateViews(screenHelper.getScaleFactor());
        screenHelper.fadeInStage();
        // Restarts the DOOR20 bucket count along with the freshly generated views.
        bucketsUsed = 0;
        // These doors show a toast with the audio string resource when the scene opens.
        if(doorId == Door.Id.DOOR11
                || doorId == Door.Id.DOOR12 
                || doorId == Door.Id.DOOR13 
                || doorId == Door.Id.DOOR20
                || doorId == Door.Id.DOOR22
                || doorId == Door.Id.DOOR21
                || doorId == Door.Id.DOOR14
                || doorId == Door.Id.DOOR15
                ){
        	Toast.makeText(this, R.string.toast_audio, Toast.LENGTH_LONG).show();
        }
        startInitialSound();
    }
    
    
    private void startInitialSound() {
        // 0 means no ambient sound; playInitialSound ignores ids that are not positive, so doors
        // not listed stay silent.
        int soundId = 0;
        switch (doorId) {
            case DOOR11:
                soundId = R.raw.outsidewind;
                break;
            case DOOR12:
                soundId = R.raw.snore;
                break;
            case DOOR13:
                soundId = R.raw.snore_and_tick;
                break;
            case DOOR14:
                soundId = R.raw.snore;
                break;
            case DOOR15:
                soundId = R.raw.outside_and_snore;
                break;
            case DOOR16:
                soundId = R.raw.wind_und_heul;
                break;
            case DOOR17:
                soundId = R.raw.outsidewind;
                break;
            case DOOR20:
                soundId = R.raw.outsidewind;
                break;
            case DOOR22:
                soundId = R.raw.flyby;
                break;
            default:
                break;
        }
        playInitialSound(soundId);
    }
        
    private void playInitialSound(int soundId) {
        if(soundId > 0){
            // The previous player is released before a new one replaces it.
            if(mpInitialSound != null){
                mpInitialSound.release();
            }
            mpInitialSound = MediaPlayer.create(this, soundId);
            // MediaPlayer.create returns null when it cannot create the player, so start only runs
            // on success.
            if(mpInitialSound != null){
                mpInitialSound.start();
            }
        }
    }
    
    @Override
    protected void onStop() {
        // Bitmaps are freed before the superclass stops the activity.
        screenHelper.freeAllBitmaps();
        super.onStop();
    }
    
    // specific code ---------------------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The root's position on screen turns raw screen coordinates into margins relative to the
        // root.
        int[] loc = new int[2];
        rootView.getLocationOnScreen(loc);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Brings the grabbed piece above the other views while it is dragged.
                v.bringToFront();
                break;
            case MotionEvent.ACTION_UP:
                onPuzzleDropped(v, event, loc);
                break;
            case MotionEvent.ACTION_MOVE:
                // Centres the view under the finger: raw x 400, root at x 40 and width 100 give
                // left 400 - 40 - 50 = 310.
                int left = (int) event.getRawX() - loc[0] - v.getWidth() / 2;
                int top = (int) event.getRawY() - loc[1] - v.getHeight() / 2;
                setViewPosition(v, left, top);
                break;
        }
        // Returning true consumes the touch so later MOVE and UP events reach this view.
        return true;
    }

    private void onPuzzleDropped(View v, MotionEvent event, int[] loc) {
        boolean simulate = false;
    	PuzzlePiece puzzlePiece = (PuzzlePiece) v.getTag();
    	
        // Same top-left calculation as the move step, so the drop is judged where the piece was
        // last drawn.
        int left = (int) event.getRawX() - loc[0] - v.getWidth() / 2;
        int top = (int) event.getRawY() - loc[1] - v.getHeight() / 2;
        // Straight-line distance between the dropped top-left and the target; an offset of (30,
        // 40) gives 50 pixels.
        float distanceInPxToCorrectPosition = PointF.length(puzzlePiece.to.position.x - left, puzzlePiece.to.position.y - top);
        // DOOR11 never places pieces here: each drop only checks the snow pieces, and completion
        // arrives through onCaveFreigelegt.
        if(doorId == Door.Id.DOOR11){
        	caveSnowBoss.checkIfSnowPiecesAllMovedAndFarEnough(pieces);
        } else {
        	// For DOOR16 and DOOR22 any drop counts as a placement, regardless of distance.
        	if(doorId == Door.Id.DOOR16 || doorId == Door.Id.DOOR22) { simulate = true; };
        	if(simulate || distanceInPxToCorrectPosition < puzzleIsAtRightToPlaceThreshhold){
	        	onPieceSuccessfullyDropped(v, puzzlePiece);
	            if(areAllPuzzlePiecesCorrectlyPlaced()){
	            	// DOOR10 reveals the path step by step and finishes after a fixed delay;
	            	// DOOR15 waits for the trigger tap instead of finishing now.
	            	if(doorId == Door.Id.DOOR10){
	            		showPathSteps();
	            		scheduleFinalMessageForpath();
	            	} else	if(doorId == Door.Id.DOOR15) {
	            		showRocketsInDoor();
	            	} else {
	            		onPuzzleFinished();
	            	}
	            }
	        }
        }
    }
    
    private void showRocketsInDoor() {
		String tag;
    	// Each background view's tag is compared with "bgExplosive"; for each match the trigger is
    	// shown and armed.
    	for (ImageView imageView : backgroundImageViews) {
    		tag = (String) imageView.getTag();
    		if("bgExplosive".equals(tag)){
    			imageView.setVisibility(View.VISIBLE);
    			triggerView.setVisibility(View.VISIBLE);
    			triggerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the trigger GONE stops it from receiving a second tap.
						triggerView.setVisibility(View.GONE);
						triggerDown.setVisibility(View.VISIBLE);
						onFuseStarted();
					}
				});
            }
		}
	}

	protected void onFuseStarted() {
		playSound(R.raw.tntswitch);
		// The fuse animation's completion runnable sets off the explosion, so the scene depends on
		// an animation tagged "fuse".
		ViewAndAnimation fuseAnimation = animations.get("fuse");
		fuseAnimation.getImageView().setVisibility(View.VISIBLE);
		fuseAnimation.playAndRecycle(new Runnable() {
			@Override
			public void run() {
				onExplodeDoorCharge();	
			}
		});
	}
	
	public void playSound(int soundFile) {
		// Releases the previous effect before creating the next; a null from MediaPlayer.create
		// just skips playback.
		if(soundEffectNonInitial != null){
		    soundEffectNonInitial.release();
		}
		soundEffectNonInitial = MediaPlayer.create(this, soundFile);
		if(soundEffectNonInitial != null){
		    soundEffectNonInitial.start();
		}
	}

	protected void onExplodeDoorCharge() {
		triggerDown.setVisibility(View.GONE);
		ViewAndAnimation fuseAnimation = animations.get("fuse");
		fuseAnimation.getImageView().setVisibility(View.GONE);
		
		// Covers the root with fully opaque white that animatedFadeBackIn fades out over 10
		// seconds.
		foregroundDrawable = new ColorDrawable(Color.WHITE);
		rootView.setForeground(foregroundDrawable);
		explosionFadeStarted = System.currentTimeMillis();
		foregroundDrawable.setAlpha(255);
		explosionBlendRunnable = new Runnable() {
			@Override
			public void run() {
				animatedFadeBackIn();
			}
		};
		// Called directly once so the first frame is drawn now; later ticks come through
		// explosionBlendRunnable.
		animatedFadeBackIn();
		if(soundEffectNonInitial != null){
		    soundEffectNonInitial.release();
		}
		soundEffectNonInitial = MediaPlayer.create(this, R.raw.boom);
		if(soundEffectNonInitial != null){
		    soundEffectNonInitial.start();
		}
		
		// Shown under the white overlay, so it appears as the flash fades.
		d15_exploded.setVisibility(View.VISIBLE);
    }

	protected void animatedFadeBackIn() {
		long sinceExplosion = System.currentTimeMillis() - explosionFadeStarted;
		long fadeBackInDuration = 10000; 
		if(sinceExplosion < fadeBackInDuration){
			// Fraction of the 10-second fade that has passed: after 2500 ms it is 0.25, giving
			// alpha (int)(255 * 0.75) = 191.
			float percentageAlpha = ((float)sinceExplosion) / ((float)fadeBackInDuration);
			if(percentageAlpha < 0){ percentageAlpha = 0; };
			if(percentageAlpha > 1){ percentageAlpha = 1; };
			int alpha = (int) (255 * (1.0f - percentageAlpha));
			foregroundDrawable.setAlpha(alpha);				
			rootView.setForeground(foregroundDrawable);
			rootView.invalidate();
			// Ticks about every 100 ms until the duration has passed.
			handler.postDelayed(explosionBlendRunnable, 100);
		} else {
			// End of the flash: the overlay is removed and the door is stored as completed here,
			// because onPuzzleFinished skips that step for DOOR15.
			handler.removeCallbacks(explosionBlendRunnable);
			rootView.setForeground(null);
			setCompletedStateAndStoreIt();
			if(soundEffectNonInitial != null){
				soundEffectNonInitial.release();
			}
			soundEffectNonInitial = MediaPlayer.create(this, R.raw.sadtrombone_then_snore);
			if(soundEffectNonInitial != null){
				soundEffectNonInitial.start();
			}
			long delayForDialog = 8000;
			// The success view follows 8 seconds after the closing sound starts.
			scheduleSuccessDialog(delayForDialog); 
		}
	}

	public void onPieceSuccessfullyDropped(View v, final PuzzlePiece puzzlePiece) {
        rumble.cannonFire();
    	
		// A piece with a show-on-placement view is removed and replaced by that view; a piece
		// without one is snapped to its target and loses its touch listener.
		if(puzzlePiece.getImageViewToShowWhenPieceWasPlaced() != null){
    		// DOOR20 does not show the piece's own view here; showWaterForBucket chooses which
    		// view appears.
    		if(doorId != Door.Id.DOOR20){
    			puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.VISIBLE);
    		}
    		// For these doors the placed view is hidden at once and shown 5 seconds later, while
    		// the drop animation runs.
    		if(doorId == Door.Id.DOOR16 || doorId == Door.Id.DOOR22){
    	        puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.INVISIBLE);
    	        handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.VISIBLE);
					}
				}, 5000);
    		}
        	v.setVisibility(View.GONE);
	        // Clearing the tag and removing the view means the dragged view cannot be touched
	        // again.
	        v.setTag(null);
	        ViewGroup parent = (ViewGroup) v.getParent();
	        if(parent != null){
	        	parent.removeView(v);
	        }
	      }else {
				setViewPosition(v, puzzlePiece.to.position.x, puzzlePiece.to.position.y);
	        	v.setOnTouchListener(null);
		}
        
        if(puzzlePiece.getImageViewToHideWhenPieceWasPlaced() != null){
        	puzzlePiece.getImageViewToHideWhenPieceWasPlaced().setVisibility(View.GONE);
        }
        if(doorId == Door.Id.DOOR16 || doorId == Door.Id.DOOR22){
        	onTraeneClicked(puzzlePiece);
        }
        // The flag that areAllPuzzlePiecesCorrectlyPlaced checks.
        puzzlePiece.setSuccessFullyPlaced(true);
    	// DOOR20: every piece's placed view is hidden, then only the view for the current bucket
    	// count is shown, with a splash sound.
    	if(doorId == Door.Id.DOOR20){
    		bucketsUsed ++;
    		Collection<PuzzlePiece> values = pieces.values();
    		for (PuzzlePiece thisPiece : values) {
    			thisPiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.INVISIBLE);
    		}
    		showWaterForBucket();
    		playSplashSound();
    	}
	}

    private void onTraeneClicked(final PuzzlePiece puzzlePiece) {
		// Finds the animation whose image tag equals the file name of the piece's source image,
		// then moves it with DropMover and loops it.
		String dropName = puzzlePiece.from.getJustTheFileName();
		Collection<ViewAndAnimation> values = animations.values();
		for (ViewAndAnimation anim : values) {
			if(dropName.equals(anim.image.tag)){
				anim.getImageView().setVisibility(View.VISIBLE);
				int loops;
                int steps;
                // Loop and step counts per door: DOOR22 uses 50 loops and 100 steps, every other
                // door 15 loops and 40 steps.
                if(doorId == Door.Id.DOOR16){
                    loops = 15;
                    steps = 40;
                } else if(doorId == Door.Id.DOOR22) {
                    loops = 50;
                    steps = 100;
                } else {
                    loops = 15;
                    steps = 40;
                }
				DropMover dropMover = new DropMover(anim, handler, steps); 
				dropMover.startDropping();
				anim.playInLoop(loops);
			}
		}
	}

    private void playSplashSound() {
		if(soundEffectNonInitial != null){
		    soundEffectNonInitial.release();
		}
		soundEffectNonInitial = MediaPlayer.create(this, R.raw.water_splash);
		if(soundEffectNonInitial != null){
		    soundEffectNonInitial.start();
		}
	}

	private void showWaterForBucket() {
    	// The name comes from the count, not from the dropped piece: bucketsUsed is incremented
    	// first, so the first placement shows "bucket1" and the second "bucket2".
    	PuzzlePiece puzzlePiece = pieces.get("bucket" + bucketsUsed);
    	puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.VISIBLE);
	}

	private void doScreenSpecificStuffForInitialization(View v, PuzzlePiece puzzlePiece) {
    	// On DOOR7 the pieces "haken02" and "haken03" start invisible.
    	if(getDoorId() == Door.Id.DOOR7 && (puzzlePiece.name.equals("haken02") || puzzlePiece.name.equals("haken03"))){
    		v.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void onPuzzleFinished() {
        MetricsActivity.logEventWithOneParam("onPuzzleFinished", "doorId", doorId.name());
        // DOOR19 reveals the completion views after 3 seconds and hides every piece's placed view
        // at the same moment.
        if(doorId != Door.Id.DOOR19){
        	for (ImageView view : imageViewsToShowWhenPuzzleIsCompleted) {
        		view.setVisibility(View.VISIBLE);
        	}
        } else {
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (ImageView view : imageViewsToShowWhenPuzzleIsCompleted) {
			        	view.setVisibility(View.VISIBLE);
			        }
			        for (PuzzlePiece piece : pieces.values()) {
						piece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.INVISIBLE);
					}
				}
			}, 3000);
        }
    	
    	if(doorId == Door.Id.DOOR15){
    		doSpecialStuffForDay15();
    	}
        // Views to hide on completion are hidden at once for every door.
        for (ImageView view :imageViewsToHideWhenPuzzleIsCompleted) {
            view.setVisibility(View.INVISIBLE);
        }
        // DOOR15 stops here; storing the state and the dialog wait for the fuse and explosion.
        if(doorId != Door.Id.DOOR15){
	        // Returns true only for DOOR4, which schedules its own dialog, so the default dialog
	        // is skipped there.
	        boolean didSomethingSpecific = doDaySpecificStuffOnCompletion();
	        playAllAnimations();
	        // The completed state is stored before the dialog is scheduled, so closing early still
	        // keeps the result.
	        setCompletedStateAndStoreIt();
	        playSounds();
	        if(!didSomethingSpecific) {
	            // Default delay of 2 seconds, lengthened per door to let that door's animation or
	            // sound finish.
	            long delayForDialog = 2000;
	            switch (doorId) {
	                case DOOR5:
	                    delayForDialog = 4000;
	                    break;
	                case DOOR7:
	                    delayForDialog = 8000;
	                    break;
	                case DOOR8:
	                    delayForDialog = 8000;
	                    break;
	                case DOOR10:
	                    delayForDialog = 200;
	                    break;
	                case DOOR13:
	                    delayForDialog = 24000;
	                    break;
	                case DOOR14:
	                    delayForDialog = 18000;
	                    break;
	                case DOOR15:
	                    delayForDialog = 8000;
	                    break;
	                case DOOR16:
	                    delayForDialog = 6000;
	                    break;
	                case DOOR19:
	                    delayForDialog = 6000;
	                    break;
	                case DOOR20:
	                    delayForDialog = 10000;
	                    break;
	                case DOOR22:
	                    delayForDialog = 10000;
	                    break;
	                default:
	                    break;
	            }
	            scheduleSuccessDialog(delayForDialog); 
	        }
    	}
    }
    
    /**
     * Black overlay that fades from transparent to opaque over the given duration; the first tick
     * runs at once.
     */
    private void queueFadeOut(long fadeOutDuration) {
		this.fadeOutDuration = fadeOutDuration;
		foregroundDrawable = new ColorDrawable(Color.BLACK);
		rootView.setForeground(foregroundDrawable);
		fadeOutStarted = System.currentTimeMillis();
		foregroundDrawable.setAlpha(255);
		fadeOutImageRunnable = new Runnable() {
			@Override
			public void run() {
				animatedFadeOut();
			}
		};
		animatedFadeOut();
	}

	protected void animatedFadeOut() {
		long millisSinceFadeOutStart = System.currentTimeMillis() - fadeOutStarted;
		if(millisSinceFadeOutStart < fadeOutDuration){
			// Fraction of the fade that has passed: 1500 ms into a 3000 ms fade gives 0.5 and
			// alpha 127.
			float opacity = ((float)millisSinceFadeOutStart) / ((float)fadeOutDuration);
			if(opacity < 0){ opacity = 0; };
			if(opacity > 1){ opacity = 1; };
			int alpha = (int) (255 * opacity);
			foregroundDrawable.setAlpha(alpha);				
			rootView.setForeground(foregroundDrawable);
			rootView.invalidate();
			handler.postDelayed(fadeOutImageRunnable, 100);
		} else {
			handler.removeCallbacks(fadeOutImageRunnable);
			// After the screen is dark the success view follows 18 seconds later.
			long delayForDialog = 18000; 
			scheduleSuccessDialog(delayForDialog);
		}
	}

	public void doSpecialStuffForDay15() {
		d15_exploded.setVisibility(View.INVISIBLE);
	}
	
    @Override
    protected void onPause() {
    	// Releases all three players and drops every pending handler task, including fade ticks
    	// and scheduled dialogs.
    	if(mpRing != null){
    		mpRing.release();
    	}
    	if(soundEffectNonInitial != null){
    		soundEffectNonInitial.release();
    	}
        if(mpInitialSound != null){
            mpInitialSound.release();
        }
        if(handler != null){
        	handler.removeCallbacksAndMessages(null);
        }
    	super.onPause();
    }
    
    private void playSounds() {
        int soundResId = 0;
        boolean isLooping = false;
        
        // Stops the ambient sound when the puzzle completes; the IllegalStateException from an
        // invalid player state is caught and printed.
        if(mpInitialSound != null){
            try {
                mpInitialSound.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        
        // Only DOOR13, DOOR14 and DOOR17 have a completion sound; isLooping is always false.
        switch (doorId) {
		case DOOR13:
			soundResId = R.raw.alarm_then_snore;
			break;
		case DOOR14:
			soundResId = R.raw.water_then_snore;
			break;
		case DOOR17:
			soundResId = R.raw.outsidewind;
			break;
		default:
			break;
		}
        
        if(soundResId > 0){
        	if(mpRing != null){
            	mpRing.release();
        	}
        	mpRing = MediaPlayer.create(this, soundResId);
        	if(mpRing != null){
        		mpRing.start();
        	}
        	mpRing.setLooping(isLooping);
        }
    }

	public void setCompletedStateAndStoreIt() {
        // Changes the shared door object and writes it back through the doors table.
        door.setState(Door.State.COMPLETED);
        doorsTable.update(door);
	}
    
    public void scheduleSuccessDialog(long delayForDialog){
        // Runs showSuccessDialog on the handler after the delay; onPause and startFadingOut cancel
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSuccessDialog();
            }
        }, delayForDialog);
    }
     
    protected void showSuccessDialog() {
		Calendar now = Calendar.getInstance();
		// "After the 10th" means the day of the month is 10 or later.
		boolean isNovember = now.get(Calendar.MONTH) == Calendar.NOVEMBER;
		boolean isAfterDecember10th = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) > 9;

        // && binds tighter than ||, so the rate path needs the global flag plus one of: DOOR3 in
        // November, DOOR4 before December 10th, or DOOR9 on any date. DOOR4 on December 12th takes
        // the plain path.
        if(ElfGlobalFlags.shouldSendUserToRateActivity()
                && (isNovember && doorId == Door.Id.DOOR3 
                        || !isAfterDecember10th && doorId == Door.Id.DOOR4 
                            || doorId == Door.Id.DOOR9)) {
            narratorBoss.showSuccessView(doorId, topButtonBoss, afterSuccessReceiver);
        } else {
            narratorBoss.showSuccessView(doorId, topButtonBoss);
        }
        // The success button is shown in both cases.
        topButtonBoss.showSuccessButton(doorId);
    }

	
	private AfterSuccessReceiver afterSuccessReceiver = new AfterSuccessReceiver() {
        @Override
        public void afterSuccessThingHidden() {
            Settings settings = new Settings(getApplicationContext());
            // Opens MenuActivity with LAUNCHED_AFTER_TRAIN only when the stored flag says the user
            // was not yet forwarded to the rate screen.
            if(!settings.getFlag_userWasForwardedToRateScreen()) {
                Intent intent = new Intent(PuzzleActivity.this, MenuActivity.class);
                intent.putExtra(MenuActivity.LAUNCHED_AFTER_TRAIN, true);
                startActivity(intent);
            }
        }
    };
	
	protected void launchSellScreen(){
        MetricsActivity.logEventWithoutParam("launchSellScreen");
		// Waits for the stage fade before launching ScratchingActivity for DOOR16.
		screenHelper.fadeOutStage(new Runnable() {
             @Override
             public void run() {
                 DayActivity.launch(PuzzleActivity.this, ScratchingActivity.class, Door.Id.DOOR16);
             }
         });
	}
    
    private void scheduleFinalMessageForpath() {
    		// Fixed wait before onPathCompletelyShown; with 20 path views the last appears at 10
    		// seconds, before this callback fires.
    		long delayNeededForFullPathMessage = 10500; 
			Runnable pathCompletelyShownRunnable = new Runnable() {
				@Override
				public void run() {
					onPathCompletelyShown();
				}
			};
			handler.postDelayed(pathCompletelyShownRunnable, delayNeededForFullPathMessage);
	}
    
    protected void onPathCompletelyShown(){
        MetricsActivity.logEventWithoutParam("onPathCompletelyShown");
        onPuzzleFinished();
    }
    
    public void showPathSteps(){
		long delayForCurrentView = 0;
    	for (final ImageView view : imageViewsToShowWhenPuzzleIsCompleted) {
    		// The delay is incremented before posting, so even the first view waits 500 ms.
    		delayForCurrentView += DELAY_BETWEEN_PATH_STEPS; 
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
				}
			}, delayForCurrentView);
    		
    	}
    }
    
    public boolean doDaySpecificStuffOnCompletion(){
    	boolean didSomethingSpecific = false;
    	// DOOR2 hides the cookies piece's placed view but returns false, so the default dialog is
    	// still scheduled.
    	if(getDoorId() == Door.Id.DOOR2){
    		PuzzlePiece cookiesPiece = pieces.get("cookies");
    		cookiesPiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.INVISIBLE);
    	} else if(getDoorId() == Door.Id.DOOR4){
    		// DOOR4 hides the pieces, runs the train animation over the completion views and
    		// schedules its own dialog after 11 seconds.
    		hideAllPuzzlePieces();
    		TrainAnimator trainAnimator = new TrainAnimator(imageViewsToShowWhenPuzzleIsCompleted, screenHelper);
    		trainAnimator.animateTrain();
            long delayForDialog = 11000;
            scheduleSuccessDialog(delayForDialog); 
    		didSomethingSpecific = true;
    	}
    	return didSomethingSpecific;
    }

    private void hideAllPuzzlePieces() {
    	for (PuzzlePiece piece : pieces.values()) {
    		// Uses the piece's own view even when it was already removed from its parent.
    		piece.getImageViewForPuzzlePiece().setVisibility(View.INVISIBLE);
    		ImageView postPlacePieceIV = piece.getImageViewToShowWhenPieceWasPlaced();
			if(postPlacePieceIV != null){
    			postPlacePieceIV.setVisibility(View.INVISIBLE);
    		}
		}
	}

	private void playAllAnimations() {
        // The door is checked inside the loop, so for DOOR16 and DOOR20 the helper runs once per
        // entry in the animations map rather than once overall.
        for (final ViewAndAnimation viewAndAnimation : animations.values()) {
        	if(doorId == Door.Id.DOOR13){
        		startWeckerAnimationWithDelay(viewAndAnimation, 8000); 
        	} else if(doorId == Door.Id.DOOR14){
        		startWasserAnimationWithDelay(viewAndAnimation, 1000); 
        	} else if(doorId == Door.Id.DOOR16){
        		playElfWatchAnimation();
        	} else if(doorId == Door.Id.DOOR20){
        		playPropellerAnim();
        	} else if(doorId == Door.Id.DOOR22){
        		// door 22 animations run when the drops are placed
        	} else {
        		viewAndAnimation.playAndRecycle(null);
        	}
        }
    }

	private void playPropellerAnim() {
		final ViewAndAnimation propellerAnim = animations.get("propeller");
		ImageView propImageView = propellerAnim.getImageView();
		// Brought to the front so the propeller draws above the other views during 30 loops.
		propImageView.bringToFront();
		playSound(R.raw.takeoff);
		propellerAnim.playInLoop(30);
	}

	private void playElfWatchAnimation() {
		String tag;
		// Hides background views tagged "heulElf" before the "elf" animation is shown.
		for (ImageView imageView : backgroundImageViews) {
			tag = (String) imageView.getTag();
    		if("heulElf".equals(tag)){
            	imageView.setVisibility(View.INVISIBLE);
            }
		}
		final ViewAndAnimation elfAnim = animations.get("elf");
		elfAnim.getImageView().setVisibility(View.VISIBLE);
        playSound(R.raw.schulterzucken);
        elfAnim.playAndRecycle(null);
	}

	private void startWasserAnimationWithDelay(final ViewAndAnimation viewAndAnimation, int delayInMilliSeconds) {
        // Starts 11 loops of the animation after the delay, on the shared handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewAndAnimation.playInLoop(11);
            }
        }, delayInMilliSeconds);
	}

    private void startWeckerAnimationWithDelay(final ViewAndAnimation weckerAnimation, int delayInMilliSeconds) {
        // Starts 16 loops after the delay; playAllAnimations passes 8 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                weckerAnimation.playInLoop(16);
            }
        }, delayInMilliSeconds);
    }

    private boolean areAllPuzzlePiecesCorrectlyPlaced() {
        // Checks every piece without stopping early; an empty map yields true.
        boolean success = true;
        for (PuzzlePiece piece : pieces.values()) {
            if(!piece.isSuccessFullyPlaced()){
                success = false;
            }
        }
        return success;
    }

	private void setViewPosition(View view, int left, int top) {
        // Positions the view by its top and left margins, which requires FrameLayout layout
        // params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, 0, 0);
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    @Override
    protected void startFadingOut() {
        // Animations are recycled and pending tasks cleared before the fade, so no delayed step
        // runs after leaving for DoorsActivity.
        Collection<ViewAndAnimation> values = animations.values();
        for (ViewAndAnimation viewAndAnimation : values) { viewAndAnimation.recycle(); }
        if(handler != null){
        	handler.removeCallbacksAndMessages(null);
        }
        super.startFadingOut();
        screenHelper.fadeOutStage(new Runnable() {
             @Override
             public void run() {
                 DoorsActivity.launch(PuzzleActivity.this);
             }
         });
    }

	@Override
	public void onPhoneDialSuccess() {
        // A successful phone dial finishes the puzzle like a full set of placed pieces.
        MetricsActivity.logEventWithoutParam("onPhoneDialSuccess");
        onPuzzleFinished();
	}
	
	@Override
	public void onListSuccess() {
        // A completed list finishes the puzzle through the same path.
        MetricsActivity.logEventWithoutParam("onListSuccess");
        onPuzzleFinished();
	}

	@Override
	public void onCaveFreigelegt() {
        MetricsActivity.logEventWithoutParam("onCaveFreigelegt");
        // The door is stored as completed at once, before the user taps the trigger. The tap plays
        // a sound and starts a 3-second fade, and the success view follows 18 seconds after the
        // fade.
        setCompletedStateAndStoreIt();
        triggerView.setVisibility(View.VISIBLE);
        triggerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				triggerView.setVisibility(View.GONE);
				playSound(R.raw.enter_cave);
		    	queueFadeOut(3000);
			}
		});
	}
}
