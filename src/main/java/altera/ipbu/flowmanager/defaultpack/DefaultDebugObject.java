/*
 * Routes text written through the standard print and write calls to a list of PrintStream
 * listeners, standing in for System.out and System.err. Setters choose the debug file name and
 * which standard streams are captured and forwarded. enable(true) opens the file once, registers
 * the file, stdout and stderr listeners as configured, and installs this object as System.out
 * and/or System.err. Every print, println and write call returns at once unless debugging is
 * enabled, and otherwise repeats the same call on each listener in order. close() undoes the
 * capture, closes the remaining listeners and empties the list.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.ObjectListenerInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.DebugInterface;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Debug interface.
 * This object controls the command line output.
 */
public class DefaultDebugObject extends DebugInterface 
    implements ObjectListenerInterface
{
  /**
   * The streams installed as System.err and System.out before capture; close() puts them back, and
   * enable(true) may also register them as listeners.
   */
  protected PrintStream err = System.err;
  protected PrintStream out = System.out;
  /**
   * Stream to the debug file, opened by enable(true) when a file name is set; once non-null, later
   * enable calls skip opening and listener registration.
   */
  protected PrintStream file = null;

  /**
   * Ordered list of PrintStream targets without duplicates; each element is cast to PrintStream on
   * every forward.
   */
  protected Vector vListener = new Vector();

  protected boolean m_enableDebugging = false;
  protected boolean m_bCaptureStdErr = true;
  protected boolean m_bCaptureStdOut = true;
  protected String m_szDebugFile = null;
  /**
   * With the defaults both streams are captured but only stdout is forwarded to, so text written
   * to System.err ends up in the debug file and on stdout unless setEnableStdErr(true) is called.
   */
  protected boolean m_bEnableStdOut = true;
  protected boolean m_bEnableStdErr = false;

  public DefaultDebugObject() {}

  public void setDebugFile (String p_szName)
  {
      this.m_szDebugFile = p_szName;
  }
  public void initialize() throws Exception
  {
      // do nothing.
      // All things to do will be done in enable()
  }
  public void uninitialize() throws Exception
  {
      close();
  }
  public void finalize()
  {
      close();
  }
  /** enables StdErr capturing
   */
  public void setCaptureStdErr (boolean p_bCaptureStdErr)
  {
      // Like the other setters, this takes effect at the next enable(); close() also reads these
      // flags, so changing them between enable and close changes what is removed and restored.
      this.m_bCaptureStdErr = p_bCaptureStdErr;
  }
  /** enables StdOut capturing
   */
  public void setCaptureStdOut (boolean p_bCaptureStdOut)
  {
      this.m_bCaptureStdOut = p_bCaptureStdOut;
  }
  /** enables StdOut Listener 
   */
  public void setEnableStdOut (boolean p_bEnableStdOut)
  {
      this.m_bEnableStdOut = p_bEnableStdOut;
  }
  /** enables StdErr Listener
   */
  public void setEnableStdErr (boolean p_bEnableStdErr)
  {
      this.m_bEnableStdErr = p_bEnableStdErr;
  }

  /** Enables the debug function.
   */
  public void enable(boolean p_enableDebugging)
  {
      this.m_enableDebugging = p_enableDebugging;
      if (p_enableDebugging == true)
      {
          try 
          {
              // open the debug file and register the listeners only once.
              if ((file == null))
              {
                  // FileOutputStream truncates an existing file; if opening fails the exception is
                  // printed, file stays null, and the stdout and stderr listeners below are
                  // skipped as well.
                  if (m_szDebugFile != null)
                  {
                      file = new PrintStream (new FileOutputStream (m_szDebugFile));
                      addListener (file);
                  }
                  if (m_bEnableStdOut == true)
                  {
                      addListener (out);
                  }
                  if (m_bEnableStdErr == true)
                  {
                      addListener (err);
                  }
              }
          }
          catch (Exception ce)
          {
              ce.printStackTrace();
          }
      }

      // keep the streams that were there before this object captured them
      if (System.err != this)
          err = System.err;
      // Skipping the save when this object is already installed stops out or err from pointing at
      // this object, which would make close() reinstall it and make that listener forward to
      // itself.
      if (System.out != this)
          out = System.out;
      // These steps also run for enable(false), so capture is installed while every print call
      // drops its output.
      if (m_bCaptureStdOut == true)
          System.setOut(this);
      if (m_bCaptureStdErr == true)
          System.setErr(this);
  }
  /**
   * debugData becomes the only listener, but nothing reaches it until enable(true), which by
   * default adds stdout too.
   */
  public DefaultDebugObject(PrintStream debugData)
  {
      addListener(debugData);
  }

  /** prints to all registered listeners.
   */
  public synchronized void print( boolean b) 
  { 
    // Every forwarding overload follows this pattern: return when disabled, otherwise pass the
    // value unchanged to each listener in registration order.
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( b );
  }
  public synchronized void print( char ch) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ch );
  }
  public synchronized void print( char ss[]) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void print( int ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void print( double ss)
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void print( float ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void print( long ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void print( Object ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void print( String ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).print( ss );
  }
  public synchronized void println()
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println();
  }
  public synchronized void println(boolean b) 
  { 
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( b );
  }
  public synchronized void println( char ch) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ch );
  }
  public synchronized void println( char ss[])
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ss );
  }
  public synchronized void println( int ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ss );
  }
  public synchronized void println( double ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ss );
  }
  public synchronized void println( float ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ss );
  }
  public synchronized void println( long ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ss );
  }
  public synchronized void println( Object ss) 
  {
    if (m_enableDebugging == false) return;

    // String.valueOf turns null into "null"; a Throwable is marked, e.g. new IOException("disk")
    // prints as Exception: java.io.IOException: disk.
    String pre = String.valueOf(ss);
    if (ss instanceof Throwable)
        pre = "Exception: " + pre;
    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( pre );
  }
  public synchronized void println( String ss) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).println( ss );
  }
  public synchronized void printLine ()
  {
    if (m_enableDebugging == false) return;

      for(int i=0; i< vListener.size(); ++i)
      {
          ((PrintStream)vListener.elementAt(i)).println("------------------------------------------------------------------------------------");
      }
  }
  public synchronized void printShortLine ()
  {
    if (m_enableDebugging == false) return;

      for(int i=0; i< vListener.size(); ++i)
      {
          ((PrintStream)vListener.elementAt(i)).println("-----------------------------------------------");
      }
  }

  public synchronized void write(byte buf[], int off, int len) 
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).write(buf, off, len );
  }
  
  public synchronized void write(int b)
  {
    if (m_enableDebugging == false) return;

    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).write( b );
  }
  
  public synchronized void close()
  {
      // out and err are taken off the list before the close loop so the real standard streams stay
      // open; only the debug file and listeners added by other callers get closed.
      if (m_bEnableStdOut == true)
          removeListener (out);
      if (m_bEnableStdErr == true)
          removeListener (err);

      // must be restored for proper operation.
      if (m_bCaptureStdErr == true)
          System.setErr(err);
      if (m_bCaptureStdOut == true)
          System.setOut(out);

      for(int i=0; i< vListener.size(); ++i)
          ((PrintStream)vListener.elementAt(i)).close();
      // After this, prints reach no listener even while debugging stays enabled.
      vListener.removeAllElements();
  }

  public synchronized void flush()
  {
    // Unlike the print methods, flushing ignores the enable flag.
    for(int i=0; i< vListener.size(); ++i)
      ((PrintStream)vListener.elementAt(i)).flush();
  }

  public void addListener(PrintStream listener)
  {
      // Adding is skipped when findInVector returns a non-negative index, so registering the same
      // stream twice does not double its output.
      if (StaticValues.findInVector (vListener, listener) < 0)
          vListener.add(listener);  
  }
  public void removeListener(PrintStream remover)
  {
      int nIndex = StaticValues.findInVector (vListener, remover);
      if (nIndex >= 0)
          vListener.remove(nIndex);
  }
  
  /** Returns this object for the supported interface names.
  */
  public Object getNextGenerationObject (String p_szClass)
  {
      // Any other name yields null; a null p_szClass throws NullPointerException from equals.
      if (p_szClass.equals("DebugInterface"))
          return (this);
      if (p_szClass.equals ("ObjectListenerInterface"))
          return (this);
      if (p_szClass.equals ("BaseInterface"))
          return (this);
      return null;
  }
  public boolean isActiveListener()
  {
      return m_enableDebugging;
  }
  /** notifier function
  */
  public void objectNotification (
          String p_event, Object p_caller, int p_priority, Object p_data)
  {
      // Goes through println(String), so the message is dropped while debugging is disabled; a
      // null p_caller or p_data throws NullPointerException.
      println ("MSG DDO=2: " + p_event + "is notified from " + p_caller.toString() + " by " + p_data.toString());
  }
  public PrintStream getPrintStream()
  {
      // Null until enable(true) has opened a debug file; after close() it still returns that
      // stream, now closed.
      return file;
  }
}
