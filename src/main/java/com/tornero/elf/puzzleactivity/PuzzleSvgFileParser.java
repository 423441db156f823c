/*
 * Reads one SVG scene through an AssetXmlParserContainer and sorts its images by the PuzzleLayers
 * layer names. Images that share a file name are paired: button normal and pressed images become
 * Knopf objects, digit and wrong-number images become a second Knopf map, and FROM, TO,
 * SHOW_ON_PLACEMENT and HIDE_ON_PLACEMENT images become PuzzlePiece objects. All of this work
 * happens in the constructor; the getters only return the maps it built. Any image name that
 * cannot be matched stops construction with a RuntimeException.
 */
package com.tornero.elf.puzzleactivity;

import android.content.Context;

import com.tornero.elf.svg.AssetXmlParserContainer;
import com.tornero.elf.svg.Image;
import com.tornero.elf.svg.PuzzlePiece;
import com.tornero.elf.svg.SvgSceneParser;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PuzzleSvgFileParser 
{
	public enum PuzzleLayers
	{
		/**
		 * All constants are passed to SvgSceneParser as the layer set and used to select images by
		 * layer.
		 */
		BUTTONS_PRESSED,BUTTONS_NORMAL,WRONG_NUMBER,PHONENUMBER,BACKGROUND,HIDE_ON_PLACEMENT,FROM,TO,SHOW_ON_PLACEMENT,SHOW_ON_COMPLETION,HIDE_ON_COMPLETION
	}
	
	private Map<String,Knopf> buttons;
	private Map<String,Knopf> numbers;
	private Map<String, PuzzlePiece> pieces;
	/**
	 * Holds only four layers; getLayerImages returns null for the others, since EnumMap.get
	 * returns null for absent keys.
	 */
	private Map<PuzzleLayers, List<Image>> layers;
	
	public PuzzleSvgFileParser(Context context, float scale, String svgFileName) 
	{
		SvgSceneParser<PuzzleLayers> svgSceneParser;
		AssetXmlParserContainer xmlResourceContainer = null;
		try
		{
			xmlResourceContainer = new AssetXmlParserContainer(context);
			XmlPullParser parser = xmlResourceContainer.getParser(svgFileName);
			try 
			{
				// If namespace processing cannot be enabled, the error is printed and parsing
				// continues without it.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			// The scene parser is built inside the try, before the container is closed in finally;
			// every getImages call comes after that close.
			svgSceneParser = new SvgSceneParser<PuzzleLayers>(parser, PuzzleLayers.values(), scale);
		}
		finally
		{
			xmlResourceContainer.close();
		}
		
		layers = new EnumMap<PuzzleLayers, List<Image>>(PuzzleLayers.class);
		layers.put(PuzzleLayers.BACKGROUND, svgSceneParser.getImages(PuzzleLayers.BACKGROUND));
		layers.put(PuzzleLayers.HIDE_ON_PLACEMENT, svgSceneParser.getImages(PuzzleLayers.HIDE_ON_PLACEMENT));
		layers.put(PuzzleLayers.SHOW_ON_COMPLETION, svgSceneParser.getImages(PuzzleLayers.SHOW_ON_COMPLETION));
		layers.put(PuzzleLayers.HIDE_ON_COMPLETION, svgSceneParser.getImages(PuzzleLayers.HIDE_ON_COMPLETION));

		List<Image> fromImages = svgSceneParser.getImages(PuzzleLayers.FROM);
		List<Image> toImages = svgSceneParser.getImages(PuzzleLayers.TO);
		List<Image> placedImages = svgSceneParser.getImages(PuzzleLayers.SHOW_ON_PLACEMENT);
		// HIDE_ON_PLACEMENT images are used both as a stored layer and as per-piece images.
		List<Image> replacedImages = svgSceneParser.getImages(PuzzleLayers.HIDE_ON_PLACEMENT);

		List<Image> buttonsPressed = svgSceneParser.getImages(PuzzleLayers.BUTTONS_PRESSED);
		List<Image> buttonsNormal = svgSceneParser.getImages(PuzzleLayers.BUTTONS_NORMAL);
		List<Image> dialNumbers = svgSceneParser.getImages(PuzzleLayers.PHONENUMBER);
		List<Image> wrongNumbers = svgSceneParser.getImages(PuzzleLayers.WRONG_NUMBER);

		buttons = createButtons(buttonsPressed, buttonsNormal);
		// For digits, the WRONG_NUMBER images take the pressed role and the PHONENUMBER images the
		// normal role, so each number Knopf's pressed image is its wrong-number variant.
		numbers = createButtons(wrongNumbers, dialNumbers);

		pieces = createPuzzlePieces(fromImages, toImages, placedImages, replacedImages);
	}
	
	/**
	 * Normal images define the keys. Each pressed image must match one by getJustTheFileName, or a
	 * RuntimeException is thrown. A normal image with no pressed partner keeps a Knopf without
	 * one, and a duplicate normal name replaces the earlier Knopf. Example: normal "hat" plus
	 * pressed "hat" make one Knopf, while a pressed "star" with no normal "star" throws.
	 */
	private Map<String, Knopf> createButtons(List<Image> buttonsPressedImages, List<Image> buttonsNormalImages) 
	{
		Map<String, Knopf> buttons = new HashMap<String, Knopf>();
		for (Image normalImage : buttonsNormalImages) 
		{
			String justFileName = normalImage.getJustTheFileName();
			Knopf knopf = new Knopf(justFileName);
			knopf.setNormal(normalImage);
			buttons.put(justFileName, knopf);
		}
		
		for (Image pressedImage : buttonsPressedImages) 
		{
			String justFileName = pressedImage.getJustTheFileName();
			Knopf theKnopfForThisImageFile = buttons.get(justFileName);
			if (theKnopfForThisImageFile == null)
			{
				throw new RuntimeException("no PRESSED knopf found for NORMAL knopf with justname='"
												+ justFileName + "'.");
			}
			theKnopfForThisImageFile.setPressed(pressedImage);
		}
		return buttons;
	}

	/**
	 * Same scheme as createButtons: FROM images create the pieces, and TO, placed and replaced
	 * images only attach to existing ones, throwing on any unmatched name. A piece missing one of
	 * those images simply keeps that part unset.
	 */
	private Map<String, PuzzlePiece> createPuzzlePieces(final List<Image> fromImages,
										      final List<Image> toImages,
										      final List<Image> placedImages,
										      final List<Image> replacedImages) {
		Map<String,PuzzlePiece> pieces = new HashMap<String,PuzzlePiece>();
		for (Image fromImage : fromImages) 
		{
			String justFileName = fromImage.getJustTheFileName();
			PuzzlePiece thisPiece = new PuzzlePiece(justFileName);
			thisPiece.setFrom(fromImage);
			pieces.put(justFileName, thisPiece);
		}
		
		for (Image toImage : toImages) 
		{
			String justFileName = toImage.getJustTheFileName();
			PuzzlePiece thePuzzlePieceForThisImageFile = pieces.get(justFileName);
			if (thePuzzlePieceForThisImageFile == null)
			{
				throw new RuntimeException("no FROM piece found for TO piece with justname='"
												+ justFileName + "'.");
			}
			thePuzzlePieceForThisImageFile.setTo(toImage);
		}
		
		for (Image placedImage : placedImages) 
		{
			String justFileName = placedImage.getJustTheFileName();
			PuzzlePiece thePuzzlePieceForThisImageFile = pieces.get(justFileName);
			if (thePuzzlePieceForThisImageFile == null)
			{
				throw new RuntimeException("no FROM piece found for PLACED piece with justname='"
												+ justFileName + "'.");
			}
			thePuzzlePieceForThisImageFile.setImageToShowWhenThePieceWasPlaced(placedImage);
		}
		
		for (Image replacedImage : replacedImages) 
		{
			String justFileName = replacedImage.getJustTheFileName();
			PuzzlePiece thePuzzlePieceForThisImageFile = pieces.get(justFileName);
			if (thePuzzlePieceForThisImageFile == null)
			{
				throw new RuntimeException("no FROM piece found for REPLACED piece with justname='"
												+ justFileName + "'.");
			}
			thePuzzlePieceForThisImageFile.setImageToHideWhenPieceWasPlaced(replacedImage);
		}
		return pieces;
	}
	
	public Map<String, PuzzlePiece> getPieces()
	{
		return pieces;
	}

	public Map<String, Knopf> getButtons() 
	{
		return buttons;
	}
	
	public Map<String, Knopf> getNumbers() 
	{
		return numbers;
	}

	/**
	 * Returns a list only for BACKGROUND, HIDE_ON_PLACEMENT, SHOW_ON_COMPLETION and
	 * HIDE_ON_COMPLETION, and null for any other layer.
	 */
	public List<Image> getLayerImages(PuzzleLayers puzzlelayer) 
	{
		return layers.get(puzzlelayer);
	}
}
