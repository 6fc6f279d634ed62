/*
 * Tests ByakheeBlock's text format through two helpers. One loads text into a root block named
 * "root" and one saves a block at depth 0. The tests check the keys given to named, unnamed and
 * repeated child blocks, lookups by key prefix and at any depth, and that saved output loads back
 * equal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** The nested block format of character files */
public class ByakheeBlockTest {

	/**
	 * Every test block sits under one root, so the root's size counts the top-level blocks that
	 * were read.
	 */
	private static ByakheeBlock load (String text) throws Exception {
		ByakheeBlock root = new ByakheeBlock("root");
		root.load(new BufferedReader(new StringReader(text)));
		return root;
	}

	private static String save (ByakheeBlock block) throws Exception {
		StringWriter out = new StringWriter();
		block.save(new PrintWriter(out), 0);
		// Line separators are turned into "\n", so the expected strings hold on systems whose
		// separator is "\r\n".
		return out.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void loadsKeysOfNamedUnnamedAndRepeatedBlocks () throws Exception {
		// Blocks with a "Name" value are keyed "Gear: Knife", and a repeat of the same key gets "
		// #1". Blocks without one keep the bare "Note" and are numbered the same way.
		ByakheeBlock root = load("Gear {\n\t\"Name\" \"Knife\"\n\t\"Dmg\" \"1d4\"\n}\n"
			+ "Gear {\n\t\"Name\" \"Knife\"\n}\nNote {\n\t\"Text\" \"a\"\n}\nNote {\n\t\"Text\" \"b\"\n}\n");
		assertEquals(4, root.size());
		assertEquals("1d4", root.getBlock("Gear: Knife").getValue("Dmg"));
		assertEquals("Knife", root.getBlock("Gear: Knife #1").getValue("Name"));
		assertEquals("a", root.getBlock("Note").getValue("Text"));
		assertEquals("b", root.getBlock("Note #1").getValue("Text"));
	}

	@Test
	public void findsValuesByKeyPrefixAndAtAnyDepth () throws Exception {
		ByakheeBlock root = load("Investigator {\n\t\"Name\" \"Ada\"\n\tSkills {\n"
			+ "\t\tMelee {\n\t\t\t\"Name\" \"Axe\"\n\t\t}\n\t\tFirearm {\n\t\t\t\"Name\" \"Rifle\"\n\t\t\t\"Shots\" \"1\"\n\t\t}\n\t}\n}\n");
		// getBlockStartsWith matches on the start of a key, so the prefix "Investigator:" finds
		// "Investigator: Ada". No matching key gives null.
		assertEquals("Ada", root.getBlockStartsWith("Investigator:").getValue("Name"));
		assertNull(root.getBlockStartsWith("Ship"));
		// Shots lies three levels below root (Investigator, Skills, Firearm), so the recursive
		// lookup must descend into nested blocks.
		assertEquals("1", root.getValueRecursive("Shots"));
		// A key held nowhere gives the name of the block asked.
		assertEquals("root", root.getValueRecursive("Bullets"));
	}

	@Test
	public void savesValuesThenChildBlocksInNameOrderAndLoadsBackTheSame () throws Exception {
		ByakheeBlock root = load("Skills {\n\t\"Total\" \"2\"\n\tMelee {\n\t\t\"Name\" \"Sword\"\n\t}\n"
			+ "\tMelee {\n\t\t\"Name\" \"Axe\"\n\t}\n\tMelee {\n\t\t\"Name\" \"Axe\"\n\t}\n\tNote {\n\t}\n\tNote {\n\t}\n}\n");
		String text = save(root);
		// Values are written before child blocks. The expected order of children is fixed exactly,
		// with the Sword block last, and numbered duplicates are written back without their
		// suffix.
		assertEquals("Skills {\n\t\"Total\" \"2\"\n\tMelee {\n\t\t\"Name\" \"Axe\"\n\t}\n\tMelee {\n\t\t\"Name\" \"Axe\"\n\t}\n"
			+ "\tNote {\n\t}\n\tNote {\n\t}\n\tMelee {\n\t\t\"Name\" \"Sword\"\n\t}\n}\n", text);
		// Loading the saved text again must give a tree equal to the first.
		assertEquals(root, load(text));
	}
}
