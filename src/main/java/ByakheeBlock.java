import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ByakheeBlock provides methods for loading and reading block based
 * data structures.
 */
public class ByakheeBlock extends Hashtable {
	
	public static final long serialVersionUID = 0L;
	private String name = "not set";

	/**
	 * @param inName Name of the ByakheeBlock
	 */
	public ByakheeBlock (String inName) {
		name = inName;
	}
	
	/**
	 * @param key Key to insert/update
	 * @param value Value to key
	 */
	public void replace (String key, String value) {
		if (super.containsKey(key)) super.remove(key);
		super.put(key,value);
	}
	
	/**
	 * @param key Key to insert
	 * @param value Value to key
	 */
	public void put (String key, String value) {
		super.put(key,value);
	}
	
	/**
	 * @param key Key to insert
	 * @param value ByakheeBlock value to key
	 */
	public void put (String key, ByakheeBlock value) {
		super.put(key,value);
	}
	
	/**
	 * Convenience method replacing "if (containsKey(key))"
	 * @param key Key to search for
	 */
	public boolean containsKey (String key) {
		if (super.containsKey(key)) return true;
		else return false;
	}

	/**
	 * This recursive method looks for a certain key within all levels of the
	 * structure that this node is root to.  It first checks the keys at this
	 * level for a direct match.  If there is none, the child blocks are
	 * searched, returning the first result found.  If nothing is found, the
	 * name of this block is returned.
	 * Search order is undefined and will be arbitrary due to use of Hashtable.
	 * This method is used to sort child blocks when saving.
	 * @param key Key to search for
	 */
	public String getValueRecursive(String key) {
		if (super.containsKey(key)) return (String)super.get(key);
		else {
			Enumeration keys = super.keys();
			while (keys.hasMoreElements()) {
				Object o = super.get(keys.nextElement());
				// Child blocks are told apart from string values by their exact runtime class
				// name, so a subclass instance is treated as a plain value here.
				if (o.getClass().getName().equals("ByakheeBlock")) {
					String hit = ((ByakheeBlock)o).getValueRecursive(key);
					// A child that does not hold the key answers with its own name: search on.
					if (hit != ((ByakheeBlock)o).getName()) return hit;
				}
			}
		}
		// When no level holds the key, the block's own name is returned, so this method never
		// returns null.
		return this.name;
	}
	
	/**
	 * @param key Key to search for (Super's return value can be a String or a ByakheeBlock.)
	 */
	public Object get (String key) {
		return super.get(key);
	}
	
	/**
	 * @param key Key to search for
	 */
	public String getValue (String key) {
		return (String)super.get(key);
	}
	
	/**
	 * @param key Key to search for
	 */
	public ByakheeBlock getBlock (String key) {
		return (ByakheeBlock)super.get(key);
	}
	
