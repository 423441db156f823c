/*
 * Shows the start screen while the calendar has not begun and walks the user through a short hint
 * sequence before door one opens. updateTextViewsTexts decides visibility from the days left,
 * fills the countdown bubble, and arms a click listener on the root when the door is not yet
 * opened. Each click goes to onScreenClicked, which uses the elf's visibility and the hint text
 * view's tag as its state. The third click removes the listener and calls
 * OnDoorOneOpeningReceiver.openDoorOne.
 */
package com.tornero.elf.doorsactivity;

import android.app.Activity;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.selvalix.androidshared.R;
import net.selvalix.utils.StringFormatUtils;

/**
 * this class handles the "countdown till christmas" start screen
 */
public class PreCountdownBoss {

    /**
     * receives the request to open door one once the hints were clicked through
     */
    public interface OnDoorOneOpeningReceiver
    {
    	void openDoorOne();
    }
    
    private Activity activity;
	private TextView countdownBubbleTextView;
	private View elfBoyView;
	private View elfBoyBubbleView;
	private TextView elfBoyTextView;
	private OnDoorOneOpeningReceiver onDoorOneOpeningReceiver;
    private View preCountdownRootView;
    
    public PreCountdownBoss(Activity act, OnDoorOneOpeningReceiver receiver)
    {
    	View root = act.findViewById(R.id.preCountdownRoot);
		this.countdownBubbleTextView = (TextView) root.findViewById(R.id.preCountdownCountdownTextView);
		this.preCountdownRootView = root;
		this.elfBoyView = act.findViewById(R.id.preCountdownElfBoyView);
    	this.elfBoyBubbleView = act.findViewById(R.id.preCountdownLeftBubbleView);
    	this.elfBoyTextView = (TextView) act.findViewById(R.id.preCountdownKeyHintTextView);
    	this.activity = act;
    	this.onDoorOneOpeningReceiver = receiver;
    }

	public void updateTextViewsTexts(boolean opened, int daysUntilChristmas) {

    	// For example, 30 days until Christmas gives a difference of 7, so the screen shows 7 days
    	// until the calendar starts. From 23 days down, the difference is 0 or less and the screen
    	// is hidden.
    	int difference = daysUntilChristmas - 23;
		boolean firstDoorIsStillOpen =  difference <= 0;
		boolean shouldShowStartScreen = !firstDoorIsStillOpen;
		
		if (shouldShowStartScreen)
		{
			preCountdownRootView.setVisibility(View.VISIBLE);
			
			boolean firstDoorWasOpenedByUser = opened;
			boolean shouldWaitForFirstDoorToOpen = !firstDoorWasOpenedByUser;
			// The listener is attached here only for a door not yet opened. When opened is true,
			// this call adds no click handling.
			if (shouldWaitForFirstDoorToOpen)
			{
				preCountdownRootView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						onScreenClicked();
					}
				});
			}
			
			
			updateCountdownText(daysUntilChristmas, difference);
			// Each refresh hides the elf, so the next click counts as a first click again and
			// restarts the hints.
			setElfBoyVisibility(false);
		}
		else
		{
			preCountdownRootView.setVisibility(View.GONE);
		}
	}

	public void updateCountdownText(int daysUntilChristmas, int difference) {
		String template = activity.getResources().getString(
				R.string.pre_countdown_text);
		
		String doorStartTemplate = String.valueOf(difference);
		
		Map<String, String> replacements = new HashMap<String, String>();
		// These keys must match the placeholders in the pre_countdown_text resource, or the values
		// will not appear.
		replacements.put("days_until_calendar_start", doorStartTemplate);
		replacements.put("days_until_xmas", String.valueOf(daysUntilChristmas));
		
		Spannable builder = StringFormatUtils.formatTemplateWithReplacements(template, replacements, 2f);
		
		countdownBubbleTextView.setText(builder);
	}

	public void setElfBoyVisibility(boolean isVisible) {
		int visibilityInt = isVisible ? View.VISIBLE:View.GONE;
		elfBoyView.setVisibility(visibilityInt);
		elfBoyBubbleView.setVisibility(visibilityInt);
		elfBoyTextView.setVisibility(visibilityInt);
		
	}

	protected void onScreenClicked() {
		// A hidden elf marks the first click. Later clicks are told apart by the tag, which holds
		// the string resource id that was last shown.
		boolean isFirstClick = elfBoyView.getVisibility() != View.VISIBLE;
		if (isFirstClick)
		{
			setElfBoyVisibility(true);
			elfBoyTextView.setText(R.string.pre_countdown_first_doors_hint);
			elfBoyTextView.setTag(R.string.pre_countdown_first_doors_hint);
		}
		else
		{	
			Object tag = elfBoyTextView.getTag();
			// The tag is a boxed Integer resource id, so equals compares it with the autoboxed int
			// constant.
			boolean isSecondClick = tag != null && tag.equals(R.string.pre_countdown_first_doors_hint);
			if (isSecondClick )
			{
				elfBoyTextView.setText(R.string.pre_countdown_first_doors_hint_clickhint);
				elfBoyTextView.setTag(R.string.pre_countdown_first_doors_hint_clickhint);
			}
			else if (tag != null && tag.equals(R.string.pre_countdown_first_doors_hint_clickhint))
			{
				setElfBoyVisibility(false);
				preCountdownRootView.setOnClickListener(null);
				preCountdownRootView.setClickable(false);
				onDoorOneOpeningReceiver.openDoorOne();
			}
		}
	}

	/**
	 * @return true if countdown is still visible and blocking user interaction
	 */
	public boolean isCountdownVisible() {
		return preCountdownRootView.getVisibility() == View.VISIBLE;
	}

}
