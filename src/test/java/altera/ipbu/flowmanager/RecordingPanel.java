/*
 * A wizard panel that appends "initialize", "onFinish" and "onCancel" to a shared static list in
 * call order, so tests can see which of these the wizard called. onFinish always returns true, and
 * every other method does nothing or returns null or the panel itself.
 */
package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.controls.WizardPanelInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A core's parameter panel for the tests: records the wizard's calls.
 */
public class RecordingPanel extends JPanel implements WizardPanelInterface
{
   /**
    * Static, so tests read it without the instance, and a Vector so adds are synchronized. It is
    * never cleared here.
    */
   static final List<String> calls = new Vector<String>();

   public void setWizardPrivates(NetlistPrivateInterface privates) { }
   public Component getPanel() { return this; }
   public void initialize() { calls.add("initialize"); }
   public void uninitialize() { }
   public Object getNextGenerationObject(String id) { return null; }
   public void onUpdate() { }
   public boolean onFinish() { calls.add("onFinish"); return true; }
   public void onCancel() { calls.add("onCancel"); }
   public void onWizardPageKeyEvent(int keyCode) { }
}
