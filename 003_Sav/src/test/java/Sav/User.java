package Sav;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

/**
 * What a user does on the screen, for the tests: closes the Sav Processor reminder when it shows,
 * chooses menu items, presses buttons and keys, activates list rows, answers file dialogs and
 * closes windows.
 */
public class User
{
static int remindersClosed;
static Thread watcher;

/**
 * From now on, each Sav Processor reminder that shows is closed with its close box.
 */
public static synchronized void closesReminders()
  {
  // Only one watcher is ever started; later calls do nothing.
  if (watcher != null)
    return;
  watcher = new Thread()
    {
    public void run()
      {
      while (true)
        {
        for (Window w : Window.getWindows())
          if (w instanceof Dialog && w.isShowing() && String.valueOf( ((Dialog)w).getTitle() ).endsWith( "Reminder" )
              && waitsForAnswer())
            {
            countClosed();
            // a close that comes while the dialog is still on its way up can be lost: close again
            for (int i = 0; w.isShowing(); i++)
              {
              // Every 25 pauses of 20 ms, that is every half second, the close is posted again.
              if (i % 25 == 0)
                closeBox( w );
              pause( 20 );
              }
            }
        pause( 50 );
        }
      }
    };
  // A daemon thread, so its endless loop does not keep the JVM alive.
  watcher.setDaemon( true );
  watcher.start();
  }

/**
 * Whether a modal dialog's wait has begun: a close that comes before it hides the dialog but leaves
 * the thread that showed it waiting.
 */
static boolean waitsForAnswer()
  {
  // Looks at every thread's stack, not only the one that showed the dialog.
  for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
    for (StackTraceElement e : stack)
      if (e.getClassName().equals( "java.awt.WaitDispatchSupport" ) && e.getMethodName().equals( "enter" ))
        return true;
  return false;
  }

static synchronized void countClosed()
  {
  remindersClosed++;
  }

public static synchronized int remindersClosed()
  {
  return remindersClosed;
  }

public static void closeBox (Window w)
  {
  // Posts the event and returns before the window has handled it; callers wait for the effect.
  Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( new WindowEvent( w, WindowEvent.WINDOW_CLOSING ) );
  }

/**
 * Runs what the user does on the event thread, as the screen's own events are, and waits for it.
 */
public static void onScreen (Runnable r)
  {
  try
    {
    // Must not be called on the event thread itself, where invokeAndWait throws.
    EventQueue.invokeAndWait( r );
    }
  catch (Exception e)
    {
    // An exception thrown by r arrives wrapped in InvocationTargetException.
    throw new RuntimeException( e );
    }
  }

public static void choose (final MenuItem item)
  {
  onScreen( new Runnable() { public void run() {
    item.dispatchEvent( new ActionEvent( item, ActionEvent.ACTION_PERFORMED, item.getLabel() ) ); } } );
  }

public static void press (final Button button)
  {
  onScreen( new Runnable() { public void run() {
    button.dispatchEvent( new ActionEvent( button, ActionEvent.ACTION_PERFORMED, button.getLabel() ) ); } } );
  }

public static void type (final TextComponent text, final String s)
  {
  onScreen( new Runnable() { public void run() { text.setText( s ); } } );
  }

/**
 * Selects the rows and activates the list, as a single click on each and Enter do.
 */
public static void activate (final List list, final int... rows)
  {
  // With no rows given, nothing is selected and only the activation is sent.
  onScreen( new Runnable() { public void run() {
    for (int row : rows)
      list.select( row );
    list.dispatchEvent( new ActionEvent( list, ActionEvent.ACTION_PERFORMED, "" ) ); } } );
  }

/**
 * Presses and releases a key on the component.
 */
public static void key (final Component c, final int code)
  {
  onScreen( new Runnable() { public void run() {
    c.dispatchEvent( new KeyEvent( c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED ) );
    c.dispatchEvent( new KeyEvent( c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED ) ); } } );
  }

/**
 * The next file dialog that shows gets this file (null cancels it).
 */
public static void answersFileDialog (final File file)
  {
  // Waits until no file dialog is showing or ending, so the thread below cannot take the previous
  // one.
  while (showing( FileDialog.class ) != null || fileDialogEnding())
    pause( 20 );
  // Returns at once; the answer is given when the next dialog shows.
  new Thread()
    {
    public void run()
      {
      FileDialog d = null;
      while (d == null)
        {
        for (Window w : Window.getWindows())
          if (w instanceof FileDialog && w.isShowing() && waitsForAnswer())
            d = (FileDialog)w;
        pause( 50 );
        }
      if (file != null)
        {
        d.setDirectory( file.getParent() + File.separator );
        d.setFile( file.getName() );
        }
      else
        d.setFile( null );
      // Hiding the dialog ends the modal wait of the thread that showed it.
      d.setVisible( false );
      }
    }.start();
  }

/**
 * Whether GTK's file dialog is still ending on its own thread, which hides the dialog once more
 * when it ends: a dialog shown before then would close at once.
 */
static boolean fileDialogEnding()
  {
  for (Thread t : Thread.getAllStackTraces().keySet())
    if (t.getName().equals( "ShowDialog" ))
      return true;
  return false;
  }

/**
 * Clicks the component with the mouse.
 */
public static void click (final Component c)
  {
  onScreen( new Runnable() { public void run() {
    c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false ) ); } } );
  }

/**
 * The status with which the action ends the program, which goes on: -1 when it doesn't end it
 * within 20 seconds.
 */
public static int exitStatusOf (Runnable action) throws Exception
  {
  final int[] status = { -1 };
  // checkPermission allows everything; checkExit records the status and throws, so System.exit
  // does not end the JVM.
  System.setSecurityManager( new SecurityManager()
    {
    public void checkPermission (Permission p) {}
    public void checkExit (int s)
      {
      status[0] = s;
      throw new SecurityException( "exit " + s );
      }
    } );
  try
    {
    try
      {
      action.run();
      }
    catch (SecurityException e)
      {
      // the program ended on this thread
      }
    // The exit may come on another thread, such as the event thread, so the status is awaited; if
    // none comes, it stays -1.
    waitFor( new Callable<Boolean>() { public Boolean call() { return status[0] != -1; } } );
    }
  finally
    {
    // Removed in every case, so code after this runs without the manager.
    System.setSecurityManager( null );
    }
  return status[0];
  }

/**
 * Waits up to 20 seconds for the condition.
 */
public static boolean waitFor (Callable<Boolean> condition) throws Exception
  {
  // 400 checks, 50 ms apart: 20 seconds.
  for (int i = 0; i < 400; i++)
    {
    if (condition.call())
      return true;
    pause( 50 );
    }
  return false;
  }

public static Window showing (Class<? extends Window> type)
  {
  // The first showing window of the type, in getWindows order.
  for (Window w : Window.getWindows())
    if (type.isInstance( w ) && w.isShowing())
      return w;
  return null;
  }

static void pause (int ms)
  {
  try { Thread.sleep( ms ); }
  catch (InterruptedException e) {}
  }
}
