/*
 * Reads a whole story XML asset once, at construction, into an EnumMap from StoryPage to Page.
 * parseIt walks pull-parser events and carries state between them in the page, paragraph and
 * isInALineTag fields: a div opens a page keyed by its id, a p appends a paragraph to that page,
 * and text inside an l becomes one line of the current paragraph. Callers then fetch pages with
 * getStoryPage.
 */
package com.tornero.elf.narrator;

import android.content.Context;
import android.util.Log;

import com.tornero.elf.svg.AssetXmlParserContainer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoryXmlParser {

    private boolean isInALineTag;
    private Map<NarratorBoss.StoryPage, Page> story;
    private Page page;
    private Paragraph paragraph;

    public StoryXmlParser(Context context, String storyFileName) {

        AssetXmlParserContainer container = null;
        try {
            container = new AssetXmlParserContainer(context);
            XmlPullParser xmlParser = container.getParser(storyFileName);
            try {
                // A failure to enable namespace processing is only printed, and parsing goes on
                // without it.
                xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // The map must exist before parseIt runs, since each div puts its page into it.
            story = new EnumMap<NarratorBoss.StoryPage, Page>(NarratorBoss.StoryPage.class);
            parseIt(xmlParser);
        } finally {
            container.close();
        }

    }

    private void parseIt(XmlPullParser xmlParser) {
        int eventType;
        try {
            eventType = xmlParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if (tagName.equals("div")) {

                        // The id must spell a StoryPage constant exactly, such as 'DOOR8B'; any
                        // other id throws out of the constructor after the finally block closes
                        // the container.
                        String pageId = xmlParser.getAttributeValue(null, "id");
                        page = new Page(pageId);
                        NarratorBoss.StoryPage storyPage = null;
                        try {
                            storyPage = NarratorBoss.StoryPage.valueOf(pageId);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw new RuntimeException("illegal page id:'" + pageId  + "'");
                        }
                        story.put(storyPage, page);

                    } else if (tagName.equals("p")) {
                        // A p must sit inside a div, since it is added to the current page.
                        paragraph = new Paragraph();
                        page.add(paragraph);

                    } else if (tagName.equals("l")) {
                        // text events are only collected while inside an l tag
                        isInALineTag = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xmlParser.getName().equals("p")) {
                        paragraph = null;

                    } else if (xmlParser.getName().equals("div")) {
                        page = null;

                    } else if (xmlParser.getName().equals("l")) {
                        isInALineTag = false;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Each TEXT event inside an l becomes its own line; whitespace between other
                    // tags is skipped because the flag is false there.
                    if (isInALineTag) {
                            paragraph.addLine(xmlParser.getText());
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (IOException e) {
            // Read or parse errors end the loop early; pages read so far stay in the map and later
            // ones are absent.
            Log.e("Exception", Log.getStackTraceString(e));
        } catch (XmlPullParserException e) {
            Log.e("Exception", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null for a page the file did not contain.
     */
    public Page getStoryPage(NarratorBoss.StoryPage storyPage) {
        return story.get(storyPage);
    }
}
