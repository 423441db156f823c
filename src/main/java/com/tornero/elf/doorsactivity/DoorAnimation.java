/*
 * Plays the frame animation for one window shape. The constructor turns the shape into a
 * lower-case frame name and an asset folder, load() gets the AnimationDrawable and its total
 * duration from AnimationLoader, and runAnim() shows the drawable and schedules a callback. load()
 * must run before runAnim().
 */
package com.tornero.elf.doorsactivity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.tornero.common.BitmapLoader;

public class DoorAnimation
{
	private final Context context;
	private final BitmapLoader bitmapLoader;
	private final String animationDir;
	private String frameName;
	private Handler handler;
	private long duration;
	private AnimationDrawable animatedDrawable;

	public DoorAnimation( final Context context, BitmapLoader bitmapLoader, Door.Shape shape )
	{
		this.context = context;
		this.bitmapLoader = bitmapLoader;
		frameName = shape.name().toLowerCase();
		animationDir = "main_screen/animations/anim_" + frameName;
		// The Handler is bound to the looper of the thread that creates this object, so the finish
		// callback runs on that thread.
		handler = new Handler();
	}

	public void load()
	{
		AnimationLoader animationLoader = new AnimationLoader( context, bitmapLoader, frameName, animationDir );
		animatedDrawable = animationLoader.getAnimatedDrawable();
		duration = animationLoader.getTotalDuration();
	}

	public AnimationDrawable getDrawable()
	{
		return animatedDrawable;
	}

	public void runAnim( ImageView imageView, Runnable onFinishedRunnable )
	{
		imageView.setImageDrawable( animatedDrawable );
		// Passing true for restart starts the animation from its first frame.
		animatedDrawable.setVisible( true, true );
		if(onFinishedRunnable != null)
		{
			handler.postDelayed( onFinishedRunnable, duration );
		}
	}
}
