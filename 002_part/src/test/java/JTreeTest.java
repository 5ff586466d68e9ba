/*
 * Loads JTree from its HTML page through AppletHost and fills by hand the fields its drawing and
 * event code read. It then builds the node tree from the node_0 parameters and checks the tree's
 * links, height measurement, painting, hit-testing, mouse handling and colour parsing. Node
 * positions are set only by painting, so tests paint before they click or hit-test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The tree rules of JTree, on the parameters of its own page. start() is not called: without the
 * author's credit on the page it ends the program, and that check stays in force.
 */
public class JTreeTest
{
  JTree tree;
  TreeNode shopping, shopWisely, pizza, database;

  @Before
  public void loadPage() throws Exception
  {
    // The basedir property gives the project root. If it is unset, File ignores the null parent
    // and the path is relative to the working directory.
    tree = ( JTree )AppletHost.load( new File( System.getProperty( "basedir" ),"002_part/JTree.html" ).getPath() );
    tree.font = new Font( tree.getParameter( "fontface" ),Font.PLAIN,Integer.parseInt( tree.getParameter( "fontsize" ) ) );
    tree.padding = Integer.parseInt( tree.getParameter( "padding" ) );
    tree.indent = Integer.parseInt( tree.getParameter( "indent" ) );
    tree.bulletSize = Float.parseFloat( tree.getParameter( "bulletSize" ) );
    // Bullets are turned off here rather than read from the page.
    tree.showBullets = "no";
    tree.activeStyle = tree.getParameter( "activeStyle" );
    tree.active2DStyle = tree.getParameter( "active2DStyle" );
    tree.default3DNodes = tree.getParameter( "default3DNodes" );
    // All three references start at one fresh node, which loadNode fills and extends; afterwards
    // the root carries the first label.
    tree.lastNode = tree.parentNode = tree.rootNode = new TreeNode();
    tree.loadNode( "node_0",3 );
    shopping = tree.rootNode;
    shopWisely = shopping.child;
    pizza = shopWisely.sibling;
    // Resulting shape: Shopping with children ShopWisely and Pizza Saver, then the top-level
    // sibling Database with child Read me.
    database = shopping.sibling;
  }

  int paint()
  {
    Graphics g = new BufferedImage( 300,240,BufferedImage.TYPE_INT_RGB ).getGraphics();
    // An off-screen image supplies the Graphics, so no window is needed; the returned value is
    // compared with the measured height.
    return tree.paintSubtree( tree.rootNode,10,10,g );
  }

  boolean click( TreeNode node,int id )
  {
    // Aims one pixel inside the node's top-left corner, so the node must have been painted first.
    return tree.handleEvent( new Event( tree,0,id,node.posX + 1,node.posY + 1,0,0 ) );
  }

  @Test
  public void nodeParametersBuildTheTreeAndItsVisibleHeight()
  {
    assertEquals( "Shopping",shopping.label );
    assertNull( shopping.parent );
    assertEquals( "ShopWisely",shopWisely.label );
    assertSame( shopping,shopWisely.parent );
    assertEquals( "Pizza Saver",pizza.label );
    assertSame( shopping,pizza.parent );
    assertNull( pizza.sibling );
    assertEquals( "Database",database.label );
    assertNull( database.parent );
    assertEquals( "Read me",database.child.label );
    assertEquals( "_blank",pizza.target );

    int row = shopping.height;
    assertEquals( tree.getFontMetrics( tree.font ).getHeight() + 2 * tree.padding,row );
    // Collapsed, Shopping and Database give two rows; expanding Shopping adds its two children,
    // making four rows.
    assertEquals( 2 * row,tree.measureHeight( shopping ) );
    shopping.expanded = true;
    assertEquals( 4 * row,tree.measureHeight( shopping ) );
    assertEquals( 4 * row,paint() );
  }

  @Test( timeout = 10000 )
  public void aConnectorSegmentOfNoLengthDrawsNothing()
  {
    BufferedImage image = new BufferedImage( 20,20,BufferedImage.TYPE_INT_RGB );
    tree.drawStepLine( 5,5,5,5,image.getGraphics() );
    // The image starts all black, so a black pixel means the zero-length segment drew nothing.
    assertEquals( 0,image.getRGB( 5,5 ) & 0xFFFFFF );
  }

  @Test
  public void clickTogglesABranchOpensALeafAndHoverShowsStatus()
  {
    paint();
    // A never drawn child keeps its box at 0,0, and a collapsed branch must not reach it.
    assertNull( tree.findNode( tree.rootNode,1,1 ) );
    // The bottom edge posY + height still counts as inside, while one pixel past the right edge
    // does not.
    assertSame( database,tree.findNode( tree.rootNode,database.posX,database.posY + database.height ) );
    assertNull( tree.findNode( tree.rootNode,database.posX + database.width + 1,database.posY ) );

    assertTrue( click( shopping,Event.MOUSE_DOWN ) );
    assertTrue( shopping.expanded );
    assertEquals( 2,shopping.state );
    paint();
    assertSame( shopWisely,tree.findNode( tree.rootNode,shopWisely.posX + 1,shopWisely.posY + 1 ) );

    PrintStream out = System.out;
    ByteArrayOutputStream seen = new ByteArrayOutputStream();
    System.setOut( new PrintStream( seen ) );
    try
    {
      click( shopWisely,Event.MOUSE_DOWN );
      click( pizza,Event.MOUSE_MOVE );
      click( shopWisely,Event.MOUSE_MOVE );
    }
    finally
    {
      System.setOut( out );
    }
    String report = seen.toString();
    // Leaf actions are seen through captured output: clicking ShopWisely opens its link in the
    // same frame without expanding it.
    assertTrue( report,report.contains( "showDocument " ) && report.contains( "001_part/ShopWise.html _self" ) );
    assertFalse( shopWisely.expanded );
    assertTrue( report,report.contains( "showStatus Best pizza size" ) );
    assertTrue( report,report.contains( "showStatus ShopWisely" ) );
    // Moving from Pizza Saver to ShopWisely resets Pizza Saver's state to 0.
    assertEquals( 0,pizza.state );

    click( shopping,Event.MOUSE_DOWN );
    assertFalse( shopping.expanded );
  }

  @Test
  public void coloursAreSixHexDigits()
  {
    assertEquals( new Color( 255,128,0 ),tree.parseColor( "ff8000" ) );
    assertEquals( new Color( 171,205,239 ),tree.parseColor( "ABCDEF" ) );
    // Each pair of hex digits is one byte in either case: a5 = 10 * 16 + 5 = 165, and an
    // unreadable pair gives 0.
    assertEquals( 165,tree.parseHexByte( "a5" ) );
    assertEquals( 0,tree.parseHexByte( "zz" ) );
  }
}
