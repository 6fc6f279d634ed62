import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The program's main window content: one tab for each open character file. F1 and F2 pressed in a
 * pane reach keyPressed through ByakheeChar.setCaller and switch between the tabs.
 */
public class thekeep extends JTabbedPane implements ActionListener {

	/** Required for extension of serializable class */
	public static final long serialVersionUID = 0;

	/** Opens the main window */
	public static void main (String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				final thekeep keep = new thekeep();
				final JFrame frame = new JFrame("thekeep");
				JMenuBar menubar = new JMenuBar();
				JMenu menu = new JMenu("File");
				JMenuItem open = new JMenuItem("Open...");
				open.addActionListener(keep);
				menu.add(open);
				menubar.add(menu);
				frame.setJMenuBar(menubar);
				frame.add(keep);
				// Without this the frame would hide before the unsaved-changes question could be
				// asked.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing (WindowEvent we) {
						// isChanged is checked first, so the dialog appears only when some tab has
						// unsaved changes. Answering No leaves the window open.
						if (!keep.isChanged() || JOptionPane.showConfirmDialog(frame,
								"There are unsaved changes. Quit anyway?", "thekeep",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
							System.exit(0);
					}
				});
				frame.setSize(800,600);
				frame.setVisible(true);
			}
		});
	}

	/** File > Open... */
	public void actionPerformed (ActionEvent ae) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new COCFileFilter());
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File[] files = chooser.getSelectedFiles();
		int index = -1;
		// Each selected file opens on its own. A file that fails shows its error, and the rest
		// still open.
		while (++index < files.length) {
			String error = open(files[index]);
			if (error != null) JOptionPane.showMessageDialog(this, files[index].getName()+": "+error);
		}
	}

	/**
	 * Opens a character file in a new tab
	 * @return Message describing error (if load fails), null on success
	 */
	public String open (final File file) {
		ByakheeChar pane = new ByakheeChar();
		String error = pane.load(file);
		// A failed load adds no tab, so every tab holds a loaded ByakheeChar, as the cast in
		// isChanged requires.
		if (error != null) return error;
		// F1 and F2 pressed in the pane reach keyPressed only through this caller.
		pane.setCaller(this);
		addTab(pane.getName(), pane);
		setSelectedComponent(pane);
		return null;
	}

	/** Checks to see if any open character has unsaved changes */
	public boolean isChanged () {
		int index = -1;
		while (++index < getTabCount())
			if (((ByakheeChar)getComponentAt(index)).isChanged()) return true;
		return false;
	}

	/** F1 shows the previous character, F2 the next */
	public void keyPressed (KeyEvent ke) {
		int count = getTabCount();
		if (ke.getKeyCode() == KeyEvent.VK_F1) {
			// Adding count-1 instead of subtracting 1 keeps the index from going negative. With 3
			// tabs and the first selected, (0+2)%3 gives 2, the last tab.
			setSelectedIndex((getSelectedIndex()+count-1) % count);
		} else
		if (ke.getKeyCode() == KeyEvent.VK_F2) {
			setSelectedIndex((getSelectedIndex()+1) % count);
		}
	}
}
