/*
 * Turns an SVG image element into an Image. The xlink:href path supplies the base name and
 * extension, the current layer's name becomes the prefix, inkscape:label becomes the tag, and x,
 * y, width and height are scaled and rounded.
 */
package com.tornero.elf.svg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ImageParser {
    private static final String XLINK = "http://www.w3.org/1999/xlink";
    private float scaleFactor;
    /**
     * The name must follow at least one character and a slash, and may hold only letters, digits
     * and underscores. Only png or jpg match. For example, "../img/tree_2.png" gives "tree_2" and
     * "png".
     */
    private Pattern fileNamePattern = Pattern.compile(".+/([a-zA-Z_0-9]+)[.](png|jpg)");

    public ImageParser(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public Image buildImageFromAttributes(XmlPullParser xrp, Layer currentLayer) {
        String[] fileNameParts = getShortFileName(xrp);
        // Prefixing with the layer name keeps equal file names in different layers apart.
        String shortFileName = currentLayer.getLayerName() + "/" + fileNameParts[0];
        String tag = getLabel(xrp);
        int x = parseValue(xrp, "x");
        int y = parseValue(xrp, "y");
        int w = parseValue(xrp, "width");
        int h = parseValue(xrp, "height");
        return new Image(shortFileName, tag, x, y, w, h, fileNameParts[1]);
    }

    private int parseValue(XmlPullParser xrp, String attributeName) {
        String value = xrp.getAttributeValue(null, attributeName);
        try {
            // Rounds after scaling. For example, "10.4" with scaleFactor 1.5 gives 15.6, which
            // becomes 16. A missing or non-numeric attribute fails the parse and is rethrown
            // naming the attribute and its value.
            return Math.round(scaleFactor * Float.parseFloat(value));
        } catch (Exception e) {
            throw new RuntimeException("error parsing attribute '" + attributeName + "'='" + value + "'");
        }
    }

    private String[] getShortFileName(XmlPullParser xrp) {
        String filename = xrp.getAttributeValue(XLINK, "href");
        Matcher matcher = fileNamePattern.matcher(filename);
        if (matcher.find()) {
            return new String[]{matcher.group(1), matcher.group(2)};
        } else {
            // An href that doesn't fit the pattern still yields an Image, with these placeholder
            // parts instead of an error.
            return new String[]{"NO FILE FOUND", "EXT"};
        }

    }

    private String getLabel(XmlPullParser xrp) {
        return xrp.getAttributeValue(Layer.INKSCAPE, "label");
    }

}
