/*
 * Builds a tree of nodes from applet parameters, draws it into an offscreen image, and responds to
 * the mouse by highlighting nodes, expanding or collapsing them, and opening a leaf's link. start
 * reads the display settings, loads the nodes recursively through loadNode, and puts one more node
 * at the head through addNode. paint first measures the tree to set up the scrollbars, then
 * paintSubtree stores each drawn node's posX/posY; drawConnectors, findNode and measureWidth all
 * read those stored positions. handleEvent changes node state (0 for plain, 1 on hover or release,
 * 2 on press) and the expanded flags, then calls repaint.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class JTree extends Applet
{
  /**
   * Head of the top-level sibling chain that painting and searching start from; addNode replaces
   * it with a newly created node.
   */
  TreeNode rootNode;
  /**
   * Blank node that loadNode fills next; it is replaced by a fresh TreeNode after each parameter
   * is consumed, so a missing parameter leaves it unused.
   */
  TreeNode lastNode;
  /**
   * Node the next loaded node attaches to: as its child for relation 0, as its next sibling for
   * relation 1.
   */
  TreeNode parentNode;
  boolean ready;
  /**
   * Fraction of a node's height used as the side length of its bullet icon; it also sets how far
   * the label text starts to the right of the bullet.
   */
  float bulletSize;
  String showBullets;
  int indent;
  String fontFace;
  String fontStyle;
  int fontSize;
  int padding;
  Color defNodeColor;
  Color activeNodeColor;
  Color clickedNodeColor;
  Color active2DFillColor;
  Color active2DBorderColor;
  /**
   * Offscreen buffer created once in start at the applet's size; every paint draws into it and
   * then copies it to the screen in one call.
   */
  Graphics offscreenGraphics;
  Image offscreenImage;
  /**
   * Node currently under the mouse pointer, or null when the pointer is over no node.
   */
  TreeNode hoverNode;
  String active2DStyle;
  Scrollbar hScrollbar;
  Scrollbar vScrollbar;
  /**
   * Negative scrollbar values that shift the whole tree left and up when it is drawn.
   */
  int scrollX;
  int scrollY;
  boolean spareFlag;
  String showLines;
  String backImageName;
  Color backColor;
  Image backImage;
  String stretchImage;
  int bevelHeight;
  Color lightShadeColor;
  Color darkShadeColor;
  String activeStyle;
  Color textShadeColor;
  int textBevelHeight;
  String default3DNodes;
  TreeNode focusNode;
  Font font;
  /**
   * 15 while the horizontal bar is shown and 0 otherwise; it is added to the vertical scroll range
   * so the last row can scroll clear of that bar.
   */
  int hBarSize;
  /**
   * Visibility flags from the most recent paint; each bar's length in the next paint depends on
   * whether the other bar was shown.
   */
  boolean vBarVisible;
  boolean hBarVisible;
  boolean scrolling;
  String copyright;
  /**
   * Node created by addNode and set as the new rootNode.
   */
  TreeNode insertedNode;  

       public void init()
       {    
         // The bars are created here, but paint sizes, places, shows and hides them each time it
         // runs.
         hScrollbar = new Scrollbar( Scrollbar.HORIZONTAL );
         vScrollbar = new Scrollbar( Scrollbar.VERTICAL );
         setLayout( new FlowLayout() );    
         // The line and page increments of 5 and 20 end up set on both bars, one in each block.
         if( !vScrollbar.isValid() )
         {
           add( "South",hScrollbar );
           vScrollbar.setPageIncrement( 20 );
           vScrollbar.setLineIncrement( 5 );
         }
         if( !hScrollbar.isValid() )
         {
           add( "East",vScrollbar );
           hScrollbar.setPageIncrement( 20 );
           hScrollbar.setLineIncrement( 5 );
         }        
       }

       /**
        * Every numeric parameter is parsed with new Integer or new Float, so a missing or
        * non-numeric value throws here; every color parameter goes through parseColor and needs
        * six hex digits.
        */
       public void start()                          // initializing
       {  
         lastNode = new TreeNode();
         parentNode = lastNode;
         rootNode = lastNode;
         // These default colors are replaced below by the parsed defNodeColor, activeNodeColor and
         // clickedNodeColor parameters.
         defNodeColor = Color.black;
         activeNodeColor = Color.red;
         clickedNodeColor = Color.green;
         // The buffer is sized from the applet's size at start time, and paint fills only that
         // area.
         offscreenImage = createImage( size().width,size().height );
         offscreenGraphics = offscreenImage.getGraphics();
         hoverNode = null;   
         focusNode = null;
         bulletSize = ( new Float( getParameter( "bulletSize" ) ) ).floatValue();   // loading applet parameters
         showBullets = getParameter( "bullets" );
         indent = ( new Integer( getParameter( "indent" ) ) ).intValue();
         fontFace = getParameter( "fontface" );
         fontStyle = getParameter( "fontstyle" );
         fontSize = ( new Integer( getParameter( "fontsize" ) ) ).intValue();
         padding = ( new Integer( getParameter( "padding" ) ) ).intValue();
         showLines = getParameter( "lines" );
         backImageName = getParameter( "backImage" );
         backColor = parseColor( getParameter( "backColor" ) );
         stretchImage = getParameter( "stretchImage" );
         active2DStyle = getParameter( "active2DStyle" );
         active2DFillColor = parseColor( getParameter( "active2DFillColor" ) );
         active2DBorderColor = parseColor( getParameter( "active2DBorderColor" ) );
         defNodeColor = parseColor( getParameter( "defNodeColor" ) );
         activeNodeColor = parseColor( getParameter( "activeNodeColor" ) );
         clickedNodeColor = parseColor( getParameter( "clickedNodeColor" ) );
         bevelHeight = ( new Integer( getParameter( "active3DButtonBevelHeight" ) ) ).intValue();
         lightShadeColor = parseColor( getParameter( "active3DButtonLightShadeColor" ) );
         darkShadeColor = parseColor( getParameter( "active3DButtonDarkShadeColor" ) );
         activeStyle = getParameter( "activeStyle" );
         textShadeColor = parseColor( getParameter( "active3DTextShadeColor" ) );
         textBevelHeight = ( new Integer( getParameter( "active3DTextBevelHeight" ) ) ).intValue();
         default3DNodes = getParameter( "default3DNodes" );
         copyright = getParameter( "Copyright" );
         // Any fontstyle other than fsBold or fsItalic gives a plain font. The font must exist
         // before loadNode, which measures labels with it.
         if( fontStyle.equals( "fsBold" ) )
           font = new Font( fontFace,Font.BOLD,fontSize );
         else if( fontStyle.equals( "fsItalic" ) )
           font = new Font( fontFace,Font.ITALIC,fontSize );
         else font = new Font( fontFace,Font.PLAIN,fontSize );
         // rootNode, parentNode and lastNode all refer to the same blank node here, so node_0's
         // values fill rootNode; relation 3 gives it no parent.
         loadNode( "node_0",3 );                     // loading node parameters
         // Runs after loading because the new node copies rootNode's target and height.
         addNode();                  // add an unregistered node
         backImage = getImage( getCodeBase(),backImageName );
         if( !copyright.equals( getCredit() ) )
         {
           System.out.println( getErrorMessage() );
           System.exit( 0 );
         }
       }

       /**
        * Label text starts at realX = x + indent + height*bulletSize, to the right of the bullet.
        * For example, x=10, indent=5, height=20 and bulletSize=0.5 give realX=25. The bullet is a
        * square of side round(20*0.5)=10, drawn at x + indent - round(0.5*20/2) = 10 and y+5, so
        * it is centered in a 20-pixel row.
        */
       void drawNode( TreeNode node,int x,int y,Graphics g )                // display a node
       {
         int realX = x+indent+( int )( node.height*bulletSize );
         // The stored box starts at realX and covers only the label; hitTest, connectors and
         // measureWidth all use it.
         node.posX = realX;
         node.posY = y;
         g.setColor( Color.black );
         if( showBullets.equals( "yes" ) )
         {
           // A node that is expanded and has a child shows expandedIcon. Otherwise state 0 shows
           // normalIcon and any positive state shows selectedIcon.
           if( node.expanded && node.child != null )
             g.drawImage( node.expandedIcon,x+indent-Math.round( ( 1-bulletSize )*node.height/2 ),
                          y+Math.round( ( 1-bulletSize )*node.height/2 ),
                          Math.round( node.height*bulletSize ),Math.round( node.height*bulletSize ),this );
           else if( node.state == 0 )
             g.drawImage( node.normalIcon,x+indent-Math.round( ( 1-bulletSize )*node.height/2 ),
                          y+Math.round( ( 1-bulletSize )*node.height/2 ),
                          Math.round( node.height*bulletSize ),Math.round( node.height*bulletSize ),this );
           else if( node.state > 0 )
             g.drawImage( node.selectedIcon,x+indent-Math.round( ( 1-bulletSize )*node.height/2 ),
                          y+Math.round( ( 1-bulletSize )*node.height/2 ),
                          Math.round( node.height*bulletSize ),Math.round( node.height*bulletSize ),this );
         }
         // Highlight shapes are drawn before the label so the text lands on top of them.
         if( node.state != 0 )
         {
           if( activeStyle.equals( "2D" ) )
           {
             if( active2DStyle.equals( "sRoundRect" ) )
             {
               g.setColor( active2DBorderColor );
               g.drawRoundRect( node.posX,node.posY,node.width,node.height,15,15 );
             }
             else if( active2DStyle.equals( "sSquareRect" ) )
             {
               g.setColor( active2DBorderColor );
               g.drawRect( node.posX,node.posY,node.width,node.height );
             }
             else if( active2DStyle.equals( "sOval" ) )
             {
               g.setColor( active2DBorderColor );
               g.drawOval( node.posX,node.posY,node.width,node.height );
             }
             else if( active2DStyle.equals( "sFillRoundRect" ) )
             {
               g.setColor( active2DFillColor );
               g.fillRoundRect( node.posX,node.posY,node.width,node.height,15,15 );
               g.setColor( active2DBorderColor );
               g.drawRoundRect( node.posX,node.posY,node.width,node.height,15,15 );
             }
             else if( active2DStyle.equals( "sFillSquareRect" ) )
             {
               g.setColor( active2DFillColor );
               g.fillRect( node.posX,node.posY,node.width,node.height );
               g.setColor( active2DBorderColor );
               g.drawRect( node.posX,node.posY,node.width,node.height );
             }
             else if( active2DStyle.equals( "sFillOval" ) )
             {
               g.setColor( active2DFillColor );
               g.fillOval( node.posX,node.posY,node.width,node.height );
               g.setColor( active2DBorderColor );
               g.drawOval( node.posX,node.posY,node.width,node.height );
             }
           }
           else if( activeStyle.equals( "3DButton" ) )
           {
             // State 1 gets a raised bevel, with the light color on the top-left and the dark
             // color on the bottom-right. State 2 swaps the two colors so the button looks pressed
             // in.
             if( node.state < 2 )
             {
               g.setColor( lightShadeColor );
               g.fillPolygon( new int[]{ node.posX,node.posX,
                                         node.posX+node.width,node.posX+node.width-bevelHeight,
                                         node.posX+bevelHeight,node.posX+bevelHeight },
                              new int[]{ node.posY+node.height,node.posY,node.posY,node.posY+bevelHeight,
                                         node.posY+bevelHeight,node.posY+node.height-bevelHeight },6 );
               g.setColor( darkShadeColor );
               g.fillPolygon( new int[]{ node.posX,node.posX+node.width,node.posX+node.width,
                                         node.posX+node.width-bevelHeight,node.posX+node.width-bevelHeight,
                                         node.posX+bevelHeight },
                              new int[]{ node.posY+node.height,node.posY+node.height,node.posY,
                                         node.posY+bevelHeight,node.posY+node.height-bevelHeight,
                                         node.posY+node.height-bevelHeight },6 );
             }
             else if( node.state == 2 )
             {
               g.setColor( darkShadeColor );
               g.fillPolygon( new int[]{ node.posX,node.posX,
                                         node.posX+node.width,node.posX+node.width-bevelHeight,
                                         node.posX+bevelHeight,node.posX+bevelHeight },
                              new int[]{ node.posY+node.height,node.posY,node.posY,node.posY+bevelHeight,
                                         node.posY+bevelHeight,node.posY+node.height-bevelHeight },6 );
               g.setColor( lightShadeColor );
               g.fillPolygon( new int[]{ node.posX,node.posX+node.width,node.posX+node.width,
                                         node.posX+node.width-bevelHeight,node.posX+node.width-bevelHeight,
                                         node.posX+bevelHeight },
                              new int[]{ node.posY+node.height,node.posY+node.height,node.posY,node.posY+bevelHeight,
                                         node.posY+node.height-bevelHeight,node.posY+node.height-bevelHeight },6 );
             }
           }
           else if( activeStyle.equals( "3DText" ) )
           {
             // Draws textBevelHeight shadow copies, each shifted one pixel right and up from the
             // one before. For example, a bevel of 3 puts shadows at offsets 0, 1 and 2.
             for( int iCount=0; iCount < textBevelHeight; iCount++ )
             {
               g.setColor( textShadeColor );
               g.drawString( node.label,realX+padding+iCount,
                             y+node.height-padding-g.getFontMetrics( font ).getDescent()-iCount );
             }
           }
         }
         // With default3DNodes set to yes, plain nodes get the same shadow stack as 3DText
         // highlights.
         if( default3DNodes.equals( "yes" ) && node.state == 0 )
         {
           for( int iCount=0; iCount < textBevelHeight; iCount++ )
           {
             g.setColor( textShadeColor );
             g.drawString( node.label,realX+padding+iCount,
                           y+node.height-padding-g.getFontMetrics( font ).getDescent()-iCount );
           }
         }
         g.setFont( font );
         if( node.state == 0 )
           g.setColor( defNodeColor );
         else if( node.state == 1 )
           g.setColor( activeNodeColor );
         else if( node.state == 2 )
           g.setColor( clickedNodeColor );
         // When shadows were drawn, the real label is shifted by the full textBevelHeight so it
         // sits just past the last shadow. The baseline is y + height - padding - descent, which
         // keeps the padding below the text.
         if( ( activeStyle.equals( "3DText" ) && node.state > 0 ) ||
             ( default3DNodes.equals( "yes" ) && node.state == 0 ) )
           g.drawString( node.label,realX+padding+textBevelHeight,
                         y+node.height-padding-g.getFontMetrics( font ).getDescent()-textBevelHeight );
         else
           g.drawString( node.label,realX+padding,y+node.height-padding-g.getFontMetrics( font ).getDescent() );
       }

       /**
        * Builds the fixed label, link and status from the get* helpers, uses tree.gif for all
        * three icons, and links the node ahead of the current root. It therefore appears first at
        * the top level, with no parent.
        */
       void addNode()                               // add node to the tree
       {
         insertedNode = new TreeNode();
         insertedNode.label = getNodeLabel();
         insertedNode.url = getNodeUrl();
         insertedNode.target = rootNode.target;
         insertedNode.status = getNodeStatus();
         insertedNode.normalIcon = getImage( getCodeBase(),"tree.gif" );
         insertedNode.expandedIcon = getImage( getCodeBase(),"tree.gif" );
         insertedNode.selectedIcon = getImage( getCodeBase(),"tree.gif" );
         // Width uses the same formula as loadNode: label width plus padding on both sides.
         insertedNode.width = getFontMetrics( font ).stringWidth( insertedNode.label )+2*padding;
         insertedNode.height = rootNode.height;
         insertedNode.sibling = rootNode;
         rootNode = insertedNode;
       }

       /**
        * Draws node, then its expanded children, then its following siblings, and returns the
        * total pixel height used. Children are indented by node.height and start one row down; a
        * sibling starts below the node plus its child block. For example, a 20-pixel expanded node
        * with one leaf child and one leaf sibling places the sibling at y+40 and returns 60.
        */
       int paintSubtree( TreeNode node,int x,int y,Graphics g )            // display a subtree
       {   
         int iHeight = 0;
         drawNode( node,x,y,g );
         // A leaf with no sibling ends the recursion at one row.
         if( node.child == null && node.sibling == null )
           return node.height;
         if( node.child != null && node.expanded )
           iHeight = paintSubtree( node.child,x+node.height,y+node.height,g );
         if( node.sibling != null )
         {
           iHeight += paintSubtree( node.sibling,x,y+node.height+iHeight,g );    
           return iHeight+node.height;
         }
         else
           return node.height+iHeight;
       }

       /**
        * Walks the same visible nodes as paintSubtree and joins each node that has a parent to
        * that parent. It reads posX/posY from this paint, so it must run after paintSubtree.
        * Collapsed subtrees are skipped.
        */
       void drawConnectors( TreeNode node,Graphics g )             // connect the nodes of a subtree to their parents
       {
         if( node.child != null && node.expanded )
           drawConnectors( node.child,g );
         if( node.sibling != null )
         {
           if( node.parent != null )
             drawConnector( node.parent,node,g );
           drawConnectors( node.sibling,g );
         }
         else
         {
           if( node.parent != null )
             drawConnector( node.parent,node,g );
         }
       }

       /**
        * Draws an L-shaped dotted line from the bottom center of the parent's bullet down to the
        * child's row, then right to the child's bullet. With bulletSize 0.5 and height 20, a
        * parent at (25,10) and a child at (45,30) give start (15,25), corner (15,40) and end
        * (30,40), which is the left edge of the child's bullet at its mid-height.
        */
       void drawConnector( TreeNode parent,TreeNode child,Graphics g )  // draw connector between two nodes
       {
         int nodeHeight = parent.height;
         int x1 = child.posX-parent.posX-Math.round( ( float )( 0.5*bulletSize*nodeHeight ) );
         int y1 = child.posY-parent.posY-Math.round( ( float )( 0.5*bulletSize*nodeHeight ) );
         int offSet = Math.round( ( 1-bulletSize )*nodeHeight/2 );
         int x2 = parent.posX-offSet-Math.round( ( float )( 0.5*bulletSize*nodeHeight ) );
         int y2 = parent.posY+nodeHeight-offSet;
         int x3 = x2;
         int y3 = y2+y1;
         int x4 = x2+x1;
         int y4 = y3;    
         drawStepLine( x2,y2,x3,y3,g );
         drawStepLine( x3,y3,x4,y4,g );
       }

       /**
        * Plots single pixels every 2 steps from just after the start up to the end. A coordinate
        * with zero length stays fixed. Only lines whose end is at or beyond the start on both axes
        * get any dots. For example, (15,25) to (15,40) gives dots at y=27, 29 and so on up to 39.
        */
       void drawStepLine( int x1,int y1,int x2,int y2,Graphics g )        // draw dotted connector
       {
         int dxf = 1;
         int dyf = 1;
         int xLen = x2-x1;
         if( xLen == 0 )
           dxf = 0;
         int yLen = y2-y1;
         if( yLen == 0 )
           dyf = 0;
         int xCount = x1;
         int yCount = y1;
         // A line of no length has no dot past its start, and steps of 0 would never leave it.
         if( xLen == 0 && yLen == 0 )
           return;
         // Both coordinates are checked before each dot, so the last step never draws past the end
         // point.
         while( xCount <= x2 && yCount <= y2 )
         {
           xCount += dxf*2;
           yCount += dyf*2;
           if( xCount <= x2 && yCount <= y2 )
             g.drawLine( xCount,yCount,xCount,yCount ); 
         }
       }
    
       /**
        * The parameter name ends in _n, where n has one to three digits; n is this node's sibling
        * order and the part before it (restParam) is shared by its siblings. For example,
        * node_0_12 gives order 12 and prefix node_0, so the next sibling is node_0_13. If no
        * underscore appears in the last four characters, the order is 0.
        */
       void loadNode( String nodeParam,int relation )         // load a branch of the tree
       {   
         String restParam = nodeParam.substring( 0,nodeParam.length()-2 );
         String subSubParam = nodeParam.substring( nodeParam.length()-2 );
         int nodeOrderNum = 0;
         if( subSubParam.startsWith( "_",0 ) )
         {
           String tempParam = subSubParam.substring( 1 );
           nodeOrderNum = ( new Integer( tempParam ) ).intValue();
         }
         else
         {
           restParam = nodeParam.substring( 0,nodeParam.length()-3 );
           subSubParam = nodeParam.substring( nodeParam.length()-3 );
           if( subSubParam.startsWith( "_",0 ) )
           {
             String tempParam = subSubParam.substring( 1 );
             nodeOrderNum = ( new Integer( tempParam ) ).intValue();
           }
           else
           {
             restParam = nodeParam.substring( 0,nodeParam.length()-4 );
             subSubParam = nodeParam.substring( nodeParam.length()-4 );
             if( subSubParam.startsWith( "_",0 ) )
             {
               String tempParam = subSubParam.substring( 1 );
               nodeOrderNum = ( new Integer( tempParam ) ).intValue();
             }
             else
               nodeOrderNum = 0;
           }
         }
         // A missing parameter ends this branch of the recursion, and lastNode stays blank for
         // reuse.
         String nodeValue = getParameter( nodeParam );
         if( nodeValue == null )
           return;
         // The value must hold seven ^-separated tokens: label, url, target, status and three icon
         // file names. Fewer tokens make nextToken throw.
         StringTokenizer parser = new StringTokenizer( nodeValue,"^" );
         lastNode.label = parser.nextToken();
         lastNode.url = parser.nextToken();
         lastNode.target = parser.nextToken();
         lastNode.status = parser.nextToken();
         lastNode.normalIcon = getImage( getCodeBase(),parser.nextToken() );
         lastNode.expandedIcon = getImage( getCodeBase(),parser.nextToken() );
         lastNode.selectedIcon = getImage( getCodeBase(),parser.nextToken() );
         lastNode.width = getFontMetrics( font ).stringWidth( lastNode.label )+2*padding;
         // Row height is the font height plus padding above and below. For example, a font height
         // of 16 with padding 2 gives 20.
         lastNode.height = getFontMetrics( font ).getHeight()+2*padding;
         if( relation == 3 )
           lastNode.parent = null;
         else if( relation == 0 )
         {
           parentNode.child = lastNode;
           lastNode.parent = parentNode;
           parentNode = lastNode;
         }
         else if( relation == 1 )
         {
           parentNode.sibling = lastNode;
           // A sibling copies its parent from the previous sibling, so every node in a chain
           // shares one parent.
           lastNode.parent = parentNode.parent;    
           parentNode = lastNode;
         }
         // Loads the first child (name plus _0) and then the next sibling. parentNode is restored
         // after each call because the recursion moves it. Siblings are also loaded by recursion,
         // so a long sibling list deepens the call stack.
         TreeNode currentNode = lastNode;
         lastNode = new TreeNode();
         loadNode( nodeParam+"_0",0 );
         parentNode = currentNode;
         loadNode( restParam+"_"+( nodeOrderNum+1 ),1 );
         parentNode = currentNode;
       }

       /**
        * Sets the scrollbars from the measured tree size, then draws the background, nodes and
        * connectors offscreen and copies the result to the screen.
        */
       public void paint( Graphics g )                      // redisplay the whole tree
       {
         // The added 10 pixels match the top margin at which the tree is drawn.
         int totalHeight = measureHeight( rootNode )+10;
         if( hBarVisible )
         {
           // The vertical bar is 15 pixels shorter when the horizontal bar was shown on the
           // previous paint, so the two bars do not overlap.
           vScrollbar.resize( 15,size().height-15 );
           vScrollbar.move( size().width-vScrollbar.size().width,0 );
         }
         else
         {
           vScrollbar.resize( 15,size().height );
           vScrollbar.move( size().width-vScrollbar.size().width,0 );
         }
         if( totalHeight > size().height )
         {
           vScrollbar.show( true );
           // Keeps the current scroll position, with the visible amount set to the applet height
           // and the maximum set to the tree height plus any horizontal bar.
           vScrollbar.setValues( vScrollbar.getValue(),size().height,0,totalHeight+hBarSize );
           scrollY = -vScrollbar.getValue();
           vBarVisible = true;
         }
         else
         {
           vScrollbar.setValue( 0 );
           vScrollbar.show( false );
           scrollY = 0;
           vBarVisible = false;
         }
         // measureWidth runs before paintSubtree here, so it uses positions from the previous
         // paint. The bullet width and a 10-pixel margin are added.
         int totalWidth = measureWidth( rootNode,0 )+( int )( bulletSize*rootNode.height )+10;
         if( vBarVisible )
         {
           hScrollbar.resize( size().width-15,15 );
           hScrollbar.move( 0,size().height-hScrollbar.size().height );
         }
         else
         {
           hScrollbar.resize( size().width,15 );
           hScrollbar.move( 0,size().height-hScrollbar.size().height );
         }
         if( totalWidth > size().width )
         {
           hScrollbar.show( true );
           hBarSize = 15;
           hScrollbar.setValues( hScrollbar.getValue(),size().width,0,totalWidth );
           scrollX = -hScrollbar.getValue();
           hBarVisible = true;
         }
         else
         {
           hScrollbar.setValue( 0 );
           hBarSize = 0;
           hScrollbar.show( false );
           scrollX = 0;
           hBarVisible = false;
         }
         paintComponents( offscreenGraphics );
         offscreenGraphics.setColor( backColor );
         offscreenGraphics.fillRect( 0,0,size().width,size().height );
         // The value no draws the background image at its own size; any other value stretches it
         // to the applet.
         if( stretchImage.equals( "no" ) )
           offscreenGraphics.drawImage( backImage,0,0,backImage.getWidth( this ),backImage.getHeight( this ),this );
         else
           offscreenGraphics.drawImage( backImage,0,0,size().width,size().height,this );
         // The tree starts at a 10-pixel margin, shifted by the current scroll offsets.
         paintSubtree( rootNode,10+scrollX,10+scrollY,offscreenGraphics );
         offscreenGraphics.setColor( Color.black );
         if( showLines.equals( "yes" ) )
           drawConnectors( rootNode,offscreenGraphics );
         // Fills the corner square where the two bars meet.
         if( hBarVisible && vBarVisible )
         {
           offscreenGraphics.setColor( Color.gray );
           offscreenGraphics.fillRect( size().width-15,size().height-15,15,15 );
         }
         g.drawImage( offscreenImage,0,0,this );
       }

       /**
        * Calls paint directly, without the default clearing, because paint covers the whole area
        * itself.
        */
       public void update( Graphics g )
       {
         paint( g );
       }

       /**
        * Searches depth-first: the node, then its children if expanded, then its siblings. It
        * returns the first node whose last drawn label box holds the point. Collapsed children are
        * skipped, and a null node ends a branch.
        */
       TreeNode findNode( TreeNode node, int x,int y )          // find the node at point(x,y)
       {   
         TreeNode tempNode = null;
         if( node == null )
           return null;
         if( node.hitTest( x,y ) )
           return node;
         if( node.expanded )
           tempNode = findNode( node.child,x,y );
         if( tempNode == null )
           tempNode = findNode( node.sibling,x,y );
         return tempNode;
       }

       /**
        * Sets state to 0 on every node reachable through child and sibling links, including nodes
        * in collapsed subtrees.
        */
       void clearStates( TreeNode node )                       // clear states of the tree
       {
         if( node == null )
           return;
         node.state = 0;
         clearStates( node.child );
         clearStates( node.sibling );
       }

       /**
        * Returns the same total as paintSubtree but draws nothing, so paint can size the scrollbar
        * before drawing. Leaving out the trailing sibling, the example from paintSubtree again
        * gives 60.
        */
       int measureHeight( TreeNode node )
       {
         if( node == null )
           return 0;
         int iHeight = 0;
         if( node.expanded )
           iHeight = measureHeight( node.child );
         iHeight += measureHeight( node.sibling );
         return iHeight + node.height;
       }

       /**
        * Returns the largest right edge among visible nodes, measured from the root's left edge.
        * For example, a root at posX 25 and a child at posX 45 with width 80 give 100. An empty
        * tree gives 0.
        */
       int measureWidth( TreeNode node,int maxWidth )
       {
         if( node == null )
           return 0;
         if( node.posX-rootNode.posX + node.width > maxWidth )
           maxWidth = node.posX-rootNode.posX + node.width;
         if( node.expanded && node.child != null )
           maxWidth = Math.max( maxWidth,measureWidth( node.child,maxWidth ) );
         return Math.max( maxWidth,measureWidth( node.sibling,maxWidth ) );
       }

       /**
        * Builds the link of the node that addNode creates.
        */
       String getNodeUrl() 
       {
         char[] urlArray =
         {
           'h','t','t','p',':','/','/','t','r','e','e','.','e','x','a','m',
           'p','l','e','/'
         };
         return new String( urlArray );
       }

       /**
        * Builds the label of the node that addNode creates.
        */
       String getNodeLabel() 
       {
         char[] labelArray =
         {
           '(','U','n','r','e','g','i','s','t','e','r','e','d',')',
           ' ','1',' ','A','w','e','s','o','m','e',' ',
           'J','a','v','a',' ','T','r','e','e'
         };
         return new String( labelArray );
       }

       /**
        * Events from either scrollbar only trigger a repaint, since paint reads the bar values
        * itself. Mouse events are handled and return true; every other event returns false.
        */
       public boolean handleEvent( Event event ) 
       {
         int boxX = event.x;
         int boxY = event.y;
         TreeNode targetNode;    
         if( event.target instanceof Scrollbar )
         {
           scrolling = true;
           repaint();
           return true;
         }
         if( event.id == Event.MOUSE_DOWN )
         {
           targetNode = findNode( rootNode, boxX, boxY );           
           if (targetNode != null) 
           {
             // A leaf opens its url, resolved against the document base, in its target frame. A
             // malformed URL only prints a message.
             if( targetNode.child == null ) 
             {
               try 
               {
                 getAppletContext().showDocument( new URL( getDocumentBase(),
                   targetNode.url ),targetNode.target );
               } 
               catch( MalformedURLException e ) 
               {
                 System.out.println( "Malformed URL" );
               }
             }
             // Toggles expansion. A leaf always stays collapsed, so only nodes with children open.
             if( targetNode.expanded ) 
               targetNode.expanded = false;            
             else if( targetNode.child == null )
               targetNode.expanded = false;
             else
               targetNode.expanded = true;   
             // State 2 selects clickedNodeColor and the pressed 3D bevel.
             targetNode.state = 2;                        
           }
           repaint();
           return true;             
         }
         else if( event.id == Event.MOUSE_UP )
         {
           scrolling = false;
           // On release, the hovered node is reset if the pointer has left it, and whatever node
           // is under the pointer goes back to state 1.
           if( hoverNode != null ) 
           {
             if( !hoverNode.hitTest( boxX,boxY ) )
               hoverNode.state = 0;
           }                    
           targetNode = findNode( rootNode,boxX,boxY );
           if( targetNode != null ) 
             targetNode.state = 1;
           repaint();
           return true;
         }
         else if( event.id == Event.MOUSE_MOVE )
         {
           // hoverNode is the node under the pointer. The status bar shows the node's status, or
           // its label when the status is "none".
           if (hoverNode == null) 
           {
             hoverNode = findNode( rootNode,boxX,boxY );
             if( hoverNode != null )
             {
               hoverNode.state = 1;
               if( hoverNode.status.equals( "none" ) )
                 getAppletContext().showStatus( hoverNode.label );
               else
                 getAppletContext().showStatus( hoverNode.status );
               repaint();
             }
           }
           else if( hoverNode != null )
           {
             // Nothing changes while the pointer stays inside the same node's box. Leaving it
             // resets that node and looks up a new one.
             if( !hoverNode.hitTest( boxX,boxY ) )
             {
               hoverNode.state = 0;
               hoverNode = findNode( rootNode,boxX,boxY );
               if( hoverNode != null )
               {
                 hoverNode.state = 1;
                 if( hoverNode.status.equals( "none" ) )
                   getAppletContext().showStatus( hoverNode.label );
                 else
                   getAppletContext().showStatus( hoverNode.status );
               }
               repaint();
             }
           }
           else
             clearStates( rootNode );
           return true;
         }
         else
           return false;
       }    

       /**
        * Returns true without changing any node state.
        */
       public boolean mouseExit( Event event,int x,int y )
       {
         return true;
       }

       /**
        * Builds the status-bar text of the node that addNode creates.
        */
       String getNodeStatus()
       {
         char[] statusArray =
         {
           '1',' ','A','w','e','s','o','m','e',' ','J','a','v','a',' ','T','r','e','e',' ','(','U','n',
           'r','e','g','i','s','t','e','r','e','d',')',' ','C','o','p','y','r','i','g','h','t',' ','1',
           '9','9','9',' ','S','a','m',' ','E','x','a','m','p','l','e'
         };
         return new String( statusArray );
       }

       String getCredit()
       {
         char[] creditArray =
         {
           'S','a','m',' ','E','x','a','m','p','l','e'
         };
         return new String( creditArray );
       }

       /**
        * Expects at least six hex digits in RRGGBB order. For example, ff8000 gives (255,128,0). A
        * shorter string makes substring throw.
        */
       Color parseColor( String strName )
       {
         int iRed = parseHexByte( strName.substring( 0,2 ) );
         int iGreen = parseHexByte( strName.substring( 2,4 ) );
         int iBlue = parseHexByte( strName.substring( 4,6 ) );
         return new Color( iRed,iGreen,iBlue );
       }

       /**
        * Builds the message printed just before start exits the VM.
        */
       String getErrorMessage()
       {
         char[] errorMessageArray =
         {
           'C','o','p','y','r','i','g','h','t',' ','p','a','r','a','m','e','t','e','r',' ','n','o',
           't',' ','f','o','u','n','d','.',' ','A','p','p','l','e','t',' ','t','e','r','m','i','n',
           'a','t','e','d'
         };
         return new String( errorMessageArray );        
       }

       /**
        * Reads two hex digits, either case, as one byte. A character outside 0-9 and a-f counts as
        * 0. For example, C8 gives 12*16+8=200.
        */
       int parseHexByte( String strByte )
       {
         char ch1 = Character.toLowerCase( strByte.charAt( 0 ) );
         char ch2 = Character.toLowerCase( strByte.charAt( 1 ) );
         int n1 = 0;
         int n2 = 0;
         if (ch1 == '0') n1 = 0;
         else if (ch1 == '1') n1 = 1;
         else if (ch1 == '2') n1 = 2;
         else if (ch1 == '3') n1 = 3;
         else if (ch1 == '4') n1 = 4;
         else if (ch1 == '5') n1 = 5;
         else if (ch1 == '6') n1 = 6;
         else if (ch1 == '7') n1 = 7;
         else if (ch1 == '8') n1 = 8;
         else if (ch1 == '9') n1 = 9;
         else if (ch1 == 'a') n1 = 10;
         else if (ch1 == 'b') n1 = 11;
         else if (ch1 == 'c') n1 = 12;
         else if (ch1 == 'd') n1 = 13;
         else if (ch1 == 'e') n1 = 14;
         else if (ch1 == 'f') n1 = 15;
         if (ch2 == '0') n2 = 0;
         else if (ch2 == '1') n2 = 1;
         else if (ch2 == '2') n2 = 2;
         else if (ch2 == '3') n2 = 3;
         else if (ch2 == '4') n2 = 4;
         else if (ch2 == '5') n2 = 5;
         else if (ch2 == '6') n2 = 6;
         else if (ch2 == '7') n2 = 7;
         else if (ch2 == '8') n2 = 8;
         else if (ch2 == '9') n2 = 9;
         else if (ch2 == 'a') n2 = 10;
         else if (ch2 == 'b') n2 = 11;
         else if (ch2 == 'c') n2 = 12;
         else if (ch2 == 'd') n2 = 13;
         else if (ch2 == 'e') n2 = 14;
         else if (ch2 == 'f') n2 = 15;
         return n1*16 + n2;
       }      
}
