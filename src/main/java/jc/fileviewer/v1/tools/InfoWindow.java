/*
 * Undecorated popup that interprets the bytes at the hovered position: the first byte as number,
 * character and hex, then signed and unsigned integers of 1, 2, 4 and 8 bytes, float and double.
 * Each multi-byte value is shown twice, first big-endian as ByteBuffer reads by default, then from
 * the reversed array, which reads the same leading bytes little-endian. One instance is reused,
 * each show moving it beside the pointer.
 */
package jc.fileviewer.v1.tools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import javax.swing.Box;
import javax.swing.JWindow;
import javax.swing.border.TitledBorder;

import jc.lib.gui.controls.tagged.TagValue;
import jc.lib.math.conversion.HEX;

public class InfoWindow extends JWindow {
	private static final long serialVersionUID = -7689290988154211698L;

	private TagValue tvPosition;
	private TagValue tvByte;
	private TagValue tvChar;
	private TagValue tvHex;

	private TagValue tvS1;
	private TagValue tvS2;
	private TagValue tvS4;
	private TagValue tvS8;

	private TagValue tvU1;
	private TagValue tvU2;
	private TagValue tvU4;
	private TagValue tvU8;

	private TagValue tvFloat;
	private TagValue tvDouble;

	public InfoWindow() {
		final Box box = Box.createVerticalBox();
		box.setBorder(new TitledBorder(""));
		final int vdist = 5;

		box.add(tvPosition = new TagValue("Position"));

		box.add(Box.createVerticalStrut(vdist));

		box.add(tvByte = new TagValue("Byte"));
		box.add(tvChar = new TagValue("Char"));
		box.add(tvHex = new TagValue("Hex"));

		box.add(Box.createVerticalStrut(vdist));

		box.add(tvS1 = new TagValue("s-1"));
		box.add(tvS2 = new TagValue("s-2"));
		box.add(tvS4 = new TagValue("s-4"));
		box.add(tvS8 = new TagValue("s-8"));

		box.add(Box.createVerticalStrut(vdist));

		box.add(tvU1 = new TagValue("u-1"));
		box.add(tvU2 = new TagValue("u-2"));
		box.add(tvU4 = new TagValue("u-4"));
		box.add(tvU8 = new TagValue("u-8"));

		box.add(Box.createVerticalStrut(vdist));

		box.add(tvFloat = new TagValue("float"));
		box.add(tvDouble = new TagValue("double"));

		add(box);

		setSize(150, 250);
	}

	/**
	 * Needs at least eight bytes for the 8-byte reads from index 0; FileViewer passes eight.
	 */
	public void show( final int pPos, final byte[] pBytes, final int pScreenX, final int pScreenY ) {
		setVisible(true);
		toFront();
		final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		final int dist = 20;
		int x = pScreenX + dist;
		// Flips to the other side of the pointer when it would pass the screen edge. For example
		// width 1920, pointer x 1850, window 150: 1850 + 20 + 150 > 1920, so x = 1680.
		if (dim.width < x + getWidth()) x = pScreenX - getWidth() - dist;
		int y = pScreenY + dist;
		if (dim.height < y + getHeight()) y = pScreenY - getHeight() - dist;
		setBounds(x, y, getWidth(), getHeight());

		// Second value of each pair. Types shorter than 8 bytes read the last bytes of this
		// reversed array, which are the first bytes of pBytes reversed.
		final byte[] rev = new byte[pBytes.length];
		for (int c = 0; c < pBytes.length; c++) {
			rev[c] = pBytes[pBytes.length - c - 1];
		}

		tvPosition.setText(pPos + "");

		tvByte.setText(pBytes[0] + "");
		tvChar.setText((char) pBytes[0] + "");
		tvHex.setText(HEX.Val2Hex(pBytes[0]));

		tvS1.setText(pBytes[0] + "");
		tvS2.setText(bb(pBytes).getShort() + " " + bb(rev).getShort(rev.length - 2));
		tvS4.setText(bb(pBytes).getInt() + " " + bb(rev).getInt(rev.length - 4));
		tvS8.setText(bb(pBytes).getLong() + " " + bb(rev).getLong());

		tvU1.setText(fix(pBytes[0], Byte.MAX_VALUE) + "");
		tvU2.setText(fix(bb(pBytes).getShort(), Short.MAX_VALUE) + " " + fix(bb(rev).getShort(rev.length - 2), Short.MAX_VALUE));
		tvU4.setText(fix(bb(pBytes).getInt(), Integer.MAX_VALUE) + " " + fix(bb(rev).getInt(rev.length - 4), Integer.MAX_VALUE));
		// No long holds the full unsigned 8-byte range; signum 1 reads the bytes as an unsigned
		// big-endian magnitude, so eight 0xFF bytes give 18446744073709551615.
		tvU8.setText(new BigInteger(1, pBytes) + " " + new BigInteger(1, rev));

		tvFloat.setText(bb(pBytes).getFloat() + " " + bb(rev).getFloat(rev.length - 4));
		tvDouble.setText(bb(pBytes).getDouble() + " " + bb(rev).getDouble());
	}

	/**
	 * Works in long so an int's unsigned value up to 4294967295 fits and pMaxValue + 1 cannot
	 * overflow for the types used.
	 */
	private long fix( final long pValue, final long pMaxValue ) {
		// negative values get the range of the unsigned type added
		if (0 <= pValue) return pValue;
		// 2 * (max + 1) is the size of the unsigned range. For example, a short -1
		// with Short.MAX_VALUE gives -1 + 65536 = 65535, and a byte -1 with Byte.MAX_VALUE gives 255.
		return pValue + 2 * (pMaxValue + 1);
	}

	/**
	 * A fresh wrapper per read starts at position 0 in big-endian order, so relative gets always
	 * read the leading bytes.
	 */
	private ByteBuffer bb( final byte[] pBytes ) {
		return ByteBuffer.wrap(pBytes);
	}
}
