/*
 * Loads a character file whose first line is "COC" into a ByakheeBlock tree, and shows it as a
 * Swing panel with three parts: a browsable tree of all values, a table of melee and firearm
 * skills, and a grid of editable stat fields. load fills root and only then calls initGUI, which
 * reads its values from root, so root must be loaded before any component exists. Each edit
 * arrives at documentEvent, which writes the text into the block tree, keeps the stat fields and
 * damage bonus label in step, and enables the save button. That button's enabled state serves as
 * the unsaved-changes flag that isChanged reports and save clears. F1 and F2 presses are passed on
 * to the object given to setCaller.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ByakheeChar extends JPanel implements ActionListener, DocumentListener, KeyListener, TreeSelectionListener {

	/** Required for extension of serializable class */
	public static final long serialVersionUID = 0;

	// Character file information
	private final Color black = Color.BLACK;
	/**
	 * Background of the title and stat labels, and the border colour of the damage bonus label.
	 */
	private final Color gray = new Color(0.6f, 0.6f, 0.6f);
	private final Color white = Color.WHITE;
	private final Font small = new Font("Tahoma", Font.PLAIN, 9);
	private final Font labelfont = new Font("Tahoma", Font.BOLD, 9);
	/**
	 * The file that save later replaces; its parent directory also holds the temporary file
	 * written during a save.
	 */
	private File myfile = null;
	/**
	 * Holds all character data; null until load has read the file, and getName, getValueRecursive
	 * and getBlockStartsWith all dereference it.
	 */
	private ByakheeBlock root = null;

	// GUI components
	private JTextField f_advanced = null;
	/**
	 * Not editable; its text is recomputed from STR and SIZ whenever either of them changes.
	 */
	private JLabel l_dmgbon = null;
	private JLabel l_stattitle = null;
	/**
	 * Its enabled state doubles as the unsaved-changes flag: any edit enables it and a successful
	 * save disables it.
	 */
	private JButton b_save = null;
	private JTree tree = null;
	/**
	 * Searched by component name in documentEvent to find the stat field that mirrors a value
	 * edited in the tree.
	 */
	private JPanel stats = null;

	// Makeshift Listener support
	private thekeep caller = null;

	/** Empty constructor */
	public ByakheeChar () {
		// Leaves root, the components and the save button unset, so load must run before any
		// method that reads them.
		setMinimumSize(new Dimension(320,240));
	}

	/** Creates a pane for the given character file */
	public ByakheeChar (final File file) {
		setMinimumSize(new Dimension(320,240));
		// The message returned by load is dropped here; if loading fails, the panel is left
		// without components.
		load(file);
	}

	/** Obtains the name of the character loaded by this pane */
	public String getName () {
		// Reads Name from the first block whose key starts with "Investigator:"; the title label
		// also shows this, both when built and after each save.
		return root.getBlockStartsWith("Investigator:").getValue("Name");
	}

	/** Obtain a value somewhere in the character data */
	public String getValueRecursive (final String key) {
		return root.getValueRecursive(key);
	}

	/** Obtain a named block */
	public ByakheeBlock getBlockStartsWith (final String keystart) {
		return root.getBlockStartsWith(keystart);
	}

	/** Checks to see if there are unsaved changes to the document */
	public boolean isChanged () {
		// Requires initGUI to have run, because b_save exists only after it.
		return b_save.isEnabled();
	}

	/** Basic hack to implement KeyListener */
	public void setCaller (final thekeep yourself) {
		caller = yourself;
	}

	/**
	 * Loads a character file into this panel
	 * @return Message describing error (if load fails), null on success
	 */
	public String load (final File file) {
		// Recorded before reading, so it is set even when the load fails.
		myfile = file;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// An empty file has no header line and is refused like any other. On a header mismatch
			// the GUI is not built.
			if (!"COC".equals(br.readLine())) return "Not a COC character!";
			// The block reads the rest of the stream, that is, everything after the header line.
			root = new ByakheeBlock("root");
			root.load(br);
			// Must follow root.load, because building the panel reads names and stats from root.
			initGUI();
			return null; // 100% success
		} catch (IOException ioe) {
			return "IO Error: "+ioe.getMessage();
		}
	}

	/** Registers an additional key listener on this pane */
	public void setKeyListener (KeyListener listener) {
		addKeyListener(listener);
	}

	/** Builds the components of this pane */
	public void initGUI () {
		setLayout(new BorderLayout());
		// Together with the listeners on the tree and the table, this lets F1 and F2 reach
		// keyPressed whichever of them has the focus.
		addKeyListener(this); // to propagate F1/F2

		JPanel padvanced = new JPanel();
		padvanced.setLayout(new BorderLayout());

		// Advanced panel
		f_advanced = new JTextField();
		f_advanced.getDocument().addDocumentListener(this);
		// The event gives only the Document, so documentEvent uses this "name" property to tell
		// which field changed.
		f_advanced.getDocument().putProperty("name","f_advanced");

		tree = new JTree(root);
		tree.addKeyListener(this); // to propagate F1/F2
		tree.setFont(small);
		tree.setName("tree_advanced");
		// valueChanged loads the selected leaf's value into f_advanced and enables that field only
		// when a leaf value is selected.
		tree.addTreeSelectionListener(this);
		// replace tree model with ordered model
		DefaultMutableTreeNode base = (DefaultMutableTreeNode)tree.getModel().getRoot();
		OrderedTreeModel treemodel = new OrderedTreeModel(base);
		tree.setModel(treemodel);
		JScrollPane advpane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		advpane.setMinimumSize(new Dimension(240,176));
		advpane.setPreferredSize(new Dimension(240,176));

		JLabel l_tree = new JLabel("Complete Byakhee Data");
		l_tree.setBorder(new BevelBorder(BevelBorder.LOWERED));
		l_tree.setBackground(gray);
		l_tree.setForeground(white);
		l_tree.setOpaque(true);
		padvanced.add(l_tree,BorderLayout.NORTH);
		padvanced.add(advpane,BorderLayout.CENTER);
		padvanced.add(f_advanced,BorderLayout.SOUTH);
		add(padvanced,BorderLayout.WEST);

		// Statistics panel --------------------------------------
		JPanel pstats = new JPanel();
		pstats.setLayout(new BorderLayout());

		l_stattitle = new JLabel("Important Character Values: "+getName());
		l_stattitle.setBorder(new BevelBorder(BevelBorder.LOWERED));
		l_stattitle.setBackground(gray);
		l_stattitle.setForeground(white);
		l_stattitle.setOpaque(true);
		pstats.add(l_stattitle,BorderLayout.NORTH);

		// Weapons table
		LockedTableModel olmodel = new LockedTableModel(10,8);
		JTable oltable = new JTable(olmodel);
		oltable.addKeyListener(this);
		oltable.setCellSelectionEnabled(false);
		oltable.setCellEditor(null);
		oltable.setFont(small);
		// Setup columns
		DefaultTableColumnModel olcolumns = new DefaultTableColumnModel();
		TableColumn olcol = null;
		olcol = new TableColumn(0,100);
		olcol.setHeaderValue("Weapon");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(1,25);
		olcol.setHeaderValue("Skl");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(2,25);
		olcol.setHeaderValue("#Att");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(3,75);
		olcol.setHeaderValue("Damage");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(4,25);
		olcol.setHeaderValue("HP");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(5,25);
		olcol.setHeaderValue("MAL");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(6,60);
		olcol.setHeaderValue("Range");
		olcolumns.addColumn(olcol);
		olcol = new TableColumn(7,25);
		olcol.setHeaderValue("Clip");
		olcolumns.addColumn(olcol);

		JTableHeader olhead = new JTableHeader(olcolumns);
		olhead.setTable(oltable);
		oltable.setColumnModel(olcolumns);
		oltable.setTableHeader(olhead);

		// fill table
		int olpos = 0;
		String oltemp=null;
		ByakheeBlock olweapon = null;
		// Without an Investigator block, the weapons table stays empty.
		ByakheeBlock olinv = root.getBlockStartsWith("Investigator:");
		if (olinv != null) {
			// Assumes the Investigator block has a "Skills" sub-block. Without one, olskills is null
			// and keys() throws.
			ByakheeBlock olskills = olinv.getBlock("Skills");
			Enumeration olskillkeys = olskills.keys();
			while (olskillkeys.hasMoreElements()) {
				oltemp = (String)olskillkeys.nextElement();
				// Stars become spaces before the test, so a key such as "*Melee Knife" becomes
				// "Melee Knife" and counts as a melee skill.
				if (oltemp.replace('*', ' ').trim().startsWith("Melee")) {
					olweapon = olskills.getBlock(oltemp);
					// Name, Current and Attacks are read without a null check, so each melee skill
					// block must hold them; the optional values below are shown as "" when they
					// are absent.
					oltable.setValueAt(
						olweapon.getValue("Name").replace('*', ' ').trim(),
						olpos, 0);
					oltable.setValueAt(
						olweapon.getValue("Current").replace('*', ' ').trim(),
						olpos, 1);
					oltable.setValueAt(
						olweapon.getValue("Attacks").replace('*', ' ').trim(),
						olpos, 2);
					oltemp = olweapon.getValue("Dmg");
					if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 3);
					else
						oltable.setValueAt("", olpos, 3);
					oltemp = olweapon.getValue("HP");
					if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 4);
					else
						oltable.setValueAt("", olpos, 4);
					oltemp = olweapon.getValue("MAL");
					if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 5);
					else
						oltable.setValueAt("", olpos, 5);
					oltemp = olweapon.getValue("Range");
					if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 6);
					else
						oltable.setValueAt("", olpos, 6);
					oltemp = olweapon.getValue("Bullets");
					if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 7);
					else
						oltable.setValueAt("", olpos, 7);
					olpos++;
				} else {
					// Firearm rows use the same columns as melee rows, but column 2 comes from
					// "Shots" instead of "Attacks".
					if (oltemp.replace('*', ' ').trim().startsWith("Firearm")) {
						olweapon = olskills.getBlock(oltemp);
						oltable.setValueAt(
							olweapon.getValue("Name").replace('*', ' ').trim(),
							olpos, 0);
						oltable.setValueAt(
							olweapon.getValue("Current").replace('*', ' ').trim(),
							olpos, 1);
						oltable.setValueAt(
							olweapon.getValue("Shots").replace('*', ' ').trim(),
							olpos, 2);
						oltemp = olweapon.getValue("Dmg");
						if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 3);
					else
						oltable.setValueAt("", olpos, 3);
						oltemp = olweapon.getValue("HP");
						if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 4);
					else
						oltable.setValueAt("", olpos, 4);
						oltemp = olweapon.getValue("MAL");
						if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 5);
					else
						oltable.setValueAt("", olpos, 5);
						oltemp = olweapon.getValue("Range");
						if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 6);
					else
						oltable.setValueAt("", olpos, 6);
						oltemp = olweapon.getValue("Bullets");
						if (oltemp != null)
						oltable.setValueAt(oltemp.replace('*', ' ').trim(), olpos, 7);
					else
						oltable.setValueAt("", olpos, 7);
						olpos++;
					}
				}
			}
		}

		JScrollPane olscrollpane = new JScrollPane(oltable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		olscrollpane.setPreferredSize(new Dimension(192,192));
		pstats.add(olscrollpane,BorderLayout.CENTER);

		// Stats
		stats = new JPanel();
		// Twelve label and value pairs fill the 3 by 8 grid exactly: 24 cells, laid out row by row
		// in the order they are added.
		stats.setLayout(new GridLayout(3,8));
		JLabel l;
		JTextField f;

		l = new JLabel("STR");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		// The value is looked up anywhere under root by key. The field's name and document
		// property both carry that key after "charpane:", and documentEvent uses it to write edits
		// back.
		f = new JTextField(root.getValueRecursive("STR"));
		f.setName("charpane:STR");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:STR");
		stats.add(f);

		l = new JLabel("DEX");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("DEX"));
		f.setName("charpane:DEX");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:DEX");
		stats.add(f);

		l = new JLabel("INT");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("INT"));
		f.setName("charpane:INT");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:INT");
		stats.add(f);

		l = new JLabel("CON");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("CON"));
		f.setName("charpane:CON");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:CON");
		stats.add(f);

		l = new JLabel("APP");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("APP"));
		f.setName("charpane:APP");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:APP");
		stats.add(f);

		l = new JLabel("POW");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("POW"));
		f.setName("charpane:POW");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:POW");
		stats.add(f);

		l = new JLabel("SIZ");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("SIZ"));
		f.setName("charpane:SIZ");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:SIZ");
		stats.add(f);

		l = new JLabel("SAN");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("SAN"));
		f.setName("charpane:SAN");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:SAN");
		stats.add(f);

		l = new JLabel("EDU");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("EDU"));
		f.setName("charpane:EDU");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:EDU");
		stats.add(f);

		l = new JLabel("DmgBon");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		// The value is derived, not stored, so it gets a label instead of a text field and has no
		// document listener.
		l_dmgbon = new JLabel(calcDamageBonus(root.getValueRecursive("STR"), root.getValueRecursive("SIZ")));
		l_dmgbon.setBackground(white);
		l_dmgbon.setForeground(black);
		l_dmgbon.setOpaque(true);
		// f is the EDU field at this point, so the bonus label matches the text fields' font.
		l_dmgbon.setFont(f.getFont());
		l_dmgbon.setBorder(new MatteBorder(1,1,1,1,gray));
		stats.add(l_dmgbon);

		l = new JLabel("HP");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("HP"));
		f.setName("charpane:HP");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:HP");
		stats.add(f);

		l = new JLabel("Magic");
		l.setFont(labelfont);
		l.setBackground(gray);
		l.setForeground(white);
		l.setOpaque(true);
		l.setBorder(new BevelBorder(BevelBorder.LOWERED));
		stats.add(l);
		f = new JTextField(root.getValueRecursive("Magic"));
		f.setName("charpane:Magic");
		f.getDocument().addDocumentListener(this);
		f.getDocument().putProperty("name","charpane:Magic");
		stats.add(f);

		pstats.add(stats,BorderLayout.SOUTH);
		add(pstats,BorderLayout.CENTER);

		b_save = new JButton("Save Changes");
		b_save.setName("save");
		b_save.addActionListener(this);
		// Each field got its text in its constructor, before its listener was added, so building
		// the panel fires no edit and the button starts disabled.
		b_save.setEnabled(false);
		add(b_save,BorderLayout.SOUTH);
	}

	/** Save button */
	public void actionPerformed (ActionEvent ae) {
		// Only a component named "save" starts a save; any other action source is ignored.
		String name = ((Component)ae.getSource()).getName();
		if (name != null && name.equals("save")) {
			save();
		}
	}

	// Document Listener support
	public void insertUpdate (DocumentEvent de) {
		documentEvent(de);
	}
	public void removeUpdate (DocumentEvent de) {
		documentEvent(de);
	}
	public void changedUpdate (DocumentEvent de) {
		documentEvent(de);
	}

	/**
	 * Every keystroke in a listened field lands here, so the block tree follows each change as it
	 * is typed.
	 */
	public void documentEvent (DocumentEvent de) {
		Document target = de.getDocument();
		String targetname = (String)target.getProperty("name");
		if (targetname == null) return; // bad call
		try {
			if (targetname.startsWith("charpane:")) {
				// The key is the text after the first colon, so "charpane:STR" gives "STR".
				String value = targetname.substring(targetname.indexOf(":")+1);
				String data = target.getText(0,target.getLength());
				// The whole text of the field replaces the value in the first block whose key
				// starts with "Investigator".
				root.getBlockStartsWith("Investigator").replace(value, data);
				// Only STR and SIZ feed the damage bonus, so edits to other stats leave the label
				// as it is.
				if (value.equals("STR") || value.equals("SIZ")) {
					data = calcDamageBonus(root.getValueRecursive("STR"),root.getValueRecursive("SIZ"));
					l_dmgbon.setText(data);
				}
				b_save.setEnabled(true);
			} else
			if (targetname.equals("f_advanced")) {
				String value = target.getText(0,target.getLength());
				// f_advanced is editable only after valueChanged has loaded a selected leaf, so a
				// selection path is expected here.
				TreePath tp = tree.getLeadSelectionPath();
				// walk the tree
				int index = 0;
				ByakheeBlock block = root;

				// Path component 0 is root, the middle components name nested blocks, and the last
				// one is the value's key. For example, with root, Investigator, Skills, Melee
				// Knife and Name, the count is 5: the loop descends at indexes 1 to 3 and exits at
				// 4, where the key is "Name".
				while (++index < tp.getPathCount()-1) { // 1 goes to getNodeCount-1
					block = block.getBlock(tp.getPathComponent(index).toString());
				}
				String key = tp.getPathComponent(index).toString();
				block.replace(key, value);

				// update stats pane
				JTextField f = (JTextField) lookupComponentByName(stats,"charpane:"+key);
				// Only the Investigator block's own values are mirrored: a weapon's HP is not the
				// investigator's.
				if (f != null && block == root.getBlockStartsWith("Investigator")) {
					// setText fires this field's own document listener, which runs the charpane
					// branch above for the same key and value.
					f.setText(value);
					if (key.equals("STR") || key.equals("SIZ")) {
						value = calcDamageBonus(
							root.getValueRecursive("STR"),
							root.getValueRecursive("SIZ"));
						l_dmgbon.setText(value);
					}
				}

				b_save.setEnabled(true);
			}
		} catch (BadLocationException ble) {
			return; // bad call
		}
	}

	/** TreeSelectionListener callback */
	public void valueChanged (final TreeSelectionEvent tse) { 
		// null when the selection has been cleared.
		TreePath tp = tse.getNewLeadSelectionPath();
		ByakheeBlock block = root;
		// With nothing or only root selected, the field is cleared and disabled. The listener is
		// detached around setText so that clearing is not taken as an edit.
		if (tp == null || tp.getPathCount() <= 1) {
			f_advanced.getDocument().removeDocumentListener(this);
			f_advanced.setText("");
			f_advanced.getDocument().addDocumentListener(this);
			f_advanced.setEnabled(false);
			return;
		}
		int index = 0;
		// Walks the path from component 1, descending into each block it meets; the String value
		// of the final leaf fills the field.
		while (++index < tp.getPathCount()) {
			Object obj = block.get(""+tp.getPathComponent(index));
			// Blocks are told apart from leaf values by class name, so any other value is cast to
			// String below.
			if (obj.getClass().getName().equals("ByakheeBlock")) {
				block = (ByakheeBlock)obj;
				f_advanced.setEnabled(false);
			} else {
				// set text
				f_advanced.getDocument().removeDocumentListener(this);
				f_advanced.setText((String)obj);
				f_advanced.getDocument().addDocumentListener(this);
				f_advanced.setEnabled(true);
			}
		}
	}

	/**
	 * Accepts the raw text of a field, which may be empty, null or only part of a number while it
	 * is being typed.
	 */
	private String calcDamageBonus (final String str, final String siz) {
		if (str == null || siz == null || str.equals("") || siz.equals(""))
			return "n/a";
		// Non-numeric text, such as a value being typed, gives "n/a" too.
		try {
			return calcDamageBonus(Integer.parseInt(str),Integer.parseInt(siz));
		} catch (NumberFormatException nfe) {
			return "n/a";
		}
	}

	/** Damage bonus for the sum of STR and SIZ */
	private String calcDamageBonus (final int str, final int siz) {
		// The bounds are inclusive. For example, STR 13 and SIZ 12 sum to 25, which passes the 24
		// check and gives "1d4"; STR 10 and SIZ 5 sum to 15, giving "-1d4".
		int sum = str+siz;
		if (sum <= 12)
			return "-1d6";
		if (sum <= 16)
			return "-1d4";
		if (sum <= 24)
			return "0";
		if (sum <= 32)
			return "1d4";
		if (sum <= 40)
			return "1d6";
		if (sum <= 56)
			return "2d6";
		if (sum <= 72)
			return "3d6";
		// Any sum above 72.
		return "4d6";
	}

	/** Saves data */
	public void save () {
		// Written in the same directory as the target, so the finished file only has to be moved
		// into place.
		File tmp = new File(myfile.getParentFile(), "temp.coc");
		try {
			PrintWriter pwFile = new PrintWriter(new FileWriter(tmp));
			// The header comes first so that load will accept the file when it is read back.
			pwFile.println("COC");
			root.save(pwFile, 0);
			pwFile.close();
			// PrintWriter keeps its write errors to itself, so they are asked for here. The move
			// replaces the original only once the temp file is complete, and throws if it cannot.
			if (pwFile.checkError()) throw new IOException("Could not write "+tmp);
			Files.move(tmp.toPath(), myfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Clears the unsaved-changes flag, and refreshes the title because the Name value may
			// have been edited.
			b_save.setEnabled(false);
			l_stattitle.setText("Important Character Values: "+getName());
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(null, "There was an IO error. The file was not saved!");
			// Removes the partial temporary file; the original is replaced only by a successful
			// move, so it is left as it was.
			tmp.delete();
			System.out.println("IOE: "+ioe.getMessage());
			ioe.printStackTrace();
		}
	}

	/** Quick implementation of component lookup */
	private Component lookupComponentByName (Container cont, final String name) {
		// Depth-first search that returns the first component, in child order, whose name equals
		// the given name, or null. A child with no name throws NullPointerException on equals; the
		// catch still searches inside that child.
		int index=-1;
		while (++index < cont.getComponentCount()) {
			try {
				if (cont.getComponent(index).getName().equals(name)) {
					return cont.getComponent(index);
				} else { if (cont.getComponent(index) instanceof Container) {
					Component r = lookupComponentByName((Container)(cont.getComponent(index)),name);
					if (r != null) return r;
				}}
			} catch (NullPointerException npe) { if (cont.getComponent(index) instanceof Container) {
				Component r = lookupComponentByName((Container)(cont.getComponent(index)),name);
				if (r != null) return r;
			}}
		}
		return null;
	}

	/** Used for detachment */
	private void flushContainerExcept (Container cont, Component except) {
		int index=-1;
		while (++index < cont.getComponentCount()) { 
			if (cont.getComponent(index) instanceof Container)
				flushContainerExcept((Container)(cont.getComponent(index)), except);
			if (!cont.getComponent(index).equals(except))
				cont.remove(cont.getComponent(index)); 
		}
	}

	/** Basic Key Listener support */
	public void keyPressed (KeyEvent ke) {
		// Only F1 and F2 are forwarded to caller; every other key is ignored.
		int keyCode = ke.getKeyCode();
		if (keyCode == KeyEvent.VK_F1) {
			caller.keyPressed(ke);
		} else
		if (keyCode == KeyEvent.VK_F2) {
			caller.keyPressed(ke);
		}
	}
	public void keyReleased (KeyEvent ke) {}
	public void keyTyped (KeyEvent ke) {}
}
