/*
 * Holds one node's display data, last drawn box, state, and child, sibling and parent links.
 */
import java.awt.Image;

class TreeNode 
{
  Image normalIcon;
  Image expandedIcon;
  Image selectedIcon;
  int   posX;
  int   posY;
  int   width;
  int   height;
  String label;
  String url;
  String target;
  String status;  
  int   state;
  TreeNode child;
  TreeNode sibling;
  TreeNode parent;
  boolean expanded;
  
  public TreeNode()
  {
  }
  
  /**
   * Points on the box edges count as inside.
   */
  boolean hitTest( int x,int y )
  {
    if( x >= posX && x <= ( posX+width ) && y >= posY && y <= ( posY+height ) )
      return true;
    else return false;
  }
}
