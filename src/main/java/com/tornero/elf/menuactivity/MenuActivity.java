/*
 * Menu screen with one button per MenuItem, all sharing a single popup. Tapping a button maps its
 * view id to a MenuItem, fills the popup's title, body and action text for it, and shows it. The
 * popup's action button runs that item's promo action and logs a metrics event. currentPopup is
 * shared state between these steps, so onMainAction relies on showMenuPopup having run first. Back
 * closes an open popup before leaving the screen. An intent with LAUNCHED_AFTER_TRAIN set to true
 * opens the RATE popup straight away.
 */
package com.tornero.elf.menuactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tornero.elf.ElfGlobalFlags;
import com.tornero.elf.MetricsActivity;
import com.tornero.elf.PromoUtils;
import com.tornero.elf.Settings;

import net.selvalix.androidshared.R;

public class MenuActivity extends MetricsActivity {

    public static final String LAUNCHED_AFTER_TRAIN = "LAUNCHED_AFTER_TRAIN";
    private View.OnClickListener buttonClickedListener;
    private View popupView;
    private TextView mainActionButton;
    private MenuItem currentPopup;
    private View exitPopupButton;
    private View backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_screen);

        View rateButton = findViewById(R.id.rateButton);
        // The rate button's visibility follows the global flag, shown or fully removed from
        // layout. The RATE popup can still be opened through the intent extra.
        if (ElfGlobalFlags.shouldSendUserToRateActivity()) {
            rateButton.setVisibility(View.VISIBLE);
        } else {
            rateButton.setVisibility(View.GONE);
        }

        buttonClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findEnum throws for an unknown id. This listener is only attached to ids taken
                // from MenuItem, so the lookup always finds a match here.
                MenuItem item = MenuItem.findEnum(v.getId());
                showMenuPopup(item);
            }
        };

        for (MenuItem item : MenuItem.values()) {
            findViewById(item.buttonViewId).setOnClickListener(buttonClickedListener);
        }

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        isBackButtonLocked = false;

        popupView = findViewById(R.id.popupRootView);
        // Returning true consumes every touch on the popup's root, so taps on the popup never
        // reach the menu buttons beneath it.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches
                return true;
            }
        });

        exitPopupButton = findViewById(R.id.exitPopup);
        exitPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup();
            }
        });

        mainActionButton = (TextView) findViewById(R.id.popButtonTextView);
        // ORs the underline bit into the existing paint flags, so the other flags are kept.
        mainActionButton.setPaintFlags(mainActionButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mainActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMainAction();
            }
        });

        // The extra must be present and true. A false value does not open the popup.
        if (getIntent().hasExtra(LAUNCHED_AFTER_TRAIN) && getIntent().getBooleanExtra(LAUNCHED_AFTER_TRAIN, false)) {
            showMenuPopup(MenuItem.RATE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the popup is visible, back only hides it. A second back press then leaves the
        // activity.
        if (popupView.getVisibility() == View.VISIBLE) {
            exitPopup();
        } else {
            super.onBackPressed();
        }
    }

    protected void showMenuPopup(MenuItem item) {
        currentPopup = item;
        setPopupStrings(item);
        popupView.setVisibility(View.VISIBLE);
    }

    private void setPopupStrings(MenuItem item) {
        TextView title = (TextView) findViewById(R.id.popTitleTextView);
        TextView body = (TextView) findViewById(R.id.popBodyTextView);
        // This is the same view as mainActionButton, so its label changes for each item while its
        // click listener stays the same.
        TextView button = (TextView) findViewById(R.id.popButtonTextView);
        switch (item) {
            case RATE:
                title.setText(R.string.rate_title);
                body.setText(R.string.rate_text);
                button.setText(R.string.rate_button);
                break;
            case SHARE:
                title.setText(R.string.share_title);
                body.setText(R.string.share_text);
                button.setText(R.string.share_button);
                break;
            case ABOUT:
                title.setText(R.string.about_title);
                body.setText(R.string.about_text);
                button.setText(R.string.about_button);
                break;
            case CONTACT:
                title.setText(R.string.contact_title);
                body.setText(R.string.contact_text);
                button.setText(R.string.contact_button);
                break;
            case EMAIL:
                title.setText(R.string.email_title);
                body.setText(R.string.email_text);
                button.setText(R.string.email_button);
                break;
        }
    }

    protected void onMainAction() {
        // currentPopup holds the item last passed to showMenuPopup. Switching on it while it is
        // still null would throw.
        switch (currentPopup) {
            case RATE:
                Settings settings = new Settings(this);
                Intent intent = getIntent();
                // Only the extra's presence is checked here, not its value. This differs from the
                // true-only check in onCreate.
                if (intent != null && intent.hasExtra(LAUNCHED_AFTER_TRAIN)) {
                    settings.setFlag_userWasSentToRateActivity();
                }
                MetricsActivity.logEventWithoutParam("openMarketToRateFullApp");
                PromoUtils.openMarketForThisApp(this);
                break;
            case SHARE:
                MetricsActivity.logEventWithoutParam("openFacebookSharingScreen");
                PromoUtils.openFacebookSharingScreen(this);
                break;
            // ABOUT and CONTACT fall through to the same email action and the same logged event.
            case ABOUT:
            case CONTACT:
                MetricsActivity.logEventWithoutParam("emailToCreators");
                PromoUtils.sendEmailToCreators(this);
                break;
            case EMAIL:
                MetricsActivity.logEventWithoutParam("sendEmailToFriends");
                PromoUtils.sendEmailToFriends(this);
                break;
        }
    }

    protected void exitPopup() {
        popupView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void launch(Activity activity) {
        // The intent carries no extras, so this path neither opens the RATE popup nor sets the
        // rate flag.
        Intent intent = new Intent(activity, MenuActivity.class);
        activity.startActivity(intent);
    }

    public enum MenuItem {

        RATE(R.id.rateButton),
        SHARE(R.id.shareButton),
        ABOUT(R.id.aboutButton),
        CONTACT(R.id.contactButton),
        EMAIL(R.id.emailButton),

        ;
        public int buttonViewId;

        MenuItem(int buttonViewId) {
            this.buttonViewId = buttonViewId;
        }

        public static MenuItem findEnum(int buttonId) {
            // Linear search over all constants. The first constant whose id matches is returned.
            for (MenuItem item : MenuItem.values()) {
                if (buttonId == item.buttonViewId) {
                    return item;
                }
            }
            throw new RuntimeException("Could not find view for buttonId=" + buttonId);
        }
    }
}
