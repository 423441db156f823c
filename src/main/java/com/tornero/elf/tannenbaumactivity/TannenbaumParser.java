/*
 * Parses the scene's SVG asset once, at construction, into images grouped by the layers of
 * ScratchLayers, scaled by the given factor. Getters then return a layer's image list, or the
 * first image for the single-image match and match-flame layers.
 */
package com.tornero.elf.tannenbaumactivity;

import android.content.Context;

import com.tornero.elf.svg.AssetXmlParserContainer;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.SvgSceneParser;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TannenbaumParser {
    private SvgSceneParser<ScratchLayers> sceneParser;


    /**
     * The XML is read in full here, so the asset container can be closed in finally before any
     * getter runs.
     */
    public TannenbaumParser(Context context, float scaleFactor, String svgFilename) {
        // parse the xml
        AssetXmlParserContainer container = null;
        try {
            container = new AssetXmlParserContainer(context);
            XmlPullParser xmlParser = container.getParser(svgFilename);
            try {
                // If namespace processing cannot be enabled, the failure is only logged and
                // parsing continues without it.
                xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // scale the scene according to the scaleFactor
            sceneParser = new SvgSceneParser<ScratchLayers>(xmlParser, ScratchLayers.values(), scaleFactor);
        }
        finally {
            container.close();
        }
    }


    public List<Image> getForegroundImages() {
        return sceneParser.getImages(ScratchLayers.FOREGROUND);
    }


    public Image getStreichholz() {
        // Uses only the first image of the layer. An empty layer makes get(0) throw
        // IndexOutOfBoundsException, and the same holds for getSFlamme.
        return sceneParser.getImages(ScratchLayers.STREICHHOLZ).get(0);
    }

    public Image getSFlamme() {
        return sceneParser.getImages(ScratchLayers.SFLAMME).get(0);
    }


    public List<Image> getFlammen() {
        return sceneParser.getImages(ScratchLayers.FLAMMEN);
    }

    public List<Image> getBackgroundImages() {
        return sceneParser.getImages(ScratchLayers.BACKGROUND);
    }


    /**
     * Every constant is passed to the scene parser through values(), which defines the layers
     * images are grouped under.
     */
    private enum ScratchLayers {
        /**
         * Foreground images
         */
        FOREGROUND,

        /**
         * The match
         */
        STREICHHOLZ,


        /**
         * The flame of the match
         */
        SFLAMME,

        /**
         * The candle flames
         */
        FLAMMEN,

        /**
         * Background image
         */
        BACKGROUND,
    }

}
