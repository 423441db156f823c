/*
 * Runs a phone-dialing puzzle. createPhoneStuff puts the button and number images on screen from
 * the parsed layers. Each button click flashes its pressed image for 700 ms and passes its name to
 * tryDialing, which compares it with the next entry of the fixed ten-name sequence. The number
 * images serve as the progress display: tryDialing hides them all and shows either the current
 * digit or, after a wrong press, its wrong-number image. After the last correct entry all button
 * and number views are hidden, the text view is moved over the placement image, and the listener
 * is notified.
 */
package com.tornero.elf.puzzleactivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornero.elf.ScreenHelper;
import com.tornero.elf.svg.Image;

import java.util.Locale;
import java.util.Map;

public class PhoneBoss {

	private ScreenHelper screenHelper;
	private Map<String, Knopf> buttons;
	private Map<String, Knopf> numbers;
	private TextView santaPhoneTextView;
	private final OnPhoneSuccessListener successListener;
	/**
	 * Ordered names the player must press; each entry is compared with the clicked Knopf's name,
	 * so button names must match these strings exactly.
	 */
	private static String [] phoneNumber = {"hat","tannenbaum","tannenbaum","heart","star","hat","tannenbaum","star","heart","heart"};
	/**
	 * Count of correct presses so far, from 0 to phoneNumber.length; index+1 also selects the
	 * number image for the digit being dialed.
	 */
	private int phoneNumberDigitIndex;
	private Image imageUsedToPlaceTextView;
	private final String santaText;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the delayed reset
	 * runnables run on that thread.
	 */
	private Handler handler;
	
	public interface OnPhoneSuccessListener
	{
		public void onPhoneDialSuccess();
	}
	
	public PhoneBoss(ScreenHelper screenHelper,
			OnPhoneSuccessListener onPhoneSuccessListener, String santaText) 
	{
		this.screenHelper = screenHelper;
		this.santaText = santaText;
		
		// The text view is looked up in the parent of the root view; showPhoneTextView later moves
		// it into the root view itself.
		FrameLayout l = (FrameLayout) screenHelper.getRootView().getParent();
		this.santaPhoneTextView = (TextView) l.findViewById(net.selvalix.androidshared.R.id.santaPhoneTextView);
		this.successListener = onPhoneSuccessListener;
		handler = new Handler();
	}

