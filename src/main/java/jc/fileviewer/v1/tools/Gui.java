/*
 * Abstract Swing frame that holds the open file and its RandomAccessFile, lays out two buttons, a
 * drawing panel and a vertical scroll bar, and turns events into calls of three subclass hooks.
 * Resizing records the drawing area from the scroll bar's geometry; scroll changes, the mouse
 * wheel, paint and opening a file all end in reDraw, and panel clicks and moves go to
 * mouse_Clicked and mouse_Moved. The scroll bar value is the file offset drawing starts at, which
 * Go to position sets directly. The constructor makes the frame visible, so hooks may run before a
 * subclass constructor has assigned its fields.
 */
package jc.fileviewer.v1.tools;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import jc.lib.gui.layouts.LineLayout;
import jc.lib.gui.window.dialog.JcInput;
import jc.lib.gui.window.frame.JcSavingFrame;

public abstract class Gui extends JcSavingFrame {
	private static final long serialVersionUID = 1160749909548598435L;

	protected final JScrollBar scrVert;
	protected final JPanel panDraw;

	protected int mX = 0;
	protected int mY = 0;
	protected int mWidth = 0;
	protected int mHeight = 0;

	protected File mFile;
	/**
	 * Opened by btnOpen_Click and read through seek; null until a file is chosen.
	 */
	protected RandomAccessFile mRaf;

	protected Gui() {
		activate_CloseOnEscape(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("JC File Viewer");

		addComponentListener(new ComponentListener() {

			@Override
			public void componentShown( final ComponentEvent e ) {
			}

			@Override
			public void componentResized( final ComponentEvent e ) {
				// Drawing area, all zero until the first resize: a 10-pixel left margin, width up
				// to the scroll bar, height of the scroll bar.
				Gui.this.mX = 10;
				Gui.this.mY = Gui.this.scrVert.getY();
				Gui.this.mWidth = Gui.this.scrVert.getX() - Gui.this.mX;
				Gui.this.mHeight = Gui.this.scrVert.getHeight();
			}

			@Override
			public void componentMoved( final ComponentEvent e ) {
			}

			@Override
			public void componentHidden( final ComponentEvent e ) {
			}
		});

		final LineLayout ll = new LineLayout(this);
		final JButton btnOpen = new JButton("Open File...");
		btnOpen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed( final ActionEvent e ) {
				btnOpen_Click();
			}
		});
		ll.add(btnOpen);

		final JButton btnGoToPos = new JButton("Go to position...");
		btnGoToPos.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed( final ActionEvent e ) {
				btnGoToPos_Click();
			}
		});
		ll.add(btnGoToPos);
		ll.newLine();

		this.panDraw = new JPanel();
		this.panDraw.setBorder(new LineBorder(Color.GRAY));
		this.panDraw.add(Box.createHorizontalGlue());
		this.panDraw.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved( final MouseWheelEvent e ) {
				// Each wheel unit moves the start offset by one byte; setValue keeps it within the
				// bar's range and fires the adjustment listener when it changes, which redraws.
				Gui.this.scrVert.setValue(Gui.this.scrVert.getValue() + e.getUnitsToScroll());
			}
		});

		this.panDraw.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased( final MouseEvent e ) {
			}

			@Override
			public void mousePressed( final MouseEvent e ) {
			}

			@Override
			public void mouseExited( final MouseEvent e ) {
			}

			@Override
			public void mouseEntered( final MouseEvent e ) {
			}

			@Override
			public void mouseClicked( final MouseEvent e ) {
				Gui.this.mouse_Clicked(e);
			}
		});

		this.panDraw.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved( final MouseEvent e ) {
				Gui.this.mouse_Moved(e);
			}

			@Override
			public void mouseDragged( final MouseEvent pE ) {
			}
		});
		ll.add(this.panDraw);

		this.scrVert = new JScrollBar(Adjustable.VERTICAL);
		this.scrVert.addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged( final AdjustmentEvent e ) {
				reDraw();
			}
		});
		ll.add(this.scrVert);

		setVisible(true);
	}

	protected void btnGoToPos_Click( ) {
		if (this.mFile == null) return;
		final String q = "Please enter the new position (0-" + this.mFile.length() + ")";
		final String ans = JcInput.show(q, this.scrVert.getValue() + "");
		if (ans == null) return;
		// A non-numeric answer leaves the position unchanged, as a cancel does.
		final long val;
		try {
			val = Long.parseLong(ans);
		} catch (final NumberFormatException e) {
			return;
		}
		// The bar's model clamps the value into its range, and the change redraws through the
		// adjustment listener.
		this.scrVert.setValue((int) val);
	}

	protected void btnOpen_Click( ) {
		// The key holds the absolute path of the last file opened, which is passed to the chooser
		// next time; empty on first use.
		final String dir = mSettings.load("opendir", "");
		final JFileChooser jfc = new JFileChooser(dir);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// A file clicked in the list stays selected after Cancel, so only Open is taken.
		if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		final File tmp = jfc.getSelectedFile();
		// No selection.
		if (tmp == null) return;
		mSettings.save("opendir", tmp.getAbsolutePath());
		try {
			// Opened read-only. reDraw reads from it by seeking to the scroll position.
			// The file shown changes only once the new one is open; the old one is closed.
			final RandomAccessFile raf = new RandomAccessFile(tmp, "r");
			if (this.mRaf != null) this.mRaf.close();
			this.mRaf = raf;
			this.mFile = tmp;
			reDraw();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void paint( final Graphics g ) {
		super.paint(g);
		// Frame repaints clear what reDraw drew straight onto the panel, since that drawing is not
		// kept, so it is drawn again after the children paint.
		reDraw();
	}

	/**
	 * Draws the file view; called from paint, scroll changes and file opening, before or after a
	 * file is open.
	 */
	protected abstract void reDraw( );

	/**
	 * Called for each pointer move over the panel, in panel coordinates.
	 */
	protected abstract void mouse_Moved( MouseEvent pE );

	/**
	 * Called for each click on the panel.
	 */
	protected abstract void mouse_Clicked( MouseEvent pE );

}
