package de.velvelor.base.util;

import de.velvelor.base.error.Emergency;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The XImageUtils class.
 */
public class XImageUtils {

	/**
	 * gets an image from a resource
	 * 
	 * @param path
	 *          the path
	 * @return the image
	 */
	public static Image getImageFromResource(String path) {
		try {
			InputStream is = XImageUtils.class.getClassLoader().getResourceAsStream(path);
			if (is == null) {
				Emergency.now("Unable to find image '" + path + "'!");
			}
			// ImageIO.read returns null rather than throwing when no installed reader recognizes
			// the format.
			return ImageIO.read(is);
		} catch (IOException e) {
			throw new RuntimeException("Error getting image from '" + path + "'", e);
		}
	}

	/**
	 * Default constructor
	 */
	private XImageUtils() {

	}

}
