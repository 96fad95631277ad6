/*
 * Declares the holder of a core's wizard data as a UserDataInterface tree, with its report stream,
 * runtime storage, and the wizard's title, vendor, image and IP-type strings; writing the instance
 * file and updating state may throw any Exception.
 */
package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;

import java.awt.Image;

/** Holds the wizard data of the core and writes the variation's instance data. */
public interface StateMachineInterface extends BaseInterface
{
	void setWizardData(UserDataInterface data);
	void setWizardFile(String wizardFile);
	UserDataInterface getWizardDataObject();
	UserDataInterface getSOPCBuilderSystemPtf();
	/**
	 * The report object is a PrintStream that passes what it prints on to its listeners.
	 */
	DebugInterface getReportObject();
	RuntimeStorageInterface getRuntimeStorageInterface();
	void writeInstanceFile(String path) throws Exception;
	void updateState(boolean moveToOutput) throws Exception;
	String getMegawizardTitle();
	String getMegawizardVersion();
	String getMegawizardVendor();
	String getMegawizardShortTitle();
	Image getMegawizardImage();
	String getIPType();
	String getIPTypeWithTM();
	String getIPTypeTitle();
}
