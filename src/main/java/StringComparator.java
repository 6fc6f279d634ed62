import java.util.Comparator;

import javax.swing.JTree;

public class StringComparator implements Comparator {
  /**
   * Orders nodes by their user-object strings; both arguments must be JTree.DynamicUtilTreeNode
   * with a String user object, or the casts throw.
   */
  public int compare(Object obj1, Object obj2) {
    // cast Object to DynamicUtil TreeNode
    String obj1className = obj1.getClass().getName();
    String obj2className = obj1.getClass().getName();
    JTree.DynamicUtilTreeNode obj1Node = null;
    JTree.DynamicUtilTreeNode obj2Node = null;

    obj1Node = (JTree.DynamicUtilTreeNode)obj1;
    obj2Node = (JTree.DynamicUtilTreeNode)obj2;

    String str1 = (String) obj1Node.getUserObject();
    String str2 = (String) obj2Node.getUserObject();

    int ndx = 0;
    // Equal strings leave the result at 0, so ties keep their relative order in a stable sort.
    if (str1.compareTo(str2) < 0) {
      ndx = -1;
    }
    if (str1.compareTo(str2) > 0) {
      ndx = 1;
    }
    return ndx;
  }
}
