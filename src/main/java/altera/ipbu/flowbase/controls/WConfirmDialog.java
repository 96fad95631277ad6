package altera.ipbu.flowbase.controls;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal Yes/No confirmation.
 */
public class WConfirmDialog
{
  /**
   * @param parent the owner, may be null
   * @param title the dialog title
   * @param message the question, may be HTML
   * @param optionType a JOptionPane option type
   * @return JOptionPane.YES_OPTION for Yes, JOptionPane.NO_OPTION for No or when the dialog is closed
   */
  public static int showConfirmDialog(Component parent, String title, String message, int optionType)
  {
    // Cancel and closing the window return other codes; they are folded into NO_OPTION so callers
    // only test for YES_OPTION.
    int answer = JOptionPane.showConfirmDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
    return answer == JOptionPane.YES_OPTION ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
  }
}
