package jc.lib.gui.controls.tagged;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Replacement for the maker's jc.lib class, written from its callers in this project: one line
 * with a tag and, beside it, the text last set.
 */
public class TagValue extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel mText = new JLabel();

	public TagValue( final String pTag ) {
		super(new BorderLayout(5, 0));
		add(new JLabel(pTag + ":"), BorderLayout.WEST);
		add(this.mText);
	}

	public void setText( final String pText ) {
		this.mText.setText(pText);
	}
}
