/*
 * Draws the bytes of the open file as a grid of cells, each stacking the byte's file offset,
 * character, decimal and hex value, reading only a slice that starts at the scroll bar's value.
 * Gui owns the frame, scroll bar and file and calls the three hooks here. Hovering reads mBuf and
 * mBasePos left by the last reDraw, then updates the title and InfoWindow; a click sets the anchor
 * of the boxed range.
 */
package jc.fileviewer.v1;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.IOException;

import jc.fileviewer.v1.tools.Gui;
import jc.fileviewer.v1.tools.InfoWindow;
import jc.lib.math.conversion.HEX;

public class FileViewer extends Gui {
	private static final long serialVersionUID = 4825143623105462043L;

	/**
	 * Text lines per row of cells: four values and one gap; mouse_Moved divides by it too.
	 */
	static final int LINE_INCREASE = 5;

	public static void main(final String[] args) {
		new FileViewer();
	}

	private final InfoWindow mInfoWindow;

	private byte[] mBuf;

	private int mHorCnt; // fields per line
	private int mVerCnt; // number of lines

	private int mDrawWidth;
	private int mDrawHeight;

	/**
	 * File offset of mBuf[0], the scroll value at the last reDraw.
	 */
	private int mBasePos;

	private int mMouseHoverIndex;
	int mLastClickIndex = 0;

	FileViewer( ) {
		this.mInfoWindow = new InfoWindow();
	}

	@Override
	public void dispose( ) {
		super.dispose();
		this.mInfoWindow.dispose();
		// The open file is closed with the window.
		try {
			if (this.mRaf != null) this.mRaf.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void reDraw( ) {
		if (this.mFile == null || this.mRaf == null) return;

		this.mDrawWidth = 40;
		this.mDrawHeight = 12;
		// For example 400 by 300 pixels gives 10 cells across and 25 text lines, but rows start
		// only every fifth line, so 5 rows, 50 bytes, are drawn.
		this.mHorCnt = this.mWidth / this.mDrawWidth;
		this.mVerCnt = this.mHeight / this.mDrawHeight;
		final int totalCnt = this.mHorCnt * this.mVerCnt;

		this.scrVert.setMinimum(0);
		this.scrVert.setMaximum((int) this.mFile.length());

		final Graphics g2 = this.panDraw.getGraphics();
		final int minMarkIndex = Math.min(this.mLastClickIndex, this.mMouseHoverIndex);
		final int maxMarkIndex = Math.max(this.mLastClickIndex, this.mMouseHoverIndex);
		this.mBuf = new byte[totalCnt];
		try {
			this.mBasePos = this.scrVert.getValue();
			this.mRaf.seek(this.mBasePos);
			// Fewer bytes come back near the end of the file and -1 at its end; the loop below
			// stops at that count.
			final int maxBytes = this.mRaf.read(this.mBuf);

			int index = 0;
			// One pass past the last row clears that band before the break.
			for (int y = 0; y < this.mVerCnt + FileViewer.LINE_INCREASE; y += FileViewer.LINE_INCREASE) {
				g2.clearRect(this.mX, this.mY + y * this.mDrawHeight, this.mWidth, this.mDrawHeight * 4 + FileViewer.LINE_INCREASE);
				if (y >= this.mVerCnt) break;
				for (int x = 0; x < this.mHorCnt; x++) {
					if (index >= maxBytes) break;
					// For example -1 gives 255 % 256 = 255.
					final int intVal = (this.mBuf[index] + 256) % 256; //int does not know unsigned bytes..
					final String val = intVal + "";
					final String ascii = Character.toString((char) this.mBuf[index]);
					final String hex = HEX.Val2Hex(intVal);

					g2.setColor(Color.GRAY);
					g2.drawString("[" + (this.mBasePos + index) + "]", this.mX + x * this.mDrawWidth, this.mY + (y + 1) * this.mDrawHeight);
					g2.setColor(Color.BLACK);
					g2.drawString(ascii, this.mX + x * this.mDrawWidth, this.mY + (y + 2) * this.mDrawHeight);
					g2.setColor(Color.GRAY);
					g2.drawString(val, this.mX + x * this.mDrawWidth, this.mY + (y + 3) * this.mDrawHeight);
					g2.drawString(hex, this.mX + x * this.mDrawWidth, this.mY + (y + 4) * this.mDrawHeight);

					if (minMarkIndex <= this.mBasePos + index && this.mBasePos + index <= maxMarkIndex) {
						g2.setColor(Color.WHITE);
						if (this.mLastClickIndex == this.mBasePos + index || this.mMouseHoverIndex == this.mBasePos + index) {
							g2.setColor(Color.BLACK);
						}
						g2.drawRect(this.mX + x * this.mDrawWidth - 2, this.mY + y * this.mDrawHeight, this.mDrawWidth - 2, this.mDrawHeight * 4 + 2);
					}
					index++;
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		g2.dispose();
	}

	@Override
	protected void mouse_Moved( MouseEvent pE ) {
		// Both are zero until reDraw runs with a file open, which in the same call assigns mBuf,
		// so mBuf is set below.
		if (this.mDrawWidth == 0 || this.mDrawHeight == 0) return;
		final int x = pE.getX();
		final int y = pE.getY();

		final int col = x / this.mDrawWidth;
		// Equals y / 60, the row height. For example x 85, y 130 with 10 cells across gives column
		// 2, row 2, offset 22.
		final int row = (y / FileViewer.LINE_INCREASE) / this.mDrawHeight;

		final int offset = row * this.mHorCnt + col;
		final int VALS = 8;
		final byte[] tmp = new byte[VALS];
		if (offset < 0 || offset >= this.mBuf.length) return;
		// near the end of the buffer fewer bytes are available, the rest stays zero
		System.arraycopy(this.mBuf, offset, tmp, 0, Math.min(VALS, this.mBuf.length - offset));

		this.mMouseHoverIndex = this.mBasePos + offset;
		fixTitle();
		this.mInfoWindow.show(this.mMouseHoverIndex, tmp, pE.getXOnScreen(), pE.getYOnScreen());
	}

	@Override
	protected void mouse_Clicked( MouseEvent pE ) {
		this.mLastClickIndex = this.mMouseHoverIndex;
		reDraw();
	}

	private void fixTitle( ) {
		// Built in place, as the range can hold millions of bytes.
		final StringBuilder title = new StringBuilder("JC File Viewer: ");
		final int min = Math.min(this.mLastClickIndex, this.mMouseHoverIndex);
		final int max = Math.max(this.mLastClickIndex, this.mMouseHoverIndex);
		title.append("(" + min + "->" + max + " =" + (max - min + 1) + ") ");

		final byte[] clear = new byte[max - min + 1];
		// The range can reach outside the bytes shown, so it is read from the file.
		try {
			this.mRaf.seek(min);
			// A short read leaves zeros, shown as underscores. Moving the file pointer here is
			// harmless as reDraw seeks before reading.
			this.mRaf.read(clear);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		for (int c = 0; c < clear.length; c++) {
			switch (clear[c]) {
			case 0:
				clear[c] = '_';
				break;
			}

			title.append((char) clear[c]);
		}
		setTitle(title.toString());
	}
}
