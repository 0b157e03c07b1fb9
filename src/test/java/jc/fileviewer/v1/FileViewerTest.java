/*
 * Checks the file viewer end to end by driving its window the way a user would. Helper methods
 * find components by walking the component tree, and they answer modal dialogs from a test thread.
 * Results are read from the window title, from the labels of the popup, and from screen pixels
 * captured with a Robot. The screen helpers assume a grid of cells 40 pixels wide and 60 high,
 * starting at the panel's left edge. Each test works in a temporary home folder, and every window
 * is disposed after each test.
 */
package jc.fileviewer.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jc.fileviewer.v1.tools.InfoWindow;

/**
 * Drives the viewer as a user would, through its buttons, dialogs, scrollbar and mouse events on
 * the drawing panel, and reads the screen, the title and the popup.
 */
public class FileViewerTest {
	@Rule
	public final TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Captures pixels and waits for the event queue. It needs a real display, because creating a
	 * Robot throws in a headless environment.
	 */
	private final Robot mRobot;

	public FileViewerTest() throws Exception {
		this.mRobot = new Robot();
	}

	/**
	 * The frame's settings file is looked up under user.home when the frame is constructed, so
	 * this property must be set before any viewer is created.
	 */
	@Before
	public void setUp( ) {
		// The settings file goes to a fresh home.
		System.setProperty("user.home", this.mTmp.getRoot().getAbsolutePath());
	}

