/*
 * Models 24 numbered doors, each tied to a day of December: the nested Id enum maps a door to its
 * day and its asset paths, Shape picks the window animation it plays, and State tracks its
 * progress. A Door instance holds its Id, a state, an opening date and the Android pieces it needs
 * to animate. Callers must supply a context, a bitmap loader and an image view before calling
 * open(). open() then builds a DoorAnimation for the door's shape and runs it, and once the
 * animation's duration has passed it reports the door's Id to the registered listener.
 */
package com.tornero.elf.doorsactivity;

import android.content.Context;
import android.widget.ImageView;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.svg.Image;

import java.util.Calendar;
import java.util.EnumMap;

public class Door
{
	/**
	 * Base date for new doors; both factories clone it, so no Door holds this shared instance.
	 */
	private static final Calendar FIRST_DAY_IN_CALENDAR;

	static
	{
		FIRST_DAY_IN_CALENDAR = Calendar.getInstance();
		FIRST_DAY_IN_CALENDAR.set(2012, Calendar.DECEMBER, 27, 0, 0, 0);
	}

	public interface OnDoorOpenedListener
	{
		void onDoorOpened( Id doorId );
	}

	public static enum Shape {
		FENSTER_A, FENSTER_B, FENSTER_C, FENSTER_D, FENSTER_E, FENSTER_F
	}

	public static enum State {
		UNTOUCHED, OPENED, VIEWED, COMPLETED;

		/**
		 * Matches the exact, case-sensitive constant name, e.g. "OPENED"; any other string,
		 * including null, ends in a RuntimeException.
		 */
		public static State parse( String state )
		{
			for(State id : values())
			{
				if(id.name().equals( state ))
				{
					return id;
				}
			}
			throw new RuntimeException( "could not parse door state:" + state );
		}
	}

	public static enum Id {
		DOOR1, DOOR2, DOOR3, DOOR4, DOOR5, DOOR6, DOOR7, DOOR8, DOOR9,
		DOOR10, DOOR11, DOOR12, DOOR13, DOOR14, DOOR15, DOOR16, DOOR17,
		DOOR18, DOOR19, DOOR20, DOOR21, DOOR22, DOOR23, DOOR24;

		/**
		 * Uses the same exact-name match as State.parse: "DOOR7" gives DOOR7, while "door7" or "7"
		 * throws.
		 */
		public static Id parseTag( String tag )
		{
			for(Id id : values())
			{
				if(id.name().equals( tag ))
				{
					return id;
				}
			}
			throw new RuntimeException( "could not parse door tag:" + tag );
		}

		/**
		 * Turns the constant name into a folder name with a two-digit number: DOOR7 becomes
		 * "day7", which has length 4 and is padded to "day07", while DOOR12 stays "day12".
		 */
		public String getDayScreenName()
		{
			String dayName = name().replace( "DOOR", "day" );
			if(dayName.length() == 4)
			{
				dayName = dayName.replace( "day", "day0" );
			}
			return dayName;
		}

		/**
		 * For DOOR7 this gives "day_screens/day07/day07.svg", so the SVG sits in a folder that has
		 * the same name as the file.
		 */
		public String getSvgFileName()
		{
			String name = getDayScreenName();
			return "day_screens/" + name + "/" + name + ".svg";
		}

		public String getSceneRootDir()
		{
			return "day_screens/" + getDayScreenName();
		}

		/**
		 * Maps a 1-based day of December to the constant at index day - 1, so 1 gives DOOR1 and 24
		 * gives DOOR24; 0, negative days and 25 or more give null.
		 */
		public static Id getForDecemberDay( int dayInDecemberCount )
		{
			int index = dayInDecemberCount - 1;
			return (index >= 0 && index < values().length) ? values()[index] : null;
		}

		/**
		 * A door's day is ordinal + 1, so DOOR5 can open when the given day is 5 or later; the
		 * month is not checked here.
		 */
		public boolean canBeOpenedOnDecemberX( int dayIndexInDecember )
		{
			int dateForThisDoor = ordinal() + 1;
			return (dateForThisDoor <= dayIndexInDecember);
		}

