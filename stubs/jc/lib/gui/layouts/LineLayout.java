package jc.lib.gui.layouts;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;

/**
 * Replacement for the maker's jc.lib class, written from its callers in this project: lays a
 * frame's content out line by line, top to bottom, and each line left to right. Each line is its
 * own container; the last one takes the free height, and components that can grow take the free
 * width.
 */
public class LineLayout {
	private final Container mContent;
	private Box mLine;

	public LineLayout( final JFrame pFrame ) {
		this.mContent = pFrame.getContentPane();
		this.mContent.setLayout(new BoxLayout(this.mContent, BoxLayout.Y_AXIS));
		newLine();
	}

	public void add( final Component pComponent ) {
		this.mLine.add(pComponent);
	}

	public void newLine( ) {
		this.mLine = Box.createHorizontalBox();
		this.mLine.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.mContent.add(this.mLine);
	}
}