	@After
	public void tearDown( ) throws Exception {
		// Runs on the event thread and waits for it to finish, so the next test starts with no
		// windows and no popup left behind.
		SwingUtilities.invokeAndWait(() -> {
			for (final Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void startShowsButtonsPanelAndScrollbar( ) {
		final FileViewer v = new FileViewer();
		idle();
		assertTrue(button(v, "Open File...").isShowing() && button(v, "Go to position...").isShowing());
		final JScrollBar scr = scrollbar(v);
		// The scrollbar sits beside the drawing panel from its top edge down to its bottom edge.
		assertEquals(0, scr.getY());
		assertEquals(panel(v).getHeight(), scr.getHeight());
		assertTrue(panel(v).getWidth() > 400 && scr.getHeight() > 300);
	}

	@Test
	public void openDrawsFileAndChooserStartsInLastFolderAfterRestart( ) throws Exception {
		final File dir = this.mTmp.newFolder();
		final FileViewer v = new FileViewer();
		open(v, write(new File(dir, "abc"), "abc".getBytes()));
		assertTrue(ink(v, 0, 0));
		v.dispose();

		// The second viewer reads the settings file that the first one saved in the temporary
		// home, which is where the last folder comes from.
		final FileViewer restarted = new FileViewer();
		final List<File> start = new ArrayList<>();
		modal(button(restarted, "Open File...")::doClick, d -> {
			final JFileChooser jfc = all(d, JFileChooser.class).get(0);
			start.add(jfc.getCurrentDirectory());
			// Clicked in the list, then cancelled: nothing opens.
			jfc.setSelectedFile(new File(dir, "abc"));
			jfc.cancelSelection();
		});
		assertEquals(dir, start.get(0));
		restarted.reDraw();
		// The cancelled chooser must leave nothing loaded, even after a full redraw.
		assertFalse(ink(restarted, 0, 0));
	}

	@Test
	public void wheelMovesFirstByteShown( ) throws Exception {
		final FileViewer v = new FileViewer();
		open(v, write(this.mTmp.newFile(), data(3000)));
		final JPanel pan = panel(v);
		// The wheel event has a scroll amount of 3 and a rotation of 2. The expected value of 6 is
		// the amount multiplied by the rotation.
		SwingUtilities.invokeAndWait(() -> pan.dispatchEvent(new MouseWheelEvent(pan, MouseEvent.MOUSE_WHEEL, 0, 0, 20, 20, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 2)));
		assertEquals(6, scrollbar(v).getValue());
	}

	@Test
	public void goToOffersPositionAndMovesThere( ) throws Exception {
		final FileViewer v = new FileViewer();
		// Before a file is open no dialog comes up.
		SwingUtilities.invokeLater(button(v, "Go to position...")::doClick);
		Thread.sleep(500);
		assertNull(dialog());

		open(v, write(this.mTmp.newFile(), data(3000)));
		final List<String> offered = new ArrayList<>();
		modal(button(v, "Go to position...")::doClick, d -> {
			final JTextField answer = all(d, JTextField.class).get(0);
			offered.add(answer.getText());
			answer.setText("1000");
			button(d, "OK").doClick();
		});
		// The dialog is prefilled with the current first position, which is 0 right after a file
		// is opened.
		assertEquals("0", offered.get(0));
		assertEquals(1000, scrollbar(v).getValue());
		modal(button(v, "Go to position...")::doClick, d -> button(d, "Cancel").doClick());
		assertEquals(1000, scrollbar(v).getValue());
	}

	@Test
	public void hoverShowsPopupAndTitle( ) throws Exception {
		final FileViewer v = new FileViewer();
		open(v, write(this.mTmp.newFile(), new byte[] { 'a', 'b', 0, 'c' }));
		mouse(v, MouseEvent.MOUSE_MOVED, 3);
		// Without an anchor, the range runs from 0 to the hovered cell, so 0..3 gives a length of
		// 4. The zero byte appears as an underscore.
		assertEquals("JC File Viewer: (0->3 =4) ab_c", v.getTitle());
		assertTrue(popup().startsWith("Position: 3 Byte: 99 Char: c Hex: 63 s-1: 99 "));
	}

	@Test
	public void clickAnchorsRangeAndFramesIt( ) throws Exception {
		final FileViewer v = new FileViewer();
		open(v, write(this.mTmp.newFile(), data(30)));
		mouse(v, MouseEvent.MOUSE_MOVED, 5);
		mouse(v, MouseEvent.MOUSE_CLICKED, 5);
		mouse(v, MouseEvent.MOUSE_MOVED, 2);
		assertTrue(v.getTitle().startsWith("JC File Viewer: (2->5 =4) "));
		SwingUtilities.invokeAndWait(v::reDraw);
		// After hovering 5, clicking 5 and hovering 2, cells 2 to 5 are framed. The right edges of
		// the end cells 2 and 5 are black, and those of the inner cells 3 and 4 are white.
		assertFrames(v, null, null, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, null);
	}

	@Test
	public void escapeClosesWindowAndPopup( ) throws Exception {
		final FileViewer v = new FileViewer();
		open(v, write(this.mTmp.newFile(), data(3000)));
		modal(button(v, "Go to position...")::doClick, d -> button(d, "OK").doClick());
		mouse(v, MouseEvent.MOUSE_MOVED, 0);
		// Escape is delivered to the root pane while the popup is still showing, so both windows
		// must go away.
		SwingUtilities.invokeAndWait(() -> v.getRootPane().dispatchEvent(new KeyEvent(v.getRootPane(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		idle();
		// With no window left the program ends.
		for (final Window w : Window.getWindows()) {
			assertFalse(w.toString(), w.isDisplayable());
		}
	}

	@Test
	public void hoverAndFramesUseFileOffsetsWhenScrolled( ) throws Exception {
		final byte[] data = data(3000);
		final FileViewer v = new FileViewer();
		open(v, write(this.mTmp.newFile(), data));
		SwingUtilities.invokeAndWait(() -> scrollbar(v).setValue(1000));
		mouse(v, MouseEvent.MOUSE_MOVED, 0);
		assertTrue(popup().startsWith("Position: 1000 "));
		// Once the view is scrolled to 1000, cell 0 stands for byte 1000. With no anchor, the
		// range 0..1000 has a length of 1001.
		assertEquals("JC File Viewer: (0->1000 =1001) " + text(data, 0, 1000), v.getTitle());

		mouse(v, MouseEvent.MOUSE_MOVED, 2);
		mouse(v, MouseEvent.MOUSE_CLICKED, 2);
		mouse(v, MouseEvent.MOUSE_MOVED, 5);
		assertEquals("JC File Viewer: (1002->1005 =4) " + text(data, 1002, 1005), v.getTitle());
		SwingUtilities.invokeAndWait(v::reDraw);
		assertFrames(v, null, null, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, null);
		// Scrolled on, the range is out of view and no cell is framed.
		SwingUtilities.invokeAndWait(() -> scrollbar(v).setValue(1500));
		// Both 1002 and 1005 now lie before the first byte shown, so every probed pixel keeps the
		// panel background.
		assertFrames(v, null, null, null, null, null, null, null);
	}

	@Test
	public void onlyBytesOfFileAreDrawn( ) throws Exception {
		final FileViewer v = new FileViewer();
		// A larger file first, whose cells must be cleared.
		open(v, write(this.mTmp.newFile(), data(3000)));
		open(v, write(this.mTmp.newFile(), "abc".getBytes()));
		// The file has 3 bytes, so the last drawn cell is column 2 of row 0. Cells left over from
		// the 3000-byte file must be blank.
		assertTrue(ink(v, 2, 0));
		assertFalse(ink(v, 3, 0));
		assertFalse(ink(v, 0, 1));
	}

	@Test
	public void popupReadsReversedBytesOfEachWidth( ) throws Exception {
		final InfoWindow w = new InfoWindow();
		SwingUtilities.invokeAndWait(() -> w.show(0, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 0, 0));
		// Each width is read in order and then reversed. For example, 01 02 gives 258 and 02 01
		// gives 513, and 01 02 03 04 gives 16909060 and 67305985.
		assertTrue(text(w).endsWith("s-2: 258 513 s-4: 16909060 67305985 s-8: 72623859790382856 578437695752307201 "
				+ "u-1: 1 u-2: 258 513 u-4: 16909060 67305985 u-8: 72623859790382856 578437695752307201 "
				+ "float: 2.3879393E-38 1.5399896E-36 double: 8.20788039913184E-304 5.447603722011605E-270 "));
		SwingUtilities.invokeAndWait(() -> w.show(0, new byte[] { (byte) 0xFE, (byte) 0xFF, 0, 0, 0, 0, 0, (byte) 0x80 }, 0, 0));
		// FE FF read as a signed value gives -257, and reversed as FF FE it gives -2. The four
		// bytes FE FF 00 00 give -16842752.
		assertTrue(text(w).contains("s-2: -257 -2 s-4: -16842752 65534 "));
		assertTrue(text(w).contains("u-2: 65279 65534 u-4: 4278124544 65534 "));
	}

	// Letters and zero bytes.
	private static byte[] data( final int pLength ) {
		final byte[] data = new byte[pLength];
		for (int i = 0; i < pLength; i++) {
			// Every seventh byte, starting at index 0, is zero; the others are letters. For
			// example, index 1 is 'b' and index 7 is 0.
			data[i] = (byte) (i % 7 == 0 ? 0 : 'a' + i % 26);
		}
		return data;
	}

	// The bytes as the title shows them.
	private static String text( final byte[] pData, final int pFrom, final int pTo ) {
		final StringBuilder sb = new StringBuilder();
		// Both ends are inclusive, so text(data, 1002, 1005) gives four characters, matching the
		// "=4" in the title.
		for (int i = pFrom; i <= pTo; i++) {
			sb.append(pData[i] == 0 ? '_' : (char) pData[i]);
		}
		return sb.toString();
	}

	private static File write( final File pFile, final byte[] pData ) throws Exception {
		Files.write(pFile.toPath(), pData);
		return pFile;
	}

	private void open( final FileViewer pViewer, final File pFile ) throws Exception {
		modal(button(pViewer, "Open File...")::doClick, d -> {
			final JFileChooser jfc = all(d, JFileChooser.class).get(0);
			jfc.setSelectedFile(pFile);
			jfc.approveSelection();
		});
	}

	// Starts pAction, which opens a modal dialog, and answers it on the event thread.
	private void modal( final Runnable pAction, final Consumer<JDialog> pAnswer ) throws Exception {
		// The action is queued, not waited on, because showing a modal dialog does not return
		// until the dialog closes. The loop then polls for up to 200 × 50 ms, which is 10 seconds.
		SwingUtilities.invokeLater(pAction);
		JDialog d = null;
		for (int i = 0; i < 200 && d == null; i++) {
			Thread.sleep(50);
			d = dialog();
		}
		assertNotNull(d);
		final JDialog shown = d;
		// The answer runs on the event thread while the modal dialog's own event loop keeps that
		// thread working.
		SwingUtilities.invokeAndWait(() -> pAnswer.accept(shown));
		idle();
	}

	private static JDialog dialog( ) {
		for (final Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		}
		return null;
	}

	// A mouse event over cell pCell of the first row.
	private void mouse( final FileViewer pViewer, final int pId, final int pCell ) throws Exception {
		final JPanel pan = panel(pViewer);
		// The event lands at x = 20 + 40 × pCell and y = 10, near the top of cell pCell and
		// halfway across it. For example, cell 5 is at x = 220.
		SwingUtilities.invokeAndWait(() -> pan.dispatchEvent(new MouseEvent(pan, pId, 0, 0, 20 + 40 * pCell, 10, 1, false)));
		idle();
	}

	// The colour of the right edge of each cell's frame in the first row; null for no frame.
	private void assertFrames( final FileViewer pViewer, final Color... pColors ) {
		idle();
		final JPanel pan = panel(pViewer);
		final Point p = pan.getLocationOnScreen();
		for (int c = 0; c < pColors.length; c++) {
			// This probes x = 46 + 40 × c, just past each cell's 40-pixel slot, at a height of 25.
			// A null colour stands for the panel background.
			final Color seen = this.mRobot.getPixelColor(p.x + 46 + 40 * c, p.y + 25);
			assertEquals("cell " + c, (pColors[c] == null ? pan.getBackground() : pColors[c]).getRGB(), seen.getRGB());
		}
	}

	// Whether anything is drawn in the cell at pCol, pRow.
	private boolean ink( final FileViewer pViewer, final int pCol, final int pRow ) {
		idle();
		final JPanel pan = panel(pViewer);
		final Point p = pan.getLocationOnScreen();
		// The captured box is 36 × 48 pixels, starting 10 pixels into column pCol and 2 pixels
		// into row pRow. Any pixel that differs from the background counts as ink.
		final BufferedImage img = this.mRobot.createScreenCapture(new Rectangle(p.x + 10 + 40 * pCol, p.y + 60 * pRow + 2, 36, 48));
		final int background = pan.getBackground().getRGB();
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if (img.getRGB(x, y) != background) return true;
			}
		}
		return false;
	}

	private void idle( ) {
		// Waits until the event queue is empty, then flushes pending drawing so that later screen
		// captures see the result.
		this.mRobot.waitForIdle();
		Toolkit.getDefaultToolkit().sync();
	}

	private static String popup( ) {
		for (final Window w : Window.getWindows()) {
			// An empty string means no popup is showing, so startsWith checks on it fail.
			if (w instanceof InfoWindow && w.isShowing()) return text((InfoWindow) w);
		}
		return "";
	}

	// The text of all labels, in order.
	private static String text( final Container pRoot ) {
		final StringBuilder sb = new StringBuilder();
		for (final JLabel l : all(pRoot, JLabel.class)) {
			// Every label, the last one included, is followed by a space, which is why the
			// expected popup strings end with a space.
			sb.append(l.getText()).append(' ');
		}
		return sb.toString();
	}

	private static JButton button( final Container pRoot, final String pText ) {
		for (final JButton b : all(pRoot, JButton.class)) {
			if (pText.equals(b.getText())) return b;
		}
		return null;
	}

	private static JPanel panel( final FileViewer pViewer ) {
		for (final JPanel p : all(pViewer.getContentPane(), JPanel.class)) {
			// The drawing panel is the only JPanel in the content pane with a LineBorder. Null is
			// returned if none is found.
			if (p.getBorder() instanceof LineBorder) return p;
		}
		return null;
	}

	private static JScrollBar scrollbar( final FileViewer pViewer ) {
		return all(pViewer.getContentPane(), JScrollBar.class).get(0);
	}

	private static <T> List<T> all( final Container pRoot, final Class<T> pType ) {
		final List<T> found = new ArrayList<>();
		for (final Component c : pRoot.getComponents()) {
			if (pType.isInstance(c)) found.add(pType.cast(c));
			// The search is depth first in component order, so a match is listed before the
			// matches nested inside it.
			if (c instanceof Container) found.addAll(all((Container) c, pType));
		}
		return found;
	}
}