		/**
		 * Each of the 24 constants falls in the true branch, so with the current ids the default
		 * branch is never reached.
		 */
		public boolean isAccessibleInThisAppVersion()
		{
			switch(this)
			{
				case DOOR1 :
				case DOOR2 :
				case DOOR3 :
				case DOOR4 :
				case DOOR5 :
				case DOOR6 :
				case DOOR7 :
				case DOOR8 :
				case DOOR9 :
				case DOOR10 :
				case DOOR11 :
				case DOOR12 :
				case DOOR13 :
				case DOOR14 :
				case DOOR15 :
				case DOOR16 :
				case DOOR17 :
				case DOOR18 :
				case DOOR19 :
				case DOOR20 :
				case DOOR21 :
				case DOOR22 :
				case DOOR23 :
				case DOOR24 :
					return true;
				default :
					return false;
			}
		}
	}

	private Id id;
	private Image image;
	private State state;
	private Calendar openingDate;
	/**
	 * Created anew on each opening run and null until open() first starts an animation.
	 */
	private DoorAnimation anim;
	private final Shape shape;
	private Context context;
	private ImageView imageView;
	private BitmapLoader bitmapLoader;
	private OnDoorOpenedListener openedListener;


	/**
	 * The shape is derived from the Id here and fixed for the door's life; state stays null until
	 * setState is called.
	 */
	public Door( Id nr, Calendar openingDate )
	{
		this.id = nr;
		this.openingDate = openingDate;
		this.shape = getDoorShape( nr );
	}

	/**
	 * Fixed lookup from door to window animation; several doors share a shape, e.g. DOOR2, DOOR5
	 * and DOOR6 all use FENSTER_B.
	 */
	private static Shape getDoorShape( Id doorId )
	{
		switch(doorId)
		{
			case DOOR1 :
				return Shape.FENSTER_F;
			case DOOR2 :
				return Shape.FENSTER_B;
			case DOOR3 :
				return Shape.FENSTER_A;
			case DOOR4 :
				return Shape.FENSTER_D;
			case DOOR5 :
				return Shape.FENSTER_B;
			case DOOR6 :
				return Shape.FENSTER_B;
			case DOOR7 :
				return Shape.FENSTER_F;
			case DOOR8 :
				return Shape.FENSTER_A;
			case DOOR9 :
				return Shape.FENSTER_B;
			case DOOR10 :
				return Shape.FENSTER_B;
			case DOOR11 :
				return Shape.FENSTER_B;
			case DOOR12 :
				return Shape.FENSTER_F;
			case DOOR13 :
				return Shape.FENSTER_B;
			case DOOR14 :
				return Shape.FENSTER_B;
			case DOOR15 :
				return Shape.FENSTER_F;
			case DOOR16 :
				return Shape.FENSTER_D;
			case DOOR17 :
				return Shape.FENSTER_C;
			case DOOR18 :
				return Shape.FENSTER_F;
			case DOOR19 :
				return Shape.FENSTER_B;
			case DOOR20 :
				return Shape.FENSTER_F;
			case DOOR21 :
				return Shape.FENSTER_B;
			case DOOR22 :
				return Shape.FENSTER_B;
			case DOOR23 :
				return Shape.FENSTER_B;
			case DOOR24 :
				return Shape.FENSTER_E;
			default :
				throw new RuntimeException( "Could not find door shape for id=" + doorId.name() );
		}
	}

	/**
	 * Gives the door an opening date one day after the base date and leaves its state unset.
	 */
	public static Door fromId( Id id )
	{
		final Calendar date = (Calendar) FIRST_DAY_IN_CALENDAR.clone();
		date.add( Calendar.DAY_OF_YEAR, 1 );

		return new Door( id, date );
	}

	/**
	 * Fills an EnumMap with one UNTOUCHED door per Id, in ordinal order; each door gets its own
	 * copy of the base date with no day added, unlike fromId.
	 */
	public static EnumMap<Id, Door> createDoorsWithInitialValue()
	{
		EnumMap<Id, Door> map = new EnumMap<Door.Id, Door>( Door.Id.class );

		for(Door.Id id : Door.Id.values())
		{
			final Calendar date = (Calendar) FIRST_DAY_IN_CALENDAR.clone();
			Door door = new Door( id, date );
			door.setState( Door.State.UNTOUCHED );
			map.put( id, door );
		}

		return map;

	}

