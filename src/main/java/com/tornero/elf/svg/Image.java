/*
 * Describes one image placed in a scene. It holds a short name prefixed by its layer, such as
 * "FOREGROUND/tree", along with a file extension, a scaled position and size, an optional tag and
 * a depth level used for ordering. The name helpers split the short name at its slash. Names
 * containing "/anim_" count as animation frames.
 */
package com.tornero.elf.svg;

import android.graphics.Point;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Image implements Comparable<Image> {
    private int depthLevel;
    public final String tag;
    public final Point position;
    public final Point size;
    public String shortFileName;
    private final String extension;
    /**
     * Stays null unless a caller links this image to a piece.
     */
    public PuzzlePiece puzzlePiece;

    public Image(String shortFileName, String tag, int x, int y, int w, int h, String extension) {
        this.shortFileName = shortFileName;
        this.tag = tag;
        this.extension = extension;
        this.position = new Point(x, y);
        this.size = new Point(w, h);
    }

    public String getFileName() {
        return shortFileName + "." + extension;
    }

    public boolean isAnimation() {
        return this.shortFileName.contains("/anim_");
    }

    public String getFrameName() {
        if (!isAnimation()) {
            throw new RuntimeException("tried to get frame name for non-animation image:" + shortFileName);
        }
        // Takes the part after the first slash and strips the markers. For example,
        // "FOREGROUND/anim_bird_0001" gives "bird".
        return this.shortFileName.split("[/]")[1].replace("anim_", "").replace("_0001", "");
    }

    /**
     * Captures the text after the first slash, up to any next slash. For example,
     * "BACKGROUND/tree" gives "tree"; a name with no slash throws below.
     */
    private static Pattern justFilenamePattern = Pattern.compile("[/]([^/]+)");
    public String getJustTheFileName() {
        Matcher matcher = justFilenamePattern.matcher(shortFileName);
        if (!matcher.find()) {
            throw new RuntimeException("no just filename found: " + shortFileName);
        }
        return matcher.group(1);
    }

    public String getExtension() {
        return this.extension;
    }

    public void setDepthLevel(int depthLevel) {
        this.depthLevel = depthLevel;
    }

    @Override
    public int compareTo(Image another) {
        // Orders by ascending depth. Depth is 0 until it is set, so unset images sort with the
        // first image of a scene.
        return new Integer(this.depthLevel).compareTo(another.depthLevel);
    }
}
