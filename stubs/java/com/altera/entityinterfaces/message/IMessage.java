/*
 * Stand-in for the Quartus message model of the MegaWizard Plug-In Manager (host program): a message.
 */
package com.altera.entityinterfaces.message;

public interface IMessage
{
	EMessageLevel getLevel();

	EMessageID getMessageID();

	String getObjectName();

	String getProblemDescription();

	String getSuggestion();
}
