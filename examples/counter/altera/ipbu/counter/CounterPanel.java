/*
 * Base of the counter's wizard pages: a left-aligned Swing panel that the host fills with the
 * shared objects and the wizard's private namespace. Subclasses build their controls in
 * initialize, copy privates into them in onUpdate, and call store from their listeners. By default
 * onFinish accepts, and the cancel, key, uninitialize and next-generation hooks do nothing.
 * setWizardPrivates must come before initialize, because subclasses read m_privates there.
 */
package altera.ipbu.counter;

import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.controls.WizardPanelInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A parameter page of the counter: it shows privates of the wizard's namespace and stores what the user changes
 * there at once (so Cancel, which restores the namespace, undoes it).
 */
public abstract class CounterPanel extends JPanel implements WizardPanelInterface, SharedAccessInterface
{
   /**
    * store casts this to NetlistWriteablePrivateInterface, so any other implementation makes store
    * throw ClassCastException.
    */
   protected NetlistPrivateInterface m_privates;
   protected SharedObjectsInterface m_objBase;

   protected CounterPanel(String name)
   {
      super(new FlowLayout(FlowLayout.LEFT));
      setName(name);
   }

   public void setSharedObjects(SharedObjectsInterface objBase)
   {
      m_objBase = objBase;
   }

   public void setWizardPrivates(NetlistPrivateInterface privates)
   {
      m_privates = privates;
   }

   /**
    * Writes only when the value differs from the current one (null when absent), so the same value
    * stored again, as when onUpdate sets a control, adds no change; value must not be null.
    */
   protected void store(String name, String value)
   {
      if (!value.equals(m_privates.getValue(name, null)))
         ((NetlistWriteablePrivateInterface) m_privates).addModifyPrivate(new NetlistPrivate(name, value));
   }

   public Component getPanel()
   {
      return this;
   }

   public boolean onFinish()
   {
      return true;
   }

   public void onCancel()
   {
   }

   public void onWizardPageKeyEvent(int keyCode)
   {
   }

   public void uninitialize()
   {
   }

   public Object getNextGenerationObject(String id)
   {
      return null;
   }
}
