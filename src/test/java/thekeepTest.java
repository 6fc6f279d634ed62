/*
 * Drives thekeep and ByakheeChar headless. Before each test a copy of the harvey.coc resource is
 * written to a temporary folder and opened in a tab; tests then find widgets by component name or
 * position and check shown values, edits, saving and tab switching. The helpers depend on the
 * pane's layout: fields named "charpane:" plus a key, a tree named "tree_advanced", the stats
 * container as the pane's second child, and the value field reached from the tree's third
 * ancestor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window and the character pane, run headless through thekeep.open */
public class thekeepTest {

	/**
	 * Each test gets a fresh folder, deleted afterwards, so saves never write to the resource.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private thekeep keep;
	private ByakheeChar pane;
	private File harvey;

	@Before
	public void openHarvey () throws Exception {
		keep = new thekeep();
		harvey = character("harvey.coc", "Harvey Walters");
		// open returns null on success and selects the new tab, so the selected component is
		// Harvey's pane.
		assertNull(keep.open(harvey));
		pane = (ByakheeChar)keep.getSelectedComponent();
	}

	/** Copies the test character under another file and investigator name */
	private File character (String file, String name) throws Exception {
		String text = new String(getClass().getResourceAsStream("/harvey.coc").readAllBytes(), StandardCharsets.UTF_8);
		File f = folder.newFile(file);
		// Every occurrence of the resource's investigator name is replaced, which sets both the
		// tab title and the Name value.
		Files.write(f.toPath(), text.replace("Harvey Walters", name).getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Depth-first search by component name that returns the first match, or null if none is found.
	 */
	private static Component find (Container cont, String name) {
		for (Component c : cont.getComponents()) {
			if (name.equals(c.getName())) return c;
			if (c instanceof Container) {
				Component r = find((Container)c, name);
				if (r != null) return r;
			}
		}
		return null;
	}

	private JTextField field (String key) {
		return (JTextField)find(pane, "charpane:"+key);
	}

	private String damageBonus () {
		Container values = field("STR").getParent();
		int index = 0;
		while (!"DmgBon".equals(((JLabel)values.getComponent(index)).getText())) index += 2;
		return ((JLabel)values.getComponent(index+1)).getText();
	}

	/** The right part of the pane: title, weapons table and key values */
	private Container stats () {
		return (Container)pane.getComponent(1);
	}

	private JTree tree () {
		return (JTree)find(pane, "tree_advanced");
	}

	/** The field under the tree */
	private JTextField advanced () {
		return (JTextField)tree().getParent().getParent().getParent().getComponent(2);
	}

	/** Selects the node reached from the Investigator block through the given keys */
	private void select (String... keys) {
		TreeModel model = tree().getModel();
		// The path starts at the root and its first child, the Investigator block. Each key picks
		// the child whose text equals it, and an absent key makes the loop fail.
		TreePath path = new TreePath(new Object[] {model.getRoot(), model.getChild(model.getRoot(), 0)});
		for (String key : keys) {
			int index = 0;
			while (!model.getChild(path.getLastPathComponent(), index).toString().equals(key)) index++;
			path = path.pathByAddingChild(model.getChild(path.getLastPathComponent(), index));
		}
		tree().setSelectionPath(path);
	}

	@Test
	public void opensEachCharacterInItsOwnTabAndRefusesOtherFiles () throws Exception {
		COCFileFilter filter = new COCFileFilter();
		// Folders are accepted so the file chooser can browse them, and the ".coc" check ignores
		// case.
		assertTrue(filter.accept(folder.getRoot()));
		assertTrue(filter.accept(new File("HARVEY.COC")));
		assertFalse(filter.accept(new File("notes.txt")));

		assertNull(keep.open(character("ada.coc", "Ada Lovelace")));
		File other = folder.newFile("notes.coc");
		Files.write(other.toPath(), "Shopping list\n".getBytes(StandardCharsets.UTF_8));
		// A file without the expected content, or an empty one, is refused with this message and
		// gets no tab, which leaves two tabs.
		assertEquals("Not a COC character!", keep.open(other));
		assertEquals("Not a COC character!", keep.open(folder.newFile("empty.coc")));
		assertEquals(2, keep.getTabCount());
		assertEquals("Harvey Walters", keep.getTitleAt(0));
		assertEquals("Ada Lovelace", keep.getTitleAt(1));
	}

	@Test
	public void treeShowsAllDataInOrderAndTheSelectedValue () {
		TreeModel model = tree().getModel();
		Object inv = model.getChild(model.getRoot(), 0);
		assertEquals("Investigator: Harvey Walters", inv.toString());
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < model.getChildCount(inv); i++) keys.add(model.getChild(inv, i).toString());
		List<String> sorted = new ArrayList<String>(keys);
		Collections.sort(sorted);
		assertEquals(sorted, keys);
		// Children of the Investigator node are listed in sorted order. The resource gives 13 of
		// them.
		assertEquals(13, keys.size());

		select("INT");
		assertEquals("17", advanced().getText());
		// Only selecting a node, without editing it, leaves the character unchanged.
		assertFalse(pane.isChanged());
	}

	@Test
	public void showsKeyValuesDamageBonusAndLockedWeapons () {
		assertEquals("10", field("STR").getText());
		assertEquals("13", field("Magic").getText());
		assertEquals("0", damageBonus());
		JTable table = (JTable)((JScrollPane)stats().getComponent(1)).getViewport().getView();
		List<String> weapons = new ArrayList<String>();
		// Columns 0, 2 and 7 of each weapon row are joined and sorted, so the check does not
		// depend on row order. The Knife has an empty column 7.
		weapons.add(table.getValueAt(0, 0)+" "+table.getValueAt(0, 2)+" "+table.getValueAt(0, 7));
		weapons.add(table.getValueAt(1, 0)+" "+table.getValueAt(1, 2)+" "+table.getValueAt(1, 7));
		Collections.sort(weapons);
		assertEquals("[.38 Revolver 2 6, Knife 1 ]", weapons.toString());
		// The weapons table uses LockedTableModel, which refuses every edit.
		assertFalse(table.isCellEditable(0, 0));
	}

	@Test
	public void editingAKeyValueStoresItAndRecomputesTheBonus () throws Exception {
		// Inserting "x" at offset 2 of "10" gives "10x". It is stored at once, and a strength that
		// is not a number shows the bonus as "n/a".
		field("STR").getDocument().insertString(2, "x", null);
		assertEquals("10x", pane.getBlockStartsWith("Investigator:").getValue("STR"));
		assertEquals("n/a", damageBonus());
		assertTrue(pane.isChanged());
		// With STR at 18 and the resource's other values, the bonus becomes "1d4".
		field("STR").setText("18");
		assertEquals("18", pane.getBlockStartsWith("Investigator:").getValue("STR"));
		assertEquals("1d4", damageBonus());
		assertTrue(pane.isChanged());
	}

	@Test
	public void editingAValueInTheTreeStoresAndMirrorsIt () {
		select("SIZ");
		// A tree edit of SIZ reaches the stored value, the SIZ field and the recomputed bonus.
		advanced().setText("24");
		assertEquals("24", pane.getValueRecursive("SIZ"));
		assertEquals("24", field("SIZ").getText());
		assertEquals("1d6", damageBonus());
		assertTrue(pane.isChanged());

		// A weapon's HP is not mirrored into the investigator's
		select("Skills", "Melee: Knife", "HP");
		assertEquals("8", advanced().getText());
		advanced().setText("9");
		assertEquals("9", pane.getBlockStartsWith("Investigator:").getBlock("Skills").getBlock("Melee: Knife").getValue("HP"));
		assertEquals("13", pane.getBlockStartsWith("Investigator:").getValue("HP"));
		assertEquals("13", field("HP").getText());
	}

	@Test
	public void saveWritesTheFileBackAndRefreshesTheTitle () throws Exception {
		field("DEX").setText("14");
		select("Name");
		advanced().setText("Harvey W. Walters");
		((JButton)find(pane, "save")).doClick();
		assertFalse(pane.isChanged());
		// Saving clears the changed flag and rewrites the title with the new Name.
		assertEquals("Important Character Values: Harvey W. Walters", ((JLabel)stats().getComponent(0)).getText());

		List<String> lines = Files.readAllLines(harvey.toPath());
		// The saved file still opens with the "COC" line, and a fresh pane loads the edited values
		// from it.
		assertEquals("COC", lines.get(0));
		ByakheeChar reopened = new ByakheeChar();
		assertNull(reopened.load(harvey));
		assertEquals("Harvey W. Walters", reopened.getName());
		assertEquals("14", reopened.getValueRecursive("DEX"));
	}

	@Test
	public void f1AndF2ShowThePreviousAndNextCharacter () throws Exception {
		assertNull(keep.open(character("ada.coc", "Ada Lovelace")));
		assertEquals(1, keep.getSelectedIndex());
		// The pane forwards keys to thekeep through setCaller. With two tabs, F1 from index 1
		// gives (1+2-1)%2 = 0, and F2 gives (0+1)%2 = 1.
		pane.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
		assertEquals(0, keep.getSelectedIndex());
		pane.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
		assertEquals(1, keep.getSelectedIndex());
	}
}