	/**
	 * Returns the first child whose key starts with the prefix, in Hashtable order, or null when
	 * none matches; a matching string value makes the cast fail.
	 */
	public ByakheeBlock getBlockStartsWith(String startsWith) {
		Enumeration names = super.keys();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			if (name.startsWith(startsWith)) {
				return(ByakheeBlock)super.get(name);
			}
		}
		return null;
	}
	
	/**
	 * @param s String to assign to name field
	 */	
	public void setName(String s) {
		this.name = s;
	}
	
	/**
	 * @return Returns the string that represents this ByakheeBlock.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param in Loads text into memory from a BufferedReader.  Nested blocks are loaded recursively.
	 * @throws IOException
	 */
	public void load(BufferedReader in) throws IOException {
		// Reads until a line ending in "}" closes this block or the reader runs out, so the root
		// block consumes the whole input.
		String line = in.readLine();
		
		while (line != null) {
			line = line.trim();
			
			// Decide if the line starts a new ByakheeBlock tab or ends an existing one.
			if (line.endsWith("{")) {
				// Everything before the first "{" becomes the block type, e.g. "Ship {" gives
				// "Ship".
				String tab = line.substring(0,line.indexOf("{")).trim();
				ByakheeBlock nextTab = new ByakheeBlock(tab);
				// The child consumes lines up to and including its own closing brace before this
				// loop reads on.
				nextTab.load(in);
				
				// If a Name attribute was set in the newly loaded tab, the key
				// for it is "<type>: <name>", with a " #<n>" suffix when the
				// name is already taken.
				if ( (nextTab.containsKey("Name")) && (!nextTab.getValue("Name").equals(""))  ) {
					String key = tab + ": " + nextTab.getValue("Name");
					if (this.containsKey(key)) {
						// Suffix numbering starts at 1, so the first duplicate is stored as "#1"
						// and the next free number after that is used.
						int s = 1;
						while (this.containsKey(key+" #"+s)) s++;
						String finalKey = key + " #" + s;
						this.put(finalKey, nextTab);
					} else {
						this.put(key, nextTab);
					}
				} else {
					// If there's no Name attribute in the loaded tab, the type
					// is used as the key.  To make sure this doesn't overwrite
					// an existing entry, the number is incremented by 1 until
					// an unused key is found.
					if (this.containsKey(tab)) {
						int s = 1;
						while (this.containsKey(tab + " #"+s)) s++;
						// The name is changed to match its key; save cuts at "#" and writes only
						// the plain type back out.
						String finalKey = tab + " #" + s;
						nextTab.setName(finalKey);
						this.put(finalKey, nextTab);						
					} else {
						this.put(tab, nextTab);
					}
				}
			} else if (line.endsWith("}")) {
				// Any line ending in "}" closes this block, whatever else the line contains.
				return;
			} else {
				// Key/value lines look like "Name" "Bob": eq is 5, so the key is characters 1 to 5
				// ("Name") and the value runs from 8 up to the last quote ("Bob"). Lines without
				// the quote-space-quote pattern are skipped.
				int eq = line.indexOf("\" \"");
				if ( eq != -1 ) {
					String key = line.substring(1,eq);
					String value = line.substring(eq+3,line.lastIndexOf("\""));
					this.put(key,value);
				}
			}
			line = in.readLine();
		}
	}
	
	/**
	 * Saves ByakheeBlock to PrintWriter supplied.
	 * @param out PrintWriter where block will be saved
	 * @param tabs Number of tabs to give output
	 * @throws IOException
	 */
	public void save(PrintWriter out, int tabs) throws IOException {
		String blockName = this.name;
		// Drops the " #n" suffix added on load so the written header is the plain type again.
		if (blockName.contains("#")) blockName = blockName.substring(0,blockName.indexOf("#")).trim();

		// Output the block header unless this is the root block.
		if (!blockName.equals("root")) {
			tab(out, tabs);
			out.println(blockName + " {");
			tabs++;
	    }
		// First output the key value pairs and collect the child blocks.
		Vector k = new Vector();
		Enumeration keys = super.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			Object o = super.get(key);
			// Child blocks are collected so they are written after all of this block's values.
			if (o.getClass().getName().equals("ByakheeBlock")) k.addElement(o);
			else {
				String value = (String)o;
				tab(out, tabs); out.println("\"" + key + "\" \"" + value + "\"");
			}
		}
		// Now sort and output the child blocks.
		if (k.size() != 0) {
			// Child blocks are ordered by the Name found at any depth below them, or their own
			// name when none exists.
			int temps = k.size() - 1;
			while (--temps >= 0) {
				int n = -1;
				while (++n <= temps) {
					if (((ByakheeBlock)k.elementAt(n)).getValueRecursive("Name").compareTo(((ByakheeBlock)k.elementAt(n+1)).getValueRecursive("Name")) > 0) {
						ByakheeBlock o = (ByakheeBlock)k.elementAt(n);
						k.setElementAt(k.elementAt(n+1),n);
						k.setElementAt(o,n+1);
					}
				}
			}
			int n = -1;
			while (++n < k.size()) ((ByakheeBlock)k.elementAt(n)).save(out,tabs);
		}
		// Finish output.
		if (!blockName.equals("root")) {
			// Restores the header's indent level for the closing brace.
			tab(out,--tabs);
			out.println("}");
	    }
	    return;
	}
	//-------------------------------------------------------------------------
	private void tab(PrintWriter out, int tabs) throws IOException {
		int n = -1;
		while (++n < tabs) out.print("\t");
		return;
	}
}
