/*
 * Reads a JPG, draws it scaled by a factor into a new RGB image with bilinear interpolation, and
 * writes that as a JPG named after the source's size.
 */
package shared;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Skaliert JPG-Bilder.
 */
public class ImageResizer {

	/**
	 * Writes the given JPG scaled by the factor into a new JPG file beside it.
	 * @return the new file
	 */
	public static File resizeJpgScaling(File jpg, float scale) throws IOException {
		BufferedImage original = ImageIO.read(jpg);
		if (original == null) {
			throw new IOException(jpg + " is no readable image.");
		}
		// Rounded and kept at least 1: 1000x750 at 0.25 gives 250x188, since 187.5 rounds up.
		int width = Math.max(1, Math.round(original.getWidth() * scale));
		int height = Math.max(1, Math.round(original.getHeight() * scale));

		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(original, 0, 0, width, height, null);
		g.dispose();

		// The size is appended to the full path, e.g. photo.jpg becomes photo.jpg_250x188.jpg.
		File result = new File(jpg.getAbsolutePath() + "_" + width + "x" + height + ".jpg");
		ImageIO.write(scaled, "jpg", result);
		return result;
	}
}
