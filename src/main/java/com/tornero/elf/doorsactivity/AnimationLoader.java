/*
 * Builds one AnimationDrawable from the numbered PNG frames in an asset directory whose names
 * carry the given tag. The constructor lists the directory, parses each name into a Frame and
 * sorts the frames by number. It then sets each frame's display time from the gap to the next
 * number, loads the bitmaps, checks they share one size, and adds them to the drawable while
 * adding up the total time. The getters expose the results afterwards; an IOException is printed
 * and leaves the fields as far as they had been filled.
 */
package com.tornero.elf.doorsactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.SafeBitmapDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads an animation from the numbered PNG frames found in an asset directory.
 */
public class AnimationLoader {

    private AnimationDrawable animatedDrawable = new AnimationDrawable();
    private long totalDuration;
    private Point size;
    private int frameCount;

    public AnimationLoader(Context context, BitmapLoader bitmapLoader, String tag,
                           final String animationDir) {
        // The frame number is one to four digits not starting with zero, after at most three
        // leading zeros; for example, "anim_door_0012.png" yields group "12". The pattern has no
        // end anchor, so text after ".png" is also accepted.
        final Pattern pattern = Pattern.compile("^anim_" + tag +
                "_0{0,3}([123456789]{1}[0-9]{0,3})[.]png");
        try {
            final String[] filesForFrames = context.getAssets().list(animationDir);
            final ArrayList<Frame> indexes = new ArrayList<Frame>();
            for (final String filename : filesForFrames) {
                final Matcher matcher = pattern.matcher(filename);
                // Any file in the directory that does not fit the pattern aborts loading, so the
                // directory must hold only this tag's frames.
                if (false == matcher.find()) {
                    final String err = "invalid PNG file found in animation: "
                            + filename + " directory=" + animationDir;
                    throw new RuntimeException(err);
                } else {
                    final String indexString = matcher.group(1);
                    final Integer index = Integer.valueOf(indexString);
                    indexes.add(new Frame(index, filename));
                }
            }
            if (indexes.size() < 2) {
                throw new RuntimeException("Not at least two frames found: " + tag
                        + " directory=" + animationDir);
            }
            // Sorting uses the parsed number, not the name, so frame 9 comes before frame 10.
            Collections.sort(indexes);

            // now going backwards (not including first or last sorted frame, assign the duration,
            // which is the difference between the start of that frame and the next higher frame
            for (int i = indexes.size() - 2; i > 0; --i) {
                final Frame thisFrame = indexes.get(i);
                final Frame next = indexes.get(i + 1);
                // For example, with numbers 1, 4 and 5, frame 4 gets (5-4)*100 = 100 ms. Frame 1
                // keeps the 100 ms default even though the next number is 3 higher, and frame 5
                // also keeps 100 ms. Two files with the same number get (n-n)*100 = 0 ms.
                thisFrame.duration = (next.index - thisFrame.index) * Frame.DEFAULT_FRAME_DURATION;
            }

            totalDuration = 0;
            for (final Frame frame : indexes) {
                final String thisFile = animationDir + "/" + frame.fileName;
                final Bitmap bitmap = bitmapLoader.getBitmapFromAsset(thisFile);
                // A frame whose bitmap fails to load is left out of the drawable and out of
                // totalDuration, but frameCount below still counts it.
                if (bitmap == null) {
                    continue;
                }
                setSize(bitmap.getWidth(), bitmap.getHeight(), frame);
                SafeBitmapDrawable frameDrawable = new SafeBitmapDrawable(bitmap);
                animatedDrawable.addFrame(frameDrawable, frame.duration);
                totalDuration += frame.duration;
            }
            frameCount = indexes.size();
            // Marks the drawable as animating, so it runs from its first frame whenever a view
            // shows it and sets it visible.
            animatedDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first loaded bitmap sets the size; any later frame with a different width or height
     * aborts with its number and file name.
     */
    private void setSize(final int width, final int height, final Frame frame) {
        if (size == null) {
            size = new Point(width, height);
        } else if (size.x != width || size.y != height) {
            throw new RuntimeException("Anim frame with differing size found @ index '"
                    + frame.index + "' in file:" + frame.fileName);
        } else {
            size = new Point(width, height);
        }
    }

    public AnimationDrawable getAnimatedDrawable() {
        return animatedDrawable;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * This is null if no bitmap loaded, for example when every getBitmapFromAsset call returned
     * null.
     */
    public Point getAnimationFrameSize() {
        return size;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Frames order by parsed number only, so two names with the same number compare as equal.
     */
    public static class Frame implements Comparable<Frame> {

        public static final int DEFAULT_FRAME_DURATION = 100;  // in msec
        final String fileName;
        /** Parsed out the NN portion of "anim_[TAG]_0NN.png */
        Integer index;
        /**
         * milliseconds for this frame, default value is the "duration": 100 msec
         */
        int duration;

        public Frame(final Integer index, String fileName) {
            this.index = index;
            this.fileName = fileName;
            this.duration = DEFAULT_FRAME_DURATION;
        }

        @Override
        public int compareTo(Frame another) {
            return index.compareTo(another.index);
        }
    }
}
