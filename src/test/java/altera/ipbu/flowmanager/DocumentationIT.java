package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demo core's introduction and documentation pages and their links, with a browser script that records its
 * argument named in the quartus2.ini of a temporary home directory.
 */
public class DocumentationIT
{
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   static File browser;
   static File opened;

   @BeforeClass
   public static void home() throws Exception
   {
      System.setProperty("user.home", tmp.newFolder("home").getPath());
      opened = new File(tmp.getRoot(), "opened.txt");
      browser = new File(tmp.getRoot(), "browser");
      // The script writes its first argument to opened.txt, so a test learns which document the
      // browser was asked to open.
      QuartusIT.write(browser, "#!/bin/sh\necho \"$1\" > " + opened + "\n");
      browser.setExecutable(true);
   }

   /**
    * Each call rewrites the whole settings file in the temporary home with a single WEB_BROWSER
    * line naming path.
    */
   static void webBrowser(File path) throws Exception
   {
      QuartusIT.write(new File(tmp.getRoot(), "home/.altera.quartus/quartus2.ini"), "WEB_BROWSER=" + path + "\n");
   }

   @After
   public void closeWindows()
   {
      // Disposing every window after each test means that the next lookup by title finds the
      // windows of the next start rather than leftovers.
      for (Window w : Window.getWindows())
         w.dispose();
   }

   /** Starts the demo core with these arguments and opens that step's page. */
   static JEditorPane page(String step, String title, String... args) throws Exception
   {
      // The fixed start arguments come first and the caller's follow them, typically ending with
      // the variation file path.
      List<String> all = new ArrayList<String>();
      all.add("-wizard:flowmanager");
      all.add("-no_lib");
      all.add("-n");
      for (String a : args)
         all.add(a);
      Iptb.start(all.toArray(new String[0]));
      Iptb.task(Iptb.window("Demo Core v1.0"), step);
      // The page is the first JEditorPane found in the window with this title, which opens when
      // the step's task is clicked in the main window.
      return Iptb.find(Iptb.window(title), JEditorPane.class).get(0);
   }

   static String text(JEditorPane pane) throws Exception
   {
      // Returns the document's plain text content, without the HTML markup, so the checks match
      // the visible words.
      return pane.getDocument().getText(0, pane.getDocument().getLength());
   }

   /** Follows the page's link whose href ends so, as a click on it does. */
   static void follow(final JEditorPane pane, String href) throws Exception
   {
      ElementIterator it = new ElementIterator(pane.getDocument());
      for (Element e = it.first(); e != null; e = it.next())
      {
         // An anchor's attributes are stored under the key HTML.Tag.A on the text elements it
         // covers, so each element is checked for that key and its href suffix.
         AttributeSet a = (AttributeSet)e.getAttributes().getAttribute(HTML.Tag.A);
         if (a != null && ((String)a.getAttribute(HTML.Attribute.HREF)).endsWith(href))
         {
            // The event carries no URL, only the href string and the element, and it is fired
            // later on the Swing event thread, as a real click would be.
            final HyperlinkEvent click = new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null,
                                                            (String)a.getAttribute(HTML.Attribute.HREF), e);
            javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { pane.fireHyperlinkUpdate(click); } });
            return;
         }
      }
      // Reached when no element has a matching href.
      throw new AssertionError("no link " + href);
   }

   @Test
   public void introductionShowsTheWizardSectionsWithoutTheFamiliesQuartusDoesNotList() throws Exception
   {
      File out = tmp.newFolder("intro");
      // The quartus.ini in the output folder marks Stratix III as not listed (on) and Cyclone III
      // as listed (off); the introduction must leave out only the family set to on.
      QuartusIT.write(new File(out, "quartus.ini"), "stratixiii_not_listed=on\ncycloneiii_not_listed=off\n");
      String text = text(page("introduction", "About this Core - Demo Core", new File(out, "demo_top.v").getPath()));
      assertTrue(text, text.contains("The Demo Core is the core built into IP Toolbench"));
      assertTrue(text, text.contains("Cyclone\u00ae II") && text.contains("Cyclone\u00ae III"));
      assertFalse(text, text.contains("Stratix\u00ae III"));
   }

   @Test
   public void documentationListsTheEntriesAndALinkOpensTheDocumentWithTheBrowser() throws Exception
   {
      webBrowser(browser);
      JEditorPane pane = page("documentation", "Documentation - Demo Core", new File(tmp.getRoot(), "doc/demo_top.v").getPath());
      String text = text(pane);
      assertTrue(text, text.contains("User Guides") && text.contains("Demo Core User Guide"));
      assertTrue(text, text.contains("1.0") && text.contains("June 2008") && text.contains("1 KB"));

      follow(pane, "demo_core_ug.html");
      // Opening the link runs asynchronously, so the test polls at most 100 times with 100 ms
      // between checks, about 10 seconds, for the script's file.
      for (int i = 0; i < 100 && !opened.isFile(); i++)
         Thread.sleep(100);
      String document = GenerationIT.read(opened).trim();
      // The recorded argument is a file: URL; removing that prefix gives the local path, which is
      // read to check it is the user guide.
      assertTrue(document, document.startsWith("file:") && document.endsWith("/demo_core_ug.html"));
      assertTrue(GenerationIT.read(new File(document.substring("file:".length()))).contains("<h1>Demo Core User Guide</h1>"));
   }

   static String error() throws Exception
   {
      // Joins the texts of every label in the error dialog and disposes the dialog, so the next
      // error lookup finds a new one.
      Window dialog = Iptb.window("MegaWizard Error");
      String message = "";
      for (JLabel label : Iptb.find(dialog, JLabel.class))
         message += label.getText();
      dialog.dispose();
      return message;
   }

   @Test
   public void browserThatIsNotSetUpOrDoesNotExistIsReported() throws Exception
   {
      // The settings file holds no WEB_BROWSER entry, so following a link must report that no
      // browser is set up.
      QuartusIT.write(new File(tmp.getRoot(), "home/.altera.quartus/quartus2.ini"), "LICENSE_FILE=1800@licenses\n");
      follow(page("documentation", "Documentation - Demo Core", new File(tmp.getRoot(), "nobrowser/demo_top.v").getPath()), "demo_core_ug.html");
      assertTrue(error().contains("No web browser has been set up"));
      closeWindows();

      // The named browser path is never created, which gives the non-existent browser error.
      webBrowser(new File(tmp.getRoot(), "no_browser"));
      follow(page("introduction", "About this Core - Demo Core", new File(tmp.getRoot(), "nobrowser/demo_top.v").getPath()), "www.altera.com/");
      assertTrue(error().contains("A non-existent web browser"));
   }

   @Test
   public void missingDataSourceIsReportedAndLeavesTheStepOut() throws Exception
   {
      File out = new File(tmp.getRoot(), "nosource");
      // The dotted argument points the introduction plugin's data_source at a file that does not
      // exist, so creating that plugin fails; the step is then missing and the debug log names the
      // failed id and the file.
      Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-debug:1", "-introduction.data_source:nowhere.html",
                 new File(out, "demo_top.v").getPath());
      assertFalse(Iptb.steps(Iptb.window("Demo Core v1.0")).contains("About this Core"));
      String log = GenerationIT.read(new File(out, "iptb_debug/flowmanager_d.txt"));
      assertTrue(log, log.contains("ERROR DPS-4: Failed to create plugin for id introduction"));
      assertTrue(log, log.contains("nowhere.html"));
   }
}
