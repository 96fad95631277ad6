package altera.ipbu.flowbase.controls;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

import java.awt.Component;

/**
 * A page of the parameterization wizard, listed in the PANEL_LIST of the wizard plugin.
 */
public interface WizardPanelInterface extends BaseInterface
{
  /**
   * @param privates the private namespace of the wizard plugin
   */
  public void setWizardPrivates(NetlistPrivateInterface privates);

  /**
   * @return the tab title or step name
   */
  public String getName();

  /**
   * @return the component to show, normally the panel itself
   */
  public Component getPanel();

  /**
   * Brings the page in step with the privates.
   */
  public void onUpdate();

  /**
   * Commits the page.
   * @return false to veto finishing
   */
  public boolean onFinish();

  public void onCancel();

  public void onWizardPageKeyEvent(int keyCode);
}
