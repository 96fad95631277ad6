/*
 * Stand-in for the Quartus message model of the MegaWizard Plug-In Manager (host program): a receiver of messages.
 */
package com.altera.entityinterfaces.message;

public interface IMessageLogger
{
	void receiveMessage(IMessage message);
}
