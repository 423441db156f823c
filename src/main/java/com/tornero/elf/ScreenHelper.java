/*
 * Builds a fixed 1280x768 design stage inside the activity, scales it to the screen, and fills it
 * with scene images loaded from a scene asset directory. The constructor sets the layout, hides
 * the stage behind a loading view and locks input. onResume must then run before any image is
 * added, because it computes scaleFactor and creates the BitmapLoader that loading uses. Static
 * images become plain ImageViews, while animated ones are also recorded in a map for later
 * playback. fadeInStage reveals the stage and unlocks input; fadeOutStage locks input again, frees
 * every bitmap, runs a caller's callback and finishes the activity.
 */
package com.tornero.elf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.doorsactivity.AnimationLoader;
import com.tornero.elf.scratchingactivity.ViewAndAnimation;
import com.tornero.elf.svg.Image;

import java.util.HashMap;
import java.util.Map;

import net.selvalix.androidshared.R;

public class ScreenHelper {
    /**
     * The stage is sized to these design dimensions times scaleFactor; by default scaleFactor is
     * the screen's shorter side divided by this height.
     */
    public static final int DESIGN_STAGE_HEIGHT = 768;
    private static final int DESIGN_STAGE_WIDTH = 1280;
    private static final String TAG_HIDE_AFTER_PLAY = "hideAfterPlay";
    /**
     * Its isBackButtonLocked flag is set by lockWhileLoading and cleared by unlockAfterLoading.
     */
    private MetricsActivity activity;
    private final String sceneRootDir;
    /**
     * Stays 0 until onResume computes it.
     */
    private float scaleFactor;
    private BitmapLoader bitmapLoader;
    private FrameLayout root;
    /**
     * Keyed by frame name, or by tag for snowflakes; put replaces any earlier entry under the same
     * key.
     */
    private Map<String, ViewAndAnimation> animations;
    private FrameLayout rootRootLayout;
    /**
     * Visible while the stage is hidden during loading and after fade-out.
     */
    private View loadingLayoutX;
    private View.OnTouchListener lockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true; // consumes all events, so they won't pass to the views below
        }
    };
    /**
     * Does nothing itself; installing any click listener makes the stage clickable, so taps are
     * taken by it during loading.
     */
    protected View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private Animation.AnimationListener fadeOutAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            lockWhileLoading();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Bitmaps are freed before the callback runs and before finish, and the stage is hidden
        // first so no view still shows a freed image.
        @Override
        public void onAnimationEnd(Animation animation) {
            ScreenHelper.this.unlockAfterLoading();
            ScreenHelper.this.loadingLayoutX.setVisibility(View.VISIBLE);
            rootRootLayout.setVisibility(View.INVISIBLE);
            freeAllBitmaps();
            runThisAfterFadeOut.run();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.finish();
        }
    };
    /**
     * Set by fadeOutStage before the fade starts and read only when it ends.
     */
    private Runnable runThisAfterFadeOut;
    private Animation.AnimationListener fadeInAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            loadingLayoutX.setVisibility(View.GONE);
            loadingLayoutX.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Input stays locked from construction until this fade-in finishes.
        @Override
        public void onAnimationEnd(Animation animation) {
            rootRootLayout.setVisibility(View.VISIBLE);
            unlockAfterLoading();
        }
    };

    /**
     * Leaves the stage invisible and locked; scaling and the bitmap loader are not ready until
     * onResume runs.
     */
    public ScreenHelper(MetricsActivity activity, String sceneRootDir) {
        this.activity = activity;
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.sceneRootDir = sceneRootDir;
        activity.setContentView(R.layout.blank_stage_screen);
        root = (FrameLayout) activity.findViewById(R.id.rootFrameLayout);
        animations = new HashMap<String, ViewAndAnimation>();
        rootRootLayout = (FrameLayout) activity.findViewById(R.id.rootRootFrameLayout);
        rootRootLayout.setVisibility(View.INVISIBLE);
        loadingLayoutX = activity.findViewById(R.id.loadingLayoutX);
        loadingLayoutX.setVisibility(View.VISIBLE);
        lockWhileLoading();
    }

    public void lockWhileLoading() {
        activity.isBackButtonLocked = true;
        rootRootLayout.setOnTouchListener(lockTouchListener);
        rootRootLayout.setOnClickListener(lockClickListener);
    }

    public void unlockAfterLoading() {
        rootRootLayout.setOnTouchListener(null);
        rootRootLayout.setOnClickListener(null);
        activity.isBackButtonLocked = false;
    }

    /**
     * Recomputes the scale on every resume and replaces the BitmapLoader with one built for that
     * scale.
     */
    public void onResume() {
        rootRootLayout.setVisibility(View.INVISIBLE);
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        // Swaps the values so screenHeight is always the shorter side; a 800x1280 portrait display
        // gives height 800, width 1280.
        if (display.getWidth() < screenHeight) {
            screenHeight = display.getWidth();
            screenWidth = display.getHeight();
        }

        Window window = activity.getWindow();
        Rect r = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(r);

        // For example a 1080-high screen gives 1080 / 768 = 1.40625, so the stage becomes
        // 1800x1080.
        scaleFactor = (float) screenHeight / DESIGN_STAGE_HEIGHT;


        boolean isScreenPostGbSized = false;
        // On these platforms a 1024-wide screen ignores the computed value; 0.8 gives a 1024x614
        // stage.
        if ((ElfGlobalFlags.currentTargetPlatform == ElfGlobalFlags.TargetPlatform.KINDLE
                || ElfGlobalFlags.currentTargetPlatform == ElfGlobalFlags.TargetPlatform.NOOK)
                && screenWidth == 1024) {
            scaleFactor = 0.8f;
            isScreenPostGbSized = true;
        }

        // Skipped when the previous rule already applied; 1.125 gives a 1440x864 stage.
        if (ElfGlobalFlags.currentTargetPlatform == ElfGlobalFlags.TargetPlatform.NOOK
                && !isScreenPostGbSized
                && screenWidth == 1440) {
            scaleFactor = 1.125f;
        }
        // Runs after the platform rules and multiplies whatever scale they left.
        overrideWithCustomScaleFactor(screenHeight, screenWidth);

        bitmapLoader = new BitmapLoader(activity, scaleFactor);

        setStageSize(scaleFactor);
    }

    /**
     * Multiplies rather than replaces, so it compounds with the height-based scale; on 1280x736
     * that base is 736 / 768 before this factor.
     */
    public void overrideWithCustomScaleFactor(int screenHeight, int screenWidth) {
        if (screenWidth == 1280 && screenHeight == 736) {
            scaleFactor *= 1.0463f; // custom scaling for 1280x736 screens
        }
    }

    /**
     * Sizes are truncated to int, so 768 x 0.8 = 614.4 becomes 614.
     */
    private void setStageSize(float scaleFactor) {
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = (int) (DESIGN_STAGE_WIDTH * scaleFactor);
        layoutParams.height = (int) (DESIGN_STAGE_HEIGHT * scaleFactor);
        root.setLayoutParams(layoutParams);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public BitmapLoader getBitmapLoader() {
        return bitmapLoader;
    }

    public FrameLayout getRootView() {
        return root;
    }

    /**
     * Needs onResume to have run, since both paths load through bitmapLoader.
     */
    public ImageView addImageView(Image image) {
        ImageView imageView;
        if (image.isAnimation()) {
            imageView = createImageViewWithAnimation(image);
        } else {
            imageView = createImageViewWithStaticImage(image);
        }
        return imageView;
    }

    /**
     * Frames come from the scene's animations subdirectory named after the frame; the view is
     * sized to one frame and shows frame 0 until the animation is played from the map.
     */
    private ImageView createImageViewWithAnimation(Image image) {
        String frameName = image.getFrameName();
        final String animationDir = sceneRootDir + "/animations/" + frameName;
        AnimationLoader animationLoader = new AnimationLoader(activity.getApplicationContext(), bitmapLoader, frameName, animationDir);
        AnimationDrawable animation = animationLoader.getAnimatedDrawable();
        Point animationFrameSize = animationLoader.getAnimationFrameSize();

        int w = animationFrameSize.x;
        int h = animationFrameSize.y;

        ImageView imageView = createImageView(image, w, h);
        imageView.setBackgroundColor(0xFF4444);

        Drawable initialFrame = animation.getFrame(0);
        imageView.setImageDrawable(initialFrame);

        boolean hideAfterPlay = TAG_HIDE_AFTER_PLAY.equals(image.tag);
        String animationName = frameName;
        // Snowflakes are keyed by tag so several can coexist; any other animation with a repeated
        // frame name replaces the earlier map entry, though its view stays on the stage.
        if (frameName.equals("snowflake")) {
            animationName = image.tag; // snowflakes are keyed by their tag
        }
        animations.put(animationName, new ViewAndAnimation(imageView,
                animation,
                animationLoader.getTotalDuration(),
                animationLoader.getFrameCount(),
                hideAfterPlay,
                image));

        return imageView;
    }

    /**
     * The view takes the bitmap's pixel size, which reflects the loader's scale.
     */
    private ImageView createImageViewWithStaticImage(Image image) {
        Bitmap bitmap = loadBitmapForImage(image);
        ImageView imageView = createImageView(image, bitmap.getWidth(), bitmap.getHeight());

        SafeBitmapDrawable drawable = new SafeBitmapDrawable(bitmap);
        imageView.setImageDrawable(drawable);

        return imageView;
    }

    public Bitmap loadBitmapForImage(Image image) {
        String imageFileName = sceneRootDir + "/" + image.getFileName();
        return bitmapLoader.getBitmapFromAsset(imageFileName);
    }

    /**
     * Positions the view with top and left margins taken directly from the image position; views
     * are added in call order, so later ones draw on top.
     */
    private ImageView createImageView(Image image, int width, int height) {
        ImageView imageView = new ImageView(activity);
        imageView.setTag(image.tag);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,
                height,
                Gravity.TOP | Gravity.LEFT);
        layoutParams.setMargins(image.position.x, image.position.y, 0, 0);
        root.addView(imageView, layoutParams);
        return imageView;
    }

    /**
     * Drawables are detached from each ImageView before the views are removed and the loader frees
     * its bitmaps.
     */
    public void freeAllBitmaps() {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = root.getChildAt(i);
            if (childView instanceof ImageView) {
                ((ImageView) childView).setImageDrawable(null);
            }
        }
        root.removeAllViews();

        BitmapLoader.releaseAllDrawables(root);

        bitmapLoader.freeAllBitmaps();
    }

    /**
     * Returns the live map, so callers see later additions.
     */
    public Map<String, ViewAndAnimation> getAnimatedViews() {
        return animations;
    }

    /**
     * A 700 ms fade from fully transparent to opaque on the outer layout.
     */
    public void fadeInStage() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(700);
        anim.reset();
        rootRootLayout.startAnimation(anim);
        anim.setAnimationListener(fadeInAnimationListener);
    }

    /**
     * Ends by finishing the activity with a fade transition once the callback has run.
     */
    public void fadeOutStage(Runnable runThisAfterFadeOut) {
        this.runThisAfterFadeOut = runThisAfterFadeOut;
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(700);
        anim.reset();
        rootRootLayout.startAnimation(anim);
        anim.setAnimationListener(fadeOutAnimListener);
    }

    /**
     * Same lookup as loadBitmapForImage: scene directory plus the image's file name.
     */
    public Bitmap loadImage(Image pressedImage) {
        return loadBitmapForImage(pressedImage);
    }
}
