/*
 * Stand-in helper for the home panel service (see HomeService): builds the ECOPV clips its
 * cameras deliver. Layout, as the app's EcopV reads it: bytes 0-7 a tag, 8-9 the image count as
 * two hex digits, byte 10 the end code (0 not last, 1 last), 11-14 the frame delay in ms as four
 * hex digits, then per image eight hex digits of length followed by that many JPEG bytes.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class HomeClips {

	static final String TAG = "ECOPV001";
	static final int WIDTH = 160, HEIGHT = 120;

	/**
	 * One clip of a camera: frames images showing that camera's scene at the time of the clip. The
	 * scene (a figure crossing the view) advances with the clip number, so clips of a group
	 * differ.
	 */
	public static byte[] clip(int cameraId, int clipNumber, int frames, boolean last, int delayMs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(TAG.getBytes(StandardCharsets.US_ASCII));
		out.write(String.format("%02X", frames).getBytes(StandardCharsets.US_ASCII));
		out.write(last ? 0x01 : 0x00);
		out.write(String.format("%04X", delayMs).getBytes(StandardCharsets.US_ASCII));
		for (int f = 0; f < frames; f++) {
			byte[] jpeg = frame(cameraId, clipNumber * frames + f);
			out.write(String.format("%08X", jpeg.length).getBytes(StandardCharsets.US_ASCII));
			out.write(jpeg);
		}
		return out.toByteArray();
	}

	/** A small JPEG: the camera's background with a figure at the step's position. */
	static byte[] frame(int cameraId, int step) throws IOException {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// background: sky and ground, tinted per camera
		int tint = (cameraId * 53) % 80;
		g.setColor(new Color(90 + tint, 140, 200 - tint));
		g.fillRect(0, 0, WIDTH, HEIGHT / 2);
		g.setColor(new Color(70, 110 + tint / 2, 60));
		g.fillRect(0, HEIGHT / 2, WIDTH, HEIGHT / 2);
		// a door frame
		g.setColor(new Color(120, 80, 40));
		g.fillRect(WIDTH - 40, HEIGHT / 2 - 30, 24, 50);
		// the figure walks across the view, one position per frame
		int x = (step * 12) % (WIDTH + 20) - 20;
		g.setColor(new Color(40, 40, 40));
		g.fillOval(x + 4, HEIGHT / 2 - 22, 12, 12);
		g.fillRect(x + 2, HEIGHT / 2 - 10, 16, 28);
		// time bar: one block per frame number
		g.setColor(Color.WHITE);
		for (int i = 0; i <= step % 16; i++)
			g.fillRect(4 + i * 6, HEIGHT - 8, 4, 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
