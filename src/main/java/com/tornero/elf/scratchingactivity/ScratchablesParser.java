/*
 * Parses a scene SVG from assets once, in the constructor, using four layers, and then serves each
 * layer's images. Images in the scratchable layer are wrapped as Scratchable objects. The getters
 * only read from sceneParser, which is built before the finally block closes the asset container.
 */
package com.tornero.elf.scratchingactivity;

import android.content.Context;

import com.tornero.elf.svg.AssetXmlParserContainer;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.SvgSceneParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScratchablesParser {

    private SvgSceneParser<ScratchLayers> sceneParser;

    /**
     * All four constants are passed to SvgSceneParser through values(), and each getter asks for
     * images by one of them.
     */
    private enum ScratchLayers {
        FOREGROUND,
        SCRATCHABLES,
        BEHINDSCRATCH,
        BACKGROUND
    }

    public ScratchablesParser(Context context, float scaleFactor, String svgFilename) {
        AssetXmlParserContainer childInputStream = null;

        try {
            childInputStream = new AssetXmlParserContainer(context);
            XmlPullParser xrp = childInputStream.getParser(svgFilename);

            try {
                // Namespace processing is turned on before the parser is handed over. If the
                // feature is refused, the stack trace is printed and parsing goes ahead without
                // it.
                xrp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            } catch (final XmlPullParserException e) {
                e.printStackTrace();
            }

            sceneParser = new SvgSceneParser<>(xrp, ScratchLayers.values(), scaleFactor);
        } finally {
            childInputStream.close();
        }
    }

    public List<Image> getForegroundImages() {
        return sceneParser.getImages(ScratchLayers.FOREGROUND);
    }

    /**
     * Builds a new list on every call, with one Scratchable per image in the parser's order.
     */
    public List<Scratchable> getScratchables() {
        List<Image> scratchableImages = sceneParser.getImages(ScratchLayers.SCRATCHABLES);

        List<Scratchable> scratchables = new ArrayList<>();

        for (final Image scratchableImage : scratchableImages) {
            scratchables.add(new Scratchable(scratchableImage));
        }
        return scratchables;
    }

    public List<Image> getBackgroundImages() {
        return sceneParser.getImages(ScratchLayers.BACKGROUND);
    }

    public List<Image> getBehindScratchImages() {
        return sceneParser.getImages(ScratchLayers.BEHINDSCRATCH);
    }
}
