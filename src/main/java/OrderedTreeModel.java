/*
 * Sorts a node's children each time the tree asks for a child or a child's index, so a JTree sees
 * the children of DefaultMutableTreeNode parents in StringComparator order. The sort rewrites the
 * node's own child list by removing every child and adding them back sorted.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 *
 * This class is a model for a JTree that will order its nodes alphabetically
 *
 *
 */
public class OrderedTreeModel extends DefaultTreeModel {

  public static final long serialVersionUID = 0L;

  private StringComparator comp = new StringComparator();

  public OrderedTreeModel(TreeNode root) {
    super(root);
  }

  public OrderedTreeModel(TreeNode root, boolean b) {
    super(root, b);
  }

  public int getIndexOfChild(Object parent, Object child) {
    // Sorting before delegating makes the returned index match the order that getChild hands out.
    orderChildren(parent);
    return super.getIndexOfChild(parent, child);
  }

  public Object getChild(Object parent, int index) {
    orderChildren(parent);
    return super.getChild(parent, index);
  }

  private void orderChildren(Object parent) {
    if (parent == null) {
      return;
    }

    // Only DefaultMutableTreeNode parents are sorted. The comparator casts each child to
    // JTree.DynamicUtilTreeNode with a String user object, so any other child fails with an
    // exception. Collections.sort is stable, so equal names keep their previous order.
    if (parent instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode pnode = (DefaultMutableTreeNode) parent;
      ArrayList list = Collections.list(pnode.children());
      Collections.sort(list, comp);
      pnode.removeAllChildren();
      for (Iterator iter = list.iterator(); iter.hasNext();) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) iter.next();
        pnode.add(n);
      }
    }
  }
}
