/*
 * Wires the stage's overlay buttons from the activity's layout and routes their clicks. addButtons
 * must run first, since it looks up the story, back and success buttons that the show and hide
 * methods use. The story and menu buttons share this object's onClick, which either reopens the
 * narrator or launches the menu. The success button stays hidden until showSuccessButton records a
 * door id, which a press then passes to the narrator.
 */
package com.tornero.elf;

import android.view.View;
import android.view.View.OnClickListener;

import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.menuactivity.MenuActivity;
import com.tornero.elf.narrator.NarratorBoss;

import net.selvalix.androidshared.R;

public class StageButtonsBoss implements OnClickListener {

    private final MetricsActivity activity;
    private NarratorBoss narratorBoss;
    /**
     * Set by showSuccessButton and read when the success button is pressed.
     */
    private Door.Id doorId;
    /**
     * Stays null until addButtons runs, so the story button does nothing before then.
     */
    private OnClickListener storyAgainClickListener;
    private View successButton;
    private View backButton;
    private View storyButton;

    public StageButtonsBoss(MetricsActivity activity) {
        this.activity = activity;
    }

	/**
	 * The back button is looked up only when automaticallyShowBackButton is true; the success
	 * button starts hidden.
	 */
	public StageButtonsBoss addButtons(final NarratorBoss narratorBoss, boolean automaticallyShowBackButton) {
        this.narratorBoss = narratorBoss;
		storyButton = activity.findViewById(R.id.storyAgainButton);
		storyButton.setOnClickListener(this);
        storyButton.setVisibility(View.VISIBLE);

        storyAgainClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                narratorBoss.show();
            }
        };

        if (automaticallyShowBackButton) {
            backButton = activity.findViewById(R.id.backButton);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            backButton.setVisibility(View.VISIBLE);
        }

        successButton = activity.findViewById(R.id.successButton);
        successButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSuccessButtonPressed();
            }
        });
        successButton.setVisibility(View.INVISIBLE);

        return this;
	}

    /**
     * Protected so a subclass can replace what a success press does.
     */
    protected void onSuccessButtonPressed() {
        narratorBoss.showSuccessView(doorId, this);
    }

    public StageButtonsBoss addMenuButton() {
        View menuButton = activity.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Menu and story buttons both use this listener; the back and success buttons have their own.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            MenuActivity.launch(activity);
        } else if (v.getId() == R.id.storyAgainButton && storyAgainClickListener != null) {
            storyAgainClickListener.onClick(v);
        }
    }

    /**
     * Stores the door id before revealing the button, so a press reports this door.
     */
    public void showSuccessButton(Door.Id doorId) {
        this.doorId = doorId;
        successButton.setVisibility(View.VISIBLE);
    }

    public void hideSuccessButton() {
        successButton.setVisibility(View.INVISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    public void hideStoryButton() {
        storyButton.setVisibility(View.INVISIBLE);
    }
}
