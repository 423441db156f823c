/*
 * Reads an SVG g element's Inkscape attributes. When groupmode is "layer", the uppercased label
 * becomes the layer name; for any other group the name stays null.
 */
package com.tornero.elf.svg;

import org.xmlpull.v1.XmlPullParser;

public class Layer {
    public static final String INKSCAPE = "http://www.inkscape.org/namespaces/inkscape";
    private String layerName;

    public Layer(XmlPullParser xrp) {
        String groupmode = xrp.getAttributeValue(INKSCAPE, "groupmode");
        if ("layer".equals(groupmode)) {
            // Uppercasing lets labels such as "Foreground" match the enum names used as layer
            // keys.
            layerName = xrp.getAttributeValue(INKSCAPE, "label").toUpperCase();
        }
    }

    public String getLayerName() {
        return layerName;
    }

}
