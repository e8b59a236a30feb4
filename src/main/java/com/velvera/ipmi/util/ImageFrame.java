/*
 * Shows the picture at a link in its own window, titled with the link and sized to fit the
 * picture.
 */
package com.velvera.ipmi.util;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window that shows the picture at a link.
 */
public class ImageFrame extends JFrame {

	public ImageFrame(String picLink) throws Exception {
		super(picLink);
		BufferedImage image = ImageIO.read(new URL(picLink));
		// ImageIO.read returns null when no installed reader understands the data, so a link that
		// is not an image fails here.
		if (image == null)
			throw new IllegalArgumentException("Not a picture: " + picLink);
		getContentPane().add(new JLabel(new ImageIcon(image)));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
}
