package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;

/** Registry of the installation. */
public interface RegistryInterface extends BaseInterface
{
}
