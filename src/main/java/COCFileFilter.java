/*
 * Lets a Swing file chooser show directories, so the user can browse, and files whose names end in
 * ".coc" in any letter case.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class COCFileFilter extends FileFilter {

	/** Required */
	public boolean accept (File f) {
		boolean r=false;
		if (f.isDirectory())
			return true;
		if (f.getName().toLowerCase().endsWith(".coc"))
			return true;
		return r;
	}

	/** Required */
	public String getDescription () {
		return "Byakhee Character File (*.coc)";
	}
}
