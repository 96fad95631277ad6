/*
 * Loads a netlist through the shared object factory and exposes its private, port, constant, file
 * and library sections as this model's sections. Once loaded, the model listens to the private,
 * port, constant and library sections, and relays each change from them to its own listeners. Any
 * later save call reuses the netlist that was stored during loading.
 */
package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;

public class LegacyModelClass extends ModelBaseClass implements NetlistListener {
	
	@Override
	public void serialize(UserDataInterface uData,byte flag,SharedObjectsInterface sob)throws Exception{
		// flag 1: loading
		if(1==flag){
			m_netlist=(NetlistInterface)sob.createObject("NetlistWriteableInterface");
			m_netlist.serialize(uData,flag,sob);
			String modelName=uData.get_data_by_path("model");
			// A missing or empty model name falls back to "parameterization" as the plugin private
			// section key.
			if(modelName==null || modelName.length()<1){
				modelName="parameterization";
			}
			m_baseModelPrivates=m_netlist.getPrivateSection().getPluginPrivateSection(modelName);
			m_baseModelPorts=m_netlist.getPortSection();
			m_baseModelConstants=m_netlist.getConstantSection();
			m_baseModelFiles=m_netlist.getFileSection();
			m_baseModelLibraries=m_netlist.getLibrarySection();
			m_baseModelPrivates.addListener(this);
			m_baseModelPorts.addListener(this);
			m_baseModelConstants.addListener(this);
			m_baseModelLibraries.addListener(this);
		}else{
			// m_netlist is set only by a load call, so a load must come first.
			m_netlist.serialize(uData,flag,sob);
		}
	}

	@Override
	public void netlistNotification(NetlistBaseInterface netlistObject) {
		notifyListener();
		
	}

	@Override
	public boolean isActiveListener() {
		return true;
	}
	@Override
	public String getModuleName(){
		return m_netlist.getModuleName();
	}
	
	
	
}
