package jc.lib.gui.window.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Replacement for the maker's jc.lib class, written from its callers in this project: a frame of
 * a usable size whose settings are kept in a properties file under the user's home, so that they
 * are loaded again at the next start.
 */
public class JcSavingFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	protected final Settings mSettings = new Settings(new File(System.getProperty("user.home"), "." + getClass().getName() + ".properties"));

	public JcSavingFrame() {
		setSize(800, 600);
	}

	/**
	 * Sets the close operation (a WindowConstants value) and lets Escape close the frame the same
	 * way as the close box.
	 */
	public void activate_CloseOnEscape( final int pCloseOperation ) {
		setDefaultCloseOperation(pCloseOperation);
		getRootPane().registerKeyboardAction(new ActionListener() {

			@Override
			public void actionPerformed( final ActionEvent e ) {
				dispatchEvent(new WindowEvent(JcSavingFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public static class Settings {
		private final File mFile;
		private final Properties mProperties = new Properties();

		Settings( final File pFile ) {
			this.mFile = pFile;
			try (FileInputStream in = new FileInputStream(pFile)) {
				this.mProperties.load(in);
			} catch (final IOException e) {
				// Nothing saved yet: the settings start empty.
			}
		}

		public String load( final String pKey, final String pDefault ) {
			return this.mProperties.getProperty(pKey, pDefault);
		}

		public void save( final String pKey, final String pValue ) {
			this.mProperties.setProperty(pKey, pValue);
			try (FileOutputStream out = new FileOutputStream(this.mFile)) {
				this.mProperties.store(out, null);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
}
