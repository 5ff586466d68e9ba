// Stand-in for a browser's applet host (no applet host from a package registry runs on JDK 17).
// It reads the <applet code width height> tag and its <param> tags from an HTML page, creates the
// applet with an AppletStub and an AppletContext, frames it at that size, calls init() and start(),
// shows it and exits when the frame is closed. Usage: java AppletHost page.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the page's applet and param tags and creates the applet with this host as both its stub
 * and its context. main then frames the applet at the tag's width and height and calls init and
 * start before showing it.
 */
public class AppletHost implements AppletStub, AppletContext
{
  static final Pattern TAG = Pattern.compile( "<(applet|param)\\b([^>]*)>",Pattern.CASE_INSENSITIVE );
  static final Pattern ATTRIBUTE = Pattern.compile( "(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))" );

  Map<String,String> applet = new HashMap<String,String>();
  Map<String,String> params = new HashMap<String,String>();
  URL base;
  Applet instance;

  /**
   * Reads the page and creates its applet with this host as stub and context, without init().
   */
  public static Applet load( String page ) throws Exception
  {
    AppletHost host = new AppletHost();
    File file = new File( page ).getAbsoluteFile();
    host.base = file.getParentFile().toURI().toURL();
    Matcher tag = TAG.matcher( new String( Files.readAllBytes( file.toPath() ),"UTF-8" ) );
    while( tag.find() )
    {
      Map<String,String> attributes = new HashMap<String,String>();
      Matcher attribute = ATTRIBUTE.matcher( tag.group( 2 ) );
      while( attribute.find() )
      {
        String value = attribute.group( 3 ) != null ? attribute.group( 3 )
                     : attribute.group( 4 ) != null ? attribute.group( 4 ) : attribute.group( 5 );
        attributes.put( attribute.group( 1 ).toLowerCase(),value );
      }
      if( tag.group( 1 ).equalsIgnoreCase( "applet" ) )
        host.applet = attributes;
      else
        host.params.put( attributes.get( "name" ),attributes.get( "value" ) );
    }
    String code = host.applet.get( "code" ).replaceAll( "\\.class$","" );
    host.instance = ( Applet )Class.forName( code ).getDeclaredConstructor().newInstance();
    host.instance.setStub( host );
    return host.instance;
  }

  public static void main( String[] args ) throws Exception
  {
    final Applet applet = load( args[0] );
    AppletHost host = ( AppletHost )applet.getAppletContext();
    Frame frame = new Frame( host.applet.get( "code" ) );
    applet.setPreferredSize( new Dimension( Integer.parseInt( host.applet.get( "width" ) ),
                                            Integer.parseInt( host.applet.get( "height" ) ) ) );
    frame.add( "Center",applet );
    frame.pack();
    frame.addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent event )
      {
        applet.stop();
        applet.destroy();
        System.exit( 0 );
      }
    } );
    applet.init();
    applet.start();
    frame.validate();
    frame.setVisible( true );
  }

  // AppletStub

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter( String name ) { return params.get( name ); }
  public AppletContext getAppletContext() { return this; }
  /**
   * Resize requests are ignored, whereas a browser would resize the applet's area.
   */
  public void appletResize( int width,int height ) {}

  // AppletContext

  public Image getImage( URL url ) { return Toolkit.getDefaultToolkit().getImage( url ); }
  public AudioClip getAudioClip( URL url ) { return Applet.newAudioClip( url ); }
  /**
   * Gives null for every name, so one applet cannot find another by name as it could in a browser.
   */
  public Applet getApplet( String name ) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration( Collections.singleton( instance ) ); }
  public void showDocument( URL url ) { showDocument( url,"_self" ); }
  /**
   * Only prints the URL and target; unlike a browser, it opens no page.
   */
  public void showDocument( URL url,String target ) { System.out.println( "showDocument " + url + " " + target ); }
  public void showStatus( String status ) { System.out.println( "showStatus " + status ); }
  public void setStream( String key,InputStream stream ) {}
  public InputStream getStream( String key ) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
