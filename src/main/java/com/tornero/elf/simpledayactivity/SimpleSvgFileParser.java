/*
 * Reads a door's SVG asset and splits its images into a FOREGROUND list and a BACKGROUND list.
 * Layers match when their Inkscape label, uppercased, equals one of these names. The XML parser
 * comes from an asset container, and the container is closed once the scene parser has read the
 * whole document. Construction throws a RuntimeException when the background list is empty; the
 * foreground list may be empty.
 */
package com.tornero.elf.simpledayactivity;

import android.content.Context;

import com.tornero.elf.svg.AssetXmlParserContainer;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.SvgSceneParser;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleSvgFileParser {

    /**
     * The constant names are the layer keys, so a layer labelled "Background" in the file lands in
     * BACKGROUND.
     */
    private enum SimpleFileLayers {
        FOREGROUND,
        BACKGROUND
    }

    private List<Image> backgroundImages;
    private List<Image> foregroundImages;

    public SimpleSvgFileParser(Context context, float scaleFactor, String svgFileName) {
        AssetXmlParserContainer container = null;
        SvgSceneParser<SimpleFileLayers> sceneParser;
        try {
            container = new AssetXmlParserContainer(context);
            XmlPullParser xrp = container.getParser(svgFileName);
            try {
                // Layer and ImageParser look up attributes by namespace URI, so namespaces must be
                // processed. If the feature can't be set, the error is only printed and parsing
                // goes on.
                xrp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            sceneParser = new SvgSceneParser<>(xrp, SimpleFileLayers.values(), scaleFactor);
        } finally {
            container.close();
        }

        this.foregroundImages = sceneParser.getImages(SimpleFileLayers.FOREGROUND);
        this.backgroundImages = sceneParser.getImages(SimpleFileLayers.BACKGROUND);

        // An empty foreground is accepted, but a scene with nothing in the background layer stops
        // here.
        if (backgroundImages.size() < 1) {
            throw new RuntimeException("no backgroundImages found");
        }
    }

    public List<Image> getForeground() {
        return this.foregroundImages;
    }

    public List<Image> getBackground() {
        return this.backgroundImages;
    }

}
