/*
 * Walks an SVG document once with a pull parser and sorts its image elements into lists keyed by
 * the names of the given enum's values. Each g start tag opens a Layer, and images inside it go to
 * the list whose key equals the layer name. Images in layers with unknown or missing names are
 * built but dropped. Every image, kept or not, takes the next depth number in document order. All
 * parsing happens in the constructor, and I/O or XML errors are logged, leaving what was collected
 * so far.
 */
package com.tornero.elf.svg;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SvgSceneParser<T extends Enum<T>> {
    /**
     * Keys are the enum names, each mapped to an empty list before parsing, so getImages finds a
     * list for every value passed in.
     */
    private final Map<String, List<Image>> layerMap;
    /**
     * Null between layers and inside groups whose name matches no key; images met then are not
     * stored.
     */
    private List<Image> currentLayerImages;
    private float scaleFactor;

    public SvgSceneParser(XmlPullParser xrp, Enum<T>[] allPossibleValues, float scaleFactor) {

        this.scaleFactor = scaleFactor;

        layerMap = new HashMap<>();
        for (Enum<T> someEnum : allPossibleValues) {
            layerMap.put(someEnum.name(), new ArrayList<Image>());
        }
        parseIt(xrp);
    }


    private void parseIt(XmlPullParser xrp) {
        Layer currentLayer = null;
        ImageParser imageParser = new ImageParser(scaleFactor);
        // Counts images across all layers, so depth reflects overall document order and not
        // position within a layer.
        int depthLevel = 0;
        try {
            int eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xrp.getName();
                    if (tagName.equals("g")) {
                        currentLayer = new Layer(xrp);
                        // A non-layer group has a null name, and HashMap returns null for it, so
                        // images after it are dropped. For example, label "foreground" maps to the
                        // FOREGROUND list.
                        this.currentLayerImages = layerMap.get(currentLayer.getLayerName());
                    } else if (tagName.equals("image")) {
                        // An image before any g fails the whole parse. After a group closes,
                        // currentLayer stays set, so later stray images are parsed but not stored.
                        if (currentLayer != null) {
                            Image image = imageParser.buildImageFromAttributes(xrp, currentLayer);
                            image.setDepthLevel(depthLevel);
                            depthLevel++;
                            if (this.currentLayerImages != null) {
                                currentLayerImages.add(image);
                            }
                        } else {
                            throw new RuntimeException("image outside of layer:" + tagName);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xrp.getName().equals("g")) {
                        // Any closing group ends collection, including a nested group inside a
                        // layer. Images after it in the outer layer are then dropped.
                        currentLayerImages = null;
                    }
                }
                eventType = xrp.next();
            }
        } catch (IOException e) {
            Log.e("Exception", Log.getStackTraceString(e));
        } catch (XmlPullParserException e) {
            Log.e("Exception", Log.getStackTraceString(e));
        }
    }


    public List<Image> getImages(Enum<T> layer) {
        // Returns the map's own list, so changes by the caller show up in later calls.
        return this.layerMap.get(layer.name());
    }


}
