import javax.swing.table.DefaultTableModel;

/**
 * Table model of a fixed number of rows and columns whose cells the program fills through
 * setValueAt and the user cannot edit.
 */
public class LockedTableModel extends DefaultTableModel {

	/** Required for extension of serializable class */
	public static final long serialVersionUID = 0;

	public LockedTableModel (int rows, int columns) {
		super(rows, columns);
	}

	/** No cell is editable by the user */
	public boolean isCellEditable (int row, int column) {
		// The user cannot edit any cell through a JTable, but setValueAt on the model still
		// changes it.
		return false;
	}
}
