/*
 * Reads the main-screen SVG into door, elf, background and smoke images, grouped by the layers
 * named in DoorLayers. All parsing and checking happens in the constructor. It throws
 * RuntimeException unless there is one door image per Door.Id, exactly five elves, one background
 * and one smoke image. The getters then return the stored results as they are.
 */
package com.tornero.elf.doorsactivity;

import com.tornero.elf.doorsactivity.Door.Id;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.SvgSceneParser;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoorsSvgFileLoader
{
    /**
     * SvgSceneParser is given these constants as the layers to collect, and each one is later used
     * as the key for getImages.
     */
    private static enum DoorLayers
    {ELFS, DOORS, BACKGROUND, SMOKE}

    private EnumMap<Id, Image> doors;
    private List<Image> elfImages;
    private List<Image> smokeImages;

    private Image backgroundImage;

    public DoorsSvgFileLoader(XmlPullParser xrp, float scaleFactor)
    {
        try
        {
            // If namespace processing cannot be turned on, the error is only printed and parsing
            // goes on.
            xrp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        SvgSceneParser<DoorLayers> sceneParser = new SvgSceneParser<DoorLayers>(xrp, DoorLayers.values(), scaleFactor);

        final int DOORS_COUNT = Id.values().length;
        doors = new EnumMap<Id, Image>(Id.class);
        List<Image> listOfDoors = sceneParser.getImages(DoorLayers.DOORS);
        for (Image image : listOfDoors)
        {
            // Images with the same tag overwrite one another in the map, so the size check below
            // catches duplicates as well as missing doors.
            Id doorId = Id.parseTag(image.tag);
            doors.put(doorId, image);
        }

        if (doors.size() != DOORS_COUNT)
        {
            throw new RuntimeException("bad number of doors:" + doors.size());
        }

        elfImages = sceneParser.getImages(DoorLayers.ELFS);
        if (elfImages.size() != 5)
        {
            throw new RuntimeException("bad number of efls:" + elfImages.size());
        }

        List<Image> backgroundImages = sceneParser.getImages(DoorLayers.BACKGROUND);
        if (backgroundImages.size() != 1)
        {
            throw new RuntimeException("bad number of background images:" + backgroundImages.size());
        }
        
        smokeImages = sceneParser.getImages(DoorLayers.SMOKE);
        if (smokeImages.size() != 1)
        {
            throw new RuntimeException("bad number of smoke images:" + smokeImages.size());
        }

        backgroundImage = backgroundImages.get(0);
    }

    public Map<Door.Id,Image> getImagesDoors()
    {
        return doors;
    }

    public Image getBackgroundImage()
    {
        return backgroundImage;
    }

    public List<Image> getElfsImage()
    {
        return elfImages;
    }

    public Image getSmokeImage()
    {
        return smokeImages.get(0);
    }
}
