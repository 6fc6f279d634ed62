/*
 * Orders two JTree.DynamicUtilTreeNode objects by their String user objects with String.compareTo,
 * which is case-sensitive, and reduces the result to -1, 0 or 1.
 */
import java.util.Comparator;

import javax.swing.JTree;

public class StringComparator implements Comparator {
  public int compare(Object obj1, Object obj2) {
    // cast Object to DynamicUtil TreeNode
    JTree.DynamicUtilTreeNode obj1Node = (JTree.DynamicUtilTreeNode)obj1;
    JTree.DynamicUtilTreeNode obj2Node = (JTree.DynamicUtilTreeNode)obj2;

    // A null or non-String user object throws here.
    String str1 = (String) obj1Node.getUserObject();
    String str2 = (String) obj2Node.getUserObject();

    int order = 0;
    if (str1.compareTo(str2) < 0) {
      order = -1;
    }
    if (str1.compareTo(str2) > 0) {
      order = 1;
    }
    return order;
  }
}
