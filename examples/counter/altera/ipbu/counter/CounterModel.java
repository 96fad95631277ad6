/*
 * Keeps the model's output port q as wide as the "width" private and rebuilds the model's message
 * list from the width and direction. Both overrides run check: serialize runs it after the
 * superclass has serialized, and netlistNotification runs it before the superclass handles the
 * change.
 */
package altera.ipbu.counter;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.MessageItem;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowmanager.netlist.LegacyModelClass;
import altera.ipbu.flowmanager.netlist.NetlistPortObject;

/**
 * The counter's model: its messages describe the chosen parameters.
 */
public class CounterModel extends LegacyModelClass
{
   public void serialize(UserDataInterface data, byte flag, SharedObjectsInterface objBase) throws Exception
   {
      super.serialize(data, flag, objBase);
      check();
   }

   public void netlistNotification(NetlistBaseInterface changed)
   {
      check();
      super.netlistNotification(changed);
   }

   private void check()
   {
      // The width defaults to 8 when the private is absent; for example, "16" gives 16.
      int width = StaticValues.getInteger(m_baseModelPrivates.getValue("width", "8"), 8);
      // If reading or resizing the port fails, for example because the port section is not a
      // NetlistPortObject, the stack trace is printed and the messages are still rebuilt.
      try
      {
         // port q follows the width
         if (m_baseModelPorts.getPort("q").getWidth() != width)
            ((NetlistPortObject)m_baseModelPorts).modifyPortWidth("q", width);
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
      }
      // Clearing first means each check leaves one info message and at most one warning, however
      // often it runs.
      m_messages.clear();
      // For example, width 16 with no direction private gives "16-bit counter, counting up".
      m_messages.add(new MessageItem(FlowConstants.INFO_MESSAGE,
         width + "-bit counter, counting " + m_baseModelPrivates.getValue("direction", "up")));
      // A width of 33 or more adds the warning; 32 does not.
      if (width > 32)
         m_messages.add(new MessageItem(FlowConstants.WARNING_MESSAGE, "A counter wider than 32 bits may limit fmax"));
   }
}
