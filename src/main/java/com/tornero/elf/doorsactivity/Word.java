/*
 * Holds one word of narrated text, which may start with a timing prefix in square brackets. The
 * prefix is parsed into a delay in milliseconds and stripped from the text. getTextWithTime writes
 * the prefix back.
 */
package com.tornero.elf.doorsactivity;

import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Word {
	

	/**
	 * Group 1 is the bracketed seconds and group 2 the rest, so "[1.5]Hello" gives a delay of 1500
	 * and the text "Hello".
	 */
	private static Pattern timeInfoPattern = Pattern.compile("^\\[(.+)\\](.+)");

	
	/**
	 * -1 means no timing. getTextWithTime treats any value below 1 as having no prefix.
	 */
	private long delay = -1;
	
	private final String text;

	private View view;

	private boolean isFirstWord;

	
	public Word(String text)
	{
		this.text = parseText(text);
		isFirstWord = false;
	}
	
	public CharSequence getText() {
		return text;
	}

	public void setDelay(long diff) {
		this.delay = diff;
	}

	public void setView(View view) {
		this.view = view;
	}

	public long getDelay() {
		return delay;
	}

	public View getView() {
		return view;
	}
	
	public String getTextWithTime()
	{
		if (delay < 1)
		{
			return text;
		}
		else
		{
			// A delay of 1500 formats back to "[1.500]" followed by the text.
			return String.format("[%.3f]%s",((float)(this.delay))/1000f,text);
		}
	}

	
	private String parseText(String input)
	{
		String withoutTimeInfo = input;
		Matcher matcher = timeInfoPattern.matcher(input);
		if (matcher.find())
		{
			// A bracketed part that is not a number makes Float.valueOf throw
			// NumberFormatException out of the constructor.
			float seconds = Float.valueOf(matcher.group(1));
			this.delay = (long) (1000f*seconds);
			withoutTimeInfo = matcher.group(2);
		}
		return withoutTimeInfo;
	}

	/**
	 * @return true if this word is the first word of the current page
	 */
	public boolean isFirstWord() {
		return this.isFirstWord;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirstWord = isFirst;
		
	}

}
