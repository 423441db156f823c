/*
 * Pairs a file and a display label with a numeric id and a UUID. The id stays -1 until setId is
 * called. Equality and hash code use only the UUID, so the UUID must be set before a Doors is
 * compared or placed in a hashed collection; fromUriAndName sets it.
 */
package com.tornero.elf.doorsactivity;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

public class Doors
{
	public final File file;
	public String label;

	private long id;
	private UUID uuid;

	public Doors( File file, String label )
	{
		this.file = file;
		this.label = label;
		this.id = -1;
	}

	/**
	 * Returns null when the URI string cannot be parsed or is not an absolute file URI, so callers
	 * must check the result.
	 */
	public static Doors fromUriAndName( String uri, String docsName, long id, UUID uuid )
	{
		Doors doc = null;
		try
		{
			File file = new File( new URI( uri ) );
			doc = new Doors( file, docsName );
			doc.setId( id );
			doc.setUuid( uuid );
		}
		catch(URISyntaxException | IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return doc;
	}

	@Override
	public String toString()
	{
		return label;
	}

	public void setId( long id )
	{
		this.id = id;
	}

	public long getId()
	{
		return this.id;
	}

	public void setUuid( UUID uuid )
	{
		this.uuid = uuid;
	}

	public UUID getUuid()
	{
		return uuid;
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof Doors && ((Doors) o).uuid.equals( this.uuid );
	}

	@Override
	public int hashCode()
	{
		return this.uuid.hashCode();
	}

}
