/*
 * Main screen activity that connects startup work to a DoorsBoss. onCreate runs first-start tasks
 * and, on first launch only, records whether a package with a fixed name is installed. It then
 * cancels and reschedules notifications, builds the DoorsBoss with that flag and may redirect the
 * user to the menu. Lifecycle calls are forwarded, with onResume going to DoorsBoss.onResume and
 * onStop to freeing its bitmaps.
 */
package com.tornero.elf.doorsactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tornero.elf.FirstStartEverHelper;
import com.tornero.elf.MetricsActivity;
import com.tornero.elf.Settings;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.menuactivity.MenuActivity;
import com.tornero.elf.notifications.NotificationBoss;

import java.util.Calendar;
import java.util.List;

public class DoorsActivity extends MetricsActivity
{
	private DoorsBoss doorsBoss;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Keeps the display on while this activity is in front.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		final DoorsTable doorsTable = new DoorsTable( this );

		final FirstStartEverHelper firstStartEverHelper = new FirstStartEverHelper( this );
		firstStartEverHelper.doStartUpStuff();

		Settings settings = new Settings( this );

		if(firstStartEverHelper.wasFirstLaunch())
		{
			if(isTrialVersionInstalled())
			{
				// only at first launch and only if trial version is installed
				settings.setFlag_trialVersionFound();
			}
		}

		NotificationBoss notificationBoss = new NotificationBoss( getApplicationContext() );
		notificationBoss.cancelAnyActiveNotifications();
		notificationBoss.scheduleAlertsForNewNotifications();

		// This read comes after the possible write above, so a package found on this launch
		// already reaches DoorsBoss.
		boolean trialFound = settings.getFlag_trialVersionFound();
		doorsBoss = new DoorsBoss( this, doorsTable, trialFound );

		maybeSendUserToMenuActivity( settings );
	}

	public void maybeSendUserToMenuActivity( Settings settings )
	{
		final int currentDayInMonth = Calendar.getInstance().get( Calendar.DAY_OF_MONTH );
		final boolean isFirstDayOfMonth = (currentDayInMonth == 1);
		final boolean wasAlreadySent = settings.getFlag_userWasSentToMenuActivity();
		final int usageCounter = settings.getUsageCounter();

		/*
		 * send user only once to menu activity, on the first day of the month and after at least 4 uses.
		 */
		if(!wasAlreadySent && isFirstDayOfMonth && usageCounter >= 4)
		{
			// The flag is stored before launching, so later first-of-month starts skip this
			// branch; e.g. day 1 with a usage count of 4 and no flag sends the user once.
			settings.setFlag_userWasSentToMenuActivity();
			MenuActivity.launch( this );
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		doorsBoss.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Releases the DoorsBoss bitmaps each time the activity stops being visible.
		doorsBoss.freeAllBitmaps();
	}

	public static void launch( Activity activity )
	{
		Intent intent = new Intent( activity, DoorsActivity.class );
		activity.startActivity( intent );
	}

	@Override
	public boolean onKeyUp( final int keyCode, final KeyEvent event )
	{
		// The hardware menu key opens the menu screen and consumes the event; other keys keep
		// their default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			MenuActivity.launch( this );
			return true;
		}
		else
		{
			return super.onKeyUp( keyCode, event );
		}

	}

	private boolean isTrialVersionInstalled()
	{
		// Scans every installed package for an exact package-name match.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages( PackageManager.GET_PROVIDERS );
		for(PackageInfo pi : packages)
		{
			if("com.tornero.elf".equals( pi.packageName ))
			{
				return true;
			}
		}
		return false;
	}
}