	public Id getId()
	{
		return id;
	}

	public Image getImage()
	{
		return image;
	}

	public void setImage( Image image )
	{
		this.image = image;
	}

	public Calendar getOpeningDate()
	{
		return openingDate;
	}

	public void setOpeningDate( Calendar openingDate )
	{
		this.openingDate = openingDate;
	}

	public void setState( State state )
	{
		this.state = state;
	}

	public State getState()
	{
		return state;
	}

	public void setImageView( ImageView doorImageView )
	{
		this.imageView = doorImageView;
	}

	/**
	 * Acts only on an UNTOUCHED door, so repeat calls do nothing. setContextAndBitmapLoader and
	 * setImageView must have been called first. The state becomes OPENED as soon as the animation
	 * starts, but the listener is told only after the animation's duration.
	 */
	public void open()
	{
		if(state == State.UNTOUCHED)
		{
			loadAndStartOpeningAnimation();
			setState( State.OPENED );
		}
	}

	/**
	 * Returns today's day of the month from the device clock, 1 to 31, whatever the month; days
	 * above 24 match no door.
	 */
	public static int getDoorNumberForToday()
	{
		return (Calendar.getInstance().get( Calendar.DAY_OF_MONTH ));
	}

	/**
	 * Builds and loads a new DoorAnimation for this door's shape on every call, then plays it in
	 * imageView.
	 */
	private void loadAndStartOpeningAnimation()
	{
		anim = new DoorAnimation( context, bitmapLoader, shape );

		anim.load();

		// The listener field is read when this Runnable fires, so whichever listener is set at
		// that moment gets the call.
		anim.runAnim( imageView, new Runnable()
		{
			@Override
			public void run()
			{
				if(openedListener != null)
				{
					openedListener.onDoorOpened( id );
				}
			}
		} );
	}

	public void setOnOpenedListener( OnDoorOpenedListener doorOpenedListener )
	{
		this.openedListener = doorOpenedListener;
	}

	public void setContextAndBitmapLoader( Context context, BitmapLoader bitmapLoader )
	{
		this.context = context;
		this.bitmapLoader = bitmapLoader;
	}

	public boolean is( State doorStateToCheck )
	{
		return state == doorStateToCheck;
	}

	/**
	 * Returns the door for the day before; DOOR1 returns itself rather than null.
	 */
	public Id getPreviousDoorId()
	{
		switch(id)
		{
			case DOOR1 :
				return Id.DOOR1;
			case DOOR2 :
				return Id.DOOR1;
			case DOOR3 :
				return Id.DOOR2;
			case DOOR4 :
				return Id.DOOR3;
			case DOOR5 :
				return Id.DOOR4;
			case DOOR6 :
				return Id.DOOR5;
			case DOOR7 :
				return Id.DOOR6;
			case DOOR8 :
				return Id.DOOR7;
			case DOOR9 :
				return Id.DOOR8;
			case DOOR10 :
				return Id.DOOR9;
			case DOOR11 :
				return Id.DOOR10;
			case DOOR12 :
				return Id.DOOR11;
			case DOOR13 :
				return Id.DOOR12;
			case DOOR14 :
				return Id.DOOR13;
			case DOOR15 :
				return Id.DOOR14;
			case DOOR16 :
				return Id.DOOR15;
			case DOOR17 :
				return Id.DOOR16;
			case DOOR18 :
				return Id.DOOR17;
			case DOOR19 :
				return Id.DOOR18;
			case DOOR20 :
				return Id.DOOR19;
			case DOOR21 :
				return Id.DOOR20;
			case DOOR22 :
				return Id.DOOR21;
			case DOOR23 :
				return Id.DOOR22;
			case DOOR24 :
				return Id.DOOR23;
			default :
				return null;
		}
	}

	/**
	 * Follows the same ordinal + 1 rule as Id, e.g. DOOR24 gives 24.
	 */
	public int getDecemberDay()
	{
		return (id.ordinal() + 1);
	}
}