	private View.OnClickListener onKnopfPressedListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onKnopfPressed(v);
		}
	};

	private void tryDialing(String buttonName)
	{
		// Once the whole sequence has been dialed, further clicks do nothing, so success is
		// reported only once.
		if(phoneNumberDigitIndex == phoneNumber.length)
			return;
		
		// Index 0 gives "number0001", the image for the digit currently being dialed.
		Knopf redXKnopf = numbers.get(String.format(Locale.US,"number%04d",phoneNumberDigitIndex+1));
		for (Knopf k : numbers.values()) 
		{
			k.getImageView().setVisibility(View.INVISIBLE);
		}
		if(redXKnopf != null)
		{
			ImageView redXImageView = redXKnopf.getImageView();
			if(redXImageView != null)
				redXImageView.setVisibility(View.VISIBLE);
		}
		String expectedButton = phoneNumber[phoneNumberDigitIndex];
		if(buttonName.equals(expectedButton))
		{
			// A correct press shows the next digit image, e.g. at index 3 it shows number0005; the
			// tenth correct press at index 9 needs number0011 to exist, since greenKnopf is used
			// without a null check.
			Knopf greenKnopf = numbers.get(String.format(Locale.US,"number%04d",phoneNumberDigitIndex+2));
			for (Knopf k : numbers.values()) 
			{
				k.getImageView().setVisibility(View.INVISIBLE);
			}
			greenKnopf.getImageView().setVisibility(View.VISIBLE);
			phoneNumberDigitIndex++;
		}
		else
		{
			// Wrong button: briefly show the wrong-number image for the current digit
			Knopf knopf = numbers.get(String.format(Locale.US,"number%04d",phoneNumberDigitIndex+1));
			for (Knopf k : numbers.values()) 
			{
				k.getImageView().setVisibility(View.INVISIBLE);
			}
			// For number Knopfs the pressed bitmap is the WRONG_NUMBER layer image; the index is
			// not reset, so the player retries the same digit.
			Bitmap bitmap = knopf.getPressedBitmap();
			final ImageView v = knopf.getImageView();
			v.setVisibility(View.VISIBLE);
			v.setImageBitmap(bitmap);
			// After 700 ms the view returns to its normal digit image and stays visible.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					resetKnopf(v, knopf);
				}
			}, 700);
		}
		
		// Checked after the increment, so the tenth correct press triggers success at once.
		if(phoneNumberDigitIndex == phoneNumber.length)
		{
			onSuccessDial();
		}
	}

	protected void resetKnopf(ImageView v, Knopf k) 
	{
		v.setImageBitmap(k.getNormalBitmap());
	}

	/**
	 * Must run before any click. Button views get the Knopf as tag plus the click listener; number
	 * views get neither, so only buttons react to taps. The normal bitmap is taken from the
	 * drawable that addImageView created, which is cast to BitmapDrawable.
	 */
	public void createPhoneStuff(PuzzleSvgFileParser layersParser, Image imageUsedToPlaceTextView) {
		this.imageUsedToPlaceTextView = imageUsedToPlaceTextView;
		buttons = layersParser.getButtons();
        for (Knopf knopf : buttons.values()) 
        {
        	ImageView knopfView = screenHelper.addImageView(knopf.asImage());
        	BitmapDrawable bitmapDrawable = (BitmapDrawable) knopfView.getDrawable();
        	Bitmap normalBitmap = bitmapDrawable.getBitmap();
        	knopf.setNormalImage(normalBitmap);
        	Bitmap pressedBitmap = screenHelper.loadImage(knopf.getPressedImage());
        	knopf.setPressedImage(pressedBitmap);
        	knopfView.setOnClickListener(onKnopfPressedListener);
        	knopfView.setTag(knopf);
        	knopf.setImageView(knopfView);
		}
        
        numbers = layersParser.getNumbers();
        for (Knopf knopf : numbers.values()) 
        {
        	ImageView knopfView = screenHelper.addImageView(knopf.asImage());
        	BitmapDrawable bitmapDrawable = (BitmapDrawable) knopfView.getDrawable();
        	Bitmap normalBitmap = bitmapDrawable.getBitmap();
        	knopf.setNormalImage(normalBitmap);
        	Bitmap pressedBitmap = screenHelper.loadImage(knopf.getPressedImage());
        	knopf.setPressedImage(pressedBitmap);
        	knopf.setImageView(knopfView);
        	// Only the first digit image starts visible; all others are hidden until tryDialing
        	// reveals them.
        	if(knopf.getName().equals("number0001"))
        	{
        		knopfView.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		knopfView.setVisibility(View.INVISIBLE);
        	}
        }
        
        // Resets progress, so calling this again restarts dialing from the first entry.
        phoneNumberDigitIndex = 0;
	}

	protected void onKnopfPressed(View v) 
	{
		// The tag was set to the Knopf in createPhoneStuff; a clicked view without that tag would
		// fail here.
		final Knopf knopf = (Knopf) v.getTag();
		Bitmap bitmap = knopf.getPressedBitmap();
		final ImageView imageView = (ImageView) v;
		imageView.setImageBitmap(bitmap);
		// The reset is queued before tryDialing runs; the press feedback and the dial check
		// proceed independently.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				resetKnopf(imageView, knopf);
			}
		}, 700);
		tryDialing(knopf.getName());
	}

	private void onSuccessDial()
	{
		// Hide all numbers and knopfs.
		for (Knopf knopf : numbers.values()) 
        {
			knopf.getImageView().setVisibility(View.INVISIBLE);
        }
		for (Knopf knopf : buttons.values()) 
        {
			knopf.getImageView().setVisibility(View.INVISIBLE);
        }
		// The text is placed and made visible before the listener is called.
		showPhoneTextView();
		successListener.onPhoneDialSuccess();
	}

	private void showPhoneTextView()
	{
		santaPhoneTextView.setText(santaText);
		
	    // Margins and size come from the placement image's position and size, so the text view
	    // covers that image's area.
	    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) santaPhoneTextView.getLayoutParams();
	    int left = imageUsedToPlaceTextView.position.x;
		int top = imageUsedToPlaceTextView.position.y;
		int right = top + imageUsedToPlaceTextView.size.x;
		int bottom = top + imageUsedToPlaceTextView.size.y;
		lp.setMargins(left, top, right, bottom);
		lp.width = imageUsedToPlaceTextView.size.x;
		lp.height= imageUsedToPlaceTextView.size.y;
		
		((FrameLayout)santaPhoneTextView.getParent()).removeView(santaPhoneTextView);
		ViewGroup rootView = screenHelper.getRootView();
		rootView.addView(santaPhoneTextView, lp);
		rootView.bringChildToFront(santaPhoneTextView);
		santaPhoneTextView.setLayoutParams(lp);
		santaPhoneTextView.setVisibility(View.VISIBLE);
	}
}
