package jc.lib.gui.window.dialog;

import javax.swing.JOptionPane;

/**
 * Replacement for the maker's jc.lib class, written from its callers in this project: asks for a
 * line of text in a modal dialog.
 */
public class JcInput {
	/**
	 * Returns the edited answer on OK and null on cancel.
	 */
	public static String show( final String pQuestion, final String pAnswer ) {
		return JOptionPane.showInputDialog(pQuestion, pAnswer);
	}
}
