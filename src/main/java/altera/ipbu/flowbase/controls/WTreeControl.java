package altera.ipbu.flowbase.controls;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * Tree of the flow manager user interface; nodes show the toString of their user objects. A node that
 * allows children is shown as a branch, so a root filled after the tree was made is shown expanded.
 */
public class WTreeControl extends JTree
{
  public WTreeControl(TreeNode root)
  {
    super(root, true);
  }
}
