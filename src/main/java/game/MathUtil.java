package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.melvinor.GRAS;

/**
 * Random numbers, angles (256 units a turn, 0 = +x, 64 = +y), boxes (x1, y1, x2, y2) and the text and image helpers of
 * the screens.
 */
public final class MathUtil {
	public static final Random random = new Random();

	/** 0..n-1; 0 when n is 0 or less. */
	public static int random(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** True p times in outOf. */
	public static boolean chance(int p, int outOf) {
		return random(outOf) < p;
	}

	public static int angle(int dx, int dy) {
		return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
	}

	public static int offsetX(int dist, int angle) {
		return (int) Math.round(dist * Math.cos(angle * Math.PI / 128));
	}

	public static int offsetY(int dist, int angle) {
		return (int) Math.round(dist * Math.sin(angle * Math.PI / 128));
	}

	/** Step along an 8-way facing (0 = +y, 2 = +x). */
	public static int velocityX(short speed, short facing) {
		return offsetX(speed, Actor.directionToAngle(facing, 8));
	}

	public static int velocityY(short speed, short facing) {
		return offsetY(speed, Actor.directionToAngle(facing, 8));
	}

	public static int sqrt(int n) {
		return (int) Math.sqrt(n);
	}

	/**
	 * Whether tx, ty lies within range of x, y and inside the sector of width arc (angle units) centred on heading. An
	 * arc of 256 or more is the whole circle.
	 */
	public static boolean inSector(int heading, int x, int y, int arc, int range, int tx, int ty) {
		int dx = tx - x, dy = ty - y;
		if ((long) dx * dx + (long) dy * dy > (long) range * range) {
			return false;
		}
		int diff = Math.abs(((angle(dx, dy) - heading) & 255) << 24 >> 24);
		return arc >= 256 || diff <= arc / 2;
	}

	public static boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
		return px >= x1 && px <= x2 && py >= y1 && py <= y2;
	}

	public static boolean intersects(short[] a, short[] b) {
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static void offset(short[] box, int dx, int dy) {
		box[0] += dx;
		box[1] += dy;
		box[2] += dx;
		box[3] += dy;
	}

	/** The image "/img/name.png", or null if it cannot be read. */
	public static Image loadImage(String name) {
		try {
			InputStream in = GRAS.getResourceAsStream("/img/" + name + ".png");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Lines of text that fit the width rect[2] in g's font; "[/N]" breaks a line. */
	public static String[] wrapText(Graphics g, String text, short[] rect) {
		Vector lines = new Vector();
		int from = 0;
		while (true) {
			int end = text.indexOf("[/N]", from);
			String part = text.substring(from, end < 0 ? text.length() : end);
			while (part.length() > 0) {
				int n = part.length();
				while (n > 1 && g.getFont().stringWidth(part.substring(0, n)) > rect[2]) {
					n--;
				}
				if (n < part.length() && part.lastIndexOf(' ', n) > 0) {
					n = part.lastIndexOf(' ', n);
				}
				lines.addElement(part.substring(0, n).trim());
				part = part.substring(n).trim();
			}
			if (end < 0) {
				break;
			}
			from = end + 4;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Digits drawn from a strip of p equal glyphs (glyph k = digit k). */
	public static void drawImageNumber(Graphics g, Image digits, String text, int x, int y, int anchor, int p) {
		int w = digits.getWidth() / p;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= text.length() * w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length() * w;
		}
		for (int i = 0; i < text.length(); i++) {
			int d = text.charAt(i) - '0';
			if (d >= 0 && d < p) {
				g.drawRegion(digits, d * w, 0, w, digits.getHeight(), 0, x + i * w, y, anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM) | Graphics.LEFT);
			}
		}
	}

	private static int anchorX(short[] rect, int anchor) {
		return (anchor & Graphics.HCENTER) != 0 ? rect[0] + (rect[2] >> 1) : (anchor & Graphics.RIGHT) != 0 ? rect[0] + rect[2] : rect[0];
	}

	/** One line at the anchor point of rect, moved xOff to the right, clipped to rect. */
	public static void drawTextLine(Graphics g, String text, short xOff, short[] rect, int anchor, int color) {
		int y = (anchor & Graphics.VCENTER) != 0 ? rect[1] + (rect[3] >> 1) : (anchor & Graphics.BOTTOM) != 0 ? rect[1] + rect[3] : rect[1];
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		TextMetrics.drawString(g, text, anchorX(rect, anchor) + xOff, y, anchor, color);
		g.setClip(0, 0, 400, 240);
	}

	/** Wrapped lines centred in rect from its top moved down yOff, clipped to rect; returns their height. */
	public static int drawTextBlock(Graphics g, String text, short yOff, short[] rect, int color) {
		String[] lines = wrapText(g, text, rect);
		int lineHeight = g.getFont().getHeight() + 3;
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		for (int i = 0; i < lines.length; i++) {
			TextMetrics.drawString(g, lines[i], rect[0] + (rect[2] >> 1), rect[1] + yOff + i * lineHeight, Graphics.TOP | Graphics.HCENTER, color);
		}
		g.setClip(0, 0, 400, 240);
		return lines.length * lineHeight;
	}

	/** Wrapped lines placed in rect by anchor. */
	public static void drawText(Graphics g, String text, short[] rect, int anchor, int color) {
		String[] lines = wrapText(g, text, rect);
		int lineHeight = g.getFont().getHeight() + 3;
		int height = lines.length * lineHeight;
		int y = (anchor & Graphics.VCENTER) != 0 ? rect[1] + (rect[3] - height >> 1) : (anchor & Graphics.BOTTOM) != 0 ? rect[1] + rect[3] - height : rect[1];
		for (int i = 0; i < lines.length; i++) {
			TextMetrics.drawString(g, lines[i], anchorX(rect, anchor), y + i * lineHeight, anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT) | Graphics.TOP, color);
		}
	}

	/** A rectangle of one ARGB colour, blended over what is drawn. */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
