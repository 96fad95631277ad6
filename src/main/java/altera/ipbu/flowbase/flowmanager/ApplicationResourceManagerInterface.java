/*
 * Declares one access point for the application class loader, jar files added at run time, bytes
 * and URLs of resources, and manifest values, and is also an object factory.
 */
package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.ObjectFactoryInterface;

import java.io.IOException;
import java.net.URL;
import java.util.jar.JarFile;

/** Class loader, jar files, resources and manifest values of the application. */
public interface ApplicationResourceManagerInterface extends ObjectFactoryInterface
{
	ClassLoader getApplicationClassLoader();
	void addJarFile(String path) throws IOException;
	JarFile getJarFileObject(String path) throws Exception;
	byte[] getResourceFromJar(String resource);
	/**
	 * UserDataInterfaceExtension.getLinkedData reads a null result as "no such resource" and then
	 * tries a file of the core instead.
	 */
	URL getResourceURL(String resource);
	String getManifestValue(String key);
}
