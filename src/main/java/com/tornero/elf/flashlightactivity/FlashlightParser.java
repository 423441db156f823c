/*
 * Loads an SVG scene asset and splits its images into the foreground, flashlight and background
 * layers named by ScratchLayers. The asset container opens the parser and turns on namespace
 * processing. SvgSceneParser is then built from the parser, the layer list and the scale factor,
 * and the getters return images by layer.
 */
package com.tornero.elf.flashlightactivity;

import android.content.Context;

import com.tornero.elf.svg.AssetXmlParserContainer;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.SvgSceneParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlashlightParser {
	
	private SvgSceneParser<ScratchLayers> sceneParser;
	
	public FlashlightParser(Context context, float scaleFactor, String filename)
	{
		AssetXmlParserContainer container = null;
		try
		{
			container = new AssetXmlParserContainer(context);
			XmlPullParser xrp = container.getParser(filename);
			
	        try {
	            // If namespace processing cannot be enabled, the error is printed and parsing goes
	            // on without it.
	            xrp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        }
	        
			sceneParser = new SvgSceneParser<FlashlightParser.ScratchLayers>(xrp, ScratchLayers.values(), scaleFactor);
		}
		finally
		{
			// The container is closed once the scene parser has been built, and also when building
			// it throws.
			container.close();
		}
        
	}
	
	public List<Image> getForegroundImages() {
		return this.sceneParser.getImages(ScratchLayers.FOREGROUND);
	}
	
	public List<Image> getFlashlightImages()
	{
		List<Image> overlayImages = this.sceneParser.getImages(ScratchLayers.FLASHLIGHT);
		// A new list is returned, so callers can change it without altering the scene parser's own
		// list.
		List<Image> flashlightImages = new ArrayList<Image>();
		for (Image image: overlayImages)
		{
			flashlightImages.add(image);
		}
		return flashlightImages;
	}

	public List<Image> getBackgroundImages() {
		return this.sceneParser.getImages(ScratchLayers.BACKGROUND);
	}

	/**
	 * ScratchLayers.values() is the set of layers passed to the scene parser, and the getters ask
	 * for images by these constants.
	 */
	private static enum ScratchLayers {
		FOREGROUND,FLASHLIGHT,BACKGROUND

	} 
}
