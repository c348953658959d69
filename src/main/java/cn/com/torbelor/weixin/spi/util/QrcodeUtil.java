/*
 * Converts between ZXing bit matrices and images: it renders a matrix to an RGB image, can write
 * that image to a file, and decodes image files back to text. Decoding returns an empty string
 * instead of throwing when the file can't be read or holds no code. The main method runs a round
 * trip, encoding a vCard text to PNG and then decoding it.
 */
package cn.com.torbelor.weixin.spi.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 二维码工具类
 *
 */
public class QrcodeUtil {
	/**
	 * Opaque ARGB values; TYPE_INT_RGB ignores the alpha byte, which leaves pure black and white.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	public static BufferedImage toBufferedImage(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		// Each matrix module becomes exactly one pixel, so the image is the same size as the
		// matrix.
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
			}
		}
		return image;
	}

	public static void writeToFile(BitMatrix matrix, String format, File file)
			throws IOException {
		BufferedImage image = toBufferedImage(matrix);
		// ImageIO.write returns false when no writer supports the format, and that case is raised
		// as an IOException.
		if (!ImageIO.write(image, format, file)) {
			throw new IOException("Could not write an image of format " + format
					+ " to " + file);
		}
	}

	/**
	 * 解码二维码图片
	 * 
	 * @param path
	 *            图片路径
	 * @param charset
	 *            字符集，为null时使用UTF-8
	 * @return
	 */
	public static String decodeQRCodeImage(String path, String charset) {

		BufferedImage image = null;
		try {
			image = ImageIO.read(new File(path));
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";
		}
		// ImageIO.read returns null for image formats it does not recognise.
		if (null == image) {
			System.out.println("Could not decode QRCodeImage");
			return "";
		}

		LuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

		Map hints = new HashMap();

		// The character set is only a decoding hint. A null charset falls back to UTF-8.
		if (charset == null) {
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		} else {
			hints.put(DecodeHintType.CHARACTER_SET, charset);
		}
		try {
			// MultiFormatReader tries every format it supports, not only QR. A missing code gives
			// an empty string, the same result as an unreadable file.
			return new MultiFormatReader().decode(bitmap, hints).getText();
		} catch (NotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void main(String[] args) {
		try {
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			StringBuffer sb = new StringBuffer();
			sb.append("BEGIN:VCARD\n");
			sb.append("VERSION:3.0\n");
			sb.append("FN:测试\n");
			sb.append("ORG:示例公司;研发部\n");
			sb.append("TITLE:测试\n");
			sb.append("TEL;CELL;VOICE:18888888888\n");
			sb.append("TEL;WORK;VOICE:0755-9999999\n");
			sb.append("TEL;WORK;FAX:0755-9999999\n");
			sb.append("ADR;WORK:;;示例路1号示例大厦;;;;\n");
			sb.append("EMAIL;INTERNET:test@company.example\n");
			sb.append("URL:http://www.company.example\n");
			sb.append("END:VCARD");
			String path = "D:/test";
			Map hints = new HashMap();
			// Level L uses the least error correction. The UTF-8 hint matches decodeQRCodeImage's
			// UTF-8 default, so the Chinese text comes back intact.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix bitMatrix = multiFormatWriter.encode(sb.toString(),
					BarcodeFormat.QR_CODE, 400, 400, hints);
			writeToFile(bitMatrix, "png", new File(path, "qrcode.png"));
			System.out.println(decodeQRCodeImage(path + "/qrcode.png", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
