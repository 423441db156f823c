/*
 * Opens an asset as a stream and returns a pull parser that reads it as UTF-8. The stream is kept
 * in a field so that close() can release it once parsing is done. The parser reads from that
 * stream, so call close() only after the last event has been pulled.
 */
package com.tornero.elf.svg;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Opens a plain XML file from the assets and keeps its stream until close.
 */
public class AssetXmlParserContainer {

    private final Context context;
    private InputStream inputStream;

    public AssetXmlParserContainer(Context context) {
        this.context = context;
    }

    public XmlPullParser getParser(String assetPath) {
        try {
            // Each call replaces the field, so call close() before the next getParser to release
            // the earlier stream.
            inputStream = context.getAssets().open(assetPath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            return parser;
        } catch (IOException | XmlPullParserException e) {
            // Both checked failures become one unchecked exception that names the asset path and
            // keeps the cause.
            throw new RuntimeException("could not open xml asset: " + assetPath, e);
        }
    }

    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Setting the field to null makes a second close() do nothing.
            inputStream = null;
        }
    }
}
